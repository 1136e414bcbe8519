package unnamed;

public class FileBrowser {
    /*<unfinished>*/
    protected void close() {
        throw new RuntimeException("unfinished");
    }
    protected boolean isAtTop() {
        throw new RuntimeException("unfinished");
    }
    protected void sendData(byte[] p0) {
        throw new RuntimeException("unfinished");
    }
    protected void sendSelectedFile() {
        throw new RuntimeException("unfinished");
    }
    protected void setActive(boolean p0) {
        throw new RuntimeException("unfinished");
    }
    protected void setDisplay(AppController p0) {
        throw new RuntimeException("unfinished");
    }
    protected void setPath(String p0) {
        throw new RuntimeException("unfinished");
    }
    protected void setVideoControl(javax.microedition.media.control.VideoControl p0) {
        throw new RuntimeException("unfinished");
    }
    protected void showRoots() {
        throw new RuntimeException("unfinished");
    }
    protected void show() {
        throw new RuntimeException("unfinished");
    }
    public FileBrowser(RenderContext p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
