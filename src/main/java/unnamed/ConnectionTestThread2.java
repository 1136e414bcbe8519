/*
 * Opens the client's connection in a Runnable and fails over between connection types 1 and 2. run
 * waits reconnectDelay, maps the controller's stored type to 1 or 2, and connects with itself as
 * server listener. On success the stream callbacks hand the listener back to AppController; on
 * failure they call retry, which tries the other type once before AppController is told. The
 * shared attempt counter is reset to 1 on success and when retries run out.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

class ConnectionTestThread2 implements ValueListener, RosterListener, Runnable {
    private final QuabedorClient client;

    /**
     * The Component argument is not used; both constructors only store the client.
     */
    ConnectionTestThread2(QuabedorClient client, Component ignored) {
        this(client);
    }

    public void onRosterPush(RosterItem[] items) {
    }

    public void onBytesSent(int bytes) {
    }

    private ConnectionTestThread2(QuabedorClient client) {
        this.client = client;
    }

    /**
     * The connecting flag is raised before the open call so a later run sees a connection in
     * progress; an OutOfMemoryError while opening goes to AppController.onOutOfMemory.
     */
    private void connectWith(int connType) {
        QuabedorClient.setConnecting(true);
        try {
            client.setConnectionType(connType);
            QuabedorClient.setServerListener(this);
            QuabedorClient.openConnection(client);
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }

    public void run() {
        // An interrupted sleep is ignored and the attempt goes ahead.
        if (client.reconnectDelay > 0) {
            try {
                Thread.sleep(client.reconnectDelay);
            } catch (InterruptedException interruptedException) {
            }
        }
        // Does nothing while a connection exists or is being opened, so repeated runs do not open
        // a second one.
        if (!(QuabedorClient.isConnected() || QuabedorClient.isConnecting())) {
            int connType = 0;
            AppController controller = AppController.getInstance();
            if (controller != null) {
                // A stored type of 4 connects with type 1 first, while 1 and 2 map to themselves,
                // and any other value throws. With no controller instance, connType stays 0.
                switch (controller.connectionType) {
                    case 1:
                        connType = 1;
                        break;
                    case 2:
                        connType = 2;
                        break;
                    case 4:
                        connType = 1;
                        break;
                    default:
                        throw new RuntimeException(new StringBuffer().append("TestConnectionThread: connection type unknown! ").append(controller.connectionType).toString());
                }
            }
            try {
                connectWith(connType);
            } catch (SecurityException e) {
            }
        }
    }

    // Tries the other connection type once; returns false when no retry is left.
    private boolean retry(int connType) {
        // Example: type 1 fails on the first attempt, so a stored type 1 becomes 4 and is saved,
        // the counter advances, and type 2 is tried. Once the counter reports 2 or more, it is
        // reset to 1 and false is returned.
        if (QuabedorClient.currentAttempt() < 2) {
            AppController.onReconnect();
            client.disconnect();
            switch (connType) {
                case 1:
                    if (AppController.getInstance().connectionType == 1) {
                        AppController.getInstance().connectionType = 4;
                        AppController.saveSettings();
                    }
                    QuabedorClient.nextAttempt();
                    connectWith(2);
                    break;
                case 2:
                    if (AppController.getInstance().connectionType == 2) {
                        AppController.getInstance().connectionType = 4;
                        AppController.saveSettings();
                    }
                    QuabedorClient.nextAttempt();
                    connectWith(1);
                    break;
            }
            return true;
        }
        QuabedorClient.setAttempt(1);
        return false;
    }

    public void onStreamOpened() {
        QuabedorClient.setConnected(true);
        QuabedorClient.setAttempt(1);
        QuabedorClient.setConnecting(false);
        QuabedorClient.testingConnection = false;
        if (!(client.getConnectionType() == 1 || client.getConnectionType() == 2)) {
        }
        // From here on AppController is the server listener, and the next run waits 5000 ms first.
        QuabedorClient.setServerListener(AppController.getInstance());
        AppController.getInstance().onStreamOpened();
        client.reconnectDelay = 5000;
    }

    public void onConnectionEnded(boolean clean) {
        boolean retrying = true;
        QuabedorClient.setConnecting(false);
        // On a clean end the other type is still tried, yet the counter is reset and AppController
        // is told at once, whatever retry returned.
        if (clean) {
            retry(client.getConnectionType());
            QuabedorClient.setAttempt(1);
            QuabedorClient.setServerListener(AppController.getInstance());
            AppController.getInstance().onConnectionEnded(clean);
        } else if (client.getConnectionType() == 1) {
            if (!retry(client.getConnectionType())) {
                retrying = false;
            }
            if (!retrying) {
                QuabedorClient.setServerListener(AppController.getInstance());
                AppController.getInstance().onConnectionEnded(clean);
            }
        } else {
            // Type 2 also sets a 5000 ms delay for later runs; for any other type retrying stays
            // true and the end is not reported here.
            if (client.getConnectionType() == 2) {
                client.reconnectDelay = 5000;
                if (!retry(client.getConnectionType())) {
                    retrying = false;
                }
            }
            if (!retrying) {
                QuabedorClient.setServerListener(AppController.getInstance());
                AppController.getInstance().onConnectionEnded(clean);
            }
        }
    }

    public void onConnectFailed() {
        QuabedorClient.setConnecting(false);
        boolean retryOK = true;
        // Types 1 and 2 call retry, and onConnectFailed reaches AppController only when retry
        // returns false; other types report nothing.
        if (client.getConnectionType() == 1) {
            retryOK = retry(client.getConnectionType());
        } else if (client.getConnectionType() == 2) {
            client.reconnectDelay = 5000;
            retryOK = retry(client.getConnectionType());
        }
        if (!retryOK) {
            QuabedorClient.setServerListener(AppController.getInstance());
            AppController.getInstance().onConnectFailed();
        }
    }
    /** ValueListener: no dialog is ever given this thread as its listener, so there is nothing to do. */
    public void onPositionChanged(int index) {
    }
    /** ValueListener: no dialog is ever given this thread as its listener, so there is nothing to do. */
    public void onFocusChanged(int index) {
    }
    /** ValueListener: no dialog is ever given this thread as its listener, so there is nothing to do. */
    public void onSizeChanged(int index) {
    }
}
