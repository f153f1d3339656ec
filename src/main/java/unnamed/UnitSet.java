/*
 * Keeps the four chosen unit keys together as one value, with equality and hashing over all four
 * strings in the order temp, wind, precip, pressure.
 */
package unnamed;

/**
 * The selected units for temperature, wind, precipitation and pressure.
 */
public final class UnitSet {
   public final String temp;
   public final String wind;
   public final String precip;
   public final String pressure;

   public UnitSet(String temp, String wind, String precip, String pressure) {
      super();
      this.temp = temp;
      this.wind = wind;
      this.precip = precip;
      this.pressure = pressure;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof UnitSet)) {
            return false;
         } else {
            UnitSet that = (UnitSet)other;
            // Each field is compared with String.equals, so all four units must be non-null for
            // equals and hashCode to work.
            if (!this.temp.equals(that.temp)) {
               return false;
            } else if (!this.wind.equals(that.wind)) {
               return false;
            } else if (!this.precip.equals(that.precip)) {
               return false;
            } else {
               return this.pressure.equals(that.pressure);
            }
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Follows the same field order as equals in a 31-multiplier chain, so equal sets hash alike.
      return ((this.temp.hashCode() * 31 + this.wind.hashCode()) * 31 + this.precip.hashCode()) * 31 + this.pressure.hashCode();
   }

   @Override
   public final String toString() {
      return "UnitSet(temp=" + this.temp + ", wind=" + this.wind + ", precip=" + this.precip + ", pressure=" + this.pressure + ')';
   }
}
