/*
 * Lays out a string as one Sprite2 per character from a BitmapFont, wrapping words into lines no
 * wider than maxWidth and aligning each line left, center or right around posX. Text and scale
 * changes go through rebuildGlyphs, which splits lines, reallocates sprites and then lays them
 * out. Position, visibility and rotation changes only rerun layoutGlyphs, and color changes only
 * rewrite sprite colors. The effect fields hold targets and per-unit steps that this class sets
 * and clears but never advances itself.
 */
package com.velritix.basiccore.engine;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.StringUtils;

import java.util.ArrayList;

public final class TextBlock {

	public String text;

	/**
	 * Glyph slots follow these lines in order, so the first glyph of a line sits at the sum of the
	 * lengths of the lines before it.
	 */
	private String[] lines = null;     // pre-split text lines
	/**
	 * Matches glyphs.length whenever glyphs is non-null; it is compared with the new character
	 * total to decide whether sprites must be reallocated.
	 */
	private int glyphCount = 0;
	Sprite2[] glyphs;

	public float posX;
	public float posY;
	public float rotation;
	public float maxWidth;
	/**
	 * Set by splitLines and multiplied in blockHeight, so it must be current before layoutGlyphs
	 * centers the block.
	 */
	private float lineCount;

	float spacing;
	int style;

	public float scale;

	public float colorR;
	public float colorG;
	public float colorB;
	public float alpha;

	public boolean disabled;
	private boolean visible;

	/**
	 * -1 is left, 0 center and 1 right; any other value makes layoutGlyphs place no glyphs.
	 */
	private int alignment;

	private BitmapFont font;

	private long moveEnd = 0;
	public long moveDuration = 0;

	private long scaleEndTime = 0;
	public long scaleDuration = 0;

////////////////// Effect State //////////////////

	boolean pulsing = false;
	float pulseAmount = 0;
	float pulseProgress = 0;
	int pulseCount = 0;

	boolean rotating = false;
	float rotateTarget = 0;
	float rotateStep = 0;

	boolean colorFading = false;
	float targetR = 0,stepR = 0;
	float targetG = 0,stepG = 0;
	float targetB = 0,stepB = 0;
	float targetA = 0,stepA = 0;

	boolean scaling = false;
	float targetScale = 0;
	float scaleStep = 0;

	/**
	 * Fixed at 10 slots; addModifier fills the first null one and only logs when all are taken.
	 */
	TextModifier[] modifiers = new TextModifier[10];

	public ArrayRef typeface = null;

	// Scratch for the per-frame step in SpriteManager.drawAll: the amount of this frame, and the
	// modifier loop counter.
	float baseline;
	int glyphIndex;

////////////////// Effect State //////////////////

	public TextBlock(String strText, BitmapFont font, float x, float y, float width,int alignment) {

		this.text = strText;
		this.font = font;
		this.posX = x;
		this.posY = y;
		this.maxWidth = width;
		this.alignment = alignment;

		this.scale = 1.0f;
		this.lineCount = 0;
		this.disabled = false;

		this.colorR = 1f;
		this.colorG = 1f;
		this.colorB = 1f;
		this.alpha = 1f;

		this.visible = true;

		this.rebuildGlyphs();    // split text, create sprites, and layout

	}

	private void placeGlyph (int glyphIndex,Sprite2[] glyphs, float x, float y,  int charCode) {

		Sprite2 sprite = glyphs[glyphIndex];

		sprite.setTileset(font);
		// The frame is the font's character index plus one, so index 0 shows frame 1.
		sprite.setFrame(charCode+1);
		sprite.setScale(scale,scale);

		sprite.red = colorR;
		sprite.green = colorG;
		sprite.blue = colorB;
		sprite.alpha = alpha;

		sprite.setPosition(x,y);
		// Each glyph gets its own layout point from setPosition and the block anchor from setPos,
		// shifted down by half the unscaled font size; visible is cleared, while active follows
		// the block's visible flag.
		sprite.setPos(posX, posY+font.size/2.0f);
		sprite.visible = false;
		sprite.setAngle(rotation);
		sprite.active = visible;

	}

