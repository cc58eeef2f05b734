package com.velritix.basiccore.engine;

public class TextModifier {

	protected boolean enabled = false;
	protected long endTime=0;            	// engine time when effect ends
	protected long duration=0;                // length of the effect

	private long startTime=0;
	private long elapsedTime=0;
	private int index=0;

	public int typeId() {
		return 0;
	}

	/**
	 * Empty here; subclasses supply the effect.
	 */
	public void apply(TextBlock sprite, float scale) {
	}

	/**
	 * A duration of zero divides by zero, giving infinity or NaN.
	 */
	public final float remainingFraction() {		// how much of the modifier is left in the range 0..1
		double result = (double) (this.endTime-GameEngine.getLastTick()) / (double) this.duration;
		return (float)result;
	}

}
