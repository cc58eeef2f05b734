/*
 * Serialises numbers, booleans and arrays into a tab-separated StringBuilder and parses them back
 * one field at a time. The static append and write methods each add one value. Callers put the
 * '\t' between separate scalar values themselves, while the array helpers write a count field
 * followed by one tab-prefixed field per element. An instance reads the same builder with a cursor
 * that nextField moves past each tab. Every typed reader goes through nextField, so values must be
 * read in the order they were written, and an unparsable scalar reads as 0 rather than throwing.
 */
package com.velritix.basiccore;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility class for breaking a string into fields, split by tab '\t' Uses a
 * StringBuilder buffer if the buffer is updated so the tokens are parsed from
 * the buffer</br>
 * </br>
 * Also has functions to append any type or array to a tab separated string, and
 * extract the value back from that string.</br>
 * Use to serialise values from a String
 */
public final class TokenStream
{
    /**
     * Index of the first char of the next unread field; it equals buffer.length() once all fields
     * are consumed. nextTab is only assigned, never read back.
     */
    private int position = 0;
    private int nextTab = 0;

    /**
     * The constructor keeps the caller's builder by reference, so later edits to that builder are
     * seen by subsequent reads.
     */
    StringBuilder buffer;

    public TokenStream(StringBuilder data)
    {
        this.buffer = data;
    }

    /**
     * 
     * @param buf1
     *            StringBuilder for comparing
     * @param buf2
     *            StringBuilder to compare
     * @return < 0 if buf1 < buf2, > 0 if buf1 > buf2 and 0 if buf1 == buf2 (no
     *         difference)
     */
    static int compareBuilders(StringBuilder buf1, StringBuilder buf2)
    {
        // Compares char by char over the common prefix and returns the first difference. For
        // example, "ab" vs "ac" gives 'b' - 'c' = -1, and "ab" vs "abc" falls through to the
        // length difference, also -1.
        int length = (buf1.length() < buf2.length()) ? buf1.length() : buf2
                .length();
        int it1 = 0, it2 = 0;
        while (it1 < length)
        {
            char ch1 = buf1.charAt(it1++);
            char ch2 = buf2.charAt(it2++);
            if (ch1 != ch2)
            {
                if (ch1 - ch2 != 0)
                    return ch1 - ch2;
            }
        }
        // the common prefix is equal, so the shorter one sorts first
        return buf1.length() - buf2.length();
    }

    public static StringBuilder appendDouble(StringBuilder strBuilder, double c)
    {
        // Whole values are written without a fraction: 3.0 casts to 3, compares equal and appends
        // "3". 2.5 casts to 2, is unequal, and is trimmed as "2.5". Values beyond the long range,
        // such as 1e300, cast to Long.MAX_VALUE, compare unequal and take the Double.toString
        // path, giving "1E300".
        long l = (long) c;
        if (l == c)
        {
            strBuilder.append(Long.toString(l));
        } else
        {
            appendNumberString(strBuilder, Double.toString(c));
        }
        return strBuilder;
    }

    public static StringBuilder appendFloat(StringBuilder strBuilder, float c)
    {
        appendNumberString(strBuilder, Float.toString(c));
        return strBuilder;
    }

    public static StringBuilder appendInt(StringBuilder strBuilder, int c)
    {
        strBuilder.append(Integer.toString(c));
        return strBuilder;
    }

    public static StringBuilder appendLong(StringBuilder strBuilder, long c)
    {
        strBuilder.append(Long.toString(c));
        return strBuilder;
    }

