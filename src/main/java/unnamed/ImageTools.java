/* ImageTools is the name some callers use for Component and its static helpers. */
package unnamed;

public class ImageTools extends Component {

    public ImageTools(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
    }

    /*<unfinished>*/
    public ImageTools(Page p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
