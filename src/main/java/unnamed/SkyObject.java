/*
 * Immutable value holder for one sky body: a name resource id plus azimuth, altitude, magnitude,
 * distance in AU and ecliptic longitude. It supplies field-by-field equality, a matching hash and
 * a readable string form.
 */
package unnamed;

public final class SkyObject {
    public final int nameRes;
    public final double azimuth;
    public final double altitude;
    public final double magnitude;
    public final double distanceAu;
    public final double eclipticLon;

    public SkyObject(int nameRes, double azimuth, double altitude, double magnitude, double distanceAu, double eclipticLon) {
        this.nameRes = nameRes;
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.magnitude = magnitude;
        this.distanceAu = distanceAu;
        this.eclipticLon = eclipticLon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SkyObject) {
                SkyObject that = (SkyObject) other;
                // Double.compare is used instead of ==, so two NaN fields count as equal while 0.0
                // and -0.0 do not. This keeps equals in line with Double.hashCode.
                if (this.nameRes == that.nameRes && Double.compare(this.azimuth, that.azimuth) == 0 && Double.compare(this.altitude, that.altitude) == 0 && Double.compare(this.magnitude, that.magnitude) == 0 && Double.compare(this.distanceAu, that.distanceAu) == 0 && Double.compare(this.eclipticLon, that.eclipticLon) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Starts from the name id times 31 and folds each middle field in through
        // HashUtil.hashDouble. The last field is added without a further multiplier.
        int result = Integer.hashCode(this.nameRes) * 31;
        result = HashUtil.hashDouble(this.azimuth, result, 31);
        result = HashUtil.hashDouble(this.altitude, result, 31);
        result = HashUtil.hashDouble(this.magnitude, result, 31);
        result = HashUtil.hashDouble(this.distanceAu, result, 31);
        return Double.hashCode(this.eclipticLon) + result;
    }

    @Override
    public final String toString() {
        return "Sky(nameRes=" + this.nameRes + ", azimuth=" + this.azimuth + ", altitude=" + this.altitude + ", magnitude=" + this.magnitude + ", distanceAu=" + this.distanceAu + ", eclipticLon=" + this.eclipticLon + ')';
    }
}
