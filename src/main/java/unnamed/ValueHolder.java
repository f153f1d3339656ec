/*
 * Holds one mutable value; toString prints it, or null when it is unset.
 */
package unnamed;

import java.io.Serializable;

public final class ValueHolder implements Serializable {
   public Object value;

   @Override
   public final String toString() {
      return String.valueOf(this.value);
   }
}
