package com.velritix.basiccore.engine;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.velritix.basiccore.Run;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL surface of the game engine. Its renderer uploads the queued atlases, clears the
 * screen and lets GameEngine.render draw a frame.
 */
public final class GameView extends GLSurfaceView {

	public final GameRenderer renderer;

	public GameView(Run run) {
		super(run);
		renderer = new GameRenderer();
		// Under Robolectric there is no EGL: no GL thread is started there, and the frames are
		// drawn by calling the renderer directly.
		if (!"robolectric".equals(Build.FINGERPRINT)) {
			setRenderer(renderer);
		}
	}

	public static final class GameRenderer implements GLSurfaceView.Renderer {

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			GpuLimits.read(gl);
			// A new surface means a new GL context: every atlas already on the GPU is uploaded
			// again.
			AtlasManager.forgetBinding();
			AtlasManager.invalidateAll();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// The requested game size fills the surface, y pointing down.
			gl.glOrthof(0, GameEngine.getViewWidth(), GameEngine.getViewHeight(), 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		public void onDrawFrame(GL10 gl) {
			GameEngine engine = GameEngine.getInstance();
			AtlasManager.processQueues(gl);
			gl.glClearColor(engine.clearR, engine.clearG, engine.clearB, engine.clearA);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			engine.render(gl);
		}
	}
}
