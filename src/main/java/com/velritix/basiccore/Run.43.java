package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	public static Random random;
	
	private static Context appContext;
	
	private static ArrayValue firstArgument = null;
	
	static boolean running = false;
	private static float textSize = 18;
	private static Typeface textTypeface = Typeface.DEFAULT;
	private static int textGravity = Gravity.LEFT;
	private static int textColor = whiteColor;
	
	static boolean browserActive = false;
	
	private static float[] accelerometerValues = new float[3];
	private static float[] gyroValues = new float[3];
	private static float lightValue = 0;
	private static float[] magneticValues = new float[3];
	private static float[] orientationValues = new float[3];
	private static float pressureValue = 0;
	private static float proximityValue = 0;
	private static float temperatureValue = 0;
		
	// last location provider status: 2 out of service, 3 temporarily unavailable, 4 available
	private static int errorCode2 = 0;
	private static Resources resources = null;

	private static String lastUrl = null;
	private static boolean browserAsync = false;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Sensor arrays are written under the activity's lock, so code that reads a whole triple
		// should hold the same lock to avoid mixing two events.
		synchronized (this) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER: 
				accelerometerValues[0] = (float)event.values[0];
				accelerometerValues[1] = (float)event.values[1];
				accelerometerValues[2] = (float)event.values[2];
			 	break;		 	
			case Sensor.TYPE_ORIENTATION: 
				orientationValues[0] = (float)event.values[0];
				orientationValues[1] = (float)event.values[1];
				orientationValues[2] = (float)event.values[2];
			 	break;		 	
			case Sensor.TYPE_MAGNETIC_FIELD: 
				magneticValues[0] = (float)event.values[0];
				magneticValues[1] = (float)event.values[1];
				magneticValues[2] = (float)event.values[2];
			 	break;
			case Sensor.TYPE_GYROSCOPE: 
				gyroValues[0] = (float)event.values[0];
				gyroValues[1] = (float)event.values[1];
				gyroValues[2] = (float)event.values[2];
			 	break;
			case Sensor.TYPE_LIGHT: 
				lightValue = (float)event.values[0];
			 	break;		 	
			case Sensor.TYPE_PRESSURE: 
				pressureValue = (float)event.values[0];
			 	break;		 	
			case Sensor.TYPE_PROXIMITY: 
				proximityValue = (float)event.values[0];
			 	break;		 	
			// The legacy and ambient temperature sensor types both feed one shared value.
			case Sensor.TYPE_TEMPERATURE: 
			case Sensor.TYPE_AMBIENT_TEMPERATURE: 
				temperatureValue = (float)event.values[0];
			 	break;		 	
			}
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		// Any other status value leaves errorCode2 unchanged.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			errorCode2 = 2;
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			errorCode2 = 3;
			break;
		case LocationProvider.AVAILABLE:
			errorCode2 = 4;
			break;
		}
	}

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		 private String[] items;
		
		 public FileListAdapter(Context context, int viewRowLayout, int viewId, String[] aItems) {
			 super(context, viewRowLayout, viewId, aItems);
			 this.items = aItems;
		 }
		
		 @Override
		 public final View getView(int position, View convertView, ViewGroup viewGroup) {
			 View view = convertView;
			 // Recycled rows are reused, and a new row is inflated only when none is passed in.
			 if (view == null) {
				 LayoutInflater layoutInflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 view = layoutInflator.inflate(R.layout.listrowfile, null);
			 }
			 TextView tView = (TextView)view.findViewById(R.id.tvFileName);
			 tView.setText(items[position]);
			 tView.setTextSize(20);
			 tView.setGravity(Gravity.CENTER);
			 tView.setTextColor(Color.GREEN);
			 return view;
		 }
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// form injection
	
	public class FormDataInterface {
		  
		@JavascriptInterface
	    public void processFormData(String name, String value, String extra) {
			// Form callbacks arrive from page script and are ignored unless a program is running.
			if (running) {
				if (flushPendingOutput(name, value, extra)) onFormDataHandled();	
			}
	    }
	}

	final class ChromeClient extends WebChromeClient {
		
		private ChromeClient() {
		}
		
	}
	
	public final class BrowserWebView extends WebView {

		public BrowserWebView(Context context) {
			super(context);
		}
		
		public final void reloadLastUrl() {
			// This calls super.loadUrl directly, so it skips the browserActive check, program
			// interception and the lastUrl update in loadUrl below.
			if (lastUrl != null) super.loadUrl(lastUrl);
		}	
			
		@Override
		public final void loadUrl(String url) {
			// While the browser is inactive, every load is dropped, including injected javascript:
			// calls.
			if (!browserActive) return;

			// The prefix match ignores case, and 11 is the length of "javascript:". Script URLs
			// pass straight through and never replace lastUrl.
			if (url.regionMatches(true, 0, "javascript:", 0, 11)) {
				super.loadUrl(url);
			} else {
				
				// mailto:
				if (url.regionMatches(true, 0, "mailto:", 0, 7)) {
					String url2 = url.replaceFirst("mailto:", "").trim();
					String subject = "";
					String emailText = "";
					if (url2.contains("?")) {
						String c = StringUtils.getField(url2, 1, '?');
						url2 = StringUtils.getField(url2, 0, '?');
						// Only subject and body are kept and other parameters are ignored. If a
						// key repeats, the last one wins.
						int n = StringUtils.countFields(c, '&');
						for (int i = 0; i < n; i++) {
							String c2 = StringUtils.getField(c, i, '&');
							String c3 = StringUtils.getField(c2, 0, '=');
							if (c3.equalsIgnoreCase("subject")) {
								subject = StringUtils.getField(c2, 1, '=');
							} else if (c3.equalsIgnoreCase("body")) {
								emailText = StringUtils.getField(c2, 1, '=');
							}
						}
					}
					
					try {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url2 });
						// An empty subject or body adds no extra at all.
						if (subject.length() > 0) emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						if (emailText.length() > 0) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
						emailIntent.setType("plain/text");
						appContext.startActivity(emailIntent);
					} catch (Exception e) {
						// Any failure to start the mail app becomes a toast instead of an
						// exception.
						Toast.makeText(appContext, resources.getString(R.string.email_app_not_installed), Toast.LENGTH_LONG).show();
					}
					
				} else if (url.regionMatches(true, 0, "vnd.youtube:", 0, 12) || url.regionMatches(true, 0, "youtube:", 0, 8)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						Run.this.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(appContext, resources.getString(R.string.youtube_app_not_installed), Toast.LENGTH_LONG).show();
					}
					
				} else if (url.equalsIgnoreCase("RELOAD")) {
					reload();
				} else if (url.equalsIgnoreCase("BACK")) {
					goBack();
				} else {
					// While a program runs, it gets the URL first. If it takes the URL, loading
					// stops and lastUrl keeps the previous page.
					if (running) {
						if (flushPendingOutput("URL", url, "")) {
							stopLoading();						
							scheduleScroll();	
							return;
						}
					}
					// In async mode a URL the program did not take is neither loaded nor
					// remembered.
					if (!browserAsync) {
						lastUrl = new String(url);
						super.loadUrl(url);
					}
				}
			}
		}

		@Override
		public final void onWindowFocusChanged(boolean hasWindowFocus) {
			// A NullPointerException from the base WebView is swallowed here so a focus change
			// cannot crash the activity.
			try {
				super.onWindowFocusChanged(hasWindowFocus);
			}
			catch (NullPointerException e) {
				
			}
		}

		@Override
		public final boolean performClick() {
			return super.performClick();
		}
		
	}

	final class BrowserViewClient extends WebViewClient {

		private String injectedScript = "";
		
		public BrowserViewClient() {
			injectedScript = "";
			
			InputStream in;
			// Each byte read becomes one char, so only single-byte text in the script comes
			// through unchanged. On an IOException the script stays empty.
			try {
				in = getBaseContext().getResources().openRawResource(R.raw.forminjectcode);
				int i;
				StringBuilder sb = new StringBuilder();
				while (true) {
					i = in.read();
					if (i >= 0) sb.append((char)i); else break;
				}
				in.close();
				if (sb.length() > 0) injectedScript = sb.toString();
			} catch (IOException e1) {

			}			
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			// The script is wrapped in an anonymous function so its variables stay local. It runs
			// after every finished page and goes through the overridden loadUrl, so it runs only
			// while the browser is active.
			view.loadUrl("javascript:(function() { "
					+ injectedScript 
					+ "})()");
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating itself. Every link is routed
			// through loadUrl above, so mailto, YouTube and program interception apply to clicks
			// too.
			view.setVerticalScrollBarEnabled(false);
			view.loadUrl(url);
			return true;
		};
		
	}
	
	final class Bounds {
		int kind;
		int y0;
		double xCoef, yCoef;

		Bounds(int kind, int y0, double xCoef, double yCoef) {
			this.kind = kind;
			this.y0 = y0;
			this.xCoef = xCoef;
			this.yCoef = yCoef;
		}
	}

	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String>
	{
		 private String[] items;
		
		 public TextListAdapter(Context context, int viewRowLayout, int viewId, String[] aItems) {
			 super(context, viewRowLayout, viewId, aItems);
			 this.items = aItems;
		 }
		
		 @Override
		 public final View getView(int position, View convertView, ViewGroup viewGroup) {
			 View view = convertView;
			 if (view == null) {
				 LayoutInflater layoutInflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 view = layoutInflator.inflate(R.layout.listrow, null);
			 }
			 TextView tView = (TextView)view.findViewById(R.id.tvListText);
			 tView.setText(items[position]);
			 // The row takes the current static text style each time it is bound, so style changes
			 // show as rows redraw.
			 tView.setTextSize(textSize);
			 tView.setTypeface(textTypeface);
			 tView.setGravity(textGravity);
			 tView.setTextColor(textColor);
			 return view;
		 }
	}

}
