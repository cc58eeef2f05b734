/*
 * Sprite2 is a textured, tinted quad sprite that adds game behaviour on top of its base Sprite:
 * timed moves, spins, turns, colour tweens, scale slides, frame animation, health and energy,
 * timers and cooldowns, per-sprite limits, global bounds, attraction and circle collisions.
 * update(secs) drives this once per frame in a fixed order: attraction, timer and cooldown,
 * rotation, colour, scale, timed move, base movement through super.update, limits, bounds,
 * animation, modifiers, grid collisions, then the off-screen edge marker. Events go to
 * GameEngine.getInstance().effects, each with the handler field for that event and an integer
 * code. The static grid and bounds are shared by every sprite and stay inert until initGrid runs,
 * because cellSize is 0 until then and no sprite takes a grid slot. writeTo and readFrom use one
 * tab-separated field order, and copy duplicates most of the same state.
 */
package com.velritix.basiccore.engine;

import android.annotation.SuppressLint;
import android.os.Build;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.BasicValue;
import com.velritix.basiccore.TokenStream;
import com.velritix.basiccore.ValueNode;
import com.velritix.basiccore.engine.effect.AngleEffect;
import com.velritix.basiccore.engine.effect.OffsetEffect;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class Sprite2 extends Sprite {

	//Global bounds and collision grid, shared by all sprites.
	private static int boundsMode;
	/**
	 * Scratch results of the attraction step in update, written afresh for whichever sprite is
	 * updating, so their values only mean something during that call.
	 */
	private static float attractDist;
	private static float attractForce;
	private static float attractDx;
	private static float attractDy;
	/**
	 * Closest non-null entry of attractors to the sprite being updated; overwritten on every
	 * update that reaches the attraction step.
	 */
	private static Sprite2 nearestAttractor;
	/**
	 * Indexed [column][row][slot], with ten slots per cell. Each sprite records its own column,
	 * row and slot in gridX, gridY and gridSlot, so that it can clear exactly its own entry when
	 * it changes cell or goes inactive.
	 */
	private static Sprite2[][][] cellGrid;
	/**
	 * Set to 100 pixels by initGrid. While it is still 0, update skips cell placement, gridSlot
	 * stays -1 and no sprite runs collision tests.
	 */
	private static int cellSize;
	private static int gridCols;
	private static int gridRows;
	/**
	 * Only initGrid sets this flag, and the class has no code that clears it, so once a grid is
	 * set up every sprite checks the global bounds.
	 */
	private static boolean boundsEnabled;
	private static float boundsWidth;
	private static float boundsHeight;
	private static float boundsLeft;
	private static float boundsRight;
	private static float boundsTop;
	private static float boundsBottom;
	/**
	 * update scans these four slots, skipping nulls, to find the attractor nearest the updating
	 * sprite.
	 */
	private static final Sprite2[] attractors = new Sprite2[4];

	public boolean collidable;
	public boolean collideAny;
	public boolean physical;
	public boolean shadowed;
	public boolean flashing;
	public boolean showsPoints;
	/**
	 * When true, update skips the attraction step; resetState clears it.
	 */
	private boolean frozen;

	//UV rectangle of the current frame; also reused as scratch positions during collisions.
	private float uvLeft;
	private float uvTop;
	private float uvRight;
	private float uvBottom;
	/**
	 * Size of one tile in image pixels, worked out by updateUVs from the tileset size and its
	 * column and row counts.
	 */
	private float uvStepX;
	private float uvStepY;
	/**
	 * The frame rectangle divided by the atlas size, giving texture coordinates in the 0 to 1
	 * range that updateUVs writes into uvBuffer.
	 */
	private float texLeft;
	private float texRight;
	private float texTop;
	private float texBottom;
	private int drawLoopIndex;
	/**
	 * Midpoint offset from boundsLeft and boundsTop in whole pixels. It gives the cell index, and
	 * its remainder within the cell (cellOffsetX/Y) decides which neighbouring cells are tested.
	 */
	private int cellRawX;
	public boolean animating;
	public long maxHealth;
	public long health;
	public long energy;
	/**
	 * One-based column and row of the current frame. getFrame turns them back into a frame number
	 * as tileCol + (tileRow - 1) * columns.
	 */
	private int tileCol;
	private int tileRow;
	public boolean active;
	/**
	 * Scale change per second set by slideTo; update uses only its magnitude and takes the
	 * direction from the target.
	 */
	private float slideVelX;
	private float slideVelY;
	/**
	 * Frame numbers for range animations, or indices into animFrames for list animations, where
	 * animStart is 0 and animEnd is length - 1.
	 */
	private int animStart;
	private int animEnd;
	/**
	 * -1 repeats forever; a positive value counts the passes still to play, and update decrements
	 * it at each wrap.
	 */
	private int animLoops;
	private int cellRawY;
	private int cellCol;
	private int cellRow;
	private int cellOffsetX;
	private int cellOffsetY;
	private int loopIndex;
	/**
	 * Scratch values for placing the edge marker: the line from the view centre through this
	 * sprite, and the inset screen rectangle the marker is kept inside.
	 */
	private float camSlope;
	private float camIntercept;
	private float camX;
	private float camY;
	private float halfScreenW;
	private float maxCamX;
	private float halfScreenH;
	private float maxCamY;
	/**
	 * Signed degrees per second set by turnTo. update uses its magnitude and takes the sign again
	 * each frame from the remaining angle difference.
	 */
	private float turnRate;
	/**
	 * Set by kill and resetState. isActive is false while it is set, and tryCollideCell empties
	 * any grid slot it finds holding a removed sprite.
	 */
	public boolean removed;
	private long maxEnergy;
	/**
	 * Time between frames, compared with differences of GameEngine.getElapsed(), so it is in the
	 * same units as that clock.
	 */
	private float animDelay;
	/**
	 * Value that animFrame takes when a counted animation ends. For range animations it is a frame
	 * number; for list animations it is used as an index into animFrames.
	 */
	private int animFinalFrame;
	private long animStartTime;
	private boolean animRandom;
	/**
	 * Explicit frame list for list animations; null means update steps through the
	 * animStart..animEnd range instead.
	 */
	private int[] animFrames;
	/**
	 * Index into animFrames of the frame last shown. It is needed because getFrame returns a tile
	 * number, which cannot be used to find the next position in the list.
	 */
	private int animLastFrame;
	private int animFrame;
	/**
	 * Tint passed to glColor4f in draw and copied to the edge marker's alpha; resetState sets all
	 * four channels to 1.
	 */
	public float red;
	public float green;
	public float blue;
	public float alpha;
	/**
	 * May be null. draw then turns texturing off for this quad, and setFrame returns without
	 * changing the frame.
	 */
	public Tileset tileset;
	/**
	 * Layer index passed to addToLayer for popups and the edge marker. Sprites with equal group
	 * values may also collide without collideAny. kill and resetState set it to -1.
	 */
	public int group;
	int groupIndex;

	//User-defined type number of this sprite.
	public int type = 0;

	/**
	 * Per-sprite rectangle, set by setLimits, that update checks against the midpoint after
	 * movement. limitMode picks the response; limitWidth and limitHeight are stored and saved, but
	 * the checks use only the four edges.
	 */
	private boolean limited = false;
	private float limitWidth = 0;
	private float limitHeight = 0;
	public float limitLeft = 0;
	public float limitRight = 0;
	public float limitTop = 0;
	public float limitBottom = 0;
	/**
	 * -1 means the sprite holds no grid cell. gridSlot can also stay -1 after a cell change if all
	 * ten slots of the new cell were taken.
	 */
	private int gridX = -1;
	private int gridY = -1;
	private int gridSlot = -1;
	/**
	 * Collision radius; two sprites touch when the distance between them is less than the sum of
	 * their radii.
	 */
	public float radius = 0;
	/**
	 * Partner of the current contact. It is set on both sprites when they hit, and tryCollideCell
	 * skips the pair until update releases it because they have separated or the partner has gone
	 * inactive.
	 */
	public Sprite2 collidingWith = null;
	/**
	 * Reset at the start of each grid pass and filled by tryCollideCell. secondNearest changes
	 * only when a closer candidate pushes the previous nearest out.
	 */
	private Sprite2 nearest = null;
	private Sprite2 secondNearest = null;
	private int limitMode = 0;

	//The modifiers that act on this sprite.
	private FrameTimer[] modifiers = new FrameTimer[10];

	/**
	 * Script handlers passed to the effects object along with the matching event; copy passes the
	 * same references on and release drops them.
	 */
	public ArrayRef onFrame = null;
	public ArrayRef onAnimEnd = null;
	public ArrayRef onCollide = null;
	public ArrayRef onRemove = null;
	public ArrayRef onLimit = null;
	public ArrayRef onTouch = null;
	public ArrayRef onActivate = null;
	public ArrayRef onTimer = null;

	//Reference var for altering variables.
	public HashMap<String, BasicValue> variables = null;
	/**
	 * Pixel size of the edge marker; the marker's scale is shadowSize divided by its own width and
	 * height.
	 */
	public float shadowSize = 16;
	/**
	 * When true, this sprite drains energy or health from any sprite it collides with, scaled by
	 * this sprite's mass.
	 */
	public boolean doesDamage = true;
	/**
	 * When true, update skips the attraction step for this sprite.
	 */
	private boolean insideRect = false;
	/**
	 * Per-frame step reused in turn by the spin, turn, colour and scale steps of update.
	 */
	private float frameStepX = 0;
	/**
	 * Marker sprite created the first time a shadowed sprite is updated while off screen; update
	 * keeps it on the screen edge.
	 */
	private Sprite2 shadowSprite = null;
	/**
	 * Set once an OffsetEffect has been placed on the marker for flashing, so that it is not added
	 * again each frame; cleared when flashing stops.
	 */
	private boolean hasShadow = false;

	//Timers are used to allow timer events to be raised within the game.
	private long timerEnd = 0;
	/**
	 * Zero means no timer is running; update fires the event only while this is non-zero.
	 */
	public long timerDuration = 0;

	//Cooldowns are used to apply a block on a specific event.
	private long cooldownEnd = 0;
	/**
	 * Zero means no cooldown is running.
	 */
	public long cooldown = 0;

	//Spin state.
	private boolean spinning = false;
	/**
	 * Degrees per second. The same field drives both spin and spinToward, and stopTurn and
	 * stopAngleTween also zero it.
	 */
	private float spinSpeed = 0;
	/**
	 * Degrees turned since the last whole turn, counted by absolute value so that negative speeds
	 * also complete turns.
	 */
	private float spinAccum = 0;
	/**
	 * Whole turns left. A value of 0 or less never counts down, so the spin continues until
	 * stopped.
	 */
	private int spinCount = 0;

	//Turn state.
	private boolean turning = false;
	private float targetAngle = 0;

	//Turning towards the direction of travel.
	private boolean spinToAngle = false;
	/**
	 * Direction of travel this frame, taken from getMoveAngle; angleDiff is the difference the
	 * sprite still has to turn.
	 */
	private float currentAngle = 0;
	private float angleDiff = 0;

	//Colour tween state.
	private boolean tweening = false;
	/**
	 * Target and per-second rate for each colour channel, set by setColor. A rate of 0 marks a
	 * channel as finished.
	 */
	private float targetR = 0;
	private float rateR = 0;
	private float targetG = 0;
	private float rateG = 0;
	private float targetB = 0;
	private float rateB = 0;
	private float targetA = 0;
	private float rateA = 0;

	//Scale slide state.
	private boolean sliding = false;
	private float slideTargetX = 0;
	private float slideTargetY = 0;

	//Timed move state.
	private boolean timedMove = false;
	private float moveTargetX = 0;
	private float moveTargetY = 0;
	/**
	 * Elapsed time after which the timed move snaps to its target.
	 */
	private long moveUntil = 0;

	/**
	 * Used only by limit mode 0. It holds off repeat events while the midpoint stays outside and
	 * is cleared once it returns inside; boundsReached does the same for the global bounds.
	 */
	private boolean limitReached = false;
	private boolean boundsReached = false;
	/**
	 * Grid slot under test in tryCollideCell, kept in a field so that no local object is created
	 * per test.
	 */
	private Sprite2 collisionCandidate = null;

	//Collision response scratch values.
	private float collisionDist = 0;
	/**
	 * Radii, centre offset and distance of the two sprites in the collision being resolved.
	 */
	private float radiusSelf = 0;
	private float radiusOther = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	private float distance = 0;
	private float normalX = 0;
	private float normalY = 0;
	private float otherNormalX = 0;
	private float otherNormalY = 0;
	private float projSelf = 0;
	private float projOther = 0;
	/**
	 * Time step by which both centres are moved back along their velocities to estimate the point
	 * of contact.
	 */
	private float impactTime = 0;
	private float unitX = 0;
	private float unitY = 0;
	private float rotSelfX = 0;
	private float rotSelfY = 0;
	private float rotOtherX = 0;
	private float rotOtherY = 0;
	/**
	 * Fixed at 1 in resolveCollision, so the formulas give a fully elastic bounce.
	 */
	private float restitution = 0;
	private float newSelfX = 0;
	private float newOtherX = 0;
	private float avgSpeed = 0;
	/**
	 * When true, damage and addEnergy return at once, so nothing changes health or energy through
	 * them.
	 */
	public boolean invulnerable = false;
	/**
	 * When true, drainEnergy takes from energy before health. fireDeactivated clears it when
	 * energy runs out.
	 */
	public boolean hasEnergy = false;

	//Check first, to see if we are running on an Android 1.5 device.
	private ByteBuffer uvBuffer = Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE ? ByteBuffer.allocate(8 * 4) : ByteBuffer.allocateDirect(8 * 4);
	/**
	 * Set to width * height in the constructor. resolveCollision uses mass ratios for the bounce
	 * and mass for the damage dealt, and an attractor's mass scales how strongly it pulls.
	 */
	public float mass;

	//Creates a new sprite with the x, y, width and height specified, along
	//with the tileset the sprite will use.
	public Sprite2 (float x,float y,float width,float height,Tileset tileset)
	{
		// The base class takes the given geometry; setTileset below then replaces width and height
		// with one tile's size when the tileset is not null.
		super(x,y,width,height);
		// The byte order must be set before setTileset writes floats through updateUVs, because
		// putFloat follows the buffer's order and GL reads the data in native order.
		uvBuffer.order(ByteOrder.nativeOrder());
		setTileset(tileset);
		// Computed after setTileset so that the mass reflects the tile size, not the width and
		// height passed in.
		mass = getWidth() * getHeight();
		clearMotion();
		updateVertices();
	}

	/**
	 * Places the sprite at 0,0; its size comes from the tileset when one is given.
	 */
	public Sprite2 (Tileset t) {
		this(0,0,0,0,t);
	}

	//Updates the UV's specifying which portion of the image this frame is using.
	private synchronized void updateUVs()
	{
		// Without a tileset or atlas nothing is recalculated, and uvBuffer keeps whatever it last
		// held.
		if (tileset == null)
			return;

		if (tileset.atlas == null)
			return;

		// First the whole tileset rectangle inside the atlas, used only to work out the tile step.
		uvLeft = tileset.offsetX;
		uvTop = tileset.offsetY;
		uvRight = tileset.offsetX + tileset.width;
		uvBottom = tileset.offsetY + tileset.height;

		// Width and height of one tile in image pixels. With a tileset width of 256 and 4 columns
		// the step is 64.
		uvStepX = (uvRight - uvLeft)/tileset.columns;
		// Same for rows; for example a height of 128 with 2 rows gives 64.
		uvStepY = (uvBottom - uvTop)/tileset.rows;

		// Example: offsetX 0, step 64 and tileCol 3 give uvLeft 128 and uvRight 192.
		uvLeft = tileset.offsetX + uvStepX * (tileCol - 1);
		uvRight = tileset.offsetX + uvStepX * (tileCol - 1) + uvStepX;
		uvTop = tileset.offsetY + uvStepY * (tileRow - 1);
		uvBottom = tileset.offsetY + uvStepY * (tileRow - 1) + uvStepY;

		//Translate the uv rectangle into texel ranges.
		texLeft = uvLeft/tileset.atlas.width;
		texRight = uvRight/tileset.atlas.width;
		texTop = uvTop/tileset.atlas.height;
		texBottom = uvBottom/tileset.atlas.height;

		try
		{
			// Corners are written in triangle-strip order, top row (texTop) first, then the bottom
			// row. The position is set back to 0 so that glTexCoordPointer reads from the start.
			if (!tileset.dirty)
			{
				((Buffer) uvBuffer).position(0);
				uvBuffer.putFloat(texLeft);
				uvBuffer.putFloat(texTop);
				uvBuffer.putFloat(texRight);
				uvBuffer.putFloat(texTop);
				uvBuffer.putFloat(texLeft);
				uvBuffer.putFloat(texBottom);
				uvBuffer.putFloat(texRight);
				uvBuffer.putFloat(texBottom);
				((Buffer) uvBuffer).position(0);
				return;
			}

			//Flipped tilesets are filled bottom row first.
			((Buffer) uvBuffer).position(0);
			uvBuffer.putFloat(texLeft);
			uvBuffer.putFloat(texBottom);
			uvBuffer.putFloat(texRight);
			uvBuffer.putFloat(texBottom);
			uvBuffer.putFloat(texLeft);
			uvBuffer.putFloat(texTop);
			uvBuffer.putFloat(texRight);
			uvBuffer.putFloat(texTop);
			((Buffer) uvBuffer).position(0);
		}
		catch (Exception ex)
		{
		}
	}

	//Removes the modifiers of type 1 (the shadow offset effect).
	private void removeFinishedModifiers()
	{
		// Clears every slot whose modifier reports a tick count of 1. update calls this on the
		// edge marker when flashing stops.
		for (int i = 0; i < 10; i++)
		{
			if (modifiers[i] != null && modifiers[i].getTickCount() == 1)
				modifiers[i] = null;
		}
	}

	//Stops this sprite from turning.
	private void stopTurn()
	{
		// Only the turn state is cleared; the angle stays where the turn had reached.
		targetAngle = 0;
		spinSpeed = 0;
		turning = false;
	}

	//Stops this sprite animating.
	private void stopAnimation()
	{
		// Chains to the base restore, drops velocity and acceleration, and shows frame 1.
		// restoreInitial uses this.
		super.restoreInitial();
		clearMotion();
		animating = false;
		setFrame(1);
	}

	private void fireActivated ()
	{
		// Sends event code 1 to onActivate; damage calls this when health drops to zero.
		if (GameEngine.getInstance().effects != null)
			GameEngine.getInstance().effects.fire(this, onActivate, 1);
	}

	private void fireDeactivated ()
	{
		// Fires at most once per energy period: hasEnergy is cleared here, so later zero-energy
		// hits skip event code 2 until something sets the flag again.
		if (hasEnergy)
		{
			hasEnergy=false;

			if (GameEngine.getInstance().effects != null)
				GameEngine.getInstance().effects.fire(this, onActivate, 2);
		}
	}

	/**
	 * Sets the tint directly without touching tween state; copy uses it to carry the current
	 * colour over.
	 */
	private void setColorNow(float r,float g,float b,float a)
	{
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	//Sets up the global collision grid and bounds, centred on the view.
	public static void initGrid (int viewWidth,int viewHeight,int areaWidth,int areaHeight,int mode)
	{
		// Cells are 100 pixels square. Integer division drops any remainder, so an area 1050 wide
		// gives 10 columns, and update clamps midpoints beyond the last column into it.
		cellSize = 100;

		// An area smaller than one cell gives 0 columns or rows, and the clamping in update then
		// produces an index of -1.
		gridCols = areaWidth/cellSize;
		gridRows = areaHeight/cellSize;
		cellGrid = new Sprite2[gridCols][gridRows][10];

		for (int i=0;i<gridCols;i++)
		{
			for (int j=0;j<gridRows;j++)
			{
				for (int k=0;k<10;k++)
				{
					cellGrid[i][j][k] = null;
				}
			}
		}

		// The bounds rectangle is the area centred on the view. Example: a view of 800x480 and an
		// area of 1000x600 give left -100, right 900, top -60 and bottom 540.
		int centerY = viewHeight / 2;
		int halfHeight = areaHeight / 2;
		float top = centerY - halfHeight;
		int centerX = viewWidth / 2;
		int halfWidth = areaWidth / 2;
		float left = centerX - halfWidth;
		float bottom = centerY + halfHeight;
		float right = centerX + halfWidth;

		boundsEnabled = true;
		boundsLeft = left;
		boundsRight = right;
		boundsTop = top;
		boundsBottom = bottom;
		boundsWidth = right - left;
		boundsHeight = bottom - top;
		boundsMode = mode;
	}

	//Resolves an elastic collision between this sprite and another, taking mass into account.
	private void resolveCollision(Sprite2 otherSprite)
	{
		// The two centres go into the uv fields as scratch. uvBuffer is not touched, so drawing is
		// unaffected until updateUVs rewrites the fields on the next frame change.
		uvLeft = this.getMidX();
		uvTop = this.getMidY();
		uvRight = otherSprite.getMidX();
		uvBottom = otherSprite.getMidY();
		radiusSelf = radius;
		radiusOther = otherSprite.radius;

		deltaX = (uvRight - uvLeft);
		deltaY = (uvBottom - uvTop);
		distance = (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);

		// Coincident centres would divide by zero below, so the distance is given a tiny positive
		// value instead.
		if (distance == 0 || Float.isNaN(distance))
			distance = 0.0001f;

		normalX = velocityX;
		normalY = velocityY;
		otherNormalX = otherSprite.velocityX;
		otherNormalY = otherSprite.velocityY;
		//Projections of both velocities onto the line between the centres.
		projSelf = ( normalX * deltaX +  normalY * deltaY)/distance;
		projOther = (otherNormalX * deltaX + otherNormalY * deltaY)/distance;

		// With neither velocity having a component along the line between the centres there is no
		// exchange and no damage; only the collide events below fire.
		if (projSelf != 0.0f || projOther != 0.0f)
		{
			//Projections cannot be equal.
			if (projSelf == projOther)
			{
				projSelf = projSelf + 0.0001f;
			}
			// Overlap divided by closing speed. Example: radii 10 and 10 at distance 16 with
			// projections 3 and -1 give 4 / 4 = 1, so each centre is stepped back by one velocity
			// unit.
			impactTime = (radiusSelf + radiusOther - distance)/(projSelf - projOther);
			uvLeft = uvLeft - normalX * impactTime;
			uvTop -= normalY * impactTime;
			uvRight -= otherNormalX * impactTime;
			uvBottom -= otherNormalY * impactTime;
			deltaX = (uvRight - uvLeft);
			deltaY = (uvBottom - uvTop);
			distance = (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);

			if (distance == 0 || Float.isNaN(distance))
				distance = 0.0001f;

			// Unit vector from this sprite to the other. Both velocities are rotated into a frame
			// where x runs along this line and y across it.
			unitX = deltaX/distance;
			unitY = deltaY/distance;
			rotSelfX = normalX * unitX + normalY * unitY;
			rotSelfY = -normalX * unitY + normalY * unitX;
			rotOtherX = otherNormalX * unitX + otherNormalY * unitY;
			rotOtherY = -otherNormalX * unitY + otherNormalY * unitX;
			// With restitution 1 and equal masses, newSelfX = 2 * (rotOtherX - rotSelfX) / 2 +
			// rotSelfX = rotOtherX, so the two normal components swap while the tangential ones
			// stay the same.
			restitution = 1;
			//Mass difference.
			newSelfX = (restitution + 1) * (rotOtherX - rotSelfX)/(mass/otherSprite.mass + 1) + rotSelfX;
			newOtherX = rotOtherX + (restitution + 1) * (rotSelfX - rotOtherX)/(otherSprite.mass/mass + 1);

			// Rotate back to screen axes, keeping each sprite's tangential component unchanged.
			normalX = newSelfX * unitX - rotSelfY * unitY;
			normalY = newSelfX * unitY + rotSelfY * unitX;
			otherNormalX = newOtherX * unitX - rotOtherY * unitY;
			otherNormalY = newOtherX * unitY + rotOtherY * unitX;

			// Velocities change only when both sprites are physical. stopMove first cancels any
			// timed move and clears motion, so a pending moveTo cannot snap the sprite afterwards.
			if(physical && otherSprite.physical)
			{
				if (Float.isNaN(normalX) || Float.isNaN(normalY))
					return;

				this.stopMove();
				setVelocity(normalX,normalY);

				// A NaN result for the other sprite returns after this sprite's velocity has
				// already been set, which also skips the damage and the collide events below.
				if (Float.isNaN(otherNormalX) || Float.isNaN(otherNormalY))
					return;

				otherSprite.stopMove();
				otherSprite.setVelocity(otherNormalX,otherNormalY);
			}

			//Energy Exchange
			avgSpeed = (Math.abs(projSelf) + Math.abs(projOther))*0.5f;

			if (otherSprite.doesDamage)
			{
				drainEnergy((long)(otherSprite.mass * avgSpeed * 0.0001f + 1.0f));
			}

			if (doesDamage)
			{
				otherSprite.drainEnergy((long)(mass * avgSpeed * 0.0001f + 1.0f));
			}
		}

		// Both handlers fire with this sprite as the first argument: first this sprite's
		// onCollide, then the other's.
		if (GameEngine.getInstance().effects != null)
		{
			GameEngine.getInstance().effects.collide(this, otherSprite, onCollide);
			GameEngine.getInstance().effects.collide(this, otherSprite, otherSprite.onCollide);
		}
	}

	//Tries to collide against those sprites within a specific cell grid.
	private boolean tryCollideCell (int cx,int cy)
	{
		//Only perform grid cell collisions if the current cell indices are valid.
		if (this.isActive() && collidable && cx >= 0 && cy >= 0 && cx < gridCols && cy < gridRows)
		{
			// Scans all ten slots of the cell. A removed sprite found here has its slot emptied,
			// and the first qualifying hit ends the scan and returns true, so update skips the
			// remaining neighbour cells.
			collisionCandidate = null;
			for (int i = 0; i < 10; i++)
			{
				collisionCandidate = cellGrid[cx][cy][i];
				if (collisionCandidate != null)
				{
					if (collisionCandidate.removed)
					{
						cellGrid[cx][cy][i] = null;
					}
					else if (collisionCandidate != this &&
							collisionCandidate.isActive() &&
							collisionCandidate.collidable)
					{
						// Distances to every active, collidable candidate update nearest, whether
						// or not the pair is allowed to collide.
						collisionDist = distanceToSprite(collisionCandidate);

						//Track the nearest sprite.
						if (nearest != null)
						{
							if (collisionDist < distanceToSprite(nearest))
							{
								secondNearest = nearest;
								nearest = collisionCandidate;
							}
						}
						else
						{
							nearest = collisionCandidate;
						}

						//Sprites not already colliding with each other may collide if
						//either collides with any group, or they share a group.
						if (collidingWith != collisionCandidate && collisionCandidate.collidingWith != this
								&& (collideAny || collisionCandidate.collideAny || group == collisionCandidate.group))
						{
							//Colliding when closer than the two radii combined.
							if (collisionDist < radius + collisionCandidate.radius)
							{
								// Marking both sides stops the other sprite from resolving the
								// same contact again when its own update runs.
								collidingWith = collisionCandidate;
								collisionCandidate.collidingWith = this;
								resolveCollision(collisionCandidate);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	//Removes energy as required, then health once energy runs out.
	private void drainEnergy (long value)
	{
		// Example: energy 5 and a hit of 8. addEnergy(-8) takes energy to 0, then damage(-3) takes
		// the rest from health.
		if (hasEnergy)
		{
			long currentEnergy = energy;
			// A hit equal to the remaining energy takes this branch's fall-through path: addEnergy
			// still reaches zero and clears hasEnergy.
			if (value > currentEnergy)
			{
				addEnergy(-value);
				damage(-(value - currentEnergy));
				return;
			}
			addEnergy(-value);
			return;
		}
		// Without energy the whole value comes off health.
		damage(-value);
	}

	private void showPointsPopup (long value)
	{
		// Shows a floating number only when showsPoints is set, the sprite is on screen and the
		// engine has a font. It is placed at the sprite's midpoint on the sprite's group layer and
		// moved by an AngleEffect built from this sprite and 270.
		if (showsPoints && isOnScreen())
		{
			//Create a text particle that shows the points floating off.
			BitmapFont font = GameEngine.getFont();
			if (font != null)
			{
				TextBlock pars = new TextBlock("",font,getMidX(),getMidY(),20 * font.size,0);

				// Negative values are shown as they are in a red tint; non-negative ones get a
				// leading plus and a green tint.
				if (value < 0)
				{
					pars.setText(Long.toString(value));
					pars.setColor (1, 0,0.188f);
				}
				else
				{
					pars.setText("+" + Long.toString(value));
					pars.setColor (0, 1,0);
				}
				GameEngine.getInstance().addToLayer(pars,group);
				pars.addModifier (new AngleEffect(this,270));
			}
		}
	}

	private void showBonusPopup (long value)
	{
		// Same as showPointsPopup but used for energy changes, with its own colours and an
		// AngleEffect built from 225.
		if (showsPoints && isOnScreen())
		{
			//Create a text particle that shows the points floating off.
			BitmapFont font = GameEngine.getFont();
			if (font != null)
			{
				TextBlock pars = new TextBlock("",font,getMidX(),getMidY(),20 * font.size,0);

				if (value < 0)
				{
					pars.setText(Long.toString(value));
					pars.setColor   ( 0f,  0.87f,  1f);
				}
				else
				{
					pars.setText("+" + Long.toString(value));
					pars.setColor    (0, 1f,  0.753f);
				}
				GameEngine.getInstance().addToLayer(pars,group);
				pars.addModifier(new AngleEffect(this,225));
			}
		}
	}

	//Get a copy of the global static bounds.
	public static float getBoundsLeft ()
	{
		return boundsLeft;
	}

	public static float getBoundsRight ()
	{
		return boundsRight;
	}

	public static float getBoundsTop ()
	{
		return boundsTop;
	}

	public static float getBoundsBottom ()
	{
		return boundsBottom;
	}

	//Returns a timer fraction in a scale 1-0 100% to 0%
	public final float timerFraction ()
	{
		// Example: a duration of 2000 with 500 left gives 0.25. Returns 0 when there is no timer
		// or it has expired.
		if (isTimerExpired() || timerDuration == 0)
			return 0;
		else
			return (float)(timerRemaining()/(double)timerDuration);
	}

	public final boolean isTimerExpired()
	{
		// Strictly greater, so the timer still counts as running at exactly timerEnd. With no
		// timer set, timerEnd is 0, which is why update also checks hasTimer.
		return (GameEngine.getElapsed() > timerEnd);
	}

	public final boolean hasTimer()
	{
		return (timerDuration != 0);
	}

	public final void clearTimer()
	{
		timerDuration = 0;
		timerEnd = 0;
	}

	//Returns the number of milliseconds remaining.
	public final long getCooldownRemaining()
	{
		// Negative once the cooldown has passed.
		return cooldownEnd - GameEngine.getElapsed();
	}

	//Returns a cooldown fraction in a scale 1-0 100% to 0%
	public final float getCooldownFraction()
	{
		// Example: a cooldown of 1000 with 250 left gives 0.25; returns 0 when none is set or it
		// has expired.
		if (isCooldownExpired() || cooldown == 0)
			return 0;
		else
			return (float)(getCooldownRemaining()/(double)cooldown);
	}

	//Returns true if the cooldown has expired.
	public final boolean isCooldownExpired()
	{
		// Strictly greater, as in isTimerExpired.
		return (GameEngine.getElapsed() > cooldownEnd);
	}

	//Returns true if the sprite is currently on cooldown.
	public final boolean hasCooldown()
	{
		return (cooldown != 0);
	}

	public final void clearCooldown()
	{
		cooldown = 0;
		cooldownEnd = 0;
	}

	//Stops the sprite from spinning by itself.
	public final void stopSpin()
	{
		// Clearing spinSpeed also stops any spinToward turning, because both use the same speed
		// field.
		spinning=false;
		spinSpeed=0;
		spinCount=0;
		spinAccum=0;
	}

	//Stops the sprite from turning towards the angle
	//where it is moving.
	public final void stopAngleTween()
	{
		// Also zeroes spinSpeed, which spin shares, so a running spin continues at speed 0.
		spinToAngle=false;
		spinSpeed=0;
	}

	//Turns off any colour tweening currently in progress.
	public final void stopTween()
	{
		// Zero rates and targets; the current colour stays where the tween left it.
		tweening = false;
		targetR = 0;
		rateR = 0;
		targetG = 0;
		rateG = 0;
		targetB = 0;
		rateB = 0;
		targetA = 0;
		rateA = 0;
	}

	//Stops this sprite from sliding
	public final void stopSlide()
	{
		// The scale stays where the slide left it.
		sliding = false;
		slideTargetX = 0;
		slideTargetY = 0;
		slideVelX = 0;
		slideVelY = 0;
	}

	//Stops this sprite from moving
	public final void stopMove()
	{
		// clearMotion also drops velocity set by other code, not only the velocity set by moveTo.
		timedMove = false;
		moveTargetX = 0;
		moveTargetY = 0;
		moveUntil = 0;
		clearMotion();
	}

	//Creates a new copy of this sprite.
	public final Sprite2 copy()
	{
		// The constructor takes its size from the tileset, and the lines below then set the
		// remaining state. Grid slot, contact partner, edge marker, group and modifiers are not
		// carried over, so the copy joins the grid on its own first update.
		Sprite2 newSprite = new Sprite2(posX,posY,width,height,tileset);
		newSprite.setVelocity(velocityX,velocityY);
		newSprite.setAcceleration(accelerationX,accelerationY);
		newSprite.setHalfSize(halfWidth,halfHeight);
		newSprite.setScale(scaleX,scaleY);
		newSprite.type = type;
		// Frame, colour and size are applied after construction because the constructor resets the
		// sprite to frame 1.
		newSprite.setFrame(getFrame());
		newSprite.setColorNow(red,green,blue,alpha);
		newSprite.radius = radius;
		newSprite.collidable = this.collidable;
		newSprite.doesDamage = this.doesDamage;
		newSprite.physical = this.physical;
		newSprite.collideAny = this.collideAny;
		newSprite.setAngle(angle);
		newSprite.shadowed = this.shadowed;
		newSprite.flashing = this.flashing;
		newSprite.shadowSize = this.shadowSize;
		newSprite.mass = this.mass;
		// Order matters: setMaxHealth resets health to the maximum, and setHealth then clamps the
		// copied value into range. Energy follows the same pattern.
		newSprite.setMaxHealth(maxHealth);
		newSprite.setHealth(health);
		newSprite.setMaxEnergy(maxEnergy);
		newSprite.setEnergy(energy);
		newSprite.hasEnergy = hasEnergy;
		newSprite.invulnerable = invulnerable;
		newSprite.animating = animating;
		newSprite.animStart = animStart;
		newSprite.animEnd = animEnd;
		newSprite.animLoops = animLoops;
		newSprite.animDelay = animDelay;
		newSprite.animFinalFrame = animFinalFrame;
		newSprite.animStartTime = animStartTime;
		newSprite.animRandom = animRandom;
		newSprite.animLastFrame = animLastFrame;
		// The copy receives the same array reference, so a later change to the array's contents
		// shows in both sprites.
		newSprite.animFrames = animFrames;
		newSprite.animFrame = animFrame;
		newSprite.timerEnd = timerEnd;
		newSprite.timerDuration = timerDuration;
		newSprite.cooldownEnd = cooldownEnd;
		newSprite.cooldown = cooldown;

		newSprite.spinSpeed = spinSpeed;
		newSprite.spinAccum = spinAccum;
		newSprite.spinCount = spinCount;
		newSprite.spinning = spinning;
		newSprite.targetAngle = targetAngle;
		newSprite.turnRate = turnRate;
		newSprite.turning = turning;
		newSprite.spinToAngle = spinToAngle;

		newSprite.targetR = targetR;
		newSprite.rateR = rateR;
		newSprite.targetG = targetG;
		newSprite.rateG = rateG;
		newSprite.targetB = targetB;
		newSprite.rateB = rateB;
		newSprite.targetA = targetA;
		newSprite.rateA = rateA;
		newSprite.tweening = tweening;

		newSprite.slideTargetX = slideTargetX;
		newSprite.slideTargetY = slideTargetY;
		newSprite.slideVelY = slideVelY;
		newSprite.slideVelX = slideVelX;
		newSprite.sliding = sliding;

		newSprite.moveTargetX = moveTargetX;
		newSprite.moveTargetY = moveTargetY;
		newSprite.moveUntil = moveUntil;
		newSprite.timedMove = timedMove;

		newSprite.limitMode = limitMode;
		newSprite.limitWidth = limitWidth;
		newSprite.limitHeight = limitHeight;
		newSprite.limitLeft = limitLeft;
		newSprite.limitRight = limitRight;
		newSprite.limitTop = limitTop;
		newSprite.limitBottom = limitBottom;
		newSprite.limited = limited;

		// The map is passed through ValueNode(9, map).convert(), and the resulting node's value
		// becomes the copy's map.
		HashMap<String, BasicValue> map = variables;
		if (map != null)
			newSprite.variables = (HashMap<String, BasicValue>) ((ValueNode) new ValueNode(9,map).convert()).value;

		newSprite.onFrame = onFrame;
		newSprite.onAnimEnd = onAnimEnd;
		newSprite.onCollide = onCollide;
		newSprite.onRemove = onRemove;
		newSprite.onLimit = onLimit;
		newSprite.onTouch = onTouch;
		newSprite.onActivate = onActivate;
		newSprite.onTimer = onTimer;

		// Copies the combined active-and-not-removed state into active; removed stays false on the
		// new sprite.
		newSprite.active = isActive();

		return newSprite;
	}

	//Writes the details of this sprite to the string stream.
	public final StringBuilder writeTo(StringBuilder out)
	{
		// A leading tab separates this record from anything already in the builder. Every field
		// then follows as one tab-separated token in the exact order readFrom reads them, so both
		// methods must change together.
		if (out.length()>0)
			out.append('\t');
		TokenStream.write(out, type);out.append('\t');
		TokenStream.write(out, posX);out.append('\t');
		TokenStream.write(out, posY);out.append('\t');
		TokenStream.write(out, width);out.append('\t');
		TokenStream.write(out, height);out.append('\t');

		Tileset tileset = this.tileset;
		if (tileset != null)
		{
			try
			{
				// The tileset path is URL-encoded so that tabs or other characters in it cannot
				// break the token layout. With no tileset, or if encoding fails, the token is left
				// empty.
				out.append(URLEncoder.encode(tileset.path,"utf-8"));
			} catch (Exception ex) {}
		}
		out.append('\t');

		// The frame is written as a tile number from getFrame, which needs a non-null tileset.
		TokenStream.write(out, getFrame());out.append('\t');
		TokenStream.write(out, halfWidth);out.append('\t');
		TokenStream.write(out, halfHeight);out.append('\t');
		TokenStream.write(out, scaleX);out.append('\t');
		TokenStream.write(out, scaleY);out.append('\t');
		TokenStream.write(out, velocityX);out.append('\t');
		TokenStream.write(out, velocityY);out.append('\t');
		TokenStream.write(out, accelerationX);out.append('\t');
		TokenStream.write(out, accelerationY);out.append('\t');
		TokenStream.write(out, angle);out.append('\t');

		TokenStream.write(out, red);out.append('\t');
		TokenStream.write(out, green);out.append('\t');
		TokenStream.write(out, blue);out.append('\t');
		TokenStream.write(out, alpha);out.append('\t');
		TokenStream.write(out, radius);out.append('\t');
		TokenStream.write(out, collidable);out.append('\t');
		TokenStream.write(out, doesDamage);out.append('\t');
		TokenStream.write(out, physical);out.append('\t');
		TokenStream.write(out, collideAny);out.append('\t');
		TokenStream.write(out, shadowed);out.append('\t');
		TokenStream.write(out, flashing);out.append('\t');
		TokenStream.write(out, shadowSize);out.append('\t');
		TokenStream.write(out, mass);out.append('\t');
		TokenStream.write(out, maxHealth);out.append('\t');
		TokenStream.write(out, health);out.append('\t');
		TokenStream.write(out, maxEnergy);out.append('\t');
		TokenStream.write(out, energy);out.append('\t');
		TokenStream.write(out, hasEnergy);out.append('\t');
		TokenStream.write(out, invulnerable);out.append('\t');

		TokenStream.write(out, animating);out.append('\t');
		TokenStream.write(out, animStart);out.append('\t');
		TokenStream.write(out, animEnd);out.append('\t');
		TokenStream.write(out, animLoops);out.append('\t');
		TokenStream.write(out, animDelay);out.append('\t');
		TokenStream.write(out, animFinalFrame);out.append('\t');
		TokenStream.write(out, animStartTime);out.append('\t');
		TokenStream.write(out, animRandom);out.append('\t');
		TokenStream.write(out, animFrames);out.append('\t');
		TokenStream.write(out, animLastFrame);out.append('\t');
		TokenStream.write(out, animFrame);out.append('\t');

		TokenStream.write(out, timerEnd);out.append('\t');
		TokenStream.write(out, timerDuration);out.append('\t');
		TokenStream.write(out, cooldownEnd);out.append('\t');
		TokenStream.write(out, cooldown);out.append('\t');

		TokenStream.write(out, spinSpeed);out.append('\t');
		TokenStream.write(out, spinAccum);out.append('\t');
		TokenStream.write(out, spinCount);out.append('\t');
		TokenStream.write(out, spinning);out.append('\t');
		TokenStream.write(out, targetAngle);out.append('\t');
		TokenStream.write(out, turnRate);out.append('\t');
		TokenStream.write(out, turning);out.append('\t');
		TokenStream.write(out, spinToAngle);out.append('\t');

		TokenStream.write(out, targetR);out.append('\t');
		TokenStream.write(out, rateR);out.append('\t');
		TokenStream.write(out, targetG);out.append('\t');
		TokenStream.write(out, rateG);out.append('\t');
		TokenStream.write(out, targetB);out.append('\t');
		TokenStream.write(out, rateB);out.append('\t');
		TokenStream.write(out, targetA);out.append('\t');
		TokenStream.write(out, rateA);out.append('\t');
		TokenStream.write(out, tweening);out.append('\t');

		TokenStream.write(out, slideTargetX);out.append('\t');
		TokenStream.write(out, slideTargetY);out.append('\t');
		TokenStream.write(out, slideVelY);out.append('\t');
		TokenStream.write(out, slideVelX);out.append('\t');
		TokenStream.write(out, sliding);out.append('\t');

		TokenStream.write(out, moveTargetX);out.append('\t');
		TokenStream.write(out, moveTargetY);out.append('\t');
		TokenStream.write(out, moveUntil);out.append('\t');
		TokenStream.write(out, timedMove);out.append('\t');

		TokenStream.write(out, limitWidth);out.append('\t');
		TokenStream.write(out, limitHeight);out.append('\t');
		TokenStream.write(out, limitLeft);out.append('\t');
		TokenStream.write(out, limitRight);out.append('\t');
		TokenStream.write(out, limitTop);out.append('\t');
		TokenStream.write(out, limitBottom);out.append('\t');
		TokenStream.write(out, limitMode);out.append('\t');
		// The last field has no trailing tab; when there are variables, ValueNode.appendTo adds
		// them after it.
		TokenStream.write(out, limited);

		//Save the variables if required.
		HashMap<String, BasicValue> map = variables;
		// readFrom checks the tag that follows to decide whether a variables map is present.
		return map != null ? new ValueNode(9,map).appendTo(out) : out;
	}

	//Resets the sprite to a default state
	@Override
	public final void resetState()
	{
		// After the base reset the sprite counts as removed, so isActive returns false even though
		// active is set to true below.
		super.resetState();
		// update on a removed sprite frees its grid slot and drops its edge marker.
		removed = true;
		group = -1;
		groupIndex = -1;
		red = 1;
		green = 1;
		blue = 1;
		alpha = 1;
		active = true;
		frozen = false;
		collidable = true;
		collideAny = false;
		physical = true;
		shadowed = false;
		hasShadow = false;
		flashing = false;
		shadowSize = 16;
		showsPoints = false;
		clearModifiers();
		onFrame = null;
		onAnimEnd = null;
		onCollide = null;
		onRemove = null;
		onLimit = null;
		onTimer = null;
		spinToAngle=false;
		spinning=false;
		tweening=false;
		sliding=false;
		variables=null;
	}

	//Slides the scale of this sprite towards the target over the given seconds.
	public final void slideTo(float x,float y,float secs)
	{
		// A duration of zero or less applies the scale at once and cancels any running slide.
		if (secs <= 0)
		{
			stopSlide();
			setScale(x,y);
			return;
		}

		// Example: scale 1 sliding to 3 over 2 seconds gives a rate of 1 per second, and update
		// clamps at the target.
		slideTargetX = x;
		slideTargetY = y;
		slideVelX = (x - scaleX) / secs;
		slideVelY = (y - scaleY) / secs;
		sliding = true;
	}

	public final void setColor(float r,float g,float b,float a,float secs)
	{
		// A duration of zero or less sets the colour at once and cancels any running tween.
		if (secs <= 0)
		{
			stopTween();
			red = r;
			green = g;
			blue = b;
			alpha = a;
			return;
		}
		// Example: red going from 1 to 0 over 0.5 seconds gives rateR -2; update moves red toward
		// the target by |rateR| * secs each frame.
		targetR = r;
		rateR = (r - red) / secs;
		targetG = g;
		rateG = (g - green) / secs;
		targetB = b;
		rateB = (b - blue) / secs;
		targetA = a;
		rateA = (a - alpha) / secs;
		tweening = true;
	}

	public final void setLimits(float left,float top,float right,float bottom,int mode)
	{
		// Limits stay on until the sprite is reset or reloaded; update checks them every frame
		// against the midpoint.
		limited = true;
		limitLeft = left;
		limitTop = top;
		limitRight = right;
		limitBottom = bottom;
		limitWidth = right - left;
		limitHeight = bottom - top;
		limitMode = mode;
	}

	//Starts spinning the sprite at the given speed for the given number of turns.
	public final void spin(float speed,int count)
	{
		// A count of 0 or less spins until stopSpin is called.
		spinSpeed = speed;
		spinCount = count;
		spinAccum = 0;
		spinning = true;
	}

	public final void setFrame (int index)
	{
		// Frames are numbered from 1 across rows: setFrame and getFrame are inverses for values
		// from 1 to columns * rows.
		Tileset tileset = this.tileset;
		if (tileset == null)
		{
			new StringBuilder("Error - Tried setting tileIndex of null tileset - Type: ").append(type);
			EngineLog.flush();
			return;
		}

		// Example: 4 columns and frame 6 give index 5, tileCol 5 % 4 + 1 = 2 and tileRow (5 - 1) /
		// 4 + 1 = 2, and getFrame gives 2 + 1 * 4 = 6.
		index--;

		//Calculates the tileCol and tileRow from the passed in index.
		tileCol = index % tileset.columns + 1;
		tileRow = (index - (tileCol - 1))/ this.tileset.columns + 1;

		updateUVs();
	}

	public final void setGroup(int index,int subIndex)
	{
		group = index;
		groupIndex = subIndex;
	}

	public final void animate(int start,int end,float delay)
	{
		// Plays start to end inclusive, one frame per delay, looping forever because animLoops is
		// -1.
		animating = true;
		animStart = start;
		animEnd = end;
		animDelay = delay;
		// Two-argument form: no end event is ever sent; update sends onFrame at each wrap.
		animLoops = -1;
		animStartTime = GameEngine.getElapsed();
		animRandom = false;
		setFrame(start);
	}

	public final void animate(int start,int end,float delay,int loops,int finalFrame)
	{
		animating = true;
		animStart = start;
		animEnd = end;
		animDelay = delay;
		// Example: loops 2 plays two passes, sending onFrame at the first wrap and, at the second,
		// stopping on finalFrame with onAnimEnd. Loops 0 and 1 both stop after one pass.
		animLoops = loops;
		animFinalFrame = finalFrame;
		animStartTime = GameEngine.getElapsed();
		animRandom = false;
		setFrame(start);
	}

	//Begins tracking a timer.
	public final void setTimer(long t)
	{
		// update fires event code 1 once the time has passed and then clears the timer, so the
		// timer is one-shot.
		timerDuration = t;
		timerEnd = GameEngine.getElapsed() + timerDuration;
	}

	//Sets the current tileset to the specified one.
	public final void setTileset(Tileset tileset)
	{
		if (tileset != null)
		{
			// The sprite becomes one tile in size; for example a tileset 256 wide with 4 columns
			// gives width 64. A null tileset is ignored and the current one kept.
			setWidth((float) (tileset.width / tileset.columns));
			setHeight(tileset.height / tileset.rows);
			this.tileset = tileset;

			// A tileset change always goes back to frame 1.
			tileCol = 1;
			tileRow = 1;

			updateUVs();
		}
	}

	//Reads a sprite from the current stream.
	@SuppressWarnings("unchecked")
	public final void readFrom(TokenStream ts)
	{
		// Reads in exactly the order writeTo writes; the width and height read here are replaced
		// by setTileset when the tileset is found.
		type = ts.readInt();
		setLeft(ts.readFloat());
		setTop(ts.readFloat());
		setWidth(ts.readFloat());
		setHeight(ts.readFloat());

		// If the lookup fails or throws, setTileset gets null or is never called, and the existing
		// tileset stays.
		try
		{
			setTileset (Tileset.findByName(URLDecoder.decode(ts.readString(),"UTF-8")));
		} catch (Exception ex) {}

		// Applied after the tileset so the frame is computed against the loaded tileset's column
		// count.
		setFrame(ts.readInt());
		halfWidth = ts.readFloat();
		halfHeight = ts.readFloat();
		setScaleX(ts.readFloat());
		setScaleY(ts.readFloat());
		velocityX = ts.readFloat();
		velocityY = ts.readFloat();
		accelerationX = ts.readFloat();
		accelerationY = ts.readFloat();
		setAngle(ts.readFloat());

		red = ts.readFloat();
		green = ts.readFloat();
		blue = ts.readFloat();
		alpha = ts.readFloat();
		radius = ts.readFloat();
		collidable = ts.readBoolean();
		doesDamage = ts.readBoolean();
		physical = ts.readBoolean();
		collideAny = ts.readBoolean();
		shadowed = ts.readBoolean();
		flashing = ts.readBoolean();
		shadowSize = ts.readFloat();
		mass = ts.readFloat();
		// Maximum first, then the value, so the value is clamped against the loaded maximum rather
		// than the old one.
		setMaxHealth(ts.readLong());
		setHealth(ts.readLong());
		setMaxEnergy(ts.readLong());
		setEnergy(ts.readLong());
		hasEnergy = ts.readBoolean();
		invulnerable = ts.readBoolean();

		animating = ts.readBoolean();
		animStart = ts.readInt();
		animEnd = ts.readInt();
		animLoops = ts.readInt();
		animDelay = ts.readFloat();
		animFinalFrame = ts.readInt();
		animStartTime = ts.readLong();
		animRandom = ts.readBoolean();
		// The frame list comes back as read by TokenStream; list animations depend on it matching
		// animStart and animEnd.
		animFrames = ts.readIntArray();
		animLastFrame = ts.readInt();
		animFrame = ts.readInt();
		timerEnd = ts.readLong();
		timerDuration = ts.readLong();
		cooldownEnd = ts.readLong();
		cooldown = ts.readLong();

		spinSpeed = ts.readFloat();
		spinAccum = ts.readFloat();
		spinCount = ts.readInt();
		spinning = ts.readBoolean();
		targetAngle = ts.readFloat();
		turnRate = ts.readFloat();
		turning = ts.readBoolean();
		spinToAngle = ts.readBoolean();

		targetR = ts.readFloat();
		rateR = ts.readFloat();
		targetG = ts.readFloat();
		rateG = ts.readFloat();
		targetB = ts.readFloat();
		rateB = ts.readFloat();
		targetA = ts.readFloat();
		rateA = ts.readFloat();
		tweening = ts.readBoolean();

		slideTargetX = ts.readFloat();
		slideTargetY = ts.readFloat();
		slideVelY = ts.readFloat();
		slideVelX = ts.readFloat();
		sliding = ts.readBoolean();

		moveTargetX = ts.readFloat();
		moveTargetY = ts.readFloat();
		moveUntil = ts.readLong();
		timedMove = ts.readBoolean();

		limitWidth = ts.readFloat();
		limitHeight = ts.readFloat();
		limitLeft = ts.readFloat();
		limitRight = ts.readFloat();
		limitTop = ts.readFloat();
		limitBottom = ts.readFloat();
		limitMode = ts.readInt();
		limited = ts.readBoolean();

		//Variables.
		if (ts.readTag() == 1009)
		{
			// The map is read only when the tag matches; otherwise variables keeps whatever it
			// held before.
			ValueNode vNode = new ValueNode(9,null);
			vNode.accept(ts);

			variables = (HashMap<String, BasicValue>) vNode.value;
		}
	}

	@SuppressLint("WrongCall")
	public final void draw(GL10 gl)
	{
		// The quad is skipped only when it is off screen and the engine is not ready; either
		// condition alone still lets it draw.
		if (!isOnScreen() && !GameEngine.getInstance().ready)
			return;

		Tileset tileset = this.tileset;
		if (tileset == null)
		{
			// Texturing is switched off just for this quad and switched back on at the end, so
			// that the next sprite drawn still has its texture state.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		else
		{
			tileset.upload(gl);
		}

		// Each sprite starts from the identity matrix, so rotations never build up across sprites.
		gl.glLoadIdentity();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

		drawLoopIndex = 0;
		while (drawLoopIndex < 10)
		{
			drawLoopIndex++;
		}

		if (angle != 0.0f)
		{
			float backX;
			float backY;
			// Rotation is about the sprite's own centre, or about pivotX/pivotY when pivotRelative
			// is false: translate to the pivot, rotate, then translate back.
			if (pivotRelative)
			{
				gl.glTranslatef(posX + getHalfWidth(), posY + getHalfHeight(), 0.0f);
				gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
				backX = -(posX + getHalfWidth());
				backY = posY + getHalfHeight();
			}
			else
			{
				gl.glTranslatef(pivotX, pivotY, 0.0f);
				gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
				backX = -pivotX;
				backY = pivotY;
			}
			// backY was kept positive and is negated here, so the final move is (-pivotX,
			// -pivotY).
			gl.glTranslatef(backX, -backY, 0.0f);
		}

		gl.glColor4f(red, green, blue, alpha);
		if (this.tileset != null)
		{
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		}
		// Four vertices as a triangle strip, matching the corner order written into uvBuffer.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		if (this.tileset == null)
		{
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}

	public final void animate(int[] frames,float delay)
	{
		// animStart and animEnd are indices into frames, and each step reads animFrames[index]. An
		// empty array makes frames[0] below throw ArrayIndexOutOfBoundsException.
		animating = true;
		animStart = 0;
		animEnd = frames.length - 1;
		animFrames = frames;
		animDelay = delay;
		animLoops = -1;
		animStartTime = GameEngine.getElapsed();
		// The first frame is shown at once; update moves on to the next after the delay.
		setFrame(frames[0]);
	}

	public final void animate(int[] frames,float delay,int loops,int finalFrame)
	{
		animating = true;
		// As in the two-argument form, animStart and animEnd are indices into frames.
		animStart = 0;
		// animLastFrame starts at 0 so the first step reads index 1.
		animEnd = frames.length - 1;
		animFrames = frames;
		animLastFrame = 0;
		animDelay = delay;
		animLoops = loops;
		animFinalFrame = finalFrame;
		animStartTime = GameEngine.getElapsed();
		setFrame(frames[0]);
	}

	//Moves the sprite to the given position over the given seconds.
	public final void moveTo(float x,float y,float secs)
	{
		// A duration of zero or less centres the sprite on the target at once and cancels any
		// timed move.
		if (secs <= 0)
		{
			stopMove();
			setCenter(x,y);
			return;
		}
		moveTargetX = x;
		moveTargetY = y;
		// moveUntil is in milliseconds here; update snaps to the target once the elapsed time
		// passes it.
		moveUntil = GameEngine.getElapsed() + (long) (1000.0f * secs);
		// Velocity is distance over time; for example moving the centre from (0,0) to (100,50)
		// over 2 seconds gives (50, 25).
		setVelocity((x - getCenterX()) / secs, (y - getCenterY()) / secs);
		timedMove = true;
	}

	public final void animateRandom(int start,int end,float delay)
	{
		animating = true;
		animStart = start;
		animEnd = end;
		animDelay = delay;
		animLoops = -1;
		animStartTime = GameEngine.getElapsed();
		animRandom = true;
		// Math.random gives a value in [0, 1), so the starting frame runs from start to end - 1.
		// Example: start 1 and end 5 give frames 1 to 4.
		setFrame((int) (Math.random() * (double) (end - start)) + start);
	}

	public final void setCooldown (long t)
	{
		// update fires event code 2 once the cooldown passes and then clears it.
		cooldown = t;
		cooldownEnd = GameEngine.getElapsed() + cooldown;
	}

	//Moves the sprite the given distance in the given direction over the given seconds.
	public final void moveAtAngle(float distance,float direction,float secs)
	{
		// The direction is wrapped by GameEngine.mod before conversion; 0 degrees points along +x
		// and 90 along +y. Example: distance 10 at 90 degrees targets (x, y + 10).
		float angle = (float) Math.toRadians(GameEngine.mod(direction,360));
		float startX = getCenterX();
		double radians = angle;
		moveTo(startX + (float) Math.cos(radians) * distance, getCenterY() + (float) Math.sin(radians) * distance, secs);
	}

	public final void setMaxHealth (long health)
	{
		// Setting the maximum also refills health to it.
		this.maxHealth = health;
		this.health = maxHealth;
	}

	//Returns this object as a clone.
	@Override
	public final Object clone()
	{
		return this.copy();
	}

	public final void setHealth(long health)
	{
		// The value is clamped to [0, maxHealth].
		this.health = health;

		if (this.health < 0)
		{
			this.health = 0;
		}
		else
		if (this.health > maxHealth)
			this.health = maxHealth;
	}

	//Adds the value to the health, clamped to the maximum.
	public final void damage(long value)
	{
		// Positive values heal and negative ones hurt; invulnerable sprites and zero values are
		// ignored.
		if (invulnerable)
			return;

		if (value == 0)
			return;

		// Example: health 10 and value -15 show -15, set health to 0 and fire the activate event
		// with code 1.
		if ((health > 0) && (health + value <= 0))
		{
			//If health goes to zero, fire the activate effect.
			showPointsPopup(value);
			health = 0;
			fireActivated();
			return;
		}

		// Example: health 15 of 20 and value +10 show +5 and cap health at 20; already at the
		// maximum, nothing is shown.
		long currentHealth = health;
		if (currentHealth + value > maxHealth)
		{
			//only show if difference of actual max
			if (currentHealth < maxHealth)
			{
				showPointsPopup(maxHealth - currentHealth);
			}
			health = maxHealth;
			return;
		}

		// Ordinary case: the popup shows the full value, then health changes by it.
		showPointsPopup(value);
		health += value;
	}

	public final void setMaxEnergy (long energy)
	{
		// Setting the maximum also refills energy to it.
		this.maxEnergy = energy;
		this.energy = maxEnergy;
	}

	public final void setEnergy(long energy)
	{
		// The value is clamped to [0, maxEnergy].
		this.energy = energy;

		if (this.energy < 0)
		{
			this.energy = 0;
		}
		else
		if (this.energy > maxEnergy)
			this.energy = maxEnergy;
	}

	public final void addEnergy (long value)
	{
		if (invulnerable)
			return;

		// Example: energy 3 and value -5 show -5, zero the energy and fire the deactivate event if
		// hasEnergy is set. Unlike damage, this branch runs even when energy is already 0.
		long currentEnergy = energy;
		if (currentEnergy + value <= 0)
		{
			//If energy goes to zero, fire the deactivate effect.
			showBonusPopup(value);
			energy = 0;
			fireDeactivated();
			return;
		}

		// A gain past the maximum shows only the part that fits, and nothing when energy is
		// already full.
		if (currentEnergy + value > maxEnergy)
		{
			//only show if difference of actual max
			if (currentEnergy < maxEnergy)
			{
				showBonusPopup(maxEnergy - currentEnergy);
			}
			energy = maxEnergy;
			return;
		}

		// Energy changes before the popup here, while damage shows the popup first; the popup uses
		// the value passed, so both give the same result.
		energy = currentEnergy + value;
		showBonusPopup(value);
	}

	@Override
	public final void onBounce()
	{
		// Sends the remove event with onRemove when the base sprite reports a bounce.
		if (GameEngine.getInstance().effects != null)
			GameEngine.getInstance().effects.remove(this, onRemove);
	}

	@Override
	public final void update (float secs)
	{
		//An inactive sprite takes no part and drops its shadow.
		if (!isActive())
		{
			// kill marks the marker as removed, so its own update frees its grid slot; shadowed
			// and flashing are cleared too, so the marker is not rebuilt.
			Sprite2 shadow = shadowSprite;
			if (shadow != null)
			{
				shadowed = false;
				flashing = false;
				hasShadow = false;
				shadow.active = false;
				shadow.kill();
				shadowSprite = null;
			}
			return;
		}

		// Pull each frame is mass * 6.673 / dist² * secs toward the nearest attractor. Example:
		// mass 1000, distance 100 and secs 0.02 give 1000 * 6.673 / 10000 * 0.02 ≈ 0.0133 added to
		// the velocity.
		if (!insideRect && collidable && !frozen)
		{
			Sprite2 candidate = null;

			// Each distance is measured from the attractor to this sprite, and the smallest one
			// wins.
			for (int i=0;i<4;i++)
			{
				if (attractors[i] == null)
					continue;

				float dist = attractors[i].distanceToSprite(this);
				if (candidate == null)
					candidate = attractors[i];
				else
				if (candidate.distanceToSprite(this) > dist)
					candidate = attractors[i];
			}

			// Stored in the shared static, so the value seen here belongs to the sprite currently
			// updating.
			nearestAttractor = candidate;

			// A sprite that is itself the nearest attractor is not pulled toward itself, and an
			// inactive attractor exerts no pull.
			if (candidate != null && nearestAttractor != this && nearestAttractor.isActive())
			{
				attractDist = distanceToSprite(nearestAttractor);
				attractForce = (nearestAttractor.mass * 6.673f) / (attractDist * attractDist) * secs;
				attractDx = attractForce * (nearestAttractor.getCenterX() - getCenterX())/attractDist;
				attractDy = attractForce * (nearestAttractor.getMidY() - getMidY())/attractDist;

				setVelocity(velocityX + attractDx, velocityY + attractDy);
			}
		}

		// Each timer is one-shot: it is cleared before its event (code 1) is sent, so a handler
		// can start a new one.
		if (hasTimer() && isTimerExpired())
		{
			clearTimer();
			if (GameEngine.getInstance().effects != null)
				GameEngine.getInstance().effects.timer(this,onTimer,1);
		}

		// Cooldowns work the same way, with event code 2.
		if (hasCooldown() && isCooldownExpired())
		{
			clearCooldown();
			if (GameEngine.getInstance().effects != null)
				GameEngine.getInstance().effects.timer(this,onTimer,2);
		}

		// Only one of spin, turn-to-angle and follow-travel runs per frame, in that order of
		// priority.
		if (spinning)
		{
			frameStepX = spinSpeed * secs;

			// Example: speed -90 and secs 0.5 add 45 to the accumulator even though the sprite
			// turns the other way.
			spinAccum += Math.abs(frameStepX);

			// Only one whole turn is taken off per frame, so a very large step leaves the
			// remainder for later frames.
			if (spinAccum >= 360)
			{
				spinAccum -= 360;
				// When the count runs out the spin stops and code 6 is sent; otherwise each whole
				// turn sends code 5.
				if (spinCount > 0 && --spinCount <= 0)
				{
					stopSpin();
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.timer(this,onTimer,6);
				}

				if (spinning && GameEngine.getInstance().effects != null)
					GameEngine.getInstance().effects.timer(this,onTimer,5);
			}

			//Rotate the sprite.
			rotate(frameStepX);
		}
		else
			//If the sprite is turning towards an angle
			if (turning)
			{
				// Step size comes from turnRate, direction from the current shortest difference,
				// so the turn always heads for the target.
				frameStepX = Math.abs (turnRate*secs) * Math.signum(GameEngine.angleDiff(angle,targetAngle));

				// When the remaining difference is smaller than one step, the sprite snaps to the
				// target angle and code 7 is sent.
				if (Math.abs(GameEngine.angleDiff(targetAngle,angle)) < Math.abs(frameStepX))
				{
					setAngle(targetAngle);
					stopTurn();

					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.timer(this,onTimer,7);
				}
				else
				{
					rotate(frameStepX);
				}
			}
			else
				//If the sprite is set to turn towards the direction it is moving.
				if (spinToAngle && !isStill())
				{
					// A sprite that is not moving keeps its angle; only a moving one turns toward
					// getMoveAngle at spinSpeed.
					currentAngle = getMoveAngle();
					if (angle != currentAngle)
					{
						angleDiff = GameEngine.angleDiff(angle,currentAngle);
						// Once the remaining difference is below one step the angle snaps to the
						// direction of travel; no event is sent for this.
						frameStepX = Math.abs(spinSpeed*secs) * Math.signum(angleDiff);

						if (Math.abs(angleDiff) < Math.abs(frameStepX))
						{
							setAngle(currentAngle);
						}
						else
						{
							rotate(frameStepX);
						}
					}
				}

		// Each channel reaching its target zeroes its rate. Channels whose rate started at 0 are
		// already finished, and the tween ends with code 3 when all four rates are zero.
		if (tweening)
		{
			//Interpolate each channel until it reaches its target.
			frameStepX = Math.abs(rateR * secs);

			// Example: red 1 heading to 0 at |rateR| 2 with secs 0.1 steps by 0.2, giving 0.8.
			if (red < targetR)
			{
				if (red + frameStepX > targetR)
				{
					red = targetR;
					rateR = 0;
				}
				else
					red = red + frameStepX;
			}
			else
				if (red > targetR)
				{
					if (red - frameStepX < targetR)
					{
						red = targetR;
						rateR = 0;
					}
					else
						red = red - frameStepX;
				}

			frameStepX = Math.abs(rateG * secs);

			if (green < targetG)
			{
				if (green + frameStepX > targetG)
				{
					green = targetG;
					rateG = 0;
				}
				else
					green = green + frameStepX;
			}
			else
				if (green > targetG)
				{
					if (green - frameStepX < targetG)
					{
						green = targetG;
						rateG = 0;
					}
					else
						green = green - frameStepX;
				}

			frameStepX = Math.abs(rateB * secs);

			if (blue < targetB)
			{
				if (blue + frameStepX > targetB)
				{
					blue = targetB;
					rateB = 0;
				}
				else
					blue = blue + frameStepX;
			}
			else
				if (blue > targetB)
				{
					if (blue - frameStepX < targetB)
					{
						blue = targetB;
						rateB = 0;
					}
					else
						blue = blue - frameStepX;
				}

			frameStepX = Math.abs(rateA * secs);

			if (alpha < targetA)
			{
				if (alpha + frameStepX > targetA)
				{
					alpha = targetA;
					rateA = 0;
				}
				else
					alpha = alpha + frameStepX;
			}
			else
				if (alpha > targetA)
				{
					if (alpha - frameStepX < targetA)
					{
						alpha = targetA;
						rateA = 0;
					}
					else
						alpha = alpha - frameStepX;
				}

			// Checked after all four channels so a tween whose channels finish on the same frame
			// sends its event once.
			if (rateR == 0 && rateG == 0 && rateB == 0 && rateA == 0)
			{
				stopTween();
				if (GameEngine.getInstance().effects != null)
					GameEngine.getInstance().effects.timer(this,onTimer,3);
			}
		}

		// Rates are not zeroed here. The slide ends when both scales equal their targets exactly,
		// which the clamps below guarantee on arrival, and then code 4 is sent.
		if (sliding)
		{
			frameStepX = Math.abs(slideVelX * secs);

			if (scaleX < slideTargetX)
			{
				if (scaleX + frameStepX > slideTargetX)
				{
					setScaleX(slideTargetX);
				}
				else
					setScaleX(scaleX + frameStepX);
			}
			else
				if (scaleX > slideTargetX)
				{
					if (scaleX - frameStepX < slideTargetX)
					{
						setScaleX(slideTargetX);
					}
					else
						setScaleX(scaleX - frameStepX);
				}

			frameStepX = Math.abs(slideVelY * secs);

			if (scaleY < slideTargetY)
			{
				if (scaleY + frameStepX > slideTargetY)
				{
					setScaleY(slideTargetY);
				}
				else
					setScaleY(scaleY + frameStepX);
			}
			else
				if (scaleY > slideTargetY)
				{
					if (scaleY - frameStepX < slideTargetY)
					{
						setScaleY(slideTargetY);
					}
					else
						setScaleY(scaleY - frameStepX);
				}

			// A slide whose target equals the current scale also ends here, on its first frame.
			if (scaleX == slideTargetX && scaleY == slideTargetY)
			{
				sliding = false;
				if (GameEngine.getInstance().effects != null)
					GameEngine.getInstance().effects.timer(this,onTimer,4);
			}
		}

		// Runs before super.update, so the snapped position is not moved again by the cleared
		// velocity this frame. Code 8 is sent after the snap.
		if (timedMove && GameEngine.getElapsed() > moveUntil)
		{
			//Sprite has moved all its distance over time,
			//so now stop movement.
			clearMotion();
			// Snapping removes any drift between velocity times time and the exact target.
			setCenter(moveTargetX, moveTargetY);
			moveTargetX = 0;
			moveTargetY = 0;
			timedMove = false;

			if (GameEngine.getInstance().effects != null)
				GameEngine.getInstance().effects.timer(this,onTimer,8);
		}

		// The base class moves the sprite; limits, bounds, collisions and the edge marker all use
		// the new position.
		super.update(secs);

		//Limit checks.
		if (limited)
		{
			// All modes test the midpoint. Codes are 4 for left, 6 for right, 5 for top and 7 for
			// bottom. Every mode except wrap handles only the first edge crossed, in the order
			// left, right, top, bottom.
			switch (limitMode)
			{
			// The event fires once when the midpoint first leaves the rectangle and not again
			// until it has come back inside.
			case 0: //Report only
				if (getMidX() < limitLeft)
				{
					if (!limitReached)
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,4);
				}
				else
					if (getMidX() > limitRight)
					{
						if (!limitReached)
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,6);
					}
					else
						if (getMidY() < limitTop)
						{
							if (!limitReached)
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,5);
						}
						else
							if (getMidY() > limitBottom)
							{
								if (!limitReached)
									if (GameEngine.getInstance().effects != null)
										GameEngine.getInstance().effects.limit(this, onLimit,7);
							}
							else
							{
								// Back inside: clears the flag so the next exit reports again.
								limitReached = false;
								break;
							}
				// Reached for every edge crossing, whether or not an event was sent.
				limitReached = true;
				break;

			// The sprite is detached through the engine each frame it is outside, and the event
			// follows the detach.
			case 1: //Detach
				if (getMidX() < limitLeft)
				{
					GameEngine.getInstance().detachSprite(this);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,4);
				}
				else
					if (getMidX() > limitRight)
					{
						GameEngine.getInstance().detachSprite(this);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,6);
					}
					else
						if (getMidY() < limitTop)
						{
							GameEngine.getInstance().detachSprite(this);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,5);
						}
						else
							if (getMidY() > limitBottom)
							{
								GameEngine.getInstance().detachSprite(this);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,7);
							}
				break;

			// The midpoint moves to the opposite edge. The axes are tested separately, so a corner
			// crossing wraps both and sends two events.
			case 2: //Wrap
				if (getMidX() < limitLeft)
				{
					setMidX(limitRight);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,4);
				}

				// After a left wrap the midpoint equals limitRight, which this strict test does
				// not catch, so it does not bounce back.
				if (getMidX() > limitRight)
				{
					setMidX(limitLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,6);
				}

				if (getMidY() < limitTop)
				{
					setMidY (limitBottom);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,5);
				}

				if (getMidY() > limitBottom)
				{
					setMidY(limitTop);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,7);
				}
				break;

			// The crossing axis's velocity and acceleration are reversed and the midpoint is
			// clamped onto the edge, so the sprite cannot stay outside.
			case 3: //Bounce
				if (getMidX() < limitLeft)
				{
					velocityX = -velocityX;
					setAcceleration (-accelerationX,accelerationY);
					setMidX(limitLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,4);
				}
				else
					if (getMidX() > limitRight)
					{
						velocityX = -velocityX;
						setAcceleration (-accelerationX,accelerationY);
						setMidX(limitRight);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,6);
					}
					else
						if (getMidY() < limitTop)
						{
							velocityY = -velocityY;
							setAcceleration (accelerationX,-accelerationY);
							setMidY(limitTop);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,5);
						}
						else
							if (getMidY() > limitBottom)
							{
								velocityY = -velocityY;
								setAcceleration (accelerationX,-accelerationY);
								setMidY(limitBottom);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,7);
							}
				break;

			// All motion stops and the midpoint is pinned to the crossed edge.
			case 4: //Stop at the limit.
				if (getMidX() < limitLeft)
				{
					clearMotion();
					setMidX(limitLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,4);
				}
				else
					if (getMidX() > limitRight)
					{
						clearMotion();
						setMidX(limitRight);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,6);
					}
					else
						if (getMidY() < limitTop)
						{
							clearMotion();
							setMidY(limitTop);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,5);
						}
						else
							if (getMidY() > limitBottom)
							{
								clearMotion();
								setMidY(limitBottom);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,7);
							}
				break;

			default:
				break;
			}
		}

		// Same five responses for the global bounds set by initGrid, sharing onLimit but using
		// codes 0 for left, 2 for right, 1 for top and 3 for bottom.
		if (boundsEnabled)
		{
			// The mode comes from initGrid and is shared by every sprite.
			switch (boundsMode)
			{
			case 0: //Report only
				if (getMidX() < boundsLeft)
				{
					if (!boundsReached)
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,0);
				}
				else
					if (getMidX() > boundsRight)
					{
						if (!boundsReached)
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,2);
					}
					else
						if (getMidY() < boundsTop)
						{
							if (!boundsReached)
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,1);
						}
						else
							if (getMidY() > boundsBottom)
							{
								if (!boundsReached)
									if (GameEngine.getInstance().effects != null)
										GameEngine.getInstance().effects.limit(this, onLimit,3);
							}
							else
							{
								boundsReached = false;
								break;
							}
				boundsReached = true;
				break;

			// Detach mode, as for limits, but against the global rectangle.
			case 1: //Detach
				if (getMidX() < boundsLeft)
				{
					GameEngine.getInstance().detachSprite(this);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,0);
				}
				else
					if (getMidX() > boundsRight)
					{
						GameEngine.getInstance().detachSprite(this);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,2);
					}
					else
						if (getMidY() < boundsTop)
						{
							GameEngine.getInstance().detachSprite(this);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,1);
						}
						else
							if (getMidY() > boundsBottom)
							{
								GameEngine.getInstance().detachSprite(this);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,3);
							}
				break;

			case 2: //Wrap
				if (getMidX() < boundsLeft)
				{
					setMidX(boundsRight);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,0);
				}

				if (getMidX() > boundsRight)
				{
					setMidX(boundsLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,2);
				}

				if (getMidY() < boundsTop)
				{
					setMidY (boundsBottom);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,1);
				}

				if (getMidY() > boundsBottom)
				{
					setMidY(boundsTop);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,3);
				}
				break;

			case 3: //Bounce
				if (getMidX() < boundsLeft)
				{
					velocityX = -velocityX;
					setAcceleration (-accelerationX,accelerationY);
					setMidX(boundsLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,0);
				}
				else
					if (getMidX() > boundsRight)
					{
						velocityX = -velocityX;
						setAcceleration (-accelerationX,accelerationY);
						setMidX(boundsRight);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,2);
					}
					else
						if (getMidY() < boundsTop)
						{
							velocityY = -velocityY;
							setAcceleration (accelerationX,-accelerationY);
							setMidY(boundsTop);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,1);
						}
						else
							if (getMidY() > boundsBottom)
							{
								velocityY = -velocityY;
								setAcceleration (accelerationX,-accelerationY);
								setMidY(boundsBottom);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,3);
							}
				break;

			case 4: //Stop
				if (getMidX() < boundsLeft)
				{
					clearMotion();
					setMidX(boundsLeft);
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.limit(this, onLimit,0);
				}
				else
					if (getMidX() > boundsRight)
					{
						clearMotion();
						setMidX(boundsRight);
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.limit(this, onLimit,2);
					}
					else
						if (getMidY() < boundsTop)
						{
							clearMotion();
							setMidY(boundsTop);
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.limit(this, onLimit,1);
						}
						else
							if (getMidY() > boundsBottom)
							{
								clearMotion();
								setMidY(boundsBottom);
								if (GameEngine.getInstance().effects != null)
									GameEngine.getInstance().effects.limit(this, onLimit,3);
							}
				break;

			default:
				break;
			}
		}

		//Advance the animation when its delay has passed.
		if (this.animating && GameEngine.getElapsed() - animStartTime >= animDelay)
		{
			//If animFrames is null, simply use the animation range
			//otherwise use the user-defined frame list.
			animFrame = ((animFrames == null) ? getFrame() : animLastFrame) + 1;

			// Past the last frame: counted animations decrement and either restart at animStart
			// with onFrame or stop on animFinalFrame with onAnimEnd; -1 restarts forever.
			if (animFrame > animEnd)
			{
				// A count of 0 also lands in the stop branch, so 0 and 1 both end after one pass.
				if (animLoops != -1) //-1 loops forever.
				{
					if (animLoops > 0)
					{
						animLoops--;
						if (animLoops > 0)
						{
							animFrame = animStart;
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.frame(this, onFrame,animLoops);
						}
						else
						{
							this.animating = false;
							animFrame = animFinalFrame;
							if (GameEngine.getInstance().effects != null)
								GameEngine.getInstance().effects.end(this, onAnimEnd);
						}
					}
					else
					{
						this.animating = false;
						animFrame = animFinalFrame;
						if (GameEngine.getInstance().effects != null)
							GameEngine.getInstance().effects.end(this, onAnimEnd);
					}
				}
				else
				{
					animFrame = animStart;
					if (GameEngine.getInstance().effects != null)
						GameEngine.getInstance().effects.frame(this, onFrame,animLoops);
				}
			}

			// For ranges animFrame is the frame number itself; for lists it is an index into
			// animFrames. Random mode picks uniformly from animStart to animEnd - 1 instead of
			// stepping.
			int nextFrame;
			if (animFrames == null)
			{
				if (animRandom)
				{
					// When the loops have run out, the random choice gives way to the final frame
					// offset by animStart.
					if (animLoops != 0)
						nextFrame = (int)(Math.random() * (double)(animEnd - animStart)) + animStart;
					else
						nextFrame = animFrame + animStart;
				}
				else
					nextFrame = animFrame;
			}
			else
			{
				// The list index is kept, because getFrame cannot recover it from the tile number.
				animLastFrame = animFrame;
				if (animRandom)
				{
					if (animLoops != 0)
						nextFrame = animFrames[(int)(Math.random() * (double)(animEnd - animStart)) + animStart];
					else
						nextFrame = animFrames[animFrame + animStart];
				}
				else
					nextFrame = animFrames[animFrame];
			}

			// Shows the chosen frame through setFrame, which also refreshes uvBuffer.
			setFrame(nextFrame);
			// The delay restarts from now, so a late frame pushes back the next one instead of
			// being caught up.
			animStartTime = GameEngine.getElapsed();
		}

		//Run modifiers and remove finished ones.
		for (loopIndex=0;loopIndex<10;++loopIndex)
		{
			// Modifiers run after movement and animation, so they see this frame's final state.
			if (modifiers[loopIndex] != null)
			{
				modifiers[loopIndex].onUpdate (this,secs);
				// A modifier that reports paused after its update is dropped from its slot.
				if (modifiers[loopIndex].paused)
					modifiers[loopIndex] = null;
			}
		}

		//Collision grid: two sprites collide when the distance between their
		//centres is less than the sum of their radii.
		gridUpdate:
		{
			if (isActive() && collidable)
			{
				// The partner is released once it is inactive or the two are further apart than
				// their radii; only then may they collide again.
				Sprite2 other = collidingWith;
				if (other != null && (!other.isActive() || distanceToSprite(collidingWith) > radius + collidingWith.radius))
					collidingWith=null;

				// Example: boundsLeft -100 and midX 250 give a raw offset of 350 and column 3.
				// Indices are clamped, so a sprite outside the bounds sits in an edge cell.
				if (cellSize > 0)
				{
					//Calculate the cell indices relative to the bounds.
					cellRawX = (int) (getMidX() - boundsLeft);
					cellRawY = (int) (getMidY() - boundsTop);
					// Integer division truncates toward zero, so offsets from -99 to -1 also give
					// index 0 before clamping.
					cellCol = cellRawX/cellSize;
					cellRow = cellRawY/cellSize;

					// Clamped to [0, gridCols - 1] and [0, gridRows - 1].
					if (cellCol < 0)
						cellCol = 0;
					else
						if (cellCol >= gridCols)
							cellCol = gridCols - 1;

					if (cellRow < 0)
						cellRow = 0;
					else
						if (cellRow >= gridRows)
							cellRow = gridRows - 1;

					// On a cell change the old slot is freed and the first empty slot of the new
					// cell is taken. Breaking out of the block then skips collision tests for this
					// frame.
					if (cellCol != gridX || cellRow != gridY)
					{
						//Leave the old cell.
						if (gridX >= 0 && gridSlot >= 0)
						{
							cellGrid[gridX][gridY][gridSlot]=null;
						}

						// gridSlot stays -1 if the new cell is full, and the collision test below
						// then skips this sprite until it moves to another cell.
						gridX = cellCol;
						gridY = cellRow;
						gridSlot = -1;

						// Fills the first empty slot of the ten.
						for (loopIndex=0;loopIndex < 10;++loopIndex)
						{
							if (cellGrid[gridX][gridY][loopIndex] == null)
							{
								gridSlot = loopIndex;
								cellGrid[gridX][gridY][gridSlot] = this;
								break gridUpdate;
							}
						}
					}
				}

				if (collidable)
				{
					// Nearest-sprite tracking starts afresh on each pass.
					nearest = null;
					secondNearest = null;

					//Check the current cell, then the neighbouring cells the
					//sprite's radius reaches into.
					if (gridX >= 0 && gridSlot >= 0 && !tryCollideCell (gridX, gridY))
					{
						// Offsets within the cell decide which neighbours the radius reaches.
						// Example: cellSize 100, offset 95 and radius 10 give 105 > 100, so the
						// cell to the right is tested. Testing stops at the first hit.
						cellOffsetX = cellRawX % cellSize;
						cellOffsetY = cellRawY % cellSize;

						boolean hit = false;
						// Left or right column first, with its diagonals when the radius also
						// crosses the top or bottom edge.
						if (cellOffsetX - radius < 0)
						{
							hit = tryCollideCell (gridX - 1, gridY);
							if (!hit && cellOffsetY - radius < 0)
							{
								hit = tryCollideCell (gridX - 1, gridY - 1);
								if (!hit && cellOffsetY + radius > cellSize)
									hit = tryCollideCell (gridX - 1, gridY + 1);
							}
						}
						else
							if (cellOffsetX + radius > cellSize)
							{
								hit = tryCollideCell (gridX + 1, gridY);
								if (!hit && cellOffsetY - radius < 0)
								{
									hit = tryCollideCell (gridX + 1, gridY - 1);
									if (!hit && cellOffsetY + radius > cellSize)
										hit = tryCollideCell (gridX + 1, gridY + 1);
								}
							}

						// Then the cell above or below, each with one diagonal.
						if (!hit)
						{
							if (cellOffsetY - radius < 0)
							{
								if (!tryCollideCell (gridX,gridY-1) && cellOffsetX + radius > cellSize)
								{
									tryCollideCell (gridX + 1,gridY - 1);
								}
							}
							else
								if (cellOffsetY + radius > cellSize && !tryCollideCell (gridX,gridY + 1) && cellOffsetX - radius < 0)
								{
									tryCollideCell (gridX - 1,gridY + 1);
								}
						}
					}
				}
			}
			else
			{
				//Remove the indices so the cell isn't checked again by other sprites.
				if (gridX >= 0 && gridSlot >= 0)
					cellGrid[gridX][gridY][gridSlot]=null;

				// With no grid cell, no partner is held, and the sprite joins the grid again when
				// it next becomes active and collidable.
				gridX = -1;
				gridY = -1;
				gridSlot = -1;
				collidingWith=null;
			}
		}

		// While a shadowed sprite is off screen, a marker sprite is kept on the nearest screen
		// edge in line with it; while it is on screen, the marker is hidden.
		if (shadowed)
		{
			// isOnScreen is false for inactive sprites, but update already returned for those at
			// the top.
			if (!isOnScreen())
			{
				//If there is no shadow associated this sprite, create one.
				if (shadowSprite == null)
				{
					//Only sprites with a tileset can be shadowed.
					Tileset tileset = this.tileset;
					if (tileset == null)
						return;

					// The marker uses the same tileset and frame and is added to this sprite's
					// group layer.
					shadowSprite = new Sprite2(0,0,tileset.tileWidth,this.tileset.tileHeight,this.tileset);
					shadowSprite.setFrame(getFrame());
					// Example: a 64-pixel tile with shadowSize 16 gives a scale of 0.25.
					shadowSprite.setScale(shadowSize/shadowSprite.width,shadowSize/shadowSprite.height);

					// Created only once; later frames reuse the same marker.
					GameEngine.getInstance().addSpriteToLayer(shadowSprite, group);
				}

				// Flashing adds an OffsetEffect to the marker: a modifier with the same tick count
				// is replaced, otherwise the first empty slot is used.
				if (flashing && !hasShadow)
				{
					Sprite2 shadow = shadowSprite;
					FrameTimer oEffect = new OffsetEffect(shadow.scaleX);

					//Find the first empty modifier index in the shadow sprite.
					int modifierIndex = -1;
					boolean replaced = false;

					// The first empty slot is noted but used only if no match is found in any
					// slot.
					for (int i=0;i<10;++i)
					{
						if (shadow.modifiers[i] == null)
						{
							if (modifierIndex < 0)
								modifierIndex = i;
						}
						else
							if (shadow.modifiers[i].getTickCount() == oEffect.getTickCount())
							{
								new StringBuilder("DUPLICATE SPRITE MODIFIER - ").append(oEffect.getTickCount());
								EngineLog.flush();
								shadow.modifiers[i] = oEffect;
								replaced = true;
								break;
							}
					}

					// When all ten slots are filled and none matches, the effect is not added.
					if (!replaced)
					{
						if (modifierIndex < 0)
						{
							new StringBuilder("TOO MANY SPRITE MODIFIERS - ").append(shadow.type).append(" - ").append(oEffect.getTickCount());
							EngineLog.flush();
							for (int i=0;i<10;++i)
							{
								new StringBuilder("TOO MANY SPRITE MODIFIERS Dump - ").append(shadow.modifiers[i].getTickCount());
								EngineLog.flush();
							}
						}
						else
						{
							shadow.modifiers[modifierIndex] = oEffect;
						}
					}

					// Set even if the effect could not be placed, so no further attempt is made
					// until flashing is turned off.
					hasShadow = true;
				}
				else
					if (!flashing && hasShadow)
					{
						//Go through the shadow sprites modifiers and get rid of
						//the offset one.
						shadowSprite.removeFinishedModifiers();
						// Flashing was switched off: the offset effect is removed from the marker.
						hasShadow = false;
					}

				//Project this sprite onto the screen edge along the line from the view centre.
				camSlope=(GameEngine.getViewHeight()/2 - getMidY())/(GameEngine.getViewWidth()/2 - getMidX());
				// Line y = slope * x + intercept through the sprite and the view centre. Example:
				// view 800x480 and the sprite at (-200, 240) give slope 0 and intercept 240.
				camIntercept=getMidY() - (camSlope * getMidX());

				// The marker's centre is kept half its size inside each screen edge.
				halfScreenW = shadowSprite.getWidth()/2;
				maxCamX = GameEngine.getViewWidth() - halfScreenW;
				halfScreenH = shadowSprite.getHeight()/2;
				maxCamY = GameEngine.getViewHeight() - halfScreenH;

				// Off the left: the line is cut at the inset left edge and clamped to the top or
				// bottom inset if it leaves there. Example: slope 0 and half width 16 put the
				// marker at (16, 240).
				if (this.getMidX() < halfScreenW)
				{
					camX = halfScreenW;
					camY = (camX * camSlope) + camIntercept;

					if (camY < halfScreenH)
					{
						camY = halfScreenH;
						camX = (camY - camIntercept)/ camSlope;
					}
					else
						if (camY > maxCamY)
						{
							camY = maxCamY;
							camX = (camY - camIntercept)/ camSlope;
						}
				}
				else
					if (this.getMidX() > maxCamX)
					{
						camX = maxCamX;
						camY = (camX * camSlope) + camIntercept;

						if (camY < halfScreenH)
						{
							camY = halfScreenH;
							camX = (camY - camIntercept)/ camSlope;
						}
						else
							if (camY > maxCamY)
							{
								camY = maxCamY;
								camX = (camY - camIntercept)/ camSlope;
							}
					}
					else
						if (this.getMidY() < halfScreenH)
						{
							camY = halfScreenH;
							camX = (camY - camIntercept)/ camSlope;
						}
						else
						{
							camY = maxCamY;
							camX = (camY - camIntercept)/ camSlope;
						}

				// The marker copies angle, frame and alpha and is made active. update returns
				// here, so later frames keep it in place.
				shadowSprite.setMid(camX, camY);
				shadowSprite.setAngle(angle);
				shadowSprite.setFrame(getFrame());
				shadowSprite.alpha = alpha;
				shadowSprite.active=true;
				return;
			}

			//If this sprite is being shadowed but it is on the screen
			//simply hide the shadow.
			if (shadowSprite != null)
				shadowSprite.active=false;
		}
	}

	//Begins rotating the sprite to the angle specified
	public final void turnTo(float newAngle,float secs)
	{
		// A duration of zero or less sets the angle at once and cancels any turn.
		if (secs <= 0)
		{
			stopTurn();
			this.setAngle(newAngle);
			return;
		}
		targetAngle = newAngle;
		// The rate is the GameEngine.angleDiff result divided by the duration.
		turnRate = GameEngine.angleDiff(angle,targetAngle)/secs;
		turning = true;
	}

	//Causes the sprite to turn towards its direction of travel
	//at the given number of degrees per second.
	public final void spinToward(float speed)
	{
		// Shares spinSpeed with spin, and runs only when neither spin nor turnTo is active.
		spinSpeed = speed;
		spinToAngle = true;
	}

	//Resets the state of this sprite when
	//playing and stopping
	@Override
	public final void restoreInitial()
	{
		// Brings the sprite back to frame 1 at rest, without any running animation.
		stopAnimation();
	}

	//Returns true if this sprite is on the screen.
	@Override
	public final boolean isOnScreen ()
	{
		// Inactive sprites are never on screen, whatever their position.
		if (!isActive())
			return false;
		return super.isOnScreen();
	}

	//Stops every motion, turn, tween and animation of this sprite.
	public final void stop()
	{
		// Does not clear spinToAngle, which keeps the follow-travel turn set, although stopSpin
		// has zeroed its speed.
		stopMove();
		stopSpin();
		stopTurn();
		stopTween();
		stopSlide();
		// The current frame stays where the animation left it.
		animating = false;
	}

	//Drops the references this sprite holds, so they can be collected.
	public final void release()
	{
		// Drops references to the tileset, marker, variables and handlers.
		tileset = null;
		shadowSprite = null;
		variables = null;
		onFrame = null;
		onAnimEnd = null;
		onCollide = null;
		onRemove = null;
		onLimit = null;
		onTouch = null;
		onActivate = null;
		onTimer = null;
	}

	public final long getMaxEnergy()
	{
		return maxEnergy;
	}

	public final void kill()
	{
		// Grid slots are freed later: by this sprite's own update while it is inactive, or by any
		// other sprite's tryCollideCell that comes across it.
		removed = true;
		group = -1;
		groupIndex = -1;
	}

	public final boolean isActive ()
	{
		// False after kill or resetState even while active is true.
		return (active && !removed);
	}

	public final int getFrame()
	{
		// Inverse of setFrame for valid frames; it reads tileset.columns, so it needs a tileset.
		return (tileCol + 0 + (tileRow - 1) * tileset.columns);
	}

	public final void clearModifiers ()
	{
		if (modifiers != null)
			for (int i = 0; i < 10; i++)
			{
				// Empties all ten slots.
				modifiers[i] = null;
			}
	}

	//Returns the amount of time remaining on the timer.
	public final long timerRemaining()
	{
		// Negative once the timer has passed; timerFraction treats that case as 0.
		return (timerEnd - GameEngine.getElapsed());
	}
}
