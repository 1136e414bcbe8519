package unnamed;

/**
 * Dynamic array. When it is full, the capacity grows by a percentage
 * of the current capacity.
 */
public class GrowableArray {
    private Object[] array;
    private int size;
    private int growFactor;

    public GrowableArray() {
        this(10, 75);
    }

    public GrowableArray(int capacity, int factor) {
        this.array = new Object[capacity];
        this.growFactor = factor;
    }

    public void add(Object object) {
        if (size >= array.length) {
            int capacity = array.length;
            int newCapacity = capacity + (capacity * growFactor / 100);
            if (newCapacity == capacity) {
                newCapacity++;
            }
            Object[] newArray = new Object[newCapacity];
            System.arraycopy(array, 0, newArray, 0, size);
            array = newArray;
        }
        array[size] = object;
        size++;
    }

    public Object[] copyTo(Object[] dest) {
        System.arraycopy(array, 0, dest, 0, size);
        return dest;
    }

    public int size() {
        return size;
    }

    /**
     * Dumps the contents of this object to a String.
     */
    public String toString() {
        // Presize the buffer at 23 characters per element.
        StringBuffer buffer = new StringBuffer(23 * size);
        buffer.append(super.toString()).append("{\n");
        for (int index = 0; index < size; index++) {
            buffer.append(array[index]).append('\n');
        }
        buffer.append('}');
        return buffer.toString();
    }
}
