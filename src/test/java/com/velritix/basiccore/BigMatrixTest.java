package com.velritix.basiccore;

import static com.velritix.basiccore.FunctionsTest.assertError;
import static com.velritix.basiccore.FunctionsTest.dialog;
import static com.velritix.basiccore.FunctionsTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Big-number (BIG...) and matrix (MAT...) functions, run as BASIC programs through Run. */
@RunWith(RobolectricTestRunner.class)
public class BigMatrixTest {

    @Test
    public void bigNumbers() throws Exception {
        BasicRunner r = BasicRunner.runText("BIGMAXDIGITS\nBIGFIXDECIMAL\nBIGPADDIGITS 20\n"
                + "PRINT BIGADD$(\"12345678901234567890\", \"1\")\n"
                + "PRINT BIGMULT$(\"99999999999\", \"99999999999\"); \"|\"; BIGSUB$(\"1\", \"3\")\n"
                + "PRINT BIGDIV$(\"1\", \"3\")\n"
                + "BIGMAXDIGITS 10\n"
                + "PRINT BIGDIV$(\"2\", \"3\", 30); \"|\"; BIGSQRT$(\"2\", 30)\n"
                + "BIGMAXDIGITS\n"
                + "BIGFIXDECIMAL 2, 1\n"
                + "PRINT BIGADD$(\"1\", \"0.005\")\n"
                + "BIGFIXDECIMAL\n"
                + "R$() = BIGDIVREM$(\"17\", \"5\", 0)\n"
                + "PRINT R$(0); R$(1); \"|\"; BIGCOMPARE(\"2\", \"10\"); BIGSIGN(\"-5\"); ISBIGNUMBER(\"1.5e3\"); ISBIGNUMBER(\"x\")\n"
                + "PRINT BIGMAX$(\"2\", \"10\"); \"|\"; BIGMIN$(\"2\", \"10\"); \"|\"; BIGABS$(\"-7.5\"); \"|\"; BIGROUND$(\"2.345\", 2); \"|\"; BIGSCINOT$(\"12345\")\n"
                + "PRINT BIGPI$(20); \"|\"; BIGFACT$(25); \"|\"; BIGMOD$(\"-7\", \"3\")\n");
        assertEquals("12345678901234567891\n"
                + "9999999999800000000001|-2\n"
                + "0.33333333333333333333\n"
                + "0.6666666667|1.414213562\n"
                + "1.01\n"
                + "32|-1-110\n"
                + "10|2|7.5|2.35|1.2345e+4\n"
                + "3.14159265358979323846|15511210043330985984000000|2\n", r.screen());
    }

    @Test
    public void bigNumberErrors() throws Exception {
        assertError(R.string.ERR_INVALIDNUMERICFORMAT, "PRINT BIGADD$(\"12a\", \"1\")\n");
        assertError(R.string.ERR_DIVIDEBYZERO, "PRINT BIGDIV$(\"1\", \"0\", 5)\n");
        assertError(R.string.ERR_ILLEGALBIGPOWER, "PRINT BIGPOW$(\"2\", -1)\n");
        assertError(R.string.ERR_ILLEGALBIGMAXDIGITS, "BIGMAXDIGITS -1\n");
    }

    @Test
    public void matrices() throws Exception {
        // In a [...] constant the inner lists run along the first index: A(0,1) = 3.
        BasicRunner r = BasicRunner.runText("DIM A(1,1) = [[1,2],[3,4]]\n"
                + "PRINT MATDET(A()); \"|\"; MATTRACE(A()); \"|\"; MATNORM1(A()); \"|\"; MATRANK(A())\n"
                + "B() = MATINVERSE(A())\n"
                + "PRINT B(0,0); \"|\"; B(1,0); \"|\"; B(0,1); \"|\"; B(1,1)\n"
                + "C() = MATMULT(A(), B())\n"
                + "T() = MATTRANSPOSE(MATSUB(A(), MATIDENTITY(2, 2)))\n"
                + "DIM Y(1,0) = [[5,11]]\n"
                + "X() = MATSOLVE(A(), Y())\n"
                + "PRINT C(0,0); C(1,0); C(0,1); C(1,1); \"|\"; T(0,1); T(1,0); \"|\"; X(0,0); \"|\"; X(1,0)\n");
        assertEquals("-2|5|7|2\n-2|1|1.5|-0.5\n1001|23|6.5|-0.5\n", r.screen());
    }

    @Test
    public void decompositions() throws Exception {
        BasicRunner r = BasicRunner.runText("DIM S(1,1) = [[4,2],[2,3]]\n"
                + "DIM Y(1,0) = [[6,5]]\n"
                + "L = MATLU(S())\nP() = MATLUPIVOT(L)\nU() = MATLUUPPERTRIFACTOR(L)\nX() = MATLUSOLVE(L, Y())\n"
                + "PRINT MATLUDET(L); ISMATLUNONSINGULAR(L); P(0); P(1); U(1,1); X(0,0); X(1,0)\n"
                + "CH = MATCHOL(S())\nT() = MATCHOLTRIFACTOR(CH)\nX() = MATCHOLSOLVE(CH, Y())\n"
                + "PRINT ISMATCHOLSPD(CH); T(0,0); T(1,0); X(0,0); X(1,0)\n"
                + "Q = MATQR(S())\nX() = MATQRSOLVE(Q, Y())\n"
                + "PRINT ISMATQRFULLRANK(Q); ROUND(X(0,0) * 1000); ROUND(X(1,0) * 1000)\n"
                + "EG = MATEIG(S())\nRE() = MATEIGREAL(EG)\n"
                + "SV = MATSVD(S())\nSG() = MATSVDSINGULARVALUES(SV)\n"
                + "PRINT ROUND(RE(0) * 1000); \"|\"; ROUND(RE(1) * 1000); \"|\"; MATSVDRANK(SV); \"|\"; ROUND(SG(0) * 1000)\n");
        assertEquals("8101211\n12111\n110001000\n1438|5562|2|5562\n", r.screen());
    }

    @Test
    public void matrixErrors() throws Exception {
        assertError(R.string.ERR_MATRIXNOT2D, "DIM A(2)\nPRINT MATDET(A())\n");
        // The library's reason follows the message: a 3x2 matrix is not square, [[1,2],[2,4]] is singular.
        BasicRunner r = BasicRunner.runText("DIM A(2,1)\nPRINT MATDET(A())\n");
        assertEquals(r.activity.getString(R.string.ERR_MATRIXPARAMERROR), error(r));
        assertTrue(dialog(), dialog().endsWith("Matrix must be square."));
        r = BasicRunner.runText("DIM A(1,1) = [[1,2],[2,4]]\nB() = MATINVERSE(A())\n");
        assertEquals(r.activity.getString(R.string.ERR_MATRIXPARAMERROR), error(r));
        assertTrue(dialog(), dialog().endsWith("Matrix is singular."));
    }
}
