package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.ui.UiObject;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
   public static Random random = null;
   private static String baseDir3;
   private static SocketConnection[] keywordTable;
   private static String sourceText;
   public static final String lineSeparator = System.getProperty("line.separator");

   private static String pendingText = null;

   static ValueStore variableStore = null;

   static String baseDir = null;

   private static String currentFileName = null;

   private static int lineCount = 0;

   // Current token code
   private static int currentToken = 0;

   static int errorCode = 0;

   private static int orientation = 0;

   private static TextView outputView = null;

   static boolean running = false;

   private static long delayMillis = 0L;

   private static ArrayValue display = null;

   private static ArrayValue fourthArgument = null;

   private static int textColor = Run.DEFAULT_TEXT_COLOR;
   private static int backgroundColor = Run.DEFAULT_BACKGROUND_COLOR;
   private static Resources resources = null;
   private static ArrayRef dataBlock1 = null;
   static ArrayRef dataBlock2 = null;
   static ArrayRef dataBlock3 = null;
   private static ArrayRef bottomPanel = null;
   private static ArrayRef dataBlock5 = null;

   private static ArrayValue browserArg1 = null;
   private static ArrayValue browserArg2 = null;
   private static ArrayValue browserArg3 = null;

   private static String emptyString = "";

   private String fileName;
   private StringArray argArray;
   private String pendingArgs;
   private int channelIndex;
   private String bluetoothText;
   private int bluetoothTimeout;
   private ArrayValue bluetoothBuffer;
   private int tcpIndex;
   private String hostName;
   private int portNumber;
   private char instanceChar;
   private int connectTimeout;

   private int bufferSize;
   private String instanceLabel;
   private int dataTimeout;
   private ArrayValue dataExpression;
   private int ftpIndex;
   private String ftpHost;
   private int ftpPort;

   private String ftpUser;
   private final Handler handler = new Handler();

   @SuppressLint({"InflateParams"})
   final class FileListAdapter extends ArrayAdapter<String> {
      private String[] items;

      public FileListAdapter(Context context, int resource, int textViewResourceId, String[] items) {
         super(context, resource, textViewResourceId, items);
         this.items = items;
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
         View rowView = convertView;
         // A recycled row view is reused, so only a null convertView is inflated.
         if (convertView == null) {
            rowView = ((LayoutInflater)Run.this.getSystemService("layout_inflater")).inflate(R.layout.listrowfile, null);
         }

         TextView nameView = (TextView)rowView.findViewById(R.id.tvFileName);
         nameView.setText(this.items[position]);
         nameView.setTextSize(20.0F);
         // Gravity 17 is Gravity.CENTER, and -16711936 is 0xFF00FF00, opaque green.
         nameView.setGravity(17);
         nameView.setTextColor(-16711936);
         return rowView;
      }
   }

   final class Bounds {
      int kind;
      int offsetY;
      double scaleX;
      double scaleY;

      Bounds(int kind, int offsetY, double scaleX, double scaleY) {
         this.kind = kind;
         this.offsetY = offsetY;
         this.scaleX = scaleX;
         this.scaleY = scaleY;
      }
   }

   private static void setViewport(double x, double y) {
      // Both targets must be set. X is passed through applyScale, while y is passed through
      // unscaleDouble.
      if (display != null && fourthArgument != null) {
         display.setCurrentDouble(applyScale(x));
         fourthArgument.setCurrentDouble(unscaleDouble(y));
      }

   }

   private void insertSourceLine(int messageId, int lineIndex, String detail) {
      // A line index past the end is clamped to the last line. An index of -1 skips the source
      // lookup entirely.
      if (lineIndex >= lineCount) {
         lineIndex = lineCount - 1;
      }

      String message = new String(resources.getString(messageId));
      if (lineIndex != -1) {
         if (baseDir != null && PathHelper.getExtension(baseDir).equalsIgnoreCase("bas") && PathHelper.isFile(baseDir)) {
            // The parse state is reset before findLabelLine scans the file.
            resetParseState();
            if (findLabelLine(baseDir, lineIndex, 0) == -1) {
               message = message + lineSeparator + lineSeparator + emptyString;
            }
         } else if ((baseDir = PathHelper.combinePath(baseDir3, PathHelper.removeExtension(currentFileName) + ".bas")) != null
               && PathHelper.getExtension(baseDir).equalsIgnoreCase("bas") && PathHelper.isFile(baseDir)) {
            // Falls back to the .bas file named after the current file
            resetParseState();
            if (findLabelLine(baseDir, lineIndex, 0) == -1) {
               message = message + lineSeparator + lineSeparator + emptyString;
            }
         }
      }

      if (detail != null) {
         message = message + lineSeparator + lineSeparator + detail;
      }

      showErrorDialog(message);
   }

   public static boolean isStopped() {
      // Any non-zero error code means execution should stop. Parsing helpers check this after each
      // argument.
      return errorCode != 0;
   }

   private static boolean isDigit(char c) {
      return c >= '0' && c <= '9';
   }

   static boolean postUiUpdate(Run run, UiObject object, ArrayRef target) {
      // Nothing is posted unless the UI is ready, both arguments are non-null, a variable store
      // exists and a program is running. A false return tells the caller the update was not
      // queued.
      if (run.isUiReady() && object != null && target != null && variableStore != null && running) {
         // The handler was created with the Activity, so the task runs on that thread's looper,
         // not the caller's.
         run.handler.post(new UiUpdateTask(run, object, target));
         return true;
      } else {
         return false;
      }
   }

   static boolean postUiIndexedUpdate(Run run, UiObject object, ArrayRef target, int index) {
      if (run.isUiReady() && object != null && target != null && variableStore != null && running) {
         run.handler.post(new UiIndexedUpdateTask(run, object, target, index));
         return true;
      } else {
         return false;
      }
   }

   private static boolean isRemStatement(String text, int index) {
      // At least three characters must remain from index. The keyword is matched without regard to
      // case. It counts only when it is not followed by an identifier character: "REMX" does not
      // match, while "REM" at the end of the text does.
      if (index + 2 >= text.length()) {
         return false;
      } else if (text.regionMatches(true, index, "REM", 0, 3)) {
         index += 3;
         if (index < text.length()) {
            return !isIdentChar(text.charAt(index));
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   private static boolean flushPendingOutput(String first, String second, String third) {
      // The targets are filled in order and each is cleared once written, so a value is delivered
      // to a target only once. Filling stops at the first null target. True is returned only when
      // all three were set.
      if (browserArg1 == null) {
         return false;
      } else {
         browserArg1.setCurrentString(first);
         browserArg1 = null;
         if (browserArg2 == null) {
            return false;
         } else {
            browserArg2.setCurrentString(second);
            browserArg2 = null;
            if (browserArg3 == null) {
               return false;
            } else {
               browserArg3.setCurrentString(third);
               browserArg3 = null;
               return true;
            }
         }
      }
   }

   private boolean parseArraySubscripts(ArrayValue array) {
      if (array == null) {
         // A null array is reported as an out-of-memory error, not as a subscript error.
         setErrorCode(R.string.error_out_of_memory_variable, (String)null);
         return false;
      } else {
         // The element count is used as the number of subscripts to read. Each subscript except
         // the last must be followed by token 44.
         int dimensionCount = array.getElementCount();

         for(int dimension = 0; dimension < dimensionCount; ++dimension) {
            if (!array.setDimensionIndex(dimension, toInt(parseOr()))) {
               return false;
            }

            if (isStopped()) {
               return false;
            }

            if (dimension < dimensionCount - 1) {
               if (currentToken != 44) {
                  setErrorCode(R.string.ERR_SUBARRAY_HASMOREDIMS, (String)null);
                  return false;
               }

               expectToken(44);
            }
         }

         // After the expected number of subscripts, token 41 must follow. Any other token is
         // reported as ERR_SUBARRAY_HASLESSDIMS.
         if (currentToken == 41) {
            expectToken(41);
            return !isStopped();
         } else {
            setErrorCode(R.string.ERR_SUBARRAY_HASLESSDIMS, (String)null);
            return false;
         }
      }
   }

   private int setTextColorPercent() {
      expectToken(10112);
      double redPercent = parseOr();
      if (!(redPercent < 0.0D) && !(redPercent > 100.0D)) {
         // A percentage is scaled to a 0 to 255 channel and truncated by the int cast. For
         // example, 50 gives 127.5, which becomes 127, and 100 gives 255.
         double red = redPercent * 2.55D;
         expectToken(44);
         double greenPercent = parseOr();
         if (!(greenPercent < 0.0D) && !(greenPercent > 100.0D)) {
            double green = greenPercent * 2.55D;
            expectToken(44);
            double bluePercent = parseOr();
            if (!(bluePercent < 0.0D) && !(bluePercent > 100.0D)) {
               double blue = bluePercent * 2.55D;
               double alphaPercent;
               if (currentToken == 44) {
                  expectToken(44);
                  alphaPercent = parseOr();
                  if (alphaPercent < 0.0D || alphaPercent > 100.0D) {
                     setErrorCode(R.string.ERR_INVALIDTEXTCOLORVALUE, (String)null);
                     return -4;
                  }
               } else {
                  // With no fourth argument the colour is fully opaque: 100 percent scales to an
                  // alpha of 255.
                  alphaPercent = 100.0D;
               }

               textColor = Color.argb((int)(alphaPercent * 2.55D), (int)red, (int)green, (int)blue);
               // The new colour reaches the output view only when isBusy() is false. Otherwise it
               // is only stored in textColor.
               if (!isBusy()) {
                  outputView.setTextColor(textColor);
               }

               return -2;
            }
         }
      }

      setErrorCode(R.string.ERR_INVALIDTEXTCOLORVALUE, (String)null);
      return -4;
   }

   private int setBackgroundColorPercent() {
      expectToken(10113);
      double redPercent = parseOr();
      if (!(redPercent < 0.0D) && !(redPercent > 100.0D)) {
         double red = redPercent * 2.55D;
         expectToken(44);
         double greenPercent = parseOr();
         if (!(greenPercent < 0.0D) && !(greenPercent > 100.0D)) {
            double green = greenPercent * 2.55D;
            expectToken(44);
            double bluePercent = parseOr();
            if (!(bluePercent < 0.0D) && !(bluePercent > 100.0D)) {
               double blue = bluePercent * 2.55D;
               double alphaPercent;
               if (currentToken == 44) {
                  expectToken(44);
                  alphaPercent = parseOr();
                  if (!(alphaPercent < 0.0D) && !(alphaPercent > 100.0D)) {
                     // Unlike the text colour setters, the background setters only store the
                     // colour and do not touch any view.
                     backgroundColor = Color.argb((int)(alphaPercent * 2.55D), (int)red, (int)green, (int)blue);
                     return -2;
                  }
               } else {
                  alphaPercent = 100.0D;
                  backgroundColor = Color.argb((int)(alphaPercent * 2.55D), (int)red, (int)green, (int)blue);
                  return -2;
               }
            }
         }
      }

      setErrorCode(R.string.ERR_INVALIDTEXTCOLORVALUE, (String)null);
      return -4;
   }

   private int setTextColorRgb() {
      expectToken(10114);
      double red = parseOr();
      if (!(red < 0.0D) && !(red > 255.0D)) {
         expectToken(44);
         double green = parseOr();
         if (!(green < 0.0D) && !(green > 255.0D)) {
            expectToken(44);
            double blue = parseOr();
            if (!(blue < 0.0D) && !(blue > 255.0D)) {
               double alpha;
               if (currentToken == 44) {
                  expectToken(44);
                  alpha = parseOr();
                  if (alpha < 0.0D || alpha > 255.0D) {
                     setErrorCode(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, (String)null);
                     return -4;
                  }
               } else {
                  // Alpha defaults to 255 (opaque) when only three components are given. Every
                  // component must lie in 0 to 255 inclusive.
                  alpha = 255.0D;
               }

               textColor = Color.argb((int)alpha, (int)red, (int)green, (int)blue);
               if (!isBusy()) {
                  outputView.setTextColor(textColor);
               }

               return -2;
            }
         }
      }

      setErrorCode(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, (String)null);
      return -4;
   }

   private int setBackgroundColorRgb() {
      expectToken(10115);
      double red = parseOr();
      if (!(red < 0.0D) && !(red > 255.0D)) {
         expectToken(44);
         double green = parseOr();
         if (!(green < 0.0D) && !(green > 255.0D)) {
            expectToken(44);
            double blue = parseOr();
            if (!(blue < 0.0D) && !(blue > 255.0D)) {
               double alpha;
               if (currentToken != 44) {
                  alpha = 255.0D;
                  backgroundColor = Color.argb((int)alpha, (int)red, (int)green, (int)blue);
                  return -2;
               } else {
                  expectToken(44);
                  alpha = parseOr();
                  if (!(alpha < 0.0D) && !(alpha > 255.0D)) {
                     backgroundColor = Color.argb((int)alpha, (int)red, (int)green, (int)blue);
                     return -2;
                  }
               }
            }
         }
      }

      setErrorCode(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, (String)null);
      return -4;
   }

   private int setOrientation() {
      expectToken(10116);
      int value = toInt(parseOr());
      if (value >= 0 && value <= 4) {
         // Values above 2 are mapped down on API levels below 9
         if (Build.VERSION.SDK_INT < 9 && value > 2) {
            value -= 2;
         }

         orientation = value;
         delayMillis = 250L;
         return -3;
      } else {
         setErrorCode(R.string.ERR_INVALIDORIENTATIONVALUE, (String)null);
         return -4;
      }
   }

   private int setBigFixDecimals() {
      expectToken(10006);
      // The setting is reset to -1 before the argument is read, so calling with no argument
      // restores -1. If the argument is rejected, the reset still stays in effect.
      BigFix.setDecimals(-1);
      if (currentToken != 10001) {
         int decimals = toInt(parseOr());
         if (decimals < -1) {
            setErrorCode(R.string.ERR_ILLEGALBIGFIXDECIMAL, (String)null);
            return -4;
         }

         BigFix.setDecimals(decimals);
      }

      boolean forceEnable = false;
      // The force flag is cleared on every call, even when no second argument is given. Only 0 or
      // 1 is accepted, and any other value leaves the flag false.
      BigFix.setForceEnable(false);
      if (currentToken != 44) {
         return -2;
      } else {
         expectToken(44);
         int flag = toInt(parseOr());
         if (flag == 0) {
            BigFix.setForceEnable(forceEnable);
            return -2;
         } else {
            forceEnable = true;
            if (flag != 1) {
               setErrorCode(R.string.ERR_ILLEGALFORCEENFLAG, (String)null);
               return -4;
            } else {
               BigFix.setForceEnable(forceEnable);
               return -2;
            }
         }
      }
   }

   private int setBigFixPadDigits() {
      expectToken(10007);
      // An omitted argument resets the setting to -1, and -1 is itself an accepted value. Anything
      // below -1 is an error and leaves the setting at -1.
      BigFix.setPadDigits(-1);
      if (currentToken != 10001) {
         int padDigits = toInt(parseOr());
         if (padDigits < -1) {
            setErrorCode(R.string.ERR_ILLEGALBIGPADDIGITS, (String)null);
            return -4;
         }

         BigFix.setPadDigits(padDigits);
      }

      return -2;
   }

   private int setBigFixMaxDigits() {
      expectToken(10008);
      // An omitted argument restores 50. Zero is accepted, and a negative value is an error that
      // leaves the setting at 50.
      BigFix.setMaxDigits(50);
      if (currentToken != 10001) {
         int maxDigits = toInt(parseOr());
         if (maxDigits < 0) {
            setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, (String)null);
            return -4;
         }

         BigFix.setMaxDigits(maxDigits);
      }

      return -2;
   }

   private double bigFixIsValid() {
      double result = 0.0D;
      expectToken(20035);
      expectToken(40);
      String number = readStringExpr();
      expectToken(41);
      // This function never checks isStopped. After a failed argument it still returns 0 or 1 from
      // the text that was read.
      if (BigFix.isValid(number)) {
         result = 1.0D;
      }

      return result;
   }

   private String bigFixAdd() {
      expectToken(30019);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      // All arguments are parsed before this check, so the token stream stays positioned past the
      // closing token even when an argument failed. Nothing is computed from a failed argument.
      // The result is then an empty string.
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.add(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixSubtract() {
      expectToken(30020);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.subtract(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixMultiply() {
      expectToken(30021);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.multiply(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixDivide() {
      expectToken(30022);
      expectToken(40);
      String dividend = readStringExpr();
      expectToken(44);
      String divisor = readStringExpr();
      int digits = BigFix.getPadDigits();
      if (currentToken == 44) {
         expectToken(44);
         digits = toInt(parseOr());
      }

      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            // The digit count defaults to the current pad setting. setBigFixPadDigits resets that
            // setting to -1 when called with no argument, so a two-argument call then fails here
            // with ERR_ILLEGALBIGMAXDIGITS.
            if (digits >= 0) {
               if (BigFix.isZero(divisor)) {
                  setErrorCode(R.string.ERR_DIVIDEBYZERO, (String)null);
                  return "";
               }

               return BigFix.divide(dividend, divisor, digits);
            }
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }

         setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, (String)null);
         return "";
      }
   }

   /**
    * Dividing by zero is checked only after the digit count is accepted, so a negative count
    * reports the digit error even when the divisor is zero. Because isZero runs inside the try, a
    * malformed divisor raises the numeric-format error instead.
    */
   private StringArray bigFixDivideToArray() {
      expectToken(45007);
      expectToken(40);
      String dividend = readStringExpr();
      expectToken(44);
      String divisor = readStringExpr();
      int digits = BigFix.getPadDigits();
      if (currentToken == 44) {
         expectToken(44);
         digits = toInt(parseOr());
      }

      expectToken(41);
      if (isStopped()) {
         return null;
      } else {
         try {
            if (digits >= 0) {
               // The result always has two elements, and its values are replaced by whatever
               // BigFix.divideToArray returns. Null is returned on every error path.
               StringArray result = new StringArray(false, new int[]{2});
               if (BigFix.isZero(divisor)) {
                  setErrorCode(R.string.ERR_DIVIDEBYZERO, (String)null);
                  return null;
               }

               result.values = BigFix.divideToArray(dividend, divisor, digits);
               return result;
            }
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return null;
         }

         setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, (String)null);
         return null;
      }
   }

   private double bigFixCompare() {
      expectToken(20092);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return 0.0D;
      } else {
         try {
            return (double)BigFix.compare(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return 0.0D;
         }
      }
   }

   private String bigFixModulo() {
      expectToken(30023);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.modulo(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixGcd() {
      expectToken(30024);
      expectToken(40);
      String left = readStringExpr();
      expectToken(44);
      String right = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.gcd(left, right);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private double bigFixDigitCount() {
      expectToken(20093);
      expectToken(40);
      String number = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return 0.0D;
      } else {
         try {
            return (double)BigFix.digitCount(number);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return 0.0D;
         }
      }
   }

   private String bigFixRound() {
      expectToken(30025);
      expectToken(40);
      String number = readStringExpr();
      expectToken(44);
      int digits = toInt(parseOr());
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.round(number, digits);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixTruncate() {
      expectToken(30026);
      expectToken(40);
      String number = readStringExpr();
      expectToken(44);
      int digits = toInt(parseOr());
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.truncate(number, digits);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixSqrt() {
      expectToken(30027);
      expectToken(40);
      String number = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.sqrt(number);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixShiftLeft() {
      expectToken(30028);
      expectToken(40);
      String number = readStringExpr();
      expectToken(44);
      int places = toInt(parseOr());
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.shiftLeft(number, places);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixPow() {
      expectToken(30029);
      expectToken(40);
      String number = readStringExpr();
      expectToken(44);
      int exponent = toInt(parseOr());
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            // The exponent must lie in 0 to 999999999. A value outside that range is reported as
            // ERR_ILLEGALBIGPOWER, not as a format error.
            if (exponent >= 0 && exponent <= 999999999) {
               return BigFix.pow(number, exponent);
            }
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }

         setErrorCode(R.string.ERR_ILLEGALBIGPOWER, (String)null);
         return "";
      }
   }

   private String bigFixNewtonRoot() {
      expectToken(30030);
      expectToken(40);
      String number = readStringExpr();
      int digits = BigFix.getPadDigits();
      // The optional third argument can only follow a second one. Its default is 50, and any value
      // below 10 is rejected.
      int iterations = 50;
      if (currentToken == 44) {
         expectToken(44);
         digits = toInt(parseOr());
         if (currentToken == 44) {
            expectToken(44);
            iterations = toInt(parseOr());
         }
      }

      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            // The digit count is checked before the iteration count, so a call with both out of
            // range reports only the digit error.
            if (digits < 0) {
               setErrorCode(R.string.ERR_ILLEGALBIGMAXDIGITS, (String)null);
               return "";
            }

            if (iterations < 10) {
               setErrorCode(R.string.ERR_ILLEGALBIGMAXITERATIONS, (String)null);
               return "";
            }

            return BigFix.newtonRoot(number, digits);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }

   private String bigFixFactorial() {
      expectToken(30031);
      expectToken(40);
      String number = readStringExpr();
      expectToken(41);
      if (isStopped()) {
         return "";
      } else {
         try {
            return BigFix.factorial(number);
         } catch (NumberFormatException e) {
            setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, (String)null);
            return "";
         }
      }
   }
}
