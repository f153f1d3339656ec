/*
 * Iterates without modification, either over a ReadOnlyList (kind 0) or over an Object array (any
 * other kind). The position field is the shared cursor, starting at 0, and next() advances it by
 * one.
 */
package unnamed;

// Read-only iterators for collection wrappers; remove() throws.
public class ReadOnlyIterator implements java.util.Iterator {
    public int position;
    public final int kind;
    public final Object source;

    public ReadOnlyIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        boolean has = false;
        switch(this.kind) {
            case 0:
                ReadOnlyList parent = (ReadOnlyList) this.source;
                // For lists the bound is read on every call, so the cursor is checked against the
                // current size.
                if (this.position < parent.getSize()) {
                    has = true;
                }
                break;
            default:
                Object[] array = (Object[]) this.source;
                if (this.position < array.length) {
                    has = true;
                }
        }
        return has;
    }

    @Override
    public final Object next() {
        Object result;
        switch(this.kind) {
            case 0:
                // The list kind checks bounds up front and throws NoSuchElementException before
                // touching the cursor.
                if (!this.hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                ReadOnlyList list = (ReadOnlyList) this.source;
                int index = this.position;
                this.position = index + 1;
                result = list.get(index);
                break;
            default:
                // The array kind lets the index throw instead of checking first.
                try {
                    Object[] array = (Object[]) this.source;
                    int arrayIndex = this.position;
                    this.position = arrayIndex + 1;
                    result = array[arrayIndex];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // Rolling the cursor back means a failed next() leaves position unchanged,
                    // e.g. still equal to the array length.
                    this.position--;
                    throw new java.util.NoSuchElementException(ex.getMessage());
                }
        }
        return result;
    }

    @Override
    public final void remove() {
        switch(this.kind) {
            case 0:
                // Both kinds reject removal with the same exception.
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
        }
    }
}
