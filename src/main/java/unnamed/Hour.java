/*
 * Holds one hour's weather readings as an immutable record keyed by its date and time strings, and
 * gives it value semantics. Equality checks every field in declaration order and stops at the
 * first difference. hashCode folds the same fields in the same order, so equal records hash alike.
 * The date and time must be non-null, since equals and hashCode call methods on them directly.
 */
package unnamed;

public final class Hour {
   public final String date;
   public final String time;
   public final int temp;
   public final int code;
   public final boolean isDay;
   public final double precip;
   public final int precipProb;
   public final int windSpeed;
   public final int windDir;
   public final int humidity;
   public final double uv;
   public final double pressure;
   public final double visibility;
   public final int cloud;
   public final int cloudLow;
   public final int sunMin;
   public final double waveHeight;
   public final double wavePeriod;
   public final int waveDir;

   /**
    * Stores every argument as given, with no range or null checks, so any validation has to happen
    * before construction.
    */
   public Hour(String date, String time, int temp, int code, boolean isDay, double precip, int precipProb, int windSpeed, int windDir, int humidity, double uv, double pressure, double visibility, int cloud, int cloudLow, int sunMin, double waveHeight, double wavePeriod, int waveDir) {
      super();
      this.date = date;
      this.time = time;
      this.temp = temp;
      this.code = code;
      this.isDay = isDay;
      this.precip = precip;
      this.precipProb = precipProb;
      this.windSpeed = windSpeed;
      this.windDir = windDir;
      this.humidity = humidity;
      this.uv = uv;
      this.pressure = pressure;
      this.visibility = visibility;
      this.cloud = cloud;
      this.cloudLow = cloudLow;
      this.sunMin = sunMin;
      this.waveHeight = waveHeight;
      this.wavePeriod = wavePeriod;
      this.waveDir = waveDir;
   }

   @Override
   public final boolean equals(Object other) {
      // Identity short-circuits to true before any field is compared.
      if (this != other) {
         if (!(other instanceof Hour)) {
            return false;
         } else {
            Hour that = (Hour)other;
            // String fields use equals, so a null date or time on this side throws
            // NullPointerException.
            if (!this.date.equals(that.date)) {
               return false;
            } else if (!this.time.equals(that.time)) {
               return false;
            } else if (this.temp != that.temp) {
               return false;
            } else if (this.code != that.code) {
               return false;
            } else if (this.isDay != that.isDay) {
               return false;
            } else if (Double.compare(this.precip, that.precip) != 0) {
               return false;
            } else if (this.precipProb != that.precipProb) {
               return false;
            } else if (this.windSpeed != that.windSpeed) {
               return false;
            } else if (this.windDir != that.windDir) {
               return false;
            } else if (this.humidity != that.humidity) {
               return false;
            } else if (Double.compare(this.uv, that.uv) != 0) {
               return false;
            } else if (Double.compare(this.pressure, that.pressure) != 0) {
               return false;
            } else if (Double.compare(this.visibility, that.visibility) != 0) {
               return false;
            } else if (this.cloud != that.cloud) {
               return false;
            } else if (this.cloudLow != that.cloudLow) {
               return false;
            } else if (this.sunMin != that.sunMin) {
               return false;
            } else if (Double.compare(this.waveHeight, that.waveHeight) != 0) {
               return false;
            } else if (Double.compare(this.wavePeriod, that.wavePeriod) != 0) {
               return false;
            } else {
               // The last field is compared directly, and its result is the answer once all
               // earlier fields have matched.
               return this.waveDir == that.waveDir;
            }
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Starts a 31-multiplier chain from the date. Lines written inline add a field's hash to the
      // running value and multiply by 31. The HashUtil calls receive the field, the running value
      // and 31 for the other fields.
      int hash = this.date.hashCode() * 31;
      hash = (this.time.hashCode() + hash) * 31;
      hash = HashUtil.hashInt(this.temp, hash, 31);
      hash = HashUtil.hashInt(this.code, hash, 31);
      // Boolean.hashCode gives 1231 for true and 1237 for false, so isDay changes the hash either
      // way.
      hash = (Boolean.hashCode(this.isDay) + hash) * 31;
      hash = HashUtil.hashDouble(this.precip, hash, 31);
      hash = HashUtil.hashInt(this.precipProb, hash, 31);
      hash = HashUtil.hashInt(this.windSpeed, hash, 31);
      hash = HashUtil.hashInt(this.windDir, hash, 31);
      hash = HashUtil.hashInt(this.humidity, hash, 31);
      hash = HashUtil.hashDouble(this.uv, hash, 31);
      hash = HashUtil.hashDouble(this.pressure, hash, 31);
      hash = HashUtil.hashDouble(this.visibility, hash, 31);
      hash = HashUtil.hashInt(this.cloud, hash, 31);
      hash = HashUtil.hashInt(this.cloudLow, hash, 31);
      hash = HashUtil.hashInt(this.sunMin, hash, 31);
      hash = HashUtil.hashDouble(this.waveHeight, hash, 31);
      hash = HashUtil.hashDouble(this.wavePeriod, hash, 31);
      // The last field is added without a further multiplication, which ends the chain.
      return Integer.hashCode(this.waveDir) + hash;
   }

   @Override
   public final String toString() {
      // Prints every field as name=value in declaration order.
      return "Hour(date=" + this.date + ", time=" + this.time + ", temp=" + this.temp + ", code=" + this.code + ", isDay=" + this.isDay + ", precip=" + this.precip + ", precipProb=" + this.precipProb + ", windSpeed=" + this.windSpeed + ", windDir=" + this.windDir + ", humidity=" + this.humidity + ", uv=" + this.uv + ", pressure=" + this.pressure + ", visibility=" + this.visibility + ", cloud=" + this.cloud + ", cloudLow=" + this.cloudLow + ", sunMin=" + this.sunMin + ", waveHeight=" + this.waveHeight + ", wavePeriod=" + this.wavePeriod + ", waveDir=" + this.waveDir + ')';
   }
}
