package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {

    @Test
    public void zipListAndUnzipAFile() throws Exception {
        File data = BasicRunner.dataFolder();
        Files.write(new File(data, "t.txt").toPath(), "zipped\n".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.startText(
                "F$() = [\"t.txt\"]\n"
                + "ZIP \"a.zip\", F$()\n"
                + "Z$() = ZIPDIR$(\"a.zip\")\n"
                + "PRINT Z$(0)\n"
                + "MKDIR \"out\"\n"
                + "UNZIP \"a.zip\", \"out\"\n"
                + "PRINT ISFILE(\"out/t.txt\")\n");
        // ZIP and UNZIP work on a thread of their own while the program waits: give it real time.
        for (long end = System.currentTimeMillis() + 20000; Run.running && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            r.runUntilStopped(10);
        }
        r.runUntilStopped(100);
        assertEquals("t.txt\n1\n", r.screen());
        assertEquals("zipped\n", new String(Files.readAllBytes(new File(data, "out/t.txt").toPath()), StandardCharsets.UTF_8));
    }
}
