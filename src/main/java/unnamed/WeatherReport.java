/*
 * Final-field value object for one forecast: current conditions, display unit labels, the
 * location's UTC offset and a list of daily summaries. equals, hashCode and toString each cover
 * all 18 fields in declaration order; doubles compare with Double.compare, so NaN equals NaN while
 * 0.0 and -0.0 differ, matching Double.hashCode. The days list is kept as passed, not copied, so
 * changes to it also change equality and hash.
 */
package unnamed;

import java.util.ArrayList;

public final class WeatherReport {
    /**
     * Already rounded to a whole number in the unit named by tempUnit.
     */
    public final int currentTemp;
    public final int feelsLikeTemp;
    public final int humidity;
    public final double precipitation;
    /**
     * Filled from today's daily maximum probability, not a current reading.
     */
    public final int precipProbability;
    public final int windSpeed;
    /**
     * Wind direction in whole degrees, rounded from the API value.
     */
    public final int windDirection;
    public final int currentCode;
    public final boolean isDay;
    /**
     * Time-of-day text cut from day 0's sunrise timestamp, not a full date.
     */
    public final String sunrise;
    public final String sunset;
    /**
     * The raw temperature setting, e.g. "F", while windUnit and precipUnit hold display labels
     * such as "in" or "mm".
     */
    public final String tempUnit;
    public final String windUnit;
    public final String precipUnit;
    public final double currentUv;
    public final double pressure;
    /**
     * Passed to ZoneOffset.ofTotalSeconds when tide times are formatted, which accepts only -64800
     * to 64800 seconds.
     */
    public final int utcOffsetSeconds;
    /**
     * Holds DaySummary entries in API order; equality compares them pairwise with their own
     * equals.
     */
    public final ArrayList days;

    public WeatherReport(int currentTemp, int feelsLikeTemp, int humidity, double precipitation, int precipProbability, int windSpeed, int windDirection, int currentCode,
                                      boolean isDay, String sunrise, String sunset, String tempUnit, String windUnit,
                                      String precipUnit, double currentUv, double pressure, int utcOffsetSeconds,
                                      ArrayList days) {
        this.currentTemp = currentTemp;
        this.feelsLikeTemp = feelsLikeTemp;
        this.humidity = humidity;
        this.precipitation = precipitation;
        this.precipProbability = precipProbability;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.currentCode = currentCode;
        this.isDay = isDay;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.tempUnit = tempUnit;
        this.windUnit = windUnit;
        this.precipUnit = precipUnit;
        this.currentUv = currentUv;
        this.pressure = pressure;
        this.utcOffsetSeconds = utcOffsetSeconds;
        this.days = days;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WeatherReport)) return false;
        WeatherReport o = (WeatherReport) other;
        return this.currentTemp == o.currentTemp &&
               this.feelsLikeTemp == o.feelsLikeTemp &&
               this.humidity == o.humidity &&
               Double.compare(this.precipitation, o.precipitation) == 0 &&
               this.precipProbability == o.precipProbability &&
               this.windSpeed == o.windSpeed &&
               this.windDirection == o.windDirection &&
               this.currentCode == o.currentCode &&
               this.isDay == o.isDay &&
               this.sunrise.equals(o.sunrise) &&
               this.sunset.equals(o.sunset) &&
               this.tempUnit.equals(o.tempUnit) &&
               this.windUnit.equals(o.windUnit) &&
               this.precipUnit.equals(o.precipUnit) &&
               Double.compare(this.currentUv, o.currentUv) == 0 &&
               Double.compare(this.pressure, o.pressure) == 0 &&
               this.utcOffsetSeconds == o.utcOffsetSeconds &&
               this.days.equals(o.days);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold; int fields are added directly since Integer.hashCode(x) is
        // x, and overflow simply wraps. E.g. temps 20 and 18 start the hash at 20 × 31 + 18 = 638.
        int result = Integer.hashCode(this.currentTemp);
        result = result * 31 + this.feelsLikeTemp;
        result = result * 31 + this.humidity;
        result = result * 31 + Double.hashCode(this.precipitation);
        result = result * 31 + this.precipProbability;
        result = result * 31 + this.windSpeed;
        result = result * 31 + this.windDirection;
        result = result * 31 + this.currentCode;
        result = result * 31 + Boolean.hashCode(this.isDay);
        result = result * 31 + this.sunrise.hashCode();
        result = result * 31 + this.sunset.hashCode();
        result = result * 31 + this.tempUnit.hashCode();
        result = result * 31 + this.windUnit.hashCode();
        result = result * 31 + this.precipUnit.hashCode();
        result = result * 31 + Double.hashCode(this.currentUv);
        result = result * 31 + Double.hashCode(this.pressure);
        result = result * 31 + this.utcOffsetSeconds;
        return result * 31 + this.days.hashCode();
    }

    @Override
    public final String toString() {
        // Prints as Wx(curTemp=..., ...) with shortened names for some fields, such as curTemp,
        // feels and curUv.
        return "Wx(" + "curTemp=" + this.currentTemp + ", " + "feels=" + this.feelsLikeTemp + ", " +
               "humidity=" + this.humidity + ", " + "precip=" + this.precipitation + ", " +
               "precipProb=" + this.precipProbability + ", " + "windSpeed=" + this.windSpeed + ", " +
               "windDir=" + this.windDirection + ", " + "curCode=" + this.currentCode + ", " +
               "isDay=" + this.isDay + ", " + "sunrise=" + this.sunrise + ", " + "sunset=" + this.sunset + ", " +
               "tempUnit=" + this.tempUnit + ", " + "windUnit=" + this.windUnit + ", " +
               "precipUnit=" + this.precipUnit + ", " + "curUv=" + this.currentUv + ", " +
               "pressure=" + this.pressure + ", " + "utcOffsetSeconds=" + this.utcOffsetSeconds + ", " +
               "days=" + this.days + ')';
    }
}
