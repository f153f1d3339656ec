/*
 * Wraps a Throwable as a serializable value whose equality, hash and text all come from the
 * wrapped exception. A null exception makes equals and hashCode throw NullPointerException.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
   public final Throwable exception;

   public Failure(Throwable exception) {
      super();
      this.exception = exception;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Two wrappers are equal only when their exceptions are equal by Throwable.equals.
      if (other instanceof Failure && this.exception.equals(((Failure)other).exception)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.exception.hashCode();
   }

   @Override
   public final String toString() {
      return "" + "Failure(" + this.exception + ')';
   }
}
