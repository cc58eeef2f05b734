package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.Random;

/**
 * Activity that also takes sensor, location, speech-init and click callbacks. Interpreter state
 * lives in static fields, so there is one program and one read cursor per process, however many
 * Run instances exist.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    static ValueStore variableStore = null;
    private static Frame[] programLines = null;
    /**
     * lineIndex and position form the read cursor shared by tokenizeLine and the helpers it calls.
     * position is a char offset into programLines[lineIndex].text.
     */
    private static int lineIndex = 0;
    private static int position = 0;
    /**
     * Switches how tokenizeLine treats string and number literals: kept as text when true,
     * interned when false.
     */
    static boolean running = false;
    private static String includeDir;
    private static SocketConnection[] keywordTable;
    private static FtpSession[] bitmapSlots;
    public static Random random;

    /**
     * Rewrites program line index in place into its token form. Returns true once the line is
     * stored and false when a name cannot be read. Literal handling depends on running: during a
     * run, string and number literals stay as text; otherwise they are interned in variableStore
     * and referenced by index.
     */
    private static boolean tokenizeLine(int index) {
        StringBuilder tokenBuilder = new StringBuilder();
        int currentToken = 0;
        int prevToken = 0;
        boolean numValue = false;
        // seekLine selects the line. Everything after that works on the static lineIndex and
        // position.
        seekLine(index);
        while (true) {
            // Spaces between tokens are skipped here and never reach the encoded line. Only a
            // literal copied during a run keeps its inner spaces.
            skipSpaces();
            if (position < programLines[lineIndex].text.length()) {
                // A leading '.' also starts a number, so .5 is read as a number and not as an
                // operator.
                if (isDigit(charAtCurrentLine(position)) || charAtCurrentLine(position) == '.') currentToken = 1001;
                else {
                    char ch1 = charAtCurrentLine(position);
                    // Uppercasing only selects the branch. The keyword tests below use
                    // case-insensitive regionMatches, and the line text is not changed by this.
                    ch1 = Character.toUpperCase(ch1);
                    switch (ch1) {
                        case '"':
                            currentToken = 34;
                            position++;
                            break;

                        case '/':
                            currentToken = 47;
                            position++;
                            break;

                        case '%':
                            currentToken = 1018;
                            position++;
                            break;

                        case ';':
                            currentToken = 59;
                            position++;
                            break;

                        case '(':
                            currentToken = 40;
                            position++;
                            break;

                        case ')':
                            currentToken = 41;
                            position++;
                            break;

                        case '[':
                            currentToken = 91;
                            position++;
                            break;

                        case ']':
                            currentToken = 93;
                            position++;
                            break;

                        case ',':
                            currentToken = 44;
                            position++;
                            break;

                        case ':':
                            currentToken = 58;
                            position++;
                            break;

                        case '+':
                            currentToken = 43;
                            position++;
                            break;

                        case '-':
                            currentToken = 45;
                            position++;
                            break;

                        case '*':
                            currentToken = 42;
                            position++;
                            break;

                        case '^':
                            currentToken = 94;
                            position++;
                            break;

                        case '=':
                            currentToken = 61;
                            position++;
                            break;

                        case '<': {
                            position++;
                            currentToken = 60;
                            // Two-character operators are found by advancing first and then
                            // peeking: << gives 1011, a lone < gives 60.
                            if (charAtCurrentLine(position) == '<') {
                                position++;
                                currentToken = 1011;
                            }
                            break;
                        }

                        case '?': {
                            currentToken = 63;
                            position++;
                            break;
                        }

                        case '>': {
                            position++;
                            currentToken = 62;
                            // >> gives 1012 and >>> gives 1013; the longest run of up to three
                            // wins.
                            if (charAtCurrentLine(position) == '>') {
                                position++;
                                currentToken = 1012;
                                if (charAtCurrentLine(position) == '>') {
                                    position++;
                                    currentToken = 1013;
                                }
                            }
                            break;
                        }

                        case '~':
                        {
                            currentToken = 126;
                            position++;
                            break;
                        }

                        case '&': // &
                        {
                            currentToken = 38;
                            position++;
                            break;
                        }

                        case '|': {
                            position++;
                            currentToken = 124;
                            // || gives 1019, a single | gives 124. & has no doubled form here.
                            if (charAtCurrentLine(position) == '|') {
                                position++;
                                currentToken = 1019;
                            }
                            break;
                        }

                        case '!': // !
                        {
                            currentToken = 33;
                            position++;
                            break;
                        }

                        case '{': {
                            currentToken = 123;
                            position++;
                            break;
                        }

                        case '}': {
                            currentToken = 125;
                            position++;
                            break;
                        }

                        // Uses the same code as the end of the line, so the text before the
                        // apostrophe is stored and the rest is dropped.
                        case 39: // ' leitet einen Kommentar ein, Rest der Zeile wird ignoriert
                        {
                            currentToken = 10001;
                            position++;
                            break;
                        }

                        case '\\': // Backslash
                        {
                            currentToken = 92;
                            position++;
                            break;
                        }

                        case 'A': // AND und ABS, ASIN, ACOS, ATAN, ATAN2,
                            // ASCII,AXIS
                        {
                            // Each keyword without a trailing $ must be followed by a
                            // non-identifier character. That check, not the order of the tests,
                            // stops AND from matching the start of ANDROIDVERSION$ and ATAN from
                            // matching the start of ATAN2.
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "AND", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 1015;
                                position += 3;
                            } else if (source.regionMatches(true, position, "ABS", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20021;
                                position += 3;
                            } else if (source.regionMatches(true, position, "ASIN", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20007;
                                position += 4;
                            } else if (source.regionMatches(true, position, "ACOS", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20008;
                                position += 4;
                            } else if (source.regionMatches(true, position, "ATAN", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20009;
                                position += 4;
                            } else if (source.regionMatches(true, position, "ATAN2", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 20010;
                                position += 5;
                            } else if (source.regionMatches(true, position, "ASCII", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 20086;
                                position += 5;
                            } else if (source.regionMatches(true, position, "ARR", 0, 3)) { // ARR
                                // Keywords ending in $ have no boundary check because the $ ends
                                // them. LEFT$X therefore yields LEFT$, and X is read as a name on
                                // the next pass.
                                if (source.regionMatches(true, position, "ARRFORMAT$", 0, 10)) {
                                    currentToken = 45009;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "ARRSTR$", 0, 7)) {
                                    currentToken = 45008;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "ARRVAL", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                    currentToken = 40002;
                                    position += 6;
                                } else if (source.regionMatches(true, position, "ARRSUM", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                    currentToken = 20094;
                                    position += 6;
                                } else if (source.regionMatches(true, position, "ARRASCII", 0, 8) && !isIdentChar(charAtCurrentLine(position + 8))) {
                                    currentToken = 40003;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "ARRCHR$", 0, 7)) {
                                    currentToken = 30014;
                                    position += 7;
                                } else {
                                    // A word starting with ARR that matches none of these becomes
                                    // a name, for example ARRAY. The remaining A keywords are not
                                    // tried, and none of them starts with ARR.
                                    currentToken = 999;
                                }
                            } else if (source.regionMatches(true, position, "ARCRADIUS", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                currentToken = 10182;
                                position += 9;
                            } else if (source.regionMatches(true, position, "ARCBOUNDED", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                currentToken = 10181;
                                position += 10;
                            } else if (source.regionMatches(true, position, "AXISX", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10140;
                                position += 5;
                            } else if (source.regionMatches(true, position, "AXISY", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10141;
                                position += 5;
                            } else if (source.regionMatches(true, position, "ANDROIDVERSION$", 0, 15)) {
                                currentToken = 30089;
                                position += 15;
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'E': // END und EXP
                        {
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "ELSE", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10015;
                                position += 4;
                            } else if (source.regionMatches(true, position, "ELSEIF", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 10016;
                                position += 6;
                            } else if (source.regionMatches(true, position, "ENDIF", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10017;
                                position += 5;
                            } else if (source.regionMatches(true, position, "EXIT", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10024;
                                position += 4;
                            } else if (source.regionMatches(true, position, "EOF", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20034;
                                position += 3;
                            } else if (source.regionMatches(true, position, "EDIT", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10027;
                                position += 4;
                            } else if (source.regionMatches(true, position, "EXP", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20016;
                                position += 3;
                            } else if (source.regionMatches(true, position, "e", 0, 1) && !isIdentChar(charAtCurrentLine(position + 1))) {
                                currentToken = 20000;
                                position++;
                            } else if (source.regionMatches(true, position, "END", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 10002;
                                position += 3;
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'I':
                        {
                            currentToken = matchIKeyword();
                            break;
                        }

                        case 'F':
                        {
                            currentToken = matchKeyword();
                            break;
                        }

                        case 'G':
                        {
                            currentToken = matchCommand();
                            break;
                        }

                        case 'L': // LET, LOG, LN, LEN
                        {
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "LOOP", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10023;
                                position += 4;
                            } else if (source.regionMatches(true, position, "LINE", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10133;
                                position += 4;
                            } else if (source.regionMatches(true, position, "LEN", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20087;
                                position += 3;
                            } else if (source.regionMatches(true, position, "LEFT$", 0, 5)) {
                                currentToken = 30003;
                                position += 5;
                            } else if (source.regionMatches(true, position, "LOWER$", 0, 6)) {
                                currentToken = 30010;
                                position += 6;
                            } else if (source.regionMatches(true, position, "LN", 0, 2) && !isIdentChar(charAtCurrentLine(position + 2))) {
                                currentToken = 20014;
                                position += 2;
                            } else if (source.regionMatches(true, position, "LOG", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20015;
                                position += 3;
                            } else if (source.regionMatches(true, position, "LOG10", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 20017;
                                position += 5;
                            } else if (source.regionMatches(true, position, "LIST", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10105;
                                position += 4;
                            } else if (source.regionMatches(true, position, "LET", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 10000;
                                position += 3;
                            } else if (source.regionMatches(true, position, "LOADBITMAP", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                currentToken = 50000;
                                position += 10;
                            } else if (source.regionMatches(true, position, "LOADCODE$", 0, 9)) {
                                currentToken = 30104;
                                position += 9;
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'M':
                        {
                            currentToken = matchMKeyword();
                            break;
                        }

                        case 'U':
                        {
                            currentToken = readUKeyword();
                            break;
                        }

                        case 'O':
                        {
                            currentToken = matchOKeyword();
                            break;
                        }

                        case 'Z':
                        {
                            currentToken = readZKeyword();
                            break;
                        }

                        case 'N': // NOT
                        {
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "NOT", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 1014;
                                position += 3;
                            } else if (source.regionMatches(true, position, "NEXT", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10021;
                                position += 4;
                            } else if (source.regionMatches(true, position, "NET", 0, 3)) { // NET
                                if (source.regionMatches(true, position, "NETGETIP$", 0, 9)) {
                                    currentToken = 30087;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "NETPING", 0, 7) && !isIdentChar(charAtCurrentLine(position + 7))) {
                                    currentToken = 20073;
                                    position += 7;
                                } else {
                                    currentToken = 999;
                                }
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'B': // BIG
                        {
                            String source = programLines[lineIndex].text;
                            // A word starting with BIG that matches none of these becomes a name.
                            // The BYTES, BASE64 and BIN tests below never see it.
                            if (source.regionMatches(true, position, "BIG", 0, 3)) {
                                if (source.regionMatches(true, position, "BIGADD$", 0, 7)) {
                                    currentToken = 30019;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGSUB$", 0, 7)) {
                                    currentToken = 30020;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGMULT$", 0, 8)) {
                                    currentToken = 30021;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGDIV$", 0, 7)) {
                                    currentToken = 30022;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGDIVREM$", 0, 10)) {
                                    currentToken = 45007;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BIGCOMPARE", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                    currentToken = 20092;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BIGMIN$", 0, 7)) {
                                    currentToken = 30024;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGMAX$", 0, 7)) {
                                    currentToken = 30023;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGSIGN", 0, 7) && !isIdentChar(charAtCurrentLine(position + 7))) {
                                    currentToken = 20093;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGPOINTLEFT$", 0, 13)) {
                                    currentToken = 30025;
                                    position += 13;
                                } else if (source.regionMatches(true, position, "BIGPOINTRIGHT$", 0, 14)) {
                                    currentToken = 30026;
                                    position += 14;
                                } else if (source.regionMatches(true, position, "BIGABS$", 0, 7)) {
                                    currentToken = 30027;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGROUND$", 0, 9)) {
                                    currentToken = 30028;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BIGPOW$", 0, 7)) {
                                    currentToken = 30029;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGSQRT$", 0, 8)) {
                                    currentToken = 30030;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGSCINOT$", 0, 10)) {
                                    currentToken = 30031;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BIGFIXDECIMAL", 0, 13) && !isIdentChar(charAtCurrentLine(position + 13))) {
                                    currentToken = 10006;
                                    position += 13;
                                } else if (source.regionMatches(true, position, "BIGPADDIGITS", 0, 12) && !isIdentChar(charAtCurrentLine(position + 12))) {
                                    currentToken = 10007;
                                    position += 12;
                                } else if (source.regionMatches(true, position, "BIGMAXDIGITS", 0, 12) && !isIdentChar(charAtCurrentLine(position + 12))) {
                                    currentToken = 10008;
                                    position += 12;
                                } else if (source.regionMatches(true, position, "BIGPI$", 0, 6)) {
                                    currentToken = 30032;
                                    position += 6;
                                } else if (source.regionMatches(true, position, "BIGE$", 0, 5)) {
                                    currentToken = 30033;
                                    position += 5;
                                } else if (source.regionMatches(true, position, "BIGEXP$", 0, 7)) {
                                    currentToken = 30034;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGLN$", 0, 6)) {
                                    currentToken = 30035;
                                    position += 6;
                                } else if (source.regionMatches(true, position, "BIGLOG$", 0, 7)) {
                                    currentToken = 30035;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGLOGB$", 0, 8)) {
                                    currentToken = 30036;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGPOWXY$", 0, 9)) {
                                    currentToken = 30037;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BIGROOT$", 0, 8)) {
                                    currentToken = 30038;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGSIN$", 0, 7)) {
                                    currentToken = 30039;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGCOS$", 0, 7)) {
                                    currentToken = 30040;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGTAN$", 0, 7)) {
                                    currentToken = 30041;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGCOT$", 0, 7)) {
                                    currentToken = 30042;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGASIN$", 0, 8)) {
                                    currentToken = 30043;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGACOS$", 0, 8)) {
                                    currentToken = 30044;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGATAN$", 0, 8)) {
                                    currentToken = 30045;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGHYPOT$", 0, 9)) {
                                    currentToken = 30046;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BIGMODPI$", 0, 9)) {
                                    currentToken = 30047;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BIGMOD2PI$", 0, 10)) {
                                    currentToken = 30048;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BIGDEG$", 0, 7)) {
                                    currentToken = 30049;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGRAD$", 0, 7)) {
                                    currentToken = 30050;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGFACT$", 0, 8)) {
                                    currentToken = 30051;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGINT$", 0, 7)) {
                                    currentToken = 30052;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGFLOOR$", 0, 9)) {
                                    currentToken = 30053;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BIGCEIL$", 0, 8)) {
                                    currentToken = 30054;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BIGREM$", 0, 7)) {
                                    currentToken = 30055;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BIGMOD$", 0, 7)) {
                                    currentToken = 30056;
                                    position += 7;
                                } else {
                                    currentToken = 999;
                                }
                            } else if (source.regionMatches(true, position, "BYTESTOBASE64$", 0, 14)) {
                                currentToken = 30097;
                                position += 14;
                            } else if (source.regionMatches(true, position, "BASE64TOBYTES$", 0, 14)) {
                                currentToken = 30099;
                                position += 14;
                            } else if (source.regionMatches(true, position, "BASE64TOSTRING$", 0, 15)) {
                                currentToken = 30100;
                                position += 15;
                            } else if (source.regionMatches(true, position, "BINDEC", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 20083;
                                position += 6;
                            } else if (source.regionMatches(true, position, "BIN$", 0, 4)) {
                                currentToken = 30013;
                                position += 4;
                            } else if (source.regionMatches(true, position, "BASICVERSION$", 0, 13)) {
                                currentToken = 30090;
                                position += 13;
                            } else if (source.regionMatches(true, position, "BLUETOOTH", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                currentToken = 10065;
                                position += 9;
                            } else if (source.regionMatches(true, position, "BT", 0, 2)) {
                                // BTREAD$ is tested ahead of BTREAD so the $ form is taken whole,
                                // whatever isIdentChar says about '$'. Any other word starting
                                // with BT becomes a name.
                                if (source.regionMatches(true, position, "BTREAD$", 0, 7)) {
                                    currentToken = 30072;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BTGETSIZE", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                    currentToken = 20072;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BTGETSTATE", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                    currentToken = 20071;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BTCONNECT", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                    currentToken = 10067;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BTLISTEN", 0, 8) && !isIdentChar(charAtCurrentLine(position + 8))) {
                                    currentToken = 10068;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BTCLOSE", 0, 7) && !isIdentChar(charAtCurrentLine(position + 7))) {
                                    currentToken = 10069;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BTGETPAIRED$", 0, 12)) {
                                    currentToken = 45010;
                                    position += 12;
                                } else if (source.regionMatches(true, position, "BTGETERROR$", 0, 11)) {
                                    currentToken = 30069;
                                    position += 11;
                                } else if (source.regionMatches(true, position, "BTGETNAME$", 0, 10)) {
                                    currentToken = 30070;
                                    position += 10;
                                } else if (source.regionMatches(true, position, "BTGETADDRESS$", 0, 13)) {
                                    currentToken = 30071;
                                    position += 13;
                                } else if (source.regionMatches(true, position, "BTDISCOVERABLE", 0, 14)) {
                                    currentToken = 10066;
                                    position += 14;
                                } else if (source.regionMatches(true, position, "BTREAD", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                    currentToken = 10167;
                                    position += 6;
                                } else if (source.regionMatches(true, position, "BTREADLN", 0, 8) && !isIdentChar(charAtCurrentLine(position + 8))) {
                                    currentToken = 10168;
                                    position += 8;
                                } else if (source.regionMatches(true, position, "BTREADUTF", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                    currentToken = 10169;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BTWRITE", 0, 7) && !isIdentChar(charAtCurrentLine(position + 7))) {
                                    currentToken = 10070;
                                    position += 7;
                                } else if (source.regionMatches(true, position, "BTWRITELN", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                    currentToken = 10170;
                                    position += 9;
                                } else if (source.regionMatches(true, position, "BTWRITEUTF", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                    currentToken = 10171;
                                    position += 10;
                                } else {
                                    currentToken = 999;
                                }
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'R':
                        {
                            currentToken = matchRKeyword();
                            break;
                        }

                        case 'H':
                        {
                            currentToken = matchHKeyword();
                            break;
                        }

                        case 'S':
                        {
                            currentToken = nextKeywordCode();
                            break;
                        }

                        case 'C':
                        {
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "CONST", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10293;
                                position += 5;
                            } else if (source.regionMatches(true, position, "CASE", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10019;
                                position += 4;
                            } else if (source.regionMatches(true, position, "CEIL", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20024;
                                position += 4;
                            } else if (source.regionMatches(true, position, "CHDIR", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10046;
                                position += 5;
                            } else if (source.regionMatches(true, position, "CHR$", 0, 4)) {
                                currentToken = 30000;
                                position += 4;
                            } else if (source.regionMatches(true, position, "CIRCLE", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 10134;
                                position += 6;
                            } else if (source.regionMatches(true, position, "CLOSE", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10032;
                                position += 5;
                            } else if (source.regionMatches(true, position, "CLS", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 10098;
                                position += 3;
                            } else if (source.regionMatches(true, position, "COLOR", 0, 5) && !isIdentChar(charAtCurrentLine(position + 5))) {
                                currentToken = 10130;
                                position += 5;
                            } else if (source.regionMatches(true, position, "COLORRGBA", 0, 9) && !isIdentChar(charAtCurrentLine(position + 9))) {
                                currentToken = 10131;
                                position += 9;
                            } else if (source.regionMatches(true, position, "COPY", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 10043;
                                position += 4;
                            } else if (source.regionMatches(true, position, "COPYBITMAP", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                currentToken = 50003;
                                position += 10;
                            } else if (source.regionMatches(true, position, "COPYSURFACE", 0, 11) && !isIdentChar(charAtCurrentLine(position + 11))) {
                                currentToken = 50002;
                                position += 11;
                            } else if (source.regionMatches(true, position, "COS", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20004;
                                position += 3;
                            } else if (source.regionMatches(true, position, "COSH", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20005;
                                position += 4;
                            } else if (source.regionMatches(true, position, "CREATEARRAYLIST", 0, 15) && !isIdentChar(charAtCurrentLine(position + 15))) {
                                currentToken = 50016;
                                position += 15;
                            } else if (source.regionMatches(true, position, "CREATEBITMAP", 0, 12) && !isIdentChar(charAtCurrentLine(position + 12))) {
                                currentToken = 50001;
                                position += 12;
                            } else if (source.regionMatches(true, position, "CREATEHASHTABLE", 0, 15) && !isIdentChar(charAtCurrentLine(position + 15))) {
                                currentToken = 50018;
                                position += 15;
                            } else if (source.regionMatches(true, position, "CREATEQUEUE", 0, 11) && !isIdentChar(charAtCurrentLine(position + 11))) {
                                currentToken = 50015;
                                position += 11;
                            } else if (source.regionMatches(true, position, "CREATESPARSEARRAY", 0, 17) && !isIdentChar(charAtCurrentLine(position + 17))) {
                                currentToken = 50017;
                                position += 17;
                            } else if (source.regionMatches(true, position, "CREATESTACK", 0, 11) && !isIdentChar(charAtCurrentLine(position + 11))) {
                                currentToken = 50014;
                                position += 11;
                            } else if (source.regionMatches(true, position, "CUBERT", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 20020;
                                position += 6;
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        case 'V':
                        {
                            currentToken = readVKeyword();
                            break;
                        }

                        case 'W':
                        {
                            currentToken = readWKeyword();
                            break;
                        }

                        case 'P':
                        {
                            currentToken = matchPKeyword();
                            break;
                        }

                        case 'D': // Do
                        {
                            String source = programLines[lineIndex].text;
                            if (source.regionMatches(true, position, "DO", 0, 2) && !isIdentChar(charAtCurrentLine(position + 2))) {
                                currentToken = 10022;
                                position += 2;
                            } else if (source.regionMatches(true, position, "DRAWTEXT", 0, 8) && !isIdentChar(charAtCurrentLine(position + 8))) {
                                currentToken = 10138;
                                position += 8;
                            } else if (source.regionMatches(true, position, "DRAWBITMAP", 0, 10) && !isIdentChar(charAtCurrentLine(position + 10))) {
                                currentToken = 10139;
                                position += 10;
                            } else if (source.regionMatches(true, position, "DELETE", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 10042;
                                position += 6;
                            } else if (source.regionMatches(true, position, "DIALOG", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 10103;
                                position += 6;
                            } else if (source.regionMatches(true, position, "DIR$", 0, 4)) {
                                currentToken = 45003;
                                position += 4;
                            } else if (source.regionMatches(true, position, "DIR", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 45003;
                                position += 3;
                            } else if (source.regionMatches(true, position, "DIM", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 10009;
                                position += 3;
                            } else if (source.regionMatches(true, position, "DIST3D", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 20030;
                                position += 6;
                            } else if (source.regionMatches(true, position, "DIST", 0, 4) && !isIdentChar(charAtCurrentLine(position + 4))) {
                                currentToken = 20029;
                                position += 4;
                            } else if (source.regionMatches(true, position, "DEGREE", 0, 6) && !isIdentChar(charAtCurrentLine(position + 6))) {
                                currentToken = 10005;
                                position += 6;
                            } else if (source.regionMatches(true, position, "DEG", 0, 3) && !isIdentChar(charAtCurrentLine(position + 3))) {
                                currentToken = 20011;
                                position += 3;
                            } else if (source.regionMatches(true, position, "DEVICEID$", 0, 9)) {
                                currentToken = 30058;
                                position += 9;
                            } else {
                                currentToken = 999;
                            }
                            break;
                        }

                        // No keywords start with Q, X or Y, so words beginning with them are
                        // always names.
                        case 'Q':
                            currentToken = 999;
                            break;

                        case 'T':
                        {
                            currentToken = readTKeyword();
                            break;
                        }

                        case 'X':
                            currentToken = 999;
                            break;

                        case 'Y':
                            currentToken = 999;
                            break;

                        // Covers J, K and any character not handled above, and sends it to
                        // readIdentifier. A stray symbol there makes tokenizing return false if
                        // readIdentifier yields null for it.
                        default:
                            currentToken = 999; // wenn kein Token-Zeichen
                            // erkannt
                            break;
                    }
                } // end switch ch
            } else {
                // Reached when only spaces remain, since skipSpaces runs first.
                currentToken = 10001; // Endtoken, wenn Zeilenende
            }

            if (currentToken == 10001) {
                // Overwrites the line's source text with its encoded form. Keywords and operators
                // become one char each, names stay as plain text, and literals become a marker
                // plus a pool index (or raw text while running). Nothing after an apostrophe is
                // ever copied, so comments vanish here. This is the only place the line is stored,
                // so when tokenizing returns false the original text is left as it was.
                programLines[lineIndex].text = tokenBuilder.toString();
                return true; // Zuende wenn Endtoken
            }
            if (currentToken == 34) {
                // During a run the literal is copied verbatim, quotes included, instead of being
                // interned.
                if (running) {
                    int end = (programLines[lineIndex].text).length();
                    char ch = 0;
                    tokenBuilder.append('"');
                    while (position < end) {
                        ch = charAtCurrentLine(position);
                        if (ch == '"') break;
                        tokenBuilder.append(ch);
                        position++;
                        // The character after a backslash is copied without being tested, so \"
                        // does not end the literal.
                        if (ch == '\\') {
                            // Zeichen nach einem Backslash wird unverändert übernommen
                            ch = charAtCurrentLine(position);
                            position++;
                            tokenBuilder.append(ch);
                        }
                    }
                    // After the loop, position is on the closing quote or at the end of the line.
                    ch = charAtCurrentLine(position);
                    if (ch != '"') // *** fehlermeldung - " fehlt
                    {
                        setErrorCode(R.string.ERR_MISSINGQUOTE, (String) null);
                        // Reporting the missing quote does not abandon the line. The scan has
                        // already reached the end, so the next pass hits the end token, stores the
                        // line with its unterminated literal and returns true. Only the error code
                        // shows that something went wrong.
                        continue;
                    }
                    tokenBuilder.append('"');
                    position++;
                } else {
                    // Marker that tells the reader of the encoded line that the next char is a
                    // string pool index.
                    tokenBuilder.append('\u03ea'); // Strings
                    StringBuilder tmp = readQuotedString();
                    // A string literal becomes two chars: the marker, then the index returned by
                    // internString cast to char. The cast keeps only the low 16 bits, so an index
                    // must stay below 65536 to point back to the same entry.
                    tokenBuilder.append((char) (variableStore.internString(unescapeString(tmp))));
                }
            } else if (currentToken == 999) {
                // position was not advanced for code 999, so readIdentifier starts at the first
                // character and reads the whole word. A null result ends tokenizing with false and
                // leaves the line's text untouched.
                String name = readIdentifier();
                if (name == null) {
                    return false;
                }
                tokenBuilder.append(name);
            } else if (currentToken >= 1001 && currentToken < 1002) { // Zahlenvalue
                // Numbers are kept as text while running, after token 10010 or 10011 has appeared
                // earlier on this line, or when the last operator or keyword token was 1025.
                // Otherwise they go to the number pool.
                if (running || numValue || prevToken == 1025) {
                    char ch = charAtCurrentLine(position);
                    boolean hasExp = false;
                    // hasExp is true only for the character right after e or E, so a sign is taken
                    // only there. 2E+5 is read as one number, while in 2+5 the plus ends it unless
                    // isIdentifierChar accepts a plus.
                    while (isIdentifierChar(ch) || ch == 'e' || ch == 'E' || (hasExp && (ch == '+' || ch == '-'))) {
                        hasExp = (ch == 'e' || ch == 'E');
                        tokenBuilder.append(ch);
                        position++;
                        ch = charAtCurrentLine(position);
                    }
                } else {
                    // Marker that tells the reader of the encoded line that the next char is a
                    // number pool index.
                    tokenBuilder.append('\u03eb');
                    int idx = variableStore.internNumber(parseNumber());
                    // Same two-char layout as strings: the number marker, then the pool index. For
                    // example, 3.5 interned at index 7 is written as U+03EB followed by U+0007. An
                    // index above 65535 loses its high bits in the cast.
                    tokenBuilder.append((char) idx);
                }
            } else { // nicht-stringzahl
                // Every code produced here is below 65536 and fits one char. Single-character
                // operators use their own character code, for example '(' is 40, so they read back
                // unchanged in the encoded line.
                tokenBuilder.append((char) currentToken);
                if (currentToken == 10010 || currentToken == 10011) {
                    // Once set, numValue stays true for the rest of this line, so every later
                    // number on it is kept as text.
                    numValue = true;
                }
                // Only operator and keyword tokens update prevToken. Strings, names and numbers
                // between them leave it unchanged.
                prevToken = currentToken;
            }
        }
    }


    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public FileListAdapter(Context context, int textViewResourceId, int textResourceId, String[] items) {
            super(context, textViewResourceId, textResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is passed in; only a missing row is inflated.
            View v = convertView;
            if (v == null) {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, which is why the InflateParams warning is suppressed.
                // As a result, any layout params on the row's root element are ignored.
                v = li.inflate(R.layout.listrowfile, null);
            }
            TextView tv = (TextView) v.findViewById(R.id.tvFileName);
            tv.setText(items[position]);
            // setTextSize with a single float uses scaled pixels, so this is 20 sp. Size, gravity
            // and color are set on every call, so reused rows look the same as fresh ones.
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GREEN);

            return v;
        }

    }

}
