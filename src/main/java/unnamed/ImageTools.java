/* ImageTools is the name some callers use for Component and its static helpers. */
package unnamed;

public class ImageTools extends Component {

    public ImageTools(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
    }

    /** The component a page carries (Page.attachOwner): at the left edge, anchored top-left, unpadded; on no screen until one adds it. */
    public ImageTools(Page page) {
        this(0, 20, 0, 0, 0, 0, null);
    }
}
