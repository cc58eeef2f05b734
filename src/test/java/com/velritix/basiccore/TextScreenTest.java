package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {
    @Test
    public void printSeparatorsClsAndNumberFormat() throws Exception {
        BasicRunner r = BasicRunner.runText(String.join("\n",
                "PRINT \"gone\"", "CLS", "A = 1", "B = 2", "PRINT \"A=\"; A, \"B=\"; B", "PRINT \"x\";", "PRINT \"y\"",
                "FIXDECIMAL 2", "PRINT 10/3", "FIXDECIMAL", "PADDIGITS 4", "PRINT 7", "PADDIGITS", "PRINT 7"));
        assertEquals("A=1  B=2\nxy\n3.33\n0007\n7\n", r.screen());
    }

    @Test
    public void textStyleProgressAndOrientationReachTheScreen() throws Exception {
        BasicRunner r = BasicRunner.runText(String.join("\n",
                "TEXTSIZE 24", "TEXTMONO ON", "TEXTCOLORRGBA 255, 0, 0", "TEXTALIGN 1", "TEXTWRAP OFF",
                "PROGRESS 0.5", "ORIENTATION 2", "HIDESKB", "PRINT \"styled\""));
        TextView tv = r.activity.findViewById(R.id.tvScreenNoWrap);
        assertEquals("styled\n", r.screen());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, r.activity.getResources().getDisplayMetrics()),
                tv.getTextSize(), 0.01);
        assertEquals(Typeface.MONOSPACE, tv.getTypeface());
        assertEquals(Color.RED, tv.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, r.activity.findViewById(R.id.llProgress).getVisibility());
        assertEquals(5000, ((ProgressBar) r.activity.findViewById(R.id.pbProgress)).getProgress());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r.activity.getRequestedOrientation());
    }

    @Test
    public void textColorPercentScalesToFullChannels() throws Exception {
        BasicRunner r = BasicRunner.runText("TEXTCOLOR 100, 50, 0\nPRINT \"c\"");
        TextView tv = r.activity.findViewById(R.id.tvScreenWrap);
        assertEquals(Color.argb(255, 255, 127, 0), tv.getCurrentTextColor());
    }
}
