package unnamed;

/**
 * Mean orbital elements of one planet. Angles are in degrees and rates in degrees (or AU, or
 * eccentricity units) per day; the semi-major axis is in AU. magnitudeBase and magnitudeSlope
 * give the apparent magnitude, and kind selects the extra phase term (0 Mercury, 1 Venus).
 */
public final class OrbitalElements {
    /**
     * A string resource id, as in MeteorShower.nameRes.
     */
    public final int nameRes;
    public final double node;
    public final double nodeRate;
    public final double inclination;
    public final double inclinationRate;
    public final double perihelionArg;
    public final double perihelionRate;
    public final double semiMajorAxis;
    public final double eccentricity;
    public final double eccentricityRate;
    public final double meanAnomaly;
    /**
     * The daily rate of meanAnomaly, in degrees per day.
     */
    public final double meanMotion;
    public final double magnitudeBase;
    public final double magnitudeSlope;
    public final int kind;

    /**
     * Parameters follow the field order, with each base value followed by its rate. Swapping two
     * doubles still compiles.
     */
    public OrbitalElements(int nameRes, double node, double nodeRate, double inclination, double inclinationRate, double perihelionArg, double perihelionRate, double semiMajorAxis, double eccentricity, double eccentricityRate, double meanAnomaly, double meanMotion, double magnitudeBase, double magnitudeSlope, int kind) {
        this.nameRes = nameRes;
        this.node = node;
        this.nodeRate = nodeRate;
        this.inclination = inclination;
        this.inclinationRate = inclinationRate;
        this.perihelionArg = perihelionArg;
        this.perihelionRate = perihelionRate;
        this.semiMajorAxis = semiMajorAxis;
        this.eccentricity = eccentricity;
        this.eccentricityRate = eccentricityRate;
        this.meanAnomaly = meanAnomaly;
        this.meanMotion = meanMotion;
        this.magnitudeBase = magnitudeBase;
        this.magnitudeSlope = magnitudeSlope;
        this.kind = kind;
    }
}
