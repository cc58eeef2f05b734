package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.Tileset;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
														LocationListener,
														TextToSpeech.OnInitListener,
														View.OnClickListener
{
	final class Bounds {
		int kind;
		int offsetY;
		double scaleX;
		double scaleY;

		Bounds(int kind, int offsetY, double scaleX, double scaleY) {
			this.kind = kind;
			this.offsetY = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	public static Random random;

	private GameEngine gameEngine;

	static boolean running = false;
	static boolean busy = false;

	private static String sourceText;
	private static String pendingText = null;
	private static String rootDir = "";
	private static String currentDir = "";
	private static int currentToken = 0;

	static ArrayValue pendingInput = null;

	private static boolean useRelativeScale = false;

	private static boolean cameraBusy = false;

	private static boolean allowUnicode = false;

	private ValueNode createSprite() {
		expectToken(50021);
		expectToken(40);
		ValueNode v = getTypedObject(13);
		int spriteType = 0;
		if (currentToken == 44) {
			expectToken(44);
			spriteType = toInt(parseAdditive());
		}
		expectToken(41);
		if (isStopped()) return null;

		// Tag 13 values hold a Tileset and tag 15 values hold a Sprite2, matching the casts in
		// every sprite command below.
		Sprite2 sprite = new Sprite2((Tileset) v.value);
		sprite.type = spriteType;
		// Frames are 1-based, so a new sprite starts on the first tile. The radius is half the
		// width, so a 64-wide frame gives 32.
		sprite.setFrame(1);
		sprite.radius = sprite.getWidth() / 2.0F;
		return new ValueNode(15, sprite);
	}

	private ValueNode cloneSprite() {
		expectToken(50032);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return null;

		Sprite2 sprite = (Sprite2) v.value;
		return new ValueNode(15, sprite.copy());
	}

	/**
	 * The graphics check runs before any token is read, so on that error the statement's arguments
	 * are left unparsed. -4 is returned only after setErrorCode; -2 otherwise.
	 */
	private int addSprite() {
		String errMsg = null;
		int errCode;
		if (!isGraphicsOn()) {
			errCode = R.string.ERR_GEN_GAMEENGINENOTON;
		} else {
			expectToken(10191);
			ValueNode v = getTypedObject(15);
			expectToken(44);
			int layer = toInt(parseAdditive());
			// Valid layers are 0 through layerCount - 1.
			if (layer < 0 || layer >= GameEngine.layerCount) {
				errCode = R.string.ERR_GEN_INVALIDLAYER;
			} else if (isStopped()) {
				return -2;
			} else {
				Sprite2 sprite = (Sprite2) v.value;
				// A false result is reported as too many sprites.
				if (gameEngine.addSpriteToLayer(sprite, layer)) {
					return -2;
				}
				errCode = R.string.ERR_GEN_TOOMANYSPRITES;
			}
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int addSpriteFront() {
		String errMsg = null;
		int errCode;
		if (!isGraphicsOn()) {
			errCode = R.string.ERR_GEN_GAMEENGINENOTON;
		} else {
			expectToken(10256);
			ValueNode v = getTypedObject(15);
			expectToken(44);
			int layer = toInt(parseAdditive());
			if (layer < 0 || layer >= GameEngine.layerCount) {
				errCode = R.string.ERR_GEN_INVALIDLAYER;
			} else if (isStopped()) {
				return -2;
			} else {
				Sprite2 sprite = (Sprite2) v.value;
				if (gameEngine.moveToLayer(sprite, layer)) {
					return -2;
				}
				errCode = R.string.ERR_GEN_TOOMANYSPRITES;
			}
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int addSpriteBack() {
		String errMsg = null;
		int errCode;
		if (!isGraphicsOn()) {
			errCode = R.string.ERR_GEN_GAMEENGINENOTON;
		} else {
			expectToken(10257);
			ValueNode v = getTypedObject(15);
			expectToken(44);
			int layer = toInt(parseAdditive());
			if (layer < 0 || layer >= GameEngine.layerCount) {
				errCode = R.string.ERR_GEN_INVALIDLAYER;
			} else if (isStopped()) {
				return -2;
			} else {
				Sprite2 sprite = (Sprite2) v.value;
				if (gameEngine.attachToLayer(sprite, layer)) {
					return -2;
				}
				errCode = R.string.ERR_GEN_TOOMANYSPRITES;
			}
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int addSpriteTop() {
		String errMsg = null;
		int errCode;
		if (!isGraphicsOn()) {
			errCode = R.string.ERR_GEN_GAMEENGINENOTON;
		} else {
			expectToken(10258);
			ValueNode v = getTypedObject(15);
			expectToken(44);
			int layer = toInt(parseAdditive());
			if (layer < 0 || layer >= GameEngine.layerCount) {
				errCode = R.string.ERR_GEN_INVALIDLAYER;
			} else if (isStopped()) {
				return -2;
			} else {
				Sprite2 sprite = (Sprite2) v.value;
				if (gameEngine.relocateToLayer(sprite, layer)) {
					return -2;
				}
				errCode = R.string.ERR_GEN_TOOMANYSPRITES;
			}
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int setSpriteLayer() {
		expectToken(10192);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		int layer = toInt(parseAdditive());
		// The argument is parsed before the stop check so the whole statement is consumed, while
		// the sprite changes only when not stopped.
		if (!isStopped()) {
			((Sprite2) v.value).type = layer;
		}
		return -2;
	}

	private int setSpriteTile() {
		expectToken(10193);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		int tileIndex = toInt(parseAdditive());
		if (!isStopped()) {
			Sprite2 sprite = (Sprite2) v.value;
			// Tile indexes run from 1 to tileCount inclusive. 0 and negative values are rejected.
			if (tileIndex <= 0 || tileIndex > sprite.tileset.tileCount()) {
				setErrorCode(R.string.ERR_GEN_TILEINDEXRANGE, (String) null);
				return -4;
			}
			sprite.setFrame(tileIndex);
		}
		return -2;
	}

	private int setSpriteRed() {
		expectToken(10194);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float red = (float) parseAdditive();
		String errMsg = null;
		int errCode;
		// Colour channels are taken as percentages from 0 to 100 and stored as fractions, so 50
		// becomes 0.5.
		if (red < 0.0d || red > 100.0d) {
			errCode = R.string.ERR_GEN_INVALIDCOLORVALUE;
		} else if (isStopped()) {
			return -2;
		} else {
			((Sprite2) v.value).red = red / 100.0F;
			return -2;
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int setSpriteGreen() {
		expectToken(10195);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float green = (float) parseAdditive();
		String errMsg = null;
		int errCode;
		if (green < 0.0d || green > 100.0d) {
			errCode = R.string.ERR_GEN_INVALIDCOLORVALUE;
		} else if (isStopped()) {
			return -2;
		} else {
			((Sprite2) v.value).green = green / 100.0F;
			return -2;
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int setSpriteBlue() {
		expectToken(10196);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float blue = (float) parseAdditive();
		String errMsg = null;
		int errCode;
		if (blue < 0.0d || blue > 100.0d) {
			errCode = R.string.ERR_GEN_INVALIDCOLORVALUE;
		} else if (isStopped()) {
			return -2;
		} else {
			((Sprite2) v.value).blue = blue / 100.0F;
			return -2;
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int setSpriteAlpha2() {
		expectToken(10197);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float alpha = (float) parseAdditive();
		String msg = null;
		int code;
		if (alpha < 0.0d || alpha > 100.0d) {
			code = R.string.ERR_GEN_INVALIDCOLORVALUE;
		} else if (isStopped()) {
			return -2;
		} else {
			((Sprite2) v.value).alpha = 0.01f * alpha;
			return -2;
		}
		setErrorCode(code, msg);
		return -4;
	}

	private int setSpriteColor2() {
		expectToken(10198);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float red = (float) parseAdditive();
		// Each channel is checked as soon as it is parsed. A bad red returns before green and blue
		// are read.
		if (red < 0.0d || red > 100.0d) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		expectToken(44);
		float green = (float) parseAdditive();
		if (green < 0.0d || green > 100.0d) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		expectToken(44);
		float blue = (float) parseAdditive();
		String errMsg = null;
		int errCode;
		if (blue < 0.0d || blue > 100.0d) {
			errCode = R.string.ERR_GEN_INVALIDCOLORVALUE;
		} else if (isStopped()) {
			return -2;
		} else {
			Sprite2 sprite = (Sprite2) v.value;
			// The three channels are written before the optional alpha is read. A bad alpha still
			// leaves the new colour on the sprite, and it reports a different error code from the
			// colour channels.
			sprite.red = 0.01f * red;
			sprite.green = 0.01f * green;
			sprite.blue = 0.01f * blue;
			// Alpha is read only when token 44 follows blue.
			if (currentToken != 44) {
				return -2;
			}
			expectToken(44);
			float alpha = (float) parseAdditive();
			if (alpha < 0.0d || alpha > 100.0d) {
				errCode = R.string.ERR_GEN_INVALIDALPHAVALUE;
			} else if (isStopped()) {
				return -2;
			} else {
				sprite.alpha = 0.01f * alpha;
				return -2;
			}
		}
		setErrorCode(errCode, errMsg);
		return -4;
	}

	private int moveSprite() {
		expectToken(10199);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float speed = (float) parseAdditive();
		if (!isStopped()) {
			Sprite2 sprite = (Sprite2) v.value;
			// With a second value, the sprite turns to its current angle plus the first value. The
			// second value is scaled by 0.001, so 500 becomes 0.5. Without it, rotate is called
			// with the first value.
			if (currentToken == 44) {
				expectToken(44);
				sprite.turnTo(sprite.angle + speed, 0.001f * ((float) parseAdditive()));
				return -2;
			}
			sprite.rotate(speed);
		}
		return -2;
	}

	private int setSpritePosition2() {
		expectToken(10200);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float angle = (float) parseAdditive();
		if (!isStopped()) {
			Sprite2 sprite = (Sprite2) v.value;
			// As in moveSprite, a second value switches to turnTo with its argument scaled by
			// 0.001. Here the first value is an absolute angle, not an offset.
			if (currentToken == 44) {
				expectToken(44);
				sprite.turnTo(angle, 0.001f * ((float) parseAdditive()));
				return -2;
			}
			sprite.setAngle(angle);
		}
		return -2;
	}

	private int setSpriteSize2() {
		expectToken(10201);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float halfWidth = (float) parseAdditive();
		expectToken(44);
		float halfHeight = (float) parseAdditive();
		if (!isStopped()) {
			com.velritix.basiccore.engine.Sprite sprite = (Sprite2) v.value;
			sprite.halfWidth = halfWidth;
			sprite.halfWidth = halfHeight;
		}
		return -2;
	}

	private int setSpriteRotation2() {
		expectToken(10202);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		if (isStopped()) return -4;
		// Token 1022 in place of a number stops any running angle tween instead of starting one.
		if (currentToken == 1022) {
			expectToken(1022);
			((Sprite2) v.value).stopAngleTween();
			return -2;
		}
		float speed = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).spinToward(speed);
		}
		return -2;
	}

	private int setSpriteScale2() {
		expectToken(10203);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float scaleX = (float) parseAdditive();
		expectToken(44);
		float scaleY = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).setScale(scaleX, scaleY);
		}
		return -2;
	}

	private int setSpriteScaleX() {
		expectToken(10204);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float scaleX = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).setScaleX(scaleX);
		}
		return -2;
	}

	private int setSpriteScaleY() {
		expectToken(10205);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		float scaleY = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).setScaleY(scaleY);
		}
		return -2;
	}

	private int setSpriteClip() {
		expectToken(10311);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		// toInt is applied to each border before it is widened back to float for setLimits.
		int leftBorder = toInt(parseAdditive());
		expectToken(44);
		int rightBorder = toInt(parseAdditive());
		expectToken(44);
		int topBorder = toInt(parseAdditive());
		expectToken(44);
		int bottomBorder = toInt(parseAdditive());
		expectToken(44);
		int wrapType = toInt(parseAdditive());
		if (isStopped()) return -4;
		((Sprite2) v.value).setLimits((float) leftBorder, (float) rightBorder, (float) topBorder, (float) bottomBorder, wrapType);
		return -2;
	}

	private double getSpriteX2() {
		expectToken(20265);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).limitLeft;
	}

	private double getSpriteY2() {
		expectToken(20266);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).limitRight;
	}

	// Maps a screen value to the program's coordinate scale.
	private static double applyScale(double val) {
		// The relative scale takes priority over the camera check. With cameraBusy, deviceWidth
		// 1080 and requestedWidth 720, a value of 540 maps to 360.
		if (useRelativeScale) {
			return val / ((double) GraphicsView.getRelScaleX());
		}
		if (cameraBusy) {
			return (val / ((double) GameEngine.deviceWidth)) * ((double) GameEngine.requestedWidth);
		}
		return val;
	}

	private static boolean isBlankChar(char c) {
		// Space and every control character count as blank. With allowUnicode set, every character
		// above '~' counts as blank too.
		return c <= ' ' || (allowUnicode && c > '~');
	}

	/**
	 * Hands the value to the waiting input at most once. Clearing pendingInput makes a second call
	 * return false until a new input is pending.
	 */
	private static boolean deliverInput(String value) {
		if (pendingInput == null) {
			return false;
		}
		pendingInput.setCurrentString(value);
		pendingInput = null;
		return true;
	}

	private int setSpriteTimerA() {
		expectToken(10322);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
		long energy = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).setEnergy(energy);
		}
		return -2;
	}

	private int setSpriteTimerB() {
		expectToken(10323);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		long energyDelta = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) v.value).addEnergy(energyDelta);
		}
		return -2;
	}

	private int setSpriteVisible2() {
		expectToken(10324);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		// Token 1022 turns the shadow off and token 10012 turns it on. Any other token records
		// ERR_GEN_ONOFF.
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) v.value).shadowed = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				Sprite2 sprite = (Sprite2) v.value;
				sprite.shadowed = true;
				// The shadow size is read only when token 44 follows the on token. Without it, the
				// previous shadowSize stays.
				if (currentToken == 44) {
					expectToken(44);
					float shadowSize = (float) parseAdditive();
					if (!isStopped()) {
						sprite.shadowSize = shadowSize;
					}
				}
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setSpriteEnabled() {
		expectToken(10325);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) v.value).flashing = false;
			}
		}
		else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) v.value).flashing = true;
			}
		}
		else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setSpriteFlag() {
		expectToken(10326);
		ValueNode v = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (isStopped()) return -2;
			((Sprite2) v.value).showsPoints = false;
			return -2;
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (isStopped()) return -2;
			((Sprite2) v.value).showsPoints = true;
			return -2;
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
			return -2;
		}
	}

	private int addFont() {
		expectToken(10327);
		// Tag 16 values hold a BitmapFont.
		ValueNode v = getTypedObject(16);
		if (!isStopped()) {
			GameEngine.setFont((BitmapFont) v.value);
		}
		return -2;
	}

	private ValueNode createFont() {
		int cellsPerRow;
		int cellWidth;
		expectToken(50031);
		expectToken(40);
		// The file path is built from rootDir and currentDir before the optional arguments are
		// read.
		String filename = rootDir + "/" + currentDir + "/" + readStringExpr();

		String errMsg;
		String characters = BitmapFont.defaultCharset();
		int cellWidth2;
		// Arguments are positional. A charset can only be given after both the cell width and the
		// cells per row. The defaults are 10 cells per row and a 32-pixel cell.
		if (currentToken == 44) {
			expectToken(44);
			int cellWidth3 = toInt(parseAdditive());
			if (currentToken == 44) {
				expectToken(44);
				cellsPerRow = toInt(parseAdditive());
				cellWidth = cellWidth3;
				cellWidth2 = 1;
				if (currentToken == 44) {
					expectToken(44);
					characters = readStringExpr();
				}
			} else {
				cellsPerRow = 10;
				cellWidth = cellWidth3;
				cellWidth2 = 1;
			}
		} else {
			cellsPerRow = 10;
			cellWidth = 32;
			cellWidth2 = 1;
		}

		expectToken(41);
		if (isStopped()) return null;

		int errCode;
		// The file check comes first, and it is the only error that passes a message, the
		// filename.
		if (!PathHelper.fileExists(filename)) {
			errCode = R.string.ERR_GEN_FONTFILENOTFOUND;
			errMsg = filename;
		}
		else if (cellWidth < 4) {
			errCode = R.string.ERR_GEN_BADCHARSIZE;
			errMsg = null;
		}
		else if (cellsPerRow <= 0 || cellsPerRow * cellWidth > 2048) {
			errCode = R.string.ERR_GEN_BADCHARSPERROW;
			errMsg = null;
		}
		else if (characters.length() <= 0) {
			errCode = R.string.ERR_GEN_CHARSETBLANK;
			errMsg = null;
		}
		else if (characters.length() / cellsPerRow * cellWidth > 2048) {
			errCode = R.string.ERR_GEN_FONTTOOBIG;
			errMsg = null;
		}
		else {
			BitmapFont font = new BitmapFont(filename, cellWidth, cellWidth2, cellsPerRow, characters);
			// A null bitmap is reported as a memory error.
			if (font.getBitmap() != null) {
				return new ValueNode(16, font);
			}
			errCode = R.string.ERR_GEN_FONTMEMORY;
			errMsg = null;
		}
		setErrorCode(errCode, errMsg);
		return null;
	}

	private double getSpriteScaleX() {
		expectToken(20269);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).mass;
	}

	private double getSpriteRotation() {
		expectToken(20270);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).maxHealth;
	}

	private double getSpriteOriginX() {
		expectToken(20271);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).health;
	}

	private double getSpriteWidth() {
		expectToken(20272);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).energy;
	}

	private double getSpriteHeight() {
		expectToken(20273);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).energy;
	}

	private double isSpriteFlipped() {
		expectToken(20274);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return ((Sprite2) v.value).invulnerable ? 1.0d : 0.0d;
	}

	private double isSpriteEnabled() {
		expectToken(20275);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return ((Sprite2) v.value).invulnerable ? 1.0d : 0.0d;
	}

	private double getScreenWidth2() {
		// The graphics check comes before the name and parentheses are read, so they stay
		// unconsumed on that error.
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return 0.0d;
		}
		expectToken(20197);
		expectToken(40);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return GameEngine.getScreenWidth();
	}

	private double getScreenHeight2() {
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return 0.0d;
		}
		expectToken(20198);
		expectToken(40);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) GameEngine.getScreenHeight();
	}

	private double getSpriteLayer() {
		expectToken(20143);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).type;
	}

	private double getSpriteTile() {
		expectToken(20144);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).getFrame();
	}

	private double getSpriteDepth() {
		expectToken(20145);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return (double) ((Sprite2) v.value).group;
	}

	private double getSpriteRed() {
		expectToken(20146);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		// Colours are stored as fractions and returned as percentages, so 0.25 reads back as 25.
		return 100.0d * ((double) ((Sprite2) v.value).red);
	}

	private double getSpriteGreen() {
		expectToken(20147);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return 100.0d * ((double) ((Sprite2) v.value).green);
	}

	private double getSpriteBlue() {
		expectToken(20148);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return 100.0d * ((double) ((Sprite2) v.value).blue);
	}

	private double getSpriteAlpha() {
		expectToken(20149);
		expectToken(40);
		ValueNode v = getTypedObject(15);
		expectToken(41);
		if (isStopped()) return 0.0d;
		return 100.0d * ((double) ((Sprite2) v.value).alpha);
	}
}
