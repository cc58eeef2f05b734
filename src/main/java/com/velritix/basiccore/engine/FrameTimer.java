package com.velritix.basiccore.engine;

public class FrameTimer {
   boolean paused = false;
    /** Tick time at which the timer expires. */
    protected long deadline = 0L;
    /** Interval this timing unit is set to. */
	private long interval = 0L;
  private long startTime = 0L;
  private long lastTime = 0L;
    private int count = 0;

    // Returns time remaining before timer expires.
    private long getRemaining() {
        // Negative once the deadline has passed.
        return deadline - GameEngine.getLastTick();
    }

     // Restart the timer with a one second interval.
    public final void restart() {
        // The interval is in milliseconds, so it is always 1000 here.
        interval = 1 * 1000;
        deadline = GameEngine.getLastTick() + interval;
    }

    // Return the fraction of the interval that still remains.
    public final float getProgress() {
        // Gives 1 at restart and 0 at the deadline, and goes negative after it. Before any restart
        // the interval is 0, so this divides by zero.
        return (float) ((double) getRemaining() / (double) interval);
    }

    public int getTickCount() {
        return 0;
    }

    public void onUpdate(Sprite2 aThis, float deltaTime) {
    }
}
