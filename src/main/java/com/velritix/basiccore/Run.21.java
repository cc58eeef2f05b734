package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.TextBlock;
import com.velritix.basiccore.sprite.Sprite;
import java.util.List;
import java.util.Random;

/**
 * The activity itself is registered as the sensor, location, speech-init and click listener. The
 * statement handlers below consume their tokens and return a status. -2 ends a statement normally,
 * and -4 comes after setError or from some checks on a stopped program.
 */
public class Run extends Activity implements SensorEventListener,LocationListener, TextToSpeech.OnInitListener, View.OnClickListener{

    private static String sourceText;
    private static String pendingText = null;
    int pendingCount = 0;
    private static DataFile[] dataFiles;
    private static SqliteStore[] databases;
    private static Channel[] channels;
    public static Random random;
    private static String rootDir = "";
    private static String currentDir = "";
    private static int currentToken = 0;
    private GameEngine gameEngine;

    
    static boolean running = false;

    // ------------------------------------
    // SQL Statements 
    // ------------------------------------
    
    private int sqlInsert() {
        expectToken(10059);
        // File numbers are 1-based in the program and 0-based here. Number 1 uses slot 0, and
        // anything outside 1 to 10 is rejected before an array is touched.
        int index = toInt(parseOr()) - 1; // Index
        if (index < 0 || index >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;
        }
        expectToken(',');
        String dst = readStringExpr(); // Name of table
        expectToken(',');
        String cmd1 = readStringExpr(); // List of fields
        expectToken(',');
        String cmd2 = readStringExpr(); // List of values

        // An optional fifth argument overrides the separator. Only its first character is used,
        // and an empty string keeps the comma, so ";" lets values contain commas.
        char separator = ',';
        if (currentToken == ',') {
            expectToken(',');
            StringBuilder nullCheck = parseStringExpression((StringBuilder) null);
            if (nullCheck.length() > 0) {
            	separator = nullCheck.charAt(0);
            }
        }
        int num2;
        // Argument parsing may have stopped the program, and nothing is written in that case.
        if(isStopped()) return -2;
        int num1_limit = StringUtils.countFields(cmd1, separator);
        if (num1_limit <= 0) {
            setError(R.string.ERR_SQLNOCOLUMNNAMES, (String) null);
            return -4;
        }
        num2 = StringUtils.countFields(cmd2, separator);
        // Names and values pair by position, so their counts must be equal; "a,b" with "1,2,3" is
        // rejected.
        if (num1_limit != num2) {
            setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, (String) null);
            return -4;
        }
        ContentValues values = new ContentValues();
        String fname,fvalue;
        for (int i = 0; i < num1_limit; i++) {
            fname = StringUtils.getField(cmd1,i,separator);
            fvalue = StringUtils.getField(cmd2,i,separator);
        	
            // An empty name, as from "a,,b", is rejected and nothing is inserted.
            if (fname.length() > 0) {
                values.put(fname, fvalue);
            } else {
                setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
                return -4;
            }
        }
        int returnCode = databases[index].insert(dst, values);

