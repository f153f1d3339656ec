/*
 * Describes an iterable integer sequence that runs from first toward last in fixed steps, and
 * hands iteration to IntProgressionIterator. The constructor rejects a zero step and
 * Integer.MIN_VALUE, and stores WeatherCalc.progressionLastElement's result as last. Whether a
 * progression is empty depends on the step's direction, and all empty progressions count as equal.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgression implements Iterable {
   public static final IntProgression EMPTY;
   public final int first;
   public final int last;
   public final int step;

   public IntProgression(int start, int last, int step) {
      super();
      if (step == 0) {
         throw new IllegalArgumentException("Step must be non-zero.");
      } else if (step == Integer.MIN_VALUE) {
         throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
      } else {
         this.first = start;
         this.last = WeatherCalc.progressionLastElement(start, last, step);
         this.step = step;
      }
   }

   public final boolean isEmpty() {
      // With step 1, 1..0 is empty; with step -1, 0..1 is empty.
      return this.step > 0 ? this.first > this.last : this.first < this.last;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof IntProgression) {
         IntProgression that = (IntProgression)other;
         // All empty progressions are equal regardless of bounds and step.
         if (!this.isEmpty() || !that.isEmpty()) {
            if (this.first != that.first || this.last != that.last || this.step != that.step) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      int hash;
      if (this.isEmpty()) {
         // Every empty progression hashes to -1, which keeps hashCode consistent with equals,
         // since equals ignores bounds and step when both sides are empty.
         hash = -1;
      } else {
         hash = (this.first * 31 + this.last) * 31 + this.step;
      }

      return hash;
   }

   @Override
   public final String toString() {
      // The step is not shown, so progressions that differ only in step print alike.
      return "" + this.first + ".." + this.last;
   }

   @Override
   public final Iterator iterator() {
      return new IntProgressionIterator(this.first, this.last, this.step);
   }

   static {
      // A first of 1 above a last of 0, with a positive step, makes this empty.
      EMPTY = new IntProgression(1, 0, 1);
   }
}
