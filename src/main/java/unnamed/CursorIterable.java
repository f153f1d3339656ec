package unnamed;

import java.util.Iterator;

/**
 * Each call to iterator starts a new LineIterator over the same source.
 */
public final class CursorIterable implements Iterable {
    public final LineSource cursor;

    public CursorIterable(LineSource cursorSource) {
        this.cursor = cursorSource;
    }

    @Override
    public final Iterator iterator() {
        return new LineIterator(this.cursor);
    }
}
