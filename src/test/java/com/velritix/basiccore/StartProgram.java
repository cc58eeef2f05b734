package com.velritix.basiccore;

import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test; left out of the plain test run):
 * mvn -q test -Dtest=StartProgram -Dprogram=FILE [-Dinput=FILE] [-Dcompile=NAME.iCode] [-Dstorage=DIR] [-Dmillis=N]
 * storage is the app's storage setting (Velritix.Basic with Data, Include and iCode lies under
 * it); without it a temporary folder is used. A dialog left open (error, compile result) is
 * printed after the screen. millis is the real time the program may run (default 20000); the
 * graphics screen draws (native graphics mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        if (System.getProperty("storage") != null)
            android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                    .edit().putString("base_dir", new File(System.getProperty("storage")).getAbsolutePath()).commit();
        BasicRunner r = new BasicRunner();
        String in = System.getProperty("input");
        if (in != null) r.input.addAll(Files.readAllLines(new File(in).toPath()));
        Intent i = new Intent().putExtra(BasicRunner.FILENAME, new File(System.getProperty("program")).getAbsolutePath());
        if (System.getProperty("compile") != null) i.putExtra(BasicRunner.COMPILE, System.getProperty("compile"));
        r.start(i);
        r.runLive(Long.getLong("millis", 20000));
        System.out.println(r.screen());
        if (r.dialog() != null) System.out.println(r.dialog());
    }
}
