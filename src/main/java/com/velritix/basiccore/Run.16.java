package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
		LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	static String inputText = null;

	private static int currentToken = 0;
	private static String sourceText;
	private static boolean useRelativeScale = false;
	private static boolean cameraBusy = false;
	private static String pendingText = null;
	static boolean running = false;
	public static Random random;
	private static ArrayValue menuScreen = null;
	private static String currentPath;

	/**
	 * These getters parse the sprite argument in full, then return 0 when isStopped() is true. A
	 * result of 0 cannot be told apart from a real zero.
	 */
	private double getRadiusX() {
		expectToken(20150); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).radiusX;
	}

	private double getRadiusY() {
		expectToken(20151); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getRadiusY();
	}

	private double getRadiusZ() {
		expectToken(20152); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getRadiusZ();
	}

	private int setTextColor() {
		expectToken(10235);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		int r = toInt(parseAdditive());
		expectToken(44);
		int g = toInt(parseAdditive());
		expectToken(44);
		int b = toInt(parseAdditive());
		// The colour channels are passed through as parsed, with no clamping. The sprite is only
		// changed when isStopped() is false.
		if (!isStopped()) {
			((Sprite2) node.value).setTextColor(r, g, b);
		}
		return -2;
	}

	private int setPixelBuffer() {
		expectToken(10236);
		ValueNode sprite = getTypedObject(15);
		expectToken(44);
		DoubleArray buffer = parseAdditive2();
		// This returns -4 before toIntArray when stopped, so the buffer is never converted and the
		// remaining arguments are not parsed.
		if (isStopped()) return -4;
		int[] pixels = buffer.toIntArray();

		expectToken(44);
		int delay = toInt(parseAdditive());

		// The start and end frames are optional. Without an explicit end frame, the last element
		// of the pixel array is used as the end frame.
		if (currentToken == 44) {
			expectToken(44);
			int startFrame = toInt(parseAdditive());
			int endFrame = pixels[pixels.length - 1];
			if (currentToken == 44) {
				expectToken(44);
				endFrame = toInt(parseAdditive());
			}
			if (!isStopped()) {
				((Sprite2) sprite.value).setPixelBuffer(pixels, delay, startFrame, endFrame);
			}
		} else if (!isStopped()) {
			((Sprite2) sprite.value).setPixelBuffer(pixels, delay);
		}
		return -2;
	}

	private int clearAntiAlias() {
		expectToken(10237);
		ValueNode sprite = getTypedObject(15);
		if (!isStopped()) {
			((Sprite2) sprite.value).antiAlias = false;
		}
		return -2;
	}

	private int resetState2() {
		expectToken(10247);
		ValueNode node = getTypedObject(15);
		if (!isStopped()) {
			((Sprite2) node.value).clearState2();
		}
		return -2;
	}

	/**
	 * Token 1022 clears the flag and 10012 sets it. Any other token reports ERR_GEN_ONOFF,
	 * consumes nothing, leaves the flag unchanged and still returns -2.
	 */
	private int setCollidable() {
		expectToken(10248);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).collidable = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).collidable = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setCollideAny() {
		expectToken(10255);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).collideAny = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).collideAny = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setOpacity() {
		expectToken(10249);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		// No range check is made; the value is stored as a float exactly as parsed.
		float val = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).opacity = val;
		}
		return -2;
	}

	private int setPushable() {
		expectToken(10238);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).pushable = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).pushable = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setPhysical() {
		expectToken(10250);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).physical = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).physical = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setRotation() {
		expectToken(10264);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		// Unlike most setters here, this checks isStopped() before looking for the 1022 form and
		// returns -4, so neither form is parsed once stopped.
		if (isStopped()) return -4;
		if (currentToken == 1022) {
			expectToken(1022);
			((Sprite2) node.value).setUpright();
			return -2;
		}

		// The duration is optional and defaults to 0.
		float angle = (float) parseAdditive();
		int duration = 0;
		if (currentToken == 44) {
			expectToken(44);
			duration = toInt(parseAdditive());
		}
		if (!isStopped()) {
			((Sprite2) node.value).setRotation(angle, duration);
		}
		return -2;
	}

	private int setColorMatrix() {
		expectToken(10265);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).setColorMatrix();
			return -2;
		}

		float h = (float) parseAdditive();
		expectToken(44);
		float s = (float) parseAdditive();
		expectToken(44);
		float b = (float) parseAdditive();
		expectToken(44);
		float a = (float) parseAdditive();
		expectToken(44);
		float ms = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setColorMatrix(h * 0.01f, s * 0.01f, b * 0.01f, a * 0.01f, ms * 0.001f);
		}
		return -2;
	}

	/**
	 * The time is given in milliseconds and stored in seconds, e.g. 1000 gives 1.0. Token 1022
	 * calls clearTranslation3 instead.
	 */
	private int setTranslation3() {
		expectToken(10266);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearTranslation3();
			return -2;
		}

		float tx = (float) parseAdditive();
		expectToken(44);
		float ty = (float) parseAdditive();
		expectToken(44);
		float ms = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setTranslation3(tx, ty, ms * 0.001f);
		}
		return -2;
	}

	private int moveZ() {
		expectToken(10219);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		// Token 1022 in place of a value calls clearMoveZ and skips all numeric arguments.
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		// With one argument, the sprite's own getWeight() fills the second value. Without the
		// third argument, the time is 0.
		float f1 = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float f2 = (float) parseAdditive();
			if (currentToken == 44) {
				expectToken(44);
				float ms = (float) parseAdditive();
				if (!isStopped()) {
					((Sprite2) node.value).setMoveZ(f1, f2, ms * 0.001f);
				}
			} else if (!isStopped()) {
				((Sprite2) node.value).setMoveZ(f1, f2, 0.0f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).setMoveZ(f1, ((Sprite2) node.value).getWeight(), 0.0f);
		}
		return -2;
	}

	/**
	 * The offset is added to the sprite's current getValueZ(), and getValueY() is kept, so the
	 * move is relative. For example, getValueZ() of 100 with dx 5 targets 105.
	 */
	private int moveXBy() {
		expectToken(10216);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float dx = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ() + dx, ((Sprite2) node.value).getValueY(), ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ() + dx, ((Sprite2) node.value).getValueY(), 0.0f);
		}
		return -2;
	}

	/**
	 * The offset is added to getValueY() while getValueZ() is kept. The time argument is optional
	 * and defaults to 0.
	 */
	private int moveYBy() {
		expectToken(10217);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float dy = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ(), ((Sprite2) node.value).getValueY() + dy, ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ(), ((Sprite2) node.value).getValueY() + dy, 0.0f);
		}
		return -2;
	}

	/**
	 * Both offsets are relative to the current getValueZ() and getValueY(). The time in
	 * milliseconds becomes seconds, e.g. 500 gives 0.5.
	 */
	private int moveXYBy() {
		expectToken(10218);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float dx = (float) parseAdditive();
		expectToken(44);
		float dy = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ() + dx, ((Sprite2) node.value).getValueY() + dy, ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ() + dx, ((Sprite2) node.value).getValueY() + dy, 0.0f);
		}
		return -2;
	}

	/**
	 * This is an absolute target for the first coordinate; getValueY() is kept. The 1022 form
	 * calls clearMoveZ instead of moving.
	 */
	private int setX() {
		expectToken(10312);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float x = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(x, ((Sprite2) node.value).getValueY(), ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(x, ((Sprite2) node.value).getValueY(), 0.0f);
		}
		return -2;
	}

	/**
	 * This is an absolute target for the second coordinate; getValueZ() is kept.
	 */
	private int setY() {
		expectToken(10313);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float y = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ(), y, ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(((Sprite2) node.value).getValueZ(), y, 0.0f);
		}
		return -2;
	}

	/**
	 * Both coordinates are absolute. Only the trailing time is optional, and it defaults to 0.
	 */
	private int setXYZ() {
		expectToken(10314);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).clearMoveZ();
			return -2;
		}

		float x = (float) parseAdditive();
		expectToken(44);
		float y = (float) parseAdditive();
		if (currentToken == 44) {
			expectToken(44);
			float ms = (float) parseAdditive();
			if (!isStopped()) {
				((Sprite2) node.value).moveXBy(x, y, ms * 0.001f);
			}
		} else if (!isStopped()) {
			((Sprite2) node.value).moveXBy(x, y, 0.0f);
		}
		return -2;
	}

	/**
	 * The scale is stored directly with no range check, so 0 or negative values pass through
	 * unchanged.
	 */
	private int setScaleFactor() {
		expectToken(10315);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		float scale = (float) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).scaleFactor = scale;
		}
		return -2;
	}

	private int setInvulnerable() {
		expectToken(10316);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).invulnerable = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).invulnerable = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setDelay() {
		expectToken(10317);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		// The (long) cast drops any fraction, e.g. 2.9 becomes 2 and -2.9 becomes -2.
		long flags = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setDelay(flags);
		}
		return -2;
	}

	private int setDuration() {
		expectToken(10318);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		long flags = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setDuration(flags);
		}
		return -2;
	}

	private int setInterval() {
		expectToken(10319);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		long flags = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setInterval(flags);
		}
		return -2;
	}

	private int setHasEnergy() {
		expectToken(10320);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022) {
			expectToken(1022);
			if (!isStopped()) {
				((Sprite2) node.value).hasEnergy = false;
			}
		} else if (currentToken == 10012) {
			expectToken(10012);
			if (!isStopped()) {
				((Sprite2) node.value).hasEnergy = true;
			}
		} else {
			setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
		}
		return -2;
	}

	private int setTimeout() {
		expectToken(10321);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		long flags = (long) parseAdditive();
		if (!isStopped()) {
			((Sprite2) node.value).setTimeout(flags);
		}
		return -2;
	}

	/**
	 * Only two characters have a mapping. Every other input returns char 0, so callers must treat
	 * 0 as "no mapping".
	 */
	private static char mapKeyChar(char c) {
		switch (c) {
			case '\u03ec':
				return '\u03ee';
			case '\u03ed':
				return '\u03ef';
			default:
				return 0;
		}
	}

	/**
	 * When useRelativeScale is set it takes precedence and cameraBusy is ignored. Otherwise, with
	 * cameraBusy, the value is mapped from device height to requested height, e.g. 480 with
	 * deviceHeight 1920 and requestedHeight 960 gives 240.
	 */
	private static double unscaleDouble(double value) {
		if (useRelativeScale) {
			return value / GraphicsView.getRelScaleY();
		}
		return cameraBusy
				? value / GameEngine.deviceHeight * GameEngine.requestedHeight
				: value;
	}

	/**
	 * This is a one-shot hand-off. The target is cleared after the first delivery, so a second
	 * call returns false until menuScreen is set again.
	 */
	private static boolean deliverPendingResult(String text) {
		if (menuScreen == null) {
			return false;
		}
		menuScreen.setCurrentString(text);
		menuScreen = null;
		return true;
	}

	/**
	 * Boolean sprite state is reported as 1 or 0 so it can be used as a number.
	 */
	private double getCollideAny() {
		expectToken(20199); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).collideAny) ? 1 : 0);
	}

	private double getPushable() {
		expectToken(20175); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).pushable) ? 1 : 0);
	}

	private double getEnabled() {
		expectToken(20176); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).enabled) ? 1 : 0);
	}

	private double isMoving() {
		expectToken(20177); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isMoving()) ? 1 : 0);
	}

	private double isRotating() {
		expectToken(20178); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isRotating()) ? 1 : 0);
	}

	private double getFrozen() {
		expectToken(20179); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).frozen) ? 1 : 0);
	}

	private double isScaling() {
		expectToken(20180); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isScaling()) ? 1 : 0);
	}

	/**
	 * Token 1022 calls stopFade, while a number starts a fade with that value.
	 */
	private int setFade() {
		expectToken(10269);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).stopFade();
			return -2;
		}

		// toLongChecked is used here, whereas setDelay, setDuration, setInterval and setTimeout
		// use a plain (long) cast, which truncates toward zero.
		long flags = toLongChecked(parseAdditive());
		if (!isStopped()) {
			((Sprite2) node.value).startFade(flags);
		}
		return -2;
	}

	private double getValueZ() {
		expectToken(20200); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getFadeValue();
	}

	private double getValueY() {
		expectToken(20201); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).fadeCount;
	}

	private double getAlpha() {
		expectToken(20202); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getAlpha();
	}

	/**
	 * This is the complement of getAlpha, e.g. alpha 0.25 gives 0.75. When stopped it returns 0,
	 * not 1.
	 */
	private double getInverseAlpha() {
		expectToken(20203); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : 1.0f - ((Sprite2) sprite.value).getAlpha();
	}

	private double isFading() {
		expectToken(20204); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isFading()) ? 1 : 0);
	}

	private double isFadeDone() {
		expectToken(20205); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isFadeDone()) ? 1 : 0);
	}

	/**
	 * Token 1022 calls stopBlend, while a number starts a blend with that value.
	 */
	private int setBlend() {
		expectToken(10270);
		ValueNode node = getTypedObject(15);
		expectToken(44);
		if (currentToken == 1022 && !isStopped()) {
			expectToken(1022);
			((Sprite2) node.value).stopBlend();
			return -2;
		}

		long flags = toLongChecked(parseAdditive());
		if (!isStopped()) {
			((Sprite2) node.value).startBlend(flags);
		}
		return -2;
	}

	private double getBlendValue() {
		expectToken(20206); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getBlendValue();
	}

	private double getBlendCount() {
		expectToken(20207); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).blendCount;
	}

	private double getWeight() {
		expectToken(20208); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite.value).getBlendWeight();
	}

	/**
	 * This is the complement of getBlendWeight, e.g. weight 0.4 gives 0.6. When stopped it returns
	 * 0.
	 */
	private double getInverseWeight() {
		expectToken(20209); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : 1.0f - ((Sprite2) sprite.value).getBlendWeight();
	}

	private double isBlending() {
		expectToken(20210); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isBlending()) ? 1 : 0);
	}

	private double isBlendDone() {
		expectToken(20211); expectToken(40);
		ValueNode sprite = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((((Sprite2) sprite.value).isBlendDone()) ? 1 : 0);
	}

	/**
	 * Both sprite arguments are parsed before the stop check, so the argument list is always
	 * consumed in full.
	 */
	private double getDistanceTo() {
		expectToken(20195); expectToken(40);
		ValueNode sprite1 = getTypedObject(15);
		expectToken(44);
		ValueNode sprite2 = getTypedObject(15);
		expectToken(41);
		return isStopped() ? 0 : ((Sprite2) sprite1.value).distanceTo((Sprite2) sprite2.value);
	}

}
