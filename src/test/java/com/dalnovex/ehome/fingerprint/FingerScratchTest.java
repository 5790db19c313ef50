package com.dalnovex.ehome.fingerprint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerScratchTest {
    @Test
    public void probe() throws Exception {
        for (java.security.Provider p : java.security.Security.getProviders()) System.out.println("PROV " + p.getName());
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
        System.out.println("CIPHER " + c.getProvider());
        try { java.security.KeyStore.getInstance("AndroidKeyStore"); System.out.println("KS ok"); } catch (Exception e) { System.out.println("KS " + e); }
    }
}
