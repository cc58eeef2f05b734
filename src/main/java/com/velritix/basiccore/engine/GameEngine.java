/*
 * Runs a singleton 2D game engine: it owns the frame loop, an array of sprite layers, a flat
 * sprite registry and the views placed on the activity. create or createNamed stores the requested
 * size and replaces the static instance, after which init must run to measure the display and add
 * the GL view, a touch overlay and a camera view. Each render call updates every sprite with the
 * frame time in seconds, draws layers in ascending index order, paints black bars when the aspect
 * ratios differ and counts frames per second. Timing lives in static fields, and static helpers
 * cover angles, distances and powers of two.
 */
package com.velritix.basiccore.engine;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.velritix.basiccore.GraphicsView;
import com.velritix.basiccore.Run;
import com.velritix.basiccore.engine.effects.EffectsManager;

import javax.microedition.khronos.opengles.GL10;

public final class GameEngine {
  private static GameEngine instance;

  /**
   * Sizes the sprite registry when an engine is constructed and bounds every loop over it.
   */
  public static int maxSprites = 500;

  /**
   * Read at construction to size layers; the range checks and render loops also use it.
   */
  public static int layerCount = 16;

  public static int requestedWidth;

  public static int requestedHeight;

  public static int deviceWidth = 0;

  public static int deviceHeight = 0;

  private static int viewWidth = 0;

  private static int viewHeight = 0;

  /**
   * Base for elapsed time in ms; resume moves it forward so time spent paused is not counted.
   */
  private static long startTime;

  private static long pausedAt;

  private static long lastTick;

  /**
   * Elapsed ms at the previous updated frame; 0 makes the next frame only record the time.
   */
  private static long lastFrameTime;

  private static long pausedTotal;

  /**
   * Time of the last tickPause while running, or 0 after a pause, which stops pausedTotal from
   * growing.
   */
  private static long pauseMark;

  private float deviceAspect;

  private float viewAspect;

  private static BitmapFont font;

  /**
   * Loop index shared by render and moveToLayer.
   */
  private int layerIndex;

  private SpriteManager[] layers;

  public GameView view;

  private GraphicsView overlay;

  private CameraView cameraView;

  public String name;

  public boolean namedMode;

  public Quad rightBar;

  public Quad bottomBar;

  private boolean initialized;

  private long frameDelta;

  private float deltaSeconds;

  private long now;

  private long tickTime;

  public int fps;

  private int frameCount;

  private long fpsDeadline;

  private boolean showFps;

  private boolean drawBars;

  public boolean disposed;

  boolean ready;

  /**
   * Flat registry used only by addSprite, removeSprite and dispose; layers keep their own arrays.
   */
  public Sprite2[] sprites;

  /**
   * When set, drawn before each layer with that layer's index.
   */
  public com.velritix.basiccore.sprite.Sprite layerRenderer;

  public float clearR;

  public float clearG;

  public float clearB;

  public float clearA;

  private boolean started;

  Run activity;

  public EffectsManager effects;

  private int cleanupIndex;

  private int removeIndex;

  private int searchIndex;

  int counter;

  private GameEngine(Run run) {
    this.initialized = false;
    this.sprites = new Sprite2[maxSprites];
    this.clearR = 0.0f;
    this.clearG = 0.0f;
    this.clearB = 0.0f;
    this.clearA = 1.0f;
    this.started = false;
    this.namedMode = false;
    this.paused = false;
    this.showFps = false;
    this.drawBars = false;
    this.disposed = false;
    this.ready = false;
    this.activity = run;
    this.layers = new SpriteManager[layerCount];
    for (int i = 0; i < layerCount; i++) {
      this.layers[i] = new SpriteManager();
    }
    this.fps = 0;
    this.frameCount = 0;
    this.fpsDeadline = 0L;
    AtlasManager.reset();
    // Wall-clock ms until updateElapsed first overwrites it with elapsed time.
    lastTick = System.currentTimeMillis();
  }

