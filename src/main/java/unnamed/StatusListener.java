/*
 * Single callback handing one AppController item to the implementer.
 */
package unnamed;

public interface StatusListener {
    void onItem(AppController item);
}
