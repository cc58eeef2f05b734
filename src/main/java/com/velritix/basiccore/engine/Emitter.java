package com.velritix.basiccore.engine;

import java.nio.Buffer;

/**
 * Particle emitter drawn by SpriteManager: it spawns particles at random intervals inside a
 * rectangle at its origin and draws them with one shared texture.
 */
public final class Emitter {

	public static int maxParticles = 100;

	// Blend function used while this emitter draws (glBlendFunc arguments).
	public static final class Blend {
		public int src;
		public int dst;
	}

	// Texture coordinates shared by every particle.
	public static final class TexCoords {
		public Buffer data;
	}

	public boolean done = false;
	public boolean active = false;

	int spawnCount;
	int spawnIndex;
	int freeSlot;
	int paramIndex;

	public float currentInterval;
	/** Time gathered since the last spawn, carried over between frames. */
	float spawnElapsed;
	public float minInterval;
	public float maxInterval;
	public float originX;
	public float originY;
	public float spawnWidth;
	public float spawnHeight;

	Particle[] particles = new Particle[maxParticles];
	Object[] modifiers = new Object[0];

	public Blend blend = null;
	public TexCoords texCoords = new TexCoords();
	public Tileset texture;

	public final float spreadWidth() {
		return spawnWidth;
	}

	public final float spreadHeight() {
		return spawnHeight;
	}
}
