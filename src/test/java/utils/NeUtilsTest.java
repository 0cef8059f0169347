/*
 * Checks that an encrypted password, stored as a single line without its plain text, decrypts back
 * to the original, spaces and non-ASCII letters included.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NeUtilsTest {

    @Test
    public void encryptedPasswordDecryptsToItself() throws Exception {
        String stored = NeUtils.encryptPW2String("p@ss wörd");
        assertFalse(stored.contains("p@ss"));
        assertFalse(stored.contains("\n"));
        assertEquals("p@ss wörd", NeUtils.decryptPW2String(stored));
    }
}
