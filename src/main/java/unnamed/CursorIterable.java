package unnamed;

import java.util.Iterator;

/**
 * Each call to iterator starts a new LineIterator over the same source.
 */
public final class CursorIterable implements Iterable {
    public final LineSource source;

    public CursorIterable(LineSource source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new LineIterator(this.source);
    }
}
