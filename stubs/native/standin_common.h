/*
 * Shared part of the stand-in JNI libraries in this folder (libSecAlgorithm.c, libGFSecurityCore.c),
 * written for this project because the vendor libraries cannot be had. Not a library of its own:
 * each .c includes it. Last-error state, hex/Base64, the app's files folder from a Context, and a
 * sealed store: files in that folder encrypted with AES-256-GCM under a key derived (SHA-256)
 * from a device/install value the Java side hands in. Secret keys are kept by alias in one such
 * file of each library, as lines "alias HEXKEY".
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

static int err_code;
static char err_msg[256];

static void set_err(int code, const char *msg) {
    err_code = code;
    snprintf(err_msg, sizeof err_msg, "%s", msg);
}

static void clear_err(void) {
    err_code = 0;
    err_msg[0] = 0;
}

/* upper-case hex of buf; malloc'd */
static char *hex_encode(const unsigned char *buf, size_t len) {
    static const char digits[] = "0123456789ABCDEF";
    char *out = malloc(len * 2 + 1);
    for (size_t i = 0; i < len; i++) {
        out[i * 2] = digits[buf[i] >> 4];
        out[i * 2 + 1] = digits[buf[i] & 15];
    }
    out[len * 2] = 0;
    return out;
}

/* bytes of a hex string; NULL when it is not hex. OPENSSL_free the result */
static unsigned char *hex_decode(const char *hex, long *len) {
    if (hex == NULL || *hex == 0) return NULL;
    return OPENSSL_hexstr2buf(hex, len);
}

static char *b64_encode(const unsigned char *buf, int len) {
    char *out = malloc(4 * ((len + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) out, buf, len);
    return out;
}

/* bytes of a Base64 string (no line breaks); NULL when it is not Base64. free the result */
static unsigned char *b64_decode(const char *b64, int *len) {
    int n = (int) strlen(b64);
    if (n == 0 || n % 4) return NULL;
    unsigned char *out = malloc(n / 4 * 3 + 1);
    int m = EVP_DecodeBlock(out, (const unsigned char *) b64, n);
    if (m < 0) { free(out); return NULL; }
    while (n > 0 && b64[--n] == '=') m--;
    *len = m;
    return out;
}

static jstring new_string(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* new_string of a malloc'd s, which it frees */
static jstring take(JNIEnv *env, char *s) {
    jstring r = new_string(env, s);
    free(s);
    return r;
}

static char *get_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *out = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return out;
}

static unsigned char *get_bytes(JNIEnv *env, jbyteArray a, int *len) {
    if (a == NULL) return NULL;
    *len = (*env)->GetArrayLength(env, a);
    unsigned char *out = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) out);
    return out;
}

/* the bytes a string stands for: hex decoded when it is hex, else its text */
static unsigned char *text_or_hex(const char *s, long *len) {
    if (s == NULL) { *len = 0; return (unsigned char *) OPENSSL_strdup(""); }
    unsigned char *b = hex_decode(s, len);
    if (b) return b;
    *len = (long) strlen(s);
    return (unsigned char *) OPENSSL_strdup(s);
}

struct store {
    char dir[1024];
    unsigned char key[32];
    int ready;
};

/* binds the store to ctx's files folder (the current Application when ctx is null) and to bind */
static int store_open(JNIEnv *env, struct store *st, jobject ctx, const char *bind) {
    if (ctx == NULL) {
        jclass at = (*env)->FindClass(env, "android/app/ActivityThread");
        jmethodID m = at ? (*env)->GetStaticMethodID(env, at, "currentApplication", "()Landroid/app/Application;") : NULL;
        ctx = m ? (*env)->CallStaticObjectMethod(env, at, m) : NULL;
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    if (ctx == NULL || bind == NULL) {
        set_err(1, "no context or binding value");
        return 0;
    }
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, ctx, m);
    jmethodID p = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;");
    char *path = get_string(env, (jstring) (*env)->CallObjectMethod(env, dir, p));
    snprintf(st->dir, sizeof st->dir, "%s", path);
    free(path);
    EVP_Digest(bind, strlen(bind), st->key, NULL, EVP_sha256(), NULL);
    st->ready = 1;
    return 1;
}

/* iv | AES-256-GCM(data) | tag under key; *outlen gets its length. free the result */
static unsigned char *seal(const unsigned char *key, const unsigned char *data, int len, int *outlen) {
    unsigned char *out = malloc(len + 44);
    int n = 0, f = 0, ok;
    RAND_bytes(out, 12);
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    ok = EVP_EncryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, out)
         && EVP_EncryptUpdate(c, out + 12, &n, data, len) && EVP_EncryptFinal_ex(c, out + 12 + n, &f)
         && EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_GET_TAG, 16, out + 12 + n + f);
    EVP_CIPHER_CTX_free(c);
    if (!ok) { free(out); set_err(7, "cipher failed"); return NULL; }
    *outlen = 12 + n + f + 16;
    return out;
}

/* writes data sealed into dir/name; 0 or an error code */
static int store_write(struct store *st, const char *name, const unsigned char *data, int len) {
    if (!st->ready) { set_err(1, "storage not initialised"); return 1; }
    char path[1100];
    snprintf(path, sizeof path, "%s/%s", st->dir, name);
    int n, ok = 0;
    unsigned char *sealed = seal(st->key, data, len, &n);
    FILE *out = sealed ? fopen(path, "wb") : NULL;
    if (out) {
        ok = fwrite(sealed, 1, n, out) == (size_t) n;
        ok = fclose(out) == 0 && ok;
    }
    free(sealed);
    if (!ok) { set_err(2, "cannot write the storage"); return 2; }
    return 0;
}

