/*
 * Sends an owner's queued upload parts one at a time, using the owner's parts vector both as the
 * queue and as the lock. The first pass works out the part count, at 4096 bytes per part, and a
 * scale for the progress bar, then logs in. Each later pass waits until the client is connected
 * with an active session, sends the first queued part, updates progress, then waits with no
 * timeout until other code notifies the vector. When all parts are sent and accepted, it finishes
 * the upload on the server and tells the owner.
 */
package unnamed;

import java.util.Vector;

public class UploadThread extends Thread {

    /**
     * Set after the one-time setup, so the part count and progress scale are computed only once
     * per thread.
     */
    private boolean started;
    private int sentCount;
    /**
     * Both progress values are scaled by 10 so that integer division keeps one extra digit.
     */
    private int progressStep;
    private int progressFactor;
    private boolean useLinear;
    private boolean running;

    private final AppController owner;

    public UploadThread(AppController owner) {
        this.owner = owner;
        this.started = false;
        this.useLinear = false;
        this.progressStep = 0;
        this.progressFactor = 0;
        this.sentCount = 0;
    }

    /**
     * The loop checks running only at its top, so a thread blocked in wait() keeps waiting until
     * the vector is notified.
     */
    public void stopRunning() {
        running = false;
    }

    public void run() {
        String part = null;

        try {
            this.running = true;
            while (running) {
                if (AppController.getParts(owner) == null) {
                    AppController.setParts(owner, new Vector());
                }

                if (!started) {
                    // For example, a fileSize of 10000 gives 2 full parts, and the 1808-byte
                    // remainder makes 3. A fileSize of 0 gives 1 part.
                    owner.partCount = (int) (owner.fileSize / 4096);
                    // one more part for the file size's remainder (or for an empty file)
                    if (owner.partCount == 0 || owner.fileSize % 4096 != 0) {
                        owner.partCount++;
                    }

                    // With more parts than the bar's maximum, the value is computed as parts
                    // divided by a step. For example, with a maximum of 100 and 250 parts, the
                    // step is 25 and 50 sent parts show 20. Otherwise a factor multiplies the sent
                    // count: with 3 parts the factor is 333, so the bar shows 33, then 66, then
                    // completes.
                    if (owner.partCount > AppController.progress.getMaxValue()) {
                        useLinear = true;
                    }
                    if (useLinear) {
                        progressStep = (owner.partCount * 10)
                                / AppController.progress.getMaxValue();
                    } else {
                        progressFactor = (AppController.progress.getMaxValue() * 10)
                                / owner.partCount;
                    }

                    // This makes sure we are logged in
                    AppController.getInstance().login(AppController.getAccount());
                    started = true;
                }

                // All waits below release this lock, which lets other code add parts or notify
                // while the thread is parked.
                synchronized (AppController.getParts(owner)) {
                    // Polls every 2 seconds until the client is connected and the session is
                    // active.
                    while (!AppController.isConnected() || !AppController.sessionActive) {
                        try {
                            AppController.getParts(owner).wait(2000);
                        } catch (InterruptedException ie) {
                        }
                    }

                    // So we are connected, and we have started. We may get here while we have sent all parts already, so check that
                    if(AppController.getParts(owner) != null && AppController.getParts(owner).size() > 0) {
                        // Send a part over the server
                        part = (String)AppController.getParts(owner).firstElement();

                        // A part is sent only for avatar uploads or once an upload id exists.
                        // Otherwise it stays queued for a later pass.
                        if (owner.avatar || AppController.getUploadId(owner) != null) {
                            String kind = "saf";
                            AppController.getInstance().login(AppController.getAccount());
                            if (owner.avatar) {
                                kind = "avatar";
                            }
                            AppController.getInstance().sendPart(kind, part, AppController.getPartNumber(owner), AppController.getUploadId(owner));
                            // The part is removed from the queue only after sendPart returns, and
                            // nextPart then advances the owner's part number.
                            AppController.getParts(owner).removeElementAt(0);
                            AppController.nextPart(owner);
                            /* Update progress */
                            sentCount++;
                            if(AppController.progress != null)
                            {
                                // The last part calls setComplete instead of the computed value,
                                // so rounding cannot leave the bar short of full.
                                if (sentCount != owner.partCount) {
                                    if (useLinear) {
                                        AppController.progress.setValue(((sentCount * 10) / progressStep));
                                    } else {
                                        AppController.progress.setValue(((sentCount * progressFactor) / 10));
                                    }
                                } else {
                                    AppController.progress.setComplete();
                                }
                            }
                        }
                    } 

                    // Wait until notified
                    try {
                        // Waits with no timeout, so each wake sends at most one more part.
                        AppController.getParts(owner).wait();
                    } catch (InterruptedException e) {
                        /* NOP */
                    }

                    // Finishing needs both conditions: every part accepted, and the queue empty or
                    // gone.
                    if (AppController.allPartsAccepted(owner) && (AppController.getParts(owner) == null || AppController.getParts(owner).size() == 0)) {
                        // The upload is really done. All parts sent and accepted
                        AppController.getInstance().login(AppController.getAccount());
                        String kind = "saf";
                        if(owner.avatar)
                            kind = "avatar";
                        AppController.getInstance().finishUpload(kind, AppController.getUploadId(owner));
                        owner.uploadFinished();
                    }
                }

            }
        } catch (OutOfMemoryError ooe) {
            // Only OutOfMemoryError is caught here. Any other exception ends the thread without a
            // notice from this code.
            AppController.onOutOfMemory();
        }
    }
}
