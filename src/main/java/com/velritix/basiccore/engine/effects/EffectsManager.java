package com.velritix.basiccore.engine.effects;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.TextBlock;
import com.velritix.basiccore.sprite.Sprite;

/**
 * Receives the engine's events and hands them on to the BASIC subs named by the handler
 * references. Run's eventListener implements it.
 */
public interface EffectsManager {

	// Activation events (code 1 activated, 2 deactivated).
	void fire(Sprite2 sprite, ArrayRef handler, int code);

	// Both sprites of a collision; called once for each sprite's own handler.
	void collide(Sprite2 sprite, Sprite2 other, ArrayRef handler);

	// Timer and cooldown events.
	void timer(Sprite2 sprite, ArrayRef handler, int code);

	// Limit and bounds events.
	void limit(Sprite2 sprite, ArrayRef handler, int code);

	// Animation frame events.
	void frame(Sprite2 sprite, ArrayRef handler, int code);

	// The animation has ended.
	void end(Sprite2 sprite, ArrayRef handler);

	// The sprite reached its terminal velocity.
	void remove(Sprite2 sprite, ArrayRef handler);

	// Text block events (1 move done ... 7 rotation reached).
	void onEvent(TextBlock block, ArrayRef handler, int code);

	// Background events.
	void onSpriteEvent(Sprite sprite, ArrayRef handler, int code);

	// Called when a texture could not be allocated (out of memory).
	void update();
}
