package com.velritix.basiccore.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Limits of the GPU, read once the GL surface exists, and the unit quad the particles share.
 */
public final class GpuLimits {

	private static int maxTextureSize = 2048;

	// Unit quad (0,0),(1,0),(0,1),(1,1), scaled and moved into place for each particle.
	public static ByteBuffer vertices = buildUnitQuad();

	private static ByteBuffer buildUnitQuad() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(8 * 4);
		buffer.order(ByteOrder.nativeOrder());
		buffer.putFloat(0);
		buffer.putFloat(0);
		buffer.putFloat(1);
		buffer.putFloat(0);
		buffer.putFloat(0);
		buffer.putFloat(1);
		buffer.putFloat(1);
		buffer.putFloat(1);
		buffer.position(0);
		return buffer;
	}

	// Reads GL_MAX_TEXTURE_SIZE; called on the GL thread when the surface is created.
	public static void read(GL10 gl) {
		int[] value = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, value, 0);
		if (value[0] > 0)
			maxTextureSize = value[0];
	}

	// Largest texture (atlas) side the GPU accepts.
	public static int maxSize() {
		return maxTextureSize;
	}

	// Largest atlas size.
	public static int getWidth() {
		return maxTextureSize;
	}

	// Number of atlases that can be loaded at once.
	public static int getHeight() {
		return AtlasManager.maxQueueSize;
	}

}
