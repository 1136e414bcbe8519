/* ResourceLoader is the name some callers use for the shared resource and media helper Emoticons. */
package unnamed;

public class ResourceLoader extends Emoticons {
}
