/*
 * Bundles a forecast's hour list, sun list, UTC offset in seconds and the three unit labels they
 * are expressed in, with value equality over all six fields. The no-argument constructor yields an
 * empty result with zero offset and default labels.
 */
package unnamed;

import java.util.List;

public final class HourlyResult {
   public final int utcOffsetSeconds;
   public final List hours;
   public final List sun;
   public final String tempUnit;
   public final String windUnit;
   public final String precipUnit;

   public HourlyResult() {
      // Defaults are offset 0, the shared EmptyList for both lists, and labels C, km/h and mm.
      this(0, EmptyList.INSTANCE, EmptyList.INSTANCE, "C", "km/h", "mm");
   }

   public HourlyResult(int utcOffsetSeconds, List hours, List sun, String tempUnit, String windUnit, String precipUnit) {
      super();
      this.utcOffsetSeconds = utcOffsetSeconds;
      this.hours = hours;
      this.sun = sun;
      this.tempUnit = tempUnit;
      this.windUnit = windUnit;
      this.precipUnit = precipUnit;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HourlyResult)) {
         return false;
      } else {
         HourlyResult that = (HourlyResult)other;
         if (this.utcOffsetSeconds != that.utcOffsetSeconds) {
            return false;
         } else if (!WeatherCalc.equalsNullable(this.hours, that.hours)) {
            return false;
         } else if (!WeatherCalc.equalsNullable(this.sun, that.sun)) {
            return false;
         } else if (!WeatherCalc.equalsNullable(this.tempUnit, that.tempUnit)) {
            return false;
         } else if (!WeatherCalc.equalsNullable(this.windUnit, that.windUnit)) {
            return false;
         } else {
            return WeatherCalc.equalsNullable(this.precipUnit, that.precipUnit);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Unlike equals, this calls hashCode on each reference field directly, so it needs all five
      // to be non-null.
      int hash = Integer.hashCode(this.utcOffsetSeconds) * 31;
      return ((((this.hours.hashCode() + hash) * 31 + this.sun.hashCode()) * 31 + this.tempUnit.hashCode()) * 31 + this.windUnit.hashCode()) * 31 + this.precipUnit.hashCode();
   }

   @Override
   public final String toString() {
      // Prints both lists in full, so the text grows with the number of entries.
      return "" + "HourlyResult(utcOffsetSeconds=" + this.utcOffsetSeconds + ", hours=" + this.hours + ", sun=" + this.sun + ", tempUnit=" + this.tempUnit + ", windUnit=" + this.windUnit + ", precipUnit=" + this.precipUnit + ')';
   }
}
