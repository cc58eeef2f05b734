package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Filtering and texture environment of an atlas texture.
 */
public final class AtlasParams {

	public float minFilter = GL10.GL_LINEAR;
	public float magFilter = GL10.GL_LINEAR;
	public float envMode = GL10.GL_MODULATE;

}
