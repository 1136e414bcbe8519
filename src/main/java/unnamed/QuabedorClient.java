package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

public class QuabedorClient
{

    private static AppController boshConnection;
    private static Vector pendingQueue;
    private static XmppStream socketConnection;
    private int connectionType;
    int value;
    private static IndexListener messageStats;
    private static ResultListener extensionListener;
    private static RosterListener serverEventsListener;
    private static AppController protocolHandler;
    private static boolean connected;
    private static boolean connecting;
    private static int attempt;
    private static boolean pendingAuth;
    private static String domain = "im.example";
    private static String altHost = "o.im.example";
    private static String boshUrl = "http://bosh.im.example:80/http-bind/";
    public static final String clientName = new StringBuffer().append("Quabedor_MIDP").append(Component.makeSuffix(10000, -1)).toString();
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
    public static String defaultCapabilities;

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
        pendingAuth = false;
        attempt = 1;
    }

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

    public void reportSent(int i)
    {
        if (serverEventsListener != null)
            serverEventsListener.onContactCount(i);
    }

    public void handleConnectError(Exception exception)
    {
        connecting = false;
        if (serverEventsListener != null)
            serverEventsListener.onRosterLoaded();
    }

    static void openConnection(QuabedorClient pcoService)
    {
        int i = pcoService.connectionType;
        pendingAuth = false;
        if (connected) {
            if (serverEventsListener != null)
                serverEventsListener.onRosterError();
            return;
        }
        connecting = true;
        try {
            String s = altHost;
            if (socketConnection != null) {
                socketConnection.onEnd();
                socketConnection = null;
            }
            switch (pcoService.connectionType) {
	            case 1 : // '\001'
	                try {
	                    if (socketConnection == null) {
	                        socketConnection = new XmppStream(new AppController(s, 5222, ""), pcoService);
	                        return;
	                    }
	                    socketConnection.startStream();
	                    return;
	                }
	                catch (Exception exception)
	                {
	                    connecting = false; // a failed socket open ends the attempt
	                    if (serverEventsListener != null)
	                        serverEventsListener.onRosterLoaded();
	                }
	                return;

	            case 2 : // '\002'
	                boshConnection = AppController.openBosh(domain, boshUrl, pcoService);
	                break;
	            }
        }
        catch(SecurityException exception)
        {
            protocolHandler.showDialog(33, null, null, AppController.getString((short)383), protocolHandler);
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            AppController.onOutOfMemory();
        }
        catch(Throwable throwable)
        {
            connecting = false;
            if (serverEventsListener != null)
                serverEventsListener.onRosterLoaded();
        }
    }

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
        if (serverEventsListener != null && connected) {
            connected = false;
            connecting = false;
            if (!testingConnection) {
                RosterListener listener = serverEventsListener;
                boolean flag = false;
                if (exception == null)
                    flag = true;
                listener.onConnectionState(flag);
            } else {
                serverEventsListener.onConnectionState(true);
            }
        }
    }

    private void processRosterUpdate(RosterItem rosterItem, String s, Vector vector)
    {
        RosterItem dArray[] = AppController.itemsWithAction(vector, "add");
        RosterItem dArray1[] = AppController.itemsWithAction(vector, "modify");
        RosterItem dArray2[] = AppController.itemsWithAction(vector, "delete");
        if (dArray != null) {
            if (s.indexOf("@") == -1 && s.endsWith(new StringBuffer().append(".").append(domain).toString())) {
                for (int n = 0; n < dArray.length; n++) {
                    RosterItem consumer = dArray[n];
                    if (AppController.findRosterItem(consumer.jid) == null) {
                        updateRosterEntry(consumer.jid, consumer.getName(), 0, (String[])null);
                        sendPresence(5, consumer.jid, "0", 0);
                    }
                }

            } else
            if (rosterItem != null)
                protocolHandler.onRosterExchange(6, rosterItem, dArray);
        } else
        if (dArray1 != null) {
            for (int n = 0; n < dArray1.length; n++) {
                updateRosterEntry(dArray1[n].jid, dArray1[n].getName(), 0, dArray1[n].groups);
                sendPresence(5, dArray1[n].jid, "0", 0);
            }

        } else
        if (dArray2 != null) {
            for (int n = 0; n < dArray2.length; n++)
                updateRosterEntry(dArray2[n].jid, (String)null, 4, (String[])null);

        }
    }

    public void handlePacket(XmlElement xmlelement)
    {
        try
        {
            if (!(xmlelement instanceof IqStanza)) {
                if (xmlelement instanceof Message) {
                    Message message = (Message)xmlelement;
                    try {
                        handleMessage(message);
                    } catch(OutOfMemoryError outofmemoryerror)
                    {
                        AppController.onOutOfMemory();
                    } catch(Exception exception)
                    {
                    }
                } else if (xmlelement instanceof PresenceStanza) {
                    PresenceStanza apresence = (PresenceStanza)xmlelement;

                    try {
                        AppController.handlePresence(apresence, apresence.getType());
                    } catch(OutOfMemoryError outofmemoryerror) {
                        AppController.onOutOfMemory();
                    } catch(Exception exception) {
                    }
                } else {
                    try {
                        if (AppController.isStreamFeatures(xmlelement)) {
                            if (!AppController.isDigestEnabled())
                            {
                                String as[] = AppController.getMechanisms(xmlelement);
                                if (as != null) {
                                    for (int j1 = 0; j1 < as.length; j1++) {
                                        if (!as[j1].toUpperCase().equals("DIGEST-MD5"))
                                            continue;
                                        AppController.enableDigest();
                                        break;
                                    }
                                }
                            }
                            if (testingConnection || connectionType != 2 || pendingAuth)
                                markConnected();
                        } else if (!testingConnection && AppController.isSessionEstablished(xmlelement)) {
                            pendingAuth = true;
                            markConnected();
                        } else if (extensionListener != null) {
                            extensionListener.onChange(xmlelement);
                        }
                    } catch(OutOfMemoryError outofmemoryerror1)
                    {
                        AppController.onOutOfMemory();
                    } catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            } else {
                IqStanza ainfoquery = (IqStanza)xmlelement;
                int i = ((IqStanza)xmlelement).getType();
                try {
                    // the controller may consume the query itself
                    if (!(AppController.isHandledByController(ainfoquery) && protocolHandler.handleIq(ainfoquery, i))) {
                        switch (i) {
	                    case 1: // '\001'
	                        if (AppController.isPingRequest(ainfoquery)) {
	                            sendOrQueue(AppController.createEmptyResult(ainfoquery.getFrom(), ainfoquery.getId()));
	                        } else if (AppController.isVersionRequest(ainfoquery)) {
	                            String s = ainfoquery.getFrom();
	                            String s1 = ainfoquery.getId();
	                            String s2 = Quabedor.getMidletVersion();
	                            if (s2 == null || s2.length() == 0)
                                    s2 = "0.0.0";
	                            sendOrQueue(AppController.createVersionResult(s, s1, s2));
	                        }
	                        break;

	                    case 2: // '\002'
	                        if (AppController.isRosterPush(ainfoquery)) {
	                            RosterItem dArray1[] = AppController.parseRoster(ainfoquery);
	                            if (serverEventsListener != null)
                                    serverEventsListener.onRosterUpdated(dArray1);
	                        } else
	                        if (AppController.isRosterPush(ainfoquery)) {
	                            String s3 = ainfoquery.getFrom();
	                            Vector vector1 = AppController.getRosterPushItems(ainfoquery);
	                            if (vector1 != null)
                                    processRosterUpdate(null, s3, vector1);
	                        } else
	                        {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(ainfoquery, i);
	                        }
	                        break;

	                    case 3: // '\003'
	                        if (!AppController.isSessionIq(ainfoquery)) {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(ainfoquery, i);
	                        } else
                            {
	                            protocolHandler.handleSessionIq(ainfoquery, i);
	                        }
	                        break;

	                    case 4: // '\004'
	                        if (!AppController.isSessionIq(ainfoquery)) {
	                            if (extensionListener != null)
                                    extensionListener.onEvent(ainfoquery, i);
	                        } else
                            {
	                            protocolHandler.handleSessionIq(ainfoquery, i);
	                        }
	                        break;
	                    }
                    }
                } catch(OutOfMemoryError outofmemoryerror2)
                {
                    AppController.onOutOfMemory();
                } catch (Exception exception1)
                {
                }
            }
            if (connectionType == 1)
                PingTask.markPending();
            return;
        }
        catch (Exception exception) { }
        if (serverEventsListener != null)
            serverEventsListener.onConnectionState(false);
    }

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
                String nick = from.substring(slash + 1);
                String jid = new StringBuffer().append(nick).append("@").append(domain).toString();
                item = AppController.findRosterItem(jid);
                if (item == null)
                    item = new RosterItem(jid, nick, null, null, 0, null);
            } else
            {
                fromRoom = true;
            }
        } else
        {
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
                Vector sessions = AppController.getSessions(3, false);
                if (sessions != null) {
                    for (int i = 0; i < sessions.size(); i++) {
                        AppController session = (AppController)sessions.elementAt(i);
                        if (session.sessionId.equals(sessionId)) {
                            AppController.closeSession(3, session.sessionKey, true);
                            protocolHandler.refresh();
                            protocolHandler.refreshScreen(false);
                            break;
                        }
                    }
                }
            }
        } else if (AppController.isInvite(message)) {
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
            case 1: // '\001'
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
                    item.selected = state != -1;
                    protocolHandler.onChatMessage(item, null, null, state);
                }
                break;

            case 2: // '\002'
                if (item != null) {
                    String resource = RosterItem.extractResource(from);
                    if (resource != null)
                        item.setResource(resource);
                    int state = message.getChatState();
                    item.selected = state != -1;
                    protocolHandler.onChatMessage(item, body, stamp, state);
                    if (body != null && body.length() > 0) {
                        if (messageStats != null)
                            messageStats.onIndexChanged(2);
                        protocolHandler.signalEvent(2);
                    }
                }
                break;

            case 3: // '\003'
                {
                    Object session = null;
                    String sessionId = AppController.getSessionId(message);
                    if (protocolHandler.getSessionStore() != null)
                        session = protocolHandler.getSessionStore().findById(sessionId);
                    if (session != null) {
                        if (!fromRoom) {
                            // skip the echo of our own messages
                            if (item != null && !AppController.getOwnJid().toLowerCase().startsWith(item.jid.toLowerCase())) {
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
                    String buzzer = message.getChild("x").getAttribute("from");
                    RosterItem sender = AppController.findRosterItem(buzzer);
                    AppController.addHistoryEntry(3, new AppController(0, buzzer, sender == null ? buzzer : sender.getDisplayName(), stamp, false), body);
                }
                break;

            case 5: // '\005'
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

    private void sendOrQueue(XmlElement xmlelement)
    {
        if (xmlelement == null)
            return;
        switch(connectionType) {
	    case 1: // '\001'
	        if (socketConnection == null) {
	            pendingQueue.addElement(xmlelement);
	            connected = false;
	            if (serverEventsListener != null)
                    serverEventsListener.onConnectionState(false);
	        } else {
	            try {
	                socketConnection.sendElement(xmlelement);
	                PingTask.restartTimers();
	                return;
	            }
	            catch (Exception exception3)
	            {
	                pendingQueue.addElement(xmlelement);
	                connected = false;
	                if (serverEventsListener != null)
                        serverEventsListener.onConnectionState(false);
	            }
	            return;
	        }
	        return;

	    default:
	        if (pendingAuth || AppController.isPriority(xmlelement)) {
	            boshConnection.postElement(xmlelement);
	            return;
	        } else
	        if (xmlelement instanceof Message) {
	            pendingQueue.addElement(xmlelement);
	            return;
	        }
	        break;
        }
    }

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

    public void checkForUpdate()
    {
        String s = Quabedor.getMidletVersion();
        if (s == null || s.length() == 0)
            s = "0.0.0";
        if (s.length() == 0)
            s = "0.0.0";
        sendOrQueue(AppController.createClientInfo(s, "Beta", Quabedor.getVendor(), Quabedor.getModelName()));
    }

    public void sendChatMessage(RosterItem consumer, String s, int i, boolean flag)
    {
        Message message = new Message(consumer.getFullJid(), Component.encodeText(s));
        message.setType(2);
        if (consumer.selected || flag)
            message.setChatState(i);
        if (s != null && s.length() > 0 || consumer.selected)
            sendOrQueue(message);
    }

    public void sendGroupMessage(String s, String s1)
    {
        if (s1 != null && s1.length() > 0) {
            Message message = new Message(new StringBuffer().append(s.toLowerCase()).append("@conference.").append(domain).toString(),
                    Component.encodeText(s1));
            message.setType(3);
            sendOrQueue(message);
        }
    }

    public void sendMessage(String s, String s1)
    {
        Message message = new Message(s, Component.encodeText(s1));
        message.setType(1);
        sendOrQueue(message);
    }

    public void sendNoticeAnswer(String s, String s1)
    {
        sendOrQueue(AppController.createNoticeAnswer(s, s1));
    }

    public void sendBuzz(String s, String s1, String s2)
    {
        sendOrQueue(AppController.createBuzz(s, s1, s2));
    }

    public void sendPreference(String s, String s1)
    {
        sendOrQueue(AppController.createPreference(s, s1));
    }

    public void recommendContacts(RosterItem dArray[], RosterItem consumer)
    {
        sendOrQueue(AppController.createRecommendation(dArray, consumer));
    }

    public void forwardFile(RosterItem dArray[], String s)
    {
        sendOrQueue(AppController.createFileForward(dArray, s));
    }

    public void setRoomPassword(String s, String s1)
    {
        sendOrQueue(AppController.createRoomPassword(s, s1));
    }

    public void sendPrivacy(String s, String s1)
    {
        sendOrQueue(AppController.createPrivacy(s, s1));
    }

    public void updateGroupMembers(String s, String as[])
    {
        sendOrQueue(AppController.createGroupMembers(as, s));
    }

    public void sendInstantRoom(String s)
    {
        sendOrQueue(AppController.createInstantRoom(s));
    }

    public void requestFileList(String s)
    {
        sendOrQueue(AppController.createFileListRequest(s));
    }

    public void sendDiscoveryQuery(String s)
    {
        sendOrQueue(AppController.createDiscoveryQuery(s));
    }

    public void sendAuthRequest(String s)
    {
        sendOrQueue(AppController.createAuthRequest(s));
    }

    public void requestCountries(String s)
    {
        sendOrQueue(AppController.createCountriesRequest(s));
    }

    public void sendRegister(String s)
    {
        sendOrQueue(AppController.createRegister(s));
    }

    /** In-band registration at a gateway: user name and password, or with none the removal. */
    public void sendRegister(String s, String s1, String s2)
    {
        sendOrQueue(AppController.createRegister(s, s1, s2));
    }

    public void deleteFile(String s)
    {
        sendOrQueue(AppController.createFileDeletion(s));
    }

    public void cancelRoom(String s)
    {
        sendOrQueue(AppController.createRoomRemoval(s));
    }

    public void downloadFile(String s)
    {
        sendOrQueue(AppController.createDownloadRequest(s));
    }

    public void startSession(String s)
    {
        sendOrQueue(AppController.createSessionInfo(s));
    }

    public void removeUpload(String s)
    {
        sendOrQueue(AppController.createAvatarRequest(s));
    }

    public void requestLocation(String s)
    {
        sendOrQueue(AppController.createLocationRequest(s));
    }

    public void requestVoiceMessage(String s)
    {
        sendOrQueue(AppController.createVoiceMessageRequest(s));
    }

    public void requestInviteLanguages(int i)
    {
        sendOrQueue(AppController.createInviteLanguagesRequest(i));
    }

    public void setEmail(String s)
    {
        sendOrQueue(AppController.createEmailUpdate(AppController.getOwnJid(), s));
    }

    public void enterRoom(String s)
    {
        String s1 = s.toLowerCase();
        sendOrQueue(AppController.createRoomEntry(s1, AppController.getAccount().userJid));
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

    public void bindResource()
    {
        sendOrQueue(AppController.createClientName(clientName));
    }

    public void sendPhoneRequest(String s, String s1, String s2)
    {
        sendOrQueue(AppController.createPhoneRequest(s, s1, s2));
    }

    public void requestVerification(String s, String s1, String s2)
    {
        sendOrQueue(AppController.createNumberCheck(s, s1, s2));
    }

    public void sendSmsInvitation(String as[], String s, String s1)
    {
        sendOrQueue(AppController.createSmsInvite(s, as, s1));
    }

    public void sendToAll(String as[], String s)
    {
        for (int i = 0; i < as.length; i++)
            sendMessage(as[i], s);

    }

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
	        case 1: // '\001'
	            if (socketConnection != null) {
	                socketConnection.addListener((QuabedorClient)null);
	                socketConnection.close();
	            }
	            break;
	
	        case 2: // '\002'
	            if (boshConnection != null) {
	                boshConnection.setClient((QuabedorClient)null);
	                boshConnection.close();
	            }
	            break;
        }
    }

    public void restartStream()
    {
        switch (connectionType) {
	        case 1: // '\001'
	            sendOrQueue(AppController.createStreamHeader());
	            return;
	
	        case 2: // '\002'
	            boshConnection.requestServerInfo();
	            break;
        }
    }

    public void startReconnect()
    {
        if (connected)
            return;
        connecting = false;
        (new Thread(new ConnectionTestThread2(this, null))).start();
    }

    public void startConnectionTest()
    {
        connectionType = 1;
        connecting = false;
        (new Thread(new ConnectionTestThread(this, null))).start();
    }

    private void markConnected()
    {
        connecting = false;
        connected = true;
        serverEventsListener.onRosterError();
    }

    static boolean setConnected(boolean flag)
    {
        return connected = flag;
    }

    static boolean setConnecting(boolean flag)
    {
        return connecting = flag;
    }

    static int setAttempt(int i)
    {
        return attempt = i;
    }

    static RosterListener setServerListener(RosterListener rosterlistener)
    {
        return serverEventsListener = rosterlistener;
    }

    /** The transport in use: 1 socket, 2 HTTP (BOSH). */
    public int getConnectionType()
    {
        return connectionType;
    }

    public void setMessageStats(IndexListener messagestats)
    {
        messageStats = messagestats;
    }

    public void setExtensionListener(ResultListener extensionpacketlistener)
    {
        extensionListener = extensionpacketlistener;
    }

    public void setConnectionType(int i)
    {
        connectionType = i;
    }

    public void sendPresence(int i, String s, String s1, int j, String s2, String s3, String s4)
    {
        sendOrQueue(AppController.createIq(i, s, s1, j, s2, s3, s4));
    }

    public void sendPresence(int i, String s, String s1, int j, String s2, String s3)
    {
        sendPresence(i, s, s1, j, s2, s3, null);
    }

    public void sendPresence(int i, String s, String s1, int j)
    {
        sendPresence(i, s, s1, j, null, null, null);
    }

    public void fetchRoomPage(String s, int i, int j, boolean flag)
    {
        sendOrQueue(AppController.createRoomListRequest(s, i, j, flag));
    }

    public void sendOccupantQuery(String s)
    {
        sendOrQueue(AppController.createOccupantQuery(s));
    }

    public void sendRoomAdmin(String s, String s1, String s2, String s3, String s4, String s5)
    {
        sendOrQueue(AppController.createRoomAdmin(s, s1, s2, s3, s4, s5));
    }

    public void updateRosterEntry(String s, String s1, int i, String as[])
    {
        sendOrQueue(AppController.createRosterSet(s, s1, i, as));
    }

    public void sendRoomPresence(String s, String s1, boolean flag, String s2)
    {
        s = s.toLowerCase();
        sendOrQueue(AppController.createRoomPresence(s, s1, flag, s2));
    }

    public void sendUploadPart(String s, String s1, String s2, String s3)
    {
        sendOrQueue(AppController.createUploadPart(AppController.getOwnJid(), s, s1, s2, s3));
    }

    public void offerFile(RosterItem dArray[], String s, String s1, String s2, String s3, boolean flag, long l)
    {
        sendOrQueue(AppController.createFileOffer(AppController.getOwnJid(), dArray, s, s1, s2, s3, flag, l));
    }

    public void sendAvailablePresence(String s, String s1, String s2, String s3)
    {
        sendPresence(2, s, s1, 2, s2, s3, "65535");
    }

    public void offerAvatar(String s, String s1, String s2)
    {
        sendOrQueue(AppController.createAvatarOffer(AppController.getOwnJid(), s, s1, s2));
    }

    public void answerStreamPacket(String s, boolean flag)
    {
        sendOrQueue(AppController.createStreamAnswer(AppController.getOwnJid(), s, flag));
    }

    public void sendProfile(ProfileData aprofiledata, int i)
    {
        sendOrQueue(AppController.createProfile(AppController.getOwnJid(), aprofiledata, i));
    }

    public void requestUpload(String s, String s1)
    {
        sendOrQueue(AppController.createUploadRequest(AppController.getOwnJid(), s1, s));
    }

    public void finishUpload(String s, String s1)
    {
        sendOrQueue(AppController.createUploadFinish(s, AppController.getOwnJid(), s1));
    }

    public void requestProfile(String s, String s1)
    {
        sendOrQueue(AppController.createProfileRequest(s, AppController.getOwnJid(), s1));
    }

    public static void startPings()
    {
        if (AppController.getClient().connectionType == 1)
            PingTask.startTimers();
    }

    public QuabedorClient(AppController protocolhandler, RosterListener serverlistener)
    {
        connectionType = 1;
        protocolHandler = protocolhandler;
        serverEventsListener = serverlistener;
        pendingQueue = new Vector();
    }
    public int transportState;
}
