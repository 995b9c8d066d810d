/*
 * Checks that Encryption output differs from the plain text and decrypts back to it, in the
 * default form and with an explicit key. It also checks that decrypting with another key never
 * gives back the password, and that the single-argument decrypt throws on "xyz".
 */
package com.telbetia.phone.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EncryptionTest {

    @Test
    public void roundTripsInBothForms() throws Exception {
        String stored = Encryption.encrypt("123456");
        assertNotEquals("123456", stored);
        assertEquals("123456", Encryption.decrypt(stored));
        assertEquals("13971000001", Encryption.decrypt("k", Encryption.encrypt("k", "13971000001")));
    }

    @Test
    public void wrongKeyDoesNotGiveThePassword() {
        try {
            // A wrong key may throw or may return some other string; the test accepts either, as
            // long as the original password does not come back.
            String out = Encryption.decrypt("other", Encryption.encrypt("123456"));
            assertNotEquals("123456", out);
        } catch (Exception expected) {
            // a wrong key mostly fails on the padding
        }
        try {
            Encryption.decrypt("xyz");
            fail("not hex");
        } catch (Exception expected) {
        }
    }
}
