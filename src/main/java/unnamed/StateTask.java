/*
 * A timer task run for a ReconnectManager that first cancels the manager's timeout and then acts
 * on the manager's mode. Modes 1, 3, 4 and 5 reset the session and connect when there is no active
 * connection, while modes 2, 8 and 9999 call reconnect(1) instead. Modes 6, 7, 11, 13 and 15 reset
 * the component state, drop the result listener and have the manager's controller show another
 * screen. Any other mode does nothing further.
 */
package unnamed;

import java.util.TimerTask;

class StateTask extends TimerTask
{

    public void run()
    {
        // The timeout is cancelled first, in every mode, before any connection or screen change.
        owner.cancelTimeout();
        switch(owner.getMode())
        {

        case 1:
        case 3:
        case 4:
        case 5:
            if(AppController.getInstance().getActiveConnection() == null) {
                AppController.resetSession();
                AppController.getInstance().connect();
            }
            break;

        case 2:
        case 8:
        case 9999:
            if(AppController.getInstance().getActiveConnection() == null) {
                AppController.getInstance().reconnect(1);
                return;
            }
            break;

        case 6:
            Component.resetState();
            Component.setResultListener(null);
            ReconnectManager.getController(owner).showScreen(9, false, (short)2);
            return;

        case 7:
            Component.resetState();
            Component.setResultListener(null);
            ReconnectManager.getController(owner).showScreen(10, false, (short)2);
            return;

        case 11:
            Component.resetState();
            Component.setResultListener(null);
            ReconnectManager.getController(owner).showScreen(12, false, (short)2);
            return;

        case 13:
            Component.resetState();
            Component.setResultListener(null);
            ReconnectManager.getController(owner).showScreen(14, false, (short)2);
            return;

        case 15:
            Component.resetState();
            Component.setResultListener(null);
            ReconnectManager.getController(owner).showScreen(16, false, (short)2);
            return;

        default:
            break;
        }
    }

    private final ReconnectManager owner;

    StateTask(ReconnectManager manager, AppController controller)
    {
        this(manager);
    }

    private StateTask(ReconnectManager manager)
    {
        owner = manager;
    }
}
