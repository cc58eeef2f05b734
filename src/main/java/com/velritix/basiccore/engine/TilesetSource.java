package com.velritix.basiccore.engine;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Describes where a tileset's pixels come from; only the field matching kind is set.
 */
public final class TilesetSource {

 	public static final int FROM_FILE = 0;        // path holds a filename, bitmap is null
 	public static final int FROM_MEMORY = 1;    // path is null,bitmap references existing bitmap
 	public static final int FROM_RESOURCE = 2;
 	public static final int FROM_BUFFER = 3;    // raw RGBA pixels are held in buffer

 	int kind=FROM_FILE;                // tileset source can be a filepath or a bitmap
 	int resourceId;
 	private String path;
 	Bitmap bitmap;
 	private ByteBuffer buffer;

 	public TilesetSource(String souceFile) {
  		this.kind = FROM_FILE;
  		this.path = souceFile;
 	}

 	public TilesetSource(Bitmap sourceBitmap) {
  		this.kind = FROM_MEMORY;
  		this.bitmap = sourceBitmap;
 	}

 	public final String getPath() {
  		// The path is returned only for file sources, and null otherwise.
  		return (this.kind == FROM_FILE) ? this.path : null;
 	}

 	public final ByteBuffer getBuffer() {
  		return (this.kind == FROM_BUFFER) ? this.buffer : null;
 	}

}
