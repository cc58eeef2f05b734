package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	public static Random			random;

	private static String			includeDir;
	private static String			sourceText;
	private static SqliteStore[]	databases;
	private static BluetoothConnection[]			bluetoothChannels;
	private static SocketConnection[]				keywordTable;
	private static String			pendingText = null;
	private static int				currentToken = 0;

	static boolean					running = false;
	private static ArrayValue		firstArgument = null;

	private int						channelIndex;
	private String					bluetoothText;
	private int						bluetoothTimeout;
	private ArrayValue				bluetoothBuffer;
	private boolean					bluetoothAvailable	= false;

	int								pendingCount		= 0;

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String>
	{
		private String[]	items;

		public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			// The array is kept so getView can read the text at each position directly.
			items = objects;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused. A new row is inflated only when none is passed in.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.listrowfile, null);
			}
			TextView tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
			tvFileName.setText(items[position]);
			tvFileName.setTextSize(20.0F);
			tvFileName.setGravity(17);
			tvFileName.setTextColor(-16711936);
			return convertView;
		}
	}

	private StringArray bluetoothBondedDevices() {
		char	delimiter	= ',';
		if (bluetoothAvailable == false) {
			setErrorCode(R.string.ERR_BTNOTAVAILABLE, (String) null);
			return null;
		}
		expectToken(45010);
		expectToken(40);
		// An optional string argument sets the separator between name and address, and it must be
		// exactly one character. With no argument, ',' is used, so each entry reads name,address.
		if (currentToken != 41) {
			StringBuilder s = parseStringExpression((StringBuilder) null);
			if (s.length() == 1)
				delimiter = s.charAt(0);
			else {
				setErrorCode(R.string.ERR_INVALIDITEMDELIMITER, (String) null);
				return null;
			}
		}
		expectToken(41);
		if (isStopped()) {
			return null;
		}
		BluetoothAdapter bluetoothAdapt = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = (bluetoothAdapt == null ? null : bluetoothAdapt.getBondedDevices());
		if (devices  == null) {
			setErrorCode(R.string.ERR_BTNOTAVAILABLE, (String) null);
			return null;
		}
		// An empty bonded set still returns a one-element array holding "none", never an empty
		// array.
		if (devices.size() > 0) {
			int index = 0;
			StringArray devs = new StringArray(false, new int[] { devices.size() });
			for (BluetoothDevice dev : devices) {
				String s = dev.getName() + delimiter + dev.getAddress();
				devs.values[index++] = s;
			}
			return devs;
		}
		StringArray devs = new StringArray(false, new int[] { 1 } );
		devs.values[0] = "none";
		return devs;
	}

	/**
	 * Returns the state of a bluetooth channel; 6 when the adapter is disabled.
	 */
	private double bluetoothStatus() {
		expectToken(20071);
		expectToken(40);
		// The BASIC channel number is 1-based. Channels 1 to 10 map to slots 0 to 9, and anything
		// else is rejected before the closing token is consumed.
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return -4.0D;
		}
		expectToken(41);
		if (isStopped()) {
			return 1.0D;
		}
		// The checks run in this order: stopped gives 1, no Bluetooth gives 0, adapter missing or
		// disabled gives 6, empty slot gives 1, and otherwise the connection's own state is
		// returned.
		if (bluetoothAvailable == false) {
			return 0.0D;
		}
		BluetoothAdapter bluetoothAdapt = BluetoothAdapter.getDefaultAdapter();
		if ((bluetoothAdapt == null) || (!bluetoothAdapt.isEnabled())) {
			return 6.0D;
		}
		if (bluetoothChannels[channel] == null) {
			return 1.0D;
		}
		return bluetoothChannels[channel].getState();
	}

	/**
	 * Returns the number of bytes waiting on a connected channel, else zero.
	 */
	private double bluetoothBytesAvailable() {
		expectToken(20072);
		expectToken(40);
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return 0.0D;
		}
		expectToken(41);
		if (isStopped()) {
			return 0.0D;
		}
		if (bluetoothAvailable == false) {
			return 0.0D;
		}
		// Any exception while querying the connection reports zero bytes rather than an error.
		try {
			if (bluetoothChannels[channel] == null) {
				return 0.0D;
			}
			BluetoothConnection bt = bluetoothChannels[channel];
			if (bt.isConnected() == false) {
				return 0.0D;
			}
			return bt.connectedThread.available();
		}
		catch(Exception ex) {
		}
		return 0.0D;
	}

	private String bluetoothRemoteName() {
		String	param = "";
		expectToken(30069);
		expectToken(40);
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return param;
		}
		expectToken(41);
		if (isStopped()) {
			return param;
		}
		if (bluetoothAvailable == false) {
			return "No Bluetooth Adapter";
		}
		if (bluetoothChannels[channel] == null) {
			return "Not Connected";
		}
		// For an open slot this returns whatever takeError yields.
		return bluetoothChannels[channel].takeError();
	}

	private String bluetoothDeviceName() {
		String	param = "";
		expectToken(30070);
		expectToken(40);
		// Here channel 0 is also allowed: it becomes -1 and selects the local adapter instead of a
		// slot.
		int channel = toInt(parseOr()) - 1;
		if (channel < -1 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL1, (String) null);
			return param;
		}
		expectToken(41);
		if (isStopped()) {
			return param;
		}
		if (bluetoothAvailable == false) {
			return "No Bluetooth Adapter";
		}
		// If the local adapter is missing, this returns an empty string rather than an error.
		if (channel == -1) {
			BluetoothAdapter bluetoothAdapt = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapt == null) {
				return "";
			}
			return bluetoothAdapt.getName();
		}
		if (bluetoothChannels[channel] == null) {
			return "Not Connected";
		}
		return bluetoothChannels[channel].getRemoteName();
	}

	private String bluetoothDeviceAddress() {
		String	param = "";
		expectToken(30071);
		expectToken(40);
		// Channel 0 becomes -1 and returns the local adapter address. Channels 1 to 10 return the
		// remote address of that slot.
		int channel = toInt(parseOr()) - 1;
		if (channel < -1 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL1, (String) null);
			return param;
		}
		expectToken(41);
		if (isStopped()) {
			return param;
		}
		if (bluetoothAvailable == false) {
			return "No Bluetooth Adapter";
		}
		if (channel == -1) {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			if (bt == null) {
				return "";
			}
			return bt.getAddress();
		}
		if (bluetoothChannels[channel] == null) {
			return "Not Connected";
		}
		return bluetoothChannels[channel].getRemoteAddress();
	}

	/**
	 * Asks the user to make this device discoverable for up to 300 seconds.
	 */
	private int bluetoothMakeDiscoverable() {
		int duration = 0;
		int error = 0;
		if (bluetoothAvailable == false) {
			error = R.string.ERR_BTNOTAVAILABLE;
			setErrorCode(error,  (String) null);
			return -4;
		}
		expectToken(10066);
		duration = toInt(parseOr());
		// The duration must be between 0 and 300 inclusive. It is passed unchanged as the
		// discoverable-duration extra.
		if (duration < 0 || duration > 300) {
			error = R.string.ERR_BTBADDISCODURATION;
			setErrorCode(error,  (String) null);
			return -4;
		}
		if (isStopped()) {
			return -2;
		}
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
		startActivity(discoverableIntent);
		return -2;
	}

	private int bluetoothOpenConnection() {
		int error = 0;
		if (bluetoothAvailable == false) {
			error = R.string.ERR_BTNOTAVAILABLE;
			setErrorCode(error,  (String) null);
			return -4;
		}
		expectToken(10067);
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			error = R.string.ERR_BTINVALIDCHANNEL;
			setErrorCode(error,  (String) null);
			return -4;
		}
		if (isStopped()) {
			return -2;
		}
		// The channel is checked and isStopped is tested before the address is parsed. The address
		// must come after the channel, separated by token 44.
		expectToken(44);
		String addr = readStringExpr();
		int timeout = 10000;
		if (currentToken == 44) {
			expectToken(44);
			timeout = toInt(parseOr());
		}
		// The connection object is created on first use and reused afterwards. If no third
		// argument is given, setUuid is not called, so a reused object is not reset here.
		if (bluetoothChannels[channel] == null) {
			bluetoothChannels[channel] = new BluetoothConnection();
		}
		String uuid = null;
		if (currentToken == 44) {
			expectToken(44);
			uuid = readStringExpr();
			bluetoothChannels[channel].setUuid(uuid);
		}
		if (isStopped()) {
			return -2;
		}
		// The timeout defaults to 10000 when only channel and address are given.
		bluetoothChannels[channel].setTimeout(timeout);
		if (bluetoothChannels[channel].connect(addr) == false) {
			error = R.string.ERR_BTINVALIDADDRESS;
			setErrorCode(error,  (String) null);
			return -4;
		}
		return -2;
	}

	/**
	 * Start listening on a bluetooth channel.
	 */
	private int bluetoothListen() {
		int error = 0;
		if (bluetoothAvailable == false) {
			error = R.string.ERR_BTNOTAVAILABLE;
			setErrorCode(error,  (String) null);
			return -4;
		}
		expectToken(10068);
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			error = R.string.ERR_BTINVALIDCHANNEL;
			setErrorCode(error,  (String) null);
			return -4;
		}
		int timeout = 10000;
		if (currentToken == 44) {
			expectToken(44);
			timeout = toInt(parseOr());
		}
		if (isStopped()) {
			return -2;
		}
		// Unlike the open call, the optional timeout is parsed before the stop check, and the uuid
		// can only follow a timeout.
		if (bluetoothChannels[channel] == null) {
			bluetoothChannels[channel] = new BluetoothConnection();
		}
		String uuid = null;
		if (currentToken == 44) {
			expectToken(44);
			uuid = readStringExpr();
			bluetoothChannels[channel].setUuid(uuid);
		}
		if (isStopped()) {
			return -2;
		}
		bluetoothChannels[channel].setTimeout(timeout);
		bluetoothChannels[channel].startListening();
		return -2;
	}

	/**
	 * Close bluetooth connection.
	 */
	private int bluetoothClose() {
		expectToken(10069);
		int channel = toInt(parseOr()) - 1;
		if (channel < 0 || channel >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL,  (String) null);
			return -4;
		}
		if (isStopped()) {
			return -2;
		}
		if (bluetoothChannels[channel] != null) {
			// The slot is cleared after disconnect, so the next open or listen builds a new
			// connection object.
			bluetoothChannels[channel].disconnect();
			bluetoothChannels[channel] = null;
		}
		return -2;
	}

	/**
	 * read bytes from bluetooth channel.
	 */
	private int bluetoothReadBytes() {
		expectToken(10167);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN, (String) null);
			return -4;
		}
		expectToken(44);
		// One shared buffer object is reused across all three read kinds and reset before each
		// parse.
		if (bluetoothBuffer == null)
			bluetoothBuffer = new ArrayValue();
		bluetoothBuffer.reset();
		// The target must be a plain string variable. Non-string, constant and array targets are
		// each rejected with their own error code before any thread starts.
		if (prepareVariable(bluetoothBuffer, true) == false) {
			return -4;
		}
		if (bluetoothBuffer.isStringType() == false) {
			setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
			return -4;
		}
		if (bluetoothBuffer.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		}
		if (bluetoothBuffer.dirty) {
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String) null);
			return -4;
		}
		// The default timeout of 16384 applies only when no third argument follows.
		bluetoothTimeout = 16384;
		if (currentToken == 44) {
			expectToken(44);
			bluetoothTimeout = toInt(parseOr());
		}
		if (isStopped()) {
			return -4;
		}
		// The thread reads channelIndex, bluetoothBuffer and bluetoothTimeout when it runs, not
		// when it is created, so these fields must not change until the read completes and sets
		// the string. The method returns -3 once the read has started.
		new Thread(new Runnable()
		{
			@Override
			public final void run() {
				bluetoothBuffer.setCurrentString(bluetoothChannels[channelIndex].readChars(bluetoothTimeout));
				scheduleScroll();
			}
		}).start();
		return -3;
	}

	/**
	 * read line from bluetooth channel.
	 */
	private int bluetoothReadLine() {
		expectToken(10168);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN, (String) null);
			return -4;
		}
		expectToken(44);
		if (bluetoothBuffer == null)
			bluetoothBuffer = new ArrayValue();
		bluetoothBuffer.reset();
		if (prepareVariable(bluetoothBuffer, true) == false) {
			return -4;
		}
		if (bluetoothBuffer.isStringType() == false) {
			setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
			return -4;
		}
		if (bluetoothBuffer.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		}
		if (bluetoothBuffer.dirty) {
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String) null);
			return -4;
		}
		if (isStopped()) {
			return -4;
		}
		// Same rule as the byte read: the thread uses the instance fields as they are when it
		// runs. The method returns -3 after the thread starts.
		new Thread(new Runnable()
		{
			@Override
			public final void run() {
				bluetoothBuffer.setCurrentString(bluetoothChannels[channelIndex].readLine());
				scheduleScroll();
			}
		}).start();
		return -3;
	}

	/**
	 * Reads from a bluetooth channel on a background thread.
	 */
	private int bluetoothReadAll() {
		expectToken(10169);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN, (String) null);
			return -4;
		}
		expectToken(44);
		if (bluetoothBuffer == null)
			bluetoothBuffer = new ArrayValue();
		bluetoothBuffer.reset();
		if (prepareVariable(bluetoothBuffer, true) == false) {
			return -4;
		}
		if (bluetoothBuffer.isStringType() == false) {
			setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
			return -4;
		}
		if (bluetoothBuffer.isConstant()) {
			setErrorCode(R.string.ERR_CONSTANTVARIABLE, (String) null);
			return -4;
		}
		if (bluetoothBuffer.dirty) {
			setErrorCode(R.string.ERR_ARRAYNOTALLOWED, (String) null);
			return -4;
		}
		if (isStopped()) {
			return -4;
		}
		// Same rule as the other reads. This one stores the result of readLineUtf8 in the target
		// variable.
		new Thread(new Runnable()
		{
			@Override
			public final void run() {
				bluetoothBuffer.setCurrentString(bluetoothChannels[channelIndex].readLineUtf8());
				scheduleScroll();
			}
		}).start();
		return -3;
	}

	/**
	 * write to channel.
	 */
	private int bluetoothSetDeviceName() {
		expectToken(10070);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL,  (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN,  (String) null);
			return -4;
		}
		expectToken(44);
		bluetoothText = readStringExpr();
		if (isStopped()) {
			return -2;
		}
		// This sends the string with writeBytes. The same checks apply as for the other writes: a
		// valid channel, an open slot, then a string.
		bluetoothChannels[channelIndex].writeBytes(bluetoothText);
		return -2;
	}

	/**
	 * write to channel.
	 */
	private int bluetoothSetRemoteAddress() {
		expectToken(10170);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL,  (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN,  (String) null);
			return -4;
		}
		expectToken(44);
		bluetoothText = readStringExpr();
		if (isStopped()) {
			return -2;
		}
		// This sends the string with writeLine.
		bluetoothChannels[channelIndex].writeLine(bluetoothText);
		return -2;
	}

	/**
	 * write to channel.
	 */
	private int bluetoothSetTerminator() {
		expectToken(10171);
		channelIndex = toInt(parseOr()) - 1;
		if (channelIndex < 0 || channelIndex >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL,  (String) null);
			return -4;
		}
		if (bluetoothChannels[channelIndex] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN,  (String) null);
			return -4;
		}
		expectToken(44);
		bluetoothText = readStringExpr();
		if (isStopped()) {
			return -2;
		}
		// This sends the string with writeUtf8Line.
		bluetoothChannels[channelIndex].writeUtf8Line(bluetoothText);
		return -2;
	}

	/**
	 * Binds a sub to a database channel, or clears it when given token 1022.
	 * The sub must take exactly four parameters: two of type 1003, then two of type 1002.
	 */
	private int databaseBindVariable() {
		ArrayValue arr1;

		expectToken(10330);
		int index = toInt(parseOr()) - 1;
		if (index < 0 || index >= 10) {
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String) null);
			return -4;
		}
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			// This assumes the slot already holds a store. databases[index] is dereferenced
			// without a null check.
			databases[index].arrayRef = null;
			return -2;
		}
		arr1 = new ArrayValue();
		if (prepareVariable(arr1, false) == false) {
			setErrorCode(R.string.ERR_NOSUCHVARIABLE, (String) null);
			return -4;
		}
		if (isStopped()) {
			return -4;
		}
		if (arr1.isArrayType()) {
			databases[index].arrayRef = (ArrayRef) arr1.value;
		} else {
			setErrorCode(R.string.ERR_EXPECTINGSUB, (String) null);
			return -4;
		}
		// The bound sub's parameter chain must be exactly two nodes of type 1003, then two of type
		// 1002, and then end. A shorter chain, a longer chain or another order falls through to
		// ERR_INVALIDIRQPARAMS. The reference assigned above stays set even then.
		ChainNode head = databases[index].arrayRef.chars;
		if (head != null && head.type == 1003) {
			head = head.next;
			if (head != null && head.type == 1003) {
				head = head.next;
				if (head != null) {
					if(head != null && head.type == 1002) {
						head = head.next;
						if (head!= null && head.type == 1002) {
							head = head.next;
							if (head == null) {
								return -2;
							}
						}
					}
				}
			}
		}
		setErrorCode(R.string.ERR_INVALIDIRQPARAMS, (String) null);
		return -4;
	}

	/**
	 * This takes no arguments and always yields a node of type 1 with no cursor.
	 */
	private static ValueNode sqlDefaultResult() {
		expectToken(50006);
		expectToken(40);
		expectToken(41);
		return new ValueNode(1);
	}

	private ValueNode sqlQuery() {
		expectToken(50005);
		expectToken(40);
		int index = toInt(parseOr()) - 1;
		if (index < 0 || index >= 10) {
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String) null);
			return null;
		}
		expectToken(44);
		String table = readStringExpr();
		expectToken(44);
		String where = readStringExpr();
		expectToken(44);
		String orderby = readStringExpr();
		ArrayList<String> cols = new ArrayList<String>();
		String col;
		// Each extra argument adds one column, and at least one column is required. An empty
		// column name fails at once, before the closing token is consumed.
		while (currentToken == 44 && !isStopped()) {
			expectToken(44);
			col = readStringExpr();
			if (col.length() > 0) {
				cols.add(col);
			} else {
				setErrorCode(R.string.ERR_SQLNULLCOLUMN, (String) null);
				return null;
			}
		}
		expectToken(41);
		if (cols.size() <= 0) {
			setErrorCode(R.string.ERR_SQLNULLCOLUMN, (String) null);
			return null;
		}
		String[] columns = new String[cols.size()];
		cols.toArray(columns);
		Cursor c = null;
		// When execution is stopped no query runs, and a node with a null cursor is returned
		// instead of null.
		if (isStopped() == false) {
			c = databases[index].query(table, where, orderby, columns);
			if (c == null) {
				setErrorCode(R.string.ERR_SQLQUERY, databases[index].takeLastError());
				return null;
			}
		}
		return new ValueNode(1, c);
	}

	private ValueNode sqlQueryArray() {
		expectToken(50007);
		expectToken(40);
		int index = toInt(parseOr()) - 1;
		if (index < 0 || index >= 10) {
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String) null);
			return null;
		}
		expectToken(44);
		String table = readStringExpr();
		expectToken(44);
		String where = readStringExpr();
		expectToken(44);
		String orderby = readStringExpr();
		expectToken(44);
		StringArray arr = parseExpression();
		if (arr == null) {
			setErrorCode(R.string.ERR_SQLNULLCOLUMN, (String) null);
			return null;
		}
		// The column list must be a one-dimensional string array. Any other rank is rejected.
		if (arr.rank != 1) {
			setErrorCode(R.string.ERR_SQLINVALIDCOLUMNARRAY, (String) null);
			return null;
		}
		expectToken(41);
		Cursor c = null;
		if (isStopped() == false) {
			c = databases[index].query(table, where, orderby, arr.toStringArray());
			if (c == null) {
				setErrorCode(R.string.ERR_SQLQUERY, databases[index].takeLastError());
				return null;
			}
		}
		return new ValueNode(1, c);
	}

	private ValueNode sqlQueryDelimited() {
		expectToken(50008);
		expectToken(40);
		int index = toInt(parseOr()) - 1;
		if (index < 0 || index >= 10) {
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String) null);
			return null;
		}
		expectToken(44);
		String table = readStringExpr();
		expectToken(44);
		String where = readStringExpr();
		expectToken(44);
		String orderby = readStringExpr();
		expectToken(44);
		String delimited = readStringExpr();
		char delim = ',';
		// Only the first character of the optional delimiter string is used. An empty string keeps
		// the default ','.
		if (currentToken == 44) {
			expectToken(44);
			StringBuilder s = parseStringExpression((StringBuilder) null);
			if (s.length() > 0)
				delim = s.charAt(0);
		}
		expectToken(41);
		// Every field of the delimited list becomes one column name. Zero fields, or any empty
		// field, raise ERR_SQLNULLCOLUMN.
		int max = StringUtils.countFields(delimited, delim);
		if (max <= 0) {
			setErrorCode(R.string.ERR_SQLNULLCOLUMN, (String) null);
			return null;
		}
		String[] cols = new String[max];
		for (int i = 0; i < max; i++) {
			String col = StringUtils.getField(delimited, i, delim);
			if (col.length() > 0)
				cols[i] = col;
			else {
				setErrorCode(R.string.ERR_SQLNULLCOLUMN, (String) null);
				return null;
			}
		}
		Cursor c = null;
		if (isStopped() == false) {
			c = databases[index].query(table, where, orderby, cols);
			if (c == null) {
				setErrorCode(R.string.ERR_SQLQUERY, databases[index].takeLastError());
				return null;
			}
		}
		return new ValueNode(1, c);
	}

	private ValueNode sqlRawQuery() {
		expectToken(50004);
		expectToken(40);
		int index = toInt(parseOr()) - 1;
		if (index < 0 || index >= 10) {
			setErrorCode(R.string.ERR_INVALIDFILENUMBER, (String) null);
			return null;
		}
		expectToken(44);
		String sql = readStringExpr();
		expectToken(41);
		Cursor c = null;
		if (isStopped() == false) {
			// The SQL text is passed through unchanged. A failure reports the store's last error
			// message.
			c = databases[index].rawQuery(sql);
			if (c == null) {
				setErrorCode(R.string.ERR_SQLQUERYRAW, databases[index].takeLastError());
				return null;
			}
		}
		return new ValueNode(1, c); 
	}

	private int sqlCloseCursor() {
		expectToken(10064);
		ValueNode result = this.getTypedObject(1);
		if ((result  == null) || isStopped()) {
			return -4;
		}
		// A cursor that is already closed is left alone and still counts as success.
		if (SqliteStore.isOpen((Cursor) result.value) == false) {
			return -2;
		}
		// Errors from close are ignored. The node's value is then cleared, so later checks see no
		// cursor.
		try {
			((Cursor) result.value).close();
		}
		catch (Exception ex) {
			;
		}
		result.value = null;
		return -2;
	}

	private double sqlHasRows() {
		expectToken(20050);
		expectToken(40);
		ValueNode node = this.getTypedObject(1);
		expectToken(41);
		if ((node == null) || isStopped()) {
			return 0.0D;
		}
		// This reports only whether the cursor is open. It does not count rows.
		if (SqliteStore.isOpen((Cursor) node.value) == false) {
			return 0.0D;
		}
		return 1.0D;
	}

}
