package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Tileset;
import com.velritix.basiccore.engine.Viewport;
import java.io.IOException;
import java.util.Random;

/**
 * Activity that runs a program's statements and functions. Each handler reads its own arguments
 * from the token stream through expectToken and the parse methods, reports failures through
 * setErrorCode and returns a status code; every error path here returns -4.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    public static Random random;
    private static String sourceText;

    private static String currentPath;
    /**
     * Audio channels, indexed 0 to 31 by the program's 1-based channel number minus one. A slot is
     * null while empty.
     */
    private static MediaPlayer mediaPlayers[];
    private static SocketConnection keywordTable[];

    private static String pendingText = null;

    /**
     * Carries a subroutine's return value back to callSubroutine, which clears it after reading.
     */
    static BasicValue lastObject = null;

    private static String rootDir = "";
    private static String currentDir = "";
    private static int currentToken = 0;

    /**
     * Target of the next setReturnValue call; it is cleared after one write.
     */
    static ArrayValue pendingInput = null;

    static boolean running = false;
    private static long delayMillis = 0;

    private static float textSize = 18;

    private static Typeface textTypeface = Typeface.DEFAULT;

    /**
     * Together with a non-null gameEngine this makes isGraphicsOn true. shutdownGameEngine clears
     * it.
     */
    private static boolean cameraBusy = false;

    int resultCode;
    private String resultText;
    private boolean finished = false;

    // ================================================================
    // Audio
    // ================================================================

    private int playSound() {
        expectToken(10117);
        // Channels are 1-based in the program: channel 1 uses slot 0 and channel 32 uses slot 31.
        int channel = toInt(parseOr());
        channel--;
        if (channel < 0 || channel >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, null);
            return -4;
        }

        expectToken(44);
        String fileName = readStringExpr();
        // mode 0 starts playback at once, mode 1 only loads the sound
        boolean startNow = true;
        float volumeLeft = 1.0f;
        float volumeRight = 1.0f;

        // Optional arguments are nested and each is introduced by token 44. Volumes are accepted
        // only after a mode, and the right volume only after the left one. An omitted right volume
        // stays at 1.0 and is not copied from the left.
        if (currentToken == 44) {
            expectToken(44);
            int mode = toInt(parseOr());
            switch (mode) {
            case 0:
                startNow = true;
                break;
            case 1:
                startNow = false;
                break;
            default:
                setErrorCode(R.string.ERR_INVALIDAUDIOMODE, null);
                return -4;
            }
            if (currentToken == 44) {
                expectToken(44);
                volumeLeft = (float) parseOr();
                if (volumeLeft < 0.0f || volumeLeft > 1.0f) {
                    setErrorCode(R.string.ERR_INVALIDVOLUME, null);
                    return -4;
                }
                if (currentToken == 44) {
                    expectToken(44);
                    volumeRight = (float) parseOr();
                    if (volumeRight < 0.0f || volumeRight > 1.0f) {
                        setErrorCode(R.string.ERR_INVALIDVOLUME, null);
                        return -4;
                    }
                }
            }
        }

        // Both volumes were already checked to lie in 0..1 before they are converted.
        volumeLeft = toAmplitude(volumeLeft);
        volumeRight = toAmplitude(volumeRight);

        // Every argument is parsed before this check, so the statement's tokens are consumed even
        // when execution stops here.
        if (isStopped())
            return -4;

        String path = FileUtil.resolvePath(rootDir + "/" + currentDir + "/" + fileName);
        if (!FileUtil.fileExists(path)) {
            setErrorCode(R.string.ERR_INVALIDAUDIOFILE, path);
            return -4;
        }

        MediaPlayer mediaPlayer = new MediaPlayer();

        MediaPlayer built = mediaPlayers[channel];

        // The channel's previous player is stopped and released before the new file is loaded.
        // Errors are ignored so that a player in a bad state cannot block its replacement. The
        // slot is left empty even if the new file then fails to load.
        if (built != null) {
            try {
                built.stop();
            } catch (Exception e) {
            }
            try {
                built.release();
            } catch (Exception e) {
            }
            mediaPlayers[channel] = null;
        }

        try {
            mediaPlayer.setDataSource(path);
        } catch (IllegalArgumentException e) {
            setErrorCode(R.string.ERR_OPENINGAUDIOFILE, e.getMessage());
            return -4;
        } catch (IllegalStateException e) {
            return -2;
        } catch (IOException e) {
            setErrorCode(R.string.ERR_OPENINGAUDIOFILE, e.getMessage());
            return -4;
        }

        mediaPlayer.setVolume(volumeLeft, volumeRight);

        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            return -2;
        } catch (IOException e) {
            setErrorCode(R.string.ERR_OPENINGAUDIOFILE, e.getMessage());
            return -4;
        }

        // When playback ends, whichever slot still holds this exact player instance is released
        // and emptied. After that, getSoundDuration returns 0 for the channel. A sound loaded with
        // mode 1 and never started stays in its slot until it is replaced.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                for (int i = 0; i < 32; i++) {
                    if (mediaPlayers[i] != null && mediaPlayers[i] == mediaPlayer) {
                        try {
                            mediaPlayers[i].release();
                        } catch (Exception e) {
                        }
                        mediaPlayers[i] = null;
                    }
                }
            }
        });

        if (startNow) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
            }
        }

        // The player is stored even if start failed, so the channel still counts as loaded.
        mediaPlayers[channel] = mediaPlayer;
        return -2;
    }

    private double getSoundDuration() {
        int duration = 0;
        expectToken(20042);
        expectToken(40);
        int channel = toInt(parseOr());
        channel--;
        // A bad channel number sets an error and also returns -4.0 as the function's value.
        if (channel < 0 || channel >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, null);
            return -4.0;
        }
        expectToken(41);
        if (isStopped())
            return 0;
        MediaPlayer mediaPlayer = mediaPlayers[channel];
        // An empty or finished channel yields 0. So does a player that refuses getDuration.
        // Otherwise the value is MediaPlayer's duration in milliseconds.
        if (mediaPlayer == null)
            return 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            return 0;
        }
        return duration;
    }

    // ================================================================
    // Functions / subroutines
    // ================================================================

    private ValueNode callSubroutine(ArrayRef ref, int parent) {
        int errorCode = 0;
        ExecState codeValueList = null;
        // A null chars field means the call had no argument list. That is allowed only when parent
        // is 1006.
        if (ref.chars != null) {
            codeValueList = parseCallArguments(ref);
            if (codeValueList == null)
                return null;
        } else {
            if (parent != 1006) {
                errorCode = R.string.ERR_SUBNOPARMS;
                setErrorCode(errorCode, null);
                return null;
            }
        }
        // The subroutine hands its result back through the static lastObject. It is cleared after
        // it is copied, so a later call cannot pick up a stale value.
        callSub(codeValueList, ref.index, 1009);
        if (lastObject != null) {
            ValueNode valueNode = new ValueNode(((ValueNode) lastObject).type2,
                    ((ValueNode) lastObject).value);
            lastObject = null;
            return valueNode;
        } else {
            errorCode = R.string.ERR_SUBNORETURNVALUE;
            setErrorCode(errorCode, null);
            return null;
        }
    }

    /**
     * Expands backslash escapes. On a malformed hex, unicode or octal escape it sets an error and
     * returns what was built so far. A lone trailing backslash is dropped.
     */
    private static StringBuilder unescapeString(StringBuilder sb) {
        StringBuilder out = new StringBuilder();
        boolean backslash = false;
        for (int i = 0; i < sb.length(); i++) {
            if (backslash) {
                if (sb.charAt(i) == 'b')
                    out.append('\b');
                else if (sb.charAt(i) == 't')
                    out.append('\t');
                else if (sb.charAt(i) == 'n')
                    out.append('\n');
                else if (sb.charAt(i) == 'r')
                    out.append('\r');
                else if (sb.charAt(i) == 'f')
                    out.append('\f');
                else if (sb.charAt(i) == 'x') {
                    try {
                        // Exactly two hex digits follow: \x41 gives 'A'. The i += 2 below skips
                        // them.
                        String hex = sb.substring(i + 1, i + 3);
                        out.append((char) Integer.parseInt(hex, 16));
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_STRINGBADHEX, null);
                        return out;
                    }
                    i += 2;
                } else if (sb.charAt(i) == 'u') {
                    try {
                        String hex = sb.substring(i + 1, i + 5);
                        out.append((char) Integer.parseInt(hex, 16));
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_STRINGBADUNICODE, null);
                        return out;
                    }
                    i += 4;
                } else if (Character.isDigit(sb.charAt(i))) {
                    // For example, \101 is read as octal 101 = 65, which gives 'A'. The i += len
                    // below leaves the loop's own i++ to step past the last digit.
                    int len = 1;
                    while (len < 2 && i + len < sb.length()
                            && Character.isDigit(sb.charAt(i + len)))
                        len++;
                    try {
                        String oct = sb.substring(i, i + len + 1);
                        out.append((char) Integer.parseInt(oct, 8));
                    } catch (Exception e) {
                        setErrorCode(R.string.ERR_STRINGBADOCTALESCAPE, null);
                        return out;
                    }
                    i += len;
                } else {
                    // An unrecognised escape yields the character itself, so \\ gives a backslash.
                    out.append(sb.charAt(i));
                }
                backslash = false;
            } else if (sb.charAt(i) == '\\') {
                backslash = true;
            } else {
                out.append(sb.charAt(i));
            }
        }
        return out;
    }

    // ================================================================
    // Helpers
    // ================================================================

    private void openInEditor2(String fileName, int lineNumber) {
        // Opens the file in the editor activity of the first package and falls back to the second
        // package if that launch throws. If both fail, nothing is reported. The extra keys must
        // match the names the editor reads.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClassName("com.velritix.basic", "com.velritix.basic.Edit");
            intent.putExtra(
                    "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6",
                    fileName);
            // Only a positive line number is passed, so 0 or less opens the file without a
            // position.
            if (lineNumber > 0)
                intent.putExtra("com.velritix.Basic.Edit.LINENUMBER", lineNumber);
            startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setClassName("com.velritix.basictrial", "com.velritix.basictrial.Edit");
                intent.putExtra(
                        "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6",
                        fileName);
                if (lineNumber > 0)
                    intent.putExtra("com.velritix.Basic.Edit.LINENUMBER", lineNumber);
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Letters and underscore only; digits are not accepted here.
     */
    private static boolean isNameChar(char letter) {
        return isLetter(letter) || letter == '_';
    }

    /**
     * Writes to the pending target at most once. It returns false when nothing is pending.
     */
    private static boolean setReturnValue(double value) {
        if (pendingInput == null)
            return false;
        pendingInput.setCurrentDouble(value);
        pendingInput = null;
        return true;
    }

    private double getImageHeight() {
        Bitmap bitmap;
        expectToken(20047);
        expectToken(40);
        ValueNode value = getTypedObject(2);
        expectToken(41);
        if (isStopped())
            return 0;
        bitmap = (Bitmap) value.value;
        return bitmap.getHeight();
    }

    private double getTextWidth() {
        float width = 0.0f;
        expectToken(20048);
        expectToken(40);
        String text = readStringExpr();
        expectToken(41);
        if (!GraphicsView.isReady()) {
            setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
            return 0;
        }
        if (isStopped())
            return 0;
        // An empty string measures as 0 without calling GraphicsView.
        if (text.length() <= 0)
            return width;
        width = GraphicsView.measureTextWidth(text, textSize, textTypeface);
        return width;
    }

    private double getTextHeight() {
        float height = 0.0f;
        expectToken(20049);
        expectToken(40);
        String text = readStringExpr();
        expectToken(41);
        if (!GraphicsView.isReady()) {
            setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
            return 0;
        }
        if (isStopped())
            return 0;
        if (text.length() <= 0)
            return height;
        height = GraphicsView.measureTextHeight(text, textSize, textTypeface);
        return height;
    }

    // Game engine; null while the engine is off
    private GameEngine gameEngine;

    private int setGameEngine() {
        // With no size arguments, the engine uses the full display size.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        expectToken(10186);
        int token = currentToken;
        if (token != 1022) {
            if (token != 10012) {
                setErrorCode(R.string.ERR_GEN_ONOFF, null);
            } else {
                expectToken(10012);
                String splashPath;
                if (currentToken == 44) {
                    expectToken(44);
                    width = toInt(parseAdditive());
                    expectToken(44);
                    height = toInt(parseAdditive());
                    if (currentToken == 44) {
                        expectToken(44);
                        // A splash screen path is accepted only after an explicit width and
                        // height. It is resolved against rootDir/currentDir and must exist.
                        splashPath = rootDir + "/" + currentDir + "/" + readStringExpr();
                        if (!FileUtil.fileExists(splashPath)) {
                            setErrorCode(R.string.ERR_GEN_NOSPLASHSCREEN, splashPath);
                            return -4;
                        }
                    } else {
                        splashPath = null;
                    }
                } else {
                    splashPath = null;
                }
                // The orientation must be fixed before the engine starts, and both sides must be
                // at least 100.
                if (!isOrientationSet()) {
                    setErrorCode(R.string.ERR_GEN_MUSTSETORIENT, null);
                    return -4;
                }
                if (width < 100 || height < 100) {
                    setErrorCode(R.string.ERR_GEN_SCREENSIZE, null);
                    return -4;
                }
                if (!isStopped()) {
                    startGameEngine(width, height, splashPath);
                    // The virtual screen starts equal to the physical one, with mode 0.
                    Viewport.configure(width, height, width, height, 0);
                }
            }
        } else {
            expectToken(1022);
            stopGameEngine();
        }
        delayMillis = 500L;
        return -3;
    }

    private void shutdownGameEngine() {
        GameEngine engine = this.gameEngine;
        if (engine != null) {
            engine.shutdown();
            this.gameEngine = null;
        }
        // Clearing this flag makes isGraphicsOn false even if a later call sets the engine again.
        cameraBusy = false;
    }

    final boolean isGraphicsOn() {
        return cameraBusy && gameEngine != null;
    }

    private double getGraphicsOn() {
        int state = 0;
        expectToken(20189);
        expectToken(40);
        expectToken(41);
        if (isGraphicsOn())
            state = 1;
        return state;
    }

    private int setSplashScreen() {
        expectToken(10187);
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        String splashPath = null;
        int token = currentToken;
        if (token != 1022) {
            if (token != 10012) {
                setErrorCode(R.string.ERR_GEN_ONOFF, null);
            } else {
                expectToken(10012);
                if (currentToken == 44) {
                    expectToken(44);
                    splashPath = rootDir + "/" + currentDir + "/" + readStringExpr();
                    if (!FileUtil.fileExists(splashPath)) {
                        setErrorCode(R.string.ERR_GEN_NOSPLASHSCREEN, splashPath);
                        return -4;
                    }
                }
                if (!isStopped()) {
                    GameEngine engine = this.gameEngine;
                    engine.splashEnabled = true;
                    // ON without a path keeps the splash path set earlier.
                    if (splashPath != null)
                        engine.splashPath = splashPath;
                }
            }
        } else {
            expectToken(1022);
            this.gameEngine.splashEnabled = false;
        }
        delayMillis = 500L;
        return -3;
    }

    private int setGameEngineOption() {
        expectToken(10329);
        int token = currentToken;
        if (token != 1022) {
            if (token != 10012) {
                setErrorCode(R.string.ERR_GEN_ONOFF, null);
            } else {
                expectToken(10012);
                if (!isStopped())
                    gameEngine.enableOption();
            }
        } else {
            expectToken(1022);
            if (!isStopped())
                gameEngine.disableOption();
        }
        return -2;
    }

    private int setScreenScale() {
        expectToken(10244);
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        int width = toInt(parseAdditive());
        expectToken(44);
        int height = toInt(parseAdditive());
        expectToken(44);
        int mode = toInt(parseAdditive());
        if (isStopped())
            return -4;
        // virtual screen is at least 100 x 100
        int virtualWidth = width < 100 ? 100 : width;
        int virtualHeight = height >= 100 ? height : 100;
        Viewport.configure(GameEngine.getScreenWidth(), GameEngine.getScreenHeight(), virtualWidth, virtualHeight, mode);
        return -2;
    }

    private double getScreenScaleX() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20181);
        expectToken(40);
        expectToken(41);
        return Viewport.getScaleX();
    }

    private double getScreenScaleY() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20182);
        expectToken(40);
        expectToken(41);
        return Viewport.getScaleY();
    }

    private double getScreenOffsetX() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20183);
        expectToken(40);
        expectToken(41);
        return Viewport.getOffsetX();
    }

    private double getScreenOffsetY() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20184);
        expectToken(40);
        expectToken(41);
        return Viewport.getOffsetY();
    }

    private int setFrameDelay() {
        expectToken(10246);
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        long delay = toLong(parseAdditive());
        if (isStopped())
            return -4;
        gameEngine.setFrameDelay(delay);
        return -2;
    }

    private double getFrameRate() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20185);
        expectToken(40);
        expectToken(41);
        return GameEngine.getFrameRate();
    }

    private int setGameRunning() {
        expectToken(10245);
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        int token = currentToken;
        if (token != 1022) {
            if (token != 10012) {
                setErrorCode(R.string.ERR_GEN_ONOFF, null);
            } else {
                expectToken(10012);
                gameEngine.start();
            }
        } else {
            expectToken(1022);
            gameEngine.stop();
        }
        return -2;
    }

    private double isGameRunning() {
        expectToken(20190);
        expectToken(40);
        expectToken(41);
        // When the engine is off, this returns 0 instead of raising an error.
        if (!isGraphicsOn())
            return 0;
        return gameEngine.running ? 1 : 0;
    }

    private double getFrameCount() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20192);
        expectToken(40);
        expectToken(41);
        return gameEngine.frameCount;
    }

    private double getGameScreenWidth() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20193);
        expectToken(40);
        expectToken(41);
        return GameEngine.getScreenWidth();
    }

    private double getGameScreenHeight() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0;
        }
        expectToken(20194);
        expectToken(40);
        expectToken(41);
        return GameEngine.getScreenHeight();
    }

	private ValueNode createTileset() {
		expectToken(50019);
		expectToken(40);
		Tileset tileset = null;
		String path = "";
		// When isNumericFunctionCode holds for the current token, the argument is read as a file
		// path. Otherwise it is read as an image object. For a file, the registry key starts as
		// the file's base name.
		if (isNumericFunctionCode(currentToken)) {
			path = readStringExpr();
			path = FileUtil.resolvePath(rootDir + "/" + currentDir + "/" + path);
			if (!isStopped()) {
				if (!FileUtil.fileExists(path)) {
					setErrorCode(R.string.ERR_GEN_TEXTUREFILENOTFOUND, path);
					return null;
				}
				tileset = new Tileset(path);
			}
			path = FileUtil.baseName(path);
		} else {
			ValueNode value = getTypedObject(2);
			if (!isStopped() && value.value != null)
				tileset = new Tileset((Bitmap) value.value);
		}

		if (isStopped())
			return null;

		// By default the tile is the whole image, giving a single tile.
		int tileWidth = tileset.width;
		int tileHeight = tileset.height;

		if (currentToken == 44) {
			expectToken(44);
			tileWidth = toInt(parseAdditive());

			expectToken(44);
			tileHeight = toInt(parseAdditive());

			if (currentToken == 44) {
				expectToken(44);
				// An optional third argument replaces the registry key.
				path = readStringExpr();
			}
		}

		expectToken(41);
		if (isStopped())
			return null;

		if (tileWidth <= 0 || tileHeight <= 0) {
			setErrorCode(R.string.ERR_GEN_TILESETTOOSMALL, null);
			return null;
		}

		tileset.tileWidth = tileWidth;
		tileset.tileHeight = tileHeight;

		// Integer division drops any leftover pixels. A 100 x 64 image with 32 x 32 tiles gives 3
		// columns and 2 rows, and the last 4 pixel columns are never used.
		tileset.columns = tileset.width / tileWidth;
		tileset.rows = tileset.height / tileHeight;
		tileset.binding.invalidate();

		// The tileset is re-registered under the new key only when the key changes, so the old key
		// no longer finds it.
		if (path != null)
			if (tileset.path != null) {
				if (!tileset.path.equals(path)) {
					Tileset.tilesets.remove(tileset.path);
					tileset.path = path;
					Tileset.tilesets.put(tileset.path, tileset);
				}
			} else {
				tileset.path = path;
				Tileset.tilesets.put(tileset.path, tileset);
			}

		return new ValueNode(13, tileset);
	}

	/**
	 * File list rows have a fixed look: size 20, centred, green text. convertView is reused when
	 * the list supplies one.
	 */
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		public FileListAdapter(Context context, int textViewResourceId,
				int context2, String[] files) {
			super(context, textViewResourceId, context2, files);
			items = files;
		}

		@Override
		public final View getView(int index, View convertView,
				ViewGroup viewGroup) {
			View v = convertView;
			if (v == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.listrowfile, null);
			}
			TextView textView = (TextView) v
					.findViewById(R.id.tvFileName);
			textView.setText(items[index]);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.GREEN);
			return v;
		}

		private String[] items;
	}

	/**
	 * Text list rows read the current textSize, textTypeface, textGravity and textColor each time
	 * a row is drawn, so later changes to them affect rows redrawn afterwards.
	 */
	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String> {
		public TextListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);

			items = objects;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.listrow, null);
			}
			TextView textView = (TextView) v.findViewById(R.id.tvListText);
			textView.setText(items[position]);
			textView.setTextSize(textSize);
			textView.setTypeface(textTypeface);
			textView.setGravity(textGravity);
			textView.setTextColor(textColor);
			return v;
		}

		private String[] items;
	}

}
