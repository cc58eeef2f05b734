package com.velritix.basiccore.engine;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public final class AtlasManager {

 	// TilesetAtlas loads, reloads and deletes are queued and carried out
 	// in processQueues, which needs a valid OpenGL gl object.

 	public static final int maxQueueSize = 10;        // maximum number of atlases that may be in each queue

 	private static TilesetAtlas[] loadQueue;
 	private static TilesetAtlas[] reloadQueue;
 	private static TilesetAtlas[] deleteQueue;
 	private static TilesetAtlas[] loadedAtlases;

 	private static boolean loadPending;
 	private static boolean reloadPending;
 	private static boolean deletePending;
 	private static int boundTexture = -1;

 	private static final Object lock = new Object();        // our token to allow access to the queues

 	public static void reset() {

  		// reset must run before any queue call, because the arrays start out null.
  		loadQueue = new TilesetAtlas[maxQueueSize];            // atlases to push to the GPU
  		reloadQueue = new TilesetAtlas[maxQueueSize];        // atlases to upload again
  		deleteQueue = new TilesetAtlas[maxQueueSize];            // remove atlas from GPU memory
  		loadedAtlases = new TilesetAtlas[maxQueueSize];        // these atlases are currently on the gpu

  		loadPending = false;
  		reloadPending = false;
  		deletePending = false;

 	}

 	public static void queueLoad(TilesetAtlas atlas) {
  		// tell the engine to load this atlas on the next cycle

  		synchronized (lock) {
   			loadPending = true;
   			enqueue(loadQueue, atlas);
  		}
 	}

 	public static void processQueues(GL10 g) {

  		synchronized (lock) {

   			if (loadPending) {

    				for (int i=0;i<loadQueue.length;i++) {
     					if (loadQueue[i] != null) {
      						uploadAtlas(g,loadQueue[i]);    // load this atlas to the gpu
      						EngineLog.flush();
      						// Atlases are recorded as loaded so that invalidateAll can queue them
      						// again after a context loss.
      						enqueue(loadedAtlases, loadQueue[i]);    // mark this atlas as being in memory
      						loadQueue[i] = null;            // release the atlas and queue slot
     					}
    				}

					EngineLog.flush();
    				loadPending=false;
					// Asks the VM for collection after the decoded bitmaps used in uploading are
					// discarded.
					System.gc();
     				GameEngine engine = GameEngine.getInstance();
     				engine.disposed=false;
   			}

   			if (reloadPending) {

    				for (int i=0;i<reloadQueue.length;i++) {
     					if (reloadQueue[i] != null) {
      						// Reloads do not register the atlas in loadedAtlases; it is expected
      						// to be there already.
      						uploadAtlas(g,reloadQueue[i]);    // reload this atlas to the gpu
      						reloadQueue[i] = null;            	// clear the slot
     					}
    				}
    				reloadPending = false;
   			}

   			if (deletePending) {                    // unload the queued atlases from the gpu
    				// remove this atlas from memory
    				for (int i = 0; i < deleteQueue.length; i++) {
     					if (deleteQueue[i] != null) {

      						TilesetAtlas deleteAtlas = deleteQueue[i];
      						for (int j = 0; j < loadedAtlases.length; j++) {        // remove from currently loaded list
       							if (loadedAtlases[j] == deleteAtlas) {
        								loadedAtlases[j] = null;
       							} 
      						}

      						// delete this atlas from gpu memory
      						deleteAtlas = deleteQueue[i];
      						// Only atlases that actually have a GL texture call glDeleteTextures;
      						// the others are just removed from the queue and the loaded list.
      						if (deleteAtlas.textureId >= 0) {
       							int[] textures = {deleteAtlas.textureId};
       							g.glDeleteTextures(1, textures, 0);            // remove from gpu memory
       							deleteAtlas.uploaded = false;
       							deleteAtlas.textureId = -1;
      						} 

      						deleteQueue[i] = null;
     					}
    				}
    				deletePending = false;
   			}
  		}
 	}

 	private static void uploadAtlas(GL10 g, TilesetAtlas atlas) {

  		// upload allocates a texture id on first use and binds it, and the parameter and sub-image
  		// calls below act on that bound texture.
  		atlas.upload(g);                                // bind to gl texture and generate new texture number
  		// allocate texture storage if not uploaded yet
  		if (!atlas.uploaded) {
   			// Full-size storage must exist before glTexSubImage2D can write tilesets into it.
   			createTexture(atlas);
  		}

  		// set filtering
  		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, atlas.params.minFilter);
  		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, atlas.params.magFilter);
  		// set wrapping mode
  		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
  		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
  		// texture environment mode
  		g.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, atlas.params.envMode);

  		// paint each bitmap
  		Bitmap bmp;
  		for (Tileset ts : atlas.slots) {
   			if (ts == null) continue;

   			if (ts.source.kind == TilesetSource.FROM_BUFFER) {
    				// upload the raw RGBA buffer to the texture
    				g.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, ts.offsetX, ts.offsetY, ts.width, ts.height, GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, ts.source.getBuffer());
   			} else {
    				// decode the bitmap
    				bmp = ts.decodeBitmap();
    				// Tilesets that fail to decode are skipped, leaving that area of the atlas
    				// blank.
    				if (bmp == null || bmp.isRecycled()) continue;

    				// upload the bitmap into the atlas
    				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, ts.offsetX, ts.offsetY, bmp);
   			}
  		}

  		// mark as uploaded
  		atlas.uploaded = true;

 	}

 	/**
 	 * Duplicates are ignored and the first free slot is used; when the queue is full the atlas is
 	 * dropped with a warning.
 	 */
 	private static void enqueue(TilesetAtlas[] list, TilesetAtlas atlas) {

  		int freeSlot=-1;

  		// check each slot
  		for (int i=0;i<list.length;i++) {

   			// already in the queue, no need to queue again
   			if (list[i] == atlas) return;

   			// found one free slot, remember it
   			if ((freeSlot < 0) && (list[i] == null)) freeSlot=i;

  		}
  		// place it in the queue if we found a free slot
  		if (freeSlot >= 0) {
   			list[freeSlot] = atlas;
   			return;
  		}
  		// queue is full at this point
  		EngineLog.warn("TilesetAtlas load queue is full max=" + AtlasManager.maxQueueSize);
	 }

	// After a context loss the cached binding is stale; the next bind must reach GL.
	static void forgetBinding() {
		boundTexture = -1;
	}

	/**
	 * boundTexture caches the last bind; after a context loss it can be stale until it is reset.
	 */
	static boolean bindTexture(GL10 g, int textureId) {

  		// skip the bind if this texture is already bound
  		if (textureId != boundTexture) {
   			boundTexture = textureId;                                                // update cached variable and bind texture
   			g.glBindTexture(GL10.GL_TEXTURE_2D, AtlasManager.boundTexture);            // rebind to selected gl texture
   			return false;                                                            // wasn't already bound
  		} else {
   			return true;                                                            // was already bound
  		}
 	}

 	public static void invalidateAll() {
	// mark all loaded atlases for reloading on the next process call

		synchronized (lock) {
   			// mark all atlases that are in gpu ram for reloading
   			for (TilesetAtlas atlas : loadedAtlases) {
    				if (atlas != null) {
     					// Clearing uploaded makes uploadAtlas allocate texture storage again
     					// before repainting.
     					atlas.uploaded = false;
     					queueReload(atlas);                                    // queue for reloading on next process call
    				}
   			}
  		}

 	}

 	public static void queueDelete(TilesetAtlas atlas) {
  		// tell the engine to delete this atlas on the 
  		// next opportunity

  		synchronized (lock) {
   			deletePending = true;
   			enqueue(deleteQueue, atlas);
  		}

 	}

 	public static void queueReload(TilesetAtlas atlas) {
  		// tell the engine to reload this atlas

  		synchronized (lock) {
   			reloadPending = true;
   			enqueue(reloadQueue, atlas);
  		}

 	}

 	/**
 	 * A blank ARGB bitmap of the atlas size gives the texture its storage; it is recycled right
 	 * after the upload.
 	 */
 	private static void createTexture(TilesetAtlas atlas) {	
  		// allocate blank texture storage for the whole atlas
   		try {
  		    // allocate the necessary space for the texture
  		    Bitmap blankMap  = Bitmap.createBitmap(atlas.width, atlas.height,Bitmap.Config.ARGB_8888);
  		    // Paint the bitmap to the allocated texture space and release it.
  		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, blankMap, 0);
  		    blankMap.recycle();
   		} catch (Exception e) {
   			new StringBuilder("Exception loading tileset - ").append(e.toString());
			EngineLog.flush();
   			e.printStackTrace();
   			loadPending=false;
   		} catch (Error err) {
   			new StringBuilder("Error load tileset - ").append(err.toString());
			EngineLog.flush();
   			err.printStackTrace();
   			loadPending=false;
			GameEngine engine = GameEngine.getInstance();
    		engine.updateEffects();
   		}
 	}

}
