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
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), Run.class);
        ActivityController<Run> c = Robolectric.buildActivity(Run.class, intent);
        activity = c.setup().get();
    }

    /** Runs the main looper (and its timers) until the program stops or maxMillis of program time pass. */
    public void runUntilStopped(long maxMillis) {
        for (long t = 0; t < maxMillis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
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
