/*
 * Draws one textured quad the size of the whole view, because getWidth and getHeight return the
 * engine's view dimensions. The constructor puts the pivot at the centre of that area and calls
 * setScale(1, 1). That call runs setCenter and setPosition, so the vertex buffer is filled before
 * the first draw. Rendering happens only for command 0, after the base class has advanced
 * animations.
 */
package com.velritix.basiccore.sprite;

import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.TextureRegion;
import com.velritix.basiccore.engine.Tileset;

import javax.microedition.khronos.opengles.GL10;

public final class RegionSprite extends Sprite {

	public TextureRegion region;

	public RegionSprite(Tileset world) {
		region = new TextureRegion(world);
		
		setPivot(getScaledWidth() * 0.5f, getScaledHeight() * 0.5f);
		setScale(1, 1);	
	}

	// Overridden methods
	
	public final int getType() {
		return(2);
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
			
	        // When drawFromOrigin is set, rotation turns about posX/posY plus the scaled pivot;
	        // otherwise it turns about the raw pivot. Either way the code translates to that
	        // point, rotates and translates back.
	        if (rotation != 0) {
	        	if (drawFromOrigin) {
	        		gl.glTranslatef(posX+getScaledPivotX(), posY+getScaledPivotY(), 0);
	        		gl.glRotatef(rotation, 0, 0, 1);
	        		gl.glTranslatef((posX+getScaledPivotX()) * -1, (posY+getScaledPivotY()) * -1, 0);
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
	
	public final float getWidth() {
		return (GameEngine.getInstance().getViewWidth());
	};
	
	public final float getHeight() {
		return (GameEngine.getInstance().getViewHeight());
	};
}
