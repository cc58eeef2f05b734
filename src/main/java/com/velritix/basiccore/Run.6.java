package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.View;
import java.util.Locale;
import java.util.Random;

/**
 * The interpreter's cursor (lineIndex, position, currentToken) and errorCode are static, so every
 * parse step shares a single reading position.
 */
public class Run extends Activity implements SensorEventListener, LocationListener,
		TextToSpeech.OnInitListener, View.OnClickListener {
	
	public static Random random;
	private static String sourceText;
	private static String currentPath;
	private static BluetoothConnection[] bluetoothChannels;
	private static SocketConnection[] socketConnections;
	private static DeviceConnection[] deviceConnections;

	private static String pendingText = null;
	
	// value returned by the last subroutine call
	static BasicValue lastObject = null;

	private static Frame[] programLines = null;

	private static int lineIndex = 0;
	private static int position = 0;
	private static int currentToken = 0;
	static int errorCode = 0;
	static boolean stopping = false;

	private static final int grayColor = Color.argb(255, 180, 180, 180);
	
	private static boolean strictMode = true;

	private static LocationManager locationManager = null;
	private static String lastUrl = null;
	
	private static boolean browserAsync = false;
	private static ArrayValue browserArg1 = null;
	private static ArrayValue browserArg2 = null;
	private static ArrayValue browserArg3 = null;

	private String promptText;
	private int promptIndex;
	private ArrayValue promptTarget;
	private int promptType;
	private char pendingKey;
	private int pendingKeyCode;
	private String inputText;
	private int inputIndex;
	private ArrayValue inputTarget;
	private int inputType;
	private String messageText;
	private int messageResult;
	private String choiceTitle;
	private String choiceItems;
	private int choiceResult;
	private String fileTitle;
	private String filePath;
	private String fileFilter;
	private ArrayValue fileTarget;
	private String speechText;
	private String speechLocale;
	private boolean speechReady;
	private String recognizerPrompt;
	private String recognizerLocale;
	private ArrayValue recognizerTarget;
	private PendingIntent pendingIntent;
	int requestCode;
	String requestText;
	int areaLeft;
	int areaTop;
	int areaRight;
	int areaBottom;
	private boolean receiverRegistered = false;
	private BroadcastReceiver receiver = null;

	/**
	 * Evaluates the string expression at the current token and appends its value to the given
	 * builder. Operands joined with '+' are appended in turn.
	 *
	 * @param input builder that receives the result; a new one is created when null
	 * @return the builder holding the result, or null when memory ran out
	 */
	private StringBuilder parseStringExpression(StringBuilder input) {
		try {
			if (input == null) {
				input = new StringBuilder();
			}
			// Once execution has stopped, the builder is returned unchanged and no more tokens are
			// read.
			if (isStopped()) {
				return input;
			}
			
			if (currentToken == 34) {
				// string literal
				input = appendStringLiteral(input);
			} else if (currentToken == 1002) {
				ArrayValue lvalue = new ArrayValue();
				if (!prepareVariable(lvalue, strictMode)) {
					setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);

				} else if (lvalue.value.type == 1002) { // string variable
					// An unset string variable is given an empty value in place, so later reads
					// see empty text.
					if (lvalue.getString() == null) {
						StringBuilder value = new StringBuilder(); // empty buffer
						if (lvalue.isConstant()) {
							setErrorCode(R.string.ERR_CONSTANTVARIABLE, null);
						} else {
							if (lvalue.type == 1005) {
								((StringArray) lvalue.value).setString(lvalue.getLinearIndex(), value);
							} else if (lvalue.type == 1002) {
								((StringNode) lvalue.value).setTextFromBuilder(value);
							}
						}
					}
					input.append(lvalue.getString());
				} else {
					setErrorCode(R.string.ERR_TYPEMISMATCH, null);
				}
			} else if (currentToken == 1005 || currentToken == 1007) {
				// string variable or function returning a string
				int token = currentToken;
				ArrayValue variable = new ArrayValue();
				if (!prepareVariable(variable, strictMode)) {
					setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
				} else if (variable.isFunction()) {
					SubroutineValue function = (SubroutineValue) variable.value;
					ArgumentList arguments = null;
					boolean canCall = true;
					// A function with no parameter list may only be called through token 1007;
					// with parameters, a null from bindArguments means binding failed and no call
					// is made.
					if (function.parameters == null) {
						if (token != 1007) {
							setErrorCode(R.string.ERR_SUBNOPARMS, null);
							canCall = false;
						}
					} else {
						arguments = bindArguments(function);
						canCall = arguments != null;
					}
					if (canCall) {
						callSubroutine(arguments, function.entry, 1002);
						// The call was asked for type 1002, so the returned value is read as a
						// StringNode and then cleared so a later call cannot see it.
						if (lastObject != null) {
							String returned = ((StringNode) lastObject).getText();
							lastObject = null;
							input.append(returned);
						} else {
							setErrorCode(R.string.ERR_SUBNORETURNVALUE, null);
						}
					}
				} else if (variable.value.type == 1005) {
					// Token 1005 appends the value directly; through token 1007 only a scalar or a
					// single element is allowed, never a whole array.
					if (token == 1005) {
						input.append(variable.getString());
					} else if (token != 1007) {
						setErrorCode(R.string.ERR_TYPEMISMATCH, null);
					} else if (variable.isScalar() || variable.isElement()) {
						input.append(variable.getString());
					} else {
						setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null);
					}
				} else {
					setErrorCode(R.string.ERR_TYPEMISMATCH, null);
				}
			} else if (currentToken == 10001) {
				// Token 10001 is the token the nested parse at 30057 must reach to count as
				// complete.
				setErrorCode(R.string.ERR_EXPECTINGSTRING, null);
				return input;
			} else {
				switch (currentToken) {
				case 30000: {
					// character from its code
					expectToken(30000);
					expectToken('(');
					int code = toInt(parseOr());
					expectToken(')');
					// The code is narrowed to 16 bits, so 65601 gives the character with code 65.
					input.append("" + (char) code);
					break;
				}
				case 30001: { // immediate if: (expr ? string : string)
					expectToken(30001);
					expectToken('(');
					// The result goes into its own builder and is appended only after the closing
					// parenthesis is expected.
					StringBuilder iifResult = new StringBuilder();
					double num = parseOr();
					expectToken('?');
					// Only the chosen branch is evaluated; the other is skipped with runUntil, so
					// calls inside it have no side effects.
					if (num != 0) { // evaluate first string, skip the second
						parseStringExpression(iifResult);
						expectToken(':');
						runUntil(')');
					} else {
						runUntil(':');
						expectToken(':');
						parseStringExpression(iifResult);
					}
					expectToken(')');
					input.append(iifResult);
					break;
				}
				case 30002: {
					expectToken(30002);
					expectToken('(');
					double number = parseOr();
					expectToken(')');
					input.append(formatNumber(number));
					break;
				}
				case 30003:
					input.append(leftString());
					break;
				case 30004:
					input.append(rightString());
					break;
				case 30005:
					input.append(midString());
					break;
				case 30006: {
					expectToken(30006);
					expectToken('(');
					String text = readStringExpr();
					String replaced = null;
					// Each later argument is read only when the earlier one was read successfully.
					if (text != null) {
						expectToken(',');
						StringBuilder target = parseStringExpression(null);
						if (target != null) {
							expectToken(',');
							StringBuilder replacement = parseStringExpression(null);
							if (replacement != null) {
								expectToken(')');
								// The replacement is literal, not a pattern, and covers every
								// occurrence; an empty target inserts between characters, so "ab"
								// becomes "-a-b-" with "-".
								replaced = text.replace(target, replacement);
							}
						}
					}
					input.append(replaced);
					break;
				}
				case 30007:
					input.append(replaceString());
					break;
				case 30008:
					input.append(repeatString());
					break;
				case 30009: {
					expectToken(30009);
					expectToken('(');
					String ustr = readStringExpr();
					expectToken(')');
					if (ustr != null) {
						// Locale.US keeps case mapping the same whatever the device locale is.
						input.append(ustr.toUpperCase(Locale.US));
					}
					break;
				}
				case 30010: {
					expectToken(30010);
					expectToken('(');
					String lstr = readStringExpr();
					expectToken(')');
					if (lstr != null) {
						input.append(lstr.toLowerCase(Locale.US));
					}
					break;
				}
				case 30011: {
					expectToken(30011);
					expectToken('(');
					String tstr = readStringExpr();
					expectToken(')');
					input.append(tstr == null ? null : tstr.trim());
					break;
				}
				case 30012: {
					// scientific notation with optional number of decimals
					expectToken(30012);
					expectToken('(');
					double number = parseOr();
					int decimals;
					if (currentToken == ',') {
						expectToken(',');
						decimals = toInt(parseOr());
						// Decimals range from -1 to 15; -1 means the default %e form with six
						// decimals. On a bad count the closing parenthesis is left unread and
						// nothing is appended.
						if (decimals < -1 || decimals > 15) {
							setErrorCode(R.string.ERR_ILLEGALFIXDECIMAL, null);
							break;
						}
					} else {
						decimals = -1;
					}
					expectToken(')');
					if (decimals < 0) {
						input.append(normalizeExponent(String.format("%e", Double.valueOf(number))));
					} else {
						// With 2 decimals, 1234.5 gives "1.23e+03". String.format without a locale
						// uses the device's default, so the decimal separator may differ.
						input.append(String.format("%." + Integer.toString(decimals) + "e", new Object[]{number}));
					}
					break;
				}
				case 30013:
					input.append(hexToBinary());
					break;
				case 30014:
					input.append(parseArrayToString());
					break;
				case 30015: {
					expectToken(30015);
					expectToken('(');
					double number = parseOr();
					expectToken(')');
					// The cast truncates toward zero, and negative values print in two's
					// complement, so -1 gives "1777777777777777777777".
					input.append(String.format("%o", new Object[]{(long) number}));
					break;
				}
				case 30016: {
					expectToken(30016);
					expectToken('(');
					double number = parseOr();
					expectToken(')');
					// 255.9 truncates to 255 and gives "FF"; -1 gives "FFFFFFFFFFFFFFFF".
					input.append(String.format("%X", new Object[]{(long) number}));
					break;
				}
				case 30017: {
					expectToken(30017);
					expectToken('(');
					long epochSeconds = toLongChecked(parseOr());
					expectToken(',');
					String lpszFormat = readStringExpr();
					expectToken(')');
					input.append(formatDate(epochSeconds, lpszFormat));
					break;
				}
				case 30018:
					input.append(formatNumberFunction());
					break;
				case 30019:
					input.append(bigFixAdd());
					break;
				case 30020:
					input.append(bigFixSubtract());
					break;
				case 30021:
					input.append(bigFixMultiply());
					break;
				case 30022:
					input.append(bigFixDivide());
					break;
				case 30023:
					input.append(bigFixModulo());
					break;
				case 30024:
					input.append(bigFixGcd());
					break;
				case 30025:
					input.append(bigFixRound());
					break;
				case 30026:
					input.append(bigFixTruncate());
					break;
				case 30027:
					input.append(bigFixSqrt());
					break;
				case 30028:
					input.append(bigFixShiftLeft());
					break;
				case 30029:
					input.append(bigFixPow());
					break;
				case 30030:
					input.append(bigFixNewtonRoot());
					break;
				case 30031:
					input.append(bigFixFactorial());
					break;
				case 30032:
					input.append(evalStringFunction());
					break;
				case 30033:
					input.append(parseNumberToString());
					break;
				case 30034:
					input.append(parseFixedWidthFormat());
					break;
				case 30035:
					input.append(parseLongToAscii());
					break;
				case 30036:
					input.append(parseUnsignedToAscii());
					break;
				case 30037:
					input.append(parseUnsignedLongToAscii());
					break;
				case 30038:
					input.append(parseDoubleToHex());
					break;
				case 30039:
					input.append(parseDoubleToString());
					break;
				case 30040:
					input.append(parseBinaryFormat());
					break;
				case 30041:
					input.append(parseTimeFormat());
					break;
				case 30042:
					input.append(parseNumber5Format());
					break;
				case 30043:
					input.append(parseNumber6Format());
					break;
				case 30044:
					input.append(parseNumber7Format());
					break;
				case 30045:
					input.append(parseNumber8Format());
					break;
				case 30046:
					input.append(parseNumber9Format());
					break;
				case 30047:
					input.append(parseNumber10Format());
					break;
				case 30048:
					input.append(parseHexFormat());
					break;
				case 30049:
					input.append(parseIeeeToString());
					break;
				case 30050:
					input.append(parseStringToIeee());
					break;
				case 30051:
					input.append(parseIntToString());
					break;
				case 30052:
					input.append(parseStringToString());
					break;
				case 30053:
					input.append(parseLongToString());
					break;
				case 30054:
					input.append(parseHexToString());
					break;
				case 30055:
					input.append(parseBinaryToAscii());
					break;
				case 30056:
					input.append(parseFloatToAscii());
					break;
				case 30057: { // evaluate a numeric expression held in a string
					expectToken(30057);
					expectToken('(');
					String t = readStringExpr();
					expectToken(')');
					String result = "Error";
					if (!isStopped()) {
						// save current state
						int curPos = position;
						int curToken = currentToken;
						String line = programLines[lineIndex].text;
						// set state
						programLines[lineIndex].text = t;
						tokenizeLine(lineIndex);
						position = 0;
						// parse input
						errorCode = 0;
						currentToken = readChar();
						double d = parseOr();
						// A result is produced only when the whole argument was consumed without
						// error; partial or failed input yields "Error" instead of stopping the
						// program.
						if (currentToken == 10001 && !isStopped()) {
							result = formatNumber(d);
						}
						// restore state
						programLines[lineIndex].text = line;
						position = curPos;
						currentToken = curToken;
						// Clears any error left by the nested parse, so a bad expression string
						// never stops the caller.
						setErrorCode(0, null);
					}
					input.append(result);
					break;
				}
				case 30058: {
					expectToken(30058);
					expectToken('(');
					expectToken(')');
					String androidID = Settings.Secure.getString(getContentResolver(), "android_id");
					// The system may return no identifier, in which case nothing is appended.
					if (androidID != null) {
						input.append(androidID);
					}
					break;
				}
				case 30059: {
					expectToken(30059);
					expectToken('(');
					expectToken(')');
					Criteria criteria = new Criteria();  
					criteria.setAccuracy(Criteria.ACCURACY_FINE);  
					criteria.setAltitudeRequired(true);  
					criteria.setBearingRequired(true);  
					criteria.setSpeedRequired(true);  
					criteria.setCostAllowed(false);  
					criteria.setPowerRequirement(Criteria.POWER_HIGH);  
					String locationProvider = "Unavailable";
					// "Unavailable" is appended only when there is no location manager; otherwise
					// only enabled providers are considered.
					if (null != locationManager) {
						locationProvider = locationManager.getBestProvider(criteria, true); 
					}			
					input.append(locationProvider);
					break;
				}
				case 30060: {
					expectToken(30060);
					expectToken('(');
					expectToken(')');
					ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// A missing clipboard, or one without text, appends nothing.
					if ((null == clipBoard) || (false == clipBoard.hasText())) {
						break;
					}
					String clipBoardString = clipBoard.getText().toString();
					input.append(clipBoardString);
					break;
				}
				case 30061: { // insert field
					expectToken(30061);
					expectToken('(');
					String instr = readStringExpr();
					expectToken(',');
					String instr1 = readStringExpr();
					expectToken(',');
					int field0 = toInt(parseOr());
					char ch0 = ',';
					if (currentToken == ',') {
						expectToken(',');
						StringBuilder schar = parseStringExpression(null);
						// The delimiter must be exactly one character. Otherwise the source string
						// is appended unchanged and the closing parenthesis is left unread.
						if (schar.length() != 1) {
							setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
							input.append(instr);
							break;
						} else if (schar.length() > 0) {
							ch0 = schar.charAt(0);
						}
					}
					expectToken(')');
					instr = StringUtils.insertField(instr, instr1, field0, ch0);
					input.append(instr);
					break;
				}
				case 30062: { // extract field
					expectToken(30062);
					expectToken('(');
					String estr0 = readStringExpr();
					expectToken(',');
					int i0 = toInt(parseOr());
					char ch = ',';
					if (currentToken == ',') {
						expectToken(',');
						StringBuilder schar = parseStringExpression(null);
						if (schar.length() != 1) {
							setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
							input.append(estr0);
							break;
						} else if (schar.length() > 0) {
							ch = schar.charAt(0);
						}
					}
					expectToken(')');
					estr0 = StringUtils.getField(estr0, i0, ch);
					input.append(estr0);
					break;
				}
				case 30063: { // remove field
					expectToken(30063);
					expectToken('(');
					String rstr0 = readStringExpr();
					expectToken(',');
					int i1 = toInt(parseOr());
					char ch2 = ',';
					if (currentToken == ',') {
						expectToken(',');
						StringBuilder schar = parseStringExpression(null);
						if (schar.length() != 1) {
							setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
							input.append(rstr0);
							break;
						} else if (schar.length() > 0) {
							ch2 = schar.charAt(0);
						}
					}
					expectToken(')');
					rstr0 = StringUtils.removeField(rstr0, i1, ch2);
					input.append(rstr0);
					break;
				}
				case 30064: { // replace field
					expectToken(30064);
					expectToken('(');
					// Extract Arguments
					String str4 = readStringExpr();
					expectToken(',');
					String str5 = readStringExpr();
					expectToken(',');
					int i3 = toInt(parseOr());
					
					char ch4 = ',';
					if (currentToken == ',') {
						expectToken(',');
						StringBuilder schar = parseStringExpression(null);
						if (schar.length() != 1) {
							setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
							input.append(str4);
							break;
						} else if (schar.length() > 0) {
							ch4 = schar.charAt(0);
						}
					}
					expectToken(')');
					// Execute
					str4 = StringUtils.removeField(str4, i3, ch4);
					str5 = StringUtils.insertField(str4, str5, i3, ch4);
					input.append(str5);
					break;
				}
				case 30065:
					input.append(columnName());	
					break;
				case 30066:
					input.append(columnString());	
					break;
				case 30067:
					input.append(rowAsString());	
					break;
				case 30068:
					input.append(bluetoothRemoteName());	
					break;
				case 30069:
					input.append(bluetoothDeviceName());	
					break;
				case 30070:
					input.append(bluetoothDeviceAddress());	
					break;
				case 30071:
					input.append(getBluetoothData());	
					break;	
				case 30072:
					input.append(getSocketReceivedString());
					break;
				case 30073:
					input.append(getSocketRemoteAddress());
					break;	
				case 30074:
					input.append(getSocketLocalAddress());
					break;
				case 30075:
				case 30076:
				case 30077:
				case 30082:
				case 30083:
					// These obsolete codes only report an error and consume no tokens.
					setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
					break;
				case 30078:
					input.append(ftpStatusText());	
					break;
				case 30079:
					input.append(ftpGetServer());
					break;	
				case 30080:
					input.append(ftpGetCurrentDir());
					break;	
				case 30081:
					input.append(loadTextFile());
					break;	
				case 30084:
					input.append(getFtpLibraryVersion());	
					break;
				case 30085:
					input.append(getEncodedText());
					break;
				case 30086:
					input.append(getDecodedText());
					break;
				case 30087:
					input.append(getDeviceInfo());	
					break;
				case 30088: {
					expectToken(30088);
					expectToken('(');
					
					// Get source string
					String sourceStr = readStringExpr();
					expectToken(',');
					
					// Get field value to remove
					String replaceStr = readStringExpr();
					
					// Check for optional delimiter
					char delimiter = ','; // default delimiter
					if (currentToken == ',') {
						expectToken(',');
						StringBuilder delimChar = parseStringExpression(null);
						if (delimChar.length() != 1) {
							setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
							input.append(sourceStr);
							break;
						} else if (delimChar.length() > 0) {
							delimiter = delimChar.charAt(0);
						}
					}
					expectToken(')');
					
					sourceStr = StringUtils.removeFieldValue(sourceStr, replaceStr, delimiter);
					input.append(sourceStr);
					break;
				}
				case 30089: {
					expectToken(30089);
					expectToken('(');
					expectToken(')');
					
					// Get Android/OS version
					String osVersion = Build.VERSION.RELEASE;
					input.append(osVersion);
					break;
				}
				case 30090:
					expectToken(30090);
					expectToken('(');
					expectToken(')');
					input.append(pendingText);
					break;
				case 30091:
					input.append(getUsbDeviceInfo());
					break;
				case 30092:
					input.append(getUsbString());
					break;
				case 30093:
					input.append(readUsbBuffer());
					break;
				case 30094: {
					expectToken(30094);
					expectToken('(');
					StringBuilder strToTrim = parseStringExpression(null);
					expectToken(')');
					input.append(strToTrim == null ? null : StringUtils.trimLeading(strToTrim));
					break;
				}
				case 30095: {
					expectToken(30095);
					expectToken('(');
					StringBuilder strToTrimTrailing = parseStringExpression(null);
					expectToken(')');
					input.append(strToTrimTrailing == null ? null : StringUtils.trimTrailing(strToTrimTrailing));
					break;
				}
				case 30096:
					input.append(getLabel());
					break;	
				case 30097:
					input.append(base64Encode());
					break;
				case 30098:
					input.append(base64EncodeUtf8());
					break;
				case 30099:
					input.append(base64Decode());
					break;
				case 30100:
					input.append(base64DecodeUtf8());
					break;
				case 30101:
					input.append(urlEncode());
					break;
				case 30102:
					input.append(urlDecode());
					break;
				case 30103: {
					expectToken(30103);
					expectToken('(');
					StringBuilder output = new StringBuilder();
					ArrayValue arg = new ArrayValue();
					// Strict lookup is used here whatever strictMode is, so the variable must
					// already exist.
					if (!prepareVariable(arg, true)) {
						setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
					} else {
						if (currentToken == ',') {
							expectToken(',');
							output.append(parseStringExpression(null));
						}
						expectToken(')');
						if (!isStopped()) {
							// Values that are not dirty and have one of these three types are
							// copied into a fresh node before being written out. Everything else
							// is written by the stored value's own appendTo.
							if (!arg.dirty && arg.value.type == 1004) {
								output = (new NumberValue(false, arg.getDouble())).appendTo(output);
							} else if (!arg.dirty && arg.value.type == 1005) {
								output = (new StringNode(false, arg.getString())).appendTo(output);
							} else if (!arg.dirty && arg.value.type == 1010) {
								output = (new ValueNode(arg.getTypeId(), arg.getObject())).appendTo(output);
							} else {
								output = arg.value.appendTo(output);
							}
						}
					}
					input.append(output);
					break;
				}
				case 30104:
					input.append(parseAssignment2());
					break;
				default: {
					// The error names the kind of token that was found: an object gives an object
					// type mismatch, and a numeric function gives a syntax error.
					int errCode = R.string.ERR_TYPEMISMATCH;
					if (isObjectCode(currentToken)) {
						errCode = R.string.ERR_TYPEMISMATCHOBJECT;
					}
					else if (isNumericFunctionCode(currentToken)) {
						errCode = R.string.ERR_SYNTAX;
					}
					setErrorCode(errCode, null);
					
					return input;
				}
				}
			}
			// appendStringLiteral replaces the builder, so a null here means it could not be
			// grown.
			if (input == null) {
				setErrorCode(R.string.ERR_OUTOFMEMORY, null);
				return null;
			}

			// check for more chains
			if (currentToken == '+') {
				expectToken('+');
				input = parseStringExpression(input);
			}
			return input;
		} catch (OutOfMemoryError e) {
			setErrorCode(R.string.ERR_OUTOFMEMORY, null);
			return null;
		}
	}
}
