/*
 * Holds one child sprite per engine layer and forwards its rotation, position and scale changes to
 * each occupied slot. draw treats its command as a layer index and draws only that child, so a
 * caller renders the group by calling draw once per layer. setChild fills or clears a slot
 * together with the position factors that setPosition applies, and it turns away any sprite whose
 * getType is 1, the group's own type.
 */
package com.velritix.basiccore.sprite;

import com.velritix.basiccore.engine.GameEngine;

import javax.microedition.khronos.opengles.GL10;

public final class GroupSprite extends Sprite {

	public Sprite children[];
	private float offsetsX[], offsetsY[];

	private int currentIndex;
	private float tempX, tempY;

	public GroupSprite() {
		children = new Sprite[GameEngine.layerCount];
		offsetsX = new float[GameEngine.layerCount];
		offsetsY = new float[GameEngine.layerCount];
	}

	// Overridden methods
	
	public final int getType() {
		return(1);
	}
	
	public final void rotateBy(float degrees) {
		super.rotateBy(degrees);
		for (currentIndex = 0; currentIndex < GameEngine.layerCount; currentIndex++) {
			if (children[currentIndex] != null)
				children[currentIndex].rotateBy(degrees);
		}
	}
	
	public final void setPosition(float x, float y) {
		super.setPosition(x, y);
		for (currentIndex = 0; currentIndex < GameEngine.layerCount; currentIndex++) {
			// A child's position is its factor times the group coordinate, not an added offset: a
			// factor of 0.5 with x = 200 puts the child at 100, and a factor of 0 pins it to 0.
			if (children[currentIndex] != null)
				children[currentIndex].setPosition(offsetsX[currentIndex]*x, offsetsY[currentIndex]*y);
		}
	}
	
	public final void draw(GL10 gl, float timeElapsed, int command) {
		super.draw(gl, timeElapsed, command);

		if (!visible)
			return;
			
		// The command selects which child layer gets drawn
		if ((command < 0) || (command >= GameEngine.layerCount))
			return;
		// Children always receive command 0, which is where Sprite.draw advances animations, so a
		// child animates only on frames where its layer is drawn.
		if (children[command] != null)
			children[command].draw(gl, timeElapsed, 0);
	}

	public final boolean setChild(Sprite sprite, int layer, float x, float y) {
		if ((layer < 0) || (layer >= GameEngine.layerCount))
			return(false);
		
		if (sprite == null) { // If destroy Sprite
			children[layer] = null;
			offsetsX[layer] = 0;
			offsetsY[layer] = 0;
			return(true);
		}
		
		if (sprite.getType() == 1) { // Don't support nested GroupSprites!
			return(false);
		}		
	
		children[layer] = sprite;
		offsetsX[layer] = x;
		offsetsY[layer] = y;
		return(true);
	}
	
	public final void setRotation(float degrees) {
		super.setRotation(degrees);
		for (currentIndex = 0; currentIndex < GameEngine.layerCount; currentIndex++) {
			if (children[currentIndex] != null)
				children[currentIndex].setRotation(degrees);
		}
	}
	
	public final void setScale(float x, float y) {
		super.setScale(x, y);
		for (currentIndex = 0; currentIndex < GameEngine.layerCount; currentIndex++) {
			if (children[currentIndex] != null) {
				tempX = children[currentIndex].getDrawX();
				tempY = children[currentIndex].getDrawY();
				children[currentIndex].setScale(x, y);
				children[currentIndex].setCenter(tempX, tempY);
			}
		}
	}
	
}
