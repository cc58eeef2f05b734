package com.velritix.basiccore.engine.effect;

import com.velritix.basiccore.engine.FrameTimer;
import com.velritix.basiccore.engine.Sprite2;

/**
 * Makes the off-screen marker flash by pulsing its scale around the scale it was given.
 */
public final class OffsetEffect extends FrameTimer {

	private final float baseScale;
	private float phase = 0;

	public OffsetEffect(float baseScale) {
		this.baseScale = baseScale;
	}

	// Type 1: the shadow offset effect.
	public int getTickCount() {
		return 1;
	}

	public void onUpdate(Sprite2 sprite, float deltaTime) {
		// Two pulses a second, a quarter above and below the base scale.
		phase = (float) ((phase + deltaTime * 4.0 * Math.PI) % (2.0 * Math.PI));
		float s = baseScale * (1.0f + 0.25f * (float) Math.sin(phase));
		sprite.setScale(s, s);
	}
}
