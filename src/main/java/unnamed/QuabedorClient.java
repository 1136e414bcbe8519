/*
 * Runs the client side of an XMPP session over either a socket stream or BOSH over HTTP. It opens
 * and tears down the transport, routes each packet it is given to message, presence, roster and
 * query handlers, and builds outgoing stanzas through AppController. All outgoing traffic goes
 * through sendOrQueue, which holds elements in a shared queue while the socket is missing or
 * failing, or while the BOSH session is not yet established; flushQueue later replays them.
 * Connection flags, the attempt counter, the listeners, the queue and the transports are static
 * and shared by every instance, while the transport choice belongs to each instance. The
 * constructor has to run before anything is sent, since it creates the queue and registers the
 * controller and listener.
 */
package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

public class QuabedorClient
{

    /**
     * BOSH connection from AppController.openBosh; it is used only when connectionType is 2, for
     * posting elements, restarting the stream and closing.
     */
    private static AppController boshConnection;
    /**
     * Shared outbox of elements held back by sendOrQueue and locked by flushQueue; each
     * constructor call replaces it with an empty one, so anything queued before is dropped.
     */
    private static Vector pendingQueue;
    /**
     * Current socket stream for type 1; openConnection ends and replaces it, and sendOrQueue
     * queues instead of sending while it is null.
     */
    private static XmppStream socketConnection;
    /**
     * Transport of this instance: 1 for the socket (the constructor's default, also forced by
     * startConnectionTest) or 2 for BOSH. sendOrQueue treats every value other than 1 as BOSH.
     */
    private int connectionType;
    int value;
    /**
     * Optional listener that handleMessage tells which kind of incoming message arrived (1, 2 or
     * 3); it may stay null.
     */
    private static IndexListener messageStats;
    /**
     * Receives stream-level packets and queries that no other branch of handlePacket claims; when
     * null, those packets are dropped.
     */
    private static ResultListener extensionListener;
    /**
     * Receives connection progress, failures, byte counts and roster pushes.
     */
    private static RosterListener serverEventsListener;
    /**
     * Controller set by the constructor; it shows dialogs, owns sessions, handles the queries it
     * claims and updates the screens after incoming messages.
     */
    private static AppController protocolHandler;
    /**
     * Set by markConnected. While it is true, openConnection only repeats the success report,
     * disconnect tears the transport down and onConnectionTerminated reports the end.
     */
    private static boolean connected;
    /**
     * True while an attempt is under way; a termination during an attempt starts a reconnect
     * instead of reporting the end.
     */
    private static boolean connecting;
    /**
     * Attempt counter that starts at 1; nextAttempt hands out the current value and then
     * increments it.
     */
    private static int attempt;
    /**
     * Set by the session reply in handlePacket and cleared by openConnection. On BOSH, stream
     * features alone do not make the connection live before it is set, and sendOrQueue posts
     * non-priority elements only after it is set.
     */
    private static boolean sessionEstablished;
    private static String domain = "im.example";
    private static String altHost = "o.im.example";
    private static String boshUrl = "http://bosh.im.example:80/http-bind/";
    /**
     * Built once at class load by appending Component.makeSuffix(10000, -1) to a fixed prefix, so
     * it keeps one value for the life of the process; bindResource sends it as the resource.
     */
    public static final String clientName = new StringBuffer().append("Quabedor_MIDP").append(Component.makeSuffix(10000, -1)).toString();
    /**
     * While true, stream features alone mark the connection live, the session reply is not looked
     * for, and a terminated connection is reported as clean whatever exception came with it.
     */
    public static boolean testingConnection;
    public static String voiceCapability; // a group's contacts who can take a call (as AccountForm 9)
    public static String wapCapability;
    public static String windowsCapability;
    public static String midpCapability;
    public static String groupChatCapability; // a group's contacts who can chat in groups (Group chat 489)
    public static String voiceRpCapability;
    public static String webCapability;
    public static String pcCapability;
    public static String mobileCapability;
    public static String gpsCapability; // the location request (97, 475) goes to a contact whose client tells its position
    /**
     * The midp and group chat capability strings, joined by a space.
     */
    public static String defaultCapabilities;

    /**
     * Gives the flags and capability strings their starting values; connected is not assigned here
     * and keeps the default false.
     */
    static
    {
        connecting = false;
        testingConnection = false;
        voiceCapability = "voice-v1";
        wapCapability = "quabedor-wap";
        windowsCapability = "quabedor-windows";
        midpCapability = "quabedor-midp";
        groupChatCapability = "groupchat-v1";
        voiceRpCapability = "voice-rp-v1";
        webCapability = "quabedor-web";
        pcCapability = "quabedor-pc";
        mobileCapability = "quabedor-mobile";
        gpsCapability = "gps-v1";
        defaultCapabilities = "quabedor-midp groupchat-v1";
        sessionEstablished = false;
        attempt = 1;
    }

