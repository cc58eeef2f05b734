/*
 * Base sprite holding position, pivot, scale, colour and rotation, plus the timed animations that
 * change them. animateColor, animateMove, animateScale, spin, rotateTo, startWait and startHold
 * record targets and end times from GameEngine.getLastTick(). These animations advance only inside
 * draw with command 0, which interpolates toward the targets and reports each finish through
 * effects.onSpriteEvent with a code from 1 to 8. Position and scale changes pass through
 * setPosition, which rewrites the four-corner vertex buffer that subclasses hand to OpenGL;
 * subclasses override getWidth, getHeight and getOriginX/Y to shape that quad.
 */
package com.velritix.basiccore.sprite;

import android.os.Build;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.engine.GameEngine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	// Position
	public float posX = 0;
	public float posY = 0;
	/**
	 * Pivot in unscaled units; getScaledPivotX/Y multiply it by the scale, and getDrawX/Y add that
	 * to the position to give the point setScale keeps fixed.
	 */
	float pivotX, pivotY;
	
	private long waitEndTime = 0; // czas końca animacji
	public long waitDuration = 0;
	
	private long holdEndTime = 0; // czas końca animacji
	public long holdDuration = 0;
	
	// Animation
	private long colorEndTime = 0; // czas końca animacji 
	private long colorDuration = 0;
	private boolean colorAnimating = false;
	private float fromR = 0, toR = 0;		
	private float fromG = 0, toG = 0;
	private float fromB = 0, toB = 0;
	private float fromA = 0, toA = 0;
	
	private long moveEndTime = 0; // czas końca animacji 
	private long moveDuration = 0;
	private boolean moveAnimating = false;
	private float moveTargetX = 0;
	private float moveTargetY = 0;
	private float moveStartX;
	private float moveStartY;
	
	private long scaleEndTime = 0; // czas końca animacji 
	private long scaleDuration = 0;
	private boolean scaleAnimating = false;
	private float scaleTargetX = 0;
	private float scaleTargetY = 0;
	private float scaleStartX;
	private float scaleStartY;
	
	private boolean spinning = false;	
	private float spinSpeed = 0;
	private float spinAccum = 0; // zebrane stopnie obrotu
	private int   spinRemaining = 0; // ile razy ma zrobić
	
	private boolean rotateToActive = false;
	private float rotateTarget = 0; // stopnie
	private float angularSpeed = 0;

	// Color and Scale
	public float colorR = 1;
	public float colorG = 1;
	public float colorB = 1;
	public float colorA = 1;
	public float scaleX = 1;
	public float scaleY = 1;
	
	public float rotation;
	boolean drawFromOrigin = true;
		
	/**
	 * Four vertices of two floats each, filled by updateVertices and rewound to position 0 for
	 * glVertexPointer.
	 */
	ByteBuffer vertexBuffer;	
	
	public boolean visible = true; // default: Visible
	
	public ArrayRef listener = null; // listener
	
	public Sprite() {
		// 32 bytes hold 4 corners × 2 floats × 4 bytes; SDK 3 gets a heap buffer, later versions a
		// direct one, both set to native byte order.
		if (Build.VERSION.SDK_INT == 3) // if Android 1.5
			vertexBuffer = ByteBuffer.allocate(8 * 4);
		else
			vertexBuffer = ByteBuffer.allocateDirect(8 * 4);
        vertexBuffer.order(ByteOrder.nativeOrder());
      
	}
	
	private void resetRotateTo() {
		rotateToActive = false;
		rotateTarget = 0;
		angularSpeed = 0;
	}
	// Interface
	
	public int getType() {
		return (0);
	}
	
	public void rotateBy(float degrees)	{
		rotation = GameEngine.mod(rotation + degrees, 360);
	}
	
	public void setPosition(float x, float y) {		
		posX = x;
		posY = y;
		updateVertices();
	}
 
	public final void setColor(float r, float g, float b, float a) {		
		colorR = r;
		colorG = g;
		colorB = b;
		colorA = a;
	}	
	
	public final void animateColor(float r, float g, float b, float a, long milisec) {
		// A zero or negative duration cancels any running colour animation and applies the colour
		// at once, with no finish event.
		if (milisec <= 0) {
			resetColor();
			colorR = r;
			colorG = g;
			colorB = b;
			colorA = a;
			return;
		}
		colorDuration = milisec;
		colorEndTime = GameEngine.getLastTick() + colorDuration;
		fromR = colorR;
		toR = r;
		fromG = colorG;
		toG = g;
		fromB = colorB;
		toB = b;
		fromA = colorA;
		toA = a;		
		colorAnimating = true;
	}
 
	public final void animateMove(float x, float y, long milisec) {
		// Only an exact zero jumps straight to the target; a negative duration gives an end time
		// already past, so the next command-0 draw snaps to the target and fires event 8.
		if (milisec == 0) {
			resetMove();
			setPosition(x, y);
			return;
		}
		moveDuration = milisec;
		moveEndTime = GameEngine.getLastTick() + moveDuration;		
		moveTargetX = x;
		moveTargetY = y;
		moveStartX = posX;
		moveStartY = posY;
		moveAnimating = true;
	}

	/**
	 * speed is multiplied by timeElapsed to give the degrees turned each frame; times counts full
	 * turns before stopping, and zero or less spins without end.
	 */
	public final void spin(float speed, int times) {
		spinning = true;
		spinSpeed = speed;
		spinRemaining = times;		
		spinAccum = 0;
	}
	
	public final void startWait(long milisec) {
		waitDuration = milisec;
		waitEndTime = GameEngine.getLastTick() + waitDuration;
	}
	
	
	// Draw calls

	public void draw(GL10 gl, float timeElapsed, int command) {
		switch (command) {
		case 0: // animacje aktualizowane tylko dla komendy 0
			// Wait and hold are one-shot timers: once the tick passes the end time they are
			// cleared, so event 1 or 2 fires once per start.
			if ((hasWait()) && (isWaitDone())) {
				clearWait();				
				if (GameEngine.getInstance().effects != null)
					GameEngine.getInstance().effects.onSpriteEvent(this, listener, 1);
			}			
			if ((hasHold()) && (isHoldDone())) {
				clearHold();				
				if (GameEngine.getInstance().effects != null)
					GameEngine.getInstance().effects.onSpriteEvent(this, listener, 2);
			}				

			if (colorAnimating) {			
				if (GameEngine.getLastTick() > colorEndTime) {
					colorR = toR;
					colorG = toG;
					colorB = toB;
					colorA = toA;
					resetColor();
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.onSpriteEvent(this, listener, 3);
				}
				else {			
					if (GameEngine.getLastTick() > colorEndTime)
						progress = 1;
					else
					progress = 1f - (float) ((double)(colorEndTime - GameEngine.getLastTick()) / (double) (colorDuration));
					// progress is the elapsed fraction: with colorDuration 1000, colorEndTime 5000
					// and tick 4750, 250 remains and progress is 0.75, so a fade from 0 to 1 gives
					// 0.75.
					colorR = fromR + (toR - fromR) * progress;
					colorG = fromG + (toG - fromG) * progress;
					colorB = fromB + (toB - fromB) * progress;
					colorA = fromA + (toA - fromA) * progress;
				}
			}
			
			if (moveAnimating) {
				
				if (GameEngine.getLastTick() > moveEndTime) {
					setPosition(moveTargetX, moveTargetY);					
					resetMove();
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.onSpriteEvent(this, listener, 8);					
				}
				else {				
					if (GameEngine.getLastTick() > moveEndTime)
						progress = 1;
					else
					progress = 1f - (float) ((double)(moveEndTime - GameEngine.getLastTick()) / (double) (moveDuration));
					setPosition(moveStartX + (moveTargetX - moveStartX) * progress, moveStartY + (moveTargetY - moveStartY) * progress);
				}
			}
			
			if (scaleAnimating) {
				
				if (GameEngine.getLastTick() > scaleEndTime) {
					setScale(scaleTargetX, scaleTargetY);					
					resetScale();
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.onSpriteEvent(this, listener, 4);					
				}
				else {				
					if (GameEngine.getLastTick() > scaleEndTime)
						progress = 1;
					else
					progress = 1f - (float) ((double)(scaleEndTime - GameEngine.getLastTick()) / (double) (scaleDuration));
					// Each interpolated step goes through setScale, so the sprite grows or shrinks
					// about its scaled pivot rather than its corner.
					setScale(scaleStartX + (scaleTargetX - scaleStartX) * progress, scaleStartY + (scaleTargetY - scaleStartY) * progress);
				}
			}			
			
			if (spinning){	

				// The turn counter adds absolute degrees, so negative speeds count turns too. Each
				// 360 crossed fires event 5, except the last counted turn, where resetSpin clears
				// spinning and event 6 fires instead; spin(s, 2) gives event 5 after the first
				// turn and event 6 after the second.
				float al = spinSpeed * timeElapsed;
				spinAccum+=Math.abs(al);
				
				if (spinAccum>=360) {
					spinAccum-=360;
					if (spinRemaining>0) { // <= 0: bez końca
						spinRemaining--;
						if (spinRemaining<=0) {
							resetSpin();
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.onSpriteEvent(this, listener, 6);		
						}
					}
					if (spinning) 
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.onSpriteEvent(this, listener, 5);				
				}
				
				// The step is still applied on the frame that ends the spin.
				rotateBy(al);
				
			}
			else if (rotateToActive) {
				// rotateTo advances only while no spin is active. It stops when the remaining
				// angular distance is smaller than this frame's step, then snaps to the target
				// with setRotation and fires event 7.
				float stepAngle = angularSpeed  * timeElapsed;
				

				if (Math.abs(GameEngine.angleDiff(rotateTarget, rotation)) < Math.abs(stepAngle)) {
					// jesteśmy już blisko – kończymy ruch
					rotateToActive = false;
					setRotation(rotateTarget);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.onSpriteEvent(this, listener, 7);
				} else {
					rotateBy(stepAngle);
				} 
			}
			
			break;
		}	
	}
	
	public float getOriginX() {
		return(0);
	}
	
	public float getOriginY() {
		return(0);
	}

	// Transformation
	
	public void setRotation(float degrees) {
		// Normalised through GameEngine.mod with 360, so rotation is stored modulo a full turn.
		rotation = GameEngine.mod(degrees, 360);
	}
	
	public final float getPivotX() {
		return pivotX;
	}

	public final float getPivotY() {
		return pivotY;
	}

	public final void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
	}
		
	public final void animateScale(float x, float y, long milisec) {
		if (milisec == 0) {
			resetScale();
			setScale(x, y);
		} else {
			scaleDuration = milisec;
			scaleEndTime = GameEngine.getLastTick() + scaleDuration;		
			scaleTargetX = x;
			scaleTargetY = y;
			scaleStartX = scaleX;
			scaleStartY = scaleY;
			scaleAnimating = true;
		}			
	}
	
	private float progress;
	private float tempX, tempY;
	/**
	 * Keeps the draw centre fixed: with posX 0, pivotX 50 and scale 1 the centre is 50;
	 * setScale(2, 2) makes the scaled pivot 100, so setCenter moves posX to -50.
	 */
	public void setScale(float x, float y) {		
		tempX = getDrawX();
		tempY = getDrawY();
		scaleX = x;
		scaleY = y;
		setCenter(tempX, tempY);
	}

	/**
	 * milisec is the duration. angularSpeed becomes the GameEngine.angleDiff result divided by it,
	 * and draw multiplies that by timeElapsed each frame; zero applies the angle immediately.
	 */
	public final void rotateTo(float degrees, float milisec) {
		if (milisec == 0)	{
			resetRotateTo();
			setRotation(degrees);
		} 
		else {
			rotateToActive = true;
			rotateTarget = degrees;
			float deltaDeg = GameEngine.angleDiff(rotation, rotateTarget);
			angularSpeed = deltaDeg / milisec;
		}
	}	

	public float getWidth() {
		return(0);
	};
	
	public float getHeight() {
		return(0);
	};
	
	public final float getScaledWidth() {
		return(getWidth() * scaleX);
	};
	
	public final float getScaledHeight() {
		return(getHeight() * scaleY);
	};
	
	public final float getScaledPivotX() {
		return(pivotX * scaleX);
	};
	
	public final float getScaledPivotY() {
		return(pivotY * scaleY);
	};
	
	public float getDrawX() {
		return(posX + getScaledPivotX());
	};
	
	public float getDrawY() {
		return(posY + getScaledPivotY());
	};
	
	// Positioning

	public void setCenter(float x, float y) {
		// Inverse of getDrawX/Y: places the sprite so its scaled pivot lands on (x, y), then
		// setPosition rebuilds the vertices.
		setPosition(x - getScaledPivotX(), y - getScaledPivotY());
	}
	
	/**
	 * Writes the corners (x, y), (x+w, y), (x, y+h) and (x+w, y+h), with x and y offset by
	 * getOriginX/Y and w, h the scaled size. In that order a four-vertex GL_TRIANGLE_STRIP covers
	 * the rectangle with two triangles.
	 */
	public void updateVertices() {
		((Buffer) vertexBuffer).position(0);
		vertexBuffer.putFloat(posX + getOriginX());
		vertexBuffer.putFloat(posY + getOriginY());
		//
		vertexBuffer.putFloat(posX + getOriginX() + getScaledWidth());
		vertexBuffer.putFloat(posY + getOriginY());
		//
		vertexBuffer.putFloat(posX + getOriginX());
		vertexBuffer.putFloat(posY + getOriginY() + getScaledHeight());
		//
		vertexBuffer.putFloat(posX + getOriginX() + getScaledWidth());
		vertexBuffer.putFloat(posY + getOriginY() + getScaledHeight());
		((Buffer) vertexBuffer).position(0);
	}
	
	public final long getWaitRemaining() {
		return(waitEndTime - GameEngine.getLastTick()); 
	}
 
	/**
	 * Returns the remaining fraction, counting down toward 0: a duration of 1000 with 250 left
	 * gives 0.25; a finished or unset wait gives 0.
	 */
	public final float getWaitProgress() {
		if ((isWaitDone()) || (waitDuration == 0))
			return 0;		
		return (float) ((double)(getWaitRemaining()) / (double) (waitDuration));		
	}
	
	public final boolean isWaitDone() {
		return(GameEngine.getLastTick() > (waitEndTime));
	}		
	
	public final boolean hasWait() {
		// A wait exists only while waitDuration is nonzero, so startWait(0) leaves no pending wait
		// and draw fires nothing.
		return(waitDuration != 0);
	}	

	public final void clearWait() {
		waitDuration = 0;
		waitEndTime = 0;
	}
	

	
	/**
	 * Same timer scheme as startWait, reported as event 2 instead of 1.
	 */
	public final void startHold(long milisec) {
		holdDuration = milisec;
		holdEndTime = GameEngine.getLastTick() + holdDuration;
	}	
	
	public final long getHoldRemaining() {
		return(holdEndTime - GameEngine.getLastTick()); 
	}
 
	public final float getHoldProgress() {
		if ((isHoldDone()) || (holdDuration == 0))
			return 0;		
		return (float) ((double)(getHoldRemaining()) / (double) (holdDuration));		
	}
	
	public final boolean isHoldDone() {
		return(GameEngine.getLastTick() > (holdEndTime));
	}		
	
	public final boolean hasHold() {
		return(holdDuration != 0);
	}	

	public final void clearHold() {
		holdDuration = 0;
		holdEndTime = 0;
	}
	

	/**
	 * Stops the colour animation without touching the current colour, which stays wherever the
	 * last step left it.
	 */
	public final void resetColor() {
		colorAnimating = false;
		toR = 0;
		fromR = 0;
		toG = 0;
		fromG = 0;
		toB = 0;
		fromB = 0;
		toA = 0;
		fromA = 0;		
	}
		
	public final void resetMove() {
		moveAnimating = false;
		moveTargetX = 0;
		moveTargetY = 0;
		moveStartX = 0;
		moveStartY = 0;
	}	

	public final void resetScale() {
		scaleAnimating = false;
		scaleTargetX = 0;
		scaleTargetY = 0;
		scaleStartX = 0;
		scaleStartY = 0;
	}	

	public final void resetSpin() {
		spinning = false;
		spinSpeed = 0;
		spinRemaining = 0;		
		spinAccum = 0;
	}
	
}
