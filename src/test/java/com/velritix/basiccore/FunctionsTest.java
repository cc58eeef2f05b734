package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** String, array, math, date/time functions and collections, run as BASIC programs through Run. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /** Text of the latest error dialog. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    /** First line of the error dialog: the message of the error code the handler set. */
    static String error(BasicRunner r) {
        return dialog().split("\n")[0];
    }

    /** Runs the program and checks that it stopped with the given error. */
    static void assertError(int errorId, String program) throws Exception {
        BasicRunner r = BasicRunner.runText(program);
        assertEquals(program, r.activity.getString(errorId), error(r));
    }

    @Test
    public void stringFunctions() throws Exception {
        BasicRunner r = BasicRunner.runText("S$ = \"Hello,World\"\n"
                + "PRINT LEFT$(S$,5); \"|\"; ITEMEXTRACT$(S$,1); \"|\"; LEN(S$); \"|\"; INSTR(S$,\"World\",1)\n"
                + "PRINT ITEMADD$(\"a;b\", \"c\", \";\"); \"|\"; ITEMINSERT$(\"a,b\", \"x\", 1); \"|\"; ITEMREMOVE$(\"a,b,c\", 0); \"|\"; ITEMCOUNT(\"a;b;c\", \";\")\n"
                + "PRINT VAL(\"12.5\") + 1; \"|\"; HEX$(255); \"|\"; HEXDEC(\"FF\"); \"|\"; FORMAT$(3.14159, \"0.00\"); \"|\"; BASE64TOSTRING$(\"aGk=\")\n");
        assertEquals("Hello|World|11|7\na;b;c|a,x,b|b,c|3\n13.5|FF|255|3.14|hi\n", r.screen());
    }

    @Test
    public void stringErrors() throws Exception {
        assertError(R.string.ERR_TYPEMISMATCH, "PRINT LEN(5)\n");
        assertError(R.string.ERR_ILLEGALOFFSET, "PRINT MID$(\"abc\", 5, 1)\n");
        assertError(R.string.ERR_INVALIDITEMDELIMITER, "PRINT ITEMCOUNT(\"a,b\", \"xx\")\n");
        assertError(R.string.ERR_ILLEGALREPLACE, "PRINT REGEXREPLACE$(\"abc\", \"[\", \"x\")\n");
    }

    @Test
    public void arrayUtilities() throws Exception {
        BasicRunner r = BasicRunner.runText("DIM A(2) = [3, 1, 2]\n"
                + "PRINT ARRSUM(A())\n"
                + "B() = SORT(A())\n"
                + "S$() = ARRSTR$(B())\n"
                + "N() = ARRVAL(S$())\n"
                + "DIM M(1, 2)\n"
                + "D() = GETDIM(M())\n"
                + "R() = A() MOD -2\n"
                + "DIM T$(1)\n"
                + "T$() = T$() + \"x\"\n"
                + "PRINT B(0); B(1); B(2); \"|\"; S$(2); \"|\"; N(0) + N(2); \"|\"; D(0); D(1); D(2); \"|\"; T$(0); T$(1); \"|\"; R(0); R(1); R(2)\n");
        assertEquals("6\n123|3|4|212|xx|-1-10\n", r.screen());
        assertError(R.string.ERR_ARRAYSORTWRONGENDS, "DIM A(2)\nB() = SORT(A(), 5)\n");
    }

    @Test
    public void mathFunctions() throws Exception {
        BasicRunner r = BasicRunner.runText("DEGREE\n"
                + "PRINT SIN(30); \"|\"; ASIN(0.5); \"|\"; ATAN2(1, 1)\n"
                + "RADIAN\n"
                + "PRINT SQRT(16); MAX(3,7); HYPOT(3,4); \"|\"; ROUND(ASIN(1) * 1000); \"|\"; DIST(0, 0, 3, 4)\n"
                + "PRINT 7 MOD 3; \"|\"; 1 << 4; \"|\"; 6 & 3; \"|\"; 6 | 3; \"|\"; 6 AND 0; \"|\"; NOT 0\n"
                + "R = RND(6)\n"
                + "PRINT R >= 0 AND R < 6 AND R = INT(R)\n"
                + "ROUNDING OFF\nPRINT 12345678901\n");
        assertEquals("0.5|30|45\n475|1571|5\n1|16|2|7|0|1\n1\n1.234568e+10\n", r.screen());
    }

    @Test
    public void mathErrors() throws Exception {
        assertError(R.string.ERR_BADARCSIN, "DEGREE\nPRINT ASIN(2)\n");
        assertError(R.string.ERR_NEGSQRT, "PRINT SQRT(-1)\n");
    }

    @Test
    public void dateTime() throws Exception {
        BasicRunner r = BasicRunner.runText(
                "PRINT FORMATTIME$(TIME(2020, 1, 2, 3, 4, 5), \"yyyy-MM-dd HH:mm:ss\")\n"
                + "PRINT FORMATTIME$(PARSETIME(\"Jan 2, 2020\"), \"yyyy-MM-dd\"); \"|\"; PARSETIME(\"garbage\"); \"|\"; TIME() > 1500000000000\n"
                + "PRINT FORMATTIME$(TIME(2021, 2, 28, 13, 45, 30), \"SSS\")\n");
        assertEquals("2020-01-02 03:04:05\n2020-01-02|-1|1\n000\n", r.screen());
        assertError(R.string.ERR_TIMEINVALIDMONTH, "PRINT TIME(2020, 13, 1, 0, 0, 0)\n");
        assertError(R.string.ERR_TIMEINVALIDDAY, "PRINT TIME(2020, 1, 32, 0, 0, 0)\n");
    }

    @Test
    public void collections() throws Exception {
        BasicRunner r = BasicRunner.runText("L = CREATEARRAYLIST()\n"
                + "A$ = \"x\"\nV = 5\n"
                + "PUT L, A$\nPUT L, A$\nPUT L, V, 0\n"
                + "GET L, W, 0\nPRINT GETTYPE(L, 0); GETTYPE(L, 1)\n"
                + "REMOVE L, B$, 1\nPRINT W; B$; GETSIZE(L)\n"
                + "PUT L, L\nPRINT GETOBJTYPE(L, 1)\n"
                + "H = CREATEHASHTABLE()\nPUT H, V, \"key\"\nGET H, W, \"key\"\nPRINT W; GETSIZE(H)\n"
                + "Q = CREATEQUEUE()\nS = CREATESTACK()\nA$ = \"y\"\n"
                + "PUT Q, V\nPUT Q, A$\nPUT S, V\nPUT S, A$\n"
                + "REMOVE Q, W\nGET S, B$\nPRINT W; B$; GETSIZE(Q); GETSIZE(S)\n"
                + "SP = CREATESPARSEARRAY()\nPUT SP, V, 10\nGET SP, W, 10\nPRINT W; GETSIZE(SP)\n");
        assertEquals("15\n5x1\n8\n51\n5y12\n51\n", r.screen());
    }

    @Test
    public void collectionErrors() throws Exception {
        assertError(R.string.ERR_ILLEGALARRAYINDEX, "L = CREATEARRAYLIST()\nGET L, B$, 0\n");
        assertError(R.string.ERR_TYPEMISMATCHDATAMISMATCH, "L = CREATEARRAYLIST()\nV = 1\nPUT L, V\nGET L, B$, 0\n");
        assertError(R.string.ERR_STACKERROR, "S = CREATESTACK()\nGET S, B$\n");
        assertError(R.string.ERR_HASHMAPBADKEY, "H = CREATEHASHTABLE()\nGET H, B$, \"no\"\n");
        assertError(R.string.ERR_EXPECTINGOBJECT, "X = 5\nPRINT GETSIZE(X)\n");
    }
}
