package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class Component {
    /** Left edge; also read as baseX. */
    public int x;
    public int baseX;
    /** Top edge, set by the screen on every paint. */
    public int y;
    public int anchor;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /** Right edge of the area the item may use; also read as availableWidth. */
    public int width;
    public int availableWidth;
    public int contentWidth;
    public int preferredWidth;
    public int height;
    public int itemHeight;
    public int contentHeight;
    /** The screen that holds the item. */
    public BaseScreen screen;
    /** The display engine, which opens the text box for editable items. */
    public AppController textEditor;
    /** True while the item has the cursor. */
    public boolean highlighted;
    public boolean focusable = true;
    private int index;

    private static ResultListener2 resultListener;
    private static HttpConnection connection;

    private static final int CAPTCHA = 0;
    private static final int ACCOUNT = 1;
    private static final int PASSWORD = 2;
    private static final Random random = new Random();
    /** Names the captcha drawn for this phone, so that the server checks the code against it. */
    private static String captchaId;

    /** The rows shown: RosterGroup headers and RosterItems; null in every other kind of Component. */
    private Object[] listRows;
    private int listFocus = -1;
    private int listRowHeight;
    /** The height the screen gives the list when nothing covers part of it. */
    private int listFullHeight;
    private static Image listGroupIcon;
    private static Image listAllIcon;
    private static Image listAwayIcon;
    private static Image listBusyIcon;
    private static Hashtable listOfflineIcons = new Hashtable();
    public String allowBuzzValue;

    public int baseY;
    public boolean busy;
    public int centerX;
    public int contentOffset;
    public String displayText;
    public String id;
    /** Runs KeepAliveTask and RetryTask; made at the first of them. */
    private static Timer connectionTimer;
    public int kind;
    public String nickname;
    public int offsetY;
    public int padding;
    public boolean pendingRefresh;
    public String phoneNumber;
    public boolean phoneRegistered;
    public int presenceType;
    public int priority;
    public int scrollOffset;
    public int scrollY;
    public static int mainMode;
    public int showMode;

    public int state;
    public String statusText;
    public String capabilities;
    public int textAlign;
    public int viewHeight;

    protected Component() {
    }

    public Component(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen) {
        this.x = this.baseX = x;
        this.anchor = anchor;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        setOwner(screen);
    }

    /** The component a page carries (Page.attachOwner): at the left edge, anchored top-left, unpadded; on no screen until one adds it. */
    public Component(Page page) {
        this(0, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, null);
    }

    protected void setOwner(BaseScreen screen) {
        this.screen = screen;
        if (screen != null) {
            this.textEditor = screen.navigator;
            resetLayout();
        }
    }

    /** Takes the width of the holding screen again, after a change of screen size. */
    protected void resetLayout() {
        if (screen != null) {
            width = availableWidth = contentWidth = screen.getScreenWidth() - BaseScreen.getScrollbarWidth();
        }
    }

    protected void layout() {
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected int getIndex() {
        return index;
    }

    protected void setY(int y) {
        this.y = y;
    }

    protected int getY() {
        return y;
    }

    protected int getX() {
        return x;
    }

    public void setFocused(boolean focused) {
        this.highlighted = focused;
    }

    protected boolean isFocused() {
        return highlighted;
    }

    protected void paint(Graphics g) {
        if (listRows != null) {
            paintRows(g);
        }
    }

    protected boolean handleKey(int keyCode, int keyType) {
        return listRows != null && handleListKey(keyCode, keyType);
    }

    protected boolean isFocusable() {
        return focusable;
    }

    protected int getHeight() {
        return getContentHeight();
    }

    protected int getContentHeight() {
        return height + paddingTop + paddingBottom;
    }

    protected void invalidate() {
        if (screen != null) {
            screen.navigator.redraw();
        }
    }

    /** Returns the number, or the default when the text is null or not a number. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Cuts the text to the width, ending it in "..." when it does not fit. */
    public static String truncate(Font font, int width, String text) {
        if (text == null || font.stringWidth(text) <= width) {
            return text;
        }
        int end = text.length();
        while (end > 0 && font.stringWidth(text.substring(0, end)) + font.stringWidth("...") > width) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    /**
     * Breaks the text into lines no wider than the width (the first line may have its own
     * width); words longer than a line are cut. Line breaks in the text are kept when keepBreaks.
     */
    public static String[] wrapText(String text, Font font, int firstWidth, int width, boolean keepBreaks) {
        Vector lines = new Vector();
        if (text == null) {
            text = "";
        }
        int lineWidth = firstWidth;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length()) {
                char c = text.charAt(end);
                if (c == '\n' && keepBreaks) {
                    break;
                }
                if (font.stringWidth(text.substring(start, end + 1)) > lineWidth) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start) {
                end = start + 1;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
            if (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
            lineWidth = width;
        }
        if (lines.size() == 0) {
            lines.addElement("");
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    // --- downloads over HTTP: one request at a time, answered to the current listener ---

    public static void setResultListener(ResultListener2 listener) {
        resultListener = listener;
    }

    /** Fetches the list of languages named by the JAD; the listener gets setItems. */
    public static void fetchLanguages(ResultListener2 listener) {
        request(Quabedor.getLangUrl(), listener, true);
    }

    /** Fetches a file, such as a language pack; the listener gets setData. */
    public static void startDownload(String url, ResultListener2 listener) {
        request(url, listener, false);
    }

    private static void request(final String url, final ResultListener2 listener, final boolean languageList) {
        resetState();
        resultListener = listener;
        new Thread() {
            public void run() {
                byte[] data;
                try {
                    data = fetch(url);
                } catch (Exception e) {
                    if (resultListener == listener) {
                        resultListener = null;
                        listener.setTitle(e.getMessage());
                    }
                    return;
                }
                if (resultListener != listener) {
                    return;
                }
                resultListener = null;
                if (languageList) {
                    listener.setItems(parseLanguages(data));
                } else {
                    listener.setData(data);
                }
            }
        }.start();
    }

    private static byte[] fetch(String url) throws IOException {
        return fetch(url, null);
    }

    /** GET, or POST of the form (application/x-www-form-urlencoded) when it is not null. */
    private static byte[] fetch(String url, String form) throws IOException {
        HttpConnection http = (HttpConnection) Connector.open(url);
        connection = http;
        InputStream in = null;
        try {
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                http.setRequestMethod(HttpConnection.POST);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                http.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = http.openOutputStream();
                out.write(body);
                out.close();
            }
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            in = http.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            http.close();
            if (connection == http) {
                connection = null;
            }
        }
    }

    /** One language a line: name, code, fallback URL and URL of its pack, separated by tabs. */
    private static Vector parseLanguages(byte[] data) {
        Vector languages = new Vector();
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        }
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            String[] fields = split(lines[i].trim(), '\t');
            if (fields.length == 4) {
                languages.addElement(fields);
            }
        }
        return languages;
    }

    // --- before login: captcha, new account, password request (services host, HTTP) ---
    // GET  <services>/captcha?w=W&h=H&id=ID       -> a PNG with a code the server drew for ID
    // POST <services>/account  id, user, password, code -> one word: created | taken |
    //                                                  wrong-code | invalid | failed
    // POST <services>/password to (number or e-mail)   -> one word: sent | unknown | invalid
    // <services> is the JAD property Quabedor-Services-URL.

    private static String servicesUrl() {
        String url = Quabedor.getInstance().getAppProperty("Quabedor-Services-URL");
        return url == null ? "http://services.im.example" : url;
    }

    /** Fetches a new captcha image of the size; the listener gets setIcon, or setTitle on failure. */
    public static void requestImage(int width, int height, ResultListener2 listener) {
        captchaId = System.currentTimeMillis() + makeSuffix(1000000, 6);
        call(servicesUrl() + "/captcha?w=" + width + "&h=" + height + "&id=" + captchaId, null, listener, CAPTCHA);
    }

    /**
     * Asks for the account; the listener gets setProgress(6) when it was created, else setState:
     * 7 name taken, 8 wrong code, 9 no answer, 10 server failure, 1 refused otherwise.
     */
    public static void submitAccount(String user, String password, String code, ResultListener2 listener) {
        call(servicesUrl() + "/account", "id=" + urlEncode(captchaId) + "&user=" + urlEncode(user) + "&password="
                + urlEncode(password) + "&code=" + urlEncode(code), listener, ACCOUNT);
    }

    /**
     * Asks the server to send the password to the number (or e-mail address). The answer goes to
     * the status canvas (mode 15): setProgress(5) sent, setState(3) not sent, setTitle no answer.
     */
    public static void requestPassword(String number, BaseScreen screen) {
        call(servicesUrl() + "/password", "to=" + urlEncode(number), ReconnectManager.getCurrent(), PASSWORD);
    }

    private static void call(final String url, final String form, final ResultListener2 listener, final int kind) {
        resetState();
        resultListener = listener;
        new Thread() {
            public void run() {
                byte[] data;
                try {
                    data = fetch(url, form);
                } catch (Exception e) {
                    if (resultListener == listener) {
                        resultListener = null;
                        String why = e.getMessage() == null ? e.toString() : e.getMessage();
                        if (kind == ACCOUNT) {
                            listener.setState(why.startsWith("HTTP ") ? 10 : 9);
                        } else {
                            listener.setTitle(why);
                        }
                    }
                    return;
                }
                if (resultListener != listener) {
                    return;
                }
                resultListener = null;
                if (kind == CAPTCHA) {
                    Image image;
                    try {
                        image = Image.createImage(data, 0, data.length);
                    } catch (IllegalArgumentException e) {
                        listener.setTitle("not an image");
                        return;
                    }
                    listener.setIcon(image);
                    return;
                }
                String answer = new String(data).trim();
                if (kind == ACCOUNT) {
                    if (answer.equals("created")) {
                        listener.setProgress(6);
                    } else if (answer.equals("taken")) {
                        listener.setState(7);
                    } else if (answer.equals("wrong-code")) {
                        listener.setState(8);
                    } else {
                        listener.setState(1);
                    }
                } else if (answer.equals("sent")) {
                    listener.setProgress(5);
                } else {
                    listener.setState(3);
                }
            }
        }.start();
    }

    /** Percent-encodes the UTF-8 bytes of the text for a form, except letters, digits and -_.* */
    private static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
                    || b == '.' || b == '*') {
                sb.append((char) b);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    /** A random number below bound, as text, with leading zeros up to width digits (none if width < 1). */
    public static String makeSuffix(int bound, int width) {
        String s = String.valueOf(random.nextInt(bound));
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    /** What a user name or password may hold: letters, digits and . _ - (ASCII), at least one. */
    public static boolean isValidText(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_'
                    || c == '-')) {
                return false;
            }
        }
        return true;
    }

    /** A mobile number with its country code: '+' and 7 to 15 digits. */
    public static boolean isPhoneNumber(String text) {
        if (text == null || text.length() < 8 || text.length() > 16 || text.charAt(0) != '+') {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** name@domain.tld: one '@', something before it, a dot inside the part after it, no spaces. */
    public static boolean isEmailAddress(String text) {
        if (text == null || text.indexOf(' ') != -1) {
            return false;
        }
        int at = text.indexOf('@');
        int dot = text.lastIndexOf('.');
        return at > 0 && at == text.lastIndexOf('@') && dot > at + 1 && dot < text.length() - 1;
    }

    /** The text box constraint of the forgotten-password field, which takes a mobile number or an e-mail address (AccountScreen 4-7). */
    public static int getRecoveryConstraint() {
        return TextField.ANY;
    }
    // --- the contact list (RosterScreen.listView) ---
    // Its rows are the groups shown, each a header "name (online/total)" followed by the group's
    // contacts in the group's order (available ones first, then by name, or by network first when
    // the list is sorted by network). In the group view the user's own groups and the networks'
    // groups are shown; otherwise the "All" group; a group chosen to be shown alone
    // (AppController.getCurrentRoom) is shown by itself. The cursor is on one row; the rows are
    // made again from AppController.getPages() by reset, update and refresh. scrollY is zero or
    // negative, as a screen's scrollOffset, so that the screen's scroll bar follows the list.

    /**
     * A contact list across width, viewHeight high (less than fullHeight while a find bar covers
     * its bottom), with paddingTop and paddingBottom pixels above and below its rows.
     */
    public Component(int width, int viewHeight, int paddingTop, int paddingBottom, int fullHeight, BaseScreen screen) {
        this(0, Graphics.TOP | Graphics.LEFT, paddingTop, paddingBottom, 0, 0, screen);
        this.preferredWidth = width;
        this.viewHeight = viewHeight;
        this.listFullHeight = fullHeight;
        this.listRows = new Object[0];
    }

    /** The rows again from the pages, the cursor on the first row, the list at its top. */
    protected void reset() {
        if (listRows == null) {
            // not a list: it takes its screen's width again and is drawn again
            resetLayout();
            invalidate();
            return;
        }
        buildRows();
        listFocus = listRows.length > 0 ? 0 : -1;
        scrollY = 0;
        invalidate();
    }

    /** The rows again from the pages; the cursor stays on its group or contact where it is still shown. */
    protected void update() {
        if (listRows == null) {
            // not a list: nothing to make again, it is drawn again
            invalidate();
            return;
        }
        Object focused = getSelectedObject();
        int row = listFocus;
        buildRows();
        int at = indexOfRow(focused);
        if (at != -1) {
            listFocus = at;
        } else {
            listFocus = listRows.length == 0 ? -1 : Math.max(0, Math.min(row, listRows.length - 1));
        }
        keepScrollInRange();
        invalidate();
    }

    /** No rows until the list is made again. */
    protected void clear() {
        if (listRows == null) {
            // not a list: it holds no rows, it is drawn again
            invalidate();
            return;
        }
        listRows = new Object[0];
        listFocus = -1;
        scrollY = 0;
        height = 0;
        invalidate();
    }

    /**
     * The list made again and drawn: from its top after a change of view (pendingRefresh), else
     * keeping the cursor on its row.
     */
    protected void refresh() {
        if (listRows == null) {
            invalidate();
            return;
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            reset();
        } else {
            update();
        }
    }

    /** A contact's presence or name changed: its row moves to its new place; the cursor stays with it. */
    protected void setItem(RosterItem item) {
        boolean onItem = getSelectedObject() == item;
        update();
        if (onItem) {
            ensureVisible();
        }
    }

    /** While busy the list shows the wait sign instead of its rows and takes no keys. */
    protected void setBusy(boolean busy) {
        this.busy = busy;
        invalidate();
    }

    /** The height of the view: smaller while a find bar covers the bottom of the list. */
    protected void setVisibleHeight(int viewHeight) {
        this.viewHeight = Math.min(viewHeight, listFullHeight);
        keepScrollInRange();
        ensureVisible();
        invalidate();
    }

    protected int getFocusedIndex() {
        return listFocus;
    }

    /** How far the rows are scrolled up: zero or negative. */
    protected int getScroll() {
        return scrollY;
    }

    protected void setFocus(int row) {
        if (row >= 0 && row < listRows.length) {
            listFocus = row;
        }
    }

    /** Puts the cursor on the row of a group or contact that is shown, and scrolls to it. */
    protected void select(Object object) {
        int at = indexOfRow(object);
        if (at != -1) {
            listFocus = at;
            ensureVisible();
            invalidate();
        }
    }

    /** The group or contact under the cursor, or null. */
    protected Object getSelectedObject() {
        return getObjectAt(listFocus);
    }

    protected Object getObjectAt(int row) {
        Object[] rows = listRows;
        return row >= 0 && row < rows.length ? rows[row] : null;
    }

    /**
     * The group whose rows hold the given row (next false), or the group shown after it, going
     * round to the first (next true); its position is set to the row of its header.
     */
    protected RosterGroup getGroupAt(int row, boolean next) {
        Object[] rows = listRows;
        if (rows.length == 0) {
            return null;
        }
        if (row >= rows.length) {
            row = rows.length - 1;
        }
        if (!next) {
            for (int i = row; i >= 0; i--) {
                if (rows[i] instanceof RosterGroup) {
                    RosterGroup group = (RosterGroup) rows[i];
                    group.position = i;
                    return group;
                }
            }
            return null;
        }
        int from = row < 0 ? -1 : row;
        for (int k = 1; k <= rows.length; k++) {
            int i = (from + k) % rows.length;
            if (rows[i] instanceof RosterGroup) {
                RosterGroup group = (RosterGroup) rows[i];
                group.position = i;
                return group;
            }
        }
        return null;
    }

    /** Scrolls the least that shows the row under the cursor whole. */
    protected void ensureVisible() {
        if (listRows == null) {
            // not a list: the screen that holds it scrolls to show it
            if (screen != null && screen.items != null && index < screen.items.length && screen.items[index] == this) {
                screen.scrollToItem(this);
            }
            return;
        }
        if (listFocus >= 0 && listRowHeight > 0) {
            int top = listFocus * listRowHeight;
            int view = rowsViewHeight();
            if (top + scrollY < 0) {
                scrollY = -top;
            } else if (top + listRowHeight + scrollY > view) {
                scrollY = view - top - listRowHeight;
            }
        }
        keepScrollInRange();
    }

    private int indexOfRow(Object object) {
        Object[] rows = listRows;
        if (object != null) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] == object) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int rowsViewHeight() {
        return Math.max(0, viewHeight - paddingTop - paddingBottom);
    }

    private void keepScrollInRange() {
        int lowest = Math.min(0, rowsViewHeight() - listRows.length * listRowHeight);
        if (scrollY < lowest) {
            scrollY = lowest;
        }
        if (scrollY > 0) {
            scrollY = 0;
        }
    }

    /** The groups to show, in their order, each followed by its contacts. */
    private void buildRows() {
        Vector pages = AppController.getPages();
        Vector shown = new Vector();
        RosterGroup alone = AppController.getCurrentRoom();
        if (alone != null && (alone.isSystemGroup() || !pages.contains(alone))) {
            alone = null;
        }
        for (int i = 0; i < pages.size(); i++) {
            Object page = pages.elementAt(i);
            if (!(page instanceof RosterGroup)) {
                continue;
            }
            RosterGroup group = (RosterGroup) page;
            boolean show;
            if (alone != null) {
                show = group == alone;
            } else if (AppController.isGroupView()) {
                show = !group.isSystemGroup() && group.getItemCount() > 0;
            } else {
                show = group.isSystemGroup();
            }
            if (show) {
                int at = 0;
                while (at < shown.size() && group.compareGroups((RosterGroup) shown.elementAt(at)) > 0) {
                    at++;
                }
                shown.insertElementAt(group, at);
            }
        }
        Vector rows = new Vector();
        for (int i = 0; i < shown.size(); i++) {
            RosterGroup group = (RosterGroup) shown.elementAt(i);
            rows.addElement(group);
            Vector items = group.getVisibleItems();
            synchronized (group.getItems()) {
                for (int j = 0; j < items.size(); j++) {
                    rows.addElement(items.elementAt(j));
                }
            }
        }
        Object[] made = new Object[rows.size()];
        rows.copyInto(made);
        Image icon = Emoticons.serviceIcon("quabedor");
        listRowHeight = Math.max(screen.font.getHeight(), icon == null ? 0 : icon.getHeight()) + 2;
        height = made.length * listRowHeight;
        listRows = made;
    }

    private boolean handleListKey(int keyCode, int keyType) {
        Object[] rows = listRows;
        if (busy || rows.length == 0 || (keyCode >= 32 && keyCode < 127)) {
            // characters are for the find bar
            return false;
        }
        int page = Math.max(1, rowsViewHeight() / Math.max(1, listRowHeight) - 1);
        switch (keyType) {
        case Canvas.UP:
            listFocus = listFocus <= 0 ? rows.length - 1 : listFocus - 1;
            break;
        case Canvas.DOWN:
            listFocus = listFocus >= rows.length - 1 ? 0 : listFocus + 1;
            break;
        case Canvas.LEFT:
            listFocus = Math.max(0, listFocus - page);
            break;
        case Canvas.RIGHT:
            listFocus = Math.min(rows.length - 1, listFocus + page);
            break;
        case Canvas.FIRE: {
            Object object = getObjectAt(listFocus);
            if (object instanceof RosterItem && screen instanceof RosterScreen) {
                // the contact becomes the one the popup's items act on, and its popup opens
                RosterScreen roster = (RosterScreen) screen;
                roster.setSelected(object);
                roster.showContactMenu((RosterItem) object);
                return true;
            }
            return false;
        }
        default:
            return false;
        }
        ensureVisible();
        return true;
    }

    private void paintRows(Graphics g) {
        Object[] rows = listRows;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int right = Math.min(preferredWidth, screen.getScreenWidth()) - BaseScreen.getScrollbarWidth() - 1;
        Font font = screen.font;
        Font bold = screen.hintFont != null ? screen.hintFont : font;
        g.clipRect(0, y, screen.getScreenWidth(), viewHeight);
        if (busy) {
            Image wait = Emoticons.getDialogWaitIcon();
            if (wait != null) {
                g.drawImage(wait, right / 2, y + viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            int top = y + paddingTop;
            for (int i = 0; i < rows.length; i++) {
                int rowY = top + scrollY + i * listRowHeight;
                if (rowY + listRowHeight <= y || rowY >= y + viewHeight) {
                    continue;
                }
                boolean focused = i == listFocus;
                if (rows[i] instanceof RosterGroup) {
                    paintGroupRow(g, (RosterGroup) rows[i], rowY, right, bold, focused);
                } else {
                    paintContactRow(g, (RosterItem) rows[i], rowY, right, font, focused);
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // the screen's scroll bar shows where the list is (RosterScreen.getScrollOffset is scrollY)
        screen.setScrollBarLength(Math.max(screen.getScrollThumbSize(), 1));
    }

    private void paintGroupRow(Graphics g, RosterGroup group, int rowY, int right, Font font, boolean focused) {
        if (focused) {
            Emoticons.drawVerticalGradient(g, 0, rowY, right, listRowHeight, 1);
        } else {
            Emoticons.drawGradientBar(g, 0, rowY, right, listRowHeight, 0x6699CC, 0x336699, true);
        }
        Image icon;
        String name;
        if (group.isNetworkGroup()) {
            icon = Emoticons.serviceIcon(group.title);
            name = Emoticons.serviceDisplayName(group.title);
        } else if (group.isSystemGroup()) {
            if (listAllIcon == null) {
                listAllIcon = Emoticons.loadIcon("all");
            }
            icon = listAllIcon;
            name = group.title;
        } else {
            if (listGroupIcon == null) {
                listGroupIcon = Emoticons.loadIcon("groupchat");
            }
            icon = listGroupIcon;
            name = group.title;
        }
        int x = 2;
        if (icon != null) {
            g.drawImage(icon, x, rowY + listRowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            x += icon.getWidth() + 3;
        }
        String counts = " (" + group.countOnlineItems() + "/" + group.getItemCount() + ")";
        g.setFont(font);
        g.setColor(0xFFFFFF);
        String text = truncate(font, right - x - 2 - font.stringWidth(counts), name) + counts;
        g.drawString(text, x, rowY + (listRowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    private void paintContactRow(Graphics g, RosterItem item, int rowY, int right,
            Font font, boolean focused) {
        if (focused) {
            Emoticons.drawVerticalGradient(g, 0, rowY, right, listRowHeight, 1);
        }
        int state = item.getPresenceState();
        Image icon = Emoticons.serviceIcon(item.protocol);
        int x = 2;
        if (icon != null) {
            int iconY = rowY + (listRowHeight - icon.getHeight()) / 2;
            if (state == 0 || state == 5) {
                Image offline = (Image) listOfflineIcons.get(item.protocol);
                if (offline == null) {
                    offline = createGreyIcon(icon);
                    listOfflineIcons.put(item.protocol, offline);
                }
                g.drawImage(offline, x, iconY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(icon, x, iconY, Graphics.TOP | Graphics.LEFT);
                Image mark = null;
                if (state == 2) {
                    if (listAwayIcon == null) {
                        listAwayIcon = Emoticons.loadIcon("away");
                    }
                    mark = listAwayIcon;
                } else if (state == 4) {
                    if (listBusyIcon == null) {
                        listBusyIcon = Emoticons.loadIcon("dnd");
                    }
                    mark = listBusyIcon;
                }
                if (mark != null) {
                    // the status mark sits in the icon's bottom right corner
                    g.drawImage(mark, x + icon.getWidth() - mark.getWidth(), iconY + icon.getHeight() - mark.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            x += icon.getWidth() + 3;
        }
        boolean reachable = state != 0 && state != 5;
        String name = item.getDisplayName();
        String status = item.getStatusText();
        g.setFont(font);
        g.setColor(focused ? 0xFFFFFF : reachable ? 0x000000 : 0x777777);
        String shownName = truncate(font, right - x - 2, name);
        int textY = rowY + (listRowHeight - font.getHeight()) / 2;
        g.drawString(shownName, x, textY, Graphics.TOP | Graphics.LEFT);
        if (status != null && status.length() > 0 && shownName == name) {
            int statusX = x + font.stringWidth(name);
            String shownStatus = truncate(font, right - statusX - 2, " - " + status);
            if (shownStatus.length() > 3) {
                g.setColor(focused ? 0xFFFFFF : 0x777777);
                g.drawString(shownStatus, statusX, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** A grey copy of an icon, for a contact who is offline or whose presence is not known (null for null). */
    public static Image createGreyIcon(Image icon) {
        if (icon == null) {
            return null;
        }
        int width = icon.getWidth();
        int height = icon.getHeight();
        int[] argb = new int[width * height];
        icon.getRGB(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int pixel = argb[i];
            int grey = (((pixel >> 16) & 0xFF) * 30 + ((pixel >> 8) & 0xFF) * 59 + (pixel & 0xFF) * 11) / 100;
            grey = 0x80 + grey / 2;
            argb[i] = (pixel & 0xFF000000) | (grey << 16) | (grey << 8) | grey;
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    /**
     * The row number of the first label whose name begins with the text, ignoring case; a label is
     * "row name" (or just the name, whose row is then its place in the array). -1 if none does.
     */
    public static int findIndex(String[] labels, String text) {
        if (labels == null || text == null) {
            return -1;
        }
        String key = text.toLowerCase();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            if (label == null) {
                continue;
            }
            int row = i;
            String name = label;
            int space = label.indexOf(' ');
            if (space > 0) {
                int number = parseInt(label.substring(0, space), -1);
                if (number != -1) {
                    row = number;
                    name = label.substring(space + 1);
                }
            }
            if (name.toLowerCase().startsWith(key)) {
                return row;
            }
        }
        return -1;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // --- a contact's resource (RosterItem keeps one for each): id, presence, show mode, priority,
    // and its capabilities (the ext of its presence's caps) ---

    public Component(RosterItem item, String resource) {
        this.id = resource;
        this.presenceType = 3;
        this.capabilities = "";
    }

    public boolean matches(String resource) {
        return id != null && id.equals(resource);
    }

    public boolean hasCapability(String capability) {
        return capabilities != null && capability != null && capabilities.indexOf(capability) != -1;
    }

    /** The token list tokenList (its text, tokens separated by separator) with the token added at its end when it is not in it yet. */
    public static AppController addToken(String separator, AppController tokenList, AppController token) {
        if (token == null || tokenList == null) {
            return tokenList == null ? token : tokenList;
        }
        return (separator + tokenList.text + separator).indexOf(separator + token.text + separator) >= 0 ? tokenList : new AppController(tokenList.text + separator + token.text, Boolean.FALSE);
    }

    /**
     * Draws the title bar of a screen, barHeight high across the width: the bar, an optional icon
     * at the left, the title in the font at the given baseline offset, and the connection icon at
     * the right while connected.
     */
    public static void drawTitleBar(Graphics g, int width, int height, int barHeight, int baseline, String title,
            Font font, Image leftIcon, Image cachedIcon, Image connectionIcon) {
        Emoticons.drawBar(g, 0, 0, width, barHeight);
        int x = 2;
        if (leftIcon != null) {
            g.drawImage(leftIcon, x, barHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            x += leftIcon.getWidth() + 2;
        }
        if (title != null) {
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString(title, x, (barHeight - font.getHeight()) / 2 + baseline, Graphics.LEFT | Graphics.BASELINE);
        }
        Image icon = cachedIcon != null ? cachedIcon : connectionIcon;
        if (AppController.connected && icon != null) {
            g.drawImage(icon, width - 2, barHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
        }
    }
    /** A filled triangle with the given corners, in the current colour. */
    public static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    /**
     * The text of an outgoing message body, as typed (null stays null: a chat state only); the
     * stanza's XmlElement escapes it when written.
     */
    public static String encodeText(String text) {
        return text;
    }
    public static Vector filterContacts(Vector items, boolean onlineOnly, Object capabilities, boolean matchAny) {
        return filterItems(items, onlineOnly, (String[]) capabilities, matchAny);
    }
    /** The contacts of items that are online (if onlineOnly) and whose client has one (matchAny) or all (!matchAny) of the capabilities (null: any). */
    public static Vector filterItems(Vector items, boolean onlineOnly, String[] capabilities, boolean matchAny) {
        Vector kept = new Vector();
        for (int i = 0; items != null && i < items.size(); i++) {
            RosterItem item = (RosterItem) items.elementAt(i);
            boolean has = capabilities == null || !matchAny;
            for (int j = 0; capabilities != null && j < capabilities.length; j++) {
                has = matchAny ? has || item.hasCapability(capabilities[j]) : has && item.hasCapability(capabilities[j]);
            }
            if (has && (!onlineOnly || item.isOnlineContact())) {
                kept.addElement(item);
            }
        }
        return kept;
    }
    /** A size in kilobytes (formatSize) with its unit: "1.5 KB". */
    public static String formatBytes(String kilobytes) {
        return kilobytes + " KB";
    }
    public static String formatDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(c.get(Calendar.MONTH) + 1)
                + "." + c.get(Calendar.YEAR);
    }
    /** A length in milliseconds as minutes and seconds: 30000 -> "0:30". */
    public static String formatDuration(long duration) {
        long s = duration / 1000;
        return s / 60 + ":" + twoDigits((int) (s % 60));
    }
    public static String formatSize(int bytes) {
        // kilobytes with one decimal: 1536 bytes -> "1.5"
        int tenths = (int) (((long) bytes * 10 + 512) / 1024);
        return (tenths / 10) + "." + (tenths % 10);
    }
    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
    public static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }
    /** The text box constraint of a phone-number field. */
    public static int getInputConstraint() {
        return TextField.PHONENUMBER;
    }
    /** The screen the component is on (setOwner). */
    protected BaseScreen getOwner() {
        return screen;
    }
    /** Takes the widths derived from width, after a subclass set it. */
    protected void initialize() {
        availableWidth = contentWidth = width;
    }
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
    /** The profile field has a value (not only blanks). */
    public static boolean isFilled(String text) {
        return !isBlank(text);
    }
    /** A day of month dayText that exists in month monthText of year yearText (leap years counted). */
    public static boolean isValidDate(String dayText, String monthText, String yearText) {
        try {
            int day = Integer.parseInt(dayText.trim()), month = Integer.parseInt(monthText.trim()), year = Integer.parseInt(yearText.trim());
            int[] days = {31, year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            return year > 0 && month >= 1 && month <= 12 && day >= 1 && day <= days[month - 1];
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /** name@host.domain: one '@' with text before it, a dot inside the host part, no spaces. */
    public static boolean isValidEmail(String text) {
        int at = text.indexOf('@');
        int dot = text.lastIndexOf('.');
        return at > 0 && at == text.lastIndexOf('@') && dot > at + 1 && dot < text.length() - 1 && text.indexOf(' ') == -1;
    }
    /** A file name without the characters file systems refuse: \ / : * ? " < > | (309 otherwise). */
    public static boolean isValidFileName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if ("\\/:*?\"<>|".indexOf(name.charAt(i)) != -1) {
                return false;
            }
        }
        return true;
    }
    /** A room name usable as a JID node: no space and none of " & ' / : < > @ (RFC 6122). */
    public static boolean isValidJid(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (" \"&'/:<>@".indexOf(name.charAt(i)) != -1) {
                return false;
            }
        }
        return true;
    }
    /** A user name of the product's network: letters, digits, '.', '_' and '-' only. */
    public static boolean isValidUsername(String name) {
        if (name == null || name.length() == 0 || name.length() > 64) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }
    /** The lines of a wrapped list row as one text again. */
    public static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }
    /** The owner's next keep-alive (KeepAliveTask) in 160 s, PingTask's period, while a session is under way. */
    public static void keepAlive(Component owner) {
        if (AppController.getActive() != null) {
            connectionTimer().schedule(new KeepAliveTask(owner, null), 160000);
        }
    }
    private static synchronized Timer connectionTimer() {
        if (connectionTimer == null) {
            connectionTimer = new Timer();
        }
        return connectionTimer;
    }
    /** A name as records compare it: without the blanks around it, in lower case ("" for none). */
    public static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }
    /** The icon faded to half its opacity (a room not joined, a lock not set). */
    public static Image prepareIcon(Image icon) {
        int[] argb = new int[icon.getWidth() * icon.getHeight()];
        icon.getRGB(argb, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (((argb[i] >>> 24) / 2) << 24) | (argb[i] & 0xffffff);
        }
        return Image.createRGBImage(argb, icon.getWidth(), icon.getHeight(), true);
    }
    /** The session connects again, unless it is connected or connecting already. */
    public static void reconnect(Component owner) {
        if (!(QuabedorClient.isConnected() || QuabedorClient.isConnecting())) {
            AppController.getInstance().reconnect(1);
        }
    }
    /** The token list tokenList (its text, tokens separated by separator) without the token. */
    public static AppController removeToken(String separator, AppController tokenList, AppController token) {
        String list = tokenList == null ? null : separator + tokenList.text + separator;
        int at = list == null || token == null ? -1 : list.indexOf(separator + token.text + separator);
        if (at < 0) {
            return tokenList;
        }
        list = list.substring(0, at) + list.substring(at + token.text.length() + separator.length());
        return new AppController(list.length() <= 2 * separator.length() ? "" : list.substring(separator.length(), list.length() - separator.length()), Boolean.FALSE);
    }
    /** Drops the request under way; its answer, if any, reaches nobody. */
    public static void resetState() {
        HttpConnection open = connection;
        connection = null;
        resultListener = null;
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
            }
        }
    }
    /** The icon resized to the screen's icon size (Emoticons.iconSize square), as it is when it has that size. */
    public static Image scaleIcon(Image icon) {
        int size = Emoticons.iconSize;
        return icon == null || (icon.getWidth() == size && icon.getHeight() == size) ? icon : scaleImage(icon, size, size, true);
    }
    /** The picture resized to width x height (nearest pixel); alpha keeps its transparency. */
    public static Image scaleImage(Image image, int width, int height, boolean alpha) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = argb[(y * image.getHeight() / height) * image.getWidth() + x * image.getWidth() / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, alpha);
    }
    /** The owner's next try (RetryTask) in 5 s, the wait of ConnectionTestThread2, while the session is not connected. */
    public static void scheduleNext(Component owner) {
        if (!QuabedorClient.isConnected()) {
            connectionTimer().schedule(new RetryTask(owner, null), 5000);
        }
    }
    /** A keep-alive to the server through the client of the session under way, if any. */
    public static void sendKeepAlive() {
        QuabedorClient active = AppController.getActive();
        if (active != null) {
            active.sendKeepAlive();
        }
    }

    /** What the contact list's selection was opened for (1 chat, 2, 4 ...), kept for the screens. */
    public static void setMode(int mode) {
        mainMode = mode;
    }

    /** The retries of the connection made so far set to count (QuabedorClient's attempt counter, from 1; AppController.getRetryCount). */
    public static void setRetryState(int count) {
        QuabedorClient.setAttempt(count + 1);
    }

    /** The menu of a contact entry (ContactEntry.createMenu): a plain component, which the entry keeps. */
    public Component(ContactEntry entry) {
        this();
    }
}