    /**
     * Post-increment: with attempt at 1 this returns 1 and leaves 2 for currentAttempt.
     */
    static int nextAttempt()
    {
        return attempt++;
    }

    static int currentAttempt()
    {
        return attempt;
    }

    static boolean isConnected()
    {
        return connected;
    }

    public static String getDomain()
    {
        return domain;
    }

    static AppController getController()
    {
        return protocolHandler;
    }

    static XmppStream getStream()
    {
        return socketConnection;
    }

    static RosterListener getServerListener()
    {
        return serverEventsListener;
    }

    static boolean isConnecting()
    {
        return connecting;
    }

    /**
     * Forwards a sent byte count to the listener, if one is set.
     */
    public void reportSent(int bytes)
    {
        if (serverEventsListener != null)
            serverEventsListener.onBytesSent(bytes);
    }

    /**
     * Clears connecting first, so that a termination that follows is not treated as a reason to
     * reconnect, and then reports the failure.
     */
    public void handleConnectError(Exception exception)
    {
        connecting = false;
        if (serverEventsListener != null)
            serverEventsListener.onConnectFailed();
    }

    /**
     * Starts a connection on the given client's transport. When already connected, it only repeats
     * onStreamOpened, so callers can treat that as success. Otherwise it marks the attempt as
     * running and ends any earlier socket first. The socket case builds an XmppStream on an
     * AppController made from the alternate host and port 5222, and BOSH opens through
     * AppController.openBosh. Success is signalled later, by handlePacket through markConnected,
     * not by this method.
     */
    static void openConnection(QuabedorClient client)
    {
        // Cleared on every call, so a new BOSH session is not treated as established until its own
        // session reply arrives.
        sessionEstablished = false;
        if (connected) {
            if (serverEventsListener != null)
                serverEventsListener.onStreamOpened();
            return;
        }
        connecting = true;
        try {
            // An earlier stream is ended and dropped before a new one is built, so at most one
            // socket stream is held.
            if (socketConnection != null) {
                socketConnection.onEnd();
                socketConnection = null;
            }
            switch (client.connectionType) {
	            case 1 :
	                try {
	                    if (socketConnection == null) {
	                        socketConnection = new XmppStream(new AppController(altHost, 5222, ""), client);
	                        return;
	                    }
	                    socketConnection.startStream();
	                    return;
	                }
	                catch (Exception exception)
	                {
	                    connecting = false; // a failed socket open ends the attempt
	                    if (serverEventsListener != null)
	                        serverEventsListener.onConnectFailed();
	                }
	                return;

	            case 2 :
	                boshConnection = AppController.openBosh(domain, boshUrl, client);
	                break;
	            }
        }
        catch(SecurityException exception)
        {
            // A SecurityException shows a dialog through the controller instead of going to
            // onConnectFailed.
            protocolHandler.showDialog(33, null, null, AppController.getString((short)383), protocolHandler);
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // Out of memory goes to the controller's shared handler, as in the other catch blocks
            // of this class.
            AppController.onOutOfMemory();
        }
        catch(Throwable throwable)
        {
            // Any other failure ends the attempt and reports it, in the same way as
            // handleConnectError.
            connecting = false;
            if (serverEventsListener != null)
                serverEventsListener.onConnectFailed();
        }
    }

    /**
     * Called when the transport ends. During an attempt it retries through startReconnect.
     * Otherwise it acts only if the connection had been up and a listener is set: it clears both
     * flags and reports the end once.
     */
    public void onConnectionTerminated(Exception exception)
    {
        System.out.println(new StringBuffer().append("connection terminated m_connecting=").append(connecting).toString());
        if (connecting) {
            startReconnect();
            return;
        }
        System.out.println(new StringBuffer().append("m_serverEventsListener=").append(serverEventsListener).toString());
        System.out.println(new StringBuffer().append("m_connected=").append(connected).toString());
        System.out.println(new StringBuffer().append("m_testingConnection=").append(testingConnection).toString());
        // Because connected is required and then cleared, a second termination, or one that
        // follows disconnect, reports nothing.
        if (serverEventsListener != null && connected) {
            connected = false;
            connecting = false;
            // A normal run reports a clean end only when no exception came with the termination; a
            // test run always reports a clean end.
            if (!testingConnection) {
                boolean clean = false;
                if (exception == null)
                    clean = true;
                serverEventsListener.onConnectionEnded(clean);
            } else {
                serverEventsListener.onConnectionEnded(true);
            }
        }
    }

