/*
 * Treats a string as fields separated by one delimiter char, numbered from 0, and reads, inserts,
 * appends or removes fields by walking indexOf from just past each delimiter. A line with no
 * delimiter is a single field, and an empty line counts as having no fields. Two further helpers
 * return a StringBuilder's text with leading or trailing whitespace removed.
 */
package com.velritix.basiccore;

public final class StringUtils {

    /**
     * Delimiters plus one: "a,b,,c" gives 4, "," gives 2, and "" gives 0.
     */
    public static int countFields(String line, char delim) {
        return line.length() <= 0 ? 0 : countOccurrences(line, delim) + 1;
    }

    /**
     * Each match moves the search to just past it, so adjacent delimiters are each counted.
     */
    private static int countOccurrences(String string, char ch) {
        int index = 0;
        int length = string.length();
        int sum = 0;

        if (length < 0) {
            return 0;
        } else {
            if (length > string.length()) {
                length = string.length();
            }

            while (index < length) {
                index = string.indexOf(ch, index);
                if (index < 0 || index >= length) {
                    break;
                }

                ++index;
                ++sum;
            }

            return sum;
        }
    }

    /**
     * Counts ch in the text before the first occurrence of search, which is the index of the field
     * where search starts: ("a,b,c", "c", ',') gives 2. Returns -1 when search is absent.
     */
    public static int countBefore(String string, String search, char ch) {
        int to = string.indexOf(search);
        if (to < 0) {
            return -1;
        } else {
            int sum = 0;
            int i = 0;

            while (i < to) {
                if (string.charAt(i++) == ch) {
                    ++sum;
                }
            }

            return sum;
        }
    }

    /**
     * For "a,b,c", n=1 gives "b" and n=5 gives "". An empty field, or a trailing empty field as in
     * "a," with n=1, also returns "".
     */
    public static String getField(String line, int n, char delim) {
        if (n < 0) {
            return "";
        }
        if (n == 0 && line.indexOf(delim, 0) < 0) {
            return line;
        }

        int sPos = 0;
        for (int i = 0; i < n; i++) {
            sPos = line.indexOf(delim, sPos);
            if (sPos < 0) {
                return "";
            }
            sPos++;
        }

        if (sPos < 0 || sPos >= line.length()) {
            return "";
        }

        int ePos = line.indexOf(delim, sPos);
        if (ePos < sPos) {
            ePos = line.length();
            return line.substring(sPos, ePos);
        } else {
            return line.substring(sPos, ePos);
        }
    }

    /**
     * Pads with delimiters when the line has too few fields: ("a", "x", 2, ',') becomes "a,,x",
     * while ("a,b", "x", 1, ',') becomes "a,x,b". An n of 0 or less puts the field in front.
     */
    public static String insertField(String line, String field, int n, char delim) {
        if (n <= 0) {
            if (line.length() <= 0) {
                return field;
            } else {
                return field + delim + line;
            }
        }

        int sPos = 0;
        for (int i = 0; i < n; i++) {
            sPos = line.indexOf(delim, sPos);
            if (sPos < 0) {
                line += delim;
                sPos = line.length();
            } else {
                sPos += 1;
            }
        }

        int ePos = sPos;
        if (ePos < line.length()) {
            field += delim;
        }

        if (ePos >= line.length()) {
            return line + field;
        }

        if (sPos > 0) {
            return line.substring(0, sPos) + field + line.substring(ePos);
        }

        return field + line;
    }

    /**
     * An empty line gets the field alone, with no leading delimiter.
     */
    public static String appendField(String line, String field, char delim) {
        if (line.length() <= 0) {
            return field;
        }

        return line + delim + field;
    }

    /**
     * ("a,b,c", 1) gives "a,c", ("a,b", 1) gives "a", and ("a,b", 0) gives "b"; when n is past the
     * last field the line is returned unchanged.
     */
    public static String removeField(String line, int n, char delim) {
        if (line == null) return "";

        if (line.length() <= 0) {
            return "";
        }

        if (n == 0 && line.indexOf(delim, 0) < 0) {
            return "";
        }

        int sPos = 0;
        for (int i = 0; i < n; i++) {
            sPos = line.indexOf(delim, sPos);
            if (sPos < 0) {
                return line;
            }
            sPos += 1;
        }

        int ePos = line.indexOf(delim, sPos);
        if (ePos < 0) {
            if (sPos <= 0) {
                return "";
            }
            return line.substring(0, sPos - 1);
        }

        return line.substring(0, sPos) + line.substring(ePos + 1);
    }

    /**
     * The builder is left unchanged; only the returned String is trimmed.
     */
    public static String trimLeading(StringBuilder stringBuilder) {
        if (stringBuilder.length() <= 0) {
            return "";
        } else {
            int i;
            for (i = 0; i < stringBuilder.length() && Character.isWhitespace(stringBuilder.charAt(i)); ++i) {
            }
            return stringBuilder.substring(i);
        }
    }

    /**
     * i ends one past the last non-whitespace char, so text that is all whitespace gives "".
     */
    public static String trimTrailing(StringBuilder stringBuilder) {
        int i = stringBuilder.length() - 1;
        if (i < 0) {
            return "";
        } else {
            while (i >= 0 && Character.isWhitespace(stringBuilder.charAt(i))) {
                --i;
            }
            ++i;
            return stringBuilder.substring(0, i);
        }
    }
}