    private static StringBuilder appendNumberString(StringBuilder sb,
            String strg)
    {
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        // Strings shorter than two chars, such as "0", are appended unchanged.
        if (strg.length() < 2)
        {
            sb.append(strg);
        } else
        {
            String suffix = "";
            // Splits off an exponent so only the mantissa is trimmed. "1.50E10" keeps the suffix
            // "E10" and trims "1.50" to "1.5".
            int indexE = strg.indexOf('e');
            if (indexE == -1)
            {
                indexE = strg.indexOf('E');
            }
            if (indexE > 1)
            {
                suffix = strg.substring(indexE);
                strg = strg.substring(0, indexE);
            }

            int lastDigit = strg.length() - 1;
            // Drops trailing zeros but never reaches index 0. Then a bare '.' or ',' left at the
            // end is removed too, so "1.0" becomes "1." and then "1".
            while (lastDigit > 0 && strg.charAt(lastDigit) == '0')
            {
                lastDigit--;
            }
            if (lastDigit > 0)
            {
                if (strg.charAt(lastDigit) == '.' || strg.charAt(lastDigit) == ',')
                {
                    lastDigit--;
                }
                strg = strg.substring(0, lastDigit + 1);
            }

            sb.append(strg);
            sb.append(suffix);
        }
        return sb;
    }

    public static StringBuilder appendBoolean(StringBuilder strBuilder,
            boolean c)
    {
        // Written as "1" or "0"; nextBoolean treats only "1" as true.
        strBuilder.append(c ? "1" : "0");
        return strBuilder;
    }

    public static StringBuilder appendIntArray(StringBuilder sb, int[] data)
    {
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        if (data == null)
        {
            return sb;
        }

        // The count field comes first. An empty array writes just "0", which nextIntArray reads
        // back as null, and a null array writes nothing at all.
        appendInt(sb, data.length);
        for (int i : data)
        {
            sb.append('\t');
            appendInt(sb, i);
        }
        return sb;
    }

