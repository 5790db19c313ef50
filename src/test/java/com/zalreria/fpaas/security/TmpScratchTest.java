package com.zalreria.fpaas.security;

import static org.junit.Assert.*;

import com.blankj.utilcode.util.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.zalreria.gfsecuritycore.SecKeyUtils;
import cn.zalreria.iprotect.utils.AlgUtils;

@RunWith(RobolectricTestRunner.class)
public class TmpScratchTest {
    @Test
    public void scratch() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        DataStorage.instance = null;
        DataStorage ds = DataStorage.getInstance();
        assertEquals(0, ds.generateSecKey("a1"));
        assertEquals(16, ds.generateSecKey("a1"));
        assertEquals(0, ds.generateSecKey("a2"));
        System.out.println("aliases " + ds.getAllSecKeyAlias() + " n=" + ds.getSecKeyNumber());
        System.out.println("sha1 " + ds.SHA1("abc", "a1", "SHA1") + " sm3 " + ds.SHA1("abc", "a1", "SM3"));
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        java.security.interfaces.RSAPublicKey pub = (java.security.interfaces.RSAPublicKey) g.generateKeyPair().getPublic();
        ds.setPublicModulus(pub.getModulus().toString(16), pub.getPublicExponent().toString(16));
        System.out.println("ciph " + ds.getCipheredSecKey("a1", "x", null));
        System.out.println("sha1c " + ds.SHA1WithCiphered("abc", "a1", "SHA1", null));
        System.out.println("wrap " + ds.wrapData("hello").length);
        ds.removeSecKey("a2");
        System.out.println("aliases " + ds.getAllSecKeyAlias() + " n=" + ds.getSecKeyNumber());
        System.out.println("nokey " + ds.SHA1("abc", "zz", "SHA1") + " err " + ds.lastErrorMessage());
        String pubHex = "04" + new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/config/offline_verify.properties"))).split("PUBKEY=04")[1].substring(0, 128);
        System.out.println("env " + DataStream.getDigitalEnvelope("data", pubHex, "SM2", null));
        String up = Library.encryptNativeUpStream("SM2", pubHex, "upstream");
        System.out.println("up " + up);
        System.out.println("down(bad) " + Library.decryptNativeDownStream("AAAA") + " " + Library.nativeLastErrorMessage());
        SecKeyUtils sk = new SecKeyUtils(RuntimeEnvironment.getApplication());
        sk.generateSecKey("k1"); sk.generateSecKey("k2");
        System.out.println("gf aliases " + sk.listSecKeyAliases());
        System.out.println("gf ciph " + sk.getCipheredSecKey("k1", "00112233445566778899AABBCCDDEEFF", "hello"));
        sk.setCipherParams("00112233445566778899AABBCCDDEEFF", "");
        System.out.println("gf ciph2 " + sk.getCipheredSecKey("k1", null, "hello"));
        System.out.println("gf sha1c " + sk.sha1WithCiphered("k1", null, "k2", "msg") + " err " + sk.getLastError());
        System.out.println("b64 " + sk.hexToBase64(sk.base64ToHex("AQID")));
        StringBuffer sb = new StringBuffer();
        System.out.println("sm4 " + AlgUtils.getCipherText("hello", "00112233445566778899AABBCCDDEEFF", "00112233445566778899AABBCCDDEEFF", "CBC", "PKCS5Padding", sb) + " " + sb);
        sb = new StringBuffer();
        System.out.println("rsa " + AlgUtils.getCipherText(pub.getModulus().toString(16), null, "1", "{\"a\":1}", sb) + " " + sb);
        System.out.println("devid " + DeviceInfo.getDeviceId() + " inst " + DeviceInfo.getInstallationId());
    }
}
