package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
}
