package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.velritix.basiccore.engine.AtlasManager;
import com.velritix.basiccore.engine.GameEngine;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Runs one program. Almost all state is static on purpose: onCreate reads running, paused,
 * graphicsMode, useRelativeScale and browserActive left by an earlier instance to pick up the same
 * program after the activity is recreated.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{    
    static Handle[]      handles;
    private static PowerManager.WakeLock screenWakeLock;
    private static PowerManager.WakeLock cpuWakeLock;
    
    private static SensorManager    sensorManager;
    private static List<Sensor>     sensors;
    
    public static Random random;
    
    private static Context   appContext;
    
    private static String   baseDir, baseFolder, includeFolder, compiledFolder, sourceFolder;
       
	public static final String lineSeparator = System.getProperty("line.separator");
    private static String pVersionString = null; 
    static ValueStore    variableStore = null;
    static ArrayValue    inputTarget = null;
	private static String currentFileName = null,compiledFile = null;    // name of the current program
    static Bundle        extras = null;            // executable parameters
    static int           errorCode = 0;           // runtime error code
    static int           errorColumn = -1;        // column where the runtime error occurred
    static String        errorMessage = null;
    private static StringBuilder outputBuffer = null;
    private static int   graphicsMode = 0;
    static ArrayValue    buttonTextTarget = null;
    static ArrayValue    pendingInput = null;
	/** Specifies whether the program runs currently. */
	static boolean running = false;
	private static boolean paused = false;
    private static boolean waitingForKey = false;
    private static long delayMillis = 0L;
    private static CountDownTimer delayTimer = null;
    private static boolean exitPending = false;
    private static boolean restartPending = false;
    private static ArrayValue callArguments = null;
    private static ArrayValue callResult = null;
	private static Typeface 	  textTypeface = Typeface.DEFAULT;
	private static int 		  	  textGravity = Gravity.LEFT;
	private static boolean useRelativeScale = false;
	private static GraphicsView  canvasView = null;
	static boolean       browserActive = false;	
	private static BrowserWebView browser = null;
	private static boolean		  cameraBusy = false;
    private static boolean    strictMode = true;
    private static boolean    ignorePauseResume = false;
    
    private static Vibrator    vibrator = null;
    private static boolean     sensorsActive = false;
    
    private static LocationManager  locationManager = null;             // location manager
    private static boolean          locationActive = false;
    private static Location         lastLocation = null;                // last location
    private static int              locationStatus = 0;
    
    private static TextToSpeech  speech = null;
    private static Resources	resources = null;
        
    // Battery 
    static int                   batteryLevel = 0;
    static int                   batteryStatus = 0;    
    static int                   volume = 100;
    static int                   batteryPlugged = 0;
    static int                   batteryTemp = 0;
    private static String        dialogTitle = null;
    static String                dialogMessage = null;
    static boolean               numericInput = false;
    static String                inputText = null;
    static EditText              inputField = null;
    /**
     * Order matters: the program menu treats position 1 as Restart, and every entry stops the
     * program and closes the activity.
     */
    private static String[]      menuItems = {"Edit", "Restart", "Exit"};
    static Routine               pauseRoutine = null;
    static Routine               resumeRoutine = null;
    static Routine               bottomPanel = null;
    private static boolean cameraLaunched = false;
	private static int defaultError = R.string.runtime_error; 
	private GameEngine gameEngine;
    private PendingIntent usbPermissionIntent;
    private boolean bluetoothAvailable = false;
    private final Handler handler = new Handler();
 	private BroadcastReceiver batteryReceiver = null;
	int                   tickCount = 0;
 	private BroadcastReceiver batteryReceiver2 = null;

    /** List adapter for the program menu. */
    @SuppressLint("InflateParams")
    final class MenuAdapter extends ArrayAdapter<String>
    {
        private String[] items;

        public MenuAdapter(Context context, int resource, int textViewResourceId, String[] items)
        {
            super(context, resource, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View view, ViewGroup group)
        {
            if (view == null)
                view = ((LayoutInflater)Run.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listrowfile, null);
            
            TextView text = (TextView)view.findViewById(R.id.tvFileName);
            text.setText(items[position]);
            text.setTextSize(20.0F);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GREEN);
            return view;
        }
    }

    /** List adapter for the selection list dialog. */
    @SuppressLint("InflateParams")
    final class ListRowAdapter extends ArrayAdapter<String>
    {
        private String[] items;

        public ListRowAdapter(Context context, int resource, int textViewResourceId, String[] items)
        {
            super(context, resource, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View view, ViewGroup group)
        {
            if (view == null)
                view = ((LayoutInflater)Run.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listrow, null);
            
            TextView text = (TextView)view.findViewById(R.id.tvListText);
            text.setText(items[position]);
            text.setTextSize(Run.textSize);
            text.setTypeface(Run.textTypeface);
            text.setGravity(Run.textGravity);
            text.setTextColor(Run.textColor);
            return view;
        }
    }

    /**
     * Attaches the touch input to the drawing View, so only touches inside 
     * the program area are detected.
     */
    public final void attachTouchView(GraphicsView g)
    {
       	// useRelativeScale records whether a graphics view is attached; onCreate uses it to
       	// restore graphics mode after recreation.
       	if(g != null)
       	{
	       	canvasView = g;
			canvasView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public final boolean onTouch(View v, MotionEvent event)
				{
					if(MotionEvent.ACTION_UP == event.getAction()) 
			    	    v.performClick();	
				    return Run.this.handleTouch(event);
				}
			});
			useRelativeScale = true;
       	}
       	else
       	{
       		useRelativeScale = false;
       	}
    }    

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    /**
     * Dispatches the result of an external utility.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// The request codes must match those used when the utilities were started. Unknown codes
		// are ignored.
		switch(requestCode)
	    {        		    	
	        case 42420002:	/* result of the barcode scanner */
	        	 if (resultCode == RESULT_OK)
	        	 {
	                 String contents = data.getStringExtra("SCAN_RESULT");   // contents of the result
	                 String format = data.getStringExtra("SCAN_RESULT_FORMAT");   // format of the result
	                 // The program only continues when a pending target took the strings.
	                 if(fillPendingStrings(format, contents))
	                	 scheduleScroll();
	             }
	             else if (resultCode == RESULT_CANCELED)    // push the "token" CANCELED
	             {
	            	 if(fillPendingStrings("CANCELED", ""))
	            		 scheduleScroll();
	             }
	             else
	             {
	            	 // Any result other than OK or CANCELED is reported with this token.
	            	 if(fillPendingStrings("TOKEN_NOT_FOUND",""))	// barcode scanner not found or other error
	            		 scheduleScroll();
	             }
        	 	break;
        	 	
	        case 42420003:	// camera
	        case 42420004:	// video
	        	// Only a launch this activity recorded resumes the program; a stray result is
	        	// ignored.
	        	if(cameraLaunched)
	        	{
	        		cameraLaunched = false;	        		
	        		scheduleScroll();
	        	}
	             break;        			
	        case 42420005:	// file picker
	        case 42420006:	// color picker
	        	scheduleScroll();
	        	break;
	        	
	        case 42420007:	/* result of the speech recognition */
	        {
	        	// Cancel or no data delivers an empty string; otherwise only the first recognised
	        	// alternative is used.
	        	String result = "";
	        	if (resultCode == RESULT_OK && null != data)
	             {
	                 ArrayList<String> speechResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	                 result = speechResult.get(0);
	             }
	        	deliverPendingResult(result);
				scheduleScroll();
	        	break;
	        }
	        default:
	        	break;
    	}
    }

    /** Handles the wait buttons 0 to 9. */
    @Override
    public void onClick(View view)
    {
    	// Buttons 0 to 8 map to their digit and button 9 to 9.0. Any other id is ignored. The
    	// button's label is passed along with the number.
    	if(view == null)
    		return;
    	
    	double number;
    	if(view.getId() == R.id.pbWait0)
    		number = 0.0;
    	else if(view.getId() == R.id.pbWait1)
    		number = 1.0;
    	else if(view.getId() == R.id.pbWait2)
    		number = 2.0;
    	else if(view.getId() == R.id.pbWait3)
    		number = 3.0;
    	else if(view.getId() == R.id.pbWait4)
    		number = 4.0;
    	else if(view.getId() == R.id.pbWait5)
    		number = 5.0;
    	else if(view.getId() == R.id.pbWait6)
    		number = 6.0;
    	else if(view.getId() == R.id.pbWait7)
    		number = 7.0;
    	else if(view.getId() == R.id.pbWait8)
    		number = 8.0;
    	else
    	{
    		if(view.getId() == R.id.pbWait9)
    			waitButtonPressed(9.0, ((Button)view).getText().toString());
    		return;
    	}
    	waitButtonPressed(number, ((Button)view).getText().toString());
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	 // saves the context
        appContext = this;
        
        // Saves the Resources
        resources = getResources();
        
        // compile mode
        strictMode = Settings.isStrictMode(appContext);
        
        final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Both locks are created on every onCreate and replace the static ones; they share one
        // tag.
        screenWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"DoNotDimScreen");
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"DoNotDimScreen");
        
        // Battery
        ignorePauseResume = false;
        batteryLevel = 0;
        batteryStatus = 0;
        volume = 100;
        batteryPlugged = 0;
        batteryTemp = 0;
        
        batteryReceiver    = new BroadcastReceiver()
        {
			@Override
		    public void onReceive(Context context, Intent intent)
		    {
				// -1 marks a missing extra; before the first broadcast all values are 0.
				batteryLevel   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				batteryTemp    = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				batteryStatus  = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		    }
		};
		
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        // The receiver for the USB serial permission is registered only on API 12 and later, and
        // it handles nothing.
        if(android.os.Build.VERSION.SDK_INT >= 12)
        {
	        batteryReceiver2    = new BroadcastReceiver()
	        {
				@Override
			    public void onReceive(Context context, Intent intent)
			    {
			    	// permission result for the serial USB device
			    }
			};				
			usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.velritix.basiccore.USB_SERIAL_PERMISSION"), 0);
			IntentFilter filter = new IntentFilter("com.velritix.basiccore.USB_SERIAL_PERMISSION");
			registerReceiver(batteryReceiver2, filter);
        }
		
		PackageManager manager = getPackageManager();
		// version name
		try
		{
			pVersionString = manager.getPackageInfo(getPackageName(), 0).versionName;
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			pVersionString = "?";
		}
        
        // Must run before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);      // no  header
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    // fullscreen
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  // control the audio on the media stream channel
        
        Intent i = getIntent();
        baseDir = Settings.getBaseDir(appContext);
        baseFolder = baseDir + "/Velritix.Basic";
        sourceFolder = baseFolder + "/Data";
        includeFolder = baseFolder + "/Include";
                
        // A non-null bundle marks run mode, which changes the menu and back keys later. The paths
        // are overridden here before compiledFolder is derived. For example, baseDir "/x" with
        // base_dir_name "App" and no data_dir_name gives baseFolder "/x/App", sourceFolder
        // "/x/App" and compiledFolder "/x/App/iCode". includeFolder keeps its value from before
        // the override.
        if((extras = i.getBundleExtra("com.velritix.basic.EXECUTABLE")) != null)
        {            
        	boolean b = extras.getBoolean("use_internal_storage");
        	if(b)
        		baseDir = getFilesDir().getAbsolutePath();
        	        
            String s = extras.getString("base_dir_name");
            if(s != null)
                baseFolder = baseDir + "/" + s;

            s = extras.getString("data_dir_name");
            if(s != null)
                sourceFolder = baseFolder + "/" + s;
            else
            	sourceFolder = baseFolder;
            
            // The bundled zip is unpacked into the data folder once, then deleted, so later starts
            // skip it. Any failure is ignored and leaves the zip in place.
            s = extras.getString("data_zip_name");
            if(s != null)
            {
            	String zipFile = sourceFolder + "/" + s;
            	if(FileUtils.fileExists(zipFile))
            	{
					try
					{
						ZipUtils.extractZip(zipFile, sourceFolder);
						FileUtils.deleteFile(zipFile);					
					}
					catch(Exception e)
					{
					}	
            	}
            }            
        }
        compiledFolder = baseFolder + "/iCode";
        
        String s = i.getStringExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6");      // file name
        // A name that does not exist as given is retried relative to baseFolder, unless
        // countFields gives more than 1. Either failure ends the activity before anything is
        // loaded.
        if(s != null && !FileUtils.fileExists(s))
        {
        	int count = BrowserWebView.countFields(s, '/');
        	if(count > 1)
        	{
        		stopProgram();
        		finish();
        		return;
        	}
        	
        	s = baseFolder + "/" + s;
        	if(!FileUtils.fileExists(s))
        	{
        		stopProgram();
        		finish();
        		return;        		
        	}        	
        }
        
        // Without a file name and without a bundle there is nothing to run, and the activity ends
        // below.
        if(s != null || extras != null)
        {
        	// Compile mode: load, save and show a dialog that closes the activity on OK. On a
        	// failed load or save the method returns without finishing, so the error text stays on
        	// the text screen.
        	compiledFile = i.getStringExtra("com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj"); // compiled file
        	if(compiledFile != null)
        	{
        		// compile
				outputBuffer = new StringBuilder();
    			startTextMode();
    			showTextScreen();
    			
        		currentFileName = s;
        		
        		// Only the file name part of the extra is used; the output always goes to the
        		// compiled folder.
        		compiledFile = compiledFolder + "/" + FileUtils.getFileName(compiledFile);
        		
    			variableStore = new ValueStore();
    			errorCode = 0;
    			errorColumn = -1;
    			errorMessage = null;
    			if(loadProgram())
    			{
					if(saveProgram())
					{
						String bcFile = compiledFile;
						// show success message
						AlertDialog.Builder dlg = new AlertDialog.Builder(this);
						dlg.setCancelable(false);
						dlg.setTitle(resources.getString(R.string.compile_success));
						String msg     = resources.getString(R.string.compile_success_msg) + lineSeparator;
						dlg.setMessage(msg + lineSeparator + bcFile);
						dlg.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
						{
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	stopProgram();
                            	finish();
                            }
                        });

                        AlertDialog alert = dlg.create();
                        if(alert != null)
                        	alert.show();
                        return;
					}
					// Switches the default error resource from the runtime to the compile error
					// message.
					defaultError = R.string.compile_error;
					printResource(R.string.error_writing_program);
    			}    		
        		return;
        	}
        	else
        	{
	        	// State is static and outlives the activity. With no program paused, a start for
	        	// the same program (base name compared without case) or a first start leaves the
	        	// running program alone. A different program, or any start while paused, stops the
	        	// old one first.
	        	if(!paused)
	        	{
	        		// stop the running program if another program file is started
        			if(currentFileName == null || FileUtils.getBaseName(currentFileName).equalsIgnoreCase(FileUtils.getBaseName(s)))
        			{
	        		}
        			else
        			{
        				stopProgram();
        			}
	        	}
	        	else
	        	{
					stopProgram();
	        	}
        	}
        	
        	currentFileName = s;
        	setSourceFile(s);

	        // sets the program area    	        
        	if(useRelativeScale)
        		startGraphicsMode();
        	else if(browserActive)
        		createBrowser();
	        else if(!cameraBusy)
	        	startTextMode();
	        	
        	if(buttonTextTarget == null)
        		buttonTextTarget = new ArrayValue();
        	
        	// Reseeded from the clock on every creation.
        	random = new Random(System.currentTimeMillis());
        	        	
        	try 
        	{
				vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			} 
        	catch (Exception e) 
			{
				vibrator = null;
			}
        	
        	boolean realDevice = true;

            // check if the app is running in an emulator
            if ("sdk".equals( Build.MODEL ) || "sdk".equals( Build.PRODUCT ))
                realDevice = false;

            // get all sensors
        	sensorManager = null;
        	sensors = null;
            if (realDevice)
            {
                sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
                sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            }
            
			// location manager
			locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
				
			// Check if the device has an integrated bluetooth device
			bluetoothAvailable = false;
			if(Build.VERSION.SDK_INT >= 7)
			{
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(mBluetoothAdapter != null)
					bluetoothAvailable = true;
			}
			
	         // disable HTTP keep-alive on old Android versions
		     if (Build.VERSION.SDK_INT < 8)
		         System.setProperty("http.keepAlive", "false");
		     
	        // Only one engine across instances. It is shut down and set to null in onDestroy, so a
	        // recreated activity builds a new one.
	        if(speech == null)
	        {
				if(Settings.isSpeechEnabled(getBaseContext()) || extras != null )
				{
			     	try
			     	{
			     		 speech = new TextToSpeech(this, this);
			     	}
			     	catch(Exception e)
			     	{
			     		speech = null;
			     	}
				}
	        }
	        
            if(graphicsMode == 5)
            	showTextScreen();
            
            // A program that was running continues. The old instance's delay timer is cancelled so
            // it cannot fire on top of the step scheduled here.
            if(running)	  	    
	  	    {	        	
	        	if(delayTimer != null)
	        	{
	        		delayTimer.cancel();
	        		delayTimer = null;
	        		if(delayMillis < 1) // keep a minimal delay
	        			delayMillis = 1;
	        	}
	        	scheduleNextStep();
	        	return;
	  	    }
	        if(paused)
	        {
	        	resetState();
	        }
	        return;
		}
        stopProgram();
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
    	AlertDialog.Builder builder;
    	switch(id)
    	{
    		case 1:		// text input
    		{
    			builder = new AlertDialog.Builder(appContext);
    			builder.setIcon(R.drawable.icon);
    			builder.setMessage(dialogMessage);
    			inputField = new EditText(appContext);
    			LinearLayout.LayoutParams params = Build.VERSION.SDK_INT < 8
    					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    			inputField.setLayoutParams(params);
    			// Numeric input allows a sign and a decimal point.
    			if(numericInput)
    				inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    			else
    				inputField.setInputType(InputType.TYPE_CLASS_TEXT);
    			// inputText must not be null when dialog 1 is shown; an empty string opens an
    			// empty field.
    			if(inputText.length() > 0)
    			{
    				inputField.setText(inputText);
    				inputField.setSelection(inputText.length());
    			}
    			// Three quarters of the display width, e.g. 800 px gives 600 px.
    			inputField.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);
    			builder.setView(inputField);
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					inputText = inputField.getText().toString();
    					// removeDialog drops the cached dialog, so the next showDialog(1) runs
    					// onCreateDialog again with the new message, input type and text.
    					removeDialog(1);
    					deliverPendingResult(inputText);
    					scheduleScroll();
    				}
    			});
    			builder.setCancelable(false);
    			builder.setOnKeyListener(new DialogInterface.OnKeyListener()
    			{
    				@Override
    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    				{
    					// swallow the search key
    					return keyCode == KeyEvent.KEYCODE_SEARCH;
    				}
    			});
    			break;
    		}
    		case 2:		// message box with up to three buttons
    		{
    			builder = new AlertDialog.Builder(appContext);
    			builder.setCancelable(false);
    			builder.setTitle(dialogTitle);
    			builder.setMessage(dialogMessage);
    			// buttonTextTarget holds one to three labels, and its first dimension is the
    			// button count. The chosen label itself is the result, so equal labels cannot be
    			// told apart.
    			builder.setPositiveButton(buttonTextTarget.getString(0), new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					removeDialog(2);
    					deliverPendingResult(buttonTextTarget.getString(0));
    					scheduleScroll();
    				}
    			});
    			if(buttonTextTarget.getSize(0) > 1)
    			{
    				builder.setNegativeButton(buttonTextTarget.getString(1), new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which)
    					{
    						removeDialog(2);
    						deliverPendingResult(buttonTextTarget.getString(1));
    						scheduleScroll();
    					}
    				});
    			}
    			if(buttonTextTarget.getSize(0) > 2)
    			{
    				builder.setNeutralButton(buttonTextTarget.getString(2), new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which)
    					{
    						removeDialog(2);
    						deliverPendingResult(buttonTextTarget.getString(2));
    						scheduleScroll();
    					}
    				});
    			}
    			builder.setOnKeyListener(new DialogInterface.OnKeyListener()
    			{
    				@Override
    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    				{
    					// swallow the search key
    					return keyCode == KeyEvent.KEYCODE_SEARCH;
    				}
    			});
    			break;
    		}
    		case 3:		// selection list
    		{
    			builder = new AlertDialog.Builder(this);
    			builder.setCancelable(false);
    			ListView list = new ListView(getApplicationContext());
    			// buttonTextTarget.value must be a StringArray here; the chosen item's text is the
    			// result.
    			ListRowAdapter adapter = new ListRowAdapter(this, R.layout.listrow, R.id.tvListText,
    					((StringArray)buttonTextTarget.value).getItems());
    			list.setFastScrollEnabled(true);
    			list.setAdapter(adapter);
    			builder.setView(list);
    			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    			{
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
    				{
    					removeDialog(3);
    					deliverPendingResult(((StringArray)buttonTextTarget.value).getItems()[position]);
    					scheduleScroll();
    				}
    			});
    			list.setOnKeyListener(new View.OnKeyListener()
    			{
    				@Override
    				public boolean onKey(View v, int keyCode, KeyEvent event)
    				{
    					// the back key closes the list without a selection
    					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
    					{
    						removeDialog(3);
    						deliverPendingResult("");
    						scheduleScroll();
    						return true;
    					}
    					return false;
    				}
    			});
    			break;
    		}
    		case 4:		// program menu
    		{
    			builder = new AlertDialog.Builder(this);
    			ListView list = new ListView(getApplicationContext());
    			list.setAdapter(new MenuAdapter(this, R.layout.listrow, R.id.tvListText, menuItems));
    			builder.setView(list);
    			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    			{
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
    				{
    					// The menu entries never change, so the dialog stays cached and is only
    					// dismissed. Restart relaunches the same intent before finishing.
    					dismissDialog(4);
    					stopProgram();
    					if(position == 1)		// Restart
    						startActivity(getIntent());
    					finish();
    				}
    			});
    			break;
    		}
    		default:
    			return null;
    	}
    	return builder.create();
    }
    
    // the menu key shows the program menu dialog instead
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// Keep the typed text before the view goes away. onCreateDialog puts it back into the
		// input field when the dialog is rebuilt.
		if(inputField != null)
			inputText = inputField.getText().toString();
		
		// Resources are freed before super.onDestroy. Receivers are unregistered and set to null
		// so a second call does nothing.
		freeResources();
		super.onDestroy();
		
		if(batteryReceiver != null)
		{
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if(batteryReceiver2 != null)
		{
			unregisterReceiver(batteryReceiver2);
			batteryReceiver2 = null;
		}
		if(speech != null)
		{
			speech.stop();
			speech.shutdown();
			speech = null;
		}
	}
	
	/**
	 * Called upon initialization of the text-to-speech engine.
	 */
	@Override
	public void onInit(int i)
	{
	     // Stores the engine's init status as given.
	     tickCount = i;
	}
	
	/** Event handler for a hardware key. */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU) 
        {
        	// In run mode the menu key falls through to the default handling.
        	if(extras == null)
        	{
        		showDialog(4);      // show menu 
        		return true;
        	}
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			if(event.getAction() != KeyEvent.ACTION_DOWN) 
				return true;
        	
			// Order of the back key: a pending callback, then a BACK event for the browser
			// program, then browser history, then the exit path for run mode, and otherwise the
			// program menu.
			if(dispatchPendingCallback())
        		return true;
        	
    		if(browserActive && running)
    		{
    			if(flushPendingOutput("BACK", "", ""))
    			{
    				if(running)
						scheduleScroll();
					
    				return true;
    			}
    			if(browser != null)
    			{
    				browser.goBack();
    				return true;
    			}
    		}
        	
            if(extras != null)      // run mode
            {
                if(running)
                    confirmExit();
                else
                {
                	stopProgram();
                    finish();       // leave program
                }
                return true;
            }

            showDialog(4);      // show menu 
            return true;
        }
        else
        {
        	// In graphics mode 3 with no input pending, any other key switches to the text screen.
        	// It is consumed only while the program runs.
        	if(Run.graphicsMode == 3 && Run.pendingInput == null)
        	{
        		showTextScreen();
        		
        		if(running)
        		{
        			scheduleScroll();
        			return true;
        		}
        	}
        	        			
        	if(waitingForKey)
        	{
        		char key = (char)0;
        		// D-pad keys are passed as their raw key code, e.g. DPAD_UP gives char 19. Other
        		// keys go through the device's character map. A key that maps to 0, such as a
        		// modifier alone, is ignored and the wait goes on.
        		switch(keyCode)
        	    {
            		case KeyEvent.KEYCODE_DPAD_DOWN:
        			case KeyEvent.KEYCODE_DPAD_LEFT:
        			case KeyEvent.KEYCODE_DPAD_RIGHT:
        			case KeyEvent.KEYCODE_DPAD_UP:
        			case KeyEvent.KEYCODE_DPAD_CENTER:
        				key = (char)keyCode;
        				break;
        			default:
        			         KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
        			         key = (char)kcm.get(keyCode, event.getMetaState());   			
         		}
        		if(key != 0)        		
            	{
	        		waitingForKey = false;
	        		if(inputTarget != null)
	        		{
	        			cancelDelayTimer();
	        			inputTarget.setCurrentString(String.valueOf(key));
	        			inputTarget = null;
	        		}
	        		if(running)
	        		{
						scheduleScroll();
	        			return true;
	        		}	        		
            	}			        	    
        	}
        	else
        	{
        		boolean keyDispatched = false;
	        	// Keys go to the bottom panel only while a program runs with a variable store. The
	        	// call is posted so it runs after this event has returned.
	        	if(Run.bottomPanel != null && variableStore != null && running)
	        	{
	        		int unicode = 0;
					switch (keyCode) 
					{
		        		case KeyEvent.KEYCODE_DPAD_DOWN:
		    			case KeyEvent.KEYCODE_DPAD_LEFT:
		    			case KeyEvent.KEYCODE_DPAD_RIGHT:
		    			case KeyEvent.KEYCODE_DPAD_UP:
		    			case KeyEvent.KEYCODE_DPAD_CENTER:
		    				unicode = keyCode;
		    				break;
		    			default:
		    			         KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
		    			         unicode = kcm.get(keyCode, event.getMetaState());	   			
					}
					final int k = keyCode;
					final int u = unicode;
	        		if(unicode > 0)
	        		{
            			handler.post(new Runnable() // post runnable for execution in the UI thread
			        	{
	   					    @Override
	   					    public void run()
						    {
	   					    	dispatchKey(k, u);
						    }
			        	});
            			keyDispatched = true;
	        		}

	        	}
	        	if(keyDispatched)
            		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location)
    {
    	lastLocation = location;
    	locationStatus = 4;
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	if(isEngineActive())
    	{
    		gameEngine.pause();
    		gameEngine.surfaceView.onPause();
    	}
    	// The pause routine is posted so it runs after the lifecycle call has returned.
    	if(pauseRoutine != null && variableStore != null && running)
    	{
    		handler.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				callRoutine(pauseRoutine, 0);
    			}
    		});
    	}
    	// Sensors and location are stopped but their active flags stay set, so onResume restarts
    	// them. With ignorePauseResume set they keep running in the background.
    	if(!ignorePauseResume)
    	{
    		if(sensorsActive)
    			stopSensors();
    		if(locationActive)
    			stopLocation();
    	}
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	if(isEngineActive())
    	{
    		gameEngine.surfaceView.onResume();
    		gameEngine.active = true;
    		AtlasManager.reload();
    	}
    	if(resumeRoutine != null && variableStore != null && running)
    	{
    		handler.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				callRoutine(resumeRoutine, 0);
    			}
    		});
    	}
    	if(!ignorePauseResume)
    	{
    		if(sensorsActive)
    			startSensors();
    		if(locationActive)
    			startLocation();
    	}
    	// Runs last, after the engine surface, sensors and location are back.
    	resumeProgram();
    }
}
