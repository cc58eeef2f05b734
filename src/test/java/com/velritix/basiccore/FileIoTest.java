package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIoTest {

    @Test
    public void writelnThenReadlnGoesThroughAFileInTheDataFolder() throws Exception {
        File data = BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "OPEN 1, \"t.txt\", \"w\"\n"
                + "WRITELN 1, \"hello\"\n"
                + "CLOSE 1\n"
                + "OPEN 1, \"t.txt\", \"r\"\n"
                + "READLN 1, L$\n"
                + "CLOSE 1\n"
                + "PRINT L$; ISFILE(\"t.txt\")\n");
        assertEquals("hello1\n", r.screen());
        assertEquals("hello\n", new String(Files.readAllBytes(new File(data, "t.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void eofEndsAReadLoopAfterTheLastLine() throws Exception {
        File data = BasicRunner.dataFolder();
        new File(data, "empty.txt").createNewFile();
        BasicRunner r = BasicRunner.runText(
                "OPEN 2, \"empty.txt\", \"r\"\n"
                + "PRINT EOF(2)\n"
                + "OPEN 1, \"t.txt\", \"w\"\n"
                + "WRITELN 1, \"a\"\n"
                + "WRITELN 1, \"b\"\n"
                + "CLOSE 1\n"
                + "OPEN 1, \"t.txt\", \"r\"\n"
                + "DO WHILE EOF(1) = 0\n"
                + "READLN 1, L$\n"
                + "PRINT L$\n"
                + "LOOP\n"
                + "CLOSE 1\n"
                + "PRINT \"end\"\n");
        assertEquals("1\na\nb\nend\n", r.screen());
    }

    @Test
    public void copyKeepsTheSourceAndRenameMovesIt() throws Exception {
        File data = BasicRunner.dataFolder();
        Files.write(new File(data, "a.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.runText(
                "COPY \"a.txt\", \"b.txt\"\n"
                + "PRINT ISFILE(\"a.txt\"); ISFILE(\"b.txt\")\n"
                + "RENAME \"b.txt\", \"c.txt\"\n"
                + "PRINT ISFILE(\"b.txt\"); ISFILE(\"c.txt\")\n");
        assertEquals("11\n01\n", r.screen());
    }

    @Test
    public void chdirMovesIntoFoldersUnderTheDataFolder() throws Exception {
        File data = BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "MKDIR \"d1\"\n"
                + "MKDIR \"d1/d2\"\n"
                + "CHDIR \"d1\"\n"
                + "CHDIR \"d2\"\n"
                + "OPEN 1, \"n.txt\", \"w\"\n"
                + "CLOSE 1\n"
                + "CHDIR \"/\"\n"
                + "PRINT ISFILE(\"d1/d2/n.txt\")\n");
        assertEquals("1\n", r.screen());
        assertTrue(new File(data, "d1/d2/n.txt").isFile());
    }

    @Test
    public void rootDirOnResolvesNamesUnderTheStorageRoot() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("root_dir_enabled", true).commit();
        BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "ROOTDIR ON\n"
                + "OPEN 1, \"r.txt\", \"w\"\n"
                + "WRITELN 1, \"top\"\n"
                + "CLOSE 1\n"
                + "OPEN 1, \"r.txt\", \"r\"\n"
                + "READLN 1, L$\n"
                + "CLOSE 1\n"
                + "PRINT L$; ISDIR(\"Velritix.Basic/Data\")\n");
        assertEquals("top1\n", r.screen());
        assertTrue(new File(Settings.getBaseDir(org.robolectric.RuntimeEnvironment.getApplication()), "r.txt").isFile());
    }

    @Test
    public void readingAFileThatIsNotOpenStopsWithAnError() throws Exception {
        BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "READLN 3, L$\n"
                + "PRINT \"after\"\n");
        assertEquals("", r.screen());
        String message = BasicRunner.dialogMessage();
        assertTrue(message, message.startsWith(r.activity.getString(R.string.ERR_FILENOTOPEN)));
        assertFalse(Run.running);
    }
}
