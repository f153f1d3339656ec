/*
 * Immutable record of one date's sunrise and sunset, with equality and hashing over all three
 * fields.
 */
package unnamed;

/** Sunrise and sunset of one date, in minutes. */
public final class SunDay {
    public final String date;
    public final int sunriseMin;
    public final int sunsetMin;

    public SunDay(String date, int sunriseMin, int sunsetMin) {
        this.date = date;
        this.sunriseMin = sunriseMin;
        this.sunsetMin = sunsetMin;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SunDay)) return false;
        final SunDay that = (SunDay) other;
        // date must be non-null, since equals and hashCode call methods on it; the two minute
        // values are compared exactly.
        return this.date.equals(that.date) && this.sunriseMin == that.sunriseMin && this.sunsetMin == that.sunsetMin;
    }

    @Override public final int hashCode() {
        int r;
        r = date.hashCode();
        r = 31 * r + Integer.hashCode(sunriseMin);
        r = 31 * r + Integer.hashCode(sunsetMin);
        return r;
    }

    @Override public final String toString() {
        return "SunDay(date=" + date + ", sunriseMin=" + sunriseMin + ", sunsetMin=" + sunsetMin + ")";
    }
}
