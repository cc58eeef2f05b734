package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.velritix.basiccore.model.Element;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
        LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    public static Random random;
    private static RunContext runContext;
    private static ArrayValue lastArray;
    private static String baseDir3;
    private static String lastText;
    /**
     * Indexed by channel number minus one. Channels 1..32 use slots 0..31.
     */
    private static MediaPlayer[] mediaPlayers;
    private static ResourceSlot[] resourceSlots;
    private static String pendingText = null;
    static SessionState session = null;
    private static String rootDir = "";
    private static String currentDir = "";
    private static String currentFileName = null;
    static Bundle extras = null;
    private static int currentToken = 0;
    private static StringBuilder outputBuffer = null;
    // 5 = video playback mode
    private static int graphicsMode = 0;
    private static boolean echoEnabled = true;
    private static TextView outputView = null;
    static boolean running = false;
    private static long delayMillis = 0L;
    private static boolean useRelativeScale = false;
    private static GraphicsView canvasView = null;
    static boolean browserActive = false;
    private static Resources resources = null;
    private static ArrayValue arrayBackup = null;
    private static ArrayValue arrayScratch = null;
    private static boolean fileListSet = false;
    private static boolean cameraLaunched = false;
    private static int includeDepth = 0;
    private static String lastInput = "";
    private static String editFile = null;
    private static int editLine = 0;
    private static int defaultError = R.string.runtime_error;
    private int channelCount;
    private ArrayValue arrayVars;
    private final Handler handler = new Handler();
    private long nextId = 1L;

    final class Bounds {
        int kind;
        int offsetY;
        double scaleX;
        double scaleY;

        Bounds(int k, int oy, double sx, double sy) {
            kind = k;
            offsetY = oy;
            scaleX = sx;
            scaleY = sy;
        }
    }

    /**
     * Matches ASCII letters only; accented and other Unicode letters give false.
     */
    private static boolean isLetter(char c) {
        return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
    }

    @SuppressLint("InflateParams")
    final class TextListAdapter extends ArrayAdapter<String> {

        public TextListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused, and only new rows are inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater) Run.this.getSystemService("layout_inflater")).inflate(R.layout.listrow, null);
            }
            TextView labelView = (TextView) convertView.findViewById(R.id.tvListText);
            labelView.setText(items[position]);
            // The style comes from the current text settings, so redrawn rows follow later
            // changes.
            labelView.setTextSize(textSize);
            labelView.setTypeface(textTypeface);
            labelView.setGravity(textGravity);
            labelView.setTextColor(textColor);

            return convertView;
        }

        private String[] items;
    }

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {

        public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = ((LayoutInflater) Run.this.getSystemService("layout_inflater")).inflate(R.layout.listrowfile, null);
            }
            TextView labelView = (TextView) convertView.findViewById(R.id.tvFileName);
            labelView.setText(items[position]);
            // File rows always use a fixed size, centring and colour.
            labelView.setTextSize(20);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(Color.GREEN);

            return convertView;
        }

        private String[] items;
    }

    /**
     * Opens a program in the chosen editor. It does nothing when the activity was started with
     * extras, when no source file is found, or for iCode or unsupported files. With no file given,
     * it looks under baseDir3 for the current file's name with its extension replaced by ".bas".
     */
    private void openInEditor(String openFile, int lineNo) {
        if (extras != null) {
            return;
        }
        if (openFile == null) {
            openFile = PathHelper.findFile(baseDir3,
                    PathHelper.stripExtension(currentFileName) + ".bas");
        }
        if (openFile == null) {
            return;
        }
        if (PathHelper.getFileType(openFile).equalsIgnoreCase("iCode")) {
            return;
        }
        if (!PathHelper.isSupportedFile(openFile)) {
            return;
        }
        String editor = Settings.getEditor(Run.this);
        if (editor.equalsIgnoreCase("default")) {
            openInEditor2(openFile, lineNo);
        } else if (editor.equalsIgnoreCase("jota")) {
            // check if jota is installed
            try {
                // An external editor is targeted by explicit class name. If it is not installed,
                // startActivity throws, a toast says so, and the built-in editor is used instead.
                Intent jotaintent = new Intent(Intent.ACTION_EDIT);
                jotaintent.setClassName("jp.sblo.pandora.jota",
                        "jp.sblo.pandora.jota.Main");
                jotaintent.setData(Uri.parse("file://" + openFile));
                startActivity(jotaintent);
            } catch (Exception err) {
                Toast toast = Toast.makeText(this,
                        resources.getString(R.string.jota_editor_not_installed), Toast.LENGTH_LONG);
                if (toast != null)
                    toast.show();
                openInEditor2(openFile, lineNo);
            }
        } else if (editor.equalsIgnoreCase("jota+")) {
            // check if jota plus is installed
            try {
                Intent intent = new Intent("jp.sblo.pandora.jota.OPEN");
                intent.setClassName("jp.sblo.pandora.jota.plus",
                        "jp.sblo.pandora.jotaplus.Main");
                intent.setData(Uri.parse("file://" + openFile));
                startActivity(intent);
            } catch (Exception err) {
                Toast toast = Toast.makeText(this,
                        resources.getString(R.string.jota_plus_editor_not_installed), Toast.LENGTH_LONG);
                if (toast != null)
                    toast.show();
                openInEditor2(openFile, lineNo);
            }
        } else if (editor.equalsIgnoreCase("text warrior")) {
            // check if text warrior is installed
            try {
                Intent intent1 = new Intent(Intent.ACTION_EDIT);
                intent1.setClassName("com.myopicmobile.textwarrior.android",
                        "com.myopicmobile.textwarrior.android.TextWarriorApplication");
                intent1.setData(Uri.parse("file://" + openFile));
                startActivity(intent1);
            } catch (Exception err) {
                Toast toast = Toast.makeText(this,
                        resources.getString(R.string.text_warrior_not_installed), Toast.LENGTH_LONG);
                if (toast != null)
                    toast.show();
                openInEditor2(openFile, lineNo);
            }
        } else {
            openInEditor2(openFile, lineNo);
        }
    }

    /**
     * Posts an update to the UI thread when the activity is ready and the program is running.
     */
    static boolean postUpdate(Run run, Element element, Operand operand, int index) {
        // Posts nothing and returns false unless the activity is ready, both arguments are
        // non-null, a session exists and a program is running. The update runs later on the
        // handler's thread, so it has not happened yet when this returns.
        if (run.isReady() && element != null && operand != null && session != null && running) {
            run.handler.post(new Run$24(run, element, operand, index));
            return true;
        }
        return false;
    }

    /**
     * Parses the index list of a subarray reference, one entry per dimension of av. Each entry is
     * "*" for the whole dimension, "lo" for one index, or "lo:hi" or "lo:*" for a range. Indexes
     * are zero-based and hi is inclusive. For a 5x3 array, "1:*,2)" gives lbound {1,2} and ubound
     * {4,2}. On any bad entry it sets an error code and returns false.
     */
    private boolean parseArraySlice(ArrayValue av) {
        if (av == null) {
            setErrorCode(R.string.error_out_of_memory_variable, (String) null);
            return false;
        }
        // Cleared first, so a failed parse never leaves an earlier slice in place.
        av.clearSubarray();
        int numdims = av.getElementCount();
        int[] lbound = new int[numdims];
        int[] ubound = new int[numdims];
        for (int i = 0; i < numdims; i++) {
            // A "*" already covers the whole dimension, so a following ":" is rejected rather than
            // read as a range.
            if (currentToken == '*') {
                expectToken('*');
                lbound[i] = 0;
                ubound[i] = av.getDimension(i) - 1;
                if (currentToken == ':') {
                    setErrorCode(R.string.ERR_SUBARRAY_BOUNDSASTERISKCOLON,
                            (String) null);
                    return false;
                }
            } else {
                lbound[i] = toInt(parseOr());
                if (isStopped())
                    return false;
                // The lower bound must lie in 0..dim-1, so for a dimension of 5 the value 5 is
                // rejected.
                if (lbound[i] < 0) {
                    setErrorCode(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO,
                            (String) null);
                    return false;
                }
                if (lbound[i] >= av.getDimension(i)) {
                    setErrorCode(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX,
                            (String) null);
                    return false;
                }
                if (currentToken == ':') {
                    expectToken(':');
                    if (currentToken == '*') {
                        expectToken('*');
                        ubound[i] = av.getDimension(i) - 1;
                    } else {
                        ubound[i] = toInt(parseOr());
                        if (isStopped())
                            return false;
                        // An upper bound equal to the lower bound is allowed and selects one
                        // element.
                        if (ubound[i] < lbound[i]) {
                            setErrorCode(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS,
                                    (String) null);
                            return false;
                        }
                        if (ubound[i] >= av.getDimension(i)) {
                            setErrorCode(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX,
                                    (String) null);
                            return false;
                        }
                    }
                } else
                    ubound[i] = lbound[i];
            }
            if (isStopped())
                return false;
            // Every dimension except the last must be followed by a comma. Anything else means
            // fewer indexes were given than the array has dimensions.
            if (i < (numdims - 1)) {
                if (currentToken != ',') {
                    setErrorCode(R.string.ERR_SUBARRAY_HASMOREDIMS,
                            (String) null);
                    return false;
                }
                expectToken(',');
            }
        }
        // After the last dimension only ")" is accepted. A comma here means more indexes were
        // given than the array has dimensions.
        if (currentToken != ')') {
            setErrorCode(R.string.ERR_SUBARRAY_HASLESSDIMS, (String) null);
            return false;
        }
        expectToken(')');
        if (isStopped())
            return false;
        return av.setSubarray(lbound, ubound);
    }

    /**
     * Returns the channel's playback position in milliseconds. It returns 0 when the slot is empty
     * or the player throws.
     */
    private double getAudioPosition() {
        expectToken(20043);
        expectToken('(');
        int channelId = toInt(parseOr()) - 1;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        expectToken(')');
        if (isStopped() || mediaPlayers[channelId] == null)
            return 0;
        try {
            return mediaPlayers[channelId].getCurrentPosition();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The audio statements share one pattern. They read a 1-based channel and reject anything
     * outside 1..32, returning -4 after setting an error code; otherwise they return -2. A channel
     * with no player is ignored, and player exceptions are swallowed, so a bad player state never
     * ends the program.
     */
    private int seekAudio() {
        expectToken(10118);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        expectToken(',');
        int msec = (int) parseOr();
        if (isStopped())
            return -2;
        if (mediaPlayers[channelId] != null) {
            try {
                mediaPlayers[channelId].seekTo(msec);
            } catch (Exception e) {
            }
        }
        return -2;
    }

    private int setAudioVolume() {
        expectToken(10184);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        expectToken(',');
        float leftVolume = (float) parseOr();
        // Each volume must be within 0 to 1 inclusive, and it passes through toAmplitude before
        // reaching the player.
        if (leftVolume < 0 || leftVolume > 1) {
            setErrorCode(R.string.ERR_INVALIDVOLUME, (String) null);
            return -4;
        }
        float leftVolumeDB = toAmplitude(leftVolume);
        expectToken(',');
        float rightVolume = (float) parseOr();
        if (rightVolume < 0 || rightVolume > 1) {
            setErrorCode(R.string.ERR_INVALIDVOLUME, (String) null);
            return -4;
        }
        float rightVolumeDB = toAmplitude(rightVolume);
        if (isStopped())
            return -2;
        // Nothing is applied unless both volumes passed their range checks.
        if (mediaPlayers[channelId] != null) {
            try {
                mediaPlayers[channelId].setVolume(leftVolumeDB, rightVolumeDB);
            } catch (Exception e) {
            }
        }
        return -2;
    }

    private int pauseAudio() {
        expectToken(10119);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        if (isStopped())
            return -2;
        if (mediaPlayers[channelId] != null) {
            try {
                mediaPlayers[channelId].pause();
            } catch (Exception e) {
            }
        }
        return -2;
    }

    private int playAudio() {
        expectToken(10120);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        if (isStopped())
            return -2;
        if (mediaPlayers[channelId] != null) {
            try {
                mediaPlayers[channelId].start();
            } catch (Exception e) {
            }
        }
        return -2;
    }

    private int stopAudio() {
        expectToken(10121);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        if (isStopped())
            return -2;
        if (mediaPlayers[channelId] != null) {
            // Stop and release are tried separately, so a failing stop still releases the player.
            try {
                mediaPlayers[channelId].stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayers[channelId].release();
            } catch (Exception e) {
            }
            // The slot is cleared so later commands on this channel treat it as empty instead of
            // reaching a released player.
            mediaPlayers[channelId] = null;
        }
        return -2;
    }

    private int setAudioLooping() {
        expectToken(10231);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        expectToken(',');
        if (isStopped() || mediaPlayers[channelId] == null)
            return -2;
        // 10012 turns looping on, 1022 turns it off
        switch (currentToken) {
            case 10012:
                expectToken(10012);
                try {
                    mediaPlayers[channelId].setLooping(true);
                } catch (Exception e) {
                }
                break;

            case 1022:
                expectToken(1022);
                try {
                    mediaPlayers[channelId].setLooping(false);
                } catch (Exception e) {
                }
                break;

            default:
                setErrorCode(R.string.ERR_GEN_ONOFF, (String) null);
                return -2;
        }
        return -2;
    }

    private double isAudioPlaying() {
        expectToken(20276);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        if (isStopped())
            return 0;
        try {
            // An empty slot throws NullPointerException here, and the catch turns it into 0.
            return mediaPlayers[channelId].isPlaying() ? 1 : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    private double isAudioLooping() {
        expectToken(20277);
        int channelId = toInt(parseOr());
        --channelId;
        if (channelId < 0 || channelId >= 32) {
            setErrorCode(R.string.ERR_INVALIDAUDIOCHANNEL, (String) null);
            return -4;
        }
        if (isStopped())
            return 0;
        try {
            return mediaPlayers[channelId].isLooping() ? 1 : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Stop all audio and release media players
     */
    private static void stopAllAudio() {
        // All 32 slots are cleared, including empty ones, so the array must hold at least 32
        // entries.
        if (mediaPlayers != null) {
            for (int i = 0; i < 32; i++) {
                if (mediaPlayers[i] != null) {
                    try {
                        mediaPlayers[i].stop();
                    } catch (Exception e) {
                    }
                    try {
                        mediaPlayers[i].release();
                    } catch (Exception e) {
                    }
                }
                mediaPlayers[i] = null;
            }
        }
    }

    /**
     * Plays a video file from rootDir/currentDir. The text layout is set up first so the video
     * screen has a layout to appear in. When playback completes, the text screen returns.
     */
    private int playVideo() {
        expectToken(10122);
        String fileName = readStringExpr();

        // 0 starts playback immediately, 1 only loads the video
        int mode = 0;
        if (currentToken == ',') {
            expectToken(',');
            mode = toInt(parseOr());
            if (mode != 0 && mode != 1) {
                setErrorCode(R.string.ERR_INVALIDAUDIOMODE, (String) null);
                return -4;
            }
        }
        if (isStopped())
            return -4;
        startTextMode();
        showVideoScreen();
        final VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        videoView.setVideoPath(PathHelper.toFilePath(rootDir + "/" + currentDir + "/" + fileName));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                showTextScreen();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Action 1 is ACTION_UP. performClick runs on release so the view still reports
                // clicks, and the event then goes to handleTouch.
                if (1 == event.getAction()) view.performClick();
                return handleTouch(event);
            }
        });

        // In mode 1 the video is only loaded, and a later resume command starts it.
        if (mode == 0)
            videoView.start();
        return -2;
    }

    /**
     * Returns the total duration of the video in milliseconds.
     *
     * @return total duration of video.
     */
    private double getVideoDuration() {
        // Outside video mode (graphicsMode 5), or when the view throws, this reports 0. Callers
        // cannot tell an absent video from one of zero length.
        expectToken(20044);
        expectToken('(');
        expectToken(')');

        if (isStopped())
            return 0;
        if (graphicsMode != 5)
            return 0;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            return videoView.getDuration();
        } catch (Exception e) {
        }
        return 0;
    }

    private double getVideoPosition() {
        expectToken(20045);
        expectToken('(');
        expectToken(')');

        if (isStopped())
            return 0;
        if (graphicsMode != 5)
            return 0;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            return videoView.getCurrentPosition();
        } catch (Exception e) {
        }
        return 0;
    }

    private int seekVideo() {
        expectToken(10123);
        int msec = (int) parseOr();
        if (isStopped())
            return -2;
        // The video commands do nothing unless video mode is active.
        if (graphicsMode != 5)
            return -2;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            videoView.seekTo(msec);
        } catch (Exception e) {
        }
        return -2;
    }

    private int pauseVideo() {
        expectToken(10124);
        if (isStopped())
            return -2;
        if (graphicsMode != 5)
            return -2;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            videoView.pause();
        } catch (Exception e) {
        }
        return -2;
    }

    private int resumeVideo() {
        expectToken(10125);
        if (isStopped())
            return -2;
        if (graphicsMode != 5)
            return -2;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            videoView.start();
        } catch (Exception e) {
        }
        return -2;
    }

    private int stopVideo() {
        expectToken(10126);
        if (isStopped())
            return -2;
        stopVideoPlayback();
        return -2;
    }

    private void stopVideoPlayback() {
        if (graphicsMode != 5)
            return;
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
        }
        // This returns to the text screen even if stopPlayback threw.
        showTextScreen();
    }

    /**
     * Switches between graphics and text mode, using the same on/off tokens as audio looping.
     */
    private int setGraphicsMode() {
        expectToken(10127);
        switch (currentToken) {
            case 10012:
                expectToken(10012);
                startGraphicsMode();
                // The new canvas is cleared with the first colour, and the second then becomes the
                // drawing colour, so these three calls must keep this order.
                GraphicsView.setArgb(100.0, 0.0, 0.0, 0.0, false);
                GraphicsView.clearCanvas();
                GraphicsView.setArgb(100.0, 100.0, 100.0, 100.0, false);
                break;
            case 1022:
                expectToken(1022);
                startTextMode();
                break;
            default:
                setErrorCode(R.string.ERR_INVALIDGRAPHICSCMD, (String) null);
                break;
        }
        // The 500 ms delay is set on every path, including an invalid argument.
        delayMillis = 500;
        return -3;
    }

    private void startGraphicsMode() {
        browserActive = false;
        // The canvas is sized to the whole default display.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        attachTouchView(new GraphicsView(this, width, height));

        setContentView(canvasView);
        applyOrientation();
    }

    /**
     * Rebuilds the text layout and rewires its listeners. An Error or Exception from
     * setContentView is only logged, and the rest of the setup is skipped.
     */
    private void startTextMode() {
        try {
            setContentView(R.layout.run);
        } catch (Error ex1) {
            Log.e("BasicCore", "setTextModeOn() - Error Starting text mode " + ex1.toString());
            return;
        } catch (Exception ex) {
            Log.e("BasicCore", "setTextModeOn() - Exception Starting text mode " + ex.toString());
            return;
        }
        // The ten pbWait buttons all report to this activity's onClick.
        findViewById(R.id.pbWait0).setOnClickListener(this);
        findViewById(R.id.pbWait1).setOnClickListener(this);
        findViewById(R.id.pbWait2).setOnClickListener(this);
        findViewById(R.id.pbWait3).setOnClickListener(this);
        findViewById(R.id.pbWait4).setOnClickListener(this);
        findViewById(R.id.pbWait5).setOnClickListener(this);
        findViewById(R.id.pbWait6).setOnClickListener(this);
        findViewById(R.id.pbWait7).setOnClickListener(this);
        findViewById(R.id.pbWait8).setOnClickListener(this);
        findViewById(R.id.pbWait9).setOnClickListener(this);
        // Both text views forward touches, since either one may be the visible view.
        findViewById(R.id.tvScreenWrap).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (1 == event.getAction()) view.performClick();
                return handleTouch(event);
            }
        });
        findViewById(R.id.tvScreenNoWrap).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (1 == event.getAction()) view.performClick();
                return handleTouch(event);
            }
        });

        useRelativeScale = false;
        browserActive = false;
        closeGraphics();

        // Created once and kept, so text printed before a mode switch is shown again.
        if (outputBuffer == null) {
            outputBuffer = new StringBuilder();
        }
        // echoEnabled selects the wrapping or the non-wrapping text view.
        if (echoEnabled) {
            showWrappedScreen();
        } else {
            showUnwrappedScreen();
        }
        refreshScreen();
        outputView.setText(outputBuffer);
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }
    }
}
