package unnamed;

/**
 * Callback contract: onStart and onEnd take an int, and onMenuChoice takes an AppController.
 */
public interface ConnectionCallback {
    void onEnd(int i);

    void onMenuChoice(AppController item);

    void onStart(int i);
}
