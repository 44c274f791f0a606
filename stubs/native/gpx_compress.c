/*
 * Stand-in (stubs/native) for the native library "nativeCompress" that filesystem.Filesystem
 * loads: compress() packs a BCFS image into the bit stream that follows the "BCFZ" header
 * (see bcfs.h for the chunks), finding back-references with a hash chain.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#if __has_include("com_prilevio_guitarpro_filesystem_Filesystem.h")
#include "com_prilevio_guitarpro_filesystem_Filesystem.h"
#endif

#define WINDOW 32767 /* offsets and lengths fit a 15-bit word */
#define HASH_SIZE 65536
#define MAX_CHAIN 64

typedef struct {
    unsigned char *data;
    size_t cap;
    size_t bits;
} writer;

static int put(writer *w, unsigned long value, int count, int reversed) {
    for (int i = 0; i < count; i++) {
        int bit = reversed ? (value >> i) & 1 : (value >> (count - 1 - i)) & 1;
        if ((w->bits >> 3) >= w->cap) {
            size_t cap = w->cap * 2 + 64;
            unsigned char *data = realloc(w->data, cap);
            if (!data)
                return 0;
            memset(data + w->cap, 0, cap - w->cap);
            w->data = data;
            w->cap = cap;
        }
        if (bit)
            w->data[w->bits >> 3] |= (unsigned char) (0x80 >> (w->bits & 7));
        w->bits++;
    }
    return 1;
}

static int wordSize(unsigned long v) {
    int n = 0;
    while (v) {
        n++;
        v >>= 1;
    }
    return n;
}

static unsigned int hash4(const unsigned char *p) {
    return (((uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]) * 2654435761u) >> 16;
}

static int flush(writer *w, const unsigned char *lit, size_t n) {
    while (n > 0) {
        size_t k = n > 3 ? 3 : n;
        if (!put(w, 0, 1, 0) || !put(w, k, 2, 1))
            return 0;
        for (size_t i = 0; i < k; i++)
            if (!put(w, lit[i], 8, 0))
                return 0;
        lit += k;
        n -= k;
    }
    return 1;
}

static unsigned char *pack(const unsigned char *in, size_t len, size_t *outLen) {
    writer w = {NULL, 0, 0};
    int32_t *head = malloc(HASH_SIZE * sizeof(int32_t));
    int32_t *prev = malloc((len ? len : 1) * sizeof(int32_t));
    size_t pos = 0, literalStart = 0;
    int ok = head && prev;
    if (ok)
        memset(head, 0xFF, HASH_SIZE * sizeof(int32_t));
    while (ok && pos < len) {
        size_t bestLen = 0, bestOff = 0;
        if (pos + 4 <= len) {
            unsigned int h = hash4(in + pos);
            int chain = 0;
            for (int32_t cand = head[h]; cand >= 0 && pos - cand <= WINDOW && chain < MAX_CHAIN; cand = prev[cand], chain++) {
                size_t off = pos - cand, max = len - pos, n = 0;
                if (max > off) /* a copy never overlaps what it writes */
                    max = off;
                if (max > WINDOW)
                    max = WINDOW;
                while (n < max && in[cand + n] == in[pos + n])
                    n++;
                if (n > bestLen) {
                    bestLen = n;
                    bestOff = off;
                }
            }
        }
        int ws = wordSize(bestOff > bestLen ? bestOff : bestLen);
        /* worth it when the reference costs fewer bits than the bytes as literals */
        if (bestLen >= 4 && 5 + 2 * ws < (int) (bestLen * 8 + bestLen)) {
            ok = flush(&w, in + literalStart, pos - literalStart)
                 && put(&w, 1, 1, 0) && put(&w, ws, 4, 0) && put(&w, bestOff, ws, 1) && put(&w, bestLen, ws, 1);
            for (size_t end = pos + bestLen; pos < end; pos++) {
                if (pos + 4 <= len) {
                    unsigned int h = hash4(in + pos);
                    prev[pos] = head[h];
                    head[h] = (int32_t) pos;
                }
            }
            literalStart = pos;
        } else {
            if (pos + 4 <= len) {
                unsigned int h = hash4(in + pos);
                prev[pos] = head[h];
                head[h] = (int32_t) pos;
            }
            pos++;
        }
    }
    ok = ok && flush(&w, in + literalStart, pos - literalStart);
    free(head);
    free(prev);
    if (!ok) {
        free(w.data);
        return NULL;
    }
    *outLen = (w.bits + 7) >> 3;
    return w.data ? w.data : calloc(1, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_filesystem_Filesystem_compress(JNIEnv *env, jobject self, jbyteArray image) {
    if (image == NULL)
        return NULL;
    jsize len = (*env)->GetArrayLength(env, image);
    jbyte *data = (*env)->GetByteArrayElements(env, image, NULL);
    size_t packedLen = 0;
    unsigned char *packed = pack((const unsigned char *) data, (size_t) len, &packedLen);
    (*env)->ReleaseByteArrayElements(env, image, data, JNI_ABORT);
    if (packed == NULL)
        return NULL;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) packedLen);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) packedLen, (const jbyte *) packed);
    free(packed);
    return result;
}
