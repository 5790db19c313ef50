/*
 * Stand-in for libSecAlgorithm, the native library of com.zalreria.fpaas.security.Library, which
 * cannot be had. Written from the Java callers (Signature, HMAC, DataStream, DataStorage), doing
 * the work with OpenSSL libcrypto:
 * - signatures SM2-SM3 (ID "1234567812345678", DER r|s), RSA-SHA1, RSA-SHA2 (SHA-256, PKCS#1 v1.5).
 *   initNativeSign takes the gunzipped net_sign.ckc: an optional first line with the algorithm name,
 *   then a PEM private key (no name: SM2 keys sign SM2-SM3, RSA keys RSA-SHA2).
 *   getNativeVerifyData(algorithm, signature hex, data, public key hex): the key is an SM2 point
 *   (x|y, or 04|x|y) or a DER SubjectPublicKeyInfo.
 * - HMAC-SHA256 with the gunzipped hmac.ckc (the raw key bytes).
 * - the key-info JSON and secret keys of DataStorage, sealed in the app's files under the install id.
 * - nativeSHA1: HMAC (SHA-1, or SM3 when type is "SM3") with the secret key of an alias, hex.
 *   The ciphered forms encrypt that result, or the key, for the RSA key (modulus, exponent in hex).
 * - digital envelopes: a random 16-byte key encrypts the data (SM4-CBC for SM2, AES-128-CBC for
 *   RSA), the key itself is encrypted for the public key; Base64 of len(2) | key | iv | data.
 *   The up-stream key is kept, and decryptNativeDownStream opens Base64 iv | data with it.
 */
#define KEYS_FILE "sec_algorithm_keys.sec"
#include "standin_common.h"
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define FN(name) Java_com_zalreria_fpaas_security_Library_##name
#define SM2_ID "1234567812345678"

static struct store st;
static EVP_PKEY *sign_key;
static char sign_alg[16];
static unsigned char hmac_key[512];
static int hmac_len = -1;
static unsigned char session_key[16];
static const EVP_CIPHER *session_cipher;

static EVP_PKEY *pub_from_hex(const char *hex) {
    long len;
    unsigned char *b = hex_decode(hex, &len);
    EVP_PKEY *pk = NULL;
    if (b && (len == 64 || (len == 65 && b[0] == 4))) {
        unsigned char pt[65];
        pt[0] = 4;
        memcpy(pt + 1, b + len - 64, 64);
        EVP_PKEY_CTX *c = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
        OSSL_PARAM p[] = {OSSL_PARAM_utf8_string(OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0),
                          OSSL_PARAM_octet_string(OSSL_PKEY_PARAM_PUB_KEY, pt, 65), OSSL_PARAM_END};
        if (c && EVP_PKEY_fromdata_init(c) > 0) EVP_PKEY_fromdata(c, &pk, EVP_PKEY_PUBLIC_KEY, p);
        EVP_PKEY_CTX_free(c);
    } else if (b) {
        const unsigned char *q = b;
        pk = d2i_PUBKEY(NULL, &q, len);
    }
    OPENSSL_free(b);
    if (pk == NULL) set_err(12, "bad public key");
    return pk;
}

static EVP_PKEY *rsa_from(const char *modulus, const char *exponent) {
    BIGNUM *n = NULL, *e = NULL;
    if (modulus == NULL || BN_hex2bn(&n, modulus) != (int) strlen(modulus)
        || (exponent && *exponent ? BN_hex2bn(&e, exponent) != (int) strlen(exponent) : !BN_dec2bn(&e, "65537"))) {
        BN_free(n); BN_free(e);
        set_err(12, "bad public key");
        return NULL;
    }
    RSA *r = RSA_new();
    RSA_set0_key(r, n, e, NULL);
    EVP_PKEY *pk = EVP_PKEY_new();
    EVP_PKEY_assign_RSA(pk, r);
    return pk;
}