  /**
   * Floored modulo whose result takes the divisor's sign, e.g. mod(-30, 360) = -30 - 360 *
   * floor(-0.083) = 330; a zero divisor returns 0.
   */
  public static float mod(float value, float divisor) {
    if (divisor == 0.0f) {
      return 0.0f;
    }
    return value - divisor * (float)Math.floor(value / divisor);
  }

  /**
   * Treats both sprite centres as vectors from the origin; a null sprite gives 0.
   */
  public static float dot(Sprite first, Sprite second) {
    if ((first == null) || (second == null)) {
      return 0.0f;
    }
    return first.getCenterX() * second.getCenterX() + first.getCenterY() * second.getCenterY();
  }

  /**
   * Each call replaces the previous instance; the requested size is read later by init.
   */
  public static GameEngine create(Run run, int width, int height) {
    requestedWidth = width;
    requestedHeight = height;
    EngineLog.flush();
    instance = new GameEngine(run);
    return instance;
  }

  public static GameEngine createNamed(Run run, String engineName, int width, int height) {
    requestedWidth = width;
    requestedHeight = height;
    EngineLog.flush();
    instance = new GameEngine(run);
    instance.namedMode = true;
    instance.name = engineName;
    return instance;
  }

  public static void setFont(BitmapFont bitmapFont) {
    font = bitmapFont;
  }

  /**
   * value & (value - 1) clears the lowest set bit, so only a single set bit leaves 0: 8 & 7 = 0 is
   * true, 6 & 5 = 4 is false.
   */
  public static boolean isPowerOfTwo(int value) {
    return (value != 0) && ((value & value - 1) == 0);
  }

