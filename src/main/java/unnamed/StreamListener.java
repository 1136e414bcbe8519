package unnamed;

import java.util.Hashtable;

public interface StreamListener {
    public void onElement(String name, Hashtable attributes);

    public void onError(String message);

    public void onConnected();

    public void onMessage(String value);
}
