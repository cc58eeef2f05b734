/*
 * Draws every character of a charset in one typeface into a single white, antialiased bitmap laid
 * out as a grid of square cells, then passes it to the Tileset base so each character becomes one
 * tile. A character's tile index is its position in charset, and build records each glyph's width
 * in glyphWidths for charWidth and textWidth. Characters absent from charset get index -1 and
 * width 0.
 */
package com.velritix.basiccore.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class BitmapFont extends Tileset {
	
    public float size;
    
    float[] glyphWidths;
    
    /**
     * The constructor replaces this default before build runs.
     */
    String charset = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,.;:?!@#$%^&*()-+=<>{}[]\\\"'`~|";
    
    int columns2;
       
    /**
     * size is the cell side in pixels; style 2, 3 and 4 pick bold, italic and bold italic, any
     * other value normal.
     */
    public BitmapFont(String ttf, int size, int style, int columns, String charset) {
        columns2      = columns;		
		this.charset  = charset;		
        build(ttf, size, style);
    }
	
	public static String defaultCharset() {
		String chars  = "";
		// Common (digits)
		chars += "0123456789";
		// Latin 
		chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		chars += "abcdefghijklmnopqrstuvwxyz";		
		// Punctuation
		chars += ",.;:?!@#$%^&*()-+=" + "<>{}[]\\\"'`~|";		
		chars += " ";
		
		return chars;
	}
		
    /**
     * indexOf matches c as a substring, so a multi-character string finds its first occurrence; -1
     * when absent.
     */
    public final int charIndex(final String c) {
        int p = charset.indexOf(c);
		if (p<0) {
			EngineLog.flush();
		}
        return p;
    }

    @SuppressWarnings("deprecation")
	void build(String ttf, int size, int style) {
        this.size= size;

        Typeface typeface;
        // rows = ceil(chars / columns), e.g. 95 characters in 16 columns need 6 rows with 1 cell
        // left empty.
        int rows   = (int)(Math.ceil((float) charset.length() / (float) columns2));
        int type   = 0;
        
        
        switch(style) {
            case 2:
                type = Typeface.BOLD;
                break;
            case 3:
                type = Typeface.ITALIC;
                break;
            case 4:
                type = Typeface.BOLD_ITALIC;
                break;
        }
        // The style is applied only to the default typeface; a font file that fails to load falls
        // back to it.
        if (ttf != null) {
            try {
                typeface  = Typeface.createFromFile(ttf);
            } catch (Exception e) {
                typeface  = Typeface.defaultFromStyle(type);
            }
        } else {
            typeface  = Typeface.defaultFromStyle(type);
        }
        
        Bitmap bitmap;
        try {
            // If the sheet cannot be allocated, build returns without a bitmap or glyph widths.
            bitmap = Bitmap.createBitmap((int)this.size * columns2, (int)this.size * rows, Bitmap.Config.ARGB_8888);
        } catch(Exception | Error e) {
            return;
        }
        bitmap.setDensity(0);

        Canvas canvas  = new Canvas(bitmap);
        Paint paint    = new Paint();

		paint.setTypeface(typeface);
		paint.setTextSize(size);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 255, 255, 255);

        glyphWidths = new float[charset.length()];
        
		// Both sizes are equal here, so each row starts at x 0; the baseline sits a quarter cell
		// above the cell bottom, e.g. 24 for size 32.
		int x = (int)(this.size - size) / 2;
		int y = (int)this.size - (int)this.size / 4;
                       
		Rect rec = new Rect();
		String caract;
		int glyphHeight = 0;
		int cnt = 0;
                
        // Draw each character into its grid cell and record its width
        for (int i=0; i<charset.length(); i++) {
            caract   = charset.substring(i, i+1);
            // A space gets a fixed quarter-cell width instead of a measured one.
            if (caract.equals(" ")) {
				glyphWidths[i] = this.size / 4;
			} else {
                paint.getTextBounds(caract, 0, 1, rec);
				// rec.right is the ink's right edge measured from the drawing origin, so it
				// includes the left bearing.
				glyphWidths[i] = rec.right;
			}
            
            if ((rec.bottom - rec.top) > glyphHeight) {
				glyphHeight = rec.bottom - rec.top;
			}
                        
            canvas.drawText(caract, x, y, paint);
            x += (int)this.size;
            cnt++;
            // After columns2 cells the pen returns to the left edge one cell lower.
            if (cnt >= columns2) {
                x = (int)(this.size - size) / 2;
                y += (int)this.size;
                cnt = 0;
            }
		}
		canvas.save();
		
		setBitmap(bitmap);
		setTiles(columns2, rows);
	}
    
    public final float charWidth(final String c) {

        int idx = charIndex(c);
        if (idx < 0 || idx >= charset.length()) return 0;
        return glyphWidths[idx];
    }

    public final int rows() {
        return (int)(Math.ceil((float)charset.length() / (float)columns2));
    }
    
    /**
     * Sums per-character widths; characters not in charset add 0.
     */
    public final float textWidth(final String text) {

        float wid = 0;
        int s     = text.length();
        
        for (int i=0; i< s; i++) {
            wid += charWidth(text.substring(i, i + 1));            
        }    
        return wid;
    }    
}
