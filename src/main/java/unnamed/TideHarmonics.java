/*
 * Predicts tide height by summing eight tidal constituents and scans a time window for highs and
 * lows. The static table fixes each constituent's argument multipliers and base phase. Callers
 * supply a map from constituent name to Pair(amplitude, phase lag in degrees). tideLevel ignores
 * names that are not in the table. findExtrema samples tideLevel every ten minutes and reports
 * turning points.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TideHarmonics {
    // Constituent name -> (argument multipliers, phase offset in degrees)
    public static final LinkedHashMap constituents;

    static {
        Pair[] entries = new Pair[]{
                new Pair("Q1", new Pair(new int[]{1, -2, 0, 1}, -90.0)),
                new Pair("O1", new Pair(new int[]{1, -1, 0, 0}, -90.0)),
                new Pair("P1", new Pair(new int[]{1, 1, -2, 0}, -90.0)),
                new Pair("K1", new Pair(new int[]{1, 1, 0, 0}, 90.0)),
                new Pair("N2", new Pair(new int[]{2, -1, 0, 1}, 0.0)),
                new Pair("M2", new Pair(new int[]{2, 0, 0, 0}, 0.0)),
                new Pair("S2", new Pair(new int[]{2, 2, -2, 0}, 0.0)),
                new Pair("K2", new Pair(new int[]{2, 2, 0, 0}, 0.0))
        };
        // LinkedHashMap keeps insertion order, so the constituents are always summed in the same
        // order, Q1 through K2.
        LinkedHashMap map = new LinkedHashMap(11);
        for (int i = 0; i < entries.length; i++) {
            Pair entry = entries[i];
            map.put(entry.first, entry.second);
        }
        constituents = map;
    }

    /**
     * Example: durationHours 24 gives 144 steps and 145 samples. Only samples 1 to 143 can be
     * reported, since each needs a neighbour on both sides. A duration of 0 returns an empty list.
     */
    public static ArrayList findExtrema(Map harmonics, long referenceMillis, int durationHours) {
        // One sample every 10 minutes
        int steps = durationHours * 60 / 10;
        double[] levels = new double[steps + 1];
        for (int step = 0; step <= steps; step++) {
            levels[step] = tideLevel(harmonics, referenceMillis + step * 600000L);
        }

        ArrayList extremes = new ArrayList();

        for (int idx = 1; idx < steps; ++idx) {
            double prev = levels[idx - 1];
            double cur = levels[idx];
            double next = levels[idx + 1];
            // The test is strict on the earlier side and non-strict on the later one. A flat top
            // or bottom of equal samples is therefore reported once, at its first sample.
            boolean isMax = cur > prev && cur >= next;
            boolean isMin = cur < prev && cur <= next;
            if (isMax || isMin) {
                long timeMillis = referenceMillis + idx * 600000L;
                // Every reported point differs from prev, so cur > prev alone separates highs from
                // lows.
                boolean isHigh = cur > prev;
                extremes.add(new Extreme(timeMillis, isHigh, cur));
            }
        }

        return extremes;
    }

    public static double tideLevel(Map harmonics, long timeMillis) {
        // Time is measured in days and then centuries from a fixed epoch. The mean longitudes
        // below grow linearly in those centuries and are never reduced to 0..360, which does no
        // harm because they only feed cosines.
        double dayFromJ2000 = (timeMillis - 946728000000L) / 86400000.0;
        double tCenturies = dayFromJ2000 / 36525.0;
        double moonLon = 218.3165 + (double) 481267.8813 * tCenturies;
        double sunLon = 280.4661 + 36000.7698 * tCenturies;
        double moonPerigee = 83.3535 + (double) 4069.0139 * tCenturies;
        double nodeLon = 125.0445 - (double) 1934.1363 * tCenturies;
        // Adding a day before the second modulo keeps msOfDay in 0..86399999 for negative
        // timeMillis, where Java's % alone would give a negative remainder.
        long msOfDay = (timeMillis % 86400000L + 86400000L) % 86400000L;
        double utcHours = (double) msOfDay / (double) 3600000L;
        double hourAngle = 15.0 * utcHours;
        // Hour angle of the mean moon
        double theta = hourAngle + sunLon - moonLon;
        double sum = 0.0;
        Iterator iterator = constituents.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Pair coeffs = (Pair) entry.getValue();
            Pair harmonic = (Pair) harmonics.get(key);
            // A constituent with no entry in the caller's map adds nothing, so an empty map yields
            // 0.0.
            if (harmonic == null) continue;
            double amplitude = ((Number) harmonic.first).doubleValue();
            double phaseLag = ((Number) harmonic.second).doubleValue();
            int[] multipliers = (int[]) coeffs.first;
            double basePhase = ((Number) coeffs.second).doubleValue();

            Pair nodeFactors;
            double omegaRad = Math.toRadians(nodeLon);
            // The switch compares String.hashCode values and then confirms with equals. For a
            // two-letter name the hash is 31 times the first char plus the second, so M2 is
            // 77*31+50 = 2437. P1 and S2 match no case, so they keep a factor of 1 and no phase
            // shift.
            switch (key.hashCode()) {
                case 2437:
                    if (key.equals("M2")) {
                        nodeFactors = new Pair((double) 1.0 - (double) 0.037 * Math.cos(omegaRad), (double) -2.1 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                case 2498:
                    if (key.equals("O1")) {
                        nodeFactors = new Pair((double) 1.009 + (double) 0.187 * Math.cos(omegaRad), (double) 10.8 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                case 2468:
                    if (key.equals("N2")) {
                        nodeFactors = new Pair((double) 1.0 - (double) 0.037 * Math.cos(omegaRad), (double) -2.1 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                case 2375:
                    if (key.equals("K2")) {
                        nodeFactors = new Pair((double) 1.024 + (double) 0.286 * Math.cos(omegaRad), (double) -17.7 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                case 2374:
                    if (key.equals("K1")) {
                        nodeFactors = new Pair((double) 1.006 + (double) 0.115 * Math.cos(omegaRad), (double) -8.9 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                case 2560:
                    if (key.equals("Q1")) {
                        nodeFactors = new Pair((double) 1.009 + (double) 0.187 * Math.cos(omegaRad), (double) 10.8 * Math.sin(omegaRad));
                    } else {
                        nodeFactors = new Pair((double) 1.0, (double) 0.0);
                    }
                    break;
                default:
                    nodeFactors = new Pair((double) 1.0, (double) 0.0);
            }

            // The first value scales the amplitude. The second shifts the phase in degrees, and
            // both change with nodeLon.
            double nodeFactor = ((Number) nodeFactors.first).doubleValue();
            double nodePhaseDeg = ((Number) nodeFactors.second).doubleValue();
            int a = multipliers[0];
            int b = multipliers[1];
            int c = multipliers[2];
            int d = multipliers[3];

            double V = (double) a * theta + (double) b * moonLon + (double) c * sunLon + (double) d * moonPerigee;

            // All angles here are in degrees and are converted to radians only for the cosine. The
            // phase lag is subtracted, so a larger lag moves the peak later.
            double angle = V + basePhase + nodePhaseDeg - phaseLag;
            sum += nodeFactor * amplitude * Math.cos(Math.toRadians(angle));
        }

        return sum / 100.0;
    }
}
