/*
 * Checks whether an APK file on disk is signed with a key that matches an installed package's
 * signing certificates. getPublicKey turns each Signature in a PackageInfo into an X.509 public
 * key, and the two public string methods render those keys as Base64 or hex. verifySignature takes
 * the installed keys, opens the APK as a jar and reads the classes.dex entry to its end to obtain
 * its certificates. It returns true as soon as any certificate key equals any installed key.
 * Errors are swallowed and turn into null or false.
 */
package com.zalreria.fpaas.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 *      APK签名校验工具
 * */
public class ApkSignureUtil {

    /**
     * Returns null for a null context, a null or empty name, a package that is not found, or a
     * null versionName.
     */
    private static PublicKey[] getInstalledAppPublicKey(Context context, String packageName) {
        PublicKey[] publicKeys = null;

        if (null == context || null == packageName || packageName.length() == 0)
            return publicKeys;

        PackageManager packageManager = context.getPackageManager();
        try {
            // The GET_SIGNATURES flag is what fills packageInfo.signatures, which getPublicKey
            // reads.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (null == packageInfo || null == packageInfo.versionName)
                return publicKeys;

            publicKeys = getPublicKey(packageInfo);
        } catch (Exception e) {
            // do nothing.
        }

        return publicKeys;
    }

    private static PublicKey[] getPublicKey(PackageInfo packageInfo) {
        if (null == packageInfo)
            return null;

        Signature[] signatures = packageInfo.signatures;
        if (null == signatures || 0 == signatures.length)
            return null;

        PublicKey[] associateTables = null;

        // If any signature fails to parse, the whole result becomes null rather than a partly
        // filled array.
        try {
            int publicKeyNum = signatures.length;
            if (publicKeyNum > 0) {
                associateTables = new PublicKey[publicKeyNum];
                for (int i = 0; i < publicKeyNum; i++) {
                    byte[] publickey = packageInfo.signatures[i].toByteArray();
                    CertificateFactory cert = CertificateFactory.getInstance("X.509");
                    Certificate c = cert.generateCertificate(new ByteArrayInputStream(publickey));
                    PublicKey publicKey = c.getPublicKey();
                    associateTables[i] = publicKey;
                }
            }
        } catch (Exception e) {
            associateTables = null;
        }
        return associateTables;
    }

    /**
     * Base64.DEFAULT wraps long output, so each returned string contains line breaks.
     */
    public static String[] getPublicKeyBase64String(PackageInfo packageInfo) {
        String[] publicKeyStrings = null;

        PublicKey[] associateTables = getPublicKey(packageInfo);
        if (null == associateTables || 0 == associateTables.length)
            return publicKeyStrings;

        publicKeyStrings = new String[associateTables.length];
        for (int i = 0; i < associateTables.length; i++)
            publicKeyStrings[i] = Base64.encodeToString(associateTables[i].getEncoded(), Base64.DEFAULT);

        return publicKeyStrings;
    }

    /**
     * This mirrors getPublicKeyBase64String but encodes each key's bytes with
     * PBOCUtil.bytesToHexString, and it returns null in the same cases.
     */
    public static String[] getPublicKeyHexString(PackageInfo packageInfo) {
        String[] associatePublicKeyStrings = null;

        PublicKey[] associateTables = getPublicKey(packageInfo);
        if (null == associateTables || 0 == associateTables.length)
            return associatePublicKeyStrings;

        associatePublicKeyStrings = new String[associateTables.length];
        for (int i = 0; i < associateTables.length; i++)
            associatePublicKeyStrings[i] = PBOCUtil.bytesToHexString(associateTables[i].getEncoded());

        return associatePublicKeyStrings;
    }

    /**
     * The entry is read in 1024-byte chunks that are thrown away. A null jar or entry, or any
     * exception, yields null.
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry jarEntry) {
        if (null == jarFile || null == jarEntry)
            return null;

        try {
            byte[] buffer = new byte[1024];
            InputStream is = jarFile.getInputStream(jarEntry);
            while (is.read(buffer, 0, buffer.length) != -1) {
                // 读完整个条目后才能取得证书
            }
            is.close();
            return jarEntry.getCertificates();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing classes.dex entry gives a null JarEntry, which loadCertificates turns into null,
     * so the result is false. Every exception also leaves the result false.
     */
    public static boolean verifySignature(Context context, String packageName, String apkFilePath) {
        boolean bRet = false;
        try {
            PublicKey[] associateTables = getInstalledAppPublicKey(context, packageName);
            if (null == associateTables || 0 == associateTables.length)
                return bRet;

            JarFile jarFile = new JarFile(apkFilePath);
            Certificate[] certificates = loadCertificates(jarFile, jarFile.getJarEntry("classes.dex"));
            if (null == certificates || 0 == certificates.length)
                return bRet;

            // The nested loops compare every certificate key with every installed key. The inner
            // break plus the bRet check stop both loops at the first match.
            for (int i = 0; i < certificates.length; i++) {
                PublicKey publicKey = certificates[i].getPublicKey();
                for (int nCount = 0; nCount < associateTables.length; nCount++) {
                    if (publicKey.equals(associateTables[nCount])) {
                        bRet = true;
                        break;
                    }
                }
                if (bRet)
                    break;
            }
            jarFile.close();
        } catch (Exception e) {
            // do nothing.
        }
        return bRet;
    }
}
