package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;
import java.util.Random;

/**
 * <p>Basic interpreter.</p>
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	private static PowerManager.WakeLock wakeLock;
	public static Random random;
	private static Context context;
	private static String storedText;
	/**
	 * Indexed by file number minus one. The handlers accept only indexes 0 to 9.
	 */
	private static DataFile[] dataFiles;
	/**
	 * Indexed by database number minus one, checked against 0 to 9 before use.
	 */
	private static SqliteStore[] databases;
	private static String pendingText = null;
	private static int currentToken = 0;
	static boolean statusFlag = false;

	private int readLine()
	{
		expectToken(10034);
		// File numbers in the program start at 1; only 1 to 10 pass, mapped to slots 0 to 9.
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			ArrayValue targetVariable = new ArrayValue();
			if(!prepareVariable(targetVariable, true))
			{
				return -4;
			}
			else if(!targetVariable.isStringType())
			{
				setErrorCode(R.string.ERR_TYPEMISMATCH, (String)null);
				return -4;
			}
			else if(targetVariable.isConstant())
			{
				setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String)null);
				return -4;
			}
			else if(targetVariable.dirty)
			{
				setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String)null);
				return -4;
			}
			else
			{
				// The stop check comes only after all arguments are parsed, so the token stream
				// stays consistent. When stopped, the command succeeds without touching the file
				// or the variable.
				if(isStopped())
				{
					return -2;
				}
				String dataString = dataFiles[fileNumber].readLine();
				// DataFile reports failure through errorCode rather than its return value. Any
				// nonzero code is passed on as the program's error.
				if(dataFiles[fileNumber].errorCode != 0)
				{
					setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
					return -4;
				}
				else
				{
					targetVariable.setCurrentString(dataString);
					return -2;
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int readChars()
	{
		expectToken(10033);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			ArrayValue targetVariable = new ArrayValue();
			if(!prepareVariable(targetVariable, true))
			{
				return -4;
			}
			else if(!targetVariable.isStringType())
			{
				setErrorCode(R.string.ERR_TYPEMISMATCH, (String)null);
				return -4;
			}
			else if(targetVariable.isConstant())
			{
				setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String)null);
				return -4;
			}
			else if(targetVariable.dirty)
			{
				setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String)null);
				return -4;
			}
			else
			{
				// This cap applies unless a third argument follows.
				int maxCharacters = 1000000;
				if(currentToken == 44)
				{
					expectToken(44);
					maxCharacters = toInt(parseOr());
				}
				if(isStopped())
				{
					return -2;
				}
				String dataString = dataFiles[fileNumber].readChars(maxCharacters);
				if(dataFiles[fileNumber].errorCode != 0)
				{
					setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
					return -4;
				}
				else
				{
					targetVariable.setCurrentString(dataString);
					return -2;
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int readBytes()
	{
		expectToken(10295);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			ArrayValue targetVariable = new ArrayValue();
			if(!prepareVariable(targetVariable, true))
			{
				return -4;
			}
			else if(!targetVariable.isStringType())
			{
				setErrorCode(R.string.ERR_TYPEMISMATCH, (String)null);
				return -4;
			}
			else if(targetVariable.isConstant())
			{
				setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String)null);
				return -4;
			}
			else if(targetVariable.dirty)
			{
				setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String)null);
				return -4;
			}
			else
			{
				// This cap applies unless a third argument follows.
				int maxBytes = 1000000;
				if(currentToken == 44)
				{
					expectToken(44);
					maxBytes = toInt(parseOr());
				}
				if(isStopped())
				{
					return -2;
				}
				String dataString = dataFiles[fileNumber].readBytes(maxBytes);
				if(dataFiles[fileNumber].errorCode != 0)
				{
					setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
					return -4;
				}
				else
				{
					targetVariable.setCurrentString(dataString);
					return -2;
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int readFileToString()
	{
		expectToken(10035);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			ArrayValue targetVariable = new ArrayValue();
			if(!prepareVariable(targetVariable, true))
			{
				return -4;
			}
			else if(!targetVariable.isStringType())
			{
				setErrorCode(R.string.ERR_TYPEMISMATCH, (String)null);
				return -4;
			}
			else if(targetVariable.isConstant())
			{
				setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String)null);
				return -4;
			}
			else if(targetVariable.dirty)
			{
				setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String)null);
				return -4;
			}
			else
			{
				// The default is a newline. Only the first character of the optional delimiter
				// expression counts, and an empty expression keeps the default.
				char delimiter = '\n';
				if(currentToken == 44)
				{
					expectToken(44);
					StringBuilder delimiterExpr = parseStringExpression((StringBuilder)null);
					if(delimiterExpr.length() > 0)
					{
						delimiter = delimiterExpr.charAt(0);
					}
				}
				String accumulatedString = "";
				int fieldIndex = 0;
				if(isStopped())
				{
					return -2;
				}
				else if(!dataFiles[fileNumber].isReadable())
				{
					setErrorCode(R.string.ERR_FILENOTREAD, (String)null);
					return -4;
				}
				else
				{
					// Lines are joined into one string as fields 0, 1, 2 and so on, split by the
					// delimiter. A read error stops the command before the partial string reaches
					// the variable.
					while(!dataFiles[fileNumber].isEndOfFile())
					{
						String line = dataFiles[fileNumber].readLine();
						accumulatedString = StringUtils.insertField(accumulatedString, line, fieldIndex++, delimiter);
						if(dataFiles[fileNumber].errorCode != 0)
						{
							setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
							return -4;
						}
					}
					targetVariable.setCurrentString(accumulatedString);
					return -2;
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int readFileToArray()
	{
		expectToken(10036);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			ArrayValue targetVariable = new ArrayValue();
			if(!prepareVariable(targetVariable, true))
			{
				return -4;
			}
			else if(isStopped())
			{
				return -4;
			}
			else if(targetVariable.isConstant())
			{
				setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String)null);
				return -4;
			}
			else if(targetVariable.value.kind != 1005)
			{
				setErrorCode(R.string.ERR_TYPEMISMATCH, (String)null);
				return -4;
			}
			else if(!targetVariable.dirty)
			{
				setErrorCode(R.string.ERR_ARRAYONLYALLOWED, (String)null);
				return -4;
			}
			else if(!dataFiles[fileNumber].isReadable())
			{
				setErrorCode(R.string.ERR_FILENOTREAD, (String)null);
				return -4;
			}
			else
			{
				int index;
				if(targetVariable.isSubarray)
				{
					// A subarray reference must narrow to a single dimension. Exactly
					// getDimension(0) lines are read into it, one per index, and running out of
					// lines first is an error.
					if(targetVariable.getElementCount() > 1)
					{
						setErrorCode(R.string.ERR_SUBARRAY_MUSTCOLAPSETOONE, (String)null);
						return -4;
					}
					else
					{
						int limit = targetVariable.getDimension(0);
						index = 0;
						while(index < limit)
						{
							if(dataFiles[fileNumber].isEndOfFile())
							{
								setErrorCode(R.string.ERR_ENDOFFILEFILLINGSUBARRAY, (String)null);
								return -4;
							}
							else
							{
								String line = dataFiles[fileNumber].readLine();
								if(dataFiles[fileNumber].errorCode != 0)
								{
									setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
									return -4;
								}
								else
								{
									// The index must be set before each store, because
									// setCurrentString writes at the current position.
									targetVariable.setDimensionIndex(0, index);
									targetVariable.setCurrentString(line);
									index++;
								}
							}
						}
						return -2;
					}
				}
				else
				{
					// The line count is unknown until end of file, so every line is buffered first
					// and the array is allocated once at exactly that size. Each read's error code
					// is checked before its line is kept.
					ArrayList<String> buffer = new ArrayList<String>();
					for(;;)
					{
						if(dataFiles[fileNumber].isEndOfFile())
						{
							int bufferSize = buffer.size();
							// An empty file still leaves a one-element array rather than a
							// zero-length one, and counts as success.
							if(bufferSize <= 0)
							{
								int[] dimensions = new int[1];
								dimensions[0] = 1;
								((StringArray)targetVariable.value).allocate(dimensions);
								return -2;
							}
							else
							{
								int[] dimensions = new int[1];
								dimensions[0] = bufferSize;
								((StringArray)targetVariable.value).allocate(dimensions);
								break;
							}
						}
						else
						{
							String line = dataFiles[fileNumber].readLine();
							if(dataFiles[fileNumber].errorCode != 0)
							{
								setErrorCode(dataFiles[fileNumber].errorCode, (String)null);
								return -4;
							}
							else
							{
								buffer.add(line);
							}
						}
					}
					index = 0;
					while(true)
					{
						int bufferSize = buffer.size();
						if(index < bufferSize)
						{
							targetVariable.setStringAt(index, buffer.get(index));
							index++;
							continue;
						}
						return -2;
					}
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int writeText()
	{
		expectToken(10037);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			String text = readStringExpr();
			if(!isStopped())
			{
				int code = dataFiles[fileNumber].writeText(text);
				if(code != 0)
				{
					setErrorCode(code, (String)null);
					return -4;
				}
			}
			return -2;
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int writeRaw()
	{
		expectToken(10296);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			String text = readStringExpr();
			if(!isStopped())
			{
				int code = dataFiles[fileNumber].writeRaw(text);
				if(code != 0)
				{
					setErrorCode(code, (String)null);
					return -4;
				}
			}
			return -2;
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int writeLine()
	{
		expectToken(10038);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			String text = readStringExpr();
			if(!isStopped())
			{
				int code = dataFiles[fileNumber].writeLine(text);
				if(code != 0)
				{
					setErrorCode(code, (String)null);
					return -4;
				}
			}
			return -2;
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int writeSplit()
	{
		expectToken(10039);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			String text = readStringExpr();
			char separator = '\n';
			if(currentToken == 44)
			{
				expectToken(44);
				StringBuilder sep = parseStringExpression((StringBuilder)null);
				if(sep.length() > 0)
				{
					separator = sep.charAt(0);
				}
			}
			// Fields are counted before the stop check, and each field is written as a separate
			// line, in order. The first write error stops the rest.
			int fieldCount = StringUtils.countFields(text, separator);
			if(!isStopped())
			{
				for(int i = 0; i < fieldCount; i++)
				{
					String field = StringUtils.getField(text, i, separator);
					int code = dataFiles[fileNumber].writeLine(field);
					if(code != 0)
					{
						setErrorCode(code, (String)null);
						return -4;
					}
				}
			}
			return -2;
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	private int writeArray()
	{
		expectToken(10040);
		int fileNumber = toInt(parseOr()) - 1;
		if((fileNumber >= 0) && (fileNumber < 10))
		{
			expectToken(44);
			StringArray arr = parseExpression();
			// Only rank-1 arrays are written, one element per line.
			if(arr.rank == 1)
			{
				int length = arr.getLength();
				if(!isStopped())
				{
					for(int i = 0; i < length; i++)
					{
						String value = arr.getString(i);
						int code = dataFiles[fileNumber].writeLine(value);
						if(code != 0)
						{
							setErrorCode(code, (String)null);
							return -4;
						}
					}
				}
				return -2;
			}
			else
			{
				setErrorCode(R.string.ERR_NOTONEDIMENSIONALSTRING, (String)null);
				return -4;
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return -4;
		}
	}

	/**
	 * Parses up to argCount jump targets separated by commas and returns the last result. If a
	 * comma is missing before the final target, it returns -2 early. With argCount of zero or
	 * less, nothing is parsed and -4 is returned.
	 */
	private int evalArgs(int argCount)
	{
		int returnValue = -4;
		while(argCount > 0)
		{
			returnValue = parseJumpTarget();
			if(--argCount > 0)
			{
				if(currentToken == 44)
				{
					expectToken(44);
				}
				else
				{
					return -2;
				}
			}
		}
		return returnValue;
	}

	// 単一要素のDoubleArrayで包む
	private static DoubleArray wrapNumber(double value)
	{
		DoubleArray result = new DoubleArray(false, true);
		result.values[0] = value;
		return result;
	}

	/**
	 * Strips trailing zeros and a trailing '.' or ',' from the mantissa. For example, "2.500"
	 * gives "2.5" and "3.000" gives "3". Strings shorter than two characters come back unchanged.
	 */
	private static String trimNumber(String numberString)
	{
		String suffix;
		if(numberString.length() < 2)
		{
			return numberString;
		}
		else
		{
			suffix = "";
			int exponentIndex = numberString.indexOf('e');
			if(exponentIndex == -1)
			{
				exponentIndex = numberString.indexOf('E');
			}
			// Any exponent part is split off first so its digits are not trimmed, then added back
			// at the end.
			if(exponentIndex > 1)
			{
				suffix = numberString.substring(exponentIndex);
				numberString = numberString.substring(0, exponentIndex - 1);
			}
			int endIndex;
			// 末尾の0を飛ばす
			for(endIndex = numberString.length() - 1; (endIndex > 0) && (numberString.charAt(endIndex) == '0'); endIndex--)
			{
			}
			if(endIndex > 0)
			{
				char lastChar = numberString.charAt(endIndex);
				if((lastChar == '.') || (lastChar == ','))
				{
					endIndex--;
				}
				numberString = numberString.substring(0, endIndex + 1);
			}
			numberString += suffix;
		}
		return numberString;
	}

	private double cursorMove()
	{
		expectToken(20065);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(44);
		double moveCount = (double) toInt(parseOr());
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(!SqliteStore.isOpen((Cursor)object.value))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return 0.0;
			}
			else
			{
				try
				{
					// Cursor.move is relative to the current row, so 1 steps forward one row. A
					// false result or an exception both yield 0.0 with no error code set.
					return ((Cursor)object.value).move((int) moveCount) ? 1.0 : 0.0;
				}
				catch(Exception e)
				{
					return 0.0;
				}
			}
		}
		return 0.0;
	}

	private double cursorMoveTo()
	{
		expectToken(20070);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(44);
		double pos = (double) toInt(parseOr());
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(!SqliteStore.isOpen((Cursor)object.value))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return 0.0;
			}
			else
			{
				try
				{
					// This position is absolute and zero-based. A failed move returns 0.0 without
					// an error code.
					return ((Cursor)object.value).moveToPosition((int) pos) ? 1.0 : 0.0;
				}
				catch(Exception e)
				{
					return 0.0;
				}
			}
		}
		return 0.0;
	}

	private String columnName()
	{
		expectToken(30066);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(44);
		double columnIndex = (double) toInt(parseOr());
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(SqliteStore.isOpen((Cursor)object.value))
			{
				try
				{
					return ((Cursor)object.value).getColumnName((int) columnIndex);
				}
				catch(Exception e)
				{
					setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
					return "";
				}
			}
			else
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return "";
			}
		}
		return "";
	}

	private String columnString()
	{
		expectToken(30067);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(44);
		double columnIndex = (double) toInt(parseOr());
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(SqliteStore.isOpen((Cursor)object.value))
			{
				try
				{
					// A fresh cursor sits before the first row, so it is moved there to let a
					// value be read without an explicit move. Failures here are ignored; getString
					// below reports them instead.
					if(((Cursor)object.value).isBeforeFirst())
					{
						((Cursor)object.value).moveToFirst();
					}
				}
				catch(Exception e)
				{
				}
				try
				{
					return ((Cursor)object.value).getString((int) columnIndex);
				}
				catch(Exception e)
				{
					setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
					return "";
				}
			}
			else
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return "";
			}
		}
		return "";
	}

	private String rowAsString()
	{
		expectToken(30068);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		String joined = "";
		// This comma is the default separator. Only the first character of an optional second
		// argument replaces it.
		char delimiter = ',';
		if(currentToken == 44)
		{
			expectToken(44);
			StringBuilder delimExpr = parseStringExpression((StringBuilder)null);
			if(delimExpr.length() > 0)
			{
				delimiter = delimExpr.charAt(0);
			}
		}
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(!SqliteStore.isOpen((Cursor)object.value))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return "";
			}
			else
			{
				try
				{
					if(((Cursor)object.value).isBeforeFirst())
					{
						((Cursor)object.value).moveToFirst();
					}
				}
				catch(Exception e)
				{
				}
				int columnCount = 0;
				try
				{
					columnCount = ((Cursor)object.value).getColumnCount();
				}
				catch(Exception e)
				{
				}
				for(int colIndex = 0; colIndex < columnCount; colIndex++)
				{
					String columnValue = null;
					try
					{
						columnValue = ((Cursor)object.value).getString(colIndex);
					}
					catch(Exception e)
					{
					}
					// A NULL column or a failed read becomes an empty field, so the field
					// positions still line up with the columns.
					if(columnValue == null)
					{
						columnValue = "";
					}
					joined = StringUtils.insertField(joined, columnValue, colIndex, delimiter);
				}
				return joined;
			}
		}
		return "";
	}

	private StringArray columnNames()
	{
		expectToken(45011);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(41);
		if((object != null) && !isStopped())
		{
			if(!SqliteStore.isOpen((Cursor)object.value))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return null;
			}
			else
			{
				int numColumns = 0;
				try
				{
					numColumns = ((Cursor)object.value).getColumnCount();
				}
				catch(Exception e)
				{
				}
				if(numColumns > 0)
				{
					int[] dimensions = new int[1];
					dimensions[0] = numColumns;
					StringArray result = new StringArray(false, dimensions);
					for(int i = 0; i < numColumns; i++)
					{
						String colName = null;
						try
						{
							colName = ((Cursor)object.value).getColumnName(i);
						}
						catch(Exception e)
						{
						}
						// A column whose name cannot be read stays null in the result.
						result.values[i] = colName;
					}
					return result;
				}
				else
				{
					setErrorCode(R.string.ERR_SQLNOCOLUMNNAMESFOUND, (String)null);
					return null;
				}
			}
		}
		return null;
	}

	private StringArray tableNames()
	{
		expectToken(45012);
		expectToken(40);
		int dbIndex = toInt(parseOr()) - 1;
		if((dbIndex >= 0) && (dbIndex < 10))
		{
			expectToken(41);
			if(isStopped())
			{
				return null;
			}
			else
			{
				Cursor cursor = null;
				if(!isStopped())
				{
					// Table names come from sqlite_master, one row per table.
					cursor = databases[dbIndex].rawQuery("SELECT (tbl_name) FROM sqlite_master WHERE type='table';");
					if(cursor == null)
					{
						setErrorCode(R.string.ERR_SQLQUERYRAW, databases[dbIndex].takeLastError());
						return null;
					}
				}
				if(!SqliteStore.isOpen(cursor))
				{
					setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
					return null;
				}
				else
				{
					int numTables = cursor.getCount();
					if(numTables <= 0)
					{
						setErrorCode(R.string.ERR_SQLNOTABLENAMESFOUND, (String)null);
						return null;
					}
					else
					{
						int[] dimensions = new int[1];
						dimensions[0] = numTables;
						StringArray result = new StringArray(false, dimensions);
						for(int i = 0; i < numTables; i++)
						{
							String tableName = null;
							// Each element takes the next row. If the cursor runs out early, the
							// element stays null.
							if(cursor.moveToNext())
							{
								try
								{
									tableName = cursor.getString(0);
								}
								catch(Exception e)
								{
								}
							}
							result.values[i] = tableName;
						}
						return result;
					}
				}
			}
		}
		else
		{
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String)null);
			return null;
		}
	}

	private StringArray rowValues()
	{
		expectToken(45013);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(41);
		if((object != null) && !isStopped())
		{
			Cursor cursor = (Cursor)object.value;
			if(!SqliteStore.isOpen(cursor))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return null;
			}
			else
			{
				int numCols = cursor.getColumnCount();
				if(numCols > 0)
				{
					try
					{
						// This has the same before-first adjustment as the single-column reader,
						// so a new query yields its first row.
						if(cursor.isBeforeFirst())
						{
							cursor.moveToFirst();
						}
					}
					catch(Exception e)
					{
					}
					int[] dimensions = new int[1];
					dimensions[0] = numCols;
					StringArray result = new StringArray(false, dimensions);
					for(int i = 0; i < numCols; i++)
					{
						String val = null;
						try
						{
							val = cursor.getString(i);
						}
						catch(Exception e)
						{
						}
						result.values[i] = val;
					}
					return result;
				}
				else
				{
					setErrorCode(R.string.ERR_SQLNOCOLUMNNAMESFOUND, (String)null);
					return null;
				}
			}
		}
		return null;
	}

	private StringArray allRows()
	{
		expectToken(45014);
		expectToken(40);
		ValueNode object = getTypedObject(1);
		expectToken(41);
		if((object != null) && !isStopped())
		{
			Cursor cursor = (Cursor)object.value;
			if(!SqliteStore.isOpen(cursor))
			{
				setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String)null);
				return null;
			}
			else
			{
				int numCols = cursor.getColumnCount();
				if(numCols > 0)
				{
					int numRows = cursor.getCount();
					if(numRows > 0)
					{
						int[] dimensions = new int[2];
						dimensions[0] = numRows;
						dimensions[1] = numCols;
						// Values are stored column-major. With 3 rows and 2 columns, row 1 column
						// 1 lands at 1*3+1 = 4. The cursor starts at the first row and advances
						// once per outer pass.
						StringArray result = new StringArray(false, dimensions);
						cursor.moveToFirst();
						for(int row = 0; row < numRows; row++)
						{
							for(int col = 0; col < numCols; col++)
							{
								String val;
								// 列優先で格納する
								int index = col * numRows + row;
								val = null;
								try
								{
									val = cursor.getString(col);
								}
								catch(Exception e)
								{
								}
								result.values[index] = val;
							}
							cursor.moveToNext();
						}
						return result;
					}
					else
					{
						setErrorCode(R.string.ERR_SQLNORECORDS, (String)null);
						return null;
					}
				}
				else
				{
					setErrorCode(R.string.ERR_SQLNOCOLUMNNAMESFOUND, (String)null);
					return null;
				}
			}
		}
		return null;
	}

	private static int sensorsCommand()
	{
		boolean enable = false;
		expectToken(10065);
		// Only these two tokens are accepted, and the first one passes true. Any other token sets
		// ERR_INVALIDSENSORSCMD and returns without changing anything.
		switch(currentToken)
		{
		case 10012:
			expectToken(10012);
			enable = true;
			break;
		case 1022:
			expectToken(1022);
			break;
		default:
			setErrorCode(R.string.ERR_INVALIDSENSORSCMD, (String)null);
			return -2;
		}
		BluetoothConnection.setBluetoothEnabled(enable);
		return -2;
	}
}
