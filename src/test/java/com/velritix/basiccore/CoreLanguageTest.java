package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreLanguageTest {
    private static String lines(String... l) {
        return String.join("\n", l) + "\n";
    }

    @Test
    public void coreProgramRuns() throws Exception {
        BasicRunner r = BasicRunner.runText(lines(
                "CONST N = 5", "DIM A(N)", "FOR I = 1 TO N STEP 1", "A(I) = I * I", "NEXT I",
                "S = 0", "I = 0", "DO WHILE I < N", "I = I + 1", "S = S + A(I)", "LOOP",
                "IF S > 50 THEN", "PRINT \"big\"; S", "ELSE", "PRINT \"small\"", "ENDIF",
                "SELECT CASE S", "CASE 55", "PRINT \"55\"", "CASE ELSE", "PRINT \"other\"", "END SELECT",
                "PRINT Sq(4)", "END", "SUB Sq(v)", "RETURN v * v", "END SUB"));
        assertEquals("big55\n55\n16\n", r.screen());
    }

    @Test
    public void nestedLoopsAndExit() throws Exception {
        BasicRunner r = BasicRunner.runText(lines(
                "FOR I = 1 TO 2", "DO WHILE 1", "FOR J = 1 TO 5", "IF J = 3 THEN EXIT FOR", "NEXT J",
                "EXIT DO", "LOOP", "PRINT I; J", "NEXT I",
                "N = 0", "DO", "N = N + 1", "LOOP WHILE N < 4", "PRINT \"N\"; N",
                "DO UNTIL N = 0", "N = N - 1", "LOOP", "PRINT \"N\"; N",
                "FOR K = 10 TO 1 STEP -4", "PRINT K;", "NEXT", "PRINT"));
        assertEquals("13\n23\nN4\nN0\n1062\n", r.screen());
    }

    @Test
    public void subsWithParametersRecursionAndGlobals() throws Exception {
        BasicRunner r = BasicRunner.runText(lines(
                "GLOBAL G", "G = 3", "X = 1", "H = 5",
                "PRINT Fib(10); \" \"; Cat$(\"ab\", 3)", "Change(&X, H)", "PRINT X; \" \"; G; \" \"; H", "END",
                "SUB Fib(n)", "IF n < 2 THEN RETURN n", "RETURN Fib(n - 1) + Fib(n - 2)", "END SUB",
                "SUB Cat$(s$, n)", "IF n = 0 THEN RETURN \"\"", "RETURN s$ + Cat$(s$, n - 1)", "END SUB",
                "SUB Change(v, H)", "v = 42", "G = G + 1", "H = 0", "END SUB"));
        assertEquals("55 ababab\n42 4 5\n", r.screen());
    }

    @Test
    public void branchesJumpsAndInlineFunctions() throws Exception {
        BasicRunner r = BasicRunner.runText(lines(
                "A = 2", "IF A = 1 THEN PRINT \"one\"",
                "IF A = 1 THEN", "PRINT \"1\"", "ELSEIF A = 2 THEN", "PRINT \"2\"", "ELSE", "PRINT \"x\"", "ENDIF",
                "SELECT \"b\"", "CASE \"a\"", "PRINT \"A\"", "CASE \"b\", \"c\"", "PRINT \"B or C\"", "END SELECT",
                "FOR K = 1 TO 2", "ON K GOSUB G1, G2", "NEXT K",
                "IF A = 2 THEN Skip", "PRINT \"not skipped\"", "Skip:",
                "PRINT IIF(A > 1 ? 10 : 20); IIF$(A > 1 ? \"y\" : \"n\"); PARSE$(\"2*(3+4)\")",
                "DIM B(2)", "B(2) = 7", "REDIM B(5)", "B(5) = 9", "C() = B()", "PRINT C(5)",
                "END", "G1:", "PRINT \"g1\"", "RETURN", "G2:", "PRINT \"g2\"", "RETURN"));
        assertEquals("2\nB or C\ng1\ng2\n10y14\n9\n", r.screen());
    }

    @Test
    public void includeRunAndSavedCode() throws Exception {
        String folder = Settings.getBaseDir(RuntimeEnvironment.getApplication()) + "/Velritix.Basic/Include";
        new File(folder).mkdirs();
        Files.write(new File(folder, "inclib.bas").toPath(), lines("SUB Inc(v)", "RETURN v + 1", "END SUB").getBytes(StandardCharsets.UTF_8));
        File next = File.createTempFile("next", ".bas");
        Files.write(next.toPath(), lines("PRINT \"next \"; N").getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.runText(lines(
                "INCLUDE \"inclib.bas\"", "X = Inc(2.5)", "S$ = \"a b,c\"", "DIM A(3)", "A(2) = 7", "DIM B$(2)",
                "C$ = SAVECODE$(X)", "C$ = SAVECODE$(S$, C$)", "C$ = SAVECODE$(A(), C$)", "C$ = SAVECODE$(B$(), C$)",
                "X = 0", "S$ = \"\"", "A(2) = 0", "B$(1) = \"z\"",
                "C$ = LOADCODE$(X, C$)", "C$ = LOADCODE$(S$, C$)", "C$ = LOADCODE$(A(), C$)", "LOADCODE$(B$(), C$)",
                "PRINT X; \"|\"; S$; \"|\"; A(2); \"|\"; B$(1); \"|\""));
        assertEquals("3.5|a b,c|7||\n", r.screen());
        r = BasicRunner.runText(lines("N = 1", "PRINT \"first\"", "RUN \"" + next.getName() + "\""));
        assertEquals("next 0\n", r.screen());
    }

    @Test
    public void runtimeErrorsShowTheirMessage() throws Exception {
        BasicRunner r = BasicRunner.runText(lines("PRINT \"a\"", "NEXT I"));
        assertEquals("a\n", r.screen());
        assertEquals("Runtime Error\nNEXT without FOR\n\nNEXT I", r.dialog());
        r = BasicRunner.runText(lines("PRINT \"a\"", "GOTO 99"));
        assertEquals("Runtime Error\n(Line: 2) - Line not found\n\nGOTO 99", r.dialog());
        r = BasicRunner.runText(lines("CONST C = 1", "C = 2"));
        assertEquals("Runtime Error\nCannot change a constant\n\nC = 2", r.dialog());
    }
}
