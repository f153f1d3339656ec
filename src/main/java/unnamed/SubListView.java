/*
 * Presents positions offset up to end of a ReadOnlyList as a list of its own, translating each
 * index by offset. Nested sublists point at the original backing list with summed offsets, so
 * lookups never pass through a chain of views. For example, offset 2 and end 5 give size 3, and
 * get(1) reads backing index 3.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends ReadOnlyList implements RandomAccess {
   public final ReadOnlyList backing;
   public final int offset;
   public final int length;

   public SubListView(ReadOnlyList backing, int offset, int end) {
      super();
      this.backing = backing;
      this.offset = offset;
      WeatherCalc.checkRangeBounds(offset, end, backing.getSize());
      this.length = end - offset;
   }

   @Override
   public final int getSize() {
      return this.length;
   }

   @Override
   public final Object get(int index) {
      int size = this.length;
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException(HashUtil.formatPair("index: ", index, ", size: ", size));
      } else {
         int backingIndex = this.offset + index;
         return this.backing.get(backingIndex);
      }
   }

   @Override
   public final List subList(int fromIndex, int toIndex) {
      WeatherCalc.checkRangeBounds(fromIndex, toIndex, this.length);
      return new SubListView(this.backing, this.offset + fromIndex, this.offset + toIndex);
   }
}
