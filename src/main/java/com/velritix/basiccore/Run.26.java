package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener,
TextToSpeech.OnInitListener,View.OnClickListener {
	public static Random random;
	private static Context appContext;
	private static String pendingText;
	private static String inputText;
	private static String titleText;
	private static Channel[] channels;
	private static SocketConnection tcpConn[];
	private static FtpSession ftpConn[];
	private static String currentText=null;
	static BasicObject lastObject=null;
	private static String rootDir = "";
	private static String currentDir = "";
	private static ProgramLine[] programLines=null;
	private static int progInstr=0;
	private static int progCharIndex=0;
	private static int tokenType=0;
	static int errorCode=0;
	static boolean busy=false;
	private static ArrayValue sharedValue=null;
	private static Resources res=null;

	private int pvTcpIndex;
	private String pvTcpMsg;
	private ArrayValue valueTcp;
	private int pvFtpIndex;
	private String pvFtpHost;
	private int pvFtpPort;
	private String pvFtpUser;
	private String pvFtpPassword;
	private int ftpTcpTimeout;
	private String pvFtpPath;
	private String pvFtpFullFromFile;
	private String pvFtpFullToFile;
	int stateCode=0;

	/**
	 * Rows are inflated without a parent, so layout params on the row's root are not applied. The
	 * lint warning for that is suppressed.
	 */
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String>{
		private String [] globalObjects;
		public FileListAdapter(Context context, int layout, int textViewResourceId,
				String[] objects) {
			super(context, layout, textViewResourceId, objects);
			globalObjects = objects;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listrowfile, null);
			}
			// Every row gets the same fixed style of size 20, centered and green, whether or not
			// the view was recycled.
			TextView tv = (TextView)convertView.findViewById(R.id.tvFileName);
			// setting the text for every item in the list
			tv.setText(globalObjects[position]);
			// visual settings for the list item
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GREEN);
			return convertView;
		}
	}
	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String>{
		private String [] globalObject;
		public TextListAdapter(Context context, int layout, int textViewResourceId,
				String[] objects) {
			super(context, layout, textViewResourceId, objects);
			globalObject = objects;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listrow, null);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tvListText);
			tv.setText(globalObject[position]);
			// visual settings for the list item
			tv.setTextSize(textSize);
			tv.setTypeface(textTypeface);
			tv.setGravity(textGravity);
			tv.setTextColor(textColor);
			return convertView;
		}

	}
	private int tcpReadNumber(){
		eat(10153);
		// Connection numbers are 1-based, so 1 to 1000 map to slots 0 to 999.
		pvTcpIndex=toInt(parseOr())-1;
		if (pvTcpIndex<0||pvTcpIndex>=1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		eat(',');
		if (valueTcp==null)
			valueTcp=new ArrayValue();
		valueTcp.reset();
		// The target must be a non-constant string variable that is not flagged dirty. valueTcp is
		// reused and reset on every call.
		if(!findVar(valueTcp,true)) return -4;

		if (valueTcp.isStringType() == false){
			setErrorCode(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (valueTcp.isConstant()){
			setErrorCode(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if(valueTcp.dirty==true)
		{
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		if (isStopped()==false){
			// The read runs on its own thread and the statement returns -3 at once. The variable
			// gets its value only when readLine returns.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String val = tcpConn[pvTcpIndex].readLine();
					valueTcp.setCurrentString(val);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int tcpReadString(){
		eat(10154);
		pvTcpIndex=toInt(parseOr())-1;
		if (pvTcpIndex<0||pvTcpIndex>=1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		eat(',');
		if (valueTcp==null)
			valueTcp=new ArrayValue();
		valueTcp.reset();
		if(!findVar(valueTcp,true)) return -4;
		if (valueTcp.isStringType() == false){
			setErrorCode(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (valueTcp.isConstant()){
			setErrorCode(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if(valueTcp.dirty==true)
		{
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		if (isStopped()==false){
			// Same rules as tcpReadNumber, except the value comes from readUTF.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String val = tcpConn[pvTcpIndex].readUTF();
					valueTcp.setCurrentString(val);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int tcpSendLine(){
		eat(10073);
		pvTcpIndex=toInt(parseOr())-1;
		if(pvTcpIndex<0||pvTcpIndex>=1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		eat(',');
		// The message is evaluated on this thread before the send thread starts. When execution is
		// stopped this returns -2 rather than -4.
		pvTcpMsg=readStringExpr();
		if (isStopped()==false){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					tcpConn[pvTcpIndex].send(pvTcpMsg);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -2;
	}
	private int tcpSendRaw(){
		eat(10074);
		pvTcpIndex=toInt(parseOr())-1;
		if (pvTcpIndex<0||pvTcpIndex>=1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvTcpMsg=readStringExpr();
		if (isStopped()==false){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					tcpConn[pvTcpIndex].sendLine(pvTcpMsg);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -2;
	}
	private int tcpSendBytes(){
		eat(10075);
		pvTcpIndex=toInt(parseOr())-1;
		if (pvTcpIndex<0||pvTcpIndex>=1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvTcpMsg=readStringExpr();
		if (isStopped()==false){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					tcpConn[pvTcpIndex].sendUTF(pvTcpMsg);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -2;
	}

	private int ftpConnect(){
		eat(10076);
		// Session numbers are 1-based, so 1 to 10 map to slots 0 to 9.
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10){
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		// The remaining arguments are parsed only while execution is not stopped.
		if (!isStopped()){
			eat(',');
			pvFtpHost=readStringExpr();
			eat(',');
			pvFtpPort=toInt(parseOr());
			eat(',');
			pvFtpUser=readStringExpr();
			eat(',');
			pvFtpPassword=readStringExpr();
			// The timeout defaults to 10000 unless a fifth argument follows, and either value is
			// passed to connect as is.
			ftpTcpTimeout=10000;

			// optional timeout argument
			if (tokenType==','){
				eat(',');
				ftpTcpTimeout=toInt(parseOr());
			}
			if (isStopped()==false){
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						ftpConn[pvFtpIndex].connect(pvFtpHost,pvFtpPort,pvFtpUser,pvFtpPassword,ftpTcpTimeout);
						scheduleScroll();
					}
				});
				t.start();
				return -3;
			}
		}
		return -4;
	}
	private int ftpDisconnect(){
		eat(10077);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10){
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].disconnect();
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}

	private int ftpChangeDir(){
		eat(10078);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpPath=readStringExpr();
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].changeDirectory(pvFtpPath);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpUpload(){
		eat(10079);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex>=10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpFullFromFile=readStringExpr();
		eat(',');
		pvFtpFullToFile =readStringExpr();
		// Only the second, local path is resolved against rootDir and currentDir. The first is
		// passed to download as written.
		pvFtpFullToFile=PathHelper.resolvePath(rootDir+ '/'+ currentDir +'/'+pvFtpFullToFile);

		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].download(pvFtpFullFromFile,pvFtpFullToFile);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpDownload(){
		eat(10080);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpFullFromFile=readStringExpr();
		eat(',');
		pvFtpFullToFile =readStringExpr();
		// Here the first, local path is resolved and passed to upload, and the second is passed as
		// written.
		pvFtpFullFromFile=PathHelper.resolvePath(rootDir+ '/'+ currentDir +'/'+pvFtpFullFromFile);
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].upload(pvFtpFullFromFile,pvFtpFullToFile);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpRename(){
		eat(10081);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpFullFromFile=readStringExpr();
		eat(',');
		pvFtpFullToFile =readStringExpr();
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].renameFile(pvFtpFullFromFile,pvFtpFullToFile);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpDeleteFile(){
		eat(10082);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpFullFromFile=readStringExpr();
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].deleteFile(pvFtpFullFromFile);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpMakeDir(){
		eat(10083);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10){
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');

		pvFtpPath=readStringExpr();

		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].makeDirectory(pvFtpPath);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}
	private int ftpRemoveDir(){
		eat(10084);
		pvFtpIndex=toInt(parseOr())-1;
		if (pvFtpIndex<0||pvFtpIndex >= 10) {
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return -4;
		}
		eat(',');
		pvFtpPath=readStringExpr();
		if (!isStopped()){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ftpConn[pvFtpIndex].removeDirectory(pvFtpPath);
					scheduleScroll();
				}
			});
			t.start();
			return -3;
		}
		return -4;
	}

	private double ftpStatusGetNumber(){
		eat(20076);
		eat('(');
		int index=toInt(parseOr())-1;
		if (index<0||index >= 10){
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return 0;
		}
		// The index is checked before ')' is eaten, so an invalid number returns 0 with ')' still
		// pending.
		eat(')');
		return ftpConn[index].state;
	}
	private String ftpStatusGetString(){
		eat(30078);
		eat('(');
		int index=toInt(parseOr())-1;
		if (index<0||index >= 10){
			setErrorCode(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return "";
		}
		eat(')');
		FtpSession c=ftpConn[index];
		// the error text is handed out only once
		if (c.lastError==null)
			return "";
		String err=c.lastError;
		c.lastError=null;
		return err;
	}

	/**
	 * Flags a value outside the long range or with a fractional part but still returns the cast.
	 * Java clamps out-of-range values and turns NaN into 0, so 2.5 gives 2 with ERR_NOTINT, and
	 * NaN passes the range test but then fails the equality test.
	 */
	private static long toLongChecked(double value) {
		if (value < Long.MIN_VALUE || value > Long.MAX_VALUE)
			setErrorCode(R.string.ERR_VALUEOUTOFRANGE, null);

		long result = (long) value;
		if (value != result)
			setErrorCode(R.string.ERR_NOTINT, null);
		return result;
	}

	private static StringList wrapString(String text) {
		StringList list = new StringList(false, true);
		list.items[0] = text;
		return list;
	}

	/**
	 * index must lie within channels. A null slot and a null handle both count as not open.
	 */
	private static boolean isChannelOpen(int index) {
		if (channels[index] == null)
			return false;
		return channels[index].handle != null;
	}

	private int youtubePlay() {
		eat(10097);
		String videoId = readStringExpr();
		// If no app handles the vnd.youtube scheme, startActivityForResult throws. A toast is
		// shown and the statement returns -2.
		if (!isStopped()) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse("vnd.youtube://" + videoId)), 42420006);
				return -3;
			} catch (Exception ex) {
				Toast.makeText(appContext, res.getString(R.string.youtube_app_not_installed), Toast.LENGTH_LONG).show();
				return -2;
			}
		}
		return -2;
	}

	private static double parseNumber()
	{
		// start is taken before skipSpaces, so leading blanks end up in the substring.
		// Double.parseDouble ignores surrounding whitespace.
		int start=progCharIndex;
		skipSpaces();
		char c=charAtCurrentLine(progCharIndex);
		double num;
		boolean expontial=false;
		// A + or - is accepted by this rule only right after e or E, so in 2e-3 the sign stays
		// part of the number.
		while(isIdentifierChar(c)
				||c=='e'||c=='E'
				||(expontial==true&&(c=='+'||c=='-'))
			 ) {
			if (c=='e'||c=='E')
				expontial=true;
			else
				expontial=false;
			c=charAtCurrentLine(++progCharIndex);
		}
		// Text that does not parse sets ERR_BADVALUE and yields 0.
		try {
			num=Double.parseDouble(programLines[progInstr].text.substring(start,progCharIndex));
		}
		catch (Exception ex) {
			setErrorCode(R.string.ERR_BADVALUE,null);
			num=0;
		}
		return num;
	}

	private double parseOr() {
		double ret;

		if (isStopped()==true)
			return 0;
		ret=parseComparison();
		if (isStopped()==true)
			return 0;
		// AND and OR share one level and recurse on the right, so a AND b OR c groups as a AND (b
		// OR c). Both sides are always evaluated, and the result is always 1 or 0.
		switch (tokenType)
		{
		case 1015: // logical AND
			eat(1015);
			double value2 = parseOr();
			if (ret != 0 && value2 != 0)
				ret=1;
			else
				ret=0;
			break;
		case 1016: // logical OR
			eat(1016);
			value2=parseOr();
			if (ret != 0 || value2 != 0)
				ret=1;
			else
				ret=0;
			break;
		}
		return ret;
	}

	private double parseComparison() {
		int op;

		// When isNumericFunctionCode accepts the current token, both sides are parsed as string
		// expressions and an operator is required. Only one operator is taken, so comparisons do
		// not chain.
		if(isNumericFunctionCode(tokenType)){
			StringBuilder s1 = parseStringExpression(null);
			if (isStopped()==true)
				return 0;
			op=parseComparisonOperator();
			if (isStopped()==true)
				return 0;
			if (op==7){
				setErrorCode(R.string.ERR_EXPECTINGSTRINGCOMPARISON,null);
				return 0;
			}
			StringBuilder s2 = parseStringExpression(null);
			if (isStopped()==true)
				return 0;
			// A null side gives 0 without setting an error here.
			if (null==s1||null==s2)
				return 0;
			int k = TextCompare.compare(s1, s2);
			switch (op)
			{
			case 1:
				if (k == 0)
					return 1;
				else
					return 0;
			case 2:
				if (k != 0)
					return 1;
				else
					return 0;
			case 3:
				if (k < 0)
					return 1;
				else
					return 0;
			case 4:
				if (k <= 0)
					return 1;
				else
					return 0;
			case 5:
				if (k > 0)
					return 1;
				else
					return 0;

			case 6:
				if (k >= 0)
					return 1;
				else
					return 0;

			default:setErrorCode(R.string.ERR_SYNTAXIFROP,null);
			return 0;

			}
		}
		else{	
			double value1=parseAdditive();
			if (isStopped()==true)
				return 0;
			double value2;
			op=parseComparisonOperator();
			if (isStopped()==true)
				return 0;
			// With no operator the numeric value passes through unchanged, which is how plain
			// arithmetic reaches parseOr.
			if (op==7)return value1;
			value2=parseAdditive();
			if (isStopped() == true)
				return 0;
			switch (op)
			{
			case 1:
				if (value1 == value2)
					return 1;
				else
					return 0;

			case 2:
				if (value1 != value2)
					return 1;
				else
					return 0;

			case 3:
				if (value1 < value2)
					return 1;
				else
					return 0;

			case 4:
				if (value1 <= value2)
					return 1;
				else
					return 0;

			case 5:
				if (value1 > value2)
					return 1;
				else
					return 0;

			case 6:
				if (value1 >= value2)
					return 1;
				else
					return 0;
			}
			setErrorCode(R.string.ERR_SYNTAXIFROP, null);
			return 0;
		}

	}

	// 1 '=', 2 '<>', 3 '<', 4 '<=', 5 '>', 6 '>=', 7 no comparison operator
	private static int parseComparisonOperator()
	{
		int baseOp;
		switch (tokenType)
		{
		case '<':
			eat('<');
			if (tokenType == '=')
			{
				eat('=');
				baseOp = 4;
			}
			else if (tokenType == '>')
			{
				eat('>');
				baseOp = 2;
			}
			else
			{
				baseOp = 3;
			}
			break;
		// A lone '=' is equality. There is no "=<" or "=>" form, so any following token is left to
		// the caller.
		case '=':
			eat('=');
			baseOp = 1;
			break;
		case '>':
			eat('>');
			if (tokenType == '=')
			{
				eat('=');
				baseOp = 6;

			}
			else
			{
				baseOp = 5;
			}
			break;
		default:
			baseOp = 7;
			break;
		}
		return baseOp;
	}

	private double parseAdditive() {
		double ret,temp;
		ret=parseMultiplicative();
		if (isStopped()==true)
			return 0;

		while (true)
		{
			switch (tokenType)
			{
			case '+':
				eat('+');
				// Sums and differences pass through roundValue, while bitwise and shift results
				// are not rounded.
				temp = ret + parseMultiplicative();

				temp = roundValue(temp);

				ret = temp;
				break;
			case '-':
				eat('-');
				temp = ret - parseMultiplicative();

				temp = roundValue(temp);

				ret = temp;
				break;
			case '|':
				eat('|');
				// Both operands are cast to int, which drops fractions toward zero and clamps
				// values beyond the int range. These operators share precedence with + and - and
				// group left to right, so 1+2|4 is (1+2)|4 = 7.
				temp = (int) ret | (int) parseMultiplicative();
				ret = temp;
				break;
			case '&':
				eat('&');
				temp = (int) ret & (int) parseMultiplicative();
				ret = temp;
				break;
			case 1019: // bitwise XOR
				eat(1019);
				temp = (int) ret ^ (int) parseMultiplicative();
				ret = temp;
				break;
			case 1011: // shift left
				eat(1011);
				// Java uses only the low five bits of an int shift count, so 1 << 33 gives 2 and 1
				// << 32 gives 1.
				temp = (int) ret << (int) parseMultiplicative();
				ret = temp;
				break;
			case 1012: // shift right
				eat(1012);
				temp = (int) ret >> (int) parseMultiplicative();
				ret = temp;
				break;
			case 1013: // unsigned shift right
				eat(1013);
				temp = (int) ret >>> (int) parseMultiplicative();
				ret = temp;
				break;
			default:
				// An object mismatch that reaches an arithmetic operand is reported with the
				// expression-specific code, and lastObject is dropped.
				if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT)
				{
					setErrorCode(0, null);
					setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION, null);
					lastObject=null;
				}
				return ret;

			}

		}
	}

	private double parseMultiplicative() {
		double ret;
		ret=parsePowerExpression();
		if (isStopped()==true)
			return 0;
		while (true)
		{
			switch (tokenType)
			{
			case '*':
				eat('*');
				// '*' is rounded like + and -, while '/' and the 1017 operator go through divide
				// and modulo.
				ret = roundValue(ret * parsePowerExpression());
				break;
			case '/':
				eat('/');
				ret = divide(ret, parsePowerExpression());
				break;
			case 1017:
				eat(1017);
				ret = modulo(ret, parsePowerExpression());
				break;
			case 1018:
				eat(1018);
				// Java's floating remainder keeps the sign of the left operand, so -7 % 3 gives
				// -1, and a zero divisor yields NaN with no error set here.
				ret %= parsePowerExpression();
				break;
			default:
				if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT)
				{
					setErrorCode(0, null);
					setErrorCode(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION, null);
					lastObject=null;
				}
				return ret;
			}

		}
	}
}
