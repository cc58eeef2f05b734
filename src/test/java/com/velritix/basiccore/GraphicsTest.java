package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    @Test
    public void drawsReadsBackAndSaves() throws Exception {
        BasicRunner r = BasicRunner.runText(
                "GRAPHICS ON\n"
                + "COLORRGBA 255, 0, 0\n"
                + "RECT 10, 10, 110, 60, 1\n"
                + "P() = GETPIXELRGBA(20, 20)\n"
                + "COLORRGBA 0, 0, 255, 128\n"
                + "SAVEBITMAP COPYSURFACE(), \"shot.png\"\n"
                + "GRAPHICS OFF\n"
                + "PRINT P(0), P(1), P(2), P(3)\n");
        assertEquals("255  0  0  255\n", r.screen());
        byte[] png = Files.readAllBytes(new File(BasicRunner.dataDir(), "shot.png").toPath());
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0xffff0000, b.getPixel(20, 20));
        assertEquals(0xffff0000, b.getPixel(110, 60));
        assertEquals(0xff000000, b.getPixel(111, 61));
    }

    /** After SETSCALE, SCREENX/Y, GRAPHAREA, GETGRAPHAREA and GRAPHXY all speak in the program's units. */
    @Test
    public void scaledUnits() throws Exception {
        BasicRunner r = BasicRunner.runText(
                "GRAPHICS ON\n"
                + "SETSCALE SCREENX() / 2, SCREENY() / 2\n"
                + "PRINT SCREENX(), SCREENY()\n"
                + "AXISX 0, 10\n"
                + "AXISY 0, 10\n"
                + "GRAPHAREA 20, 20, 120, 120\n"
                + "A() = GETGRAPHAREA()\n"
                + "PRINT A(0), A(1), A(2), A(3)\n"
                + "STROKEWIDTH 2\n"
                + "COLORRGBA 0, 255, 0\n"
                + "X() = [0, 10]\n"
                + "Y() = [5, 5]\n"
                + "GRAPHXY X(), Y()\n"
                + "P() = GETPIXELRGBA(70, 50)\n"
                + "GRAPHICS OFF\n"
                + "PRINT P(0), P(1), P(2)\n");
        assertEquals("160  235\n20  20  120  120\n0  255  0\n", r.screen());
    }

    @Test
    public void bitmapObjects() throws Exception {
        BasicRunner r = BasicRunner.runText(
                "GRAPHICS ON\n"
                + "B = CREATEBITMAP(8, 6)\n"
                + "SETDRAWINGSURFACE B\n"
                + "COLORRGBA 0, 0, 255\n"
                + "RECT 2, 2, 7, 5, 1\n"
                + "SETDRAWINGSURFACE OFF\n"
                + "SAVEBITMAP COPYBITMAP(B, 2, 2, 7, 5), \"part.png\"\n"
                + "L = LOADBITMAP(\"part.png\")\n"
                + "DRAWBITMAP L, 100, 100\n"
                + "P() = GETBITMAPPIXELRGBA(L, 0, 0)\n"
                + "Q() = GETPIXELRGBA(100, 100)\n"
                + "GRAPHICS OFF\n"
                + "PRINT GETBITMAPWIDTH(L), GETBITMAPHEIGHT(L)\n"
                + "PRINT P(2), P(3), Q(2)\n");
        assertEquals("6  4\n255  255  255\n", r.screen());
    }
}
