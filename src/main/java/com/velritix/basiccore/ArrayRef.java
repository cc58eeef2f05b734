/*
 * Serializes an index plus an optional chain of two-character pairs to a string and back. encode
 * writes the index, then a comma and each node's type and slot as characters. decode parses the
 * same layout and rebuilds the chain from it.
 */
package com.velritix.basiccore;

/**
 * Holds an index and a chain of character pairs, encoded as "index,pairs".
 */
public final class ArrayRef extends BasicValue {

	int index;
	ChainNode chars;

	ArrayRef(int loc) {
		super(1008, true);
		index = loc;
		chars = null;
	}

	ArrayRef() {
		super(1008, true);
		index = 0;
		chars = null;
	}
	
	public final String encode() {
		String str = Integer.toString(index);
		if (null != chars) {
			str += ",";
			ChainNode c = chars;
			while (c != null) {
				str += (char) c.type;
				str += (char) c.slot;
				c = c.next;
			}
		}
		return str;
	}
	
	public final boolean decode(String data) {
		try {
			index = Integer.parseInt(StringUtils.getField(data, 0,
					','));
		} catch (Exception e) {
			return false;
		}
		String chainstr = StringUtils.getField(data, 1, ',');
		chars = null;
		// A field under two characters leaves chars null. For example "5,abcd" gives index 5 and
		// two nodes, and addNext runs only while characters remain.
		if(chainstr.length() > 1) {
			ChainNode c = new ChainNode();
			chars = c;
			int n = 0;
			while (n < chainstr.length()) {
				char a = chainstr.charAt(n++);
				char b = chainstr.charAt(n++);
				c.add(a, b);
				if(n < chainstr.length()) {
					c = c.addNext();
				}
			}
		}
		return true;
	}
	
}
