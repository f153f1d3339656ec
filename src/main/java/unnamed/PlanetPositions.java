/*
 * Computes where five planets appear in the sky for an observer at a given latitude, longitude and
 * time. It first finds the sun's orbit position and the local sidereal time. For each set of
 * orbital elements it solves Kepler's equation and forms heliocentric and then geocentric
 * coordinates. It then converts these to equatorial and horizontal coordinates and estimates the
 * apparent magnitude. The result is a list of SkyObjects sorted by magnitude, brightest (lowest)
 * first. All angles are in degrees, and the trig helpers convert to radians.
 */
package unnamed;

import ee.cylefen.celaje.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PlanetPositions {
    public static final List planets;
    /**
     * Sixteen compass points clockwise from north, so each step covers 22.5 degrees.
     */
    public static final String[] cardinals = new String[]{"N", "NNE",
            "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W",
            "WNW", "NW", "NNW"};
    public static final double sinDeg(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    public static final double cosDeg(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    /**
     * Maps any angle into [0, 360), including negatives: -30 gives 330 and 725 gives 5.
     */
    public static final double normalizeDeg(double degrees) {
        return (degrees % 360.0D + 360.0D) % 360.0D;
    }

    public static final List computePlanets(double lat, double lon, long nowMillis) {
        // Fractional days since a fixed reference instant (milliseconds divided by milliseconds
        // per day). Every element and rate below is linear in this value.
        double dayNumber = (nowMillis - 9.465984E11D) / 8.64E7D;
        double sunPerigeeLongitude = 282.9404D + 4.70935E-5D * dayNumber;
        double sunEccentricity = 0.016709D - 1.151E-9D * dayNumber;
        double sunMeanAnomaly = normalizeDeg(356.047D + 0.9856002585D * dayNumber);

        // first-order approximation of the sun's eccentric anomaly
        double sunEccAnomaly = sunMeanAnomaly + Math.toDegrees(sunEccentricity) * sinDeg(sunMeanAnomaly) * (1.0D + sunEccentricity * cosDeg(sunMeanAnomaly));

        // Sun position in its orbit plane, with perigee on the x axis; its length is the Earth–sun
        // distance in orbit units.
        double sunXCoord = cosDeg(sunEccAnomaly) - sunEccentricity;
        double sunYCoord = Math.sqrt(1.0D - sunEccentricity * sunEccentricity) * sinDeg(sunEccAnomaly);
        double sunTrueAnomaly = Math.toDegrees(Math.atan2(sunYCoord, sunXCoord));
        double sunDistance = Math.sqrt(sunXCoord * sunXCoord + sunYCoord * sunYCoord);
        // Rotating by the perigee longitude gives the sun's geocentric ecliptic x and y. Its z is
        // taken as zero.
        double sunXEcliptic = sunDistance * cosDeg(sunTrueAnomaly + sunPerigeeLongitude);
        double sunYEcliptic = sunDistance * sinDeg(sunTrueAnomaly + sunPerigeeLongitude);
        // The sun's mean longitude (perigee longitude plus mean anomaly) plus 180 degrees gives
        // the sidereal time at 0h UTC.
        double siderealTimeAtMidnight = normalizeDeg(normalizeDeg(sunPerigeeLongitude + sunMeanAnomaly) + 180.0D);
        // The double modulo keeps the time of day non-negative even for instants before 1970.
        double utcHours = (double) ((nowMillis % 86400000L + 86400000L) % 86400000L) / 3600000.0D;
        // 15 degrees per hour, so 6 UTC hours add 90 degrees before the sidereal time at midnight
        // and east longitude are added.
        double localSiderealTime = normalizeDeg(utcHours * 15.0D + siderealTimeAtMidnight + lon);
        // The obliquity of the ecliptic slowly decreases with the day count.
        double eclipticObliquity = 23.4393D - 3.563E-7D * dayNumber;
        List elements = planets;
        ArrayList positions = new ArrayList(ListUtils.collectionSizeOrDefault(elements));

        for (OrbitalElements planet : (Iterable<OrbitalElements>) elements) {
            // Each element is its base value plus its daily rate times the day count.
            double ascendingNode = planet.node
                    + planet.nodeRate * dayNumber;
            double orbitInclination = planet.inclination
                    + planet.inclinationRate * dayNumber;
            double periapsisLongitude = planet.perihelionArg
                    + planet.perihelionRate * dayNumber;
            double eccentricity = planet.eccentricity
                    + planet.eccentricityRate * dayNumber;
            double orbitalMeanAnomaly = normalizeDeg(
                    planet.meanAnomaly + planet.meanMotion * dayNumber);

            // Same first-order start as for the sun. Eccentricity is converted to degrees because
            // the anomalies are in degrees.
            double eccentricAnomaly = orbitalMeanAnomaly + (Math.toDegrees(eccentricity)
                    * sinDeg(orbitalMeanAnomaly) * (1.0D + eccentricity
                    * cosDeg(orbitalMeanAnomaly)));
            // three Newton steps on Kepler's equation
            for (int step = 0; step < 3; step++) {
                eccentricAnomaly -= (eccentricAnomaly - Math.toDegrees(eccentricity)
                        * sinDeg(eccentricAnomaly) - orbitalMeanAnomaly)
                        / (1.0D - eccentricity * cosDeg(eccentricAnomaly));
            }

            // Position in the orbit plane, scaled by the semi-major axis, before rotating into the
            // ecliptic frame.
            double planetXOrb = planet.semiMajorAxis
                    * (cosDeg(eccentricAnomaly) - eccentricity);
            double planetYOrb = planet.semiMajorAxis
                    * Math.sqrt(1.0D - eccentricity * eccentricity)
                    * sinDeg(eccentricAnomaly);
            double planetTrueAnomaly = Math.toDegrees(Math.atan2(planetYOrb, planetXOrb));
            double planetRadius = Math.sqrt(planetXOrb * planetXOrb + planetYOrb * planetYOrb);
            // Rotates by node, perihelion argument plus true anomaly, and inclination to get
            // heliocentric ecliptic coordinates.
            double planetXHelio = planetRadius
                    * (cosDeg(ascendingNode) * cosDeg(planetTrueAnomaly + periapsisLongitude)
                    - sinDeg(ascendingNode) * sinDeg(planetTrueAnomaly + periapsisLongitude)
                    * cosDeg(orbitInclination));
            double planetYHelio = planetRadius
                    * (sinDeg(ascendingNode) * cosDeg(planetTrueAnomaly + periapsisLongitude)
                    + cosDeg(ascendingNode) * sinDeg(planetTrueAnomaly + periapsisLongitude)
                    * cosDeg(orbitInclination));
            double planetZHelio = planetRadius
                    * sinDeg(planetTrueAnomaly + periapsisLongitude) * sinDeg(orbitInclination);
            // Adding the sun's geocentric vector moves the origin to Earth. The sun has no z
            // component, so z stays heliocentric.
            double geocentricXEcliptic = planetXHelio + sunXEcliptic;
            double geocentricYEcliptic = planetYHelio + sunYEcliptic;
            double earthDistance = Math.sqrt(
                    geocentricXEcliptic * geocentricXEcliptic
                            + geocentricYEcliptic * geocentricYEcliptic
                            + planetZHelio * planetZHelio);
            double ecliptLongitude = normalizeDeg(
                    Math.toDegrees(Math.atan2(geocentricYEcliptic, geocentricXEcliptic)));
            // Rotating about the x axis by the obliquity turns ecliptic coordinates into
            // equatorial ones.
            double equatorialY = cosDeg(eclipticObliquity) * geocentricYEcliptic
                    - sinDeg(eclipticObliquity) * planetZHelio;
            double rightAscension = normalizeDeg(Math.toDegrees(Math.atan2(
                    equatorialY, geocentricXEcliptic)));
            double declination = Math.toDegrees(Math.atan2(
                    sinDeg(eclipticObliquity) * geocentricYEcliptic
                            + cosDeg(eclipticObliquity) * planetZHelio,
                    Math.sqrt(
                            equatorialY * equatorialY
                                    + geocentricXEcliptic * geocentricXEcliptic)));
            double localHourAngle = normalizeDeg(localSiderealTime - rightAscension);
            // Clamping to [-1, 1] keeps rounding just outside that range from making asin return
            // NaN.
            double sinAltitude = sinDeg(lat) * sinDeg(declination)
                    + cosDeg(lat) * cosDeg(declination)
                    * cosDeg(localHourAngle);
            double altitude = Math.toDegrees(
                    Math.asin(WeatherCalc.coerceInDouble(sinAltitude, -1.0D, 1.0D)));
            // At the zenith, cos(altitude) is about zero and the azimuth formula would divide by
            // it, so the azimuth is set to 0.
            double azimuth = Math.cos(Math.toRadians(altitude)) < 1.0E-9D
                    ? 0.0D
                    : Math.toDegrees(Math.acos(WeatherCalc.coerceInDouble(
                    (sinDeg(declination) - sinDeg(lat) * sinAltitude)
                            / (cosDeg(lat) * cosDeg(altitude)), -1.0D, 1.0D)));
            // acos only returns 0 to 180. A positive sine of the hour angle means the object is
            // west of the meridian, so its azimuth is mirrored, measured from north through east.
            if (sinDeg(localHourAngle) > 0.0D) {
                azimuth = 360.0D - azimuth;
            }

            // Law of cosines on the sun–planet, planet–Earth and Earth–sun distances gives the
            // angle at the planet between the directions to the sun and to Earth.
            double elongation = Math.toDegrees(Math.acos(WeatherCalc.coerceInDouble(
                    (earthDistance * earthDistance + planetRadius * planetRadius
                            - sunDistance * sunDistance) / (2.0D * planetRadius * earthDistance),
                    -1.0D, 1.0D)));
            // Magnitude is the base value, plus five times log10 of the product of the two
            // distances, plus the slope times that angle.
            double apparentMagnitude = planet.magnitudeBase
                    + 5.0D * Math.log10(planetRadius * earthDistance)
                    + planet.magnitudeSlope * elongation;
            // Only kinds 0 and 1 get an extra angle term, a sixth power and a cube respectively;
            // other kinds use the linear model alone.
            switch(planet.kind) {
                case 0:
                    apparentMagnitude += 2.2E-13D * Math.pow(elongation, 6.0D);
                    break;
                case 1:
                    apparentMagnitude += 4.2E-7D * elongation * elongation * elongation;
            }

            positions.add(new SkyObject(
                    planet.nameRes, normalizeDeg(azimuth), altitude,
                    apparentMagnitude, earthDistance, ecliptLongitude));
        }

        // Key 2 makes FieldComparator compare SkyObject magnitudes, so the sort puts the lowest
        // magnitude first.
        FieldComparator comparator = new FieldComparator(2);
        if (positions.size() <= 1) {
            return ListUtils.toList(positions);
        }
        Object[] sorted = positions.toArray(new Object[0]);
        if (sorted.length > 1) {
            Arrays.sort(sorted, comparator);
        }
        // Arrays.asList gives a fixed-size list backed by the sorted array.
        return Arrays.asList(sorted);
    }

    static {
        // Each entry holds a name resource, orbital elements with their daily rates, magnitude
        // coefficients and an integer kind; the kind is what computePlanets tests for the extra
        // magnitude term.
        planets = ListUtils.listOf(new OrbitalElements[]{
                new OrbitalElements(R.string.pl_mercury, 48.3313D, 3.24587E-5D, 7.0047D, 5.0E-8D, 29.1241D, 1.01444E-5D, 0.387098D, 0.205635D, 5.59E-10D, 168.6562D, 4.0923344368D, -0.36D, 0.027D, 0),
                new OrbitalElements(R.string.pl_venus, 76.6799D, 2.4659E-5D, 3.3946D, 2.75E-8D, 54.891D, 1.38374E-5D, 0.72333D, 0.006773D, -1.302E-9D, 48.0052D, 1.6021302244D, -4.34D, 0.013D, 1),
                new OrbitalElements(R.string.pl_mars, 49.5574D, 2.11081E-5D, 1.8497D, -1.78E-8D, 286.5016D, 2.92961E-5D, 1.523688D, 0.093405D, 2.516E-9D, 18.6021D, 0.5240207766D, -1.51D, 0.016D, 2),
                new OrbitalElements(R.string.pl_jupiter, 100.4542D, 2.76854E-5D, 1.303D, -1.557E-7D, 273.8777D, 1.64505E-5D, 5.20256D, 0.048498D, 4.469E-9D, 19.895D, 0.0830853001D, -9.25D, 0.014D, 3),
                new OrbitalElements(R.string.pl_saturn, 113.6634D, 2.3898E-5D, 2.4886D, -1.081E-7D, 339.3939D, 2.97661E-5D, 9.55475D, 0.055546D, -9.499E-9D, 316.967D, 0.0334442282D, -9.0D, 0.044D, 4)});
    }
}
