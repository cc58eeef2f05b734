package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    /** One keyword of each switch: statement, numeric, string, numeric-array, string-array and object function. */
    @Test
    public void oneKeywordOfEachSwitch() throws Exception {
        BasicRunner r = BasicRunner.runText(String.join("\n",
                "DIM A(2)", "REDIM A(4)",
                "S$() = ITEMSPLIT$(\"a,b,c\", \",\")", "PRINT ITEMJOIN$(S$(), \"-\")",
                "D() = GETDIM(A())", "PRINT D(0); \" \"; D(1)",
                "L = CREATEARRAYLIST()", "PRINT GETSIZE(L)"));
        assertEquals("a-b-c\n1 4\n0\n", r.screen());
    }
}
