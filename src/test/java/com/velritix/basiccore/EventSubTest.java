package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.app.Instrumentation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 04: the SETON...SUB event subs and the menu and back keys, through Run. */
@RunWith(RobolectricTestRunner.class)
public class EventSubTest {

    private static final String LOOP = "DO\nWAIT 100\nLOOP\n";

    private static boolean key(BasicRunner r, int code) {
        return r.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void keyAndTouchReachTheirSubs() throws Exception {
        BasicRunner r = BasicRunner.startText("SETONKEYSUB OnKey()\nSETONTOUCHSUB OnTouch()\n" + LOOP
                + "SUB OnKey(k, u)\nPRINT k; \" \"; u\nEND SUB\n"
                + "SUB OnTouch(act, ptr, x, y)\nPRINT act; \",\"; ptr; \",\"; x; \",\"; y\nEND SUB\n");
        assertTrue(key(r, KeyEvent.KEYCODE_A));
        r.runUntilStopped(300);
        InputDialogTest.touch(r, MotionEvent.ACTION_DOWN, 30, 40);
        r.runUntilStopped(300);
        assertEquals("29 97\n0,0,30,40\n", r.screen());
        r.activity.stopProgram();
    }

    @Test
    public void backPauseAndResumeReachTheirSubs() throws Exception {
        BasicRunner r = BasicRunner.startText("SETONBACKBUTTONSUB OnBack()\nSETONPAUSESUB OnPause()\n"
                + "SETONRESUMESUB OnResume()\n" + LOOP + "SUB OnBack()\nPRINT \"back\"\nEND SUB\n"
                + "SUB OnPause()\nPRINT \"pause\"\nEND SUB\nSUB OnResume()\nPRINT \"resume\"\nEND SUB\n");
        assertTrue(key(r, KeyEvent.KEYCODE_BACK));
        r.runUntilStopped(300);
        new Instrumentation().callActivityOnPause(r.activity);
        new Instrumentation().callActivityOnResume(r.activity);
        r.runUntilStopped(300);
        assertEquals("back\npause\nresume\n", r.screen());
        assertTrue(Run.running);
        r.activity.stopProgram();
    }

    @Test
    public void menuAndBackKeysWithoutSubOpenTheProgramMenu() throws Exception {
        // The back sub of a program that has ended is not kept for the next one.
        BasicRunner.runText("SETONBACKBUTTONSUB OnBack()\nEND\nSUB OnBack()\nPRINT \"back\"\nEND SUB\n");
        BasicRunner r = BasicRunner.startText(LOOP);
        assertTrue(key(r, KeyEvent.KEYCODE_MENU));
        ListView menu = InputDialogTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(3, menu.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(key(r, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu = InputDialogTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, 2, 2);     // Exit
        assertFalse(Run.running);
        assertTrue(r.activity.isFinishing());
    }
}
