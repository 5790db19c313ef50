package stub.server;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in server: signs offline H5 packages the way the app's Signature.getVerifyData checks them,
 * SM3withSM2 (ID "1234567812345678") with the server's key in stubs/server/keys/offline_sign.pem
 * (its public point is PUBKEY in assets/config/offline_verify.properties); Base64 of DER (r, s).
 */
public final class PackageSigner {
    public static final File KEY_FILE = new File("stubs/server/keys/offline_sign.pem");
    private static final Provider BC = new BouncyCastleProvider();

    private PackageSigner() {
    }

    public static String sign(byte[] data) throws Exception {
        String pem = new String(Files.readAllBytes(KEY_FILE.toPath()), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        return sign(data, KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(der)));
    }

    public static String sign(byte[] data, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(key);
        signature.update(data);
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
