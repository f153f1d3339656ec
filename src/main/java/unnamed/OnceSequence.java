package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps a sequence so that it can be iterated only once; a second iterator() throws.
 */
public final class OnceSequence implements Enumerable {
    public final AtomicReference sequence;

    public OnceSequence(Enumerable sequence) {
        this.sequence = new AtomicReference(sequence);
    }

    @Override
    public Iterator iterator() {
        // getAndSet makes the check atomic. If two threads call iterator(), only one of them gets
        // the source.
        Enumerable source = (Enumerable) this.sequence.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return source.iterator();
    }
}
