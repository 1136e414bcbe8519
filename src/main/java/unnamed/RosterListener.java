/*
 * Callbacks for roster pushes, connection end or failure, stream opening and bytes sent.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

public interface RosterListener {
	void onRosterPush(RosterItem[] items);
	void onConnectionEnded(boolean clean);
	void onBytesSent(int bytes);
	void onConnectFailed();
	void onStreamOpened();
	
}
