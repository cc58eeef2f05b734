package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.Determinant;
import com.velritix.basiccore.engine.LuDecomposition;
import com.velritix.basiccore.engine.Matrix;
import com.velritix.basiccore.sprite.Sprite;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity
        implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    static public Random random = null;

    // Interpreter state variables
    private static String sourceText = null;
    private static String currentPath = null;
    private static String pendingText = null;
    static BasicValue lastObject = null;
    private static int lineIndex = 0;
    private static int position = 0;
    private static int currentToken = 0;
    static int errorCode = 0;
    static boolean running = false;

    //Sensor operating variables
    static private boolean sensorsActive = false;
    static private float[] accelerometerValues = new float[3];
    static private float[] magneticValues = new float[3];
    static private float[] gyroValues = new float[3];
    static private float[] orientationValues = new float[3];
    //============================================================================
    private ArrayBase parseArrayConstant() {
        int bracketToken, bracketCount;
        boolean useReverseBounds;

        //Expect a continuous square bracket or brace
        if (currentToken == '[') {
            bracketToken = ']';
            bracketCount = '[';
            useReverseBounds = false;
        } else {
            if (currentToken == '{') {
                bracketToken = '}';
                bracketCount = '{';
                useReverseBounds = true;
            } else {
                setErrorCode(R.string.ERR_SYNTAX,null);
                return null;
            }
        }
        //Get arrays dimention.
        int currentRank = 0;
        // Bracket and comma tokens are consumed with step mode on. Each element expression is
        // parsed with it off and then switched back on. Every exit path leaves it off.
        setStepMode(true);

        // Rank is the number of opening brackets in a row before the first value. "[[[" gives rank
        // 3.
        while (currentToken == bracketCount) { //Open bracket
            currentRank++;
            expectToken(currentToken);
        }
        if (currentRank <= 0) {
            setErrorCode(R.string.ERR_EXPECTINGARRAYCONST,null);
            setStepMode(false);
            return null;
        }
        if (isStopped()) {
            setStepMode(false);
            return null; //Trouble ?
        }
        //Get array type.
        //Probe the first value as a number; an object type mismatch means a user defined (object) type.
        int valueType = 1003;
        int objectTypeIndex = 0;
        // When the first token passes isNumericFunctionCode, elements are read as strings and no
        // probe is run.
        if (isNumericFunctionCode( currentToken)) {
            valueType = 1002; // Assume array is String type.
        }
        else {
            // The first value is parsed only to learn its type. Position and token are restored
            // afterwards, so the loop below reads that value again as the first element.
            int pos = lineIndex;
            int col = position;
            int reserveToken = currentToken;

            parseOr();

            lineIndex = pos;
            position = col;
            currentToken = reserveToken;
            valueType = 1003; // numeric
            if (isStopped()) {
                // Only an object type mismatch whose lastObject has type 1009 turns into an object
                // array. Any other stop, or no lastObject, aborts the constant.
                if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {// Error is object type mismatch
                    if (lastObject == null) { // No object means this catch is wrong guess.
                        setStepMode(false);
                        return null;
                    }
                    if (lastObject.type != 1009) { //Last object is not user define value node.
                        setStepMode(false);
                        return null;
                    }
                    // The probe's error has to be cleared here, or isStopped() would end the
                    // element loop at once.
                    setErrorCode(0,null);
                    objectTypeIndex = ((ValueNode) lastObject).type2;
                    valueType = 1009;//Mark as User define object type
                    lastObject=null;
                } else {
                    setStepMode( false);
                    return null;
                }
            }
        }

        ArrayBase arrBase = null;

        //Get array size.
        int[] arraySize = new int[currentRank];
        // arrTemp counts items at each level of the group now open. arraySize keeps the first
        // complete count seen at each level.
        int[] arrTemp = new int[currentRank];
        ArrayList<Double> numberList = new ArrayList<Double>();// Number list to construct array
        ArrayList<String> stringList = new ArrayList<String>();// String list to construct array
        ArrayList<Object> objectList = new ArrayList<Object>();// Object list to construct array

        //Read array constant.
        int activeLevel = currentRank;
        // Level 0 is the innermost list. Example "[[1,2,3],[4,5,6]]": rank 2, and each inner list
        // closes with arrTemp[0]=3. The outer list counts arrTemp[1]=2, so arraySize ends as
        // {3,2}. With braces the bounds become {2,3}.
        for (int currentLevel = 0; ; ) {
            if (currentLevel == 0) {
                arrTemp[currentLevel] = 0;
                for (; ; ) {
                    //Get value.
                    switch (valueType) {
                        case 1003: {// number
                            setStepMode( false);
                            double value = parseOr();
                            if (isStopped()) {
                                return null;
                            }
                            setStepMode( true);
                            numberList.add(value);
                            break;
                        }
                        case 1002: {// string
                            setStepMode( false);
                            String value = readStringExpr();
                            if (isStopped()) {
                                return null;
                            }
                            setStepMode( true);
                            stringList.add(value);
                            break;
                        }
                        case 1009: {// User defined type.
                            setStepMode( false);
                            ValueNode valueNode=getTypedObject(objectTypeIndex);
                            if (isStopped()) {
                                return null;
                            }
                            setStepMode( true);
                            objectList.add(valueNode.value);
                            break;
                        }
                    }
                    //Next token must be ',' or the closing bracket
                    ++arrTemp[currentLevel];
                    // A value not followed by the closing bracket must be followed by a comma.
                    // Anything else stops via expectToken.
                    if (currentToken != bracketToken)
                        expectToken(',');

                    if (isStopped()) {
                        setStepMode(false);
                        return null;
                    }
                    int token = currentToken;

                    //Break if eof or closing bracket
                    if (token == bracketToken ||
                            token == 10001)
                        break;
                }
            }

            // An opening bracket here begins the next sibling group one level further in. Nesting
            // deeper than the leading run of brackets gives ERR_ARRAYCONSTBRACKETS.
            if (currentToken == bracketCount) {//Another left bracket: 2D or more dimentions
                expectToken(currentToken);
                ++activeLevel;
                if (activeLevel > currentRank) {
                    setErrorCode(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setStepMode(false);
                    return null;
                }
                --currentLevel;
                if (currentLevel < 0) {
                    setErrorCode(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setStepMode(false);
                    return null;
                }
            } // Closing bracket.
            else {
                if (currentToken == bracketToken) {//Closing bracket is returned.
                    // Step mode is switched off before the outermost closing bracket is consumed.
                    if (activeLevel == 1) {// End of array
                        setStepMode(false);
                    }
                    expectToken(bracketToken);
                    --activeLevel;
                    if (activeLevel < 0) {
                        setErrorCode(R.string.ERR_ARRAYCONSTBRACKETS, null);
                        setStepMode(false);
                        return null;
                    }
                    // The first group closed at a level fixes that level's size. Later groups must
                    // match it, so "[[1,2],[3]]" gives ERR_ARRAYCONSTSIZES.
                    if (arraySize[currentLevel] == 0)
                        arraySize[currentLevel] = arrTemp[currentLevel];
                    else if (arraySize[currentLevel] != arrTemp[currentLevel]) {
                        setErrorCode(R.string.ERR_ARRAYCONSTSIZES, null);
                        setStepMode(false);
                        return null;
                    }
                    arrTemp[currentLevel] = 0;
                    if (activeLevel > 0) {
                        ++currentLevel;
                        if (currentLevel >= currentRank) {
                            setErrorCode(R.string.ERR_ARRAYCONSTBRACKETS, null);
                            setStepMode(false);
                            return null;
                        }
                        // The closed group counts as one item of the enclosing level.
                        ++arrTemp[currentLevel];
                        if (currentToken != bracketToken) {
                            expectToken(',');

                            // Between groups only a comma and then a new opening bracket may
                            // follow. So "[[1],2]" is rejected.
                            if (currentToken != bracketCount) {
                                setErrorCode(R.string.ERR_ARRAYCONSTBRACKETS, null);
                                setStepMode(false);
                                return null;
                            }
                        }
                    }
                }
            }
            if (isStopped()) {
                setStepMode(false);
                return null;
            }
            if (activeLevel <= 0)
                break;
            if (currentToken == 10001)
                break;
        }

        setStepMode(false);

        int[] boundaries = arraySize;
        // Braces list the dimensions innermost first, so the sizes are mirrored: {3,2} becomes
        // {2,3}. The set calls also receive useReverseBounds.
        if (useReverseBounds) {// Reverse dimension order
            boundaries = new int[arraySize.length];

            for (int anotherIndex = arraySize.length - 1, counter = 0; counter < arraySize.length; counter++, anotherIndex--)
                boundaries[counter] = arraySize[anotherIndex];
        }

        int errcode = 0;
        switch (valueType) {
            case 1003: {// number
                DoubleArray doubleArray = new DoubleArray(false, boundaries);
                // The values read must exactly fill the declared bounds. A count differing from
                // getLength() is reported as a bracket error.
                if (numberList.size() != doubleArray.getLength()) {//Maybe wrong elements given.
                    errcode = R.string.ERR_ARRAYCONSTBRACKETS;
                }
                else {
                    ArrayValue arrayValue = new ArrayValue(doubleArray);
                    arrayValue.setDoubles(numberList,useReverseBounds);
                    arrBase = doubleArray;
                }
                break;
            }
            case 1002: {// string
                StringArray stringArray = new StringArray(false, boundaries);
                if (stringList.size() != stringArray.getLength()) {//Maybe wrong elements given.
                    errcode = R.string.ERR_ARRAYCONSTBRACKETS;
                }
                else {
                    ArrayValue arrayValue = new ArrayValue(stringArray);
                    arrayValue.setStrings(stringList,useReverseBounds);
                    arrBase = stringArray;
                }
                break;
            }
            case 1009: {// User defined type.
                ObjectArray objectArray = new ObjectArray(false,objectTypeIndex, boundaries);
                if (objectList.size() != objectArray.getLength()) {//Maybe wrong elements given.
                    errcode =  R.string.ERR_ARRAYCONSTBRACKETS;
                }
                else {
                    ArrayValue arrayValue = new ArrayValue(objectArray);
                    arrayValue.setObjects(objectList,useReverseBounds);
                    arrBase = objectArray;
                }
                break;
            }
            default: {
                errcode= R.string.ERR_EXPECTINGARRAYCONST;
            }

        }
        if(errcode!=0){
            setErrorCode( errcode,null);
            return null;//Wrong array constant
        }
        return arrBase;
    }
    /**
     * Returns rank+1 numbers: the rank first, then the highest index of each dimension. A 3 by 4
     * array gives [2, 2, 3].
     */
    private DoubleArray parseArrayUbound() {
        expectToken(40000);

        expectToken('(');

        ArrayBase arrBase = readObjectOperand();
        expectToken(')');
        if (arrBase == null || isStopped()) {
            return null;
        }
        int[] arrayBounds = arrBase.dimensions; // Size of each dimension
        int bounds = arrBase.rank; // Number of dimensions
        int[] arraySize = new int[1]; // Array(bounds+1)
        arraySize[0] = bounds + 1;
        DoubleArray doubleArray = new DoubleArray(false, arraySize);

        // Save bounds to array.
        doubleArray.values[0] = (double) bounds;
        for (int i = 0; i < bounds; i++) {
            // An upper bound is the dimension size minus one, since indexes start at 0.
            doubleArray.values[i + 1] = (double) (arrayBounds[i] - 1); // Return 'upper bound'
        }
        return doubleArray;
    }
    /**
     * Returns the JVM's free heap in bytes from Runtime.freeMemory(). The call takes no arguments.
     */
    private static double freeMemory2() {
        expectToken(20033);

        expectToken('(');

        expectToken(')');
        return (double) Runtime.getRuntime().freeMemory();
    }
    /**
     * Returns [left, top, right, bottom] of GraphicsView.clipRect. With no clip rectangle the four
     * slots are left unfilled.
     */
    private static DoubleArray parseBoundsRect() {
        expectToken(40008);

        expectToken('(');

        expectToken(')');
        int[] arraySize = {4}; // Array[4]
        DoubleArray doubleArray = new DoubleArray( false,arraySize);

        // Save clip rectangle to array
        if (GraphicsView.clipRect != null) {
            doubleArray.values[0] = GraphicsView.clipRect.left;
            doubleArray.values[1] = GraphicsView.clipRect.top;
            doubleArray.values[2] = GraphicsView.clipRect.right;
            doubleArray.values[3] = GraphicsView.clipRect.bottom;
        }
        return doubleArray;
    }
    // sort(array[,start[,end]])
    private DoubleArray parseArraySort() {
        // The start index defaults to 0 and the end to the array length. The checks require 0 <=
        // start < end <= length, and they run before ')' is consumed. Only one-dimensional arrays
        // are accepted.
        expectToken(40001);

        int startIndex=0;
        int endIndex=0;

        expectToken('(');

        DoubleArray doubleArray=parseAdditive2();
        if (doubleArray == null) {
            return null;
        }
        if(doubleArray.rank!=1) {
            setErrorCode(R.string.ERR_ARRAYSORTONEDIM,null);
            return null;
        }
        endIndex=doubleArray.dimensions[0];
        if(currentToken==',') { //Optional,'Explicit start position given
            expectToken(',');
            startIndex = toInt( parseOr());
            if(currentToken==',') {//start-end
                expectToken(',');
                endIndex=toInt( parseOr());
            }
        }
        if (isStopped()) {
            return null;
        }
        if (startIndex < 0 ) {
            setErrorCode(R.string.ERR_ARRAYSORTSTART, null);
            return null;
        }
        if (endIndex > doubleArray.dimensions[0]) {
            setErrorCode(R.string.ERR_ARRAYSORTEND, null);
            return null;
        }
        if(startIndex>=endIndex) {
            setErrorCode(R.string.ERR_ARRAYSORTWRONGENDS, null);
            return null;
        }
        expectToken(')');

        if (doubleArray == null || isStopped()) {
            return null;
        }
        // The sort runs on the result of copy(), not on the argument.
        DoubleArray doubleArray2 = doubleArray.copy();
        if (doubleArray2 == null || isStopped()) {
            return null;
        }
        doubleArray2.sort(startIndex, endIndex);
        return doubleArray2;
    }
    /**
     * Converts each element of a string array to a number with parseNumber. The result keeps the
     * shape from getElementCount().
     */
    private DoubleArray parseArrayCopy() {
        expectToken(40002);

        expectToken('(');

        StringArray stringArray=parseExpression();
        if (stringArray == null) {
            return null;
        }
        expectToken(')');

        if (isStopped()) {
            return null;
        }
        DoubleArray doubleArray = new DoubleArray(false, stringArray.getElementCount());
        if (isStopped()) {
            return null;
        }
        int dimentions=stringArray.getLength();
        for (int i = 0; i < dimentions; i++) {
            double value = parseNumber(stringArray.getString(i));
            doubleArray.values[i] = value;

        }
        return doubleArray;
    }
    private double parseArraySum() {
        expectToken(20094);

        expectToken('(');

        DoubleArray doubleArray = parseAdditive2();
        if (doubleArray == null) {
            return 0;
        }
        expectToken(')');
        double values = 0.0;
        if (doubleArray != null && !isStopped()) {
            int length = doubleArray.getLength();
            for (int i = 0; i < length; i++) {
                values += doubleArray.values[i];
            }
        }
        return values;
    }
    /**
     * Builds a one-dimensional array of the string's UTF-16 char codes, so "AB" gives [65, 66]. An
     * empty string is an error.
     */
    private DoubleArray parseStringToArray() {
        expectToken(40003);

        expectToken('(');

        StringBuilder stringValue = parseStringExpression((StringBuilder) null);
        expectToken(')');
        if (isStopped()) {
            return null;
        }
        if (stringValue.length() <= 0) {
            setErrorCode(R.string.ERR_ARRAYSTRINGNULL, null);
            return null;
        }
        int length = stringValue.length();
        int[] arraySize = {length};
        DoubleArray doubleArray = new DoubleArray(false, arraySize);
        if (isStopped()) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            try {
                char thisChar = stringValue.charAt(i); // Copy one character at a time.
                doubleArray.values[i] = (double) thisChar; ;
            }
            catch (Exception ignored) {
                doubleArray.values[i] = 0.0;
            }
        }
        return doubleArray;
    }
    /**
     * Builds a string from a one-dimensional array, one char per element. The cast truncates, so
     * 65.9 becomes 'A'. A null array returns "" and a wrong rank returns null.
     */
    private String parseArrayToString() {
        expectToken(30014);

        expectToken('(');

        DoubleArray doubleArray = parseAdditive2();
        if (doubleArray == null) return "";
        expectToken(')');
        if (doubleArray.rank != 1) {
            setErrorCode(R.string.ERR_ARRAYCHRMULTIDIM,null);
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        if (doubleArray != null && !isStopped()) {
            int length = doubleArray.getLength();
            char thisChar;
            for (int i = 0; i < length; i++) {
                // A double is narrowed to a char by way of int, so negative or fractional values
                // do not round.
                thisChar = (char) doubleArray.values[i];
                buffer.append(thisChar);
            }
        }
        return buffer.toString();
    }
    //===============================================================================

    private static DoubleArray parseAccelerometer() {
        // The three last stored readings are returned even when sensors are off. ERR_SENSORSNOTON
        // is set after the array is filled.
        expectToken(40004);
        expectToken('(');
        expectToken(')');
        int[] arraySize = {3}; // Return Array[3] for 3 dimensional accelerometers
        DoubleArray doubleArray = new DoubleArray(false, arraySize);
        doubleArray.values[0] = (double)accelerometerValues[0];
        doubleArray.values[1] = (double)accelerometerValues[1];
        doubleArray.values[2] = (double)accelerometerValues[2];
        if (!sensorsActive) {
            setErrorCode(R.string.ERR_SENSORSNOTON, null);
        }

        return doubleArray;
    }
    private static DoubleArray parseMagnetometer() {
        expectToken(40005);
        expectToken('(');
        expectToken(')');
        int[] arraySize = {3}; 
        DoubleArray doubleArray = new DoubleArray( false, arraySize);
            doubleArray.values[0] = (double)magneticValues[0];
            doubleArray.values[1] = (double)magneticValues[1];
            doubleArray.values[2] = (double)magneticValues[2];
            if (!sensorsActive) setErrorCode( R.string.ERR_SENSORSNOTON, null);
        return doubleArray;
    }
    private static DoubleArray parseOrientation() {
        expectToken(40006);
        expectToken('(');
        expectToken(')');
        int[] arraySize = {3};
        DoubleArray doubleArray = new DoubleArray( false, arraySize);
            doubleArray.values[0] = (double)gyroValues[0];
            doubleArray.values[1] = (double)gyroValues[1];
            doubleArray.values[2] = (double)gyroValues[2];
            if (!sensorsActive) setErrorCode( R.string.ERR_SENSORSNOTON, null);
        return doubleArray;
    }
    private static DoubleArray parseGyroscope() {
        expectToken(40007);
        expectToken('(');
        expectToken(')');
        int[] arraySize = {3};
        DoubleArray doubleArray = new DoubleArray( false, arraySize);
            doubleArray.values[0] = (double)orientationValues[0];
            doubleArray.values[1] = (double)orientationValues[1];
            doubleArray.values[2] = (double)orientationValues[2];
            if (!sensorsActive) setErrorCode(R.string.ERR_SENSORSNOTON, null);
        return doubleArray;
    }
    //MATRIX command groups
    private double parseMatrixDeterminant() {
        // Only two-dimensional arrays are accepted. The flat values and dimensions[0] go to
        // Matrix. Any exception from building or computing becomes ERR_MATRIXPARAMERROR carrying
        // the exception message, and the result is 0.0.
        expectToken(20119);
        expectToken('(');
        DoubleArray doubleArray = parseAdditive2();
        expectToken(')');
        if (isStopped()) return 0.0;
        if (doubleArray.rank != 2) {
            setErrorCode( R.string.ERR_MATRIXNOT2D, null);
            return 0.0;
        }
        Matrix matrix=null;
        double determ=0.0;
        try{
              matrix=new Matrix(doubleArray.values, doubleArray.dimensions[0]);
        }catch(Exception e){
             setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }

        try{
              Determinant det = new Determinant(matrix);
              determ=det.compute();
        }catch(Exception e){
             setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
        return determ;
    }
    /**
     * Same checks as the determinant function, but the value comes from
     * LuDecomposition.determinant().
     */
    private double parseMatrixLuDet() {
            expectToken(20120);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');
            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode( R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double determ = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }

            try {
                LuDecomposition lu = new LuDecomposition(matrix);
                determ = lu.determinant();
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return determ;
        }
    /**
     * The rank from LuDecomposition is returned as a double.
     */
    private double parseMatrixRank() {
            expectToken(20121);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');

            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            int rankValue = 0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }

            try {
                LuDecomposition lu = new LuDecomposition(matrix);
                rankValue = lu.rank();
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return (double)rankValue;
        }
    /**
     * Largest absolute column sum. For [[1,-2],[3,4]] the column sums are 4 and 6, giving 6.
     */
    private double parseMatrixOneNorm() {
            expectToken(20122);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');
            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double oneNorm = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
                  for (int col = 0; col < matrix.colCount; col++) {
                    double columnSum = 0.0;
                    for (int row = 0; row < matrix.rowCount; row++) {
                      columnSum += Math.abs(matrix.values[row][col]);
                    }
                    oneNorm = Math.max(oneNorm, columnSum);
                  }
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return oneNorm;
        }
    /**
     * Returns the first entry of the LU pivots array. A failure building the decomposition gives
     * 0.0 with ERR_MATRIXPARAMERROR.
     */
    private double parseMatrixFirstValue() {
            expectToken(20123);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');

            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode( R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double firstValue = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }

            try {
                LuDecomposition lu = new LuDecomposition(matrix);
                firstValue=lu.pivots[0];

            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return firstValue;
        }
    /**
     * Folds every element into the running value through Sprite.hypot, row by row. A matrix with
     * no elements returns 0.0.
     */
    private double parseMatrixSum() {
            expectToken(20124);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');
            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode( R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double sum = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
                for (int row = 0; row < matrix.rowCount; row++) {
                  for (int col = 0; col < matrix.colCount; col++) {
                    sum = Sprite.hypot(sum, matrix.values[row][col]);
                  }
                }
            } catch (Exception e) {
                setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return sum;
        }
    /**
     * Largest absolute row sum. For [[1,-2],[3,4]] the row sums are 3 and 7, giving 7.
     */
    private double parseMatrixInfNorm() {
            expectToken(20125);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');
            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode( R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double infNorm = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
                  for (int row = 0; row < matrix.rowCount; row++) {
                    double rowSum = 0.0;
                    for (int col = 0; col < matrix.colCount; col++) {
                      rowSum += Math.abs(matrix.values[row][col]);
                    }
                    infNorm = Math.max(infNorm, rowSum);
                  }

            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return infNorm;
        }
    private double parseMatrixTrace() {
            expectToken(20126);
            expectToken('(');
            DoubleArray doubleArray = parseAdditive2();
            expectToken(')');
            if (isStopped()) return 0.0;
            if (doubleArray.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                return 0.0;
            }
            Matrix matrix = null;
            double trace = 0.0;
            try {
                matrix = new Matrix(doubleArray.values, doubleArray.dimensions[0]);
                  // For a non-square matrix only the leading diagonal is summed. A 2 by 3 matrix
                  // adds [0][0] and [1][1].
                  int n = Math.min(matrix.rowCount, matrix.colCount);
                for (int i = 0; i < n; i++) {
                    trace += matrix.values[i][i];
                                }
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return 0.0;
            }
            return trace;
        }
    /**
     * Both arguments must be two-dimensional. The sum is written into a new matrix with the first
     * operand's row and column counts, and returned as a two-dimensional array of that shape.
     */
    private  DoubleArray parseMatrixAdd(){
            expectToken(40013);
            expectToken('(');
            DoubleArray doubleArray1 = parseAdditive2();
            expectToken(',');
            DoubleArray doubleArray2 = parseAdditive2();
            expectToken(')');
            if (isStopped()) return null;
            if (doubleArray1.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                return null;
            }
            if (doubleArray2.rank != 2) {
                setErrorCode(R.string.ERR_MATRIXNOT2D, null);
                return null;
            }
            Matrix matrix1 = null;
            Matrix matrix2 = null;
            try {
                matrix1 = new Matrix(doubleArray1.values, doubleArray1.dimensions[0]);
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }

            try {
                matrix2 = new Matrix(doubleArray2.values, doubleArray2.dimensions[0]);
            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            Matrix resultMatrix;
            try {
                // An exception thrown here or during the element loop is reported as
                // ERR_MATRIXPARAMERROR, and null is returned.
                matrix1.add(matrix2);

                resultMatrix = new Matrix(matrix1.rowCount, matrix1.colCount);
                double[][] resultValues = resultMatrix.values;

                for (int row = 0; row < matrix1.rowCount; row++) {
                  for (int col = 0; col < matrix1.colCount; col++) {
                    resultValues[row][col] = matrix1.values[row][col] + matrix2.values[row][col];
                  }
                }

            } catch (Exception e) {
                setErrorCode( R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }

            int matrixDimentions[]=new int[2];
            matrixDimentions[0]=resultMatrix.rowCount;
            matrixDimentions[1]=resultMatrix.colCount;
            DoubleArray resultArray=new DoubleArray(matrixDimentions,resultMatrix.rows());

            return resultArray;
        }

}
