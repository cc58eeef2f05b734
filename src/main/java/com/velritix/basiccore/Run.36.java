package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    private static SocketConnection[] keywordTable;
    private static Frame[] programLines = null;
    /**
     * Cursor shared by the keyword readers: lineIndex picks the program line, position the
     * character within its text.
     */
    private static int lineIndex = 0;
    private static int position = 0;
    private static StringBuilder outputBuffer = null;
    /**
     * Screen mode; the screen methods shown set it to 0, 3 or 5.
     */
    private static int graphicsMode = 0;
    private static int runState = 0;
    private static boolean echoEnabled = true;
    private static ScrollView scrollView = null;
    private static TextView outputView = null;
    static ArrayValue buttonTextTarget = null;
    private static boolean dialogOpen = false;
    private static int alphaValue = 0;
    private static float textSize = 18f;
    private static Typeface textTypeface = Typeface.DEFAULT;
    private static int textGravity = Gravity.LEFT;
    private static int textColor = Run.defaultTextColor;
    private static boolean useRelativeScale = false;
    static boolean browserActive = false;
    private static boolean cameraBusy = false;

    /**
     * Every file row gets the same look; rows are inflated without a parent, which the lint
     * suppression covers.
     */
    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public FileListAdapter(Context context, int textViewResourceId, int textViewId, String[] objects) {
            super(context, textViewResourceId, textViewId, objects);
            // items holds the same array passed in, and getView reads it by position.
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled convertView is reused; only a fresh row is inflated.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.listrowfile, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tvFileName);
            textView.setText(items[position]);
            // Styling is set on every call, so recycled rows always come back at size 20, centred,
            // in opaque green (ARGB 0xff00ff00).
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xff00ff00);
            return view;
        }
    }

    // T
    private static int readTKeyword() {
        // Reads a keyword starting with T at position in the current program line and returns its
        // code; programLines and lineIndex must already point at a loaded line.
        String line = programLines[lineIndex].text;

        // Each keyword matches at position regardless of case and must not be followed by an
        // identifier character, so "TO" does not take the first two letters of a longer name.
        // Names ending in "$" skip that test because the "$" already ends them. On a match
        // position moves past the keyword; otherwise position is left as it was and 999 is
        // returned.
        if (line.regionMatches(true, position, "TRUE", 0, 4) && (!isIdentChar(charAtCurrentLine(position + 4)))) {
            position += 4;
            return 20242;
        } else if (line.regionMatches(true, position, "THEN", 0, 4) && (!isIdentChar(charAtCurrentLine(position + 4)))) {
            position += 4;
            return 1025;
        } else if (line.regionMatches(true, position, "TO", 0, 2) && (!isIdentChar(charAtCurrentLine(position + 2)))) {
            position += 2;
            return 1020;
        } else if (line.regionMatches(true, position, "TRIANGLE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
            position += 8;
            return 10137;
        } else if (line.regionMatches(true, position, "TRIM$", 0, 5)) {
            position += 5;
            return 30011;
        } else if (line.regionMatches(true, position, "TRIMLEFT$", 0, 9)) {
            position += 9;
            return 30094;
        } else if (line.regionMatches(true, position, "TRIMRIGHT$", 0, 10)) {
            position += 10;
            return 30095;
        } else if (line.regionMatches(true, position, "TAN", 0, 3) && (!isIdentChar(charAtCurrentLine(position + 3)))) {
            position += 3;
            return 20006;
        } else if (line.regionMatches(true, position, "TIME", 0, 4) && (!isIdentChar(charAtCurrentLine(position + 4)))) {
            position += 4;
            return 20031;
        } else if (line.regionMatches(true, position, "TOUCHEVENT", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
            position += 10;
            return 10101;
        } else if (line.regionMatches(true, position, "TOUCH", 0, 5) && (!isIdentChar(charAtCurrentLine(position + 5)))) {
            position += 5;
            return 10100;
        } else if (line.regionMatches(true, position, "TAKEPHOTO", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
            position += 9;
            return 10093;
        } else if (line.regionMatches(true, position, "TAKEPHOTOAUTO", 0, 13) && (!isIdentChar(charAtCurrentLine(position + 13)))) {
            position += 13;
            return 10094;
        } else if (line.regionMatches(true, position, "TEXT", 0, 4)) {// text
            if (line.regionMatches(true, position, "TEXTALIGN", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10111;
            } else if (line.regionMatches(true, position, "TEXTCOLORARGBA", 0, 14) && (!isIdentChar(charAtCurrentLine(position + 14)))) {
                position += 14;
                return 10115;
            } else if (line.regionMatches(true, position, "TEXTCOLORRGBA", 0, 13) && (!isIdentChar(charAtCurrentLine(position + 13)))) {
                position += 13;
                return 10114;
            } else if (line.regionMatches(true, position, "TEXTCOLORA", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 10113;
            } else if (line.regionMatches(true, position, "TEXTCOLOR", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10112;
            } else if (line.regionMatches(true, position, "TEXTSIZE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10108;
            } else if (line.regionMatches(true, position, "TEXTMONO", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10109;
            } else if (line.regionMatches(true, position, "TEXTWRAP", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10110;
            }
        }

        // Like TEXT, "TCP" and "TTS" below only gate their groups; a prefix with no listed name
        // after it leaves position unchanged.
        if (line.regionMatches(true, position, "TCP", 0, 3)) {// tcp
            if (line.regionMatches(true, position, "TCPOPEN", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
                position += 7;
                return 10071;
            } else if (line.regionMatches(true, position, "TCPCLOSE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10072;
            } else if (line.regionMatches(true, position, "TCPREAD$", 0, 8)) {
                position += 8;
                setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
                return 30075;
            } else if (line.regionMatches(true, position, "TCPREADLN$", 0, 10)) {
                position += 10;
                setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
                return 30076;
            } else if (line.regionMatches(true, position, "TCPREADUTF$", 0, 11)) {
                position += 11;
                setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
                return 30077;
            } else if (line.regionMatches(true, position, "TCPREAD", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
                position += 7;
                return 10152;
            } else if (line.regionMatches(true, position, "TCPREADLN", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10153;
            } else if (line.regionMatches(true, position, "TCPREADUTF", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 10154;
            } else if (line.regionMatches(true, position, "TCPWRITE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10073;
            } else if (line.regionMatches(true, position, "TCPWRITELN", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 10074;
            } else if (line.regionMatches(true, position, "TCPWRITEUTF", 0, 11) && (!isIdentChar(charAtCurrentLine(position + 11)))) {
                position += 11;
                return 10075;
            } else if (line.regionMatches(true, position, "TCPGETSTATE", 0, 11) && (!isIdentChar(charAtCurrentLine(position + 11)))) {
                position += 11;
                return 20074;
            } else if (line.regionMatches(true, position, "TCPGETERROR$", 0, 12)) {
                position += 12;
                return 30073;
            } else if (line.regionMatches(true, position, "TCPGETADDR$", 0, 11)) {
                position += 11;
                return 30074;
            } else if (line.regionMatches(true, position, "TCPGETSIZE", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 20075;
            }
        }

        if (line.regionMatches(true, position, "TTS", 0, 3)) {// tts
            if (line.regionMatches(true, position, "TTSSPEAK", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10091;
            } else if (line.regionMatches(true, position, "TTSSETLANGUAGE", 0, 14) && (!isIdentChar(charAtCurrentLine(position + 14)))) {
                position += 14;
                return 20041;
            }
        }
        return 999;
    }

    // U
    private static int readUKeyword() {
        // Same scheme as the T reader for names starting with U.
        String line = programLines[lineIndex].text;

        // UNTIL is taken without the boundary test, so its five letters are consumed even when
        // identifier characters follow them.
        if (line.regionMatches(true, position, "UNTIL", 0, 5)) {
            position += 5;
            return 1024;
        } else if (line.regionMatches(true, position, "UPPER$", 0, 6)) {
            position += 6;
            return 30009;
        } else if (line.regionMatches(true, position, "UNZIP", 0, 5) && (!isIdentChar(charAtCurrentLine(position + 5)))) {
            position += 5;
            return 10049;
        } else if (line.regionMatches(true, position, "UTF8TOSTRING$", 0, 13)) {
            position += 13;
            return 30102;
        } else if (line.regionMatches(true, position, "USB", 0, 3)) {
            if (line.regionMatches(true, position, "USBGETDEVICES$", 0, 14)) {
                position += 14;
                return 45016;
            } else if (line.regionMatches(true, position, "USBGETFIRSTDEVICE$", 0, 18)) {
                position += 18;
                return 30091;
            } else if (line.regionMatches(true, position, "USBGETDRIVERNAME$", 0, 17)) {
                position += 17;
                return 30092;
            } else if (line.regionMatches(true, position, "USBGETVENDORID", 0, 14) && (!isIdentChar(charAtCurrentLine(position + 14)))) {
                position += 14;
                return 20115;
            } else if (line.regionMatches(true, position, "USBGETPRODUCTID", 0, 15) && (!isIdentChar(charAtCurrentLine(position + 15)))) {
                position += 15;
                return 20116;
            } else if (line.regionMatches(true, position, "USBOPEN", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
                position += 7;
                return 10159;
            } else if (line.regionMatches(true, position, "USBCLOSE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10160;
            } else if (line.regionMatches(true, position, "USBGETSTATE", 0, 11) && (!isIdentChar(charAtCurrentLine(position + 11)))) {
                position += 11;
                return 20117;
            } else if (line.regionMatches(true, position, "USBGETSIZE", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 20118;
            } else if (line.regionMatches(true, position, "USBGETERROR$", 0, 12)) {
                position += 12;
                return 30093;
            } else if (line.regionMatches(true, position, "USBREAD", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
                position += 7;
                return 10161;
            } else if (line.regionMatches(true, position, "USBREADLN", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10162;
            } else if (line.regionMatches(true, position, "USBREADUTF", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 10163;
            } else if (line.regionMatches(true, position, "USBWRITE", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 10164;
            } else if (line.regionMatches(true, position, "USBWRITELN", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
                position += 10;
                return 10165;
            } else if (line.regionMatches(true, position, "USBWRITEUTF", 0, 11) && (!isIdentChar(charAtCurrentLine(position + 11)))) {
                position += 11;
                return 10166;
            } else if (line.regionMatches(true, position, "USBGETCD", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 20137;
            } else if (line.regionMatches(true, position, "USBGETCTS", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 20138;
            } else if (line.regionMatches(true, position, "USBGETDSR", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 20139;
            } else if (line.regionMatches(true, position, "USBGETDTR", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 20140;
            } else if (line.regionMatches(true, position, "USBGETRI", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
                position += 8;
                return 20141;
            } else if (line.regionMatches(true, position, "USBGETRTS", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 20142;
            } else if (line.regionMatches(true, position, "USBSETDTR", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10178;
            } else if (line.regionMatches(true, position, "USBSETRTS", 0, 9) && (!isIdentChar(charAtCurrentLine(position + 9)))) {
                position += 9;
                return 10179;
            }
        }
        return 999;
    }

    // V
    private static int readVKeyword() {
        // Same scheme for names starting with V.
        String line = programLines[lineIndex].text;

        // "VAL" is tested before "VALLEN" and relies on the boundary test failing when letters
        // follow, which leaves "VALLEN" to the next branch.
        if (line.regionMatches(true, position, "VAL", 0, 3) && (!isIdentChar(charAtCurrentLine(position + 3)))) {
            position += 3;
            return 20082;
        } else if (line.regionMatches(true, position, "VALLEN", 0, 6) && (!isIdentChar(charAtCurrentLine(position + 6)))) {
            position += 6;
            return 20088;
        } else if (line.regionMatches(true, position, "VIBRATE", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
            position += 7;
            return 10146;
        }
        return 999;
    }

    // W
    private static int readWKeyword() {
        // Same scheme for names starting with W.
        String line = programLines[lineIndex].text;

        if (line.regionMatches(true, position, "WHILE", 0, 5) && (!isIdentChar(charAtCurrentLine(position + 5)))) {
            position += 5;
            return 1023;
        } else if (line.regionMatches(true, position, "WRITE", 0, 5) && (!isIdentChar(charAtCurrentLine(position + 5)))) {
            // "WRITE" comes before "WRITEBYTES", "WRITELN" and the WRITEFILE names, so those are
            // reached only because the boundary test rejects "WRITE" when letters follow.
            position += 5;
            return 10037;
        } else if (line.regionMatches(true, position, "WRITEBYTES", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
            position += 10;
            return 10296;
        } else if (line.regionMatches(true, position, "WRITELN", 0, 7) && (!isIdentChar(charAtCurrentLine(position + 7)))) {
            position += 7;
            return 10038;
        } else if (line.regionMatches(true, position, "WRITEFILEI", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
            position += 10;
            return 10039;
        } else if (line.regionMatches(true, position, "WRITEFILEA", 0, 10) && (!isIdentChar(charAtCurrentLine(position + 10)))) {
            position += 10;
            return 10040;
        } else if (line.regionMatches(true, position, "WAIT", 0, 4) && (!isIdentChar(charAtCurrentLine(position + 4)))) {
            position += 4;
            return 10099;
        } else if (line.regionMatches(true, position, "WAKELOCK", 0, 8) && (!isIdentChar(charAtCurrentLine(position + 8)))) {
            position += 8;
            return 10029;
        }
        return 999;
    }

    // Z
    private static int readZKeyword() {
        // Same scheme for names starting with Z.
        String line = programLines[lineIndex].text;

        // "ZIPDIR$" is tested first; plain "ZIP" needs the boundary test to leave longer names
        // alone.
        if (line.regionMatches(true, position, "ZIPDIR$", 0, 7)) {
            position += 7;
            return 45015;
        } else if (line.regionMatches(true, position, "ZIP", 0, 3) && (!isIdentChar(charAtCurrentLine(position + 3)))) {
            position += 3;
            return 10048;
        }
        return 999;
    }

    /**
     * Wrapped and unwrapped output each have their own scroll and text views. This picks the
     * wrapped pair, copies outputBuffer into it and hides the other scroll view. The statics are
     * set before refreshScreen because the screen methods draw through them.
     */
    private void showWrappedScreen() {
        scrollView = (ScrollView) findViewById(R.id.svScreenWrap);
        outputView = (TextView) findViewById(R.id.tvScreenWrap);
        outputView.setText(outputBuffer);
        ScrollView sv = (ScrollView) findViewById(R.id.svScreenNoWrap);
        sv.setVisibility(View.GONE);
        echoEnabled = true;
        refreshScreen();
    }

    /**
     * Mirrors showWrappedScreen with the other pair, except that echoEnabled ends false.
     */
    private void showUnwrappedScreen() {
        scrollView = (ScrollView) findViewById(R.id.svScreenNoWrap);
        outputView = (TextView) findViewById(R.id.tvScreenNoWrap);
        outputView.setText(outputBuffer);
        ScrollView sv = (ScrollView) findViewById(R.id.svScreenWrap);
        sv.setVisibility(View.GONE);
        echoEnabled = false;
        refreshScreen();
    }

    private static boolean isBusy() {
        // Any one of these three states stops every screen method from changing the layout.
        return useRelativeScale || browserActive || cameraBusy;
    }

    private void refreshScreen() {
        // Orientation is applied before the busy test, so it still happens while a browser, the
        // camera or relative scaling holds the screen.
        applyOrientation();
        
        if (isBusy()) return;

        // Only modes 3 and 5 have screens of their own; every other value, unknown ones included,
        // falls back to the text screen.
        switch (graphicsMode) {
            case 0:
                showTextScreen();
                break;
            case 3:
                showWaitButtons();
                break;
            case 5:
                showVideoScreen();
                break;
            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            default:
                showTextScreen();
                break;
        }
    }

    final void showTextScreen() {
        if (isBusy()) {
            return;
        }
        // Nothing is drawn until one of the wrap choices has set scrollView.
        if (scrollView == null) {
            return;
        }
        findViewById(R.id.llVideo).setVisibility(View.GONE);
        // While dialogOpen holds, the progress row shows with alphaValue as its progress.
        if (dialogOpen) {
            findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(alphaValue);
        } else {
            findViewById(R.id.llProgress).setVisibility(View.GONE);
        }
        findViewById(R.id.llWait).setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.setVerticalScrollBarEnabled(false);
        // Text style is reapplied on every show, so changes to the static style fields appear at
        // the next refresh.
        outputView.setTextSize(textSize);
        outputView.setTypeface(textTypeface);
        outputView.setGravity(textGravity);
        outputView.setTextColor(textColor);
        // Every mode without a screen of its own ends here, so after a refresh in mode 1, 2, 4, 6,
        // 7 or 8 the mode reads 0.
        graphicsMode = 0;
    }

    private void showWaitButtons() {
        if (isBusy()) return;
        // Same guards as the text screen; buttonTextTarget must be set before this screen is
        // shown.
        if (scrollView == null) return;
        findViewById(R.id.llVideo).setVisibility(View.GONE);

        if (dialogOpen) {
            findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(alphaValue);
        } else findViewById(R.id.llProgress).setVisibility(View.GONE);

        findViewById(R.id.llWait).setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.setVerticalScrollBarEnabled(false);
        outputView.setTextSize(textSize);
        outputView.setTypeface(textTypeface);
        outputView.setGravity(textGravity);
        outputView.setTextColor(textColor);

        ((Button) findViewById(R.id.pbWait0)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait1)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait2)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait3)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait4)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait5)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait6)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait7)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait8)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.pbWait9)).setVisibility(View.GONE);

        // Show one button per entry, falling through from the highest
        switch (buttonTextTarget.getDimension(0)) {
            // The button count picks the entry case, and with no breaks each case also runs every
            // case below it. A dimension of 3 enters at case 3 and shows pbWait2, pbWait1 and
            // pbWait0 with entries 2, 1 and 0. A dimension of 0 or above 10 matches no case, so
            // every button stays hidden.
            case 10:
                ((Button) findViewById(R.id.pbWait9)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait9)).setText(buttonTextTarget.getStringAt(9));
            case 9:
                ((Button) findViewById(R.id.pbWait8)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait8)).setText(buttonTextTarget.getStringAt(8));
            case 8:
                ((Button) findViewById(R.id.pbWait7)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait7)).setText(buttonTextTarget.getStringAt(7));
            case 7:
                ((Button) findViewById(R.id.pbWait6)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait6)).setText(buttonTextTarget.getStringAt(6));
            case 6:
                ((Button) findViewById(R.id.pbWait5)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait5)).setText(buttonTextTarget.getStringAt(5));
            case 5:
                ((Button) findViewById(R.id.pbWait4)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait4)).setText(buttonTextTarget.getStringAt(4));
            case 4:
                ((Button) findViewById(R.id.pbWait3)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait3)).setText(buttonTextTarget.getStringAt(3));
            case 3:
                ((Button) findViewById(R.id.pbWait2)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait2)).setText(buttonTextTarget.getStringAt(2));
            case 2:
                ((Button) findViewById(R.id.pbWait1)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait1)).setText(buttonTextTarget.getStringAt(1));
            case 1:
                ((Button) findViewById(R.id.pbWait0)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.pbWait0)).setText(buttonTextTarget.getStringAt(0));
        }
        // Focus goes to pbWait0 whatever the count, since every count from 1 to 10 shows that
        // button.
        findViewById(R.id.pbWait0).requestFocus();
        graphicsMode = 3;
    }

    /**
     * The video screen hides the text, wait and progress rows and leaves text style untouched.
     */
    private void showVideoScreen() {
        if (isBusy()) return;
        if (scrollView == null) return;
        findViewById(R.id.llProgress).setVisibility(View.GONE);
        findViewById(R.id.llWait).setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        findViewById(R.id.llVideo).setVisibility(View.VISIBLE);
        graphicsMode = 5;
    }

    private static boolean isRunModeActive() {
        // Only run states 1 and 2 count as running.
        return (runState == 1) || (runState == 2);
    }

}
