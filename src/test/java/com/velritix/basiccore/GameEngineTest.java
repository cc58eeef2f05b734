package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.velritix.basiccore.engine.GameEngine;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game engine through Run. BasicRunner draws a frame through GameView's renderer every 10 ms
 * of looper time; robolectric.properties instruments the engine package, so its
 * System.currentTimeMillis() is Robolectric's clock and each frame steps exactly those 10 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    private static final String START = "ORIENTATION 1\n"
            + "GAMEENGINE ON, 320, 240\n"
            + "TS = GENTILESET(\"ship.png\", 16, 16)\n"
            + "AT = GENTILEATLAS(256, 256)\n"
            + "GENMAPTOATLAS AT, TS, 0, 0\n"
            + "GENLOADATLAS AT\n";

    /** A 64 x 16 image in the Data folder: four 16 x 16 tiles. */
    @Before
    public void writeImage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "ship.png"));
    }

    private static String run(String program) throws Exception {
        return BasicRunner.runText(START + program + "GRAPHICS OFF\n").screen().trim();
    }

    @Test
    public void spriteMovesWithItsVelocity() throws Exception {
        assertEquals("120,40", run("S = GENSPRITE(TS)\n"
                + "GENADDSPRITE S, 0\n"
                + "GENSETSPRITEXY S, 100, 50\n"
                + "GENSETSPRITEVELOCITYXY S, 40, -20\n"
                + "WAIT 500\n"
                + "PRINT ROUND(GENGETSPRITEX(S)); \",\"; ROUND(GENGETSPRITEY(S))\n"));
    }

    /** A runs into B: the collision calls A's sub with both sprites and hands A's speed to B. */
    @Test
    public void collisionCallsTheSpritesSub() throws Exception {
        assertEquals("hit 65 81\n0 100", run("SUB OnHit(P, Q)\n"
                + "PRINT \"hit \"; ROUND(GENGETSPRITEX(P)); \" \"; ROUND(GENGETSPRITEX(Q))\n"
                + "END SUB\n"
                + "A = GENSPRITE(TS)\n"
                + "B = GENSPRITE(TS)\n"
                + "GENADDSPRITE A, 0\n"
                + "GENADDSPRITE B, 0\n"
                + "GENSETSPRITEXY A, 20, 50\n"
                + "GENSETSPRITEXY B, 80, 50\n"
                + "GENSETSPRITECOLLISION A, ON\n"
                + "GENSETSPRITECOLLISION B, ON\n"
                + "SETONGENSPRITECOLLISIONSUB A, OnHit()\n"
                + "GENSETSPRITEVELOCITYXY A, 100, 0\n"
                + "WAIT 700\n"
                + "PRINT ROUND(GENGETSPRITEVELOCITYX(A)); \" \"; ROUND(GENGETSPRITEVELOCITYX(B))\n"));
    }

    /** Looping tiles 1-4 every 100 ms; then one pass every 50 ms that ends on tile 2. */
    @Test
    public void animationAdvancesItsTile() throws Exception {
        assertEquals("3\n2", run("S = GENSPRITE(TS)\n"
                + "GENADDSPRITE S, 0\n"
                + "GENANIMATESPRITE S, 1, 4, 100\n"
                + "WAIT 250\n"
                + "PRINT GENGETSPRITETILE(S)\n"
                + "GENANIMATESPRITE S, 1, 4, 50, 1, 2\n"
                + "WAIT 400\n"
                + "PRINT GENGETSPRITETILE(S)\n"));
    }

    /** The colour fade runs in the frames drawn during the WAIT. */
    @Test
    public void textGetters() throws Exception {
        assertEquals("Lives 30 40 50 25 100 32", run("F = GENDEFAULTFONT(1, 32, 10)\n"
                + "T = GENTEXT(\"Score\", F, 10, 20, 200, -1)\n"
                + "GENADDTEXT T, 1\n"
                + "GENSETTEXTXY T, 30, 40\n"
                + "GENSETTEXT T, \"Lives\"\n"
                + "GENFADETEXT T, 50, 25, 100, 100, 200\n"
                + "WAIT 300\n"
                + "PRINT GENGETTEXT$(T); \" \"; GENGETTEXTX(T); \" \"; GENGETTEXTY(T); \" \"; ROUND(GENGETTEXTRED(T)); \" \";"
                + " ROUND(GENGETTEXTGREEN(T)); \" \"; ROUND(GENGETTEXTBLUE(T)); \" \"; GENGETTEXTSIZE(T)\n"));
    }

    /** Type 3 draws the whole tileset; the timed rotation runs in the frames drawn during the WAIT. */
    @Test
    public void backgroundGetters() throws Exception {
        assertEquals("3 64 16 12 34 40 80 90", run("BG = GENBACKGROUND(3, TS)\n"
                + "GENSETBACKGROUND BG\n"
                + "GENSETBACKGROUNDSCROLL BG, 12, 34\n"
                + "GENSETBACKGROUNDBLUE 40, BG\n"
                + "GENSETBACKGROUNDALPHA 80, BG\n"
                + "GENROTATEBACKGROUNDTO BG, 90, 200\n"
                + "WAIT 300\n"
                + "PRINT GENGETBACKGROUNDTYPE(BG); \" \"; GENGETBACKGROUNDWIDTH(BG); \" \"; GENGETBACKGROUNDHEIGHT(BG); \" \";"
                + " GENGETBACKGROUNDSCROLLX(BG); \" \"; GENGETBACKGROUNDSCROLLY(BG); \" \"; ROUND(GENGETBACKGROUNDBLUE(BG)); \" \";"
                + " ROUND(GENGETBACKGROUNDALPHA(BG)); \" \"; ROUND(GENGETBACKGROUNDROTATION(GENGETBACKGROUND()))\n"));
    }

    /** A timed turn from 90 to 0 and a turn from 0 toward the direction of travel (270) go the shorter way and end in time. */
    @Test
    public void turnsTakeTheShorterWay() throws Exception {
        assertEquals("0 270", run("A = GENSPRITE(TS)\n"
                + "B = GENSPRITE(TS)\n"
                + "GENADDSPRITE A, 0\n"
                + "GENADDSPRITE B, 0\n"
                + "GENROTATESPRITETO A, 90\n"
                + "GENROTATESPRITETO A, 0, 400\n"
                + "GENSETSPRITEXY B, 100, 100\n"
                + "GENSETSPRITEROTATEBYDIR B, 360\n"
                + "GENSETSPRITEVELOCITYXY B, 0, -40\n"
                + "WAIT 600\n"
                + "PRINT ROUND(GENGETSPRITEROTATION(A)); \" \"; ROUND(GENGETSPRITEROTATION(B))\n"));
    }

    /** A touch on the sprite (engine 108,58 on a 16 x 16 sprite at 100,50) reaches its sub; one beside it does not. */
    @Test
    public void touchOnSpriteCallsItsSub() throws Exception {
        BasicRunner r = BasicRunner.startText(START + "SUB OnTouch(S, A, P, X, Y)\n"
                + "PRINT A; \" \"; P; \" \"; ROUND(X); \" \"; ROUND(Y)\n"
                + "END SUB\n"
                + "S = GENSPRITE(TS)\n"
                + "GENADDSPRITE S, 0\n"
                + "GENSETSPRITEXY S, 100, 50\n"
                + "SETONGENSPRITETOUCHSUB S, OnTouch()\n"
                + "WAIT 3000\n"
                + "GRAPHICS OFF\n");
        r.runUntilStopped(1000);
        touch(r, 108, 58);
        touch(r, 140, 58);
        r.runUntilStopped(20000);
        assertEquals("0 0 108 58", r.screen().trim());
    }

    /** Before any COLOR, the engine's overlay draws in the stored colour, white. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayDrawsWhiteBeforeAnyColour() throws Exception {
        assertEquals("255 255 255", run("RECT 10, 10, 50, 50, 1\n"
                + "P() = GETPIXELRGBA(20, 20)\n"
                + "PRINT P(0); \" \"; P(1); \" \"; P(2)\n"));
    }

    /** The splash named in GAMEENGINE ON covers the screen until GENSPLASHSCREEN OFF. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsUntilOff() throws Exception {
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(BasicRunner.dataDir(), "splash.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BasicRunner r = BasicRunner.startText("ORIENTATION 1\n"
                + "GAMEENGINE ON, 320, 240, \"splash.png\"\n"
                + "WAIT 1000\n"
                + "GENSPLASHSCREEN OFF\n"
                + "WAIT 1000\n"
                + "GRAPHICS OFF\n");
        assertEquals(Color.GREEN, screenPixel(r));
        r.runUntilStopped(1500);
        assertNotEquals(Color.GREEN, screenPixel(r));
        r.runUntilStopped(20000);
    }

    /** Sends a touch to the engine's overlay at a point given in the engine's coordinates. */
    private static void touch(BasicRunner r, float x, float y) {
        long now = SystemClock.uptimeMillis();
        overlay(r).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * GameEngine.deviceWidth / GameEngine.requestedWidth, y * GameEngine.deviceHeight / GameEngine.requestedHeight, 0));
    }

    /** Draws the overlay as the screen shows it and reads one pixel. */
    private static int screenPixel(BasicRunner r) {
        View v = overlay(r);
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot.getPixel(10, 10);
    }

    private static View overlay(BasicRunner r) {
        return InputDialogTest.find(r.activity.getWindow().getDecorView(), GraphicsView.class);
    }
}
