package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.speech.tts.TextToSpeech;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
}