	private void layoutLeft(String lineText, int startIndex, Sprite2[] glyphs, float x, float y) {

		int len = lineText.length();
		if (len <= 0) return;

		for (int i = 0; i < len; i++) {
			String ch = lineText.substring(i, i+1);
			int code = font.charIndex(ch);

			placeGlyph(startIndex+i, glyphs, x, y, code);
			// Each advance is the scaled character width plus a 1 pixel gap; with an 8 pixel glyph
			// at scale 2 the next glyph starts 17 pixels later.
			x = x+charWidth(ch)+1;
		}
	}

	private void layoutCenter(String lineText, int startIndex, Sprite2[] glyphs, float x, float y) {
		// measureText adds the same 1 pixel per character that layoutLeft advances by, so the line
		// straddles x evenly.
		x = x - measureText(lineText)/2;
		layoutLeft(lineText, startIndex, glyphs, x, y);
	}

	private float charWidth(String chars) {
		return (float) font.charWidth(chars)*scale;
	}

	/**
	 * Here x is the right edge of the line, and each character's width and gap are taken off
	 * before it is placed.
	 */
	private void layoutRight(String lineText, int startIndex, Sprite2[] glyphs, float x, float y) {

		int len = lineText.length();
		if (len <= 0) return;

		// walk the line backwards, glyph slots are filled from the last character on
		for (int i = len - 1; i >= 0; i--) {
			String ch = lineText.substring(i, i+1);
			int code = font.charIndex(ch);

			x = x-charWidth(ch)-1;
			// Slots fill from the last character, so slot startIndex holds the rightmost glyph.
			placeGlyph(startIndex+(len-1-i), glyphs, x, y,code);
		}
	}

	/**
	 * Greedy word wrap on spaces, where tempText is the candidate line and nextWord the last
	 * candidate that fit. When a candidate overflows, the fitting line is emitted and the
	 * overflowing word starts the next one; words are never broken. For example, if maxWidth fits
	 * "aa bb" but not "aa bb cc", the loop builds "aa bb cc", the check after it emits "aa bb",
	 * and "cc" becomes the last line.
	 */
	private String[] splitLines(String strText) {

		if (strText == null) return null;

		ArrayList<String> list = new ArrayList<String>();

		int chunkCount = StringUtils.countFields(strText, ' ');
		String tempText = StringUtils.getField(strText,0,' ');
		String nextChunk = "";
		String nextWord = tempText;

		for (int pos = 1; pos < chunkCount; pos++) {
			if (this.measureText(tempText) > maxWidth) {
				list.add(nextWord);
				nextWord = nextChunk;
			} else {
				nextWord = tempText;    // not too big, keep the appended word
			}

			nextChunk = StringUtils.getField(strText,pos,' ');
			tempText = StringUtils.appendField(nextWord,nextChunk, ' ');
		}

		if (this.measureText(tempText) > maxWidth) {
			list.add(nextWord);
			tempText = nextChunk;
		}

		if (tempText.length() > 0) {
			list.add(tempText);
		}

		// Null input returns before this point, so lineCount keeps its previous value in that
		// case.
		lineCount = list.size();

		return list.toArray(new String[list.size()]);

	}

	public final float lineHeight() {
		float lineHeight = this.font == null ? 0 : this.font.size;
		lineHeight = lineHeight * this.scale;
		return lineHeight;
	}

/////////////////////////////////////////////////////////////////////////////////////

	public final float measureText(String str) {

		// For "abc" with a font width of 24 at scale 1 this gives 24 + 3 = 27, matching the
		// per-glyph gap used in layout.
		float x = (float) this.font.textWidth(str)*scale;
		x += str.length()*1f; // add a fixed separation/padding
		return x;
	}

	public final void setText(String value) {

		// Equal text returns early, so the sprites are neither reallocated nor moved.
		if (this.text.equals(value)) return;

		this.text = value;
		this.rebuildGlyphs();

	}

	public final void setPos(float x, float y) {
		this.posX = x;
		this.posY = y;
		this.layoutGlyphs();
	}

	public final void setPosX(float value) {
		this.posX = value;
		this.layoutGlyphs();
	}
	public final void setPosY(float value) {
		this.posY = value;
		this.layoutGlyphs();
	}

	public final boolean isVisible() {
		return this.visible && !this.disabled;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		this.layoutGlyphs();
	}

	public final void setColorR(float value) {
		this.colorR = value;
		this.updateGlyphColors();
	}

	public final void setColorG(float value) {
		this.colorG = value;
		this.updateGlyphColors();
	}

