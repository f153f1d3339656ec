/*
 * Immutable summary of one forecast day: date string, weather code, high and low, precipitation
 * sum and probability, and maximum UV. equals, hashCode and toString cover all seven fields, so
 * summaries with equal values compare equal.
 */
package unnamed;

public final class DaySummary {
    public final String date;
    public final int weatherCode;
    public final int high;
    public final int low;
    public final double precipSum;
    public final int precipProb;
    public final double uvMax;

    public DaySummary(String date, int weatherCode, int high, int low, double precipSum, int precipProb, double uvMax) {
        this.date = date;
        this.weatherCode = weatherCode;
        this.high = high;
        this.low = low;
        this.precipSum = precipSum;
        this.precipProb = precipProb;
        this.uvMax = uvMax;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DaySummary) {
            DaySummary daySummary = (DaySummary)other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // Double.hashCode.
            if (this.date.equals(daySummary.date) && this.weatherCode == daySummary.weatherCode && this.high == daySummary.high && this.low == daySummary.low && Double.compare(this.precipSum, daySummary.precipSum) == 0 && this.precipProb == daySummary.precipProb && Double.compare(this.uvMax, daySummary.uvMax) == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Reading inside out, date's hash times 31 is the seed; each later field is added and
        // multiplied by 31, and uvMax's hash is added last with no multiply.
        return Double.hashCode(this.uvMax) + HashUtil.hashInt(this.precipProb, HashUtil.hashDouble(this.precipSum, HashUtil.hashInt(this.low, HashUtil.hashInt(this.high, HashUtil.hashInt(this.weatherCode, this.date.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "Day(date=" + this.date + ", code=" + this.weatherCode + ", hi=" + this.high + ", lo=" + this.low + ", precipSum=" + this.precipSum + ", precipProb=" + this.precipProb + ", uvMax=" + this.uvMax + ')';
    }
}
