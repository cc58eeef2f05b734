package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    @Test
    public void createInsertTwoRowsAndQuery() throws Exception {
        File data = BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "SQLOPEN 1, \"t.db\"\n"
                + "SQLEXEC 1, \"CREATE TABLE IF NOT EXISTS p (name TEXT, age INTEGER)\"\n"
                + "SQLEXEC 1, \"INSERT INTO p VALUES ('Ann', 30)\"\n"
                + "SQLINSERT 1, \"p\", \"name\", \"Bob\"\n"
                + "C = SQLQUERYRAW(1, \"SELECT name, age FROM p ORDER BY name\")\n"
                + "OK = SQLFIRST(C)\n"
                + "PRINT SQLGETRECCOUNT(C); \" \"; SQLGETSTRING$(C, 0); SQLGETINT(C, 1)\n"
                + "OK = SQLNEXT(C)\n"
                + "PRINT SQLGETSTRING$(C, 0)\n"
                + "SQLCLOSECURSOR C\n"
                + "SQLCLOSE 1\n");
        assertEquals("2 Ann30\nBob\n", r.screen());
        assertTrue(new File(data, "t.db").isFile());
    }

    @Test
    public void badSqlStopsWithTheSqliteMessage() throws Exception {
        BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "SQLOPEN 1, \"t.db\"\n"
                + "SQLEXEC 1, \"CREATE TABLEX oops\"\n"
                + "PRINT \"after\"\n");
        assertEquals("", r.screen());
        String message = BasicRunner.dialogMessage();
        assertTrue(message, message.startsWith(r.activity.getString(R.string.ERR_SQLEXEC)));
        assertTrue(message, message.contains("syntax error"));
    }

    @Test
    public void sqlOnADatabaseThatIsNotOpenStops() throws Exception {
        BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "SQLEXEC 2, \"CREATE TABLE q (a TEXT)\"\n"
                + "PRINT \"after\"\n");
        assertEquals("", r.screen());
        String message = BasicRunner.dialogMessage();
        assertTrue(message, message.startsWith(r.activity.getString(R.string.ERR_SQLNOTOPEN)));
    }

    @Test
    public void exceptionSubGetsTheErrorAndTheProgramGoesOn() throws Exception {
        BasicRunner.dataFolder();
        BasicRunner r = BasicRunner.runText(
                "SQLOPEN 1, \"t.db\"\n"
                + "SETONSQLEXCEPTIONSUB 1, OnErr()\n"
                + "SQLEXEC 1, \"CREATE TABLEX oops\"\n"
                + "PRINT \"after\"\n"
                + "END\n"
                + "SUB OnErr(db, code, msg$, detail$)\n"
                + "PRINT db; \" \"; code; \" \"; msg$\n"
                + "END SUB\n");
        assertEquals("1 6 " + r.activity.getString(R.string.ERR_SQLEXEC) + "\nafter\n", r.screen());
    }
}
