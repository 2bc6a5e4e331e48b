/*
 * Tests whether a string is null or empty after trimming.
 */
package com.talrabex.price.util;

public class StringUtils {

    public static boolean isNullOrWhiteSpace(String string) {
        return ((string == null) || ("".equals(string.trim())));
    }

}
