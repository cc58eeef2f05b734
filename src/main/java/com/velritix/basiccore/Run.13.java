package com.velritix.basiccore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.AtlasManager;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Tileset;
import com.velritix.basiccore.engine.TilesetAtlas;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	public static Random random;
	private static String sourceText;
	private static String pendingText = null;
	/**
	 * This is the lookahead token. Optional trailing arguments are detected by testing it for ','
	 * before consuming anything.
	 */
	private static int currentToken = 0;

	/**
	 * Font size used for text and grid drawing.
	 */
	private static float textSize = 18.f;
	
	/**
	 * Font typeface used for text and grid drawing.
	 */
	private static Typeface textTypeface = Typeface.DEFAULT;
	
	/**
	 * Text alignment used for text drawing.
	 */
	private static int textGravity = 3;
	
	/**
	 * Color used for text and grid drawing.
	 */
	private static int textColor = whiteColor;

	/**
	 * Background color used for grid drawing.
	 */
	private static int backgroundColor = grayColor;

	/**
	 * Parses (width, height) and creates a texture atlas object.
	 */
	private ValueNode createAtlas() {

		// recupera dimensioni atlas
		expectToken(50020);
		expectToken('(');
		// Both sizes must be powers of two and within the screen limit checked below. For example,
		// 512 by 256 passes, while 300 fails.
		int width = toInt(parseAdditive());
		expectToken(',');
		int height = toInt(parseAdditive());
		expectToken(')');
		
		// Parse failures stop here, so they are never reported as an atlas error as well.
		if (isStopped())
			return (null);

		// check that the atlas size is a power of 2
		if (!GameEngine.isPowerOfTwo(width) || !GameEngine.isPowerOfTwo(height)){
			setErrorCode(R.string.ERR_GEN_TEXTUREATLASPARAMS, null);
			return (null);
		}
				
		// check that the atlas is within the size limit
		if (width > GameEngine.getScreenWidth() || height > GameEngine.getScreenWidth()){
			setErrorCode(R.string.ERR_GEN_TEXTUREATLASSIZE, null);
			return (null);
		}
		
		// allocate atlas object
		return (new ValueNode(14, new TilesetAtlas(width, height)));
	}
	
	/**
	 * Parses atlas, tileset, x, y and maps the tileset into the atlas at (x, y).
	 */
	private int mapTileset() {
		
		// get parameters
		expectToken(10189);
		// Type 14 is the tag that createAtlas gives to the objects it returns.
		ValueNode atlas_id = getTypedObject(14);
		expectToken(',');
		ValueNode tileset = getTypedObject(0);
		expectToken(',');
		int tileX = toInt(parseAdditive());
		expectToken(',');
		int tileY = toInt(parseAdditive());
		
		if (isStopped())
			return (-2);

		// check objects
		if(tileset.type2 != 13 && tileset.type2 != 16) {
			// Only objects whose type2 is 13 or 16 may be mapped. Any other object is refused.
			setErrorCode(R.string.ERR_WRONGOBJECT, null);
			return (-4);
		}
		
		// get objects
		TilesetAtlas atlas = (TilesetAtlas)atlas_id.value;
		Tileset tile = (Tileset)tileset.value;
		
		// check if tileset is already associated to an atlas
		if (tile.atlas != null){
			// A tileset can belong to only one atlas at a time. It has to be unmapped before it
			// can be mapped again.
			setErrorCode(R.string.ERR_GEN_TILESETALREADYMAPPED, null);
			return (-4);
		}
		
		// check that tileset fits within atlas bounds
		if (tile.width + tileX > atlas.width || tile.height + tileY > atlas.height){
			// The tileset plus its offset must fit inside the atlas. A 64-wide tileset at x 200 in
			// a 256-wide atlas needs 264, so it is refused.
			setErrorCode(R.string.ERR_GEN_TILESETTOOBIG, null);
			return (-4);
		}
		
		// associate tileset to altas
		atlas.addTileset(tile, tileX, tileY);
		
		// -2 is returned on success and when stopped. -4 is returned only after an error code has
		// been set.
		return (-2);
	}

	/**
	 * Unmapping a tileset that has no atlas does nothing and is not an error.
	 */
	private int unmapTileset() {
		
		// get parameters
		expectToken(10260);
		ValueNode tileset = getTypedObject(0);

		if(tileset != null && tileset.type2 != 13 && tileset.type2 != 16) {
			setErrorCode(R.string.ERR_WRONGOBJECT, null);
			return (-4);
		}

		if (isStopped())
			return (-2);

		// get tile object
		Tileset tile = (Tileset)tileset.value;
		
		// remove tileset from its atlas if it is not null
		TilesetAtlas atlas = tile.atlas;
		// Only a tileset that is currently mapped is removed from its atlas.
		if (atlas != null)
			atlas.removeTileset(tile);
		
		return (-2);
	}
	
	/**
	 * The game engine must be running. This is checked before the keyword is read.
	 */
	private int disposeAtlas() {

		if (!isGameEngineOn()){
			setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
			return (-4);
		}

		// recupera parametri
		expectToken(10190);
		ValueNode atlas = getTypedObject(14);

		
		if (isStopped())
			return (-2);

		TilesetAtlas tilesetAtlas = (TilesetAtlas)atlas.value;
		// An atlas object without a value is accepted silently. Otherwise disposal is handed to
		// AtlasManager's queue rather than done here.
		if (tilesetAtlas == null)
			return(-2);
		// queue the atlas for disposal
		AtlasManager.queueDispose(tilesetAtlas);
		
		return (-2);
	}

	/**
	 * Graphics mode is checked before the keyword is consumed, so on this error no arguments are
	 * parsed.
	 */
	private DoubleArray getPixelColorPercent() {
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (null);
		}

		// get parameters
		expectToken(40009);
		expectToken('(');
		double x = parseOr();
		expectToken(',');
		double y = parseOr();
		expectToken(')');

		if (isStopped())
			return (null);
		
		// crea array
		DoubleArray r = new DoubleArray(false, new int[] {4});
		int col = Graphics.getPixelColor((float)x, (float)y);
		// Channels run from 0 to 255 and are scaled to percent here. For example, 255 becomes 100
		// and 128 becomes about 50.2.
		r.values[0] = Color.red(col) / 2.55; 	// set R
		r.values[1] = Color.green(col) / 2.55;  	// set G
		r.values[2] = Color.blue(col) / 2.55;  	// set B
		r.values[3] = Color.alpha(col) / 2.55;  	// set alpha
		
		return (r);
	}

	/**
	 * This reads from an image object, so it needs no graphics mode. A pixel that cannot be read
	 * yields zeros, not an error.
	 */
	private DoubleArray getBitmapPixelPercent() {

		// get parameters
		expectToken(40010);
		expectToken('(');
		ValueNode img_id = getTypedObject(2);
		expectToken(',');
		double x = parseOr();
		expectToken(',');
		double y = parseOr();
		expectToken(')');

		if (isStopped())
			return (null);
		
		// replace id with corresponding bitmap
		int col = 0;
		// With no image value the lookup is skipped, col stays 0, and all four channels read 0.
		if (img_id != null && img_id.value != null){
			try {
				Bitmap bm = (Bitmap)img_id.value;
				// An x or y outside the bitmap makes getPixel throw. The catch leaves col at 0, so
				// every channel comes back 0 and no error is raised.
				col = bm.getPixel((int)x, (int)y);
			} catch (Exception e){
				;
			}
		}
		
		// crea array
		DoubleArray r = new DoubleArray(false, new int[] {4});
		// This uses the same percent scale as the screen reader, so 255 maps to 100.
		r.values[0] = Color.red(col) / 2.55; 	// set R
		r.values[1] = Color.green(col) / 2.55;  	// set G
		r.values[2] = Color.blue(col) / 2.55;  	// set B
		r.values[3] = Color.alpha(col) / 2.55;  	// set alpha
		
		return (r);
	}

	private DoubleArray getPixelColor() {
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (null);
		}

		// get parameters
		expectToken(40011);
		expectToken('(');
		double x = parseOr();
		expectToken(',');
		double y = parseOr();
		expectToken(')');

		if (isStopped())
			return (null);
		
		// crea array
		DoubleArray r = new DoubleArray(false, new int[] {4});
		int col = Graphics.getPixelColor((float)x, (float)y);
		// These are raw 0..255 channel values, unlike the percent variant.
		r.values[0] = Color.red(col);	// set R
		r.values[1] = Color.green(col); // set G
		r.values[2] = Color.blue(col);	// set B
		r.values[3] = Color.alpha(col); // set alpha
		
		return (r);
	}

	private DoubleArray getBitmapPixelColor() {

		// get parameters
		expectToken(40012);
		expectToken('(');
		ValueNode img_id = getTypedObject(2);
		expectToken(',');
		double x = parseOr();
		expectToken(',');
		double y = parseOr();
		expectToken(')');

		if (isStopped())
			return (null);
			
		// replace id with corresponding bitmap
		int col = 0;
		if (img_id != null && img_id.value != null){
			try {
				Bitmap bm = (Bitmap)img_id.value;
				col = bm.getPixel((int)x, (int)y);
			} catch (Exception e){
				;
			}
		}
		
		// crea array
		DoubleArray r = new DoubleArray(false, new int[] {4});
		r.values[0] = Color.red(col);	// set R
		r.values[1] = Color.green(col); // set G
		r.values[2] = Color.blue(col);	// set B
		r.values[3] = Color.alpha(col); // set alpha
		
		return (r);
	}
	
	
	/**
	 * Parameters: x, y 
	 */
	private int plotPoint() {
		
		// Here the keyword is consumed before the graphics check, unlike the pixel readers.
		expectToken(10132);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}
		
		double xPos = parseOr();
		expectToken(',');
		double yPos = parseOr();
		
		if (isStopped())
			return (-2);

		// draw point
		Graphics.drawPoint((float)xPos, (float)yPos);
		
		return (-2);
	}

	/**
	 * Parameters: x1, y1, x2, y2
	 */
	private int drawLine() {
		expectToken(10133);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x1 = parseOr(); expectToken(',');
		double y1 = parseOr(); expectToken(',');
		double x2 = parseOr(); expectToken(',');
		double y2 = parseOr();
		
		if (isStopped())
			return (-2);

		// draw line
		Graphics.drawLine((float)x1, (float)y1, (float)x2, (float)y2);
		
		return (-2);
	}
	
	
	/**
	 * Parameters: x, y, r [, fill]
	 */
	private int drawCircle() {
		
		expectToken(10134);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x1 = parseOr(); 	expectToken(',');
		double y1 = parseOr(); 	expectToken(',');
		double x2 = parseOr();
				
		int fill = 0;
		// A comma after the radius means the optional fill value follows.
		if (currentToken == ','){	
			expectToken(',');
			fill = toInt(parseOr());
			// Fill must be 0 or 1. It is validated as soon as it is read, before the stop check.
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
		}
				
		if (isStopped())
			return (-2);

		// draw circle
		Graphics.drawCircle((float)x1, (float)y1, (float)x2, fill);
		
		return (-2);
	}	
	
	/**
	 * Parameters: x1, y1, x2, y2 [, fill]
	 */
	private int drawEllipse() {
		
		expectToken(10135);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x1 = parseOr(); 	expectToken(',');
		double y1 = parseOr(); 	expectToken(',');
		double x2 = parseOr(); 	expectToken(',');
		double y2 = parseOr();
		int fill = 0;
		if (currentToken == ','){	
			expectToken(',');
			fill = toInt(parseOr());
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
		}
				
		if (isStopped())
			return (-2);

		// draw ellipse
		Graphics.drawOval((float)x1, (float)y1, (float)x2, (float)y2, fill);
		
		return (-2);
	}	
	
	
	/**
	 * Parameters: left, top, right, bottom, start, sweep [, useCenter [, fill]]
	 */
	private int drawOvalArc() {
		
		expectToken(10181);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double left = parseOr();      expectToken(',');
		double top = parseOr();       expectToken(',');
		double right = parseOr();     expectToken(',');
		double bottom = parseOr();    expectToken(',');
		double start = parseOr();	  expectToken(',');
		double sweep = parseOr();
		boolean use_center = false; 
		int fill = 0;

		if (currentToken == ','){	
			expectToken(',');
			// Any non-zero value turns useCenter on.
			use_center = (parseOr() != 0);
			// Fill can only be given after useCenter, because the optional arguments are
			// positional.
			if (currentToken == ','){	
				expectToken(',');
				fill = toInt(parseOr());
				if (fill < 0  || fill > 1){
					setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
					return (-4);
				}
			}
		}
		
		if (isStopped())
			return (-2);

		// draw arc
		Graphics.drawArc((float)left, (float)top, (float)right, (float)bottom,
						 (float)start, (float)sweep, use_center, fill);
		
		return (-2);
	}	

	/**
	 * Parameters: x, y, r, start, sweep [, useCentre [, fill]]
	 */
	private int drawArc() {
		
		expectToken(10182);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x = parseOr();      expectToken(',');
		double y = parseOr();      expectToken(',');
		double r = parseOr();      expectToken(',');
		double start = parseOr();  expectToken(',');
		double sweep = parseOr();

		boolean useCentre = false;
		int fill = 0;

		if (currentToken == ','){	
			expectToken(',');
			useCentre = (parseOr() != 0);
			if (currentToken == ','){	
				expectToken(',');
				fill = toInt(parseOr());
				if (fill < 0  || fill > 1){
					setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
					return (-4);
				}
			}
		}
		
		if (isStopped())
			return (-2);

		// draw arc
		Graphics.drawArcCentered((float)x, (float)y, (float)r, (float)start,
								 (float)sweep, useCentre, fill);
		
		return (-2);
	}	


	/**
	 * Parameters: x1, y1, x2, y2 [, fill]
	 */
	private int drawRectangle() {
		
		expectToken(10136);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x1 = parseOr(); 	expectToken(',');
		double y1 = parseOr();  expectToken(',');
		double x2 = parseOr();  expectToken(',');
		double y2 = parseOr();
		int fill = 0;
		if (currentToken == ','){	
			expectToken(',');
			fill = toInt(parseOr());
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
		}
		
		if (isStopped())
			return (-2);

		// draw rectangle
		Graphics.fillRect((float)x1, (float)y1, (float)x2, (float)y2, fill);
		
		return (-2);
	}	

	
	//==========================================================
	//
	// Parameters: x1, y1, x2, y2, x3, y3 [, fill]
	//
	//==========================================================
	private int drawTriangle() {
		
		expectToken(10137);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		double x1 = parseOr();  expectToken(',');
		double y1 = parseOr();  expectToken(',');
		double x2 = parseOr();  expectToken(',');
		double y2 = parseOr();  expectToken(',');
		double x3 = parseOr();  expectToken(',');
		double y3 = parseOr(); 
		int fill = 0;
		if (currentToken == ','){	
			expectToken(',');
			fill = toInt(parseOr());
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
		}
		
		if (isStopped())
			return (-2);

		// draw triangle
		Graphics.drawTriangle((float)x1, (float)y1, (float)x2, (float)y2, (float)x3, (float)y3, fill);
		
		return (-2);
	}
	
	//==========================================================
	//
	// Parameters: xs, ys, x, y [, fill [, scaleX [, scaleY [, angle [, cx, cy]]]]]
	//
	//==========================================================
	private int drawPolygonFill() {
		double x, y;
		float scaleX, scaleY;
		float angle, cx, cy;
		int fill = 0;

		
		expectToken(10183);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		DoubleArray xv = parseAdditive2();
		if (xv == null)
			return (-4);
		expectToken(',');
		DoubleArray yv = parseAdditive2();
		if (yv == null)
			return (-4);
		expectToken(',');

		// check arrays
		if(xv.rank != 1 || yv.rank != 1){
			// Both coordinate lists must be one-dimensional and the same length, because vertices
			// are paired by index.
			setErrorCode(R.string.ERR_INVALIDPOLYARRAY, null);
			return (-4);
		}
		if(xv.dimensions[0] != yv.dimensions[0]){
			setErrorCode(R.string.ERR_POLYARRAYSDIFFSIZE, null);
			return (-4);
		}

		x = parseOr();   		
		expectToken(',');
		y = parseOr();   		
		// These defaults apply when the optional tail is absent: no scaling, no rotation, and the
		// centre at 0,0.
		scaleX = scaleY = 1;
		angle = 0;           
		cx = cy = 0;
		
		if (currentToken == ','){	
			// fill
			expectToken(',');
			fill = toInt(parseOr());
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
			if (currentToken == ','){	
				expectToken(',');
				scaleX = (float)parseOr();
				if (currentToken == ','){	
					expectToken(',');
					scaleY = (float)parseOr();
					if (currentToken == ','){	
						expectToken(',');
						angle = (float)parseOr();
						// cx and cy are only accepted as a pair. Once cx is given, a comma and cy
						// are required.
						if (currentToken == ','){	
							expectToken(',');
							cx = (float)parseOr();
							expectToken(',');
							cy = (float)parseOr();
						}
					}
				}
			}
		}
		
		if (isStopped())
			return (-2);

		// draw polygon
		Graphics.drawTransformedPolyline(xv.values, yv.values, (float)x, (float)y, scaleX, scaleY, cx, cy, angle, fill);
		
		return (-2);
	}
	

	//==========================================================
	//
	// Parameters: text, x, y, angle [, fill]
	//
	// fill =   0 / 1
	//
	//==========================================================
	private int drawText() {
		String text;
		double x, y, angle;
		int fill;

		expectToken(10138);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		if(isStringToken(currentToken))
			text = readStringExpr();
		else
			text = formatNumber(parseOr());
		// The text may be a string expression or a number. A number is formatted into text first.
		expectToken(',');
		x = parseOr();   expectToken(',');
		y = parseOr();   expectToken(',');
		angle = parseOr();
		
		fill = 0;
		
		if (currentToken == ','){	
			expectToken(',');
			
			fill = toInt(parseOr());
			if (fill < 0  || fill > 1){
				setErrorCode(R.string.ERR_INVALIDFILLVALUE, null);
				return (-4);
			}
		}
		
		// Drawing uses the stored font size, typeface, alignment and colour, not anything parsed
		// in this command.
		if (isStopped())
			return (-2);

		// draw text
		Graphics.drawRotatedText(text, (float)x, (float)y, (float)angle, textGravity, textSize, textTypeface, textColor, fill);
		
		return (-2);
	}	

	
	//==========================================================
	//
	// Parameters: min, max [, name$]
	//
	//==========================================================
	private int setXAxisRange() {
		String name;
		double min, max;

		expectToken(10140);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		min  =  parseOr(); expectToken(',');
		max = parseOr();
		name = "";
		
		if (currentToken == ','){	
			expectToken(',');
			name = readStringExpr();
		}
		
		// min must be strictly less than max, so equal bounds are rejected too. This check runs
		// before the stop check.
		if(min >= max){
			setErrorCode(R.string.ERR_INVALIDAXISRANGE, null);
			return (-4);
		}
		if (isStopped())
			return (-2);

		Graphics.setYRange(min, max, name);
		
		return (-2);
	}	

	//==========================================================
	//
	// Parameters: min, max [, name$]
	//
	//==========================================================
	private int setYAxisRange() {
		String name;
		double min, max;

		expectToken(10141);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		min  =  parseOr(); expectToken(',');
		max = parseOr();
		name = "";
		
		if (currentToken == ','){	
			expectToken(',');
			name = readStringExpr();
		}
		
		if(min >= max){
			setErrorCode(R.string.ERR_INVALIDAXISRANGE, null);
			return (-4);
		}
		if (isStopped())
			return (-2);

		Graphics.setXRange(min, max, name);

		return (-2);
	}
	//==========================================================
	//
	// Parameters: x1, y1, x2, y2
	//
	//==========================================================
	private int setClipArea() {
		double x1, y1, x2, y2;

		expectToken(10142);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		x1 = parseOr(); expectToken(',');
		y1 = parseOr(); expectToken(',');
		x2 = parseOr(); expectToken(',');
		y2 = parseOr();	

		if (isStopped())
			return (-2);

		Graphics.setClipRect((float)x1, (float)y1, (float)x2, (float)y2);

		return (-2);
	}	
	
	//==========================================================
	//
	// Parameters: flag (0..3) [, title$]
	//
	//==========================================================
	private int setGrid() {
		String title;
		int flag;

		expectToken(10143);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// The grid mode must be in the range 0..3. It is checked before the optional title is
		// parsed.
		flag = toInt(parseOr());
		
		if (flag < 0  || flag > 3){
			setErrorCode(R.string.ERR_INVALIDGRIDMODE, null);
			return (-4);
		}
		
		title = "";

		if (currentToken == ','){	
			expectToken(',');
			title = readStringExpr();
		}
		if (isStopped())
			return (-2);

		// textSize is truncated to int for the grid, so 18.5 becomes 18.
		Graphics.drawAxes(flag, title, textColor, backgroundColor, (int)textSize, textTypeface);
	
		return (-2);
	}	
	
	
	//==========================================================
	//
	// Parameters: V#   (two-column array)
	//             x#, y#
	//
	//==========================================================
	private int drawGraph() {

		expectToken(10144);
		
		if (!Graphics.isReady()) {
			setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
			return (-4);
		}

		// get parameters
		DoubleArray xv = parseAdditive2();
		if (xv == null)
			return (-4);
		
		// A rank-1 array is the x list. It must be followed by a y list of the same length.
		if(xv.rank == 1){
			expectToken(',');
			DoubleArray yv = parseAdditive2();
			if (yv == null)
				return (-4);
			
			if(yv.rank != 1){
				setErrorCode(R.string.ERR_INVALIDGRAPHVAR, null);
				return (-4);
			}
			if(xv.dimensions[0] != yv.dimensions[0]){
				setErrorCode(R.string.ERR_GRAPHARRAYSDIFFSIZE, null);
				return (-4);
			}
			
			if (isStopped())
				return (-2);
			
			Graphics.drawXYSeries(xv.values, yv.values, xv.dimensions[0]);
			
		}else if(xv.rank == 2){
			
			// A rank-2 array must have exactly two columns, with one row per point. For example, a
			// 10 by 2 array gives ten points.
			if(xv.dimensions[1] != 2){
				setErrorCode(R.string.ERR_INVALIDGRAPHARRAY, null);
				return (-4);
			}
			
			if (isStopped())
				return (-2);
			
			Graphics.drawSeries(xv.values, xv.dimensions[0]);
			
		}else{
			// Arrays of rank 3 or higher cannot be graphed.
			setErrorCode(R.string.ERR_INVALIDGRAPHVAR, null);
			return (-4);
		}
		
		return (-2);
	}
	
	
}