/* in encrypted for pk (RSA PKCS#1 v1.5, or SM2); NULL on error */
static unsigned char *pke(EVP_PKEY *pk, const unsigned char *in, size_t len, size_t *outlen) {
    EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(pk, NULL);
    unsigned char *out = NULL;
    if (c && EVP_PKEY_encrypt_init(c) > 0 && EVP_PKEY_encrypt(c, NULL, outlen, in, len) > 0) {
        out = malloc(*outlen);
        if (EVP_PKEY_encrypt(c, out, outlen, in, len) <= 0) { free(out); out = NULL; }
    }
    EVP_PKEY_CTX_free(c);
    if (out == NULL) set_err(14, "public key encryption failed");
    return out;
}

/* a sign or verify context of alg for pk; NULL when they do not fit */
static EVP_MD_CTX *digest_ctx(EVP_PKEY *pk, const char *alg, int sign) {
    int sm2 = alg && strcmp(alg, "SM2-SM3") == 0;
    const EVP_MD *md = sm2 ? EVP_sm3() : alg && strcmp(alg, "RSA-SHA1") == 0 ? EVP_sha1()
                     : alg && strcmp(alg, "RSA-SHA2") == 0 ? EVP_sha256() : NULL;
    if (pk == NULL || md == NULL || !EVP_PKEY_is_a(pk, sm2 ? "SM2" : "RSA")) {
        set_err(10, "no key for this algorithm");
        return NULL;
    }
    EVP_MD_CTX *m = EVP_MD_CTX_new();
    EVP_PKEY_CTX *pc = NULL;
    int ok = sign ? EVP_DigestSignInit(m, &pc, md, NULL, pk) : EVP_DigestVerifyInit(m, &pc, md, NULL, pk);
    if (ok > 0 && sm2) ok = EVP_PKEY_CTX_set1_id(pc, SM2_ID, 16);
    if (ok <= 0) {
        EVP_MD_CTX_free(m);
        set_err(11, "cannot start the signature");
        return NULL;
    }
    return m;
}

/* 1 when sig is pk's signature (alg) of data; 0 otherwise */
static int verify(EVP_PKEY *pk, const char *alg, const unsigned char *sig, size_t slen, const unsigned char *data, size_t dlen) {
    EVP_MD_CTX *m = digest_ctx(pk, alg, 0);
    int r = m ? EVP_DigestVerify(m, sig, slen, data, dlen) : 0;
    EVP_MD_CTX_free(m);
    return r == 1;
}

JNIEXPORT jstring JNICALL FN(initNativeHMAC)(JNIEnv *env, jclass cls, jbyteArray key) {
    clear_err();
    int len = 0;
    unsigned char *k = get_bytes(env, key, &len);
    if (k == NULL || len == 0 || len > (int) sizeof hmac_key) {
        set_err(20, "bad HMAC key");
        free(k);
        return NULL;
    }
    memcpy(hmac_key, k, len);
    hmac_len = len;
    free(k);
    return new_string(env, "HMAC-SHA256");
}

JNIEXPORT jstring JNICALL FN(getNativeHMAC)(JNIEnv *env, jclass cls, jbyteArray data) {
    clear_err();
    if (hmac_len < 0 || data == NULL) {
        set_err(21, hmac_len < 0 ? "no HMAC key" : "no data");
        return NULL;
    }
    int len;
    unsigned char *d = get_bytes(env, data, &len), mac[EVP_MAX_MD_SIZE];
    unsigned int mlen;
    HMAC(EVP_sha256(), hmac_key, hmac_len, d, len, mac, &mlen);
    free(d);
    char *b64 = b64_encode(mac, (int) mlen);
    return take(env, b64);
}

JNIEXPORT jstring JNICALL FN(nativeLastErrorMessage)(JNIEnv *env, jclass cls) {
    return new_string(env, err_msg);
}

JNIEXPORT jint JNICALL FN(nativeLastErrorCode)(JNIEnv *env, jclass cls) {
    return err_code;
}

