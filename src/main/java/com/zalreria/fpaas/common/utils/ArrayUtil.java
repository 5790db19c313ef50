/*
 * Returns the neighbour of an element in an array: getLast returns the element before it and
 * getNext the element after it. The match is the first index where ObjectUtil.isEquals holds, and
 * rotation wraps past either end. Object versions return defVal for a null or empty array, a
 * missing item or an end without rotation. The long and int overloads throw on an empty array and
 * otherwise convert through ObjectUtil before delegating to the generic versions.
 */
package com.zalreria.fpaas.common.utils;

public class ArrayUtil {

    /**
     *   获取数组中某个元素的前一个元素
     *   @param src 数组
     *   @param item 数组中的某个元素
     *   @param defVal 默认值
     *   @param rotation 是否循环
     * */
    public static <V> V getLast(V[] src, V item, V defVal, boolean rotation) {
        if (isEmpty(src)) {
            return defVal;
        }
        int index = -1;
        // Only the first equal element counts, so with duplicates the neighbour is taken relative
        // to the earliest one.
        for (int i = 0; i < src.length; i++) {
            if (ObjectUtil.isEquals(item, src[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defVal;
        }

        // Example: src {1, 2, 3}, item 1 gives 3 with rotation and defVal without it.
        if (index == 0) {
            return rotation ? src[src.length - 1] : defVal;
        }
        return src[index - 1]; // 取前一个
    }

    public static <V> V getNext(V[] src, V item, V defVal, boolean rotation) {
        if (isEmpty(src)) {
            return defVal;
        }
        int index = -1;
        for (int i = 0; i < src.length; i++) {
            if (ObjectUtil.isEquals(item, src[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defVal;
        }

        // Example: src {1, 2, 3}, item 3 gives 1 with rotation and defVal without it.
        if (index == src.length - 1) {
            return rotation ? src[0] : defVal;
        }
        return src[index + 1]; // 取后一个
    }

    public static <V> boolean isEmpty(V[] src) {
        return src == null || src.length == 0;
    }

    /**
     * Uses null as the default, so a null result can mean "no neighbour" or a null element.
     */
    public static <V> V getLast(V[] src, V item, boolean rotation) {
        return getLast(src, item, null, rotation);
    }

    /**
     * A null array throws NullPointerException at src.length before the explicit empty check can
     * run.
     */
    public static long getLast(long[] src, long item, long defVal, boolean rotation) {
        if (src.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtil.transformLongArray(src), item, defVal, rotation);
    }

    /**
     * The AssertionError also blocks creating an instance through reflection.
     */
    private ArrayUtil() {
        throw new AssertionError();
    }

    public static <V> V getNext(V[] src, V item, boolean rotation) {
        return getNext(src, item, null, rotation);
    }

    public static long getNext(long[] src, long item, long defVal, boolean rotation) {
        if (src.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(ObjectUtil.transformLongArray(src), item, defVal, rotation);
    }

    public static int getLast(int[] src, int item, int defVal, boolean rotation) {
        if (src.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getLast(ObjectUtil.transformIntArray(src), item, defVal, rotation);
    }

    /**
     * This follows the same rules as the long getNext, converting through
     * ObjectUtil.transformIntArray.
     */
    public static int getNext(int[] src, int item, int defVal, boolean rotation) {
        if (src.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(ObjectUtil.transformIntArray(src), item, defVal, rotation);
    }
}