        return loadArgument(index, returnCode);
    }

    private int sqlUpdateArrays() {
        expectToken(10061);
        int index = toInt(parseOr()) - 1; // Index
        if (index < 0 || index >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;
        }
        expectToken(',');
        String dst = readStringExpr(); // Name of table
        expectToken(',');
        String where = readStringExpr(); // Where condition
        expectToken(',');
        
        StringArray fields = parseExpression();
        if (fields == null) {
            setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
            return -4;
        }
        if (fields.rank != 1) {
            setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, (String) null);
            return -4;
        }
        
        expectToken(',');
        StringArray array = parseExpression();
        if (array == null) {
            setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, (String) null);
            return -4;
        }
        if (isStopped()) return -4;

        ContentValues values = new ContentValues();
        int lenArrFields = fields.getLength();

        // A one-dimensional array gives the values for a single update, applied to every row
        // matched by where.
        if (array.rank == 1) {
            if (lenArrFields != array.getLength()) {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, (String) null);
                return -4;
            }
            for (int i = 0; i < lenArrFields; i++) {
                if (fields.getString(i).length() <= 0) {
                    setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
                    return -4;
                }
                values.put(fields.getString(i), array.getString(i));
            }
            int returnCode = databases[index].update(dst, where, values);
            return loadArgument(index, returnCode);
        }

        if (array.rank == 2) {
            int rows = array.dimensions[0];
            // Check consistency
            if (lenArrFields != array.dimensions[1]) {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, (String) null);
                return -4;
            }
            // Only _id is fetched, since it is all that is needed to address each row.
            String [] columns = {"_id"};
            Cursor cursor = databases[index].query(dst, where, "", columns);
            if (cursor == null) {
                setError(R.string.ERR_SQLUPDATE, databases[index].takeLastError());
                return -4;
            }
            // The mismatch is caught before any update, so a wrong row count changes nothing in
            // the table.
            if (rows != cursor.getCount()) {
                cursor.close();
                setError(R.string.ERR_SQLROWSNOMATCHARRAY, (String) null);
                return -4;
            }
            // Each array row is matched to the cursor row at the same position, and its update is
            // narrowed to that row's _id. The count check above guarantees one cursor row for each
            // array row.
            cursor.moveToFirst();
            for (int row = 0; row < rows; row++) {
                String where_uid = "_id = " + Integer.toString(cursor.getInt(0));
                // Values are read column by column. With 3 rows, column 1 of row 2 is element
                // 1*3+2 = 5. Every column is put again for every row, so reusing one ContentValues
                // never carries a value over from the previous row.
                for (int col = 0; col < lenArrFields; col++) {
                    if (fields.getString(col).length() <= 0) {
                        cursor.close();
                        setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
                        return -4;
                    }
                    // the array is stored column by column
                    values.put(fields.getString(col), array.getString(col * rows + row));
                }
                // A nonzero code stops the loop, and rows already written stay updated.
                int returnCode = databases[index].update(dst, where_uid, values);
                if (returnCode != 0) {
                    cursor.close();
                    return loadArgument(index, returnCode);
                }
                cursor.moveToNext();
            }
            cursor.close();

            return -2;
        }

        setError(R.string.ERR_SQLINVALIDDIMENSIONS, (String) null);
        return -4;
    }
    
    private int sqlUpdate() {
        expectToken(10060);
        int index = toInt(parseOr()) - 1; // Index
        if (index < 0 || index >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;
        }
        expectToken(',');
        String dst = readStringExpr(); // Name of table
        expectToken(',');
        String where = readStringExpr(); // Where condition
        ContentValues values = new ContentValues();
        // remaining arguments are pairs of field name and value
        while (currentToken == ',' && !isStopped()) {
            expectToken(',');
            String fname = readStringExpr();
            if (fname.length() > 0) {
                expectToken(',');
                String fvalue = readStringExpr();
                values.put(fname, fvalue);
            } else {
                setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
                return -4;
            }
        }
        // With no pairs given, update is still reached with an empty set of values.
        if (!isStopped()) {
            int returnCode = databases[index].update(dst, where, values);
            return loadArgument(index, returnCode);
        }

        return -2;
    }
    
    private int sqlUpdateWhere() {
        expectToken(10062);
        int index = toInt(parseOr()) - 1; // Index
        if (index < 0 || index >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;
        }
        expectToken(',');
        String dst = readStringExpr(); // Name of table
        expectToken(',');
        String where = readStringExpr();
        expectToken(',');
        String cmd1 = readStringExpr(); // List of fields
        expectToken(',');
        String cmd2 = readStringExpr(); // List of values

        // The optional separator follows the same rule as in sqlInsert.
        char separator = ',';
        if (currentToken == ',') {
            expectToken(',');
            StringBuilder nullCheck = parseStringExpression((StringBuilder) null);
            if (nullCheck.length() > 0) {
            	separator = nullCheck.charAt(0);
            }
        }
        int num2;
        if(isStopped()) return -2;
        int num1_limit = StringUtils.countFields(cmd1, separator);
        if (num1_limit <= 0) {
            setError(R.string.ERR_SQLNOCOLUMNNAMES, (String) null);
            return -4;
        }
        num2 = StringUtils.countFields(cmd2, separator);
        if (num1_limit != num2) {
            setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, (String) null);
            return -4;
        }
        ContentValues values = new ContentValues();
        String fname,fvalue;
        for (int i = 0; i < num1_limit; i++) {
            fname = StringUtils.getField(cmd1,i,separator);
            fvalue = StringUtils.getField(cmd2,i,separator);
        	
            if (fname.length() > 0) {
                values.put(fname, fvalue);
            } else {
                setError(R.string.ERR_SQLNULLCOLUMN, (String) null);
                return -4;
            }
        }
        int returnCode = databases[index].update(dst, where, values);

        return loadArgument(index, returnCode);
    }
    
    private int sqlDelete() {
        expectToken(10063);
        int index = toInt(parseOr()) - 1; // Index
        if (index < 0 || index >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;
        } 
        expectToken(',');
        String dst = readStringExpr(); // Name of table
        expectToken(',');
        String where = readStringExpr(); // Where condition
        
        // The delete runs only if parsing the table and condition did not stop the program.
        if (!isStopped()) {
            int returnCode = databases[index].delete(dst, where);
            return loadArgument(index, returnCode);
        }

        return -2;
    }
  	
    /**
     * Binds a two-parameter callback to a Sprite2. The object argument must be of kind 15 for the
     * cast below.
     */
    private int setIrqCallbackR() {

        expectToken(10254);
        ValueNode objectHandler = getTypedObject(15);
        expectToken(',');
        if (isStopped()) {
            return -4;
        }
        Sprite2 sprite = (Sprite2) objectHandler.value;

        // Token 1022 in place of a callback clears it.
        if (currentToken == 1022) {
            expectToken(1022);
            sprite.irqCallbackR = null;
            return -2;
        }
        ArrayValue funcPtr = new ArrayValue();
        if (!prepareVariable(funcPtr, false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
            return -4;
        }
        if (isStopped())  return -4;
        if (!funcPtr.isArrayType()) {
            setError(R.string.ERR_EXPECTINGSUB, (String) null);
            return -4;
        }
        // The parameter list is a chain linked through next. The test walks it and requires it to
        // end right after the last expected entry.
        ArrayRef arr = (ArrayRef) funcPtr.value;
        
        // callback must take exactly two parameters of type 1003
        if (arr.chars == null || 
        		arr.chars.type != 1003 ||
        		arr.chars.next == null || 
        		arr.chars.next.type != 1003 || 
        		arr.chars.next.next != null) {
            setError(R.string.ERR_INVALIDIRQPARAMS, (String) null);
            return -4;        	
        }
        
        sprite.irqCallbackR = arr;
 
        return -2;
    }
    
    /**
     * Setting an on-spawn callback also adds the sprite to the game engine, and clearing it
     * removes the sprite, so registration follows the callback.
     */
    private int setIrqCallbackS() {
        if (!isGraphicsOn()) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            return -4;
        }

        expectToken(10259);
        ValueNode objectHandler = getTypedObject(15);
        expectToken(',');
        if (isStopped()) {
            return -4;
        }
        Sprite2 sprite = (Sprite2) objectHandler.value;
        if (currentToken == 1022) {
            expectToken(1022);
            // Removal comes first, mirroring the add path, so the engine never holds the sprite
            // with onSpawn cleared.
            gameEngine.removeSprite(sprite);
            sprite.onSpawn = null;
            return -2;
        }
        ArrayValue funcPtr = new ArrayValue();
        if (!prepareVariable(funcPtr, false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
            return -4;
        }
        if (isStopped())  return -4;
        if (!funcPtr.isArrayType()) {
            setError(R.string.ERR_EXPECTINGSUB, (String) null);
            return -4;
        }
        ArrayRef arr = (ArrayRef) funcPtr.value;
        
        // callback must take exactly five parameters of type 1003
        if (arr.chars == null ||
        		arr.chars.type != 1003 || 
        		arr.chars.next == null || 
        		arr.chars.next.type != 1003 || 
           		arr.chars.next.next == null || 
           		arr.chars.next.next.type != 1003 ||
           		arr.chars.next.next.next == null ||
            	arr.chars.next.next.next.type != 1003 ||
            	arr.chars.next.next.next.next == null ||
            	arr.chars.next.next.next.next.type != 1003 ||
            	arr.chars.next.next.next.next.next != null) {
            setError(R.string.ERR_INVALIDIRQPARAMS, (String) null);
            return -4;        	
        }
        
        // The callback is stored before addSprite, so the sprite is never in the engine without
        // it.
        sprite.onSpawn = arr;
        
        gameEngine.addSprite(sprite);
 
        return -2;
    }
    
    /**
     * Sets onTimer, a two-parameter callback. Unlike the spawn form, it leaves engine registration
     * alone.
     */
    private int setIrqCallbackU() {
        if (!isGraphicsOn()) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            return -4;
        }

        expectToken(10267);
        ValueNode objectHandler = getTypedObject(15);
        expectToken(',');
        if (isStopped()) {
            return -4;
        }
        Sprite2 sprite = (Sprite2) objectHandler.value;
        if (currentToken == 1022) {
            expectToken(1022);
            sprite.onTimer = null;
            return -2;
        }
        ArrayValue funcPtr = new ArrayValue();
        if (!prepareVariable(funcPtr, false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
            return -4;
        }
        if (isStopped())  return -4;
        if (!funcPtr.isArrayType()) {
            setError(R.string.ERR_EXPECTINGSUB, (String) null);
            return -4;
        }
        ArrayRef arr = (ArrayRef) funcPtr.value;
        
        // callback must take exactly two parameters of type 1003
        if (arr.chars == null ||
        		arr.chars.type != 1003 || 
        		arr.chars.next == null || 
        		arr.chars.next.type != 1003 || 
           		arr.chars.next.next != null) {
            setError(R.string.ERR_INVALIDIRQPARAMS, (String) null);
            return -4;        	
        }
        
        sprite.onTimer = arr;
         
        return -2;
    }
    
    private int setIrqCallbackK() {
        if (!isGraphicsOn()) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            return -4;
        }

        expectToken(10288);
        // Kind 17 objects are TextBlocks, and the callback is kept in their typeface field.
        ValueNode objectHandler = getTypedObject(17);
        expectToken(',');
        if (isStopped()) {
            return -4;
        }
        TextBlock textBlock = (TextBlock) objectHandler.value;
        if (currentToken == 1022) {
            expectToken(1022);
            textBlock.typeface = null;
            return -2;
        }
        ArrayValue funcPtr = new ArrayValue();
        if (!prepareVariable(funcPtr, false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
            return -4;
        }
        if (isStopped())  return -4;
        if (!funcPtr.isArrayType()) {
            setError(R.string.ERR_EXPECTINGSUB, (String) null);
            return -4;
        }
        ArrayRef arr = (ArrayRef) funcPtr.value;
        
        // callback must take exactly two parameters of type 1003
        if (arr.chars == null ||
        		arr.chars.type != 1003 || 
        		arr.chars.next == null || 
        		arr.chars.next.type != 1003 || 
           		arr.chars.next.next != null) {
            setError(R.string.ERR_INVALIDIRQPARAMS, (String) null);
            return -4;        	
        }
        
        textBlock.typeface = arr;
        
        return -2;
    }
    
    private int setIrqCallbackN() {
        if (!isGraphicsOn()) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            return -4;
        }
        expectToken(10292);
        // Kind 18 objects are sprite.Sprite, a different class from engine.Sprite2.
        ValueNode sp = getTypedObject(18);
        expectToken(',');
        if (isStopped()) {
            return -4;
        }
        Sprite sprite = (Sprite) sp.value;
        if (currentToken == 1022) {
            expectToken(1022);
            sprite.listener = null;
            return -2;
        }
        ArrayValue funcPtr = new ArrayValue();
        if (!prepareVariable(funcPtr, false)) {
            setError(R.string.ERR_NOSUCHVARIABLE, (String) null);
            return -4;
        }
        if (isStopped())  return -4;
        if (!funcPtr.isArrayType()) {
            setError(R.string.ERR_EXPECTINGSUB, (String) null);
            return -4;
        }
        ArrayRef arr = (ArrayRef) funcPtr.value;
        
        // callback must take exactly two parameters of type 1003
        if (arr.chars == null ||
        		arr.chars.type != 1003 || 
        		arr.chars.next == null || 
        		arr.chars.next.type != 1003 || 
           		arr.chars.next.next != null) {
            setError(R.string.ERR_INVALIDIRQPARAMS, (String) null);
            return -4;        	
        }
        
        sprite.listener = arr;
                 
        return -2;
    }
  
    private int vibrate() {
        expectToken(10146);

        // The duration is in milliseconds, from 1 to 10000. The check runs even when no vibrator
        // is available.
        long duration = toInt(parseAdditive());
        if ((duration < 1) || (duration > 10000)) {
            setError(R.string.ERR_INVALIDVIBRATETIME, (String) null);
            return -4;
        }

        if(vibrator != null) {
        	// Any failure from the vibrator is swallowed so the program keeps running.
        	try
        	{
        		vibrator.vibrate(duration);
        	}
            catch(Exception e) {}
        }

        return -2;
   }
    
	private static SensorManager sensorManager;
	private static boolean sensorsActive = false;
	private static boolean sensorsRegistered = false;
	private static Vibrator vibrator=null;
	private static List<Sensor> sensors;
	private static LocationManager locationManager=null;
	private static Location lastLocation=null;
	private static boolean gpsActive=false;
	private static boolean locationRequested=false;
	private static int errorCode2=0;
	
	private static long delayMillis=0;

    private int setSensors() {
        expectToken(10147);
        switch (currentToken)
        {
            case 10012:
            {
                expectToken(10012);
                startSensors();
                sensorsActive = true;
                break;
            }

            case 1022:
            {
                expectToken(1022);
                stopSensors();
                sensorsActive = false;
                break;
            }

            default:
            {
                setError(R.string.ERR_INVALIDSENSORSCMD, (String) null);
                break;
            }
        }
        // Every outcome ends with delayMillis of 1 and status -3, including an unknown command
        // that has set an error.
        delayMillis=1;
        return -3;
    }

    private void startSensors()
    {
        // sensorsRegistered makes repeated start commands register each sensor only once. Only
        // types accepted by isValidMode get the listener.
        if( ! sensorsRegistered && sensorManager != null && sensors != null )
        {
            final int size = sensors.size();
            for( int i = 0; i < size; i++ )
            {
                if( isValidMode( sensors.get( i ).getType() ) )
                {
                    // SENSOR_DELAY_FASTEST delivers events as fast as the hardware allows.
                    sensorManager.registerListener( this, sensors.get( i ), SensorManager.SENSOR_DELAY_FASTEST );
                }
            }
            sensorsRegistered = true;
        }
    }

    private void stopSensors()
    {
        if( sensorsRegistered && sensorManager != null && sensors != null )
        {
            final int size = sensors.size();
            for( int i = 0; i < size; i++ )
            {
                if( isValidMode( sensors.get( i ).getType() ) )
                {
                    sensorManager.unregisterListener( this, sensors.get( i ) );
                }
            }
        }
        // Cleared even when nothing was unregistered, so a later start registers again.
        sensorsRegistered = false;
    }
    
    private int setGps() {
        expectToken(10148);
        switch (currentToken)
        {
            case 10012:
            {
                expectToken(10012);
                gpsActive = startGps();
                break;
            }
                
            case 1022:
            {
            	expectToken(1022);
            	stopGps();
            	gpsActive = false;
            	break;
            }
                
            default:
            {
                setError(R.string.ERR_INVALIDGPSCMD, (String) null);
                break;
            }
        }
        delayMillis=1;
        return -3;
    }
    
	private boolean startGps()
	{
		// errorCode2 stays 2 if starting fails. It becomes 1 on success and 0 after stopGps.
		errorCode2 = 2;

		// A second start while updates are already requested changes nothing and reports success.
		if( ! locationRequested )
		{
			if( locationManager != null )
			{

				final Criteria criteria = new Criteria();
				criteria.setAccuracy( Criteria.ACCURACY_FINE );
				criteria.setPowerRequirement( Criteria.POWER_HIGH );

				try
				{
					// Passing true restricts the choice to enabled providers, and null means none
					// matches.
					final String provider = locationManager.getBestProvider( criteria, true );

					if( provider == null )
					{
						setError( R.string.ERR_UNABLEINITGPS, (String) null );
						return false;
					}

					// Zero minimum time and distance ask for every update the provider sends.
					locationManager.requestLocationUpdates( provider, 0L, 0.0F, this );

					// Seeds lastLocation so a reading exists before the first update arrives.
					lastLocation = getBestLastLocation();

					locationRequested = true;
				}
				catch( Exception e )
				{
					setError( R.string.ERR_UNABLEINITGPS, (String) null );
					return false;
				}
			}
			else
			{
				setError( R.string.ERR_UNABLEINITGPS, (String) null );
				return false;
			}
		}

		errorCode2 = 1; // on

		return true;
	}

	private void stopGps()
	{
		if( locationRequested )
		{
			if( locationManager != null )
			{
				locationManager.removeUpdates( this );
			}

			locationRequested = false;
		}

		errorCode2 = 0; // off
	}

	/**
	 * Must only be called with locationManager non-null, which startGps checks first.
	 */
	private static Location getBestLastLocation()
	{
		Location bestLocation = null;

		// Get the last location

		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MAX_VALUE;

		final List<String> providers = locationManager.getAllProviders();

		for( String provider: providers )
		{
			final Location location = locationManager.getLastKnownLocation( provider );

	        if( location != null )
	        {
				final float accuracy = location.getAccuracy();
				final long time = location.getTime();

	            // getAccuracy is a radius in metres, so the smallest value marks the most accurate
	            // fix.
	            if( time > 250L && accuracy < bestAccuracy )
	            {
	                bestLocation = location;
	                bestAccuracy = accuracy;
	                bestTime = time;
                }
	            else if( time < 250L && bestAccuracy == Float.MAX_VALUE && time > bestTime )
	            {
	                bestLocation = location;
	                bestTime = time;
	            }
	        }
		}

	    return bestLocation;
	}

	private int copyToClipboard()
	{
		expectToken( 10149 );

		final String text = readStringExpr();

		if( isStopped() == false )
		{
			// A null clipboard service makes the statement do nothing.
			final ClipboardManager ccc = (ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );

			if( ccc != null )
			{
				ccc.setText( text );
			}
		}

		return -2;
	}


    private int saveFile() {

        expectToken(10031);
        int index = toInt(parseOr()) - 1; // Index
        if( index < 0 || index >= 10 ) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;        	
        }
        if (isStopped()) return -2;
        expectToken(',');
        
        String fileName = readStringExpr(); 
        // The name is checked on its own, before the root and current directory are prepended.
        if( !isValidFileName( fileName )  ) {
            setError(R.string.ERR_INVALIDFILENAME, (String) null);
            return -4; 
        	
        }
        // rootDir "/data", currentDir "docs" and name "a.txt" give "/data/docs/a.txt".
        fileName = rootDir + "/" + currentDir +"/" + fileName;
        
        expectToken(',');
        String fileData = readStringExpr(); 

        if (!isStopped()) {
        	int retCode = dataFiles[index].save(fileName, fileData);
        
            if (retCode != 0) {
                // The nonzero code from save is itself reported as the error.
                setError(retCode, (String) null);
                return -4;       	
            }
        }
        return -2;      
    }

    private int closeFile() {

        expectToken(10032);
        int index = toInt(parseOr()) - 1; // Index
        if( index < 0 || index >= 10 ) {
            setError(R.string.ERR_INVALIDFILENUMBER, (String) null);
            return -4;       	
        }
        if (!isStopped()) {
        	int retCode = dataFiles[index].close();
        
            // A failed close is reported the same way, with its own code as the error.
            if (retCode != 0) {
                setError(retCode, (String) null);
                return -4;       	
           }
        }
        return -2;      
    }

/**
 * An inner class, so getView can reach the activity's services through Run.this.
 */
@SuppressLint("InflateParams")
final class FileListAdapter extends ArrayAdapter<String> {

    private String[] items;

    public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        items = objects;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View cv = convertView;
        // A recycled row is reused as is. A new one is inflated with no parent, which the
        // SuppressLint above allows.
        if ( cv==null ) {
        	LayoutInflater inflater = (LayoutInflater) Run.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	cv = inflater.inflate(R.layout.listrowfile, null);
        }
        TextView obj = (TextView) cv.findViewById(R.id.tvFileName);
        // Text and style are set on every call, since a recycled row may still show another item.
        obj.setText(items[position]);
        obj.setTextSize(20.0F);
        obj.setGravity(Gravity.CENTER);
        obj.setTextColor(Color.GREEN);
    	return cv;
    	
    }
}


}
