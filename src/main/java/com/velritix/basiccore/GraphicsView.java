/*
 * Keeps one off-screen ARGB bitmap and a set of static drawing routines that paint onto it in
 * caller "reference" coordinates, which are scaled to pixels through scaleX, scaleY and
 * uniformScale; onDraw only copies that bitmap to the screen. All state is static, so every
 * instance and caller shares one canvas, paint, colour and plot range. The expected order is:
 * construct the view so a bitmap exists, call setReferenceSize, set colour and stroke, then draw.
 * For charts, setXRange/setYRange come first, then drawAxes computes clipRect, which drawSeries
 * and drawXYSeries map their samples into. Each public drawing call returns without drawing while
 * isReady() is false.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ViewConstructor")
public final class GraphicsView extends View  
{
  /**
   * Holds the plot area used by the axes and series routines. The constructor and reset() set it
   * to the canvas pixel bounds, drawAxes() and setClipRect() set it in reference units.
   */
  public static Rect clipRect;
  /**
   * The view's own bitmap; it outlives instances and is kept when a new view asks for the same
   * size.
   */
  private static Bitmap bitmap = null;
  /**
   * Bitmap actually drawn on, read by getPixelColor, copyRegion and clearCanvas; it is either
   * bitmap or one passed to setDrawingCanvas.
   */
  private static Bitmap drawTarget = null;
  private static Canvas canvas = null;
  /**
   * Pixels per reference unit on each axis, set by setReferenceSize and used by toPixelX/toPixelY
   * and the measure and scaled-size getters.
   */
  private static float scaleX = 1;
  private static float scaleY = 1;
  /**
   * Ratio of the canvas diagonal to the reference diagonal, used for sizes with no single axis,
   * such as radii, text size, stroke width and bitmap and polyline scaling.
   */
  private static float uniformScale = 1;
  /**
   * Last colour channels in the 0–255 range; kept so a new Paint or a new view gets the same
   * colour, and clearCanvas fills with it.
   */
  private static int alpha = 255;
  private static int red = 255;
  private static int green = 255;
  private static int blue = 255;
  /**
   * Value ranges and labels for the chart axes; with clipRect they define the sample-to-position
   * mapping in drawSeries and drawXYSeries.
   */
  private static double yMin = 0;
  private static double yMax = 100;
  private static String yLabel = null;
  private static double xMin = 0;
  private static double xMax = 100;
  private static String xLabel = null;
  /**
   * Pixel stroke width copied onto every new Paint by setPaintColor; 0 means the thinnest line.
   */
  private static float strokeWidth = 0;
  /**
   * Tracks which Xfermode the current paint has, so setPaintColor only replaces the Paint when the
   * mode changes.
   */
  private static boolean xorMode = false;
  private static Paint paint; 
  /**
   * Default paint used only for copying bitmaps, so the drawing colour and XOR mode do not affect
   * copies.
   */
  private static final Paint bitmapPaint = new Paint();


  /**
   * Builds or reuses the shared bitmap for the given pixel size, points the canvas at it and
   * reapplies the stored colour. Any Exception or Error, such as an out-of-memory failure, is
   * logged and shown as a toast, and bitmap, canvas and drawTarget are cleared so isReady() stays
   * false.
   */
  public GraphicsView(Context context, int width, int height) 
  {
    super(context);
    try
    {
      // Stroke and XOR state are reset before the new Paint exists, so setPaintColor below starts
      // from a plain paint.
      strokeWidth = 0;
      xorMode = false;
      paint = new Paint();
      
      
      if (bitmap == null)
      {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      else if ( (bitmap.getWidth() != width) || (bitmap.getHeight() != height) )
      {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        System.gc();
      }    

      drawTarget = bitmap;
      canvas = new Canvas(bitmap);
      setPaintColor(alpha , red, green, blue, false);
      // clipRect survives across views until reset(); here it only gets the pixel bounds if
      // nothing set it yet.
      if (clipRect == null)
        clipRect = new Rect(0, 0, canvas.getWidth()-1, canvas.getHeight()-1);
      
      setHorizontalFadingEdgeEnabled(false);
      setVerticalFadingEdgeEnabled(false);
    }
    catch (Exception e) { Log.e("GraphicsView","GraphicsView() - " + e.toString()); Toast.makeText(context, getResources().getString(R.string.ERR_OUTOFMEMORY) , Toast.LENGTH_LONG).show(); bitmap = null; canvas = null; drawTarget = null;} 
    catch (Error e) { Log.e("GraphicsView","GraphicsView() - " + e.toString()); Toast.makeText(context, getResources().getString(R.string.ERR_OUTOFMEMORY) , Toast.LENGTH_LONG).show(); bitmap = null; canvas = null; drawTarget = null;}              
  }

  
  /**
   * Measures in pixels with a filled paint at the scaled size, then converts back to reference
   * units and rounds; a 200-pixel-wide string with scaleX 2 gives 100.
   */
  public static float measureTextWidth(String text, float size, Typeface typeface)
  {
    return (int) ((GraphicsView.createTextPaint(size,typeface,Color.WHITE, 1).measureText(text) / scaleX) + 0.5);
  }
	  
	  
  /**
   * Rounds to the nearest whole pixel, so x 10.3 at scaleX 2 gives 20.6 + 0.5, truncated to 21.
   */
  private  static float toPixelX( float x)
  {
      return ( (int) ( (x * scaleX) + 0.5f) );
  }
	  

  /**
   * Returns 0 when nothing is ready to draw on, and also when the point falls outside drawTarget,
   * since getPixel throws there and the exception is swallowed.
   */
  public static int getPixelColor(float x, float y)
  {
    int result = 0;
    if (!isReady())
      return result;
  
    try
    {
      result = drawTarget.getPixel( (int) toPixelX(x), (int)  toPixelY(y) );
    } catch(Exception e) {} ;	  
	  
  return result;
  }

  
  /**
   * Text size goes through toScaledSize, so text grows with the reference-to-pixel diagonal ratio;
   * fontStyle 1 fills the glyphs, any other value draws their outlines.
   */
  private static Paint createTextPaint(float size , Typeface typeface, int iColor, int fontStyle)
  {
    Paint textpaint = new Paint();
    textpaint.setAntiAlias(true);
    textpaint.setTypeface(typeface);
    textpaint.setTextSize(toScaledSize(size));
    textpaint.setColor(iColor);
    
    switch (fontStyle)
    {
      case 1: textpaint.setStyle(Paint.Style.FILL); break;
      default: textpaint.setStyle(Paint.Style.STROKE); break;
    }
    
    return textpaint;
  }     
  

  /**
   * Drops the bitmap, canvas and every stored setting back to the initial values; after this
   * isReady() is false until a new view is built.
   */
  public static void reset()
  {
    bitmap = null;
    drawTarget = null;
    canvas = null;
    scaleX = 1;
    scaleY = 1;
    uniformScale = 1;
    alpha = 255;
    red = 255;
    green = 255;
    blue = 255;
    yMin = 0;
    yMax = 100;
    yLabel = null;
    xMin = 0;
    xMax = 100;
    xLabel = null;
    clipRect = null;
  }

  
  /**
   * Defines the coordinate system callers use: width and height are the reference extent mapped
   * onto the whole canvas. For an 800×600 canvas and a 400×300 reference, scaleX and scaleY are 2
   * and uniformScale is 1000 / 500 = 2. Has no effect until a canvas exists.
   */
  public static void setReferenceSize(double width, double height)
  {
    if (isReady())
    {
      scaleX = (float) (canvas.getWidth()) / (float)width;
      scaleY = (float) (canvas.getHeight()) / (float)height;
      uniformScale = (float) (distance(canvas.getWidth(), canvas.getHeight()) / distance(width, height));
    }
  }


  /**
   * Takes channels as percentages; each is multiplied by 2.55 and rounded, so 50 becomes 128 and
   * 100 becomes 255.
   */
  public static void setArgb(double a, double r, double g, double b, boolean xorMode)
  {
    setPaintColor( (int)(a * 2.55 + 0.5), (int)(r * 2.55 + 0.5), (int)(g * 2.55 + 0.5), (int)(b * 2.55 + 0.5), xorMode);
  }

  
  /**
   * Only stores the range; nothing is redrawn until drawAxes or a series call uses it.
   */
  public static void setYRange (double min, double max, String axisLabel)
  {
    yMin = min;
    yMax = max;
    yLabel = axisLabel;
  }


  public static void drawLine(float x1, float y1, float x2, float y2)
  {
    if (!isReady())
      return;

    canvas.drawLine( (int)toPixelX(x1), (int)toPixelY (y1), (int)toPixelX(x2), (int)toPixelY(y2), paint);
  }


  /**
   * The path is closed by returning to the first point, so a stroked triangle shows all three
   * edges.
   */
  public static void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int fillStyle)
  {
    if (!isReady())
      return;

    setFill(fillStyle);
    Path tri = new Path();
    tri.moveTo(toPixelX(x1), toPixelY(y1));
    tri.lineTo(toPixelX(x2), toPixelY(y2));
    tri.lineTo(toPixelX(x3), toPixelY(y3));
    tri.lineTo(toPixelX(x1), toPixelY(y1));        
    canvas.drawPath(tri, paint);
  }


  /**
   * The two corners bound the oval that the arc follows; angles are in degrees as Canvas.drawArc
   * expects, and useCenter draws a wedge through the centre.
   */
  public static void drawArc(float x1, float y1, float x2, float y2, float startAngle, float arcAngle, boolean useCenter, int fillStyle)
  {
    if (!isReady())
      return;
    
    setFill(fillStyle);
    RectF rc = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2)); 
    canvas.drawArc(rc, startAngle, arcAngle, useCenter, paint);
  }


  /**
   * Converts the centre and radius to a bounding box in reference units before scaling, so unequal
   * scaleX and scaleY give an elliptical arc.
   */
  public static void drawArcCentered(float centerX, float centerY, float radius, float startAngle, float arcAngle, boolean useCenter, int fillStyle)
  {
    if (!isReady())
      return;

    setFill(fillStyle);
    RectF rc = new RectF(toPixelX(centerX-radius), toPixelY(centerY-radius), toPixelX(centerX+radius), toPixelY(centerY+radius)); 
    canvas.drawArc(rc, startAngle, arcAngle, useCenter, paint);
  }


	public static void drawOval(float x1, float y1, float x2, float y2, int fillStyle)
	{
    if (!isReady())
      return;
    
    setFill(fillStyle);
    RectF rc = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2)); 
    canvas.drawOval(rc, paint);
	}


  /**
   * The radius is scaled by uniformScale, not by either axis, so the shape stays a circle when
   * scaleX and scaleY differ.
   */
  public static void drawCircle(float x, float y, float radius, int fillStyle)
  {
    if (!isReady())
      return;

    setFill(fillStyle);
    canvas.drawCircle( toPixelX(x), toPixelY(y), toScaledSize(radius), paint);
  }

  

  /**
   * Draws the chart frame and sets clipRect, in reference units, to the plot area inside margins
   * reserved for labels. The x axis runs along the top edge and the y axis down the left edge,
   * with yMin at the top and yMax at the bottom. Ticks and labels are at 0, 25, 50, 75 and 100
   * percent of each range. axesStyle 1 adds horizontal grid lines, 2 adds vertical ones and 3 adds
   * both. Text uses fill style 1 and gridColor; lines use the current paint.
   */
  public static void drawAxes(int axesStyle, String axesTitle, int titleColor, int gridColor, int titleSize, Typeface typeface)
	{
    final double sigmaY = yMax - yMin;
    final double sigmaX = xMax - xMin;
    final float adjust = 0.5f;

    // A copy of the paint is taken so the halved alpha used for grid lines can be undone after
    // each grid.
    Paint prevPaint = new Paint(paint);

    // Margins: two titleSize for tick labels, plus one titleSize per present axis label; with
    // titleSize 20 and both labels, left and top become 60.
    clipRect.set(0,0, (int)getScaledMaxX(), (int)getScaledMaxY() );
    if ((yLabel != null) && (yLabel.length() > 0 ))
      clipRect.left += titleSize;
    if ((xLabel != null) && (xLabel.length() > 0 ))
      clipRect.top += titleSize;
    clipRect.top += titleSize * 2;  
    clipRect.left += titleSize * 2;
    
    //Draw axes lines 
    drawLine( (int) (clipRect.left - titleSize * adjust), clipRect.top,              clipRect.right, clipRect.top); //x top
    drawLine( clipRect.left, (int) (clipRect.top - titleSize * adjust),       clipRect.left, clipRect.bottom);//y left
    
    //Draw Y labels and ticks
    drawRotatedText(Run.formatNumber(yMin), (int) (clipRect.left - titleSize * adjust * 3), clipRect.top, 90.0f, 3, titleSize,typeface,gridColor, 1);
    drawLine((int) (clipRect.left - titleSize * adjust), (int)(clipRect.top + 0.25 * clipRect.height() ), (int)(clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.25 * clipRect.height() ));
    drawRotatedText(Run.formatNumber(yMin + 0.25 * sigmaY), (int) (clipRect.left - titleSize * adjust * 3), (int)(clipRect.top + 0.25 * clipRect.height() ), 90.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine((int) (clipRect.left - titleSize * adjust), (int)(clipRect.top + 0.5  * clipRect.height() ), (int)(clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.5  * clipRect.height() ));
    drawRotatedText(Run.formatNumber(yMin + 0.50 * sigmaY), (int) (clipRect.left - titleSize * adjust * 3), (int)(clipRect.top + 0.5  * clipRect.height() ), 90.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine((int) (clipRect.left - titleSize * adjust), (int)(clipRect.top + 0.75 * clipRect.height() ), (int)(clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.75 * clipRect.height() ));
    drawRotatedText(Run.formatNumber(yMin + 0.75 * sigmaY), (int) (clipRect.left - titleSize * adjust * 3), (int)(clipRect.top + 0.75 * clipRect.height() ), 90.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine((int) (clipRect.left - titleSize * adjust), clipRect.bottom , (int) (clipRect.left + titleSize * adjust), clipRect.bottom);
    // The first y label uses position 3 and the last uses position 5, so the end labels extend
    // into the axis rather than past its ends.
    drawRotatedText(Run.formatNumber(yMax), (int) (clipRect.left - titleSize * adjust * 3), clipRect.bottom, 90.0f, 5, titleSize,typeface,gridColor, 1);
    

    //Draw Y axis label
    if ((yLabel != null) && (yLabel.length() > 0 ))
      drawRotatedText(yLabel, 0, (int)(clipRect.top + 0.5  * clipRect.height() ), 90.0f, 1, titleSize,typeface,gridColor, 1);

    //Draw Y grid
    paint.setAlpha( (int)(0.5 * paint.getAlpha()) );
    // The bottom edge below is drawn for every axesStyle; only the inner lines depend on it.
    if ( (axesStyle == 1) || (axesStyle == 3) )
    {
      drawLine((int) (clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.25 * clipRect.height() ), clipRect.right, (int)(clipRect.top + 0.25 * clipRect.height() ));
      drawLine((int) (clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.5  * clipRect.height() ), clipRect.right, (int)(clipRect.top + 0.5  * clipRect.height() ));
      drawLine((int) (clipRect.left + titleSize * adjust), (int)(clipRect.top + 0.75 * clipRect.height() ), clipRect.right, (int)(clipRect.top + 0.75 * clipRect.height() ));
    }
    drawLine((int) (clipRect.left + titleSize * adjust), clipRect.bottom, clipRect.right, clipRect.bottom);
    paint.set(prevPaint);


    //Draw X labels and ticks
    drawRotatedText(Run.formatNumber(xMin), clipRect.left , clipRect.top - titleSize, 0.0f, 3, titleSize,typeface,gridColor, 1);
    drawLine((int)(clipRect.left + 0.25 * clipRect.width() ), (int) (clipRect.top - titleSize * adjust), (int)(clipRect.left + 0.25 * clipRect.width() ), (int)(clipRect.top + titleSize * adjust) ); 
    drawRotatedText(Run.formatNumber(xMin + 0.25 * sigmaX), (int)(clipRect.left + 0.25 * clipRect.width() ), clipRect.top - titleSize, 0.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine((int)(clipRect.left + 0.5  * clipRect.width() ), (int) (clipRect.top - titleSize * adjust), (int)(clipRect.left + 0.5  * clipRect.width() ), (int)(clipRect.top + titleSize * adjust) );
    drawRotatedText(Run.formatNumber(xMin + 0.50 * sigmaX), (int)(clipRect.left + 0.5  * clipRect.width() ), clipRect.top - titleSize, 0.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine((int)(clipRect.left + 0.75 * clipRect.width() ), (int) (clipRect.top - titleSize * adjust), (int)(clipRect.left + 0.75 * clipRect.width() ), (int)(clipRect.top + titleSize * adjust) );
    drawRotatedText(Run.formatNumber(xMin + 0.75 * sigmaX), (int)(clipRect.left + 0.75 * clipRect.width() ), clipRect.top - titleSize, 0.0f, 1, titleSize,typeface,gridColor, 1);
    drawLine(clipRect.right, (int) (clipRect.top - titleSize * adjust), clipRect.right, (int)(clipRect.top + titleSize * adjust) );
    drawRotatedText(Run.formatNumber(xMax), clipRect.right, clipRect.top - titleSize, 0.0f, 5, titleSize,typeface,gridColor, 1);
    
    //Draw X axis label
    if ((xLabel != null) && (xLabel.length() > 0 ))
      drawRotatedText(xLabel, (int) (clipRect.left + 0.5 * clipRect.width() ), titleSize, 0.0f, 1, titleSize,typeface,gridColor, 1);

    //Draw X grid
    paint.setAlpha( (int)(0.5 * paint.getAlpha()) );
    if ( (axesStyle == 2) || (axesStyle == 3) )
    {
      drawLine((int)(clipRect.left + 0.25 * clipRect.width() ), (int)(clipRect.top + adjust * titleSize ), (int)(clipRect.left + 0.25 * clipRect.width() ), clipRect.bottom);
      drawLine((int)(clipRect.left + 0.5  * clipRect.width() ), (int)(clipRect.top + adjust * titleSize ), (int)(clipRect.left + 0.5  * clipRect.width() ), clipRect.bottom);
      drawLine((int)(clipRect.left + 0.75 * clipRect.width() ), (int)(clipRect.top + adjust * titleSize ), (int)(clipRect.left + 0.75 * clipRect.width() ), clipRect.bottom);
    }
    drawLine(clipRect.right, (int)(clipRect.top +  adjust * titleSize), clipRect.right, clipRect.bottom);
    paint.set(prevPaint);
    
    //Draw Title
    if ((axesTitle != null) && (axesTitle.length() > 0 ))
      drawRotatedText(axesTitle, (int) (clipRect.left + 0.8 * clipRect.width() ), (int)(clipRect.top + 0.5 * clipRect.height() ), 90.0f, 1, titleSize * 2,typeface,titleColor, 1);
  }        

  
  /**
   * The bitmap is first translated so its centre sits on the target pixel, then scaled and rotated
   * about that pixel, so both keep it centred; the scaleX and scaleY parameters hide the fields
   * and are multiplied by uniformScale.
   */
  public static void drawBitmap(Bitmap bmp, float centerX, float centerY, float angle, float scaleX, float scaleY)
  {
    if (!isReady())
      return;
    
    float x = toPixelX(centerX);
    float y = toPixelY(centerY);
    Matrix matrix = new Matrix();
    matrix.reset();
    matrix.postTranslate( x - (float)bmp.getWidth() / 2.0f, y - (float)bmp.getHeight() / 2.0f);
    matrix.postScale(scaleX * uniformScale,  scaleY  * uniformScale, x, y);
    matrix.postRotate(angle, x, y);
    canvas.drawBitmap(bmp, matrix, paint);
  }


	/**
	 * Text is laid along a long straight path through the anchor at the given angle in degrees,
	 * and the text alignment places it relative to the anchor. Position 3 starts the text at the
	 * anchor, 5 ends it there and 1 centres it; any other position draws nothing. With angle 90
	 * the text runs downwards, since canvas y grows downwards.
	 */
	public static void drawRotatedText(String txt, float anchorX , float anchorY, float angle, int position, float textSize, Typeface typeface, int color, int fontStyle)
	{
    if (!isReady())
      return;
    
    anchorX = toPixelX(anchorX);
    anchorY = toPixelY(anchorY);
    
    double radAngle = Math.toRadians(angle);
    final double pi = Math.PI;

    Paint textpaint = createTextPaint(textSize ,typeface, color, fontStyle);

    Path vPath = new Path();

    switch (position)
    {
      case 3: //side
        vPath.moveTo( anchorX, anchorY );
        vPath.lineTo( (float) (anchorX + Math.cos(radAngle) * 5000.0 ), (float)(anchorY + Math.sin(radAngle) * 5000.0) );
        textpaint.setTextAlign(Paint.Align.LEFT);
        break;
      case 5: //reverse side
        // Starting the path 5000 pixels behind the anchor and ending at it lets right alignment
        // finish the text exactly at the anchor.
        radAngle -= pi;
        vPath.moveTo( (float) (anchorX + Math.cos(radAngle) * 5000.0 ), (float)(anchorY + Math.sin(radAngle) * 5000.0) );
        vPath.lineTo( anchorX, anchorY );
        textpaint.setTextAlign(Paint.Align.RIGHT);
        break;
      case 1: //center
        // Start and end are 2500 pixels either side of the anchor, so the path's midpoint, where
        // centred text sits, is the anchor.
        radAngle -= pi;
        vPath.moveTo( (float)(anchorX  + 2500.0 * Math.cos(radAngle) ), (float)(anchorY  + 2500.0 * Math.sin(radAngle) ) );
        vPath.lineTo( (float)(anchorX  + 2500.0 * Math.cos(radAngle + pi) ), (float)(anchorY  + 2500.0 * Math.sin(radAngle + pi) ) );
        textpaint.setTextAlign(Paint.Align.CENTER);
        break;
      default: //unknown position, nothing is drawn
        return;
    }  

    canvas.drawTextOnPath(txt,vPath,0,0,textpaint);	 
	}


  /**
   * Expects one packed array: the first numberOfSamples entries are y values and the next
   * numberOfSamples are the matching x values. Each point is mapped into clipRect linearly, e.g.
   * with yMin 0, yMax 100 and a 200-unit-high clipRect, y 25 maps to 50 units below clipRect.top.
   * Consecutive points are joined by lines.
   */
  public static void drawSeries(final double[] y, int numberOfSamples)
  {
    final double sigmaY = yMax - yMin;
    final double sigmaX = xMax - xMin;
    double x1 = 0, y1i = 0;
    final double yRate = (double)clipRect.height() / sigmaY;
    final double xRate = (double)clipRect.width() / sigmaX;
    double y0i = (y[0]- yMin) * yRate + 0.5;
    double x0i = (y[numberOfSamples]- xMin) * xRate + 0.5;


    // Each pass draws the segment from the previous point to point i, so n samples give n-1 lines.
    for (int i = 1;  i < numberOfSamples; i++)
    {
      y1i = (y[i] - yMin) * yRate + 0.5;
      x1  = (y[i + numberOfSamples] - xMin) * xRate + 0.5; 
      drawLine( (int) (clipRect.left + x0i), (int) (clipRect.top + y0i), (int) (clipRect.left + x1), (int) (clipRect.top + y1i));
      y0i = y1i;
      x0i = x1;
    }
  }


	
  /**
   * The path is built from the raw x and y values, not converted with scaleX/scaleY. The point
   * (originX, originY) is moved onto the pixel position of the centre, then the shape is scaled by
   * scale times uniformScale and rotated in degrees about that position. Fewer than two points
   * draws nothing.
   */
  public static void drawTransformedPolyline(double[] x, double[] y, float centerX, float centerY, float scaleX, float scaleY, float originX, float originY, float angle, int fillStyle)
  {
    if (!isReady())
      return;

    final int count = Math.min(x.length, y.length);
    if (count < 2)
      return;
    
    Path p = new Path();
    p.moveTo((float) x[0], (float) y[0]);
    for (int i = 1; i < count; i++)
      p.lineTo((float) x[i], (float) y[i]);
    
    centerX = toPixelX(centerX);
    centerY = toPixelY(centerY);
    
    Matrix matrix = new Matrix();
    matrix.reset();
    matrix.postTranslate( centerX - originX, centerY - originY);
    matrix.postScale(scaleX * uniformScale,  scaleY  * uniformScale, centerX, centerY);
    matrix.postRotate(angle, centerX, centerY); 
    p.transform(matrix);
    setFill(fillStyle);
    canvas.drawPath(p, paint);
  }
  
	
	
  /**
   * Same mapping as drawSeries, but x and y come from separate arrays; numberOfSamples sets how
   * many entries of each are read.
   */
  public static void drawXYSeries(final double[] y,final double[] x,int numberOfSamples)
  {
    final double sigmaY = yMax - yMin;
    final double sigmaX = xMax - xMin;
    double x1i = 0, y1i = 0;
    final double yRate = (double)clipRect.height() / sigmaY;
    final double xRate = (double)clipRect.width() / sigmaX;
    double y0i = (y[0]- yMin) * yRate + 0.5;
    double x0i = (x[0]- xMin) * xRate + 0.5;

    for (int i = 1; i < numberOfSamples; i++)
    {
      y1i = (y[i] - yMin) * yRate + 0.5;
      x1i = (x[i] - xMin) * xRate + 0.5; 
      drawLine( (int)(clipRect.left + x0i), (int)(clipRect.top + y0i), (int)(clipRect.left + x1i), (int)(clipRect.top + y1i));
      y0i = y1i;
      x0i = x1i;
    }
  }


	/**
	 * Length of the vector (x2, y2), used to compare diagonals in setReferenceSize.
	 */
	static public double distance(double x2, double y2)
	{
		return Math.sqrt( Math.pow(0 - x2, 2.0f) +  Math.pow(0 - y2, 2.0f) ); //straight line distance from the origin
	}


  /**
   * Height comes from the text's actual glyph bounds, so it depends on the characters, and is
   * converted from pixels to reference units with scaleY.
   */
  public static float measureTextHeight(String text, float size, Typeface typeface)
  {
    Paint textpaint = createTextPaint(size , typeface, Color.WHITE, 1);
    
    Rect bounds = new Rect();
    textpaint.getTextBounds(text, 0, text.length(), bounds);
    return (int) ((double) Math.abs(bounds.height()) / scaleY + 0.5);
  }

  
  private static float toPixelY(float y)
  {
    return ((int)( ( y * scaleY) + 0.5f) );
  }


  /**
   * Copies an inclusive rectangle of drawTarget into a new bitmap of the same config; x1 0 to x2 9
   * at scale 1 gives 10 pixels wide. Returns null if not ready, if the area is empty or reversed,
   * or if the bitmap cannot be allocated.
   */
  public static Bitmap copyRegion(float x1, float y1, float x2, float y2)
  {
    if (!isReady())
      return null;

    Rect src = new Rect( (int)toPixelX(x1), (int)toPixelY(y1), (int)toPixelX(x2) + 1, (int)toPixelY(y2) + 1);
    if ( (src.width() <= 0) || (src.height() <= 0) )
      return null;
    
    Bitmap dstBmp;
    try
    {
      dstBmp = Bitmap.createBitmap(src.width(), src.height(), drawTarget.getConfig());
    }
    catch (Exception e) { dstBmp = null; }
    catch (OutOfMemoryError e) { dstBmp = null; }
    
    if (dstBmp == null)
      return null;
    
    
    Canvas dstCanvas = new Canvas(dstBmp);
    Rect dst = new Rect(0, 0, src.width(), src.height());
    dstCanvas.drawBitmap(drawTarget, src, dst, bitmapPaint);
    return dstBmp;
  }
	

  /**
   * Takes 0–255 channels. The Paint is replaced only when there is none or the XOR setting
   * changes, so style set on the current paint is kept between colour changes. The stored stroke
   * width is reapplied each time.
   */
  public static void setPaintColor(double a, double r, double g, double b, boolean xor)
  {
    if (!isReady())
      return;
    
    alpha = (int)a;  
    red = (int)r;
    green = (int)g;
    blue = (int)b;
    
    if ((paint == null) || (xor != xorMode) )
    {
      paint = new Paint();
      if (xor)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
      xorMode = xor;
    }
      
    paint.setARGB(alpha, red, green, blue);
    paint.setStrokeWidth(strokeWidth);
  }


  public static void setXRange(double min, double max, String axisLabel)
  {
    xMin = min;
    xMax = max;
    xLabel = axisLabel;
  }

  
	public static void drawPoint(float x, float y)
	{
    if (!isReady())
      return;

    canvas.drawPoint( toPixelX(x), toPixelY(y), paint);
	}
	

  /**
   * A filled rectangle gets one extra pixel on the right and bottom so the far corner is covered;
   * an outlined one keeps the exact corners.
   */
  public static void fillRect(float x1, float y1, float x2, float y2, int fillStyle)
  {
    if (!isReady())
      return;

    setFill(fillStyle);
    RectF rc;
    if (fillStyle == 1)
      rc = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2) + 1, toPixelY(y2) + 1); 
    else
      rc = new RectF(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2)); 
    canvas.drawRect(rc, paint);
  }


  /**
   * All three must be set; the constructor's failure path and reset() clear them, which turns
   * every drawing call into a no-op.
   */
  public static boolean isReady()
  {
    if ((drawTarget == null) ||  (canvas == null) || (paint == null) )
      return false;
    else 
      return true;
  }
  

  /**
   * Used for sizes with no direction; 3 at uniformScale 2 gives 6.
   */
  private static float toScaledSize(float size)
  {
    return (int)( size  *  uniformScale + 0.5f );
  }
  

  /**
   * eraseColor replaces every pixel with the current colour, including its alpha, rather than
   * blending over existing content.
   */
  public static void clearCanvas()
  {
    if (!isReady())
      return;
    
    
    drawTarget.eraseColor(Color.argb(alpha, red, green, blue));
  }

  /**
   * Values are truncated to whole reference units; drawSeries and drawXYSeries read clipRect and
   * drawAxes overwrites it.
   */
  public static void setClipRect(float l, float t, float r, float b)
  {
	  clipRect.set( (int)l, (int)t, (int)r, (int)b);
  }

  public static double getRelScaleX() 
  { 
    return  scaleX; 
  }

  public static double getRelScaleY() 
  {
    return  scaleY;
  }

  /**
   * The scaled getters give the canvas size in reference units; the Max variants convert the last
   * pixel index, so an 800-pixel width at scaleX 2 gives 400 for both width and MaxX after
   * rounding.
   */
  public static double getScaledHeight() 
  {
    return (!isReady()) ? 0 : (int) (0.5 + canvas.getHeight() / scaleY); 
  }

  public static double getScaledMaxX() 
  {
    return (!isReady()) ? 0 : (int) (0.5 + (canvas.getWidth() - 1) / scaleX); 
  }

  public static double getScaledMaxY() 
  {
    return (!isReady()) ? 0 : (int) (0.5 + (canvas.getHeight() - 1) / scaleY); 
  }

  public static double getScaledWidth() 
  {
    return (!isReady()) ? 0 : (int) (0.5 + canvas.getWidth() / scaleX); 
  }

  public static double getUnscaledHeight() 
  {
    return (!isReady()) ? 0 : (double) (canvas.getHeight());  
  }

  public static double getUnscaledWidth() 
  {
    return (!isReady()) ? 0 : (double) (canvas.getWidth());  
  }
    

  /**
   * Redirects all drawing to the given bitmap, or back to the view's bitmap when null. Scale
   * factors return to 1, so setReferenceSize must be called again for the new target, and stroke
   * width and XOR mode start from a fresh Paint.
   */
  public static void setDrawingCanvas(Bitmap bitmap)
  {
    scaleX = 1;
    scaleY = 1;
    uniformScale = 1;
    strokeWidth = 0;
    xorMode = false;
    paint = new Paint();
    setPaintColor( alpha , red, green, blue, false);

    if (bitmap == null)
    {
      if (GraphicsView.bitmap == null)
      {
        canvas = null;
        drawTarget = null;
      }
      else
      {
        canvas = new Canvas(GraphicsView.bitmap);
        drawTarget = GraphicsView.bitmap;
      }
    }
    else
    {
      drawTarget = bitmap;
      canvas = new Canvas(bitmap);
    }
  }


  /**
   * Fill style 1 fills shapes; any other value draws outlines, matching createTextPaint's rule.
   */
  private static void setFill(int fillStyle)
  {
    if (!isReady())
      return;
    
    switch (fillStyle)
    {
      case 1: paint.setStyle(Paint.Style.FILL); break;
      default: paint.setStyle(Paint.Style.STROKE);
    }
  }
  

  /**
   * Width is scaled by uniformScale and rounded; any result of 1 pixel or less becomes 0, which
   * Android draws as a one-pixel hairline. Width 0.4 at uniformScale 2 rounds to 1 and so becomes
   * 0.
   */
  public static void setStrokeWidth(float width)
  {
    if (!isReady())
      return;
    
    strokeWidth = toScaledSize(width);
    if (strokeWidth <= 1)
      strokeWidth = 0;
    paint.setStrokeWidth(strokeWidth);    
  } 
 
	

	/**
	 * Shows only the view's own bitmap; drawing done on another target set with setDrawingCanvas
	 * does not appear here.
	 */
	@Override
  protected final void onDraw(Canvas aCanvas)
	{
		if (aCanvas != null && bitmap != null)
			aCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
	}

}