	public static StringBuilder appendStringArray(StringBuilder strBuilder, String[] strArray) {
		if (strBuilder == null) strBuilder = new StringBuilder();
		if (strArray == null) return strBuilder;
		appendInt(strBuilder, strArray.length);
		for (String s : strArray) {
			try {
				strBuilder.append('\t');
				// URL-encoding turns a tab inside a string into %09, so it cannot split fields. A
				// null element is written as an empty string and reads back as "".
				strBuilder.append(URLEncoder.encode(s == null ? "" : s, "UTF-8"));
			} catch (Exception e) {
				Run.setErrorCode(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
			} catch (Error e) {
				Run.setError(R.string.ERR_OUTOFMEMORY);
			}
		}
		return strBuilder;
	}

	public final boolean atFieldEnd() {
		// True when the cursor is out of range or sits on a tab, that is, when the next field is
		// empty.
		return (position < 0 || position >= buffer.length()) ? true : buffer.charAt(position) == '\t';
	}
    
    public final String nextField()
    {
        // An exhausted buffer yields "" rather than null, so the numeric readers then return 0.
        if (buffer.length() == 0 || position >= buffer.length())
        {
            return "";
        }
        // Without a further tab the last field runs to the end of the buffer, and the cursor moves
        // to length.
        nextTab = buffer.indexOf("\t", position);
        String field;
        if (nextTab < 0)
        {
            field = buffer.substring(position, buffer.length());
            position = buffer.length();
        } else
        {
            field = buffer.substring(position, nextTab);
            position = nextTab + 1;
        }
        return field;
    }

    public final String remainder()
    {
        if (position >= buffer.length())
        {
            return "";
        }
        String remainder = buffer.substring(position, buffer.length());
        // Returns the unread tail and rewinds the cursor to 0, so the next read starts again from
        // the first field.
        position = 0;
        nextTab = 0;
        return remainder;
    }

    public final boolean nextBoolean()
    {
        return nextField().equals("1");
    }

    public final int nextInt()
    {
        try {
        	return Integer.parseInt(nextField());
        } catch (Exception e) {
        	return 0;
        }
    }
    
    public final int peekInt()
    {
        // Restores the cursor after parsing, so the next read returns the same field again;
        // readTag relies on this.
        int at = position;
        int v = nextInt();
        position = at;
        return v;
    }

    public final long nextLong()
    {
        try {
        	return Long.parseLong(nextField());
        } catch (Exception e) {
        	return 0;
        }
    }

    public final float nextFloat()
    {
        try {
        	return Float.parseFloat(nextField());
        } catch (Exception e) {
        	return 0;
        }
    }

    public final double nextDouble()
    {
        try {
        	return Double.parseDouble(nextField());
        } catch (Exception e) {
        	return 0;
        }
    }

    public final int[] nextIntArray()
    {
        final int length = nextInt();
        // A count that is zero, negative or unparsable yields null without reading any elements.
        if (length <= 0)
        {
            return null;
        }

        int it = 0;
        final int[] data = new int[length];
        // Stops early if the buffer runs out before length elements are read; the remaining
        // entries stay 0. A bad element returns null after its field has already been consumed.
        while (it < length && position < buffer.length())
        {
			try {
				data[it++] = Integer.parseInt(nextField());
			} catch (Exception e) {
				return null;
			}
        }
        return data;

    }

    public final double[] nextDoubleArray()
    {
        final int length = nextInt();
        if (length <= 0)
        {
            return null;
        }

        int it = 0;
        final double[] data = new double[length];
        while (it < length && position < buffer.length())
        {
			try {
				data[it++] = Double.parseDouble(nextField());
			} catch (Exception e) {
				return null;
			}
        }
        return data;
    }

    public final String[] nextStringArray() {
        int length = nextInt();
        if (length <= 0) {
            return null;
        }
        int it = 0;
        String[] data = new String[length];
        while (it < length && position < buffer.length()) {
            try {
                // Reverses the URL-encoding applied by appendStringArray, so %09 becomes a tab
                // again.
                data[it++] = URLDecoder.decode(nextField(), "UTF-8");
            } catch (Exception e) {
                Run.setErrorCode(R.string.ERR_LOADCODEERROR_DIMSTR_DECODE, e.getMessage());
                return null;
            }
        }
        return data;
    }

    // Other names the value classes and Sprite2 use for the members above.

    public static StringBuilder append(StringBuilder strBuilder, int c)
    {
        return appendInt(strBuilder, c);
    }

    public static StringBuilder append(StringBuilder strBuilder, double c)
    {
        return appendDouble(strBuilder, c);
    }

    public static StringBuilder append(StringBuilder strBuilder, int[] data)
    {
        return appendIntArray(strBuilder, data);
    }

    public static StringBuilder append(StringBuilder strBuilder, String[] strArray)
    {
        return appendStringArray(strBuilder, strArray);
    }

    public static StringBuilder write(StringBuilder strBuilder, int c)
    {
        return appendInt(strBuilder, c);
    }

    public static StringBuilder write(StringBuilder strBuilder, float c)
    {
        // Floats go through the same trimming as doubles, so 2.0f is written as "2", which
        // nextFloat parses back to 2.0f.
        return appendFloat(strBuilder, c);
    }

    public static StringBuilder write(StringBuilder strBuilder, long c)
    {
        return appendLong(strBuilder, c);
    }

    public static StringBuilder write(StringBuilder strBuilder, boolean c)
    {
        return appendBoolean(strBuilder, c);
    }

    public static StringBuilder write(StringBuilder strBuilder, int[] data)
    {
        return appendIntArray(strBuilder, data);
    }

    public final int readInt()
    {
        return nextInt();
    }

    public final long readLong()
    {
        return nextLong();
    }

    public final float readFloat()
    {
        return nextFloat();
    }

    public final double readDouble()
    {
        return nextDouble();
    }

    public final boolean readBoolean()
    {
        return nextBoolean();
    }

    public final String readString()
    {
        return nextField();
    }

    public final int[] readIntArray()
    {
        return nextIntArray();
    }

    public final double[] readDoubleArray()
    {
        return nextDoubleArray();
    }

    public final String[] readStringArray()
    {
        return nextStringArray();
    }

    /** The next field as an int, without consuming it. */
    public final int readTag()
    {
        return peekInt();
    }

    public final String next()
    {
        return nextField();
    }

    public final void skip()
    {
        nextField();
    }

    public final boolean nextIsEmpty()
    {
        return atFieldEnd();
    }

}
