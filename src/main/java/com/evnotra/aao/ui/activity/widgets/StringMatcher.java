/*
 * Tests whether a pattern occurs in a text, trying only one start position.
 */
package com.evnotra.aao.ui.activity.widgets;

public class StringMatcher {
    public static boolean match(String text, String pattern) {
        // looks for pattern as a run in text, starting at the first character that matches
        if (text != null && pattern != null) {
            if (pattern.length() > text.length()) {
                return false;
            }

            int pos = 0;
            int patlen = 0;

            // e.g. text "abac", pattern "ac": 'a' matches at 0, then 'b' against 'c' breaks, so
            // the later "ac" is never tried and the result is false.
            while (pos < text.length() && patlen < pattern.length()) {
                char pc = pattern.charAt(patlen);
                char tc = text.charAt(pos);

                if (pc == tc) {
                    pos++;
                    patlen++;
                } else if (patlen > 0) {
                    break;
                } else {
                    pos++;
                }
            }

            // An empty pattern skips the loop and returns true; a null text or pattern returns
            // false.
            return patlen == pattern.length();
        } else {
            return false;
        }
    }
}
