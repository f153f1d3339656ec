package unnamed;

/**
 * A saved location: display name plus coordinates in degrees. Equality covers all three fields,
 * so two location lists compare equal when they hold the same places in the same order.
 */
public final class GeoPoint {
    public final String name;
    public final double latitude;
    public final double longitude;

    public GeoPoint(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * name must be non-null, here and in hashCode. With Double.compare, NaN equals NaN, while 0.0
     * and -0.0 count as different points.
     */
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeoPoint)) return false;
        final GeoPoint that = (GeoPoint) other;
        // Double.compare keeps equals consistent with Double.hashCode.
        return this.name.equals(that.name) && Double.compare(this.latitude, that.latitude) == 0 && Double.compare(this.longitude, that.longitude) == 0;
    }

    /**
     * Uses the same three fields as equals, so equal points get equal hashes and work as set
     * members or map keys.
     */
    @Override public final int hashCode() {
        int r;
        r = name.hashCode();
        r = 31 * r + Double.hashCode(latitude);
        r = 31 * r + Double.hashCode(longitude);
        return r;
    }

    @Override public final String toString() {
        return "GeoPoint(name=" + name + ", latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
