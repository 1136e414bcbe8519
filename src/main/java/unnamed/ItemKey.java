/*
 * Key pairing an index with a name; equals matches on both and ignores value.
 */
package unnamed;

class ItemKey {
    public int index;
    public String name;
    public int value;

    public boolean equals(Object object) {
        if (object instanceof ItemKey) {
            ItemKey key = (ItemKey) object;
            if (key.name.equals(this.name) && key.index == this.index) {
                return true;
            }
        }
        return false;
    }

    /**
     * The AppController argument is not stored.
     */
    public ItemKey(AppController owner, int index, String name) {
        this.index = index;
        this.name = name;
    }
}
