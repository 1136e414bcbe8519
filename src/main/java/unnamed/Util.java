/* Util is the name some callers use for Component and its static helpers. */
package unnamed;

public class Util extends Component {
}