  /**
   * Signed turn in degrees from angle1 to angle2, folded into -180..180: angle1 350 and angle2 10
   * give 10 - 350 = -340, then +360 = 20.
   */
  public static float angleDiff(float angle1, float angle2) {
    angle2 = mod(angle2, 360.0f);
    angle1 = mod(angle1, 360.0f);
    angle2 -= angle1;
    angle1 = angle2;
    if (angle2 > 180.0f) {
      angle1 = angle2 - 360.0f;
    } else if (angle2 < -180.0f) {
      angle1 = angle2 + 360.0f;
    }
    return angle1;
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    return (float)Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D));
  }

  /**
   * Smallest power of two not below value, e.g. 5 gives 8 and 8 gives 8; values of 1 or less give
   * 1.
   */
  public static int nextPow2(int value) {
    int i;
    for (i = 1; i < value; i <<= 1) {}
    return i;
  }

  /**
   * Ends the process when no engine has been created.
   */
  public static GameEngine getInstance() {
    if (instance == null) {
      EngineLog.flush();
      System.exit(0);
    }
    return instance;
  }

  /**
   * Direction from the first point to the second in radians within 0 to 2π; a vertical or zero
   * vector gives 3π/2 when dy is negative, else π/2. E.g. (0,0) to (-1,-1): atan2 gives -3π/4,
   * plus 2π gives 5π/4.
   */
  public static double angleRad(float x1, float y1, float x2, float y2) {
    double angle = x2 - x1;
    float dy = y2 - y1;
    if (Math.abs(angle) > 0.0D) {
      angle = Math.atan2(dy, angle);
    } else if (dy < 0.0D) {
      angle = 4.71238898038469D;
    } else {
      angle = 1.5707963267948966D;
    }
    double result = angle;
    if (angle < 0.0D) {
      result = angle + 6.283185307179586D;
    }
    return result;
  }

  public static float angleDeg(float x1, float y1, float x2, float y2) {
    return (float)Math.toDegrees(angleRad(x1, y1, x2, y2));
  }

  public static BitmapFont getFont() {
    return font;
  }

  public static int getViewWidth() {
    return viewWidth;
  }

  public static int getViewHeight() {
    return viewHeight;
  }

  /**
   * Uses the display size measured in init; before init both are 0 and this returns false.
   */
  public static boolean isLandscape() {
    return deviceWidth > deviceHeight;
  }

  public static long getElapsed() {
    return System.currentTimeMillis() - startTime;
  }

  public static long getLastTick() {
    if (lastTick <= 0L) {
      return updateElapsed();
    }
    return lastTick;
  }

  public static long getPausedTotal() {
    return pausedTotal;
  }

  public static int getScreenWidth() {
    return GpuLimits.getWidth();
  }

  public static int getScreenHeight() {
    return GpuLimits.getHeight();
  }

  // Black quads covering the area outside the requested view when aspect ratios differ
  private void buildBars() {
    this.drawBars = true;
    this.rightBar = new Quad(viewWidth, 0, viewWidth + 200, viewHeight + 200);
    this.bottomBar = new Quad(0, viewHeight, viewWidth + 200, viewHeight + 200);
  }

  private static long updateElapsed() {
    lastTick = System.currentTimeMillis() - startTime;
    return lastTick;
  }

  /**
   * Adds the ms since pauseMark to pausedTotal, then restarts the mark from now while running or
   * clears it when paused.
   */
  private void tickPause() {
    this.tickTime = System.currentTimeMillis();
    if (pauseMark > 0L) {
      pausedTotal += this.tickTime - pauseMark;
    }
    if (this.paused) {
      pauseMark = 0L;
      return;
    }
    pauseMark = this.tickTime;
  }

  /**
   * Call after create: the view size comes from the requested size, and bars are built only when
   * the exact float aspect ratios differ, e.g. 1280x720 on a 1920x1080 display needs none. Content
   * is stacked in order: the GL view, then the touch overlay carrying the splash, then the camera
   * view, each added with wrap-content layout.
   */
  public final void init() {
    DisplayMetrics metrics = new DisplayMetrics();
    this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    deviceWidth = metrics.widthPixels;
    deviceHeight = metrics.heightPixels;
    viewWidth = requestedWidth;
    viewHeight = requestedHeight;
    this.deviceAspect = ((float) deviceWidth / deviceHeight);
    this.viewAspect = ((float) viewWidth / viewHeight);
    new StringBuilder("FA=").append(this.deviceAspect).append(" RA=").append(this.viewAspect);
    EngineLog.flush();
    if (this.deviceAspect != this.viewAspect) {
      buildBars();
    }
    Runtime.getRuntime().gc();
    this.view = new GameView(this.activity);
    this.activity.setContentView(this.view);
    this.overlay = new GraphicsView(this.activity, deviceWidth, deviceHeight);
    this.activity.attachTouchView(this.overlay);
    this.activity.addContentView(this.overlay, new ViewGroup.LayoutParams(-2, -2));
    showSplash();
    this.cameraView = new CameraView(this.activity);
    this.activity.addContentView(this.cameraView, new ViewGroup.LayoutParams(-2, -2));
  }

  /**
   * While namedMode is on, the splash image at name is the overlay's background, above the GL view.
   */
  public final void showSplash() {
    // name is used as an image file path; with namedMode off the background is removed.
    this.overlay.setBackground(this.namedMode ? new BitmapDrawable(this.activity.getResources(), this.name) : null);
  }

  public final void setClearColor(float red, float green, float blue, float alpha) {
    this.clearR = red;
    this.clearG = green;
    this.clearB = blue;
    this.clearA = alpha;
  }

  /**
   * Also restarts the mark from now unless paused, so the next tickPause adds only time after this
   * call.
   */
  public final void setPausedTotal(long total) {
    pausedTotal = total;
    if (this.paused) {
      pauseMark = 0L;
      return;
    }
    pauseMark = System.currentTimeMillis();
  }

  @SuppressLint("WrongCall")
  public final void render(GL10 gl) {
    try {
      if (this.disposed) {
        return;
      }
      gl.glClearColor(this.clearR, this.clearG, this.clearB, this.clearA);
      // Deltas start at 0, so paused frames and the first frame after start or resume draw with no
      // motion.
      this.frameDelta = 0L;
      this.deltaSeconds = 0.0f;
      if (!this.paused) {
        tickPause();
        this.now = updateElapsed();
        if (lastFrameTime > 0L) {
          this.frameDelta = (this.now - lastFrameTime);
          lastFrameTime = this.now;
          this.deltaSeconds = ((float)this.frameDelta * 0.001F);
          // Sprites update only for gaps between 1 and 329 ms; e.g. 16 ms gives 0.016 s, while a
          // 500 ms stall skips updates for that frame but still moves lastFrameTime.
          if ((this.frameDelta > 0L) && (this.frameDelta < 330L)) {
            for (this.layerIndex = 0; this.layerIndex < layerCount; this.layerIndex++) {
              SpriteManager layer = this.layers[this.layerIndex];
              float delta = this.deltaSeconds;
              // Walks each layer's 500 slots, skipping empty ones.
              for (layer.updateIndex = 0; layer.updateIndex < 500; layer.updateIndex++) {
                if (layer.sprites[layer.updateIndex] != null) {
                  layer.sprites[layer.updateIndex].update(delta);
                }
              }
            }
          }
        } else {
          lastFrameTime = this.now;
        }
      }
      // Drawing happens even while paused, so the frozen scene stays on screen.
      for (this.layerIndex = 0; this.layerIndex < layerCount; this.layerIndex++) {
        if (this.layerRenderer != null) {
          this.layerRenderer.draw(gl, this.deltaSeconds, this.layerIndex);
        }
        this.layers[this.layerIndex].drawAll(gl, this.deltaSeconds);
      }
      // Texture state is switched off so the bars draw as plain opaque black 4-vertex strips with
      // an identity matrix, then switched back on for the next frame.
      if (this.drawBars) {
        gl.glDisableClientState(32888);
        gl.glDisable(3553);
        gl.glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glLoadIdentity();
        gl.glVertexPointer(2, 5126, 0, this.rightBar.vertices);
        gl.glDrawArrays(5, 0, 4);
        gl.glLoadIdentity();
        gl.glVertexPointer(2, 5126, 0, this.bottomBar.vertices);
        gl.glDrawArrays(5, 0, 4);
        gl.glEnableClientState(32888);
        gl.glEnable(3553);
      }
      this.now = System.currentTimeMillis();
      // Once per second fps takes the number of frames counted since the last deadline; the first
      // call sets fps to 0.
      if (this.now > this.fpsDeadline) {
        this.fps = this.frameCount;
        this.frameCount = 0;
        this.fpsDeadline = (this.now + 1000L);
        if (this.showFps) {
          new StringBuilder("FPS=").append(this.fps);
          EngineLog.flush();
        }
      }
      this.frameCount += 1;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts the sprite in the first empty slot, false when full; the same sprite can be added twice
   * and then occupies two slots.
   */
  public final boolean addSprite(Sprite2 sprite) {
    for (this.searchIndex = 0; this.searchIndex < maxSprites; this.searchIndex += 1) {
      if (this.sprites[this.searchIndex] == null) {
        this.sprites[this.searchIndex] = sprite;
        return true;
      }
    }
    return false;
  }

  /**
   * The sprite is first detached from its current layer and killed; on success its group and slot
   * record the new layer and index, otherwise both become -1.
   */
  public final boolean addSpriteToLayer(Sprite2 sprite, int layer) {
    if (sprite == null) {
      return false;
    }
    if ((layer < 0) || (layer >= layerCount)) {
      return false;
    }
    detachSprite(sprite);
    int index = this.layers[layer].addSprite(sprite);
    if ((index >= 0) && (index < 500)) {
      sprite.setGroup(layer, index);
      return true;
    }
    sprite.setGroup(-1, -1);
    return false;
  }

  /**
   * No range check, so a layer outside 0..layerCount-1 throws ArrayIndexOutOfBoundsException.
   */
  public final boolean addToLayer(TextBlock textBlock, int layer) {
    return layers[layer].addMover(textBlock);
  }

  /**
   * Clears every slot holding this sprite, not only the first.
   */
  public final void removeSprite(Sprite2 sprite) {
    if (sprite == null) {
      return;
    }
    this.removeIndex = 0;
    while (this.removeIndex < maxSprites) {
      if (this.sprites[this.removeIndex] == sprite) {
        this.sprites[this.removeIndex] = null;
      }
      this.removeIndex += 1;
    }
  }

  /**
   * Same as addSpriteToLayer, but the layer places the sprite with addSpriteAtEnd.
   */
  public final boolean moveToLayer(Sprite2 sprite, int layer) {
    if (sprite == null) {
      return false;
    }
    if ((layer < 0) || (layer >= layerCount)) {
      return false;
    }
    detachSprite(sprite);
    this.layerIndex = this.layers[layer].addSpriteAtEnd(sprite);
    if ((this.layerIndex >= 0) && (this.layerIndex < 500)) {
      sprite.setGroup(layer, this.layerIndex);
      return true;
    }
    sprite.setGroup(-1, -1);
    return false;
  }

  public final void updateEffects() {
    if (this.effects != null) {
      this.effects.update();
    }
  }

  /**
   * group is the sprite's layer index; outside the valid range no layer is touched, but kill is
   * still called.
   */
  public final void detachSprite(Sprite2 sprite) {
    if (sprite == null) {
      return;
    }
    if ((sprite.group >= 0) && (sprite.group < layerCount)) {
      this.layers[sprite.group].removeSprite(sprite);
    }
    sprite.kill();
  }

  /**
   * Returns true without changes when already in that layer; a null sprite throws.
   */
  public final boolean attachToLayer(Sprite2 sprite, int layer) {

    if (sprite.group == layer) {
      return true;
    }
    return addSpriteToLayer(sprite, layer);
  }

  public final void startCamera() {
    if (this.cameraView != null) {
      this.cameraView.startPreview();
    }
  }

  public final boolean relocateToLayer(Sprite2 sprite, int layer) {
    if (sprite.group == layer) {
      return true;
    }
    return moveToLayer(sprite, layer);
  }

  public final void stopCamera() {
    if (this.cameraView != null) {
      this.cameraView.stopPreview();
    }
  }

  public boolean paused = false;

  /**
   * paused is set before tickPause so the pause mark is cleared and pausedTotal stops growing.
   */
  public final void pause() {
    if (!this.paused) {
      pausedAt = getLastTick();
      this.paused = true;
      tickPause();
    }
  }

  /**
   * Shifts startTime so elapsed time continues from pausedAt: paused at 5000 ms and resumed now
   * gives elapsed 5000 right away. Zeroing lastFrameTime keeps the paused span from becoming one
   * huge frame delta.
   */
  public final void resume() {
    if (this.paused) {
      pauseMark = 0L;
      lastFrameTime = 0L;
      startTime = System.currentTimeMillis() - pausedAt;
      this.paused = false;
    }
  }

  /**
   * For each layer, every sprite is stopped, released and killed before its slot is cleared, then
   * the 10 emitter and 100 mover slots are emptied; emitterCount serves as the loop counter.
   */
  public final void dispose() {
    for (this.cleanupIndex = 0; this.cleanupIndex < maxSprites; this.cleanupIndex += 1) {
      this.sprites[this.cleanupIndex] = null;
    }
    this.layerRenderer = null;
    for (this.cleanupIndex = 0; this.cleanupIndex < layerCount; this.cleanupIndex += 1) {
      SpriteManager layer = this.layers[this.cleanupIndex];
      for (layer.emitterCount = 0; layer.emitterCount < 500; layer.emitterCount = (layer.emitterCount + 1)) {
        if (layer.sprites[layer.emitterCount] != null) {
          layer.sprites[layer.emitterCount].stop();
          layer.sprites[layer.emitterCount].release();
          layer.sprites[layer.emitterCount].kill();
          layer.sprites[layer.emitterCount] = null;
        }
      }
      for (layer.emitterCount = 0; layer.emitterCount < 10; layer.emitterCount = (layer.emitterCount + 1)) {
        layer.emitters[layer.emitterCount] = null;
      }
      for (layer.emitterCount = 0; layer.emitterCount < 100; layer.emitterCount = (layer.emitterCount + 1)) {
        layer.movers[layer.emitterCount] = null;
      }
    }
    System.gc();
  }
}
