package com.velritix.basiccore;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.AltBitmapFont;
import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Image;
import com.velritix.basiccore.engine.TextBlock;
import com.velritix.basiccore.sprite.GroupSprite;
import com.velritix.basiccore.sprite.Sprite;
import java.util.ArrayList;
import java.util.Random;

/**
 * Activity that also runs the interpreter's game-engine text, sprite and font commands. Each
 * handler reads its arguments through expectToken and the parse helpers, and it checks isStopped()
 * before using any parsed object. Statement handlers return -2 to carry on and -4 after most
 * reported errors.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	public static Random random;
	private static String savedText;
	private static String pendingText;
	private static String lastText = null;
	static VarRef pendingVariable = null;
	private static String baseDir = "";
	private static String projectDir = "";
	/**
	 * Interpreter state is static, so every instance of this Activity shares one token cursor and
	 * one line counter.
	 */
	private static int currentLine = 0;
	private static int currentToken = 0;
	/**
	 * Angles are in radians unless the program switches modes. fromRadians reads this flag.
	 */
	private static boolean radiansMode = true;
	static boolean active = false;
	/**
	 * Opaque gray: all three channels are 180 out of 255.
	 */
	private static final int LIGHT_GRAY = Color.argb(255, 180, 180, 180);
	private GameEngine gameEngine;
	
	/**
	 * Returns child i of a group sprite as a sprite value of type 18. An empty slot reports
	 * ERR_GEN_NOTPARALLAXLAYER, and every error path returns null.
	 */
	private ValueNode getParallaxLayer() {
		int i;
		
		Run.expectToken(50030);
		
		Run.expectToken(40); // (
		
		ValueNode value = getTypedObject(18);
		
		Run.expectToken(44); // ,
		
		i = toInt(parseAdditive());
		
		Run.expectToken(41); // )

		// All tokens are consumed first. The group is cast only when no error has stopped the
		// program.
		if (!isStopped()) {
		
			if (i < 0 || i >= GameEngine.layerCount) {
				setErrorCode(R.string.ERR_GEN_BACKGROUNDBADLAYER, (String) null);
			} else {
				Sprite sprite;
				GroupSprite group;
			
				group = ((GroupSprite) value.value);
				
				if (i < 0 || i >= GameEngine.layerCount) {
					sprite = null;
				} else {
					sprite = group.children[i];
				}
				if (sprite != null) {
					return new ValueNode(18, sprite);
				}
				setErrorCode(R.string.ERR_GEN_NOTPARALLAXLAYER, (String) null);
			}
		}
		
		return null;
	}			

	/**
	 * Color arguments are percentages from 0 to 100, scaled by 0.01, so 50 becomes 0.5f. With a
	 * fifth argument the color goes to that sprite; otherwise it becomes the engine clear color.
	 */
	private int setTintColor() {
		float r, g, b, a;
		ValueNode value;
		
		Run.expectToken(10188);
		// This check runs after the keyword is consumed but before any argument. On failure, the
		// arguments stay unread.
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		
		r = (float) parseAdditive();
		if (r < 0 || r > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
			
		Run.expectToken(44); // ,
		
		g = (float) parseAdditive();
		if (g < 0 || g > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		Run.expectToken(44); // ,
		
		b = (float) parseAdditive();
		if (b < 0 || b > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		                                 
		// Alpha defaults to 100, which becomes 1.0f when the fourth argument is left out.
		a = 100;

		if (currentToken == 44) {
			
			Run.expectToken(44); // ,
			
			// alpha
			a = (float) parseAdditive();
			if (a < 0 || a > 100) {
				setErrorCode(R.string.ERR_GEN_INVALIDALPHAVALUE, (String) null);
				return -4;
			}
			
			if (currentToken == 44) {
				Run.expectToken(44); // ,
			
				value = getTypedObject(18);
				if (isStopped()) {
					return -4;
				}
				Sprite sprite = (Sprite) value.value;
				
				sprite.setColor(r * 0.01f, g * 0.01f, b * 0.01f, a * 0.01f);
				return -2;
			}
		}
		if (isStopped()) {
			return -4;
		}
		gameEngine.setClearColor(r * 0.01f, g * 0.01f, b * 0.01f, a * 0.01f);
		return -2;
	}	
	
	/**
	 * Writes only the red component (sprite colorR or engine clearR). The other channels stay as
	 * they are.
	 */
	private int setBrightness() {
		float r;
		ValueNode value;
		
		Run.expectToken(10297);
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		r = (float) parseAdditive();
		if (r < 0 || r > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		if (currentToken == 44) {
			Run.expectToken(44); // ,
			
			value = getTypedObject(18);
			if (isStopped()) {
				return -4;
			}
			Sprite sprite = (Sprite) value.value;
			
			sprite.colorR = r * 0.01f;
			return -2;
		}
		
		if (isStopped()) {
			return -4;
		}
		gameEngine.clearR = r * 0.01f;
		return -2;
	}			
	
	/**
	 * Writes only the green component (sprite colorG or engine clearG).
	 */
	private int setContrast() {
		float r;
		ValueNode value;
		
		Run.expectToken(10298);
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		r = (float) parseAdditive();
		if (r < 0 || r > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		if (currentToken == 44) {
			Run.expectToken(44); // ,
			
			value = getTypedObject(18);
			if (isStopped()) {
				return -4;
			}
			Sprite sprite = (Sprite) value.value;
			
			sprite.colorG = r * 0.01f;
			return -2;
		}
		
		if (isStopped()) {
			return -4;
		}
		gameEngine.clearG = r * 0.01f;
		
		return -2;
	}
	
	/**
	 * Every argument is optional, but only in order: a later one needs all earlier ones. The
	 * defaults are limit 1, c 32, priority 10, the default charset and alt false.
	 */
	private ValueNode createFont2() {
		int priority = 10;
		int c = 32;
		int limit = 1;
		boolean alt = false;
		BitmapFont font;
		String charset;
		
		Run.expectToken(50024);
		
		Run.expectToken(40); // (
			
		charset = BitmapFont.defaultCharset();				
		
		if (currentToken != 41) { // )
		
			limit = toInt(parseAdditive());
			
			if (currentToken == 44) { // ,
			
				Run.expectToken(44); // ,			
			
				c = toInt(parseAdditive());
			
				if (currentToken == 44) { // ,
				
					Run.expectToken(44); // ,	
	
					priority = toInt(parseAdditive());
	
					if (currentToken == 44) { // ,
					
						Run.expectToken(44); // ,
						
						charset = readStringExpr();
						
						if (currentToken == 44) { // ,
						
							Run.expectToken(44); // ,
							
							alt = parseBoolean() != 0.0;
						}
					}
				}
			}
		}
		
		Run.expectToken(41); // )
		
		if (isStopped()) return null;			
		
		if (alt)
			font = new AltBitmapFont(null, c, limit, priority, charset);
		else
			font = new BitmapFont(null, c, limit, priority, charset);
		
		// A null bitmap from decodeBitmap is reported as out of font memory.
		if (font.decodeBitmap() == null) {
			setErrorCode(R.string.ERR_GEN_FONTMEMORY, (String) null);
			return null;
		}
		
		return new ValueNode(16, font);
	}	
	
	private ValueNode getImageData() {
		ValueNode value;
		Image image;
		
		Run.expectToken(50026);
		Run.expectToken(40); // (
		
		// Type 0 is passed here, and the allowed types are checked right after. Both types 13 and
		// 16 are then cast to Image, so objects of either type must be Images.
		value = getTypedObject(0);
		if (value.type != 13 && value.type != 16) {
			setErrorCode(R.string.ERR_WRONGOBJECT, (String) null);
			return null;
		}
			
		Run.expectToken(41); // )

		if (isStopped()) return null;
		
		image = (Image) value.value;
		return new ValueNode(2, image.decodeBitmap());
	}	
	
	private ValueNode createText() {
	    String s;
	    float x, y, width;
	    int align;
	    TextBlock text;
	    BitmapFont font;
	    ValueNode fontValue;
				
		Run.expectToken(50027);
		
		Run.expectToken(40); // (

		s = readStringExpr();
		
		Run.expectToken(44); // ,
		
		fontValue = getTypedObject(16);
		
		Run.expectToken(44); // ,

		x = (float) parseAdditive();
		
		Run.expectToken(44); // ,
		
		y = (float) parseAdditive();
		
		Run.expectToken(44); // ,

		width = (float) parseAdditive();
		
		Run.expectToken(44); // ,

		align = toInt(parseAdditive());
		
		Run.expectToken(41); // )

		if (isStopped()) return null;
		
		font = (BitmapFont) fontValue.value;
												
		// The maximum width must be at least the font size, and alignment must be -1, 0 or 1.
		if (width < font.size) {
			setErrorCode(R.string.ERR_GEN_TEXTMAXWIDTH, (String) null);
			return null;
		}
		
		if (align < -1 || align > 1) {
			setErrorCode(R.string.ERR_GEN_TEXTALIGN, (String) null);
			return null;
		}
		
		text = new TextBlock(s, font, x, y, width, align);
		
		return new ValueNode(17, text);
	}
	
	/**
	 * The engine check runs before the keyword token is consumed. On error the parser is still at
	 * the keyword.
	 */
	private int addTextToLayer() {
		ValueNode text;
		int layer;
		TextBlock objText;
		
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		
		Run.expectToken(10272);
		
		text = getTypedObject(17);
		
		Run.expectToken(44); // ,
		
		layer = toInt(parseAdditive());
		
		// Layers run from 0 to GameEngine.layerCount - 1. A false result from addToLayer means the
		// layer has no room for more text.
		if (layer < 0 || layer >= GameEngine.layerCount) {
			setErrorCode(R.string.ERR_GEN_INVALIDLAYER, (String) null);
			return -4;		
		}

		if (!isStopped()) {
			objText = (TextBlock) text.value;
			if (!gameEngine.addToLayer(objText, layer)) {
				setErrorCode(R.string.ERR_GEN_TOOMANYTEXT, (String) null);
				return -4;
			}
		}
		return -2;
	}	
	
	private int showText() {
		ValueNode text;
		
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		
		Run.expectToken(10273);
		
		text = getTypedObject(17);

		if (!isStopped()) {
			((TextBlock) text.value).disabled = true;
		}
		
		return -2;
	}
	
	
	private int setText2() {
		ValueNode text;
		String s;
			
		if (!isGraphicsOn()) {
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
			return -4;
		}
		
		Run.expectToken(10274);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,
		
		s = readStringExpr();
		
		if (!isStopped()) {
			((TextBlock) text.value).setText(s);
		}
		
		return -2;
	}	

	
	private int setTextVisible() {
		ValueNode text;
			
		Run.expectToken(10275);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,
	
		boolean visible;
	
		// Only OFF (1022) or ON (10012) is accepted. Any other token is reported as an error.
		switch (currentToken) {
		
		case 1022:
			Run.expectToken(1022); // OFF
			if (isStopped()) return -2;
			visible = false;
			break;
			
		case 10012:
			Run.expectToken(10012); // ON
			if (isStopped()) return -2;
			visible = true;
			break;	
			
		default:
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
			return -2;
		}			
			
		((TextBlock) text.value).setVisible(visible);
		
		return -2;
	}	
	
	
	private int setTextRotation() {
		ValueNode text;
		float rotation;
	
		Run.expectToken(10276);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		rotation = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).setPosX(rotation);
		}
		
		return -2;
	}	
	
	
	private int setTextScale() {
		ValueNode text;
		float scale;
		
		Run.expectToken(10277);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		scale = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).setPosY(scale);
		}
		
		return -2;
	}

	
	private int setTextPosition() {
		ValueNode text;
		float x, y;
		
		Run.expectToken(10278);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		x = (float) parseAdditive();
		
		Run.expectToken(44); // ,

		y = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).setPos(x, y);
		}
		
		return -2;
	}	
	
	private int setTextColor2() {
		ValueNode text;
		float r, g, b;
		float a;
		TextBlock textBlock;
			
		Run.expectToken(10279);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		r = (float) parseAdditive();
		
		if (r < 0 || r > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		Run.expectToken(44); // ,
		
		g = (float) parseAdditive();
		
		if (g < 0 || g > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		Run.expectToken(44); // ,

		b = (float) parseAdditive();
		
		if (b < 0 || b > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDCOLORVALUE, (String) null);
			return -4;
		}
		
		// Red, green and blue are applied before the optional alpha is parsed. If the alpha is out
		// of range, the new RGB stays in place and ERR_GEN_INVALIDALPHAVALUE is reported.
		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			
			textBlock.setColorR(r * 0.01f);
			textBlock.setColorG(g * 0.01f);
			textBlock.setColorB(b * 0.01f);
		} else {
			return -2;
		}
		
		// Without a fourth argument, the existing alpha is kept.
		if (currentToken != 44) return -2; // ,
		
		Run.expectToken(44); // ,
		
		a = (float) parseAdditive();
		
		if (a < 0 || a > 100) {
			setErrorCode(R.string.ERR_GEN_INVALIDALPHAVALUE, (String) null);
			return -4;
		}
		
		if (!isStopped()) {
			textBlock.setAlpha(a * 0.01f);
		}
		
		return -2;
	}
	
	private int setTextLetterSpacing() {
		ValueNode text;
		float spacing;
		
		Run.expectToken(10280);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		spacing = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).setScale(spacing);
		}
		
		return -2;
	}
	
	private int moveText() {
		ValueNode text;
		float rotate, duration;
		TextBlock textBlock;
		
		Run.expectToken(10282);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		rotate = (float) parseAdditive();
		
		if (isStopped()) return -2;
		
		textBlock = ((TextBlock) text.value);

		// With a duration (in ms, so 500 becomes 0.5 s) the text animates toward current rotation
		// plus the given amount. Without one, rotateBy applies the change at once.
		if (currentToken == 44) {
		
			Run.expectToken(44); // ,

			// milliseconds to seconds
			duration = (float) parseAdditive() * 0.001F;
			textBlock.rotateTo(textBlock.rotation + rotate, duration);
		} else {
			textBlock.rotateBy(rotate);
		}
		
		return -2;
	}	
	
	private int moveTextVertically() {
		ValueNode text;
		float y, duration;
		TextBlock textBlock;
		
		Run.expectToken(10281);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,

		y = (float) parseAdditive();
		
		if (isStopped()) return -2;
		
		textBlock = ((TextBlock) text.value);

		// Here the target is absolute: rotateTo(y) over the duration, or setRotation(y) at once.
		if (currentToken == 44) {
		
			Run.expectToken(44); // ,

			duration = (float) parseAdditive() * 0.001F;
			textBlock.rotateTo(y, duration);
		} else {
			textBlock.setRotation(y);
		}
		
		return -2;
	}
	
	private int setTextTransition() {
		ValueNode text;
		float speed;
		int rep;
		
		Run.expectToken(10287);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,
		
		if (isStopped()) return -4;
		
		// OFF stops the pulse. Otherwise speed is required, and the repeat count defaults to 0.
		if (currentToken == 1022) { // OFF
       		Run.expectToken(1022); // OFF
       		
       		((TextBlock) text.value).stopPulse();
       		return -2;
		}

		speed = (float) parseAdditive();
		
		rep = 0;
		
		if (currentToken == 44) {
			Run.expectToken(44); // ,
			
			rep = toInt(parseAdditive());
		}
		
		if (!isStopped()) {
			((TextBlock) text.value).startPulse(speed, rep);
		}
		
		return -2;
	}	
	
	private int setTextTransform() {
		ValueNode text;
		float r, g, b, a, t;
		
		Run.expectToken(10285);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,
		
		// OFF is recognised only while no error is pending. After an error, parsing falls through
		// to the numeric arguments.
		if (currentToken == 1022 && !isStopped()) { // OFF
       		Run.expectToken(1022); // OFF
       		
       		((TextBlock) text.value).stopColorFade();
       		return -2;
		}
	
		r = (float) parseAdditive();

		Run.expectToken(44); // ,
		
		g = (float) parseAdditive();

		Run.expectToken(44); // ,
		
		b = (float) parseAdditive();

		Run.expectToken(44); // ,
		
		a = (float) parseAdditive();

		Run.expectToken(44); // ,

		// The last argument is in milliseconds. Colors are percentages, so 100 becomes 1.0f and
		// 2000 ms becomes 2.0 s.
		t = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).fadeColor(r * 0.01f, g * 0.01f, b * 0.01f, a * 0.01f, t * 0.001F);
		}
		
		return -2;
	}
	
	private int setTextScroll() {
		ValueNode text;
		float speed;
		float duration;
		
		Run.expectToken(10286);
		
		text = getTypedObject(17);

		Run.expectToken(44); // ,
		
		if (currentToken == 1022 && !isStopped()) { // OFF
       		Run.expectToken(1022); // OFF
       		
       		((TextBlock) text.value).stopScale();
       		return -2;
		}
		
		speed = (float) parseAdditive();
		
		Run.expectToken(44); // ,

		// Milliseconds are converted to seconds before startScale.
		duration = (float) parseAdditive();
		
		if (!isStopped()) {
			((TextBlock) text.value).startScale(speed, duration * 0.001F);
		}
		
		return -2;
	}	
	
	private double getTextX() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20212);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		// Returns 0 when an error has stopped the program. The getters below follow the same rule.
		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = textBlock.posX;
		}
		return ret;
	}	

	private double getTextY() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20213);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = textBlock.posY;
		}
		return ret;
	}	

	private double getTextWidth2() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20214);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			// The measured width is capped at the block's maxWidth, so a 300-wide string in a 200
			// block returns 200.
			ret = Math.min(textBlock.measureText(textBlock.text), textBlock.maxWidth);
		}
		return ret;
	}	
	
	private double getTextHeight2() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20215);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = textBlock.blockHeight();
		}
		return ret;
	}	
	
	private double getTextLength() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20216);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = textBlock.lineHeight();
		}
		return ret;
	}	

	private double getTextRotation() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20217);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = textBlock.scale;
		}
		return ret;
	}	
	
	private double getTextRed() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20218);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			// Stored colors are fractions from 0 to 1 and are reported as percentages: 0.5f
			// returns 50.
			ret = 100.0 * textBlock.colorR;
		}
		return ret;
	}	

	private double getTextGreen() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20219);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = 100.0 * textBlock.colorG;
		}
		return ret;
	}	

	private double getTextBlue() {
		ValueNode text;
		TextBlock textBlock;
		double ret = 0;
		
		Run.expectToken(20220);
		Run.expectToken(40); // (
		
		text = getTypedObject(17);

		Run.expectToken(41); // )

		if (!isStopped()) {
			textBlock = (TextBlock) text.value;
			ret = 100.0 * textBlock.colorB;
		}		
		return ret;
	}	

	// Converts an angle in radians to the unit currently selected by the program.
	private static double fromRadians(double angle) {
		if (radiansMode) {
			return angle;
		}
		return Math.toDegrees(angle);
	}

	// Turns a comma separated list of file names into file URIs inside the project folder.
	private static ArrayList<Uri> parseFileUris(String names) {
		ArrayList<Uri> list = new ArrayList<>();
		// An empty string gives an empty list. Names that fail to resolve are left out, so the
		// list can be shorter than the field count.
		if (names.length() <= 0) {
			return list;
		}
		int count = StringFields.countFields(names, ',');
		for (int i = 0; i < count; i++) {
			try {
				list.add(Uri.parse("file://"
						+ FilePaths.normalize(baseDir + "/" + projectDir + "/" + StringFields.getField(names, i, ','))));
			} catch (Exception e) {
				// entries that cannot be resolved are skipped
			}
		}
		return list;
	}

	// Skips tokens until endToken, stepping over nested parentheses, strings, numbers and variables.
	private void skipUntil(int endToken) {
		while (true) {
			int token = currentToken;
			if (token == endToken || token == 10001) {
				return;
			}
			if (token != 34) {
				if (token != 40) {
					// Token 999 advances currentLine, so line numbers stay in step while tokens
					// are skipped.
					if (token != 999) {
						switch (token) {
							case 1001:
								{
									// After readNumber, the shared nextToken below advances once
									// more.
									readNumber();
									break;
								}
							case 1002:
							case 1003:
							case 1004:
							case 1005:
							case 1006:
							case 1007:
								{
									// parseVariable consumes the variable's tokens itself, so the
									// loop continues without another nextToken.
									parseVariable(new VarRef(), true);
									continue;
								}
							default:
								break;
						}
					} else {
						currentLine++;
					}
				} else {
					// Steps into the parentheses and skips to the matching 41 by recursion. The
					// nextToken below then passes the closing token.
					currentToken = nextToken();
					skipUntil(41);
					// The inner scan stopped at 10001, so the outer loop sees it and returns.
					if (currentToken == 10001) {
						continue;
					}
				}
				currentToken = nextToken();
				continue;
			}
			// Token 34 starts a string literal. readStringLiteral leaves the cursor for the next
			// check without an extra nextToken.
			readStringLiteral((StringBuilder) null);
		}
	}

	private int setSpriteMotion() {
		ValueNode value;
		float x, y;
		long time;
		
		Run.expectToken(10310);
		
		value = getTypedObject(18);

		Run.expectToken(44); // ,
		
		// OFF stops the motion. Otherwise x, y and a time in long form start a new motion.
		if (currentToken == 1022 && !isStopped()) { // OFF
			Run.expectToken(1022); // OFF
			
			((Sprite) value.value).stopMotion();
			return -2;
		}
		
		x = (float) parseAdditive();
		
		Run.expectToken(44); // ,
		
		y = (float) parseAdditive();
		
		Run.expectToken(44); // ,
		
		time = toLong(parseAdditive());
		
		if (!isStopped()) {
			((Sprite) value.value).startMotion(x, y, time);
		}
		
		return -2;
	}

	private int setSpriteAnimation() {
		ValueNode value;
		long time;
		
		Run.expectToken(10306);
		
		value = getTypedObject(18);

		Run.expectToken(44); // ,
		
		// OFF stops the animation. A numeric argument is taken as the time and converted to long.
		if (currentToken == 1022 && !isStopped()) { // OFF
			Run.expectToken(1022); // OFF
			
			((Sprite) value.value).stopAnimation();
			return -2;
		}
		
		time = toLong(parseAdditive());
		
		if (!isStopped()) {
			((Sprite) value.value).startAnimation(time);
		}
		
		return -2;
	}

	private double getSpriteFrame() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20253);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).currentFrame();
		}
		return ret;
	}

	private double getSpriteFrameCount() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20254);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).frameCount;
		}
		return ret;
	}

	private double getSpriteProgress() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20255);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).progress();
		}
		return ret;
	}

	private double getSpriteRemaining() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20256);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			// The result is the part not yet done: progress 0.25 gives 0.75.
			ret = 1.0F - ((Sprite) value.value).progress();
		}
		return ret;
	}

	private double isSpriteAnimating() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20257);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			// Booleans are returned as 1 or 0 for the program to test.
			ret = ((Sprite) value.value).isAnimating() ? 1 : 0;
		}
		return ret;
	}

	private double isSpriteMoving() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20258);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).isMoving() ? 1 : 0;
		}
		return ret;
	}

	private int setSpriteFlash() {
		ValueNode value;
		long time;
		
		Run.expectToken(10307);
		
		value = getTypedObject(18);

		Run.expectToken(44); // ,
		
		// OFF stops flashing. A number starts it, with that value as the time.
		if (currentToken == 1022 && !isStopped()) { // OFF
			Run.expectToken(1022); // OFF
			
			((Sprite) value.value).stopFlash();
			return -2;
		}
		
		time = toLong(parseAdditive());
		
		if (!isStopped()) {
			((Sprite) value.value).startFlash(time);
		}
		
		return -2;
	}

	private double getSpriteSpeed() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20259);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).speed();
		}
		return ret;
	}

	private double getSpriteAngle() {
		ValueNode value;
		double ret = 0;
		
		Run.expectToken(20260);
		Run.expectToken(40); // (
		
		value = getTypedObject(18);

		Run.expectToken(41); // )

		if (!isStopped()) {
			ret = ((Sprite) value.value).angle;
		}
		return ret;
	}

}