JNIEXPORT jstring JNICALL FN(initNativeSign)(JNIEnv *env, jclass cls, jbyteArray key) {
    clear_err();
    static const char *names[] = {"SM2-SM3", "RSA-SHA1", "RSA-SHA2"};
    int len = 0;
    unsigned char *k = get_bytes(env, key, &len);
    char alg[16] = "";
    for (int i = 0; k && i < 3; i++) {
        size_t n = strlen(names[i]);
        if ((size_t) len > n && memcmp(k, names[i], n) == 0 && (k[n] == '\n' || k[n] == '\r')) strcpy(alg, names[i]);
    }
    BIO *bio = k ? BIO_new_mem_buf(k, len) : NULL;
    EVP_PKEY *pk = bio ? PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL) : NULL;
    BIO_free(bio);
    free(k);
    if (pk == NULL) {
        set_err(22, "bad signing key");
        return NULL;
    }
    if (!*alg) strcpy(alg, EVP_PKEY_is_a(pk, "SM2") ? "SM2-SM3" : "RSA-SHA2");
    EVP_PKEY_free(sign_key);
    sign_key = pk;
    strcpy(sign_alg, alg);
    return new_string(env, alg);
}

JNIEXPORT jstring JNICALL FN(getNativeSign)(JNIEnv *env, jclass cls, jbyteArray data) {
    clear_err();
    EVP_MD_CTX *m = data ? digest_ctx(sign_key, sign_alg, 1) : NULL;
    if (m == NULL) return NULL;
    int len;
    size_t slen = 0;
    unsigned char *d = get_bytes(env, data, &len), *sig = NULL;
    char *b64 = NULL;
    if (EVP_DigestSign(m, NULL, &slen, d, len) > 0 && (sig = malloc(slen)) && EVP_DigestSign(m, sig, &slen, d, len) > 0)
        b64 = b64_encode(sig, (int) slen);
    else
        set_err(23, "signing failed");
    EVP_MD_CTX_free(m);
    free(d); free(sig);
    return take(env, b64);
}

