/*
 * Single callback receiving one string of text.
 */
package unnamed;

public interface TextListener {
    void onText(String s);
}
