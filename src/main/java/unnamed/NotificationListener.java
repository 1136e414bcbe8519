/*
 * Callback that receives a roster item, its presence stanza and an int.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

public interface NotificationListener {
    void onRosterItem(RosterItem rosterItem, PresenceStanza presenceStanza, int i);
}
