/*
 * Holds two values in final fields, with equality based on both values. equals compares the
 * members null-safely through WeatherCalc.equalsNullable. hashCode is 31 times the first member's
 * hash plus the second's, and a null member hashes to 0.
 */
package unnamed;

import java.io.Serializable;

public final class Pair<T1, T2> implements Serializable {
    public final T1 first;
    public final T2 second;

    public Pair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof ignores type arguments, so any Pair with equal members matches.
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        return WeatherCalc.equalsNullable(this.first, pair.first) && WeatherCalc.equalsNullable(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        T1 t1 = this.first;
        int firstHash = (t1 == null ? 0 : t1.hashCode()) * 31;
        T2 t2 = this.second;
        return firstHash + (t2 != null ? t2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
