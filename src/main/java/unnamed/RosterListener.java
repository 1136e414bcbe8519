package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

public interface RosterListener {
	void onRosterUpdated(RosterItem[] items);
	void onConnectionState(boolean connected);
	void onContactCount(int count);
	void onRosterLoaded();
	void onRosterError();
	
}