JNIEXPORT jboolean JNICALL FN(getNativeVerify)(JNIEnv *env, jclass cls, jbyteArray data, jstring signbase64) {
    clear_err();
    char *s = get_string(env, signbase64);
    int len = 0, slen = 0;
    unsigned char *d = get_bytes(env, data, &len), *sig = s ? b64_decode(s, &slen) : NULL;
    int ok = 0;
    if (d == NULL || sig == NULL) set_err(13, "bad signature");
    else ok = verify(sign_key, sign_alg, sig, slen, d, len);
    free(s); free(d); free(sig);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Signature.getVerifyData's order: algorithm, signature (hex), data, public key (hex) */
JNIEXPORT jboolean JNICALL FN(getNativeVerifyData)(JNIEnv *env, jclass cls, jstring authKey, jstring signType,
                                                   jbyteArray data, jstring signbase64) {
    clear_err();
    char *alg = get_string(env, authKey), *sighex = get_string(env, signType), *keyhex = get_string(env, signbase64);
    int len = 0, ok = 0;
    long slen = 0;
    unsigned char *d = get_bytes(env, data, &len), *sig = hex_decode(sighex, &slen);
    EVP_PKEY *pk = keyhex ? pub_from_hex(keyhex) : NULL;
    if (pk == NULL) set_err(12, "bad public key");
    else if (sig == NULL || d == NULL) set_err(13, "bad signature");
    else ok = verify(pk, alg, sig, slen, d, len);
    EVP_PKEY_free(pk);
    free(alg); free(sighex); free(keyhex); free(d);
    OPENSSL_free(sig);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* hex HMAC (SM3 when type is "SM3", else SHA-1) of str with alias's key */
static char *keyed_hash(JNIEnv *env, jstring str, jstring alias, jstring type, unsigned int *mlen, unsigned char *mac) {
    char *s = get_string(env, str), *a = get_string(env, alias), *t = get_string(env, type);
    unsigned char k[64];
    int klen = s ? key_get(&st, a, k) : -1;
    char *hex = NULL;
    if (klen >= 0) {
        HMAC(t && strcmp(t, "SM3") == 0 ? EVP_sm3() : EVP_sha1(), k, klen, (unsigned char *) s, strlen(s), mac, mlen);
        hex = hex_encode(mac, *mlen);
    } else if (s == NULL) {
        set_err(15, "no data");
    }
    free(s); free(a); free(t);
    return hex;
}

JNIEXPORT jstring JNICALL FN(nativeSHA1)(JNIEnv *env, jclass cls, jstring str, jstring keyaliase, jstring type) {
    clear_err();
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int mlen;
    char *hex = keyed_hash(env, str, keyaliase, type, &mlen, mac);
    return take(env, hex);
}

/* hex of in encrypted for the RSA key (modulus, exponent) */
static jstring rsa_hex(JNIEnv *env, jstring modulus, jstring exponent, const unsigned char *in, size_t len) {
    char *m = get_string(env, modulus), *e = get_string(env, exponent), *hex = NULL;
    EVP_PKEY *pk = rsa_from(m, e);
    size_t olen;
    unsigned char *ct = pk ? pke(pk, in, len, &olen) : NULL;
    if (ct) hex = hex_encode(ct, olen);
    EVP_PKEY_free(pk);
    free(m); free(e); free(ct);
    return take(env, hex);
}

JNIEXPORT jstring JNICALL FN(nativeSHA1WithCiphered)(JNIEnv *env, jclass cls, jstring str, jstring keyaliase, jstring type,
                                                     jstring modulus, jstring exponent, jstring workKey) {
    clear_err();
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int mlen;
    char *hex = keyed_hash(env, str, keyaliase, type, &mlen, mac);
    if (hex == NULL) return NULL;
    free(hex);
    return rsa_hex(env, modulus, exponent, mac, mlen);
}

JNIEXPORT jint JNICALL FN(generateNativeSecKey)(JNIEnv *env, jclass cls, jstring keyaliase) {
    clear_err();
    char *a = get_string(env, keyaliase);
    int r = key_generate(&st, a, 20);
    free(a);
    return r;
}

JNIEXPORT jobjectArray JNICALL FN(getNativeAllSecKeyAlias)(JNIEnv *env, jclass cls) {
    clear_err();
    return key_aliases(env, &st);
}

JNIEXPORT jstring JNICALL FN(getNativeCipheredSecKey)(JNIEnv *env, jclass cls, jstring keyaliase, jstring type,
                                                      jstring modulus, jstring exponent, jstring workKey) {
    clear_err();
    char *a = get_string(env, keyaliase);
    unsigned char k[64];
    int klen = key_get(&st, a, k);
    free(a);
    return klen >= 0 ? rsa_hex(env, modulus, exponent, k, klen) : NULL;
}

JNIEXPORT jint JNICALL FN(getNativeSecKeyNumber)(JNIEnv *env, jclass cls) {
    clear_err();
    int count = 0;
    free(keys_without(&st, NULL, &count));
    return count;
}

/* Base64 envelope of in for the public key; the data key goes to session_key when keep is set */
static jstring envelope(JNIEnv *env, jstring in, jstring pubkey, jstring algorithm, int keep) {
    char *s = get_string(env, in), *k = get_string(env, pubkey), *a = get_string(env, algorithm), *b64 = NULL;
    const EVP_CIPHER *ciph = a && strcmp(a, "SM2") == 0 ? EVP_sm4_cbc() : EVP_aes_128_cbc();
    EVP_PKEY *pk = k ? pub_from_hex(k) : NULL;
    unsigned char key[16], *ek = NULL;
    size_t eklen = 0;
    RAND_bytes(key, 16);
    if (s == NULL) set_err(15, "no data");
    else if (pk) ek = pke(pk, key, 16, &eklen);
    if (ek) {
        int len = (int) strlen(s), n = 0, f = 0;
        unsigned char *out = malloc(2 + eklen + 16 + len + 16);
        out[0] = (unsigned char) (eklen >> 8);
        out[1] = (unsigned char) eklen;
        memcpy(out + 2, ek, eklen);
        unsigned char *iv = out + 2 + eklen;
        RAND_bytes(iv, 16);
        EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
        EVP_EncryptInit_ex(c, ciph, NULL, key, iv);
        EVP_EncryptUpdate(c, iv + 16, &n, (unsigned char *) s, len);
        EVP_EncryptFinal_ex(c, iv + 16 + n, &f);
        EVP_CIPHER_CTX_free(c);
        b64 = b64_encode(out, (int) (2 + eklen + 16 + n + f));
        free(out);
        if (keep) {
            memcpy(session_key, key, 16);
            session_cipher = ciph;
        }
    }
    EVP_PKEY_free(pk);
    free(s); free(k); free(a); free(ek);
    return take(env, b64);
}

/* DataStream passes (data, public key, algorithm, type) */
JNIEXPORT jstring JNICALL FN(getNativeDigitalEnvelope)(JNIEnv *env, jclass cls, jstring str, jstring modulus,
                                                       jstring exponent, jstring type) {
    clear_err();
    return envelope(env, str, modulus, exponent, 0);
}

JNIEXPORT jbyteArray JNICALL FN(nativeWrapData)(JNIEnv *env, jclass cls, jstring str) {
    clear_err();
    char *s = get_string(env, str);
    int n = 0;
    unsigned char *sealed = NULL;
    if (!st.ready || s == NULL) set_err(s ? 1 : 15, s ? "storage not initialised" : "no data");
    else sealed = seal(st.key, (unsigned char *) s, (int) strlen(s), &n);
    jbyteArray r = sealed ? (*env)->NewByteArray(env, n) : NULL;
    if (r) (*env)->SetByteArrayRegion(env, r, 0, n, (jbyte *) sealed);
    free(s); free(sealed);
    return r;
}

JNIEXPORT jint JNICALL FN(saveNativeKeyInfo)(JNIEnv *env, jclass cls, jstring str) {
    clear_err();
    char *s = get_string(env, str);
    int r = s ? store_write(&st, "keyinfo.sec", (unsigned char *) s, (int) strlen(s)) : 15;
    if (s == NULL) set_err(15, "no data");
    free(s);
    return r;
}

JNIEXPORT jstring JNICALL FN(readNativeKeyInfo)(JNIEnv *env, jclass cls) {
    clear_err();
    char *s = store_read(&st, "keyinfo.sec");
    return take(env, s);
}

JNIEXPORT jboolean JNICALL FN(initNativeDataStorage)(JNIEnv *env, jclass cls, jobject context, jstring installationStr) {
    clear_err();
    char *id = get_string(env, installationStr);
    int ok = store_open(env, &st, context, id);
    free(id);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(removeNativeSecKey)(JNIEnv *env, jclass cls, jstring keyaliase) {
    clear_err();
    char *a = get_string(env, keyaliase);
    key_remove(&st, a);
    free(a);
}

JNIEXPORT jstring JNICALL FN(encryptNativeUpStream)(JNIEnv *env, jclass cls, jstring algorithm, jstring modulus, jstring in) {
    clear_err();
    return envelope(env, in, modulus, algorithm, 1);
}

JNIEXPORT jstring JNICALL FN(decryptNativeDownStream)(JNIEnv *env, jclass cls, jstring in) {
    clear_err();
    char *s = get_string(env, in), *plain = NULL;
    int len = 0, n = 0, f = 0;
    unsigned char *d = s ? b64_decode(s, &len) : NULL;
    if (session_cipher == NULL || d == NULL || len < 32) {
        set_err(16, session_cipher ? "bad data" : "no up-stream key");
    } else {
        plain = malloc(len);
        EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
        int ok = EVP_DecryptInit_ex(c, session_cipher, NULL, session_key, d)
                 && EVP_DecryptUpdate(c, (unsigned char *) plain, &n, d + 16, len - 16)
                 && EVP_DecryptFinal_ex(c, (unsigned char *) plain + n, &f);
        EVP_CIPHER_CTX_free(c);
        if (ok) plain[n + f] = 0;
        else { free(plain); plain = NULL; set_err(16, "bad data"); }
    }
    free(s); free(d);
    return take(env, plain);
}
