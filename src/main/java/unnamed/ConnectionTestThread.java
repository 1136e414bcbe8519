/*
 * Runs a connection test: run picks a connection type from the settings, installs this object as
 * the server listener and opens a connection, and the listener callbacks then report the result to
 * the controller. The state field is 0 during the first attempt and 2 during the single fallback
 * attempt, which uses connection type 2. The listener that was in place before the test is kept in
 * previousListener and put back on the reporting paths and in onConnectionEnded. The retries field
 * starts at 0 and is set to 2 only in onSizeChanged, after which onConnectFailed and
 * onStreamOpened report nothing.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

class ConnectionTestThread implements ValueListener, Runnable, RosterListener {
    private final QuabedorClient owner;
    private int state;
    private int retries;
    RosterListener previousListener;

    /**
     * The Component argument is ignored; only the client is recorded.
     */
    ConnectionTestThread(QuabedorClient client, Component unused) {
        this(client);
    }

    private ConnectionTestThread(QuabedorClient owner) {
        this.owner = owner;
    }

    public void onConnectionEnded(boolean clean) {
        QuabedorClient.setServerListener(previousListener);
    }

    public void onPositionChanged(int position) {
        AppController.getInstance().refreshDisplay();
    }

    public void onSizeChanged(int type) {
        // Acts only while the controller is still connecting: the first attempt falls back to
        // attemptConnection, and a later one reports once and disconnects.
        if (QuabedorClient.getController().isConnecting()) {
            if (state == 0) {
                attemptConnection();
            } else if (retries == 0) {
                retries = 2;
                QuabedorClient.setServerListener(previousListener);
                QuabedorClient.getController().setState(state, retries);
                owner.disconnect();
            }
        }
    }

    public void onRosterPush(RosterItem[] items) {
    }

    public void run() {
        QuabedorClient.testingConnection = true;
        state = 0;
        AppController settings = AppController.getInstance();
        if (settings != null) {
            // Types 1 and 4 both map to connection type 1 and type 2 to type 2; any other value
            // ends the thread with a RuntimeException. With no settings instance the client keeps
            // its current type.
            switch (settings.connectionType) {
                case 1:
                    owner.setConnectionType(1);
                    break;
                case 2:
                    owner.setConnectionType(2);
                    break;
                case 4:
                    owner.setConnectionType(1);
                    break;
                default:
                    throw new RuntimeException(new StringBuffer()
                            .append("TestConnectionThread: connection type unknown! ")
                            .append(settings.connectionType).toString());
            }
        }
        try {
            // The current listener is saved before this one is installed, so each reporting path
            // can restore it.
            previousListener = QuabedorClient.getServerListener();
            QuabedorClient.setServerListener(this);
            QuabedorClient.openConnection(owner);
        } catch (SecurityException ex) {
            QuabedorClient.getController().showDialog(0x21, null, null, AppController.getString((short) 383), QuabedorClient.getController());
        } catch (OutOfMemoryError ex) {
            AppController.onOutOfMemory();
        }
    }

    /**
     * The order matters: the saved listener is restored and then read back, so previousListener
     * still holds the pre-test listener when this object installs itself again for the type 2
     * attempt.
     */
    private void attemptConnection() {
        owner.disconnect();
        state = 2;
        QuabedorClient.setConnecting(false);
        QuabedorClient.setConnected(false);
        QuabedorClient.setServerListener(previousListener);
        QuabedorClient.getController().setState(state, 0);
        try {
            previousListener = QuabedorClient.getServerListener();
            if (state != 1) {
                owner.setConnectionType(2);
                QuabedorClient.setServerListener(this);
                QuabedorClient.getController().showDialog(1, null, null, AppController.getString((short) 403), this);
                QuabedorClient.openConnection(owner);
            }
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }

    public void onConnectFailed() {
        if (state != 0) {
            if (retries == 0) {
                QuabedorClient.setServerListener(previousListener);
                QuabedorClient.getController().setState(state, 2);
            }
        } else {
            attemptConnection();
        }
    }

    /**
     * An opened stream counts as success and the test connection is closed at once. The first
     * attempt reports setState(1, 0); the fallback attempt reports setState(state, 1) unless
     * retries has already been set.
     */
    public void onStreamOpened() {
        owner.disconnect();
        QuabedorClient.setAttempt(1);
        QuabedorClient.setServerListener(previousListener);
        if (state != 0) {
            if (retries == 0) {
                QuabedorClient.getController().setState(state, 1);
            }
        } else {
            QuabedorClient.getController().setState(1, 0);
        }
    }

    public void onFocusChanged(int property) {
    }

    public void onBytesSent(int bytes) {
    }
}
