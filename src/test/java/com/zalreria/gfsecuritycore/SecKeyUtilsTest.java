/*
 * Checks that a named security key is made once, hashes the same input repeatably, is required for
 * hashing, and can be removed.
 */
package com.zalreria.gfsecuritycore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecKeyUtilsTest {

    @Test
    public void secKeysAreMadeOnceAndKeyTheirHash() {
        SecKeyUtils keys = new SecKeyUtils(RuntimeEnvironment.getApplication());
        // The first call for a name returns 0 and a repeat for the existing name returns 16.
        assertEquals(0, keys.generateSecKey("CCFingerPrint"));
        assertEquals(16, keys.generateSecKey("CCFingerPrint"));
        String digest = keys.sha1Hash("0A0B", "CCFingerPrint", null);
        // Forty characters is the hex form of a 20-byte SHA-1 digest.
        assertEquals(40, digest.length());
        assertEquals(digest, keys.sha1Hash("0A0B", "CCFingerPrint", null));
        // A name with no generated key gives null instead of a hash.
        assertEquals(null, keys.sha1Hash("0A0B", "other", null));
        // Removing the only key leaves zero.
        keys.removeSecKey("CCFingerPrint");
        assertEquals(0, keys.getSecKeyNumber());
    }
}
