/*
 * Pairs a count with a list, storing both exactly as given.
 */
package unnamed;

import java.util.List;

public final class IndexedList {
   public final int count;
   public final List items;

   public IndexedList(int count, List items) {
      super();
      this.count = count;
      this.items = items;
   }
}
