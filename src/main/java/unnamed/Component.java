package unnamed;

import com.quabedor.Quabedor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Component {
    /** Left edge; also read as left and baseX. */
    public int x;
    public int left;
    public int baseX;
    /** Top edge, set by the screen on every paint; also read as top. */
    public int y;
    public int top;
    public int anchor;
    public int alignment;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int marginTop;
    public int marginBottom;
    /** Right edge of the area the item may use; also read as availableWidth and innerWidth. */
    public int width;
    public int availableWidth;
    public int innerWidth;
    public int contentWidth;
    public int preferredWidth;
    public int height;
    public int itemHeight;
    public int contentHeight;
    /** The screen that holds the item; also read as owner, parent, container and bounds. */
    public BaseScreen screen;
    public BaseScreen owner;
    public BaseScreen parent;
    public BaseScreen container;
    public BaseScreen bounds;
    /** The display engine, which opens the text box for editable items. */
    public AppController textEditor;
    /** True while the item has the cursor. */
    public boolean highlighted;
    public boolean focused;
    public boolean focusable = true;
    private int index;

    protected Component() {
    }

    public Component(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen) {
        this.x = this.left = this.baseX = x;
        this.anchor = this.alignment = anchor;
        this.paddingTop = this.marginTop = paddingTop;
        this.paddingBottom = this.marginBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        setOwner(screen);
    }

    protected void setOwner(BaseScreen screen) {
        this.screen = this.owner = this.parent = this.container = this.bounds = screen;
        if (screen != null) {
            this.textEditor = screen.display;
            resetLayout();
        }
    }

    /** Takes the width of the holding screen again, after a change of screen size. */
    protected void resetLayout() {
        if (screen != null) {
            width = availableWidth = innerWidth = contentWidth = screen.getScreenWidth() - BaseScreen.getScrollbarWidth();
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
        this.y = this.top = y;
    }

    protected int getY() {
        return y;
    }

    protected int getX() {
        return x;
    }

    public void setFocused(boolean focused) {
        this.highlighted = this.focused = focused;
    }

    protected boolean isFocused() {
        return highlighted;
    }

    protected boolean isEnabled() {
        return highlighted;
    }

    protected void draw(Graphics g) {
        paint(g);
    }

    // Items draw themselves under one of these names; each default hands on to the next.
    protected void paint(Graphics g) {
        drawContent(g);
    }

    protected void drawContent(Graphics g) {
        drawSegments(g);
    }

    protected void drawSegments(Graphics g) {
        paintContent(g);
    }

    protected void paintContent(Graphics g) {
    }

    protected boolean handleKey(int keyCode, int keyType) {
        return handleKeyPress(keyCode, keyType);
    }

    protected boolean handleKeyPress(int keyCode, int keyType) {
        return handleKeyEvent(keyCode, keyType);
    }

    protected boolean handleKeyEvent(int keyCode, int keyType) {
        return false;
    }

    protected boolean isSelectable() {
        return isFocusable();
    }

    protected boolean isFocusable() {
        return isInteractive();
    }

    protected boolean isInteractive() {
        return focusable;
    }

    protected int getHeight() {
        return getPreferredHeight();
    }

    protected int getPreferredHeight() {
        return getTotalHeight();
    }

    protected int getTotalHeight() {
        return getContentHeight();
    }

    protected int getContentHeight() {
        return totalHeight();
    }

    protected int totalHeight() {
        return height + paddingTop + paddingBottom;
    }

    protected void invalidate() {
        if (screen != null) {
            screen.display.redraw();
        }
    }

    protected void repaint() {
        invalidate();
    }

    protected void refresh() {
        invalidate();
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

    public static String fitText(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String buildTitle(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String createHeader(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String createTitle(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String createTitleBar(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String truncateText(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String clipText(Font font, int width, String text) {
        return truncate(font, width, text);
    }

    public static String translate(Font font, int width, String text) {
        return truncate(font, width, text);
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

    private static ResultListener2 resultListener;
    private static HttpConnection connection;

    public static void setResultListener(ResultListener2 listener) {
        resultListener = listener;
    }

    public static void setCurrent(ResultListener2 listener) {
        setResultListener(listener);
    }

    /** Drops the request under way; its answer, if any, reaches nobody. */




    /** Fetches the list of languages named by the JAD; the listener gets setItems. */
    public static void attach(ResultListener2 listener) {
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

    private static final int CAPTCHA = 0;
    private static final int ACCOUNT = 1;
    private static final int PASSWORD = 2;
    private static final Random random = new Random();
    /** Names the captcha drawn for this phone, so that the server checks the code against it. */
    private static String captchaId;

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
    public static void openLink(String number, BaseScreen screen) {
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

    /** The text box constraint of a phone-number field. */
    public static int getInputWidth() {
        return javax.microedition.lcdui.TextField.PHONENUMBER;
    }
    /*<unfinished>*/
    public static AppController addToken(String p0, AppController p1, AppController p2) {
        throw new RuntimeException("unfinished");
    }
    public AppController allowBuzzValue;

    public int baseY;
    public boolean busy;
    public int centerX;
    protected void clear() {
        throw new RuntimeException("unfinished");
    }
    public static void closeAll() {
        resetState();
    }
    public int contentOffset;
    public static javax.microedition.lcdui.Image createIcon(javax.microedition.lcdui.Image p0) {
        throw new RuntimeException("unfinished");
    }
    public static AppController createTitleImage(AppController p0, int p1, String p2) {
        throw new RuntimeException("unfinished");
    }
    public static String createTitle(Object p0, Object p1, String p2) {
        throw new RuntimeException("unfinished");
    }
    public String displayText;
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
    public static void drawTriangle(javax.microedition.lcdui.Graphics p0, int p1, int p2, int p3, int p4, int p5, int p6) {
        throw new RuntimeException("unfinished");
    }
    public static String encodeText(String p0) {
        throw new RuntimeException("unfinished");
    }
    protected void ensureVisible() {
        throw new RuntimeException("unfinished");
    }
    public static java.util.Vector filterContacts(java.util.Vector p0, boolean p1, Object p2, boolean p3) {
        throw new RuntimeException("unfinished");
    }
    public static java.util.Vector filterItems(java.util.Vector p0, boolean p1, String[] p2, boolean p3) {
        throw new RuntimeException("unfinished");
    }
    public static int findIndex(String[] p0, String p1) {
        throw new RuntimeException("unfinished");
    }
    public static String formatBytes(AppController p0) {
        throw new RuntimeException("unfinished");
    }
    public static String formatCount(long p0) {
        throw new RuntimeException("unfinished");
    }
    public static String formatDate(long p0) {
        throw new RuntimeException("unfinished");
    }
    public static String formatDuration(long p0) {
        throw new RuntimeException("unfinished");
    }
    public static String formatSize(int p0) {
        throw new RuntimeException("unfinished");
    }
    public static String formatTime(long p0) {
        throw new RuntimeException("unfinished");
    }
    protected int getFocusedIndex() {
        throw new RuntimeException("unfinished");
    }
    protected int getFocus() {
        throw new RuntimeException("unfinished");
    }
    protected RosterGroup getGroupAt(int p0, boolean p1) {
        throw new RuntimeException("unfinished");
    }
    public static int getInputConstraint() {
        throw new RuntimeException("unfinished");
    }
    public static int getNumericConstraint() {
        throw new RuntimeException("unfinished");
    }
    protected Object getObjectAt(int p0) {
        throw new RuntimeException("unfinished");
    }
    protected AppController getOwner() {
        throw new RuntimeException("unfinished");
    }
    protected int getScroll() {
        throw new RuntimeException("unfinished");
    }
    protected Object getSelectedObject() {
        throw new RuntimeException("unfinished");
    }
    public boolean hasCapability(String p0) {
        throw new RuntimeException("unfinished");
    }
    public String id;
    public static int indexOfPrefix(String[] p0, String p1) {
        throw new RuntimeException("unfinished");
    }
    public static int indexOf(String[] p0, String p1) {
        throw new RuntimeException("unfinished");
    }
    protected void initLayout() {
        initialize();
    }
    /** Takes the widths derived from width, after a subclass set it. */
    protected void initialize() {
        availableWidth = innerWidth = contentWidth = width;
    }
    public static boolean isBlank(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isEmpty(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isFilled(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isValidDate(String p0, String p1, String p2) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isValidEmail(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isValidFileName(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isValidJid(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static boolean isValidUsername(String p0) {
        throw new RuntimeException("unfinished");
    }
    public static String join(String[] p0) {
        throw new RuntimeException("unfinished");
    }
    public static void keepAlive(Component p0) {
        throw new RuntimeException("unfinished");
    }
    public int kind;
    public boolean matches(String p0) {
        throw new RuntimeException("unfinished");
    }
    public String nickname;
    public static AppController normalize(String p0) {
        throw new RuntimeException("unfinished");
    }
    public int offsetY;
    public int padding;
    public boolean pendingRefresh;
    public String phoneNumber;
    public boolean phoneRegistered;
    public static javax.microedition.lcdui.Image prepareIcon(javax.microedition.lcdui.Image p0) {
        throw new RuntimeException("unfinished");
    }
    public int presenceType;
    public int priority;
    public static void reconnect(Component p0) {
        throw new RuntimeException("unfinished");
    }
    public static AppController removeToken(String p0, AppController p1, AppController p2) {
        throw new RuntimeException("unfinished");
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
    protected void reset() {
        throw new RuntimeException("unfinished");
    }
    public static javax.microedition.lcdui.Image scaleIcon(javax.microedition.lcdui.Image p0) {
        throw new RuntimeException("unfinished");
    }
    public static AppController scaleImage(AppController p0, int p1, int p2, boolean p3) {
        throw new RuntimeException("unfinished");
    }
    public static void scheduleNext(Component p0) {
        throw new RuntimeException("unfinished");
    }
    public int scrollOffset;
    public int scrollY;
    protected void select(Object p0) {
        throw new RuntimeException("unfinished");
    }
    public static void sendKeepAlive() {
        throw new RuntimeException("unfinished");
    }
    protected void setBusy(boolean p0) {
        throw new RuntimeException("unfinished");
    }
    public static void setCommandMode(int p0) {
        throw new RuntimeException("unfinished");
    }

    protected void setFocus(int p0) {
        throw new RuntimeException("unfinished");
    }
    protected void setItem(com.quabedor.controller.datatypes.RosterItem p0) {
        throw new RuntimeException("unfinished");
    }
    public static void setMode(int p0) {
        throw new RuntimeException("unfinished");
    }

    public static void setRetryState(int p0) {
        throw new RuntimeException("unfinished");
    }
    protected void setScrollOffset(int p0) {
        throw new RuntimeException("unfinished");
    }
    public static void setSortMode(int p0) {
        throw new RuntimeException("unfinished");
    }
    public static void setStartAction(int p0) {
        throw new RuntimeException("unfinished");
    }
    public int showMode;

    public int state;
    public String statusText;
    public String status;
    public int textAlign;
    public static AppController toKilobytes(int p0) {
        throw new RuntimeException("unfinished");
    }
    protected void updateStatus() {
        throw new RuntimeException("unfinished");
    }
    protected void update() {
        throw new RuntimeException("unfinished");
    }
    public int viewHeight;
    public static String wrapText(Font font, int width, String text) {
        return truncate(font, width, text);
    }
    public Component(ContactEntry p0) {
        throw new RuntimeException("unfinished");
    }
    public Component(com.quabedor.controller.datatypes.RosterItem p0, String p1) {
        throw new RuntimeException("unfinished");
    }
    public Component(int p0, int p1, int p2, int p3, int p4, BaseScreen p5) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
