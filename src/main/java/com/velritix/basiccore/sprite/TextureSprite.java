/*
 * Draws a single quad sized to a Tileset's width and height, with texture coordinates from a
 * TextureRegion built on it. getOriginX/Y are overridden so that, in updateVertices, posX +
 * getOriginX() equals half the view width minus the scaled pivot. As a result the scaled pivot
 * always lands on the view centre, and posX/posY only move the point the rotation turns around
 * when drawFromOrigin is set.
 */
package com.velritix.basiccore.sprite;

import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.TextureRegion;
import com.velritix.basiccore.engine.Tileset;

import javax.microedition.khronos.opengles.GL10;

public final class TextureSprite extends Sprite {

	private Tileset texture;
	private TextureRegion region;

	public TextureSprite(Tileset texture) {
		this.texture = texture;
		region = new TextureRegion(texture);
		
		// getWidth reads texture here, so texture must be assigned before setPivot; setScale(1, 1)
		// then builds the vertices.
		setPivot(getScaledWidth() * 0.5f, getScaledHeight() * 0.5f);
		setScale(1, 1);	
	}

	// Overridden methods
	
	public final int getType() {
		return(3);
	}
	
	public final void draw(GL10 gl, float timeElapsed, int command) {
		
		super.draw(gl, timeElapsed, command);		
		switch (command) {
		case 0:
			if (!visible)
				return;
				
			if (region.texture == null) // If texture is null, do nothing
				return;

			region.texture.upload(gl);
			gl.glLoadIdentity();
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			
	        if (rotation != 0) {
	        	if (drawFromOrigin) {
	        		gl.glTranslatef(posX+getScaledPivotX(), posY+getScaledPivotY(), 0);
	        		gl.glRotatef(rotation, 0, 0, 1);
	        		gl.glTranslatef(-(posX+getScaledPivotX()), -(posY+getScaledPivotY()), 0);
	        	}
	        	else {
	        		gl.glTranslatef(pivotX,  pivotY, 0);
	        		gl.glRotatef(rotation, 0, 0, 1);
	        		gl.glTranslatef(-pivotX,  -pivotY, 0);
	        	}	        		
	        }
	        		        
	        gl.glColor4f(colorR, colorG, colorB, colorA);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, region.texCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			break;
		}	
	}
	
	public final float getOriginX() {
		return (GameEngine.getInstance().getViewWidth() * 0.5f) - getDrawX();
	};
	
	public final float getOriginY() {
		return (GameEngine.getInstance().getViewHeight() * 0.5f) - getDrawY();
	};
	
	public final float getWidth() {
		// A null tileset gives size 0 and so a zero-area quad.
		if (texture == null) return 0;
		return (texture.width);
	};
	
	public final float getHeight() {
		if (texture == null) return 0;
		return (texture.height);
	};
}
