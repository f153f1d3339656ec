/*
 * Base list whose final remove(int) and size() simply forward to the abstract removeAt and
 * computeSize, so subclasses override those hooks instead.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractIndexedList extends AbstractList implements List {
    public AbstractIndexedList()  {}

    public abstract Object removeAt(int i);
    public abstract int computeSize();

    @Override
    public final Object remove(int i) {
        return removeAt(i);
    }

    @Override
    public final int size() {
        return computeSize();
    }

    public AbstractIndexedList(int i) {}
}
