package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.velritix.basiccore.engine.GameEngine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	public static Random random;
	private static String baseDir3;
	private static String parseString;
	private static String fileToLoad;
	private static Slot[] slots;
	
	public static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * One whole unit equals 1000000 fixed-point units.
	 */
	private static long FIXED_POINT_SCALE = 1000000L; // scale of fixed-point values
	private static String pendingText = null;

	// Variables used for parsing and executing
	static Value lastObject = null;
	static VarStore varStore = null;
	static String baseDir = null;
	static private String currentFileName = null;
	private static int lineCount = 0;
	private static int position = 0;
	private static int currentToken = 0;
	private static StringBuilder outputBuffer = null;
	private static TextView outputView = null;

	static ArrayValue buttonTextTarget = null;
	static ArrayValue pendingInput = null;

	// Gui related tokens
	private static int decimalDigits = -1;
	private static int padWidth = -1;
	private static boolean forceScientific = false;
	static boolean running = false;
	private static boolean dialogOpen = false;
	private static int alphaValue = 0;
	private static long delayMillis = 0L;
	private static boolean gestureActive = false;
	private static ArrayValue firstArgument = null;
	private static ArrayValue secondArgument = null;
	private static ArrayValue display = null;
	private static ArrayValue fourthArgument = null;
	private static float textSize = 18.0F;
	private static Typeface typeface = Typeface.DEFAULT;
	private static int textAlign = Gravity.LEFT;
	private static boolean cameraBusy = false;
	// End of GUI tokens

 
	private static Resources resources = null; // text resources
	private static String alertTitle = null;
	static String alertText = null;

	private static String[] items = { "Edit", "Restart", "Exit" };


	private static boolean cleanedUp = false;
	private static boolean alertCancelled = false;
	private static ArrayValue activityRequest = null;

	/**
	 * Guarded by synchronized blocks in parseTouchWait.
	 */
	private static final ArrayList<Bounds> eventQueue = new ArrayList<>();
	private static final float logbase = (float) Math.log10(4444.4443359375);
	private static String emptyString = "";

	private String lastInputText;
	private ArrayValue leftOperand;
	private ArrayValue rightOperand;
	private GameEngine gameEngine;
	private boolean bluetoothAvailable = false;
	
	private final Handler handler = new Handler();
	private final Runnable updateTimeTask = new Runnable() {
		@Override
    	public final void run() {
    		// Runs only while a program is running; scrolls to the bottom unless scrolling is
    		// locked, then continues execution.
    		if (Run.running) {
    			if (!Run.scrollLocked) Run.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    			Run.this.execute();
    		}
     	}
    };

    int pendingCount = 0;
    
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> { 
		  
		private String[] items;         
		  
		public FileListAdapter(Context context,  
		  
		int resource, int textViewResourceId, String[] items) 
		{
			super(context, resource, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
    		LayoutInflater inflater;
    		// Recycled rows are reused; a new row is inflated only when convertView is null, and
    		// without a parent.
    		if (convertView == null) {
    			inflater = (LayoutInflater) Run.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			convertView = inflater.inflate(R.layout.listrowfile, null);        
    		}
    		TextView tv = (TextView) convertView.findViewById(R.id.tvFileName);
    		tv.setText(items[position]);
    		tv.setTextSize(20.0F);
    		tv.setGravity(Gravity.CENTER);
		    tv.setTextColor(Color.GREEN);
    		return(convertView); 
		}
	}

    
    final class Bounds {
    	int kind;
    	int offsetY;
    	double scaleX;
    	double scaleY;
    	/**
    	 * kind and offsetY go to completePendingTargets, scaleX and scaleY to setViewport.
    	 */
    	Bounds(int a, int b, double x, double y) {
    		kind = a;
    		offsetY = b;
    		scaleX = x;
    		scaleY = y;
    	}
    }



	private int parseTouchWait() {
		// four numeric result variables [, delay]

		expectToken(10101);

		// Each result variable must be a writable, non-array numeric variable and is preset to -1
		// before any event is read.
		ArrayValue A = new ArrayValue();
		if (!prepareVariable(A, true)) return -4;
		if (A.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
		if (A.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
		firstArgument = A;
		if (!A.isNumericType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
		firstArgument.setCurrentDouble(-1.0);
		expectToken(',');

		A = new ArrayValue();
		if (!prepareVariable(A, true)) return -4;
		if (A.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
		if (A.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
		secondArgument = A;
		if (!A.isNumericType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
		secondArgument.setCurrentDouble(-1.0);
		expectToken(',');

		A = new ArrayValue();
		if (!prepareVariable(A, true)) return -4;
		if (A.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
		if (A.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
		display = A;
		if (!A.isNumericType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
		display.setCurrentDouble(-1.0);
		expectToken(',');

		A = new ArrayValue();
		if (!prepareVariable(A, true)) return -4;
		if (A.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
		if (A.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
		fourthArgument = A;
		if (!A.isNumericType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
		fourthArgument.setCurrentDouble(-1.0);

		// delayMillis is cleared first so a call without the delay argument does not keep an
		// earlier delay.
		long delay = 0L;
		delayMillis = 0L;
	    if (currentToken == ',') {
	    	expectToken(',');
			delay = toInt(parseOr());
	    	// A zero delay applies only the newest queued event, drops all others and returns
	    	// without waiting.
	    	if (delay == 0L) {
				synchronized(eventQueue) {
					// cancel
					if (eventQueue.size() > 0) {
						try {
				    		Bounds b = eventQueue.get(eventQueue.size() - 1);
				    		if (b != null) {
								completePendingTargets(b.kind, b.offsetY);
					    		setViewport(b.scaleX, b.scaleY);
				    		}
					    } catch (Exception ex) {;}
						eventQueue.clear();
					}
					return -2;
				}
	    	}
	    	if (delay < 0L) {setErrorCode(R.string.ERR_TOUCHDELAYBAD, null); return -4;}
	    }

		if (isStopped()) return -4;
		
		synchronized(eventQueue) {
			// Events are taken oldest first. After one is applied the method returns, so each call
			// consumes at most one; an exception skips to the next element.
			while (eventQueue.size() > 0) {
			    try {
			    	Bounds b = eventQueue.remove(0);
			    	if (b != null) {
						completePendingTargets(b.kind, b.offsetY);
			    		setViewport(b.scaleX, b.scaleY);
			    	}
					return -2;
			    } catch (Exception ex) {;}
			}
		}
		// Nothing was queued, so the delay is stored and the wait is flagged active.
		delayMillis = delay;
		gestureActive = true;
		return -3;
	}
	
	
	
	private int parseTransparency() {
		// fraction between 0 and 1, or one of the two switch tokens
		double pct;
		
		expectToken(10102);
		
		if (isBusy()) {
			startTextMode();
		}

		switch (currentToken) {
		// pct
		default: 
			// The fraction is clamped to 0..1 and scaled by 10000, so 0.25 becomes 2500 and 1.7
			// becomes 10000.
			pct = parseOr();
			if (pct < 0) pct = 0;
			if (pct > 1) pct = 1;
			alphaValue = (int)(pct * 10000);
			dialogOpen = true;
			break;

		case 1022:
        	expectToken(1022);
        	alphaValue = 0;
        	dialogOpen = false;
        	break;
        	
		case 10012:
        	expectToken(10012);
        	alphaValue = 0;
        	dialogOpen = true;
        	break;
		}
		delayMillis = 1L;
		return(-3);
	}
	
			
	private int parseAlertDialog() {
		// title$, message$ [, buttons$(), result variable | , button text$]
		expectToken(10103);
		
		alertTitle = readStringExpr();
		expectToken(',');
		alertText = readStringExpr();
		// Button text defaults to "Ok" when no optional part follows.
		buttonTextTarget.setValue(wrapString("Ok"));
		
		pendingInput = null;

	    if (currentToken != 10001) {
			expectToken(',');
			switch (currentToken) {
			case 1007:
				if (!prepareVariable(buttonTextTarget, true)) {
					setErrorCode(R.string.ERR_NOSUCHVARIABLE, null); 
					return -4;
				}
				// Only a single element with at most 3 entries in its first dimension is accepted.
				if (buttonTextTarget.getElementCount() > 1 || buttonTextTarget.getDimension(0) > 3) {
					setErrorCode(R.string.ERR_DIALOGBUTTONTEXTBAD, null); 
					return -4;
				}
				expectToken(',');
				ArrayValue rP = new ArrayValue();
				if (!prepareVariable(rP, true)) return -4;
				if (rP.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
				if (rP.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
				// The result variable may be numeric or string, but not constant or an array.
				if (!rP.isNumericType() && !rP.isStringType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
				pendingInput = rP;
				break;
			
			default:
				// a single button text
				if (isStringFunction(currentToken))
					buttonTextTarget.setValue(wrapString(readStringExpr()));
				break;
			}
	    }
	    
		if (!isStopped()) {
			showDialog(2);
		}
		return -3;
	}
	
	
	
	
	private int parseToast() {
		// message$ [, 0 = short | 1 = long]
		int magnitude = Toast.LENGTH_SHORT;
		expectToken(10104);
		String message = readStringExpr();
		if (currentToken == ',') {
			expectToken(',');
			// Only 0 and 1 are accepted; anything else is an error.
			switch (toInt(parseOr())) {
			case 0: 
				magnitude = Toast.LENGTH_SHORT;
				break;
			case 1: 
				magnitude = Toast.LENGTH_LONG;
				break;
			default: 
				setErrorCode(R.string.ERR_POPUPDELAYBAD, null); 
				return -4;
			}
		}
		Toast toast = Toast.makeText(this, message, magnitude);
		if (toast != null && !isStopped()) toast.show();
		return -2;
	}
    
	
	private int parseListDialog() {
		// items$(), selection result variable
		expectToken(10105);
		buttonTextTarget.setValue(parseExpression());
		// The item expression must yield type 1005 with at most one element.
		if (buttonTextTarget.value == null || (buttonTextTarget.value.type != 1005) || buttonTextTarget.getElementCount() > 1) {
			setErrorCode(R.string.ERR_LISTTEXTBAD, null);
			return -4;
		}
		expectToken(',');
		pendingInput = null;
		ArrayValue rP = new ArrayValue();
		if (!prepareVariable(rP, true)) return -4;
		if (rP.isConstant()) {setErrorCode(R.string.ERR_CONSTANTVARIABLE, null); return -4;}
		if (rP.dirty) {setErrorCode(R.string.ERR_ARRAYNOTALLOWED, null); return -4;}
		if (!rP.isNumericType() && !rP.isStringType()) {setErrorCode(R.string.ERR_TYPEMISMATCH, null); return -4;}
		pendingInput = rP;
		showDialog(3);
		return -3;
	}
	

	// ==============  Screen/GUI commands ============

	

	private static int clearOutput() {
		expectToken(10098);
		outputBuffer = new StringBuilder();
		// The canvas is cleared only when GraphicsView is ready.
		if (GraphicsView.isReady()) {
			GraphicsView.clearCanvas();
		}
		// The buffer is reset regardless, but the text view is left untouched while cameraBusy.
		if (!cameraBusy) {
			outputView.setText(outputBuffer);
		}
		return -2;
	}
	
	
	private int parseFixDecimals() {
		// <expr> [,nForceScientific%]
		expectToken(10106);
		// -1 is the default when no argument is given; the accepted range is -1..15.
		decimalDigits = -1;
		if (currentToken != 10001) {
			decimalDigits = toInt(parseOr());
			if (decimalDigits < -1 || decimalDigits > 15) {
				setErrorCode(R.string.ERR_ILLEGALFIXDECIMAL, null); 
				return -4;
			}
		}
		// forceScientific is reset on every call, so omitting the flag turns it off.
		forceScientific = false;
		if (currentToken == ',') {
			expectToken(',');
			int flag = toInt(parseOr());
	        switch (flag) {
	        case 0: forceScientific = false;
	        	return -2;
	        case 1: forceScientific = true;
	        	return -2;
	        default:
	            setErrorCode(R.string.ERR_ILLEGALFORCESNFLAG, null); 
	    		return -4;
	        }
		}
		return -2;
	}
	
	
	private int parsePadDigits() {
		// <expr>
		expectToken(10107);
		// -1 is the default when no argument is given; the accepted range is -1..15.
		padWidth = -1;
		if (currentToken != 10001) {
			padWidth = toInt(parseOr());
			if (padWidth < -1 || padWidth > 15) {
				setErrorCode(R.string.ERR_ILLEGALPADDIGITS, null); 
				return -4;
			}
		}
		return -2;
	}
		
	
	private int parseTextSize() {
		// <number>, between 1 and 500
		expectToken(10108);
		// The cast truncates, so 12.9 gives size 12. Sizes outside 1..500 are rejected.
		float size = (int) parseOr();
		if (size < 1 || size > 500) {
			setErrorCode(R.string.ERR_INVALIDTEXTSIZE, null);
			return -4;
		}
		textSize = size;
		// While busy only the field changes and the view keeps its size.
		if (!isBusy()) {
			outputView.setTextSize(textSize);
		}
		return -2;
	}
		
	
	private static int parseTextFont() {
		// switches between the default and the monospace typeface
		expectToken(10109);
		switch (currentToken) {
		case 1022:
			expectToken(1022);
			typeface = Typeface.DEFAULT;
			break;

		case 10012:
			expectToken(10012);
			typeface = Typeface.MONOSPACE;
			break;

		default:
			setErrorCode(R.string.ERR_INVALIDTEXTMONO, null); 
			break;
		}
		// While busy only the field changes and the view keeps its typeface.
		if (!isBusy()) {
			outputView.setTypeface(typeface);
		}
		return -2;
	}
		
	
	private int parseTextWrap() {
		// switches line wrapping of the text screen
		expectToken(10110);
		// Wrapping cannot be switched while busy.
		if (isBusy()) {
			setErrorCode(R.string.ERR_INVALIDTEXTWRAPNORMAL, null); 
			return -4;
		}
		switch (currentToken) {
		case 1022:
			expectToken(1022);
			showUnwrappedScreen();
			break;

		case 10012:
			expectToken(10012);
			showWrappedScreen();
			break;

		default:
			setErrorCode(R.string.ERR_INVALIDTEXTWRAP, null); 
			break;
		}
		return -2;
	}
	
	
	private int parseTextAlign() {
		// <number>
		// 0=CENTER, 1=RIGHT, -1=LEFT
		expectToken(10111);
		int i = toInt(parseOr());
		if (i < -1 || i > 1) {
			setErrorCode(R.string.ERR_INVALIDTEXTALIGN, null);
			return -4;
		}
		// -1 maps to LEFT, 1 to RIGHT and 0 to CENTER_HORIZONTAL.
		if (i == -1) textAlign = Gravity.LEFT;
		else if (i == 1) textAlign = Gravity.RIGHT;
		else textAlign = Gravity.CENTER_HORIZONTAL;
		int this_textAlign = textAlign;
		if (!isBusy()) {
			outputView.setGravity(textAlign = this_textAlign);
		}
		return -2;
	}
	

	// ===== number conversion functions ======
	private static double divide(double x, double y) {
		// A zero divisor sets ERR_DIVIDEBYZERO and returns 0.0; otherwise the quotient goes
		// through roundValue.
		if (y != 0.0) return(roundValue(x / y));
		else {
			setErrorCode(R.string.ERR_DIVIDEBYZERO, null); 
			return 0.0;
		}
	}

	
	private int takeElement(boolean isTake) {
		// (collection, target variable [, index or key]); removes the element when isTake is set
		ValueNode array = getTypedObject(0);
		if (isStopped()) return -4;
		expectToken(',');
		// read the token after the next one, then restore the parser position
		int savedPosition = position;
		int savedToken = currentToken;
		expectToken(savedToken);
		int ix = currentToken;
        position = savedPosition;
        currentToken = savedToken;
        ArrayValue arg2 = new ArrayValue();
	    if (!prepareVariable(arg2, true)) {
	    	setErrorCode(R.string.ERR_NOSUCHVARIABLE, null);
	    	return -4;
	    }
		ArrayValue taken;
		switch (array.type2) {
		case 8:
			expectToken(',');
			ArrayList<Value> a = (ArrayList<Value>) array.value;
			int j = toInt(parseOr());
			// The index must be in 0..size-1; for a list of 3 only 0, 1 and 2 pass.
			if (j < 0 || j >= a.size()) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			// The stop check comes before the remove, so a failed index expression never changes
			// the collection.
			if (isStopped()) return -4;
			taken = new ArrayValue(a.get(j));
			if (isTake) a.remove(j);
			break;
		case 9:
			expectToken(',');
			HashMap<String,Value> h = (HashMap<String,Value>) array.value;
			String key = readStringExpr();
			if (isStopped()) return -4;
			// An empty key is rejected; a missing key yields a null value and is reported as an
			// error.
			if (key.length() <= 0) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			taken = new ArrayValue(h.get(key));
			if (taken.value == null) {
				setErrorCode(R.string.ERR_QUEUEEMPTY, null); 
				return -4;
			}
			if (isTake) h.remove(key);
			break;
		case 10:
			try {
				LinkedList<Value> q = (LinkedList<Value>) array.value;
				// remove() throws on an empty list and is reported as a queue error; peek()
				// returns null instead and gives ERR_QUEUEEMPTY.
				taken = (isTake ? new ArrayValue(q.remove()) : new ArrayValue(q.peek()));
				if (taken.value == null) {
					setErrorCode(R.string.ERR_QUEUEEMPTY, null);
					return -4;
				}
			} catch (Exception e) {
				setErrorCode(R.string.ERR_QUEUEERROR, e.getMessage());
				return -4;
			}
			break;
		case 12:
			try {
				Stack<Value> t = (Stack<Value>) array.value;
				// pop() and peek() on an empty Stack throw, so both go to the catch.
				taken = (isTake ? new ArrayValue(t.pop()) : new ArrayValue(t.peek()));
				if (taken.value == null) {
					setErrorCode(R.string.ERR_HASHMAPBADKEY, null); 
					return -4;
				}
			} catch (Exception e) {
				setErrorCode(R.string.ERR_STACKERROR, e.getMessage()); 
				return -4;
			}
			break;
		case 11:
			expectToken(',');
			SparseArray<Value> s = (SparseArray<Value>) array.value;
			int k = toInt(parseOr());
			// Negative keys are rejected; a key with no entry yields null and an error.
			if (k < 0) {
				setErrorCode(R.string.ERR_ILLEGALARRAYINDEX, null);
				return -4;
			}
			if (isStopped()) return -4;
			taken = new ArrayValue(s.get(k));
			if (taken.value == null) {
				setErrorCode(R.string.ERR_SPARSEARRAYBADINDEX, null); 
				return -4;
			}
			if (isTake) s.delete(k);
			break;
		default:
			setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
			return -4;
		}
		
		// Pairs of differing types are converted or replaced here; any other pair must match
		// exactly before assign is tried.
		if (taken.value.type == 1003 && arg2.value.type == 1004)
			arg2.setCurrentDouble(taken.getDouble());
		else if (taken.value.type == 1002 && arg2.value.type == 1005)
			arg2.setCurrentString(taken.getString());
		else if (taken.value.type == 1009 && arg2.value.type == 1010)
			arg2.setCurrentObject(taken.getObject());
		else if (taken.value.type == 1009 && arg2.value.type == 1003)
			varStore.putValue(ix, taken.copyValue());
		else if (taken.value.type == 1009 && arg2.value.type == 1004) {
			// replace the variable's value by an object array, keeping its indices
			int[] indexes  = arg2.indices;
			arg2.setValue(new ObjectArray(false, taken.getTypeId(), arg2.getDimensions()));
			arg2.indices = indexes;
			arg2.setCurrentObject(taken.getObject());
			varStore.putValue(ix, arg2.value);
		}
		else if (arg2.value.type != taken.value.type) {
			setErrorCode(R.string.ERR_TYPEMISMATCHDATAMISMATCH, null);
			return -4;
		}
		else if (!arg2.assign(taken)) return -4;

		return -2;
	}
	
	
	private StringArray callSubReturn(ArrayRef ref, int tok) {
		ExecState args;
		if (ref.chars == null) {
			// Without a parameter list a call is allowed only with tok 1007, and then no arguments
			// are passed.
			if (tok == 1007)
				args = null;
			else {
				setErrorCode(R.string.ERR_SUBNOPARMS, null); 
				return null;
			}
		} else {
			args = parseCallArguments(ref);
			if (args == null) return null;
		}
		Value obj;
		callSub(args, ref.index, 1007);
		// The return value is taken from lastObject and cleared so a later call cannot see it. If
		// it is still null, the sub returned nothing.
		if ((obj = lastObject) != null) {
			StringArray result = (StringArray) obj;
			lastObject = null;
			return result;
		}
		setErrorCode(R.string.ERR_SUBNORETURNVALUE, null);
		return null;
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////

	private static String formatFixed(long time) {
		// Splits by FIXED_POINT_SCALE; 3000000 gives "3" because the fraction is zero.
		long intPart = time / FIXED_POINT_SCALE;
		long fracPart = time - intPart * FIXED_POINT_SCALE;
		if (fracPart == 0) return(new String(Long.toString(intPart)));
		else return(new String(Long.toString(intPart) + "." + Long.toString(fracPart)));
	}
	
	
	// ======== Error handling =========

	
	// appends the string literal at the current token, if there is one
	private static StringBuilder appendStringLiteral(StringBuilder msg) {
		if (msg == null) msg = new StringBuilder();
		// 34 is the double-quote character; without a literal msg is returned unchanged, or empty
		// if it was null.
		if (currentToken == 34) {
			msg.append(unescapeString(readQuotedString()));
			expectToken(34);
		}
		return msg;
	}
	
	
	private void reportErrorAtLine(int errorCode, int lineNumber) {
		// Line numbers past the end are clamped to the last line.
		if (lineNumber >= lineCount) lineNumber = lineCount - 1;
		String errorMsg = "(Line: " + formatFixed(lineNumber) + ") - " + resources.getString(errorCode);
		// if the .bas source file exists then check the error against it
		if (baseDir != null && (Path.getExtension(baseDir).equalsIgnoreCase("bas") && Path.exists(baseDir))) {
			// Parse state is reset before findLabelLine scans the source file.
			resetParseState();
			// When the line is not found, two line separators are appended to the message.
			if (findLabelLine(baseDir, lineNumber, 0) == -1) { // try to find it
				errorMsg += lineSeparator;
				errorMsg += lineSeparator + emptyString;
			}
		} else {
			// otherwise build the .bas path from the current file name
			baseDir = Path.combine(baseDir3, Path.removeExtension(currentFileName)+".bas");
			if (baseDir != null && (Path.getExtension(baseDir).equalsIgnoreCase("bas") && Path.exists(baseDir))) {
				resetParseState();
				if (findLabelLine(baseDir, lineNumber, 0) == -1) { // try to find it
					errorMsg += lineSeparator;
					errorMsg +=	lineSeparator + emptyString;
				}
			}
		}
		showErrorDialog(errorMsg);
	}
	

}
