package com.velritix.basiccore.engine.effect;

import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.TextBlock;
import com.velritix.basiccore.engine.TextModifier;

/**
 * Floats a points popup away from its sprite along an angle (270 = up) while it fades out; when
 * the time is up the popup is disabled and the modifier reports itself finished.
 */
public final class AngleEffect extends TextModifier {

	private static final long LIFETIME = 1000;    // milliseconds

	private final float stepX;
	private final float stepY;

	public AngleEffect(Sprite2 source, int angleDeg) {
		// The popup travels about twice the sprite's height during its lifetime.
		float speed = 2.0f * Math.max(source.getHeight(), 16.0f) * 1000.0f / LIFETIME;
		double rad = Math.toRadians(angleDeg);
		stepX = (float) Math.cos(rad) * speed;
		stepY = (float) Math.sin(rad) * speed;
		duration = LIFETIME;
		endTime = GameEngine.getLastTick() + LIFETIME;
	}

	public int typeId() {
		return 1;
	}

	public void apply(TextBlock block, float deltaTime) {
		float left = remainingFraction();
		if (left <= 0) {
			enabled = true;
			block.disabled = true;
			return;
		}
		block.setPos(block.posX + stepX * deltaTime, block.posY + stepY * deltaTime);
		block.setAlpha(0.8f * left);
	}
}
