/* ResourceManager is the name some callers use for the shared resource and media helper Emoticons. */
package unnamed;

public class ResourceManager extends Emoticons {
}
