package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsTheExampleAndShowsItsOutput() throws Exception {
        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(BasicRunner.FILENAME, new File("examples/hello.bas").getAbsolutePath()));
        r.runUntilStopped(20000);
        assertEquals("Hello, world\n55\n", r.screen());
    }

    @Test
    public void syntaxErrorShowsTheCompileErrorMessage() throws Exception {
        BasicRunner r = BasicRunner.runText("PRINT \"a\nPRINT 1\n");
        assertEquals("Compile Error\nMissing quote\n\nPRINT \"a", r.dialog());
        assertEquals("", r.screen());
    }

    @Test
    public void compiledICodeRunsLikeTheSource() throws Exception {
        String program = "A$ = \"Hi, you\"\nDIM B(2)\nB(2) = 2.5\nPRINT A$; B(2); Sq(3)\nEND\nSUB Sq(v)\nRETURN v * v\nEND SUB\n";
        File source = File.createTempFile("comp", ".bas");
        Files.write(source.toPath(), program.getBytes(StandardCharsets.UTF_8));
        BasicRunner compiler = new BasicRunner();
        compiler.start(new Intent().putExtra(BasicRunner.FILENAME, source.getAbsolutePath())
                .putExtra(BasicRunner.COMPILE, "comp.iCode"));
        String iCode = Settings.getBaseDir(RuntimeEnvironment.getApplication()) + "/Velritix.Basic/iCode/comp.iCode";
        assertEquals("Compile Successful\nThe program was compiled to:\n\n" + iCode, compiler.dialog());

        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(BasicRunner.FILENAME, iCode));
        r.runUntilStopped(20000);
        assertEquals(BasicRunner.runText(program).screen(), r.screen());
        assertEquals("Hi, you2.59\n", r.screen());
    }

    /** A runtime error in a compiled program shows its statement, read from the .bas beside the iCode folder. */
    @Test
    public void compiledProgramErrorShowsTheSourceStatement() throws Exception {
        File source = new File(Settings.getBaseDir(RuntimeEnvironment.getApplication()), "Velritix.Basic/dz.bas");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "PRINT 1\nX = 1 / 0\n".getBytes(StandardCharsets.UTF_8));
        new BasicRunner().start(new Intent().putExtra(BasicRunner.FILENAME, source.getAbsolutePath())
                .putExtra(BasicRunner.COMPILE, "dz.iCode"));
        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(BasicRunner.FILENAME, source.getParent() + "/iCode/dz.iCode"));
        r.runUntilStopped(20000);
        assertEquals("Runtime Error\nDivision by zero\n\nX = 1 / 0", r.dialog());
    }
}
