/*
 * Shows a map image of a place downloaded over HTTP, with zoom levels 1 to 17. The constructor
 * builds the request URL without its zoom and starts a loader thread. run appends the current
 * zoom, loads the image and rebuilds the screen. changeZoom moves the level by one and starts
 * another load. The zoomedIn and zoomedOut flags record the last step, so a failed or cancelled
 * load can put the level back, and previousImage keeps the old map shown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapImageScreen extends BaseScreen implements Runnable {
    private Image image;
    private Image previousImage;
    private String titleText;
    private String mapUrl;
    private ImageTextItem mapView;
    private WrappedText statusLabel;
    private String placeName;
    private Thread loaderThread;
    private InputStream imageStream;
    /**
     * Multiplier on the status label height when the map height for the URL is computed.
     */
    private double scaleFactor = 1.3;
    /**
     * Set by onRetry so that run puts the previous image back when it finishes.
     */
    private boolean restoreImage = false;
    private int zoomLevel = 10;
    private boolean zoomedIn = false;
    private boolean zoomedOut = false;
    /**
     * True until the first zoom change. While it is true, a failure closes the screen instead of
     * keeping an older map.
     */
    private boolean initialLoad = false;

    public void onBack() {
        navigator.closeScreen();
    }

    public void onSelect() {
        navigator.closeScreen(); // the right key (Back) leaves
    }

    public void submit() {

    }

    public void paintOverlay(Graphics g) {

    }

    public boolean handleKey(int keyCode, int action) {
        // The up and down actions zoom, except when they come from number keys 2 and 8, which are
        // reported as unhandled.
        if (action == Canvas.UP) {
            if (keyCode != Canvas.KEY_NUM2) {
                changeZoom(true);
                return true;
            } else {
                return false;
            }
        } else if (action == Canvas.DOWN) {
            if (keyCode != Canvas.KEY_NUM8) {
                changeZoom(false);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Menu commands 1 and 2, built in onReset, zoom in and out.
     */
    public void onShow(AppController item) {
        switch (item.commandId) {
            case 1:
                changeZoom(true);
                break;
            case 2:
                changeZoom(false);
                break;
        }
    }

    public void onFocusChanged(int dialog) {
        navigator.refreshScreen();
        switch(dialog) {
        // Dialog 70, shown when no map could be loaded: it closes the screen on the first load and
        // otherwise rebuilds it.
        case 70:
                    if(initialLoad) {
                        navigator.closeScreen();
                    } else {
                        resetAndRedraw();
                    }
        }
    }

    public void run() {
        previousImage = image;
        try {
            navigator.startLoading();
            // The URL is the stored prefix with the zoom level appended, for example the prefix
            // ending in "&z=" followed by 11.
            imageStream = Connector.openInputStream(new StringBuffer().append(mapUrl).append(zoomLevel).append("").toString());
            if(imageStream != null) {
                image = Image.createImage(imageStream);
            }
        } catch (IOException ioe) {
            // A zoom from 10 to 11 that fails: zoomedIn gives -1, so the level goes back to 10.
            zoomLevel += (zoomedOut ? 1 : 0) - (zoomedIn ? 1 : 0); // the old image stays, and so does its zoom
        } finally {
            if(imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                }
            }
            imageStream = null;
            navigator.closeDialog();
            // A load cancelled by onRetry ends with the previous map on screen.
            if(restoreImage) {
                image = previousImage;
                restoreImage = false;
            }
        }
        resetAndRedraw();
    }

    public void onRetry() {
        try {
            // Cancels the running load: interrupts the loader, asks run to restore the old image
            // and undoes the last zoom step. On the first load the screen closes instead. Any
            // exception is ignored.
            loaderThread.interrupt();
            restoreImage = true;
            navigator.closeDialog();
            if(!initialLoad) {
                if(zoomedIn) {
                    zoomLevel--;
                }
                if(zoomedOut) {
                    zoomLevel++;
                }
            } else {
                navigator.closeScreen();
            }
            resetAndRedraw();
        } catch (Exception e) {
            // Do Nothing - Ignore
        }
    }

    private void changeZoom(boolean zoomIn) {
        if(loaderThread != null && loaderThread.isAlive()) {
            return; // a map is still loading: one loader at a time
        }
        // Any zoom request ends the initial-load phase. The flags are reset so that only this step
        // is remembered.
        initialLoad = false;
        zoomedIn = false;
        zoomedOut = false;
        if(zoomIn && zoomLevel < 17) {
            zoomLevel++;
            zoomedIn = true;
        } else if(!zoomIn) { // only a zoom out: zooming in at 17 leaves the level
            if(zoomLevel > 1) {
                zoomLevel--;
                zoomedOut = true;
            }
        }
        // No load starts when the level was already at its limit.
        if(zoomedIn || zoomedOut) {
            loaderThread = new Thread(this);
            loaderThread.start();
        }
    }

    public MapImageScreen(String placeName, String lat, String lon, String accuracy) {
        initialLoad = true;
        int radius = 0;
        this.placeName = placeName;
        // Accuracy rounds up to the next multiple of 10: "23" gives ceil(2.3) = 3, so the radius
        // is 30. An empty accuracy keeps 0 and uses the message without a radius.
        if(!accuracy.equals("")) {
            int acc = (int)Math.ceil(Double.parseDouble(accuracy) / 10);
            radius = acc * 10;
        }
        titleText = Component.truncate(hintFont,screenWidth,AppController.getString((short)0));
        String message = AppController.formatText((short) 348, this.placeName);
        if(radius > 0) {
            message = AppController.formatStrings((short) 349, new String[] {this.placeName, String.valueOf(radius)});
        }
        statusLabel = new WrappedText(0, 20, 6, 0, 2, 2, this, message, font);
        QuabedorClient client = AppController.getClient();
        StringBuffer buffer = new StringBuffer(200);
        // The map height is what is left below the list top after 1.3 times the status label
        // height and the soft keys.
        buffer.append("http://").append("services").append(".").append(client.getDomain()).append("/map/").append("?lt=").append(lat).append("&lg=").append(lon).append("&a=").append(accuracy).append("&w=").append(screenWidth).append("&h=").append((int)(screenHeight - listTop - statusLabel.getContentHeight() * scaleFactor - softKeyHeight)).append("&z=");
        // the zoom level is appended when the image is loaded
        mapUrl = buffer.toString();
        zoomLevel = 10;
        // The first load starts at zoom 10 while the screen is being built.
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    public void onReset() {
        setHeading(titleText);
        // With an image, the screen shows the status text, the map and a menu. The menu shows the
        // zoom as a percentage, plus zoom commands enabled only while their limit is not reached.
        if(image != null) {
            addItem(statusLabel);
            mapView = new ImageTextItem(screenWidth / 2, 17, 6, 4, 2, 0, this, image);
            addItem(mapView);
            if(image != null) {
                // Zoom 1 maps to 0% and 17 to 100%. Zoom 10 gives 900 / 16 = 56.25, shown as 56%.
                int percent = (int)(((float)zoomLevel - 1) * 100 / 16);
                AppController[] options = new AppController[3];
                options[0] = new AppController(-1, "[" + percent + "%]", null, false, false);
                options[1] = new AppController(1, AppController.getString((short) 97), null, zoomLevel < 17, false);
                options[2] = new AppController(2, AppController.getString((short) 98), null, zoomLevel > 1, false);
                setMenu(options);
            }
            setRightLabel(AppController.getString((short)6));
        } else {
            // With no image to fall back on, dialog 70 reports the failure; otherwise the old map
            // is kept.
            if(previousImage == null) {
                navigator.showDialog(70, null, AppController.formatText((short) 290, placeName), this);
            } else {
                image = previousImage;
            }
        }
    }
}
