package unnamed;

import java.util.Iterator;

/**
 * Each call to iterator starts a new CursorIterator over the same source.
 */
public final class CursorIterable implements Iterable {
    public final RowSource cursor;

    public CursorIterable(RowSource cursorSource) {
        this.cursor = cursorSource;
    }

    @Override
    public final Iterator iterator() {
        return new CursorIterator(this.cursor);
    }
}
