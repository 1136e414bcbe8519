package unnamed;

/**
 * Base class of pages; each page carries a title and an owning component.
 */
public abstract class Page {
    public String title;
    public boolean dirty;
    private Component owner;
    private boolean active;

    public void attachOwner() {
        owner = new Component(this);
    }

    public Page(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Component getOwner() {
        return owner;
    }

    public boolean isActive() {
        return active;
    }
}
