package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AppController implements ValueListener, RosterListener, ResultListener {
    // ---------------------------------------------------------------------------------------
    // The session: logging in over the socket or HTTP with the current profile (SASL PLAIN,
    // stream restart, bind, session, roster, presence), and its end. The engine is the client's
    // controller, its server listener and, while logging in, its extension listener.
    // ---------------------------------------------------------------------------------------

    private static QuabedorClient client;
    private static boolean authenticated;
    private static boolean digestEnabled;
    private static String ownJid;
    private static RosterItem[] roster;
    private static boolean loggedIn;
    private static ChatScreen chatScreen;
    private static AppController activeProfile;

    private static boolean invisible;

    /** Soft-key codes; BaseScreen copies them once when it is loaded, after startPoint set them. */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    private static int upKeyCode = 1;
    private static int downKeyCode = 6;
    private static int leftKeyCode = 2;
    private static int rightKeyCode = 5;
    private static int okKeyCode = 8;

    private static AppController instance;
    private static String[] strings;
    private static String language;
    public static boolean connected;
    public static boolean connectionIndicator;
    public static boolean toggleRequested;
    public static boolean blinkState;
    public static short invitationIndex = -1;
    /** Pending notifications per kind; the frame timer cycles the notification icon over them. */
    public static int[] pendingCounts = new int[8]; // one per kind, files (5) and voice messages (6) included
    private static Vector records;
    private static RosterGroup currentRoom;
    private static QuabedorClient activeClient;

    private Quabedor midlet;
    private Display lcdDisplay;
    private GameCanvas canvas;
    private BaseScreen currentScreen;
    private BaseScreen dialogParent;
    private Stack history = new Stack();
    private ReconnectManager statusCanvas;
    private Displayable shown;
    private Timer frameTimer;
    private boolean started;
    private boolean paused;
    private AppController activeDialog;

    private static AppController profile;

    private StreamConnection socket;
    private InputStream socketIn;
    private OutputStream socketOut;

    private StreamListener parserListener;
    private Reader parserReader;
    private char[] parserBuffer;
    private int parserPos;
    private int parserLength;
    private int parserPushback;
    private int parserDepth;
    private boolean parserSelfClosing;
    private volatile boolean parserStopped;

    private static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    private static final int BOSH_WAIT = 60;
    private String boshUrl;
    private String boshDomain;
    private String boshSid;
    private long boshRid;
    private long boshNextAnswer;
    private int boshInFlight;
    private boolean boshRestart;
    private boolean boshClosed;
    private boolean boshFeaturesSeen;
    private XmlElement boshSession;
    private Vector boshOut;
    private Hashtable boshAnswers;
    private Object boshDeliveryLock;
    private QuabedorClient boshClient;

    private static final int MENU_BORDER = 0xCD3400;
    private static final int MENU_DISABLED = 0x999999;
    private static final int MENU_ARROW = 3;
    private static final int MENU_SCROLLBAR = 3;

    private boolean separator;
    private boolean hasSubmenu;

    private AppController[] boxItems;
    private ConnectionCallback boxCallback;
    private String boxTitle;
    private int boxMinWidth;
    private int boxMaxWidth;
    private int boxSelected = -1;
    /** Top of each row, counted from the top of the first row. */
    private int[] boxRowY;
    private int boxRowsHeight;
    private int boxRowHeight;
    private int boxTitleHeight;
    private int boxIconWidth;
    private int boxPad = 2;
    private int boxY;
    private int boxHeight;
    /** How far the rows are scrolled up when the box is taller than the room for it. */
    private int boxScrollY;
    private boolean boxScrolls;

    private static Vector pages;
    /** The roster the pages were made from. */
    private static RosterItem[] pagedRoster;
    private static boolean groupView = true;
    private static boolean sortByNetwork;
    private static Vector rosterListeners = new Vector();
    private static Vector indexListeners = new Vector();

    /** The subscription requests waiting for an answer (RosterItems), oldest first. */
    private static Vector requests = new Vector();
    /** The request shown in the authorization form (AccountForm 1). */
    private static RosterItem shownRequest;

    private CodeEntryBar findBar;

    public String accountDomain;
    public String accountId;
    public String accountName;
    /** The notification entries by type; unread ones are counted in counts/pendingCounts by kind. */
    private static final Vector[] notices = new Vector[8];
    private static int noticeSerial;
    /** The kind (index in counts and pendingCounts, icon type - 1) of each entry type: message 0, buzz 1, file 5, voice message 6. */
    private static final int[] NOTICE_KIND = {-1, 0, -1, 1, -1, -1, 5, 6};
    /** The record kept of each entry type: messages "NInbx", buzzes "NBzzLg", files and voice messages "NIncomingFile" (nothing makes sent entries, "NSnt"). */
    private static final String[] NOTICE_RECORDS = {null, "NInbx", null, "NBzzLg", null, null, "NIncomingFile", "NIncomingFile"};

    /** While restoreNotices reads the records, the entries it adds are not written back one by one. */
    private static boolean restoring;
    /** The rooms visited, last first ("NVisitCRooms"); the joined ones are enabled. */
    private static final RecentList rooms = new RecentList("NVisitCRooms");
    public boolean advancedMode;
    private int acceptedParts;
    private int partNumber;
    private Vector uploadParts;
    private String uploadId;
    public boolean autoLogin;
    public boolean avatarMode;
    public boolean avatar;
    public int boxWidth;
    public String browserUrl;
    public int bytesIn;
    public int bytesOut;
    public boolean cameraSupported;
    public int chatCount;
    public AppController chatJid;
    public int chatTimeout;
    public int chunkCount;
    public int commandId;
    public int confirmState;
    public int connectionType;
    public String contactId;
    public String contactJid;
    public String contactName;
    public int contentWidth;
    public String content;
    public String countryCode;
    public String countryName;
    public static int[] counts;
    private static int rosterSetCount;
    private static final String ROOMS = "quabedor:rooms";
    private static int roomIqs;
    public String date;
    public String description;
    public String displayName;
    public boolean enabled;
    public AppController entryId;
    public int expandedWidth;
    public int fileSize;
    public AppController flag;
    public AppController fontSize;
    public Font font;
    public Vector fragments;
    public String fromName;
    public String from;
    public int fullWidth;
    /** The alert sounds' format: wav, which the emulator's players play, unless the recorder's encoding was chosen. */
    private String audioEncoding = "audio/x-wav";
    private static Object activeChat;
    private static boolean composing;
    private final Vector pendingChats = new Vector();
    private static final int[][] CHAT_COLORS = { { 0x6699CC, 0x336699 }, { 0x66CC66, 0x339933 },
            { 0xCC66CC, 0x993399 }, { 0xCCCC66, 0x999933 }, { 0x66CCCC, 0x339999 }, { 0xCC9966, 0x996633 } };
    private static final String[] EMOTICON_CODES = { ":)", ":(", ";)", ":D", ":P", ":O", ":*", ":'(", "8)",
            ":@", ":S", ":|", ":$", "(Y)", "(N)", "<3", "</3", "(F)", ":-#", "8-|", "|-)", "(K)", "(L)" };
    private static final Image[] emoticonImages = new Image[EMOTICON_CODES.length];
    private static final String[] ERROR_CONDITIONS = { "bad-request", "conflict", "feature-not-implemented", "forbidden",
            "gone", "internal-server-error", "item-not-found", "jid-malformed", "not-acceptable", "not-allowed",
            "not-authorized", "policy-violation", "recipient-unavailable", "redirect", "registration-required",
            "remote-server-not-found", "remote-server-timeout", "resource-constraint", "service-unavailable",
            "subscription-required", "undefined-condition", "unexpected-request" };
    private static final String[] ERROR_TYPES = { "cancel", "continue", "modify", "auth", "wait" };
    private InputTextBox languageSelector;
    private AppController linkedFile;
    /** The player of the alert sounds ("chat", "message") and of their preview in the notification settings. */
    private Emoticons alertPlayer;
    private static Component accountInfo;
    private static Vector registeredServices;
    private String firstName, lastName;
    private String[] numbers = new String[0];
    private int[] numberTypes = new int[0];
    /** The phone book in RMS ("NPhnLst"), one record an entry; recordId is the entry's record. */
    private static SortedEntryList phoneBook;
    public Image icon;
    public String id;
    public int index;
    public String itemId;
    public int itemStep;
    public AppController key;
    public String label;
    public int lastActivityTime;
    public boolean lastChoice;
    public int lastInputTime;
    public AppController lastMessageType;
    public int layoutMode;
    public int length;
    public String[] lines;
    public boolean logoutRequested;
    public long mediaSize;
    public int messageCount;
    public int messageTimeout;
    public static int notificationType;
    public boolean notifyOn;
    private static final String FILES = "quabedor:files";
    private static int fileIqs;
    private RosterItem[] selectedContacts;
    /** The group conversations the user was invited to, not opened yet. */
    private static final Vector invites = new Vector();
    private RosterItem[] callRecipients;
    public boolean open;
    public BaseScreen parent;
    public int partCount;
    public String password;
    public String path;
    public String pendingJid;
    public AppController pendingResult;
    public int pollMode;
    public static Gauge progress;
    public boolean read;
    public int recordId;
    public boolean rememberMe;
    public String requestId;
    public int screenId;
    public int scrollOffset;
    private Object mainSelection;
    /** The camera's picture type (Settings > Camera), "" for the device's default. */
    public String selectedValue = "";
    public String sender;
    public AppController serverHost;
    public AppController serverPort;
    public static boolean sessionActive;
    public String sessionId;
    public AppController sessionKey;
    private long playbackDelay;
    private BaseScreen returnScreen;
    public boolean showAdmin;
    public long size;
    public boolean startPending;
    public long startTime;
    public boolean statusAllowed;
    private static ContactEntry joiningRoom;
    public String text;
    public String time;
    public AppController titleKey;
    public String title;
    public int transport;
    public int type;
    public String typeName;
    /** The upload under way (FileBrowser starts it with the parts). */
    public UploadThread uploader;
    public String userId;
    public String userJid;
    public int value;
    public boolean verified;
    public static AppController voiceCapability;

    /** Opens the connection for the current profile; the steps go on in the listener methods. */
    public void connect() {
        authenticated = false;
        client = new QuabedorClient(this, this);
        client.setExtensionListener(this);
        if (connectionType == 4 && confirmState == 0) {
            client.startConnectionTest();    // Automatic, no choice remembered: the connection test first (setState(int, int))
        } else {
            client.startReconnect();
        }
    }

    /** After a drop: the client tries again, the same way as at login. */
    public void reconnect(int attempt) {
        if (client == null) {
            connect();
        } else {
            authenticated = false;
            client.setExtensionListener(this);
            client.startReconnect();
        }
    }

    public static QuabedorClient getClient() {
        return client;
    }

    public QuabedorClient getActiveConnection() {
        return QuabedorClient.isConnected() ? client : null;
    }

    /** Ends the session under way, if any, without a word to the user. */
    public static void resetSession() {
        if (client != null) {
            client.setExtensionListener(null);
            client.disconnect();
        }
        authenticated = false;
        activeClient = null;
    }

    public static String getOwnJid() {
        return ownJid == null ? profile.accountName + "@" + getDomain() : ownJid;
    }

    public static String getOwnUserName() {
        return profile.accountName;
    }

    public static boolean isDigestEnabled() {
        return digestEnabled;
    }

    public static void enableDigest() {
        digestEnabled = true;
    }

    /** The SASL mechanisms the server offers in its features. */
    public static String[] getMechanisms(XmlElement features) {
        XmlElement mechanisms = features.getChild("mechanisms");
        if (mechanisms == null || mechanisms.getChildren() == null) {
            return null;
        }
        Vector names = mechanisms.getChildrenNamed("mechanism");
        String[] result = new String[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((XmlElement) names.elementAt(i)).getText();
        }
        return result;
    }

    /** SASL PLAIN with the profile's user name and password. */
    public static XmlElement createAuthRequest(String credentials) {
        XmlElement auth = new XmlElement("auth");
        auth.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        auth.setAttribute("mechanism", "PLAIN");
        auth.appendText(credentials);
        return auth;
    }

    private static IqStanza createSessionIq(String type, String id, XmlElement child) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", type);
        iq.setAttribute("id", id);
        iq.addChild(child);
        return iq;
    }

    /** Binds the resource; the answer comes to handleSessionIq. */
    public static XmlElement createBindRequest(String resource) {
        XmlElement bind = new XmlElement("bind");
        bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
        XmlElement name = new XmlElement("resource");
        name.appendText(resource);
        bind.addChild(name);
        return createSessionIq("set", "bind", bind);
    }

    public static XmlElement createSessionRequest(String id) {
        XmlElement session = new XmlElement("session");
        session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
        return createSessionIq("set", id, session);
    }

    public static XmlElement createRosterRequest() {
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        return createSessionIq("get", "roster", query);
    }

    /** A presence: type as PresenceStanza.setType, priority, show and status. */
    public static XmlElement createPresence(int type, String to, String priority, int mode, String show, String status, String extra) {
        PresenceStanza presence = new PresenceStanza();
        presence.setType(type);
        if (to != null) {
            presence.setTo(to);
        }
        if (priority != null) {
            presence.setPriority(priority);
        }
        if (show != null && show.length() > 0) {
            XmlElement element = new XmlElement("show");
            element.appendText(show);
            presence.addChild(element);
        }
        if (status != null && status.length() > 0) {
            presence.setStatus(status);
        }
        if (type == 2) {
            presence.setCaps(Quabedor.getMidletVersion(), QuabedorClient.defaultCapabilities);
        }
        return presence;
    }

    public static boolean isSessionIq(IqStanza iq) {
        String id = iq.getId();
        return "bind".equals(id) || "session".equals(id);
    }

    public static boolean isHandledByController(IqStanza iq) {
        return "roster".equals(iq.getId()) || "items".equals(iq.getId());
    }

    /** Steps of the login: bind, then session, then the roster. */
    public void handleSessionIq(IqStanza iq, int type) {
        if (type == 4) {
            loginFailed(getString((short) 296));
            return;
        }
        if ("bind".equals(iq.getId())) {
            XmlElement bind = iq.getChild("bind");
            XmlElement jid = bind == null ? null : bind.getChild("jid");
            if (jid != null) {
                ownJid = jid.getText();
                int slash = ownJid.indexOf('/');
                if (slash != -1) {
                    ownJid = ownJid.substring(0, slash);
                }
            }
            client.startSession("session");
        } else {
            showScreen(5, false, (short) 2);
            client.sendRosterRequest();
        }
    }

    /** The roster answer: kept, then the presence chosen at login, then the contact list. */
    public boolean handleIq(IqStanza iq, int type) {
        if ("items".equals(iq.getId())) {
            // the server's services (disco#items): the networks with a gateway, and those registered
            Vector jids = new Vector();
            Vector items = iq.getQuery() == null ? null : iq.getQuery().getChildrenNamed("item");
            for (int i = 0; items != null && i < items.size(); i++) {
                jids.addElement(((XmlElement) items.elementAt(i)).getAttribute("jid"));
            }
            Emoticons.detectServices(jids);
            reloadServices();
            return true;
        }
        if (type == 3) {
            roster = parseRoster(iq);
            if (!loggedIn) {
                restoreNotices(); // at login; after a reconnect the entries in memory stay
            }
            loggedIn = true;
            AppController.sessionActive = true;
            activeClient = client;
            connected = true;
            client.setExtensionListener(null);
            client.flushQueue();
            sendStartPresence();
            client.sendDiscoveryQuery(getDomain());
            QuabedorClient.startPings();
            showHome();
        } else {
            loginFailed(getString((short) 296));
        }
        return true;
    }

    private void sendStartPresence() {
        profile.index = profile.type;
        String show = null;
        switch (profile.type) {
            case 2:
                show = "away";
                break;
            case 4:
                show = "dnd";
                break;
            default:
                break;
        }
        if (profile.type == 5) {
            // invisible: the contacts see the user offline, and the user still sees them
            client.sendPresence(3, null, "10", profile.type, null, null);
            client.sendPrivacy("list", "invisible");
            client.sendPrivacy("active", "invisible");
        } else if (invisible) {
            client.sendPrivacy("active", null);
        }
        invisible = profile.type == 5;
        client.sendPresence(2, null, "10", profile.type, show, null);
    }

    public static RosterItem[] parseRoster(IqStanza iq) {
        XmlElement query = iq.getQuery();
        Vector entries = query == null ? null : query.getChildrenNamed("item");
        if (entries == null) {
            return new RosterItem[0];
        }
        RosterItem[] items = new RosterItem[entries.size()];
        for (int i = 0; i < items.length; i++) {
            XmlElement entry = (XmlElement) entries.elementAt(i);
            Vector groups = entry.getChildrenNamed("group");
            String[] names = null;
            if (groups != null) {
                names = new String[groups.size()];
                for (int g = 0; g < names.length; g++) {
                    names[g] = ((XmlElement) groups.elementAt(g)).getText();
                }
            }
            items[i] = new RosterItem(entry.getAttribute("jid"), entry.getAttribute("name"),
                    entry.getAttribute("subscription"), entry.getAttribute("ask"), 3, names);
        }
        return items;
    }

    public static RosterItem[] getRosterItems() {
        return roster;
    }

    public static boolean isPingRequest(IqStanza iq) {
        XmlElement ping = iq.getChild("ping");
        return ping != null && "urn:xmpp:ping".equals(ping.getAttribute("xmlns"));
    }

    public static boolean isVersionRequest(IqStanza iq) {
        XmlElement query = iq.getQuery();
        return query != null && "jabber:iq:version".equals(query.getAttribute("xmlns"));
    }

    public static XmlElement createEmptyResult(String to, String id) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "result");
        iq.setAttribute("to", to);
        iq.setAttribute("id", id);
        return iq;
    }

    public static XmlElement createVersionResult(String to, String id, String version) {
        XmlElement iq = createEmptyResult(to, id);
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:version");
        XmlElement name = new XmlElement("name");
        name.appendText(getString((short) 0));
        XmlElement number = new XmlElement("version");
        number.appendText(version);
        query.addChild(name);
        query.addChild(number);
        iq.addChild(query);
        return iq;
    }

    /** Before the session is bound, only the login's own elements may go over HTTP. */
    public static boolean isPriority(XmlElement element) {
        return !(element instanceof Message || element instanceof PresenceStanza)
                && (!(element instanceof IqStanza) || isSessionIq((IqStanza) element)
                || isHandledByController((IqStanza) element));
    }

    private void loginFailed(String notice) {
        loggedIn = false;
        resetSession();
        AccountScreen login = new AccountScreen(3);
        login.setNotice(notice);
        statusCanvasDone();
        open(login);
    }

    private void statusCanvasDone() {
        if (statusCanvas != null) {
            statusCanvas.setAnimating(false);
            statusCanvas.cancelTimeout();
        }
    }

    // --- the client's server listener (RosterListener) ---

    /** Connected (stream features): authenticate, or after the restart bind the resource. */
    public void onStreamOpened() {
        if (!authenticated) {
            showScreen(3, false, (short) 2);
            String plain = "\0" + profile.accountName + "\0" + profile.password;
            try {
                client.sendAuthRequest(Base64.encode(plain.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            showScreen(4, false, (short) 2);
            client.bindResource();
        }
    }

    /**
     * The connection could not be opened, on either transport: after a drop the user may retry or
     * exit; at login the failure leads back to the login screen.
     */
    public void onConnectFailed() {
        statusCanvasDone();
        if (loggedIn) {
            showScreen(9999, false, (short) 2);
        } else {
            resetSession();
            showScreen(8, false, (short) 2);
        }
    }

    /** The connection ended; clean is true when the server closed the stream. */
    public void onConnectionEnded(boolean clean) {
        boolean wasActive = activeClient != null;
        connected = false;
        activeClient = null;
        AppController.sessionActive = false;
        if (wasActive) {
            showScreen(2, false, (short) 2);
            reconnect(1);
        }
    }

    /** Bytes sent. */
    public void onBytesSent(int bytes) {
        bytesOut += bytes;
    }

    /**
     * A roster push: each item is added, changed (name, groups, subscription) or, with the
     * subscription "remove", taken out; the lists show the roster again.
     */
    public void onRosterPush(RosterItem[] items) {
        synchronized (rosterListeners) {
            Vector kept = new Vector();
            RosterItem[] old = roster == null ? new RosterItem[0] : roster;
            for (int i = 0; i < old.length; i++) {
                kept.addElement(old[i]);
            }
            for (int n = 0; n < items.length; n++) {
                RosterItem pushed = items[n];
                RosterItem known = null;
                for (int i = 0; i < kept.size(); i++) {
                    if (((RosterItem) kept.elementAt(i)).jid.equals(pushed.jid)) {
                        known = (RosterItem) kept.elementAt(i);
                        break;
                    }
                }
                if (pushed.subscription == 4) {
                    if (known != null) {
                        kept.removeElement(known);
                    }
                } else if (known == null) {
                    kept.addElement(pushed);
                } else {
                    known.setName(pushed.getName());
                    known.groups = pushed.groups;
                    known.subscription = pushed.subscription;
                    known.ask = pushed.ask;
                }
            }
            RosterItem[] made = new RosterItem[kept.size()];
            kept.copyInto(made);
            roster = made;
        }
        notifyRosterListeners(null, null, 8);
        redraw();
    }

    // --- SASL answers while logging in (the extension listener) ---

    public void onChange(XmlElement element) {
        if ("success".equals(element.getName())) {
            authenticated = true;
            client.restartStream();
        } else if ("failure".equals(element.getName())) {
            loginFailed(getString((short) 523));
        }
    }

    public void onEvent(IqStanza iq, int type) {
        // Nothing but the SASL answers matters until the session is bound.
        String id = iq.getId();
        if (id != null && id.startsWith("NProfile")) {
            // a profile fetched (openProfile) or stored (submitProfile)
            client.setExtensionListener(null);
            closeDialog();
            XmlElement found = serviceReply(iq, "profile", "quabedor:profile");
            if (type == 4 || found == null && !id.startsWith("NProfileSet")) {
                String error = type == 4 ? getErrorText(iq) : null;
                showDialog(3, null, error != null ? error : getString((short) 296), this);
            } else if (id.startsWith("NProfileSet")) {
                goBack();
                showDialog(78, null, getString((short) 584), this);
            } else {
                ProfileData pd = new ProfileData();
                Vector fields = found.getChildren();
                for (int i = 0; fields != null && i < fields.size(); i++) {
                    XmlElement field = (XmlElement) fields.elementAt(i);
                    pd.setField(field.getName(), field.getText() == null ? "" : field.getText());
                }
                String jid = found.getAttribute("jid");
                pd.rosterItem = findRosterItem(jid);
                if (pd.rosterItem == null) {
                    pd.rosterItem = new RosterItem(jid, jid, null, null, 0, null);
                }
                int mode = Integer.parseInt(id.substring(8));
                open(new EntryForm(mode == 1 || mode == 3 ? 5 : mode == 4 ? 7 : mode == 5 ? 2 : mode == 6 ? 10 : 9, pd));
            }
            return;
        }
    }

    /** A stored file as the file manager shows it (from a list answer or a notice naming it). */
    private static AppController fileEntry(XmlElement f, String id) {
        AppController entry = new AppController(id, Boolean.FALSE, null, f.getAttribute("size"), f.getAttribute("caption"));
        entry.typeName = f.getAttribute("type");
        entry.from = f.getAttribute("from");
        entry.fromName = f.getAttribute("fromname");
        entry.chunkCount = Integer.parseInt(f.getAttribute("seconds"));
        return entry;
    }

    // ---------------------------------------------------------------------------------------
    // The engine: device keys, the full-screen canvas, screen navigation, the string table and
    // the settings record kept in RMS. One instance exists, made by the MIDlet in startPoint.
    // ---------------------------------------------------------------------------------------

    public AppController(Quabedor midlet) {
        instance = this;
        this.midlet = midlet;
        this.lcdDisplay = Display.getDisplay(midlet);
        loadSettings();
        rooms.reload(); // the rooms visited (My chat rooms) from their record, none joined yet
    }

    public static AppController getInstance() {
        return instance;
    }

    public static void releaseAll() {
        instance = null;
        strings = null;
    }

    public Hashtable readDeviceProperties() {
        return new Emoticons().deviceInfo();
    }

    public void applyDeviceProperties(Hashtable props) {
        leftSoftKey = ((Integer) props.get("LSK")).intValue();
        rightSoftKey = ((Integer) props.get("RSK")).intValue();
        upKeyCode = ((Integer) props.get("UP")).intValue();
        downKeyCode = ((Integer) props.get("DOWN")).intValue();
        leftKeyCode = ((Integer) props.get("LEFT")).intValue();
        rightKeyCode = ((Integer) props.get("RIGHT")).intValue();
        okKeyCode = ((Integer) props.get("OK")).intValue();
    }

    /** True for a key code that the device properties bind to a direction or to select. */
    public boolean isKeyBound(int keyCode) {
        return keyCode == upKeyCode || keyCode == downKeyCode || keyCode == leftKeyCode
                || keyCode == rightKeyCode || keyCode == okKeyCode;
    }

    /** The game action of a key: 1 up, 6 down, 2 left, 5 right, 8 select, 0 none. */
    private int gameAction(int keyCode) {
        if (keyCode == upKeyCode) {
            return Canvas.UP;
        } else if (keyCode == downKeyCode) {
            return Canvas.DOWN;
        } else if (keyCode == leftKeyCode) {
            return Canvas.LEFT;
        } else if (keyCode == rightKeyCode) {
            return Canvas.RIGHT;
        } else if (keyCode == okKeyCode) {
            return Canvas.FIRE;
        }
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void initialize() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
    }

    public Canvas getCanvas() {
        initialize();
        return canvas;
    }

    public int getScreenWidth() {
        initialize();
        return canvas.getScreenWidth();
    }

    public int getScreenHeight() {
        initialize();
        return canvas.getScreenHeight();
    }

    public boolean isStarted() {
        return started;
    }

    /** Goes on from the splash: the language steps on a first run, else the login screen. */
    public void start() {
        started = true;
        // a device that lists its snapshot encodings has a camera: photos, own picture, Settings > Camera
        cameraSupported = Emoticons.hasSnapshotEncodings();
        frameTimer = new Timer();
        frameTimer.schedule(new GameTimerTask(this), 500, 500);
        if (hasLanguagePack()) {
            showScreen(3);
        } else {
            showScreen(11, true, (short) 2);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && shown != null) {
            lcdDisplay.setCurrent(shown);
            redraw();
        }
    }

    /** Options > Exit, Yes: the exiting dialog shows a moment, then the MIDlet ends (ShutdownThread). */
    public static void startShutdown() {
        new ShutdownThread(instance).start();
    }

    /** The MIDlet ends: the open dialog's timer stops and the session closes as Sign out closes it. */
    public void shutdown() {
        if (frameTimer != null) {
            frameTimer.cancel();
        }
        if (currentScreen instanceof RosterActionScreen) {
            ((RosterActionScreen) currentScreen).cancelTimer();
        }
        if (activeClient != null) {
            client.sendPresence(3, null, null, 0, null, null);
            resetSession();
        }
        saveSettings();
    }

    private void setCurrent(Displayable displayable) {
        shown = displayable;
        lcdDisplay.setCurrent(displayable);
    }

    // --- painting and keys, from GameCanvas ---

    public void paintScreen(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    public void onKeyPressed(int keyCode) {
        if (currentScreen != null) {
            currentScreen.keyPressed(keyCode, gameAction(keyCode));
        }
    }

    public void onKeyHandled(int keyCode) {
        redraw();
    }

    public void onKeyRepeat(int keyCode) {
        if (currentScreen != null) {
            currentScreen.keyRepeated(keyCode, gameAction(keyCode));
        }
        redraw();
    }

    public void redraw() {
        if (canvas != null && !paused) {
            canvas.repaint();
        }
    }

    /** The screen again, without the dialog shown over it (the file manager's wait dialogs end so). */
    public void refreshDisplay() {
        if (languageSelector != null) {
            // a picker over a text box (quick texts, smileys) is done: the text box shows again
            setCurrent(languageSelector);
            languageSelector = null;
            return;
        }
        if (shown == canvas) {
            closeDialog();
        }
        redraw();
    }

    public void skipFrame() {
        if (GameCanvas.needsRedraw) {
            redraw();
        }
    }

    public static void onOutOfMemory() {
        System.gc();
    }

    // --- navigation ---

    public BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public static BaseScreen getActiveScreen() {
        return instance == null ? null : instance.currentScreen;
    }

    public AppController getActiveDialog() {
        return activeDialog;
    }

    /** Shows a screen as it is, without building it again. */
    public void showScreen(BaseScreen screen) {
        initialize();
        currentScreen = screen;
        if (screen instanceof RosterScreen) {
            client.setExtensionListener((RosterScreen) screen); // home again: the contact list hears the server's IQs (alerts) again
        }
        setCurrent(canvas);
        screen.refreshIfPending(); // what came in while it was not shown opens now (the contact list's quick menu)
        redraw();
    }

    /** Builds a new screen and shows it; goBack returns to the screen it replaces. */
    protected void open(BaseScreen screen) {
        if (currentScreen != null && !(currentScreen instanceof RosterActionScreen)) {
            history.push(currentScreen);
        }
        screen.reset();
        showScreen(screen);
    }

    /**
     * The settings menu (SettingsScreen 27): back to the one opened before, built again (fonts and
     * language may have changed), or a new one over the current screen.
     */
    private void showSettingsMenu() {
        for (int i = history.size() - 1; i >= 0; i--) {
            Object screen = history.elementAt(i);
            if (screen instanceof SettingsScreen && ((SettingsScreen) screen).getMode() == 27) {
                history.setSize(i);
                if (currentScreen instanceof RosterActionScreen) {
                    ((RosterActionScreen) currentScreen).cancelTimer();
                }
                currentScreen = null;
                open((SettingsScreen) screen);
                return;
            }
        }
        if (!(currentScreen instanceof RosterScreen)) {
            currentScreen = null; // a page opened over a wait dialog (phone, email, profile) has no menu under it: it is left, not kept under the new one
        }
        open(new SettingsScreen(27));
    }

    /** The shared status canvas in the given mode (splash, connecting, downloads, failures). */
    public void showScreen(int mode, boolean clear, short screenState) {
        statusCanvas = ReconnectManager.getInstance(this, screenState);
        statusCanvas.setAnimating(true);
        statusCanvas.setMode(mode);
        setCurrent(statusCanvas);
        statusCanvas.repaint();
        if (clear && mode == 1) {
            connect();
        } else if (clear && mode == 2) {
            reconnect(1);
        }
    }

    /** The mode of the status canvas while it shows, as the animation thread checks it. */
    public static int getState() {
        return instance == null || instance.statusCanvas == null ? 0 : instance.statusCanvas.getMode();
    }

    /**
     * The account screens: 2 register, 3 log in, 4 to 7 the mobile-number request; the settings
     * screens use it too: 27 the settings menu, 1, 19, 20, 23 and 24 settings pages.
     */
    public void showScreen(int accountScreen) {
        switch (accountScreen) {
            case 27:
                showSettingsMenu();
                return;
            case 1:
            case 19:
            case 20:
            case 23:
            case 24:
                open(new SettingsScreen(accountScreen));
                return;
            default:
                open(new AccountScreen(accountScreen));
        }
    }

    /** The language list: 1 on a first run, 2 from the settings. */
    public void openLanguageList(int mode) {
        open(new LanguageScreen(mode));
    }

    public void showLoginScreen() {
        showScreen(3);
    }

    // --- dialogs ---

    /** Opens a dialog screen over the current screen; closeDialog goes back to that screen. */
    public void showDialog(int type, RosterItem item, String text, ValueListener listener) {
        openDialog(new RosterActionScreen(type, item, text, listener));
    }

    public void showDialog(int type, RosterItem item, String title, String text, ValueListener listener) {
        openDialog(new RosterActionScreen(type, item, title, text, listener));
    }

    private void openDialog(RosterActionScreen dialog) {
        if (!(currentScreen instanceof RosterActionScreen)) {
            dialogParent = currentScreen;
        } else {
            ((RosterActionScreen) currentScreen).cancelTimer();
        }
        dialog.reset();
        showScreen(dialog);
    }

    public void closeDialog() {
        if (currentScreen instanceof RosterActionScreen) {
            ((RosterActionScreen) currentScreen).cancelTimer();
            if (dialogParent != null) {
                showScreen(dialogParent);
            }
        }
    }

    // --- text entry ---

    public void showTextBox(String title, InputField field, String label, String text, int maxLength, int constraints,
            boolean hasAction, String actionLabel, String deleteLabel, boolean hasDelete) {
        setCurrent(new InputTextBox(label, text, maxLength, constraints, this, field, field, hasAction, actionLabel,
                deleteLabel, hasDelete));
    }

    /** Back from the text box to the canvas. */
    public void refresh() {
        setCurrent(canvas);
        redraw();
    }

    // --- the string table ---

    public static String getString(short id) {
        if (strings == null || id < 0 || id >= strings.length || strings[id] == null) {
            return "";
        }
        return strings[id];
    }

    public static String formatText(short id, String arg) {
        return formatStrings(id, new String[] {arg});
    }

    /** The string with {0}, {1}... replaced by the arguments in order. */
    public static String formatStrings(short id, String[] args) {
        String s = getString(id);
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int at = s.indexOf(mark);
            if (at != -1) {
                s = s.substring(0, at) + args[i] + s.substring(at + mark.length());
            }
        }
        return s;
    }

    /** Reads a language pack: UTF-8 lines "id=text", where \n in a text stands for a line break. */
    public static void readLanguagePack(byte[] data) {
        String[] table = new String[1000];
        int count = 0;
        try {
            String all = new String(data, "UTF-8");
            String[] lines = Component.split(all, '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                int id = Component.parseInt(lines[i].substring(0, eq), -1);
                if (id < 0 || id >= table.length) {
                    continue;
                }
                StringBuffer text = new StringBuffer();
                String raw = lines[i].substring(eq + 1);
                for (int c = 0; c < raw.length(); c++) {
                    char ch = raw.charAt(c);
                    if (ch == '\\' && c + 1 < raw.length() && raw.charAt(c + 1) == 'n') {
                        text.append('\n');
                        c++;
                    } else if (ch != '\r') {
                        text.append(ch);
                    }
                }
                table[id] = text.toString();
                count++;
            }
        } catch (UnsupportedEncodingException e) {
        }
        if (count > 0) {
            strings = table;
        }
    }

    public static boolean hasLanguagePack() {
        return strings != null;
    }

    /** Keeps the downloaded pack, so that a later start needs no download. */
    public static void storeLanguagePack(byte[] data) {
        writeRecord("NLang", data);
    }

    public static String getLanguage() {
        return language == null ? "en" : language;
    }

    public static void setLanguage(String code) {
        language = code;
        if (instance != null) {
            instance.saveSettings();
        }
    }

    // --- the settings record ---

    private void loadSettings() {
        connectionType = 4;
        notifyOn = true;
        chatCount = 50;
        messageCount = 50;
        byte[] cfg = readRecord("NCfg");
        if (cfg != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(cfg));
                language = in.readUTF();
                connectionType = in.readInt();
                instance.lastChoice = in.readBoolean();
                itemStep = in.readInt();
                expandedWidth = in.readInt();
                pollMode = in.readInt();
                notifyOn = in.readBoolean();
                startTime = in.readLong();
                bytesIn = in.readInt();
                bytesOut = in.readInt();
                chatCount = in.readInt();
                chatTimeout = in.readInt();
                messageCount = in.readInt();
                messageTimeout = in.readInt();
            } catch (IOException e) {
            }
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        profile = loadProfile();
        byte[] pack = readRecord("NLang");
        if (pack != null) {
            readLanguagePack(pack);
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(getLanguage());
            out.writeInt(instance.connectionType);
            out.writeBoolean(instance.lastChoice);
            // fonts (two groups), display pictures and the traffic counters
            out.writeInt(instance.itemStep);
            out.writeInt(instance.expandedWidth);
            out.writeInt(instance.pollMode);
            out.writeBoolean(instance.notifyOn);
            out.writeLong(instance.startTime);
            out.writeInt(instance.bytesIn);
            out.writeInt(instance.bytesOut);
            // alert volumes and vibrations (Settings > Notifications)
            out.writeInt(instance.chatCount);
            out.writeInt(instance.chatTimeout);
            out.writeInt(instance.messageCount);
            out.writeInt(instance.messageTimeout);
            writeRecord("NCfg", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    /** A text in a popup, with its wrapped lines and an optional icon. */
    public AppController(MessagePopup popup, String text, String[] lines, Image icon) {
        this.text = text;
        this.lines = lines;
        this.icon = icon;
    }

    // --- the login profile ---

    /** A login profile: user name, password, the name shown and whether the password is kept. */
    public AppController(String accountName, String password, String displayName, boolean rememberMe) {
        this.accountName = accountName;
        this.password = password;
        this.displayName = displayName;
        this.rememberMe = rememberMe;
    }

    /** Keeps the profile for the next start; the password only when it is to be remembered. */
    public static void saveProfile(AppController p) {
        profile = p;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(p.accountName);
            out.writeUTF(p.rememberMe ? p.password : "");
            out.writeUTF(p.displayName == null ? "" : p.displayName);
            out.writeBoolean(p.rememberMe);
            out.writeInt(p.type);
            writeRecord("NProfile", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /** The profile kept in RMS, or null. */
    public static AppController loadProfile() {
        byte[] data = readRecord("NProfile");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                AppController p = new AppController(in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean());
                p.type = in.readInt();
                return p;
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static Vector getRecords() {
        return records;
    }

    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // The transports and the stream parser. Three kinds of AppController live here: the socket
    // (socket://host:port, read by XmppStream), the BOSH session (XEP-0124/0206 over
    // HttpConnection, see BoshRequest) and the push parser that drives a StreamListener.
    // ---------------------------------------------------------------------------------------

    /** The stream header the socket opens with: left unclosed by XmlElement.toString. */
    public static XmlElement createStreamHeader() {
        XmlElement header = new XmlElement("stream:stream");
        header.setAttribute("to", getDomain());
        header.setAttribute("xmlns", "jabber:client");
        header.setAttribute("xmlns:stream", "http://etherx.jabber.org/streams");
        header.setAttribute("version", "1.0");
        return header;
    }

    /** XmppStream writes through a UTF-8 writer. */
    public static boolean isUtf8Supported() {
        return true;
    }

    /**
     * Whether XmlElement.getText/getAttribute must decode the text once more as UTF-8: no, both
     * transports read their input through a UTF-8 reader, so the parser's text is decoded already
     * (and the characters of numeric references stay whole).
     */
    public static boolean isUtf8() {
        return false;
    }

    /** A <stream:features> element (with the stream prefix, or unprefixed in the streams namespace). */
    public static boolean isStreamFeatures(XmlElement element) {
        return "stream:features".equals(element.getName()) || ("features".equals(element.getName())
                && "http://etherx.jabber.org/streams".equals(element.getAttribute("xmlns")));
    }

    /**
     * The answer that created a BOSH session (a <body> with a sid). The BOSH transport hands it on
     * once, right after the session's first stream features: the session exists, logging in may start.
     */
    public static boolean isSessionEstablished(XmlElement element) {
        return "body".equals(element.getName()) && element.getAttribute("sid") != null;
    }

    /** Bytes received by either transport. */
    static void countBytesIn(int count) {
        AppController statistics = instance;
        if (statistics != null && count > 0) {
            synchronized (statistics) {
                statistics.bytesIn += count;
            }
        }
    }

    // --- the socket ---

    /** Opens socket://host:port followed by suffix (connection options some devices need). */
    public AppController(String host, int port, String suffix) throws IOException {
        socket = (StreamConnection) Connector.open(
                "socket://" + host + ":" + port + suffix, Connector.READ_WRITE, true);
        try {
            socketIn = new CountingInputStream(socket.openInputStream());
            socketOut = socket.openOutputStream();
        } catch (IOException e) {
            closeConnection();
            throw e;
        }
    }

    protected InputStream getInputStream() {
        return socketIn;
    }

    protected OutputStream getOutputStream() {
        return socketOut;
    }

    protected void closeConnection() {
        try {
            if (socketIn != null) socketIn.close();
        } catch (IOException e) {
        }
        try {
            if (socketOut != null) socketOut.close();
        } catch (IOException e) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
    }

    // --- the push parser ---

    /**
     * A parser for one stream: onStartTag, onText (character data), onEndTag.
     * The stream header gives onStartTag("stream:stream") alone; whitespace between stanzas is not
     * reported; </stream:stream> ends parse.
     */
    public AppController(StreamListener listener) {
        parserListener = listener;
    }

    /** Reads until </stream:stream>, the end of the input or stop(); callbacks run on the caller's thread. */
    protected void parse(Reader reader) throws IOException {
        parserReader = reader;
        parserBuffer = new char[1024];
        parserPos = 0;
        parserLength = 0;
        parserPushback = -2;
        parserDepth = 0;
        StringBuffer text = new StringBuffer();
        int c;
        while (!parserStopped && (c = readChar()) != -1) {
            if (c == '<') {
                flushText(text);
                if (!readMarkup(text)) {
                    return;
                }
            } else if (c == '&') {
                readReference(text);
            } else {
                text.append((char) c);
                if (text.length() >= 1024) {
                    flushText(text);
                }
            }
        }
        flushText(text);
    }

    protected void stop() {
        parserStopped = true;
    }

    private int readChar() throws IOException {
        if (parserPushback != -2) {
            int c = parserPushback;
            parserPushback = -2;
            return c;
        }
        while (parserPos >= parserLength) {
            parserLength = parserReader.read(parserBuffer, 0, parserBuffer.length);
            parserPos = 0;
            if (parserLength < 0) {
                parserLength = 0;
                return -1;
            }
        }
        return parserBuffer[parserPos++];
    }

    private int readRequired() throws IOException {
        int c = readChar();
        if (c == -1) {
            throw new IOException("end of stream inside a tag");
        }
        return c;
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t';
    }

    private int skipSpace() throws IOException {
        int c;
        do {
            c = readRequired();
        } while (isSpace(c));
        return c;
    }

    /** Character data counts inside stanzas only: what comes between them (keep-alives) is dropped. */
    private void flushText(StringBuffer text) {
        if (text.length() > 0) {
            if (parserDepth > 0) {
                parserListener.onText(text.toString());
            }
            text.setLength(0);
        }
    }

    /** After '<': returns false at the end of the stream. */
    private boolean readMarkup(StringBuffer text) throws IOException {
        int c = readRequired();
        if (c == '?') {
            skipPast("?>");
        } else if (c == '!') {
            c = readRequired();
            if (c == '-') {
                skipPast("-->");
            } else if (c == '[') {
                skipPast("CDATA[");
                readCdata(text);
            } else {
                skipPast(">");
            }
        } else if (c == '/') {
            String name = readName();
            skipPast(">");
            if (name.equals("stream:stream")) {
                return false;
            }
            if (parserDepth > 0) {
                parserDepth--;
                parserListener.onEndTag(name);
            }
        } else {
            parserPushback = c;
            String name = readName();
            Hashtable attributes = readAttributes();
            parserListener.onStartTag(name, attributes);
            if (name.equals("stream:stream")) {
                return !parserSelfClosing;
            }
            if (parserSelfClosing) {
                parserListener.onEndTag(name);
            } else {
                parserDepth++;
            }
        }
        return true;
    }

    private void skipPast(String end) throws IOException {
        int matched = 0;
        while (matched < end.length()) {
            int c = readRequired();
            if (c == end.charAt(matched)) {
                matched++;
            } else {
                matched = c == end.charAt(0) ? 1 : 0;
            }
        }
    }

    private void readCdata(StringBuffer text) throws IOException {
        int start = text.length();
        while (true) {
            text.append((char) readRequired());
            int length = text.length();
            if (length - start >= 3 && text.charAt(length - 1) == '>' && text.charAt(length - 2) == ']'
                    && text.charAt(length - 3) == ']') {
                text.setLength(length - 3);
                return;
            }
        }
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        int c = readRequired();
        while (!isSpace(c) && c != '>' && c != '/' && c != '=') {
            name.append((char) c);
            c = readRequired();
        }
        parserPushback = c;
        return name.toString();
    }

    private Hashtable readAttributes() throws IOException {
        Hashtable attributes = new Hashtable();
        parserSelfClosing = false;
        while (true) {
            int c = skipSpace();
            if (c == '>') {
                return attributes;
            }
            if (c == '/') {
                parserSelfClosing = true;
                skipPast(">");
                return attributes;
            }
            parserPushback = c;
            String name = readName();
            c = skipSpace();
            if (c != '=') {
                parserPushback = c;
                attributes.put(name, "");
                continue;
            }
            int quote = skipSpace();
            StringBuffer value = new StringBuffer();
            c = readRequired();
            while (c != quote) {
                if (c == '&') {
                    readReference(value);
                } else {
                    value.append((char) c);
                }
                c = readRequired();
            }
            attributes.put(name, value.toString());
        }
    }

    /** After '&': the five predefined entities and numeric references; anything else stays as written. */
    private void readReference(StringBuffer out) throws IOException {
        StringBuffer name = new StringBuffer();
        int c = readChar();
        while (c != ';' && c != -1 && name.length() < 10 && c != '<' && c != '&' && c != '\'' && c != '"'
                && !isSpace(c)) {
            name.append((char) c);
            c = readChar();
        }
        String ref = name.toString();
        if (c != ';') {
            parserPushback = c;
            out.append('&').append(ref);
            return;
        }
        if (ref.equals("amp")) {
            out.append('&');
        } else if (ref.equals("lt")) {
            out.append('<');
        } else if (ref.equals("gt")) {
            out.append('>');
        } else if (ref.equals("quot")) {
            out.append('"');
        } else if (ref.equals("apos")) {
            out.append('\'');
        } else if (ref.startsWith("#")) {
            try {
                int code = ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16)
                        : Integer.parseInt(ref.substring(1));
                if (code >= 0x10000) {
                    code -= 0x10000;
                    out.append((char) (0xD800 + (code >> 10))).append((char) (0xDC00 + (code & 0x3FF)));
                } else {
                    out.append((char) code);
                }
            } catch (NumberFormatException e) {
                out.append('&').append(ref).append(';');
            }
        } else {
            out.append('&').append(ref).append(';');
        }
    }

    // --- BOSH (XEP-0124, XEP-0206): one request held at the server, stanzas in a second one ---

    private AppController(QuabedorClient client, String domain, String url) {
        boshClient = client;
        boshDomain = domain;
        boshUrl = url;
        boshOut = new Vector();
        boshAnswers = new Hashtable();
        boshDeliveryLock = new Object();
        boshRid = (new Random().nextLong() >>> 24) + 1;
        boshNextAnswer = boshRid;
    }

    /**
     * Starts a BOSH session at boshUrl for domain and returns its transport at once; the client
     * hears of it through handlePacket (the features, then the session's <body>), handleConnectError
     * or onConnectionTerminated.
     */
    public static AppController openBosh(String domain, String boshUrl, QuabedorClient client) {
        AppController transport = new AppController(client, domain, boshUrl);
        synchronized (transport.boshOut) {
            transport.boshSend(" content='text/xml; charset=utf-8' hold='1' to='" + domain
                    + "' ver='1.6' wait='" + BOSH_WAIT + "' xml:lang='en' xmpp:version='1.0'"
                    + " xmlns:xmpp='urn:xmpp:xbosh'", "");
        }
        return transport;
    }

    protected void postElement(XmlElement element) {
        synchronized (boshOut) {
            if (boshClosed) {
                return;
            }
            boshOut.addElement(element);
        }
        boshPump();
    }

    /** The stream restart after SASL success: a request of its own, with xmpp:restart='true'. */
    protected void restartStream() {
        synchronized (boshOut) {
            boshRestart = true;
        }
        boshPump();
    }

    protected void setClient(QuabedorClient client) {
        boshClient = client;
    }

    /** Ends the BOSH session (type='terminate', with what is still queued); nothing more is handed on. */
    protected void close() {
        if (boshUrl == null) {
            resetSession(); // the engine (TimerAction, as getConnection): the session under way ends
            return;
        }
        synchronized (boshOut) {
            if (boshClosed) {
                return;
            }
            boshClosed = true;
            if (boshSid != null) {
                boshSend(" type='terminate'", boshTakeQueued());
            }
        }
    }

    /** Called with boshOut held: starts one request with the next rid. */
    private void boshSend(String attributes, String payload) {
        StringBuffer body = new StringBuffer("<body rid='").append(boshRid).append('\'');
        if (boshSid != null) {
            body.append(" sid='").append(boshSid).append('\'');
        }
        body.append(attributes).append(" xmlns='").append(BOSH_NS).append('\'');
        if (payload.length() == 0) {
            body.append("/>");
        } else {
            body.append('>').append(payload).append("</body>");
        }
        boshInFlight++;
        new Thread(new BoshRequest(this, boshUrl, boshRid, body.toString())).start();
        boshRid++;
    }

    private String boshTakeQueued() {
        StringBuffer payload = new StringBuffer();
        for (int i = 0; i < boshOut.size(); i++) {
            XmlElement element = (XmlElement) boshOut.elementAt(i);
            if (element.getAttribute("xmlns") == null) {
                // inside <body> the default namespace is httpbind's: stanzas name theirs (XEP-0206)
                element.setAttribute("xmlns", "jabber:client");
            }
            payload.append(element.toString());
        }
        boshOut.removeAllElements();
        return payload.toString();
    }

    /** Sends what waits (a restart, stanzas) while the server allows, and keeps one request pending. */
    private void boshPump() {
        synchronized (boshOut) {
            // hold='1': the server takes two requests at a time (its 'requests' attribute says 2)
            while (!boshClosed && boshSid != null && boshInFlight < 2) {
                if (boshRestart) {
                    boshRestart = false;
                    boshSend(" to='" + boshDomain + "' xml:lang='en' xmpp:restart='true'"
                            + " xmlns:xmpp='urn:xmpp:xbosh'", "");
                } else if (boshOut.size() > 0) {
                    boshSend("", boshTakeQueued());
                } else if (boshInFlight == 0) {
                    boshSend("", "");
                } else {
                    break;
                }
            }
        }
    }

    /** Bytes of a request body sent: counted by the client as for the socket. */
    void boshSent(int count) {
        QuabedorClient client = boshClient;
        if (client != null) {
            client.reportSent(count);
        }
    }

    /** A request ended with its answer (the <body>) or an exception; answers are handled in rid order. */
    void boshAnswer(long rid, Object answer) {
        synchronized (boshOut) {
            boshInFlight--;
            boshAnswers.put(new Long(rid), answer);
        }
        synchronized (boshDeliveryLock) {
            while (true) {
                synchronized (boshOut) {
                    Long key = new Long(boshNextAnswer);
                    answer = boshAnswers.get(key);
                    if (answer == null) {
                        break;
                    }
                    boshAnswers.remove(key);
                    boshNextAnswer++;
                }
                boshHandle(answer);
            }
        }
        boshPump();
    }

    private void boshHandle(Object answer) {
        if (boshClosed) {
            return;
        }
        if (answer instanceof Exception) {
            boshEnd((Exception) answer);
            return;
        }
        XmlElement body = (XmlElement) answer;
        if (boshSid == null) {
            String sid = body.getAttribute("sid");
            if (sid == null) {
                boshEnd(new IOException("BOSH session not created: " + body.getAttribute("condition")));
                return;
            }
            synchronized (boshOut) {
                boshSid = sid;
                boshSession = body;
            }
        }
        Vector children = body.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlElement child = (XmlElement) children.elementAt(i);
            if (isStreamFeatures(child)) {
                boshFeaturesSeen = true;
            }
            boshDeliver(child);
        }
        if (boshSession != null && boshFeaturesSeen) {
            XmlElement session = boshSession;
            boshSession = null;
            boshDeliver(session);
        }
        if ("terminate".equals(body.getAttribute("type"))) {
            String condition = body.getAttribute("condition");
            boshEnd(condition == null ? null : new IOException(condition));
        }
    }

    private void boshDeliver(XmlElement element) {
        QuabedorClient client = boshClient;
        if (client != null && !boshClosed) {
            client.handlePacket(element);
        }
    }

    /** The session ended (e null: terminated by the server without a condition) or was never created. */
    private void boshEnd(Exception e) {
        boolean created;
        synchronized (boshOut) {
            if (boshClosed) {
                return;
            }
            boshClosed = true;
            created = boshSid != null;
        }
        QuabedorClient client = boshClient;
        if (client == null) {
            return;
        }
        if (created) {
            client.onConnectionTerminated(e);
        } else {
            client.handleConnectError(e != null ? e : new IOException("BOSH session not created"));
        }
    }

    // --- menu items and menu boxes ---
    // A menu item is an AppController with a command id (commandId, which the screens' onShow
    // read), a label, an optional icon, whether it can be
    // chosen and whether it opens a submenu; index is its place in the box that lists it, and
    // boxWidth the width of that box (BaseScreen.pushMenu gives a submenu at least that width).
    // A menu box is an AppController too (ExpandableItem for a screen's Options menu and its
    // submenus; createMenu/createPopup for boxes pushed as dialogs): a white box with an orange
    // border above the soft-key bar, bottom-aligned, that tells its callback which item was chosen.
    // Its x position is kept in scrollOffset and its width in contentWidth (the names that
    // ExpandableItem's layout uses); getLeft and getBoxWidth return them for placing a submenu to
    // its right. fullWidth is the font size the box draws with.

    /** A menu item: its command, its label, an icon or null, whether it can be chosen, and whether it opens a submenu. */
    public AppController(int commandId, String label, Image icon, boolean enabled, boolean hasSubmenu) {
        this.commandId = commandId;
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
        this.hasSubmenu = hasSubmenu;
    }

    /** A menu item without an icon that can be chosen. */
    public AppController(int commandId, String label) {
        this(commandId, label, null, true, false);
    }

    /**
     * A menu item without an icon, which cannot be chosen when disabled (the contact list's Options
     * menu passes false), and which may open a submenu.
     */
    public AppController(int commandId, String label, boolean disabled, boolean hasSubmenu) {
        this(commandId, label, null, !disabled, hasSubmenu);
    }

    /**
     * A separator line between groups of menu items. The flags are an item's (enabled, opens a
     * submenu); a separator is never chosen whatever they say, and every caller passes false.
     */
    public AppController(boolean enabled, boolean hasSubmenu) {
        this.separator = true;
        this.enabled = enabled;
        this.hasSubmenu = hasSubmenu;
    }

    /**
     * A menu box listing items (null entries are skipped), telling callback.onMenuChoice(item) which
     * one was chosen. host is the screen it is drawn on; x its left edge; maxWidth and minWidth
     * (-1: none) bound its width; title, when not null, heads it; submenu (opened from another box)
     * changes nothing in the box itself; layoutMode places it: 1 centred, 2 from x (moved left to fit), 3 right-aligned.
     */
    public AppController(AppController[] items, ConnectionCallback callback, BaseScreen host, int x, int maxWidth,
            String title, boolean submenu, int minWidth, int layoutMode) {
        this.boxItems = items == null ? new AppController[0] : items;
        this.boxCallback = callback;
        this.parent = host;
        this.scrollOffset = x;
        this.boxMaxWidth = maxWidth;
        this.boxTitle = title;
        this.boxMinWidth = minWidth;
        this.layoutMode = layoutMode;
        for (int i = 0; i < boxItems.length; i++) {
            if (boxItems[i] != null) {
                boxItems[i].index = i;
            }
        }
        initSize();
        selectFirst();
        refreshLayout();
    }

    /** A box for a screen's command list pushed over it (Options of a part of the screen). */
    public static AppController createMenu(AppController[] items, BaseScreen callback, BaseScreen host, String title) {
        return new AppController(items, callback, host, 2, host.getScreenWidth() - 20, title, false, -1, 2);
    }

    /** A box with the actions on the item under the cursor, opened by FIRE; centred. */
    public static AppController createPopup(AppController[] items, BaseScreen callback, BaseScreen host, String title) {
        return new AppController(items, callback, host, 2, host.getScreenWidth() - 20, title, false, -1, 1);
    }

    /** Sets the font: the screens' font size. ExpandableItem uses the menu font size instead. */
    protected void initSize() {
        fullWidth = Emoticons.getListFontSize();
        font = Emoticons.fontForSize(fullWidth);
    }

    /**
     * Lays the box out between the title area and the soft-key bar of the screen and places it
     * across by its layout mode; true when its rows do not all fit and scroll.
     */
    protected boolean adjustLayout(BaseScreen screen) {
        boolean scrolls = layoutItem(screen, screen.getScreenHeight() - screen.getLeftMargin() - screen.getSoftKeyHeight() - 5, 2);
        int right = screen.getScreenWidth() - 2;
        if (contentWidth > right - 2) {
            contentWidth = right - 2;
        }
        if (layoutMode == 1) {
            scrollOffset = (screen.getScreenWidth() - contentWidth) / 2;
        } else if (layoutMode == 3) {
            scrollOffset = right - contentWidth;
        }
        if (scrollOffset + contentWidth > right) {
            scrollOffset = right - contentWidth;
        }
        if (scrollOffset < 2) {
            scrollOffset = 2;
        }
        return scrolls;
    }

    /**
     * Measures the rows (each pad pixels above and below its text or icon) and the title, and
     * sets the box's width (contentWidth), height and top so that its bottom sits on the soft-key
     * bar of the screen; at most maxHeight high. True when the rows scroll.
     */
    protected boolean layoutItem(BaseScreen screen, int maxHeight, int pad) {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        boxPad = pad;
        int iconWidth = 0;
        int iconHeight = 0;
        int labelWidth = 0;
        boolean anySubmenu = false;
        for (int i = 0; i < boxItems.length; i++) {
            AppController item = boxItems[i];
            if (item == null || item.separator) {
                continue;
            }
            if (item.icon != null) {
                iconWidth = Math.max(iconWidth, item.icon.getWidth());
                iconHeight = Math.max(iconHeight, item.icon.getHeight());
            }
            if (item.label != null) {
                labelWidth = Math.max(labelWidth, font.stringWidth(item.label));
            }
            anySubmenu |= item.hasSubmenu;
        }
        boxIconWidth = iconWidth;
        boxRowHeight = Math.max(font.getHeight(), iconHeight) + 2 * pad;
        boxTitleHeight = 0;
        if (boxTitle != null) {
            Font titleFont = titleFont();
            boxTitleHeight = titleFont.getHeight() + 2 * pad;
            labelWidth = Math.max(labelWidth, titleFont.stringWidth(boxTitle) - (iconWidth > 0 ? iconWidth + pad : 0));
        }
        boxRowY = new int[boxItems.length];
        int y = 0;
        for (int i = 0; i < boxItems.length; i++) {
            boxRowY[i] = y;
            if (boxItems[i] != null) {
                y += rowHeight(boxItems[i]);
            }
        }
        boxRowsHeight = y;
        int room = maxHeight - boxTitleHeight - 2;
        boxScrolls = boxRowsHeight > room;
        boxHeight = (boxScrolls ? room : boxRowsHeight) + boxTitleHeight + 2;
        boxY = screen.getScreenHeight() - screen.getSoftKeyHeight() - 1 - boxHeight;

        int width = 2 + 2 * pad + labelWidth + 4;
        if (iconWidth > 0) {
            width += iconWidth + pad;
        }
        if (anySubmenu) {
            width += MENU_ARROW + 1 + pad;
        }
        if (boxScrolls) {
            width += MENU_SCROLLBAR;
        }
        if (width < boxMinWidth) {
            width = boxMinWidth;
        }
        if (boxMaxWidth > 0 && width > boxMaxWidth) {
            width = boxMaxWidth;
        }
        contentWidth = width;
        return boxScrolls;
    }

    /** Lays the box out again for its screen and keeps the chosen row in view. */
    protected void refreshLayout() {
        if (parent != null) {
            adjustLayout(parent);
        }
        for (int i = 0; i < boxItems.length; i++) {
            if (boxItems[i] != null) {
                boxItems[i].boxWidth = contentWidth;
            }
        }
        showSelected();
    }

    /** After the selection moved; ExpandableItem lays itself out again while open. */
    protected void onAfterScroll() {
    }

    /** Opens the box with its first item that can be chosen selected. */
    protected void open() {
        open = true;
        boxScrollY = 0;
        selectFirst();
        refreshLayout();
    }

    protected boolean isOpen() {
        return open;
    }

    /** An item that opens a submenu keeps the boxes under it open when chosen. */
    protected boolean keepsOverlays() {
        return hasSubmenu;
    }

    /** The box's left edge. */
    protected int getLeft() {
        return scrollOffset;
    }

    /** The box's width (a submenu opens to the right of it). */
    protected int getBoxWidth() {
        return contentWidth;
    }

    /**
     * UP and DOWN move over the items that can be chosen, wrapping round; FIRE, the left soft key,
     * and RIGHT on an item with a submenu choose the selected item. The other directions are
     * taken too, so that the screen under the box does not move; any other key is left.
     */
    protected boolean handleKey(int keyCode, int keyType) {
        if (keyType == Canvas.UP || keyType == Canvas.DOWN) {
            moveSelection(keyType == Canvas.UP ? -1 : 1);
            onAfterScroll();
            return true;
        }
        AppController item = boxSelected == -1 ? null : boxItems[boxSelected];
        boolean leftSoftKey = keyCode == BaseScreen.leftKey
                || (!getInstance().isKeyBound(keyCode) && BaseScreen.isSoftKey(keyCode, keyType, true));
        if (keyType == Canvas.FIRE || leftSoftKey || (keyType == Canvas.RIGHT && item != null && item.hasSubmenu)) {
            if (item != null && item.enabled && boxCallback != null) {
                if (!item.hasSubmenu) {
                    open = false;
                }
                boxCallback.onMenuChoice(item);
            }
            return true;
        }
        return keyType == Canvas.LEFT || keyType == Canvas.RIGHT;
    }

    protected void draw(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int x = scrollOffset;
        int width = contentWidth;
        int pad = boxPad;
        g.clipRect(x, boxY, width, boxHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(x, boxY, width, boxHeight);
        g.setColor(MENU_BORDER);
        g.drawRect(x, boxY, width - 1, boxHeight - 1);

        int top = boxY + 1;
        if (boxTitle != null) {
            Font titleFont = titleFont();
            Emoticons.drawBar(g, x + 1, top, width - 2, boxTitleHeight);
            g.setFont(titleFont);
            g.setColor(0xFFFFFF);
            g.drawString(Component.truncate(titleFont, width - 2 - 2 * pad, boxTitle), x + 1 + pad,
                    top + (boxTitleHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            top += boxTitleHeight;
        }
        int rowsHeight = boxHeight - 2 - boxTitleHeight;
        int inner = width - 2 - (boxScrolls ? MENU_SCROLLBAR : 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRect(x + 1, top, inner, rowsHeight);
        g.setFont(font);
        for (int i = 0; i < boxItems.length; i++) {
            AppController item = boxItems[i];
            if (item == null) {
                continue;
            }
            int rowY = top + boxRowY[i] - boxScrollY;
            int rowHeight = rowHeight(item);
            if (rowY + rowHeight <= top || rowY >= top + rowsHeight) {
                continue;
            }
            if (item.separator) {
                g.setColor(MENU_DISABLED);
                g.drawLine(x + 1 + pad, rowY + pad, x + inner - pad, rowY + pad);
                continue;
            }
            boolean selected = i == boxSelected;
            if (selected) {
                Emoticons.drawVerticalGradient(g, x + 1, rowY, inner, rowHeight, 1);
            }
            int textX = x + 1 + pad;
            if (item.icon != null) {
                g.drawImage(item.icon, textX, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            if (boxIconWidth > 0) {
                textX += boxIconWidth + pad;
            }
            int color = !item.enabled ? MENU_DISABLED : selected ? 0xFFFFFF : 0x000000;
            int textRight = x + 1 + inner - pad;
            if (item.hasSubmenu) {
                int arrowX = textRight - MENU_ARROW - 1;
                int arrowY = rowY + rowHeight / 2;
                g.setColor(!item.enabled ? MENU_DISABLED : selected ? 0xFFFFFF : MENU_BORDER);
                Component.drawTriangle(g, arrowX, arrowY - MENU_ARROW, arrowX, arrowY + MENU_ARROW,
                        arrowX + MENU_ARROW, arrowY);
                textRight = arrowX - pad;
            }
            if (item.label != null) {
                g.setColor(color);
                g.drawString(Component.truncate(font, textRight - textX, item.label), textX,
                        rowY + (rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (boxScrolls && boxRowsHeight > 0) {
            int barX = x + width - 1 - MENU_SCROLLBAR;
            int thumb = Math.max(rowsHeight * rowsHeight / boxRowsHeight, 3);
            int thumbY = top + boxScrollY * (rowsHeight - thumb) / Math.max(boxRowsHeight - rowsHeight, 1);
            g.setColor(MENU_BORDER);
            g.drawLine(barX, top, barX, top + rowsHeight - 1);
            g.fillRect(barX + 1, thumbY, MENU_SCROLLBAR - 1, thumb);
        }
    }

    private Font titleFont() {
        Font bold = Emoticons.boldFontForSize(fullWidth);
        return bold != null ? bold : font;
    }

    private int rowHeight(AppController item) {
        return item.separator ? 2 * boxPad + 1 : boxRowHeight;
    }

    private boolean canChoose(int i) {
        AppController item = boxItems[i];
        return item != null && !item.separator && item.enabled;
    }

    private void selectFirst() {
        boxSelected = -1;
        for (int i = 0; i < boxItems.length; i++) {
            if (canChoose(i)) {
                boxSelected = i;
                return;
            }
        }
    }

    private void moveSelection(int step) {
        int count = boxItems.length;
        if (boxSelected == -1) {
            selectFirst();
        } else {
            int i = boxSelected;
            for (int n = 0; n < count; n++) {
                i = (i + step + count) % count;
                if (canChoose(i)) {
                    boxSelected = i;
                    break;
                }
            }
        }
        showSelected();
    }

    /** Scrolls the rows so that the selected one shows; from the top (or to the end) at the first (or last). */
    private void showSelected() {
        int room = boxHeight - 2 - boxTitleHeight;
        if (boxSelected != -1 && boxRowY != null) {
            boolean first = true;
            boolean last = true;
            for (int i = 0; i < boxItems.length; i++) {
                if (canChoose(i)) {
                    first &= i >= boxSelected;
                    last &= i <= boxSelected;
                }
            }
            int rowTop = boxRowY[boxSelected];
            int rowBottom = rowTop + boxRowHeight;
            if (first) {
                boxScrollY = 0;
            } else if (last) {
                boxScrollY = boxRowsHeight - room;
            } else if (rowTop < boxScrollY) {
                boxScrollY = rowTop;
            } else if (rowBottom > boxScrollY + room) {
                boxScrollY = rowBottom - room;
            }
        }
        if (boxScrollY > boxRowsHeight - room) {
            boxScrollY = boxRowsHeight - room;
        }
        if (boxScrollY < 0) {
            boxScrollY = 0;
        }
    }

    // --- the contact list: the roster's contacts in pages, presences, and who listens ---
    // The pages are RosterGroups: one for each of the user's groups, one for each network holding
    // contacts in none of them (expanded, its title the network's protocol), and the system group
    // "All" (string 328, last) holding everybody. They are made from the roster of the session the
    // first time they are asked for after a login. Each group keeps its contacts sorted: available
    // ones first, then by name, or by network first when sorting by network (isSortedByNetwork).

    public static Vector getPages() {
        synchronized (rosterListeners) {
            if (pages == null || pagedRoster != roster) {
                makePages();
            }
            return pages;
        }
    }

    private static void makePages() {
        RosterItem[] items = roster == null ? new RosterItem[0] : roster;
        // the groups' ids are made from the account's name
        getInstance().accountName = getOwnUserName();
        Vector made = new Vector();
        RosterGroup all = new RosterGroup(getString((short) 328));
        all.setSortOptions(false, sortByNetwork);
        for (int i = 0; i < items.length; i++) {
            RosterItem item = items[i];
            all.addItem(item);
            String[] groups = item.groups;
            if (groups != null && groups.length > 0) {
                for (int g = 0; g < groups.length; g++) {
                    RosterGroup group = findPage(made, groups[g], false);
                    if (group.getItems().indexOf(item) == -1) {
                        group.addItem(item);
                    }
                }
            } else {
                findPage(made, item.protocol, true).addItem(item);
            }
        }
        made.addElement(all);
        pages = made;
        pagedRoster = roster;
    }

    /** The user's group of the name (network false) or the network's group, made when missing. */
    private static RosterGroup findPage(Vector made, String title, boolean network) {
        for (int i = 0; i < made.size(); i++) {
            RosterGroup group = (RosterGroup) made.elementAt(i);
            if (group.isNetworkGroup() == network && group.title.equals(title)) {
                return group;
            }
        }
        RosterGroup group = new RosterGroup(title, network);
        group.setSortOptions(false, sortByNetwork);
        made.addElement(group);
        return group;
    }

    /** The roster contact with the JID (its resource, if any, left aside), or null. */
    public static RosterItem findRosterItem(String jid) {
        RosterItem[] items = roster;
        if (items != null && jid != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].matchesJid(jid)) {
                    return items[i];
                }
            }
        }
        return null;
    }

    /** A contact changed (presence, name): every group holding it puts it in its place again. */
    public static void storeItem(RosterItem item) {
        Vector all = getPages();
        for (int i = 0; i < all.size(); i++) {
            Object page = all.elementAt(i);
            if (page instanceof RosterGroup) {
                ((RosterGroup) page).updateItem(item);
            }
        }
    }

    /**
     * The roster's contacts sorted by name, in a Vector of the caller's own; only those of the
     * product's own network when quabedorOnly.
     */
    public static Vector getRosterItems(boolean quabedorOnly) {
        RosterItem[] items = roster == null ? new RosterItem[0] : roster;
        Vector sorted = new Vector(items.length);
        for (int i = 0; i < items.length; i++) {
            RosterItem item = items[i];
            if (quabedorOnly && !"quabedor".equals(item.protocol)) {
                continue;
            }
            String name = item.getDisplayName().toLowerCase();
            int at = 0;
            while (at < sorted.size()
                    && ((RosterItem) sorted.elementAt(at)).getDisplayName().toLowerCase().compareTo(name) <= 0) {
                at++;
            }
            sorted.insertElementAt(item, at);
        }
        return sorted;
    }


    /** The lists of contacts show themselves again (a group was chosen to be shown alone, ...). */
    public static void refreshAll() {
        notifyRosterListeners(null, null, 8);
    }

    /** The group view (each group, then the contacts in no group by network) or the one list of all contacts. */
    public static boolean isGroupView() {
        return groupView;
    }

    /** Switches between the group view and the one list of all contacts. */
    public static void toggleGroupView() {
        groupView = !groupView;
    }

    /** Whether the contacts are sorted by network (then by name) rather than by name. */
    public static boolean isSortedByNetwork() {
        return sortByNetwork;
    }

    public static void setSortedByNetwork(boolean byNetwork) {
        sortByNetwork = byNetwork;
        Vector all = getPages();
        for (int i = 0; i < all.size(); i++) {
            Object page = all.elementAt(i);
            if (page instanceof RosterGroup) {
                ((RosterGroup) page).setSortOptions(false, byNetwork);
            }
        }
    }

    /**
     * A presence from the server. A contact's available or unavailable presence updates its
     * resource (show, priority, capabilities), its presence and status text and its place in the
     * groups; the listeners hear of it (onRosterItem with the type: 2 available, 3 unavailable).
     * Presences of others than the contacts are not the contact list's.
     */
    public static void handlePresence(PresenceStanza presence, int type) {
        String from = presence.getFrom();
        if (from == null) {
            return;
        }
        if (from.indexOf("@conference.") != -1) {
            // a room's occupant: the user's own presence there (nick = user name) tells whether the room
            // is joined, and the user's role and affiliation (the room menu's moderation items)
            ContactEntry room = rooms.findByName(from.substring(0, from.indexOf('@')));
            Vector xs = presence.getChildrenNamed("x");
            for (int i = 0; room != null && xs != null && from.toLowerCase().endsWith("/" + getOwnUserName().toLowerCase()) && i < xs.size(); i++) {
                XmlElement item = ((XmlElement) xs.elementAt(i)).getChild("item");
                if ("http://jabber.org/protocol/muc#user".equals(((XmlElement) xs.elementAt(i)).getAttribute("xmlns")) && item != null) {
                    room.enabled = type == 2;
                    room.statusIcon = item.getAttribute("role");
                    room.presence = item.getAttribute("affiliation");
                    if (instance.chatScreen != null && ChatScreen.isOpen()) {
                        instance.chatScreen.buildMenu();
                    }
                }
            }
            for (int i = 0; type == 3 && room != null && instance.chatScreen != null && ChatScreen.isOpen() && xs != null && i < xs.size(); i++) {
                // an occupant kicked (status 307) or banned (301): a line on the room's tab
                Vector codes = ((XmlElement) xs.elementAt(i)).getChildrenNamed("status");
                for (int j = 0; codes != null && j < codes.size(); j++) {
                    String code = ((XmlElement) codes.elementAt(j)).getAttribute("code");
                    if ("307".equals(code)) {
                        instance.chatScreen.addKickNotice(room, from.substring(from.indexOf('/') + 1));
                    } else if ("301".equals(code)) {
                        instance.chatScreen.addBanNotice(room, from.substring(from.indexOf('/') + 1));
                    }
                }
            }
            if (type == 1 && room != null && instance.currentScreen == instance.chatScreen && instance.chatScreen.getSelectedChat() == room) {
                // the join refused (401 not-authorized: a wrong password): its tab closes, the join's error shows
                instance.chatScreen.leaveRoom(true);
                instance.showError(getString((short) 296), true, false);
            }
            instance.onGroupPresence(from, type);
            return;
        }
        switch (type) {
        case 2:
        case 3: {
            RosterItem item = findRosterItem(from);
            if (item == null) {
                return;
            }
            String status = presence.getStatus();
            item.updateResource(from, type, type == 2 ? presence.getShow() : null, presence.getPriority());
            if (type == 2) {
                String caps = presence.getCapsExt();
                item.setResourceStatus(from, caps == null ? "" : caps);
                String nick = presence.getNick();
                if (nick != null && nick.length() > 0) {
                    item.setNickname(nick);
                }
            }
            if (type == 2 || item.presenceType != 2) {
                item.setStatusText(status == null ? "" : status);
            }
            storeItem(item);
            notifyRosterListeners(item, presence, type);
            return;
        }
        case 1:
            // an error about a presence sent: nothing changes in the list
            return;
        case 5:
            if (from.indexOf('@') == -1 && from.endsWith("." + getDomain())) {
                // a gateway after registration (XEP-0100): approved, added, and the registration confirmed
                String service = from.substring(0, from.indexOf('.'));
                client.sendPresence(7, from, "0", 0);
                client.updateRosterEntry(from, null, 0, null);
                client.sendPresence(5, from, "0", 0);
                if (!getRegisteredServices().contains(service)) {
                    getRegisteredServices().addElement(service);
                }
                Object shown = instance.currentScreen instanceof RosterActionScreen ? instance.dialogParent : instance.currentScreen;
                if (shown instanceof SettingsScreen) {
                    ((SettingsScreen) shown).onValueEntered(service);
                }
                return;
            }
            // a subscription request: kept until the user accepts or denies it (AccountForm 1)
            addRequest(from);
            return;
        case 6:
        case 8:
            // withdrawn or refused: a request of the same sender is no longer pending
            removeRequest(RosterItem.getBareJid(from));
            return;
        default:
            // subscribed, probe: the roster pushes carry the changes
            return;
        }
    }

    private static void addRequest(String from) {
        String bare = RosterItem.getBareJid(from).toLowerCase();
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (((RosterItem) requests.elementAt(i)).jid.equals(bare)) {
                    return;
                }
            }
            RosterItem known = findRosterItem(bare);
            requests.addElement(known != null ? known : new RosterItem(bare, null, "none", null, 3, null));
        }
        updateRequestCounts();
        if (instance != null) {
            instance.showRequestIfHome(true);
        }
    }

    private static void removeRequest(String jid) {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (((RosterItem) requests.elementAt(i)).matchesJid(jid)) {
                    requests.removeElementAt(i);
                    break;
                }
            }
        }
        updateRequestCounts();
    }

    /** The requests waiting show in the notification icon (type 4) and its counts (kind 3). */
    private static void updateRequestCounts() {
        if (counts == null) {
            counts = new int[8];
        }
        counts[3] = requests.size();
        pendingCounts[3] = requests.size();
        if (requests.size() > 0) {
            notificationType = 4;
        } else if (notificationType == 4) {
            notificationType = getPendingCount() > 0 ? notificationType : -1;
        }
        if (instance != null) {
            instance.redraw();
        }
        storeRequests();
    }

    /** Keeps the senders of the requests waiting ("NSubscReq") for the next start. */
    private static void storeRequests() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            synchronized (requests) {
                out.writeInt(requests.size());
                for (int i = 0; i < requests.size(); i++) {
                    out.writeUTF(((RosterItem) requests.elementAt(i)).jid);
                }
            }
            writeRecord("NSubscReq", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * A request, invitation or message came in: in front of the contact list with no menu open, a
     * request or invitation (openNow) opens at once (one pending item opens directly); elsewhere the
     * contact list opens it when it is shown again or its menu closes (pendingUpdate).
     */
    private void showRequestIfHome(final boolean openNow) {
        if (lcdDisplay == null) {
            return;
        }
        lcdDisplay.callSerially(new Runnable() {
            public void run() {
                if (!(currentScreen instanceof RosterScreen) || currentScreen.menuShown || currentScreen.popupStack != null) {
                    RosterScreen.getInstance().pendingUpdate = true;
                } else if (openNow && shownRequest == null && getPendingCount() > 0) {
                    ((RosterScreen) currentScreen).refresh();
                }
            }
        });
    }

    private static void notifyRosterListeners(RosterItem item, PresenceStanza presence, int type) {
        NotificationListener[] listeners;
        synchronized (rosterListeners) {
            listeners = new NotificationListener[rosterListeners.size()];
            rosterListeners.copyInto(listeners);
        }
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onRosterItem(item, presence, type);
        }
    }

    /** Hears of every contact's presence and of the contact list's changes. */
    public static void addNotificationListener(NotificationListener listener) {
        synchronized (rosterListeners) {
            if (listener != null && !rosterListeners.contains(listener)) {
                rosterListeners.addElement(listener);
            }
        }
    }




    /** Hears onIndexChanged(kind) when the pending notifications of a kind change. */
    protected void addIndexListener(IndexListener listener) {
        synchronized (indexListeners) {
            if (listener != null && !indexListeners.contains(listener)) {
                indexListeners.addElement(listener);
            }
        }
    }


    /** The notifications waiting, of all kinds (pendingCounts holds them by kind). */
    public static int getPendingCount() {
        int total = 0;
        for (int i = 0; i < pendingCounts.length; i++) {
            total += pendingCounts[i];
        }
        return total;
    }

    /** The unread notifications, of all kinds (counts holds them by kind). */
    public static int getUnreadTotal() {
        int total = 0;
        if (counts != null) {
            for (int i = 0; i < counts.length; i++) {
                total += counts[i];
            }
        }
        return total;
    }

    /** The screen shown stops redrawing while it is changed (BaseScreen.beginUpdate). */
    protected void beginUpdate() {
        if (currentScreen != null) {
            currentScreen.beginUpdate();
        }
    }

    protected void endUpdate() {
        if (currentScreen != null) {
            currentScreen.endUpdate();
        }
    }

    /** The contact list while it is the screen shown, else null. */
    protected RosterScreen shownRosterScreen() {
        return currentScreen instanceof RosterScreen ? (RosterScreen) currentScreen : null;
    }

    // --- a find bar (a list screen's popup): the letters typed select the first row that begins
    // with them (the screen's setMessage); it opens at the first letter (onReady) and closes with
    // the right soft key once empty, or with FIRE (onClosed). The typing is CodeEntryBar's. ---

    /**
     * The find bar of a list screen that listens to it (StatusListener2): kind 1 takes letters
     * (multi-tap on the keypad) and digits. It places itself above the screen's soft-key bar, over
     * the bottom of a list of height listHeight; the screen becomes its owner (BaseScreen.popup).
     */
    public AppController(int kind, int listHeight, int bottom, BaseScreen screen) {
        findBar = new CodeEntryBar(kind, 30, (StatusListener2) screen);
        screen.popup = this;
    }

    /** Whether the find bar takes the keys typed. */
    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected boolean acceptsKeys() {
        return enabled;
    }

    protected boolean isShowing() {
        return findBar.isOpen();
    }

    /** The find bar's height, by which it covers the list while it shows. */
    protected int getHeight() {
        return findBar.getHeight();
    }


    /** The right soft key's label while the find bar shows: Delete, or Back when it is empty. */
    protected String getLabel() {
        return findBar.getRightLabel();
    }

    protected void drawPopup(Graphics g) {
        findBar.paint(g);
    }

    /**
     * Letters and digits go into the find bar (opening it); while it shows, LEFT and the delete key
     * delete, RIGHT keeps the letter being chosen, the right soft key deletes or closes it, and
     * FIRE closes it and goes on to the list. Other keys are the list's.
     */
    protected boolean handlePopupKey(int keyCode, int keyType) {
        boolean typed = (keyCode >= '0' && keyCode <= '9') || (keyCode >= 'a' && keyCode <= 'z')
                || (keyCode >= 'A' && keyCode <= 'Z');
        if (typed) {
            findBar.onKey(keyCode, keyType);
            return true;
        }
        if (!findBar.isOpen()) {
            return false;
        }
        if (keyCode == BaseScreen.rightKey || (!isKeyBound(keyCode) && BaseScreen.isSoftKey(keyCode, keyType, false))) {
            findBar.cancel();
            return true;
        }
        if (keyType == 2 || keyType == 5 || keyCode == -8 || keyCode == 8) {
            findBar.onKey(keyCode, keyType);
            return true;
        }
        if (keyType == 8) {
            findBar.close();
        }
        return false;
    }

    /** The voice-message stream packetId opened by the file service is accepted (its empty result). */
    protected void acceptStream(String packetId) {
        client.answerStreamPacket(packetId, false);
    }
    /** The answer to the stream packet packetId (close, data, notice): taken, or with refuse refused, which ends the stream. */
    protected void acknowledgeStanza(String packetId, boolean refuse) {
        client.answerStreamPacket(packetId, refuse);
    }
    /** Tells the product's services that the notice noticeId was seen; they answer and forget it. */
    protected void acknowledge(String noticeId) {
        client.sendNoticeAnswer("ack", noticeId);
    }
    /** A contact added (a room occupant): roster item jid (name, groups) and the request requestType (5: subscribe), as Add contact (737). */
    protected void addContact(int requestType, String jid, Object name, int rosterAction, String[] groups, String protocol) {
        client.updateRosterEntry(jid, (String) name, rosterAction, groups);
        client.sendPresence(requestType, jid, (String) name, rosterAction);
    }
    /** Keeps a notification entry of the type (1 message, 3 buzz, 6 file, 7 voice message) with its text; it counts as unread. */
    public static void addHistoryEntry(int type, AppController entry, String text) {
        entry.type = type;
        entry.text = text;
        entry.contactId = entry.userJid;
        entry.title = entry.displayName;
        // the notification screens' names for the same fields (RosterContactScreen, MessageListView)
        entry.contactJid = entry.sender = entry.userId = entry.userJid;
        entry.contactName = entry.displayName;
        entry.content = text;
        entry.date = entry.accountName = Component.formatDate(System.currentTimeMillis());
        entry.time = entry.accountDomain = Component.formatTime(System.currentTimeMillis());
        entry.value = ++noticeSerial;
        if (entry.id == null) {
            entry.id = String.valueOf(entry.value);
        }
        synchronized (notices) {
            if (notices[type] == null) {
                notices[type] = new Vector();
            }
            notices[type].addElement(entry);
        }
        countNotice(type, 1);
        saveNotices(type);
        if (instance != null && !restoring) {
            instance.showRequestIfHome(false);
        }
    }

    private static void countNotice(int type, int delta) {
        int kind = NOTICE_KIND[type];
        if (kind < 0) {
            return;
        }
        if (counts == null) {
            counts = new int[8];
        }
        counts[kind] += delta;
        pendingCounts[kind] += delta;
        if (delta > 0) {
            notificationType = kind + 1;
        } else if (getPendingCount() == 0) {
            notificationType = -1;
        }
        if (instance != null && instance.currentScreen instanceof RosterScreen && !instance.currentScreen.menuShown) {
            // the Options menu's "Notifications (n)" (not while the user is in it)
            ((RosterScreen) instance.currentScreen).buildMainMenu();
        }
        if (instance != null) {
            instance.redraw();
        }
    }

    private static void setRead(AppController entry, boolean read) {
        if (entry != null && entry.enabled != read) { // enabled: counted as read (the list sets read before it calls setRead)
            entry.read = read;
            entry.enabled = read;
            countNotice(entry.type, read ? -1 : 1);
            saveNotices(entry.type);
        }
    }

    /** Keeps the entries in the record of type entryType, each after its type, 0 at the end. */
    private static void saveNotices(int entryType) {
        if (NOTICE_RECORDS[entryType] == null || restoring) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int type = 1; type < notices.length; type++) {
                Vector list = NOTICE_RECORDS[entryType].equals(NOTICE_RECORDS[type]) ? toVector(notices[type]) : null;
                for (int i = 0; list != null && i < list.size(); i++) {
                    AppController entry = (AppController) list.elementAt(i);
                    AppController file = entry.linkedFile;
                    out.writeInt(type);
                    writeTexts(out, new String[] {entry.userJid, entry.displayName, entry.text, entry.date, entry.time, entry.id, entry.requestId});
                    out.writeInt(entry.value);
                    out.writeBoolean(file != null);
                    if (file != null) {
                        writeTexts(out, new String[] {file.id, file.description, file.typeName, file.from, file.fromName});
                        out.writeLong(file.size);
                        out.writeInt(file.chunkCount);
                    }
                    out.writeBoolean(entry.enabled);
                }
            }
            out.writeInt(0);
            writeRecord(NOTICE_RECORDS[entryType], bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    private static void writeTexts(DataOutputStream out, String[] texts) throws IOException {
        for (int i = 0; i < texts.length; i++) {
            out.writeUTF(texts[i] == null ? "" : texts[i]);
        }
    }

    private static String[] readTexts(DataInputStream in, int n) throws IOException {
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            String text = in.readUTF();
            texts[i] = text.length() == 0 ? null : text;
        }
        return texts;
    }

    /** At login, before the offline messages come: the entries and requests kept in RMS take the place of those in memory, the unread ones counted. */
    private static void restoreNotices() {
        int serial = 0;
        if (counts == null) {
            counts = new int[8];
        }
        for (int type = 1; type < notices.length; type++) {
            notices[type] = null;
            if (NOTICE_KIND[type] >= 0) {
                counts[NOTICE_KIND[type]] = pendingCounts[NOTICE_KIND[type]] = 0;
            }
        }
        notificationType = getPendingCount() > 0 ? notificationType : -1;
        restoring = true;
        for (int type = 1; type < 7; type++) { // 7 is kept in the record of 6
            byte[] data = NOTICE_RECORDS[type] == null ? null : readRecord(NOTICE_RECORDS[type]);
            if (data == null) {
                continue;
            }
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int t = in.readInt(); t != 0; t = in.readInt()) {
                    String[] texts = readTexts(in, 7);
                    AppController entry = new AppController(0, texts[0], texts[1], null, false);
                    entry.id = texts[5];
                    entry.requestId = entry.itemId = texts[6];
                    noticeSerial = in.readInt() - 1; // addHistoryEntry gives the entry its number again
                    serial = Math.max(serial, noticeSerial + 1);
                    if (in.readBoolean()) {
                        String[] file = readTexts(in, 5);
                        entry.linkedFile = new AppController(file[0], Boolean.FALSE, null, String.valueOf(in.readLong()), file[1]);
                        entry.linkedFile.typeName = file[2];
                        entry.linkedFile.from = file[3];
                        entry.linkedFile.fromName = file[4];
                        entry.linkedFile.chunkCount = in.readInt();
                    }
                    addHistoryEntry(t, entry, texts[2]);
                    entry.date = entry.accountName = texts[3];
                    entry.time = entry.accountDomain = texts[4];
                    setRead(entry, in.readBoolean());
                }
            } catch (IOException e) {
            }
        }
        restoring = false;
        noticeSerial = serial;
        byte[] data = readRecord("NSubscReq");
        synchronized (requests) {
            requests.removeAllElements();
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[4] : data)); // none kept: 0
                for (int i = 0, n = in.readInt(); i < n; i++) {
                    String jid = in.readUTF();
                    RosterItem known = findRosterItem(jid);
                    requests.addElement(known != null ? known : new RosterItem(jid, null, "none", null, 3, null));
                }
            } catch (IOException e) {
            }
        }
        updateRequestCounts();
    }
    /** Joins the room (MUC presence, with its password) and keeps it first in the rooms visited. */
    public static void addRoom(ContactEntry room) {
        client.sendRoomPresence(room.name, getOwnJid(), true, room.getStatusText());
        rooms.addItem(room);
        saveRooms();
    }
    /** Keeps the rooms visited in their record ("NVisitCRooms"): name, and the password of a protected one. */
    private static void saveRooms() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Vector all = rooms.getItems();
            out.writeInt(all.size());
            for (int i = 0; i < all.size(); i++) {
                ContactEntry room = (ContactEntry) all.elementAt(i);
                out.writeUTF(room.name);
                out.writeBoolean(room.statusSet);
                out.writeUTF(room.getStatusText());
            }
            writeRecord(rooms.title, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** Every part of the upload was acknowledged by the file service (isUploadProgress). */
    public static boolean allPartsAccepted(AppController upload) {
        return upload.acceptedParts >= upload.partCount;
    }
    public static void applyChanges() {
        saveSettings();
        if (instance != null) {
            instance.redraw();
        }
    }
    /** After a change of the phone book: its dialog closes and the phone book is shown anew. */
    protected void backAndRefresh() {
        closeDialog();
        goBack();
        openPhoneBook();
    }
    protected void banUser(String room, String jid) {
        client.sendRoomAdmin(room, "mb", null, jid, null, "outcast");
    }
    /** The bytes as characters, one each, as they are: nothing is decoded. */
    public static String bytesToString(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars);
    }
    /** Deletes every quick text (the confirmation 682 was answered OK). */
    public static void deleteQuickTexts() {
        removeRecord("NTempl");
    }
    /** The login timeout of the status canvas is dropped: it has fired. */
    protected void cancel() {
        if (statusCanvas != null) {
            statusCanvas.cancelTimeout();
        }
    }
    protected void checkForUpdate() {
        client.checkForUpdate();
    }
    public static void clearActiveChat() {
        activeChat = null;
    }
    protected void clearAll() {
        // after Remove picture: the device keeps no copy of the own picture, so nothing is left to clear
    }
    /** Forgets what was kept in memory for the previous account. */
    public void clearCache() {
        roster = null;
        activeProfile = null;
    }
    protected void clearColors() {
    }
    /** Deletes every entry of the type. */
    public static void clearEntries(int type) {
        Vector list = toVector(notices[type]);
        for (int i = 0; list != null && i < list.size(); i++) {
            deleteEntry(type, (AppController) list.elementAt(i));
        }
    }
    /**
     * Forgets the screens that goBack would return to; with a session under way this is the end of
     * it (sign out): the unavailable presence, the end of the stream, and the login screen.
     */
    public void clearHistory() {
        if (activeClient != null) {
            client.sendPresence(3, null, null, 0, null, null);
            loggedIn = false;
            connected = false;
            resetSession();
            roster = null;
            showScreen(3);
        }
        history.removeAllElements();
    }
    public static void clearLoginState() {
        // the login and register screens are built anew (AccountScreen) in the language then in use;
        // only an open dialog's parent is forgotten
        if (instance != null) {
            instance.dialogParent = null;
        }
    }
    /** Forgets the screens to go back to. */
    public void clearPanels() {
        history.removeAllElements();
    }
    protected void clearSelection() {
        mainSelection = null;
    }
    /** The joined-room store emptied (Leave all rooms): the rooms visited are forgotten, their record too. */
    protected void clear() {
        rooms.clearItems();
        removeRecord(rooms.title);
    }
    /** Leaves every joined room (Close all); they stay among the rooms visited. */
    public static void closeRooms() {
        Vector all = rooms.getItems();
        for (int i = 0; i < all.size(); i++) {
            ContactEntry room = (ContactEntry) all.elementAt(i);
            if (room.enabled) {
                room.enabled = false;
                instance.leaveGroupChat(room.name);
            }
        }
        saveRooms();
    }
    /** The dialog and the screen under it close: back to the screen before them (an AccountForm, the map, Listen again? Cancel, file manager state 41). */
    protected void closeScreen() {
        closeDialog();
        goBack();
    }
    /** My picture > Remove picture: the file service forgets the own picture. */
    public static void removeAvatar() {
        getClient().removeUpload("avatar");
    }
    /** The group conversation (type 3) of the record session ended: its invitation is dropped, or its tab closed as Leave (52) does, with no leave sent when silent. */
    public static void closeSession(int type, AppController session, boolean silent) {
        RosterGroup group = type == 3 ? instance.findGroupChat(session.sessionId) : null;
        if (group == null) {
            return;
        }
        if (invites.removeElement(group)) {
            counts[4] = pendingCounts[4] = invites.size();
            if (invites.size() == 0) {
                notificationType = getPendingCount() > 0 && notificationType != 5 ? notificationType : -1;
            }
            return;
        }
        chatScreen.onItemChanged(group);
        chatScreen.leaveRoom(silent);
    }
    /** Deletes a quick text (the confirmation 683 was answered OK). */
    public static void deleteQuickText(AppController item) {
        Vector items = loadItems();
        items.removeElementAt(Integer.parseInt(item.id));
        storeItems(items);
    }
    /** The requests list (RosterItems) as entries of type 5 (userId the sender), or null when there are none. */
    public static Vector copyEntries(Vector list) {
        if (list.size() == 0) {
            return null;
        }
        Vector entries = new Vector();
        for (int i = 0; i < list.size(); i++) {
            RosterItem item = (RosterItem) list.elementAt(i);
            AppController entry = new AppController(0, item.jid, item.getDisplayName(), null, false);
            entry.type = 5;
            entry.userId = entry.contactId = entry.sender = item.jid;
            entry.title = item.getDisplayName();
            entries.addElement(entry);
        }
        return entries;
    }
    /** The removal of an own upload of a kind ("avatar") from the file service. */
    public static XmlElement createAvatarRequest(String kind) {
        XmlElement remove = new XmlElement("remove");
        remove.setAttribute("kind", kind);
        return fileIq("set", remove);
    }
    /** The SMS invitation languages (quabedor:invite): id NILang for a typed number (form 12), NILangPL for phone-book numbers (14). */
    public static XmlElement createInviteLanguagesRequest(int mode) {
        return serviceIq("get", mode == 14 ? "NILangPL" : "NILang", new XmlElement("languages"), "quabedor:invite");
    }
    /** The update check (quabedor:update): the client's version, channel, platform and device. */
    public static XmlElement createClientInfo(String version, String channel, String platform, String device) {
        XmlElement update = new XmlElement("update");
        update.setAttribute("version", version);
        update.setAttribute("channel", channel);
        update.setAttribute("platform", platform);
        update.setAttribute("device", device);
        return serviceIq("get", "NUpdate", update, "quabedor:update");
    }
    /**
     * An IQ to the product's services (services.<domain>) carrying one element in the namespace:
     * update check, phone number, countries, e-mail and profile.
     */
    private static XmlElement serviceIq(String type, String id, XmlElement child, String ns) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", type);
        iq.setAttribute("to", "services." + QuabedorClient.getDomain());
        iq.setAttribute("id", id);
        child.setAttribute("xmlns", ns);
        iq.addChild(child);
        return iq;
    }
    /** The element of the name in the namespace that a services answer carries, or null. */
    private static XmlElement serviceReply(XmlElement iq, String name, String ns) {
        XmlElement child = iq.getChild(name);
        return child != null && ns.equals(child.getAttribute("xmlns")) ? child : null;
    }
    /** A child element with text, when there is text. */
    private static void addField(XmlElement parent, String name, String text) {
        if (text != null) {
            XmlElement field = new XmlElement(name);
            field.appendText(text);
            parent.addChild(field);
        }
    }
    /** The list of the user's stored files of a type (all, voicemessage, audio, video, image). */
    public static XmlElement createFileListRequest(String type) {
        XmlElement list = new XmlElement("list");
        list.setAttribute("type", type);
        return fileIq("get", list);
    }
    /** The offer of an own picture (avatar): name, size, request id. */
    public static XmlElement createAvatarOffer(String userJid, String name, String size, String requestId) {
        XmlElement offer = new XmlElement("offer");
        offer.setAttribute("kind", "avatar");
        offer.setAttribute("name", name);
        offer.setAttribute("size", size);
        offer.setAttribute("request", requestId);
        return fileIq("set", offer);
    }
    /** The phone number (quabedor:phone): "get" it, or "set" number (empty removes it) and country code. */
    public static XmlElement createPhoneRequest(String type, String number, String countryCode) {
        XmlElement phone = new XmlElement("phone");
        phone.setAttribute("cc", countryCode);
        addField(phone, "number", number);
        return serviceIq(type.equals("get") ? "get" : "set", "NPhone", phone, "quabedor:phone");
    }
    /** The services of the server (XEP-0030 items); the answer goes to handleIq by its id. */
    public static XmlElement createDiscoveryQuery(String server) {
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        XmlElement iq = createSessionIq("get", "items", query);
        iq.setAttribute("to", server);
        return iq;
    }
    /** The room to be made is given up (creation cancelled). */
    public static XmlElement createRoomRemoval(String room) {
        return roomIq("set", "remove", room);
    }
    /** Asks the client jid of a contact (gps-v1) for its position. */
    public static XmlElement createLocationRequest(String jid) {
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "quabedor:location");
        XmlElement iq = createSessionIq("get", "loc", query);
        iq.setAttribute("to", jid);
        return iq;
    }
    /** Joins (with the password, if any) or leaves the room (MUC presence), nick = the user userJid's name. */
    public static XmlElement createRoomPresence(String room, String userJid, boolean join, String roomPassword) {
        PresenceStanza presence = new PresenceStanza();
        presence.setType(join ? 2 : 3);
        presence.setTo(room + "@conference." + QuabedorClient.getDomain() + "/" + userJid.substring(0, userJid.indexOf('@')));
        if (join) {
            XmlElement x = new XmlElement("x");
            x.setAttribute("xmlns", "http://jabber.org/protocol/muc");
            if (roomPassword != null && roomPassword.length() > 0) {
                XmlElement password = new XmlElement("password");
                password.appendText(roomPassword);
                x.addChild(password);
            }
            presence.addChild(x);
        }
        return presence;
    }
    /** The answer to the file service's stream packet packetId: its empty result, or with refuse a cancel error. */
    public static XmlElement createStreamAnswer(String userJid, String packetId, boolean refuse) {
        XmlElement iq = createEmptyResult("services." + QuabedorClient.getDomain(), packetId);
        if (refuse) {
            iq.setAttribute("type", "error");
            XmlElement error = new XmlElement("error");
            error.setAttribute("type", "cancel");
            XmlElement condition = new XmlElement("not-acceptable");
            condition.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            error.addChild(condition);
            iq.addChild(error);
        }
        return iq;
    }
    /** A roster set of one contact (name, groups), or with action 4 its removal. */
    public static XmlElement createRosterSet(String jid, String name, int action, String[] groups) {
        XmlElement item = new XmlElement("item");
        item.setAttribute("jid", jid);
        if (action == 4) {
            item.setAttribute("subscription", "remove");
        } else {
            if (name != null && name.length() > 0) {
                item.setAttribute("name", name);
            }
            if (groups != null) {
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i] != null && groups[i].length() > 0) {
                        XmlElement group = new XmlElement("group");
                        group.appendText(groups[i]);
                        item.addChild(group);
                    }
                }
            }
        }
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        query.addChild(item);
        return createSessionIq("set", "rs" + (++rosterSetCount), query);
    }
    /** The SMS invitation (quabedor:invite): sender name, language code, the numbers. */
    public static XmlElement createSmsInvite(String name, String[] numbers, String lang) {
        XmlElement invite = new XmlElement("invite");
        invite.setAttribute("name", name);
        invite.setAttribute("lang", lang);
        for (int i = 0; i < numbers.length; i++) {
            addField(invite, "number", numbers[i]);
        }
        return serviceIq("set", "NInvite", invite, "quabedor:invite");
    }
    /** The end of an upload ("saf" or "avatar") with all its parts sent. */
    public static XmlElement createUploadFinish(String kind, String userJid, String uploadId) {
        XmlElement finish = new XmlElement("finish");
        finish.setAttribute("kind", kind);
        finish.setAttribute("upload", uploadId);
        return fileIq("set", finish);
    }
    /** Asks for the profile of jid (quabedor:profile), the id carrying the mode the form opens in (mode). */
    public static XmlElement createProfileRequest(String jid, String userJid, String mode) {
        XmlElement profile = new XmlElement("profile");
        profile.setAttribute("jid", jid == null ? userJid : jid);
        return serviceIq("get", "NProfile" + mode, profile, "quabedor:profile");
    }
    /** One part of an upload: its number and its (at most 4096) bytes in Base64. */
    public static XmlElement createUploadPart(String userJid, String kind, String data, String number, String uploadId) {
        XmlElement part = new XmlElement("part");
        part.setAttribute("kind", kind);
        part.setAttribute("upload", uploadId);
        part.setAttribute("no", number);
        part.appendText(data);
        return fileIq("set", part);
    }
    /** A stored file forwarded to contacts. */
    public static XmlElement createFileForward(RosterItem[] contacts, String fileId) {
        XmlElement forward = new XmlElement("forward");
        forward.setAttribute("id", fileId);
        for (int i = 0; i < contacts.length; i++) {
            XmlElement to = new XmlElement("to");
            to.setAttribute("jid", contacts[i].jid);
            forward.addChild(to);
        }
        return fileIq("set", forward);
    }
    /** Contacts recommended to recipient: a message with an XEP-0144 roster item exchange, one "add" item per contact. */
    public static XmlElement createRecommendation(RosterItem[] contacts, RosterItem recipient) {
        XmlElement x = new XmlElement("x");
        x.setAttribute("xmlns", "http://jabber.org/protocol/rosterx");
        for (int i = 0; i < contacts.length; i++) {
            XmlElement item = new XmlElement("item");
            item.setAttribute("action", "add");
            item.setAttribute("jid", contacts[i].jid);
            item.setAttribute("name", contacts[i].getDisplayName());
            x.addChild(item);
        }
        Message message = new Message(recipient.jid);
        message.addChild(x);
        return message;
    }
    /** A ping to the server (XEP-0199), which keeps an idle connection open. */
    public static XmlElement createKeepAlive() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("to", QuabedorClient.getDomain());
        XmlElement ping = new XmlElement("ping");
        ping.setAttribute("xmlns", "urn:xmpp:ping");
        iq.addChild(ping);
        return iq;
    }
    /** The members (JIDs) of the group conversation room (its room), whom the product's group service (quabedor:groupchat) invites. */
    public static XmlElement createGroupMembers(String[] members, String room) {
        XmlElement group = new XmlElement("group");
        group.setAttribute("id", room);
        for (int i = 0; i < members.length; i++) {
            XmlElement member = new XmlElement("member");
            member.setAttribute("jid", members[i]);
            group.addChild(member);
        }
        return serviceIq("set", "NGroup", group, "quabedor:groupchat");
    }
    /** The owner of a new room takes its default configuration (XEP-0045 instant room), which lets the invited in. */
    public static XmlElement createInstantRoom(String room) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", room + "@conference." + QuabedorClient.getDomain());
        iq.setAttribute("id", "NRoomOpen");
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        XmlElement form = new XmlElement("x");
        form.setAttribute("xmlns", "jabber:x:data");
        form.setAttribute("type", "submit");
        query.addChild(form);
        iq.addChild(query);
        return iq;
    }
    /** A page of the room directory: rooms whose name contains the filter, max from offset, empty ones hidden if asked. */
    public static XmlElement createRoomListRequest(String filter, int max, int offset, boolean hideEmpty) {
        XmlElement iq = roomIq("get", "list", null);
        XmlElement query = iq.getChild("query");
        query.setAttribute("filter", filter);
        query.setAttribute("max", Integer.toString(max));
        query.setAttribute("offset", Integer.toString(offset));
        query.setAttribute("hideempty", hideEmpty ? "1" : "0");
        return iq;
    }
    /** A request of the room directory service (quabedor:rooms): list, enter, password, remove. */
    private static XmlElement roomIq(String type, String action, String room) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", type);
        iq.setAttribute("to", "services." + QuabedorClient.getDomain());
        iq.setAttribute("id", "qr" + (++roomIqs));
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", ROOMS);
        query.setAttribute("action", action);
        if (room != null) {
            query.setAttribute("room", room);
        }
        iq.addChild(query);
        return iq;
    }
    /** The room directory's answer in the IQ, or null. */
    private static XmlElement roomReply(IqStanza iq) {
        XmlElement query = iq.getChild("query");
        return query != null && ROOMS.equals(query.getAttribute("xmlns")) ? query : null;
    }
    /** The room's occupants, as the directory service sees them (kind 3). */
    public static XmlElement createOccupantQuery(String room) {
        return roomIq("get", "occupants", room);
    }
    /**
     * A muc#admin request to the room: without nick and jid the list of its participants (the id
     * begins with action, the moderation action it is for); else the occupant's (nick, jid) new role
     * or affiliation.
     */
    public static XmlElement createRoomAdmin(String room, String action, String nick, String jid, String role, String affiliation) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", nick == null && jid == null ? "get" : "set");
        iq.setAttribute("to", room.toLowerCase() + "@conference." + QuabedorClient.getDomain());
        iq.setAttribute("id", action + (++roomIqs));
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");
        XmlElement item = new XmlElement("item");
        item.setAttribute("nick", nick);
        item.setAttribute("jid", jid);
        item.setAttribute("role", role);
        item.setAttribute("affiliation", affiliation);
        query.addChild(item);
        iq.addChild(query);
        return iq;
    }
    /** The nicks of a room list's items (occupants or participants), but those of affiliation excluded; null if none. */
    private static String[] roomNicks(XmlElement list, String excluded, String itemName) {
        Vector items = list == null ? null : list.getChildrenNamed(itemName);
        Vector nicks = new Vector();
        for (int i = 0; items != null && i < items.size(); i++) {
            XmlElement item = (XmlElement) items.elementAt(i);
            if (excluded == null || !excluded.equals(item.getAttribute("affiliation"))) {
                nicks.addElement(item.getAttribute("nick"));
            }
        }
        String[] result = new String[nicks.size()];
        nicks.copyInto(result);
        return result.length == 0 ? null : result;
    }
    /** The answer to the participant list asked for the moderation action (its id begins with action). */
    private static boolean isRoomList(IqStanza iq, String action) {
        return iq.getId() != null && iq.getId().startsWith(action);
    }
    /** The request to upload ("saf" or "avatar") for the offer's request id. */
    public static XmlElement createUploadRequest(String userJid, String requestId, String kind) {
        XmlElement upload = new XmlElement("upload");
        upload.setAttribute("kind", kind);
        upload.setAttribute("request", requestId);
        return fileIq("set", upload);
    }
    /** The acknowledgement (action "ack") or discard (action "discard") of the services' notice noticeId. */
    public static XmlElement createNoticeAnswer(String action, String noticeId) {
        XmlElement answer = new XmlElement(action);
        answer.setAttribute("xmlns", "quabedor:notice");
        answer.setAttribute("id", noticeId);
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", "services." + QuabedorClient.getDomain());
        iq.setAttribute("id", "nk" + noticeId);
        iq.addChild(answer);
        return iq;
    }
    /** Invisible through a privacy list (XEP-0016): kind "list" defines the list listName that denies the own presence, "active" makes listName the active list (null: none). */
    public static XmlElement createPrivacy(String kind, String listName) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("id", "privacy");
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:privacy");
        XmlElement element = new XmlElement(kind);
        if (listName != null) {
            element.setAttribute("name", listName);
        }
        if ("list".equals(kind)) {
            XmlElement item = new XmlElement("item");
            item.setAttribute("action", "deny");
            item.setAttribute("order", "1");
            item.addChild(new XmlElement("presence-out"));
            element.addChild(item);
        }
        query.addChild(element);
        iq.addChild(query);
        return iq;
    }
    /** A stored file deleted. */
    public static XmlElement createFileDeletion(String fileId) {
        XmlElement delete = new XmlElement("delete");
        delete.setAttribute("id", fileId);
        return fileIq("set", delete);
    }
    /** Stores the own profile's fields (quabedor:profile); mode is the update mode (5, 6, 7). */
    public static XmlElement createProfile(String userJid, ProfileData data, int mode) {
        XmlElement profile = new XmlElement("profile");
        profile.setAttribute("jid", userJid);
        addField(profile, "birth_dayofmonth", data.birthDay);
        addField(profile, "birth_month", data.birthMonth);
        addField(profile, "birth_year", data.birthYear);
        addField(profile, "gender", data.gender);
        addField(profile, "country", data.country);
        addField(profile, "region", data.region);
        addField(profile, "locality", data.locality);
        addField(profile, "nickname", data.nickname);
        addField(profile, "status", data.status);
        return serviceIq("set", "NProfileSet" + mode, profile, "quabedor:profile");
    }
    /** XEP-0077 toward a gateway: the registration form (get); id "reg" marks the answers. */
    public static XmlElement createRegister(String gateway) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("to", gateway);
        iq.setAttribute("id", "reg");
        XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        iq.addChild(query);
        return iq;
    }
    /** XEP-0077 set: register with user name username and password, or with username null remove the registration. */
    public static XmlElement createRegister(String gateway, String username, String password) {
        XmlElement iq = createRegister(gateway);
        iq.setAttribute("type", "set");
        XmlElement query = iq.getChild("query");
        String[] names = username == null ? new String[] {"remove"} : new String[] {"username", "password"};
        for (int i = 0; i < names.length; i++) {
            XmlElement field = new XmlElement(names[i]);
            if (username != null) {
                field.appendText(i == 0 ? username : password);
            }
            query.addChild(field);
        }
        return iq;
    }
    /** The offer of a file (or voice message) to the recipients: name, size, caption, request id, duration. */
    public static XmlElement createFileOffer(String userJid, RosterItem[] recipients, String name, String size, String captionText, String requestId, boolean voice, long duration) {
        XmlElement offer = new XmlElement("offer");
        offer.setAttribute("kind", voice ? "voice" : "saf");
        offer.setAttribute("name", name);
        offer.setAttribute("size", size);
        offer.setAttribute("request", requestId);
        if (voice) {
            offer.setAttribute("duration", Long.toString(duration));
        }
        for (int i = 0; i < recipients.length; i++) {
            XmlElement to = new XmlElement("to");
            to.setAttribute("jid", recipients[i].jid);
            offer.addChild(to);
        }
        if (captionText != null && captionText.length() > 0) {
            XmlElement caption = new XmlElement("caption");
            caption.appendText(Component.encodeText(captionText));
            offer.addChild(caption);
        }
        return fileIq("set", offer);
    }
    /** The stored voice message id, asked for as a stream (open, data chunks, close) from the file service. */
    public static XmlElement createVoiceMessageRequest(String id) {
        XmlElement voice = new XmlElement("voice");
        voice.setAttribute("id", id);
        return fileIq("get", voice);
    }
    /** The country list of a region ("ALL") (quabedor:countries). */
    public static XmlElement createCountriesRequest(String region) {
        XmlElement countries = new XmlElement("countries");
        countries.setAttribute("region", region);
        return serviceIq("get", "NCountries", countries, "quabedor:countries");
    }
    /** The download of a stored file: the answer names where to fetch it. */
    public static XmlElement createDownloadRequest(String id) {
        XmlElement download = new XmlElement("download");
        download.setAttribute("id", id);
        return fileIq("get", download);
    }
    /** The password (empty for none) of the room just made by enter: the directory creates it. */
    public static XmlElement createRoomPassword(String room, String password) {
        XmlElement iq = roomIq("set", "password", room);
        iq.getChild("query").appendText(password);
        return iq;
    }
    /** The e-mail address kept for the account (quabedor:email). */
    public static XmlElement createEmailRequest() {
        return serviceIq("get", "NEmail", new XmlElement("email"), "quabedor:email");
    }
    /** Sets the account's e-mail address (quabedor:email); empty removes it. */
    public static XmlElement createEmailUpdate(String jid, String address) {
        XmlElement email = new XmlElement("email");
        email.appendText(address);
        IqStanza iq = (IqStanza) serviceIq("set", "NEmailSet", email, "quabedor:email");
        iq.setAttribute("from", jid);
        return iq;
    }
    /** Enter a room (kind 2 if it exists, kind 1 when it is to be made). */
    public static XmlElement createRoomEntry(String room, String jid) {
        return roomIq("set", "enter", room);
    }
    /** The number's check for jid (quabedor:countries): the service formats number phoneNumber for country code countryCode. */
    public static XmlElement createNumberCheck(String jid, String countryCode, String phoneNumber) {
        XmlElement countries = new XmlElement("countries");
        countries.setAttribute("cc", countryCode);
        addField(countries, "number", phoneNumber);
        IqStanza iq = (IqStanza) serviceIq("get", "NVerify", countries, "quabedor:countries");
        iq.setAttribute("from", jid);
        return iq;
    }
    /** Deletes the entry of the type; unread, it is no longer counted. */
    public static void deleteEntry(int type, AppController entry) {
        setRead(entry, true);
        synchronized (notices) {
            if (notices[type] != null) {
                notices[type].removeElement(entry);
            }
        }
        saveNotices(type);
    }
    protected void deleteFile(String id) {
        client.deleteFile(id);
    }
    /** Tells the product's services that the notice id was dropped unseen. */
    protected void discard(String id) {
        client.sendNoticeAnswer("discard", id);
    }
    /** Closes the dialog shown; a find bar closes itself, keeping its text. */
    public void dismiss() {
        if (findBar != null) {
            findBar.close();
            return;
        }
        closeDialog();
    }
    /** Templates (92) in the text box textBox: the quick texts to insert (ListScreen mode = 2) over it. */
    protected void openTemplatePicker(int mode, InputTextBox textBox) {
        languageSelector = textBox;
        showScreen(mode, textBox);
    }
    protected void downloadFile(String id) {
        client.downloadFile(id);
    }
    protected void enterRoom(String room) {
        client.enterRoom(room);
    }
    protected void fetchRoomPage(String filter, int max, int offset, boolean hideEmpty) {
        client.fetchRoomPage(filter, max, offset, hideEmpty);
    }
    /** The joined room of the name, or the group conversation in that room, or null. */
    protected Object findById(String name) {
        ContactEntry room = rooms.findByName(name);
        return room != null && room.enabled ? room : findGroupChat(name);
    }
    /** The user's own group (not a network's) of the name, case aside, or null. */
    public static RosterGroup findRoom(String name) {
        Vector all = getPages();
        for (int i = 0; i < all.size(); i++) {
            Object page = all.elementAt(i);
            if (page instanceof RosterGroup && !((RosterGroup) page).isNetworkGroup()
                    && ((RosterGroup) page).title.toLowerCase().equals(name.toLowerCase())) {
                return (RosterGroup) page;
            }
        }
        return null;
    }
    protected void finishUpload(String kind, String uploadId) {
        closeDialog();      // the progress dialog goes before the service's answer (complete) leaves the screen
        client.finishUpload(kind, uploadId);
    }
    protected void forwardTo(RosterItem[] items, String id) {
        client.forwardFile(items, id);
    }
    /** The login profile of the session; its type and index are the own status (0 online, 2 away, 4 busy, 5 invisible). */
    public static AppController getAccount() {
        return profile;
    }
    /** The client of the session under way, or null before a login. */
    public static QuabedorClient getActive() {
        return activeClient;
    }
    public static RosterItem[] getAllRosterItems() {
        return roster == null ? new RosterItem[0] : roster;
    }
    protected String getAudioSuffix() {
        return audioEncoding.equals("audio/x-wav") ? "wav" : Emoticons.getAudioSuffix(audioEncoding);
    }
    protected String getAudioEncoding() {
        return audioEncoding;
    }
    public static long getBlockSize(IqStanza iq) {
        return Long.parseLong(streamPacket(iq, "open").getAttribute("block-size"));
    }
    /** The conversation screen, once a chat was opened. */
    public ChatScreen getChatScreen() {
        return chatScreen;
    }
    /** Buzz (91) on the contact popup: the buzz screen for the contact, over the contact list. */
    protected void openBuzz(RosterItem contact) {
        open(new BuzzScreen(contact));
    }
    /** A group's buzz (Buzz group 478, the group menu's Buzz 480): one request for its members on the network. */
    protected void openBuzz(RosterGroup group) {
        StringBuffer members = new StringBuffer();
        for (int i = 0; i < group.getItemCount(); i++) {
            RosterItem item = (RosterItem) group.getItems().elementAt(i);
            if (item.isQuabedorService()) {
                members.append(members.length() > 0 ? " " : "").append(item.jid);
            }
        }
        openBuzz(new RosterItem(members.toString(), group.title, null, null, 0, null));
    }
    /**
     * Chat (12) on the contact popup: the chat screen with a tab for the contact chosen on the list
     * (selectObject), over the contact list; messages that came before it was open are shown first.
     */
    protected void openChat() {
        if (!(mainSelection instanceof RosterItem)) {
            openGroupChat((RosterGroup) mainSelection); // a group conversation
            return;
        }
        RosterItem contact = (RosterItem) mainSelection;
        if (chatScreen == null) {
            chatScreen = new ChatScreen();
        }
        open(chatScreen);
        synchronized (pendingChats) {
            for (int i = 0; i < pendingChats.size(); i++) {
                Object[] m = (Object[]) pendingChats.elementAt(i);
                RosterItem from = (RosterItem) m[0];
                chatScreen.addMessage(from, from.getDisplayName(), (String) m[1], (String) m[2]);
            }
            pendingChats.removeAllElements();
        }
        chatScreen.onItemChanged(contact);
        // the contact is offline (unavailable, or no presence seen): the notice 222, once; the
        // server keeps what is written for when the contact comes online
        chatScreen.onRosterItem(contact, null, 2);
        int state = contact.getPresenceState();
        if (state == 5 || state == 0) {
            chatScreen.addLines(contact, "STATUS", formatText((short) 222, contact.getDisplayName()));
        }
        activeChat = contact;
        redraw();
    }
    /** The colours of a conversation's tab and sender bar (start, end of the gradient), by tab. */
    protected int getColor(int tab, String name, boolean start) {
        int[] pair = CHAT_COLORS[(tab < 0 ? 0 : tab) % CHAT_COLORS.length];
        return start ? pair[0] : pair[1];
    }

    /** The country of a phone answer: cc attribute, the country's name as text; null when none. */
    public static XmlElement getCountryElement(IqStanza iq) {
        return serviceReply(iq, "phone", "quabedor:phone").getChild("country");
    }
    /** The unread entries of the type (the entry type 1/3/6/7; counts is indexed by kind). */
    public static int getCount(int type) {
        int kind = type < 0 || type >= NOTICE_KIND.length ? -1 : NOTICE_KIND[type];
        return counts == null || kind < 0 ? 0 : counts[kind];
    }
    /** The chat screen while conversations are open, else null. */
    protected ChatScreen getCurrentChat() {
        return ChatScreen.isOpen() ? chatScreen : null;
    }
    public static Page getCurrentPage() {
        // the contact list's system group "All" (string 328), retitled when a language pack is applied
        Vector all = getPages();
        return all.isEmpty() ? null : (Page) all.lastElement();
    }

    public static RosterGroup getCurrentRoom() {
        return currentRoom;
    }
    /** The time the playback dialogs (60, 64) run, as set by setPlaybackDelay. */
    protected long getPlaybackDelay() {
        return playbackDelay;
    }
    public String getDeviceModel() {
        return Quabedor.getModelName();
    }
    /** The MIDlet's Display (the alert sound plays on it). */
    public static Display getDisplay() {
        return instance.lcdDisplay;
    }
    /** The XMPP domain (QuabedorClient's): the stream's "to" and the domain of JIDs. */
    public static String getDomain() {
        return QuabedorClient.getDomain();
    }
    /**
     * Fetches the file the download answer points to (an HTTP URL of the file service) and saves it
     * in the device's first folder root (JSR-75); returns the file's path on the device.
     */
    public static String getDownloadPath(IqStanza iq) {
        XmlElement download = fileReply(iq, "download");
        String path = null;
        try {
            String root = (String) FileSystemRegistry.listRoots().nextElement();
            path = "file:///" + root + download.getAttribute("name");
            InputStream in = Connector.openInputStream(download.getAttribute("path"));
            FileConnection fc = (FileConnection) Connector.open(path);
            if (!fc.exists()) {
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            fc.close();
        } catch (IOException e) {
            path = null;
        }
        return path;
    }
    public static String getEmail(IqStanza iq) {
        return serviceReply(iq, "email", "quabedor:email").getText();
    }
    /** The height of the emoticon images (chat lines are as high); 0 when they are missing. */
    public static int getEmoticonHeight() {
        return emoticonImage(0) == null ? 0 : emoticonImage(0).getHeight();
    }
    /** The 23 emoticon codes, in the order of the quick popup (12) and its More page (11). */
    public static Vector getEmoticonTexts(boolean more) {
        Vector codes = new Vector(EMOTICON_CODES.length);
        for (int i = 0; i < EMOTICON_CODES.length; i++) {
            codes.addElement(EMOTICON_CODES[i]);
        }
        return codes;
    }
    public static int getEmoticonWidth() {
        return emoticonImage(0) == null ? 0 : emoticonImage(0).getWidth();
    }
    /** Emoticon index: {its code (the menu's label), its icon's name}, or null past the last. */
    public static String[] getEmoticon(int index) {
        return index < 0 || index >= EMOTICON_CODES.length ? null : new String[] { EMOTICON_CODES[index], "emoticon" + (index + 1) };
    }
    /** The image of emoticon index ("/emoticon<index+1>.png"), loaded once. */
    private static Image emoticonImage(int index) {
        if (emoticonImages[index] == null) {
            emoticonImages[index] = Emoticons.loadIcon(getEmoticon(index)[1]);
        }
        return emoticonImages[index];
    }
    /** The product's numeric code of an error answer (the code attribute of its error), or -1. */
    public static int getErrorCode(XmlElement stanza) {
        XmlElement error = stanza.getChild("error");
        String code = error == null ? null : error.getAttribute("code");
        return code == null ? -1 : Integer.parseInt(code);
    }
    /** The condition of a message's error: its place (from 1) in ERROR_CONDITIONS (RFC 6120 8.3.3), 0 when none is known. */
    public static int getErrorCondition(Message message) {
        XmlElement error = message.getChild("error");
        for (int i = 0; error != null && i < ERROR_CONDITIONS.length; i++) {
            if (error.getChild(ERROR_CONDITIONS[i]) != null) {
                return i + 1;
            }
        }
        return 0;
    }
    /** The text the server put in an error answer, or null. */
    public static String getErrorText(IqStanza iq) {
        XmlElement error = iq.getChild("error");
        XmlElement text = error == null ? null : error.getChild("text");
        return text == null ? null : text.getText();
    }
    /** The type of a message's error: 1 cancel, 2 continue, 3 modify, 4 auth, 5 wait (RFC 6120 8.3.2), 0 when none. */
    public static int getErrorType(Message message) {
        String type = message.getChild("error") == null ? null : message.getChild("error").getAttribute("type");
        for (int i = 0; type != null && i < ERROR_TYPES.length; i++) {
            if (ERROR_TYPES[i].equals(type)) {
                return i + 1;
            }
        }
        return 0;
    }
    /** The text of the query's field name (a registration form's username...), null when absent. */
    public static String getField(IqStanza iq, String name) {
        XmlElement field = iq.getQuery() == null ? null : iq.getQuery().getChild(name);
        return field == null ? null : field.getText();
    }

    /** The number as the service formatted it (country code and number); null when it is not valid. */
    public static String getFormattedNumber(IqStanza iq) {
        XmlElement formatted = serviceReply(iq, "countries", "quabedor:countries").getChild("formatted");
        return formatted == null ? null : formatted.getText();
    }
    protected Image getFragmentImage(int index) {
        return emoticonImage(((Integer) fragments.elementAt(index)).intValue());
    }
    /** The text of a chat line's fragment; an emoticon's is its code. */
    protected String getFragmentText(int index) {
        return isImage(index) ? EMOTICON_CODES[((Integer) fragments.elementAt(index)).intValue()] : (String) fragments.elementAt(index);
    }
    /** The account's groups for a contact it adds: the account has none (as Add contact, 737, adds to no group). */
    protected String[] getGroup() {
        return null;
    }

    /** Whether the chat's text box offers Insert smiley (19): the emoticon images are there. */
    public static boolean hasEmoticonImages() {
        return getEmoticonHeight() > 0;
    }
    /** The text being typed in the text box shown (IdleWatcher), or null when none shows. */
    protected String getInputText() {
        return shown instanceof InputTextBox ? ((InputTextBox) shown).getString() : null;
    }
    /**
     * Who invites: the invitation's from, without its resource; a room that hides its occupants'
     * JIDs names the inviter by its occupant JID (room/nick), whose nick is the user name.
     */
    public static String getInviteSender(Message message) {
        String from = message.getChild("x").getChild("invite").getAttribute("from");
        return from.indexOf("@conference.") != -1 && from.indexOf('/') != -1 ? from.substring(from.indexOf('/') + 1) + "@" + getDomain() : RosterItem.getBareJid(from);
    }
    /** The text kept with the entry of the type with the number (its value), or null. */
    public static String getEntryText(int type, int number) {
        Vector list = notices[type];
        for (int i = 0; list != null && i < list.size(); i++) {
            if (((AppController) list.elementAt(i)).value == number) {
                return ((AppController) list.elementAt(i)).text;
            }
        }
        return null;
    }
    /** The stored files of a list answer (isFileListResult), as the file manager shows them; null when it is none. */
    public static Vector parseFileList(IqStanza iq) {
        XmlElement list = fileReply(iq, "list");
        if (list == null) {
            return null;
        }
        Vector entries = new Vector();
        Vector files = list.getChildrenNamed("file");
        for (int i = 0; files != null && i < files.size(); i++) {
            XmlElement f = (XmlElement) files.elementAt(i);
            entries.addElement(fileEntry(f, f.getAttribute("id")));
        }
        return entries;
    }
    public static ContactEntry getJoiningRoom() {
        return joiningRoom;
    }
    /** The text of the notification entry (shown in RosterContactScreen mode). */
    public static String getLabel(int mode, AppController entry) {
        return entry.text;
    }
    /** The text box that a picker (quick texts, smileys) over it inserts into, while it is open. */
    public static InputTextBox getPickerTextBox() {
        return instance.languageSelector;
    }
    /** The left soft key's label of a menu box shown as the application dialog: Select (72) while a row can be chosen. */
    protected String getLeftLabel() {
        return boxSelected != -1 ? getString((short) 72) : null;
    }
    /** The stored file or voice message a notification (types 6, 7) names. */
    public static AppController getLinkedFile(AppController entry) {
        return entry.linkedFile;
    }
    /** The title of the notification centre's requests (RosterScreen2 mode 5), where a request is opened. */
    public static String getListTitle() {
        return getString((short) 793) + " (" + getString((short) 797) + ")";
    }
    public static String getNickname(Message message) {
        XmlElement nick = message.getChild("nick");
        return nick == null ? null : nick.getText();
    }
    public static String getNotificationText(IqStanza iq) {
        return getNotice(iq).getText();
    }
    /** Every notification (mode 8, All): requests, messages, buzzes, files, voice messages; null when none. */
    protected Vector getAllNotifications() {
        Vector all = new Vector();
        for (int type = 0; type < notices.length; type++) {
            Vector part = type == 0 ? copyEntries(requests) : toVector(notices[type]);
            for (int i = 0; part != null && i < part.size(); i++) {
                all.addElement(part.elementAt(i));
            }
        }
        return all.size() == 0 ? null : all;
    }
    /** The sender of a stored file: the contact's name, else the name the file service gave. */
    protected String getOwnerName() {
        RosterItem item = findRosterItem(from);
        return item != null ? item.getDisplayName() : fromName;
    }
    public static String getPartNumber(AppController owner) {
        return Integer.toString(owner.partNumber);
    }
    /** The Base64 parts of the upload still to send (FileBrowser fills them). */
    public static Vector getParts(AppController owner) {
        return owner.uploadParts;
    }
    /** The number of a phone answer: null when none is kept, "" when it was removed. */
    public static String getPhoneNumber(IqStanza iq) {
        XmlElement number = serviceReply(iq, "phone", "quabedor:phone").getChild("number");
        return number == null ? null : number.getText() == null ? "" : number.getText();
    }
    protected Emoticons getPlaybackControl() {
        if (alertPlayer == null) {
            alertPlayer = new Emoticons();
        }
        return alertPlayer;
    }
    /** Plays an incoming chat's or message's alert at the volume and vibration set in Settings > Notifications. */
    protected void playAlert(String sound, int level, int vibration) {
        getPlaybackControl().startPlayback(sound, level);
        if (vibration > 0) {
            vibrate(vibration);
        }
    }
    /** The stored value of the preference in a preferences answer, or null. */
    public static String getPreference(IqStanza iq, String name) {
        Vector prefs = serviceReply(iq, "query", "quabedor:preferences").getChildrenNamed("pref");
        for (int i = 0; prefs != null && i < prefs.size(); i++) {
            XmlElement pref = (XmlElement) prefs.elementAt(i);
            if (name.equals(pref.getAttribute("name"))) {
                return pref.getText();
            }
        }
        return null;
    }
    /** What the services told of the account: phone number, allow-buzz, nickname. */
    public static Component getProfile() {
        if (accountInfo == null) {
            accountInfo = new Component(0, 0, 0, 0, 0, 0, null);
        }
        return accountInfo;
    }
    /** The gauge of the progress dialog in front (upload, playback), or null. */
    protected Gauge getProgressBar() {
        return currentScreen instanceof RosterActionScreen ? ((RosterActionScreen) currentScreen).getProgressBar() : null;
    }
    /** The account's network, as its JID tells (a RosterItem's protocol). */
    protected String getProtocol() {
        return new RosterItem(getOwnJid(), null, null, null, 0, null).protocol;
    }
    public static Vector getRegisteredServices() {
        if (registeredServices == null) {
            registeredServices = new Vector();
            reloadServices();
        }
        return registeredServices;
    }
    public static int getRequestCount() {
        return requests.size();
    }
    /** The request id an upload reply (session, ready) answers. */
    public static String getRequestId(IqStanza iq) {
        return ((XmlElement) iq.getChildren().elementAt(0)).getAttribute("request");
    }
    /** The room directory's answer: 0 a page of rooms, 1 the room is to be made, 2 it can be joined; -1 other. */
    public static int getRequestKind(IqStanza iq) {
        XmlElement reply = roomReply(iq);
        return reply == null ? -1 : Component.parseInt(reply.getAttribute("kind"), -1);
    }
    public static Vector getRequests() {
        return requests;
    }
    /** The kind of a refused buzz (1 the contact, 5 the sender's limits), 0 when not given. */
    public static int getResponseType(IqStanza iq) {
        String type = iq.getChild("buzz").getAttribute("response");
        return type == null ? 0 : Integer.parseInt(type);
    }
    /** The retries of the connection made since the last one that got through (QuabedorClient's id counter starts at 1). */
    public static int getRetryCount() {
        return QuabedorClient.currentAttempt() - 1;
    }
    /** The right soft key's label of a menu box shown as the application dialog: Cancel (14). */
    protected String getRightLabel() {
        return getString((short) 14);
    }
    /** The items of a roster item exchange (hasRosterExchange), or null. */
    public static Vector getRosterExchange(Message message) {
        return message.getChild("x").getChildrenNamed("item");
    }
    /** The contact of the JID jid, or one made for it when it is not on the list. */
    public static RosterItem getRosterItem(String jid) {
        RosterItem item = findRosterItem(jid);
        return item != null ? item : new RosterItem(jid, null, null, null, 0, null);
    }
    /** The items of a roster item exchange sent in an iq set (XEP-0144), as getRosterExchange gives a message's; null when none. */
    public static Vector getRosterPushItems(IqStanza iq) {
        XmlElement x = iq.getChild("x");
        return x == null || !"http://jabber.org/protocol/rosterx".equals(x.getAttribute("xmlns")) ? null : x.getChildrenNamed("item");
    }
    public static RecentList getRooms() {
        return rooms;
    }
    /** The country chosen for the phone number (countryCode, countryName), kept in RMS. */
    public static AppController getSavedProfile() {
        if (activeProfile == null) {
            activeProfile = new AppController((String) null, null, null, false);
            byte[] data = readRecord("NCountry");
            if (data != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    activeProfile.countryCode = in.readUTF();
                    activeProfile.countryName = in.readUTF();
                } catch (IOException e) {
                }
            }
        }
        return activeProfile;
    }
    public static AppController getSelection() {
        return null;
    }
    public static char getSequence(IqStanza iq) {
        return (char) Integer.parseInt(streamPacket(iq, "data").getAttribute("seq"));
    }
    /** The room (node of conference.<domain>) a group chat message or invitation comes from. */
    public static String getSessionId(Message message) {
        String from = message.getFrom();
        return from.substring(0, from.indexOf('@'));
    }
    /** The store of open rooms and group conversations (findById). */
    protected AppController getSessionStore() {
        return this;
    }
    /** The group conversations (type 3, the only kind kept) as records: sessionId their room, sessionKey the record; openedOnly leaves out the invitations not opened. */
    public static Vector getSessions(int type, boolean openedOnly) {
        if (type != 3) {
            return null;
        }
        Vector groups = new Vector();
        Vector tabs = chatScreen != null && ChatScreen.isOpen() ? chatScreen.getConversations() : null;
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            if (tabs.elementAt(i) instanceof RosterGroup) {
                groups.addElement(tabs.elementAt(i));
            }
        }
        for (int i = 0; !openedOnly && i < invites.size(); i++) {
            groups.addElement(invites.elementAt(i));
        }
        Vector sessions = new Vector(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            RosterGroup group = (RosterGroup) groups.elementAt(i);
            AppController session = new AppController(new Integer(0), null, group.title, null, Boolean.TRUE);
            session.sessionId = group.groupId;
            session.sessionKey = session;
            sessions.addElement(session);
        }
        return sessions;
    }
    /** The own presence's show: away, dnd, or none. */
    protected String getShow() {
        return type == 2 ? "away" : type == 4 ? "dnd" : null;
    }
    protected String getStatusText() {
        return getProfile().statusText;
    }
    /** The contact list's view, which carries the notification text for showForm(24). */
    protected Component getStatusView() {
        return RosterScreen.getInstance().listView;
    }
    // --- a phone book entry (ContactsScreen, ContactAction): first and last name, numbers and their PIM types ---
    public static SortedEntryList getPhoneBook() {
        if (phoneBook == null) {
            phoneBook = new SortedEntryList(getString((short) 787));
            try {
                RecordStore store = RecordStore.openRecordStore("NPhnLst", true);
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    try {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                        AppController entry = new AppController(in.readUTF(), in.readUTF(), new String[0], new int[0]);
                        for (int n = in.readInt(); n > 0; n--) {
                            entry.addNumber(in.readUTF(), in.readInt());
                        }
                        entry.recordId = id;
                        phoneBook.add(entry);
                    } catch (InvalidRecordIDException deleted) {
                    }
                }
                store.closeRecordStore();
            } catch (Exception e) {
            }
            phoneBook.hasEntries = phoneBook.count() > 0;
        }
        return phoneBook;
    }
    public static void saveRecord(AppController entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(entry.firstName == null ? "" : entry.firstName);
            out.writeUTF(entry.lastName == null ? "" : entry.lastName);
            out.writeInt(entry.numbers.length);
            for (int i = 0; i < entry.numbers.length; i++) {
                out.writeUTF(entry.numbers[i]);
                out.writeInt(entry.numberTypes[i]);
            }
            RecordStore store = RecordStore.openRecordStore("NPhnLst", true);
            entry.recordId = store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
            getPhoneBook().hasEntries = true;
        } catch (Exception e) {
        }
    }
    public static void deleteRecord(int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore("NPhnLst", true);
            store.deleteRecord(recordId);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
    /** The phone book's entries to pick invitation numbers from, or null when it is empty. */
    public static AppController[] getPhoneBookEntries() {
        Vector items = getPhoneBook().getItems();
        if (items == null || items.isEmpty()) {
            return null;
        }
        AppController[] entries = new AppController[items.size()];
        items.copyInto(entries);
        return entries;
    }
    protected String getFirstName() {
        return firstName;
    }
    protected String getLastName() {
        return lastName;
    }
    protected String[] getNumbers() {
        return numbers;
    }
    protected int[] getNumberTypes() {
        return numberTypes;
    }
    protected String getDisplayName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }
    protected boolean matches(AppController entry) {
        return getDisplayName().equalsIgnoreCase(entry.getDisplayName());
    }
    protected void addNumber(String number, int type) {
        String[] n = new String[numbers.length + 1];
        int[] t = new int[n.length];
        System.arraycopy(numbers, 0, n, 0, numbers.length);
        System.arraycopy(numberTypes, 0, t, 0, numbers.length);
        n[numbers.length] = number;
        t[numbers.length] = type;
        numbers = n;
        numberTypes = t;
    }
    public static String getStreamData(IqStanza iq) {
        return streamPacket(iq, "data").getText();
    }
    /** The title of the entry of the type with the id: "Buzz: name" (725) for a buzz, "Message from name" (790) else. */
    public static String getTitleFor(int type, String id) {
        Vector list = notices[type];
        for (int i = 0; list != null && i < list.size(); i++) {
            AppController entry = (AppController) list.elementAt(i);
            if (entry.id.equals(id)) {
                return formatText(type == 3 ? (short) 725 : (short) 790, entry.displayName);
            }
        }
        return null;
    }
    /** A list row's title: the title set, else the file entry's name. */
    protected String getTitle() {
        return title != null ? title : id;
    }
    public static int getTotalCount(IqStanza iq) {
        return Component.parseInt(roomReply(iq).getAttribute("total"), 0);
    }
    /** The name of a stored-file type (typeName: all, voicemessage, audio, video, image) as the type choice (751) shows it. */
    public static String getTypeLabel(String typeName) {
        return getString("voicemessage".equals(typeName) ? (short) 94 : "audio".equals(typeName) ? (short) 322
                : "video".equals(typeName) ? (short) 324 : "image".equals(typeName) ? (short) 323 : (short) 328);
    }
    /** The transport in use (1 TCP, 2 HTTP), for the about page. */
    protected int getConnectionType() {
        return client.getConnectionType();
    }
    /** The URL of the update offered, null when the version is up to date. */
    public static String getUpdateUrl(IqStanza iq) {
        XmlElement url = serviceReply(iq, "update", "quabedor:update").getChild("url");
        return url == null ? null : url.getText();
    }
    public static String getUpdateVersion(IqStanza iq) {
        XmlElement version = serviceReply(iq, "update", "quabedor:update").getChild("version");
        return version == null ? null : version.getText();
    }
    public static String getUploadId(AppController owner) {
        return owner.uploadId;
    }

    /** Leaves count screens at once (the file manager opened over a contact picker goes back past it). */
    protected void goBackTo(int count) {
        for (int i = 1; i < count && !history.empty(); i++) {
            history.pop();
        }
        goBack();
    }
    /** Closes the open dialog, or else goes back to the screen opened before this one. */
    public void goBack() {
        if (currentScreen instanceof RosterActionScreen) {
            closeDialog();
        } else if (!history.empty()) {
            showScreen((BaseScreen) history.pop());
        }
    }
    protected void grantAdmin(String room, String jid, String nick) {
        client.sendRoomAdmin(room, "ma", nick, jid, null, "admin");
    }
    protected void grantMembership(String room, String jid) {
        client.sendRoomAdmin(room, "mm", null, jid, null, "member");
    }
    /** A server alert shows as the notification text (showForm 24), the way a notification IQ does. */
    protected void handleAlert(Message message) {
        getStatusView().statusText = message.getBody();
        showForm(24);
    }
    /** The contact's answer to the location request: its position on the map, over the contact list (shown before its loader's startLoading). */
    protected synchronized void handleIq(IqStanza iq) {
        String accuracy = getField(iq, "accuracy");
        closeDialog();
        history.push(currentScreen);
        showScreen(new MapImageScreen(findRosterItem(iq.getFrom()).getDisplayName(), getField(iq, "lat"),
                getField(iq, "lon"), accuracy == null ? "" : accuracy));
    }
    /** A notice of the product's services (a file or voice message stored for the user, or another notice) becomes an entry. */
    protected void handleNotification(Message message) {
        XmlElement notice = getNotice(message);
        String kind = notice.getAttribute("kind");
        String from = notice.getAttribute("from");
        RosterItem sender = from == null ? null : findRosterItem(from);
        AppController entry = new AppController(0, from, sender != null ? sender.getDisplayName() : from, null, false);
        entry.id = notice.getAttribute("id");
        entry.itemId = entry.id;
        entry.requestId = entry.id;
        if (notice.getAttribute("ref") != null) {
            entry.linkedFile = fileEntry(notice, notice.getAttribute("ref"));
        }
        addHistoryEntry("voice".equals(kind) ? 7 : "file".equals(kind) ? 6 : 1, entry, message.getBody());
    }
    public static boolean hasActiveRoom() {
        return currentRoom != null;
    }
    /** The end of a group conversation: not recognized, so no chat message is taken for it. */
    public static boolean hasClosedSession(Message message) {
        return false;
    }
    /** A nickname update (XEP-0172 nick without a body). */
    public static boolean hasNickname(Message message) {
        XmlElement nick = message.getChild("nick");
        return nick != null && "http://jabber.org/protocol/nick".equals(nick.getAttribute("xmlns"))
                && (message.getBody() == null || message.getBody().length() == 0);
    }
    /** Conversations are open, or invitations wait: the quick menu offers Active chats (464). */
    protected boolean hasActiveChats() {
        return ChatScreen.isOpen() || invites.size() > 0;
    }
    /** Suggested contacts (XEP-0144 roster item exchange). */
    public static boolean hasRosterExchange(Message message) {
        XmlElement x = message.getChild("x");
        return x != null && "http://jabber.org/protocol/rosterx".equals(x.getAttribute("xmlns"));
    }
    /** Whether this, as the application dialog (getActiveDialog), has soft-key labels of its own: a menu box has. */
    protected boolean hasSoftKeyLabels() {
        return boxItems != null;
    }
    public static void hideProgress() {
        instance.closeDialog();
    }
    public static boolean isAdminListResult(IqStanza iq) {
        return isRoomList(iq, "mla");
    }
    /** A server alert: a notice of kind "alert" from the product's services. */
    public static boolean isAlert(Message message) {
        XmlElement notice = getNotice(message);
        return notice != null && "alert".equals(notice.getAttribute("kind"));
    }
    /** The product's notice carried by a message or an IQ: <notice xmlns='quabedor:notice' kind id from …>. */
    private static XmlElement getNotice(XmlElement stanza) {
        XmlElement notice = stanza.getChild("notice");
        return notice != null && "quabedor:notice".equals(notice.getAttribute("xmlns")) ? notice : null;
    }
    public static boolean isBanListResult(IqStanza iq) {
        return isRoomList(iq, "mlb");
    }
    /** Whether Call (482, a voice message recorded for contacts) is offered: the device records audio. */
    public boolean isChatAvailable() {
        return Emoticons.canCaptureVideo(); // the code's own audio-capture check
    }
    public static boolean isCountryResult(IqStanza iq) {
        return serviceReply(iq, "countries", "quabedor:countries") != null;
    }
    public static boolean isDeleteResult(IqStanza iq) {
        return fileReply(iq, "deleted") != null;
    }
    public static boolean isDownloadResult(IqStanza iq) {
        return fileReply(iq, "download") != null;
    }
    public static boolean isEmailResult(IqStanza iq) {
        return serviceReply(iq, "email", "quabedor:email") != null;
    }
    /** The empty result of setEmail. */
    public static boolean isEmailUpdated(IqStanza iq) {
        return "NEmailSet".equals(iq.getId());
    }
    /** The answer to a stored-file list request (createFileListRequest). */
    public static boolean isFileListResult(IqStanza iq) {
        return fileReply(iq, "list") != null;
    }
    /** The SMS service's answer to the invitation: the form's only outcome, notice 253. */
    public static boolean isInviteResult(IqStanza iq) {
        return serviceReply(iq, "invite", "quabedor:invite") != null;
    }

    public static boolean isForwardResult(IqStanza iq) {
        return fileReply(iq, "forwarded") != null;
    }
    /** Messages with nothing to show: errors and bodiless PEP events (pubsub#event). */
    public static boolean isIgnorable(Message message) {
        boolean noBody = message.getBody() == null || message.getBody().length() == 0;
        return noBody && message.getChild("event") != null;
    }
    protected boolean isImage(int index) {
        return fragments.elementAt(index) instanceof Integer;
    }
    /** An invitation to a room or group conversation (MUC mediated invitation). */
    public static boolean isInvite(Message message) {
        XmlElement x = message.getChild("x");
        return x != null && "http://jabber.org/protocol/muc#user".equals(x.getAttribute("xmlns"))
                && x.getChild("invite") != null;
    }
    public static boolean isLanguageList(IqStanza iq) {
        return serviceReply(iq, "languages", "quabedor:invite") != null;
    }
    public static boolean isMemberListResult(IqStanza iq) {
        return isRoomList(iq, "mlm");
    }
    /** An entry that opens as a notification; a request (type 5) opens its contact instead. */
    protected boolean isNotification() {
        return type != 5;
    }
    /** A server notification: a message or IQ carrying the product's notice. */
    public static boolean isNotification(XmlElement stanza) {
        return getNotice(stanza) != null;
    }
    public static boolean isOccupantListResult(IqStanza iq) {
        return getRequestKind(iq) == 3;
    }
    public static boolean isParticipantListResult(IqStanza iq) {
        return isRoomList(iq, "mlp");
    }
    public static boolean isPhoneResult(IqStanza iq) {
        return serviceReply(iq, "phone", "quabedor:phone") != null;
    }
    /** The connection attempt under way has had no answer yet (no stream features, no failure): a timed-out connection test gives up on it. */
    protected boolean isConnecting() {
        return QuabedorClient.isConnecting();
    }
    public static boolean isRegistered(IqStanza iq) {
        return iq.getQuery() != null && iq.getQuery().getChild("registered") != null;
    }
    public static boolean isRegistrationResult(IqStanza iq) {
        return "reg".equals(iq.getId());
    }
    /** The answer (or error) to the location request (createLocationRequest). */
    public static boolean isLocationResult(IqStanza iq) {
        return "loc".equals(iq.getId());
    }
    /** A roster push (an iq set of jabber:iq:roster from the server). */
    public static boolean isRosterPush(IqStanza iq) {
        XmlElement query = iq.getQuery();
        return query != null && "jabber:iq:roster".equals(query.getAttribute("xmlns"));
    }
    /** The answer to a preferences request. */
    public static boolean isSettingsResult(IqStanza iq) {
        return serviceReply(iq, "query", "quabedor:preferences") != null;
    }
    /** Volume 0 in the alert settings: the player stays silent. */
    protected boolean isSoundMuted() {
        return alertPlayer != null && alertPlayer.getVolume() == 0;
    }
    public static boolean isStreamClose(IqStanza iq) {
        return streamPacket(iq, "close") != null;
    }
    public static boolean isStreamData(IqStanza iq) {
        return streamPacket(iq, "data") != null;
    }
    public static boolean isStreamOpen(IqStanza iq) {
        return streamPacket(iq, "open") != null;
    }
    /** The in-band bytestream element (XEP-0047: open, data, close) of the name that an IQ carries, or null. */
    private static XmlElement streamPacket(XmlElement iq, String name) {
        XmlElement child = iq.getChild(name);
        return child != null && "http://jabber.org/protocol/ibb".equals(child.getAttribute("xmlns")) ? child : null;
    }
    /** Whether the media screen shown is already playing (RenderContext.isPlaying). */
    protected boolean isStreamingEnabled() {
        return currentScreen instanceof RenderContext && ((RenderContext) currentScreen).isPlaying();
    }
    /** An error answer to an upload step (offer, upload, part, finish); fetch errors carry codes 1 or 10 instead. */
    public static boolean isTransferError(IqStanza iq) {
        return fileReply(iq, "offer") != null || fileReply(iq, "upload") != null || fileReply(iq, "part") != null
                || fileReply(iq, "finish") != null;
    }
    public static boolean isUpdateResult(IqStanza iq) {
        return "NUpdate".equals(iq.getId());
    }
    public static boolean isUploadComplete(IqStanza iq) {
        return fileReply(iq, "complete") != null;
    }
    public static boolean isUploadProgress(IqStanza iq) {
        return fileReply(iq, "progress") != null;
    }
    public static boolean isUploadReady(IqStanza iq) {
        return fileReply(iq, "ready") != null;
    }
    public static boolean isUploadSession(IqStanza iq) {
        return fileReply(iq, "session") != null;
    }
    /** An answer of the buzz service (it carries the buzz element back). */
    public static boolean isBuzzResult(IqStanza iq) {
        XmlElement buzz = iq.getChild("buzz");
        return buzz != null && "quabedor:buzz".equals(buzz.getAttribute("xmlns"));
    }
    /** The exchanged items (getRosterExchange) whose action is actionName ("add" when none is named) as contacts, or null when none. */
    public static RosterItem[] itemsWithAction(Vector list, String actionName) {
        Vector found = new Vector();
        for (int i = 0; i < list.size(); i++) {
            XmlElement entry = (XmlElement) list.elementAt(i);
            String action = entry.getAttribute("action");
            if (actionName.equals(action == null ? "add" : action)) {
                Vector groups = entry.getChildrenNamed("group");
                String[] names = groups == null ? null : new String[groups.size()];
                for (int g = 0; names != null && g < names.length; g++) {
                    names[g] = ((XmlElement) groups.elementAt(g)).getText();
                }
                found.addElement(new RosterItem(entry.getAttribute("jid"), entry.getAttribute("name"), null, null, 0, names));
            }
        }
        if (found.size() == 0) {
            return null;
        }
        RosterItem[] items = new RosterItem[found.size()];
        found.copyInto(items);
        return items;
    }
    protected void kickOccupant(String room, String nick) {
        client.sendRoomAdmin(room, "mk", nick, null, "none", null);
    }
    /** The find bar places itself over the bottom of its screen at each paint (CodeEntryBar.paint): nothing to keep. */
    protected void layout(int top, int height) {
    }
    protected void leaveGroupChat(String room) {
        client.sendRoomPresence(room, getOwnJid(), false, null);
    }
    /** The entries of the type, oldest first, or null. */
    public static Vector loadEntries(int type, boolean flag) {
        return notices[type];
    }
    /** The quick texts kept in RMS (record "NTempl"), in the order added; null when there are none. */
    public static Vector loadItems() {
        byte[] data = readRecord("NTempl");
        if (data == null) {
            return null;
        }
        Vector items = new Vector();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0, n = in.readInt(); i < n; i++) {
                items.addElement(new AppController(String.valueOf(i), in.readUTF(), Boolean.FALSE, Boolean.FALSE));
            }
        } catch (IOException e) {
        }
        return items;
    }
    private static void storeItems(Vector items) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                out.writeUTF(((AppController) items.elementAt(i)).label);
            }
            writeRecord("NTempl", bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** Makes sure the session is up: reconnects when the connection dropped. */
    protected void login(AppController account) {
        if (!connected) {
            reconnect(1);
        }
    }
    /** Marks the entry of the type with the number (its value) read or unread. */
    public static void markRead(int type, int number, boolean read) {
        Vector list = notices[type];
        for (int i = 0; list != null && i < list.size(); i++) {
            if (((AppController) list.elementAt(i)).value == number) {
                setRead((AppController) list.elementAt(i), read);
            }
        }
    }
    /** Back from a settings page (SettingsScreen2), the language list (LanguageScreen 2) or the quick texts (ListScreen 1) to the settings menu (27); another id opens as showScreen(int). */
    protected void navigate(int screen) {
        if (screen == 27) {
            showSettingsMenu();
            return;
        }
        showScreen(screen);
    }
    /** The notification centre in the mode (RosterScreen2), over the contact list. */
    protected void navigate(int mode, boolean noCommands) {
        open(new RosterScreen2(mode, null, noCommands));
    }
    /** One retry is allowed, as ConnectionTestThread2 allows; when it was used, the count starts over. */
    public static boolean needsRetry() {
        if (QuabedorClient.currentAttempt() < 2) {
            return true;
        }
        QuabedorClient.setAttempt(1);
        return false;
    }
    public static void nextPart(AppController entry) {
        entry.partNumber++;
    }
    /** A stored file opened: the notification linked to it (none for the store's own list) is read. */
    public static void markEntryRead(int type, AppController entry, boolean read) {
        if (entry != null) {
            setRead(entry, read); // the linked notification (read: read)
        }
    }
    protected void offerAvatar(String name, String size, String request) {
        client.offerAvatar(name, size, request);
    }
    protected void offerFile(RosterItem[] recipients, String name, String size, String caption, String request, boolean voice, long duration) {
        client.offerFile(recipients, name, size, caption, request, voice, duration);
    }
    /**
     * The file service (services.<domain>, namespace quabedor:files): an IQ of the type carrying
     * the child in that namespace.
     */
    private static XmlElement fileIq(String type, XmlElement child) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", type);
        iq.setAttribute("to", "services." + QuabedorClient.getDomain());
        iq.setAttribute("id", "qf" + (++fileIqs));
        child.setAttribute("xmlns", FILES);
        iq.addChild(child);
        return iq;
    }
    /** The file service's reply element of the name (session, ready, progress...), or null. */
    private static XmlElement fileReply(XmlElement iq, String name) {
        XmlElement child = iq.getChild(name);
        return child != null && FILES.equals(child.getAttribute("xmlns")) ? child : null;
    }
    /** The update the services offer (version at URL url), shown over the settings menu. */
    protected void offerUpdate(String url, String version) {
        showDialog(78, null, getString((short) 429), getString((short) 586) + ": " + version + "\n" + url,
                (ValueListener) (currentScreen instanceof RosterActionScreen ? dialogParent : currentScreen)); // not the wait dialog it replaces
    }
    /**
     * A chat message or chat state (XEP-0085: 11 active .. 15 gone, -1 none) of a contact: on its tab
     * when the chat screen is open (a new tab with "new message from" otherwise), else kept until
     * a chat is opened.
     */
    protected void onChatMessage(RosterItem item, String body, String stamp, int state) {
        boolean hasBody = body != null && body.length() > 0;
        if (chatScreen == null || !ChatScreen.isOpen()) {
            if (hasBody) {
                synchronized (pendingChats) {
                    pendingChats.addElement(new Object[] { item, body, stamp });
                }
            }
            return;
        }
        if (state != -1 && chatScreen.hasConversation(item)) {
            chatScreen.onChatState(item, state);
        }
        if (hasBody) {
            chatScreen.addMessage(item, item.getDisplayName(), body, stamp);
        }
        if (currentScreen == chatScreen) {
            chatScreen.refreshView();
        }
        redraw();
    }
    /** Nothing came in for too long (ConnectionWatchdog): the connection is closed and made again. */
    protected void onConnectionTimeout() {
        lastActivityTime = 0;
        resetSession();
        showScreen(2, true, (short) 2);
    }
    /** The authorization form was answered (Accept or Deny): the next request, or back. */
    protected void onFormResult(int mode, int index) {
        if (shownRequest != null) {
            removeRequest(shownRequest.jid);
            shownRequest = null;
        }
        goBack();
        if (currentScreen instanceof RosterScreen2) {
            currentScreen.reset(); // the notification centre lists the requests still waiting
        }
        if (requests.size() > 0) {
            openRequest(1, (RosterItem) requests.elementAt(0), true);
        }
    }
    /** A message of an occupant item in the room (or group conversation) session, on its tab. */
    protected void onGroupMessage(Object session, RosterItem item, String body, String stamp) {
        if (chatScreen == null || !ChatScreen.isOpen() || body == null || body.length() == 0) {
            return;
        }
        chatScreen.addMessage(session, item.getDisplayName(), body, stamp);
        if (currentScreen == chatScreen) {
            chatScreen.refreshView();
        }
        redraw();
    }
    /** A message of the room itself (no sender), as a line of the room's tab. */
    protected void onGroupNotice(Object session, String body) {
        if (chatScreen != null && ChatScreen.isOpen()) {
            chatScreen.addLines(session, "GROUP", body);
            redraw();
        }
    }
    /** No key for 4 s (IdleWatcher): the typing is over, nothing is being written any more. */
    protected void onIdle() {
        lastInputTime = 0;
        setComposing(false);
    }
    /**
     * An invitation; the client is already in its room. The conversation, named after the
     * inviter, waits under the notification icon (type 5) until it is opened (openActiveChats).
     */
    protected void onInvite(SessionInvite invite, RosterItem inviter) {
        RosterGroup group = new RosterGroup(invite.name);
        group.setGroupId(invite.sessionId);
        group.addItem(inviter);
        invites.addElement(group);
        if (counts == null) {
            counts = new int[8];
        }
        counts[4] = pendingCounts[4] = invites.size();
        notificationType = 5;
        redraw();
        showRequestIfHome(true);
    }
    /** The left soft key on a menu box shown as the application dialog: its selected row is chosen, as in handleKey. */
    protected void onLeftSoftKey() {
        handleKey(BaseScreen.leftKey, 0);
        getInstance().redraw();
    }
    /** The notification centre came on screen: it draws itself, the engine has nothing to add. */
    protected void onListShown() {
    }
    /** The first transport failed; the other one is tried next. */
    public static void onReconnect() {
        instance.showScreen(2, false, (short) 2);
    }
    /** The right soft key on a menu box shown as the application dialog: the box closes. */
    protected void onRightSoftKey() {
        open = false;
        getInstance().redraw();
    }
    /** Contacts suggested by contact: the AccountForm of the mode (6, accept suggested contacts 741). */
    protected void onRosterExchange(int mode, RosterItem contact, RosterItem[] items) {
        open(new AccountForm(mode, contact, items, (AppController) null));
    }
    /** A dialog whose listener is the controller itself (reading a folder 38, download done 53, notes, alerts) ends. */
    public void onSizeChanged(int index) {
        closeDialog();
    }
    public void onPositionChanged(int index) {
        closeDialog();
    }
    public void onFocusChanged(int index) {
        closeDialog();
    }
    /** Send file (753): the device's folders, from their roots, for the contacts chosen. */
    protected void browseFilesToSend() {
        RenderContext files = new RenderContext(0, null, true, selectedContacts);
        open(files);
        new FileBrowser(files).showRoots();
    }
    /** Accept (1) on the "says" dialog (5) of a buzz: the chat with its sender. */
    protected void openContact(RosterItem item) {
        selectObject(item);
        openChat();
    }
    /** AccountForm 1: the authorization request of the contact, answered through onFormResult. */
    protected void openRequest(int mode, RosterItem item, boolean offline) {
        shownRequest = item;
        open(new AccountForm(1, item, this, offline));
    }
    /** The one buzz waiting, opened from the contact list: the conversation with its sender. */
    protected void openConversation(int index, RosterItem item, String bookmark, AppController controller) {
        mainSelection = item;
        openChat();
    }
    /** Active chats (464): the chat screen with the conversations open, and those the user was invited to. */
    protected void openActiveChats() {
        if (chatScreen == null) {
            chatScreen = new ChatScreen();
        }
        open(chatScreen);
        for (; invites.size() > 0; invites.removeElementAt(0)) {
            chatScreen.onItemChanged(invites.elementAt(0));
        }
        if (counts != null && counts[4] > 0) {
            counts[4] = pendingCounts[4] = 0;
            notificationType = getPendingCount() > 0 && notificationType != 5 ? notificationType : -1;
        }
    }
    /** A text box titled title with the text (maxSize chars at most, constraints); the screen gets onText. */
    protected AppController openForm(Object owner, RosterGroupScreen screen, String title, String text, int maxSize, int constraints, boolean hasAction, Object actionLabel, Object deleteLabel, boolean hasDelete) {
        setCurrent(new InputTextBox(title, text, maxSize, constraints, this, null, screen, false, null, null, false));
        return null;
    }
    /**
     * Group chat (489) on a group, or Go to group chat (435): the conversation's tab. A new one is a
     * room (its groupId) at conference.<domain> that the user makes and opens at once (instant room);
     * the product's group service invites the group's members who can chat in groups.
     */
    protected void openGroupChat(RosterGroup rosterGroup) {
        if (chatScreen == null) {
            chatScreen = new ChatScreen();
        }
        Object tab = ChatScreen.isOpen() ? chatScreen.findByIdentifier(rosterGroup.title) : null;
        RosterGroup group = tab instanceof RosterGroup ? (RosterGroup) tab : new RosterGroup(rosterGroup.title);
        if (tab == null) {
            client.sendRoomPresence(group.groupId, getOwnJid(), true, null);
            client.sendInstantRoom(group.groupId);
            Vector members = Component.filterItems(rosterGroup.getItems(), true, new String[] { QuabedorClient.groupChatCapability }, true);
            String[] jids = new String[members.size()];
            for (int i = 0; i < jids.length; i++) {
                jids[i] = ((RosterItem) members.elementAt(i)).jid;
            }
            client.updateGroupMembers(group.groupId, jids);
        }
        open(chatScreen);
        chatScreen.onItemChanged(group);
        activeChat = group;
        redraw();
    }
    /** The group conversation in the room: a tab of the chat screen, or an invitation not opened yet; else null. */
    private RosterGroup findGroupChat(String room) {
        Object tab = chatScreen != null && ChatScreen.isOpen() ? chatScreen.findByName(room) : null;
        for (int i = 0; tab == null && i < invites.size(); i++) {
            if (((RosterGroup) invites.elementAt(i)).groupId.equals(room)) {
                tab = invites.elementAt(i);
            }
        }
        return tab instanceof RosterGroup ? (RosterGroup) tab : null;
    }
    /** Another occupant (nick = user name) comes into (2) or leaves (3) a group conversation's room: a member joins or leaves. */
    private void onGroupPresence(String from, int type) {
        RosterGroup group = findGroupChat(from.substring(0, from.indexOf('@')));
        String nick = from.substring(from.indexOf('/') + 1);
        if (group == null || nick.equalsIgnoreCase(getOwnUserName())) {
            return;
        }
        String jid = nick + "@" + getDomain();
        RosterItem member = null;
        for (int i = 0; member == null && i < group.getItemCount(); i++) {
            if (((RosterItem) group.getItems().elementAt(i)).matchesJid(jid)) {
                member = (RosterItem) group.getItems().elementAt(i);
            }
        }
        boolean known = member != null;
        if (member == null) {
            member = findRosterItem(jid);
        }
        if (member == null) {
            member = new RosterItem(jid, nick, null, null, 0, null);
        }
        boolean shown = ChatScreen.isOpen() && chatScreen.findByName(group.groupId) == group;
        if (type == 2 && !known) {
            if (shown) {
                chatScreen.addToRoom(group, member);
            } else {
                group.addItem(member);
            }
        } else if (type == 3 && known) {
            if (shown) {
                chatScreen.removeFromRoom(group, member);
            } else {
                group.removeItem(member);
            }
        }
        redraw();
    }
    /** The groups screen shows the group in the mode (1: its member picker). */
    protected void openGroup(int mode, RosterGroup group) {
        if (currentScreen instanceof RosterGroupScreen) {
            RosterGroupScreen screen = (RosterGroupScreen) currentScreen;
            screen.setSelected(group);
            screen.setMode(mode);
            screen.refreshScreen();
        }
    }
    /**
     * Fetches the profile of jid (null: the own one) from the services; onEvent opens it in the
     * EntryForm of the mode: 1 a contact's (EF 5), 5 own from the Me menu (EF 2), 6 own from the
     * settings (EF 10), 9 own (EF 9).
     */
    protected void openProfile(String jid, int mode) {
        client.setExtensionListener(this);
        showDialog(1, null, getString((short) 372), this);
        client.requestProfile(jid, String.valueOf(mode));
    }
    /** The notification centre (RosterScreen2) in the mode with the entry selected, over the contact list in place of the screens opened since. */
    protected void openNotificationCentre(int mode, AppController entry) {
        if (currentScreen instanceof RosterActionScreen) {
            ((RosterActionScreen) currentScreen).cancelTimer();
        }
        while (!history.empty() && !(history.peek() instanceof RosterScreen)) {
            history.pop();
        }
        currentScreen = null;
        open(new RosterScreen2(mode, entry, false));
    }
    /** The phone book (ContactsScreen 9, menu 122). */
    protected void openPhoneBook() {
        open(new ContactsScreen(9, getPhoneBookEntries()));
    }
    /** Back from that registration form (SettingsScreen 25): the contact list with Add contact (AccountForm mode = 2) over it again. */
    protected void openRoster(int mode, RosterItem item) {
        returnToMain();
        openScreen(mode, item);
    }
    public void openScreen(int screen) {
        if (screen == 27) {
            showSettingsMenu();
            return;
        }
        if (screen == 2) { // Back from a group's recipient notice (AccountForm 17-19, variant 1): the groups screen under it
            goBack();
        }
    }
    /** AccountForm screens: 2 add contact, 4 contact details / rename, 5 recommend contacts. */
    protected void openScreen(Object screen, Object data) {
        int mode = screen instanceof Integer ? ((Integer) screen).intValue() : -1;
        if ((mode == 2 || mode == 4 || mode == 5) && (data == null || data instanceof RosterItem)) {
            open(new AccountForm(mode, (RosterItem) data, (AppController) null));
            return;
        }
        if (mode == 12 || mode == 14) {
            // the SMS invitation: a typed number (12) or the numbers picked (14, String[])
            open(new AccountForm(mode, data));
            return;
        }
        if (mode == 21) {
            // the e-mail page (SettingsScreen 21) with the address kept on the server
            open(new SettingsScreen(21, data));
            return;
        }
        if (data instanceof Integer) {
            // the profile of screen (null: the own one) in the mode data, as openProfile
            openProfile((String) screen, ((Integer) data).intValue());
        }
    }
    protected void openSettings(int mode) {
        open(new SettingsScreen2(mode));
    }
    /** The phone book's numbers to pick for an invitation (ContactsScreen 8). */
    protected void openNumberPicker(int mode, AppController[] contacts) {
        open(new ContactsScreen(mode, contacts));
    }
    /** Settings > Quick texts (490): the list to manage them (ListScreen mode = 1). */
    protected void openTemplates(int mode, StatusListener listener) {
        open(new ListScreen(mode, listener));
    }
    /** Call (482) for the contacts recipients: a voice message recorded for them (VoiceRecorder). */
    protected void callContacts(RosterItem[] recipients) {
        callRecipients = recipients;
        new VoiceRecorder(recipients).ask();
    }
    /** The file manager in the state (51 the stored files' types, 30 the camera...) with the entry. */
    protected void openFileManager(int state, AppController entry) {
        open(new RenderContext(state, entry));
    }
    /** One notification entry (RosterContactScreen mode: 1 message, 3 buzz), straight from the contact list (standalone: back goes home). */
    protected void openNotification(int mode, AppController entry, boolean standalone) {
        open(new RosterContactScreen(mode, entry, standalone));
    }
    /** One notification entry (RosterContactScreen mode) chosen in the notification centre in mode parentMode. */
    protected void openNotification(int mode, AppController entry, int parentMode) {
        open(new RosterContactScreen(mode, entry, parentMode));
    }
    public static String[] parseAdminList(IqStanza iq) {
        return roomNicks(iq.getQuery(), "admin", "item");
    }
    public static String[] parseBanList(IqStanza iq) {
        return roomNicks(iq.getQuery(), null, "item");
    }
    /** The country list: names into names, their codes (cc) into codes. */
    public static void parseCountries(IqStanza iq, Vector names, Vector codes) {
        Vector countries = serviceReply(iq, "countries", "quabedor:countries").getChildrenNamed("country");
        for (int i = 0; countries != null && i < countries.size(); i++) {
            XmlElement country = (XmlElement) countries.elementAt(i);
            names.addElement(country.getText());
            codes.addElement(country.getAttribute("cc"));
        }
    }
    /** The invitation languages as String[]{code, name}: <language code='eng'>English</language>. */
    public static Vector parseLanguages(IqStanza iq) {
        Vector list = new Vector();
        Vector items = serviceReply(iq, "languages", "quabedor:invite").getChildrenNamed("language");
        for (int i = 0; items != null && i < items.size(); i++) {
            XmlElement item = (XmlElement) items.elementAt(i);
            list.addElement(new String[] { item.getAttribute("code"), item.getText() });
        }
        return list;
    }
    public static String[] parseMemberList(IqStanza iq) {
        return roomNicks(iq.getQuery(), "member", "item");
    }
    /**
     * A received or sent text as a chat line: its fragments are texts and emoticons (Integer: the
     * emoticon's index, drawn as its image); type 2 when it has emoticons, else 1 (plain text).
     */
    public static AppController parseMessage(String text) {
        AppController line = new AppController(text, Boolean.FALSE);
        line.type = 1;
        line.fragments = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (int k = 0; k < EMOTICON_CODES.length; k++) {
                if (text.startsWith(EMOTICON_CODES[k], i)) {
                    if (i > start) {
                        line.fragments.addElement(text.substring(start, i));
                    }
                    line.fragments.addElement(new Integer(k));
                    line.type = 2;
                    i += EMOTICON_CODES[k].length() - 1;
                    start = i + 1;
                    break;
                }
            }
        }
        if (start < text.length()) {
            line.fragments.addElement(text.substring(start));
        }
        return line;
    }
    public static String[] parseOccupantNicks(IqStanza iq) {
        return roomNicks(roomReply(iq), null, "occupant");
    }
    public static String[] parseParticipantList(IqStanza iq) {
        return roomNicks(iq.getQuery(), null, "item");
    }
    /** The rooms of a directory page (at most limit): name, occupants (priority), maximum (count), locked (statusSet). */
    public static Vector parseRoomList(IqStanza iq, int limit) {
        Vector rooms = new Vector(limit);
        Vector items = roomReply(iq).getChildrenNamed("room"); // null when the page is empty
        for (int i = 0; items != null && i < items.size() && i < limit; i++) {
            XmlElement item = (XmlElement) items.elementAt(i);
            ContactEntry room = new ContactEntry(item.getAttribute("name"));
            room.setPriority(Component.parseInt(item.getAttribute("users"), 0));
            room.setCount(Component.parseInt(item.getAttribute("max"), 0));
            room.statusSet = "1".equals(item.getAttribute("locked"));
            rooms.addElement(room);
        }
        return rooms;
    }
    /** Insert smiley (19) in the text box shown: the smiley picker (MenuScreen mode = 1) over it. */
    protected void openSmileyPicker(int mode) {
        languageSelector = (InputTextBox) shown;
        MenuScreen picker = new MenuScreen(mode);
        picker.reset();
        showScreen(picker);
    }
    public static void persistProfile() {
        AppController p = getSavedProfile();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(p.countryCode == null ? "" : p.countryCode);
            out.writeUTF(p.countryName == null ? "" : p.countryName);
            writeRecord("NCountry", bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** The contact is about to be removed from the server roster: it leaves the lists now. */
    public static void prepareDelete(RosterItem item) {
        synchronized (rosterListeners) {
            RosterItem[] old = roster == null ? new RosterItem[0] : roster;
            Vector kept = new Vector(old.length);
            for (int i = 0; i < old.length; i++) {
                if (old[i] != item && !old[i].jid.equals(item.jid)) {
                    kept.addElement(old[i]);
                }
            }
            RosterItem[] made = new RosterItem[kept.size()];
            kept.copyInto(made);
            roster = made;
        }
    }
    /** The recipients of the voice message about to be recorded (a group's online members). */
    protected void prepareItems(RosterItem[] recipients) {
        callRecipients = recipients;
    }
    protected void queryRegistration(String jid) {
        client.sendRegister(jid);
    }

    /** Back to the screen under an open dialog, and a repaint. */
    public void refreshScreen() {
        closeDialog();
        redraw();
    }
    /** The connection type chosen in the connection dialog (8-10) is kept in the settings config; with connect the connection opens with it, as at login. */
    protected void refresh(AppController config, boolean connect) {
        saveSettings();
        if (connect) {
            showScreen(1, true, (short) 2);
        }
    }
    protected void register(String jid, String userName, String password) {
        client.sendRegister(jid, userName, password);
    }
    /** The networks whose gateway (<net>.<domain>) is in the roster: those the user is registered with. */
    public static void reloadServices() {
        Vector services = getRegisteredServices();
        services.removeAllElements();
        RosterItem[] items = roster == null ? new RosterItem[0] : roster;
        for (int i = 0; i < items.length; i++) {
            String jid = items[i].jid;
            if (jid.indexOf('@') == -1 && jid.endsWith("." + getDomain())) {
                services.addElement(jid.substring(0, jid.indexOf('.')));
            }
        }
    }
    public static void reloadSettings() {
        saveSettings();
        // the fonts are read again from the settings (BaseScreen.setReady(false) before this call):
        // every screen kept for going back lays itself out again when shown
        if (instance != null) {
            for (int i = 0; i < instance.history.size(); i++) {
                Object screen = instance.history.elementAt(i);
                if (screen instanceof RosterScreen) {
                    ((RosterScreen) screen).setActive(false);
                }
            }
        }
    }
    protected void removeColor(int index) {
    }
    /** A notification's text body forwarded to the contact jid, as a message. */
    protected void forwardText(String jid, String body) {
        client.sendMessage(jid, body);
    }
    /** The groups are made from the roster (makePages): a group shown alone stays among them when it is contacted. */
    protected void removeItem(Page group) {
    }
    public static void removeRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }
    /** The room entry was left (no longer enabled): it stays among the rooms visited, kept so. */
    public static void removeRoom(ContactEntry entry) {
        saveRooms();
    }
    protected void removeRoom(String name) {
        client.cancelRoom(name);
    }
    /** The account's information: the own profile (EntryForm 9, whose Back is goBack). */
    protected void requestAccountInfo() {
        openProfile(null, 9);
    }
    protected void requestAdminList(String room) {
        client.sendRoomAdmin(room, "mla", null, null, "participant", null);
    }
    protected void requestBanList(String room) {
        client.sendRoomAdmin(room, "mlb", null, null, "participant", null);
    }
    protected void requestCountries(String region) {
        client.requestCountries(region);
    }
    protected void requestEmail() {
        client.requestEmail();
    }
    protected void requestMemberList(String room) {
        client.sendRoomAdmin(room, "mlm", null, null, "participant", null);
    }
    protected void requestOccupants(String room) {
        client.sendOccupantQuery(room);
    }
    protected void requestParticipantList(String room) {
        client.sendRoomAdmin(room, "mlp", null, null, "participant", null);
    }
    protected void requestUpload(String kind, String request) {
        client.requestUpload(kind, request);
    }
    protected void requestVerification(String code, String number) {
        client.requestVerification(getOwnJid(), code, number);
    }
    protected void requestVoiceMessage(String messageId) {
        client.requestVoiceMessage(messageId);
    }
    /** The login stalled while binding the resource: the session starts over on a new connection. */
    public static void resetConnection() {
        resetSession();
        instance.connect();
    }
    public static void resetLogin() {
        // the settings and language screens are left behind: home is the only screen after a new pack
        if (instance != null) {
            instance.clearPanels();
        }
    }
    /** The phone number was removed on the server. */
    protected void clearPhoneNumber() {
        getProfile().phoneRegistered = false;
        getProfile().phoneNumber = "";
    }
    /** Back from the text box to the screen set by setReturnScreen. */
    protected void restoreScreen() {
        if (returnScreen != null) {
            showScreen(returnScreen);
            returnScreen = null;
        }
    }
    /** The login tried again, counted, with the connecting status. */
    public static void retryConnection() {
        QuabedorClient.nextAttempt();
        instance.showScreen(1, true, (short) 2);
    }
    /** Back to the contact list, leaving the screens opened over it. */
    protected void returnToMain() {
        closeDialog();
        while (history.size() > 1 && !(history.peek() instanceof RosterScreen)) {
            history.pop();
        }
        goBack();
    }

    /** Keeps a quick text: a new one ("" id) is added last, an edited one replaces its old text; the settings (item the instance, RosterActionScreen's start dialogs) are saved (saveSettings). */
    public static void save(AppController item) {
        if (item == instance) {
            saveSettings();
            return;
        }
        Vector items = loadItems() == null ? new Vector() : loadItems();
        if (item.id.length() == 0) {
            items.addElement(item);
        } else {
            items.setElementAt(item, Integer.parseInt(item.id));
        }
        storeItems(items);
    }
    /** Roster sets, one per contact (RFC 6121): JID jids[i], name names[i], groups[i] (null: none). */
    protected void save(String[] jids, String[] names, String[][] groups) {
        if (client == null) {
            return;
        }
        for (int i = 0; i < jids.length; i++) {
            client.updateRosterEntry(jids[i], names[i], 0, groups[i]);
        }
    }
    /** Vibrates for the given milliseconds (alert vibration and its preview). */
    protected void vibrate(int duration) {
        lcdDisplay.vibrate(duration);
    }
    /** The contact jid becomes the selection the contact menu acts on. */
    protected void selectContact(String jid) {
        mainSelection = findRosterItem(jid);
    }
    /** The group or contact chosen on the contact list, which the actions of its popup act on. */
    protected void selectObject(Object object) {
        mainSelection = object;
    }
    protected void sendBuzz(String jid, String text, String type) {
        client.sendBuzz(jid, text, type);
    }
    /** The buzz request to the product's buzz service: contact, text (label), "chat" or "message". */
    public static XmlElement createBuzz(String jid, String text, String type) {
        XmlElement buzz = new XmlElement("buzz");
        buzz.setAttribute("to", jid);
        buzz.setAttribute("type", type);
        buzz.appendText(text);
        return serviceIq("set", "NBuzz", buzz, "quabedor:buzz");
    }
    /** A chat message (body or null) with chat state chatState (XEP-0085) to the contact. */
    protected void sendChatMessage(RosterItem contact, String body, int chatState, boolean force) {
        if (client != null) {
            client.sendChatMessage(contact, body, chatState, force);
        }
    }
    protected void sendGroupMessage(String room, String body) {
        client.sendGroupMessage(room, body);
    }
    protected void sendPart(String kind, String data, String number, String upload) {
        client.sendUploadPart(kind, data, number, upload);
    }
    protected void sendPhoneRequest(String type, String number, Object extra, String code) {
        client.sendPhoneRequest(type, number, code);
    }
    protected void sendPresence(int type, String to, String priority, int mode, String show, String status) {
        client.sendPresence(type, to, priority, mode, show, status);
    }
    /** A roster set of the contact (action 0) or its removal (action 4). */
    protected void sendRequest(String jid, String name, int action, String[] groups) {
        client.updateRosterEntry(jid, name, action, groups);
    }
    protected void setActiveChat(Object chat) {
        activeChat = chat;
        if (chatScreen != null && currentScreen instanceof ListScreen) {
            showScreen(chatScreen); // a quick text was picked (menu 1): the chat shows again
        }
    }
    protected void setAudioEncoding(String encoding) {
        audioEncoding = encoding;
    }
    /** Record again (473) on the clip to send (state 40): it is dropped and the same recipients' recording starts anew. */
    protected void recordAgain() {
        goBack();
        callContacts(callRecipients);
    }
    /** The status canvas's throbber runs (true) or stops. */
    public static void setBusy(boolean busy) {
        if (instance.statusCanvas != null) {
            instance.statusCanvas.setAnimating(busy);
        }
    }

    /** The stored files of the type chosen (typeName) are asked for; the contact list's onEvent shows them (state 20, 21). */
    protected void requestStoredFiles(ChatListener listener) {
        client.setExtensionListener(RosterScreen.getInstance());
        client.requestFileList(typeName);
    }
    public static void setComposing(boolean writing) {
        composing = writing;
    }
    /** Sets the connected flag (the contact list's connection icon) and draws the screen again. */
    protected void setConnected(boolean online) {
        connected = online;
        redraw();
    }
    public static void setCurrentRoom(RosterGroup room) {
        currentRoom = room;
    }
    protected void setPlaybackDelay(long delay) {
        playbackDelay = delay;
    }
    protected void setEmail(String address) {
        client.setEmail(address);
    }

    protected void setListener(ResultListener listener) {
        client.setExtensionListener(listener);
    }
    public static void setNickname(String nickname) {
        getProfile().nickname = nickname;
    }
    public static void setParts(AppController owner, Vector parts) {
        owner.uploadParts = parts;
    }
    /** The location request (97) to the contact's resource jid; the answer comes to the contact list. */
    protected void requestLocation(String jid) {
        client.requestLocation(jid);
    }
    protected void setPreference(String name, String value) {
        client.sendPreference(name, value);
    }
    /** Stores a preference of the user (e.g. allowbuzz True/False) with the product's services. */
    public static XmlElement createPreference(String name, String value) {
        XmlElement query = new XmlElement("query");
        XmlElement pref = new XmlElement("pref");
        pref.setAttribute("name", name);
        pref.appendText(value);
        query.addChild(pref);
        return serviceIq("set", "NPref", query, "quabedor:preferences");
    }
    /** The own profile shown and edited in the settings; the login profile is apart from it. */
    public static void setProfile(AppController p) {
        activeProfile = p;
    }
    /** Marks the entry of the type with the id read or unread. */
    public static void setRead(int type, String id, boolean read) {
        Vector list = notices[type];
        for (int i = 0; list != null && i < list.size(); i++) {
            if (((AppController) list.elementAt(i)).id.equals(id)) {
                setRead((AppController) list.elementAt(i), read);
            }
        }
    }
    protected void setReturnScreen(BaseScreen screen) {
        returnScreen = screen;
    }
    protected void setRoomPassword(String room, String password) {
        client.setRoomPassword(room, password);
    }
    /** The contacts a file goes to (Send file, 753): items, or with null the contact chosen on the list (selectObject). */
    protected void setRosterItems(RosterItem[] items) {
        selectedContacts = items != null ? items : mainSelection instanceof RosterItem ? new RosterItem[] {(RosterItem) mainSelection} : null;
    }
    public static void setSavedProfile(AppController profile) {
        activeProfile = profile;
        persistProfile();
    }
    /** Account screen n (AccountScreen 2 to 7) in place of the status canvas, which stops. */
    public void setScreen(int accountScreen) {
        stopStatusCanvas();
        showScreen(accountScreen);
    }

    private void stopStatusCanvas() {
        if (statusCanvas != null) {
            statusCanvas.setAnimating(false);
            statusCanvas.cancelTimeout();
        }
    }
    protected void setSelectedContacts(RosterItem[] contacts) {
        selectedContacts = contacts;
    }
    protected void setSelection(Object selection) {
        // the notification chosen in the quick menu; a request opens by itself
    }
    protected void setShown(boolean visible) {
        // the contact list shown again with its pages (after showHome)
        if (visible) {
            redraw();
        }
    }
    /** Sets the own status and tells the contacts. */
    public static void setState(int status) {
        profile.type = status;
        profile.index = status;
        instance.sendStartPresence();
    }
    /** The connection test's answer: the direct connection works (1, 0): the login goes on; it failed and HTTP is tried (2, 0), works (2, 1) or fails too (2, 2): the question 9 or 10 how to connect. */
    protected void setState(int transport, int outcome) {
        if (transport == 1) {
            client.startReconnect();
            return;
        }
        statusCanvasDone();
        closeDialog();
        if (outcome > 0) {
            showDialog(outcome == 1 ? 9 : 10, null, null, null);
        }
    }
    public static void setStatus(String text) {
        getProfile().statusText = text;
    }
    /** The upload about to start: its id (the request id) and the progress dialog's gauge. */
    protected void setTarget(String request, RosterItem[] recipients) {
        uploadId = request;
        partNumber = 0;
        acceptedParts = 0;
        avatar = avatarMode;
        progress = getProgressBar();
    }
    /** A presence of the type to jid (a request declined: 8 unsubscribed, then 6 unsubscribe); declined, it is no longer pending. */
    protected void sendSubscription(int type, String jid, String priority, int mode) {
        client.sendPresence(type, jid, priority, mode);
        if (type == 8) {
            removeRequest(jid);
        }
    }
    /** Add contact on a network with no account yet (AccountForm 3, Yes): its registration form (SettingsScreen 25, network the network). */
    protected void showRegistrationForm(int mode, Object network) {
        open(new SettingsScreen(mode, network));
    }
    /** A dialog of the type (a progress dialog: 51 file, 52 voice message, 77 avatar, 67 fetch...; 76 the Invisible notice) whose answer or Cancel goes to the listener. */
    public void showAlert(int type, ValueListener listener) {
        showDialog(type, null, null, listener);
    }
    /** The login gave up: the failure screen, as when no connection could be opened. */
    public static void showConnectionFailure() {
        instance.onConnectFailed();
    }
    /** The file manager in the state (32 the camera, 20/21 stored files...) over the entries for the contacts; clip a recorded clip of duration. */
    protected void showFileManager(int state, Vector entries, boolean readOnly, RosterItem[] contacts, byte[] clip, long duration) {
        RenderContext files = new RenderContext(state, entries, readOnly, contacts);
        if (clip != null) {
            files.setMediaData(clip);
            files.setRecordingLength(duration);
        }
        open(files);
    }
    /** A group conversation's contacts (AccountForm): 10 its members, 11 the contacts to invite. */
    protected void showContactPicker(int mode, Object item, RosterItem[] contacts) {
        open(new AccountForm(mode, (RosterItem) item, contacts, (AppController) null));
    }
    /** The chat screen with the room's tab (the wait dialog closed). */
    protected void showContact(ContactEntry room) {
        closeDialog();
        if (chatScreen == null) {
            chatScreen = new ChatScreen();
        }
        open(chatScreen);
        chatScreen.onItemChanged(room);
        activeChat = room;
        redraw();
    }
    /** A note over the current screen that closes on OK or by itself (dialog 2); the flags change nothing. */
    public void showError(String text, boolean error, boolean urgent) {
        showDialog(2, null, text, this);
    }
    /** The notification centre in the mode again, in place of the notification shown. */
    protected void showFallback(int mode) {
        openNotificationCentre(mode, null);
    }
    /** A line in the conversation with the chat entry's contact (a file or voice message sent). */
    public static void addStatusLine(int type, AppController chat, String text) {
        if (instance.chatScreen != null) {
            RosterItem item = findRosterItem(chat.userJid);
            instance.chatScreen.addLines(item != null ? item : new RosterItem(chat.userJid, chat.displayName, null, null, 0, null), "STATUS", text);
        }
    }
    /** A part was acknowledged: the upload thread goes on. */
    protected void partAccepted() {
        synchronized (uploadParts) {
            acceptedParts++;
            uploadParts.notify();
        }
    }
    protected void showForm(int form) {
        if (form == 27) {
            showSettingsMenu();
            return;
        }
        if (form == 24) {
            // the server's notification text, with OK
            showDialog(3, null, getStatusView().statusText, this);
        }
    }
    /** A quick text's text box (ListScreen 1); its onText goes back to the list (goBack). */
    protected void showForm(Object field, ListScreen listener, String title, String text, int maxSize, int constraints, boolean hasActionCommand, Object actionLabel, Object deleteLabel, boolean hasDeleteCommand) {
        history.push(currentScreen);
        setCurrent(new InputTextBox(title, text, maxSize, constraints, this, (InputField) field, listener, hasActionCommand, (String) actionLabel, (String) deleteLabel, hasDeleteCommand));
    }
    /** The contact list, the home of a session. */
    public void showHome() {
        statusCanvasDone();
        RosterScreen home = RosterScreen.getInstance();
        // the contact list lays itself out again (its title, list and menu) from the new roster
        home.setActive(false);
        showScreen(home);
        // the contact list hears the server's IQs (notifications, errors, item lists: RosterScreen.onEvent)
        client.setExtensionListener(home);
    }
    /** The stored files (state 20, 21) in place of the type choice they were asked from, or the camera (30). */
    protected void showItems(int state, Vector entries, boolean readOnly, RosterItem[] contacts, byte[] clip, long duration) {
        BaseScreen types = currentScreen;
        showFileManager(state, entries, readOnly, contacts, clip, duration);
        if (types instanceof RenderContext) {
            history.removeElement(types);
        }
    }
    /** The phone's address book read (ContactAction) as a checklist to import (invite: for an invitation). */
    protected void showList(AppController[] contacts, boolean invite) {
        closeDialog();
        open(new ContactsScreen(contacts, invite));
    }
    /** The notification centre (RosterScreen2) in the mode: 1 messages, 2 sent, 3 buzzes, 5 requests, 7 voice messages, 8 all. */
    protected void showMenu(Object mode) {
        if (!(mode instanceof Integer)) {
            // new notifications (RosterScreen.onIndexChanged): their count is drawn again
            redraw();
            return;
        }
        navigate(((Integer) mode).intValue(), false);
    }
    /** The contacts to pick (AccountForm mode: 17 send a file, 18 a photo, 19 call); variant = 1: back goes to the groups. */
    protected void pickContacts(int mode, int variant) {
        open(new AccountForm(mode, variant));
    }
    /** A notice the server sent as an error message (a priority one): its text in the dialog. */
    protected void showNotice(String text) {
        showError(text, false, false);
    }
    /**
     * Account screen n again (in place of the status canvas, which stops) with a notice in red:
     * place 0 under the user name, 1 under the captcha code.
     */
    public void showNotice(int accountScreen, String notice, short place) {
        stopStatusCanvas();
        AccountScreen screen = new AccountScreen(accountScreen);
        screen.setNotice(notice);
        screen.setNoticePlace(place);
        open(screen);
    }
    /** Brings the status canvas to the front again. */
    public void showOverlay() {
        if (statusCanvas != null) {
            setCurrent(statusCanvas);
            statusCanvas.repaint();
        }
    }
    /** Opens the groups screen (RosterGroupScreen in the mode: 2 the list of groups). */
    protected void showGroups(int mode) {
        open(new RosterGroupScreen(mode));
    }
    protected void showScreenPage(int mode, int subMode) {
        open(new SettingsScreen2(mode, subMode));
    }
    /** Makes the screen the current one without showing it, while the status canvas shows. */
    public void showScreen(BaseScreen screen, boolean keep) {
        currentScreen = screen;
    }
    /**
     * The quick texts to pick one from (ListScreen mode = 2), over the chat or its text box; the
     * listener gets the text picked (or null) and shows its screen again.
     */
    protected void showScreen(int mode, Object listener) {
        if (mode == 76) {   // the first switch to Invisible: its notice (RosterActionScreen 76), Yes goes to listener
            showDialog(76, null, null, (ValueListener) listener);
            return;
        }
        ListScreen picker = new ListScreen(mode, (StatusListener) listener);
        picker.reset();
        showScreen(picker);
    }
    /** The chat room screen in the state (9 my rooms, 1 browse, 5 search, 2/3 create). */
    protected void showChatRooms(int state) {
        open(new ChatRoomScreen(state));
    }
    /** The file manager in the state (0 the folders entries, 30 the camera) for the contacts picked; with mode = 1 it leaves past the picker (goBackTo). */
    protected void showSelection(int state, Vector entries, boolean readOnly, RosterItem[] contacts, int mode) {
        open(new RenderContext(state, entries, readOnly, contacts, mode));
    }
    /**
     * The chat's text box (title, text, at most maxSize characters); OK/Cancel go to listener.onText;
     * Templates (92, hasActionCommand) inserts a quick text, Insert smiley (19, hasDeleteCommand) an emoticon's code.
     */
    protected void showTextInput(Object field, ChatScreen listener, String title, Object text, int maxSize, int constraints, boolean hasActionCommand, Object actionLabel, Object deleteLabel, boolean hasDeleteCommand) {
        setCurrent(new InputTextBox(title, (String) text, maxSize, constraints, this, null, listener, hasActionCommand, (String) actionLabel, (String) deleteLabel, hasDeleteCommand));
    }
    /** The notification entry shown in RosterContactScreen mode is deleted (confirmation 506 answered Yes). */
    public static void deleteShownEntry(int mode, AppController entry) {
        deleteEntry(entry.type, entry);
    }
    /** A message came in (2 a chat or group conversation, 3 a message): its alert, as Settings > Notifications sets it. */
    protected void signalEvent(int type) {
        if (type == 2) {
            instance.playAlert("chat", instance.chatCount, instance.chatTimeout);
        } else {
            instance.playAlert("message", instance.messageCount, instance.messageTimeout);
        }
    }
    /** The rooms joined (the joined-room store's count). */
    protected int countJoinedRooms() {
        return rooms.countUnread();
    }
    /** The map image is being fetched: a wait dialog over the map screen. */
    protected synchronized void startLoading() {
        showDialog(1, null, getString((short) 372), this);
    }
    /** The room being created or joined (with its password in the status text), until the directory answers. */
    public static void setJoiningRoom(ContactEntry room) {
        joiningRoom = room;
    }
    protected void submitProfile(ProfileData data, int mode) {
        client.setExtensionListener(this);
        showDialog(1, null, getString((short) 412), this);
        client.sendProfile(data, mode);
    }
    /** A copy of the entries for a list to show (the store keeps its own), or null when there are none. */
    public static Vector toVector(Vector entries) {
        if (entries == null || entries.size() == 0) {
            return null;
        }
        Vector copy = new Vector();
        synchronized (notices) {
            for (int i = 0; i < entries.size(); i++) {
                copy.addElement(entries.elementAt(i));
            }
        }
        return copy;
    }
    /** Removes the registration at the gateway jid, and the gateway from the roster (XEP-0100). */
    protected void unregister(String jid) {
        client.sendRegister(jid, null, null);
        client.updateRosterEntry(jid, null, 4, null);
    }
    /** A contact's name changed here: the lists show it at once (the roster push confirms it). */
    public static void updateContact(RosterItem contact) {
        storeItem(contact);
        notifyRosterListeners(null, null, 8);
    }
    /** A contact's nickname changed (already stored): the lists show it. */
    protected void update(RosterItem item) {
        notifyRosterListeners(null, null, 8);
        redraw();
    }
    /** All parts were taken: the thread ends (finishUpload has closed the progress dialog). */
    protected void uploadFinished() {
        uploader.stopRunning();
    }
    /**
     * The lines, at most maxWidth pixels wide in font, of a chat line with emoticons (parseMessage):
     * words (with their space) and emoticons go on a line while they fit; a line break starts a
     * new line; a word wider than a line is cut.
     */
    protected AppController[] wrap(Font font, int maxWidth) {
        Vector lines = new Vector();
        AppController line = null;
        int x = maxWidth + 1; // no line yet: the first part opens one
        for (int i = 0; i < fragments.size(); i++) {
            Vector parts = new Vector();
            if (isImage(i)) {
                parts.addElement(fragments.elementAt(i));
            } else {
                String text = (String) fragments.elementAt(i);
                for (int start = 0, end; start < text.length(); start = end + 1) {
                    end = start;
                    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                        end++;
                    }
                    String word = text.substring(start, Math.min(end + 1, text.length()));
                    if (font.stringWidth(word.trim()) > maxWidth) {
                        String[] cut = Component.wrapText(word, font, maxWidth, maxWidth, false);
                        for (int j = 0; j < cut.length; j++) {
                            parts.addElement(cut[j]);
                        }
                    } else {
                        parts.addElement(word);
                    }
                }
            }
            for (int j = 0; j < parts.size(); j++) {
                Object part = parts.elementAt(j);
                boolean lineBreak = part instanceof String && ((String) part).endsWith("\n");
                int w = part instanceof Integer ? getEmoticonWidth() : font.stringWidth(((String) part).trim());
                if (x + w > maxWidth) {
                    line = new AppController(null, Boolean.FALSE);
                    line.fragments = new Vector();
                    lines.addElement(line);
                    x = 0;
                }
                line.fragments.addElement(lineBreak ? ((String) part).trim() : part);
                x = lineBreak ? maxWidth + 1 : x + (part instanceof Integer ? w : font.stringWidth((String) part));
            }
        }
        AppController[] wrapped = new AppController[lines.size()];
        lines.copyInto(wrapped);
        return wrapped;
    }
    /** A roster item's chat entry (RosterItem.initHelper), as (0, jid, name, null, true). */
    public AppController(Object item) {
        this(new Integer(0), ((RosterItem) item).jid, ((RosterItem) item).getDisplayName(), null, Boolean.TRUE);
    }
    /** A chat line (text, false): the text of one wrapped line or of a sender/notice line. */
    public AppController(Object text, Object flag) {
        this.text = (String) text;
    }
    /** The type-ahead find bar (kind, font, soft-key height, its screen listening as StatusListener2), as the 4-int form. */
    public AppController(Object key, Object name, Object values, Object extra) {
        if (values instanceof String[]) {
            // a phone book entry (first name, last name, numbers, their types)
            firstName = (String) key;
            lastName = (String) name;
            numbers = (String[]) values;
            numberTypes = (int[]) extra;
            return;
        }
        if (name instanceof String) {
            // a quick text (its place in the store, "" while new; its text; false, false)
            id = (String) key;
            label = text = (String) name;
            return;
        }
        findBar = new CodeEntryBar(((Integer) key).intValue(), 30, (StatusListener2) extra);
        ((BaseScreen) extra).popup = this;
    }
    /** A chat entry (0, jid, name, null, true), or a file entry (name, isFolder, null, size as a decimal string, caption). */
    public AppController(Object key, Object jid, Object name, Object sizeText, Object caption) {
        if (key instanceof Integer) {
            userJid = (String) jid;
            displayName = (String) name;
        } else {
            id = (String) key;
            size = Long.parseLong((String) sizeText);
            description = (String) caption;
        }
    }
    /** The colour allocator of the chat tabs (getColor). */
    public AppController(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth, boolean seventh) {
    }
    /** A menu item whose icon is a base icon with a mark drawn over it at (dx, dy). */
    public AppController(int commandId, String label, Image base, Image mark, int dx, int dy, boolean enabled, boolean hasSubmenu) {
        this(commandId, label, base, enabled, hasSubmenu);
        if (base != null && mark != null) {
            Image both = Image.createImage(base.getWidth(), base.getHeight());
            Graphics g = both.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, base.getWidth(), base.getHeight());
            g.drawImage(base, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mark, dx, dy, Graphics.TOP | Graphics.LEFT);
            this.icon = both;
        }
    }

    /** A menu item without an icon in a box whose other items have icons iconSize wide. */
    public AppController(int commandId, String label, int iconSize, boolean enabled, boolean hasSubmenu) {
        this(commandId, label, null, enabled, hasSubmenu);
    }
}
