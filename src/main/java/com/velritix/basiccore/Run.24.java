package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	public static Random random;
	private static Context mContext;
	private static String savedText;
	private static String extraText;
	private static FtpSession[] ftpSessions;
	private static String pendingText = null;
	private static String rootDir = "";
	private static String currentDir = "";
	private static int currentToken = 0;
	private static int padWidth = -1;
	static boolean running = false;
	private static ArrayValue globalOperand = null;

	private int ftpIndex;
	private String ftpSourcePath;
	private String ftpTargetPath;
	private ArrayValue instanceOperand2;
	private String instanceText2;
	private String instanceText3;
	private boolean enabled;
	private String instanceSource;
	private String instanceTarget2;
	private ArrayValue instanceOperand3;
	int pendingCount = 0;

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
	    private String[] items;
	    
		/**
		 * A recycled row is reused as it is, and only its text and style are set again.
		 */
		@Override
	    public final View getView(int position, View convertView, ViewGroup parent){
	        View rowView = convertView;
	        // Если еще нет сформированной строки, создадим ее из шаблона
	        if(rowView==null){
	            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            rowView  = inflater.inflate(R.layout.listrowfile, null);
	        }
	 
	        TextView titleTextView = (TextView)rowView.findViewById(R.id.tvFileName);
	        titleTextView.setText(this.items[position]);
	        // File rows always get the same style: size 20, centered, opaque green (ARGB
	        // 0xFF00FF00).
	        titleTextView.setTextSize(20);
	        titleTextView.setGravity(Gravity.CENTER);
	        titleTextView.setTextColor(0xFF00FF00);
	        return rowView;
	    }
	
	    public FileListAdapter(Context context, int resource,int textViewResourceId, String[] items) {
	        super(context, resource, textViewResourceId, items);
	        this.items = items;
	    }
	}

	final class BrowserChromeClient extends WebChromeClient {
		private BrowserChromeClient() {}

		BrowserChromeClient(byte unused) {
			this();
		}
	}

	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String> {
	    private String[] items;
	    
		@Override
	    public final View getView(int position, View convertView, ViewGroup parent){
	        View rowView = convertView;
	        // Если еще нет сформированной строки, создадим ее из шаблона
	        if(rowView==null){
	            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            rowView  = inflater.inflate(R.layout.listrow, null);
	        }
	 
	        TextView titleTextView = (TextView)rowView.findViewById(R.id.tvListText);
	        titleTextView.setText(this.items[position]);
	        // The style is read from the activity's current text settings each time a row is
	        // bound, so a change shows on rows drawn after it.
	        titleTextView.setTextSize(textSize);
	        titleTextView.setTypeface(textTypeface);
	        titleTextView.setGravity(textGravity);
	        titleTextView.setTextColor(textColor);
	        return rowView;
	    }
		 	    
	    public TextListAdapter(Context context, int resource,int textViewResourceId, String[] items) {
	        super(context, resource, textViewResourceId, items);
	        this.items = items;
	    }
	}
		
	/**
	 * Every cursor function parses its whole argument list before it checks the cursor or the stop
	 * flag, so the token stream stays aligned even when the result is thrown away. Each one
	 * returns 0 when the cursor is missing or closed or the call throws, and returns 1 or 0 for
	 * true or false.
	 */
	private  double cursorIsBeforeFirst(){
		// token codes: 40 = '(', 41 = ')', 44 = ','
		expectToken(20051);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		double d;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		// A closed cursor is reported as an error here instead of being left to throw below, where
		// the exception is swallowed without any error.
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).isBeforeFirst() ? 1:0;
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double cursorIsAfterLast(){
		double d;
		expectToken(20052);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;

		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).isAfterLast() ? 1:0;
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double cursorIsNull(){
		double d;
		expectToken(20053);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		// The column index goes through toInt, so 2.5 reports ERR_NOTINT and still reads column 2.
		d = toInt(parseOr());
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).isNull((int)d) ? 1:0;
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double cursorIsFirst(){
		double d;
		expectToken(20054);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).isFirst() ? 1:0;
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorIsLast(){
		double d;
		expectToken(20055);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).isLast() ? 1:0;
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorColumnCount(){
		double d;
		expectToken(20056);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d= ((Cursor)n1.value).getColumnCount();
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorColumnIndex(){
		expectToken(20057);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		String s = readStringExpr();
		expectToken(41);
		
		// Unlike the other cursor functions, failure here returns -1, so 0 stays a valid column
		// index.
		if (n1 == null || isStopped())
			return -1;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return -1;
		}		
		int ind=-1;			
		try {			
			// The throwing lookup turns an unknown column name into ERR_SQLGETDATA, and the result
			// is still -1.
			ind=( (Cursor)n1.value).getColumnIndexOrThrow(s);
		}
		catch (IllegalArgumentException e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
	    return ind;
	}

	private  double  cursorCount(){
		double d;
		expectToken(20058);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=( (Cursor)n1.value).getCount();
	   		return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorGetDouble(){
		double d = 0;
		
		expectToken(20059);
		
		expectToken(40);
		
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		double column = toInt(parseOr());
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		// A fresh query result sits before the first row, so moving onto it lets a read straight
		// after the query succeed. A failure of this move is ignored, because the read below
		// reports any problem.
		try {
			if (((Cursor)n1.value).isBeforeFirst()) {
				((Cursor)n1.value).moveToFirst();
			}
		}
		catch (Exception e) {
		}
		
		try {			
			d=( (Cursor)n1.value).getDouble((int)column);
		}
		catch (Exception e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
		return d;
	}

	private  double  cursorGetFloat(){
		double d = 0;
		
		expectToken(20060);
		
		expectToken(40);
		
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		double column = toInt(parseOr());
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {
			if (((Cursor)n1.value).isBeforeFirst()) {
				((Cursor)n1.value).moveToFirst();
			}
		}
		catch (Exception e) {
		}
		
		try {			
			d=( (Cursor)n1.value).getFloat((int)column);
		}
		catch (RuntimeException e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
	    return d;
	}

	private  double  cursorGetInt(){
		double d = 0;
		
		expectToken(20061);
		
		expectToken(40);
		
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		double column = toInt(parseOr());
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {
			if (((Cursor)n1.value).isBeforeFirst()) {
				((Cursor)n1.value).moveToFirst();
			}
		}
		catch (Exception e) {
		}
		
		try {			
			d=( (Cursor)n1.value).getInt((int)column);
		}
		catch (RuntimeException e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
	    return d;
	}

	private  double  cursorGetLong(){
		double d = 0;
		
		expectToken(20062);
		
		expectToken(40);
		
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		double column = toInt(parseOr());
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {
			if (((Cursor)n1.value).isBeforeFirst()) {
				((Cursor)n1.value).moveToFirst();
			}
		}
		catch (Exception e) {
		}
		
		try {			
			d=( (Cursor)n1.value).getLong((int)column);
		}
		catch (RuntimeException e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
	    return d;
	}

	private  double  cursorGetShort(){
		double d = 0;
		
		expectToken(20063);
		
		expectToken(40);
		
		ValueNode n1 = getTypedObject(1);;
		expectToken(44);
		double column = toInt(parseOr());
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {
			if (((Cursor)n1.value).isBeforeFirst()) {
				((Cursor)n1.value).moveToFirst();
			}
		}
		catch (Exception e) {
		}
		
		try {			
			d=( (Cursor)n1.value).getShort((int)column);
		}
		catch (RuntimeException e) {
			setErrorCode(R.string.ERR_SQLGETDATA, e.getMessage());
        }
	    return d;
	}

	private  double  cursorPosition(){
		double d;
		expectToken(20064);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
		
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=((Cursor)n1.value).getPosition();
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorMoveToFirst(){
		double d;
		expectToken(20066);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
						
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {
			d=((Cursor)n1.value).moveToFirst() ? 1:0;
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorMoveToLast(){
		double d;
		expectToken(20067);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=((Cursor)n1.value).moveToLast() ? 1:0;
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorMoveToNext(){
		double d;
		expectToken(20068);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=((Cursor)n1.value).moveToNext() ? 1:0;
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}

	private  double  cursorMoveToPrevious(){
		double d;
		expectToken(20069);
		expectToken(40);
		ValueNode n1 = getTypedObject(1);;
		expectToken(41);
				
		if (n1 == null || isStopped())
			return 0;
		if (!SqliteStore.isOpen((Cursor)n1.value)) {
			setErrorCode(R.string.ERR_SQLCURSORNOTOPEN, (String) null);
			return 0;
		}			
		try {			
			d=((Cursor)n1.value).moveToPrevious() ? 1:0;
			return d;
		}
		catch (Exception e) {
        }
	    return 0;
	}
		
	/**
	 * Reports a range or fraction error but still returns the cast, so callers always get a value.
	 * For example, 2.5 gives 2 with ERR_NOTINT. 3e9 gives Integer.MAX_VALUE, because Java's
	 * narrowing saturates, and raises both errors in turn. NaN gives 0 with ERR_NOTINT only,
	 * because NaN fails both range comparisons.
	 */
	private static int toInt(double d) {
		if(d < Integer.MIN_VALUE || d > Integer.MAX_VALUE)
			setErrorCode(R.string.ERR_VALUEOUTOFRANGE, (String) null);
		int i = (int)d;
		if(d != i)
			setErrorCode(R.string.ERR_NOTINT, (String) null);
		return i;
	}
	
	/**
	 * Left-pads with zeros up to padWidth. A padWidth of 0 or less turns padding off, and a string
	 * that is already long enough comes back unchanged. Example: padWidth 5 and "42" give "00042".
	 */
	private static String zeroPad(String s) {
		if(padWidth <= 0)
			return s;
		String P = "000000000000000";// 15 zeros
		if (s.length() >= padWidth)
			return s;
		s = P + s;
		return s.substring(s.length() - padWidth);
	}

	/**
	 * Accepts 1 through 8 and 13, so 9 to 12 are rejected.
	 */
	private static boolean isValidMode(int mode) {
		return (mode >= 1 && mode <= 8) || mode == 13;
	}
	
	private String ftpGetServer() {
		expectToken(30079);
		expectToken(40);
		// Session numbers are 1-based, so sessions 1 to 10 map to slots 0 to 9 of ftpSessions.
		int i = toInt(parseOr()) - 1; 
		if(i < 0 || i >= 10) { setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER, (String) null); return ""; }
		expectToken(41);
		FtpSession s = ftpSessions[i];		
		// A session that is not connected yields an empty string, not an error.
		if (s.isConnected())
			return s.connection.getHost();
		return "";
	}
		
	private String ftpGetCurrentDir() {
		expectToken(30080); 
		expectToken(40);
		int i = toInt(parseOr()) - 1; 
		if(i < 0 || i >= 10) { setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER, (String) null); return ""; }
		expectToken(41);
		FtpSession s = ftpSessions[i];
		if (s.isConnected())
			return s.currentDir;
		return "";
	}
	
	private StringArray ftpListNames() {
		expectToken(45004);
		expectToken(40);
		int i = toInt(parseOr()) - 1; 
		if(i < 0 || i >= 10) { setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER, (String) null); return null; }
		expectToken(41);	
		if(isStopped())
			return null;
		FtpSession s = ftpSessions[i];
		String[] l = s.listNames();
		// An empty or null listing still yields a one-element array of dimension {1}, never a
		// zero-length one.
		if(l == null || l.length <= 0)
			return new StringArray(false, new int[] {1});
		StringArray o = new StringArray(false, new int[] {l.length});
		o.values = l;
		return o;
	}
		
	private StringArray ftpListFolders(){
		expectToken(45005);
		expectToken(40);
		int i = toInt(parseOr()) - 1; 
		if(i < 0 || i >= 10) { setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER, (String) null); return null; }
		expectToken(41);	
		if(isStopped())
			return null;
		FtpSession s = ftpSessions[i];
		String[] l = s.listDetails();
		if(l == null || l.length <= 0)
			return new StringArray(false, new int[] {1});
		StringArray o = new StringArray(false, new int[] {l.length});
		o.values = l;
		return o;
	}
	
	/**
	 * The parsed arguments are kept in instance fields because the worker thread reads them after
	 * this method returns. They must stay untouched until that thread finishes.
	 */
	private int ftpListNamesAsync(){	
		expectToken(10156);		
		ftpIndex = toInt(parseOr()) - 1;
		if (ftpIndex < 0 || ftpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER, (String) null);
			return -4;
		}		
		
		expectToken(44);
		ftpSourcePath = readStringExpr();
		
		expectToken(44);
		ftpTargetPath = readStringExpr();
				
		expectToken(44);
		
		instanceOperand2 = new ArrayValue();
		if (prepareVariable(instanceOperand2, true) == false)
			return -4;
		// The destination must be a writable string array, because the thread stores the listing
		// into it.
		if (instanceOperand2.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		}else if(!instanceOperand2.isStringArray()) {
			setErrorCode(R.string.ERR_TYPEMISMATCHEXPECTINGSTRINGARRAY, (String) null);
			return -4;
		}
		
		if (!isStopped()) {			
			Thread thread = new Thread(new Runnable(){
		           public void run() {
		        		String[] l = ftpSessions[ftpIndex].listFiles(ftpSourcePath, ftpTargetPath);		        		
		        		// The result is written before scheduleScroll is called, so it is already
		        		// in place when the thread signals that it is done.
		        		if(l == null || l.length <= 0)
							instanceOperand2.setCurrentObject( new StringArray(false, new int[] {1}));
		        		else {
		        			instanceOperand2.setCurrentObject( new StringArray(false, new int[] {l.length}));
							((StringArray)instanceOperand2.value).values = l;	
		        		}	
		        	   scheduleScroll();
		           }
		        });
			 
			 thread.start();
			 // -3: execution waits until the background thread resumes it
			 return -3;
		}
		// -4 means nothing was started, either because an argument was wrong or because the
		// program is stopping.
		return -4;
	}
	
	private String getCookie() {
		expectToken(30081);
		expectToken(40);
		String filename = readStringExpr();
		expectToken(41);		
		if(isStopped()) return "";
		return WebUtils.getCookie2(this, filename);
	}
	
	/**
	 * Returns -2 whether or not the cookie was written. When the program is stopping, the write is
	 * skipped.
	 */
	private int setCookie() {
		expectToken(10085);
		String filename = readStringExpr();
		expectToken(44);
		String content = readStringExpr();
		if (!isStopped())
			WebUtils.setCookie2(this, filename, content);
		return -2;
	}
	
	private int downloadUrlToFile() {
		expectToken(20077);	
		// The parentheses around the arguments are optional. A third numeric argument is also
		// optional, and any nonzero value sets the flag passed to downloadFile.
		if(currentToken == 40) {
			expectToken(40);
		}
		
		instanceText2 = readStringExpr();
		
		expectToken(44);
		// The destination is resolved against rootDir and currentDir at parse time, so a later
		// change of directory does not affect a download that has already started.
		instanceText3 = PathHelper.normalizePath(rootDir + "/" + currentDir + "/" + readStringExpr());		
		enabled = false;
		if(currentToken == 44) {			
			expectToken(44);
			int v = (int)toInt(parseOr());
			if(v != 0) enabled = true;
		}
		
		if(currentToken == 41) {
			expectToken(41);
		}

		if (!isStopped()) {			
			Thread thread = new Thread(new Runnable(){
		           public void run() {
		        	   WebUtils.downloadFile(mContext, instanceText2, instanceText3, enabled);
				       scheduleScroll();
		           }
		        });			 
			 thread.start();
				
				return -3;
		}
		return -4;
	}
	
	private int httpGetToVariable() {

		expectToken(10157);	
		instanceSource = readStringExpr();		
		
		expectToken(44);
		
		// The operand object is reused between calls and reset before binding, so nothing from an
		// earlier binding carries over.
		if(instanceOperand3 == null)
			instanceOperand3 = new ArrayValue();		
		instanceOperand3.reset();
		if (prepareVariable(instanceOperand3, true) == false)
			return -4;
		// The target must be a plain, writable string variable, because the thread stores the
		// whole response text in it.
		if (!instanceOperand3.isStringType()) {			
			setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
			return -4;
		}
		if (instanceOperand3.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		} else if (instanceOperand3.isArray) {
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String) null);
			return -4;
		}
				
		if (!isStopped()) {			
			Thread thread = new Thread(new Runnable(){
		           public void run() {
		        	   instanceOperand3.setCurrentString(WebUtils.httpGet(mContext, instanceSource));
				       scheduleScroll();
		           }
		        });
			 
			 thread.start();
			 return -3;
		}
		return -4;
	}
	
	private int httpPostToVariable() {		
		expectToken(10158);	
		instanceSource = readStringExpr();		
		
		expectToken(44);
		
		instanceTarget2 = readStringExpr();		
		
		expectToken(44);
		if(instanceOperand3 == null)
			instanceOperand3 = new ArrayValue();
		instanceOperand3.reset();
		if (prepareVariable(instanceOperand3, true) == false)
			return -4;
		if (!instanceOperand3.isStringType()) {			
			setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
			return -4;
		}
		if (instanceOperand3.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		} else if (instanceOperand3.isArray) {
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String) null);
			return -4;
		}
				
		if (!isStopped()) {			
			Thread thread = new Thread(new Runnable(){
		           public void run() {
		        	   instanceOperand3.setCurrentString(WebUtils.postForm(mContext, instanceSource, instanceTarget2));
				       scheduleScroll();
		           }
		        });
			 
			 thread.start();
			 return -3;
		}
		return -4;
	}
	
	private static String getLastWebError() {
		expectToken(30084);
		expectToken(40);
		expectToken(41);
		return WebUtils.takeLastError();
	}
}