    /**
     * Applies a list of roster changes from a push or an exchange. The items are split by action,
     * and only the first group among add, modify and delete that is not null gets handled, so a
     * list that mixes adds and deletes applies only the adds.
     */
    private void processRosterUpdate(RosterItem sender, String from, Vector items)
    {
        RosterItem added[] = AppController.itemsWithAction(items, "add");
        RosterItem modified[] = AppController.itemsWithAction(items, "modify");
        RosterItem deleted[] = AppController.itemsWithAction(items, "delete");
        if (added != null) {
            // Adds are applied directly only when the sender address has no "@" and ends in "."
            // plus the domain: "svc." plus the domain qualifies, "bob@" plus the domain does not.
            if (from.indexOf("@") == -1 && from.endsWith(new StringBuffer().append(".").append(domain).toString())) {
                for (int n = 0; n < added.length; n++) {
                    RosterItem item = added[n];
                    // Only contacts not yet in the roster are added (action 0) and then sent
                    // presence type 5 with priority "0"; contacts already known are skipped.
                    if (AppController.findRosterItem(item.jid) == null) {
                        updateRosterEntry(item.jid, item.getName(), 0, null);
                        sendPresence(5, item.jid, "0", 0);
                    }
                }

            } else
            if (sender != null)
                protocolHandler.onRosterExchange(6, sender, added);
        } else
        if (modified != null) {
            for (int n = 0; n < modified.length; n++) {
                // Modified entries are rewritten with their name and groups, and then get presence
                // type 5 again.
                updateRosterEntry(modified[n].jid, modified[n].getName(), 0, modified[n].groups);
                sendPresence(5, modified[n].jid, "0", 0);
            }

        } else
        if (deleted != null) {
            // Deletion uses roster action 4, with no name and no groups.
            for (int n = 0; n < deleted.length; n++)
                updateRosterEntry(deleted[n].jid, null, 4, null);

        }
    }

