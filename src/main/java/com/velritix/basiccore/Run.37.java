package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Run extends Activity implements  SensorEventListener, LocationListener,
													   TextToSpeech.OnInitListener,
													   android.view.View.OnClickListener
{
	static Block[] blocks;
	private static List<Sensor> sensors;
	public static Random random;
	private static String sourceText;
	private static Handle[] handles;
	private static Channel[] channels;
	private static String pendingText = null;
	static BasicValue lastObject = null;
	static ValueStore variableStore = null;
	private static String rootDir = "";
	private static String currentDir = "";
	private static String currentFileName = null;
	private static String compiledFile = null;
	static Bundle extras = null;

	private static Frame[] programLines = null;
	private static int lineCount = 0;

	// Private properties
	private static int lineIndex = 0, position = 0, currentToken = 0;
	static int errorCode = 0, errorColumn = -1;
	static String errorMessage = null;
	private static int orientationMode = 0;
	static boolean running = false;
	private static final int grayColor =
		Color.argb(255, 180, 180, 180);
	private static boolean useRelativeScale = false;
	private static boolean cameraBusy = false;  
	private static Resources resources = null;
	private static int includeDepth = 0;

	private static String emptyString = "";

	private static String editFile = null;
	private static int editLine = 0;

	private static int defaultError = R.string.runtime_error;

	private long lineCounter = 1;

	final class FileListAdapter extends ArrayAdapter<String>
	{

		private String[] items;

		public FileListAdapter(Context context, int textViewResourceId,
				int textViewResId, String[] items)
		{

			super(context, textViewResourceId, textViewResId, items);
			this.items = items;
		}

		@SuppressLint("InflateParams")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{

			// Rows are reused, so text and style are set on every call and a recycled view never
			// shows old content.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listrowfile, null);
			}

			TextView tt = (TextView) convertView.findViewById(R.id.tvFileName);
			tt.setText(items[position]);

			tt.setTextSize(20);
			tt.setGravity(Gravity.CENTER);
			tt.setTextColor(Color.GREEN);

			return convertView;
		}

	}

	final class Bounds
	{
		int kind, offsetY;
		double scaleX, scaleY;


		Bounds(int kind, int offsetY, double scaleX, double scaleY)
		{
			this.kind = kind;
			this.offsetY = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	/**
	 * Does nothing while cameraBusy. Mode 0 locks portrait only when useRelativeScale is set.
	 * Modes outside 0 to 4 leave the request unchanged, and exceptions are ignored.
	 */
	@SuppressLint("InlinedApi")
	private void applyOrientation()
	{
		if (cameraBusy)
			return;

		try
		{
			switch (orientationMode)
			{
				case 0:
					if (useRelativeScale) 
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					else
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
					break;
				case 1:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 3:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case 4:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Requires a one-dimensional array; an optional second argument gives the delimiter, which
	 * defaults to ','. For example, elements "a", "b", "c" with "-" give "a-b-c". An array whose
	 * dimension is 0 gives an empty result.
	 */
	private StringBuilder joinArray()
	{
		expectToken(30065);
		expectToken('(');
		StringBuilder result = new StringBuilder();
		StringArray arg = parseExpression();
		if (arg == null)
			return result;
		if (arg.rank != 1)
		{
			setErrorCode(R.string.ERR_NOTONEDIMENSIONAL, null);
			return result;
		}
		char delimiter = ',';
		if (currentToken == ',')
		{
			expectToken(',');
			StringBuilder delimiterText = parseStringExpression(null);
			// The delimiter must be exactly one character, so both an empty string and a longer
			// string are errors.
			if (delimiterText.length() != 1)
			{
				setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, null);
				return result;
			}
			delimiter = 0 < delimiterText.length() ? delimiterText.charAt(0) : ',';
		}
		expectToken(')');
		if (isStopped())
			return result;
		int count = arg.dimensions[0];
		for (int i = 0; i < count; i++)
		{
			if (0 < i)
				result.append(delimiter);
			result.append(arg.getString(i));
		}
		return result;
	}

	// Sensors
	private static StringArray getSensorNames()
	{
		expectToken(45002);
		expectToken('(');
		expectToken(')');
		if (isStopped())
			return null;
		// With no sensor list, a one-element array is returned whose value is not set here.
		if (sensors == null)
		{
			int[] dim = { 1 };
			return new StringArray(false, dim);
		}
		int count = sensors.size();
		int[] dim = { count };
		StringArray result = new StringArray(false, dim);
		for (int i = 0; i < count; i++)
			result.values[i] = sensors.get(i).getName();
		return result;
	}

	private StringArray listDirectory()
	{
		expectToken(45003);
		expectToken('(');
		String path = "";
		// An argument is read only when currentToken passes isNumericFunctionCode.
		if (isNumericFunctionCode(currentToken))
			path = readStringExpr();
		expectToken(')');
		if (isStopped())
			return null;
		// With no argument the current directory is listed. Otherwise the name is taken relative
		// to it, so root "r", dir "d" and argument "x" give "r/d/x".
		if (path.length() <= 0)
			path = rootDir + "/" + currentDir;
		else
		{
			if (!isValidFileName(path))
			{
				setErrorCode(R.string.ERR_INVALIDDIRNAME, null);
				return null;
			}
			path = rootDir + "/" + currentDir + "/" + path;
		}
		String[] result = PathHelper.listFileNames(path);
		if (result == null)
		{
			setErrorCode(R.string.ERR_FILENOTDIRECTORY, null);
			return null;
		}
		int count = result.length;
		int[] dim = { count };
		StringArray res = new StringArray(false, dim);
		if (isStopped())
			return null;
		for (int i = 0; i < count; i++)
			res.values[i] = result[i];
		return res;
	}

	private StringArray listZipEntries()
	{
		expectToken(45015);
		expectToken('(');
		String name = readStringExpr();
		expectToken(')');
		if (isStopped())
			return null;
		if (!isValidFileName(name))
		{
			setErrorCode(R.string.ERR_INVALIDZIPNAME, null);
			return null;
		}
		ArrayList<String> result = ZipUtils.listEntries(rootDir + "/" + currentDir + "/" + name);
		// A null entry list still yields a one-element array whose value is not set here.
		int count = result == null ? 1 : result.size();
		int[] dim = { count };
		StringArray res = new StringArray(false, dim);
		if (isStopped())
			return null;
		if (result != null)
			for (int i = 0; i < count; i++)
				res.values[i] = result.get(i);

		return res;
	}

	private StringArray numberArrayToStrings()
	{
		expectToken(45008);
		expectToken('(');
		DoubleArray arg = parseAdditive2();
		if (arg == null)
			return null;
		expectToken(')');
		if (isStopped())
			return null;
		// The result keeps the source dimensions and is filled element by element in flat order.
		StringArray result = new StringArray(false, arg.getDimensions());
		if (isStopped())
			return null;
		int length = arg.getLength();
		for (int i = 0; i < length; i++)
			result.values[i] = formatNumber(arg.values[i]);
		return result;
	}

	private StringArray formatNumbers()
	{
		expectToken(45009);
		expectToken('(');
		DoubleArray arg = parseAdditive2();
		if (arg == null)
			return null;
		expectToken(',');
		String format = readStringExpr();
		expectToken(')');
		if (isStopped())
			return null;
		StringArray result = new StringArray(false, arg.getDimensions());
		if (isStopped())
			return null;
		DecimalFormat formatter;
		try
		{
			// The argument is a DecimalFormat pattern; for example, "0.00" turns 3.14159 into
			// "3.14". An invalid pattern reports the exception message.
			formatter = new DecimalFormat(format);
		}
		catch (IllegalArgumentException ex)
		{
			setErrorCode(R.string.ERR_INVALIDNUMERICFORMAT, ex.getMessage());
			return null;
		}
		int length = arg.getLength();
		for (int i = 0; i < length; i++)
			result.values[i] = formatter.format(arg.values[i]);
		return result;
	}

	// OBJECT
	private ValueNode getObjectValue()
	{
		int startLine = currentToken;
		int errorToShow;
		ArrayValue dest = new ArrayValue();
		// Arrays are handed to callSubroutine. Objects are returned only if initialised and, for a
		// Bitmap, not recycled.
		if (!prepareVariable(dest, true))
			errorToShow = R.string.ERR_NOSUCHVARIABLE;
		else if (dest.isArrayType())
			return callSubroutine((ArrayRef) dest.value, startLine);
		else if (dest.isObjectType())
		{
			ValueNode valueData = new ValueNode(dest.getTypeId(), dest.getObject());
			if (valueData.value == null)
				errorToShow = R.string.ERR_OBJECTNOTINIT;
			// type 2 holds a Bitmap
			else if ((valueData.type2 != 2) ||
					( ! ((Bitmap) valueData.value).isRecycled()))
				return valueData;
			else
				errorToShow = R.string.ERR_BITMAPRECYCLED;
		}
		else
			errorToShow = R.string.ERR_EXPECTINGOBJECT;
		setErrorCode(errorToShow, null);
		return null;
	}

	private static void skipSpaces()
	{
		// Stops at the end of the current line.
		int length = programLines[lineIndex].text.length();
		while ((position < length) &&
				(isBlankChar(charAtCurrentLine(position))))
			position++;
	}

	private static boolean saveProgram()
	{
		try
		{
			File inputFile = new File(compiledFile);
			java.io.FileOutputStream fout = new java.io.FileOutputStream(inputFile);
			fout.write(("Velritix,Basic," + pendingText + "," + PathHelper.getFileName(currentFileName) + "," +
						Long.toString(System.currentTimeMillis()) + "," +
						Integer.toString(variableStore.count) + "," +
						Integer.toString(lineCount)).getBytes());
			fout.write("\r\n".getBytes());
			variableStore.save(fout);
			fout.write("\u0384".getBytes());
			fout.write("\r\n".getBytes());
			for (int i = 0; i < lineCount; i++)
			{
				String line = Long.toString(programLines[i].lineNumber) + "\u0384";
				fout.write((line + programLines[i].text).getBytes());
				fout.write("\r\n".getBytes());
			}
			fout.flush();
			// sync pushes the bytes to storage before close, so a true return means the data
			// reached the device.
			fout.getFD().sync();
			fout.close();
		}
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Bundle extras take precedence over the file. Otherwise the extension, compared
	 * case-insensitively, picks the loader, and any other extension fails.
	 */
	private boolean loadProgram()
	{
		if (extras != null)
			return loadFromBundle();
		String extension = PathHelper.getExtension(currentFileName);
		if (extension.equalsIgnoreCase("bas"))
			return loadBasicFile();
		else if (extension.equalsIgnoreCase("iCode"))
			return loadIcodeFile();
		else
			return false;
	}

	private boolean loadFromBundle()
	{
		if (extras == null)
			return false;
		String[] lines = extras.getStringArray("icode");
		if (lines == null)
			return false;
		return loadProgramLines(lines);
	}  	

	/**
	 * Empty lines are dropped. A path that is not a file, or a file with no nonempty lines,
	 * reports the same error as a read failure.
	 */
	private boolean loadIcodeFile()
	{
		ArrayList<String> lines = new ArrayList<String>();
		try
		{
			String line;
			File inputFile = new File(currentFileName);
			if (inputFile.isFile())
			{
				BufferedReader reader = new BufferedReader(new FileReader(inputFile), 8192);
				while ((line = reader.readLine()) != null)
					if (0 < line.length())
						lines.add(line);
				reader.close();
			}
		}
		catch (Exception ex)
		{
			printResource(R.string.error_reading_program);
			return false;
		}
		if (0 < lines.size())
			return loadProgramLines((String[]) lines.toArray(new String[lines.size()]));
		printResource(R.string.error_reading_program);
		return false;
	}

	/**
	 * Runs in two passes: countStatements sizes the array and loadSourceFile fills it, and the two
	 * counts must agree. defaultError stays compile_error while loading and returns to
	 * runtime_error only on success. With zero statements it returns true and leaves programLines
	 * as it was.
	 */
	private boolean loadBasicFile()
	{
		int actualCount;
		defaultError = R.string.compile_error;
		includeDepth = 0;
		lineCount = countStatements(currentFileName);
		if (isStopped())
		{
			insertSourceLine(errorCode, errorColumn, errorMessage);
			return false;
		}
		if (0 < lineCount)
		{
			try
			{
				// The array has one slot more than lineCount.
				programLines = new Frame[lineCount + 1];
			}
			catch (java.lang.OutOfMemoryError ex)
			{
				printResource(R.string.ERR_OUTOFMEMORY); 
				return false;
			}
			lineCounter = 1;
			// includeDepth is reset again because the counting pass may have changed it.
			includeDepth = 0;
			actualCount = loadSourceFile(currentFileName, 0);
			if (isStopped())
			{
				insertSourceLine(errorCode, errorColumn, errorMessage);
				return false;
			}
			if (actualCount != lineCount)
			{
				printResource(R.string.error_reading_program);
				return false;
			}
			// Line numbers must strictly increase, so a repeated number also fails. For example,
			// 10, 20, 20 stops at the third line.
			for (int i = 1; i < lineCount; i++)
			{
				if (programLines[i].lineNumber <=
						programLines[i - 1].lineNumber)
				{
					showErrorDialog("(Line: " + formatFixed(programLines[i - 1].lineNumber) + " - " + formatFixed(programLines[i].lineNumber) + ") - " +
									resources.getString(R.string.error_lines_out_of_order));
					return false;
				}
			}
		}
		defaultError = R.string.runtime_error;
		return true;
	}

	private static void resetParseState()
	{
		emptyString = "";
		editFile = null;
		editLine = 0;
	}

	// Parses a GLOBAL line and registers each declared variable; 10001 is the end-of-line token
	private static boolean parseGlobalDeclarations()
	{
		// Each entry is a type token followed by a name token. Names are registered as they are
		// read, so an error later in the line leaves the earlier ones set.
		position = 0;
		currentToken = readChar();
		expectToken(10151);
		while ((currentToken != 10001) && (!isStopped()))
		{
			BasicValue value;
			int type = currentToken;
			expectToken(type);
			int tokenID = currentToken;
			expectToken(tokenID);
			switch (type)
			{
				case 1002:
					value = new StringNode(false, "");
					break;
				case 1003:
					value = new NumberValue(false, 0.0);
					break;
				case 1006:
					value = new DoubleArray(false, false);
					break;
				case 1007:
					value = new StringArray(false, false);
					break;
				default:
					setErrorCode(R.string.error_invalid_global_vars, null);
					return false;
			}
			variableStore.setValue(tokenID, value);
			if (currentToken == ',')
				expectToken(',');
			else if (currentToken != 10001)
			{
				setErrorCode(R.string.error_invalid_global_param, null);
				return false;
			}
		}
		if (currentToken == 10001)
			return true;
		setErrorCode(R.string.error_syntax_expecting_eol, null);
		return false;
	}

	// Parses a SUB header line and registers the sub with its parameter list
	private static boolean parseSubDeclaration()
	{
		// Expects the SUB token, a return type from 1004 to 1007, the label, then an optional
		// parameter list closed by ')'.
		position = 0;
		currentToken = readChar();
		expectToken(10150);
		int returnType = currentToken;
		expectToken(returnType);
		int subID = currentToken;
		expectToken(subID);

		switch (returnType)
		{
			case 1004:
			case 1005:
			case 1006:
			case 1007:
				break;
			default:
				setErrorCode(R.string.error_invalid_sub_label, null);
				return false;
		}
		// The header records lineIndex + 1, the line after the SUB line.
		ArrayRef header = new ArrayRef(lineIndex + 1);
		if (currentToken != 10001)
		{
			header.chars = new ChainNode();
			ChainNode nodePtr = header.chars;
			// The 1026 token before the parameters is optional.
			if (currentToken == 1026)
				expectToken(1026);
			while ((currentToken != ')') &&
					(currentToken != 10001))
			{
				int paramType = currentToken;
				expectToken(paramType);
				int paramID = currentToken;
				expectToken(paramID);
				switch (paramType)
				{
					case 1002:
						nodePtr.add(1002, paramID);
						break;
					case 1003:
						nodePtr.add(1003, paramID);
						break;
					// Array parameters declared as 1006 and 1007 are stored under the 1004 and
					// 1005 codes.
					case 1006:
						nodePtr.add(1004, paramID);
						break;
					case 1007:
						nodePtr.add(1005, paramID);
						break;
					default:
						setErrorCode(R.string.error_invalid_sub_param, null);
						return false;
				}
				if (currentToken == ',')
				{
					expectToken(',');
					// The chain advances only after a comma, so each parameter fills the current
					// node.
					nodePtr = nodePtr.next();
				}
			}
			expectToken(')');
		}
		if (currentToken != 10001)
		{
			setErrorCode(R.string.error_syntax_expecting_eol, null);
			return false;
		}
		// The duplicate label is checked only after the whole line parses, so syntax errors are
		// reported first.
		if (variableStore.hasValue(subID))
		{
			setErrorCode(R.string.error_duplicate_sub_label, null);
			return false;
		}
		variableStore.setValue(subID, header);
		return true;
	}

	private static String parseIdentifier()
	{
		// The first character must pass isNameChar; the following characters use isIdentChar. A
		// non-name start sets a syntax error and returns null.
		if (isNameChar(charAtCurrentLine(position)))
		{
			// 1003 plain name, 1002 name$, 1004 name( and 1005 name$(
			int tokenID = 1003;
			StringBuilder name = new StringBuilder();
			char idChar;
			while (isIdentChar(idChar = charAtCurrentLine(position)))
			{
				name.append(idChar);
				position++;
			}
			switch (charAtCurrentLine(position))
			{
				case '$':
					name.append('$');
					position++;
					if (charAtCurrentLine(position) == '(')
					{
						tokenID = 1005;
						name.append('(');
						position++;
					}
					else
						tokenID = 1002;
					break;
				case '(':
					tokenID = 1004;
					name.append('(');
					position++;
					break;
			}
			if ((tokenID == 1004) || (tokenID == 1005))
			{
				skipSpaces();
				// Empty parentheses are consumed here, and the type is mapped through mapKeyChar.
				if (charAtCurrentLine(position) == ')')
				{
					position++;
					tokenID = mapKeyChar((char) tokenID);
					char tokenChar = (char) variableStore.internName(name.toString());
					String result = "" + ((char) tokenID) + tokenChar;
					currentToken = (char) tokenID;
					return result;
				}
				if (isFunctionCall())
				{
					tokenID = mapKeyChar((char) tokenID);
					char tokenChar = (char) variableStore.internName(name.toString());
					String result = "" + ((char) tokenID) + tokenChar + '\u0402';
					currentToken = (char) tokenID;
					return result;
				}
			}
			// The token is two characters: the type code and the interned name index cast to char.
			// An index above 65535 would wrap.
			char tokenChar = (char) variableStore.internName(name.toString());
			String result = "" + ((char) tokenID) + tokenChar;
			currentToken = tokenID;
			return result;
		}
		setErrorCode(R.string.ERR_SYNTAXUNEXPECTED, programLines[lineIndex].text);
		return null;
	}

	private static boolean isFunctionCall()
	{
		int braceLevel = 1;
		int i = 0;
		char current;
		char previous = '(';
		boolean ternary = false;
		while (0 < braceLevel)
		{
			current = charAtCurrentLine(position + i);
			if (current == '\u2711')
				break;
			if (!isBlankChar(current))
			{
				if (current == '"')
				{
					// Skip the quoted text; a quote after a backslash does not end it
					scan:
					for (;;)
					{
						current = charAtCurrentLine(position + (++i));
						while ((current != '"') &&
								(current != '\u2711'))
						{
							current = charAtCurrentLine(position + (++i));
							if (current == '\\')
							{
								current = charAtCurrentLine(position + (++i));
								if (current == '"')
									continue scan;
							}
						}
						break;
					}
				}
				else if (current == '?')
					ternary = true;
				else if (current == ':')
				{
					if (ternary)
						ternary = false;
					else
						return true;
				}
				else if ((current == '*') &&
						((previous == '(') ||
							(previous == ',')))
					return true;
				else if (current == '(')
					braceLevel++;
				else if (current == ')')
				{
					braceLevel--;
					// Any ')' clears a pending '?', so a ':' that follows it returns true.
					ternary = false;
				}
				previous = current;
			}
			i++;
		}
		return false;
	}

	// Match keywords starting with F; 999 when none matches
	private static int matchKeyword()
	{
		String text = programLines[lineIndex].text;
		if (text.regionMatches(true, position, "FALSE", 0, 5) &&
				(!isIdentChar(charAtCurrentLine(position + 5))))
		{
			position += 5;
			return 20243;
		}
		// The boundary check keeps FOR from taking the start of FORMAT$ or FORMATTIME$.
		if (text.regionMatches(true, position, "FOR", 0, 3) &&
				(!isIdentChar(charAtCurrentLine(position + 3))))
		{
			position += 3;
			return 10020;
		}
		if (text.regionMatches(true, position, "FIXDECIMAL", 0, 10) &&
				(!isIdentChar(charAtCurrentLine(position + 10))))
		{
			position += 10;
			return 10106;
		}
		if (text.regionMatches(true, position, "FORMAT$", 0, 7))
		{
			position += 7;
			return 30018;
		}
		if (text.regionMatches(true, position, "FORMATTIME$", 0, 11))
		{
			position += 11;
			return 30017;
		}
		if (text.regionMatches(true, position, "FLOOR", 0, 5) &&
				(!isIdentChar(charAtCurrentLine(position + 5))))
		{
			position += 5;
			return 20023;
		}
		// All FTP words share this prefix test. Longer forms such as FTPGETSTATE come before
		// FTPGET.
		if (text.regionMatches(true, position, "FTP", 0, 3))
		{
			if (text.regionMatches(true, position, "FTPOPEN", 0, 7) &&
					(!isIdentChar(charAtCurrentLine(position + 7))))
			{
				position += 7;
				return 10076;
			}
			if (text.regionMatches(true, position, "FTPCLOSE", 0, 8) &&
					(!isIdentChar(charAtCurrentLine(position + 8))))
			{
				position += 8;
				return 10077;
			}
			if (text.regionMatches(true, position, "FTPGETSTATE", 0, 11) &&
					(!isIdentChar(charAtCurrentLine(position + 11))))
			{
				position += 11;
				return 20076;
			}
			if (text.regionMatches(true, position, "FTPGETERROR$", 0, 12))
			{
				position += 12;
				return 30078;
			}
			if (text.regionMatches(true, position, "FTPGETREPLY$", 0, 12))
			{
				position += 12;
				return 30079;
			}
			if (text.regionMatches(true, position, "FTPCHDIR", 0, 8) &&
					(!isIdentChar(charAtCurrentLine(position + 8))))
			{
				position += 8;
				return 10078;
			}
			if (text.regionMatches(true, position, "FTPGETDIR$", 0, 10))
			{
				position += 10;
				return 30080;
			}
			if (text.regionMatches(true, position, "FTPDIR$", 0, 7))
			{
				position += 7;
				return 45004;
			}
			if (text.regionMatches(true, position, "FTPDIRFULL$", 0, 11))
			{
				position += 11;
				return 45005;
			}
			if (text.regionMatches(true, position, "FTPMKDIR", 0, 8) &&
					(!isIdentChar(charAtCurrentLine(position + 8))))
			{
				position += 8;
				return 10083;
			}
			if (text.regionMatches(true, position, "FTPRMDIR", 0, 8) &&
					(!isIdentChar(charAtCurrentLine(position + 8))))
			{
				position += 8;
				return 10084;
			}
			if (text.regionMatches(true, position, "FTPGET", 0, 6) &&
					(!isIdentChar(charAtCurrentLine(position + 6))))
			{
				position += 6;
				return 10079;
			}
			if (text.regionMatches(true, position, "FTPPUT", 0, 6) &&
					(!isIdentChar(charAtCurrentLine(position + 6))))
			{
				position += 6;
				return 10080;
			}
			if (text.regionMatches(true, position, "FTPRENAME", 0, 9) &&
					(!isIdentChar(charAtCurrentLine(position + 9))))
			{
				position += 9;
				return 10081;
			}
			if (text.regionMatches(true, position, "FTPDELETE", 0, 9) &&
					(!isIdentChar(charAtCurrentLine(position + 9))))
			{
				position += 9;
				return 10082;
			}
			// FTPCMD$ is tested before FTPCMD. It still consumes the word and returns a token, but
			// it also sets the obsolete-function error.
			if (text.regionMatches(true, position, "FTPCMD$", 0, 7))
			{
				position += 7;
				setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, null);
				return 45006;
			}
			if (text.regionMatches(true, position, "FTPCMD", 0, 6) &&
					(!isIdentChar(charAtCurrentLine(position + 6))))
			{
				position += 6;
				return 10156;
			}
		}
		return 999;
	}

}
