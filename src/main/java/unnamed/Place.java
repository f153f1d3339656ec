/*
 * Immutable named location whose coordinates are in degrees, with an optional admin label shown
 * after the name; the search task builds these from typed coordinates or geocoder results.
 */
package unnamed;

public final class Place {
    public final String name;
    public final double lat;
    public final double lon;
    public final String admin;       // optional region / country

    public Place(String name, double lat, double lon, String admin) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.admin = admin;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Place)) return false;
        final Place that = (Place) other;
        // name is dereferenced directly, so it must be non-null, while admin may be null;
        // Double.compare makes NaN equal NaN and separates 0.0 from -0.0, matching
        // Double.hashCode.
        return this.name.equals(that.name) && java.lang.Double.compare(this.lat, that.lat) == 0 && java.lang.Double.compare(this.lon, that.lon) == 0 && WeatherCalc.equalsNullable(this.admin, that.admin);
    }

    @Override public final int hashCode() {
        int r;
        r = name.hashCode();
        r = 31 * r + java.lang.Double.hashCode(lat);
        r = 31 * r + java.lang.Double.hashCode(lon);
        // A null admin contributes 0 to the hash instead of throwing.
        r = 31 * r + (admin == null ? 0 : admin.hashCode());
        return r;
    }

    @Override public final String toString() {
        return "Place(name=" + name + ", lat=" + lat + ", lon=" + lon + ", admin=" + admin + ")";
    }
}
