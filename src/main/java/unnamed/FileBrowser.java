/*
 * Walks the device's folders through JSR-75 FileConnection for the file manager (RenderContext):
 * the roots (FileSystemRegistry), a folder's entries with ".." going up, the choice of a file; it
 * reads the chosen file or the given bytes and splits them into the upload's 4096-byte parts, and
 * takes the camera snapshot through the VideoControl. Each step runs on a thread of its own and
 * answers through the ConnectionListener.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.control.VideoControl;

public class FileBrowser implements Runnable {
    private final ConnectionListener listener;
    /** The folder shown, as a file:/// URL ending in '/', or null at the roots. */
    private String current;
    /** The URL asked for by setPath, opened by show. */
    private String target;
    /** The chosen file's URL, read by sendSelectedFile. */
    private String selected;
    private AppController display;
    private VideoControl videoControl;
    private byte[] data;
    /** 1 list the roots, 2 open target, 3 send the selected file, 4 send data, 5 snapshot. */
    private int task;
    private boolean active = true;

    public FileBrowser(ConnectionListener owner) {
        this.listener = owner;
    }

    protected void showRoots() {
        start(1);
    }

    protected void setPath(String path) {
        if (path.equals("..")) {
            int slash = current.lastIndexOf('/', current.length() - 2);
            target = current.substring(0, slash + 1);
        } else {
            target = path;
        }
    }

    protected void show() {
        start(2);
    }

    /** At a root folder: going up shows the roots. */
    protected boolean isAtTop() {
        return current == null || current.indexOf('/', "file:///".length()) == current.length() - 1;
    }

    protected void setDisplay(AppController display) {
        this.display = display;
    }

    protected void sendSelectedFile() {
        start(3);
    }

    protected void sendData(byte[] data) {
        this.data = data;
        start(4);
    }

    /** False stops an upload under way. */
    protected void setActive(boolean active) {
        this.active = active;
        if (!active && display != null && display.uploader != null) {
            display.uploader.stopRunning();
        }
    }

    protected void close() {
        setActive(false);
        current = null;
    }

    protected void setVideoControl(VideoControl videoControl) {
        this.videoControl = videoControl;
        start(5);
    }

    private void start(int task) {
        this.task = task;
        active = true;
        new Thread(this).start();
    }

    public void run() {
        try {
            switch (task) {
            case 1: {
                Vector roots = new Vector();
                for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    AppController entry = new AppController(name, Boolean.TRUE, null, "0", null);
                    entry.path = "file:///" + name;
                    roots.addElement(entry);
                }
                current = null;
                listener.onListReceived(3, roots);
                break;
            }
            case 2: {
                FileConnection fc = (FileConnection) Connector.open(target, Connector.READ);
                try {
                    if (fc.isDirectory()) {
                        Vector entries = new Vector();
                        for (Enumeration e = fc.list(); e.hasMoreElements();) {
                            String name = (String) e.nextElement();
                            AppController entry = new AppController(name, Boolean.TRUE, null, "0", null);
                            entry.path = target;
                            entries.addElement(entry);
                        }
                        current = target;
                        listener.onListReceived(0, entries);
                    } else {
                        selected = target;
                        AppController entry = new AppController(fc.getName(), Boolean.FALSE, null, Long.toString(fc.fileSize()), null);
                        entry.path = target.substring(0, target.length() - fc.getName().length());
                        listener.onEvent(0, entry);
                    }
                } finally {
                    fc.close();
                }
                break;
            }
            case 3: {
                FileConnection fc = (FileConnection) Connector.open(selected, Connector.READ);
                byte[] bytes = new byte[(int) fc.fileSize()];
                InputStream in = fc.openInputStream();
                try {
                    int n = 0;
                    while (n < bytes.length) {
                        int r = in.read(bytes, n, bytes.length - n);
                        if (r < 0) {
                            break;
                        }
                        n += r;
                    }
                } finally {
                    in.close();
                    fc.close();
                }
                upload(bytes);
                break;
            }
            case 4:
                upload(data);
                break;
            case 5:
                String type = AppController.getInstance().selectedValue;
                listener.onData(videoControl.getSnapshot(type.equals("") ? null : type));
                break;
            }
        } catch (SecurityException e) {
            listener.onError(e);
        } catch (IOException e) {
            listener.onError(e);
        } catch (Exception e) {
            listener.onError(e);
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }

    /** The bytes as Base64 parts of 4096 bytes each, handed to the display's upload thread. */
    private void upload(byte[] bytes) {
        Vector parts = new Vector();
        for (int i = 0; i < bytes.length || i == 0; i += 4096) {
            int n = Math.min(4096, bytes.length - i);
            byte[] part = new byte[n];
            System.arraycopy(bytes, i, part, 0, n);
            parts.addElement(Base64.encode(part));
        }
        if (active) {
            AppController.setParts(display, parts);
            display.fileSize = bytes.length;
            display.uploader = new UploadThread(display);
            display.uploader.start();
        }
    }
}
