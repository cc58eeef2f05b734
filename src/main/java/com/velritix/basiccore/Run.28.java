package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {

	// ////////////////////////////////////////////////////////////////////////////////
	// Properties
	// ////////////////////////////////////////////////////////////////////////////////

	static UsbConnection[] blocks;
	public static Random random;
	private static String savedText;
	private static String extraText;
	private static PathHelper[] dataFiles;
	private static Resource[] resources;
	private static String lastText = null;
	static BasicValue lastObject = null;
	private static String rootDir = "";
	private static String currentDir = "";
	private static int currentToken = 0;
	static boolean running = false;
	private static ArrayValue firstArgument = null;
	private static boolean relativeScaling = false;
	private static boolean lookupDefault = true;
	private int channelCount;
	private ArrayValue pendingArray;
	int connectionIndex;
	private String cachedText;
	int runState = 0;

	// List adapter that shows file names as centered green rows.
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		private String[] fileNames;

		public FileListAdapter(Context context, int resource, int textViewResourceId, String[] fileNames) {
			super(context, resource, textViewResourceId, fileNames);
			this.fileNames = fileNames;
		}

		@Override
		public final View getView(int position, View view, ViewGroup group) {
			// Recycled row views are reused, and a new row is inflated only when none is passed
			// in.
			if (view == null) {
				view = ((LayoutInflater) Run.this.getSystemService("layout_inflater"))
						.inflate(R.layout.listrowfile, null);
			}
			TextView nameView = (TextView) view.findViewById(R.id.tvFileName);
			nameView.setText(fileNames[position]);
			nameView.setTextSize(20.0F);
			// Gravity 17 is Gravity.CENTER, and -16711936 is opaque green (0xFF00FF00).
			nameView.setGravity(17);
			nameView.setTextColor(-16711936);
			return view;
		}
	}


	// ////////////////////////////////////////////////////////////////////////////////
	// Parsing utility functions
	// ////////////////////////////////////////////////////////////////////////////////

	// Token codes 40, 41, 44, 58 and 63 are the characters ( ) , : and ?

	// Parse a number, which is a reference to a numeric variable.
	private double parseNumericRef() {
		ArrayValue lvalue = new ArrayValue();
		int error;

		if (!prepareVariable(lvalue, lookupDefault)) {
			error = R.string.ERR_NOSUCHVARIABLE;
		} else if (lvalue.value.typeId == 1009) {
			lastObject = lvalue.value;
			error = R.string.ERR_TYPEMISMATCHOBJECT;
		} else {
			if (lvalue.value.typeId == 1003) {
				return lvalue.getDouble();
			}
			error = R.string.ERR_TYPEMISMATCH;
		}
		basicError(error, (String) null);

		return 0.0;
	}

	// Parse a numeric variable or array element for the current token type.
	private double scanNumberVariable() {
		// The token type is captured first because it decides below which variable kinds are
		// accepted: 1004 takes any numeric value, 1006 only a scalar or scalar element.
		int type = currentToken;
		ArrayValue lvalue = new ArrayValue();
		int error;

		if (!prepareVariable(lvalue, lookupDefault)) {
			error = R.string.ERR_NOSUCHVARIABLE;
		} else if (lvalue.value.typeId == 1010) {
			// An object variable is wrapped so lastObject can carry it into the type-mismatch
			// error. An object with no target gives the not-initialised error instead.
			ObjectValue objectValue = new ObjectValue(lvalue.getTarget(), lvalue.getTargetIndex());
			if (objectValue.target == null) {
				error = R.string.ERR_OBJECTNOTINIT;
			} else {
				lastObject = objectValue;
				error = R.string.ERR_TYPEMISMATCHOBJECT;
			}
		} else {
			// Array references are handed to callFunction with the captured type rather than read
			// directly.
			if (lvalue.isArrayRef()) {
				return callFunction((ArrayRef) lvalue.value, type);
			}
			if (lvalue.value.typeId == 1004) {
				if (type == 1004) {
					return lvalue.getDouble();
				}
				if (type == 1006) {
					if (lvalue.isScalar() || lvalue.isScalarElement()) {
						return lvalue.getDouble();
					}
					error = R.string.ERR_ARRAYNOTALLOWED;
				} else {
					error = R.string.ERR_TYPEMISMATCH;
				}
			} else {
				error = R.string.ERR_TYPEMISMATCH;
			}
		}
		basicError(error, (String) null);
		return 0.0;
	}


	// ////////////////////////////////////////////////////////////////////////////////
	// Parsing functions

	// Parse the file open check. Returns 1 if the numbered file is open.
	private double isFileOpen() {
		expectToken(20034);
		expectToken(40);
		// File numbers 1 to 10 map to dataFiles indices 0 to 9. The closing parenthesis is only
		// consumed for a valid number, and an invalid one gives -4 after the error. When stopped,
		// 0 is returned without touching dataFiles.
		int fileNum = toInt(parseOr()) - 1;
		if (fileNum >= 0 && fileNum < 10) {
			expectToken(41);
			if (!isStopped() && dataFiles[fileNum].isOpen()) {
				return 1.0;
			}
			return 0.0;
		}
		basicError(R.string.ERR_INVALIDFILENUMBER, (String) null);
		return -4.0;
	}

	// Parse the numeric check. A comma is also accepted as decimal separator.
	private double isNumeric() {
		expectToken(20036);
		expectToken(40);
		String text = readStringExpr();
		expectToken(41);
		try {
			Double.parseDouble(text);
		} catch (NumberFormatException nex) {
			// Retries with commas turned into dots, so "3,5" counts as numeric through "3.5".
			// Because every comma is replaced, "1,000" also passes, as "1.000".
			String fixedText = text.replace(',', '.');
			try {
				Double.parseDouble(fixedText);
			} catch (NumberFormatException nex2) {
				return 0.0;
			}
		}
		return 1.0;
	}

	// Parse the file exists check.
	private double fileExists() {
		expectToken(20037);
		expectToken(40);
		String name = readStringExpr();
		expectToken(41);
		if (!isValidFileName(name)) {
			basicError(R.string.ERR_INVALIDFILENAME, (String) null);
			return 0.0;
		}
		// The path is joined as rootDir/currentDir/name and then normalised by fixRelPath. When
		// stopped, the result is always 0.
		if (!isStopped() && PathHelper.exists(PathHelper.fixRelPath(rootDir + "/" + currentDir + "/" + name))) {
			return 1.0;
		}
		return 0.0;
	}

	// Parse the directory exists check.
	private double dirExists() {
		expectToken(20038);
		expectToken(40);
		String name = readStringExpr();
		expectToken(41);
		if (!isValidFileName(name)) {
			basicError(R.string.ERR_INVALIDDIRNAME, (String) null);
			return 0.0;
		}
		if (!isStopped() && PathHelper.isDirectory(PathHelper.fixRelPath(rootDir + "/" + currentDir + "/" + name))) {
			return 1.0;
		}
		return 0.0;
	}

	// Parse the question mark operator: if ARG1 then ARG2 else ARG3.
	// Only ARG2 or ARG3 will be evaluated.
	private double evalIif() {
		// Only one branch is evaluated. The other is skipped with runUntil, so any side effects in
		// it never run. When the condition is nonzero, ARG2 is parsed and then everything up to
		// the closing parenthesis is skipped. Otherwise the tokens up to the colon are skipped and
		// only ARG3 is parsed.
		double d1;

		double val = 0;

		expectToken(20078);
		expectToken(40);
		d1 = parseOr();
		expectToken(63);
		if (d1 != 0.0) {
			val = parseOr();
			expectToken(58);
			runUntil(41);
		} else {
			runUntil(58);
			expectToken(58);
			val = parseOr();
		}
		expectToken(41);
		return val;
	}

	private double countDelimitedItems() {
		StringBuilder sb;
		String text = null;
		char delimiter = ',';
		expectToken(20079);
		expectToken(40);
		text = readStringExpr();
		if (currentToken == 44) {
			expectToken(44);
			sb = parseStringExpression((StringBuilder) null);
			// The optional delimiter must be exactly one character, and the default is a comma.
			// Any other length reports an error and returns 0.
			if (sb.length() != 1) {
				basicError(R.string.ERR_INVALIDITEMDELIMITER, (String) null);
				return 0;
			}
			if (sb.length() > 0) {
				delimiter = sb.charAt(0);
			}
		}
		expectToken(41);
		return StringUtils.countFields(text, delimiter);
	}

	private double findItemIndex() {
		StringBuilder sb;
		String text = null;
		String item = null;
		char delimiter = ',';
		expectToken(20080);
		expectToken(40);
		text = readStringExpr();
		expectToken(44);

		item = readStringExpr();

		if (currentToken == 44) {
			expectToken(44);
			sb = parseStringExpression((StringBuilder) null);
			if (sb.length() != 1) {
				basicError(R.string.ERR_INVALIDITEMDELIMITER, (String) null);
				return 0;
			}
			if (sb.length() > 0) {
				delimiter = sb.charAt(0);
			}
		}
		expectToken(41);

		return StringUtils.countBefore(text, item, delimiter);
	}

	// Parse the InStr function.
	private double findSubstring() {
		String text, search;
		int start;
		double val = 0;

		expectToken(20091);
		expectToken(40);
		text = readStringExpr();
		expectToken(44);
		search = readStringExpr();
		expectToken(44);
		// The start position is 1-based, and the result is a 1-based position or 0. Example: text
		// "banana", search "na", start 4 gives index 3, substring "ana", found 1, result 1+3+1 =
		// 5. A start outside the text returns 0 without an error.
		start = toInt(parseOr())-1;
		expectToken(41);
		if (text != null && search != null && start >= 0 && start < text.length()) {
			int found = text.substring(start, text.length()).indexOf(search);
			if (found >= 0) {
				val = (double) (found + start + 1);
			}
		}

		return val;

	}

	// Parse the distance2d function.
	private double getDistance2D() {
		double x1, y1;
		double x2, y2;
		double val = 0;

		expectToken(20029);
		expectToken(40);
		x1 = parseOr();
		expectToken(44);
		y1 = parseOr();
		expectToken(44);
		x2 = parseOr();
		expectToken(44);
		y2 = parseOr();
		expectToken(41);

		// Plain Euclidean distance. Example: (0,0) to (3,4) gives 5.
		val = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

		return val;

	}

	// Parse the distance3d function.
	private double getDistance3D() {
		double x1, y1, z1;
		double x2, y2, z2;
		double val = 0;

		expectToken(20030);
		expectToken(40);
		x1 = parseOr();
		expectToken(44);
		y1 = parseOr();
		expectToken(44);
		z1 = parseOr();
		expectToken(44);
		x2 = parseOr();
		expectToken(44);
		y2 = parseOr();
		expectToken(44);
		z2 = parseOr();
		expectToken(41);

		// Example: (1,2,3) to (3,5,9) gives sqrt(4+9+36) = 7.
		val = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));

		return val;

	}

	// Parse the valueof function.
	private double valueOfString() {
		String text = null;
		expectToken(20082);
		expectToken(40);
		text = readStringExpr();
		expectToken(41);
		// An empty string gives 0 without calling parseNumber.
		if(text.length() > 0) {
			return parseNumber(text);
		}

		return 0;
	}

	// Parse a binary number string.
	private double parseBinary() {
		String text = null;
		expectToken(20083);
		expectToken(40);
		text = readStringExpr();
		expectToken(41);
		if(text.length() > 0) {
			try {
				// Base 2 through Long.parseLong, so "101" gives 5 and a leading minus is accepted.
				// Non-binary digits or values too large for a long return 0.
				return Long.parseLong(text, 2);
			} catch (Exception e) {
				return 0;
			}
		}

		return 0;
	}


	// ////////////////////////////////////////////////////////////////////////////////
	// SERIAL CONNECTION functions

	// return a numeric connection property
	private double getUsbProductId() {
		int error;

		// Every USB function checks the API level before consuming any token, so on older systems
		// the error is raised with the arguments still unread. Connection numbers 1 to 10 map to
		// blocks indices 0 to 9.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20117);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				// Returns the connection's state field as the number.
				return blocks[channel].state;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// return a numeric connection property
	private double getUsbBytesAvailable() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20118);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (!isStopped()) {
					return blocks[channel].available();
				}
				return 0;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// Return the pending text of a connection and clear it.
	private String readUsbBuffer() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(30093);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				UsbConnection connection = blocks[channel];
				// Returns the connection's errorMessage and sets it to null, so each message is
				// returned only once. An empty string means none was set.
				if (connection.errorMessage == null) {
					return "";
				}
				String str = connection.errorMessage;
				connection.errorMessage = null;
				return str;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return "";
	}


	// Asynchronously read from USB into a String Value.
	private int startUsbRead() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10161);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				// Load the target string variable

				if (pendingArray == null) {
					pendingArray = new ArrayValue();
				}

				// pendingArray is one reused object, so it is reset before prepareVariable loads
				// the new target into it.
				pendingArray.reset();

				// When prepareVariable fails this returns -4 directly, without a basicError call
				// here.
				if (!prepareVariable(pendingArray, true)) {
					return -4;
				}

				// The target must be a non-constant, non-array string variable. Each other case
				// maps to its own error.
				if (!pendingArray.isStringType()) {
					error = R.string.ERR_TYPEMISMATCH;
				} else if (pendingArray.isConstant()) {
					error = R.string.ERR_CONSTANTVARIABLE;
				} else {
					if (!pendingArray.isArray) {
						// Without an optional third argument, the read is for 1024; a third
						// argument replaces that count.
						channelCount = 1024;

						if (currentToken == 44) {
							expectToken(44);
							channelCount = toInt(parseOr());
						}

						if (!isStopped()) {
							// The worker thread fills pendingArray and calls scheduleScroll when
							// read returns. The statement itself returns -3 at once without
							// waiting for the data.
							new Thread(new Runnable() {
								@Override
								public final void run() {
									String s = blocks[Run.this.connectionIndex].read(channelCount);
									pendingArray.setCurrentString(s);
									scheduleScroll();
								}
							}).start();

							return -3;
						}
						return -4;
					}
					error = R.string.ERR_ARRAYNOTALLOWED;
				}
			} else {
				error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
			}
		}
		basicError(error, (String) null);
		return -4;

	}

	// Asynchronously read from USB into a String Value.
	private int startUsbReadLine() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10162);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				// Load the target string variable

				if (pendingArray == null) {
					pendingArray = new ArrayValue();
				}

				pendingArray.reset();

				if (!prepareVariable(pendingArray, true)) {
					return -4;
				}

				if (!pendingArray.isStringType()) {
					error = R.string.ERR_TYPEMISMATCH;
				} else if (pendingArray.isConstant()) {
					error = R.string.ERR_CONSTANTVARIABLE;
				} else {
					if (!pendingArray.isArray) {
						if (!isStopped()) {
							new Thread(new Runnable() {
								@Override
								public final void run() {
									String s = blocks[Run.this.connectionIndex].readLine();
									pendingArray.setCurrentString(s);
									scheduleScroll();
								}
							}).start();

							return -3;
						}
						return -4;
					}
					error = R.string.ERR_ARRAYNOTALLOWED;
				}
			} else {
				error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
			}
		}
		basicError(error, (String) null);
		return -4;

	}

	// Asynchronously read from USB into a String Value.
	private int startUsbReadBytes() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10163);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				// Load the target string variable

				if (pendingArray == null) {
					pendingArray = new ArrayValue();
				}

				pendingArray.reset();

				if (!prepareVariable(pendingArray, true)) {
					return -4;
				}

				if (!pendingArray.isStringType()) {
					error = R.string.ERR_TYPEMISMATCH;
				} else if (pendingArray.isConstant()) {
					error = R.string.ERR_CONSTANTVARIABLE;
				} else {
					if (!pendingArray.isArray) {
						if (!isStopped()) {
							new Thread(new Runnable() {
								@Override
								public final void run() {
									String s = blocks[Run.this.connectionIndex].readLineText();
									pendingArray.setCurrentString(s);
									scheduleScroll();
								}
							}).start();

							return -3;
						}
						return -4;
					}
					error = R.string.ERR_ARRAYNOTALLOWED;
				}
			} else {
				error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
			}
		}
		basicError(error, (String) null);
		return -4;

	}


	// Write string data to USB from an expression.
	private int writeUsbData() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10164);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				cachedText = readStringExpr();
				if (!isStopped()) {
					blocks[this.connectionIndex].write(cachedText);
				}

				return -2;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);
		return -4;
	}

	// Write a line of string data to USB from an expression.
	private int writeUsbLine() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10165);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				cachedText = readStringExpr();

				if (!isStopped()) {
					blocks[this.connectionIndex].writeLine(cachedText);
				}

				return -2;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);
		return -4;
	}

	// Write string data to USB from an expression.
	private int writeUsbText() {
		int error;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10166);

			this.connectionIndex = toInt(parseOr())-1;
			int connectionIndex = this.connectionIndex;

			if (connectionIndex >= 0 && connectionIndex < 10) {
				expectToken(44);

				cachedText = readStringExpr();

				if (!isStopped()) {
					blocks[this.connectionIndex].writeLineBytes(cachedText);
				}

				return -2;
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);
		return -4;
	}

	// Return a status flag of a USB connection as 1 or 0.
	private double isUsbOpen() {
		int error;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20137);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (blocks[channel].isCts()) {
					return 1.0;
				} else {
					return 0.0;
				}
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// Return a status flag of a USB connection as 1 or 0.
	private double isUsbConnected() {
		int error;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20138);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (blocks[channel].isDsr()) {
					return 1.0;
				} else {
					return 0.0;
				}
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// Return a status flag of a USB connection as 1 or 0.
	private double isUsbWritable() {
		int error;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20139);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (blocks[channel].isRi()) {
					return 1.0;
				} else {
					return 0.0;
				}
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// Return a status flag of a USB connection as 1 or 0.
	private double isUsbReadable() {
		int error;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20140);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (blocks[channel].isCd()) {
					return 1.0;
				} else {
					return 0.0;
				}
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}

	// Return a status flag of a USB connection as 1 or 0.
	private double isUsbError() {
		int error;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			error = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(20141);
			expectToken(40);

			int channel = toInt(parseOr())-1;
			if (channel >= 0 && channel < 10) {
				expectToken(41);
				if (blocks[channel].isDtr()) {
					return 1.0;
				} else {
					return 0.0;
				}
			}
			error = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
		}
		basicError(error, (String) null);

		return 0;
	}


	// ////////////////////////////////////////////////////////////////////////////////
	// Screen size functions

	// Parse the screen width, scaled back when relative scaling is on.
	private double getScreenWidth3() {
		expectToken(20089);
		expectToken(40);
		expectToken(41);

		double val = getWindowManager().getDefaultDisplay().getWidth();
		if (relativeScaling) {
			double relScaleX = DisplayScale.getRelScaleX();
			// Converts device pixels back to the program's scaled units, rounding half up.
			// Example: 1000 / 1.5 = 666.67, plus 0.5 truncates to 667.
			val = (int)((val / relScaleX) + 0.5);
		}
		return val;
	}

	// Parse the screen height, scaled back when relative scaling is on.
	private double getScreenHeight3() {
		expectToken(20090);
		expectToken(40);
		expectToken(41);

		double val = getWindowManager().getDefaultDisplay().getHeight();
		if (relativeScaling) {
			double relScaleY = DisplayScale.getRelScaleY();
			val = (int)((val / relScaleY) + 0.5);
		}
		return val;
	}


	private double getTimeValue() {
		Calendar cal;
		long val = 0;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;

		expectToken(20031);
		expectToken(40);

		// With no arguments this returns the current time in milliseconds.
		if (currentToken == 41) {
			expectToken(41);
			return (double)System.currentTimeMillis();
		}

		year = toInt(parseOr());
		expectToken(44);
		// The month argument is 1 to 12 and is shifted to the 0 to 11 range Calendar expects.
		month = toInt(parseOr())-1;
		if (month< 0 || month > 11) {
			basicError(R.string.ERR_TIMEINVALIDMONTH, (String) null);
			return 0;
		}
		expectToken(44);
		day = toInt(parseOr());
		// Day is only range-checked against 31. GregorianCalendar is lenient by default, so a day
		// past the end of a shorter month rolls into the next month.
		if (day<= 0 || day > 31) {
			basicError(R.string.ERR_TIMEINVALIDDAY, (String) null);
			return 0;
		}
		expectToken(44);
		hour = toInt(parseOr());
		if (hour< 0 || hour > 23) {
			basicError(R.string.ERR_TIMEINVALIDHOUR, (String) null);
			return 0;
		}
		expectToken(44);
		minute = toInt(parseOr());
		if (minute< 0 || minute > 59) {
			basicError(R.string.ERR_TIMEINVALIDMINUTE, (String) null);
			return 0;
		}
		expectToken(44);
		second = toInt(parseOr());
		if (second< 0 || second > 59) {
			basicError(R.string.ERR_TIMEINVALIDSECOND, (String) null);
			return 0;
		}
		expectToken(41);
		// Fields are taken in the device's default time zone, and the result is epoch
		// milliseconds.
		cal = new GregorianCalendar(TimeZone.getDefault());
		cal.set(year, month, day, hour, minute, second);
		val = cal.getTime().getTime();
		return (double)val;
	}

	private double parseDate() {
		long val = 0;
		String text;

		expectToken(20032);
		expectToken(40);
		text = readStringExpr();
		expectToken(41);

		try {
			// Date.parse is inherited from java.util.Date and returns epoch milliseconds. Any
			// parse failure returns -1.
			val = Date.parse(text);
		}
		catch (Exception e) {
			val = -1;
		}

		return (double)val;
	}


}
