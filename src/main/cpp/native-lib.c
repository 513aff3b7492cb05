/*
 * native-lib: GOST 28147-89 encryption of the registration form (crypter/CryptoGost89).
 *
 * The cipher is GOST 28147-89 as the standard defines it: a 64-bit block, a 256-bit key read as
 * eight 32-bit little-endian words X0..X7, 32 rounds (keys X0..X7 three times forward, then
 * X7..X0), each round adding the key modulo 2^32, passing the eight 4-bit nibbles through the
 * substitution boxes and rotating left by 11. The boxes are the set that GOST R 34.12-2015 fixes
 * for this cipher (id-tc26-gost-28147-param-Z). Data are encrypted in the standard's gamming
 * with feedback mode (CFB): a random 64-bit synchro-message S, then each block of gamma is the
 * encryption of S (first) or of the previous ciphertext block, XORed onto the text; a short last
 * block uses as many gamma bytes as it has.
 *
 * nativeGostEncrypt(text, key): the UTF-8 text under the key's first 32 bytes (the session key is
 * 32 hex digits, 256 bits), returned as Base64 (no line breaks) of S followed by the ciphertext.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static const uint8_t SBOX[8][16] = {
    {12, 4, 6, 2, 10, 5, 11, 9, 14, 8, 13, 7, 0, 3, 15, 1},
    {6, 8, 2, 3, 9, 10, 5, 12, 1, 14, 4, 7, 11, 13, 0, 15},
    {11, 3, 5, 8, 2, 15, 10, 13, 14, 1, 7, 4, 12, 9, 6, 0},
    {12, 8, 2, 1, 13, 4, 15, 6, 7, 0, 10, 5, 3, 14, 9, 11},
    {7, 15, 5, 10, 8, 1, 6, 13, 0, 9, 3, 14, 11, 4, 2, 12},
    {5, 13, 15, 6, 9, 2, 12, 10, 11, 7, 8, 1, 4, 3, 14, 0},
    {8, 14, 2, 5, 6, 9, 1, 12, 15, 4, 11, 0, 13, 10, 3, 7},
    {1, 7, 14, 13, 0, 5, 8, 3, 4, 15, 10, 6, 9, 12, 11, 2},
};

static uint32_t gost_f(uint32_t n, uint32_t k) {
    uint32_t x = n + k, s = 0;
    for (int i = 0; i < 8; i++) {
        s |= (uint32_t)SBOX[i][(x >> (4 * i)) & 15] << (4 * i);
    }
    return (s << 11) | (s >> 21);
}

static uint32_t load32(const uint8_t *p) {
    return (uint32_t)p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24;
}

static void store32(uint8_t *p, uint32_t v) {
    p[0] = (uint8_t)v; p[1] = (uint8_t)(v >> 8); p[2] = (uint8_t)(v >> 16); p[3] = (uint8_t)(v >> 24);
}

/* The basic cycle 32-З on one block: in holds N1 (bytes 0..3) and N2 (bytes 4..7). */
static void gost_encrypt_block(const uint32_t key[8], const uint8_t in[8], uint8_t out[8]) {
    uint32_t n1 = load32(in), n2 = load32(in + 4);
    for (int i = 0; i < 32; i++) {
        uint32_t k = i < 24 ? key[i % 8] : key[7 - i % 8];
        uint32_t t = n2 ^ gost_f(n1, k);
        if (i < 31) {
            n2 = n1;
            n1 = t;
        } else {
            n2 = t;
        }
    }
    store32(out, n1);
    store32(out + 4, n2);
}

static void random_bytes(uint8_t *buf, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = f ? fread(buf, 1, n, f) : 0;
    if (f) fclose(f);
    if (got < n) {
        srand((unsigned)time(NULL));
        for (size_t i = got; i < n; i++) buf[i] = (uint8_t)rand();
    }
}

static char *base64(const uint8_t *data, size_t len) {
    static const char ABC[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc(4 * ((len + 2) / 3) + 1), *p = out;
    if (!out) return NULL;
    for (size_t i = 0; i < len; i += 3) {
        uint32_t v = (uint32_t)data[i] << 16;
        if (i + 1 < len) v |= (uint32_t)data[i + 1] << 8;
        if (i + 2 < len) v |= data[i + 2];
        *p++ = ABC[v >> 18 & 63];
        *p++ = ABC[v >> 12 & 63];
        *p++ = i + 1 < len ? ABC[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? ABC[v & 63] : '=';
    }
    *p = 0;
    return out;
}

JNIEXPORT jstring JNICALL
Java_ru_seltetia_android_pult_crypter_CryptoGost89_nativeGostEncrypt(JNIEnv *env, jobject thiz, jstring text, jstring key) {
    (void)thiz;
    const char *keyChars = (*env)->GetStringUTFChars(env, key, NULL);
    const char *textChars = (*env)->GetStringUTFChars(env, text, NULL);
    if (!keyChars || !textChars) return NULL;
    uint8_t keyBytes[32] = {0};
    size_t keyLen = strlen(keyChars);
    memcpy(keyBytes, keyChars, keyLen < 32 ? keyLen : 32);
    uint32_t subkeys[8];
    for (int i = 0; i < 8; i++) subkeys[i] = load32(keyBytes + 4 * i);

    size_t len = strlen(textChars);
    uint8_t *buf = malloc(8 + len);
    jstring result = NULL;
    if (buf) {
        uint8_t gamma[8];
        random_bytes(buf, 8);
        const uint8_t *feedback = buf;
        for (size_t i = 0; i < len; i += 8) {
            gost_encrypt_block(subkeys, feedback, gamma);
            size_t n = len - i < 8 ? len - i : 8;
            for (size_t j = 0; j < n; j++) buf[8 + i + j] = (uint8_t)textChars[i + j] ^ gamma[j];
            feedback = buf + 8 + i;
        }
        char *encoded = base64(buf, 8 + len);
        if (encoded) {
            result = (*env)->NewStringUTF(env, encoded);
            free(encoded);
        }
        free(buf);
    }
    (*env)->ReleaseStringUTFChars(env, text, textChars);
    (*env)->ReleaseStringUTFChars(env, key, keyChars);
    return result;
}
