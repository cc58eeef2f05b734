package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.usb.UsbDevice;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Random;

public class Run extends Activity
		implements
			SensorEventListener,
			LocationListener,
			TextToSpeech.OnInitListener,
			View.OnClickListener {
	static UsbSerialPort[] blocks;
	public static Random random;
	private static Context appContext;
	private static String storedText;
	private static String workText;
	private static BluetoothChannel[] bluetoothChannels;
	private static SocketConnection[] keywordTable;
	private static DataChannel[] dataChannels;
	private static String pendingText = null;
	private int tcpIndex;
	private String hostName;
	private int portNumber;
	private char instanceChar;
	private int connectTimeout;
	private int bufferSize;
	private int dataTimeout;
	private ArrayValue dataExpression;
	private static String rootDir = "";
	private static String currentDir = "";
	private static int currentToken = 0;
	static boolean running = false;
	private static long delayMillis = 0L;
	private static ArrayValue firstArgument = null;
	private static boolean useRelativeScale = false;
	static boolean browserActive = false;
	private static BrowserWebView browser = null;
	private static BrowserViewClient webViewClient = null;
	private static ChromeClient chromeClient = null;
	private static String lastUrl = null;
	private static boolean browserAsync = false;
	private static ArrayValue browserArg1 = null;
	private static ArrayValue browserArg2 = null;
	private static ArrayValue browserArg3 = null;
	private PendingIntent usbPermissionIntent;
	int connectionIndex;
	String instanceCodeText;
	int baudRate;
	int dataBits;
	int instanceCodeD;
	int instanceCodeE;
	int errorLine;
	int pendingState = 0;

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		private String[] items;

		public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.listrowfile, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tvFileName);
			tv.setText(items[position]);
			tv.setTextSize(20.0F);
			tv.setGravity(17);
			tv.setTextColor(Color.GREEN);
			return view;
		}
	}

	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String> {
		private String[] items;

		public TextListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.listrow, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tvListText);
			tv.setText(items[position]);
			tv.setTextSize(textSize);
			tv.setTypeface(textTypeface);
			tv.setGravity(textGravity);
			tv.setTextColor(textColor);
			return view;
		}
	}

	final class Bounds {
		int kind;
		int offsetY;
		double scaleX;
		double scaleY;

		Bounds(int shape, int radius, double startAngle, double endAngle) {
			kind = shape;
			offsetY = radius;
			scaleX = startAngle;
			scaleY = endAngle;
		}
	}

	// Reads three string variables that receive submitted form data.
	private int parseBrowserOptions() {
		int errorCode;
		if (!browserActive) {
			errorCode = R.string.ERR_NOTINBROWSERMODE;
		} else {
			expectToken(10090);
			ArrayValue array1 = new ArrayValue();
			if (!prepareVariable(array1, true)) {
				return -4;
			} else if (array1.isConstant()) {
				errorCode = R.string.ERR_CONSTANTVARIABLE;
			} else if (array1.dirty) {
				errorCode = R.string.ERR_ARRAYNOTALLOWED;
			} else {
				browserArg1 = null;
				if (!array1.isStringType()) {
					errorCode = R.string.ERR_TYPEMISMATCH;
				} else {
					browserArg1 = array1;
					expectToken(44);
					ArrayValue array2 = new ArrayValue();
					if (!prepareVariable(array2, true)) {
						return -4;
					} else if (array2.isConstant()) {
						errorCode = R.string.ERR_CONSTANTVARIABLE;
					} else if (array2.dirty) {
						errorCode = R.string.ERR_ARRAYNOTALLOWED;
					} else {
						browserArg2 = null;
						if (!array2.isStringType()) {
							errorCode = R.string.ERR_TYPEMISMATCH;
						} else {
							browserArg2 = array2;
							expectToken(44);
							ArrayValue array3 = new ArrayValue();
							if (!prepareVariable(array3, true)) {
								return -4;
							} else if (array3.isConstant()) {
								errorCode = R.string.ERR_CONSTANTVARIABLE;
							} else if (array3.dirty) {
								errorCode = R.string.ERR_ARRAYNOTALLOWED;
							} else {
								browserArg3 = null;
								if (!array3.isStringType()) {
									errorCode = R.string.ERR_TYPEMISMATCH;
								} else {
									browserArg3 = array3;
									browserAsync = true;
									return -3;
								}
							}
						}
					}
				}
			}
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	private int browserLoadUrl() {
		int errorCode;
		int res;
		if (!browserActive) {
			errorCode = R.string.ERR_NOTINBROWSERMODE;
		} else {
			expectToken(10089);
			String url = readStringExpr();
			if (isStopped()) {
				res = -2;
			} else {
				if (!url.equalsIgnoreCase("RELOAD") && !url.equalsIgnoreCase("BACK")) {
					browserAsync = false;
					url = WebUtils.ensureHttpPrefix(url);
				}
				browser.loadUrl(url);
				res = -2;
			}
			return res;
		}
		setErrorCode(errorCode, null);
		res = -4;
		return res;
	}

	private int browserLoadFile() {
		int errorCode;
		if (browserActive) {
			expectToken(10088);
			String filename = readStringExpr();
			if (isStopped()) {
				return -2;
			}
			if (filename.equalsIgnoreCase("RELOAD") || filename.equalsIgnoreCase("BACK")) {
				browser.loadUrl(filename);
				return -2;
			}
			browserAsync = false;
			String path = PathHelper.resolvePath(rootDir + "/" + currentDir + "/" + filename);
			if (PathHelper.fileExists(path)) {
				filename = "file://" + path;
				browser.loadUrl(filename);
				return -2;
			}
			errorCode = R.string.ERR_FILENOTFOUND;
		} else {
			errorCode = R.string.ERR_NOTINBROWSERMODE;
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	private int browserLoadHtml() {
		if (!browserActive) {
			setErrorCode(R.string.ERR_NOTINBROWSERMODE, null);
			return -4;
		}
		expectToken(10087);
		String content = readStringExpr();
		if (isStopped()) {
			return -2;
		}
		if (content.equalsIgnoreCase("RELOAD") || content.equalsIgnoreCase("BACK")) {
			browser.loadUrl(content);
		} else {
			browserAsync = false;
			browser.loadData(content, "text/html", null);
		}
		return -2;
	}

	// Switches between text mode and browser mode.
	private int resumeBrowser() {
		expectToken(10086);
		int targetToken = currentToken;
		switch (targetToken) {
			case 1022 :
				expectToken(1022);
				lastUrl = null;
				browserAsync = false;
				startTextMode();
				break;
			case 10012 :
				expectToken(10012);
				lastUrl = null;
				browserAsync = false;
				createBrowser();
				break;
			default :
				setErrorCode(R.string.ERR_INVALIDHTMLBROWSERCMD, null);
				break;
		}

		delayMillis = 250L;
		return -3;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createBrowser() {
		useRelativeScale = false;
		closeGraphics();
		browser = new BrowserWebView(this);
		setContentView(browser);
		browser.requestFocus(130);

		browser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public final boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case 1 :
						view.performClick();
						// falls through to also take focus
					case 0 :
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
				}

				return handleTouch(event);
			}
		});
		webViewClient = new BrowserViewClient();
		browser.setWebViewClient(webViewClient);
		browser.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				if (Run.running) {
					if (flushPendingOutput("DOWNLOAD", url, contentDisposition)) {
						scheduleScroll();
					}
				}
			}
		});
		chromeClient = new ChromeClient();
		browser.setWebChromeClient(chromeClient);
		browser.setVerticalScrollBarEnabled(false);
		browser.setBackgroundColor(Color.argb(0, 0, 0, 255));
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		browser.addJavascriptInterface(new FormDataInterface(), "Velritix_Intercept");

		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(2);

		browserActive = true;
		browser.reloadLastUrl();
	}

	private String getEncodedText() {
		expectToken(30085);
		expectToken(40);
		String value = readStringExpr();
		expectToken(41);
		return org.apache.a.a.b_2.a(value);
	}

	private String getDecodedText() {
		expectToken(30086);
		expectToken(40);
		String value = readStringExpr();
		expectToken(41);
		return org.apache.a.a.b_2.b(value);
	}

	private static StringArray getUsbDeviceList() {
		if (android.os.Build.VERSION.SDK_INT < 12) {
			setErrorCode(R.string.ERR_REQUIRES_API12, null);
			return null;
		}
		expectToken(45016);
		expectToken(40);
		expectToken(41);
		if (isStopped()) {
			return null;
		}

		String[] deviceList = UsbSerialPort.listDeviceNames();
		int[] dims = new int[]{1};
		if (deviceList == null) {
			StringArray results = new StringArray(false, dims);
			return results;
		}
		int count = deviceList.length;
		if (count <= 0) {
			StringArray results = new StringArray(false, dims);
			return results;
		}
		dims[0] = count;
		StringArray results = new StringArray(false, dims);
		for (int i = 0; i < count; i++) {
			String deviceName = deviceList[i];
			results.values[i] = deviceName;
		}
		return results;
	}

	private static String getUsbDeviceInfo() {
		if (android.os.Build.VERSION.SDK_INT < 12) {
			setErrorCode(R.string.ERR_REQUIRES_API12, null);
			return null;
		}
		expectToken(30091);
		expectToken(40);
		expectToken(41);
		return UsbSerialPort.firstDeviceName();
	}

	private double getUsbFirstValue() {
		if (android.os.Build.VERSION.SDK_INT < 12) {
			setErrorCode(R.string.ERR_REQUIRES_API12, null);
			return 0.0D;
		}
		expectToken(20115);
		expectToken(40);
		String deviceName = readStringExpr();
		expectToken(41);
		if (isStopped()) {
			return 0.0D;
		}
		double firstValue = UsbSerialPort.getVendorIdByName(deviceName);
		return firstValue;
	}

	private double getUsbSecondValue() {
		if (android.os.Build.VERSION.SDK_INT < 12) {
			setErrorCode(R.string.ERR_REQUIRES_API12, null);
			return 0.0D;
		}
		expectToken(20116);
		expectToken(40);
		String deviceName = readStringExpr();
		expectToken(41);
		if (isStopped()) {
			return 0.0D;
		}
		double secondValue = UsbSerialPort.getProductIdByName(deviceName);
		return secondValue;
	}

	private String getUsbString() {
		if (android.os.Build.VERSION.SDK_INT < 12) {
			setErrorCode(R.string.ERR_REQUIRES_API12, null);
			return null;
		}
		expectToken(30092);
		expectToken(40);
		String deviceName = readStringExpr();
		expectToken(41);
		return UsbSerialPort.getDeviceInfo(deviceName);
	}

	private int usbConnectAsync() {
		int errorCode;
		if (android.os.Build.VERSION.SDK_INT < 12) {
			errorCode = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10159);
			connectionIndex = toInt(parseOr()) - 1;
			if (connectionIndex < 0 || connectionIndex >= 10) {
				errorCode = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
			} else {
				if (isStopped()) {
					return -2;
				}
				expectToken(44);
				instanceCodeText = readStringExpr();
				expectToken(44);
				baudRate = toInt(parseOr());
				expectToken(44);
				dataBits = toInt(parseOr());
				expectToken(44);
				instanceCodeD = toInt(parseOr());
				expectToken(44);
				instanceCodeE = toInt(parseOr());
				errorLine = 10000;
				if (currentToken == 44) {
					expectToken(44);
					errorLine = toInt(parseOr());
				}
				if (isStopped()) {
					return -2;
				}
				Thread backgroundTask = new Thread(new Runnable() {
					public final void run() {
						if (UsbSerialPort.hasPermission(instanceCodeText)) {
							blocks[connectionIndex].open(instanceCodeText, baudRate, dataBits, instanceCodeD,
									instanceCodeE, errorLine);
							scheduleScroll();
						} else {
							// Without permission yet, ask the user for access to the matching device
							String usbDeviceName = instanceCodeText;
							PendingIntent permissionIntent = usbPermissionIntent;
							if (UsbSerialPort.usbManager != null) {
								try {
									HashMap<String, UsbDevice> deviceList = UsbSerialPort.usbManager.getDeviceList();
									for (UsbDevice usbDevice : deviceList.values()) {
										if (usbDevice.getDeviceName().equals(usbDeviceName)) {
											UsbSerialPort.usbManager.requestPermission(usbDevice, permissionIntent);
										}
									}
								} catch (Exception localException) {
								}

							}
						}
					}
				});
				backgroundTask.start();
				return -3;
			}
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	private int usbDisconnectAsync() {
		int errorCode;
		if (android.os.Build.VERSION.SDK_INT < 12) {
			errorCode = R.string.ERR_REQUIRES_API12;
		} else {
			expectToken(10160);
			connectionIndex = toInt(parseOr()) - 1;
			if (connectionIndex < 0 || connectionIndex >= 10) {
				errorCode = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
			} else {
				if (isStopped()) {
					return -2;
				}
				Thread backgroundTask = new Thread(new Runnable() {
					public final void run() {
						blocks[connectionIndex].close();
						scheduleScroll();
					}
				});
				backgroundTask.start();
				return -3;
			}
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	private String getBluetoothData() {
		expectToken(30072);
		expectToken(40);
		int handle = toInt(parseOr()) - 1;
		if (handle < 0 || handle >= 10) {
			setErrorCode(R.string.ERR_BTINVALIDCHANNEL, null);
			return "";
		}
		expectToken(41);
		if (isStopped()) {
			return "";
		}
		if (bluetoothChannels[handle] == null) {
			setErrorCode(R.string.ERR_BTNOTOPEN, null);
			return "";
		}
		String receivedData = bluetoothChannels[handle].readAvailable();
		return receivedData;
	}

	private static String getDeviceInfo() {
		expectToken(30087);
		expectToken(40);
		expectToken(41);
		return WebUtils.getLocalIpAddress();
	}

	private double getSystemSetting() {
		expectToken(20073);
		expectToken(40);
		String host = readStringExpr();
		expectToken(41);
		return WebUtils.measureResponseTime(appContext, host);
	}

	private int openSocket() {
		int errorCode;
		expectToken(10071);
		tcpIndex = toInt(parseOr()) - 1;
		if (tcpIndex < 0 || tcpIndex >= 1000) {
			errorCode = R.string.ERR_TCPINVALIDCONNECTIONNUMBER;
		} else {
			if (isStopped()) {
				return -2;
			}
			expectToken(44);
			hostName = readStringExpr();
			expectToken(44);
			portNumber = toInt(parseOr());
			expectToken(44);
			String protocol = readStringExpr();
			if (protocol.length() != 1) {
				errorCode = R.string.ERR_TCPINVALIDOPENMODE;
			} else {
				instanceChar = protocol.charAt(0);
				if (instanceChar != 'c' && instanceChar != 's') {
					errorCode = R.string.ERR_TCPINVALIDOPENMODE;
				} else {
					boolean asyncNotify = true;
					connectTimeout = 10000;
					bufferSize = 10000;
					if (currentToken == 44) {
						expectToken(44);
						connectTimeout = toInt(parseOr());
						if (currentToken == 44) {
							expectToken(44);
							bufferSize = toInt(parseOr());
							if (currentToken == 44) {
								expectToken(44);
								asyncNotify = toInt(parseOr()) == 0;
							}
						}
					}
					if (isStopped()) {
						return -2;
					}
					if (asyncNotify) {
						Thread backgroundTask = new Thread(new Runnable() {
							public final void run() {
								keywordTable[tcpIndex].connect(hostName, portNumber, instanceChar, connectTimeout,
										bufferSize);
								scheduleScroll();
							}
						});
						backgroundTask.start();
						return -3;
					}
					Thread backgroundTask = new Thread(new Runnable() {
						public final void run() {
							keywordTable[tcpIndex].connect(hostName, portNumber, instanceChar, connectTimeout,
									bufferSize);
						}
					});
					backgroundTask.start();
					return -2;
				}
			}
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	private int closeSocket() {
		expectToken(10072);
		tcpIndex = toInt(parseOr()) - 1;
		if (tcpIndex < 0 || tcpIndex >= 1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		if (isStopped()) {
			return -2;
		}
		Thread backgroundTask = new Thread(new Runnable() {
			public final void run() {
				keywordTable[tcpIndex].close();
				scheduleScroll();
			}
		});
		backgroundTask.start();
		return -3;
	}

	private double getSocketValue() {
		expectToken(20074);
		expectToken(40);
		int connection = toInt(parseOr()) - 1;
		if (connection < 0 || connection >= 1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
			return 0.0D;
		}
		expectToken(41);
		SocketConnection tcp = keywordTable[connection];
		tcp.isOpen();
		double result = tcp.state;
		return result;
	}

	private String getSocketReceivedString() {
		expectToken(30073);
		expectToken(40);
		int handle = toInt(parseOr()) - 1;
		if (handle < 0 || handle >= 1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
			return "";
		}
		expectToken(41);
		SocketConnection connection = keywordTable[handle];
		if (connection.lastError == null) {
			return "";
		}
		String data = connection.lastError;
		connection.lastError = null;
		return data;
	}

	private String getSocketRemoteAddress() {
		expectToken(30074);
		expectToken(40);
		int handle = toInt(parseOr()) - 1;
		if (handle < 0 || handle >= 1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
			return "";
		}
		expectToken(41);
		SocketConnection socket = keywordTable[handle];
		String address = new String("");
		if (!socket.isOpen()) {
			return address;
		}
		if (socket.input == null) {
			socket.state = 3;
			return address;
		}
		InetAddress remoteAddr = socket.socket.getInetAddress();
		if (remoteAddr == null) {
			socket.state = 3;
			return address;
		}
		address = remoteAddr.toString();
		return address;
	}

	private double getSocketStatus() {
		expectToken(20075);
		expectToken(40);
		int handle = toInt(parseOr()) - 1;
		if (handle < 0 || handle >= 1000) {
			setErrorCode(R.string.ERR_TCPINVALIDCONNECTIONNUMBER, null);
			return 0.0D;
		}
		expectToken(41);
		if (isStopped()) {
			return 0.0D;
		}
		return keywordTable[handle].available();
	}

	private int readSocketData() {
		int errorCode;
		expectToken(10152);
		tcpIndex = toInt(parseOr()) - 1;
		if (tcpIndex < 0 || tcpIndex >= 1000) {
			errorCode = R.string.ERR_TCPINVALIDCONNECTIONNUMBER;
		} else {
			expectToken(44);
			if (dataExpression == null) {
				dataExpression = new ArrayValue();
			}
			dataExpression.reset();
			if (!prepareVariable(dataExpression, true)) {
				return -4;
			}
			if (!dataExpression.isStringType()) {
				errorCode = R.string.ERR_TYPEMISMATCH;
			} else if (dataExpression.isConstant()) {
				errorCode = R.string.ERR_CONSTANTVARIABLE;
			} else if (dataExpression.dirty) {
				errorCode = R.string.ERR_ARRAYNOTALLOWED;
			} else {
				dataTimeout = 1000000;
				if (currentToken == 44) {
					expectToken(44);
					dataTimeout = toInt(parseOr());
				}
				if (isStopped()) {
					return -4;
				}
				Thread backgroundTask = new Thread(new Runnable() {
					public final void run() {
						dataExpression
								.setCurrentString(keywordTable[tcpIndex].readString(dataTimeout));
						scheduleScroll();
					}
				});
				backgroundTask.start();
				return -3;
			}
		}
		setErrorCode(errorCode, null);
		return -4;
	}

	public class FormDataInterface {
		@JavascriptInterface
		public void processFormData(String formId, String fieldName, String fieldValue) {
			if (running) {
				if (flushPendingOutput(formId, fieldName, fieldValue)) {
					onFormSubmitted();
				}
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		private ChromeClient() {
		}
	}
}
