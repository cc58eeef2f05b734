package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {

	/**
	 * Adapter for the file list view; shows each name as large, centred, green
	 * text.
	 */
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {

		private String[] items;

		/**
		 * items keeps the array given to the constructor, and getView reads names from it by
		 * position.
		 */
		public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused as is. Size, gravity and colour are set on every call,
			// so a recycled row always ends up in this style.
			if (view == null) {
				LayoutInflater web = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so layout params from the row's root element are
				// not applied.
				view = web.inflate(R.layout.listrowfile, null);
			}
			TextView listElement = (TextView) view.findViewById(R.id.tvFileName);
			listElement.setText(items[position]);
			listElement.setTextSize(20.0f);
			listElement.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			listElement.setTextColor(Color.GREEN);
			return view;
		}
	}

	private static String errorMessage;
	private static String currentPath;
	private String hostName;
	private static SocketConnection[] keywordTable;
	private static String pendingText = null;

	static ValueStore variableStore = null;
	static boolean running = false;

	/**
	 * position and currentToken are the parser cursor. Saving and restoring both is enough to
	 * rewind, as parseAssignment2 does.
	 */
	private static int position = 0;
	private static int currentToken = 0;

	private static boolean strictMode = true;

	public static Random random;

	private double peekElementValue() {
		expectToken(20135);
		expectToken(40);

		ValueNode V = getTypedObject(0);
		if (isStopped())
			return 0;

		switch (V.type2) {
		case 10: {
			expectToken(41);
			if (isStopped())
				return 0;
			BasicValue V2;
			try {
				// An empty LinkedList peeks as null, and an empty Stack throws from peek. Both
				// cases end as 0, so an empty container cannot be told apart from a value whose
				// type maps to 0.
				V2 = (BasicValue) ((LinkedList<BasicValue>) V.value).peek();
			} catch (Exception ex) {
				return 0;
			}
			if (V2 != null) {
				return constantValue(V2.type);
			}
			return 0;
		}
		case 11: {
			expectToken(44);
			int index = toInt(parseOr());
			expectToken(41);
			if (isStopped())
				return 0;
			// A negative SparseArray key returns -4 after setting the error. A missing
			// non-negative key returns 0.
			if (index < 0) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			@SuppressWarnings("unchecked")
			BasicValue opA = ((SparseArray<BasicValue>) V.value).get(index);
			if (opA != null) {
				return constantValue(opA.type);
			}
			return 0;
		}
		case 12: {
			expectToken(41);
			if (isStopped())
				return 0;
			BasicValue opA;
			try {
				opA = ((Stack<BasicValue>) V.value).peek();
			} catch (Exception ex) {
				return 0;
			}
			if (opA != null) {
				return constantValue(opA.type);
			}
			return 0;
		}
		case 8: {
			expectToken(44);
			int index = toInt(parseOr());
			expectToken(41);
			if (isStopped())
				return 0;
			@SuppressWarnings("unchecked")
			ArrayList<BasicValue> arr = (ArrayList<BasicValue>) V.value;
			// The index must lie in 0 to size-1. Out of range sets the error and falls through to
			// return 0.
			if (index >= 0 && index < arr.size()) {
				BasicValue opA = arr.get(index);
				if (opA != null) {
					return constantValue(opA.type);
				}
				return 0;
			}
			setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
			break;
		}
		case 9: {
			expectToken(44);
			String ix = readStringExpr();
			expectToken(41);
			if (isStopped())
				return 0;
			// An empty key string is rejected. A non-empty key that is missing returns 0.
			if (ix.length() > 0) {
				@SuppressWarnings("unchecked")
				BasicValue opA = ((HashMap<String, BasicValue>) V.value).get(ix);
				if (opA != null) {
					return constantValue(opA.type);
				}
				return 0;
			}
			setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
			break;
		}
		default:
			setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
		}
		return 0;
	}

	/**
	 * Same dispatch and edge cases as peekElementValue, but returns getTypeId of the element
	 * wrapped in an ArrayValue instead of constantValue of its type.
	 */
	private double peekElementNumber() {
		expectToken(20136);
		expectToken(40);
		ValueNode V = getTypedObject(0);
		if (isStopped())
			return 0;

		switch (V.type2) {
		case 10: {
			expectToken(41);
			if (isStopped())
				return 0;
			ArrayValue opA;
			BasicValue head;
			try {
				@SuppressWarnings("unchecked")
				LinkedList<BasicValue> list = (LinkedList<BasicValue>) V.value;
				opA = new ArrayValue(list.peek());
				head = opA.value;
			} catch (Exception ex) {
				return 0;
			}
			if (head == null) {
				return 0;
			}
			return opA.getTypeId();
		}
		case 11: {
			expectToken(44);
			int index = toInt(parseOr());
			expectToken(41);
			if (isStopped())
				return 0;
			if (index < 0) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			@SuppressWarnings("unchecked")
			ArrayValue opA = new ArrayValue(((SparseArray<BasicValue>) V.value).get(index));
			if (opA.value == null) {
				return 0;
			}
			return opA.getTypeId();
		}
		case 12: {
			expectToken(41);
			if (isStopped())
				return 0;
			ArrayValue opA;
			BasicValue head;
			try {
				@SuppressWarnings("unchecked")
				Stack<BasicValue> stk = (Stack<BasicValue>) V.value;
				opA = new ArrayValue(stk.peek());
				head = opA.value;
			} catch (Exception ex) {
				return 0;
			}
			if (head == null) {
				return 0;
			}
			return opA.getTypeId();
		}
		case 8: {
			expectToken(44);
			int index = toInt(parseOr());
			expectToken(41);
			if (isStopped())
				return 0;
			@SuppressWarnings("unchecked")
			ArrayList<BasicValue> arr = (ArrayList<BasicValue>) V.value;
			if (index >= 0 && index < arr.size()) {
				ArrayValue opA = new ArrayValue(arr.get(index));
				if (opA.value == null) {
					return 0;
				}
				return opA.getTypeId();
			}
			setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
			break;
		}
		case 9: {
			expectToken(44);
			String ix = readStringExpr();
			expectToken(41);
			if (isStopped())
				return 0;
			if (ix.length() > 0) {
				@SuppressWarnings("unchecked")
				ArrayValue opA = new ArrayValue(((HashMap<String, BasicValue>) V.value).get(ix));
				if (opA.value == null) {
					return 0;
				}
				return opA.getTypeId();
			}
			setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
			break;
		}
		default:
			setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
		}
		return 0;
	}

	/**
	 * @method parseAssignment2
	 * @description Reads a serialized value from a string expression and stores it
	 *              in the named variable.
	 * @return the part of the serialized data that was not consumed
	 */
	private String parseAssignment2() {
		expectToken(30104);
		expectToken(40);
		// Peek at the variable's slot, then rewind so the variable can be parsed again
		int savePosition = position;
		int saveToken = currentToken;
		// Consuming the variable's token moves currentToken onto the token after it, and that
		// following token is the slot number used for every putValue below. position and
		// currentToken are then restored, so prepareVariable reads the variable from its start.
		expectToken(saveToken);

		int varIndex = currentToken;

		position = savePosition;
		currentToken = saveToken;

		ArrayValue target = new ArrayValue();
		boolean hasRef = prepareVariable(target, true);
		if (!hasRef) {
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
			return "";
		}
		if (target.isArrayType()) {
			setErrorCode(R.string.ERR_SAVECODETARGETSUBERROR, null);
			return "";
		}
		if (target.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, null);
			return "";
		}

		expectToken(44);

		StringBuilder rhs = parseStringExpression(null);
		expectToken(41);
		if (isStopped()) {
			return "";
		}
		TokenStream parser1 = new TokenStream(rhs);
		BasicValue dataValue = BasicValue.create(parser1.peekInt());
		if (dataValue == null) {
			setErrorCode(R.string.ERR_OUTOFMEMORY, null);
			return "";
		}
		// A fresh stream over the same text, so accept starts at the beginning no matter how far
		// peekInt moved the first stream; the first stream only picks which BasicValue kind to
		// create.
		parser1 = new TokenStream(rhs);
		dataValue.accept(parser1);
		String remaining = parser1.remainder();
		ArrayValue newData = new ArrayValue(dataValue);

		// While the target is not dirty, a matching scalar is written into the currently selected
		// element: 1003 into 1004, 1002 into 1005, 1009 into 1010. A 1009 value aimed at a 1004
		// target first turns the target into an ObjectArray of the same dimensions.
		if (!target.dirty) {
			if (newData.value.type == 1003 && target.value.type == 1004) {
				target.setCurrentDouble(newData.getDouble());
				return remaining;
			} else if (newData.value.type == 1002 && target.value.type == 1005) {
				target.setCurrentString(newData.getString());
				return remaining;
			} else if (newData.value.type == 1009 && target.value.type == 1010) {
				target.setCurrentObject(newData.getObject());
				return remaining;
			} else if (newData.value.type == 1009 && target.value.type == 1004) {
				// The selected indices are saved across setValue and put back, so the object lands
				// in the same element of the rebuilt array, which is then registered under
				// varIndex.
				int indexes[] = target.indices;
				target.setValue(new ObjectArray(false, newData.getTypeId(), target.getDimensions()));
				target.indices = indexes;
				target.setCurrentObject(newData.getObject());
				variableStore.putValue(varIndex, target.value);
				return remaining;
			}
		}
		// Otherwise the whole variable is replaced, but only for these pairs or when both type
		// codes are equal. Any other pair sets a mismatch error whose detail is "target new". The
		// unconsumed text is returned in every case.
		if (newData.value.type == 1009 && target.value.type == 1003) {
			variableStore.putValue(varIndex, newData.value);
			return remaining;
		} else if (newData.value.type == 1010 && target.value.type == 1004) {
			variableStore.putValue(varIndex, newData.value);
			return remaining;
		}

		if (target.value.type == newData.value.type) {
			variableStore.putValue(varIndex, newData.value);
			return remaining;
		}
		setErrorCode(R.string.ERR_TYPEMISMATCHDATAMISMATCH,
				target.value.type + " " + newData.value.type);
		return remaining;
	}

	private StringArray parseExpression() {
		if (isStopped())
			return null;
		int token = currentToken;
		StringArray result;
		switch (token) {
		case 91: // '['
		case 123: { // '{'
			ArrayBase tmp1 = parseArrayConstant();
			if (isStopped() || tmp1 == null) {
				result = null;
			} else if (tmp1.type == 1005) {
				result = (StringArray) tmp1;
			} else {
				result = null;
				setErrorCode(R.string.ERR_TYPEMISMATCH, null);
			}
			break;
		}
		case 45000: {
			result = parseArraySort2();
			break;
		}
		case 45001: {
			result = parseStringSplit();
			break;
		}
		case 45002: {
			result = getSensorNames();
			break;
		}
		case 45003: {
			result = listDirectory();
			break;
		}
		case 45004: {
			result = ftpListNames();
			break;
		}
		case 45005: {
			result = ftpListFolders();
			break;
		}
		case 45006: {
			setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
			result = null;
			break;
		}
		case 45007: {
			result = bigFixDivideToArray();
			break;
		}
		case 45008: {
			result = numberArrayToStrings();
			break;
		}
		case 45009: {
			result = formatNumbers();
			break;
		}
		case 45010: {
			result = bluetoothBondedDevices();
			break;
		}
		case 45011: {
			result = columnNames();
			break;
		}
		case 45012: {
			result = tableNames();
			break;
		}
		case 45013: {
			result = rowValues();
			break;
		}
		case 45014: {
			result = allRows();
			break;
		}
		case 45015: {
			result = listZipEntries();
			break;
		}
		case 45016: {
			result = getUsbDeviceList();
			break;
		}
		case 1005:
		case 1007: {
			result = parseVariableRef();
			break;
		}
		// Plain string expressions are wrapped and returned directly, without the '+' join below.
		default: {
			StringBuilder sb = parseStringExpression(null);
			return createTextBuffer(sb);
		}
		}
		if (result != null) {
			// '+' joins two string arrays
			if (currentToken != 43) {
				return result;
			}
			expectToken(43);
			StringArray nextRef = parseExpression();
			if (nextRef != null) {
				result = result.copy();
				if (result != null) {
					result.concat(nextRef);
					return result;
				}
			}
		}
		// Reached whenever result, the right operand or the copy is null, including after an
		// earlier sub-parse already stopped with its own error.
		setErrorCode(R.string.ERR_OUTOFMEMORY, null);
		return null;
	}

	private StringArray parseVariableRef() {
		int token = currentToken;
		ArrayValue target = new ArrayValue();
		if (!prepareVariable(target, strictMode)) {
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
			return null;
		}
		if (target.isArrayType()) {
			return callSubReturn((ArrayRef) target.value, token);
		}
		if (target.value.type == 1005) {
			// Token 1005 yields the current string as a single-value array. Token 1007 yields the
			// whole array, or only the indexed subarray when isSubarray is set.
			if (token == 1005) {
				return wrapString(target.getString());
			} else if (token == 1007) {
				if (target.isSubarray) {
					return (StringArray) target.copyValue();
				}
				return ((StringArray) target.value).copy();
			}
		}
		setErrorCode(R.string.ERR_TYPEMISMATCH, null);
		return null;
	}

	private StringArray parseArraySort2() {
		expectToken(45000);
		expectToken(40);
		StringArray arr = parseExpression();
		if (arr == null) {
			return null;
		}
		if (arr.rank != 1) {
			setErrorCode(R.string.ERR_ARRAYSORTONEDIM, null);
			return null;
		}
		// The optional arguments come in a fixed order: ascending flag, start, end. Defaults are
		// false, 0 and the full length. end is exclusive. For a 5-element array, 0..5 sorts
		// everything and start 2 end 3 covers one element.
		boolean ascending = false;
		int start = 0;
		int end = arr.dimensions[0];
		if (currentToken == 44) {
			expectToken(44);
			ascending = parseOr() != 0;
			if (currentToken == 44) {
				expectToken(44);
				start = toInt(parseOr());
				if (currentToken == 44) {
					expectToken(44);
					end = toInt(parseOr());
				}
			}
		}
		if (isStopped()) {
			return null;
		}
		if (start < 0) {
			setErrorCode(R.string.ERR_ARRAYSORTSTART, null);
			return null;
		}
		// All range checks run before ')' is consumed. Sorting is done on a copy, so the source
		// array keeps its order.
		if (end > arr.dimensions[0]) {
			setErrorCode(R.string.ERR_ARRAYSORTEND, null);
			return null;
		}
		if (start >= end) {
			setErrorCode(R.string.ERR_ARRAYSORTWRONGENDS, null);
			return null;
		}
		expectToken(41);
		if (arr == null || isStopped()) {
			return null;
		}
		StringArray result = arr.copy();
		if (result == null || isStopped()) {
			return null;
		}
		result.sort(ascending, start, end);
		return result;
	}

	private StringArray parseStringSplit() {
		expectToken(45001);
		expectToken(40);
		String text = readStringExpr();
		char token = ',';
		if (currentToken == 44) {
			expectToken(44);
			StringBuilder tmp = parseStringExpression(null);
			// The delimiter must be exactly one character. It defaults to ','.
			if (tmp.length() != 1) {
				setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
				return null;
			}
			if (tmp.length() > 0) {
				token = tmp.charAt(0);
			}
		}
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		int expected = StringUtils.countFields(text, token);
		// When no fields are counted, a one-element array is returned rather than an empty one.
		if (expected <= 0) {
			return new StringArray(false, new int[] { 1 });
		}
		int[] shape = new int[] { expected };
		StringArray result = new StringArray(false, shape);
		int k = 0;
		int pos, j, len = text.length();
		// For "a,b": pos 0 finds ',' at 1 and stores "a", then pos 2 finds none and stores the
		// tail "b". The loop stops early once k reaches the counted field total.
		for (pos = 0; pos < len && k < expected; k++) {
			j = text.indexOf(token, pos);
			if (j < 0) {
				String chunk = text.substring(pos, text.length());
				result.values[k] = chunk;
				break;
			}
			String chunk = text.substring(pos, j);
			result.values[k] = chunk;
			pos = j + 1;
		}
		return result;
	}

	// #region JVMMatrix
	private DoubleArray parseMatrixFilledZeros() {
		expectToken(40018);
		expectToken(40);
		int rows = toInt(parseOr());
		expectToken(44);
		int columns = toInt(parseOr());
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		LinearAlgebra.BitmapFont decomposed;
		try {
			decomposed = LinearAlgebra.BitmapFont.zeros(rows, columns);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		// The result array's dimensions are taken from the library object, not from the requested
		// arguments.
		int dims[] = new int[] { decomposed.columns2, decomposed.charset };
		return new DoubleArray(dims, decomposed.rows());
	}

	private DoubleArray parseMatrixSquare() {
		expectToken(40019);
		expectToken(40);
		DoubleArray M = parseAdditive2();
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		// Only rank 2 arrays are accepted. dimensions[0] is passed with the flat values to build
		// the library matrix.
		if (M.rank != 2) {
			setErrorCode(R.string.ERR_MATRIXNOT2D, null);
			return null;
		}
		LinearAlgebra.BitmapFont normal;
		try {
			normal = new LinearAlgebra.BitmapFont(M.values, M.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		try {
			normal = normal.multiply(LinearAlgebra.BitmapFont.identity(normal.columns2, normal.columns2));
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		int dims[] = new int[] { normal.columns2, normal.charset };
		return new DoubleArray(dims, normal.rows());
	}

	private DoubleArray parseMatrixIdentity() {
		expectToken(40020);
		expectToken(40);
		int rows = toInt(parseOr());
		expectToken(44);
		int columns = toInt(parseOr());
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		LinearAlgebra.BitmapFont normal;
		try {
			normal = LinearAlgebra.BitmapFont.identity(rows, columns);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		int dims[] = new int[] { normal.columns2, normal.charset };
		return new DoubleArray(dims, normal.rows());
	}

	private DoubleArray parseMatrixTranspose() {
		expectToken(40021);
		expectToken(40);
		DoubleArray inputArray = parseAdditive2();
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		if (inputArray.rank != 2) {
			setErrorCode(R.string.ERR_MATRIXNOT2D, null);
			return null;
		}
		LinearAlgebra.BitmapFont input;
		try {
			input = new LinearAlgebra.BitmapFont(inputArray.values, inputArray.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		LinearAlgebra.BitmapFont result;
		try {
			result = input.transpose();
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		int dims[] = new int[] { result.columns2, result.charset };
		return new DoubleArray(dims, result.rows());
	}

	private DoubleArray parseMatrixProduct() {
		expectToken(40022);
		expectToken(40);
		DoubleArray fillArray = parseAdditive2();
		expectToken(44);
		DoubleArray valueArray = parseAdditive2();
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		if (fillArray.rank != 2) {
			setErrorCode(R.string.ERR_MATRIXNOT2D, null);
			return null;
		}
		if (valueArray.rank != 2) {
			setErrorCode(R.string.ERR_MATRIXNOT2D, null);
			return null;
		}
		LinearAlgebra.BitmapFont M, V;
		try {
			M = new LinearAlgebra.BitmapFont(fillArray.values, fillArray.dimensions[0]);

		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		try {
			V = new LinearAlgebra.BitmapFont(valueArray.values, valueArray.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		LinearAlgebra.BitmapFont W;
		try {
			W = M.transpose().multiply(V.transpose());
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		int dims[] = new int[] { W.columns2, W.charset };
		return new DoubleArray(dims, W.rows());
	}

	private ValueNode parseMatrixDecomposition() {
		expectToken(50009);
		expectToken(40);
		DoubleArray M = parseAdditive2();
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		if (M.rank != 2) {
			setErrorCode(R.string.ERR_MATRIXNOT2D, null);
			return null;
		}
		LinearAlgebra.BitmapFont input;
		try {
			input = new LinearAlgebra.BitmapFont(M.values, M.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		// The node is typed 3 so the singular test and the rebuild from decomposition accept it
		// through getTypedObject(3).
		ValueNode result = new ValueNode(3);
		try {
			result.value = new LinearAlgebra.Decomposition(input);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		return result;
	}

	private double parseMatrixIsSingular() {
		expectToken(20127);
		expectToken(40);

		// Type 3 matches the ValueNode built by parseMatrixDecomposition. A wrong object type is
		// caught, reported as a matrix parameter error, and 0 is returned.
		ValueNode DO = getTypedObject(3);

		expectToken(41);

		if (isStopped()) {
			return 0;
		}
		try {

			// Returns 1 for singular and 0 otherwise, including after an error.
			if (((LinearAlgebra.Decomposition) (DO.value)).isSingular) {
				return 1;
			}
		} catch (Exception ex) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, ex.getMessage());
		}
		return 0;
	}

	private DoubleArray parseMatrixFromDecomposition() {
		expectToken(40023);
		expectToken(40);
		ValueNode doNode = getTypedObject(3);
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		LinearAlgebra.BitmapFont mt;
		try {
			LinearAlgebra.Decomposition DO = (LinearAlgebra.Decomposition) doNode.value;
			mt = new LinearAlgebra.BitmapFont(DO.factors, DO.pivots, DO.pivots);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}
		int[] dims = new int[] { mt.columns2, mt.charset };
		return new DoubleArray(dims, mt.rows());
	}
	// #endregion JVMMatrix

}
