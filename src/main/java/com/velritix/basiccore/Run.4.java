package com.velritix.basiccore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import com.velritix.basiccore.engine.GameEngine;
import java.util.ArrayList;

/**
 * Interpreter activity that executes a tokenized program. It implements the sensor, location,
 * speech-engine init and click listener interfaces, so the activity itself can be handed to those
 * services as the callback target.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    /**
     * Every static field below belongs to the class, not to one activity instance. Its value
     * outlives a destroyed and recreated Run within the same process, so a new instance sees the
     * old values unless they are reset.
     */
    private static PowerManager.WakeLock screenWakeLock;
    private static SensorManager sensorManager;
    private static MailConfig mailConfig;
    private static ArrayValue resultArray;
    private static SocketConnection[] keywordTable;
    /**
     * Read cursor into the current tokenized line. readChar and the statement handlers advance it,
     * and charAt(position + 2) peeks ahead from it without moving it.
     */
    private static int position = 0;
    /**
     * Code of the most recently read token. dispatchToken inspects it after the handler returns,
     * so handlers must leave it on the last token they consumed.
     */
    private static int currentToken = 0;
    /**
     * All four channels at 255 give opaque white, 0xFFFFFFFF, which is -1 as a Java int.
     */
    private static final int whiteColor = Color.argb(255, 255, 255, 255);
    /**
     * When true, scrollRunnable does not scroll the output to the bottom before running the next
     * steps.
     */
    private static boolean useRelativeScale = false;
    private static Session session = null;
    static boolean busy = false;
    private static Channel channel = null;
    private static Bridge bridge = null;
    private static boolean ignorePauseResume = false;
    /**
     * Starts true; nothing in this file changes it.
     */
    private static boolean strictMode = true;
    private static boolean sensorsActive = false;
    private static Vibrator vibrator = null;

    private static boolean magnetFlag = false;
    /**
     * Three entries each, one per x, y and z component of a sensor reading.
     */
    private static float[] accelValues = new float[3];
    private static float[] magnetValues = new float[3];

    private static float lightValue = 0.0f;
    /**
     * Three entries, filled in the same component order as the raw sensor arrays above.
     */
    private static float[] orientationValues = new float[3];

    private static float accelX = 0.0f;
    private static float proximityValue = 0.0f;
    private static boolean locationActive = false;

    private static int errorCode2 = 0;
    private static TextToSpeech textToSpeech = null;
    private static Resources resources = null;
    static int cursorX = 0;
    static int cursorY = 0;
    static int textScalePercent = 100;
    static int scrollOffsetX = 0;
    static int scrollOffsetY = 0;
    private static String dialogTitle = null;
    static boolean inputPending = false;
    static String inputText = null;
    static EditText inputField = null;
    private static String[] menuItems = {"Edit", "Restart", "Exit"};
    private static boolean restartRequested = false;
    private static boolean exitRequested = false;
    private static ArrayValue menuScreen = null;
    /**
     * The reference is final. Reset it by clearing the contents; it cannot be replaced with a new
     * list.
     */
    private static final ArrayList<Bounds> touchEvents = new ArrayList<>();

    private static final float logScale = (float) Math.log10(4444.444336f);

    private static ArrayRef bottomPanel = null;
    static ArrayRef topPanel = null;
    static ArrayRef leftPanel = null;
    static ArrayRef rightPanel = null;
    private static ArrayRef centerPanel = null;

    private static ArrayValue arrayBackup = null;
    private static ArrayValue arrayScratch = null;
    private static boolean paused = false;

    private static String emptyString = "";
    /**
     * Error code reported when no more specific code applies.
     */
    private static int defaultError = R.string.runtime_error;

    /**
     * Instance fields, unlike the statics above, start fresh whenever the activity is recreated.
     */
    private String programName;
    private Listing listing;
    private String programPath;

    private String lastInputText;

    private ArrayValue leftOperand;
    private ArrayValue rightOperand;
    private GameEngine gameEngine;

    private ArrayValue pendingArray;

    int errorLine;
    private BroadcastReceiver receiver = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * runnables posted to it run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs one more batch of program steps; does nothing once Run.running is false, which stops
     * the chain of posts.
     */
    private final Runnable scrollRunnable = new Runnable() {
        public final void run() {
            if (Run.running) {
                if (!Run.useRelativeScale) {
                    // 130 is View.FOCUS_DOWN, so this scrolls the output to its bottom so the most
                    // recent lines are visible.
                    Run.scrollView.fullScroll(130);
                }
                // Steps run only after the scroll request, and only while running is still true.
                Run.this.executeSteps();
            }
        }
    };

    // Reads the next statement token and runs its handler. Returns the handler's status,
    // -2 at end of line, or -4 after reporting an error.
    private int dispatchToken() {
        int result;
        // Consumes the statement's leading token and records it in currentToken. The end-of-line
        // check at the bottom relies on the handlers having moved currentToken on from here.
        currentToken = readChar();
        switch (currentToken) {
            // All eight of these leading tokens begin an assignment and share one parser.
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 10000:
            case 10293:
                result = parseAssignment();
                break;
            // An end-of-line token in first position is an empty statement. It returns -2 at once,
            // so the end-of-line check below is not needed.
            case 10001:
                return -2;
            case 10002:
                result = popGosub();
                break;
            case 10003:
                result = setRoundingMode();
                break;
            case 10004:
                result = enableTextOutput();
                break;
            case 10005:
                result = disableTextOutput();
                break;
            case 10006:
                result = setBigFixDecimals();
                break;
            case 10007:
                result = setBigFixPadDigits();
                break;
            case 10008:
                result = setBigFixMaxDigits();
                break;
            case 10009:
                result = dim();
                break;
            case 10010:
                result = gotoTarget();
                break;
            case 10011:
                result = gosubTarget();
                break;
            case 10012:
                result = callSubroutine();
                break;
            case 10013:
                result = onJump();
                break;
            case 10014:
                result = returnFromSub();
                break;
            case 10015:
                result = ifStatement();
                break;
            case 10016:
                result = elseStatement();
                break;
            case 10017:
                result = elseIfStatement();
                break;
            case 10018:
                result = endIfStatement();
                break;
            case 10019:
                result = selectCase();
                break;
            case 10020:
                result = endSelect();
                break;
            case 10021:
                result = executeFor();
                break;
            case 10022:
                result = executeNext();
                break;
            case 10023:
                result = executeLoop();
                break;
            case 10024:
                result = parseLoop();
                break;
            case 10025:
                result = parseExit();
                break;
            case 10026:
                result = parsePrint();
                break;
            case 10027:
                result = parseInput();
                break;
            case 10028:
                result = parseInputValue();
                break;
            case 10029:
                result = parseInputKey();
                break;
            case 10030:
                result = parseWakeLock();
                break;
            case 10031:
                result = parseNop();
                break;
            case 10032:
                result = saveFile();
                break;
            case 10033:
                result = closeFile();
                break;
            case 10034:
                result = readChars();
                break;
            case 10035:
                result = readLine();
                break;
            case 10036:
                result = readFileToString();
                break;
            case 10037:
                result = readFileToArray();
                break;
            case 10038:
                result = writeText();
                break;
            case 10039:
                result = writeLine();
                break;
            case 10040:
                result = writeSplit();
                break;
            case 10041:
                result = writeArray();
                break;
            case 10042:
                result = copyFile();
                break;
            case 10043:
                result = deleteFile();
                break;
            case 10044:
                result = renameFile();
                break;
            case 10045:
                result = makeDirectory();
                break;
            case 10046:
                result = removeDirectory();
                break;
            case 10047:
                result = changeDirectory();
                break;
            case 10048:
                result = setRootDirectory();
                break;
            case 10049:
                result = zipFolder();
                break;
            case 10050:
                result = unzipFile();
                break;
            case 10051:
                result = openDatabase();
                break;
            case 10052:
                result = closeDatabase();
                break;
            case 10053:
                result = executeSql();
                break;
            case 10054:
                result = queryDatabase();
                break;
            case 10055:
                result = queryWithArray();
                break;
            case 10056:
                result = queryWithSeparatedColumns();
                break;
            case 10057:
                result = showTables();
                break;
            case 10058:
                result = insertRow();
                break;
            case 10059:
                result = updateRows();
                break;
            case 10060:
                result = sqlInsert();
                break;
            case 10061:
                result = sqlUpdate();
                break;
            case 10062:
                result = sqlUpdateArrays();
                break;
            case 10063:
                result = sqlUpdateWhere();
                break;
            case 10064:
                result = sqlDelete();
                break;
            case 10065:
                result = sqlCloseCursor();
                break;
            case 10066:
                result = sensorsCommand();
                break;
            case 10067:
                result = bluetoothMakeDiscoverable();
                break;
            case 10068:
                result = bluetoothOpenConnection();
                break;
            case 10069:
                result = bluetoothListen();
                break;
            case 10070:
                result = bluetoothClose();
                break;
            case 10071:
                result = bluetoothSetDeviceName();
                break;
            case 10072:
                result = openSocket();
                break;
            case 10073:
                result = closeSocket();
                break;
            case 10074:
                result = tcpSendLine();
                break;
            case 10075:
                result = tcpSendRaw();
                break;
            case 10076:
                result = tcpSendBytes();
                break;
            case 10077:
                result = ftpConnect();
                break;
            case 10078:
                result = ftpDisconnect();
                break;
            case 10079:
                result = ftpChangeDir();
                break;
            case 10080:
                result = ftpUpload();
                break;
            case 10081:
                result = ftpDownload();
                break;
            case 10082:
                result = ftpRename();
                break;
            case 10083:
                result = ftpDeleteFile();
                break;
            case 10084:
                result = ftpMakeDir();
                break;
            case 10085:
                result = ftpRemoveDir();
                break;
            case 10086:
                result = saveTextFile();
                break;
            case 10087:
                result = resumeBrowser();
                break;
            case 10088:
                result = browserLoadHtml();
                break;
            case 10089:
                result = browserLoadFile();
                break;
            case 10090:
                result = browserLoadUrl();
                break;
            case 10091:
                result = parseBrowserOptions();
                break;
            case 10092:
                result = speak();
                break;
            case 10093:
                result = scanBarcode();
                break;
            case 10094:
                result = takePicture();
                break;
            case 10095:
                result = takeAutoPicture();
                break;
            case 10096:
                result = sendEmail();
                break;
            case 10097:
                result = sendSmtpEmail();
                break;
            case 10098:
                result = openYoutube();
                break;
            case 10099:
                result = clearOutput();
                break;
            case 10100:
                result = parseWait();
                break;
            case 10101:
                result = parseTouch();
                break;
            case 10102:
                result = parseTouchWait();
                break;
            case 10103:
                result = parseTransparency();
                break;
            case 10104:
                result = parseAlertDialog();
                break;
            case 10105:
                result = parseToast();
                break;
            case 10106:
                result = parseListDialog();
                break;
            case 10107:
                result = parseFixDecimals();
                break;
            case 10108:
                result = parsePadDigits();
                break;
            case 10109:
                result = parseTextSize();
                break;
            case 10110:
                result = parseTextFont();
                break;
            case 10111:
                result = parseTextWrap();
                break;
            case 10112:
                result = parseTextAlign();
                break;
            case 10113:
                result = setTextColorPercent();
                break;
            case 10114:
                result = setBackgroundColorPercent();
                break;
            case 10115:
                result = setTextColorRgb();
                break;
            case 10116:
                result = setBackgroundColorRgb();
                break;
            case 10117:
                result = setOrientation();
                break;
            case 10118:
                result = playSound();
                break;
            case 10119:
                result = seekAudio();
                break;
            case 10120:
                result = pauseAudio();
                break;
            case 10121:
                result = playAudio();
                break;
            case 10122:
                result = stopAudio();
                break;
            case 10123:
                result = playVideo();
                break;
            case 10124:
                result = seekVideo();
                break;
            case 10125:
                result = pauseVideo();
                break;
            case 10126:
                result = resumeVideo();
                break;
            case 10127:
                result = stopVideo();
                break;
            case 10128:
                result = setGraphicsMode();
                break;
            case 10129:
                result = parseMoveTo();
                break;
            case 10130:
                result = parseDrawingCanvas();
                break;
            case 10131:
                result = parseHsbColor();
                break;
            case 10132:
                result = parseRgbColor();
                break;
            case 10133:
                result = plotPoint();
                break;
            case 10134:
                result = drawLine();
                break;
            case 10135:
                result = drawRectangle();
                break;
            case 10136:
                result = drawEllipse();
                break;
            case 10137:
                result = drawEllipseOutline();
                break;
            case 10138:
                result = drawTriangle();
                break;
            case 10139:
                result = drawText();
                break;
            case 10140:
                result = drawImage();
                break;
            case 10141:
                result = setXAxisRange();
                break;
            case 10142:
                result = setYAxisRange();
                break;
            case 10143:
                result = drawArrow();
                break;
            case 10144:
                result = setGrid();
                break;
            case 10145:
                result = drawGraph();
                break;
            case 10146:
                result = saveImage();
                break;
            case 10147:
                result = vibrate();
                break;
            case 10148:
                result = setSensors();
                break;
            case 10149:
                result = setGps();
                break;
            case 10150:
                // skipSubBody moves the cursor past the body instead of executing it. The early
                // return skips the end-of-line check, since the cursor is no longer on this
                // statement's line end.
                skipSubBody();
                return -2;
            case 10151:
                // Only an assignment when the character two places ahead is '='
                if (charAt(position + 2) != '=') {
                    // Returning here also bypasses the end-of-line check, so this token without a
                    // following '=' is not reported as an error.
                    return -2;
                }
                result = parseAssignment();
                break;
            case 10152:
                result = readSocketData();
                break;
            case 10153:
                result = tcpReadNumber();
                break;
            case 10154:
                result = tcpReadString();
                break;
            case 10155:
                result = parseShell();
                break;
            case 10156:
                result = ftpListNamesAsync();
                break;
            case 10157:
                result = readFileToVariable();
                break;
            case 10158:
                result = readFileRangeToVariable();
                break;
            case 10159:
                result = usbConnectAsync();
                break;
            case 10160:
                result = usbDisconnectAsync();
                break;
            case 10161:
                result = startUsbRead();
                break;
            case 10162:
                result = startUsbReadLine();
                break;
            case 10163:
                result = startUsbReadBytes();
                break;
            case 10164:
                result = writeUsbData();
                break;
            case 10165:
                result = writeUsbLine();
                break;
            case 10166:
                result = writeUsbText();
                break;
            case 10167:
                result = bluetoothReadBytes();
                break;
            case 10168:
                result = bluetoothReadLine();
                break;
            case 10169:
                result = bluetoothReadAll();
                break;
            case 10170:
                result = bluetoothSetRemoteAddress();
                break;
            case 10171:
                result = bluetoothSetTerminator();
                break;
            case 10172:
                result = parseLoad();
                break;
            case 10173:
                result = redim();
                break;
            case 10174:
                result = parseFirstIndex();
                break;
            case 10175:
                result = assignArrayElement();
                break;
            case 10176:
                result = parseLastIndex();
                break;
            case 10178:
                result = setDeviceState();
                break;
            case 10179:
                result = setDeviceOption();
                break;
            case 10180:
                result = parseStrokeWidth();
                break;
            case 10181:
                result = drawRoundRect();
                break;
            case 10182:
                result = drawArc();
                break;
            case 10183:
                result = drawPolygonFill();
                break;
            case 10184:
                result = setAudioVolume();
                break;
            case 10185:
                result = parseSpeechInput();
                break;
            case 10186:
                result = openGraphicsWindow();
                break;
            case 10187:
                result = setGraphicsSplash();
                break;
            case 10188:
                result = setTintColor();
                break;
            case 10189:
                result = mapTileset();
                break;
            case 10190:
                result = disposeAtlas();
                break;
            case 10191:
                result = addSprite();
                break;
            case 10192:
                result = setSpriteLayer();
                break;
            case 10193:
                result = setSpriteTile();
                break;
            case 10194:
                result = setSpriteRed();
                break;
            case 10195:
                result = setSpriteGreen();
                break;
            case 10196:
                result = setSpriteBlue();
                break;
            case 10197:
                result = setSpriteAlpha2();
                break;
            case 10198:
                result = setSpriteColor2();
                break;
            case 10199:
                result = moveSprite();
                break;
            case 10200:
                result = setSpritePosition2();
                break;
            case 10201:
                result = setSpriteSize2();
                break;
            case 10202:
                result = setSpriteRotation2();
                break;
            case 10203:
                result = setSpriteScale2();
                break;
            case 10204:
                result = setSpriteScaleX();
                break;
            case 10205:
                result = setSpriteScaleY();
                break;
            case 10206:
                result = setSpriteWidth();
                break;
            case 10207:
                result = setSpriteHeight();
                break;
            case 10208:
                result = setSpriteSize();
                break;
            case 10209:
                result = setSpriteRotation();
                break;
            case 10210:
                result = setSpriteScale();
                break;
            case 10211:
                result = setSpritePosition();
                break;
            case 10212:
                result = setSpriteAlpha();
                break;
            case 10213:
                result = setSpriteSpeed();
                break;
            case 10214:
                result = setSpriteOrigin();
                break;
            case 10215:
                result = attachSprite();
                break;
            case 10216:
                result = moveXBy();
                break;
            case 10217:
                result = moveYBy();
                break;
            case 10218:
                result = moveXYBy();
                break;
            case 10219:
                result = moveZ();
                break;
            case 10220:
                result = setSpriteX();
                break;
            case 10221:
                result = setSpriteY();
                break;
            case 10222:
                result = setSpriteVelocity();
                break;
            case 10223:
                result = moveSpriteBy();
                break;
            case 10224:
                result = setSpriteScaling();
                break;
            case 10225:
                result = setSpriteSkew();
                break;
            case 10226:
                result = setSpriteStretch();
                break;
            case 10227:
                result = setSpriteFlip();
                break;
            case 10228:
                result = setSpriteAngle();
                break;
            case 10229:
                result = setSpriteImage();
                break;
            case 10230:
                result = addSpriteToEngine();
                break;
            case 10231:
                result = setAudioLooping();
                break;
            case 10232:
                result = refreshSprite();
                break;
            case 10233:
                result = setSpriteVisible();
                break;
            case 10234:
                result = setSpriteColor();
                break;
            case 10235:
                result = setTextColor();
                break;
            case 10236:
                result = setPixelBuffer();
                break;
            case 10237:
                result = clearPixelBuffer();
                break;
            case 10238:
                result = setSpriteFlags();
                break;
            case 10239:
                result = parseInterruptHandler();
                break;
            case 10240:
                result = parseSensorHandler();
                break;
            case 10241:
                result = parseLocationHandler();
                break;
            case 10242:
                result = parseTimerHandler();
                break;
            case 10243:
                result = parseSpeechHandler();
                break;
            case 10244:
                result = setGraphicsWindow();
                break;
            case 10245:
                result = setGraphicsPaused();
                break;
            case 10246:
                result = setFrameDelay();
                break;
            case 10247:
                result = resetState2();
                break;
            case 10248:
                result = setSpriteOption();
                break;
            case 10249:
                result = setOpacity();
                break;
            case 10250:
                result = setSpriteMode();
                break;
            case 10251:
                result = parseTouchHandler();
                break;
            case 10252:
                result = parseKeyHandler();
                break;
            case 10253:
                result = parseBackHandler();
                break;
            case 10254:
                result = setUpdateCallback();
                break;
            case 10255:
                result = setSpriteState();
                break;
            case 10256:
                result = addSpriteFront();
                break;
            case 10257:
                result = addSpriteBack();
                break;
            case 10258:
                result = addSpriteTop();
                break;
            case 10259:
                result = setDrawCallback();
                break;
            case 10260:
                result = unmapTileset();
                break;
            case 10261:
                result = addSceneObject();
                break;
            case 10262:
                result = removeSceneObject();
                break;
            case 10263:
                result = clearScene();
                break;
            case 10264:
                result = setRotation();
                break;
            case 10265:
                result = setColorMatrix();
                break;
            case 10266:
                result = setTranslation3();
                break;
            case 10267:
                result = setCollisionCallback();
                break;
            case 10268:
                result = parseMenuHandler();
                break;
            case 10269:
                result = setDelayMs();
                break;
            case 10270:
                result = setIntervalMs();
                break;
            case 10271:
                result = clearSpriteMap();
                break;
            case 10272:
                result = addTextToLayer();
                break;
            case 10273:
                result = showText();
                break;
            case 10274:
                result = setText2();
                break;
            case 10275:
                result = setTextVisible();
                break;
            case 10276:
                result = setTextRotation();
                break;
            case 10277:
                result = setTextScale();
                break;
            case 10278:
                result = setTextPosition();
                break;
            case 10279:
                result = setTextColor2();
                break;
            case 10280:
                result = setTextLetterSpacing();
                break;
            case 10281:
                result = moveTextVertically();
                break;
            case 10282:
                result = moveText();
                break;
            case 10283:
                result = setDrawMode();
                break;
            case 10284:
                result = setBlendMode();
                break;
            case 10285:
                result = setTextTransform();
                break;
            case 10286:
                result = setTextScroll();
                break;
            case 10287:
                result = setTextTransition();
                break;
            case 10288:
                result = setTextCallback();
                break;
            case 10289:
                result = setBackground();
                break;
            case 10290:
                result = setPosition();
                break;
            case 10291:
                result = setBackgroundLayer();
                break;
            case 10292:
                result = setBackgroundCallback();
                break;
            case 10294:
                result = freeConstant();
                break;
            case 10295:
                result = readBytes();
                break;
            case 10296:
                result = writeRaw();
                break;
            case 10297:
                result = setBrightness();
                break;
            case 10298:
                result = setContrast();
                break;
            case 10299:
                result = setOpacityPercent();
                break;
            case 10300:
                result = setTintPercent();
                break;
            case 10301:
                result = setScale();
                break;
            case 10302:
                result = setShear();
                break;
            case 10303:
                result = parseSetSize();
                break;
            case 10304:
                result = setPenPosition();
                break;
            case 10305:
                result = parseSetVisible();
                break;
            case 10306:
                result = setDuration();
                break;
            case 10307:
                result = setDelayTime();
                break;
            case 10308:
                result = drawTextAt();
                break;
            case 10309:
                result = drawShape();
                break;
            case 10310:
                result = setPathMove();
                break;
            case 10311:
                result = setSpriteClip();
                break;
            case 10312:
                result = setX();
                break;
            case 10313:
                result = setY();
                break;
            case 10314:
                result = setXYZ();
                break;
            case 10315:
                result = setScaleFactor();
                break;
            case 10316:
                result = setWrapMode();
                break;
            case 10317:
                result = setStartTime();
                break;
            case 10318:
                result = setEndTime();
                break;
            case 10319:
                result = setElapsedTime();
                break;
            case 10320:
                result = setLooping();
                break;
            case 10321:
                result = setTimeLimit();
                break;
            case 10322:
                result = setSpriteStartTimer();
                break;
            case 10323:
                result = setSpriteStopTimer();
                break;
            case 10324:
                result = setSpriteVisible2();
                break;
            case 10325:
                result = setSpriteEnabled();
                break;
            case 10326:
                result = setSpriteFlag();
                break;
            case 10327:
                result = addFont();
                break;
            case 10328:
                result = parseErrorHandler();
                break;
            case 10329:
                result = flushGraphics();
                break;
            case 10330:
                result = databaseBindVariable();
                break;
            case 10331:
                result = drawEllipse2();
                break;
            // Returns directly so the end-of-line check below cannot overwrite this specific error
            // code with the generic expecting-end-of-line one.
            case 20000:
                setErrorCode(R.string.ERR_INVALIDVARIABLEe, (String) null);
                return -4;
            // Same direct return as above, keeping this error code intact.
            case 20001:
                setErrorCode(R.string.ERR_INVALIDVARIABLEpi, (String) null);
                return -4;
            // These handlers return no status, so -2 is supplied for them. Unlike the early
            // returns, they still pass through the end-of-line check.
            case 20041:
                setTtsLanguage();
                result = -2;
                break;
            // Cursor-movement handlers return nothing; -2 is used as their status.
            case 20065:
                cursorMove();
                result = -2;
                break;
            case 20066:
                cursorMoveToFirst();
                result = -2;
                break;
            case 20067:
                cursorMoveToLast();
                result = -2;
                break;
            case 20068:
                cursorMoveToNext();
                result = -2;
                break;
            case 20069:
                cursorMoveToPrevious();
                result = -2;
                break;
            // A token in the 20000 range whose handler does return its own status.
            case 20077:
                result = ftpDownloadFile();
                break;
            // setFileTime returns nothing, so -2 stands in as its status.
            case 20114:
                setFileTime();
                result = -2;
                break;
            // Both tokens share one error and return directly, so the end-of-line check cannot
            // replace the error.
            case 20242:
            case 20243:
                setErrorCode(R.string.ERR_INVALIDVARIABLETRUEFALSE, (String) null);
                return -4;
            case 30005:
                result = assignMid();
                break;
            // parseAssignment2 returns nothing, so -2 is used; the end-of-line check still
            // applies.
            case 30104:
                parseAssignment2();
                result = -2;
                break;
            // Any token without a case is a syntax error, including unused codes inside the range
            // such as 10177.
            default:
                setErrorCode(R.string.ERR_SYNTAX, (String) null);
                result = -4;
                break;
        }
        // Rule for every statement handler that falls through to here: it must finish with
        // currentToken on the end-of-line token 10001. Otherwise the status becomes -4 even if the
        // handler reported success, so a handler that stops reading early fails the whole
        // statement.
        if (currentToken != 10001) {
            setErrorCode(R.string.error_syntax_expecting_eol, (String) null);
            result = -4;
        }
        // Handler status, or -2 or -4 as set above. Only the early returns skip the end-of-line
        // check.
        return result;
    }
}
