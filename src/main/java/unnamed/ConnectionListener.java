/*
 * Declares the callbacks an implementer receives for connection events, received items or lists,
 * raw and timestamped data, errors with a retry flag, and completion notices.
 */
package unnamed;

import java.util.Vector;

public interface ConnectionListener {

    public void onEvent(int eventType, AppController conn);

    public void onItemsReceived(AppController[] items);

    public void onConnected();

    public void onContactsSaved();

    public void onError(Exception ex);

    public void onData(byte[] data);

    public void onErrorRetry(Exception ex, boolean ignoreRetry);

    public void onDataTimed(byte[] data, long timeStamp);

    public void onListReceived(int type, Vector list);
}
