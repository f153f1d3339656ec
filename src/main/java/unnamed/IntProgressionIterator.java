/*
 * Yields integers starting at first and moving by step, and stops after producing end exactly, so
 * end must be reachable from first in whole steps. An empty range sets hasNext false and parks
 * next at end, so the first nextInt throws. For first 1, last 3 and step 1 it yields 1, 2, 3.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
   public final int step;
   public final int end;
   public boolean hasNext;
   public int next;

   public IntProgressionIterator(int first, int last, int step) {
      super();
      this.step = step;
      this.end = last;
      boolean hasElements;
      if (step > 0) {
         hasElements = first <= last;
      } else {
         hasElements = first >= last;
      }

      this.hasNext = hasElements;
      int start;
      if (hasElements) {
         start = first;
      } else {
         start = this.end;
      }

      this.next = start;
   }

   @Override
   public final boolean hasNext() {
      return this.hasNext;
   }

   @Override
   public final Object next() {
      // Boxes the value as an Integer.
      return nextInt();
   }

   public final int nextInt() {
      int value = this.next;
      // Reaching end turns hasNext off instead of advancing, so a later call throws.
      if (value == this.end) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next = this.step + value;
      }

      return value;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
