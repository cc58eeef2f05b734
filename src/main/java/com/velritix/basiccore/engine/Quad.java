package com.velritix.basiccore.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A plain rectangle from (x1,y1) to (x2,y2), its corners in triangle-strip order.
 */
public final class Quad {

	public ByteBuffer vertices;

	public Quad(float x1, float y1, float x2, float y2) {
		vertices = ByteBuffer.allocateDirect(8 * 4);
		vertices.order(ByteOrder.nativeOrder());
		vertices.putFloat(x1);
		vertices.putFloat(y1);
		vertices.putFloat(x2);
		vertices.putFloat(y1);
		vertices.putFloat(x1);
		vertices.putFloat(y2);
		vertices.putFloat(x2);
		vertices.putFloat(y2);
		vertices.position(0);
	}

}
