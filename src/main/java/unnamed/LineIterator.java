/*
 * Reads lines from LineSource's BufferedReader lazily, holding at most one line read ahead.
 * hasNext reads and caches a line, and next hands it out and clears the cache. Once readLine
 * returns null, the exhausted flag keeps the reader from being called again.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator {
    public String pending;
    public boolean exhausted;
    public final LineSource source;

    public LineIterator(LineSource source) {
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        try {
            String line = this.pending;
            if (line == null && !this.exhausted) {
                line = this.source.reader.readLine();
                this.pending = line;
                if (line == null) {
                    this.exhausted = true;
                }
            }
            return line != null;
        } catch (Throwable thrown) {
            // An IOException from readLine comes out of hasNext and next unchecked.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String line = this.pending;
        this.pending = null;
        return line;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    // Rethrows the checked IOException of readLine without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
