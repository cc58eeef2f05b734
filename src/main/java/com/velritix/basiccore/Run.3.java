package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener,
	TextToSpeech.OnInitListener, View.OnClickListener {
    
	 static UsbSerialPort[] blocks;
	 public static Random random;
	 private static PendingRequest pendingRequest;
	 private static ArrayValue pendingRequestTarget;
	 private static Context appContext; 
	 private static String defaultPath;
	 private static String baseFolder;
	 private static String sourceText;
	 private static PathHelper[] dataFiles;
	 private static SqliteStore[] databases;
	 private static MediaPlayer[] mediaPlayers;
	 private static BluetoothConnection[] bluetoothChannels;
	 private static SocketConnection[] keywordTable;
	 private static FtpSession[] bitmapSlots;
	 private static int gosubDepth = 0;
	 private static int selectDepth = 0;
	 private static int callDepth = 0;
	 static BasicValue lastObject = null;
	 static ValueStore variableStore = null;
	 static ArrayValue inputTarget = null;
	 private static String currentDir = "";
	 private static String rootDir = "";
	 private static String currentFileName = null;
	 private static String compiledFile = null;
	 static Bundle launchExtras = null;
	 private static ProgramLine[] programLines = null;
	 private static int lineCount = 0;
	 private static int lineIndex = 0;
	 private static int position = 0;
	 private static int currentToken = 0;
	 static int errorCode = 0;
	 static int errorPos = -1;
	 static String errorMessage = null;
	 private static StringBuilder outputBuffer = null;
	 private static int outputColumn = 0;
	 private static ScrollView scrollView = null;
	 static ArrayValue pendingInput = null;
	 static String dialogMessage = null;

    private static int decimalDigits = -1;
    private static int padWidth = -1;
    private static boolean forceScientific = false; 
    private static boolean cursorVisible = true;
    private static boolean useRadians = true;
    static boolean running = false;
    private static boolean paused = false;
    private static boolean dialogOpen = false;
    private static int alphaValue = 0;
    private static boolean waitingForKey = false;
    private static long delayMillis = 0L;
    private static CountDownTimer delayTimer = null;
    private static boolean gestureArmed = false;
    private static boolean gestureActive = false;
    private static ArrayValue firstArgument = null;
    private static ArrayValue assignVar = null;
    private static ArrayValue display = null;
    private static ArrayValue fourthArgument = null;
    
	private static float textSize = 18.0F;
	private static Typeface textTypeface = Typeface.DEFAULT;
	private static int textGravity = Gravity.LEFT;
    private static final int whiteColor = android.graphics.Color.argb(255, 255, 255, 255);
    private static final int grayColor = android.graphics.Color.argb(255, 180, 180, 180);
	private static int textColor = whiteColor;
	private static int backgroundColor = grayColor;
	private static boolean useRelativeScale = false;

	private static GraphicsView canvasView = null;
    private static boolean ignorePauseResume = false;
										
	private static float x_a = 0.0F;
	private static float y_a = 0.0F;
	private static float z_a = 0.0F;
	
	private static LocationManager locationManager = null;
	private static boolean gpsActive = false;
	private static boolean locationRequested = false;
	private static Location lastLocation = null;
	
	private static Resources resources = null;

    /** Признак того, что программа уже остановлена */
    private static boolean cleanedUp = false;

    private static final ArrayList<Bounds> touchEvents = new ArrayList<>();
	private static ArrayRef dataBlock1 = null;
	static ArrayRef dataBlock2 = null;
	static ArrayRef dataBlock3 = null;
	static ArrayRef bottomPanel = null;
	private static ArrayRef dataBlock4 = null;
	private static String lastUrl = null;
	private static ArrayValue browserArg1 = null;
	private static ArrayValue browserArg2 = null;
	private static ArrayValue browserArg3 = null;
	private static ArrayValue arrayBackup = null;
	private static ArrayValue arrayScratch = null;
	private static boolean cameraLaunched = false;
	private static int stateCounter = 0;
	
	private final Handler uiHandler = new Handler();
	
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public final void run() {
		    if (Run.running) {
		    	if (!Run.useRelativeScale) Run.scrollView.fullScroll(View.FOCUS_DOWN);
		    	executeSteps();
		    }
        }
    };
	
	int pendingCount = 0;
    
    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.items = objects;
        }
        
	    @Override
		public final View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.listrowfile, null);
	        }
	        final TextView label = (TextView)row.findViewById(R.id.tvFileName);
	        label.setText(items[position]);
	        label.setTextSize(20);
	        label.setGravity(Gravity.CENTER);
	        label.setTextColor(Color.GREEN);
	        return row;
	    }
    }

	final class Bounds {
		int kind;
		int offsetY;
		double scaleX, scaleY;
		Bounds(int kind, int offsetY, double scaleX, double scaleY) {
			this.kind = kind;
			this.offsetY = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

    @SuppressLint("InflateParams")
    final class TextListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public TextListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
		public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.listrow, null);
            }
            TextView label = (TextView)row.findViewById(R.id.tvListText);
            label.setText(items[position]);
            // Text settings are read each time a row is bound, so changes show up on the next
            // redraw.
            label.setTextSize(textSize);
            label.setTypeface(textTypeface);
            label.setGravity(textGravity);
            label.setTextColor(textColor);
            return row;
        }
    }
    
    private int executeFor() {
        double stop, step;
        int reason;
        expectToken(10020); // FOR
        final ArrayValue var = new ArrayValue();
        if (!prepareVariable(var, true)) return -4;
        // Only a variable of value type 1003 can drive a FOR loop.
        if (var.value.type != 1003) {
        	reason = R.string.ERR_INCORRECTFORVARIABLE;
        }
        else {
        	expectToken(61);
        	double start = parseOr();
        	expectToken(1020);
        	stop = parseOr();
        	step = 1.0;
        	if (currentToken == 1021) {
        		expectToken(1021);
        		step = parseOr();
        	}
            // The loop runs zero times when the step points away from the stop value. For example,
            // FOR I=5 TO 1 has the default step 1.0 and is skipped. A step of 0 is never skipped.
            // In the skip case the loop variable is not given the start value.
            if (step < 0 && start < stop || step > 0 && start > stop) { // пропуск всего цикла
        		skipToNext();
        		// skipToNext leaves currentToken set to 10001, so the NEXT line is read again from
        		// its start to check its optional variable.
        		position = 0;
        		currentToken = readChar();
        		if (currentToken == 10021) { // NEXT
        			expectToken(10021);
        			boolean matches = true;
        			if (currentToken == 1003 ||
        				currentToken == 1004) {
        				final ArrayValue loopVar = new ArrayValue();
        				if (!prepareVariable(loopVar, true)) return -4;
        				// The NEXT variable must be the very same value object as the FOR
        				// variable, not just an equal one. The line must also end after it.
        				matches = loopVar.value != null && var.value == loopVar.value;
        			}
        			if (matches && currentToken == 10001) return -2;
        			reason = R.string.ERR_NEXTNOVARIABLE;
        		}
        		else {
        			reason = R.string.ERR_NONEXT;
        		}
        	}
        	else { // начальный цикл
            	var.setCurrentDouble(start);
            	// This registers the loop with its body starting at lineIndex+1, together with the
            	// step and the stop value. If registering fails, the program stops.
            	if (!variableStore.applyOperation(var, lineIndex+1, step, stop)) return -4;
                return -2;
        	}
        }
        setErrorCode(reason, null);
        return -4;
    }

    private int executeNext() {
    	int reason = -1;
        expectToken(10021); // NEXT
        if (variableStore.atEnd()) {
        	reason = R.string.ERR_NOFOR;
        }
        else if (currentToken != 10001) {
        	final ArrayValue var = new ArrayValue();
        	if (!prepareVariable(var, true)) return -4;
        	if (var.value != null) {
        		if (variableStore.storeValue(var.value)) {          
        			return variableStore.readType();
        		}
        		reason = R.string.ERR_NEXTMISMATCH;
        	}
        	else {
        		reason = R.string.ERR_NEXTNOVARIABLE;
        	}
        }
        else {
        	return variableStore.readType();
        }
        setErrorCode(reason, null);
        return -4;
    }

    private int executeExitFor() {
        if (variableStore.atEnd()) {
        	setErrorCode(R.string.ERR_EXITNOTFOR, null);
        	return -4;
        }
        skipToNext();
        // The loop frame is frozen instead of removed. -2 then resumes on the line after the NEXT.
        if (variableStore.current != null) variableStore.current.freeze();
        return -2;
    }
    
    private void skipToNext() {
        for (;;) {
            // Past the end of the program, the error is set. Every enclosing recursive call then
            // fails the same way and breaks out too.
            if (!advanceLine()) {
            	setErrorCode(R.string.ERR_MISSINGNEXT, null);
            	break;
            }
            currentToken = readChar();
			// A nested FOR consumes its own NEXT first, so an inner NEXT is never taken as the end
			// of this loop.
			if (currentToken == 10020) { // вложенный FOR
            	skipToNext();
            }
            if (currentToken == 10021) {
            	// After a nested search returns, the token is replaced so the enclosing search
            	// does not stop at that same NEXT. On return, lineIndex points at the NEXT line.
            	currentToken = 10001;
            	break;
            }
        }
    }
    
    private int executeLoop() {
    	expectToken(10022); // DO
    	if (currentToken == 10001) {
    		// A bare DO continues only when its frame belongs to this line and is not flagged.
    		// Otherwise the frame is registered again and execution still continues.
    		if (variableStore.readFlag() == false && variableStore.readIdent() == lineIndex) return -2;
    		exitDoLoop();
    		return -2;
    	}
    	else if (variableStore.readFlag() == true || variableStore.readIdent() != lineIndex) {
    		exitDoLoop();
    	}
    	if (currentToken == 1023) {
    		expectToken(1023);
    		if (parseOr() != 0) {
    			return -2;
    		}
    	}
    	else if (currentToken == 1024) {
    		expectToken(1024);
    		if (parseOr() == 0) {
    			return -2;
    		}
    	}
    	else {
    		return -2;
    	}
    	// When the condition says to leave, the jump goes to the line after the one the frame
    	// records, and the frame is dropped. A target at or past lineCount stops the program.
    	final int dest = variableStore.readNumber() + 1;
    	variableStore.skipCurrent();
    	if (dest >= lineCount) return -4;
    	return dest;
    }
    
    private void exitDoLoop() {
    	// skipToLoopEnd moves the read cursor. Only the end line it finds is kept, and the cursor
    	// is put back so the DO line can still be parsed.
    	final int saveLineIndex = lineIndex;
    	final int savePosition = position;
    	final int saveToken = currentToken;
    	skipToLoopEnd();
    	final int endLine = lineIndex;
    	lineIndex = saveLineIndex;
    	position = savePosition;
    	currentToken = saveToken;
    	if (!variableStore.markSlot(saveLineIndex, endLine)) setErrorCode(R.string.ERR_TOOMANYDOS, null);
    }
    
    private void skipToLoopEnd() {
        // If the cursor already sits on LOOP, nothing is skipped. Either way the token is replaced
        // with 10001, so an enclosing search keeps looking for its own LOOP.
        while (currentToken != 10023) { // LOOP
            if (advanceLine() == false) {
            	setErrorCode(R.string.ERR_MISSINGLOOP, null);
            	return;
            }
            currentToken = readChar();
			if (currentToken == 10022) { // вложенный DO_LOOP
            	skipToLoopEnd();
            }
        }
        currentToken = 10001;
    }

    final void confirmExit() {
    	Bundle extras = launchExtras;
    	// When there are no launch extras, the user is asked to confirm. The dialog cannot be
    	// dismissed with Back, so one of the two buttons must be chosen.
    	if (extras != null ? extras.getBoolean("confirm_exit") : true) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setCancelable(false);
    		builder.setTitle(resources.getString(R.string.confirm_exit));
    		builder.setMessage(resources.getString(R.string.are_you_sure_you_want_to_exit));
    		builder.setPositiveButton(resources.getString(R.string.yes),
    				new DialogInterface.OnClickListener() {
    			@Override
    			public final void onClick(DialogInterface dialogInterface, int which) {
    				dialogInterface.dismiss();
    				stopProgram();
    				finish();
    			}
    		});
    		builder.setNegativeButton(resources.getString(R.string.no),
    				new DialogInterface.OnClickListener() {
    			@Override
    			public final void onClick(DialogInterface dialogInterface, int which) {
    				dialogInterface.dismiss();
    			}
    		});
    		AlertDialog dialog = builder.create();
    		if (dialog != null) dialog.show();
    		return;
    	}
    	stopProgram();
    	finish();
    }
	
	/** Сбрасывает состояние интерпретатора, загружает программу и запускает её.
	 * Устанавливает все переменные для корректной работы интерпретатора */
	final void resetState() {  		
    	paused = false;
    	
		decimalDigits = -1;
		padWidth = -1;
		forceScientific = false; 
		cursorVisible = true;
		useRadians = true;
		
    	RuntimeState.reset();
    	
  	  	variableStore = new ValueStore();
    	lastObject = null;
    	callDepth = 0;
    	
    	touchEvents.clear();
    	dataBlock1 = null;
    	dataBlock2 = null;
    	dataBlock3 = null;
    	bottomPanel = null;
    	dataBlock4 = null;
        outputBuffer = new StringBuilder();
        
    	textSize = 18.0F;
    	textTypeface = Typeface.DEFAULT;
    	textGravity = Gravity.LEFT;
    	textColor = whiteColor;
    	backgroundColor = grayColor;
    	
    	outputColumn = 0;
		GraphicsView.reset();
		canvasView = null;
		
		clearScreenHTML();
		showWrappedScreen();
		showTextScreen();
		applyOrientation();
		setStepMode(false);
		if (ignorePauseResume) {
			ignorePauseResume = false;
		}
		stopGps();
		gpsActive = false;
		
		errorCode = 0;
        errorPos = -1;
		errorMessage = null;

		boolean exportFile = false;

		// A .bas file is run from its .iCode copy only when the copy is strictly newer. For
		// example, demo.bas maps to baseFolder/demo.iCode. Equal timestamps, or no copy at all,
		// mean the file is parsed and then exported again after it loads.
		if (PathHelper.getExtension(currentFileName).equalsIgnoreCase("bas")) {
			compiledFile = baseFolder + "/" + PathHelper.getBaseName(currentFileName) + ".iCode";
			if (PathHelper.exists(compiledFile)) {
				long lastModif = PathHelper.getModifiedTime(currentFileName);
			    long modified = PathHelper.getModifiedTime(compiledFile);
			    if (lastModif < modified) { // iCode новее файла BAS - загружаем его
			    	currentFileName = compiledFile;
			    }
			    else {
			    	exportFile = true;
			    }
			}
			else {
				exportFile = true;
			}
		}
    	
		resetParseState();
		
		if (loadProgram()) {
			if (exportFile) saveProgram();
			variableStore.freeze();
			inputTarget = null;
			gosubDepth = 0;
			selectDepth = 0;

			dataFiles = new PathHelper[10];
			for (int i=0; i<10; i++) dataFiles[i] = new PathHelper();
			
			databases = new SqliteStore[10];
			for (int i=0; i<10; i++) databases[i] = new SqliteStore();
			
			bluetoothChannels = new BluetoothConnection[10];
			for (int i=0; i<10; i++) bluetoothChannels[i] = null;
			
			mediaPlayers = new MediaPlayer[32];
			for (int i=0; i<32; i++) mediaPlayers[i] = null;
			
			keywordTable = new SocketConnection[1000];
			for (int i=0; i<1000; i++) keywordTable[i] = new SocketConnection();
			
			bitmapSlots = new FtpSession[10];
			for (int i=0; i<10; i++) bitmapSlots[i] = new FtpSession();
			
			// USB serial slots are created only on API 12 or later. On older devices blocks is not
			// set here, and the cleanup thread checks it for null.
			if (Build.VERSION.SDK_INT >= 12) {
				blocks = new UsbSerialPort[10];
				for (int i=0; i<10; i++) blocks[i] = new UsbSerialPort(appContext);
			}

			running = true;
			dialogOpen = false;
			alphaValue = 0;
			pendingInput = null;
			waitingForKey = false;
			gestureArmed = false;
			gestureActive = false;
			
			firstArgument = null;
			assignVar = null;
			display = null;
			fourthArgument = null;
			
			browserArg1 = null;
			browserArg2 = null;
			browserArg3 = null;
			
			arrayBackup = null;
			arrayScratch = null;
			cameraLaunched = false;
			
			currentDir = sourceText;
			rootDir = "";
			seekLine(0);
			
			// The first batch starts after 250 ms, and later batches start after 25 ms.
			delayMillis = 250L;
			scheduleNextStep();
			return;
		}
		stopProgram();
    }

	final void scheduleScroll() {
		if (running) {
			// Removing the pending callback first means repeated requests collapse into one run.
			uiHandler.removeCallbacks(scrollRunnable);
			uiHandler.post(scrollRunnable);
		}
	}
	
	/* Выполняет до 10000 шагов подряд (внутри функции - без ограничения),
	 * после чего продолжает выполнение по таймеру через 25 ms */
    synchronized final void executeSteps() {
		if (!running) return;
		if (isStopped()) {
			// An error is reported with its source line and the program stopped only at top level.
			// Inside a function call the error is left in place for the caller.
			if (callDepth == 0) {
				insertSourceLine(errorCode, errorPos, errorMessage);
				stopProgram();
			}
			return;
		}
		if (lineCount > 0 && lineIndex < lineCount) {
	        refreshScreen();
	        // The cap counts through pendingCount, which only scheduleNextStep sets back to zero.
	        // Without a reset, every later batch would stop after one statement. While callDepth
	        // is above zero the cap is ignored, so a called function runs to its end before
	        // control goes back to the timer.
	        while (++pendingCount < 10000 || callDepth > 0) {
	        	int result = dispatchToken();
	        	if (isStopped()) {
	        		if (callDepth == 0) {
						insertSourceLine(errorCode, errorPos, errorMessage);
	    				stopProgram();
	    			}
	        		return;
	        	}
	        	if (result < 0) {
	        		// The codes work like this. -6 stops and restarts the program. -5 returns
	        		// without scheduling anything. -4 stops the program. -3 moves to the next line
	        		// and waits for the timer, and is only allowed at top level. -2 moves to the
	        		// next line within this batch. -1 reports a missing line. Any other negative
	        		// code stops the program at top level. A code of zero or more is the index of
	        		// the line to jump to.
	        		switch (result) {
	            	case -6:
	    				stopProgram();
	    				resetState();
	            		return;
	            	case -5:
	            		return;
	            	case -4:
	    				stopProgram();
	            		return;
	            	case -3:
	            		if (callDepth == 0) {
	            			advanceLine(); // вызывается не в подпрограмме!
	            			scheduleNextStep(); // для расчёта паузы и вызова executeSteps
	            			return;
	            		}
	            		setErrorCode(R.string.ERR_NOTALLOWEDINFUNCTION, null);
	            		return;
	        		case -2:
	        			if (!advanceLine()) {            				
	        				// Running off the end with a scope still open means an END SUB is
	        				// missing. Inside a call this is an error. At top level it is only
	        				// printed.
	        				if (!variableStore.scopes.empty()) {
	        					if (callDepth > 0) {
	        						setErrorCode(R.string.ERR_MISSINGENDSUB, null);
	        					}
	        					else {
	    	        				printResource(R.string.ERR_MISSINGENDSUB);
	        					}
	        				}
		    				if (callDepth == 0) stopProgram();
	        				return;
	        			}
	            		continue;
	            	case -1:
	            		reportErrorAtLine(R.string.error_line_not_found, lineIndex);
	    				return;
	    			default:
	    				if (callDepth == 0) stopProgram();
	    				return;
	        		}
	        	}
	        	// перепрыгнуть на соответствующую строку
        		if (!seekLine(result)) {
        			// The index is moved back to the last real line so the error report can show a
        			// source line.
        			if (lineIndex >= lineCount) lineIndex = lineCount - 1;
        			reportErrorAtLine(R.string.error_line_beyond_end, lineIndex);
        			return;
        		}
	        }
	        delayMillis = 25L;
	        scheduleNextStep();
	        return;
		}
		if (callDepth == 0) stopProgram();
    }

    private static boolean advanceLine() {
    	lineIndex++;
    	position = 0;
    	// Returns false once the index passes the last line. lineIndex is left at lineCount in
    	// that case.
    	return lineIndex < lineCount;
    }
	
	private void scheduleNextStep() {
        refreshScreen();

    	// A zero delay or a long one (500 ms or more) is treated as a safe moment for a garbage
    	// collection hint. The usual 25 ms delay between batches skips it.
    	if (delayMillis == 0 || delayMillis >= 500) {
        	System.gc();
    	}
    	
    	// With a delay of 0 no timer is started. Execution then continues only when something else
    	// calls executeSteps, for example scrollRunnable through scheduleScroll.
    	if (delayMillis > 0) {
    		delayTimer = new CountDownTimer(delayMillis, 100) {
    			// по окончании паузы, вызываем обработчик строки программы
    			@Override
    			public final void onFinish() {
    	    	    if (!useRelativeScale) scrollView.fullScroll(View.FOCUS_DOWN);
    				takeDelayTimer();
    				// cancelDelayTimer sets delayMillis to 0, so a timer that finishes after the
    				// program was stopped or cancelled does not start it again. The value is
    				// cleared before executeSteps, so the next scheduleNextStep sets its own fresh
    				// delay.
    				if (delayMillis > 0) {
						delayMillis = 0;
    					resetPrimary();
    					resetSecondary();
    					resetTertiary();
    					executeSteps();
    				}
				}

				@Override
				public final void onTick(long millisUntilFinished) {
					// delayMillis holds the time still left and stays above zero until onFinish.
					// This is what lets the guard in onFinish tell a normal finish from a
					// cancelled timer.
					delayMillis = millisUntilFinished;
				}
				};
			delayTimer.start();
    	}
    	
    	refreshDisplay();
        pendingCount = 0;
	}

	static void  refreshDisplay() {
        if (useRelativeScale) {
    		if (canvasView != null) canvasView.invalidate();
        }
        else {
            // Outside graphics mode, scrollView must already be set.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
	}
	
	private static void cancelDelayTimer() {
		try {
			// delayMillis is cleared before the cancel, so even a timer that finishes anyway does
			// nothing.
			delayMillis = 0;
			if (delayTimer != null) delayTimer.cancel();
		} catch (Exception e) {
		}
		delayTimer = null;
	}

	final void stopProgram() {
		// Runs at most once while cleanedUp is true. A second call returns at once.
		if (cleanedUp) {
			return;
		}
		
        cleanedUp = true;
    	cancelDelayTimer();
        try {
        	// dismissDialog throws for a dialog id that was never shown, so each dialog is
        	// dismissed on its own and any exception is ignored.
        	dismissDialog(1);
		} catch (Exception e) {}
        try {
        	dismissDialog(2);
		} catch (Exception e) {}
        try {
        	dismissDialog(3);
		} catch (Exception e) {}
        try {
        	dismissDialog(4);
		} catch (Exception e) {}
        
        programLines = null;
  	  	if (variableStore != null) {
  	  		variableStore.clear();
  	  		variableStore = null;
  	  	}
    	lastObject = null;
    	callDepth = 0;
    	gosubDepth = 0;
    	selectDepth = 0;
    	
    	touchEvents.clear();
    	dataBlock1 = null;
    	dataBlock2 = null;
    	dataBlock3 = null;
    	bottomPanel = null;
    	dataBlock4 = null;
    	
    	stopAllAudio(); // стоп звука
    	mediaPlayers = null;
    	stopVideoPlayback(); // стоп видео

    	lineIndex = 0;
    	position = 0;
    	inputTarget = null;
    	errorCode = 0;
    	errorMessage = null;
    	releaseWakeLocks();
    	ignorePauseResume = false;
		if (useRelativeScale) {
          	if (canvasView != null) canvasView.invalidate();
        }
    	stopGps();
    	gpsActive = false;
    	running = false;
		
		decimalDigits = -1;
		padWidth = -1;
		forceScientific = false; 
		cursorVisible = true;
		useRadians = true;
		
		dialogOpen = false;
		alphaValue = 0;
		pendingInput = null;
		waitingForKey = false;
		delayMillis = 0;
		
		gestureArmed = false;
		gestureActive = false;
		
		firstArgument = null;
		assignVar = null;
		display = null;
		fourthArgument = null;
		
		browserArg1 = null;
		browserArg2 = null;
		browserArg3 = null;
		
		arrayBackup = null;
		arrayScratch = null;
		cameraLaunched = false;
		rootDir = "";
		lastUrl = null;
    	
    	// Чтобы приложение не прерывалось, закрываем ресурсы в другом потоке
		new Thread(new Runnable() {

			@Override public final void run() {
		    	if (dataFiles != null) {
			    	for (int i=0; i<10; i++) dataFiles[i].close();
			    	releaseDataFiles();		    		
				}
		    	if (databases != null) {
			    	for (int i=0; i<10; i++) databases[i].close();
			    	releaseDatabases();		    		
				}
		    	if (bluetoothChannels != null) {
			    	for (int i=0; i<10; i++) {
			    		if (bluetoothChannels[i] != null) {
			    			bluetoothChannels[i].disconnect();
			    			bluetoothChannels[i] = null;
			    		}
			    	}
			    	releaseBluetoothChannels();
				}
		    	if (keywordTable != null) {
			    	for (int i=0; i<1000; i++) keywordTable[i].close();
			    	releaseKeywordTable();		    		
				}			
		    	if (bitmapSlots != null) {
		    		for (int i=0; i<10; i++) bitmapSlots[i].disconnect();
		    		releaseBitmapSlots();		    		
				}
		    	if (blocks != null) {
		    		for (int i=0; i<10; i++) blocks[i].close();
		    		releaseBlocks();		    		
			    }
		    	releaseMedia();
			}
		}).start();
	}
	
}
