/*
 * Immutable value for one extreme, with equality and hashing over all three fields together, so it
 * can serve as a set element or map key.
 */
package unnamed;

/** A high or low extreme: its time in milliseconds, whether it is high, and its height in metres. */
public final class Extreme {
    public final long millis;
    public final boolean high;
    public final double metres;

    public Extreme(long millis, boolean high, double metres) {
        this.millis = millis;
        this.high = high;
        this.metres = metres;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Extreme)) return false;
        final Extreme that = (Extreme) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode, so equal extremes always hash alike.
        return this.millis == that.millis && this.high == that.high && java.lang.Double.compare(this.metres, that.metres) == 0;
    }

    @Override public final int hashCode() {
        int r;
        r = java.lang.Long.hashCode(millis);
        r = 31 * r + java.lang.Boolean.hashCode(high);
        r = 31 * r + java.lang.Double.hashCode(metres);
        return r;
    }

    @Override public final String toString() {
        return "Extreme(millis=" + millis + ", high=" + high + ", metres=" + metres + ")";
    }
}
