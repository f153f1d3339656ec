/*
 * Holds a time series of Pair(time in ms, value) points and reads it two ways: a linear
 * interpolation at a given time, and the spread between the highest and lowest value. Outside the
 * series the interpolation clamps to the end values. It finds the bracketing points by binary
 * search, so the points must be ordered by ascending time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CurveInterpolator {
    public final ArrayList points;
    public final ArrayList extremes;

    public CurveInterpolator(ArrayList points, ArrayList extremes) {
        this.points = points;
        this.extremes = extremes;
    }

    /**
     * Returns 0.0 for an empty series. Example with points (0,10), (100,20), (200,0) and millis
     * 150: the search ends at lo=1, hi=2, frac = 50/100 = 0.5, and the result is 20 + (0-20)*0.5 =
     * 10.
     */
    public final double valueAt(long millis) {
        ArrayList points = this.points;
        if (points.isEmpty()) {
            return 0.0;
        } else {
            Pair first = (Pair) ListUtils.first(points);
            long firstX = ((Number) first.first).longValue();
            if (millis <= firstX) {
                Pair head = (Pair) ListUtils.first(points);
                return ((Number) head.second).doubleValue();
            } else {
                Pair last = (Pair) ListUtils.last(points);
                long lastX = ((Number) last.first).longValue();
                if (millis >= lastX) {
                    Pair tail = (Pair) ListUtils.last(points);
                    return ((Number) tail.second).doubleValue();
                } else {
                    int lo = 0;
                    int hi = points.size() - 1;
                    // Keeps x[lo] <= millis < x[hi]. Both hold on entry because millis lies
                    // strictly between the first and last times. Since + binds tighter than >>,
                    // mid is (lo+hi)/2.
                    while (hi - lo > 1) {
                        int mid = lo + hi >> 1;
                        long midX = ((Number) ((Pair) points.get(mid)).first).longValue();
                        if (midX <= millis) {
                            lo = mid;
                        } else {
                            hi = mid;
                        }
                    }

                    Pair t0y0 = (Pair) points.get(lo);
                    long x0 = ((Number) t0y0.first).longValue();
                    double y0 = ((Number) t0y0.second).doubleValue();
                    Pair t1y1 = (Pair) points.get(hi);
                    long x1 = ((Number) t1y1.first).longValue();
                    double y1 = ((Number) t1y1.second).doubleValue();
                    long dx = x1 - x0;
                    // Clamping dx to at least 1 stops the division below from dividing by zero
                    // when two neighbouring points share a time.
                    if (dx < 1L) {
                        dx = 1L;
                    }

                    double frac = (double) (millis - x0) / (double) dx;
                    return y0 + (y1 - y0) * frac;
                }
            }
        }
    }

    /**
     * Scans the values twice, once for the maximum and once for the minimum. An empty series gives
     * 0.0, and so does a single point.
     */
    public final double range() {
        ArrayList points = this.points;
        if (points.isEmpty()) {
            return 0.0;
        } else {
            Iterator iterator = points.iterator();
            Object value;
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            } else {
                value = ((Pair) iterator.next()).second;

                double max;
                // The update clause runs after the body has read the next value, so each value
                // after the first is folded into max.
                for (max = ((Number) value).doubleValue(); iterator.hasNext(); max = Math.max(max, ((Number) value).doubleValue())) {
                    value = ((Pair) iterator.next()).second;
                }

                iterator = points.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    value = ((Pair) iterator.next()).second;

                    double min;
                    for (min = ((Number) value).doubleValue(); iterator.hasNext(); min = Math.min(min, ((Number) value).doubleValue())) {
                        value = ((Pair) iterator.next()).second;
                    }

                    return max - min;
                }
            }
        }
    }
}
