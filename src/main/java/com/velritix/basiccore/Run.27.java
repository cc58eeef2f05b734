package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.Random;

/**
 * Activity that runs a program and also listens for sensor, location, speech and click events.
 * Readings from those callbacks are kept in static fields so the expression parser can read them
 * without a reference to the listener.
 */
public class Run extends Activity implements
		SensorEventListener,
		LocationListener,
		TextToSpeech.OnInitListener,
		View.OnClickListener {

	private static String includeDir;
	private static BluetoothConnection[] bluetoothChannels;
	private int channelIndex;
	private int portNumber;
	private int bufferSize;
	private int channelCount;
	private String cachedText;
	private boolean bluetoothAvailable = false;
	private long lineCounter = 1;
	public static Random random;

	private static String sourceText;
	private static String savedText = null;
	private static boolean savedFlag = false;
	private static String savedName = null;
	private static int savedIndex = 0;

	/**
	 * Set when a numeric expression meets an object value, just before the type-mismatch error is
	 * raised.
	 */
	static BasicValue lastObject = null;
	private static int currentToken = 0;
	/**
	 * Sensor readings start at zero and keep their last value. A program that reads them before
	 * any event arrives gets 0.
	 */
	private static float lightValue = 0;
	private static float accelX = 0;
	private static float accelY = 0;
	private static float accelZ = 0;
	/**
	 * Stays null until a location is received. Every location function then returns 0.
	 */
	private static Location lastLocation = null;
	private static int errorCode2 = 0;
	static int batteryLevel = 0;
	static int batteryStatus = 0;
	static int volume = 100;
	static int batteryPlugged = 0;
	static int batteryTemp = 0;

	// Shows file names centered in a list row
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		private String[] items;

		public FileListAdapter(Context context, int resource, int textViewResourceId, String[] items) {
			super(context, resource, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public final View getView(int position, View view, ViewGroup group) {
			// Rows are inflated only when the list has no recycled view to offer. A reused row
			// keeps its layout, and only its text and style are set again below.
			if (view == null) {
				view = ((LayoutInflater) Run.this.getSystemService("layout_inflater"))
						.inflate(R.layout.listrowfile, null);
			}
			TextView fileNameView = (TextView) view.findViewById(R.id.tvFileName);
			fileNameView.setText(items[position]);
			fileNameView.setTextSize(20.0F);
			fileNameView.setGravity(17);
			fileNameView.setTextColor(-16711936);
			return view;
		}
	}

	/**
	 * Parses one operand with its prefix operators, trailing factorials and a right-associative
	 * power. Unary minus recurses into this method, so the power is taken before negation: -2^2
	 * gives -4. Factorial is applied before power: 3!^2 gives 36. Every error path leaves value at
	 * 0 unless the case has already assigned it.
	 */
	private double parsePowerExpression() {
		// A stopped program must not consume further tokens, so the operand is returned as 0.
		if (isStopped()) return 0;
		// An array-valued function cannot appear in a numeric expression. Rejecting it here keeps
		// the switch from treating it as a number.
		if (isArrayCode(currentToken)) {
			setErrorCode(R.string.ERR_FUNCTIONTYPEMISMATCH, (String) null);
			return 0;
		}

		double value = 0.0;

		switch (currentToken) {
			// Negation covers the whole recursive operand, including any power after it: -2^3 is
			// -(2^3) = -8.
			case 45:
				expectToken(45);
				value = -parsePowerExpression();
				break;
			case 126:
				expectToken(126);
				// The operand is cast to int before the bitwise not. So ~5 and ~5.7 both give -6,
				// and values beyond the int range are clamped first.
				value = ~((int) parsePowerExpression());
				break;
			case 40:
				expectToken(40);
				// A full expression is allowed inside the parentheses, including comparisons and
				// logical operators.
				value = parseOr();
				expectToken(41);
				break;
			case 1001:
				value = numericLiteralValue();
				expectToken(1001);
				break;
			case 1003:
				value = parseNumericVariable();
				break;
			case 1004:
			case 1006:
				value = parseNumericReference();
				break;
			case 1014:
				// 1 when the operand is zero, else 0
				expectToken(1014);
				if (parseOr() == 0.0)
					value = 1.0;
				break;
			case 1022:
				expectToken(1022);
				break;
			case 10001:
				setErrorCode(R.string.ERR_EXPECTINGNUMERIC, (String) null);
				break;
			case 10012:
				expectToken(10012);
				value = 1.0;
				break;
			case 20242:
				expectToken(20242);
				value = 1.0;
				break;
			case 20243:
				expectToken(20243);
				break;
			case 20000:
				expectToken(20000);
				value = Math.E;
				break;
			case 20001:
				expectToken(20001);
				value = Math.PI;
				break;
			case 20002:
				expectToken(20002);
				expectToken(40);
				// The argument is converted before the function is applied. The inverse functions
				// below convert their result instead.
				value = toRadiansIfNeeded(parseOr());
				expectToken(41);
				value = Math.sin(value);
				break;
			case 20003:
				expectToken(20003);
				expectToken(40);
				value = toRadiansIfNeeded(parseOr());
				expectToken(41);
				value = Math.sinh(value);
				break;
			case 20004:
				expectToken(20004);
				expectToken(40);
				value = toRadiansIfNeeded(parseOr());
				expectToken(41);
				value = Math.cos(value);
				break;
			case 20005:
				expectToken(20005);
				expectToken(40);
				value = toRadiansIfNeeded(parseOr());
				expectToken(41);
				value = Math.cosh(value);
				break;
			case 20006:
				expectToken(20006);
				expectToken(40);
				value = toRadiansIfNeeded(parseOr());
				expectToken(41);
				// The argument is rejected only when, after conversion, it equals Math.PI / 2
				// exactly. Every other value goes to Math.tan.
				if (value == (Math.PI / 2)) {
					setErrorCode(R.string.ERR_BADTAN, (String) null);
				} else {
					value = Math.tan(value);
				}
				break;
			case 20007:
				expectToken(20007);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// asin and acos are defined only on [-1, 1]. Outside that range the error is set
				// and value still holds the parsed argument.
				if ((value >= -1.0) && (value <= 1.0)) {
					value = Math.asin(value);
					value = toDegreesIfNeeded(value);
				} else {
					setErrorCode(R.string.ERR_BADARCSIN, (String) null);
				}
				break;
			case 20008:
				expectToken(20008);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				if ((value >= -1.0) && (value <= 1.0)) {
					value = Math.acos(value);
					value = toDegreesIfNeeded(value);
				} else {
					setErrorCode(R.string.ERR_BADARCCOS, (String) null);
				}
				break;
			case 20009:
				expectToken(20009);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.atan(value);
				value = toDegreesIfNeeded(value);
				break;
			case 20010:
				expectToken(20010);
				expectToken(40);
				value = parseOr();
				expectToken(44);
				// The first argument is y and the second is x, matching Math.atan2. value is read
				// before the second parseOr runs, so the first argument is not overwritten.
				value = Math.atan2(value, parseOr());
				value = toDegreesIfNeeded(value);
				expectToken(41);
				break;
			case 20011:
				expectToken(20011);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// This conversion happens no matter which angle mode is set, unlike
				// toDegreesIfNeeded.
				value = Math.toDegrees(value);
				break;
			case 20012:
				expectToken(20012);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.toRadians(value);
				break;
			case 20013:
				expectToken(20013);
				expectToken(40);
				value = parseOr();
				expectToken(44);
				double secondParameter = parseOr();
				expectToken(41);
				value = Math.hypot(value, secondParameter);
				break;
			case 20014:
			case 20015:
				// Both codes mean the natural logarithm, so whichever token is current gets
				// consumed.
				expectToken(currentToken);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// Zero is rejected as well as negatives, since log(0) would be negative infinity.
				if (value > 0.0)
					value = Math.log(value);
				else
					setErrorCode(R.string.ERR_NEGLOG, (String) null);
				break;
			case 20016:
				expectToken(20016);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.exp(value);
				break;
			case 20017:
				expectToken(20017);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				if (value > 0.0)
					value = Math.log10(value);
				else
					setErrorCode(R.string.ERR_NEGLOG, (String) null);
				break;
			case 20018:
				expectToken(20018);
				expectToken(40);
				value = parseOr();
				expectToken(44);
				double power = parseOr();
				expectToken(41);
				value = Math.pow(value, power);
				break;
			case 20019:
				expectToken(20019);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// Negative input raises an error instead of returning NaN. Zero is allowed.
				if (value >= 0)
					value = Math.sqrt(value);
				else
					setErrorCode(R.string.ERR_NEGSQRT, (String) null);
				break;
			case 20020:
				expectToken(20020);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.cbrt(value);
				break;
			case 20021:
				expectToken(20021);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.abs(value);
				break;
			case 20022:
				expectToken(20022);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// Truncates toward zero: 2.7 gives 2 and -2.7 gives -2. The next case always
				// rounds down, so -2.7 gives -3 there.
				if (value >= 0)
					value = Math.floor(value);
				else
					value = Math.ceil(value);
				break;
			case 20023:
				expectToken(20023);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.floor(value);
				break;
			case 20024:
				expectToken(20024);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				value = Math.ceil(value);
				break;
			case 20025:
				expectToken(20025);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
				value = Math.round(value);
				break;
			case 20026:
				expectToken(20026);
				expectToken(40);
				value = parseOr();
				expectToken(44);
				secondParameter = parseOr();
				expectToken(41);
				value = Math.max(value, secondParameter);
				break;
			case 20027:
				expectToken(20027);
				expectToken(40);
				value = parseOr();
				expectToken(44);
				secondParameter = parseOr();
				expectToken(41);
				value = Math.min(value, secondParameter);
				break;
			case 20028:
				expectToken(20028);
				expectToken(40);
				value = parseOr();
				expectToken(41);
				// Math.signum(-0.0) returns -0.0. This branch returns 0.0 for both zeros, because
				// -0.0 == 0.0 is true.
				if (value == 0.0)
					value = 0.0;
				else
					value = Math.signum(value);
				break;
			case 20029:
				value = getDistance2D();
				break;
			case 20030:
				value = getDistance3D();
				break;
			case 20031:
				value = getTimeValue();
				break;
			case 20032:
				value = parseDate();
				break;
			case 20033:
				value = freeMemory2();
				break;
			case 20034:
				value = isFileOpen();
				break;
			case 20035:
				value = bigFixIsValid();
				break;
			case 20036:
				value = isNumeric();
				break;
			case 20037:
				value = fileExists();
				break;
			case 20038:
				value = dirExists();
				break;
			case 20039:
				value = isTtsLanguageSet();
				break;
			case 20040:
				value = isSpeaking();
				break;
			case 20041:
				value = setTtsLanguage();
				break;
			case 20042:
				value = getSoundDuration();
				break;
			case 20043:
				value = getAudioPosition();
				break;
			case 20044:
				value = getVideoDuration();
				break;
			case 20045:
				value = getVideoPosition();
				break;
			case 20046:
				value = imageWidth();
				break;
			case 20047:
				value = getImageHeight();
				break;
			case 20048:
				value = getTextWidth();
				break;
			case 20049:
				value = getTextHeight();
				break;
			case 20050:
				value = sqlHasRows();
				break;
			case 20051:
				value = cursorIsBeforeFirst();
				break;
			case 20052:
				value = cursorIsAfterLast();
				break;
			case 20053:
				value = cursorIsNull();
				break;
			case 20054:
				value = cursorIsFirst();
				break;
			case 20055:
				value = cursorIsLast();
				break;
			case 20056:
				value = cursorColumnCount();
				break;
			case 20057:
				value = cursorColumnIndex();
				break;
			case 20058:
				value = cursorCount();
				break;
			case 20059:
				value = cursorGetDouble();
				break;
			case 20060:
				value = cursorGetFloat();
				break;
			case 20061:
				value = cursorGetInt();
				break;
			case 20062:
				value = cursorGetLong();
				break;
			case 20063:
				value = cursorGetShort();
				break;
			case 20064:
				value = cursorPosition();
				break;
			case 20065:
				value = cursorMove();
				break;
			case 20066:
				value = cursorMoveToFirst();
				break;
			case 20067:
				value = cursorMoveToLast();
				break;
			case 20068:
				value = cursorMoveToNext();
				break;
			case 20069:
				value = cursorMoveToPrevious();
				break;
			case 20070:
				value = cursorMoveTo();
				break;
			case 20071:
				value = bluetoothStatus();
				break;
			case 20072:
				value = bluetoothBytesAvailable();
				break;
			case 20073:
				value = getSystemSetting();
				break;
			case 20074:
				value = getSocketValue();
				break;
			case 20075:
				value = getSocketStatus();
				break;
			case 20076:
				value = ftpStatusNumber();
				break;
			case 20077:
				setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, (String) null);
				break;
			case 20078:
				value = evalIif();
				break;
			case 20079:
				value = countDelimitedItems();
				break;
			case 20080:
				value = findItemIndex();
				break;
			case 20081:
				expectToken(20081);
				expectToken(40);
				double rndArgument = parseOr();
				expectToken(41);
				// The argument picks the mode. Above 1 gives a whole number from 0 to n-1, so an
				// argument of 6 gives 0 to 5. Exactly 1 gives a fraction in [0, 1). Below 0
				// reseeds the generator with the current milliseconds and returns that seed. Zero
				// leaves value at 0.
				int maxRnd = toInt(rndArgument);
				if (maxRnd > 1.0) {
					value = Math.floor(random.nextDouble() * maxRnd);
				} else if (maxRnd == 1.0) {
					value = random.nextDouble();
				} else if (maxRnd < 0.0) {
					value = (double) System.currentTimeMillis();
					random.setSeed((long) value);
				}
				break;
			case 20082:
				value = valueOfString();
				break;
			case 20083:
				value = parseBinary();
				break;
			case 20084:
				value = parseOctal();
				break;
			case 20085:
				value = parseHex();
				break;
			case 20086:
				value = charCode();
				break;
			case 20087:
				value = stringLength();
				break;
			case 20088:
				value = convertedLength();
				break;
			case 20089:
				value = getScreenWidth3();
				break;
			case 20090:
				value = getScreenHeight3();
				break;
			case 20091:
				value = findSubstring();
				break;
			case 20092:
				value = bigFixCompare();
				break;
			case 20093:
				value = bigFixDigitCount();
				break;
			case 20094:
				value = parseArraySum();
				break;
			case 20095:
				expectToken(20095);
				expectToken(40);
				expectToken(41);
				// Empty parentheses are still required. The value is the last reading stored by
				// the sensor callback.
				value = lightValue;
				break;
			case 20096:
				expectToken(20096);
				expectToken(40);
				expectToken(41);
				value = accelX;
				break;
			case 20097:
				expectToken(20097);
				expectToken(40);
				expectToken(41);
				value = accelY;
				break;
			case 20098:
				expectToken(20098);
				expectToken(40);
				expectToken(41);
				value = accelZ;
				break;
			case 20099:
				expectToken(20099);
				expectToken(40);
				expectToken(41);
				// With no location fix yet, this and the other location functions below return 0
				// instead of raising an error.
				if (lastLocation != null)
					value = lastLocation.getAccuracy();
				break;
			case 20100:
				expectToken(20100);
				expectToken(40);
				expectToken(41);
				value = errorCode2;
				break;
			case 20101:
				expectToken(20101);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getTime();
				break;
			case 20102:
				expectToken(20102);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getAltitude();
				break;
			case 20103:
				expectToken(20103);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getBearing();
				break;
			case 20104:
				expectToken(20104);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getLatitude();
				break;
			case 20105:
				expectToken(20105);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getLongitude();
				break;
			case 20106:
				expectToken(20106);
				expectToken(40);
				expectToken(41);
				if (lastLocation != null)
					value = lastLocation.getSpeed();
				break;
			case 20107:
				expectToken(20107);
				expectToken(40);
				expectToken(41);
				value = batteryLevel;
				break;
			case 20108:
				expectToken(20108);
				expectToken(40);
				expectToken(41);
				value = batteryStatus;
				break;
			case 20109:
				expectToken(20109);
				expectToken(40);
				expectToken(41);
				value = volume;
				break;
			case 20110:
				expectToken(20110);
				expectToken(40);
				expectToken(41);
				// The stored integer is scaled down by ten: a stored 25 gives 2.5.
				value = ((double) batteryPlugged) / 10d;
				break;
			case 20111:
				expectToken(20111);
				expectToken(40);
				expectToken(41);
				// The stored integer is divided by a thousand: a stored 1500 gives 1.5.
				value = ((double) batteryTemp) / 1000d;
				break;
			case 20112:
				value = getFileSize();
				break;
			case 20113:
				value = getFileModifiedTime();
				break;
			case 20114:
				value = setFileTime();
				break;
			case 20115:
				value = getUsbFirstValue();
				break;
			case 20116:
				value = getUsbSecondValue();
				break;
			case 20117:
				value = getUsbProductId();
				break;
			case 20118:
				value = getUsbBytesAvailable();
				break;
			case 20119:
				value = parseMatrixDeterminant();
				break;
			case 20120:
				value = parseMatrixLuDet();
				break;
			case 20121:
				value = parseMatrixRank();
				break;
			case 20122:
				value = parseMatrixOneNorm();
				break;
			case 20123:
				value = parseMatrixFirstValue();
				break;
			case 20124:
				value = parseMatrixSum();
				break;
			case 20125:
				value = parseMatrixInfNorm();
				break;
			case 20126:
				value = parseMatrixTrace();
				break;
			case 20127:
				value = parseMatrixIsSingular();
				break;
			case 20128:
				value = determinant();
				break;
			case 20129:
				value = isNonsingular();
				break;
			case 20130:
				value = getPivot();
				break;
			case 20131:
				value = isFullRank();
				break;
			case 20132:
				value = matrixDeterminant();
				break;
			case 20133:
				value = matrixFirstValue();
				break;
			case 20134:
				value = matrixRank();
				break;
			case 20135:
				value = collectionSize();
				break;
			case 20136:
				value = peekElementValue();
				break;
			case 20137:
				value = peekElementNumber();
				break;
			case 20138:
				value = parseMatrixDecomposition();
				break;
			case 20139:
				value = isUsbOpen();
				break;
			case 20140:
				value = isUsbConnected();
				break;
			case 20141:
				value = isUsbWritable();
				break;
			case 20142:
				value = isUsbReadable();
				break;
			case 20143:
				value = isUsbError();
				break;
			case 20144:
				value = isDeviceConnected();
				break;
			case 20145:
				value = getSpriteLayer();
				break;
			case 20146:
				value = getSpriteTile();
				break;
			case 20147:
				value = getSpriteDepth();
				break;
			case 20148:
				value = getSpriteRed();
				break;
			case 20149:
				value = getSpriteGreen();
				break;
			case 20150:
				value = getSpriteBlue();
				break;
			case 20151:
				value = getSpriteAlpha();
				break;
			case 20152:
				value = getRadiusX();
				break;
			case 20153:
				value = getRadiusY();
				break;
			case 20154:
				value = getRadiusZ();
				break;
			case 20155:
				value = getSpriteY3();
				break;
			case 20156:
				value = getSpriteZ();
				break;
			case 20157:
				value = getSpriteAngle();
				break;
			case 20158:
				value = getSpriteRadius();
				break;
			case 20159:
				value = getSpriteWidth2();
				break;
			case 20160:
				value = getSpriteHeight2();
				break;
			case 20161:
				value = getSpriteSpeed();
				break;
			case 20162:
				value = getSpriteDirection();
				break;
			case 20163:
				value = getSpriteWeight();
				break;
			case 20164:
				value = getSpriteFriction();
				break;
			case 20165:
				value = getSpriteScaleX2();
				break;
			case 20166:
				value = getSpriteScaleY();
				break;
			case 20167:
				value = getSpriteDepth2();
				break;
			case 20168:
				value = getSpriteVelocityX();
				break;
			case 20169:
				value = getSpriteVelocityY();
				break;
			case 20170:
				value = getSpriteCenterDistance();
				break;
			case 20171:
				value = getSpriteOffsetX();
				break;
			case 20172:
				value = getSpriteOffsetY();
				break;
			case 20173:
				value = getSpriteOffsetYAlt();
				break;
			case 20174:
				value = getPointDistance();
				break;
			case 20175:
				value = getDistanceToXY();
				break;
			case 20176:
				value = getSpriteCollision();
				break;
			case 20177:
				value = getFlagX();
				break;
			case 20178:
				value = getFlagC();
				break;
			case 20179:
				value = isFlagS();
				break;
			case 20180:
				value = isFlagQ();
				break;
			case 20181:
				value = getFlagF();
				break;
			case 20182:
				value = isFlagM();
				break;
			case 20183:
				value = getScreenWidth();
				break;
			case 20184:
				value = getScreenHeight();
				break;
			case 20185:
				value = getDisplayMode();
				break;
			case 20186:
				value = getDisplayRefresh();
				break;
			case 20187:
				value = getFrameCount();
				break;
			case 20188:
				value = getSpriteRotation2();
				break;
			case 20189:
				value = isSpriteFlipX();
				break;
			case 20190:
				value = isSpriteFlipY();
				break;
			case 20191:
				value = getGraphicsOn();
				break;
			case 20192:
				value = isGraphicsPaused();
				break;
			case 20193:
				value = isSpriteOverlapping();
				break;
			case 20194:
				value = getGraphicsFps();
				break;
			case 20195:
				value = getWindowWidth();
				break;
			case 20196:
				value = getWindowHeight();
				break;
			case 20197:
				value = getDistanceTo();
				break;
			case 20198:
				value = getSpritesDistance();
				break;
			case 20199:
				value = getScreenWidth2();
				break;
			case 20200:
				value = getScreenHeight2();
				break;
			case 20201:
				value = getFlagI();
				break;
			case 20202:
				value = getValueZ();
				break;
			case 20203:
				value = getValueY();
				break;
			case 20204:
				value = getAlpha();
				break;
			case 20205:
				value = getInverseAlpha();
				break;
			case 20206:
				value = isFlagC();
				break;
			case 20207:
				value = isFlagB();
				break;
			case 20208:
				value = getValueE();
				break;
			case 20209:
				value = getValueZ2();
				break;
			case 20210:
				value = getWeight();
				break;
			case 20211:
				value = getInverseWeight();
				break;
			case 20212:
				value = isFlagH();
				break;
			case 20213:
				value = isFlagG();
				break;
			case 20214:
				value = getTextX();
				break;
			case 20215:
				value = getTextY();
				break;
			case 20216:
				value = getTextWidth2();
				break;
			case 20217:
				value = getTextHeight2();
				break;
			case 20218:
				value = getTextLength();
				break;
			case 20219:
				value = getTextRotation();
				break;
			case 20220:
				value = getTextRed();
				break;
			case 20221:
				value = getTextGreen();
				break;
			case 20222:
				value = getTextBlue();
				break;
			case 20223:
				value = getPercent();
				break;
			case 20224:
				value = isEnabled();
				break;
			case 20225:
				value = isOpaque();
				break;
			case 20226:
				value = getLength();
				break;
			case 20227:
				value = getAngle();
				break;
			case 20228:
				value = getAlpha2();
				break;
			case 20229:
				value = getInverseAlpha2();
				break;
			case 20230:
				value = isVisible();
				break;
			case 20231:
				value = isLooping2();
				break;
			case 20232:
				value = getFrameCount2();
				break;
			case 20233:
				value = getDuration2();
				break;
			case 20234:
				value = getSpeed();
				break;
			case 20235:
				value = getInverseSpeed();
				break;
			case 20236:
				value = isFlipped();
				break;
			case 20237:
				value = isPaused();
				break;
			case 20238:
				value = getPosX();
				break;
			case 20239:
				value = getPosY();
				break;
			case 20240:
				value = getOpacityPercent();
				break;
			case 20241:
				value = getTintPercent();
				break;
			case 20244:
				value = getSaturationPercent();
				break;
			case 20245:
				value = getContrastPercent();
				break;
			case 20246:
				value = getScaleX();
				break;
			case 20247:
				value = getScaleY();
				break;
			case 20248:
				value = getRotation();
				break;
			case 20249:
				value = getSkew();
				break;
			case 20250:
				value = getWidth2();
				break;
			case 20251:
				value = getHeight2();
				break;
			case 20252:
				value = getDepth();
				break;
			case 20253:
				value = getCounter();
				break;
			case 20254:
				value = getElapsedTime();
				break;
			case 20255:
				value = getPhase();
				break;
			case 20256:
				value = getProgress();
				break;
			case 20257:
				value = getRemaining();
				break;
			case 20258:
				value = isFinished();
				break;
			case 20259:
				value = isRunning();
				break;
			case 20260:
				value = getFrameCount3();
				break;
			case 20261:
				value = getLoopCount();
				break;
			case 20262:
				value = getAlpha3();
				break;
			case 20263:
				value = getInverseAlpha3();
				break;
			case 20264:
				value = getVisibleFlag();
				break;
			case 20265:
				value = getEnabledFlag();
				break;
			case 20266:
				value = getSpriteX2();
				break;
			case 20267:
				value = getSpriteY2();
				break;
			case 20268:
				value = getSpriteX();
				break;
			case 20269:
				value = getSpriteY();
				break;
			case 20270:
				value = getSpriteScaleX();
				break;
			case 20271:
				value = getSpriteRotation();
				break;
			case 20272:
				value = getSpriteOriginX();
				break;
			case 20273:
				value = getSpriteWidth();
				break;
			case 20274:
				value = getSpriteHeight();
				break;
			case 20275:
				value = isSpriteFlipped();
				break;
			case 20276:
				value = isSpriteEnabled();
				break;
			case 20277:
				value = isAudioPlaying();
				break;
			default:
				// Known function codes that reach here return another type. They get a
				// type-mismatch error instead of "expecting numeric".
				if (isNumericFunctionCode(currentToken)) {
					setErrorCode(R.string.ERR_TYPEMISMATCH, (String) null);
					break;
				}
				if (isObjectCode(currentToken)) {
					// The object is parsed before the error is set, so it is consumed and kept in
					// lastObject.
					lastObject = getTypedObject(0);
					setErrorCode(R.string.ERR_TYPEMISMATCHOBJECT, (String) null);
					break;
				}
				setErrorCode(R.string.ERR_EXPECTINGNUMERIC, (String) null);
				break;
		}

		//
		// Handle factorials
		//
		while (currentToken == 33) {
			// Factorials can repeat, and each one applies to the previous result: 3!! is 6! = 720.
			// Each runs before any power that follows.
			expectToken(33);
			value = factorial(value);
		}

		// The exponent is parsed by calling this method again. That makes power right-associative:
		// 2^3^2 is 2^9 = 512. A minus sign in the exponent is allowed, so 2^-1 gives 0.5.
		if (currentToken == 94) {
			expectToken(94);
			value = Math.pow(value, parsePowerExpression());
		}
		return value;
	}
}
