package com.quabedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppController;
import unnamed.HandlerUI;
import unnamed.HandlerUIIFace;
import unnamed.Component;
import unnamed.RosterGroup;

public class Quabedor extends MIDlet implements HandlerUIIFace {
    private static byte[][] resourceCache = new byte[25][];
    private static Quabedor instance;
    private static boolean platformRequestSupported = true;
    private static int cachedKey = 0;
    private static String vendor = "";
    private static boolean soundReloadFlag = false;
    private static String model = "";
    private static boolean premium;
    private AppController engine;
    private boolean started;
    public static HandlerUI startHandler;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        AppController.getInstance().shutdown();
        AppController.releaseAll();
    }

    public Quabedor() {
        instance = this;
    }

    public static String getModelName() {
        return model;
    }

    public static String getVendor() {
        return vendor;
    }

    public static boolean isSoundReloadNeeded() {
        return soundReloadFlag;
    }

    public static boolean isPlatformRequestSupported() {
        return platformRequestSupported;
    }

    public static MIDlet getInstance() {
        return instance;
    }

    public static int getLeftKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-LEFT"), 2);
    }

    public static int getUpKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-UP"), 1);
    }

    public static int getRightKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-RIGHT"), 5);
    }

    public static int getRightSoftKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-RSK"), -7);
    }

    public static int getDownKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-DOWN"), 6);
    }

    public static int getLeftSoftKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-LSK"), -6);
    }

    public static int getOkKeyCode() {
        return Component.parseInt(instance.getAppProperty("Quabedor-OK"), 8);
    }

    public static String getDeviceModel() {
        return instance.getAppProperty("Device-Model");
    }

    public static String getPartnerId() {
        return instance.getAppProperty("Quabedor-PartnerID");
    }

    public static String getCampaignId() {
        return instance.getAppProperty("Quabedor-CampaignID");
    }

    public static String getMidletVersion() {
        return instance.getAppProperty("MIDlet-Version");
    }

    public static String getDeviceProperties() {
        return instance.getAppProperty("Device-Properties");
    }

    public static String getLangUrl() {
        return instance.getAppProperty("Quabedor-Lang-URL");
    }

    public static String getDeviceBrand() {
        return instance.getAppProperty("Device-Brand");
    }

    public static void exitApp() {
        try {
            if (instance != null) {
                instance.destroyApp(true);
                instance.notifyDestroyed();
            }
        } catch (MIDletStateChangeException e) {
        }
    }

    public static Image loadImage(String name) throws IOException {
        byte[] data = loadResourceBytes(name);
        if (data != null) {
            return Image.createImage(data, 0, data.length);
        }
        return Image.createImage(name);
    }

    public static InputStream getResourceStream(String name) {
        byte[] stream;
        try {
            stream = loadResourceBytes(name);
        } catch (IOException e) {
            stream = null;
        }
        if (stream != null) {
            return new ByteArrayInputStream(stream);
        }
        // this class's loader sees the MIDlet's resources; String's class comes from the boot loader, which does not
        return Quabedor.class.getResourceAsStream(name);
    }

    public static void leaveRoomAndExit() {
        RosterGroup room;
        if (AppController.hasActiveRoom() && (room = AppController.getCurrentRoom()) != null) {
            room.resume();
        }
        if (instance.engine != null) {
            exitApp();
        }
    }

    protected void pauseApp() {
        if (this.engine != null) {
            this.engine.setPaused(true);
        }
    }

    public void startPoint() {
        if (!this.started) {
            this.engine = new AppController(this);
            Hashtable props = this.engine.readDeviceProperties();
            vendor = (String) props.get("vendor");
            model = (String) props.get("model");
            this.engine.applyDeviceProperties(props);
            String propStr = props.get("Properties").toString();
            if (propStr.compareTo("") != 0) {
                String[] propStrArray = Component.split(propStr, ',');
                for (int i = 0; i < propStrArray.length; i++) {
                    if (propStrArray[i].equals("platformRequestNotSupported")) {
                        platformRequestSupported = false;
                    } else if (propStrArray[i].equals("needsSoundReload")) {
                        soundReloadFlag = true;
                    }
                }
            }
            this.started = true;
        }
        if (this.engine != null) {
            if (this.engine.isStarted()) {
                this.engine.setPaused(false);
                return;
            }
            this.engine.showScreen(17, false, (short) 2);
            this.engine.start();
        }
    }

    // Looks the name up in the packed resource index and, unless it is still cached,
    // reads its whole archive group into the cache before handing the bytes out once.
    public static byte[] loadResourceBytes(String name) throws IOException {
        synchronized (resourceCache) {
            int i = 0;
            int nameLen = name.length();
            String blob = "";
            while (true) {
                i = blob.indexOf(name, i + 1);
                if (i == -1 || nameLen == 0) {
                    return null;
                }
                if (blob.charAt(i - 1) == 0) {
                    i += nameLen;
                    if (blob.charAt(i + 2) == 0) {
                        char baseIndex = blob.charAt(i);
                        int resIndex = blob.charAt(i + 1) - 1;
                        if (cachedKey == baseIndex) {
                            byte[] cached = resourceCache[resIndex];
                            if (cached != null) {
                                resourceCache[resIndex] = null;
                                return cached;
                            }
                        }
                        for (int c = 0; c < 25; c++) {
                            resourceCache[c] = null;
                        }
                        cachedKey = baseIndex;
                        Class srcClass = blob.getClass();
                        char archiveCount = blob.charAt(baseIndex);
                        int j = baseIndex + 1;
                        int filled = 0;
                        do {
                            int nameStart = j;
                            j = blob.indexOf(0, nameStart);
                            DataInputStream dis = new DataInputStream(srcClass.getResourceAsStream(blob.substring(nameStart, j)));
                            int countAt = j + 1;
                            int end = blob.charAt(countAt) + filled;
                            j = countAt + 1;
                            while (filled < end) {
                                byte[] buf = new byte[blob.charAt(j)];
                                dis.readFully(buf);
                                resourceCache[filled] = buf;
                                filled++;
                                j++;
                            }
                            dis.close();
                        } while (filled != archiveCount);
                        byte[] result = resourceCache[resIndex];
                        resourceCache[resIndex] = null;
                        return result;
                    }
                }
            }
        }
    }

    public void startApp() {
        if (startHandler == null) {
            startHandler = new HandlerUI(this);
        } else {
            startPoint();
        }
    }

    /** The purchase check: the phone book is for paying users only. */
    public static boolean isPremium() {
        return premium;
    }

    public static void openSettings() {
        AppController.getInstance().openScreen(27);
    }
}
