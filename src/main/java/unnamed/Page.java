package unnamed;

/**
 * Base class of pages; each page carries a title and an owning component.
 */
public abstract class Page {
    public String title;
    public boolean dirty;
    private ImageTools owner;
    private boolean active;

    public void attachOwner() {
        owner = new ImageTools(this);
    }

    public Page(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ImageTools getOwner() {
        return owner;
    }

    public boolean isActive() {
        return active;
    }
}
