/*
 * Models one roster contact keyed by a lowercased bare JID, parsing subscription, ask and protocol
 * from strings in the constructor and keeping a vector of per-resource Component entries.
 * updateResource folds each resource's presence into the contact-level presenceType and showMode,
 * which getPresenceState and the protocol and presence predicates then read. Capability checks go
 * through the resource entries when any exist, and use the contact-wide capabilities string
 * otherwise. The display name comes from name, then nickname, then a prefix of the JID.
 */
package com.quabedor.controller.datatypes;

import java.util.Vector;

import unnamed.Component;
import unnamed.AppController;
import unnamed.Emoticons;
import unnamed.QuabedorClient;

public class RosterItem {
	private AppController helper;
	public String jid;
	public String nickname;
	private String name;
	public String displayName;
	public String[] groups;
	private String capabilities;
	private String statusText;
	public String resource;
	private Vector resources;
	public int showMode;
	public int presenceType;
	public int subscription;
	public int ask;
	public String originalJid;
	public boolean usesChatStates;
	private boolean blocked;
	public String protocol;
	public String serviceName;


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	public void initHelper() {
		this.helper = new AppController(this);
	}
	/**
	 * Returns the only element of a one-element array unchanged; for more, builds a placeholder
	 * item with jid "group", a name from AppController.getString and presence type 8, without
	 * keeping the members.
	 */
	public static RosterItem wrapGroup(RosterItem[] grp) {
		if (grp.length <= 1)
			return grp[0];
		return new RosterItem("group", AppController.getString((short)263), null, null, 8, null);
	}
	public boolean isBlocked() {
		return blocked;
	}
	public AppController getHelper() {
		return helper;
	}
	public Vector getResources() {
		return resources;
	}
	public String getJid() {
		return jid;
	}
	public String getStatusText() {
		return statusText;
	}
	public String getName() {
		return name;
	}
	/**
	 * display name is resolved as follows:
	 * use the name
	 * else use the nickname
	 * else use a display name derived from the jid
	 */
	public String getDisplayName() {
		if (Component.isEmpty(name)) {
			if (Component.isEmpty(nickname)) {
				// A cached displayName is returned as is; it is recomputed from the JID only when
				// empty.
				if (!Component.isEmpty(displayName)) {
					return displayName;
				}
				updateDisplayName();
				return displayName;
			}
			return nickname;
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// Unlike the constructor, this tries the nickname before the JID, so displayName agrees
		// with what getDisplayName picks.
		if (name != null && name.length() > 0) {
			displayName = name;
		} else if (nickname != null && nickname.length() > 0) {
			displayName = nickname;
		} else {
			updateDisplayName();
		}
	}
	public void setStatusText(String status) {
		// A null status is ignored and keeps the previous text, while an empty string clears it.
		if (status != null)
			statusText = status;
	}
	public void clearResourceStatus(String from) {
		// For a bare JID the resource part is null, findResource matches nothing, and nothing
		// changes.
		String resourceId = getResourcePart(from);
		Component r = findResource(resourceId);
		if (r != null) {
			r.capabilities = "";
		}
	}
	public void setResourceStatus(String from, String status) {
		String resourceId = getResourcePart(from);
		Component r = findResource(resourceId);
		// When the sender's resource is absent or unknown, the status goes to the contact-wide
		// capabilities string, which hasCapability reads only while the resource list is empty.
		if (r != null) {
			r.capabilities = status;
		} else {
			capabilities = status;
		}
	}
	public boolean isSameContact(RosterItem other) {
		// buddy jid could be from MUC occupant, so trim resource and compare bare jids
		String otherJid = other.jid;
		int resourceIndex = otherJid.indexOf("/");
		if (resourceIndex != -1)
			otherJid = otherJid.substring(0, resourceIndex);
		// Only the other JID is trimmed, since the constructor already stored this.jid bare; e.g.
		// "Bob@x/phone" matches a contact "bob@x".
		return this.jid.toLowerCase().equals(otherJid.toLowerCase());
	}
	public boolean matchesJid(String otherJid) {
		// input jid could be from MUC occupant, so trim resource and compare bare jids
		int resourceIndex = otherJid.indexOf("/");
		if (resourceIndex != -1)
			otherJid = otherJid.substring(0, resourceIndex);
		return this.jid.toLowerCase().equals(otherJid.toLowerCase());
	}
	public String getShowLabel(int showMode) {
		// Codes 0, 1, 2, 4 and 5 have labels; any other value, including 3, gives an empty string.
		switch (showMode) {
			case 0:
				return AppController.getString((short)280);
			case 1:
				return AppController.getString((short)469);
			case 2:
				return AppController.getString((short)423);
			case 4:
				return AppController.getString((short)444);
			case 5:
				return AppController.getString((short)279);
		}
		return "";
	}
	public static String subscriptionName(int subscription) {
		// Inverse of the constructor's subscription parsing; unknown codes give null.
		switch (subscription) {
			case 0: return "none";
			case 2: return "from";
			case 1: return "to";
			case 4: return "remove";
			case 3: return "both";
		}
		return null;
	}
	public static String askName(int ask) {
		// Code 0 gives an empty string rather than null; other unknown codes give null.
		switch (ask) {
			case 0: return "";
			case 1: return "subscribe";
			case 2: return "unsubscribe";
		}
		return null;
	}
	private int parseShowMode(String show) {
		// Comparison ignores case; any other non-null value, even an empty string, maps to 1, and
		// a missing show value maps to 0.
		if (show != null) {
			if (show.toLowerCase().equals("away"))
				return 2;
			else if (show.toLowerCase().equals("xa"))
				return 3;
			else if (show.toLowerCase().equals("dnd"))
				return 4;
			else
				return 1;
		} else
			return 0;
	}
	public boolean isExternal() {
		String bareJid = getBareJid(jid);
		if (bareJid == null || (this.isQuabedorService()) || bareJid.endsWith(AppController.getDomain()))
			return false;
		return true;
	}
	public boolean isPlainContact() {
		if (protocol == null || isQuabedorService() || isExternal())
			return false;
		return true;
	}
	public boolean isAvailableContact() {
		// Quabedor-service contacts count only while getPresenceState is 0; any other contact
		// counts whenever a protocol is set.
		if (protocol == null || (isQuabedorService() && getPresenceState() != 0))
			return false;
		return true;
	}
	public boolean shouldShow(boolean presenceModel) {
		if (presenceType == 2 || presenceModel || isKnownService() || (protocol.equals("widget") && getPresenceState() != 1))
			return true;
		return false;
	}
	public boolean isQuabedorService() {
		if (protocol.equals("quabedor") || protocol.equals("buzzaa") || protocol.equals("buzznim"))
			return true;
		return false;
	}
	public boolean isKnownService() {
		if (protocol.equals("aim") || protocol.equals("icq") || protocol.equals("live") || protocol.equals("yahoo") || protocol.equals("gtalk") ||
			protocol.equals("google") || protocol.equals("quabedor") || protocol.equals("buzzaa") || protocol.equals("buzznim") || protocol.equals("skype"))
			return true;
		return false;
	}
	public int getPresenceState() {
		// Only subscription 3 or 1, or any gtalk contact, can get a nonzero state. presenceType 2
		// or 7 maps showMode 2 and 3 to 2, 4 to 4, anything else to 1; presenceType 3 gives 5.
		// E.g. subscription 1, presenceType 2, showMode 3 returns 2.
		if (subscription == 3 || subscription == 1 || "gtalk".equals(protocol)) {
			if (presenceType == 2 || presenceType == 7) {
				if (showMode == 2 || showMode == 3)
					return 2;
				else if (showMode == 4)
					return 4;
				else
					return 1;
			} else if (presenceType == 3)
				return 5;
		}
		return 0;
	}
	public boolean isQuabedorSubscribed() {
		if (protocol.equals("quabedor") && (subscription == 1 || subscription == 3) && (getPresenceState() == 5 || getPresenceState() == 2))
			return true;
		return false;
	}
	public boolean isOnlineContact() {
		if ((protocol.equals("quabedor") && getPresenceState() != 0) ||
			(!protocol.equals("quabedor") && !protocol.equals("widget") && presenceType == 2 && !isExternal()))
			return true;
		return false;
	}
	public boolean isQuabedorAvailable() {
		return protocol.equals("quabedor") && getPresenceState() != 0;
	}
	public boolean canRequestLocation() {
		// Needs contact presenceType 2 and at least one resource, not at presenceType 3, that
		// reports the GPS capability.
		if (presenceType == 2 && hasCapability(QuabedorClient.gpsCapability))
			return true;

		return false;
	}
	public RosterItem(String jid, String name, String subscription, String ask, int presenceType, String[] groups) {
		// Defaults come first, so protocol, serviceName, statusText and the resource vector are
		// set even when jid or name is null; presenceType starts at 3.
		this.jid = "";
		this.originalJid = "";
		this.name = "";
		protocol = "quabedor";
		serviceName = "Jabber";
		this.presenceType = 3;
		statusText = "";
		resources = new Vector(2,1);

		if (jid != null) {
			int idx = jid.indexOf("/");
			if (idx != -1) {
				String resId = jid.substring(idx + 1);
				resources.addElement(new Component(this, resId));
				this.jid = jid.substring(0, idx).toLowerCase();
			} else
				this.jid = jid.toLowerCase();
		}
		if (name != null && name.length() > 0) {
			this.name = name;
			this.displayName = name;
		} else {
			// The nickname is still null here, so displayName is taken from the JID.
			updateDisplayName();
		}
		// The first matching rule wins, so the exact "@domain" suffix is tested before the widget,
		// gtalk and gateway rules.
		if (this.jid.endsWith("@" +  AppController.getDomain())) {
			this.protocol = "quabedor";
		} else if (this.jid.toLowerCase().indexOf("@widget") != -1 && this.jid.endsWith(AppController.getDomain())) {
			this.protocol = "widget";
		} else if (this.jid.endsWith("@gmail.com") || this.jid.endsWith("@gtalk.com") || this.jid.endsWith("@googlemail.com")) {
			this.protocol = "gtalk";
		} else {
			String oJid = null;
			if (this.jid.indexOf("@") > -1 && this.jid.endsWith("." + AppController.getDomain())) {
				int startPos = this.jid.indexOf("@") + 1;
				if (startPos > -1) {
					int endPos = this.jid.indexOf(".", startPos);
					if (endPos > startPos) {
						this.protocol = this.jid.substring(startPos, endPos);
						oJid = this.jid.substring(0, this.jid.indexOf("@"));
					}
				}
			}
			if (oJid != null) {
				originalJid = oJid.replace('%','@');
			}
		}
		this.serviceName = Emoticons.serviceDisplayName(this.protocol);
		// Unrecognized subscription or ask strings leave the field at 0, the same as "none" or no
		// ask.
		if (subscription != null) {
			if (subscription.equals("none"))
				this.subscription = 0;
			else if (subscription.equals("from"))
				this.subscription = 2;
			else if (subscription.equals("to"))
				this.subscription = 1;
			else if (subscription.equals("both"))
				this.subscription = 3;
			else if (subscription.equals("remove"))
				this.subscription = 4;
		}
		if (ask != null) {
			if (ask.equals("subscribe"))
				this.ask = 1;
			else if (ask.equals("unsubscribe"))
				this.ask = 2;
		}
		// A presenceType argument of 0 keeps the default 3.
		if (presenceType != 0)
			this.presenceType = presenceType;
		if (groups != null)
			this.groups = groups;
	}
	public static String getResourcePart(String jid) {
		// A trailing slash gives an empty string here, while extractResource gives null.
		int idx = jid.indexOf("/");
		if (idx != -1) {
			return jid.substring(idx + 1);
		} else {
			return null;
		}
	}
	public static String getBareJid(String jid) {
		int idx = jid.indexOf("/");
		if (idx != -1) {
			return jid.substring(0, idx);
		} else {
			return jid;
		}
	}
	private void updateDisplayName() {
		int percentage = jid.indexOf("%");
		if (percentage != -1 && jid.endsWith("." + AppController.getDomain())) {
			displayName = jid.substring(0, percentage);
		} else {
			int idx = jid.indexOf("@");
			if (idx != -1)
				displayName = jid.substring(0, idx);
			else
				displayName = jid;
		}
	}
	public String getFullJid() {
		// Uses the resource field set by setResource; the resource entries in the vector are not
		// consulted.
		if (resource != null && resource.length() > 0) {
			return jid + "/" + resource;
		} else {
			return jid;
		}
	}
	public String getOnlineResource() {

		if (resources != null && resources.size() > 0) {
			Component r;
			int size = resources.size();
			if (size > 0) {
				// Takes the first entry in insertion order that is not at presenceType 3 and
				// reports GPS, prefixed with "/" so it can be appended to the bare JID.
				for (int i = 0; i < size; i++) {
					r = (Component)resources.elementAt(i);
					if (r.presenceType != 3 && r.hasCapability(QuabedorClient.gpsCapability))
						return "/" + r.id;
				}
			}
		}
		return "";
	}
	public boolean hasCapability(String capability) {
		// Once any resource entry exists, the contact-wide string is ignored and only entries not
		// at presenceType 3 count; the fallback is a substring test, so a name contained in
		// another capability also matches.
		if (resources != null && resources.size() > 0) {

			int size = resources.size();

			if (size > 0) {

				for (int i = 0; i < size; i++) {

					Component r = (Component)resources.elementAt(i);

					if (r.presenceType != 3 && r.hasCapability(capability))
						return true;
				}

				return false;

			} else {
				return false;
			}

		} else {

			if (capabilities != null && capabilities.indexOf(capability) != -1)
				return true;

			return false;

		}

	}
	public Component findResource(String resId) {
		if (resources != null) {

			int size = resources.size();

			for (int i = 0; i < size; i++) {

				Component r = (Component)resources.elementAt(i);
				// Exact, case-sensitive id match; updateResource looks entries up with
				// Component.matches instead.
				if (r.id.equals(resId)) {
					return r;
				}

			}
		}
		return null;
	}
	/**
	 * records the presence of a resource and recomputes the contact's presence type and show mode:
	 * an available resource with normal show mode wins, then an available do-not-disturb resource,
	 * otherwise the resource with the highest priority is used
	 */
	public void updateResource(String from, int presenceType, String show, int priority) {
		if (from != null) {
			int idx = from.indexOf("/");
			if (idx != -1) {
				//presence from a resource
				String resId = from.substring(idx + 1);
				Component r = null;
				// Reusing the entry found by matches means repeated presences from one resource
				// update a single entry rather than adding duplicates.
				int size = resources.size();
				for (int i = 0; i < size; i++) {
					r = (Component)resources.elementAt(i);
					if (r.matches(resId))
						break;
					else
						r = null;
				}
				if (r == null) {
					//new resource
					r = new Component(this, resId);
					resources.addElement(r);
				}
				r.presenceType = presenceType;
				r.showMode = parseShowMode(show);
				r.priority = priority;
				size = resources.size();
				boolean anyAvailable = false;//any available resource with normal show mode
				boolean anyBusy = false;//any available do-not-disturb resource

				int topPriority = Integer.MIN_VALUE;
				Component top = null;
				for (int i = 0; i < size; i++) {
					r = (Component)resources.elementAt(i);
					// With >=, the later entry wins among equal priorities; the vector is
					// non-empty here, so top is always set.
					if (r.priority >= topPriority) {
						topPriority = r.priority;
						top = r;
					}
					if (r.presenceType == 2 && (r.showMode == 1 || r.showMode == 0))
						anyAvailable = true;
					if (r.presenceType == 2 && r.showMode == 4)
						anyBusy = true;
				}
				// E.g. A (priority 5, presenceType 2, dnd) and B (priority 9, presenceType 2,
				// away): no normal-mode entry, A is busy, so the contact becomes presenceType 2,
				// showMode 4 despite B's higher priority.
				if (!anyAvailable) {
					if (!anyBusy) {
						this.presenceType = top.presenceType;
						showMode = top.showMode;
					} else {
						this.presenceType = 2;
						showMode = 4;
					}
				} else {
					this.presenceType = 2;
					showMode = 1;
				}
			} else {
				// Presence on the bare JID overwrites the contact state directly and leaves the
				// resource entries as they are.
				this.presenceType = presenceType;
				showMode = parseShowMode(show);
			}
		}
	}
    /** The resource of a full JID (after the slash), or null for a bare JID. */
    public static String extractResource(String jid) {
        // Unlike getResourcePart, accepts null and returns null for a trailing slash, e.g. "a@b/".
        int slash = jid == null ? -1 : jid.indexOf('/');
        return slash == -1 || slash == jid.length() - 1 ? null : jid.substring(slash + 1);
    }
}
