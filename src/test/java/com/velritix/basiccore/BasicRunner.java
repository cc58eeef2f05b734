package com.velritix.basiccore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.velritix.basiccore.engine.GameView;
import com.velritix.basiccore.engine.StandInGL;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plays the editor's part: starts Run on a program file, answers input dialogs, reads the text screen. */
public class BasicRunner {
    public static final String FILENAME = "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6";
    public static final String COMPILE = "com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj";

    public Run activity;
    public final Deque<String> input = new ArrayDeque<>();
    private Dialog answered;
    private GameView surface;
    private final StandInGL gl = new StandInGL();

    /** Writes the program text to a file in the run's temporary folder and starts it. */
    public static BasicRunner runText(String program, String... inputLines) throws Exception {
        File f = File.createTempFile("prog", ".bas");
        Files.write(f.toPath(), program.getBytes(StandardCharsets.UTF_8));
        BasicRunner r = new BasicRunner();
        r.input.addAll(Arrays.asList(inputLines));
        r.start(new Intent().putExtra(FILENAME, f.getAbsolutePath()));
        r.runUntilStopped(20000);
        return r;
    }

    /** Like runText, for programs that wait on worker threads (network): real time passes between looper steps. */
    public static BasicRunner runLive(String program, long realMillis) throws Exception {
        File f = File.createTempFile("prog", ".bas");
        Files.write(f.toPath(), program.getBytes(StandardCharsets.UTF_8));
        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(FILENAME, f.getAbsolutePath()));
        r.runLive(realMillis);
        return r;
    }

    /** Runs the main looper while the program runs, for at most realMillis of real time. */
    public void runLive(long realMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + realMillis; Run.running && System.currentTimeMillis() < end; Thread.sleep(2))
            runUntilStopped(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The program's data folder (ROOTDIR), made as the editor would. */
    public static File dataDir() {
        File d = new File(Settings.getBaseDir(org.robolectric.RuntimeEnvironment.getApplication()), "Velritix.Basic/Data");
        d.mkdirs();
        return d;
    }

    /** Like runText, but returns once the program has started, for tests that act while it runs. */
    public static BasicRunner startText(String program, String... inputLines) throws Exception {
        File f = File.createTempFile("prog", ".bas");
        Files.write(f.toPath(), program.getBytes(StandardCharsets.UTF_8));
        BasicRunner r = new BasicRunner();
        r.input.addAll(Arrays.asList(inputLines));
        r.start(new Intent().putExtra(FILENAME, f.getAbsolutePath()));
        r.runUntilStopped(500);
        return r;
    }

    /** The Data folder that BASIC file names resolve against, created as the editor app would. */
    public static File dataFolder() {
        File data = new File(Settings.getBaseDir(org.robolectric.RuntimeEnvironment.getApplication()) + "/Velritix.Basic/Data");
        data.mkdirs();
        return data;
    }

    /** The message of the latest alert dialog (the error dialog after a runtime error), or null. */
    public static String dialogMessage() {
        AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public void start(Intent intent) {
        // The editor's install makes the folders Run reads and writes (Data, Include, iCode).
        String base = Settings.getBaseDir(org.robolectric.RuntimeEnvironment.getApplication()) + "/Velritix.Basic";
        for (String folder : new String[] {"Data", "Include", "iCode"}) new File(base, folder).mkdirs();
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), Run.class);
        ActivityController<Run> c = Robolectric.buildActivity(Run.class, intent);
        activity = c.setup().get();
    }

    /** Runs the main looper (and its timers) until the program stops or maxMillis of program time pass. */
    public void runUntilStopped(long maxMillis) {
        for (long t = 0; t < maxMillis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drawFrame();
            answerDialog();
            if (!Run.running && t > 20) {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
    }

    private void answerDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d == answered || !d.isShowing() || !(d instanceof AlertDialog) || input.isEmpty()) return;
        EditText e = findEdit(d.getWindow().getDecorView());
        if (e == null) return;
        answered = d;
        e.setText(input.removeFirst());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Plays the GL thread's part: while the game engine's view is shown, draws one frame through its renderer. */
    public void drawFrame() {
        GameView v = findView(activity.getWindow().getDecorView(), GameView.class);
        if (v == null) return;
        if (v != surface) {
            surface = v;
            v.renderer.onSurfaceCreated(gl, null);
            v.renderer.onSurfaceChanged(gl, v.getWidth(), v.getHeight());
        }
        v.renderer.onDrawFrame(gl);
    }

    private static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** Title and message of the alert dialog on screen (an error or the compile result), else null. */
    public String dialog() {
        AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        org.robolectric.shadows.ShadowAlertDialog s = shadowOf(d);
        return s.getTitle() + "\n" + s.getMessage();
    }

    /** The text screen as the user sees it. */
    public String screen() {
        TextView wrap = activity.findViewById(R.id.tvScreenWrap);
        TextView noWrap = activity.findViewById(R.id.tvScreenNoWrap);
        View sv = activity.findViewById(R.id.svScreenWrap);
        TextView tv = sv != null && sv.getVisibility() == View.VISIBLE ? wrap : noWrap;
        return tv == null ? "" : tv.getText().toString();
    }
}
