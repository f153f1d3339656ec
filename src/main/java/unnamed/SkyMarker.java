package unnamed;

/**
 * A labelled dot on the star map (sun, moon or a planet): position in degrees and colour.
 */
public final class SkyMarker {
    public final String label;
    /**
     * Degrees. Unlike SkyTarget, the label comes first and there is no magnitude.
     */
    public final double azimuth;
    public final double altitude;
    public final int color;

    public SkyMarker(String label, double azimuth, double altitude, int color) {
        this.label = label;
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.color = color;
    }
}