    /**
     * Entry point for each packet from the transport. Messages, presence, queries and other stream
     * elements each go to their own handler inside a try block that swallows its errors, so one
     * bad packet does not end the stream. On the socket, every packet then calls
     * PingTask.markPending. Only an exception that escapes those blocks reaches the outer catch,
     * which skips markPending and reports the connection as ended with an error.
     */
    public void handlePacket(XmlElement packet)
    {
        try
        {
            if (!(packet instanceof IqStanza)) {
                if (packet instanceof Message) {
                    Message message = (Message)packet;
                    try {
                        handleMessage(message);
                    } catch(OutOfMemoryError outofmemoryerror)
                    {
                        AppController.onOutOfMemory();
                    } catch(Exception exception)
                    {
                    }
                } else if (packet instanceof PresenceStanza) {
                    PresenceStanza presence = (PresenceStanza)packet;

                    try {
                        AppController.handlePresence(presence, presence.getType());
                    } catch(OutOfMemoryError outofmemoryerror) {
                        AppController.onOutOfMemory();
                    } catch(Exception exception) {
                    }
                } else {
                    try {
                        // Stream features: DIGEST-MD5 is turned on if the server lists it. The
                        // names are compared in upper case, so "digest-md5" also matches; the scan
                        // stops at the first match and is skipped once digest is already on.
                        if (AppController.isStreamFeatures(packet)) {
                            if (!AppController.isDigestEnabled())
                            {
                                String mechanisms[] = AppController.getMechanisms(packet);
                                if (mechanisms != null) {
                                    for (int n = 0; n < mechanisms.length; n++) {
                                        if (!mechanisms[n].toUpperCase().equals("DIGEST-MD5"))
                                            continue;
                                        AppController.enableDigest();
                                        break;
                                    }
                                }
                            }
                            // On the socket, and in a test, the features alone make the connection
                            // live; on BOSH the connection waits for the session reply, unless a
                            // session is already established.
                            if (testingConnection || connectionType != 2 || sessionEstablished)
                                markConnected();
                        } else if (!testingConnection && AppController.isSessionEstablished(packet)) {
                            sessionEstablished = true;
                            markConnected();
                        } else if (extensionListener != null) {
                            extensionListener.onChange(packet);
                        }
                    } catch(OutOfMemoryError outofmemoryerror)
                    {
                        AppController.onOutOfMemory();
                    } catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            } else {
                IqStanza iq = (IqStanza)packet;
                int type = iq.getType();
                try {
                    // the controller may consume the query itself
                    if (!(AppController.isHandledByController(iq) && protocolHandler.handleIq(iq, type))) {
                        // The switch runs only when the controller does not take the query.
                        // Because of the &&, handleIq is called only for queries that
                        // isHandledByController accepts, and a false result from it still falls
                        // through to the switch.
                        switch (type) {
	                    case 1:
	                        // Type 1 answers a ping with an empty result, and a version query with
	                        // the midlet version or "0.0.0" when none is set; any other type 1
	                        // query gets no reply.
	                        if (AppController.isPingRequest(iq)) {
	                            sendOrQueue(AppController.createEmptyResult(iq.getFrom(), iq.getId()));
	                        } else if (AppController.isVersionRequest(iq)) {
	                            String from = iq.getFrom();
	                            String id = iq.getId();
	                            String version = Quabedor.getMidletVersion();
	                            if (version == null || version.length() == 0)
                                    version = "0.0.0";
	                            sendOrQueue(AppController.createVersionResult(from, id, version));
	                        }
	                        break;

	                    case 2:
	                        // Roster pushes are parsed and go straight to the listener; every
	                        // other type 2 query goes to the extension listener.
	                        if (AppController.isRosterPush(iq)) {
	                            RosterItem items[] = AppController.parseRoster(iq);
	                            if (serverEventsListener != null)
                                    serverEventsListener.onRosterPush(items);
	                        } else
	                        if (AppController.isRosterPush(iq)) {
	                            String from = iq.getFrom();
	                            Vector items = AppController.getRosterPushItems(iq);
	                            if (items != null)
                                    processRosterUpdate(null, from, items);
	                        } else
	                        {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(iq, type);
	                        }
	                        break;

	                    case 3:
	                        // Types 3 and 4 are handled alike: session queries go to the
	                        // controller and the rest go to the extension listener.
	                        if (!AppController.isSessionIq(iq)) {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(iq, type);
	                        } else
                            {
	                            protocolHandler.handleSessionIq(iq, type);
	                        }
	                        break;

	                    case 4:
	                        if (!AppController.isSessionIq(iq)) {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(iq, type);
	                        } else
                            {
	                            protocolHandler.handleSessionIq(iq, type);
	                        }
	                        break;
	                    }
                    }
                } catch(OutOfMemoryError outofmemoryerror)
                {
                    AppController.onOutOfMemory();
                } catch (Exception exception1)
                {
                }
            }
            // Runs after every packet on the socket, even when that packet's handler threw.
            if (connectionType == 1)
                PingTask.markPending();
            return;
        }
        catch (Exception exception) { }
        // Reached only through the outer catch, because the try block returns on the normal path.
        if (serverEventsListener != null)
            serverEventsListener.onConnectionEnded(false);
    }

    /**
     * Handles one incoming message. It first resolves the sender to a roster item, making a
     * temporary one for an unknown sender. It then checks extensions in a fixed order (nickname,
     * roster exchange, closed session, invite, alert, notification) and handles only the first
     * that matches. A message with none of these that is not ignorable is routed by its type to
     * chat, group chat, buzz or error handling.
     */
    private void handleMessage(Message message)
    {
        String body = message.getBody();
        String from = message.getFrom();
        RosterItem item = null;
        String stamp = message.getDelayStamp();
        boolean fromRoom = false;
        if (message.getType() == 3)
        {
            // group chat: the sender's nick follows the slash, none means the room itself
            int slash = from.indexOf("/");
            if (slash != -1)
            {
                // From "room@host/alice" the nick "alice" becomes "alice@" plus the domain, which
                // is looked up in the roster; a temporary item uses the nick as its name.
                String nick = from.substring(slash + 1);
                String jid = new StringBuffer().append(nick).append("@").append(domain).toString();
                item = AppController.findRosterItem(jid);
                if (item == null)
                    item = new RosterItem(jid, nick, null, null, 0, null);
            } else
            {
                // A room address with no nick leaves item null, so nickname handling skips the
                // message and the group case treats it as a room notice.
                fromRoom = true;
            }
        } else
        {
            // Outside group chat the whole from address is looked up, and an unknown sender gets
            // an item with no name.
            item = AppController.findRosterItem(from);
            if (item == null)
                item = new RosterItem(from, null, null, null, 0, null);
        }
        if (AppController.hasNickname(message)) {
            if (item != null) {
                String nickname = AppController.getNickname(message);
                if (nickname != null)
                {
                    item.setNickname(nickname);
                    // The nickname is stored and the controller updated only when the message
                    // actually carries one.
                    AppController.storeItem(item);
                    protocolHandler.update(item);
                }
            }
        } else if (AppController.hasRosterExchange(message)) {
            Vector vector = AppController.getRosterExchange(message);
            if (vector != null)
                processRosterUpdate(item, from, vector);
        } else if (AppController.hasClosedSession(message)) {
            String sessionId = AppController.getSessionId(message);
            if (sessionId != null) {
                // Closes the first open session of kind 3 whose id matches, then refreshes the
                // view; when nothing matches, nothing changes.
                Vector sessions = AppController.getSessions(3, false);
                if (sessions != null) {
                    for (int i = 0; i < sessions.size(); i++) {
                        AppController session = (AppController)sessions.elementAt(i);
                        if (session.sessionId.equals(sessionId)) {
                            AppController.closeSession(3, session.sessionKey, true);
                            protocolHandler.refresh();
                            protocolHandler.refreshScreen();
                            break;
                        }
                    }
                }
            }
        } else if (AppController.isInvite(message)) {
            // Only invites from roster contacts are taken: the client joins the room right away
            // and then tells the controller. The user name is the part before "@". A sender
            // without "@" makes substring throw after the join has been sent, and handlePacket
            // swallows that exception.
            String senderJid = AppController.getInviteSender(message);
            RosterItem sender = AppController.findRosterItem(senderJid);
            if (sender != null) {
                String sessionId = AppController.getSessionId(message);
                sendRoomPresence(sessionId, AppController.getOwnJid(), true, null); // the own JID: the login profile's userJid is never set
                String userName = senderJid.substring(0, senderJid.indexOf("@"));
                SessionInvite invite = new SessionInvite(userName);
                invite.sessionId = sessionId;
                invite.jid = senderJid;
                protocolHandler.onInvite(invite, sender);
            }
        } else if (AppController.isAlert(message)) {
            protocolHandler.handleAlert(message);
        } else if (AppController.isNotification(message)) {
            protocolHandler.handleNotification(message);
        } else if (!AppController.isIgnorable(message)) {
            switch (message.getType()) {
            // Type 1: with no chat state (-1), a non-empty body becomes a history entry of kind 1,
            // and the stats call and signalEvent(3) run only when a stats listener is set. A
            // message that carries a chat state sets usesChatStates and passes only the state to
            // the controller, without the body.
            case 1:
                if (item != null) {
                    int state = message.getChatState();
                    if (state == -1) {
                        if (body != null && body.length() > 0) {
                            AppController.addHistoryEntry(1, new AppController(0, item.jid, item.getDisplayName(), stamp, false), body);
                            if (messageStats != null) {
                                messageStats.onIndexChanged(1);
                                protocolHandler.signalEvent(3);
                            }
                        }
                        break;
                    }
                    item.usesChatStates = state != -1;
                    protocolHandler.onChatMessage(item, null, null, state);
                }
                break;

            case 2:
                if (item != null) {
                    // Type 2: the resource from the sender address is set on the item, and
                    // usesChatStates follows whether a state was present. The controller gets the
                    // body and the delay stamp; the stats call and signalEvent(2) happen only for
                    // a non-empty body.
                    String resource = RosterItem.extractResource(from);
                    if (resource != null)
                        item.setResource(resource);
                    int state = message.getChatState();
                    item.usesChatStates = state != -1;
                    protocolHandler.onChatMessage(item, body, stamp, state);
                    if (body != null && body.length() > 0) {
                        if (messageStats != null)
                            messageStats.onIndexChanged(2);
                        protocolHandler.signalEvent(2);
                    }
                }
                break;

            case 3:
                {
                    // Type 3: a group message counts only for a session found by its id in the
                    // session store; with no store, or no match, it is dropped. Messages from a
                    // nick go to onGroupMessage, and the room's own messages go to onGroupNotice.
                    Object session = null;
                    String sessionId = AppController.getSessionId(message);
                    if (protocolHandler.getSessionStore() != null)
                        session = protocolHandler.getSessionStore().findById(sessionId);
                    if (session != null) {
                        if (!fromRoom) {
                            // skip the echo of our own messages
                            if (item != null && !AppController.getOwnJid().toLowerCase().startsWith(item.jid.toLowerCase())) {
                                // The echo test is a prefix match that ignores case: an own JID
                                // "alice@host/res" and an item "Alice@host" match, so that message
                                // is not shown.
                                protocolHandler.onGroupMessage(session, item, body, stamp);
                                if (body != null && body.length() > 0) {
                                    if (messageStats != null) // may be null, as checked above
                                        messageStats.onIndexChanged(3);
                                    protocolHandler.signalEvent(2);
                                }
                            }
                            break;
                        }
                        protocolHandler.onGroupNotice(session, body);
                    }
                    break;
                }

            case 6: // a buzz, delivered by the product's buzz service in the name of its sender
                {
                    // Type 6: the real sender is read from the "from" attribute of the "x" child,
                    // and the history entry shows the roster display name when known, otherwise
                    // the raw JID.
                    String buzzer = message.getChild("x").getAttribute("from");
                    RosterItem sender = AppController.findRosterItem(buzzer);
                    AppController.addHistoryEntry(3, new AppController(0, buzzer, sender == null ? buzzer : sender.getDisplayName(), stamp, false), body);
                }
                break;

            case 5:
                // Type 5: only non-empty bodies are shown. Priority messages appear as a notice
                // and all others as an error, except that code 406 with error type 3 and condition
                // 5 is dropped without a word.
                if (body != null && body.compareTo("") != 0) {
                    if (!AppController.isPriority(message)) {
                        if (message.getErrorCode() == 406 && AppController.getErrorType(message) == 3
                                && AppController.getErrorCondition(message) == 5)
                            break;
                        protocolHandler.showError(body, true, true);
                        break;
                    }
                    protocolHandler.showNotice(body);
                }
                break;
            }
        }
    }

    /**
     * Single send path for the class. On the socket, a missing stream or a failed send puts the
     * element in the queue, marks the client disconnected and reports the end to the listener,
     * while a successful send restarts the ping timers. On any other transport, elements are
     * posted once the session is established or when they are priority; before that only messages
     * are queued and every other element is dropped. A null element is ignored.
     */
    private void sendOrQueue(XmlElement element)
    {
        if (element == null)
            return;
        switch(connectionType) {
	    case 1:
	        if (socketConnection == null) {
	            pendingQueue.addElement(element);
	            connected = false;
	            if (serverEventsListener != null)
                    serverEventsListener.onConnectionEnded(false);
	        } else {
	            try {
	                socketConnection.sendElement(element);
	                PingTask.restartTimers();
	                return;
	            }
	            catch (Exception exception)
	            {
	                pendingQueue.addElement(element);
	                connected = false;
	                if (serverEventsListener != null)
                        serverEventsListener.onConnectionEnded(false);
	            }
	            return;
	        }
	        return;

	    default:
	        if (sessionEstablished || AppController.isPriority(element)) {
	            boshConnection.postElement(element);
	            return;
	        } else
	        if (element instanceof Message) {
	            pendingQueue.addElement(element);
	            return;
	        }
	        break;
        }
    }

    /**
     * Replays the queue once through sendOrQueue. With the socket still down, a queue of [a, b]
     * runs two rounds, puts both back and ends as [a, b], and each failed round reports the end to
     * the listener again. The first exception stops the replay and is swallowed.
     */
    public void flushQueue()
    {
        try {
	        synchronized(pendingQueue) {
		        // each element queued at the start is taken off, then sent (or queued again); the head
		        // is removed before sendOrQueue, which may queue it again, so the loop ends
		        for (int n = pendingQueue.size(); n > 0; n--) {
		            XmlElement head = (XmlElement)pendingQueue.elementAt(0);
		            pendingQueue.removeElementAt(0);
		            sendOrQueue(head);
		        }
	        }
        } catch (Exception exception) { }
        return;
    }

    /**
     * Sends the version, a fixed "Beta" label, the vendor and the model name as client
     * information, with "0.0.0" when no version is set.
     */
    public void checkForUpdate()
    {
        String version = Quabedor.getMidletVersion();
        if (version == null || version.length() == 0)
            version = "0.0.0";
        if (version.length() == 0)
            version = "0.0.0";
        sendOrQueue(AppController.createClientInfo(version, "Beta", Quabedor.getVendor(), Quabedor.getModelName()));
    }

    /**
     * The chat state is attached only when the contact uses chat states or force is set, and the
     * message goes out only when it has a body or the contact uses chat states. For example, force
     * with an empty body to a contact without chat states sends nothing.
     */
    public void sendChatMessage(RosterItem contact, String body, int chatState, boolean force)
    {
        Message message = new Message(contact.getFullJid(), Component.encodeText(body));
        message.setType(2);
        if (contact.usesChatStates || force)
            message.setChatState(chatState);
        if (body != null && body.length() > 0 || contact.usesChatStates)
            sendOrQueue(message);
    }

    /**
     * A null or empty body sends nothing; the room name is lowercased and addressed under
     * "conference." plus the domain, as type 3.
     */
    public void sendGroupMessage(String room, String body)
    {
        if (body != null && body.length() > 0) {
            Message message = new Message(new StringBuffer().append(room.toLowerCase()).append("@conference.").append(domain).toString(),
                    Component.encodeText(body));
            message.setType(3);
            sendOrQueue(message);
        }
    }

    /**
     * Sends a type 1 message whatever the body, with no check for an empty one.
     */
    public void sendMessage(String to, String body)
    {
        Message message = new Message(to, Component.encodeText(body));
        message.setType(1);
        sendOrQueue(message);
    }

    /**
     * This and the builders below make their element through AppController and hand it to
     * sendOrQueue, so on BOSH before the session only messages among them are kept.
     */
    public void sendNoticeAnswer(String action, String noticeId)
    {
        sendOrQueue(AppController.createNoticeAnswer(action, noticeId));
    }

    public void sendBuzz(String jid, String text, String type)
    {
        sendOrQueue(AppController.createBuzz(jid, text, type));
    }

    public void sendPreference(String name, String value)
    {
        sendOrQueue(AppController.createPreference(name, value));
    }

    public void recommendContacts(RosterItem contacts[], RosterItem recipient)
    {
        sendOrQueue(AppController.createRecommendation(contacts, recipient));
    }

    public void forwardFile(RosterItem contacts[], String fileId)
    {
        sendOrQueue(AppController.createFileForward(contacts, fileId));
    }

    public void setRoomPassword(String room, String password)
    {
        sendOrQueue(AppController.createRoomPassword(room, password));
    }

    public void sendPrivacy(String kind, String listName)
    {
        sendOrQueue(AppController.createPrivacy(kind, listName));
    }

    public void updateGroupMembers(String groupId, String members[])
    {
        sendOrQueue(AppController.createGroupMembers(members, groupId));
    }

    public void sendInstantRoom(String room)
    {
        sendOrQueue(AppController.createInstantRoom(room));
    }

    public void requestFileList(String type)
    {
        sendOrQueue(AppController.createFileListRequest(type));
    }

    public void sendDiscoveryQuery(String server)
    {
        sendOrQueue(AppController.createDiscoveryQuery(server));
    }

    public void sendAuthRequest(String credentials)
    {
        sendOrQueue(AppController.createAuthRequest(credentials));
    }

    public void requestCountries(String region)
    {
        sendOrQueue(AppController.createCountriesRequest(region));
    }

    public void sendRegister(String gateway)
    {
        sendOrQueue(AppController.createRegister(gateway));
    }

    /** In-band registration at a gateway: user name and password, or with none the removal. */
    public void sendRegister(String gateway, String userName, String password)
    {
        sendOrQueue(AppController.createRegister(gateway, userName, password));
    }

    public void deleteFile(String fileId)
    {
        sendOrQueue(AppController.createFileDeletion(fileId));
    }

    public void cancelRoom(String room)
    {
        sendOrQueue(AppController.createRoomRemoval(room));
    }

    public void downloadFile(String id)
    {
        sendOrQueue(AppController.createDownloadRequest(id));
    }

    public void startSession(String id)
    {
        sendOrQueue(AppController.createSessionRequest(id));
    }

    public void removeUpload(String kind)
    {
        sendOrQueue(AppController.createAvatarRequest(kind));
    }

    public void requestLocation(String jid)
    {
        sendOrQueue(AppController.createLocationRequest(jid));
    }

    public void requestVoiceMessage(String id)
    {
        sendOrQueue(AppController.createVoiceMessageRequest(id));
    }

    public void requestInviteLanguages(int mode)
    {
        sendOrQueue(AppController.createInviteLanguagesRequest(mode));
    }

    public void setEmail(String address)
    {
        sendOrQueue(AppController.createEmailUpdate(AppController.getOwnJid(), address));
    }

    public void enterRoom(String room)
    {
        // The room name is lowercased, and the JID is taken from the stored account instead of
        // from getOwnJid.
        sendOrQueue(AppController.createRoomEntry(room.toLowerCase(), AppController.getAccount().userJid));
    }

    public void sendKeepAlive()
    {
        sendOrQueue(AppController.createKeepAlive());
    }

    public void sendRosterRequest()
    {
        sendOrQueue(AppController.createRosterRequest());
    }

    public void requestEmail()
    {
        sendOrQueue(AppController.createEmailRequest());
    }

    /**
     * Binds the resource named by clientName.
     */
    public void bindResource()
    {
        sendOrQueue(AppController.createBindRequest(clientName));
    }

    public void sendPhoneRequest(String type, String number, String countryCode)
    {
        sendOrQueue(AppController.createPhoneRequest(type, number, countryCode));
    }

    public void requestVerification(String jid, String countryCode, String number)
    {
        sendOrQueue(AppController.createNumberCheck(jid, countryCode, number));
    }

    public void sendSmsInvitation(String numbers[], String name, String lang)
    {
        sendOrQueue(AppController.createSmsInvite(name, numbers, lang));
    }

    /**
     * Sends one message per address, in order, each sent or queued on its own; a null array
     * throws.
     */
    public void sendToAll(String jids[], String body)
    {
        for (int i = 0; i < jids.length; i++)
            sendMessage(jids[i], body);

    }

    /**
     * Always stops the ping timers and clears the attempt, test and session-active flags, but
     * closes the transport only if it was connected. Clearing connected before the close means a
     * termination callback that comes afterwards finds neither flag set and reports nothing. The
     * packet listener or client is detached from the transport before it closes.
     */
    public void disconnect()
    {
        PingTask.stopTimers();
        connecting = false;
        testingConnection = false;
        AppController.sessionActive = false;
        if (!connected)
            return;
        connected = false;
        switch (connectionType) {
	        case 1:
	            if (socketConnection != null) {
	                socketConnection.setPacketListener(null);
	                socketConnection.close();
	            }
	            break;
	
	        case 2:
	            if (boshConnection != null) {
	                boshConnection.setClient(null);
	                boshConnection.close();
	            }
	            break;
        }
    }

    /**
     * On the socket, a new stream header goes through sendOrQueue, so it is queued when the stream
     * is missing; on BOSH, the connection restarts its own stream.
     */
    public void restartStream()
    {
        switch (connectionType) {
	        case 1:
	            sendOrQueue(AppController.createStreamHeader());
	            return;
	
	        case 2:
	            boshConnection.restartStream();
	            break;
        }
    }

    /**
     * Does nothing when connected. Otherwise it clears connecting and runs ConnectionTestThread2
     * on a new thread, so its callers, onConnectionTerminated among them, are not blocked.
     */
    public void startReconnect()
    {
        if (connected)
            return;
        connecting = false;
        (new Thread(new ConnectionTestThread2(this, null))).start();
    }

    /**
     * Forces the socket transport, then runs ConnectionTestThread on its own thread.
     */
    public void startConnectionTest()
    {
        connectionType = 1;
        connecting = false;
        (new Thread(new ConnectionTestThread(this, null))).start();
    }

    /**
     * Sets both flags before notifying, so the listener sees isConnected() as true and
     * isConnecting() as false.
     */
    private void markConnected()
    {
        connecting = false;
        connected = true;
        serverEventsListener.onStreamOpened();
    }

    /**
     * These setters return the value they store, so they can be used inside expressions.
     */
    static boolean setConnected(boolean value)
    {
        return connected = value;
    }

    static boolean setConnecting(boolean value)
    {
        return connecting = value;
    }

    static int setAttempt(int value)
    {
        return attempt = value;
    }

    static RosterListener setServerListener(RosterListener listener)
    {
        return serverEventsListener = listener;
    }

    /** The transport in use: 1 socket, 2 HTTP (BOSH). */
    public int getConnectionType()
    {
        return connectionType;
    }

    public void setMessageStats(IndexListener listener)
    {
        messageStats = listener;
    }

    public void setExtensionListener(ResultListener listener)
    {
        extensionListener = listener;
    }

    public void setConnectionType(int type)
    {
        connectionType = type;
    }

    /**
     * Every presence overload ends here; the shorter ones pass null for show, status and extra.
     */
    public void sendPresence(int type, String to, String priority, int mode, String show, String status, String extra)
    {
        sendOrQueue(AppController.createPresence(type, to, priority, mode, show, status, extra));
    }

    public void sendPresence(int type, String to, String priority, int mode, String show, String status)
    {
        sendPresence(type, to, priority, mode, show, status, null);
    }

    public void sendPresence(int type, String to, String priority, int mode)
    {
        sendPresence(type, to, priority, mode, null, null, null);
    }

    public void fetchRoomPage(String filter, int max, int offset, boolean hideEmpty)
    {
        sendOrQueue(AppController.createRoomListRequest(filter, max, offset, hideEmpty));
    }

    public void sendOccupantQuery(String room)
    {
        sendOrQueue(AppController.createOccupantQuery(room));
    }

    public void sendRoomAdmin(String room, String action, String nick, String jid, String role, String affiliation)
    {
        sendOrQueue(AppController.createRoomAdmin(room, action, nick, jid, role, affiliation));
    }

    public void updateRosterEntry(String jid, String name, int action, String groups[])
    {
        sendOrQueue(AppController.createRosterSet(jid, name, action, groups));
    }

    /**
     * Lowercases the room, as sendGroupMessage and enterRoom also do; a null room throws.
     */
    public void sendRoomPresence(String room, String userJid, boolean join, String password)
    {
        room = room.toLowerCase();
        sendOrQueue(AppController.createRoomPresence(room, userJid, join, password));
    }

    /**
     * The sender JID for uploads, offers, profiles and stream answers comes from
     * AppController.getOwnJid at the time of the call.
     */
    public void sendUploadPart(String kind, String data, String number, String uploadId)
    {
        sendOrQueue(AppController.createUploadPart(AppController.getOwnJid(), kind, data, number, uploadId));
    }

    public void offerFile(RosterItem recipients[], String name, String size, String caption, String requestId, boolean voice, long duration)
    {
        sendOrQueue(AppController.createFileOffer(AppController.getOwnJid(), recipients, name, size, caption, requestId, voice, duration));
    }

    /**
     * Available presence is sent as type 2 with mode 2 and the extra value "65535".
     */
    public void sendAvailablePresence(String to, String priority, String show, String status)
    {
        sendPresence(2, to, priority, 2, show, status, "65535");
    }

    public void offerAvatar(String name, String size, String requestId)
    {
        sendOrQueue(AppController.createAvatarOffer(AppController.getOwnJid(), name, size, requestId));
    }

    public void answerStreamPacket(String packetId, boolean refuse)
    {
        sendOrQueue(AppController.createStreamAnswer(AppController.getOwnJid(), packetId, refuse));
    }

    public void sendProfile(ProfileData data, int mode)
    {
        sendOrQueue(AppController.createProfile(AppController.getOwnJid(), data, mode));
    }

    public void requestUpload(String kind, String requestId)
    {
        sendOrQueue(AppController.createUploadRequest(AppController.getOwnJid(), requestId, kind));
    }

    public void finishUpload(String kind, String uploadId)
    {
        sendOrQueue(AppController.createUploadFinish(kind, AppController.getOwnJid(), uploadId));
    }

    public void requestProfile(String jid, String mode)
    {
        sendOrQueue(AppController.createProfileRequest(jid, AppController.getOwnJid(), mode));
    }

    /**
     * Starts the timers only on the socket, reading the transport from the client that
     * AppController.getClient returns.
     */
    public static void startPings()
    {
        if (AppController.getClient().connectionType == 1)
            PingTask.startTimers();
    }

    /**
     * Stores the controller and listener in static fields that every instance shares, and creates
     * a fresh shared queue; the transport stays the socket until setConnectionType changes it.
     */
    public QuabedorClient(AppController controller, RosterListener listener)
    {
        connectionType = 1;
        protocolHandler = controller;
        serverEventsListener = listener;
        pendingQueue = new Vector();
    }
    public int reconnectDelay;
}
