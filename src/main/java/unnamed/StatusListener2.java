package unnamed;

// Internal interface for status callbacks
public interface StatusListener2 {

	void setMessage(String text);

	void onReady();

	void onClosed();
}
