package unnamed;

/**
 * An object above the horizon for the planet compass and the sky dome: position in degrees,
 * apparent magnitude, dot colour and display name.
 */
public final class SkyTarget {
    public final double azimuth;
    public final double altitude;
    /**
     * Apparent magnitude: smaller values are brighter, so a negative value means a very bright
     * object.
     */
    public final double magnitude;
    public final int color;
    public final String name;

    /**
     * The argument order differs from SkyMarker: position first, name last.
     */
    public SkyTarget(double azimuth, double altitude, double magnitude, int color, String name) {
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.magnitude = magnitude;
        this.color = color;
        this.name = name;
    }
}
