package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 03: INPUT, EDIT, DIALOG, LIST, WAIT, INPUTKEY, TOUCH and TOUCHEVENT through Run. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void inputAndEditReachTheVariables() throws Exception {
        BasicRunner r = BasicRunner.runText(
                "INPUT \"Name\", N$\nPRINT \"Hello \" + N$\nINPUT \"Age\", A\nPRINT A + 1\n"
                + "EDIT \"Age\", A\nPRINT A * 2\nEND\n", "Ann", "41", "2.5");
        assertEquals("Hello Ann\n42\n5\n", r.screen());
    }

    @Test
    public void dialogAndListChoicesLandInTheVariables() throws Exception {
        BasicRunner r = BasicRunner.startText(
                "DIM B$(2)\nB$(0) = \"Yes\"\nB$(1) = \"No\"\nDIALOG \"Q\", \"Go on?\", B$(), R$\nPRINT R$\n"
                + "DIALOG \"Q\", \"Again?\", B$(), N\nPRINT N\nLIST B$(), S$\nPRINT S$\nPOPUP \"Done\", 1\nEND\n");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Q", shadowOf(d).getTitle().toString());
        assertEquals("Go on?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        r.runUntilStopped(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        r.runUntilStopped(200);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 0, 0);
        r.runUntilStopped(2000);
        assertEquals("No\n1\nYes\n", r.screen());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitDelayGoesOnAndWaitButtonsGiveTheirNumber() throws Exception {
        BasicRunner r = BasicRunner.startText(
                "WAIT 300\nPRINT \"after\"\nDIM W$(2)\nW$(0) = \"A\"\nW$(1) = \"B\"\nWAIT W$(), K\nPRINT K\nEND\n");
        r.runUntilStopped(600);
        assertEquals("after\n", r.screen());
        assertEquals(View.VISIBLE, r.activity.findViewById(R.id.pbWait1).getVisibility());
        r.activity.findViewById(R.id.pbWait1).performClick();
        r.runUntilStopped(2000);
        assertEquals("after\n1\n", r.screen());
    }

    @Test
    public void inputKeyAndTouchWaitForTheirEvent() throws Exception {
        BasicRunner r = BasicRunner.startText(
                "INPUTKEY K$\nPRINT \"key \" + K$\nTOUCH X, Y\nPRINT X; \",\"; Y\n"
                + "TOUCHEVENT TA, TP, X, Y\nPRINT TA; TP; X; Y\nEND\n");
        assertTrue(r.activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        r.runUntilStopped(200);
        touch(r, MotionEvent.ACTION_DOWN, 30, 40);
        r.runUntilStopped(200);
        touch(r, MotionEvent.ACTION_UP, 5, 6);
        r.runUntilStopped(2000);
        assertFalse(Run.running);
        assertEquals("key a\n30,40\n1056\n", r.screen());
    }

    static void touch(BasicRunner r, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        r.activity.findViewById(R.id.tvScreenWrap).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
