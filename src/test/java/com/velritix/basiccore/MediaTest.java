package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static File dataFile(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f;
    }

    @Test
    public void playAudioThenIsAudioPlaying() throws Exception {
        File f = dataFile("beep.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        BasicRunner r = BasicRunner.runText(
                "PLAYAUDIO 1, \"beep.mp3\"\n"
                + "PRINT ISAUDIOPLAYING(1); GETAUDIODURATION(1)\n"
                + "STOPAUDIO 1\n"
                + "PRINT ISAUDIOPLAYING(1)\n"
                + "END\n");
        assertEquals("15000\n0\n", r.screen());
    }

    /** The engine reports the language set last, as a connected engine does. */
    @Implements(TextToSpeech.class)
    public static class EngineShadow extends ShadowTextToSpeech {
        @Implementation
        protected Locale getLanguage() {
            return getCurrentLanguage();
        }
    }

    @Test
    @Config(shadows = EngineShadow.class)
    public void ttsReadyAndSpeak() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ReflectionHelpers.setStaticField(Run.class, "speech", null); // a new engine for this run
        BasicRunner r = BasicRunner.runText("PRINT TTSSETLANGUAGE(\"english\"); ISTTSREADY()\n"
                + "TTSSPEAK \"Hello world\"\nEND\n");
        TextToSpeech tts = ReflectionHelpers.getStaticField(Run.class, "speech");
        assertEquals("Hello world", shadowOf(tts).getLastSpokenText());
        assertEquals("11\n", r.screen());
    }

    @Test
    public void speechInputResultLandsInVariable() throws Exception {
        File f = File.createTempFile("prog", ".bas");
        Files.write(f.toPath(), "STTINPUT \"Say\", S$\nPRINT \"got \"; S$\nEND\n".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(BasicRunner.FILENAME, f.getAbsolutePath()));
        r.runUntilStopped(500);
        ShadowActivity.IntentForResult stt = shadowOf(r.activity).getNextStartedActivityForResult();
        assertEquals(42420007, stt.requestCode);
        assertEquals("Say", stt.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("hello there", "yellow hair"));
        shadowOf(r.activity).receiveResult(stt.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        r.runUntilStopped(20000);
        assertEquals("got hello there\n", r.screen());
    }
}
