/*
 * A callback that receives a new index as its only argument.
 */
package unnamed;

public interface IndexListener {

    void onIndexChanged(int newIndex);
}
