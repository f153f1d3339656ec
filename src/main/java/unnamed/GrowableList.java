/*
 * Backs an indexed list with an Object array that grows on add. The length field counts the live
 * items, and slots past it are unused. Once isReadOnly is set, add and removeAt throw through
 * checkIsMutable. EMPTY is frozen when the class loads. Reads check the index against length, not
 * against array capacity.
 */
package unnamed;

import java.util.ListIterator;

/**
 * A list filled with add() and then frozen by setting isReadOnly; EMPTY is the frozen empty one.
 */
public final class GrowableList extends AbstractIndexedList {
    public static final GrowableList EMPTY = new GrowableList(0);

    static {
        EMPTY.isReadOnly = true;
    }

    public Object[] array;
    public int length;
    public boolean isReadOnly;

    public GrowableList(int initialCapacity) {
        this.array = new Object[initialCapacity];
    }

    public int getSize() {
        return this.length;
    }

    @Override
    public int computeSize() {
        return this.length;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= this.length) {
            throw new IndexOutOfBoundsException(HashUtil.formatPair("index: ", index, ", size: ", this.length));
        }
        return this.array[index];
    }

    @Override
    public boolean add(Object element) {
        checkIsMutable();
        if (this.length == this.array.length) {
            // Grows only when full, doubling but to at least 10 slots: a list built with capacity
            // 0 gets 10 slots on its first add, then 20, then 40.
            this.array = java.util.Arrays.copyOf(this.array, Math.max(this.length * 2, 10));
        }
        this.array[this.length++] = element;
        return true;
    }

    /**
     * Removes and returns the item at index (the remove(int) of AbstractIndexedList).
     */
    @Override
    public Object removeAt(int index) {
        checkIsMutable();
        // get runs first, so a bad index throws before the array or length is touched.
        Object removed = get(index);
        ArrayOps.copyInto(this.array, this.array, index, index + 1, this.length);
        // Clears the freed last slot after the shift, so the array keeps no stale reference past
        // length.
        this.array[--this.length] = null;
        return removed;
    }

    public void checkIsMutable() {
        if (this.isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public ListIterator listIterator(int index) {
        return new GrowableListIterator(this, index);
    }

    @Override
    public Object[] toArray() {
        return ArrayOps.copyRange(this.array, 0, this.length);
    }

    @Override
    public String toString() {
        return WeatherCalc.collectionToString(this.array, 0, this.length, this);
    }
}
