package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The shared read-only empty list; equal to any other empty list.
 */
public final class EmptyList extends AbstractList implements RandomAccess {
    /**
     * The single instance, kept because the constructor is private.
     */
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Object get(int index) {
        // Every index is out of range, 0 included.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }
}
