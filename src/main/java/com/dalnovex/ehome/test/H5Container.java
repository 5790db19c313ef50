/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnovex.ehome.test;

public class H5Container {}
