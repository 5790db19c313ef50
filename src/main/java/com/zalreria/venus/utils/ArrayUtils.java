/*
 * Finds the neighbour of a value in an array: getLast gives the element before the first match and
 * getNext gives the one after. At either end the neighbour wraps to the other end when cycling is
 * on. Otherwise the default is returned, as it also is for an empty array or no match. The
 * primitive overloads box the array through ObjectUtil and delegate to the generic ones, but throw
 * IllegalArgumentException for an empty array.
 */
package com.zalreria.venus.utils;

import com.zalreria.fpaas.common.utils.ObjectUtil;

public class ArrayUtils {
    private ArrayUtils() {/* cannot be instantiated */
        throw new AssertionError();
    }

    public static <V> boolean isEmpty(final V[] data) {
        return (data == null || data.length == 0);
    }

    public static <V> V getLast(final V[] data, final V current, final boolean isCycled) {
        return getLast(data, current, null, isCycled);
    }

    public static <V> V getLast(final V[] data, final V current, final V defaultValue, final boolean isCycled) {
        if (isEmpty(data)) {
            return defaultValue;
        }
        // -1 marks that no match has been found.
        int index = -1;
        for (int i = 0; i < data.length; i++) {
            // Matching uses ObjectUtil.isEquals and stops at the first hit, so with duplicates {a,
            // b, a} and current a the index is 0.
            if (ObjectUtil.isEquals(current, data[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        } else if (index == 0) {
            // Example: with data {1, 2, 3} and current 1, cycling gives 3 and otherwise the
            // default is returned.
            return isCycled ? data[data.length - 1] : defaultValue;
        } else {
            return data[index - 1];
        }
    }

    public static long getLast(final long[] data, final long current, final long defaultValue, final boolean isCycled) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        // The generic call returns either an element or the boxed default, and longValue unboxes
        // it back to long.
        return getLast(ObjectUtil.transformLongArray(data), current, defaultValue, isCycled).longValue();
    }

    public static int getLast(final int[] data, final int current, final int fallback, final boolean cyclically) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtil.transformIntArray(data), current, fallback, cyclically);
    }

    public static <V> V getNext(final V[] data, final V current, final boolean isCycled) {
        return getNext(data, current, null, isCycled);
    }

    public static <V> V getNext(final V[] data, final V current, final V defaultValue, final boolean isCycled) {
        if (isEmpty(data)) {
            return defaultValue;
        }
        int index = -1;
        for (int i = 0; i < data.length; i++) {
            if (ObjectUtil.isEquals(current, data[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        } else if (index == data.length - 1) {
            // Example: with data {1, 2, 3} and current 3, cycling gives 1 and otherwise the
            // default is returned.
            return isCycled ? data[0] : defaultValue;
        } else {
            return data[index + 1];
        }
    }

    public static long getNext(final long[] data, final long current, final long defaultValue, final boolean isCycled) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtil.transformLongArray(data), current, defaultValue, isCycled).longValue();
    }

    public static int getNext(final int[] data, final int current, final int fallback, final boolean cyclically) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtil.transformIntArray(data), current, fallback, cyclically);
    }
}
