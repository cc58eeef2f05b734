package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Statement handlers share one return convention: -2 means carry on, -4 means stop (usually with
 * errorCode set), and a value of 0 or more is the program-line index to jump to. lineIndex,
 * position and currentToken together form the parser cursor, and saving and restoring all three
 * rewinds a parse.
 */
public class Run extends Activity implements
        SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener,
        View.OnClickListener {
    static TableEntry[] tableEntries;
    private static PowerManager.WakeLock wakeLock;
    private static PowerManager.WakeLock secondaryWakeLock;
    private static SensorManager sensorManager;
    private static List<Sensor> sensorList;
    public static Random random;
    private static String sourceText;
    private static String currentPath;

    private static SocketConnection[] keywordTable;
    private static ListEntry[] listEntries;
    private static String pendingText = null;
    private static int gosubDepth = 0;

    static BasicValue lastObject = null;
    static ValueStore variableStore = null;
    static ArrayValue inputTarget = null;

    private static Frame[] programLines = null;
    private static int lineCount = 0;

    private static int lineIndex = 0;
    private static int position = 0;
    private static int currentToken = 0;
    static int errorCode = 0;

    private static boolean cursorVisible = true;
    private static boolean useRadians = true;
    static boolean running = false;

    private static ArrayValue display = null;
    private static final int grayColor = Color.argb(0xFF, 180, 180, 180);

    static boolean browserActive = false;
    private static StringUtils browser = null;
    private static BrowserViewClient webViewClient = null;
    private static ChromeClient chromeClient = null;
    private static boolean cameraBusy = false;

    private static boolean strictMode = true;
    private static boolean ignorePauseResume = false;

    private static Vibrator vibrator = null;

    private static boolean sensorsActive = false;
    private static boolean magnetFlag = false;
    private static float[] accelerometerValues = new float[3];
    private static float[] magneticValues = new float[3];
    private static float lightValue = 0;
    private static float[] gyroValues = new float[3];
    private static float[] orientationValues = new float[3];

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public FileListAdapter(Context context, int resource,
                               int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the text styling is applied on every call, so each row
            // looks the same whether it is new or reused.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listrowfile, null);
            }
            TextView tv = convertView.findViewById(R.id.tvFileName);
            tv.setText(items[position]);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GREEN);
            return convertView;
        }
    }

    private boolean loadProgram(String[] lines) {
        if (!checkHeader(lines[0])) {
            return false;
        }

        // The same remapping flag is passed to every loadValue call below.
        boolean needsFieldSeparatorRemapping = parseVersion(currentPath) >= parseVersion("7.5.2");

        int idx = 1;
        try {
            // An empty line here makes charAt(0) throw, and the catch turns that into the format
            // error.
            while (idx < lines.length && lines[idx].charAt(0) != '\u0384') {
                if (!variableStore.loadValue(lines[idx], needsFieldSeparatorRemapping)) {
                    printResource(R.string.compile_invalid_icode_format);
                    return false;
                }
                idx++;
            }
            idx++;
        } catch (Exception e) {
            printResource(R.string.compile_invalid_icode_format);
            return false;
        }
        for (int lineNo = 0; idx < lines.length; idx++, lineNo++) {
            // More program lines than lineCount is reported as a format error before programLines
            // could overflow.
            if (lineNo >= lineCount) {
                printResource(R.string.compile_invalid_icode_format);
                return false;
            }
            programLines[lineNo] = new Frame();
            try {
                // A line number that is not a valid long throws, and the catch reports the format
                // error.
                programLines[lineNo].lineNumber = Long.parseLong(StringUtils.getField(
                        lines[idx], 0, '\u0384'));
            } catch (Exception e) {
                printResource(R.string.compile_invalid_icode_format);
                return false;
            }
            programLines[lineNo].text = StringUtils.getField(lines[idx], 1, '\u0384');
        }

        return true;
    }

    private static int setRoundingMode() {
        expectToken(10003);
        switch (currentToken) {
            case 10012:
                expectToken(10012);
                cursorVisible = true;
                break;
            case 1022:
                expectToken(1022);
                cursorVisible = false;
                break;
            default:
                setErrorCode(R.string.ERR_INVALIDROUNDINGCMD, null);
                return -2;
        }
        return -2;
    }

    private static int enableTextOutput() {
        expectToken(10004);
        useRadians = true;
        TextOutput.enable();
        return -2;
    }

    private static int disableTextOutput() {
        expectToken(10005);
        useRadians = false;
        TextOutput.disable();
        return -2;
    }

    private int dim() {
        expectToken(10009);
        if (currentToken != 1004 && currentToken != 1005) {
            setErrorCode(R.string.ERR_SYNTAX, null);
            return -4;
        }
        int arrayType = currentToken;
        expectToken(currentToken);
        int varName = currentToken;
        expectToken(currentToken);
        ArrayList<Integer> dimList = new ArrayList<Integer>();
        // Each extent is the given upper bound plus one, so DIM A(10) holds 11 elements, indexed 0
        // to 10. A bound below 0 gives a size of 0 or less and is rejected.
        int size = toInt(parseOr()) + 1;
        if (size <= 0) {
            setErrorCode(R.string.ERR_DIMUNDERMIN, null);
            return -4;
        }
        dimList.add(size);
        // The element count is multiplied in a long and checked after each extent. For example,
        // (99999, 99999) gives 100000 * 100000 = 10^10, which is above Integer.MAX_VALUE, so it is
        // reported as out of memory.
        long total = size * 1L;
        if (total > Integer.MAX_VALUE || total < 0) {
            setErrorCode(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }
        while (currentToken == 44) {
            expectToken(44);
            size = toInt(parseOr()) + 1;
            if (size <= 0) {
                setErrorCode(R.string.ERR_DIMUNDERMIN, null);
                return -4;
            }
            dimList.add(size);
            total *= size;
            if (total > Integer.MAX_VALUE || total < 0) {
                setErrorCode(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }
        int arraySize = dimList.size();
        int[] dims = new int[arraySize];
        int j = 0;
        for (int i = 0; i < arraySize; i++, j++) {
            dims[j] = dimList.get(i);
        }
        expectToken(41);
        // A name whose current value has type 1008 is never redimensioned here.
        BasicValue arrayCheck = variableStore.getValue(varName);
        if (arrayCheck != null
                && arrayCheck.type == 1008) {
            setErrorCode(R.string.ERR_ARRAYISSUB, null);
            return -4;
        }
        ArrayBase array = null;
        if (arrayType == 1004) {
            // Redeclaring an existing 1010 array with the 1004 form keeps its element type.
            if (arrayCheck != null && arrayCheck.type == 1010) {
                ObjectArray obj = (ObjectArray) arrayCheck;
                array = getOrCreateSizedArray(varName, obj.elementType, dims);
            } else {
                array = getOrCreateArray(varName, dims);
            }
        } else {
            array = getOrCreateArray2(varName, dims);
        }
        if (array == null) {
            setErrorCode(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }
        if (currentToken == 61) {
            expectToken(61);
            // A brace or bracket starts an array constant. After the type and shape checks, the
            // constant is stored under the name in place of the array just made.
            if (currentToken == 123 || currentToken == 91) {
                ArrayBase rhs = parseArrayConstant();
                if (isStopped()) {
                    return -4;
                }
                switch (array.type) {
                    case 1004:
                        if (rhs.type != 1004 && rhs.type
                                != 1010) {
                            setErrorCode(R.string.ERR_EXPECTINGFLTOBJARRAYCONST, null);
                            return -4;
                        }
                        if (!array.sameShape(rhs)) {
                            setErrorCode(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        variableStore.putValue(varName, rhs);
                        break;
                    case 1005:
                        if (rhs.type != 1005) {
                            setErrorCode(R.string.ERR_EXPECTINGSTRINGARRAYCONST, null);
                            return -4;
                        }
                        if (!array.sameShape(rhs)) {
                            setErrorCode(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        variableStore.putValue(varName, rhs);
                        break;
                    case 1010:
                        if (rhs.type != 1010) {
                            setErrorCode(R.string.ERR_EXPECTINGOBJARRAYCONST, null);
                            return -4;
                        }
                        if (!array.sameShape(rhs)) {
                            setErrorCode(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        variableStore.putValue(varName, rhs);
                        break;
                }
            } else {
                int arrayIdx = 0;
                int arrayLen = array.getLength();
                if (array.type == 1004) {
                    // Trial evaluation: an object result turns the float array into an object array
                    int pos1 = lineIndex;
                    int pos2 = position;
                    int pos3 = currentToken;
                    // This trial parse moves the cursor, and restoring the three saved fields
                    // below makes the switch parse the first value again from the same place. Only
                    // ERR_TYPEMISMATCHOBJECT from the trial is cleared; any other error ends the
                    // statement.
                    parseOr();
                    lineIndex = pos1;
                    position = pos2;
                    currentToken = pos3;
                    if (isStopped()) {
                        if (errorCode != R.string.ERR_TYPEMISMATCHOBJECT) {
                            return -4;
                        }
                        if (lastObject != null) {
                            setErrorCode(0, null);
                            array = getOrCreateSizedArray(varName, ((ValueNode) lastObject).objectType, dims);
                        }
                    }
                }
                // Values fill the array from index 0 and stop at arrayLen. Slots without a value
                // keep what getOrCreate gave them.
                switch (array.type) {
                    case 1004:
                        DoubleArray floatArr = (DoubleArray) array;
                        double value = parseOr();
                        floatArr.values[arrayIdx++] = value;
                        while (currentToken == 44 && arrayIdx < arrayLen) {
                            expectToken(44);
                            if (isStopped()) {
                                return -4;
                            }
                            value = parseOr();
                            floatArr.values[arrayIdx++] = value;
                        }
                        break;
                    case 1005:
                        StringArray stringArr = (StringArray) array;
                        String str = readStringExpr();
                        stringArr.values[arrayIdx++] = str;
                        while (currentToken == 44 && arrayIdx < arrayLen) {
                            expectToken(44);
                            if (isStopped()) {
                                return -4;
                            }
                            str = readStringExpr();
                            stringArr.values[arrayIdx++] = str;
                        }
                        break;
                    case 1010:
                        ObjectArray objArr = (ObjectArray) array;
                        ValueNode obj = getTypedObject(objArr.elementType);
                        // A null object does not advance arrayIdx, so the next value fills that
                        // same slot.
                        if (obj != null) {
                            objArr.values[arrayIdx++] = obj.value;
                        }
                        while (currentToken == 44 && arrayIdx < arrayLen) {
                            expectToken(44);
                            if (isStopped()) {
                                return -4;
                            }
                            obj = getTypedObject(objArr.elementType);
                            if (obj != null) {
                                objArr.values[arrayIdx++] = obj.value;
                            }
                        }
                        break;
                }
                // The loops stop once arrayLen values are stored, so any further comma is an
                // error. For example, DIM A(2) takes 3 values, and a fourth gives
                // ERR_TOOMANYINITS.
                if (currentToken == 44) {
                    setErrorCode(R.string.ERR_TOOMANYINITS, null);
                    return -4;
                }
            }
        }
        System.gc();
        return -2;
    }

    private int redim() {
        expectToken(10173);
        if (currentToken != 1004 && currentToken
                != 1005 && currentToken
                != 1010) {
            setErrorCode(R.string.ERR_SYNTAX, null);
            return -4;
        }
        expectToken(currentToken);
        int varName = currentToken;
        expectToken(currentToken);
        ArrayList<Integer> dimList = new ArrayList<Integer>();
        int size = toInt(parseOr()) + 1;
        dimList.add(size);
        long total = size * 1L;
        if (total > Integer.MAX_VALUE || total < 0) {
            setErrorCode(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }
        while (currentToken == 44) {
            expectToken(44);
            size = toInt(parseOr()) + 1;
            dimList.add(size);
            total *= size;
            if (total > Integer.MAX_VALUE || total < 0) {
                setErrorCode(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }
        int arraySize = dimList.size();
        int[] dims = new int[arraySize];
        int j = 0;
        for (int i = 0; i < arraySize; i++, j++) {
            dims[j] = dimList.get(i);
        }
        expectToken(41);
        BasicValue arrayCheck = variableStore.getValue(varName);
        // REDIM only works on a name that already holds a value, and it accepts the 1010 form as
        // well.
        if (arrayCheck == null) {
            setErrorCode(R.string.ERR_ARRAYNOTEXIST, null);
            return -4;
        }

        if (arrayCheck.type == 1008) {
            setErrorCode(R.string.ERR_ARRAYISSUB, null);
            return -4;
        }

        ArrayValue array = new ArrayValue(arrayCheck);
        // A failed redimension is reported as ERR_ARRAYISSUB.
        if (!array.redimension(arraySize, dims)) {
            setErrorCode(R.string.ERR_ARRAYISSUB, null);
            return -4;
        }
        System.gc();
        return -2;
    }

    private int gotoTarget() {
        expectToken(10010);
        return parseJumpTarget();
    }

    private int gosubTarget() {
        expectToken(10011);
        // The return index lineIndex + 1 is pushed before the target is parsed, so RETURN resumes
        // on the line after the GOSUB.
        variableStore.pushFrame(lineIndex + 1);
        return parseJumpTarget();
    }

    /**
     * Returns the target line index or -4. A literal line number is looked up with findLineIndex.
     * A value from a 1003 variable or a 1004 array element is used directly as the line index.
     */
    private int parseJumpTarget() {
        int newLine;
        switch (currentToken) {
            case 1001:
                long lineNumber = toLongChecked(parseNumber());
                newLine = findLineIndex(lineNumber);
                expectToken(1001);
                break;
            case 1003:
                // The variable name is the character that follows the token in the line text, and
                // position++ consumes it.
                char varName = (char) charAtCurrentLine(position++);
                BasicValue labelValue = variableStore.getValue(varName);
                if (labelValue == null) {
                    setErrorCode(R.string.ERR_NOSUCHLINELABEL, variableStore.describeVariable(varName, lineIndex));
                    return -4;
                }
                if (labelValue.type != 1003) {
                    setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expectToken(currentToken);
                newLine = toInt(((NumberValue) labelValue).value);
                break;
            case 1004:
                varName = (char) charAtCurrentLine(position++);
                ArrayValue labelArray = new ArrayValue(variableStore.getValue(varName));
                if (labelArray.value == null) {
                    setErrorCode(R.string.ERR_NOSUCHLINELABEL, variableStore.describeVariable(varName, lineIndex));
                    return -4;
                }
                if (labelArray.value.type != 1004) {
                    setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expectToken(currentToken);
                if (!parseArraySubscripts(labelArray)) {
                    return -4;
                }
                newLine = toInt(labelArray.getDouble());
                break;
            default:
                setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                return -4;
        }

        return newLine;
    }

    private int onJump() {
        expectToken(10012);
        int selector = toInt(parseOr());
        if (isStopped()) {
            return -4;
        }
        switch (currentToken) {
            case 10010:
            case 10011: {
                int command = currentToken;
                expectToken(currentToken);
                // A selector of 0 or less makes no jump. Setting currentToken to 10001 lets
                // execution continue past the statement.
                if (selector <= 0) {
                    currentToken = 10001;
                    return -2;
                }

                int target;
                if (currentToken == 1006) {
                    DoubleArray table = parseAdditive2();
                    if (table == null) {
                        return -4;
                    }
                    if (table.rank != 1) {
                        setErrorCode(R.string.ERR_INVALIDJUMPTABLE, null);
                        return -4;
                    }
                    // Selector 0 is already filtered out above, so a table with dims[0] = 3
                    // accepts only selectors 1 and 2.
                    if (selector >= table.dimensions[0]) {
                        setErrorCode(R.string.ERR_INVALIDJUMPINDEX, null);
                        return -4;
                    }
                    target = toInt(table.values[selector]);
                } else {
                    target = evalArgs(selector);
                    currentToken = 10001;
                }

                // A negative target from either path means an error has already been set.
                if (target < 0) {
                    return -4;
                }
                if (command == 10010) {
                    return target;
                }
                // ON GOSUB pushes its return frame only after the target has resolved.
                if (command == 10011) {
                    variableStore.pushFrame(lineIndex + 1);
                    return target;
                }
                setErrorCode(R.string.ERR_SYNTAX, null);
                return -4;
            }
            default:
                setErrorCode(R.string.ERR_SYNTAXON, null);
                return -4;
        }
    }

    private int returnFromSub() {
        expectToken(10013);
        // A bare RETURN leaves lastObject untouched. A nonzero frame return type means the value
        // that follows is parsed by that type and handed back through lastObject.
        if (currentToken != 10001) {
            int returnType = variableStore.currentLine();
            if (returnType != 0) {
                BasicValue value = null;
                switch (returnType) {
                    case 1009:
                        value = getTypedObject(0);
                        break;
                    case 1003:
                        double number = parseOr();
                        // A numeric return of an object-valued expression raises
                        // ERR_TYPEMISMATCHOBJECT. That error is cleared, and the object already in
                        // lastObject is returned.
                        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                            setErrorCode(0, null);
                            // the object result stays in lastObject
                            value = lastObject;
                            break;
                        }
                        else value = new NumberValue(false, number);
                        break;
                    case 1002:
                        value = new StringNode(false, readStringExpr());
                        break;
                    case 1006:
                        value = readObjectOperand();
                        break;
                    case 1007:
                        value = parseExpression();
                        break;
                    default:
                        setErrorCode(R.string.ERR_INVALIDRETURNTYPE, null);
                        // The frame is popped before returning the error, so an invalid return
                        // type still unwinds the call.
                        variableStore.popFrame();
                        return -4;
                }
                lastObject = value;
            } else {
                currentToken = 10001;
                lastObject = null;
            }
        }

        int popped = variableStore.popFrame();
        if (popped == -4) {
            setErrorCode(R.string.ERR_RETURNNOGOSUB, null);
            return -4;
        }
        // A popped index past the last line ends with -4 and no new error code. For example, a
        // GOSUB on index lineCount - 1 pushes lineCount.
        if (popped >= lineCount) return -4;
        return popped;
    }

    private int ifStatement() {
        expectToken(10014);
        double condition = parseOr();
        boolean matched = condition != 0;
        // saved is the position before THEN and is passed to dispatchToken for a single-line IF.
        int saved = position;
        expectToken(1025);
        if (isStopped()) {
            return -4;
        }

        // THEN at the end of the line opens a block IF. gosubDepth counts open blocks, and ELSE,
        // ELSEIF and ENDIF each close one.
        if (currentToken == 10001) {
            gosubDepth++;
            return parseIfBlock(matched);
        }
        return dispatchToken(matched, saved);
    }

    /**
     * Skips whole lines until one starts with 10017. A nested block IF is skipped recursively, so
     * its own ENDIF does not end the outer block. Running out of lines sets ERR_MISSINGENDIF.
     */
    private void skipIfBlock() {
        while (currentToken != 10017) {
            if (!advanceLine()) {
                setErrorCode(R.string.ERR_MISSINGENDIF, null);
                return;
            }
            currentToken = readChar();
            if (currentToken == 10014 && isLineContinued()) {
                skipIfBlock();
            }
        }
        currentToken = 10001;
    }

    private static boolean isLineContinued() {
        if (isStopped()) {
            return false;
        }
        int scanLine = lineIndex;
        int scanPos = programLines[scanLine].text.length() - 1;
        if (scanPos < 0) {
            return false;
        }
        Frame current = programLines[scanLine];
        char ch = current.text.charAt(scanPos);
        while (ch == '\\') {
            scanLine++;
            if (scanLine >= lineCount) {
                return false;
            }
            scanPos = programLines[scanLine].text.length() - 1;
            if (scanPos < 0) {
                return false;
            }
            current = programLines[scanLine];
            ch = current.text.charAt(scanPos);
        }
        return ch == '\u0401';
    }

    private int elseStatement() {
        expectToken(10015);
        // ELSE must stand alone on its line. Reaching ELSE means the taken branch is finished, so
        // the block is closed and the rest is skipped up to ENDIF.
        if (currentToken != 10001) {
            setErrorCode(R.string.error_syntax_expecting_eol, null);
            return -4;
        }
        if (gosubDepth > 0) {
            --gosubDepth;
            skipIfBlock();
        } else {
            setErrorCode(R.string.ERR_ELSEMISSINGIF, null);
            return -4;
        }
        return -2;
    }

    private int elseIfStatement() {
        expectToken(10016);
        // ELSEIF is only accepted in the block form. As with ELSE, reaching it ends the taken
        // branch.
        if (!isLineContinued()) {
            setErrorCode(R.string.error_syntax_expecting_eol, null);
            return -4;
        }
        if (gosubDepth > 0) {
            --gosubDepth;
            skipIfBlock();
        } else {
            setErrorCode(R.string.ERR_ELSEMISSINGIF, null);
            return -4;
        }
        return -2;
    }

    private static int endIfStatement() {
        expectToken(10017);
        if (currentToken != 10001) {
            setErrorCode(R.string.error_syntax_expecting_eol, null);
            return -4;
        }
        // ENDIF with no open block IF is an error, so the depth never goes below 0.
        if (gosubDepth > 0) {
            --gosubDepth;
        } else {
            setErrorCode(R.string.ERR_ENDIFMISSINGIF, null);
            return -4;
        }
        return -2;
    }

    private static int selectDepth = 0;
    private int selectCase() {
        expectToken(10018);
        // The 10019 token after 10018 is optional.
        if (currentToken == 10019) {
            expectToken(10019);
        }
        selectDepth++;
        // When isNumericFunctionCode(currentToken) is true, the string path is taken. Otherwise
        // the numeric value is evaluated.
        if (isNumericFunctionCode(currentToken)) {
            return parseStatements(parseStringExpression((StringBuilder) null));
        }
        double condition = parseOr();
        return waitForValue(condition);
    }

    /**
     * A nested 10018 line is skipped recursively. The scan ends at a line whose tokens are 10002
     * followed by 10018. Running out of lines sets ERR_MISSINGENDSELECT.
     */
    private void skipToEndSelect() {
        while (advanceLine()) {
            currentToken = readChar();
            if (currentToken == 10018) {
                skipToEndSelect();
            }
            if (currentToken == 10002) {
                expectToken(10002);
                if (currentToken == 10018) {
                    currentToken = 10001;
                    return;
                }
            }
        }
        setErrorCode(R.string.ERR_MISSINGENDSELECT, null);
    }

    private int endSelect() {
        // Ending a select with none open is an error, so selectDepth never goes below 0.
        if (selectDepth > 0) {
            --selectDepth;
        } else {
            setErrorCode(R.string.ERR_CASEMISSINGSELECT, null);
            return -4;
        }
        skipToEndSelect();
        return -2;
    }

}
