/*
 * Decides whether an APK file is signed with a key of an installed package. The installed
 * package's signatures are parsed as X.509 certificates into public keys. The APK is opened as a
 * jar and its classes.dex entry is read through so the jar verifier yields that entry's
 * certificates, and the result is true when any certificate key equals any installed key. The
 * installed keys can also be exported as Base64 or hex strings, and every failure becomes null or
 * false instead of an exception.
 */
package com.zalreria.venus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.zalreria.fpaas.common.utils.PBOCUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Apk签名验证
 */
public class ApkSignureUtils {

    /**
     * 获取已安装程序公钥
     */
    private static PublicKey[] getInstalledAppPublicKey(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES fills packageInfo.signatures; an unknown package throws
            // NameNotFoundException, which the catch turns into null.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A missing versionName is also treated as failure.
            if (packageInfo == null || packageInfo.versionName == null) {
                return null;
            }

            return getPublicKey(packageInfo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取所有的公钥
     */
    private static PublicKey[] getPublicKey(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }

        // If any one certificate fails to parse, the whole method returns null rather than a
        // partly filled array.
        try {
            int sigNum = signatures.length;
            PublicKey[] publicKeys = new PublicKey[sigNum];

            for (int i = 0; i < sigNum; i++) {
                // Each Signature holds the encoded signing certificate, so the X.509 factory can
                // parse it directly to reach its public key.
                byte[] signature = packageInfo.signatures[i].toByteArray();
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
                publicKeys[i] = cert.getPublicKey();
            }

            return publicKeys;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 获取公钥的Base64字符串表示形式
     */
    public static String[] getPublicKeyBase64String(PackageInfo packageInfo) {
        PublicKey[] publicKeys = getPublicKey(packageInfo);
        if (publicKeys == null || publicKeys.length == 0) {
            return null;
        }

        int length = publicKeys.length;
        String[] base64Keys = new String[length];

        for (int i = 0; i < length; i++) {
            // Base64.DEFAULT wraps lines and ends with a newline, so callers comparing these
            // strings must use the same flags.
            base64Keys[i] = Base64.encodeToString(publicKeys[i].getEncoded(), Base64.DEFAULT);
        }

        return base64Keys;
    }

    /**
     * 获取公钥的16进制字符串表示形式
     */
    public static String[] getPublicKeyHexString(PackageInfo packageInfo) {
        PublicKey[] publicKeys = getPublicKey(packageInfo);
        if (publicKeys == null || publicKeys.length == 0) {
            return null;
        }

        int length = publicKeys.length;
        String[] hexKeys = new String[length];

        for (int i = 0; i < length; i++) {
            // Uses the same key bytes as the Base64 variant, converted to hex by PBOCUtil.
            hexKeys[i] = PBOCUtil.bytesToHexString(publicKeys[i].getEncoded());
        }

        return hexKeys;
    }

    /**
     * 读取证书
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry jarEntry) {
        if (jarFile == null || jarEntry == null) {
            return null;
        }

        InputStream is = null;
        Certificate[] certs = null;

        try {
            byte[] readBuffer = new byte[1024];
            is = jarFile.getInputStream(jarEntry);
            // The data is discarded; reading to the end of the stream is what makes the jar
            // verifier check the entry, and getCertificates returns null before that.
            while ((is.read(readBuffer, 0, readBuffer.length)) != -1) {
            }

            certs = jarEntry.getCertificates();
            is.close();

            return certs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 验证APK的签名
     */
    public static boolean verifySignature(Context context, String checkPackageName, String newApkFilePath) {
        boolean result = false;
        try {
            PublicKey[] installedAppPublicKeys = getInstalledAppPublicKey(context, checkPackageName);
            if (installedAppPublicKeys == null || installedAppPublicKeys.length == 0) {
                return false;
            }

            JarFile jarFile = new JarFile(newApkFilePath);
            // A missing classes.dex gives a null entry, which loadCertificates turns into null and
            // this method into false.
            JarEntry jarEntry = jarFile.getJarEntry("classes.dex");
            Certificate[] certs = loadCertificates(jarFile, jarEntry);

            if (certs == null || certs.length == 0) {
                return false;
            }

            // Stops at the first APK certificate whose key equals any installed key. Example: with
            // installed keys {A} and APK keys {B, A}, B finds no match but A does, so the result
            // is true.
            for (int i = 0; i < certs.length; i++) {
                PublicKey newPublicKey = certs[i].getPublicKey();
                boolean matchFlag = false;

                for (int j = 0; j < installedAppPublicKeys.length; j++) {
                    if (newPublicKey.equals(installedAppPublicKeys[j])) {
                        matchFlag = true;
                        break;
                    }
                }

                if (matchFlag == true) {
                    result = true;
                    break;
                }
            }

            jarFile.close();
        } catch (Exception e) {
            return false;
        }

        return result;
    }
}
