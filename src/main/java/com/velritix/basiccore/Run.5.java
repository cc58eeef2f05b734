package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.List;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	public static Random random;
	private static long FIXED_POINT_SCALE = 1000000L;
	private static String sourceText;

	private static Context appContext;
	private static List<Sensor> sensors;
	private static String currentPath;
	private static Database[] databases;
	private static SocketConnection[] keywordTable;

	private static String pendingText = null;
	private static int selectDepth = 0;

	static BasicValue lastObject = null;

	static ValueStore variableStore = null;

	static ArrayValue inputTarget = null;

	private static Frame[] programLines = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;
	private static int position = 0;
	private static int currentToken = 0;
	static int errorCode = 0;

	private static int decimalDigits = -1;
	private static int padWidth = -1;
	private static boolean forceScientific = false;

	private final static int grayColor = Color.argb(255, 180, 180, 180);

	private static int textColor = Run.whiteColor;
	private static int backgroundColor = Run.grayColor;

	private static boolean cursorVisible = true;

	static boolean running = false;

	private static ArrayValue display = null;

	private static boolean scaleEnabled = false;

	private static GraphicsView canvasView = null;
	private static boolean sensorsActive = false;

	private static Resources resources = null;
	private static boolean dialogCancelled = false;

	private boolean busy = false;

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {

		private String[] items;

		public FileListAdapter(Context ctx, int resource, int textViewResourceId, String[] fileNames) {
			super(ctx, resource, textViewResourceId, fileNames);

			this.items = fileNames;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, and a row is inflated only when it is null.
			View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.listrowfile, null);
	        }

	        TextView fileName = (TextView) v.findViewById(R.id.tvFileName);

			fileName.setText(items[position]);
			fileName.setTextSize(20.0f);
			fileName.setGravity(Gravity.CENTER);
			fileName.setTextColor(Color.GREEN);

			return v;
		}
	}

	final class Bounds {
		int kind;
		int offsetY;
		double scaleX;
		double scaleY;
		Bounds(int kind, int offsetY, double scaleX, double scaleY) {
			this.kind   = kind;
			this.offsetY  = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	// ***************************************************************************************************************************************************************

	private static int readChar() {
		// Returns 10001 both past the last line and past the end of the current line.
		if (lineIndex >= programLines.length || programLines[lineIndex] == null) {
			return 10001;
		}
		if (position >= programLines[lineIndex].text.length()) {
			return 10001;
		}
		skipSpaces();
		final char ch = charAtCurrentLine(position);
		// Codes of 1000 and above, and anything that is not a digit or '.', are consumed and
		// returned. A number start is left unconsumed and reported as 1001 so the number reader
		// can scan it from its first character.
		if (ch >= 1000 || ! (isDigit(ch) || ch == '.')) {
			position++;
			return ch;
		}
		return 1001;							// Numbers
	}

	// ***************************************************************************************************************************************************************

	private static boolean hasEscape() {

		// Never true on the last program line.
		if (lineIndex < lineCount - 1) {
			if (currentToken == 10001) {
				if (dialogCancelled) {
					return true;
				}
			}
			if (currentToken == 92) {	// backslash
				return true;
			}
		}
		return false;
	}


	private static int popGosub() {

	expectToken(10002);

	// END SELECT only closes a block while selectDepth is above zero.
	if (currentToken == 10018) {
		expectToken(10018);
		if (selectDepth > 0) {
			selectDepth--;
			return -2;
		}
		setErrorCode(R.string.ERR_MISSINGENDSELECT, (String) null);
		return -4;
	}
	if (currentToken == 10150) {							// END SUB
		expectToken(10150);
		final int targetPos = variableStore.popFrame();
		// popFrame returns -4 when there is no frame to return to.
		if (targetPos == -4) {
			setErrorCode(R.string.ERR_ENDSUBNOGOSUB, (String) null);
			return -4;
		}
		// A return position past the program stops the run without setting an error code.
		if (targetPos >= lineCount) {
			return -4;
		}
		return targetPos;
	}
	return -4;
	}

	// ***************************************************************************************************************************************************************

	private int parseAssignment() {
		final boolean letAss = (currentToken == 10151);
		final boolean constAss = (currentToken == 10293);
		if (currentToken == 10151) {
			expectToken(10151);
		} else if (currentToken == 10293) {
			expectToken(10293);
		} else if (currentToken == 10000) {
			expectToken(10000);
		}

		// The position and token are saved so the token after the variable can be read as varNum.
		// Both are then restored, so prepareVariable sees the variable from its start.
		final int varIndex = position;					// Copy
		final int token = currentToken;					// Copy
		expectToken(token);

		final int varNum = currentToken;

		position  = varIndex;
		currentToken = token;

		final ArrayValue targetVar = new ArrayValue();
		if (!prepareVariable(targetVar, true)) {
			return -4;
		}
		// Array targets are handled by evaluateArgs and return before any '=' is expected.
		if (targetVar.isArrayType()) {
			return evaluateArgs(targetVar);
		}

		expectToken('=');
		if (isStopped()) {
			return -4;
		}

		if (targetVar.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		}

		switch (targetVar.value.type) {
		case 1002: {
			targetVar.setValue(readStringExpr());
			break;
		}
		case 1003: {

			if (isObjectCode(currentToken)) {
				targetVar.setValue(getTypedObject(0));
				if (targetVar.value != null && !isStopped()) {
					variableStore.putValue(varNum, targetVar.value);
				}
				break;
			}

			final double assValue = parseOr();
			if (errorCode != R.string.ERR_TYPEMISMATCHOBJECT) {
				if (!isStopped()) {
					targetVar.setCurrentDouble(assValue);
				}

			} else {			// A null object may be assigned to an object variable
				if (lastObject != null && lastObject.type == 1009) {
					setErrorCode(0, (String) null);
					targetVar.setValue(lastObject);
					variableStore.putValue(varNum, lastObject);
					lastObject = null;
				}
			}
			break;
		}
		case 1004: {
			if (token == 1006) {
				final ArrayValue sourceVar = new ArrayValue(parseExpression());
				if (isStopped()) {
					return -4;
				}
				if (sourceVar.isObjectType()) {
					if (targetVar.numericOnly) {
						setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTTONUMERIC, (String) null);
						return -4;
					}
					if (sourceVar.value != null) {
						variableStore.putValue(varNum, sourceVar.value);
					}
					break;
				}
				targetVar.setValue(sourceVar);
				if (targetVar.value != null) {
					variableStore.putValue(varNum, targetVar.value);
				}
				break;
			}

			final double assValue = parseOr();
			if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
				if (lastObject != null && lastObject.type == 1009) {
					setErrorCode(0, (String) null);
					// The subscript indices are kept across the replacement by a new NumericArray.
					// The rebuilt array has the object's element type and the target's dimensions
					// before the contents are copied.
					final int[] savedIndices = targetVar.indices;
					targetVar.setValue(new NumericArray(false, ((ValueNode) lastObject).elementType, targetVar.getDimensions()));
					targetVar.indices = savedIndices;
					targetVar.setValue(((ValueNode) lastObject).contents);
					variableStore.putValue(varNum, targetVar.value);
					lastObject = null;
				}
				break;
			}
			if (!isStopped()) {
				targetVar.setCurrentDouble(assValue);
			}
			break;
		}
		case 1005: {
			if (token == 1007) {
				final StringArray stringArray = readObjectOperand();
				if (stringArray != null && !isStopped()) {
					targetVar.setValue(new ArrayValue(stringArray));
					if (targetVar.value != null) {
						variableStore.putValue(varNum, targetVar.value);
					}
					break;
				}
				return -4;
			}
			targetVar.setValue(readStringExpr());
			break;
		}
		case 1009: {
			final ValueNode node = getTypedObject(targetVar.getObjectType());
			if (node != null) {
				if (targetVar.value.type != node.type) {
					setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, (String) null);
					return -4;
				}
				targetVar.setValue(node.contents);
			}
			break;
		}
		case 1010: {
			if (token == 1006) {
				final ArrayBase arrayValue = parseExpression();
				if (arrayValue != null && !isStopped()) {
					targetVar.setValue(new ArrayValue(arrayValue));
					variableStore.putValue(varNum, targetVar.value);
				}
				break;
			}
			final ValueNode node = getTypedObject(targetVar.getObjectType());
			if (node != null) {
				if (node.type != 1009) {
					setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, (String) null);
					return -4;
				}
				targetVar.setValue(node.contents);
			}
			break;
		}
		default:
			setErrorCode(R.string.ERR_INVALIDVARIABLE, (String) null);
			return -4;
		}

		if (isStopped()) {
			return -4;
		}
		// A plain assignment returns without commitValue. LET commits the value, and CONST first
		// marks the variable constant and then commits.
		if (!letAss) {
			if (!constAss) {
				return -2;
			}
			targetVar.markConstant();
		}
		variableStore.commitValue(varNum, targetVar.value);
		return -2;
	}

	private void skipSubBody() {

		while (true) {

			if (currentToken == 10002) {
				expectToken(10002);
				if (currentToken == 10150) {  // END SUB
					expectToken(10150);
					return;
				}
			}

			// Running out of lines before END SUB sets ERR_MISSINGENDSUB.
			if (!advanceLine()) {
				setErrorCode(R.string.ERR_MISSINGENDSUB, (String) null);
				return;
			}
			// A line that opens a nested SUB is skipped recursively, so that the nested END SUB
			// does not end the outer scan.
			currentToken = readChar();
			if (currentToken == 10150) {
				skipSubBody();
			}

		}
	}

	private int loadArgument(int callStartToken, int token) {
		// A token of 0 means there is no error to report.
		if (token == 0) {
			return -2;
		}
		// If a handler is assigned for this database index, the error goes to that handler.
		// Otherwise it becomes the run error and execution stops.
		if (isVariableAssigned(callStartToken)) {
			return bindCallbackArgs(callStartToken, token, getString(sqlErrorCode(token)), databases[callStartToken].takeLastError());
		} else {
			setErrorCode(sqlErrorCode(token), databases[callStartToken].takeLastError());
			return -4;
		}
	}

	// ***************************************************************************************************************************************************************

	private static int findLineIndex(long lineNumber) {

		// Line keys are stored multiplied by FIXED_POINT_SCALE, so the number is scaled before
		// comparing; for example, line 20 is searched as key 20000000.
		lineNumber *= FIXED_POINT_SCALE;

		// Binary search over programLines, which must hold at least one line with keys in
		// ascending order. The loop keeps the match between lowerIndex and upperIndex and stops
		// once the two are adjacent.
		int upperIndex = lineCount - 1;
		int lowerIndex = 0;
		while (upperIndex > lowerIndex + 1) {
			int middleIndex = (upperIndex + lowerIndex) / 2;
			if (programLines[middleIndex].key == lineNumber) {
				return middleIndex;

			} else if (programLines[middleIndex].key > lineNumber) {
				upperIndex = middleIndex;

			} else {
				lowerIndex = middleIndex;
			}
		}

		// Both remaining candidates are checked here, because the loop exits without testing them.
		// The result is -1 when neither matches.
		if (programLines[lowerIndex].key == lineNumber) {
			upperIndex = lowerIndex;
		} else if (programLines[upperIndex].key != lineNumber) {
			upperIndex = -1;											// If not found
		}
		return upperIndex;
	}

	private int parseIfBlock(boolean previousCond) {
		boolean condMet = previousCond;
		// Lines are skipped until one of the block tokens 10015, 10016 or 10017 is found. Only
		// 10016 tests a new condition; the others end the skip. When previousCond is true, nothing
		// is skipped.
		while (!condMet) {
			if (currentToken != 10015 && currentToken != 10016 && currentToken != 10017) {
				if (!advanceLine()) {
					setErrorCode(R.string.ERR_MISSINGENDIF, (String) null);
					return -4;
				}
				// A nested block IF is skipped whole, so its branch tokens cannot end this scan.
				if ((currentToken = readChar()) == 10014 && isLineContinued()) {		// nested block IF
					skipIfBlock();
				}
				continue;
			}
			if (currentToken != 10016) {
				// 10001 makes the caller treat the rest of the line as consumed.
				currentToken = 10001;
				return -2;
			}
			expectToken(10016);
			if (!isLineContinued()) {
				setErrorCode(R.string.error_syntax_expecting_eol, (String) null);
				return -4;
			}
			condMet = (parseOr() != 0.0);			// Parse the condition
			expectToken(1025);
			if (isStopped()) {
				return -4;
			}
		}
		currentToken = 10001;
		return -2;
	}

	private static StringArray getOrCreateArray(int varIndex, int[] dimensions) {

		final StringArray stringArray = (StringArray) variableStore.getValue(varIndex);
		// An existing type-1008 value is rejected. Any other existing array is reallocated with
		// the new dimensions, and a missing one is created and stored.
		if (stringArray != null) {
			if (stringArray.type == 1008) {
				setErrorCode(R.string.ERR_ARRAYISSUB, (String) null);
				return null;
			}
			stringArray.allocate(dimensions);

		} else {
			final StringArray newArray = new StringArray(false, dimensions);
			variableStore.putValue(varIndex, newArray);
			return newArray;
		}
		return stringArray;
	}

	private ArrayBase callSub(ArrayRef subToken, int returnType) {

		CallArguments callArguments;
		if (subToken.chars != null) {
			callArguments = parseCallArguments(subToken);
			if (callArguments == null) {
				return null;
			}

		} else {
			// A sub without an argument list is accepted only when returnType is 1006.
			if (returnType != 1006) {
				setErrorCode(R.string.ERR_SUBNOPARMS, (String) null);
				return null;
			}
			callArguments = null;
		}

		invokeSub(callArguments, subToken.index, 1006);

		if (isStopped()) {
			return null;
		}

		// The sub's result arrives through lastObject. It is cleared after being taken so that a
		// later read does not see it.
		if (lastObject != null) {
			final ArrayBase runReturn = (ArrayBase) lastObject;
			lastObject = null;
			return runReturn;
		}
		setErrorCode(R.string.ERR_SUBNORETURNVALUE, (String) null);
		return null;
	}

	// ***************************************************************************************************************************************************************

	public static String formatNumber(final double value) {

		// The format prefix carries zero padding when padWidth is set. For example, padWidth 8
		// with decimalDigits 2 gives "%08.2f".
		final String decimalDigitsText = (padWidth > 0) ? "%0" + Integer.toString(padWidth) : "%";

		// With cursorVisible on and scientific notation not forced, fixed-point notation is always
		// used.
		if (cursorVisible) {
			if (!forceScientific) {
				if (decimalDigits < 0) {
					return zeroPad(trimNumber(String.format(decimalDigitsText + ".15f", roundValue(value))));
				}
				return zeroPad(String.format(decimalDigitsText + "." + Integer.toString(decimalDigits) + "f", roundValue(value)));
			}
		}

		if (decimalDigits < 0) {

			// Scientific notation is used above 9999999999, below 1e-10 in magnitude, or when
			// forced. Zero always stays fixed. A negative decimalDigits formats with 15 decimals
			// and then trims.
			if (Math.abs(value) > 9999999999.0 || (Math.abs(value) < 0.0000000001 && value != 0.0) || (forceScientific && value != 0.0)) {
				return zeroPad(trimNumber(String.format(decimalDigitsText  + "e", roundValue(value))));

			}
			return zeroPad(trimNumber(String.format(decimalDigitsText + ".15f", roundValue(value))));
		}

		if (Math.abs(value) > 9999999999.0 || (Math.abs(value) < 0.0000000001 && value != 0.0 || (forceScientific && value != 0.0))) {
			return zeroPad(String.format(decimalDigitsText + "." + Integer.toString(decimalDigits) + "e", roundValue(value)));
		}
		return zeroPad(String.format(decimalDigitsText + "." + Integer.toString(decimalDigits) + "f", roundValue(value)));

	}

	public static String getResourceString(int resId) {
		return resources.getString(resId);
	}

}
