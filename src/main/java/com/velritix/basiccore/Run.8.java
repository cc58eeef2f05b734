package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener  {

	private static PowerManager.WakeLock screenWakeLock;
	private static PowerManager.WakeLock cpuWakeLock;

	public static Random random;

	private static Context appContext;

	private static String scriptDir;
	private static String dataPath;
	/** folder searched for compiled .iCode programs */
	private static String includeDir;
	private static String homePath;
	private static String extraPath;

	/** line terminator (platform-dependent) */
	public static final String lineSeparator = System.getProperty("line.separator");

	private static String statusText = null;

	/** stack of open DO ... LOOP blocks */
	static DoLoopStack doLoopStack = null;

	/** string variable receiving the next key press */
	static ArrayValue keyInputVariable = null;

	/** base folder for shell commands */
	private static String rootDir = "";
	/** current directory below the base folder */
	private static String currentDir = "";

	static String currentFileName = null;
	/** source file path */
	private static String currentPath = null;

	static Bundle executableBundle = null;

	/** total number of source lines */
	private static int lineCount = 0;
	/** line number currently being processed */
	private static int lineIndex = 0;
	/** current character index within the source */
	private static int position = 0;
	/** current token read from source */
	private static int currentToken = 0;

	/* text output */
	private static StringBuilder outputBuffer = null;
	private static TextView outputView = null;

	/** labels of the WAIT buttons */
	static ArrayValue waitButtonLabels = null;
	/** variable receiving the pressed WAIT button */
	static ArrayValue waitButtonResult = null;

	static boolean interruptFlag = false;

	private static boolean waitingForKey = false;
	/** delay in milliseconds while waiting for input */
	private static long waitDelay = 0L;
	private static boolean waitingForTouch = false;

	private static ArrayValue pendingVariable = null;

	/* variables receiving touch coordinates */
	private static ArrayValue touchXVariable = null;
	private static ArrayValue touchYVariable = null;

	private static int defaultMode = 3;

	private static boolean wakeLockHeld = false;

	private static float accelZ = 0.0F;

	private static int eventCount = 0;

	/** text-to-speech instance */
	private static TextToSpeech speech = null;

	/** resources instance */
	private static Resources resources = null;

	/* battery OS info */
	/** charge level percentage */
	static int batteryLevel = 0;
	static int batteryStatus = 0;
	/** 0 - 100 percent */
	static int volume = 100;
	/** plugged indicator */
	static int batteryPlugged = 0;
	static int batteryTemp = 0;

	private static String dialogTitle = null;
	static String dialogMessage = null;
	static boolean dialogShowing = false;
	static String dialogResult = null;
	static EditText dialogInput = null;

	/** string variable receiving the speech recognition result */
	private static ArrayValue speechTarget = null;

	/** queued touch events */
	private static final ArrayList<Bounds> touchEvents = new ArrayList<>();

	private String savedText;

	/* shell command and its output variables */
	private String shellCommand;
	private ArrayValue shellOutputVariable;
	private ArrayValue shellErrorVariable;

	private BroadcastReceiver batteryReceiver = null;

	int stateCounter = 0;

	/**
	 * Advanced file-selection adapter
	 */
	@SuppressLint("InflateParams") 
	final class FileListAdapter extends ArrayAdapter<String> {
		private String[] items;

		public FileListAdapter(Context context, int resource , int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new row is inflated without a parent, which the class-level
			// lint suppression covers.
			if (convertView == null){
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.listrowfile, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tvFileName);
			textView.setText(items[position]);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFF00FF00);
			return convertView;
		}
	}

	/** Extended touch info */
	final class Bounds {
		int    x;
		int    y;
		double w;
		double h;

		Bounds(int x, int y, double w, double h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}

	/** optional digit count in parentheses, handed to the big number helper */
	private String bigDigitsFunction() {
		expectToken(30032);
		expectToken(40);
		int digits = BigMath.getMaxDigits();
		// Without an argument the current maximum digit count is passed back in. A negative count
		// is rejected, and "" is returned on any error.
		if (currentToken != 41) {
			digits = toInt(parseOr());
		}
		expectToken(41);
		if (hasError()) {
			return "";
		}
		int errorId;
		if (digits >= 0) {
			try {
				return BigMath.applyMaxDigits(digits);
			} catch (NumberFormatException e) {
				errorId = R.string.ERR_INVALIDNUMERICFORMAT;
			}
		} else {
			errorId = R.string.ERR_ILLEGALBIGMAXDIGITS;
		}
		reportError(errorId, (String) null);
		return "";
	}

	/** LOOP [WHILE|UNTIL expr] */
	private int cmdLoop() {
		expectToken(10023);
		// LOOP must close the innermost open DO, whose recorded end line has to be this line.
		if (doLoopStack.isEmpty() || doLoopStack.peekEndLine() != lineIndex) {
			reportError(R.string.ERR_MISSINGDO, (String) null);
			return -4;
		}
		int token = currentToken;
		// A bare LOOP always jumps back to the loop start. WHILE ends the loop when the expression
		// is 0, UNTIL when it is non-zero; the entry is popped before continuing.
		if (token != 10001) {
			if (token == 1023) {
				expectToken(1023);
				if (parseOr() == 0.0) {
					doLoopStack.pop();
					return -2;
				}
			} else {
				if (token != 1024) {
					return -2;
				}
				expectToken(1024);
				if (parseOr() != 0.0) {
					doLoopStack.pop();
					return -2;
				}
			}
		}
		return doLoopStack.getLoopStart();
	}

	/** EXIT, EXIT DO, EXIT SUB */
	private int cmdExit() {
		expectToken(10024);
		int token = currentToken;
		// A bare EXIT stops the program and closes this activity.
		if (token == 10001) {
			stopProgram();
			finish();
			return -4;
		}
		if (token == 10022) {
			expectToken(10022);
			if (!doLoopStack.isEmpty()) {
				// The end line is read before pop discards it. Execution resumes after the LOOP
				// line, and -4 ends the run when that passes the last line.
				int nextLine = doLoopStack.peekEndLine() + 1;
				doLoopStack.pop();
				if (nextLine >= lineCount) {
					return -4;
				}
				return nextLine;
			}
			reportError(R.string.ERR_EXITNOTDO, (String) null);
			return -4;
		}
		if (token == 10020) {
			expectToken(10020);
			return exitSub();
		}
		reportError(R.string.ERR_EXITINVALID, (String) null);
		return -4;
	}

	/** runs a shell command, optionally storing its output and error text in string variables */
	private int cmdShell() {
		expectToken(10155);
		shellCommand = parseStringExpression();
		shellOutputVariable = null;
		shellErrorVariable = null;
		if (currentToken == 44) {
			expectToken(44);
			shellOutputVariable = new ArrayValue();
			if (!parseVariable(shellOutputVariable, true)) {
				return -4;
			}
			int errorId;
			if (!shellOutputVariable.isString()) {
				errorId = R.string.ERR_EXPECTINGSTRINGFORRETURN;
				reportError(errorId, (String) null);
				return -4;
			}
			if (shellOutputVariable.isConstant()) {
				errorId = R.string.ERR_CONSTANTVARIABLE;
				reportError(errorId, (String) null);
				return -4;
			}
			if (shellOutputVariable.isArray) {
				errorId = R.string.ERR_ARRAYNOTALLOWED;
				reportError(errorId, (String) null);
				return -4;
			}
			if (currentToken == 44) {
				expectToken(44);
				shellErrorVariable = new ArrayValue();
				if (!parseVariable(shellErrorVariable, true)) {
					return -4;
				}
				if (!shellErrorVariable.isString()) {
					errorId = R.string.ERR_EXPECTINGSTRINGFORRETURN;
					reportError(errorId, (String) null);
					return -4;
				}
				if (shellErrorVariable.isConstant()) {
					errorId = R.string.ERR_CONSTANTVARIABLE;
					reportError(errorId, (String) null);
					return -4;
				}
				if (shellErrorVariable.isArray) {
					errorId = R.string.ERR_ARRAYNOTALLOWED;
					reportError(errorId, (String) null);
					return -4;
				}
			}
		}
		if (!hasError()) {
			// The command runs on its own thread and returns -3. resumeProgram is reached on every
			// path, including an exception, so the suspended program always continues.
			new Thread(new Runnable() {
				@Override
				public final void run() {
					String output = "";
					String errorText = "";
					try {
						Process process = Runtime.getRuntime().exec("sh");
						DataOutputStream stream = new DataOutputStream(process.getOutputStream());
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
						// Every command starts in rootDir/currentDir, since each SHELL opens a new
						// shell.
						stream.writeBytes("cd " + Run.rootDir + "/" + Run.currentDir + "\n");
						stream.writeBytes(Run.this.shellCommand + "\n");
						stream.writeBytes("exit\n");
						stream.flush();
						process.waitFor();
						// Standard error is read only when an output variable was also given. Each
						// line gets "\n" appended, so non-empty text ends with a line break, and
						// no output gives "".
						if (Run.this.shellOutputVariable != null) {
							StringBuffer buffer = new StringBuffer();
							while (true) {
								String line = reader.readLine();
								if (line == null) {
									break;
								}
								buffer.append(line + "\n");
							}
							output = buffer.toString();
							if (Run.this.shellErrorVariable != null) {
								StringBuffer errorBuffer = new StringBuffer();
								while (true) {
									String line = errorReader.readLine();
									if (line == null) {
										break;
									}
									errorBuffer.append(line + "\n");
								}
								errorText = errorBuffer.toString();
							}
						}
					} catch (Exception e) {
						// On failure the exception message goes to the error variable only; the
						// output variable stays "".
						errorText = e.getMessage();
					}
					if (Run.this.shellOutputVariable != null) {
						Run.this.shellOutputVariable.setString(output);
					}
					if (Run.this.shellErrorVariable != null) {
						Run.this.shellErrorVariable.setString(errorText);
					}
					Run.this.resumeProgram();
				}
			}).start();
			return -3;
		}
		return -4;
	}

	/** starts another program; only compiled .iCode files may be started from an executable */
	private int cmdRunProgram() {
		expectToken(10172);
		String fileName = parseStringExpression();
		String basePath = currentFileName;
		// The file name of the running program is preferred; currentPath is used only when there
		// is none.
		String sourceDir = PathHelper.getDirectory(basePath == null ? currentPath : basePath);
		String fullPath;
		int errorId;
		// Search order: the running program's folder, the current directory, the script folder,
		// the include folder, then the include folder with the extension swapped for .iCode. Only
		// when all fail is the source reported missing.
		if (PathHelper.exists(sourceDir + "/" + fileName)) {
			fullPath = sourceDir + "/" + fileName;
		} else {
			StringBuilder builder;
			String dir;
			if (PathHelper.exists(currentDir + "/" + fileName)) {
				builder = new StringBuilder();
				dir = currentDir;
				builder.append(dir);
				builder.append("/");
			} else if (PathHelper.exists(scriptDir + "/" + fileName)) {
				builder = new StringBuilder();
				dir = scriptDir;
				builder.append(dir);
				builder.append("/");
			} else if (!PathHelper.exists(includeDir + "/" + fileName)) {
				if (!PathHelper.exists(includeDir + "/" + PathHelper.removeExtension(fileName) + ".iCode")) {
					errorId = R.string.error_source_not_found;
					reportError(errorId, (String) null);
					return -4;
				}
				builder = new StringBuilder();
				builder.append(includeDir);
				builder.append("/");
				builder.append(PathHelper.removeExtension(fileName));
				// The base name was appended above, so this extension completes the path, e.g.
				// "game.bas" becomes includeDir + "/game.iCode".
				fileName = ".iCode";
			} else {
				builder = new StringBuilder();
				dir = includeDir;
				builder.append(dir);
				builder.append("/");
			}
			fullPath = builder.append(fileName).toString();
		}
		currentPath = fullPath;
		// From an executable only .iCode programs may be started; a source program may start
		// anything. The bundle is cleared in the intent so the next program is read from the new
		// path.
		if (executableBundle == null || PathHelper.getExtension(currentPath).equalsIgnoreCase("iCode")) {
			setSourceFile(currentPath);
			Intent intent = getIntent();
			intent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6", currentPath);
			executableBundle = null;
			intent.putExtra("com.velritix.basic.EXECUTABLE", executableBundle);
			// -6 is returned only here, after the intent carries the new path.
			return -6;
		}
		errorId = R.string.error_only_execute_icode;
		reportError(errorId, (String) null);
		return -4;
	}

	/** PRINT: items separated by ',' get two spaces, a trailing ';' suppresses the line break */
	private int cmdPrint() {
		expectToken(10025);
		// A bare PRINT writes only a line break.
		if (currentToken == 10001) {
			outputBuffer.append(lineSeparator);
		}
		while (true) {
			int token = currentToken;
			if (token == 10001) {
				break;
			}
			if (isStringStart(token)) {
				outputBuffer.append(parseStringInto((StringBuilder) null));
			} else {
				outputBuffer.append(formatNumber(parseOr()));
			}
			// A comma adds two spaces, e.g. PRINT 1, 2 gives "1  2". A semicolon adds nothing. Any
			// other token ends the line, so a trailing ';' leaves the line open.
			int separator = currentToken;
			if (separator == 44) {
				expectToken(44);
				outputBuffer.append("  ");
				continue;
			}
			if (separator != 59) {
				outputBuffer.append(lineSeparator);
				break;
			}
			expectToken(59);
		}
		// The view is refreshed only when output is not suppressed; the buffer grows either way.
		if (!isOutputSuppressed()) {
			outputView.setText(outputBuffer);
		}
		return -2;
	}

	/** INPUT [prompt,] variable */
	private int cmdInput() {
		expectToken(10026);
		String prompt;
		if (isStringStart(currentToken)) {
			// A string start not followed by a comma was the variable itself, so position and
			// token are rewound and it is parsed again as the variable.
			int savedPosition = position;
			int savedToken = currentToken;
			prompt = parseStringExpression();
			if (currentToken == 44) {
				expectToken(44);
			} else {
				// not a prompt: rewind and read it as the variable
				prompt = "";
				position = savedPosition;
				currentToken = savedToken;
			}
		} else {
			prompt = "";
		}
		ArrayValue variable = new ArrayValue();
		boolean numeric = true;
		if (!parseVariable(variable, true)) {
			return -4;
		}
		int errorId;
		if (variable.isConstant()) {
			errorId = R.string.ERR_CONSTANTVARIABLE;
		} else if (!variable.isArray) {
			if (variable.isNumeric()) {
				showInputDialog(variable, prompt, numeric, "");
				return -3;
			}
			if (variable.isString()) {
				numeric = false;
				showInputDialog(variable, prompt, numeric, "");
				return -3;
			}
			errorId = R.string.ERR_TYPEMISMATCH;
		} else {
			errorId = R.string.ERR_ARRAYNOTALLOWED;
		}
		reportError(errorId, (String) null);
		return -4;
	}

	/** like INPUT, but the dialog starts with the variable's current value */
	private int cmdEditInput() {
		expectToken(10027);
		String prompt;
		if (isStringStart(currentToken)) {
			int savedPosition = position;
			int savedToken = currentToken;
			prompt = parseStringExpression();
			if (currentToken == 44) {
				expectToken(44);
			} else {
				prompt = "";
				position = savedPosition;
				currentToken = savedToken;
			}
		} else {
			prompt = "";
		}
		ArrayValue variable = new ArrayValue();
		boolean numeric = true;
		if (!parseVariable(variable, true)) {
			return -4;
		}
		int errorId;
		if (variable.isConstant()) {
			errorId = R.string.ERR_CONSTANTVARIABLE;
		} else if (!variable.isArray) {
			String initialText;
			// 1002 and 1005 are edited as text, 1003 and 1004 as formatted numbers; other types
			// are a mismatch.
			switch (variable.info.type) {
				case 1002:
				case 1005:
					numeric = false;
					initialText = variable.getString();
					showInputDialog(variable, prompt, numeric, initialText);
					return -3;
				case 1003:
				case 1004:
					initialText = formatNumber(variable.getDouble());
					showInputDialog(variable, prompt, numeric, initialText);
					return -3;
				default:
					errorId = R.string.ERR_TYPEMISMATCH;
					break;
			}
		} else {
			errorId = R.string.ERR_ARRAYNOTALLOWED;
		}
		reportError(errorId, (String) null);
		return -4;
	}

	/** speech input into a string variable; falls back to a text dialog */
	private int cmdSpeechInput() {
		expectToken(10185);
		String prompt;
		if (isStringStart(currentToken)) {
			int savedPosition = position;
			int savedToken = currentToken;
			prompt = parseStringExpression();
			if (currentToken == 44) {
				expectToken(44);
			} else {
				prompt = "";
				position = savedPosition;
				currentToken = savedToken;
			}
		} else {
			prompt = "";
		}
		ArrayValue variable = new ArrayValue();
		if (!parseVariable(variable, true)) {
			return -4;
		}
		int errorId;
		if (variable.isConstant()) {
			errorId = R.string.ERR_CONSTANTVARIABLE;
		} else if (variable.isArray) {
			errorId = R.string.ERR_ARRAYNOTALLOWED;
		} else {
			if (variable.isString()) {
				try {
					Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
					intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
					intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
					intent.putExtra("android.speech.extra.PROMPT", prompt);
					intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
					// The target is set before the recognizer starts so the result for request
					// 42420007 can find it. If no recognizer starts, it is cleared and a text
					// dialog is used instead; either way the program waits.
					speechTarget = variable;
					startActivityForResult(intent, 42420007);
				} catch (Exception e) {
					speechTarget = null;
					Toast.makeText(appContext, getString(R.string.speech_to_text_not_available), 0).show();
					showInputDialog(variable, prompt, false, "");
				}
				return -3;
			}
			errorId = R.string.ERR_TYPEMISMATCH;
		}
		reportError(errorId, (String) null);
		return -4;
	}

	/** waits for a key press into a string variable, with an optional timeout */
	private int cmdInkey() {
		expectToken(10028);
		ArrayValue variable = new ArrayValue();
		if (!parseVariable(variable, true)) {
			return -4;
		}
		// Cleared first so a rejected INKEY leaves no stale key target.
		keyInputVariable = null;
		int errorId;
		if (variable.isConstant()) {
			errorId = R.string.ERR_CONSTANTVARIABLE;
		} else if (variable.isArray) {
			errorId = R.string.ERR_ARRAYNOTALLOWED;
		} else if (variable.isString()) {
			// The variable is emptied before waiting. Without a delay the wait is unbounded
			// (waitDelay 0); a given delay must be at least 1.
			variable.setString("");
			keyInputVariable = variable;
			waitDelay = 0L;
			if (currentToken != 44) {
				waitingForKey = true;
				return -3;
			}
			expectToken(44);
			long delay = toInt(parseOr());
			if (delay >= 1L) {
				if (!hasError()) {
					waitDelay = delay;
					waitingForKey = true;
					return -3;
				}
				return -4;
			}
			errorId = R.string.ERR_INPUTKEYDELAYBAD;
		} else {
			errorId = R.string.ERR_TYPEMISMATCH;
		}
		reportError(errorId, (String) null);
		return -4;
	}

	/** acquires one of the wake locks, or releases them */
	private static int cmdWakeLock() {
		expectToken(10029);
		int token = currentToken;
		if (token != 1022) {
			PowerManager.WakeLock wakeLock;
			if (token != 10012) {
				if (token != 10177) {
					reportError(R.string.ERR_INVALIDWAKELOCK, (String) null);
					return -2;
				}
				expectToken(10177);
				// Only one wake lock is held at a time. A request while either is held is ignored,
				// even for the other kind.
				if (wakeLockHeld) {
					return -2;
				}
				wakeLock = Run.cpuWakeLock;
			} else {
				expectToken(10012);
				if (wakeLockHeld) {
					return -2;
				}
				wakeLock = screenWakeLock;
			}
			wakeLock.acquire();
			wakeLockHeld = true;
		} else {
			// Releasing when nothing is held is a no-op.
			expectToken(1022);
			if (wakeLockHeld) {
				releaseWakeLocks();
				wakeLockHeld = false;
			}
		}
		return -2;
	}

	/** release all wake locks: screen & CPU */
	private static void releaseWakeLocks() {
		int cpuCount = 0;
		int screenCount = 0;
		try {
			// The pre-increment caps each loop at 9 releases. A failure on one lock is swallowed
			// so the other is still released.
			while (screenWakeLock.isHeld() && ++screenCount < 10) {
				screenWakeLock.release();
			}
		} catch (Exception e) {}
		try {
			while (cpuWakeLock.isHeld() && ++cpuCount < 10) {
				cpuWakeLock.release();
			}
		} catch (Exception e) {}
	}

	/** accepted command without effect */
	private static int cmdIgnored() {
		expectToken(10030);
		return -2;
	}

	/** WAIT: with buttons, a button label or a delay in milliseconds */
	private int cmdWait() {
		expectToken(10099);
		int token = currentToken;
		ArrayValue labels;
		String labelText;
		if (token != 10001) {
			int errorId;
			if (token == 1007) {
				if (!parseVariable(waitButtonLabels, true)) {
					errorId = R.string.ERR_NOSUCHVARIABLE;
					reportError(errorId, (String) null);
					return -4;
				}
				// Button labels must be a one-dimensional array of at most 10 entries.
				if (waitButtonLabels.getDimensionCount() > 1 || waitButtonLabels.getDimensionSize(0) > 10) {
					errorId = R.string.ERR_WAITBUTTONTEXTBAD;
					reportError(errorId, (String) null);
					return -4;
				}
				expectToken(44);
				waitButtonResult = null;
				ArrayValue result = new ArrayValue();
				if (!parseVariable(result, true)) {
					return -4;
				}
				// The pressed button can be returned as either a number or a string.
				if (!result.isNumeric() && !result.isString()) {
					errorId = R.string.ERR_TYPEMISMATCH;
					reportError(errorId, (String) null);
					return -4;
				}
				waitButtonResult = result;
			} else {
				if (!isStringStart(token)) {
					long delay = toInt(parseOr());
					// A numeric argument is a delay of at least 1 ms; a string argument supplies
					// the label. A bare WAIT shows one "Continue" button.
					if (delay >= 1L) {
						if (!hasError()) {
							waitDelay = delay;
						}
						return -3;
					}
					errorId = R.string.ERR_WAITDELAYBAD;
					reportError(errorId, (String) null);
					return -4;
				}
				labels = waitButtonLabels;
				labelText = parseStringExpression();
				labels.setValues(toValueList(labelText));
			}
		} else {
			labels = waitButtonLabels;
			labelText = "Continue";
			labels.setValues(toValueList(labelText));
		}
		showWaitButtons();
		return -3;
	}

	/** TOUCH x, y [, delay]: delay 0 takes the latest queued touch and clears the queue */
	private int cmdTouch() {
		expectToken(10100);
		ArrayValue xVariable = new ArrayValue();
		if (!parseVariable(xVariable, true)) {
			return -4;
		}
		int errorId;
		if (!xVariable.isConstant()) {
			if (!xVariable.isArray) {
				touchXVariable = xVariable;
				if (xVariable.isNumeric()) {
					// -1 marks "no touch yet" in both coordinates until a touch is stored.
					touchXVariable.setNumber(-1.0);
					expectToken(44);
					ArrayValue yVariable = new ArrayValue();
					if (!parseVariable(yVariable, true)) {
						return -4;
					}
					if (yVariable.isConstant()) {
						errorId = R.string.ERR_CONSTANTVARIABLE;
					} else if (yVariable.isArray) {
						errorId = R.string.ERR_ARRAYNOTALLOWED;
					} else {
						touchYVariable = yVariable;
						if (yVariable.isNumeric()) {
							touchYVariable.setNumber(-1.0);
							long delay = 0L;
							waitDelay = 0L;
							if (currentToken == 44) {
								expectToken(44);
								delay = toInt(parseOr());
								// A delay of 0 never waits: it takes the latest queued touch,
								// empties the queue and continues, even when nothing was queued.
								if (delay == 0L) {
									// The queue is only touched while holding its monitor, as
									// every access here does.
									synchronized (Run.touchEvents) {
										if (Run.touchEvents.size() > 0) {
											try {
												ArrayList<Bounds> events = Run.touchEvents;
												Bounds last = events.get(events.size() - 1);
												if (last != null) {
													storeTouch(last.w, last.h);
												}
											} catch (Exception e) {}
											Run.touchEvents.clear();
										}
										return -2;
									}
								}
								if (delay < 0L) {
									errorId = R.string.ERR_TOUCHDELAYBAD;
									reportError(errorId, (String) null);
									return -4;
								}
							}
							if (hasError()) {
								return -4;
							}
							synchronized (Run.touchEvents) {
								while (Run.touchEvents.size() > 0) {
									try {
										Bounds event = Run.touchEvents.remove(0);
										// Queued events are consumed oldest first. Only those with
										// x and y both 0 are delivered; the rest are dropped, and
										// their w and h are the stored coordinates.
										if (event == null || event.x != 0 || event.y != 0) {
											continue;
										}
										storeTouch(event.w, event.h);
										return -2;
									} catch (Exception e) {}
								}
							}
							// No matching event was queued: the program waits, for delay
							// milliseconds when one was given.
							waitDelay = delay;
							waitingForTouch = true;
							return -3;
						}
						errorId = R.string.ERR_TYPEMISMATCH;
					}
				} else {
					errorId = R.string.ERR_TYPEMISMATCH;
				}
			} else {
				errorId = R.string.ERR_ARRAYNOTALLOWED;
			}
		} else {
			errorId = R.string.ERR_CONSTANTVARIABLE;
		}
		reportError(errorId, (String) null);
		return -4;
	}
}
