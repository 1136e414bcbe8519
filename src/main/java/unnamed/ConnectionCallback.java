package unnamed;

public interface ConnectionCallback {
    void onEnd(int i);

    void onPacket(AppController appController);

    void onStart(int i);
}
