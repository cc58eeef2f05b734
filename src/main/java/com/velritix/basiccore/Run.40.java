package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
        LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    public static Random random;
    private static final int LINE_BUFFER_SIZE = 8192;
    private static final int INCLUDE_DEPTH_MAX = 50;
    // Token code returned when no keyword matches at the current position
    private static final int NO_KEYWORD = 999;

    private static final char COMMENT_CHAR = '\'';
    private static final char STRING_DELIM = '\"';
    private static String includeDir;
    private static String sourceText;
    private static SocketConnection[] socketConnections;
    private static BluetoothConnection[] bluetoothChannels;
    private static String pendingText = null;
    static BasicValue lastObject = null;
    static ValueStore variableStore = null;
    static ArrayValue inputTarget = null;
    static String baseDir = null;
    private static String currentFileName = null;
    static Bundle extras = null;
    private static Frame[] programLines = null;
    private static int lineIndex = 0;
    private static int position = 0;
    private static int currentToken = 0;
    private static boolean waitingForKey = false;
    private static CountDownTimer delayTimer = null;
    private static boolean gestureArmed = false;
    private static boolean gestureActive = false;
    private static int audioMode = 3;
    private static Resources resources = null;
    private static int includeDepth = 0;
    private static String editFile = null;
    private static int editLine = 0;
    private static int defaultError = R.string.runtime_error;
    private boolean bluetoothAvailable = false;

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public FileListAdapter(Context context, int resource,
                               int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            // The same array passed to the superclass is kept for getView, so both read identical
            // items.
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused. The text and styling below are set on every call, so a
            // reused row never keeps old values.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) Run.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.listrowfile, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tvFileName);
            tv.setText(items[position]);
            tv.setTextSize(20.0F);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GREEN);
            return view;
        }
    }

    private static int matchOKeyword() {
        String current = programLines[lineIndex].text;
        if (current.regionMatches(true, position, "OVAL", 0, 4)) {
            // Every keyword without a trailing '$' must be followed by a non-identifier character,
            // so OR cannot claim the start of ORIENTATION, RAD cannot claim the start of RADIAN,
            // and ROUND cannot claim the start of ROUNDING. Because of this, the order of the
            // tests never decides between two keywords in these lists.
            if (!isIdentChar((charAtCurrentLine(position + 4)))) {
                position = position + 4;
                return 10135;
            }
        }
        if (current.regionMatches(true, position, "OR", 0, 2)) {
            if (!isIdentChar((charAtCurrentLine(position + 2)))) {
                position = position + 2;
                return 1016;
            }
        }
        if (current.regionMatches(true, position, "ON", 0, 2)) {
            if (!isIdentChar((charAtCurrentLine(position + 2)))) {
                position = position + 2;
                return 10012;
            }
        }
        if (current.regionMatches(true, position, "OFF", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 1022;
            }
        }
        if (current.regionMatches(true, position, "OPEN", 0, 4)) {
            if (!isIdentChar((charAtCurrentLine(position + 4)))) {
                position = position + 4;
                return 10031;
            }
        }
        if (current.regionMatches(true, position, "OCT$", 0, 4)) {
            // The trailing '$' already ends the keyword, so there is no boundary check here. In
            // OCT$(X) the scan resumes at the '(' and the rest is left for the next token.
            position = position + 4;
            return 30015;
        }
        if (current.regionMatches(true, position, "OCTDEC", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 20084;
            }
        }
        if (current.regionMatches(true, position, "ORIENTATION", 0, 11)) {
            if (!isIdentChar((charAtCurrentLine(position + 11)))) {
                position = position + 11;
                return 10116;
            }
        }
        return NO_KEYWORD;
    }

    private static int matchPKeyword() {
        String current = programLines[lineIndex].text;
        if (current.regionMatches(true, position, "PARTIAL", 0, 7)) {
            if (!isIdentChar((charAtCurrentLine(position + 7)))) {
                position = position + 7;
                return 10177;
            }
        }
        if (current.regionMatches(true, position, "PADDIGITS", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10107;
            }
        }
        if (current.regionMatches(true, position, "PARSE$", 0, 6)) {
            position = position + 6;
            return 30057;
        }
        if (current.regionMatches(true, position, "PARSETIME", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 20032;
            }
        }
        if (current.regionMatches(true, position, "PI", 0, 2)) {
            if (!isIdentChar((charAtCurrentLine(position + 2)))) {
                position = position + 2;
                return 20001;
            }
        }
        if (current.regionMatches(true, position, "POINT", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 10132;
            }
        }
        if (current.regionMatches(true, position, "POLY", 0, 4)) {
            if (!isIdentChar((charAtCurrentLine(position + 4)))) {
                position = position + 4;
                return 10183;
            }
        }
        if (current.regionMatches(true, position, "POPUP", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 10104;
            }
        }
        if (current.regionMatches(true, position, "POW", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 20018;
            }
        }
        if (current.regionMatches(true, position, "PRINT", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 10025;
            }
        }
        if (current.regionMatches(true, position, "PROGRESS", 0, 8)) {
            if (!isIdentChar((charAtCurrentLine(position + 8)))) {
                position = position + 8;
                return 10102;
            }
        }
        if (current.regionMatches(true, position, "PUT", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 10175;
            }
        }
        if (current.regionMatches(true, position, "PLAYAUDIO", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10117;
            }
        }
        if (current.regionMatches(true, position, "PAUSEAUDIO", 0, 10)) {
            if (!isIdentChar((charAtCurrentLine(position + 10)))) {
                position = position + 10;
                return 10119;
            }
        }
        if (current.regionMatches(true, position, "PLAYVIDEO", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10122;
            }
        }
        if (current.regionMatches(true, position, "PAUSEVIDEO", 0, 10)) {
            if (!isIdentChar((charAtCurrentLine(position + 10)))) {
                position = position + 10;
                return 10124;
            }
        }
        if (current.regionMatches(true, position, "PLAYYOUTUBE", 0, 11)) {
            if (!isIdentChar(charAtCurrentLine(position + 11))) {
                position = position + 11;
                return 10097;
            }
        }
        return NO_KEYWORD;
    }

    private static int matchRKeyword() {
        String current = programLines[lineIndex].text;
        if (current.regionMatches(true, position, "RECYCLE", 0, 7)) {
            if (!isIdentChar((charAtCurrentLine(position + 7)))) {
                position = position + 7;
                return 10294;
            }
        }
        if (current.regionMatches(true, position, "RAD", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 20012;
            }
        }
        if (current.regionMatches(true, position, "RADIAN", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 10004;
            }
        }
        if (current.regionMatches(true, position, "READ", 0, 4)) {
            if (!isIdentChar((charAtCurrentLine(position + 4)))) {
                position = position + 4;
                return 10033;
            }
        }
        if (current.regionMatches(true, position, "READBYTES", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10295;
            }
        }
        if (current.regionMatches(true, position, "READFILEA", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10036;
            }
        }
        if (current.regionMatches(true, position, "READFILEI", 0, 9)) {
            if (!isIdentChar((charAtCurrentLine(position + 9)))) {
                position = position + 9;
                return 10035;
            }
        }
        if (current.regionMatches(true, position, "READLN", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 10034;
            }
        }
        if (current.regionMatches(true, position, "RECT", 0, 4)) {
            if (!isIdentChar((charAtCurrentLine(position + 4)))) {
                position = position + 4;
                return 10136;
            }
        }
        if (current.regionMatches(true, position, "REDIM", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 10173;
            }
        }
        if (current.regionMatches(true, position, "REGEXREPLACE$", 0, 13)) {
            position = position + 13;
            return 30007;
        }
        if (current.regionMatches(true, position, "REMOVE", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 10176;
            }
        }
        // This advances only past the three letters of REM. The rest of the line stays at position
        // for the caller.
        if (isRemStatement(current, position)) {
            position = position + 3;
            return 10001;
        }
        if (current.regionMatches(true, position, "RENAME", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 10041;
            }
        }
        if (current.regionMatches(true, position, "REPLACE$", 0, 8)) {
            position = position + 8;
            return 30006;
        }
        if (current.regionMatches(true, position, "RESUMEAUDIO", 0, 11)) {
            if (!isIdentChar((charAtCurrentLine(position + 11)))) {
                position = position + 11;
                return 10120;
            }
        }
        if (current.regionMatches(true, position, "RESUMEVIDEO", 0, 11)) {
            if (!isIdentChar((charAtCurrentLine(position + 11)))) {
                position = position + 11;
                return 10125;
            }
        }
        if (current.regionMatches(true, position, "RETURN", 0, 6)) {
            if (!isIdentChar((charAtCurrentLine(position + 6)))) {
                position = position + 6;
                return 10013;
            }
        }
        if (current.regionMatches(true, position, "RIGHT$", 0, 6)) {
            position = position + 6;
            return 30004;
        }
        if (current.regionMatches(true, position, "RMDIR", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 10045;
            }
        }
        if (current.regionMatches(true, position, "RND", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 20081;
            }
        }
        if (current.regionMatches(true, position, "ROOTDIR", 0, 7)) {
            if (!isIdentChar((charAtCurrentLine(position + 7)))) {
                position = position + 7;
                return 10047;
            }
        }
        if (current.regionMatches(true, position, "ROUND", 0, 5)) {
            if (!isIdentChar((charAtCurrentLine(position + 5)))) {
                position = position + 5;
                return 20025;
            }
        }
        if (current.regionMatches(true, position, "ROUNDING", 0, 8)) {
            if (!isIdentChar((charAtCurrentLine(position + 8)))) {
                position = position + 8;
                return 10003;
            }
        }
        if (current.regionMatches(true, position, "RUN", 0, 3)) {
            if (!isIdentChar((charAtCurrentLine(position + 3)))) {
                position = position + 3;
                return 10172;
            }
        }
        return NO_KEYWORD;
    }

    // Counts the statements of a program file, following INCLUDE lines recursively.
    private int countStatements(String file_name) {
        int n = 0;
        String str;
        try {
            File file = new File(file_name);
            if (file.isFile()) {
                BufferedReader br = new BufferedReader(new FileReader(file), LINE_BUFFER_SIZE);
                while ((str = br.readLine()) != null) {
                    str = normalizeLine(str);
                    if (str.length() > 0) {
                        // Comment and REM lines never count as statements, and neither do lines
                        // that are empty after normalizing.
                        if (str.charAt(0) == COMMENT_CHAR || isRemStatement(str, 0)) {
                            continue;
                        }
                        // An INCLUDE line is not counted itself. It is replaced by the statement
                        // count of the included file. For example, three statements plus an
                        // INCLUDE of a file holding four statements gives 7.
                        if (str.regionMatches(true, 0, "INCLUDE", 0, 7) && !isIdentChar((str.charAt(7)))) {
                            final String base_path;
                            // Include paths are resolved against the directory of baseDir when it
                            // is set, and against the directory of the current file otherwise.
                            if (Run.baseDir == null)
                                base_path = PathHelper.directoryOf(currentFileName);
                            else
                                base_path = PathHelper.directoryOf(Run.baseDir);
                            String include_name = StringUtils.getField(str, 1, STRING_DELIM);
                            String path = base_path + "/" + include_name;
                            String include_path;
                            // When the file is not found beside the program, the shared include
                            // directory is tried instead. There is no further check that this
                            // second path exists.
                            if (PathHelper.exists(path))
                                include_path = path;
                            else
                                include_path = includeDir + "/" + include_name;
                            // The depth is raised before recursing, so more than 50 nested INCLUDE
                            // levels stop the count with an error and a result of 0.
                            includeDepth++;
                            if (includeDepth > INCLUDE_DEPTH_MAX) {
                                setErrorCode(R.string.error_too_many_includes, str);
                                br.close();
                                return 0;
                            }
                            int count = countStatements(include_path);
                            includeDepth--;
                            // A count of 0 covers several cases: a missing file, a file holding
                            // only blank, comment or REM lines, and an error deeper in the include
                            // chain. All of them are reported here as an invalid include.
                            if (count == 0) {
                                setErrorCode(R.string.error_invalid_include_file, str);
                                br.close();
                                return 0;
                            }
                            n += count;
                        } else
                            ++n;
                    }
                }
                br.close();
            }
        } catch (IOException _ex) {
            // Any read error anywhere makes the whole count 0, which callers treat the same as an
            // empty program.
            setErrorCode(R.string.error_reading_program, (String) null);
            n = 0;
        }
        return n;
    }


    private static DoubleArray createTypedObject(int object_type) {
        DoubleArray a = new DoubleArray(false, false);
        // The new empty array is stored under object_type, and the same instance is returned so
        // the caller fills the stored value.
        variableStore.putValue(object_type, a);
        return a;
    }

    private static double constantValue(int token) {
        switch (token) {
            case 1002:
                return 5.0;
            case 1003:
                return 1.0;
            case 1004:
                return 2.0;
            case 1005:
                return 6.0;
            case 1009:
                return 7.0;
            case 1010:
                return 8.0;
        }
        // Any token not listed yields 0.0 rather than an error.
        return 0.0;
    }

    // Trims the line, drops leading non-ASCII characters and unifies typographic quotes
    // outside of escape sequences inside strings.
    private static String normalizeLine(String line) {
        String result = line.replace('\t', ' ').trim();
        if (result.length() > 0) {
            int i = 0;
            int pos = 0;
            while (i < result.length()) {
                char _char = result.charAt(i);
                // Characters above 126 are dropped only at the start of the line, before the first
                // ASCII character. A line made only of such characters becomes empty.
                if (_char > 126) {
                    ++pos;
                    i++;
                } else
                    break;
            }
            String body = "";
            if (pos < result.length())
                body = result.substring(pos).trim();
            StringBuilder sb = new StringBuilder();
            int len = body.length();
            boolean lstring = false;
            for (i = 0; i < len; ++i) {
                char _char = body.charAt(i);
                // Inside a string, a backslash and the character after it are copied verbatim, so
                // an escaped quote does not end the string. For example, PRINT “a\”b” becomes
                // PRINT "a\”b". A backslash that is the last character is kept as it is.
                if (lstring && _char == '\\') {
                    sb.append(_char);
                    i++;
                    if (i < len) {
                        _char = body.charAt(i);
                    } else
                        continue;
                } else {
                    // Straight and typographic double quotes all toggle the string state and are
                    // written as '"'. Outside a string a backslash has no special meaning.
                    if (_char == '"' || _char == 0x201c || _char == 0x201d) {
                        lstring = !lstring;
                        sb.append('"');
                        continue;
                    }
                }
                sb.append(_char);
            }
            result = sb.toString();
        }
        return result;
    }

    private static StringArray createTypedBlock(int object_type) {
        StringArray a = new StringArray(false, false);
        // As with createTypedObject, the returned block is the instance held in variableStore.
        variableStore.putValue(object_type, a);
        return a;
    }

    private static boolean isValidIdentifier(String str_name) {
        char _char;
        int i1;
        int len = str_name.length();
        // Identifiers are 1 to 31 characters long. The first must be a name character and the rest
        // identifier characters.
        if (len <= 0 || len > 31)
            return false;
        if (!isNameChar(str_name.charAt(0)))
            return false;
        for (i1 = 1; i1 < len; i1++) {
            _char = str_name.charAt(i1);
            if (!isIdentChar(_char))
                return false;
        }
        return true;
    }

    private ValueNode getTypedObject(int subtok_val) {
        ValueNode res;
        // The stop check is repeated after the dispatch, because evaluating the object can stop
        // the program. In that case null is returned without setting a second error.
        if (isStopped())
            return null;
        switch (currentToken) {
            case 1003:
            case 1004:
            case 1006:
                res = getObjectValue();
                break;
            case 50000:
                res = objectFunction50000();
                break;
            case 50001:
                res = objectFunction50001();
                break;
            case 50002:
                res = objectFunction50002();
                break;
            case 50003:
                res = objectFunction50003();
                break;
            case 50004:
                res = objectFunction50004();
                break;
            case 50005:
                res = objectFunction50005();
                break;
            case 50006:
                res = objectFunction50006();
                break;
            case 50007:
                res = objectFunction50007();
                break;
            case 50008:
                res = objectFunction50008();
                break;
            case 50009:
                res = objectFunction50009();
                break;
            case 50010:
                res = objectFunction50010();
                break;
            case 50011:
                res = objectFunction50011();
                break;
            case 50012:
                res = objectFunction50012();
                break;
            case 50013:
                res = objectFunction50013();
                break;
            case 50014:
                res = objectFunction50014();
                break;
            case 50015:
                res = objectFunction50015();
                break;
            case 50016:
                res = objectFunction50016();
                break;
            case 50017:
                res = objectFunction50017();
                break;
            case 50018:
                res = objectFunction50018();
                break;
            case 50019:
                res = objectFunction50019();
                break;
            case 50020:
                res = objectFunction50020();
                break;
            case 50021:
                res = objectFunction50021();
                break;
            case 50023:
                res = objectFunction50023();
                break;
            case 50024:
                res = objectFunction50024();
                break;
            case 50025:
                res = objectFunction50025();
                break;
            case 50026:
                res = objectFunction50026();
                break;
            case 50027:
                res = objectFunction50027();
                break;
            case 50028:
                res = objectFunction50028();
                break;
            case 50029:
                res = objectFunction50029();
                break;
            case 50030:
                res = objectFunction50030();
                break;
            case 50031:
                res = objectFunction50031();
                break;
            case 50032:
                res = objectFunction50032();
                break;
            default:
                setErrorCode(R.string.ERR_TYPEMISMATCHOBJECT, (String) null);
                res = null;
                break;
        }
        if (isStopped())
            return null;
        int error;
        // A missing node and a node with a null value are both reported as a null object, not as a
        // wrong type.
        if (res == null || res.value == null) {
            error = R.string.ERR_NULLOBJECT;
        } else {
            // A subtok_val of 0 accepts any object kind. Otherwise type2 must equal it exactly.
            if (subtok_val == 0 || res.type2 == subtok_val)
                return res;
            error = R.string.ERR_WRONGOBJECT;
        }
        setErrorCode(error, (String) null);
        return null;
    }

    private static boolean isLabelLine(String label_name) {
        final int len = label_name.length();
        // A label needs at least one name character followed by ':'. For example, "A:" and "LOOP1:
        // PRINT" are labels, while "LOOP1" alone is not.
        if (len < 2)
            return false;
        // REM lines are rejected before the name scan, whatever follows REM.
        if (isRemStatement(label_name, 0))
            return false;
        if (!isNameChar(label_name.charAt(0)))
            return false;
        for (int i = 1; i < len; i++) {
            // The first non-identifier character decides the result: the line is a label only if
            // that character is ':'.
            if (!isIdentChar(label_name.charAt(i)))
                return label_name.charAt(i) == ':';
        }
        return false;
    }

    private void showErrorDialog(String error_string) {
        AlertDialog.Builder adlg = new AlertDialog.Builder(Run.this);
        // The dialog cannot be cancelled, so the user must leave through Edit or Exit.
        adlg.setCancelable(false);
        adlg.setTitle(resources.getString(defaultError));
        adlg.setMessage(error_string);
        // Edit is offered only when the run was not started with extras and there is a file to
        // open.
        if (Run.extras == null) {
            if ((Run.editFile != null) || (Run.baseDir != null)) {
                adlg.setPositiveButton(resources.getString(R.string.edit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Run.this.showTextScreen();
                                // The program is stopped before the editor is opened and the
                                // activity finishes.
                                Run.this.stopProgram();
                                // editFile takes precedence and carries the error line. Otherwise
                                // the program file in baseDir is reopened without a line.
                                if (Run.editFile != null)
                                    Run.this.openInEditor(Run.editFile, Run.editLine);
                                else
                                    Run.this.setSourceFile(Run.baseDir);
                                Run.this.finish();
                            }
                        });
            }
        }
        adlg.setNegativeButton(resources.getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        Run.this.showTextScreen();
                        Run.this.stopProgram();
                        Run.this.finish();
                    }
                });
        AlertDialog dlg = adlg.create();
        if (dlg != null)
            dlg.show();
    }


    private static boolean isNumericFunctionCode(int func_tok) {
        // Codes 1005 and 1007 are accepted both here and by isStringFunctionCode. The ranges 30000
        // to 39999 and 45000 to 49999 do not overlap.
        if (func_tok == 1002 || func_tok == 34
                || func_tok == 1005 || func_tok == 1007)
            return true;
        return func_tok >= 30000 && func_tok <= 39999;
    }

    private static boolean isStringFunctionCode(int func_tok) {
        if (func_tok == 1005 || func_tok == 1007)
            return true;
        return func_tok >= 45000 && func_tok <= 49999;
    }

    private static boolean isObjectCode(int ctoken) {
        // Object codes occupy 50000 to 59999 and array codes 40000 to 44999. These ranges are
        // disjoint from the function ranges above.
        return ctoken >= 50000 && ctoken <= 59999;
    }

    private static boolean isArrayCode(int ctoken) {
        return ctoken >= 40000 && ctoken <= 44999;
    }

    // Returns a sentinel character when the position lies outside the current line.
    private static char charAtCurrentLine(int _pos) {
        try {
            return programLines[lineIndex].text.charAt(_pos);
        } catch (Exception _ex) {
            // Any exception, including an index past the end of the line, yields this sentinel
            // instead. A keyword that ends the line is then judged by isIdentChar on this
            // character rather than by a thrown exception.
            return '\u2711';
        }
    }
}
