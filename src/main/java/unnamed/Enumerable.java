/*
 * Declares a single iterator() method, shaped like Iterable without extending it.
 */
package unnamed;

import java.util.Iterator;

public interface Enumerable {
    Iterator iterator();
}
