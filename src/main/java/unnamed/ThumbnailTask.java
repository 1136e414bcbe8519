package unnamed;

// Task to resize image for thumbnail preview
class ThumbnailTask extends Thread {

    private final RenderContext owner;

    ThumbnailTask(RenderContext owner) {
        this.owner = owner;
    }

    public void run() {
        RenderContext.setShowHint(owner, true);
        try {
            int width = owner.getScreenWidth() - 5 - 1 - 16;
            // Keep the image's aspect ratio
            int height = width * RenderContext.getImage(owner).getHeight() / RenderContext.getImage(owner).getWidth();
            System.gc();
            RenderContext.setThumbnail(owner, Component.scaleImage(RenderContext.getImage(owner), width, height, false));
            owner.resetAndRedraw(); // the preview's items are built by onReset
            RenderContext.getNavigator(owner).refreshDisplay(); // the "taking photo" dialog (79) closes over the preview, as onData's other branch does
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }
}
