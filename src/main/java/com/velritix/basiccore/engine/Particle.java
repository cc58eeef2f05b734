/*
 * A zero-size sprite tied to the emitter that spawned it. It starts as opaque white, records the
 * tick it was spawned at, and holds 20-slot int and object arrays.
 */
package com.velritix.basiccore.engine;

public final class Particle extends Sprite {
	private Emitter emitter;
	public boolean dead = false;
    public float alpha;
    public float red;
    public float green;
    public float blue;
    private long spawnTime;
    long expireTime;
    private int[] intData;
    private Object[] objectData;

    public Particle(Emitter emitter, float x, float y) {
        super(x, y, 0, 0);
        this.emitter = emitter;

        this.alpha = 1.0f;
        this.red   = 1.0f;
        this.green = 1.0f;
        this.blue  = 1.0f;

        spawnTime = GameEngine.getLastTick();

        intData		= new int[20];
        objectData	= new Object[20];
    }
}