	public final void setColorB(float value) {
		this.colorB = value;
		this.updateGlyphColors();
	}

	public final void setColor(float r, float g, float b) {
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
		// This also forces alpha to 0.8, whatever it was before.
		this.alpha = 0.8f;

		this.updateGlyphColors();
	}

	public final void setAlpha(float value) {
		this.alpha = value;
		this.updateGlyphColors();
	}

	final void updateGlyphColors() {

		// Only colors change here; positions and frames stay as last laid out.
		if (this.glyphs == null) return;
		for (int i = 0; i < this.glyphs.length; i++ ) {
			Sprite2 glyphSprite = this.glyphs[i];
			glyphSprite.red = this.colorR;
			glyphSprite.green = this.colorG;
			glyphSprite.blue = this.colorB;
			glyphSprite.alpha = this.alpha;
		}

	}

	public final float blockHeight() {    // returns total height of whole block in pixels
		// Every line takes its scaled height plus 1 pixel; three lines of a 16 pixel font at scale
		// 1 give 51.
		float height = this.lineHeight() + 1f;
		height = height * this.lineCount;
		return height;
	}

	public final void setScale(float value) {
		this.scale = value;
		// Scale changes glyph widths and therefore the line breaks, so a full rebuild is needed
		// rather than a relayout.
		this.rebuildGlyphs();
	}

/////////////////////////////////////////////////////////////////////////////////////

	public final void setRotation(float angle) {

		// The angle is wrapped through GameEngine.mod with 360 before the glyphs are updated.
		this.rotation = GameEngine.mod(angle, 360);
		this.layoutGlyphs();
	}

	public final void startPulse(float amount, int count) {
		this.pulsing = true;
		this.pulseAmount = amount;
		this.pulseCount = count;
		this.pulseProgress = 0;
	}

	public final void stopPulse() {
		this.pulsing = false;
		this.pulseAmount = 0;
		this.pulseCount = 0;
		this.pulseProgress = 0;
	}

	public final void setScaleDuration(long value) {
		this.scaleDuration = value;
		// The end time is counted from the current elapsed time, so calling this again restarts
		// the timer.
		this.scaleEndTime = GameEngine.getElapsed()+this.scaleDuration;
	}

	public final void clearScale() {
		this.scaleDuration = 0;
		this.scaleEndTime = 0;
	}

	public final boolean hasScaleDuration() {
		return this.scaleDuration != 0;
	}

	public final boolean scaleFinished() {
		return (GameEngine.getElapsed() > this.scaleEndTime);
	}

	public final long scaleRemaining() {
		return this.scaleEndTime - GameEngine.getElapsed();
	}

	public final float scaleProgress() {
		if ((this.scaleFinished()) || scaleDuration == 0) {
			return 0;
		} else {
			// This returns the fraction remaining, falling from 1 to 0; with a duration of 1000
			// and 250 left it returns 0.25.
			return (float) ((double) this.scaleRemaining() / (double) this.scaleDuration);
		}
	}

	public final void startScale(float target,float duration) {
		this.scaling = true;
		this.targetScale = target;
		// The step is the change per unit of duration; going from scale 1 to 2 over 10 units gives
		// 0.1.
		this.scaleStep = (target - this.scale) / duration;
	}

	public final void stopScale() {
		this.scaling = false;
		this.targetScale = 0;
		this.scaleStep = 0;
	}

	public final void rotateTo(float target,float duration) {

		// A zero or negative duration applies the target at once and cancels any rotation in
		// progress.
		if (duration<=0) {
			stopRotation();
			setRotation(target);
		} else {
			this.rotateTarget = target;
			// The step is GameEngine.angleDiff from the current rotation to the target, divided by
			// the duration.
			this.rotateStep = GameEngine.angleDiff(this.rotation,this.rotateTarget) / duration;
			this.rotating = true;
		}

	}

	public final void rotateBy(float angle) {

		this.rotation = GameEngine.mod(this.rotation+angle, 360);
		this.layoutGlyphs();
	}

	public final void stopRotation() {
		this.rotating = false;
		this.rotateTarget = 0;
		this.rotateStep = 0;
	}

	public final void setMoveDuration(long value) {
		this.moveDuration = value;
		this.moveEnd = GameEngine.getElapsed()+this.moveDuration;
	}