/* the opened content of dir/name, NUL-terminated ("" when there is no file); NULL on error */
static char *store_read(struct store *st, const char *name) {
    if (!st->ready) { set_err(1, "storage not initialised"); return NULL; }
    char path[1100];
    snprintf(path, sizeof path, "%s/%s", st->dir, name);
    FILE *in = fopen(path, "rb");
    if (in == NULL) return strdup("");
    fseek(in, 0, SEEK_END);
    long size = ftell(in);
    fseek(in, 0, SEEK_SET);
    unsigned char *buf = malloc(size > 0 ? size : 1);
    size_t got = fread(buf, 1, size, in);
    fclose(in);
    char *out = malloc(size > 0 ? size : 1);
    int n = 0, f = 0, ok = size >= 28 && got == (size_t) size;
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    ok = ok && EVP_DecryptInit_ex(c, EVP_aes_256_gcm(), NULL, st->key, buf)
         && EVP_DecryptUpdate(c, (unsigned char *) out, &n, buf + 12, (int) size - 28)
         && EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_SET_TAG, 16, buf + size - 16)
         && EVP_DecryptFinal_ex(c, (unsigned char *) out + n, &f) > 0;
    EVP_CIPHER_CTX_free(c);
    free(buf);
    if (!ok) { free(out); set_err(3, "the storage cannot be opened on this install"); return NULL; }
    out[n + f] = 0;
    return out;
}

/* KEYS_FILE, the name of the key file, is defined by each library before it includes this */

/* the key of alias into out (up to 64 bytes); its length, or -1 when there is none */
static int key_get(struct store *st, const char *alias, unsigned char *out) {
    char *text = alias ? store_read(st, KEYS_FILE) : NULL;
    int found = -1;
    char *save;
    for (char *line = text ? strtok_r(text, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save)) {
        char *sp = strchr(line, ' ');
        long len;
        if (sp && (size_t) (sp - line) == strlen(alias) && strncmp(line, alias, sp - line) == 0) {
            unsigned char *k = hex_decode(sp + 1, &len);
            if (k && len <= 64) { memcpy(out, k, len); found = (int) len; }
            OPENSSL_free(k);
            break;
        }
    }
    free(text);
    if (found < 0 && err_code == 0) set_err(4, "no key of that alias");
    return found;
}

/* the lines of the key file without alias's; *count gets how many remain. NULL on error */
static char *keys_without(struct store *st, const char *alias, int *count) {
    char *text = store_read(st, KEYS_FILE);
    if (text == NULL) return NULL;
    char *out = calloc(strlen(text) + 1, 1);
    *count = 0;
    char *save;
    for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *sp = strchr(line, ' ');
        if (sp && alias && (size_t) (sp - line) == strlen(alias) && strncmp(line, alias, sp - line) == 0) continue;
        strcat(out, line);
        strcat(out, "\n");
        (*count)++;
    }
    free(text);
    return out;
}

/* 0 when made, 16 when alias already has a key, else an error code */
static int key_generate(struct store *st, const char *alias, int size) {
    unsigned char k[64];
    if (alias == NULL || *alias == 0 || strchr(alias, ' ') || strchr(alias, '\n')) { set_err(5, "bad key alias"); return 5; }
    if (key_get(st, alias, k) >= 0) return 16;
    if (err_code != 4) return err_code;
    clear_err();
    int count;
    char *rest = keys_without(st, alias, &count);
    RAND_bytes(k, size);
    char *hex = hex_encode(k, size);
    char *text = malloc(strlen(rest) + strlen(alias) + strlen(hex) + 3);
    sprintf(text, "%s%s %s\n", rest, alias, hex);
    int r = store_write(st, KEYS_FILE, (unsigned char *) text, (int) strlen(text));
    free(rest); free(hex); free(text);
    return r;
}

static void key_remove(struct store *st, const char *alias) {
    int count;
    char *rest = keys_without(st, alias, &count);
    if (rest) store_write(st, KEYS_FILE, (unsigned char *) rest, (int) strlen(rest));
    free(rest);
}

/* the aliases as a Java String[] */
static jobjectArray key_aliases(JNIEnv *env, struct store *st) {
    int count = 0;
    char *text = keys_without(st, NULL, &count);
    if (text == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    int i = 0;
    char *save;
    for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *sp = strchr(line, ' ');
        if (sp) *sp = 0;
        (*env)->SetObjectArrayElement(env, arr, i++, (*env)->NewStringUTF(env, line));
    }
    free(text);
    return arr;
}

/* AES-CBC (PKCS#7) with a 16, 24 or 32 byte key and a 16 byte IV (zeros when iv is NULL); -1 on error */
static int aes_cbc(const unsigned char *key, long klen, const unsigned char *iv, const unsigned char *in, int len,
                   unsigned char *out, int enc) {
    const EVP_CIPHER *ciph = klen == 16 ? EVP_aes_128_cbc() : klen == 24 ? EVP_aes_192_cbc() : klen == 32 ? EVP_aes_256_cbc() : NULL;
    unsigned char zero[16] = {0};
    int n = 0, f = 0, ok;
    if (ciph == NULL) { set_err(6, "bad cipher key length"); return -1; }
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    ok = EVP_CipherInit_ex(c, ciph, NULL, key, iv ? iv : zero, enc)
         && EVP_CipherUpdate(c, out, &n, in, len) && EVP_CipherFinal_ex(c, out + n, &f);
    EVP_CIPHER_CTX_free(c);
    if (!ok) { set_err(7, "cipher failed"); return -1; }
    return n + f;
}
