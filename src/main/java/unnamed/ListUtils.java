package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * List and collection helpers.
 */
public abstract class ListUtils {
    /**
     * The array viewed as a fixed-size list; an empty array gives EmptyList.
     */
    public static <T> List<T> listOf(T[] items) {
        // Arrays.asList writes through to the array, and its result cannot grow or shrink.
        return items.length > 0 ? Arrays.asList(items) : EmptyList.INSTANCE;
    }

    /**
     * The size of a collection, or 10 for any other iterable; used as an initial capacity.
     */
    public static int collectionSizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    /**
     * An empty list gives NoSuchElementException rather than IndexOutOfBoundsException.
     */
    public static Object first(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static Object last(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    /**
     * The first n items, or all of them when there are fewer.
     */
    public static List take(Iterable items, int n) {
        // n == 0 gives EmptyList without touching the items.
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        if (n == 0) {
            return EmptyList.INSTANCE;
        }
        if (items instanceof Collection) {
            // When n is at least the size, the whole collection is copied. Taking 5 from a list of
            // 3 gives all 3.
            if (n >= ((Collection) items).size()) {
                return toList(items);
            }
            if (n == 1) {
                // n == 1 gives an unmodifiable one-item list.
                return Collections.singletonList(items.iterator().next());
            }
        }
        // The loop stops once n items are collected, so the rest of the iterable is never read.
        ArrayList list = new ArrayList(n);
        for (Object item : items) {
            list.add(item);
            if (list.size() == n) {
                break;
            }
        }
        return list;
    }

    /**
     * A snapshot of the items: EmptyList, a one-item list or a new ArrayList.
     */
    public static List toList(Iterable items) {
        // Sizes 0 and 1 give unmodifiable lists, and larger ones a mutable ArrayList. Callers must
        // not rely on being able to modify the result.
        Collection copy;
        if (items instanceof Collection) {
            // A Collection is not copied here; only the final step copies it.
            copy = (Collection) items;
        } else {
            copy = new ArrayList();
            for (Object item : items) {
                copy.add(item);
            }
        }
        switch (copy.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return Collections.singletonList(copy.iterator().next());
            default:
                return new ArrayList(copy);
        }
    }

    /**
     * Joins the items with separator, no prefix, postfix or limit. Bit 1 of defaultsMask means the
     * default separator ", ", bit 32 no transform; without a transform each item is added as text.
     */
    public static String joinToString(Iterable items, CharSequence separator, DaySwipeListener transform,
            int defaultsMask) {
        // Masked defaults override whatever was passed. Mask 33 ignores both the separator and the
        // transform arguments.
        if ((defaultsMask & 1) != 0) {
            separator = ", ";
        }
        if ((defaultsMask & 32) != 0) {
            transform = null;
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            // The separator goes before every item but the first: [1, 2, 3] gives "1, 2, 3".
            if (count++ > 0) {
                builder.append(separator);
            }
            // StringBuilder.append(Object) writes "null" for a null item.
            builder.append(transform != null ? transform.invoke(item) : item);
        }
        return builder.toString();
    }

    /**
     * The largest value; throws when empty. Math.max propagates NaN.
     */
    public static double maxOfDoubles(Iterable numbers) {
        Iterator it = numbers.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        // Items must be Numbers; each is widened to double.
        double max = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            max = Math.max(max, ((Number) it.next()).doubleValue());
        }
        return max;
    }

    /**
     * The smallest value; throws when empty. Math.min propagates NaN.
     */
    public static double minOfDoubles(Iterable numbers) {
        Iterator it = numbers.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        double min = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            min = Math.min(min, ((Number) it.next()).doubleValue());
        }
        return min;
    }

    /**
     * The greatest item by compareTo; the first one wins ties. Throws when empty.
     */
    public static Comparable maxOf(Iterable items) {
        Iterator it = items.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        Comparable max = (Comparable) it.next();
        while (it.hasNext()) {
            Comparable item = (Comparable) it.next();
            if (max.compareTo(item) < 0) {
                max = item;
            }
        }
        return max;
    }
}
