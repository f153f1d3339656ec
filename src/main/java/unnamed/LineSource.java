/*
 * Exposes a BufferedReader's lines as an iterable; every iterator reads the same reader, so lines
 * one consumes are gone for others.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

public final class LineSource implements Enumerable {
    public final BufferedReader reader;

    public LineSource(BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Iterator iterator() {
        return new LineIterator(this);
    }
}
