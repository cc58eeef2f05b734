package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.BitmapFont;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Random;

import static com.velritix.basiccore.R.string.ERR_ARRAYNOTALLOWED;
import static com.velritix.basiccore.R.string.ERR_CONSTANTVARIABLE;
import static com.velritix.basiccore.R.string.ERR_ILLEGALOFFSET;
import static com.velritix.basiccore.R.string.ERR_ILLEGALREPLACE;
import static com.velritix.basiccore.R.string.ERR_MATRIXNOT2D;
import static com.velritix.basiccore.R.string.ERR_MATRIXPARAMERROR;
import static com.velritix.basiccore.R.string.ERR_MISSINGQUOTE;
import static com.velritix.basiccore.R.string.ERR_OUTOFMEMORY;
import static com.velritix.basiccore.R.string.ERR_TYPEMISMATCH;
import static com.velritix.basiccore.R.string.ERR_TYPEMISMATCHOBJECT;
import static com.velritix.basiccore.R.string.ERR_TYPEMISMATCHOBJECTARRAY;

/**
 * The parse state is held in static fields and shared by every instance.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	public static Random random;
	
	private static int currentToken;	// Current token
	static int errorCode = 0;
	static boolean running = false;
	private static boolean dialogCancelled = false;

	private static String pendingText = null, currentPath;
	private static String sourceText;
	private static SocketConnection[] keywordTable;
	static BasicValue lastObject = null;

	private static Frame[] programLines = null;
	private static int lineIndex = 0;
	/**
	 * Character index into programLines[lineIndex].text, advanced as tokens are read.
	 */
	private static int position = 0;

	private DoubleArray parseAdditive2() {
		if (isStopped()) return null;
		DoubleArray rv = parseMultiplicative2();
		if (isStopped() || rv == null)
			return null;

		// Bitwise and shift operators share the level of + and - and are applied left to right. So
		// a + b & c means (a + b) & c.
		while (true) {
			switch (currentToken) {
			case '+':
				expectToken('+');
				rv.add(parseMultiplicative2());
				break;
			case '-':
				expectToken('-');
				rv.subtract(parseMultiplicative2());
				break;
			case 1019:
				expectToken(1019);
				rv.bitXor(parseMultiplicative2());
				break;
			case '&':
				expectToken('&');
				rv.bitAnd(parseMultiplicative2());
				break;
			case '|':
				expectToken('|');
				rv.bitOr(parseMultiplicative2());
				break;
			case 1011:
				expectToken(1011);
				rv.shiftLeft(parseMultiplicative2());
				break;
			case 1012:
				expectToken(1012);
				rv.shiftRight(parseMultiplicative2());
				break;
			case 1013:
				expectToken(1013);
				rv.shiftRightUnsigned(parseMultiplicative2());
				break;
			default:
				return rv;
			}
		}
	}

	private DoubleArray parseMultiplicative2() {
		DoubleArray rv = parseFactor();
		if (isStopped() || rv == null) return null;
		// Operators at this level are applied left to right, so a / b * c means (a / b) * c.
		while (true) {
			switch (currentToken) {
			case '*':
				expectToken('*');
				rv.multiply(parseFactor());
				break;
			case '/':
				expectToken('/');
				rv.divide(parseFactor());
				break;
			case 1017:
				expectToken(1017);
				rv.max(parseFactor());
				break;
			case 1018:
				expectToken(1018);
				rv.modulo(parseFactor());
				break;
			default:
				return rv;
			}
		}
	}

	private DoubleArray matrixSubtract() {
		DoubleArray rv = null;

		expectToken(40014);
		expectToken('('); // (
		DoubleArray a = parseAdditive2();
		expectToken(','); // ,
		DoubleArray b = parseAdditive2();
		expectToken(')'); // )

		// Both operands are parsed before this check, and a or b may be null when stopped. So the
		// check must come before rank is read.
		if (isStopped()) return null;

		if (a.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}
		if (b.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}

		BitmapFont ma = null;
		// Any failure while building or combining the matrices becomes ERR_MATRIXPARAMERROR,
		// carrying the exception message.
		try {
			ma = new BitmapFont(a.values, a.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mb = null;
		try {
			mb = new BitmapFont(b.values, b.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mc = null;
		try {
			// Sizes must match exactly, and each element is a minus b.
			ma.checkSameSize(mb);
			mc = new BitmapFont(ma.columns2, ma.charset);
			double mc_vec[][] = mc.size;

			for(int i = 0; i < ma.columns2; i++) {
				double[] ma_veci = ma.size[i];
				double[] mb_veci = mb.size[i];
				for(int j = 0; j < ma.charset; j++)
					mc_vec[i][j] = ma_veci[j] - mb_veci[j];
			}
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		int dimensions[] = new int[2];
		dimensions[0] = mc.columns2;
		dimensions[1] = mc.charset;
		rv  = new DoubleArray(dimensions, mc.rows());
		return rv;
	}
	private DoubleArray matrixMultiply() {
		DoubleArray rv = null;

		expectToken(40015);
		expectToken('('); // (
		DoubleArray a = parseAdditive2();
		expectToken(','); // ,
		DoubleArray b = parseAdditive2();
		expectToken(')'); // )

		if (isStopped()) return null;

		if (a.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}
		if (b.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}

		BitmapFont ma = null;
		try {
			ma = new BitmapFont(a.values, a.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mb = null;
		try {
			mb = new BitmapFont(b.values, b.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mc = null;
		try {
			// Rows of b must equal columns of a. Here columns2 is used as the row count and
			// charset as the column count.
			if (mb.columns2 != ma.charset) {
				throw new IllegalArgumentException("Matrix inner dimensions must agree.");
			}
			mc = new BitmapFont(ma.columns2, mb.charset);
			double mc_vec[][] = mc.size;

			double[] Bcolj = new double[ma.charset];
			double[] mc_veci; 
			double[] ma_veci;

			// Column j of b is copied into Bcolj once, so the inner loop reads a plain array. Each
			// c[i][j] is the sum over k of a[i][k]*b[k][j]. For example, 2x3 times 3x4 gives 2x4.
			for (int j = 0; j < mb.charset; j++) {
				for (int k = 0; k < ma.charset; k++) 
					Bcolj[k] = mb.size[k][j];

				for (int i = 0; i < ma.columns2; i++) {
					ma_veci = ma.size[i];
					mc_veci = mc_vec[i];
					double s = 0;
					for (int k = 0; k < ma.charset; k++) 
						s += ma_veci[k] * Bcolj[k];

					mc_veci[j] = s;			                
				}
			}
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		int dimensions[] = new int[2];
		dimensions[0] = mc.columns2;
		dimensions[1] = mc.charset;
		rv  = new DoubleArray(dimensions, mc.rows());
		return rv;
	}

	private DoubleArray matrixAdd() {
		DoubleArray rv = null;

		expectToken(40016);
		expectToken('('); // (
		DoubleArray a = parseAdditive2();
		expectToken(','); // ,
		DoubleArray b = parseAdditive2();
		expectToken(')'); // )

		if (isStopped()) return null;

		if (a.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}
		if (b.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}

		BitmapFont ma = null;
		try {
			ma = new BitmapFont(a.values, a.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mb = null;
		try {
			mb = new BitmapFont(b.values, b.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mc = null;
		try {
			mc = ma.add(mb);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		int dimensions[] = new int[2];
		dimensions[0] = mc.columns2;
		dimensions[1] = mc.charset;
		rv  = new DoubleArray(dimensions, mc.rows());
		return rv;
	}

	private DoubleArray matrixNegate() {
		DoubleArray rv = null;

		expectToken(40017);
		expectToken('('); // (
		DoubleArray a = parseAdditive2();
		expectToken(')'); // )

		if (isStopped()) return null;

		if (a.rank != 2) {
			setErrorCode(ERR_MATRIXNOT2D, null);
			return null;
		}

		BitmapFont ma = null;
		try {
			ma = new BitmapFont(a.values, a.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		BitmapFont mb = null;
		try {
			mb = new BitmapFont(ma.columns2, ma.charset);
			double mc_vec[][] = mb.size;

			for(int i = 0; i < ma.columns2; i++) 
				for(int j = 0; j < ma.charset; j++)
					mc_vec[i][j] = -ma.size[i][j];
		} catch (Exception e) {
			setErrorCode(ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		int dimensions[] = new int[2];
		dimensions[0] = mb.columns2;
		dimensions[1] = mb.charset;
		rv  = new DoubleArray(dimensions, mb.rows());
		return rv;
	}

	private double parseOctal() {
		expectToken(20084);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		long v;
		if (s.length() > 0) {
			try {
				// Invalid digits, an empty string and values outside the long range all give 0.0
				// without an error. A leading '-' is accepted. Example: "17" gives 15.
				v = Long.parseLong(s, 8);
			} catch (Exception e) {
				return 0.0;
			}
			return (double)v;
		} else
			return 0.0;
	}

	private double parseHex() {
		expectToken(20085);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		long v;
		if (s.length() > 0) {
			try {
				// Same rules as parseOctal with base 16, so "ff" gives 255. Above 2^53 the
				// conversion to double loses precision.
				v = Long.parseLong(s, 16);
			} catch (Exception e) {
				return 0.0;
			}
			return (double)v;
		} else
			return 0.0;
	}

	private double charCode() {
		expectToken(20086);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )

		// Returns the UTF-16 code of the first character, or 0 for "".
		if (s.length() > 0)
			return (double)s.charAt(0);
		else
			return 0.0;
	}

	private double stringLength() {
		expectToken(20087);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		return s.length();
	}

	private double convertedLength() {
		expectToken(20088);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )

		// Returns the length of the number's text after parsing and reformatting. An empty string
		// gives 0.
		if (s.length() > 0) {
			double value = numberToString(parseNumber(s)).length();
			return value;
		} else
			return 0.0;
	}

	private String readStringExpr() {
		return parseStringExpression(null).toString();
	}

	private static StringBuilder readQuotedString() {
		int length = programLines[lineIndex].text.length();
		StringBuilder b = new StringBuilder();
		// Reads up to the closing quote. A backslash is kept together with the character after it,
		// so \" does not end the string. Escapes are copied as written, not decoded.
		while (position < length) {
			char c = lineChar(position);
			if (c == '"') break;
			b.append(c);
			position++;
			// a backslash also copies the character after it
			if (c == '\\' && position < length) {
				b.append(lineChar(position++));
			}
		}
		// A missing closing quote sets the error but still returns the text read so far. On
		// success, position is left just past the quote.
		if (lineChar(position) == '"')
			position++;
		else
			setErrorCode(ERR_MISSINGQUOTE, null);
		return b;
	}

	private String leftString() {
		expectToken(30003);
		expectToken('('); // (
		StringBuilder s = parseStringExpression(null);
		if (s == null) return "";
		expectToken(','); // ,
		int l = toInt(parseOr());
		expectToken(')'); // )

		// An out-of-range count gives "" instead of being clamped, so "abc", 5 gives "".
		if ((l < 0) || (l > s.length())) 
			return "";
		else {
			try {
				return s.substring(0, l);
			} catch (OutOfMemoryError e){ 
				setErrorCode(ERR_OUTOFMEMORY, null);
				return null;
			}
		}
	}

	private String rightString() {
		expectToken(30004);
		expectToken('('); // (
		StringBuilder s = parseStringExpression(null);
		if (s == null) return "";

		expectToken(','); // ,
		int l = toInt(parseOr());
		expectToken(')'); // )

		if ((l < 0) || (l > s.length())) 
			return "";
		else
			try {
			// Takes the last l characters: "hello", 2 gives "lo".
			return s.substring(s.length() - l, s.length());
		} catch (OutOfMemoryError e){ 
			setErrorCode(ERR_OUTOFMEMORY, null);
			return null;
		}
	}

	// returns -2 when the variable was changed, -4 on error
	private int assignMid() {
		expectToken(30005);
		expectToken('('); // (
		ArrayValue var = new ArrayValue();
		if (!prepareVariable(var, true)) return -4;
		if (!var.isStringType())
			setErrorCode(ERR_TYPEMISMATCH, null);
		else if (var.isConstant())
			setErrorCode(ERR_CONSTANTVARIABLE, null);
		else if (var.dirty)
			setErrorCode(ERR_ARRAYNOTALLOWED, null);
		else {
			String s = var.getString();
			expectToken(','); // ,
			int p = toInt(parseAdditive()) - 1;
			int l = 0;
			boolean nolen = true;
			if (currentToken == ',') {
				expectToken(','); // ,
				l = toInt(parseAdditive());
				nolen = false;
			}
			expectToken(')'); // )
			expectToken('=');
			String sub = readStringExpr();
			if (!isStopped()) {
				try {
					if (nolen) {
						StringBuilder b = new StringBuilder();
						b.append(s.substring(0, p)).append(sub);
						s = b.toString();	
					} else {
						if (l > 0) {
							if (sub.length() > 0) {
								StringBuilder b = new StringBuilder();
								b.append(s.substring(0, p)).append(sub).append(s.substring(p + l));
								s = b.toString();
							} else
								s = s.substring(0, p) + s.substring(p+l);
						}
					}
				} catch (Exception e){ 
					setErrorCode(ERR_ILLEGALOFFSET, null);
					return -4;
				}
				var.setCurrentString(s);
				return -2;
			}
		}
		return -4;
	}

	private String midString() {
		expectToken(30005);
		expectToken('('); // (
		StringBuilder s = parseStringExpression(null);
		expectToken(','); // ,
		int p = toInt(parseOr());
		// With no length given, l runs to the end: "hello", p=2 gives l=4 and "ello". A negative l
		// also runs to the end, and l=0 gives "". The end is not clamped, so "abc", 2, 5 throws
		// and sets ERR_ILLEGALOFFSET.
		int l = s.length() - p + 1;
		if (currentToken == ',') {
			expectToken(','); // ,
			l = toInt(parseOr());
		}
		expectToken(')'); // )
		try {
			if (l < 0)
				return s.substring(p - 1, s.length());
			else if (l > 0)
				return s.substring(p - 1, l + (p - 1));
		} catch (Exception e) {
			setErrorCode(ERR_ILLEGALOFFSET, null);
		}
		return "";
	}

	private String replaceString() {
		expectToken(30007);
		expectToken('('); // (
		String s = readStringExpr();
		if (s == null) return null;
		expectToken(','); // ,
		String oldStr = readStringExpr();
		if (oldStr == null) return null;
		expectToken(','); // ,
		String newStr = readStringExpr();
		if (newStr == null) return null;
		expectToken(')'); // )

		try {
			// oldStr is a regular expression and newStr a replacement pattern, so "." matches
			// every character and "$" or "\" in newStr are special. A bad pattern sets
			// ERR_ILLEGALREPLACE and gives "".
			return s.replaceAll(oldStr, newStr);
		} catch (Exception e) {
			setErrorCode(ERR_ILLEGALREPLACE, null);
		}
		return "";
	}

	private StringBuilder repeatString() {
		expectToken(30008);
		expectToken('('); // (
		StringBuilder s = parseStringExpression(null);
		expectToken(','); // ,
		int p = toInt(parseOr());
		expectToken(')'); // )

		StringBuilder b = new StringBuilder();
		if (s == null) return b;
		try {
			// A count <= 0 gives "". On running out of memory, the partly built result is returned
			// with ERR_OUTOFMEMORY set.
			for(int i = 0; i < p; i++)
				b.append(s);
		} catch (OutOfMemoryError e) {
			setErrorCode(ERR_OUTOFMEMORY, null);
		}
		return b;
	}

	private StringBuilder hexToBinary() {
		expectToken(30013);
		expectToken('('); // (
		StringBuilder s;
		StringBuilder out = new StringBuilder();
		// Otherwise the numeric argument is formatted as uppercase hex first. A negative value
		// gives its 64-bit two's-complement digits.
		if (isNumericFunctionCode(currentToken))
		{
			s = parseStringExpression(null);
		}
		else
		{
			long l = toLongChecked(parseOr());
			if (l == 0)
				return new StringBuilder("0");
			s = new StringBuilder(String.format("%X", l));
		}

		expectToken(')'); // )
		if (isStopped()) return s;

		// Each hex digit becomes exactly four bits, so 10 gives "A" and then "1010", and 1 gives
		// "0001". Any other character is copied unchanged.
		for (int i = 0; i < s.length(); i++) {
			switch(s.charAt(i)) {
			case '0':
				out.append("0000");
				break;
			case '1':
				out.append("0001");
				break;
			case '2':
				out.append("0010");
				break;
			case '3':
				out.append("0011");
				break;
			case '4':
				out.append("0100");
				break;
			case '5':
				out.append("0101");
				break;
			case '6':
				out.append("0110");
				break;
			case '7':
				out.append("0111");
				break;
			case '8':
				out.append("1000");
				break;
			case '9':
				out.append("1001");
				break;
			case 'A':
			case 'a':
				out.append("1010");
				break;
			case 'B':
			case 'b':
				out.append("1011");
				break;
			case 'C':
			case 'c':
				out.append("1100");
				break;
			case 'D':
			case 'd':
				out.append("1101");
				break;
			case 'E':
			case 'e':
				out.append("1110");
				break;
			case 'F':
			case 'f':
				out.append("1111");
				break;
			default:
				out.append(s.charAt(i));
				break;
			}
		}
		return out;
	}

	private String base64Encode() {
		expectToken(30097);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				int l = s.length();
				byte[] buf = new byte[l];
				// Only the low 8 bits of each char are kept, so characters above 255 lose their
				// high byte. base64Decode maps bytes back the same way. DEFAULT wraps output lines
				// and adds a trailing newline.
				for(int i = 0; i < l; i ++) buf[i] = (byte)(s.charAt(i) & 0xFF);
				return android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		} else
			return "";
	}

	private String base64EncodeUtf8() {
		expectToken(30098);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				byte[] buf = s.getBytes("UTF-8");
				if (buf == null) {
					setErrorCode(ERR_OUTOFMEMORY, null);
					return "";
				} else
					return android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		} else
			return "";
	}

	private String base64Decode() {
		expectToken(30099);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				// Malformed Base64 throws inside decode and yields "".
				byte[] buf = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
				if (buf == null) {
					setErrorCode(ERR_OUTOFMEMORY, null);
					return "";
				} else {
					StringBuilder b = new StringBuilder();
					for(int i = 0; i < buf.length; i++) 
						b.append((char)(buf[i] & 0xFF));
					if (b.length() > 0) return b.toString();
				}
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		} 
		return "";
	}

	private String base64DecodeUtf8() {
		expectToken(30100);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				byte[] buf = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
				if (buf == null) {
					setErrorCode(ERR_OUTOFMEMORY, null);
					return "";
				} else {
					// Invalid UTF-8 sequences become replacement characters rather than an error.
					return new String(buf, "UTF-8");
				}
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		}
		return "";
	}

	private String urlEncode() {
		expectToken(30101);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				// Form encoding: a space becomes '+', not "%20".
				return URLEncoder.encode(s, "utf-8");
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		} else
			return "";
	}

	private String urlDecode() {
		expectToken(30102);
		expectToken('('); // (
		String s = readStringExpr();
		expectToken(')'); // )
		if (!isStopped()) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return "";
			} catch (OutOfMemoryError e) {
				setErrorCode(ERR_OUTOFMEMORY, null);
				return "";
			}
		} else
			return "";
	}

	private String formatNumber() {
		double value;
		expectToken(30018);
		expectToken('('); // (
		value = parseOr();
		expectToken(','); // ,
		String format = readStringExpr();
		expectToken(')'); // )
		if (isStopped()) return null;

		DecimalFormat formater;
		try {
			formater = new DecimalFormat(format);
		} catch (IllegalArgumentException e) {
			// An invalid pattern returns this literal text and sets no error code. A valid "0.00"
			// turns 3.14159 into "3.14".
			return "Invalid Format";
		}
		return formater.format(value);
	}

	private ArrayBase readObjectOperand()
	{
		if (isStringFunctionCode(currentToken))
		{
			return parseExpression();
		}
		ArrayBase result = parseAdditive2();
		// A numeric parse that stopped on an object operand is recovered here. The error is
		// cleared and the held object is used instead. lastObject is reset so a later operand
		// cannot pick it up again.
		if (errorCode == ERR_TYPEMISMATCHOBJECT && lastObject != null && 
				lastObject.type == 1009) {
			setErrorCode(0, null);
			result = completePendingTargets(((ValueNode)lastObject).type2, ((ValueNode)lastObject).value);
			lastObject = null;
		}
		else if (errorCode == ERR_TYPEMISMATCHOBJECTARRAY && lastObject != null && 
				lastObject.type == 1010) {
			setErrorCode(0, null);
			result = (ArrayBase)lastObject;
			lastObject = null;
		}

		return result;
	}
}
