/*
 * Static array helpers: a ranged copy into another array, a bounds-checked slice, the last
 * element, and the largest or smallest value of a double array; none keeps any state.
 */
package unnamed;

import java.util.Arrays;
import java.util.NoSuchElementException;

public abstract class ArrayOps extends WeatherCalc {
    /**
     * Copies the half-open range [copyStart, copyEnd) to copyDest at copyDestPos; System.arraycopy
     * throws IndexOutOfBoundsException when copyEnd is below copyStart or either range overruns
     * its array.
     */
    public static void copyInto(Object[] copyData, Object[] copyDest, int copyDestPos, int copyStart, int copyEnd) {
        System.arraycopy(copyData, copyStart, copyDest, copyDestPos, copyEnd - copyStart);
    }

    public static Object[] copyRange(Object[] sliceArray, int sliceFrom, int sliceTo) {
        int n = sliceArray.length;
        // Arrays.copyOfRange would pad with nulls past the end instead of failing, so an end
        // beyond the length is rejected here.
        if (sliceTo > n) {
            throw new IndexOutOfBoundsException("toIndex (" + sliceTo + ") is greater than size (" + n + ").");
        }
        return Arrays.copyOfRange(sliceArray, sliceFrom, sliceTo);
    }

    public static Object last(Object[] lastArray) {
        if (lastArray.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return lastArray[lastArray.length - 1];
    }

    public static double max(double[] doubleMaxArray) {
        if (doubleMaxArray.length == 0) {
            throw new NoSuchElementException();
        }
        // Folds elements 1..n into element 0; for {3, 7, 5}, n is 2 and m goes 3, 7, 7, and
        // Math.max lets any NaN element win.
        double m = doubleMaxArray[0];
        int n = doubleMaxArray.length - 1;
        if (1 <= n) {
            int i = 1;
            do {
                m = Math.max(m, doubleMaxArray[i]);
                if (i == n) break;
                i++;
            } while (true);
        }
        return m;
    }

    public static double min(double[] doubleMinArray) {
        if (doubleMinArray.length == 0) {
            throw new NoSuchElementException();
        }
        double m = doubleMinArray[0];
        int n = doubleMinArray.length - 1;
        if (1 <= n) {
            int i = 1;
            do {
                m = Math.min(m, doubleMinArray[i]);
                if (i == n) break;
                i++;
            } while (true);
        }
        return m;
    }
}
