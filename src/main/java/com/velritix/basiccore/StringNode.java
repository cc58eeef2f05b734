/*
 * Holds a text value that is never null, because each setter and the getter replace null with an
 * empty string. appendTo writes a tab-separated pair of the tag 1002 and the URL-encoded UTF-8
 * text. accept reads that same pair back and reports a wrong tag or a decode failure through Run
 * instead of throwing.
 */
package com.velritix.basiccore;


/**
 * String value.
 */
public final class StringNode extends BasicValue {

	private String text;

	StringNode(boolean temp, String string) {
		super(1002, temp);
		text = new String();
		setText(string);
	}

	StringNode(StringBuilder sb) {
		super(1002, true);
		text = new String();
		setTextFromBuilder(sb);
	}

	public final String getText() {
		if (null == text) {
			text = new String();
		}
		return text;
	}	
	
	@Override
	public final StringBuilder appendTo(StringBuilder s) {
		// A tab separates this record from whatever the builder already holds, so several values
		// can be chained in one stream.
		if (s.length() > 0)
			s.append('\t');
		try {
			TokenStream.appendInt(s, 1002);
			s.append('\t');
			String str = getText().toString();
			// URL encoding removes tabs from the text so the field cannot split the stream; "a b"
			// followed by a tab becomes "a+b%09".
			s.append(java.net.URLEncoder.encode(str, "UTF-8"));
		} catch (Exception e) {
			Run.setErrorCode(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
		} catch (java.lang.Error e) {
			Run.setError(R.string.ERR_OUTOFMEMORY);
		}
		return s;
	}

	@Override
	public final void accept(TokenStream ts) {
		// The tag is consumed even on a mismatch, and the text stays unchanged.
		if (ts.nextInt() != 1002) {
			Run.setError(R.string.ERR_LOADCODEERROR_STR);
			return;
		}
		try {
			String str = java.net.URLDecoder.decode(ts.next().toString(), "UTF-8");
			setTextFromBuilder(new StringBuilder(str));
		} catch (Exception e) {
			Run.setErrorCode(R.string.ERR_LOADCODEERROR_STR_DECODE, e.getMessage());
		} catch (java.lang.Error e) {
			Run.setError(R.string.ERR_OUTOFMEMORY);
		}

	}

	public final void setText(String str) {
		if (null == str) {
			text = new String();
		} else {
			text = str;
		}
	}

	public final void setTextFromBuilder(StringBuilder s) {
		if (null == s) {
			text = new String();
		} else {
			text = s.toString();
		}
	}
}
