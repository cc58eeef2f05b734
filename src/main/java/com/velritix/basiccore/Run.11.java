package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

// Token codes 40, 41 and 44 are the characters '(', ')' and ','.
// Parsers return -2 when done and -4 after reporting an error.
public class Run extends Activity implements
		SensorEventListener, LocationListener,
		TextToSpeech.OnInitListener, View.OnClickListener {

  public static Random random;
  private static String currentText;
  private static String currentName = null;
  private static int currentToken = 0;
  private static String pendingLabel = null;
  private static boolean pendingFlag = false;
  private static Segment savedSegment = null;
  private static Segment returnSegment = null;
  private static Segment errorSegment = null;
  private int pendingValue;
  private String inputPrompt;
  private String inputDefault;
  private String inputTitle;
  private Segment inputTarget;
  private String dialogTitle;
  private String dialogMessage;
  private boolean dialogActive;
  private String dialogPositive;
  private String dialogNegative;
  private Segment dialogTarget;
  private PendingIntent pendingIntent;
  int messageId;
  String messageText;
  int regionLeft;
  int regionTop;
  int regionRight;
  int regionBottom;
  private BroadcastReceiver broadcastReceiver = null;

  /**
   * Reads the drawing-canvas statement: either token 1022 or a resource expression that yields the
   * bitmap to draw on.
   */
  private int parseDrawingCanvas() {
    expectToken(10129);
    Bitmap b;
    // Token 1022 in place of a resource passes a null bitmap to setDrawingCanvas.
    if (currentToken == 1022) {
      expectToken(1022);
      b = null;
    } else {
      Resource resource = findResource(2);
      // A missing resource, a stopped run or a resource without data returns -2 without touching
      // the canvas and without setting an error code here.
      if (resource == null || isStopped() || resource.data == null)
        return -2;
      b = (Bitmap) resource.data;
    }
    graphics.setDrawingCanvas(b);
    return -2;
  }

  /**
   * Reads "x, y" and passes both to setReferenceSize; the graphics check comes first, so on error
   * neither argument is read.
   */
  private int parseMoveTo() {
    expectToken(10128);
    if (!graphics.isReady()) {
      setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
      return -4;
    }
    // x must be parsed before the comma because parseOr consumes tokens in source order.
    double x = parseOr();
    expectToken(44);
    graphics.setReferenceSize(x, parseOr());
    return -2;
  }

  /**
   * Reads one width; 0 is accepted and only negatives are rejected.
   */
  private int parseStrokeWidth() {
    expectToken(10180);
    if (!graphics.isReady()) {
      setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
      return -4;
    }
    double value = parseOr();
    // A negative width reports ERR_INVALIDCOLORVALUE, the same code the HSB ranges use.
    if (value < 0) {
      setErrorCode(R.string.ERR_INVALIDCOLORVALUE, null);
      return -4;
    }
    graphics.setStrokeWidth((float) value);
    return -2;
  }

  /**
   * Reads "h, s, b [, a [, mode]]" with every colour value in 0..100 inclusive.
   */
  private int parseHsbColor() {
    expectToken(10130);
    if (!graphics.isReady()) {
      setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
      return -4;
    }

    // Alpha stays 100 when the fourth argument is omitted.
    double a = 100;
    double h = parseOr();

    // Each value is range-checked before the next comma is read, so the first bad value ends the
    // statement and later arguments stay unparsed.
    if ((h < 0) || (h > 100)) {
      setErrorCode(R.string.ERR_INVALIDCOLORVALUE, null);
      return -4;

    }
    expectToken(44);
    double s = parseOr();
    if ((s < 0) || (s > 100)) {
      setErrorCode(R.string.ERR_INVALIDCOLORVALUE, null);
      return -4;

    }
    expectToken(44);
    double b = parseOr();
    if ((b < 0) || (b > 100)) {
      setErrorCode(R.string.ERR_INVALIDCOLORVALUE, null);
      return -4;

    }
    // A comma after b introduces alpha; without one the call ends here with the default.
    if (currentToken == 44) {
      expectToken(44);
      a = parseOr();
      if ((a < 0) || (a > 100)) {
        setErrorCode(R.string.ERR_INVALIDCOLORVALUE, null);
        return -4;

      }
    }
    boolean mode = false;
    // The mode argument can only follow an explicit alpha, because this comma is checked after the
    // alpha branch; "h, s, b, mode" would treat mode as alpha.
    if (currentToken == 44) {
      expectToken(44);
      // Any non-zero value turns mode on, e.g. 2 or -1 as well as 1.
      mode = parseOr() != 0.0;
    }
    // Alpha goes first here although the source order is h, s, b, a.
    graphics.setArgb(a, h, s, b, mode);
    return -2;
  }

  /**
   * Reads "r, g, b [, a [, mode]]" with every value in 0..255 inclusive, e.g. "255, 0, 0" gives a
   * = 255.
   */
  private int parseRgbColor() {
    expectToken(10131);
    if (!graphics.isReady()) {
      setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
      return -4;
    }

    // Alpha stays 255 when the fourth argument is omitted.
    double a = 255;
    double r = parseOr();

    if ((r < 0) || (r > 255)) {
      setErrorCode(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
      return -4;

    }
    expectToken(44);
    double g = parseOr();
    if ((g < 0) || (g > 255)) {
      setErrorCode(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
      return -4;

    }
    expectToken(44);
    double b = parseOr();
    if ((b < 0) || (b > 255)) {
      setErrorCode(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
      return -4;

    }
    // As with HSB, a fifth argument is only reached after a fourth, and a bad component returns
    // before later ones are read.
    if (currentToken == 44) {
      expectToken(44);
      a = parseOr();
      if ((a < 0) || (a > 255)) {
        setErrorCode(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
        return -4;

      }
    }
    boolean mode = false;
    if (currentToken == 44) {
      expectToken(44);
      mode = parseOr() != 0.0;
    }
    // Alpha is passed ahead of r, g and b.
    graphics.setPaintColor(a, r, g, b, mode);
    return -2;
  }

  /**
   * Reads "(digits)" or "()"; empty parentheses keep NumberFormats.defaultDigits().
   */
  private String parseNumberToString() {
    expectToken(30033);
    expectToken(40);
    int digits = NumberFormats.defaultDigits();
    if (currentToken != 41) {
      digits = toInt(parseOr());
    }
    expectToken(41);
    // The stop check comes only after ')' has been read, so the whole call is consumed before
    // returning "".
    if (isStopped())
      return "";
    // Zero digits is accepted; only negatives report ERR_ILLEGALBIGMAXDIGITS.
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.formatRadix(digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Reads "(str [, digits])"; the methods down to parseFormatStringQ that take one string follow
   * this same order: string, optional digit count, ')', stop check, negative check, then the
   * formatter.
   */
  private String parseFormatStringA() {
    expectToken(30034);
    expectToken(40);
    String str = readStringExpr();
    // The default is taken before the optional argument so that "(str)" and "(str, n)" share the
    // later checks.
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixA(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringB() {
    expectToken(30035);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixB(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Reads "(prefix, suffix [, digits])"; both strings are required, only the digit count is
   * optional. parseFormatStringD, E and M share this shape.
   */
  private String parseFormatStringC() {
    expectToken(30036);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      // The digit check and the exception mapping are the same as in the one-string variants, so
      // any failure yields "".
      return NumberFormats.formatPairA(prefix, suffix, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringD() {
    expectToken(30037);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.formatPairB(prefix, suffix, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringE() {
    expectToken(30038);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.formatPairC(prefix, suffix, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringF() {
    expectToken(30039);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixD(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringG() {
    expectToken(30040);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixE(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringH() {
    expectToken(30041);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixF(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringI() {
    expectToken(30042);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixG(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringJ() {
    expectToken(30043);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixH(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringK() {
    expectToken(30044);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixI(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringL() {
    expectToken(30045);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixJ(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringM() {
    expectToken(30046);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.formatPairD(prefix, suffix, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringN() {
    expectToken(30047);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.toRadixC(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringO() {
    expectToken(30048);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.convertRadix(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringP() {
    expectToken(30049);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.convertRadixB(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  private String parseFormatStringQ() {
    expectToken(30050);
    expectToken(40);
    String str = readStringExpr();
    int digits = NumberFormats.defaultDigits();
    if (currentToken == 44) {
      expectToken(44);
      digits = toInt(parseOr());
    }
    expectToken(41);
    if (isStopped())
      return "";
    if (digits < 0) {
      setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
      return "";
    }
    try {
      return NumberFormats.convertRadixC(str, digits);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Reads "(value)"; the argument is converted with toInt before formatting and there is no digit
   * count.
   */
  private String parseIntToString() {
    expectToken(30051);
    expectToken(40);
    int val = toInt(parseOr());
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.formatInt(val);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Reads "(str)" only; no digit count is accepted, so a comma here is left for expectToken(41) to
   * meet.
   */
  private String parseStringToString() {
    expectToken(30052);
    expectToken(40);
    String str = readStringExpr();
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.convertString(str);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Same shape as parseStringToString, passing the string to convertValue.
   */
  private String parseLongToString() {
    expectToken(30053);
    expectToken(40);
    String str = readStringExpr();
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.convertValue(str);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Same shape as parseStringToString, passing the string to convertValueB.
   */
  private String parseHexToString() {
    expectToken(30054);
    expectToken(40);
    String str = readStringExpr();
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.convertValueB(str);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Reads "(prefix, suffix)"; both strings are required and no digit count is accepted.
   */
  private String parseConvertStringA() {
    expectToken(30055);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.convertPair(prefix, suffix);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

  /**
   * Same shape as parseConvertStringA, passing both strings to convertPairB.
   */
  private String parseConvertStringB() {
    expectToken(30056);
    expectToken(40);
    String prefix = readStringExpr();
    expectToken(44);
    String suffix = readStringExpr();
    expectToken(41);
    if (isStopped())
      return "";
    try {
      return NumberFormats.convertPairB(prefix, suffix);
    } catch (NumberFormatException e) {
      setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, null);
      return "";
    }
  }

}
