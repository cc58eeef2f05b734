package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

/**
 * Interpreter state lives in static fields, so every Run instance shares one program, one variable
 * store and one token position.
 */
public class Run extends Activity implements
		 SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	static Slot[] slots;

	public static Random random;

	private static String textValue;

	// Version field taken from the program header
	private static String currentPath;

	private static Entry[] entries;

	private static Item[] items;

	// Runtime version that the program header is compared against
	private static String pendingText = null;

	// The previous result set.
	static BasicValue lastObject = null;

	static ValueStore variableStore = null;

	static Bundle extras = null;   // can be null

	private static Frame[] programLines = null;

	// The number of program lines, read from the header
	private static int lineCount = 0;

	private static int position = 0;              // The position while lexing and parsing lines
	private static int currentToken = 0;          // The currently-being-considered token

	static boolean enabled = false;

	/**
	 * Passed to prepareVariable when an expression reads a variable; freeConstant always passes
	 * false instead.
	 */
	private static boolean strictMode = true;

	private DoubleArray parseFactor() {
		DoubleArray d              = null;

	    switch (currentToken) {
	    case 45: // "-"
	        expectToken('-');
	        // The recursion lets prefixes stack, as in "--x" or "-~x". Because "^" is checked
	        // inside the recursive call, "-2^2" parses as -(2^2) = -4, not 4.
	        d = parseFactor();
	        if (d == null) {
	        	return null;
	        }
	        // Negation is done as multiplication by a wrapped -1, not by a separate operator.
	        d.multiply(wrapNumber((double)-1));

	        break;

	    case 126: // "~"
	        expectToken('~');
	        d = parseFactor();
	        if (d == null) {
	        	return null;
	        }
	        d.not();
	        break;

	    case 1004:
	    case 1006:
	        d = parseVariable();
	        break;

	    // These tokens cannot start a numeric factor, so d stays null and the caller sees the type
	    // mismatch.
	    case 1005:
	    case 1007:
	        setErrorCode(R.string.ERR_TYPEMISMATCH, null);
	        break;

		case 40: // "("
	        /*d = (math/string/boolean)*/
	        expectToken('(');
	        // A parenthesised part is parsed as a full additive expression, so precedence restarts
	        // inside the brackets.
	        d = parseAdditive2();
	        expectToken(')');
	        break;

	    case 91: // "["
	    case 123: // "{"
			{
				BasicValue obj = null;
	    		obj = parseArrayConstant();
	    		// Only a 1004 result is usable here. A 1010 result is still kept in lastObject
	    		// before the error is raised.
	    		if (!isStopped() && obj != null) {
	    			if (obj.type == 1004) {
	    				d = (DoubleArray)obj;
	    			}
	    			else if (obj.type == 1010) {
	    				lastObject = (ObjectArray)obj;
	    				setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
	    			}
	    			else {
	    				setErrorCode(R.string.ERR_TYPEMISMATCH, null);
	    			}
	    		}
	        }
			break;

	    // Each helper below consumes its own function token and argument list; 40036 to 40040 are
	    // the matrix helpers.
	    case 40000:
	        d = arrayFunction40000();
	        break;
	    case 40001:
	        d = arrayFunction40001();
	        break;
	    case 40002:
	        d = arrayFunction40002();
	        break;
	    case 40003:
	        d = arrayFunction40003();
	        break;
	    case 40004:
	        d = arrayFunction40004();
	        break;
	    case 40005:
	        d = arrayFunction40005();
	        break;
	    case 40006:
	        d = arrayFunction40006();
	        break;
	    case 40007:
	        d = arrayFunction40007();
	        break;
	    case 40008:
	        d = arrayFunction40008();
	        break;
	    case 40009:
	        d = arrayFunction40009();
	        break;
	    case 40010:
	        d = arrayFunction40010();
	        break;
	    case 40011:
	        d = arrayFunction40011();
	        break;
	    case 40012:
	        d = arrayFunction40012();
	        break;
	    case 40013:
	        d = arrayFunction40013();
	        break;
	    case 40014:
	        d = arrayFunction40014();
	        break;
	    case 40015:
	        d = arrayFunction40015();
	        break;
	    case 40016:
	        d = arrayFunction40016();
	        break;
	    case 40017:
	        d = arrayFunction40017();
	        break;
	    case 40018:
	        d = arrayFunction40018();
	        break;
	    case 40019:
	        d = arrayFunction40019();
	        break;
	    case 40020:
	        d = arrayFunction40020();
	        break;
	    case 40021:
	        d = arrayFunction40021();
	        break;
	    case 40022:
	        d = arrayFunction40022();
	        break;
	    case 40023:
	        d = arrayFunction40023();
	        break;
	    case 40024:
	        d = arrayFunction40024();
	        break;
	    case 40025:
	        d = arrayFunction40025();
	        break;
	    case 40026:
	        d = arrayFunction40026();
	        break;
	    case 40027:
	        d = arrayFunction40027();
	        break;
	    case 40028:
	        d = arrayFunction40028();
	        break;
	    case 40029:
	        d = arrayFunction40029();
	        break;
	    case 40030:
	        d = arrayFunction40030();
	        break;
	    case 40031:
	        d = arrayFunction40031();
	        break;
	    case 40032:
	        d = arrayFunction40032();
	        break;
	    case 40033:
	        d = arrayFunction40033();
	        break;
	    case 40034:
	        d = arrayFunction40034();
	        break;
	    case 40035:
	        d = arrayFunction40035();
	        break;
	    case 40036:
	        d = matrixSolve();
	        break;
	    case 40037:
	        d = matrixDiagonal();
	        break;
	    case 40038:
	        d = matrixToArray();
	        break;
	    case 40039:
	        d = matrixSubmatrix();
	        break;
	    case 40040:
	        d = matrixUpper();
	        break;

	    default:
	        // Anything that is not an array form is parsed as a scalar by parseOr and wrapped, so
	        // callers always get a DoubleArray or null.
	        d = wrapNumber(parseOr());
	    }

        // Exponentiation; the recursive call makes it right-associative
        if (currentToken == 94) {    // "^"
        	expectToken('^');

            if (d != null) {
            	d.power(parseFactor());
            }
        }

		return d;
	}

	/**
	 * Returns the numeric array for a variable reference, or null after setting an error. The
	 * starting token is saved first because every check below depends on it.
	 */
	private DoubleArray parseVariable() {
		int expected = currentToken;
		ArrayValue arrayValue = new ArrayValue();

		if (!prepareVariable(arrayValue, strictMode)) {  // Undefined
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
			return null;
		}
		else if (arrayValue.isArrayType()) {
			// An array-typed reference is resolved through callSub. Only a 1004 result passes; a
			// 1010 result is kept in lastObject before the error.
			BasicValue dv = callSub((ArrayRef)arrayValue.value, expected);
			if (dv == null) {
				return null;
			}
			else if (dv.type == 1004) {
                return (DoubleArray)dv;
			}
			else if (dv.type == 1010) {
				lastObject = ((ObjectArray)dv).copy();
				setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                return null;
            }
			else {
                return null;
            }
		}
		else if (arrayValue.value.type == 1010) {
			// A 1010 value is never returned as numbers. It is kept in lastObject, and the error
			// code tells the caller which kind it was.
			if (expected == 1006) {
				lastObject = arrayValue.isSubarray ? arrayValue.copyValue() : ((ObjectArray) arrayValue.value).copy();
				setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
				return null;
			}
			else if (expected == 1004) {
				lastObject = new ValueNode(arrayValue.getTypeId(), arrayValue.getObject());
                setErrorCode(R.string.ERR_TYPEMISMATCHOBJECT, null);
                return null;
            }

		}
		else if (arrayValue.value.type == 1004) {
            // Token 1004 reads a single number, and token 1006 takes the whole array. Any other
            // pairing falls through to the type mismatch at the end.
            if (expected == 1004) {
				return wrapNumber(arrayValue.getDouble());
			}
			else if (expected == 1006) {
				return arrayValue.isSubarray ? (DoubleArray)arrayValue.copyValue() : ((DoubleArray) arrayValue.value).copy();
            }
		}
		setErrorCode(R.string.ERR_TYPEMISMATCH, null);
		return null;
	}

	/**
	 * Stores a new NumberValue built with (false, 0) at index and returns that same instance, so
	 * later writes through it reach the store.
	 */
	private static NumberValue readVariable(int index) {
		NumberValue newDoubleValue = new NumberValue(false, 0);
        variableStore.putValue(index, newDoubleValue);
        return newDoubleValue;
	}

	
	/**
	 * Validates the comma-separated program header. Every rejection prints a message and returns
	 * false, and the program must not run after that.
	 */
	private boolean checkHeader(String header) {
		// Header fields: 0 "Velritix", 1 "Basic", 2 version, 5 variable store size, 6 line count
	    if (header == null || header.length() <= 0) {
	    	printResource(R.string.compile_invalid_icode_format);
	    	return false;
	    }
	    
	    String v = StringUtils.countFields(header, 0, ',');
	    if (!v.equalsIgnoreCase("Velritix")) {
	    	printResource(R.string.compile_invalid_icode_format);
	    	return false;
	    }
	    v = StringUtils.countFields(header, 1, ',');
	    if (!v.equalsIgnoreCase("Basic")) {
	    	printResource(R.string.compile_invalid_icode_format);
	    	return false;
	    }
		v = StringUtils.countFields(header, 2, ',');		
	    // With extras, the version check runs only when "perform_version_check" is true and
	    // reports error_runtime_out_of_date. Without extras it always runs and reports
	    // error_basic_out_of_date.
	    if (extras != null) {   
	        if (extras.getBoolean("perform_version_check")) {
	        	long compiledVer = parseVersion(v);
	        	long runtimeVer = parseVersion(pendingText);
	    		// A program compiled with a newer version than the runtime is rejected; equal or
	    		// older versions pass.
	    		if (compiledVer > runtimeVer) {
                    String temporaryString = "Runtime version out of date";
	    			Log.e("BasicCore", temporaryString);
	    			printResource(R.string.error_runtime_out_of_date);
		    		return false;
		    	}
	        }
	    }
	    else {
	    	// We are running without extras, so this is the normal operating checks
	    	if (parseVersion(v) > parseVersion(pendingText)) {
                String temporaryString = "Runtime version out of date";
				Log.e("BasicCore", temporaryString);
				printResource(R.string.error_basic_out_of_date);
	    		return false;
	    	}
	    }
	    // currentPath is set only after the version check has passed.
	    currentPath = v;
	    v = StringUtils.countFields(header, 3, ',');
	    
	    v = StringUtils.countFields(header, 4, ',');
	    
	    v = StringUtils.countFields(header, 5, ',');
	    try {
	    	// A non-numeric field becomes an invalid-format message instead of an uncaught
	    	// exception.
	    	variableStore.size = Integer.parseInt(v);
	    }
	    catch (Exception ee) {
	    	printResource(R.string.compile_invalid_icode_format);
	    	return false;
	    }
	    v = StringUtils.countFields(header, 6, ',');
	    try {
	    	lineCount = Integer.parseInt(v);
	    }
	    catch (Exception ee) {
	    	printResource(R.string.compile_invalid_icode_format);
	    	return false;
	    }
	    try {
             // The array has one more slot than lineCount. For example, a count of 10 allocates
             // indices 0 through 10.
             programLines = new Frame[lineCount+1];
		} catch (OutOfMemoryError e3) {
             printResource(R.string.ERR_OUTOFMEMORY);
             return false;
		}

	    return true;
	}


	/**
	 * Takes a type-6 object and a rank-2 array, and returns the solution as a rank-2 array.
	 * Failures while building or solving become ERR_MATRIXPARAMERROR carrying the exception
	 * message.
	 */
	private DoubleArray matrixSolve() {
		expectToken(40036);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(6);
        expectToken(',');
		DoubleArray dimensions = parseAdditive2();
        expectToken(')');


        // Checked before dimensions is touched, because after a parse error it may be null.
        if (isStopped()) {
            return null;
        }

        // Only rank 2 is accepted, so a 1-D list or a 3-D array gives ERR_MATRIXNOT2D.
        if (dimensions.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            return null;
        }

		a.d matrix = null;
		try {
			matrix = new a.d(dimensions.values, dimensions.dimensions[0]);
		} catch (Exception e) {
			setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
			return null;
		}

		a.d resultMatrix = null;
        try {
            resultMatrix = ((a.e)matrixToSolve.value).a(matrix);
        } catch (Exception e) {
	        setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }

        int[] dimensionsArray = {resultMatrix.b, resultMatrix.c};
        DoubleArray temporaryDoubleArray = new DoubleArray(dimensionsArray, resultMatrix.b());
        return temporaryDoubleArray;
	}




	/**
	 * Wraps the matrix in a type-7 ValueNode, which is the type the determinant, rank and
	 * decomposition readers request.
	 */
	private ValueNode matrixNew() {
        ValueNode heapValue = null;
        expectToken(50013);
        expectToken('(');
        DoubleArray dimensions = parseAdditive2();
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        if (dimensions.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, null);
            return null;
        }

        a.d matrix = null;
        try {
             matrix = new a.d(dimensions.values, dimensions.dimensions[0]);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        heapValue = new ValueNode(7);
        try {
            
            heapValue.value = new a.f(matrix);
            
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        return heapValue;
    }
    
    /**
     * Returns 0 on any error, which is also a valid determinant. Callers must check isStopped
     * rather than the value.
     */
    private double matrixDeterminant() {
        expectToken(20131);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return 0;
        }

        try {
            return ((a.f)matrixToSolve.value).a();
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return 0;
		}
    }
    
	/**
	 * Like the determinant, 0 here may mean an error; check isStopped.
	 */
	private double matrixFirstValue() {
		expectToken(20132);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return 0;
        }

        try {
            return ((a.f)matrixToSolve.value).c[0];
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return 0;
		}
    }

	/**
	 * Returns 0 on error, the same as a genuine rank of 0.
	 */
	private double matrixRank() {
		expectToken(20133);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return 0;
        }

        try {
            return ((a.f)matrixToSolve.value).b();
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return 0;
		}
    }

    private DoubleArray matrixDiagonal() {
        expectToken(40037);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        a.d matrix;
        try {
			a.f decomposition = (a.f)matrixToSolve.value;
            matrix = new a.d(decomposition.e, decomposition.e);
            double[][] f = matrix.a;
            // Every cell is zeroed explicitly before the diagonal entry of each row is written.
            for (int i = 0; i < decomposition.e; i++) {
				for (int j = 0; j < decomposition.e; j++) {
                    f[i][j] = 0;
				}
				f[i][i] = decomposition.c[i];
            }
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        int[] dimensionsArray = {matrix.b, matrix.c};
        DoubleArray temporaryDoubleArray = new DoubleArray(dimensionsArray, matrix.b());
        return temporaryDoubleArray;
    }

    private DoubleArray matrixSubmatrix() {
        expectToken(40039);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        a.d matrix;
        try {
			a.f decomposition = (a.f)matrixToSolve.value;
            // The third argument is capped at the e field. For example, d = 2 and e = 5 give 3,
            // while d = 3 and e = 3 give 3.
            matrix = new a.d(decomposition.a_4, decomposition.d, Math.min(decomposition.d + 1, decomposition.e));
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        int[] dimensionsArray = {matrix.b, matrix.c};
        DoubleArray temporaryDoubleArray = new DoubleArray(dimensionsArray, matrix.b());
        return temporaryDoubleArray;
    }

    private DoubleArray matrixUpper() {
        expectToken(40040);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        a.d matrix;
        try {
			a.f decomposition = (a.f)matrixToSolve.value;
            matrix = new a.d(decomposition.b, decomposition.e, decomposition.e);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        int[] dimensionsArray = {matrix.b, matrix.c};
        DoubleArray temporaryDoubleArray = new DoubleArray(dimensionsArray, matrix.b());
        return temporaryDoubleArray;
    }

    private DoubleArray matrixToArray() {
        expectToken(40038);
        expectToken('(');
        ValueNode matrixToSolve = getTypedObject(7);
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        double[] array;
        try {
			array = ((a.f)matrixToSolve.value).c;
		} catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
		}

        int[] dimensionsArray = {array.length};
        DoubleArray temporaryDoubleArray = new DoubleArray(dimensionsArray, array);
        return temporaryDoubleArray;
    }

    /**
     * With empty parentheses a new empty ArrayList is made; otherwise a type-8 argument is
     * converted. A null result is reported as an error, not returned.
     */
    private ValueNode createArrayList() {
        ValueNode value = null;
        ValueNode newArrayList = null;

        expectToken(50016);
        expectToken('(');
        if (currentToken != ')') {
            value = getTypedObject(8);
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        newArrayList = new ValueNode(8);
        try {
            newArrayList.value = (value == null) ? (new ArrayList<BasicValue>()) : (((ValueNode)value.convert()).value);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_ERRORCREATINGARRAYLIST, e.getMessage());
            return null;
		}

        if (newArrayList.value == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGARRAYLIST, null);
            return null;
        }

        return newArrayList;
    }

    /**
     * Same pattern as createArrayList, for type 9 (HashMap).
     */
    private ValueNode createHashMap() {
        ValueNode value = null;
        ValueNode newHashMap = null;

        expectToken(50018);
        expectToken('(');
        if (currentToken != ')') {
            value = getTypedObject(9);
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        newHashMap = new ValueNode(9);
        try {
            newHashMap.value = (value == null) ? (new HashMap<String, BasicValue>()) : (((ValueNode)value.convert()).value);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_ERRORCREATINGHASHTABLE, e.getMessage());
            return null;
		}

        if (newHashMap.value == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGHASHTABLE, null);
            return null;
        }

        return newHashMap;
    }

    /**
     * Same pattern as createArrayList, for type 10 (LinkedList).
     */
    private ValueNode createLinkedList() {
        ValueNode value = null;
        ValueNode newLinkedList = null;

        expectToken(50015);
        expectToken('(');
        if (currentToken != ')') {
            value = getTypedObject(10);
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        newLinkedList = new ValueNode(10);
        try {
            newLinkedList.value = (value == null) ? (new LinkedList<BasicValue>()) : (((ValueNode)value.convert()).value);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_ERRORCREATINGQUEUE, e.getMessage());
            return null;
		}

        if (newLinkedList.value == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGQUEUE, null);
            return null;
        }

        return newLinkedList;

    }

    /**
     * Same pattern as createArrayList, for type 11 (SparseArray).
     */
    private ValueNode createSparseArray() {
        ValueNode value = null;
        ValueNode newSparseArray = null;

        expectToken(50017);
        expectToken('(');
        if (currentToken != ')') {
            value = getTypedObject(11);
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        newSparseArray = new ValueNode(11);
        try {
            newSparseArray.value = (value == null) ? (new SparseArray<BasicValue>()) : (((ValueNode)value.convert()).value);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_ERRORCREATINGSPARSEARRAY, e.getMessage());
            return null;
		}

        if (newSparseArray.value == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGSPARSEARRAY, null);
            return null;
        }

        return newSparseArray;

    }

    /**
     * Same pattern as createArrayList, for type 12 (Stack).
     */
    private ValueNode createStack() {
        ValueNode value = null;
        ValueNode newStack = null;

        expectToken(50014);
        expectToken('(');
        if (currentToken != ')') {
            value = getTypedObject(12);
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }

        newStack = new ValueNode(12);
        try {
            newStack.value = (value == null) ? (new Stack<Object>()) : (((ValueNode)value.convert()).value);
		} catch (Exception e) {
            setErrorCode(R.string.ERR_ERRORCREATINGSTACK, e.getMessage());
            return null;
		}

        if (newStack.value == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGSTACK, null);
            return null;
        }

        return newStack;
    }



	/**
	 * Returns -2 on success and -4 on error, the same codes assignArrayElement uses.
	 */
	private int freeConstant() {
        expectToken(10294);

		// Peek at the token that follows the variable name
		int originalLexPos = position;
		int originalToken = currentToken;
        // Expecting the current token always matches, so this just advances one token to see what
        // follows the name.
        expectToken(originalToken);
        int realVarType = currentToken;
		// Restore the lexical position
		position = originalLexPos;
		// Both position and token must be restored together, or prepareVariable would start
		// parsing from the wrong place.
		currentToken = originalToken;

		if (!prepareVariable(new ArrayValue(), false)) {
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
			return -4;
		}
		else if (isStopped()) {
			return -4;
		}
		else if (variableStore.recycle(realVarType)) {
			return -2;
		}
		else {
			setErrorCode(R.string.ERR_CANTRECYCLECONST, null);
			return -4;
		}

	}

    private int parseFirstIndex() {
		expectToken(10174);
	    return takeElement(false);
	}
	
	private int parseLastIndex() {
		expectToken(10176);
	    return takeElement(true);
	}

	/**
	 * Syntax is collection, variable, then an optional index or key. Returns -2 on success and -4
	 * on error.
	 */
	private int assignArrayElement() {
		expectToken(10175);
		ValueNode arrayList = getTypedObject(0);  // ArrayList, HashMap, ...
		if (isStopped()) {
			return -4;
		}
	    expectToken(',');

	    int valueType = currentToken;
	    ArrayValue newValue = new ArrayValue();
		if (!prepareVariable(newValue, true)) {
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
			return -4;
		}
		if (isStopped()) {
			return -4;
		}

		int tk = currentToken;
		// The value must be a bare variable followed by end of statement (10001) or a comma. Any
		// expression gives ERR_ONLYVARIABLESALLOWED.
		if (tk == 10001 || tk == ',') {
			// A fresh value is built from the variable's current contents by type, and copyValue
			// below is what gets stored.
			if (valueType == 1010) {
				newValue = new ArrayValue( new ValueNode(newValue.getTypeId(), newValue.getObject()));
			}
			else if (valueType == 1004) {
				newValue = new ArrayValue( new NumberValue(false, newValue.getDouble()));
            } else if (valueType == 1005) {
                newValue = new ArrayValue(new StringNode(false, newValue.getString()));
            }
        }
		else {
			setErrorCode(R.string.ERR_ONLYVARIABLESALLOWED, null);
            return -4;
		}

		// type2 decides how the index argument is read: 8 and 11 take a number, 9 takes a string
		// key, 10 and 12 take none.
		switch (arrayList.type2) {
		case 8:
			ArrayList a = (ArrayList) arrayList.value;
			if (currentToken == ',') {
				expectToken(',');   
				int pos = toInt(parseOr());
				if (isStopped()) {
					return -4;
				}
				if (pos < 0) {
					setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
					return -4;
				}
				// An index inside the list replaces that element. A larger index appends instead
				// of padding: with size 3, index 10 stores at position 3.
				if (pos < a.size()) {
					a.set(pos, newValue.copyValue());
				}
				else {
					a.add(newValue.copyValue());
				}
			}
			else {
				// Without an index the value goes to the end of the list.
				a.add(newValue.copyValue());
			}
			break;
		case 9:
			HashMap m = (HashMap) arrayList.value;
			expectToken(',');
			String key = readStringExpr();
			if (isStopped()) {
				return -4;
			}
			// An empty key is rejected with ERR_ILLEGALARRAYINDEX, not stored.
			if (key.length() > 0) {
				m.put(key, newValue.copyValue());
			}
			else {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			break;
		case 12:
			try {
				Stack s = (Stack) arrayList.value;
				s.add(newValue.copyValue());
			} catch (Exception e) {
				setErrorCode(R.string.ERR_STACKERROR, e.getMessage());
				return -4;
			}
			break;
		case 11:
			SparseArray sa = (SparseArray) arrayList.value;
			expectToken(',');

			int pos = toInt(parseOr());
			if (isStopped()) {
				return -4;
			}
			if (pos < 0) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			// Any non-negative key is accepted, so gaps between keys are allowed.
			sa.put(pos, newValue.copyValue());

			break;
		case 10:
			try {
				LinkedList q = (LinkedList) arrayList.value;
				q.add(newValue.copyValue());
			} catch (Exception e) {
				setErrorCode(R.string.ERR_QUEUEERROR, e.getMessage());
				return -4;
			}
			break;
		default:
			setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
			return -4;
		}

		return -2;               // Success
	}

	/**
	 * Returns 0 both for an empty collection and after an error; check isStopped to tell them
	 * apart.
	 */
	private double collectionSize() {
	    expectToken(20134);
	    expectToken('(');
	    ValueNode arrayList = getTypedObject(0);  
	    expectToken(')');

	    if (isStopped()) {
            return 0;
        }

	    int size = 0;
	    switch (arrayList.type2) {
	    case 8:
	    	ArrayList al = (ArrayList) arrayList.value;
	    	size = al.size();
	    	break;
	    case 9:
	    	HashMap hm = (HashMap) arrayList.value;
	    	size = hm.size();
	    	break;
	    case 12:
	    	Stack st = (Stack) arrayList.value;
	    	size = st.size();
	    	break;
	    case 11:
	    	SparseArray sa = (SparseArray) arrayList.value;
	    	size = sa.size();
	    	break;
	    case 10:
			LinkedList lk = (LinkedList) arrayList.value;
	    	size = lk.size();
	    	break;
	    default:
	    	setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
            return 0;
	    }
	    
	    return size;
	}


}
