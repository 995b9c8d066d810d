/*
 * Checks that Base64.decode turns text into a string in the named charset, with a line break
 * inside the text. It also checks the errors: a bad character or an early pad gives
 * CEFormatException, and a cut-off group gives CEStreamExhausted.
 */
package com.telbetia.phone.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

    @Test
    public void decodesPaddedText() throws Exception {
        assertEquals("13971000001", Base64.decode("MTM5NzEw\nMDAwMDE=", "utf-8"));
    }

    @Test(expected = CEFormatException.class)
    public void badCharacterIsAFormatError() throws Exception {
        Base64.decode("MTM5*zEw", "utf-8");
    }

    @Test(expected = CEFormatException.class)
    public void padInsideTheTextIsAFormatError() throws Exception {
        Base64.decode("MT==MDAw", "utf-8");
    }

    @Test(expected = CEStreamExhausted.class)
    public void textEndingInsideAGroupIsExhausted() throws Exception {
        // Five characters fill one four-character group and leave one over, so the text runs out
        // inside the second group.
        Base64.decode("MTM5N", "utf-8");
    }
}
