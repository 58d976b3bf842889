/*
 * Compares two strings character by character. indexOfDifference finds the first position where
 * they differ, and difference returns the rest of the second string from that position.
 */
package com.altelix.library;

public class StringUtil {
    private static final int INDEX_NOT_FOUND = -1;

    public StringUtil() {
    }

    public static String difference(String str1, String str2) {
        if(str1 == null) {
            return str2;
        } else if(str2 == null) {
            return str1;
        } else {
            int at = indexOfDifference(str1, str2);
            // For example, "abc" and "abx" differ at 2, giving "x". Equal strings give -1, giving
            // "".
            return at == -1?"":str2.substring(at);
        }
    }

    /**
     * Returns -1 for the same reference or equal content, and 0 when exactly one is null. For "ab"
     * against "abc" the loop stops at 2, which is below the longer length, so 2 is returned.
     */
    public static int indexOfDifference(CharSequence cs1, CharSequence cs2) {
        if(cs1 == cs2) {
            return -1;
        } else if(cs1 != null && cs2 != null) {
            int i;
            for(i = 0; i < cs1.length() && i < cs2.length() && cs1.charAt(i) == cs2.charAt(i); ++i) {
                ;
            }

            return i < cs2.length() || i < cs1.length()?i:-1;
        } else {
            return 0;
        }
    }
}
