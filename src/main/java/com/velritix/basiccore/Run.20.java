package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.sprite.Sprite;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
  public static Random random;

  private static String sourceText;
  private static String currentPath;
  private static String baseDir2;
  private static String rootDir = "";
  private static String currentDir = "";

  private static SqliteStore[] databases;

  static Bundle extras = null;

  private static int currentToken = 0;

  private static ScriptNode firstArgument = null;


  private static ScriptNode display = null;

  private static final int grayColor = Color.argb(255, 180, 180, 180);
  private static int textColor = whiteColor;
  private static String pendingText = null;

  int mode = 0;

  @SuppressLint("InflateParams")
  final class TextListAdapter extends ArrayAdapter<String> {
    private String[] items;

    public TextListAdapter(final Context c, int res, int tvres, String[] strings) {
      super(c, res, tvres, strings);
      items = strings;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      View itemLayout = convertView;
      // Recycled rows are restyled on every call, so a reused view never keeps the settings of an
      // earlier text size, typeface, gravity or color.
      if (convertView == null) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayout = li.inflate(R.layout.listrow, null);
      }
      TextView text = ((TextView) itemLayout.findViewById(R.id.tvListText));
      text.setText(items[position]);
      text.setTextSize(textSize);
      text.setTypeface(textTypeface);
      text.setGravity(textGravity);
      text.setTextColor(textColor);
      return itemLayout;
    }

  }

  @SuppressLint("InflateParams")
  final class FileListAdapter extends ArrayAdapter<String> {
    private String[] items;

    public FileListAdapter(final Context c, int res, int tvres, String[] strings) {
      super(c, res, tvres, strings);
      items = strings;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      View itemLayout = convertView;
      if (convertView == null) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayout = li.inflate(R.layout.listrowfile, null);
      }
      TextView text = ((TextView) itemLayout.findViewById(R.id.tvFileName));
      text.setText(items[position]);
      text.setTextSize(20.0f);
      text.setGravity(Gravity.CENTER);
      text.setTextColor(Color.GREEN);
      return itemLayout;
    }
  }

  // Return codes: -2 done, -3 waiting for a background thread, -4 error.
  private int setPenPosition() {
    expectToken(10304);
    ValueNode spriteValue = getTypedObject(18);
    // A failed sprite argument returns -4. A failed direction returns -2, and the sprite is never
    // cast or touched in either case.
    if (isStopped())
      return -4;

    expectToken(44);
    final float direction = (float) parseAdditive();
    if (isStopped())
      return -2;

    final Sprite sprite = (Sprite) spriteValue.value;

    if (currentToken == 44) {
      expectToken(44);
      // The argument is scaled by 1e-3, so 500 becomes 0.5. The target is relative to the current
      // rotation, while the form without a speed rotates by direction at once.
      final float speed = (float) parseAdditive() * 1e-3f;
      sprite.rotateTo(sprite.rotation + direction, speed);
    } else {
      sprite.rotateBy(direction);
    }
    return -2;
  }

  private int drawTextAt() {
    expectToken(10308);
    ValueNode spriteValue = getTypedObject(18);
    expectToken(44);
    if (isStopped())
      return -4;

    // Token 1022 in place of the speed resets the spin instead of setting one.
    if (currentToken == 1022) {
      expectToken(1022);
      ((Sprite)spriteValue.value).resetSpin();
      return -2;
    }

    float spinsPerSecond = (float) parseAdditive();
    // When the time argument is omitted, 0 is passed to spin.
    int time = 0;
    if (currentToken == 44) {
      expectToken(44);
      time = toInt(parseAdditive());
    }
    if (!isStopped()) {
      final Sprite sprite = (Sprite) spriteValue.value;
      sprite.spin(spinsPerSecond, time);
    }

    return -2;
  }

  /**
   * Arguments: sprite, red, green, blue and alpha in percent, time.
   */
  private int drawShape() {
    expectToken(10309);
    ValueNode spriteValue = getTypedObject(18);
    expectToken(44);

    // The reset form is taken only while the interpreter is not stopped.
    if ((currentToken == 1022) && (!isStopped())) {
      expectToken(1022);
      ((Sprite)spriteValue.value).resetColor();
      return -2;
    }

    float red = (float) parseAdditive();
    expectToken(44);
    float green = (float) parseAdditive();
    expectToken(44);
    float blue = (float) parseAdditive();
    expectToken(44);
    float alpha = (float) parseAdditive();
    expectToken(44);
    long time = toLongChecked(parseAdditive());
    if (!isStopped()) {
      final Sprite sprite = (Sprite) spriteValue.value;
      // Each component is given in percent and scaled to 0..1, so 50 becomes 0.5.
      sprite.animateColor(red * 1e-2f, green * 1e-2f, blue * 1e-2f, alpha * 1e-2f, time);
    }
    return -2;
  }

  /**
   * Arguments: sprite, x, y, time.
   */
  private int drawEllipse2() {
    expectToken(10331);
    ValueNode spriteVar = getTypedObject(18);
    expectToken(44);

    if ((currentToken == 1022) && (!isStopped())) {
      expectToken(1022);
      ((Sprite) spriteVar.value).resetMove();
      return -2;
    }

    float x = (float) parseAdditive();
    expectToken(44);
    float y = (float) parseAdditive();
    expectToken(44);
    long time = toLongChecked(parseAdditive());
    if (!isStopped()) {
      ((Sprite) spriteVar.value).animateMove(x, y, time);
    }
    return -2;
  }

  /**
   *
   * @param number number to calculate its factorial
   * @return factorial of a number
   */
  private static double factorial(double number) {
    // clamp the argument to 1000
    if (number > 1000)
      number = 1000;
    // Values of 0 or less yield 1. A fractional argument stops at the last whole step, so 4.5
    // gives 24. Above 170 the product exceeds the double range and becomes Infinity.
    double result = 1;
    for (double i = 1; i <= number; i++) {
      result *= i; // cumulative multiplier
    }
    return result;
  }

  /**
   * Parses a number. If the input string is not a valid number, 0 is returned.
   *
   * @param numberString the number to parse.
   * @return the parsed number.
   */
  private static double parseNumber(String numberString) {
    try {
      return Double.parseDouble(numberString);
    } catch (NumberFormatException ignored) {
    }

    // Retry with the comma taken as the decimal separator.
    numberString = numberString.replace(',', '.');

    try {
      return Double.parseDouble(numberString);
    } catch (NumberFormatException exception) {
      // All attempts to parse the number have failed.
      return 0;
    }
  }

  private static void expectToken(int token) {
    if (currentToken != token) {
      // Running into token 10001 reports that more input was needed, rather than an unexpected
      // token.
      final int errorCode = currentToken == 10001 ? R.string.ERR_SYNTAXNEEDMORE : R.string.ERR_SYNTAXUNEXPECTED;
      setErrorCode(errorCode, null);
    } else {
      // Only a matching token is consumed. After reading the next token, any escaped line
      // continuation is skipped by advancing lines until hasEscape() is false. A mismatch leaves
      // currentToken unchanged.
      while (true) {
        currentToken = readChar();
        if (!hasEscape()) {
          return;
        }
        advanceLine();
      }
    }
  }

  private double fileSize() {
    expectToken(20112);
    expectToken(40);
    String fileName = readStringExpr();
    expectToken(41);
    // A failed argument yields 0 without touching the file system. The name is resolved against
    // rootDir and currentDir.
    if (isStopped())
      return 0;
    String filePath = PathHelper.normalizePath(rootDir + "/" + currentDir + "/" + fileName);
    return PathHelper.getFileSize(filePath);
  }

  private double fileModifiedTime() {
    expectToken(20113);
    expectToken(40);
    String fileName = readStringExpr();
    expectToken(41);
    if (isStopped())
      return 0;
    String filePath = PathHelper.normalizePath(rootDir + "/" + currentDir + "/" + fileName);
    return PathHelper.getModifiedTime(filePath);
  }

  private double setFileTime() {
    expectToken(20114);
    expectToken(40);
    String fileName = readStringExpr();
    expectToken(44);
    long time = toLongChecked(parseOr());
    expectToken(41);
    if (isStopped())
      return 0;
    String filePath = PathHelper.normalizePath(rootDir + "/" + currentDir + "/" + fileName);
    // Returns 1 when the time was set and 0 otherwise.
    return PathHelper.setModifiedTime(filePath, time) ? 1 : 0;
  }

  /**
   * Copies a file: <string-expr>,<string-expr>
   * @return The return code for the interpreter.
   */
  private int copyFile() {
    expectToken(10041);
    String sourceFileName = readStringExpr();
    expectToken(44);
    String destinationFileName = readStringExpr();
    // Names are validated before the stop check, so an invalid name reports its own error even if
    // an earlier argument failed.
    if (!isValidFileName(sourceFileName) || !isValidFileName(destinationFileName)) {
      setErrorCode(R.string.ERR_INVALIDFILENAME, null);
      return -4;
    }
    if (!isStopped()) {
      int errorCode = PathHelper.copyPath(rootDir + "/" + currentDir + "/" + sourceFileName, rootDir + "/" + currentDir + "/" + destinationFileName);
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /** Deletes a file: <string-expr> */
  private int deleteFile() {
    expectToken(10042);
    String targetFileName = readStringExpr();
    if (!isValidFileName(targetFileName)) {
      setErrorCode(R.string.ERR_INVALIDFILENAME, null);
      return -4;
    }
    if (!isStopped()) {
      int errorCode = PathHelper.deletePath(rootDir + "/" + currentDir + "/" + targetFileName);
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /** Renames a file: <string-expr>,<string-expr> */
  private int renameFile() {
    expectToken(10043);
    String sourceFileName = readStringExpr();
    expectToken(44);
    String destinationFileName = readStringExpr();
    if (!isValidFileName(sourceFileName) || !isValidFileName(destinationFileName)) {
      setErrorCode(R.string.ERR_INVALIDFILENAME, null);
      return -4;
    }
    if (!isStopped()) {
      int errorCode = PathHelper.renamePath(rootDir + "/" + currentDir + "/" + sourceFileName, rootDir + "/" + currentDir + "/" + destinationFileName);
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /** Creates a directory: <string-expr> */
  private int makeDirectory() {
    expectToken(10044);
    String directoryName = readStringExpr();
    if (!isValidFileName(directoryName)) {
      setErrorCode(R.string.ERR_INVALIDDIRNAME, null);
      return -4;
    }
    if (!isStopped()) {
      int errorCode = PathHelper.createDirectory(rootDir + "/" + currentDir + "/" + directoryName);
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /** Removes a directory: <string-expr> */
  private int removeDirectory() {
    expectToken(10045);
    String directoryName = readStringExpr();
    // An empty name is rejected here so that the current directory itself is never targeted for
    // removal.
    if (!isValidFileName(directoryName) || directoryName.length() <= 0) {
      setErrorCode(R.string.ERR_INVALIDDIRNAME, null);
      return -4;
    }
    if (!isStopped()) {
      int errorCode = PathHelper.deleteDirectory(rootDir + "/" + currentDir + "/" + directoryName);
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /** Changes the current directory: <string-expr> */
  private int changeDirectory() {
    expectToken(10046);
    String newDirectoryName = readStringExpr();
    if (!isStopped()) {
      String targetDirName = PathHelper.normalizePath(newDirectoryName);
      // "/" means the root, which is stored as an empty currentDir. A trailing slash is trimmed,
      // so "a/b/" becomes "a/b".
      targetDirName = targetDirName.equals("/") ? "" : targetDirName;
      targetDirName = targetDirName.endsWith("/") ? targetDirName.substring(0, targetDirName.length() - 1) : targetDirName;
      // An empty name skips the name check and selects the root.
      int errorCode = targetDirName.length() <= 0 || isValidFileName(targetDirName) ? 0 : R.string.ERR_INVALIDDIRNAME;
      if (errorCode == 0) {
        // currentDir is updated only after the target is confirmed to be a directory. On any error
        // it keeps its old value.
        errorCode = PathHelper.isDirectory(rootDir + "/" + currentDir + "/" + targetDirName) ? 0 : R.string.ERR_FILENOTDIRECTORY;
        if (errorCode == 0)
          currentDir = targetDirName;
      }
      if (errorCode != 0) {
        setErrorCode(errorCode, null);
        return -4;
      }
    }
    return -2;
  }

  /**
   * Sets the root directory and resets the current directory. */
  private int setRootDirectory() {
    expectToken(10047);
    int errorCode;
    switch (currentToken) {
      case 1022: {
        expectToken(1022);
        rootDir = sourceText;
      } break;
      case 10012: {
        expectToken(10012);
        // The base directory can be chosen only when the setting allows it or the activity was
        // started with extras.
        if (Settings.isRootDirEnabled(getBaseContext()) || extras!= null) {
          rootDir = baseDir2;
        } else {
          errorCode = R.string.ERR_ROOTDIRNOTENABLED;
          setErrorCode(errorCode, null);
        }
      } break;
      default: {
        errorCode = R.string.ERR_INVALIDROOTDIRCMD;
        setErrorCode(errorCode, null);
      }
    }
    // currentDir is cleared on every path, including the error branches, and the method always
    // returns -2.
    currentDir = "";
    return -2;
  }

  private String fileName;
  private StringArray argArray;
  private String pendingArgs;

  /***
   * Zips the files listed in a one-dimensional array: <string-expr>,<array-expr>
   * @return The return code for the interpreter.
   */
  private int zipFolder() {
    expectToken(10048);
    fileName = PathHelper.normalizePath(Run.rootDir + "/" + Run.currentDir + "/" + readStringExpr());
    expectToken(44);
    argArray = parseExpression();
    if (argArray == null)
      return -4;
    if (argArray.rank != 1) {
      setErrorCode(R.string.ERR_NOTONEDIMENSIONAL, null);
      return -4;
    }
    if (!isStopped()) {
      // fileName and argArray are fields because the worker thread reads them after this method
      // has returned. Returning -3 tells the interpreter to wait, and scheduleScroll runs whether
      // the zip succeeded or failed.
      new Thread(new Runnable () {
        @Override
        public final void run() {
          try {
            com.velritix.basiccore.ZipUtils.createZip(fileName, rootDir + "/" + currentDir, argArray.toStringArray());
          } catch (Exception exc) {
            setErrorCode(R.string.ERR_ZIPCREATEERROR, exc.getMessage());
          }
          scheduleScroll();
        }
      }).start();
      return -3;// running in another thread
    }
    return -4;
  }

  /***
   * Extracts a zip file: <string-expr>[,<path-expr>]
   * - the path must be an existing directory
   * - if no path specified, extracts to the current directory
   * @return The return code for the interpreter.
   */
  private int unzipFile() {
    expectToken(10049);
    fileName = PathHelper.normalizePath(Run.rootDir + "/" + Run.currentDir + "/" + readStringExpr());
    // Without a second argument, files are extracted into the current directory. The archive must
    // exist and the destination must be a directory before the thread starts.
    pendingArgs = Run.rootDir + "/" + Run.currentDir;
    if (currentToken == 44) {
      expectToken(44);
      pendingArgs = PathHelper.normalizePath(Run.rootDir + "/" + Run.currentDir + "/" + readStringExpr());
    }
    if (!isStopped()) {
      int errorCode;
      if (!PathHelper.exists(fileName))
        errorCode = R.string.ERR_ZIPNOEXIST;
      else if (!PathHelper.isDirectory(pendingArgs))
        errorCode = R.string.ERR_ZIPBADPATH;
      else {
        new Thread(new Runnable () {
          @Override
          public final void run() {
            try {
              com.velritix.basiccore.ZipUtils.extractZip(fileName, pendingArgs);
            } catch (Exception exc) {
              setErrorCode(R.string.ERR_UNZIPERROR, exc.getMessage());
            }
            scheduleScroll();
          }
        }).start();
        return -3;// running in another thread
      }
      setErrorCode(errorCode, null);
      return -4;
    }
    return -2;
  }

  /** Opens a database: <integer-expr>,<string-expr> */
  private int openDatabase() {
    expectToken(10050);
    // Scripts number databases 1 to 10, which map to slots 0 to 9 of databases.
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    if (isStopped())
      return -2;
    expectToken(44);
    String dbname = readStringExpr();
    if (!isValidFileName(dbname)) {
      setErrorCode(R.string.ERR_INVALIDFILENAME, null);
      return -4;
    }
    dbname = rootDir + "/" + currentDir + "/" + dbname;
    if (!isStopped()) {
      int code = loadArgument(dbnumber, databases[dbnumber].open(dbname));  // open database
      // Foreign key enforcement is switched on only when opening produced code 0.
      if (code == 0)
        code = loadArgument(dbnumber, databases[dbnumber].execute("PRAGMA foreign_keys=ON;"));
      return code;
    }
    return -2;
  }

  /** Closes a database: <integer-expr> */
  private int closeDatabase() {
    expectToken(10051);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    if (!isStopped()) {
      return loadArgument(dbnumber, databases[dbnumber].close());  // close database
    }
    return -2;
  }

  /** Executes an SQL statement: <integer-expr>,<string-expr> */
  private int executeSql() {
    expectToken(10052);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    if (isStopped())
      return -2;
    expectToken(44);
    String sqlString = readStringExpr();
    if (isStopped())
      return -2;
    return loadArgument(dbnumber, databases[dbnumber].execute(sqlString));  // execute statement
  }

  /** <integer-expr>,<string-expr> [,<string-expr>] ...*/
  private int queryDatabase() {
    expectToken(10053);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    ArrayList<String> columnNames = new ArrayList<>();
    String columnName;
    while (true) {
      if (currentToken != 44 || isStopped())
        break;
      expectToken(44);
      columnName = readStringExpr();
      if (columnName.length() <= 0) {
        setErrorCode(R.string.ERR_SQLNULLCOLUMN, null);
        return -4;
      }
      columnNames.add(columnName);
    }
    // At least one column name is required. An empty name anywhere aborts with the null-column
    // error.
    if (columnNames.size() <= 0) {
      setErrorCode(R.string.ERR_SQLNULLCOLUMN, null);
      return -4;
    }
    if (!isStopped())
      return loadArgument(dbnumber, databases[dbnumber].createTable (table, columnNames));
    return -2;
  }

  /** <integer-expr>,<string-expr>,<array-expr>*/
  private int queryWithArray() {
    expectToken(10054);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    expectToken(44);
    StringArray columnArray = parseExpression();
    if (isStopped())
      return -2;

    // Rank 0 and rank 1 arrays are accepted. Only arrays with more than one dimension are
    // rejected.
    if (columnArray.rank > 1) {
      setErrorCode(R.string.ERR_SQLBADARRAY, null);
      return -4;
    }
    ArrayList<String> columnNames = new ArrayList<>();
    int index = 0;
    int stopLimit = columnArray.getLength();
    while(true) {
      if (index >= stopLimit)
        break;
      if (columnArray.getString(index++).length() <= 0) {
        setErrorCode(R.string.ERR_SQLNULLCOLUMN, null);
        return -4;
      }
      // getString(index++) has already advanced index, so index - 1 reads the same element again.
      columnNames.add(columnArray.getString(index -1));
    }
    return loadArgument(dbnumber, databases[dbnumber].createTable (table, columnNames));
  }

  /** <integer-expr>,<string-expr>,<string-expr>[,<string-expr>]*/
  private int queryWithSeparatedColumns() {
    expectToken(10055);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    expectToken(44);
    String columnList = readStringExpr();
    char columnSeparator = ',';// this is the default
    if (currentToken == 44) {
      expectToken(44);
      StringBuilder s = parseStringExpression(null);
      // Only the first character of the separator string is used. An empty string keeps the comma.
      if (s.length() > 0)
        columnSeparator = s.charAt(0);
    }
    if (isStopped())
      return -2;

    // For "a;b" with separator ";", count is 2 and the columns are "a" and "b". An empty field
    // aborts with the null-column error.
    int count = StringUtils.countFields(columnList, columnSeparator);
    if (count <= 0) {
      setErrorCode(R.string.ERR_SQLNOCOLUMNNAMES, null);
      return -4;
    }
    String cn;
    ArrayList<String> columnNames = new ArrayList<>();
    for (int index = 0; index < count; ++index) {
      cn = StringUtils.getField(columnList, index, columnSeparator);
      if (cn.length() <= 0) {
        setErrorCode(R.string.ERR_SQLNULLCOLUMN, null);
        return -4;
      }
      columnNames.add(cn);
    }
    return loadArgument(dbnumber, databases[dbnumber].createTable(table, columnNames));
  }

  /** <integer-expr>,<string-expr> */
  private int showTables() {
    expectToken(10056);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    if (!isStopped())
      return loadArgument(dbnumber, databases[dbnumber].dropTable(table));
    return -2;
  }

  /** <integer-expr>,<string-expr> [,<string-expr>,<string-expr>]... */
  private int insertRow() {
    expectToken(10057);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    ContentValues contentValue = new ContentValues();
    int errorCode;
    while(true) {
      // Arguments after the table come in column,value pairs. With no pairs, an empty
      // ContentValues is passed to insert.
      if (currentToken != 44 || isStopped())
        break;
      expectToken(44);
      String columnName = readStringExpr();
      if (columnName.length() <= 0) {
        errorCode = R.string.ERR_SQLNULLCOLUMN;
        setErrorCode(errorCode, null);
        return -4;
      }
      expectToken(44);
      contentValue.put(columnName, readStringExpr());
    }
    if (!isStopped())
      return loadArgument(dbnumber, databases[dbnumber].insert(table, contentValue));
    return -2;
  }

  /** <integer-expr>,<string-expr>,<array-expr>,<array-expr> */
  private int updateRows() {
    expectToken(10058);
    int dbnumber = toInt(parseOr()) - 1;
    if (dbnumber < 0 || dbnumber >= 10) {
      setErrorCode(R.string.ERR_INVALIDFILENUMBER, null);
      return -4;
    }
    expectToken(44);
    String table = readStringExpr();
    expectToken(44);
    StringArray columnArray = parseExpression();
    if (columnArray == null) {
      setErrorCode(R.string.ERR_SQLNULLCOLUMN, null);
      return -4;
    }
    int errorCode;
    if (columnArray.rank != 1) {
      errorCode = R.string.ERR_SQLINVALIDCOLUMNARRAY;
      setErrorCode(errorCode, null);
      return -4;
    }
    expectToken(44);
    StringArray valueArray = parseExpression();
    if (valueArray == null) {
      errorCode = R.string.ERR_SQLCOLUMNSNOMATCHVALUES;
      setErrorCode(errorCode, null);
      return -4;
    }
    if (isStopped())
      return -4;
    // This one ContentValues is reused for every row of a two-dimensional insert. That works
    // because every row puts a value for every column, overwriting the previous row's values.
    ContentValues contentValue = new ContentValues();
    int span = columnArray.getLength();
    String columnName;
    int index;
    // A one-dimensional value array is a single row and needs exactly one value per column. A
    // two-dimensional one holds several rows and needs dimensions[1] equal to the column count.
    if (valueArray.rank == 1) {
      if (span != valueArray.getLength()) {
        errorCode = R.string.ERR_SQLCOLUMNSNOMATCHVALUES;
        setErrorCode(errorCode, null);
        return -4;
      }
      index = 0;
      while (true) {
        if (index >= span) {
          // The single insert runs only after every column name has been checked. An empty name
          // breaks out of the loop to the null-column error below.
          return loadArgument(dbnumber, databases[dbnumber].insert (table, contentValue));
        }
        columnName = columnArray.getString(index);
        if (columnName.length() <= 0)
          break;
        contentValue.put(columnName, valueArray.getString(index));
        ++index;
      }
      errorCode = R.string.ERR_SQLNULLCOLUMN;
      setErrorCode(errorCode, null);
      return -4;
    }
    if (valueArray.rank != 2) {
      errorCode = R.string.ERR_SQLINVALIDDIMENSIONS;
      setErrorCode(errorCode, null);
      return -4;
    }
    int rowCount = valueArray.dimensions[0];
    if (span != valueArray.dimensions[1]) {
      errorCode = R.string.ERR_SQLCOLUMNSNOMATCHVALUES;
      setErrorCode(errorCode, null);
      return -4;
    }
    int row;
    // array value is in column major order
    for(row = 0; row < rowCount; ++row) {
      for(index = 0; index < span; ++index) {
        columnName = columnArray.getString(index);
        if (columnName.length() <= 0) {
          errorCode = R.string.ERR_SQLNULLCOLUMN;
          setErrorCode(errorCode, null);
          return -4;
        }
        // Values are stored column-major, so column index of a given row sits at index * rowCount
        // + row. With 3 rows and 2 columns, row 1 of column 1 is element 1 * 3 + 1 = 4.
        contentValue.put(columnName, valueArray.getString (index * rowCount + row));
      }
      // Each row is inserted on its own. The first failing insert stops the loop, and rows
      // inserted before it stay in the table.
      if ((errorCode = databases[dbnumber].insert (table, contentValue)) != 0) {
        return loadArgument(dbnumber, errorCode);
      }
    }
    return -2;
  }

}
