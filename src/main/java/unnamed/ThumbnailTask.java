package unnamed;

// Task to resize image for thumbnail preview
class ThumbnailTask extends Thread {

    private final RenderContext owner;

    ThumbnailTask(RenderContext owner) {
        this.owner = owner;
    }

    public void run() {
        RenderContext.setRendering(owner, true);
        try {
            int width = RenderContext.getMemoryBudget() - 5 - 1 - 16;
            // Keep the image's aspect ratio
            int height = width * RenderContext.getImage(owner).getHeight() / RenderContext.getImage(owner).getWidth();
            System.gc();
            RenderContext.setThumbnail(owner, Component.scaleImage(RenderContext.getImage(owner), width, height, false));
            ((BaseScreen) owner).refresh();
            RenderContext.getNavigator(owner).redraw();
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }
}