	public final boolean hasMoveDuration() {
		return this.moveDuration != 0;
	}

	public final boolean moveFinished() {
		return (GameEngine.getElapsed() > this.moveEnd);
	}

	public final long moveRemaining() {
		return this.moveEnd - GameEngine.getElapsed();
	}

	public final float moveProgress() {
		if ((this.moveFinished()) || moveDuration == 0) {
			return 0;
		} else {
			// Like scaleProgress, this returns the remaining fraction of the move, not the part
			// already done.
			return (float) ((double) this.moveRemaining() / (double) this.moveDuration);
		}
	}

	public final void clearMove() {
		this.moveDuration = 0;
		this.moveEnd = 0;
	}

	public final void fadeColor(float r,float g,float b,float a,float duration) {

		this.colorFading = true;

		this.targetR = r;
		this.stepR = (this.targetR - this.colorR) / duration;

		this.targetG = g;
		this.stepG = (this.targetG - this.colorG) / duration;

		this.targetB = b;
		this.stepB = (this.targetB - this.colorB) / duration;

		this.targetA = a;
		this.stepA = (this.targetA - this.alpha) / duration;

	}

	public final void stopColorFade() {
		this.colorFading = false;
		this.targetA = 0;
		// Only the alpha target and step are reset here; the color targets and steps keep their
		// values until the next fadeColor.
		this.stepA = 0;
	}

	public final void addModifier(TextModifier modifierToAdd) {

		// The scan returns at the same modifier or at the first empty slot, whichever comes first.
		for (int i=0;i<10;i++) {
			if (modifiers[i] == modifierToAdd) return;
			if (modifiers[i] == null) {
				modifiers[i] = modifierToAdd;
				return;
			}
		}
		new StringBuilder("TOO MANY TEXT MODIFIERS - ").append(modifierToAdd.typeId());
		EngineLog.flush();
		for (int i=0;i<10;i++) {
			new StringBuilder("TOO MANY TEXT MODIFIERS Dump - ").append(modifiers[i].typeId());
			EngineLog.flush();
		}
	}

	/**
	 * The glyph total is the sum of the line lengths, so spaces dropped at wrap points take no
	 * sprite. Text of the same total length reuses the existing sprites, and layoutGlyphs then
	 * reassigns their frames and positions.
	 */
	private void rebuildGlyphs() {

		// split text into lines
		this.lines = this.splitLines(this.text);

		// count total required glyphs
		if (this.lines == null) {
			this.glyphCount = 0;
			this.glyphs = null;
			return;
		}

		if (this.lines.length <= 0) {
			this.glyphCount = 0;
			this.glyphs = null;
			this.lines = null;
			return;
		}

		int totalRequired = 0;
		for (String line : this.lines) {
			totalRequired += line.length();
		}

		// leave if no chars
		if (totalRequired <= 0) {
			this.glyphCount = 0;
			this.glyphs = null;
			return;
		}

		// allocate or reallocate sprites
		if ((this.glyphs == null) || (this.glyphCount != totalRequired)) {

			this.glyphCount = totalRequired;
			this.glyphs = new Sprite2[this.glyphCount];

			for (int i = 0; i < this.glyphCount; i++) {
				// Each sprite is sized to the unscaled font size; scale is applied later in
				// placeGlyph.
				this.glyphs[i] = new Sprite2(this.posX, this.posY, this.font.size, this.font.size,this.font);
				this.glyphs[i].removed = false;
			}
		}

		this.layoutGlyphs();

	}

	private void layoutGlyphs() {

		if (this.lines == null) return;
		if (this.lines.length <= 0) return;

 // layout each line
		float linex = posX;
		// Starting half the block height above posY centers the block vertically; two 16 pixel
		// lines give a height of 34, so the first line sits at posY - 17 and the second at posY.
		float liney = posY - this.blockHeight() / 2;
		int index = 0;
		for (String line : this.lines) {

			switch (this.alignment) {
				case -1:
					layoutLeft(line, index, this.glyphs, linex, liney);
					break;
				case 0:
					layoutCenter(line, index, this.glyphs, linex, liney);
					break;
				case 1:
					layoutRight(line, index, this.glyphs, linex, liney);
					break;
			}

			// Advancing by the line length keeps each line's glyphs in a contiguous run of slots.
			index += line.length();
			liney+=this.lineHeight()+1;
		}

	}

}
