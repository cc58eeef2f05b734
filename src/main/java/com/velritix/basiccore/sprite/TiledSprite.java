/*
 * Covers the view with a repeating grid of one Tileset image that scrolls with posX/posY and turns
 * with rotation. The constructor caches the view diagonal so the grid is large enough to fill the
 * screen at any angle. Each command-0 draw derives tile size, grid counts and a start corner. It
 * then writes every tile's quad into the shared vertex buffer and draws it, which is why
 * updateVertices is left empty.
 */
package com.velritix.basiccore.sprite;

import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.TextureRegion;
import com.velritix.basiccore.engine.Tileset;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public final class TiledSprite extends Sprite {
	
	private float offsetX = 0;
	private float offsetY = 0;
	private float spacingX = 0;
	private float spacingY = 0;
	
	private Tileset texture;
	private TextureRegion region;
	private float baseWidth, baseHeight, baseDiagonal;	
	
	private TiledSprite(Tileset texture) {
		this.texture = texture;
		region = new TextureRegion(texture);
		
		baseWidth = GameEngine.getInstance().getViewWidth();
		baseHeight = GameEngine.getInstance().getViewHeight();
		baseDiagonal = (float) Math.sqrt((baseWidth * baseWidth) + (baseHeight * baseHeight));
		
		setPivot(getScaledWidth() * 0.5f, getScaledHeight() * 0.5f);
	}
	
	public TiledSprite(Tileset texture, float offX, float offY, float spacingX, float spacingY) {
		this(texture);
		offsetX = offX;
		offsetY = offY;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
	}
	
	// Overridden methods
	
	public final int getType() {
		return(4);
	}
	
	private float tileRotation;	
	private float tileWidth, tileHeight;
	private float pivotX2, pivotY2;
	private int rows, cols;
	private float stepX, stepY;
	private double stepDiagonal;
	private double rotationRad;
	private double startAngle;
	private float startX, startY;
		
	public final void draw(GL10 gl, float timeElapsed, int command) {
		
		super.draw(gl, timeElapsed, command);
		
		switch (command) {
		case 0:
			if (!visible)
				return;
				
			if (texture == null)
				return;

			// Transform
			
			tileRotation = rotation;
			
			// Tile size
			tileWidth = getScaledWidth() + spacingX - 1;
			// One is subtracted from each step, so with zero spacing adjacent quads, drawn at full
			// scaled size, overlap by one unit.
			tileHeight = getScaledHeight() + spacingY - 1;

			// Pivot
			pivotX2 = getScaledPivotX();
			pivotY2 = getScaledPivotY();
			
			// Grid size
			rows = (int) Math.ceil(baseDiagonal / (tileHeight) + 2);
			// Example: an 800×480 view has a diagonal of about 932.95; with 63-unit tiles that is
			// 14.81 + 2, so 17 columns.
			cols = (int) Math.ceil(baseDiagonal / (tileWidth) + 2);
			
			// Initial Offset from screen center
			stepX = GameEngine.mod(posX, tileWidth);
			// Scroll phase: the position reduced modulo one tile, so moving by a whole tile width
			// draws the same picture.
			stepY = GameEngine.mod(posY, tileHeight);
			stepDiagonal = (float) Math.sqrt((stepX * stepX) + (stepY * stepY));
			
			// Start point of drawing row by row
			rotationRad = Math.toRadians(tileRotation);
			// The phase vector is turned into an angle plus the stepDiagonal length here, before
			// stepX/stepY are reused below as tile positions.
			startAngle = (rotationRad) + GameEngine.angleRad(0, 0, stepX, stepY);
			
			startX = (GameEngine.getInstance().getViewWidth() * 0.5f) - pivotX2 + offsetX;
			startY = (GameEngine.getInstance().getViewHeight() * 0.5f) - pivotY2 + offsetY;
	        
	        // Find first row
	        startX = (float)(startX + (float)Math.cos(rotationRad - Math.PI) * (tileWidth * Math.ceil(cols * 0.5f)));
	        // Steps back half the column count of tile widths against the row direction, which is
	        // rotation minus π.
	        startY = (float)(startY + (float)Math.sin(rotationRad - Math.PI) * (tileWidth * Math.ceil(cols * 0.5f)));	
	        // Then steps back half the row count of tile heights along rotation minus π/2,
	        // opposite to the direction rows advance in.
	        startX = (float)(startX + (float)Math.cos(rotationRad - (Math.PI * 0.5)) * (tileHeight * Math.ceil(rows * 0.5f)));
	        startY = (float)(startY + (float)Math.sin(rotationRad - (Math.PI * 0.5)) * (tileHeight * Math.ceil(rows * 0.5f)));	        

			texture.upload(gl);
			gl.glColor4f(colorR, colorG, colorB, colorA);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, region.texCoords);
			// Draw all rows
	        for (int row=0; row<rows; row++) {
	        	// Row start: the rotated corner, plus the rotated scroll phase, plus row tile
	        	// heights along rotation plus π/2.
	        	stepX = (startX + (float)(Math.cos(startAngle) * stepDiagonal)) + (float)(Math.cos(rotationRad + (Math.PI * 0.5)) * tileHeight * row);
	        	stepY = (startY + (float)(Math.sin(startAngle) * stepDiagonal)) + (float)(Math.sin(rotationRad + (Math.PI * 0.5)) * tileHeight * row);

	        	for (int col=0; col<cols; col++) {
	    			// Vertex coords
	        		((Buffer) vertexBuffer).position(0);
	        		// The single vertex buffer is rewritten for each tile and bound again with
	        		// glVertexPointer before its draw call.
	        		vertexBuffer.putFloat(stepX + (float)(0 * getScaledWidth()));
	        		vertexBuffer.putFloat(stepY + (float)(0 * getScaledHeight()));
	        		//
	        		vertexBuffer.putFloat(stepX + (float)(1 * getScaledWidth()));
	        		vertexBuffer.putFloat(stepY + (float)(0 * getScaledHeight()));
	        		//
	        		vertexBuffer.putFloat(stepX + (float)(0 * getScaledWidth()));
	        		vertexBuffer.putFloat(stepY + (float)(1 * getScaledHeight()));
	        		//
	        		vertexBuffer.putFloat(stepX + (float)(1 * getScaledWidth()));
	        		vertexBuffer.putFloat(stepY + (float)(1 * getScaledHeight()));
	        		((Buffer) vertexBuffer).position(0);
			        			        	
	    			// Rotation
	    			gl.glLoadIdentity();
	    			
	    			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	    			
	    	        if (tileRotation != 0) {
	    	        		// Each tile turns by the full rotation about its own corner plus
	    	        		// scaled pivot, while the grid positions are already laid out along
	    	        		// the rotated axes.
	    	        		gl.glTranslatef(stepX + pivotX2, stepY + pivotY2, 0);
	    	        		gl.glRotatef(tileRotation, 0, 0, 1);
	    	        		gl.glTranslatef(-(stepX + pivotX2), -(stepY + pivotY2), 0);
	    	        }
	    	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	    				    			
	    			// Next tile in the row
	    			stepX = stepX + (float)Math.cos(rotationRad) * tileWidth;
	    			stepY = stepY + (float)Math.sin(rotationRad) * tileWidth;
	            }
	        }		        	
			break;
		}	
	}	
	
	/**
	 * Left empty: setPosition, and setScale through setCenter, still call this, but the tiled
	 * quads are computed per tile in draw instead.
	 */
	public final void updateVertices() {
		
	}

	public final float getWidth() {
		if (texture == null) return 0;
		return (texture.width);
	};
	
	public final float getHeight() {
		if (texture == null) return 0;
		return (texture.height);
	};

}
