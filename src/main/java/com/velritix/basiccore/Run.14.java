package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class Run extends Activity implements
        SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener,
        View.OnClickListener {

    public static Random random;

    private static String sourceText;
    private static String pendingText = null;
    private static String rootDir = "";
    private static String currentDir = "";
    static String baseDir = null;
    private static int currentToken = 0;

    private static ArrayValue display = null;

    private static final int grayColor = Color.argb(255, 180, 180, 180);

    private static float[] gyroValues = new float[3];

    static String dialogMessage = null;

    private com.velritix.basiccore.engine.GameEngine gameEngine;

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {

        private String[] items;

        public FileListAdapter(Context context, int resource, int textViewResourceId, String[] items) {
            super(context, resource, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled through convertView, so text, size, gravity and colour are set on
            // every call and not only after inflating.
            View row = convertView;

            if (null == row) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent, so its root layout parameters are not
                // applied. The annotation on the class silences the lint warning for this.
                row = inflater.inflate(R.layout.listrowfile, null);
            }

            final TextView item = (TextView)row.findViewById(R.id.tvFileName);
            item.setText(items[position]);
            item.setTextSize(20);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.GREEN);

            return row;
        }
    }

    private ValueNode loadImage() {

        // Loads an image file into a new image value, scaled down to fit the screen diagonal when larger.

        ValueNode nodeResult = null;

        expectToken(50000);

        expectToken(40);

        String fileStr = readStringExpr();

        String imgFile = rootDir + '/' + currentDir + '/' + fileStr;
        imgFile = PathHelper.resolvePath(imgFile);

        expectToken(41);

        // All arguments are consumed before this check, so the token stream stays in step even
        // when the run has stopped. A stopped run returns null.
        if (!isStopped()) {

            if (PathHelper.fileExists(imgFile)) {
                Bitmap bitmap = null;
                float sc;

                nodeResult = new ValueNode(2);

                try {

                    // decodeFile returns null for a file it cannot decode. getWidth then throws,
                    // and the generic catch reports ERR_INVALIDIMAGEFILE.
                    bitmap = BitmapFactory.decodeFile(imgFile);

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    double diag_screen = GraphicsView.distance((double) getWindowManager().getDefaultDisplay().getWidth(), (double) getWindowManager().getDefaultDisplay().getHeight());
                    double diag_pict = GraphicsView.distance((double) w, (double) h);
                    // An sc below 1 means the picture exceeds the screen by this measure and is
                    // shrunk. Otherwise it is kept at full size.
                    sc = (float) (diag_screen / diag_pict);

                    if (sc < 1) {

                        // newh holds the scaled width and neww the scaled height, and createBitmap
                        // takes the width first. With sc = 0.5, a 4000 x 3000 picture becomes 2000
                        // x 1500.
                        int newh = (int) ((float) bitmap.getWidth() * sc);
                        int neww = (int) ((float) bitmap.getHeight() * sc);

                        nodeResult.value = Bitmap.createBitmap(newh, neww, Bitmap.Config.ARGB_8888);

                        Canvas canvas1 = new Canvas((Bitmap) nodeResult.value);

                        android.graphics.Matrix transfoMatrix = new android.graphics.Matrix();
                        transfoMatrix.reset();

                        // The unscaled picture is first centred on the new bitmap and then scaled
                        // about that centre, so it shrinks to fill the bitmap exactly. For 4000 x
                        // 3000 into 2000 x 1500, the translation is (-1000, -750). Scaling by 0.5
                        // about (1000, 750) then maps the picture's corner (0, 0) back to (0, 0).
                        transfoMatrix.postTranslate(newh / 2 - bitmap.getWidth() / 2f, neww / 2 - bitmap.getHeight() / 2f);
                        transfoMatrix.postScale(sc, sc, newh / 2, neww / 2);

                        Paint paint = new Paint();
                        canvas1.drawBitmap(bitmap, transfoMatrix, paint);

                    } else {
                        // The copy is mutable, so a Canvas can later draw into the image. A bitmap
                        // from decodeFile is generally immutable.
                        nodeResult.value = bitmap.copy(bitmap.getConfig(), true);
                    }
                } catch (OutOfMemoryError e) {
                    setErrorCode(R.string.ERR_OUTOFMEMORY, imgFile);
                    return null;
                } catch (Exception e) {
                    setErrorCode(R.string.ERR_INVALIDIMAGEFILE, imgFile);
                    return null;
                }
                if (nodeResult.value == null) {
                    setErrorCode(R.string.ERR_INVALIDIMAGEFILE, imgFile);
                    return null;
                }
                // This is a hint to reclaim the decoded source bitmap, which nothing references
                // once it has been scaled or copied.
                System.gc();

            } else {
                setErrorCode(R.string.ERR_IMAGEFILENOTEXIST, imgFile);
                return null;
            }
        }
        return nodeResult;
    }

    private int saveImage() {

        // Saves an image value as a PNG or JPEG file, chosen by the file extension.

        String saveFile;
        String fExt;

        expectToken(10145);

        ValueNode nodeResource = getTypedObject(2);

        expectToken(44);

        String fileStr = readStringExpr();

        saveFile = rootDir + '/' + currentDir + '/' + fileStr;
        saveFile = PathHelper.resolvePath(saveFile);

        if (!isStopped()) {

            if (nodeResource.value == null) {
                setErrorCode(R.string.ERR_BITMAPNULL, null);
                return -4;
            }

            fExt = PathHelper.getExtension(saveFile);

            // The extension is checked before the file is opened, so an unsupported type creates
            // no file. The comparison ignores case, so "photo.Png" is accepted.
            if (!fExt.equalsIgnoreCase("PNG") &&
                    !fExt.equalsIgnoreCase("JPG") &&
                    !fExt.equalsIgnoreCase("JPEG")) {
                setErrorCode(R.string.ERR_INVALIDBITMAPFILETYPE, null);
                return -4;
            }

            File fExistence = new File(saveFile);

            try {
                OutputStream outStream;
                outStream = new FileOutputStream(fExistence);

                // PNG is lossless and ignores the quality value of 100, while JPEG uses it as
                // maximum quality.
                if (fExt.equalsIgnoreCase("PNG")) {
                    ((Bitmap) nodeResource.value).compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } else if (fExt.equalsIgnoreCase("JPG") || fExt.equalsIgnoreCase("JPEG")) {
                    ((Bitmap) nodeResource.value).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                } else {
                    setErrorCode(R.string.ERR_INVALIDBITMAPFILETYPE, null);
                    outStream.flush();
                    outStream.close();

                    return -4;
                }
                outStream.flush();
                outStream.close();

            } catch (Exception e) {

                setErrorCode(R.string.ERR_ERRORSAVINGBITMAP, e.getMessage());

                return -4;
            }

            // -2 signals success. -4 is returned on every error path and when the run has stopped.
            return -2;

        } else {

            return -4;
        }
    }

    private ValueNode createImage() {

        // Creates a new empty ARGB image of the given width and height.

        int w;
        int h;

        ValueNode nodeResult = null;

        expectToken(50001);

        expectToken(40);

        w = toInt(parseOr());

        expectToken(44);

        h = toInt(parseOr());

        expectToken(41);

        if (!isStopped()) {

            // A zero or negative size is reported here, since createBitmap would reject it.
            if (w <= 0 || h <= 0) {
                setErrorCode(R.string.ERR_INVALIDIMAGESIZE, null);
                return null;
            }

            nodeResult = new ValueNode(2);

            try {
                nodeResult.value = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            } catch (Exception e) {
                if (nodeResult.value == null) {
                    setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, null);
                    return null;
                }
            }

            if (nodeResult.value == null) {
                setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, null);
                return null;
            }

        }

        return nodeResult;
    }

    private int drawImage() {

        // image, x, y [, rotation [, scaleX [, scaleY]]]

        double x = 0;
        double y = 0;
        double rz = 0;
        double scx = 1;
        double scy = 1;

        expectToken(10139);

        // Graphics mode is checked before any argument is parsed, so this error returns -4 with
        // the arguments unread.
        if (!GraphicsView.isGraphicsOn()) {
            setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);

            return -4;
        }

        ValueNode nodeResource = getTypedObject(2);

        expectToken(44);

        x = parseOr();

        expectToken(44);

        y = parseOr();

        // Each optional argument is read only when the previous one is followed by token 44.
        // Omitted ones keep a rotation of 0 and a scale of 1.
        if (currentToken == 44) {
            expectToken(44);

            rz = parseOr();

            if (currentToken == 44) {

                expectToken(44);

                scx = parseOr();

                if (currentToken == 44) {
                    expectToken(44);
                    scy = parseOr();
                }
            }
        }

        // A stopped run or a missing image still returns -2, without drawing.
        if (nodeResource == null || isStopped()) {
            return -2;
        }

        GraphicsView.drawBitmap((Bitmap) nodeResource.value, (float) x, (float) y, (float) rz, (float) scx, (float) scy);

        return -2;
    }

    // Copies a region of the graphics screen (the whole screen when no coordinates are given) into a new image.
    private ValueNode captureScreen() {

        expectToken(50002);

        if (!GraphicsView.isGraphicsOn()) {
            setErrorCode(R.string.ERR_NOTINGRAPHICSMODE, null);
            return null;
        }

        double x0 = 0;
        double y0 = 0;
        // Without arguments, the region spans from 0, 0 to the scaled screen maximum.
        double x1 = GraphicsView.getScaledMaxX();
        double y1 = GraphicsView.getScaledMaxY();

        expectToken(40);

        if (currentToken == 41) {
            // no arguments: full screen
            expectToken(41);
        } else {
            x0 = parseOr();
            expectToken(44);
            y0 = parseOr();
            expectToken(44);
            x1 = parseOr();
            expectToken(44);
            y1 = parseOr();
            expectToken(41);
        }

        if (isStopped()) {
            return null;
        }

        Bitmap bitmap = GraphicsView.copyRegion((float) x0, (float) y0, (float) x1, (float) y1);
        if (bitmap == null) {
            setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, null);
            return null;
        }

        ValueNode nodeResult = new ValueNode(2, bitmap);
        return nodeResult;
    }

    private ValueNode cropImage() {

        // Copies the inclusive rectangle x0, y0 - x1, y1 of an image (the whole image by default) into a new image.

        double x0 = 0;
        double y0 = 0;
        double x1 = 0;
        double y1 = 0;

        expectToken(50003);

        expectToken(40);

        ValueNode srcImage = (ValueNode) getTypedObject(2);

        if (srcImage == null) {
            return null;
        }

        Bitmap bmp = (Bitmap) srcImage.value;

        x1 = bmp.getWidth() - 1;
        y1 = bmp.getHeight() - 1;

        // After the image, either token 41 ends the call or all four coordinates follow. There is
        // no form with only some of them.
        if (currentToken != 41) {

            expectToken(44);

            x0 = parseOr();

            expectToken(44);

            y0 = parseOr();

            expectToken(44);

            x1 = parseOr();

            expectToken(44);

            y1 = parseOr();

            expectToken(41);

        } else {
            expectToken(41);
        }

        if (!isStopped()) {

            Rect srcRectNew;

            // The rectangle is inclusive, so 1 is added to the right and bottom edges. For
            // example, x0 = 10 and x1 = 19 give a width of 10. The default x1 = width - 1
            // therefore covers the whole image. The casts truncate toward zero.
            srcRectNew = new Rect((int) x0, (int) y0, 1 + (int) x1, 1 + (int) y1);

            // x1 below x0 or y1 below y0 gives a zero or negative size, which createBitmap would
            // reject.
            if (srcRectNew.width() <= 0 || srcRectNew.height() <= 0) {
                setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, null);
                return null;
            }

            Bitmap bitmapRes;

            try {
                bitmapRes = Bitmap.createBitmap(srcRectNew.width(), srcRectNew.height(), bmp.getConfig());
            } catch (Exception e) {
                setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, e.getMessage());
                return null;
            }

            if (bitmapRes == null) {
                setErrorCode(R.string.ERR_ERRORCREATINGBITMAP, null);
                return null;
            }

            Rect destRectNew = new Rect(0, 0, srcRectNew.width(), srcRectNew.height());

            Canvas canvasRes = new Canvas(bitmapRes);

            canvasRes.drawBitmap(bmp, srcRectNew, destRectNew, null);

            ValueNode resultImageNode = new ValueNode(2, bitmapRes);

            return resultImageNode;
        }

        return null;
    }

    private double imageWidth() {

        double w = 0;

        expectToken(20046);

        expectToken(40);

        ValueNode nodeResult = getTypedObject(2);

        expectToken(41);

        // A stopped run returns 0 without reading the image.
        if (!isStopped()) {
            w = ((Bitmap) nodeResult.value).getWidth();
        }

        return w;
    }

    /**
     * Returns -2 when execution should continue, and -4 on an error or when the run stops first.
     */
    private int waitForValue(double vb) {

        // Scans forward through the following lines for the case clause that matches vb,
        // skipping nested blocks; stops at the end of the block.

        while (!isStopped()) {

            while (currentToken != 10019) {

                // Running out of lines before any clause is found reports ERR_MISSINGCASE.
                if (!advanceLine()) {
                    setErrorCode(R.string.ERR_MISSINGCASE, null);
                    return -4;
                }

                // Token 10018 at the start of a line opens a nested block. skipToEndSelect passes
                // over it so its clauses are never compared with vb.
                if ((currentToken = readChar()) == 10018) {
                    skipToEndSelect();
                    continue;
                }

                // Token 10002 followed by 10018 closes the block with no clause matched, and
                // execution resumes after it.
                if (currentToken == 10002) {

                    expectToken(10002);

                    if (currentToken == 10018) {
                        // Every exit that lets execution continue sets currentToken to 10001 and
                        // returns -2.
                        currentToken = 10001;
                        return -2;
                    }
                }
            }

            expectToken(10019);

            // Token 10015 after 10019 matches any value and is accepted without evaluating
            // anything.
            if (currentToken == 10015) {

                expectToken(10015);

                return -2;
            }

            // Matching uses exact double equality, so a computed 0.1 + 0.2 does not match a
            // literal 0.3.
            if (vb == parseOr()) {

                currentToken = 10001;

                return -2;
            }

            // Each comma-separated value is tried in order, and the first one equal to vb selects
            // this clause.
            while (currentToken == 44) {

                expectToken(44);

                if (vb == parseOr()) {

                    currentToken = 10001;

                    return -2;
                }
            }
        }

        return -4;
    }

    private static StringArray createTextBuffer(StringBuilder builder) {
        StringArray array = new StringArray(false, true);
        array.setString(0, builder);
        return array;
    }

    private static void setSourceFile(String file) {
        // baseDir is reset first, so a file whose extension is not "bas" in any case leaves it
        // null.
        baseDir = null;
        String fExt = PathHelper.getExtension(file);
        if (fExt.equalsIgnoreCase("bas")) {
            baseDir = file;
        }
    }

    private static boolean isIdentChar(char c) {

        return isDigit(c) || isLetter(c) || c == '_';
    }

    private double getSpriteX() {

        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;

        expectToken(20267);

        expectToken(40);
        node = getTypedObject(15);
        expectToken(41);

        // A stopped run returns 0 without reading the sprite. getSpriteY does the same.
        if (isStopped()) {
            return 0;
        }

        spr = (com.velritix.basiccore.engine.Sprite2) node.value;

        return spr.limitTop;
    }

    private double getSpriteY() {

        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;

        expectToken(20268);

        expectToken(40);
        node = getTypedObject(15);
        expectToken(41);

        if (isStopped()) {
            return 0;
        }

        spr = (com.velritix.basiccore.engine.Sprite2) node.value;

        return spr.limitBottom;
    }

    private int setSpriteWidth() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float width;

        expectToken(10206);

        node = getTypedObject(15);
        expectToken(44);
        width = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setWidth(width);
        }

        return -2;
    }

    private int setSpriteHeight() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float height;

        expectToken(10207);

        node = getTypedObject(15);
        expectToken(44);
        height = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setHeight(height);
        }

        return -2;
    }

    private int setSpriteSize() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float width;
        float height;

        expectToken(10208);

        node = getTypedObject(15);

        expectToken(44);
        width = (float) parseAdditive();
        expectToken(44);
        height = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setSize(width, height);
        }

        return -2;
    }

    private int setSpriteRotation() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float rz;

        expectToken(10209);

        node = getTypedObject(15);

        expectToken(44);
        rz = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setRotation(rz);
        }

        return -2;
    }

    private int setSpriteScale() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float factor;

        expectToken(10210);

        node = getTypedObject(15);

        expectToken(44);
        factor = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setScale(factor);
        }

        return -2;
    }

    private int setSpritePosition() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float xCoord;
        float yCoord;

        expectToken(10211);

        node = getTypedObject(15);

        expectToken(44);
        xCoord = (float) parseAdditive();

        expectToken(44);
        yCoord = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setPosition(xCoord, yCoord);
        }

        return -2;
    }

    private int setSpriteAlpha() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float alphaValue;

        expectToken(10212);

        node = getTypedObject(15);

        expectToken(44);
        alphaValue = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setAlpha(alphaValue);
        }

        return -2;
    }

    private int setSpriteSpeed() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float factor;

        expectToken(10213);

        node = getTypedObject(15);

        expectToken(44);
        factor = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setSpeed(factor);
        }

        return -2;
    }

    private int setSpriteOrigin() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float xCoord;
        float yCoord;

        expectToken(10214);

        node = getTypedObject(15);

        expectToken(44);
        xCoord = (float) parseAdditive();

        expectToken(44);
        yCoord = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setOrigin(xCoord, yCoord);
        }

        return -2;
    }

    private int attachSprite() {
        ValueNode node0;
        ValueNode node1;
        com.velritix.basiccore.engine.Sprite2 spr0;
        com.velritix.basiccore.engine.Sprite2 spr1;
        boolean enabled;

        expectToken(10215);

        // child, parent [, ON/OFF]  or  child, OFF to detach
        node0 = getTypedObject(15);
        expectToken(44);

        // spr0 is needed below whichever form follows, so a stopped run returns here before the
        // second argument is parsed.
        if (isStopped()) {
            return -4;
        }

        spr0 = (com.velritix.basiccore.engine.Sprite2) node0.value;

        // Token 1022 right after the child detaches it by passing null as the parent.
        if (currentToken == 1022) {
            expectToken(1022);
            spr0.attachTo(null, true);

        } else {

            node1 = getTypedObject(15);
            enabled = true;

            if (currentToken == 44) {
                expectToken(44);

                if (currentToken == 1022) {
                    expectToken(1022);
                    enabled = false;

                } else if (currentToken == 10012) {
                    expectToken(10012);

                } else {
                    // An unrecognised third argument sets ERR_GEN_ONOFF, and enabled stays true.
                    setErrorCode(R.string.ERR_GEN_ONOFF, null);
                }
            }

            if (!isStopped()) {
                spr1 = (com.velritix.basiccore.engine.Sprite2) node1.value;
                spr0.attachTo(spr1, enabled);
            }
        }

        return -2;
    }

    private int setSpriteX() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float posX;

        expectToken(10220);

        node = getTypedObject(15);

        expectToken(44);
        posX = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.posX = posX;
        }

        return -2;
    }

    private int setSpriteY() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float posY;

        expectToken(10221);

        node = getTypedObject(15);

        expectToken(44);
        posY = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.posY = posY;
        }

        return -2;
    }

    private int setSpriteVelocity() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dx;
        float dy;

        expectToken(10222);

        node = getTypedObject(15);

        expectToken(44);
        dx = (float) parseAdditive();

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setVelocity(dx, dy);
        }

        return -2;
    }

    private int moveSpriteBy() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dy;
        float dx;

        expectToken(10223);

        node = getTypedObject(15);

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {

            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            // dx defaults to the sprite's radius, so it can only be read after the stopped check.
            // The first argument goes into dy, and the optional second replaces dx before
            // moveBy(dx, dy).
            dx = spr.getRadius();

            if (currentToken == 44) {
                expectToken(44);
                dx = (float) parseAdditive();
            }

            if (!isStopped()) {
                spr.moveBy(dx, dy);
            }
        }

        return -2;
    }

    private int setSpriteScaling() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dx, dy, angle;

        expectToken(10224);

        node = getTypedObject(15);

        expectToken(44);
        dx = (float) parseAdditive();

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setScaling(dx, dy);
        }

        // The optional angle is applied after the scaling, through a separate setAngle call. The
        // same holds in the skew, stretch and flip handlers.
        if (currentToken == 44) {
            // optional: ANGLE
            expectToken(44);
            angle = (float) parseAdditive();

            if (!isStopped()) {
                ((com.velritix.basiccore.engine.Sprite2) node.value).setAngle(angle);
            }
        }

        return -2;
    }

    private int setSpriteSkew() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dx;
        float dy;
        float angle;

        expectToken(10225);

        node = getTypedObject(15);

        expectToken(44);
        dx = (float) parseAdditive();

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            // setSkew receives the two values in reverse order, dy first and then dx.
            spr.setSkew(dy, dx);
        }

        if (currentToken == 44) {
            // optional: ANGLE
            expectToken(44);
            angle = (float) parseAdditive();

            if (!isStopped()) {
                ((com.velritix.basiccore.engine.Sprite2) node.value).setAngle(angle);
            }
        }

        return -2;
    }

    private int setSpriteStretch() {

        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dx;
        float dy;
        float angle;

        expectToken(10226);

        node = getTypedObject(15);

        expectToken(44);
        dx = (float) parseAdditive();

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setStretch(dx, dy);
        }

        if (currentToken == 44) {
            // optional: ANGLE
            expectToken(44);
            angle = (float) parseAdditive();

            if (!isStopped()) {
                ((com.velritix.basiccore.engine.Sprite2) node.value).setAngle(angle);
            }
        }

        return -2;
    }

    private int setSpriteFlip() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float dx;
        float dy;
        float angle;

        expectToken(10227);

        node = getTypedObject(15);

        expectToken(44);
        dx = (float) parseAdditive();

        expectToken(44);
        dy = (float) parseAdditive();

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            // This is the same setStretch call as in setSpriteStretch, but with the arguments
            // reversed.
            spr.setStretch(dy, dx);
        }

        if (currentToken == 44) {
            // optional: ANGLE
            expectToken(44);
            angle = (float) parseAdditive();

            if (!isStopped()) {
                ((com.velritix.basiccore.engine.Sprite2) node.value).setAngle(angle);
            }
        }

        return -2;
    }

    private int setSpriteAngle() {

        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        float angle;

        expectToken(10228);

        // sprite, angle  or  sprite, OFF
        node = getTypedObject(15);

        expectToken(44);

        // Token 1022 in place of an angle resets the angle to 0 and clears rotationEnabled. A
        // numeric angle leaves rotationEnabled as it was.
        if (currentToken == 1022) {
            expectToken(1022);
            if (!isStopped()) {
                spr = (com.velritix.basiccore.engine.Sprite2) node.value;
                spr.setAngle(0);
                spr.rotationEnabled = false;
            }
            return -2;
        }

        angle = (float) parseAdditive();

        if (!isStopped()) {

            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.setAngle(angle);
        }

        return -2;
    }

    private int setSpriteImage() {
        ValueNode spriteNode;
        ValueNode atlasNode;
        com.velritix.basiccore.engine.Sprite2 spr;
        com.velritix.basiccore.engine.Tileset atlas;

        expectToken(10229);

        spriteNode = getTypedObject(15);

        expectToken(44);

        atlasNode = getTypedObject(13);

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) spriteNode.value;
            atlas = (com.velritix.basiccore.engine.Tileset) atlasNode.value;
            spr.setTileset(atlas);
        }

        return -2;
    }

    private int addSpriteToEngine() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;

        // The engine check comes before the keyword token is consumed, so this error returns -4
        // with the whole statement unread. The scene handlers below follow the same order.
        if (!isGameEngineOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        expectToken(10230);

        node = getTypedObject(15);

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            this.gameEngine.detachSprite(spr);
        }

        return -2;
    }

    private int refreshSprite() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;

        expectToken(10232);

        node = getTypedObject(15);

        if (!isStopped()) {
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.restoreInitial();
        }

        return -2;
    }

    private int setSpriteVisible() {

        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;

        expectToken(10233);

        // sprite, ON/OFF
        node = getTypedObject(15);

        expectToken(44);

        // Only tokens 1022 and 10012 are accepted. Anything else sets ERR_GEN_ONOFF and leaves
        // active unchanged.
        if (currentToken == 1022) {
            expectToken(1022);

            if (!isStopped()) {
                spr = (com.velritix.basiccore.engine.Sprite2) node.value;
                spr.active = false;
            }

        } else if (currentToken == 10012) {
            expectToken(10012);

            if (!isStopped()) {
                spr = (com.velritix.basiccore.engine.Sprite2) node.value;
                spr.active = true;
            }
        } else {
            setErrorCode(R.string.ERR_GEN_ONOFF, null);
        }

        return -2;
    }

    private int setSpriteColor() {
        ValueNode node;
        com.velritix.basiccore.engine.Sprite2 spr;
        int startId;
        int endId;
        int speed;
        int loop;
        int frame;

        expectToken(10234);

        // sprite, start, end, speed [, loop [, frame]]

        node = getTypedObject(15);

        expectToken(44);
        startId = toInt(parseAdditive());
        expectToken(44);
        endId = toInt(parseAdditive());
        expectToken(44);
        speed = toInt(parseAdditive());

        if (currentToken == 44) {

            expectToken(44);
            loop = toInt(parseAdditive());

            if (currentToken == 44) {
                expectToken(44);
                frame = toInt(parseAdditive());
            } else {
                // With a loop count but no frame argument, the frame defaults to endId.
                frame = endId;
            }

            if (!isStopped()) {
                spr = (com.velritix.basiccore.engine.Sprite2) node.value;
                spr.animateRangeLooping(startId, endId, speed, loop, frame);
            }

        } else if (!isStopped()) {

            // Without a loop argument the range plays through animateRange instead of the looping
            // form.
            spr = (com.velritix.basiccore.engine.Sprite2) node.value;
            spr.animateRange(startId, endId, speed);
        }

        return -2;
    }

    private int addSceneObject() {

        if (!isGameEngineOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        ValueNode node;
        com.velritix.basiccore.engine.TilesetAtlas atlas;

        expectToken(10261);

        node = getTypedObject(14);

        if (!isStopped()) {
            atlas = (com.velritix.basiccore.engine.TilesetAtlas) node.value;
            com.velritix.basiccore.engine.AtlasManager.queueReload(atlas);
        }
        return -2;
    }

    private int removeSceneObject() {

        if (!isGameEngineOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        ValueNode objectNode;
        com.velritix.basiccore.engine.TilesetAtlas atlas;

        expectToken(10262);

        objectNode = getTypedObject(14);

        if (!isStopped()) {
            atlas = (com.velritix.basiccore.engine.TilesetAtlas) objectNode.value;
            com.velritix.basiccore.engine.AtlasManager.queueDelete(atlas);
        }

        return -2;
    }

    private int clearScene() {

        if (!isGameEngineOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        expectToken(10263);

        if (!isStopped()) {
            com.velritix.basiccore.engine.AtlasManager.invalidateAll();
        }

        return -2;
    }
}
