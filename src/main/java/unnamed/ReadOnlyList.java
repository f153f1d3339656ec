package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the read-only lists: subclasses give getSize() and get(int); add, set and remove throw.
 */
public abstract class ReadOnlyList extends AbstractList implements List {
    /**
     * Abstract so that size() can stay final and every subclass reports its size one way.
     */
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public Iterator iterator() {
        // Iteration starts at index 0 and reads through get.
        return new ReadOnlyIterator(0, this);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return new SubListView(this, fromIndex, toIndex);
    }
}
