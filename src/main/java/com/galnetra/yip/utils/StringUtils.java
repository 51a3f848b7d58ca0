/*
 * isNotEmpty is true for any non-null string with at least one character, whitespace included.
 */
package com.galnetra.yip.utils;

public class StringUtils {
    
    public static boolean isNotEmpty(String text) {
        if (text != null && !text.equals("")) {
            return true;
        }
        return false;
    }

}
