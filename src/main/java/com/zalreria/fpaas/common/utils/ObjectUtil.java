/*
 * Null-tolerant helpers for ordering, equality and null-to-string conversion, plus copying between
 * primitive and boxed int and long arrays. The methods are static and independent of each other.
 * The private constructor throws, so the class cannot be instantiated, even by reflection.
 */
package com.zalreria.fpaas.common.utils;

public class ObjectUtil {
   private ObjectUtil() {
      throw new AssertionError();
   }

   /**
    * Nulls order before everything, so compare(null, "a") is -1 and two nulls give 0. Otherwise
    * first is cast to Comparable, so a first argument that is not Comparable throws
    * ClassCastException.
    */
   public static <V> int compare(V first, V second) {
      int result;
      if(first == null) {
         if(second == null) {
            result = 0;
         } else {
            result = -1;
         }
      } else if(second == null) {
         result = 1;
      } else {
         result = ((Comparable)first).compareTo(second);
      }

      return result;
   }

   /**
    * The identity test covers two nulls and the same instance. After it, a null first means false;
    * otherwise first's equals decides.
    */
   public static boolean isEquals(Object first, Object second) {
      boolean result;
      if(first == second) {
         result = true;
      } else if(first == null) {
         if(second == null) {
            result = true;
         } else {
            result = false;
         }
      } else {
         result = first.equals(second);
      }

      return result;
   }

   /**
    * Never returns null: null becomes "", a String passes through, and anything else uses its
    * toString.
    */
   public static String nullStrToEmpty(Object value) {
      String result;
      if(value == null) {
         result = "";
      } else if(value instanceof String) {
         result = (String)value;
      } else {
         result = value.toString();
      }

      return result;
   }

   public static Integer[] transformIntArray(int[] source) {
      Integer[] result = new Integer[source.length];

      for(int i = 0; i < source.length; ++i) {
         result[i] = Integer.valueOf(source[i]);
      }

      return result;
   }

   public static Long[] transformLongArray(long[] source) {
      Long[] result = new Long[source.length];

      for(int i = 0; i < source.length; ++i) {
         result[i] = Long.valueOf(source[i]);
      }

      return result;
   }

   /**
    * Unboxing means a null element throws NullPointerException; the same holds in
    * transformLongArray(Long[]).
    */
   public static int[] transformIntArray(Integer[] source) {
      int[] result = new int[source.length];

      for(int i = 0; i < source.length; ++i) {
         result[i] = source[i].intValue();
      }

      return result;
   }

   public static long[] transformLongArray(Long[] source) {
      long[] result = new long[source.length];

      for(int i = 0; i < source.length; ++i) {
         result[i] = source[i].longValue();
      }

      return result;
   }
}
