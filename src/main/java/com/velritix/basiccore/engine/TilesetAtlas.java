package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture holding up to fifty tilesets at fixed offsets.
 */
public final class TilesetAtlas {

 	public int width;                        // texture size of this atlas
 	public int height;
 	int textureId = -1;                    // texture mapping when bound to opengl (-1 if not allocated)
 	AtlasParams params;                    // parameters for filtering and texture environment
 	Tileset[] slots;                        // list of tilesets in this collection
 	boolean uploaded;                        // true if this atlas has been uploaded to OpenGL

 	 public TilesetAtlas(int width,int height) {
  		this(width, height, new AtlasParams());
	 }

 	private TilesetAtlas(int width, int height, AtlasParams	params) {

  		this.width = width;
  		this.height = height;

  		// Sizes that are not powers of two, or larger than the GPU limit, are only logged as
  		// warnings, not rejected.
  		if (!GameEngine.isPowerOfTwo(this.width) || !GameEngine.isPowerOfTwo(this.height)) EngineLog.warn("TilesetAtlas width and height must both be powers of two.");
  		if ((this.width > GpuLimits.maxSize()) || (this.height > GpuLimits.maxSize())) EngineLog.warn("TilesetAtlas too big for GPU ram");

  		slots = new Tileset[50];            // empty slots
  		this.params = params;
  		uploaded = false;

 	}

 	/**
 	 * glGenTextures needs a live GL context, so this may only run on the GL thread.
 	 */
 	private static int genTexture(GL10 g) {
 		int[] ids = new int[1];
 		g.glGenTextures(ids.length, ids, 0);
 		return ids[0];
 	}

 	public final void removeTileset(Tileset tilesetToRemove) {

  		// remove from tileset and leave tile blank

  		tilesetToRemove.setAtlas(null);
  		// Every slot holding this tileset is cleared, in case it was added more than once.
  		for (int i=0;i<slots.length;i++) {
   			if (slots[i] == tilesetToRemove) {
    				slots[i] = null;
   			}			
  		}

 	}

 	/**
 	 * Returns false when all fifty slots are full; offsets are not checked for overlap.
 	 */
 	public final boolean addTileset(Tileset tileset,int offsetX,int offsetY) {

  		// put the tileset into the first free slot

  		for (int i=0;i<slots.length;i++) {

   			if (slots[i] == null) {
    				tileset.setOffsetX(offsetX);
    				tileset.setOffsetY(offsetY);
    				tileset.setAtlas(this);

    				slots[i] = tileset;
    				return true;
   			}

  		}
  		// out of space on atlas
  		return false;
 	}

 	public final boolean upload(GL10 g) {

 		if (this.textureId < 0) {
 			this.textureId = genTexture(g);    // allocate a new texture 
 			new StringBuilder("Allocating new atlas ").append(this.textureId);
 			EngineLog.flush();
 		}
 	 	// Binds the texture; the result is true only if it was already bound.
 	 	return AtlasManager.bindTexture(g, this.textureId);
 	}

}
