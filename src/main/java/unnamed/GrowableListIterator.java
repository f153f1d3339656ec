/*
 * Walks a GrowableList with a cursor that sits between items: next reads at index and then
 * advances, while previous steps back and then reads. Each call reads the list's array and length
 * directly, so items added during iteration are seen. The mutating methods all throw.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Read-only list iterator over a GrowableList; set, add and remove throw.
 */
public final class GrowableListIterator implements ListIterator {
    public final GrowableList list;
    public int index;

    public GrowableListIterator(GrowableList list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        // The bound is length, not array capacity, so unused slots are never returned.
        return this.index < this.list.length;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return this.list.array[this.index++];
    }

    @Override
    public boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return this.list.array[--this.index];
    }

    @Override
    public int nextIndex() {
        return this.index;
    }

    @Override
    public int previousIndex() {
        return this.index - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
