package com.velritix.basiccore.sprite;

import android.os.Build;

import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Tileset;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public final class TileGridSprite extends Sprite {

   public TileMap map = null;
   
   private TileMap.TileEntry tileEntry = null;
   
   /** Frame whose texture coordinates were last loaded into the buffer. */
   private int lastFrame = 0;
   
   /** Tileset whose texture coordinates were last loaded into the buffer. */
   private Tileset lastRegion = null;
   
   private int tileId;
   
   private int tileSetIndex;
   private int frameIndex;
   private int layerIndex;
   
   private Tileset region; 
   
   private float startX;
   private float startY;
   private float endX;
   private float endY;

   private float cellX;
   private float cellY;
   private float cellWidth;
   private float cellHeight;
   private float rotation2;
   private float scaleX2;
   private float scaleY2;
   
   // Used during rectangle/AABB culling.
   private float centerX;
   private float centerY;
   private float radius;
   private int row, column;
   private int minRow, maxRow, minColumn, maxColumn;
   private float rowFraction, columnFraction;
   private double distance;
   private double angle;
   private float originX;
   private float originY;
   
   // The vector and its projection along (X2, Y2).
   private float vectorX;
   private float vectorY;
   private float segmentX;
   private float segmentY;
   private float projection;

   // Texture coordinate information for a frame.
   private int frameColumn, frameRow;
   private float uMin, vMin, uMax, vMax, uStep, vStep;
   private float u0, u1, v0, v1;
   
   // A heap buffer on API level 3, a direct buffer otherwise.
   private ByteBuffer texCoordBuffer = (Build.VERSION.SDK_INT == 3) ? ByteBuffer.allocate(32)
                                                                    : ByteBuffer.allocateDirect(32);
   private ByteBuffer vertexBuffer2;

   public TileGridSprite()
   {
      // Native byte order is required for OpenGL to read the floats correctly.
      texCoordBuffer.order(ByteOrder.nativeOrder());
   }

   /**
    * Determines if the view's center is farther than <code>radius</code>
    * away from the segment defined by
    * (<code>x1, y1</code>) <--> (<code>x2, y2</code>), once the segment
    * is rotated with the grid.
    */
   private boolean isFarFromSegment(float x1, float y1, float x2, float y2)
   {
      // Rotates both endpoints of the segment around the grid's origin by the grid's rotation.
      distance = GameEngine.distance(originX, originY, x1, y1);
      // Each endpoint keeps its distance from the origin while its angle is advanced by the grid
      // rotation, wrapped into 0 to 360 degrees.
      angle = Math.toRadians(GameEngine.mod(GameEngine.angleDeg(originX, originY, x1, y1) + rotation2, 360));
      x1 = originX + (float) (Math.cos(angle) * distance);
      y1 = originY + (float) (Math.sin(angle) * distance);

      distance = GameEngine.distance(originX, originY, x2, y2);
      angle = Math.toRadians(GameEngine.mod(GameEngine.angleDeg(originX, originY, x2, y2) + rotation2, 360));
      x2 = originX + (float) (Math.cos(angle) * distance);
      y2 = originY + (float) (Math.sin(angle) * distance);

      // The vector and its projection along (X2, Y2).
      vectorX = centerX - x1;
      vectorY = centerY - y1;
      segmentX = x2 - x1;
      segmentY = y2 - y1;
      // Parameter of the closest point on the segment to the view center; a zero-length segment
      // divides by zero here.
      projection = (vectorX * segmentX + vectorY * segmentY) / (segmentX * segmentX + segmentY * segmentY);

      // Clamping keeps the closest point within the segment's endpoints rather than on its
      // infinite line.
      if (projection < 0)
      {
         projection = 0;
      }
      else if (projection > 1)
      {
         projection = 1;
      }

      // Reports if the view's center is farther than `radius`
      return GameEngine.distance(centerX, centerY, x1 + projection * segmentX, y1 + projection * segmentY) > radius;
   }

   @Override
   public final int getType()
   {
      return 5;
   }

   @Override
   public final void draw(GL10 gl, float secondElapsed, int step)
   {
      super.draw(gl, secondElapsed, step);
      // Only step 0 draws the grid.
      if(step != 0)
         return;
      if ( !visible || map == null )
    	      return;
      // Finds the radius of half the viewport and the location of the view's center.
      // The radius is a bit larger than half the view's diagonal.
      centerX = GameEngine.getViewWidth();
      centerY = GameEngine.getViewHeight();
      // 0.6 of the full diagonal covers the view with a small margin, so the culling never trims
      // cells partly on screen.
      radius = 0.6f * GameEngine.distance(0, 0, centerX, centerY);
      centerX = 0.5f * centerX;
      centerY = 0.5f * centerY;

      rotation2 = rotation;
      scaleX2 = scaleX;
      scaleY2 = scaleY;
      cellWidth = map.cellWidth * scaleX;
      cellHeight = map.cellHeight * scaleY;

      // Finds the origin and edges of the rotated grid in the current view.
      originX = centerX + posX;
      originY = centerY + posY;
      startX = originX - getScaledPivotX();
      startY = originY - getScaledPivotY();

      minRow = 0;
      maxRow = map.rows - 1;
      minColumn = 0;
      maxColumn = map.columns - 1;

      endX = startX + maxColumn * cellWidth;
      endY = startY + maxRow * cellHeight;

      /*
       * Determines which portion of the grid must be drawn based on whether
       * a row/column is actually visible in the view.
       */
      // top of view
      while (minRow < map.rows && isFarFromSegment(startX, startY + cellHeight, endX, startY + cellHeight))
      {
         minRow++;
         startY += cellHeight;
      }

      // bottom of view
      while (maxRow > minRow && isFarFromSegment(startX, endY - cellHeight, endX, endY - cellHeight))
      {
         maxRow--;
         endY = startY + (maxRow - minRow) * cellHeight;
      }

      // left side of view
      while (minColumn < map.columns && isFarFromSegment(startX + cellWidth, startY, startX + cellWidth, endY))
      {
         minColumn++;
         startX += cellWidth;
      }

      // right side of view
      while (maxColumn > minColumn && isFarFromSegment(endX - cellWidth, startY, endX - cellWidth, endY))
      {
         maxColumn--;
         endX = startX + (maxColumn - minColumn) * cellWidth;
      }
	  
      gl.glColor4f(colorR, colorG, colorB, colorA);
      // iterate through each layer
      for ( layerIndex=0; layerIndex  < map.layers.size(); layerIndex++ ) {
          // Reset per layer so the first drawn cell of each layer always loads its texture
          // coordinates.
          lastFrame = -1;
          rowFraction = 0;
          // iterate from the smallest needed row to the largest
          for (row = minRow; row <= maxRow; rowFraction++, row++)
          {
             // Cell positions are measured from the culled start, so the offset counts from zero
             // rather than from the row index.
             cellY = startY + cellHeight * rowFraction;

             columnFraction = 0;
             // smallest needed column to the largest
             for (column = minColumn; column <= maxColumn; columnFraction++, column++)
             {
                cellX = startX + cellWidth * columnFraction;  
                
                // The top two bits of a cell value are masked off, leaving the tile id; id 0 marks
                // an empty cell and draws nothing.
                tileId = map.layers.get(layerIndex).data[row][column] & 0X3fffffff;
                if ( tileId == 0 )
                   continue;
                
                tileSetIndex = -1;
                // Tile sets are scanned from last to first, so the last set whose firstGid does
                // not exceed the id wins; this assumes sets are listed in ascending firstGid
                // order.
                for ( int i=map.tileSets.size()-1; i >= 0; i-- ) {
                	if ( map.tileSets.get(i).firstGid <= tileId ) {
                		tileSetIndex = i;
                		break;
                	}
                }
                frameIndex = -1;
                int t = tileId;
                for ( int i=map.tileSets.size()-1; i >= 0; i-- ) {
                	if ( map.tileSets.get(i).firstGid <= t ) {
                		// The frame is the id's offset within its tile set, e.g. firstGid 101 and
                		// id 105 give frame 4.
                		frameIndex = t - map.tileSets.get(i).firstGid;
                		break;
                	}
                }
                
             	if ( tileSetIndex < 0 || tileSetIndex >= map.tileSets.size() || frameIndex < 0 )
             		continue;
                tileEntry = map.tileSets.get(tileSetIndex);
                if ( tileEntry == null )
                   continue;
                
                region = tileEntry.tileset;
                if ( region == null )                	
                	continue;

                // Loads the frame only if it has changed to improve render performances.
                int currentFrame = frameIndex + 1; 
                if ( region != null && region.atlas != null && currentFrame > 0 ) {
                	// Texture coordinates are rewritten when the frame or tileset changes or when
                	// upload reports false; otherwise the pointer set for the previous cell is reused.
                	if ( !region.upload( gl ) || lastFrame != currentFrame || lastRegion != region )
                	{
	                        lastFrame = currentFrame;
	                        lastRegion = region;
	                        // Gets the frames' ID.
	                        frameIndex = currentFrame - 1;
	                        frameColumn = (frameIndex % region.columns) + 1;
	                        // Frame numbers run row by row across the tileset; with 8 columns,
	                        // frame 10 gives column 3, row 2 (both one-based).
	                        frameRow = ((frameIndex - (frameColumn - 1)) / region.columns) + 1;
	
	                        // Finds the texture coordinates based on the current animation frame.
	                        uMin = region.offsetX;
	                        vMin = region.offsetY;
	                        uMax = region.offsetX + region.width;
	                        vMax = region.offsetY + region.height;
	
	                        uStep = (uMax - uMin) / region.columns;
	                        vStep = (vMax - vMin) / region.rows;
	
	                        uMin = region.offsetX + (frameColumn - 1) * uStep;
	                        uMax = uMin + uStep;
	
	                        vMin = region.offsetY + (frameRow - 1) * vStep;
	                        vMax = vMin + vStep;
	
	                        // Pixel bounds are divided by the atlas size to get normalized texture
	                        // coordinates in the range 0 to 1.
	                        u0 = uMin / region.atlas.width;
	                        u1 = uMax / region.atlas.width;
	                        v0 = vMin / region.atlas.height;
	                        v1 = vMax / region.atlas.height;
	
	                        // The ordering of the coordinates is: left-top, right-top, left-bottom and
	                        // right-bottom.
	                        if (region.dirty == false)
	                        {
	                           texCoordBuffer.position(0);
	                           texCoordBuffer.putFloat(u0);
	                           texCoordBuffer.putFloat(v0);
	
	                           texCoordBuffer.putFloat(u1);
	                           texCoordBuffer.putFloat(v0);
	
	                           texCoordBuffer.putFloat(u0);
	                           texCoordBuffer.putFloat(v1);
	
	                           texCoordBuffer.putFloat(u1);
	                           texCoordBuffer.putFloat(v1);
	
	                        }
	                        else
	                        {
	                           // flip it upside down
	
	                           texCoordBuffer.position(0);
	                           texCoordBuffer.putFloat(u0);
	                           texCoordBuffer.putFloat(v1);
	
	                           texCoordBuffer.putFloat(u1);
	                           texCoordBuffer.putFloat(v1);
	
	                           texCoordBuffer.putFloat(u0);
	                           texCoordBuffer.putFloat(v0);
	
	                           texCoordBuffer.putFloat(u1);
	                           texCoordBuffer.putFloat(v0);
	                        }
	                        texCoordBuffer.position(0);
	                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
	                }
                }
                 
                // Gets the four corner coordinates of the cell.
                final float x0 = cellX;
                final float y0 = cellY;
    
                // Uses the saved scales so the quad matches the cellWidth and cellHeight used for
                // culling.
                final float x1 = cellX + map.cellWidth * scaleX2;
                final float y1 = cellY + map.cellHeight * scaleY2;

                /*
                 * Draws the textured quad using a triangle strip.
                 */
                
                gl.glLoadIdentity();
                
                // The inherited vertex buffer is overwritten for every cell, immediately before
                // each draw call.
                vertexBuffer2 = vertexBuffer;
                vertexBuffer2.position(0);
                vertexBuffer2.putFloat(x0);
                vertexBuffer2.putFloat(y0);
    
                vertexBuffer2.putFloat(x1);
                vertexBuffer2.putFloat(y0);
    
                vertexBuffer2.putFloat(x0);
                vertexBuffer2.putFloat(y1);
    
                vertexBuffer2.putFloat(x1);
                vertexBuffer2.putFloat(y1);
                vertexBuffer2.position(0);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer2);
                
                // Applies the local transformations based on the anchor's location.
                if (rotation2 != 0)
                {
                   // Rotation is applied about the grid's origin, the same point the culling
                   // rotates around, so drawn and culled cells agree.
                   gl.glTranslatef(originX, originY, 0);
                   gl.glRotatef(rotation2, 0, 0, 1);
                   gl.glTranslatef(-originX, -originY, 0);
                }
                                    
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);   
             }
          }
       }
   }

   @Override
   public final void setCenter(float x, float y)
   {
      // Position is stored relative to the view center, so the view's half size is subtracted here
      // and added back in getDrawX and getDrawY.
      setPosition(x - GameEngine.getViewWidth() * 0.5f, y - GameEngine.getViewHeight() * 0.5f);
   }
   
   @Override
   public final float getWidth()
   {
      // Without a map the sprite has no size.
      if ( map == null )
         return 0;
      return map.cellWidth * map.columns;
   }

   @Override
   public final float getHeight()
   {
      if ( map == null )
         return 0;
      return map.cellHeight * map.rows;
   }

   @Override
   public final float getDrawX()
   {
      return posX + GameEngine.getViewWidth() * 0.5f;
   }

   @Override
   public final float getDrawY()
   {
      return posY + GameEngine.getViewHeight() * 0.5f;
   }

   @Override
   public final void updateVertices()
   {
   }
}
