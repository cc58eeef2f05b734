package com.velritix.basiccore.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Texture coordinates of a whole tileset inside its atlas, in triangle-strip order: top-left,
 * top-right, bottom-left, bottom-right.
 */
public final class TextureRegion {

	public Tileset texture;
	public ByteBuffer texCoords;

	public TextureRegion(Tileset texture) {
		this.texture = texture;
		texCoords = ByteBuffer.allocateDirect(8 * 4);
		texCoords.order(ByteOrder.nativeOrder());
		invalidate();
	}

	// Recomputes the coordinates after the tileset's offset, tiles or atlas changed. Without an
	// atlas the coordinates stay zero.
	public final void invalidate() {
		float u0 = 0, v0 = 0, u1 = 0, v1 = 0;
		if (texture != null && texture.atlas != null && texture.atlas.width > 0 && texture.atlas.height > 0) {
			u0 = (float) texture.offsetX / texture.atlas.width;
			u1 = (float) (texture.offsetX + texture.width) / texture.atlas.width;
			v0 = (float) texture.offsetY / texture.atlas.height;
			v1 = (float) (texture.offsetY + texture.height) / texture.atlas.height;
		}
		texCoords.position(0);
		texCoords.putFloat(u0);
		texCoords.putFloat(v0);
		texCoords.putFloat(u1);
		texCoords.putFloat(v0);
		texCoords.putFloat(u0);
		texCoords.putFloat(v1);
		texCoords.putFloat(u1);
		texCoords.putFloat(v1);
		texCoords.position(0);
	}

}
