/*
 * Describes one source image, taken from a file, an in-memory bitmap or a resource, that is placed
 * at an offset inside a TilesetAtlas and divided into a grid of tiles. The file constructor reads
 * only the image bounds; pixels are decoded later through decodeBitmap when AtlasManager uploads
 * the atlas. Changes to the offset, grid or atlas invalidate the TextureRegion binding, and the
 * static map serves name lookups for findByName.
 */
package com.velritix.basiccore.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Tileset {

 	public static HashMap<String, Tileset> tilesets = new HashMap<String, Tileset>();

 	public String path=null;
 	TilesetSource source;
 	public TilesetAtlas atlas;        // atlas this tileset is placed in
 	public int offsetX;
 	public int offsetY;

 	public int width;
 	public int height;
 	public int columns;            // number of tile columns
 	public int rows;            // number of tile rows

 	public float tileWidth;
 	public float tileHeight;

 	public TextureRegion	binding;
 	public boolean dirty;

 	public Tileset() {

	}

 	public Tileset(Bitmap bm) {
  // use this constructor if the bitmap is already available to pass

  	 	this.source = new TilesetSource(bm);
  	 	this.width = bm.getWidth();
  	 	this.height = bm.getHeight();

  	 	this.binding = new TextureRegion(this);
  	 	this.atlas = null;
  	 	this.columns = 1;
  	 	this.rows = 1;
  	 	this.dirty=false;

 	}

 	public Tileset(String fileName) {

  	 	this.source = new TilesetSource(fileName);

  	 	BitmapFactory.Options opt= new BitmapFactory.Options();
  	 	// Only the bounds are decoded here, so width and height are known without loading any
  	 	// pixels.
  	 	opt.inJustDecodeBounds = true;
  		try {
  			BitmapFactory.decodeFile(fileName,opt);
  		} catch (java.lang.Exception err) {
  			EngineLog.warn("Tileset asset not found, " + fileName);
  		}

  	 	this.width = opt.outWidth;
  	 	this.height = opt.outHeight;

  	 	this.binding = new TextureRegion(this);
  	 	this.atlas = null;
  	 	this.columns = 1;
  	 	this.rows = 1;
  	 	this.dirty = false;

 	}

 	public static Tileset findByName(String assetName) {
  		return tilesets.get(assetName);
 	}

 	public final void setOffsetX(int value) {

  	 	this.offsetX = value;
  	 	this.binding.invalidate();

 	}

 	public final void setOffsetY(int value) {

  	 	this.offsetY = value;
  	 	this.binding.invalidate();

 	}

 	public final void setTiles(int cols, int rows) {
  		this.columns = cols;
  		this.rows = rows;
  		// The division is done in integers before conversion, so a width of 100 over 3 columns
  		// gives 33.0, and zero columns or rows throws an ArithmeticException.
  		this.tileWidth = this.width / cols;
  		this.tileHeight = this.height / rows;
  		this.binding.invalidate();
 	}

 	public final void setBitmap(Bitmap bm) {

  	 	this.source = new TilesetSource(bm);
  	 	this.width = bm.getWidth();
  	 	this.height = bm.getHeight();

  	 	// A new binding is created instead of invalidating the old one, while the atlas and
  	 	// offsets are kept.
  	 	this.binding = new TextureRegion(this);
  	 	this.columns = 1;
  	 	this.rows = 1;
  	 	this.dirty = false;

 	}

 	public final void setAtlas(TilesetAtlas atlasToUse) {

  		this.atlas = atlasToUse;
  		this.binding.invalidate();

 	}

 	public final int tileCount() {
  		return this.columns * this.rows;
 	}

 	public final Bitmap decodeBitmap() {

  	if (this.source==null) return null;

  	Bitmap decoded = null;
  	String str = "";
		switch(this.source.kind) {
			case TilesetSource.FROM_FILE:
				try {
					decoded = BitmapFactory.decodeFile(this.source.getPath());
				} catch (java.lang.Exception err) {
	  				str = "Tileset asset not found, " + this.source.getPath();
				}
				break;

			case TilesetSource.FROM_MEMORY:
				// The stored bitmap itself is returned with no decode, so it is the same object
				// that releaseBitmap recycles.
				return (this.source.kind == TilesetSource.FROM_MEMORY) ? this.source.bitmap : null;

			case TilesetSource.FROM_RESOURCE:

				Resources res = GameEngine.getInstance().activity.getResources();
				int resId = (this.source.kind == TilesetSource.FROM_RESOURCE) ? this.source.resourceId : -1;
				decoded = BitmapFactory.decodeResource(res, resId);
				break;
			default:
				str = "Unknown TilesetType, fatal error!";
		}

		// A warning is logged only when one of the cases above replaced the initial empty message.
		if (str != "") EngineLog.warn(str);
		return decoded;

 	}

 	public final void releaseBitmap() {
  // releases and recycles the source bitmap of a tileset built from memory
  		if (this.source.kind != TilesetSource.FROM_MEMORY) return;

  		if (this.source.kind == TilesetSource.FROM_MEMORY) {
   			if (this.source.bitmap != null) this.source.bitmap.recycle();
   			this.source.bitmap = null;
  		}

 	}

 	public final boolean upload(GL10 g) {
  		// This hands the upload to the atlas, so the tileset must already have been added to one.
  		return this.atlas.upload(g);
 	}

}
