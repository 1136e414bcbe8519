/*
 * Runs a background thread that hands queued XML elements to a client one at a time, in arrival
 * order. enqueue is called from other threads; it appends under the queue lock and wakes the
 * worker. The worker dequeues under the lock but calls handlePacket outside it, so producers never
 * wait on packet handling. stopDispatching ends the loop, and the two forward methods pass
 * connection errors straight to the client.
 */
package unnamed;

import java.util.Vector;

public class MessageDispatcher extends Thread {
    private Vector queue;
    private QuabedorClient listener = null;
    boolean running;

    public void setListener(QuabedorClient client) {
        this.listener= client;
    }

    public void enqueue(XmlElement element) {
        synchronized (this.queue) {
            this.queue.addElement(element);
            // notify wakes the worker if it is waiting on the empty queue.
            this.queue.notify();
        }
    }

    public void run() {
        XmlElement element;
        try {
            while (running) {
                synchronized (this.queue) {
                    element = null;
                    if (this.queue.size() > 0) {
                        // An element dequeued while no listener is set is dropped, not kept.
                        element= (XmlElement) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                    } else {
                        try {
                            if (this.queue.size() == 0) {
                                // The timed wait makes the loop recheck the running flag at least
                                // every 5 seconds, even without a notify.
                                this.queue.wait(5000);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (element != null && this.listener != null) {
                    this.listener.handlePacket(element);
                }
            }
        } catch (OutOfMemoryError e2) {
            // Running out of memory ends the dispatch loop after AppController handles it.
            AppController.onOutOfMemory();
        }
    }

    public void stopDispatching() {
        this.running= false;
        synchronized (this.queue) {
            // The notify wakes a waiting worker so it sees that running is false right away.
            this.queue.notify();
        }
    }

    public MessageDispatcher() {
        this.queue= new Vector();
        this.running= false;
        this.running= true;
        // The thread starts at construction, before any listener is set.
        start();
    }

    public void forwardException(Exception e) {
        if (this.listener != null) {
            // onConnectionTerminated receives ended-connection errors, and forwardFailure sends
            // connect errors to handleConnectError; both do nothing while no listener is set.
            this.listener.onConnectionTerminated(e);
        }
    }

    public void forwardFailure(Exception e) {
        if (this.listener != null) {
            this.listener.handleConnectError(e);
        }
    }
}
