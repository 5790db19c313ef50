/*
 * Stand-in for libGFSecurityCore, the native library of com.zalreria.gfsecuritycore.SecKeyUtils,
 * which cannot be had. Written from its Java caller, doing the work with OpenSSL libcrypto.
 * Secret keys (16 random bytes each) are kept by alias in the app's files, sealed under the serial
 * that initNativeSecKey is given. Strings that are hex stand for their bytes, others for their text.
 * - nativeSHA1(message, alias, iv): hex HMAC-SHA1 with the alias's key over iv | message.
 * - getNativeCipheredSecKey, in the order SecKeyUtils passes (alias, iv, cipherKey, cipherIv,
 *   message): message encrypted with the alias's key and iv (AES-128-CBC), then, when a cipher key
 *   is set, again with cipherKey and cipherIv; hex.
 * - nativeSHA1WithCiphered(aesAlias, aesIv, sha1Alias, cipherKey, cipherIv, message): the HMAC-SHA1
 *   of message with sha1Alias's key, encrypted the same way with aesAlias's key; hex.
 * - generateNativeSecKey: 0 when made, 16 when the alias has a key already.
 */
#define KEYS_FILE "gf_security_keys.sec"
#include "standin_common.h"

#define FN(name) Java_com_zalreria_gfsecuritycore_SecKeyUtils_##name

static struct store st;

/* hex of in encrypted with alias's key and iv, then with cipherKey/cipherIv when cipherKey is set */
static char *cipher_twice(const char *alias, const char *iv, const char *cipherKey, const char *cipherIv,
                          const unsigned char *in, int len) {
    unsigned char k[64], *inner = malloc(len + 16), *outer = malloc(len + 32), *ivb = NULL, *ck = NULL, *civ = NULL;
    long ivlen = 0, cklen = 0, civlen = 0;
    char *hex = NULL;
    int klen = key_get(&st, alias, k), n = -1;
    if (iv && *iv && !((ivb = hex_decode(iv, &ivlen)) && ivlen == 16)) set_err(8, "bad iv");
    else if (klen >= 0) n = aes_cbc(k, klen, ivb, in, len, inner, 1);
    if (n >= 0 && cipherKey && *cipherKey) {
        ck = hex_decode(cipherKey, &cklen);
        if (cipherIv && *cipherIv && !((civ = hex_decode(cipherIv, &civlen)) && civlen == 16)) { set_err(8, "bad iv"); n = -1; }
        else n = ck ? aes_cbc(ck, cklen, civ, inner, n, outer, 1) : (set_err(6, "bad cipher key"), -1);
        if (n >= 0) hex = hex_encode(outer, n);
    } else if (n >= 0) {
        hex = hex_encode(inner, n);
    }
    free(inner); free(outer);
    OPENSSL_free(ivb); OPENSSL_free(ck); OPENSSL_free(civ);
    return hex;
}

/* hex HMAC-SHA1 of iv | message with alias's key into mac; its length, or -1 */
static int keyed_sha1(const char *message, const char *alias, const char *iv, unsigned char *mac) {
    unsigned char k[64];
    int klen = key_get(&st, alias, k);
    if (klen < 0) return -1;
    long mlen, ivlen;
    unsigned char *m = text_or_hex(message, &mlen), *ivb = text_or_hex(iv, &ivlen);
    unsigned char *data = malloc(mlen + ivlen + 1);
    memcpy(data, ivb, ivlen);
    memcpy(data + ivlen, m, mlen);
    unsigned int len;
    HMAC(EVP_sha1(), k, klen, data, mlen + ivlen, mac, &len);
    free(data);
    OPENSSL_free(m); OPENSSL_free(ivb);
    return (int) len;
}

JNIEXPORT jstring JNICALL FN(nativeSHA1)(JNIEnv *env, jclass cls, jstring message, jstring uuid, jstring iv) {
    clear_err();
    char *m = get_string(env, message), *a = get_string(env, uuid), *v = get_string(env, iv), *hex = NULL;
    unsigned char mac[EVP_MAX_MD_SIZE];
    int n = m ? keyed_sha1(m, a, v, mac) : (set_err(15, "no data"), -1);
    if (n >= 0) hex = hex_encode(mac, n);
    free(m); free(a); free(v);
    return take(env, hex);
}

JNIEXPORT jstring JNICALL FN(nativeSHA1WithCiphered)(JNIEnv *env, jclass cls, jstring aesKeyUuid, jstring aesKeyIv,
                                                     jstring sha1KeyUuid, jstring cipherKey, jstring cipherIv, jstring message) {
    clear_err();
    char *aa = get_string(env, aesKeyUuid), *ai = get_string(env, aesKeyIv), *sa = get_string(env, sha1KeyUuid),
         *ck = get_string(env, cipherKey), *ci = get_string(env, cipherIv), *m = get_string(env, message), *hex = NULL;
    unsigned char mac[EVP_MAX_MD_SIZE];
    int n = m ? keyed_sha1(m, sa, NULL, mac) : (set_err(15, "no data"), -1);
    if (n >= 0) hex = cipher_twice(aa, ai, ck, ci, mac, n);
    free(aa); free(ai); free(sa); free(ck); free(ci); free(m);
    return take(env, hex);
}

JNIEXPORT jint JNICALL FN(generateNativeSecKey)(JNIEnv *env, jclass cls, jstring keyAlias) {
    clear_err();
    char *a = get_string(env, keyAlias);
    int r = key_generate(&st, a, 16);
    free(a);
    return r;
}

JNIEXPORT jobjectArray JNICALL FN(getNativeAllSecKeyAlias)(JNIEnv *env, jclass cls) {
    clear_err();
    return key_aliases(env, &st);
}

/* SecKeyUtils passes (alias, iv, cipherKey, cipherIv, message) */
JNIEXPORT jstring JNICALL FN(getNativeCipheredSecKey)(JNIEnv *env, jclass cls, jstring deviceId, jstring iv, jstring message,
                                                      jstring cryptAlgName, jstring ccmParamsString) {
    clear_err();
    char *a = get_string(env, deviceId), *v = get_string(env, iv), *ck = get_string(env, message),
         *ci = get_string(env, cryptAlgName), *m = get_string(env, ccmParamsString), *hex = NULL;
    long len;
    unsigned char *data = m ? text_or_hex(m, &len) : NULL;
    if (data) hex = cipher_twice(a, v, ck, ci, data, (int) len);
    else set_err(15, "no data");
    OPENSSL_free(data);
    free(a); free(v); free(ck); free(ci); free(m);
    return take(env, hex);
}

JNIEXPORT void JNICALL FN(initNativeSecKey)(JNIEnv *env, jclass cls, jobject context, jstring defaultkeyAlias) {
    clear_err();
    char *serial = get_string(env, defaultkeyAlias);
    store_open(env, &st, context, serial);
    free(serial);
}

JNIEXPORT jint JNICALL FN(nativeLastError)(JNIEnv *env, jclass cls) {
    return err_code;
}

JNIEXPORT jint JNICALL FN(getNativeSecKeyNumber)(JNIEnv *env, jclass cls) {
    clear_err();
    int count = 0;
    free(keys_without(&st, NULL, &count));
    return count;
}

JNIEXPORT void JNICALL FN(removeNativeSecKey)(JNIEnv *env, jclass cls, jstring keyAlias) {
    clear_err();
    char *a = get_string(env, keyAlias);
    key_remove(&st, a);
    free(a);
}
