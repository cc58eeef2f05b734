package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.BoldBitmapFont;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.TextBlock;
import com.velritix.basiccore.engine.Tileset;
import com.velritix.basiccore.engine.sprite.BackgroundSprite;
import com.velritix.basiccore.sprite.GroupSprite;
import com.velritix.basiccore.sprite.RegionSprite;
import com.velritix.basiccore.sprite.TextureSprite;
import com.velritix.basiccore.sprite.TileGridSprite;
import com.velritix.basiccore.engine.sprite.TileMap;
import com.velritix.basiccore.sprite.TiledSprite;
import java.util.HashMap;
import java.util.Random;

/**
 * Activity that runs a BASIC program. Each method shown here parses one keyword token and its
 * arguments, then applies them once parsing has not stopped the program.
 */
public class Run extends Activity implements
        SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    private static String includeDir;
    private static String currentPath;
    private static String sourceText;
    private static String savedText = null;
    private static String rootDir = "";
    private static String currentDir = "";
    private static int lineCount = 0; // Number of lines in source
    private static int lineIndex = 0;
    private static int position = 0;
    private static int currentToken = 0;
    /**
     * When true, angles are taken as radians as given. When false, they are read as degrees and
     * converted.
     */
    private static boolean useRadians = true;
    static EditText inputField = null;
    private GameEngine gameEngine;

    /**
     * Every sprite getter follows the same order. Its arguments are consumed up to ')' before
     * isStopped is checked, so the token stream stays in step. The values are cast only when the
     * program is still running, and 0 comes back otherwise.
     */
    private double getSpritesDistance() {
        expectToken(20196);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(',');
        ValueNode v2 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : GameEngine.dot((Sprite2)v1.value, (Sprite2)v2.value);
    }

    private ValueNode getSpriteMap() {
        expectToken(50025);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        if (isStopped())
            return null;
        else {
            Sprite2 s = (Sprite2)v1.value;
            ValueNode v = new ValueNode(9);
            // The map is created on first request, and the returned node holds the sprite's own
            // map. Entries added through it therefore belong to the sprite.
            if (s.variables == null)
                s.variables = new HashMap<String, ValueNode>();
            v.value = s.variables;
            return v;
        }
    }

    private int clearSpriteMap() {
        expectToken(10271);
        ValueNode v1 = getTypedObject(15);
        if (!isStopped()) {
            Sprite2 s = (Sprite2)v1.value;
            // The reference is dropped, not emptied, so a map handed out earlier keeps its entries
            // but is no longer attached to the sprite.
            s.variables = null;
        }
        // -2 is the normal statement result. It is returned here even when the program has
        // stopped.
        return -2;
    }

    private ValueNode loadFont() {
        expectToken(50023);
        expectToken('(');
        // The file name is resolved under rootDir and currentDir, without the normalizePath call
        // used for tile maps.
        String name = rootDir + '/' + currentDir + '/' + readStringExpr();
        // Defaults apply when optional arguments are left off. Each later argument is read only if
        // the ones before it were given.
        int size = 32;
        int spacing = 10;
        String charSet = BitmapFont.defaultCharset();
        boolean bold = false;
        if (currentToken == ',') {
            expectToken(',');
            size = toInt(parseAdditive());
            if (currentToken == ',') {
                expectToken(',');
                spacing = toInt(parseAdditive());
                if (currentToken == ',') {
                    expectToken(',');
                    charSet = readStringExpr();
                    if (currentToken == ',') {
                        expectToken(',');
                        bold = parseOr() != 0;
                    }
                }
            }
        }
        expectToken(')');
        if (isStopped())
            return null;
        if (!PathHelper.fileExists(name)) {
            setErrorCode(R.string.ERR_GEN_FONTFILENOTFOUND, name);
            return null;
        }
        // Checks run in this order, so spacing is known to be positive before the division at the
        // charset check.
        if (size < 4) {
            setErrorCode(R.string.ERR_GEN_BADCHARSIZE, (String) null);
            return null;
        }
        // Limits the row width. For example, size 32 with spacing 64 gives 2048 and passes, while
        // spacing 65 gives 2080 and fails.
        if (spacing <= 0 || (size * spacing) > 2048) {
            setErrorCode(R.string.ERR_GEN_BADCHARSPERROW, (String) null);
            return null;
        }
        if (charSet.length() <= 0) {
            setErrorCode(R.string.ERR_GEN_CHARSETBLANK, (String) null);
            return null;
        }
        // Limits the height. The integer division drops a partial last row, so 95 chars at spacing
        // 10 and size 32 gives 9 * 32 = 288.
        if (charSet.length() / spacing * size > 2048) {
            setErrorCode(R.string.ERR_GEN_FONTTOOBIG, (String) null);
            return null;
        }
        BitmapFont font = bold ? new BoldBitmapFont(name, size, 1, spacing, charSet)
                               : new BitmapFont(name, size, 1, spacing, charSet);
        // A null bitmap is treated as an allocation failure.
        if (font.getBitmap() == null) {
            setErrorCode(R.string.ERR_GEN_FONTMEMORY, (String) null);
            return null;
        }
        return new ValueNode(16, font);
    }

    private double getSpriteY3() {
        expectToken(20153);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).scaleX;
    }

    private double getSpriteZ() {
        expectToken(20154);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).scaleY;
    }

    private double getSpriteAngle() {
        expectToken(20155);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).posX;
    }

    private double getSpriteRadius() {
        expectToken(20156);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).posY;
    }

    private double getSpriteWidth2() {
        expectToken(20157);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getMidX();
    }

    private double getSpriteHeight2() {
        expectToken(20158);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getMidY();
    }

    private double getSpriteSpeed() {
        expectToken(20159);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getCenterX();
    }

    private double getSpriteDirection() {
        expectToken(20160);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getCenterY();
    }

    private double getSpriteWeight() {
        expectToken(20161);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getWidth();
    }

    private double getSpriteFriction() {
        expectToken(20162);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getHeight();
    }

    private double getSpriteScaleX2() {
        expectToken(20163);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).width;
    }

    private double getSpriteScaleY() {
        expectToken(20164);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).height;
    }

    private double getSpriteDepth2() {
        expectToken(20165);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getSpeed();
    }

    private double getSpriteVelocityX() {
        expectToken(20166);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).velocityX;
    }

    private double getSpriteVelocityY() {
        expectToken(20167);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).velocityY;
    }

    private double getSpriteCenterDistance() {
        expectToken(20168);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        if (isStopped())
            return 0;
        else {
            com.velritix.basiccore.engine.Sprite spr1 = (Sprite2)v1.value;
            float x = spr1.getCenterX();
            float y = spr1.getCenterY();
            // Measures from the sprite to its centre offset by accelerationX and accelerationY.
            return spr1.distanceTo(x + spr1.accelerationX,
                                   y + spr1.accelerationY);
        }
    }

    private double getSpriteOffsetX() {
        expectToken(20169);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).accelerationX;
    }

    private double getSpriteOffsetY() {
        expectToken(20170);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).accelerationY;
    }

    private double getSpriteOffsetYAlt() {
        expectToken(20171);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).accelerationY;
    }

    private double getPointDistance() {
        expectToken(20172);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(',');
        ValueNode v2 = getTypedObject(15);
        expectToken(')');
        if (!isStopped()) {
            com.velritix.basiccore.engine.Sprite spr1 = (Sprite2)v1.value;
            com.velritix.basiccore.engine.Sprite spr2 = (Sprite2)v2.value;
            float x = spr2.getCenterX();
            float y = spr2.getCenterY();
            // Returns the angle from the first sprite to the second sprite's centre.
            return spr1.angleTo(x, y);
        }
        return 0;
    }

    private double getDistanceToXY() {
        expectToken(20173);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(',');
        float a = (float)parseAdditive();
        expectToken(',');
        float b = (float)parseAdditive();
        expectToken(')');
        if (!isStopped())
            return ((Sprite2)v1.value).angleTo(a, b);
        return 0;
    }

    private double getSpriteCollision() {
        expectToken(20174);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).getMoveAngle();
    }

    private double getSpriteRotation2() {
        expectToken(20186);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).radius;
    }

    private double isSpriteFlipX() {
        expectToken(20187);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).collidable ? 1 : 0;
    }

    private double isSpriteOverlapping() {
        expectToken(20191);
        expectToken('(');
        ValueNode v = getTypedObject(15);
        // Two forms exist. With a second sprite, this tests whether the centre distance is under
        // the sum of the radii. With one sprite, it tests whether a collision is recorded.
        if (currentToken == ',') {
            expectToken(',');
            ValueNode s = getTypedObject(15);
            expectToken(')');
            if (!isStopped()) {
                Sprite2 spr1 = (Sprite2)v.value;
                Sprite2 spr2 = (Sprite2)s.value;
                // The comparison is strict, so touching does not count. Radii 10 and 5 at distance
                // 15 give 0.
                boolean intersects = spr1.distanceToSprite(spr2) < spr1.radius + spr2.radius;
                return intersects ? 1 : 0;
            }
            return 0;
        } else {
            expectToken(')');
            return isStopped() ? 0 : ((Sprite2)v.value).collidingWith != null ? 1 : 0;
        }
    }

    private double isSpriteFlipY() {
        expectToken(20188);
        expectToken('(');
        ValueNode v1 = getTypedObject(15);
        expectToken(')');
        return isStopped() ? 0 : ((Sprite2)v1.value).physical ? 1 : 0;
    }

    private static double toRadiansIfNeeded(double angle) {
        // With useRadians false, an input of 180 becomes about 3.14159.
        return useRadians ? angle : Math.toRadians(angle);
    }

    // Moves to the start of the given line; true if that line exists
    private static boolean seekLine(int destLine) {
        // The index and column move even when destLine is out of range, so callers must check the
        // result before reading the line.
        lineIndex = destLine;
        position = 0;
        return lineIndex >= 0 && lineIndex < lineCount;
    }

    private static String[] splitCsv(String s) {
        String[] array;
        // An empty string yields a single empty field rather than a zero-length array, so callers
        // can always read element 0.
        if (s.length() > 0) {
            int count = StringUtils.countFields(s, ',');
            array = new String[count];
            for (int n = 0; n < array.length; n++)
                array[n] = StringUtils.getField(s, n, ',');
        }
        else {
            array = new String[1];
            array[0] = "";
        }
        return array;
    }

    private double getPercent() {
        expectToken(20221);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            // Scales alpha by 100, so 0.5 reads as 50.
            return (double) t1.alpha * 100.0;
        }
        return 0;
    }

    private double isEnabled() {
        expectToken(20222);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.disabled ? 1 : 0;
        }
        return 0;
    }

    private double isOpaque() {
        expectToken(20223);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.isVisible() ? 1 : 0;
        }
        return 0;
    }

    private String getLabel() {
        expectToken(30096);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        return isStopped() ? "" : ((TextBlock)t1node.value).text;
    }

    private int setDrawMode() {
        expectToken(10283);
        ValueNode t1node = getTypedObject(17);
        expectToken(',');
        // Token 1022 in place of a duration clears the move. Any other token is parsed as a
        // duration.
        if (currentToken == 1022 && !isStopped()) {
            expectToken(1022);
            TextBlock t1 = (TextBlock)t1node.value;
            t1.clearMove();
        }
        else {
            long duration = toLongChecked(parseAdditive());
            if (!isStopped()) {
                TextBlock t1 = (TextBlock)t1node.value;
                t1.setMoveDuration(duration);
            }
        }
        return -2;
    }

    private double getLength() {
        expectToken(20224);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.moveRemaining();
        }
        return 0;
    }

    private double getAngle() {
        expectToken(20225);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.moveDuration;
        }
        return 0;
    }

    private double getAlpha2() {
        expectToken(20226);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.moveProgress();
        }
        return 0;
    }

    private double getInverseAlpha2() {
        expectToken(20227);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            // Returns the complement of the move progress, so 0.25 done reads as 0.75.
            return 1.0F - t1.moveProgress();
        }
        return 0;
    }

    private double isVisible() {
        expectToken(20228);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.hasMoveDuration() ? 1 : 0;
        }
        return 0;
    }

    private double isLooping2() {
        expectToken(20229);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.moveFinished() ? 1 : 0;
        }
        return 0;
    }

    private int setBlendMode() {
        expectToken(10284);
        ValueNode t1node = getTypedObject(17);
        expectToken(',');
        // Token 1022 clears the scale. Otherwise, the next expression is the scale duration.
        if (currentToken == 1022 && !isStopped()) {
            expectToken(1022);
            TextBlock t1 = (TextBlock)t1node.value;
            t1.clearScale();
        }
        else {
            long duration = toLongChecked(parseAdditive());
            if (!isStopped()) {
                TextBlock t1 = (TextBlock)t1node.value;
                t1.setScaleDuration(duration);
            }
        }
        return -2;
    }

    private double getFrameCount2() {
        expectToken(20230);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.scaleRemaining();
        }
        return 0;
    }

    private double getDuration2() {
        expectToken(20231);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.scaleDuration;
        }
        return 0;
    }

    private double getSpeed() {
        expectToken(20232);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.scaleProgress();
        }
        return 0;
    }

    private double getInverseSpeed() {
        expectToken(20233);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            // Returns the complement of the scale progress, so 0.25 done reads as 0.75.
            return 1.0F - t1.scaleProgress();
        }
        return 0;
    }

    private double isFlipped() {
        expectToken(20234);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.hasScaleDuration() ? 1 : 0;
        }
        return 0;
    }

    private double isPaused() {
        expectToken(20235);
        expectToken('(');
        ValueNode t1node = getTypedObject(17);
        expectToken(')');
        if (!isStopped()) {
            TextBlock t1 = (TextBlock)t1node.value;
            return t1.scaleFinished() ? 1 : 0;
        }
        return 0;
    }

    private ValueNode genBackground() {
        expectToken(50028);
        expectToken('(');
        // The type selects how many more arguments follow, so it is checked before the rest are
        // parsed. If parsing stops here, the rest of the call is left unread.
        int bgType = toInt(parseAdditive());
        if (isStopped())
            return null;
        switch (bgType) {
            case 1: {
                expectToken(')');
                if (isStopped())
                    return null;
                return new ValueNode(18, new GroupSprite());
            }
            case 2: {
                expectToken(',');
                ValueNode ts1node = getTypedObject(13);
                expectToken(')');
                if (isStopped())
                    return null;
                Tileset ts1 = (Tileset)ts1node.value;
                return new ValueNode(18, new RegionSprite(ts1));
            }
            case 3: {
                expectToken(',');
                ValueNode ts1node = getTypedObject(13);
                expectToken(')');
                if (isStopped())
                    return null;
                Tileset ts1 = (Tileset)ts1node.value;
                return new ValueNode(18, new TextureSprite(ts1));
            }
            case 4: {
                // Missing coordinates stay 0. As with the other optional lists, a later one can
                // only be given after the earlier ones.
                float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
                expectToken(',');
                ValueNode ts1node = getTypedObject(13);
                if (currentToken == ',') {
                    expectToken(',');
                    x0 = (float)parseAdditive();
                    if (currentToken == ',') {
                        expectToken(',');
                        y0 = (float)parseAdditive();
                        if (currentToken == ',') {
                            expectToken(',');
                            x1 = (float)parseAdditive();
                            if (currentToken == ',') {
                                expectToken(',');
                                y1 = (float)parseAdditive();
                            }
                        }
                    }
                }
                expectToken(')');
                if (isStopped())
                    return null;
                Tileset ts1 = (Tileset)ts1node.value;
                return new ValueNode(18, new TiledSprite(ts1, x0, y0, x1, y1));
            }
            case 5: {
                expectToken(',');
                // The path is normalised before the existence check and the load, so the error
                // reports the normalised name.
                String filename = PathHelper.normalizePath(rootDir + '/' + currentDir + '/' + readStringExpr());
                expectToken(')');
                if (isStopped())
                    return null;
                if (!PathHelper.fileExists(filename)) {
                    setErrorCode(R.string.ERR_GEN_TILEMAPFILENOTFOUND, filename);
                    return null;
                }
                TileGridSprite tiledBackground = new TileGridSprite();
                try {
                    tiledBackground.map = TileMap.load(filename);
                    // A null map and a thrown exception both end as the same tile map error.
                    if (tiledBackground.map == null) {
                        setErrorCode(R.string.ERR_GEN_TILEMAPERROR,
                                filename);
                        return null;
                    }
                    tiledBackground.setScale(1.0F, 1.0F);
                    // Centres the grid on its own extent. For example, 16-pixel tiles in 40
                    // columns put x at 320.
                    tiledBackground.setPosition(
                            tiledBackground.map.tileWidth * tiledBackground.map.columns * 0.5F,
                            tiledBackground.map.tileHeight * tiledBackground.map.rows * 0.5F);
                    tiledBackground.setAngle(0.0F);
                }
                catch (Exception e) {
                    Log.e("BasicCore", "doGenBackground - TiledBackground - " + e.toString());
                    setErrorCode(R.string.ERR_GEN_TILEMAPERROR, filename);
                    return null;
                }
                return new ValueNode(18, tiledBackground);
            }
            default: {
                setErrorCode(R.string.ERR_GEN_BACKGROUNDTYPE, (String) null);
                return null;
            }
        }
    }

    private ValueNode getBackground() {
        // Graphics are checked before any token is consumed. On this error, the keyword and its
        // arguments stay unread.
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            return null;
        }
        expectToken(50029);
        expectToken('(');
        expectToken(')');
        if (isStopped())
            return null;
        // Returns the engine's current background object itself.
        BackgroundSprite spr = gameEngine.layerRenderer;
        if (spr == null) {
            setErrorCode(R.string.ERR_GEN_BACKGROUNDNOTSET, (String) null);
            return null;
        }
        else
            return new ValueNode(18, spr);
    }

    private int setBackground() {
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, (String) null);
            // -4 goes with an error code that has just been set, while -2 is the normal result.
            return -4;
        }
        expectToken(10289);
        ValueNode b1node = getTypedObject(18);
        if (!isStopped())
            gameEngine.layerRenderer = (BackgroundSprite)b1node.value;
        return -2;
    }

    private int setBackgroundLayer() {
        expectToken(10291);
        ValueNode mb1node = getTypedObject(18);
        expectToken(',');
        ValueNode b1node = getTypedObject(18);
        if (isStopped())
            return -4;
        BackgroundSprite b1 = (BackgroundSprite)b1node.value;
        int errcode;
        // Type 1 is refused as a child. Only types 2 to 5 read a layer index and the optional
        // scale pair.
        if (b1.getType() == 1)
            errcode = R.string.ERR_GEN_PARALLAXNOTALLOWED;
        else if (b1.getType() >= 2 && b1.getType() <= 5) {
            expectToken(',');
            int backgroundLayer = toInt(parseAdditive());
            // The layer must lie in 0 to layerCount - 1. If it is out of range, any following x
            // and y arguments are left unread.
            if (0 <= backgroundLayer && backgroundLayer < GameEngine.layerCount) {
                // Scale factors default to 1 when they are omitted.
                float x = 1, y = 1;
                if (currentToken == ',') {
                    expectToken(',');
                    x = (float)parseAdditive();
                    if (currentToken == ',') {
                        expectToken(',');
                        y = (float)parseAdditive();
                    }
                }
                if (isStopped())
                    return -4;
                ((GroupSprite)mb1node.value).setChild(b1, backgroundLayer, x, y);
                return -2;
            }
            errcode = R.string.ERR_GEN_BACKGROUNDBADLAYER;
        }
        else
            errcode = R.string.ERR_GEN_BACKGROUNDTYPE;
        // For types other than 2 to 5, the arguments after the second background are not parsed.
        setErrorCode(errcode, (String) null);
        return -4;
    }

}
