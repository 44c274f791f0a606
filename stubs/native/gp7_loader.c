/*
 * Stand-in (stubs/native) for the native library "NativeGP7Loader" that importers.gp7.GP7Loader
 * and exporters.GPXExporter load. A .gp file is a zip container; its score (GPIF XML) is
 * Content/score.gpif, its part configuration Content/PartConfiguration and its meta file
 * meta.json. The zip is read through its central directory (stored or deflated entries, with
 * zlib). The stand-in's own lock: a score entry that starts with "LOCK" and the lock type's digit
 * ('1', '2' or '3', core.AnnotationLockType) is locked; after the marker comes the score, plain
 * for types 1 and 2, XOR-ed with the password's bytes (repeated) for type 3. The right password
 * gives plain GPIF back; a wrong one gives none. Any other score that is not plain GPIF is taken as
 * locked with a password it can't open (lock type 3). saveToZip writes a zip holding the score.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>
#if __has_include("com_prilevio_guitarpro_importers_gp7_GP7Loader.h")
#include "com_prilevio_guitarpro_importers_gp7_GP7Loader.h"
#endif
#if __has_include("com_prilevio_guitarpro_exporters_GPXExporter.h")
#include "com_prilevio_guitarpro_exporters_GPXExporter.h"
#endif

#define SCORE "Content/score.gpif"
#define PART_CONFIGURATION "Content/PartConfiguration"
#define LOCK_PASSWORD 3 /* core.AnnotationLockType */

static unsigned int le16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned int le32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24); }

/* Finds the end-of-central-directory record; returns its offset or -1. */
static long endRecord(const unsigned char *zip, size_t len) {
    if (len < 22)
        return -1;
    size_t stop = len > 22 + 65535 ? len - 22 - 65535 : 0;
    for (size_t i = len - 22 + 1; i-- > stop;)
        if (le32(zip + i) == 0x06054b50)
            return (long) i;
    return -1;
}

/* The entry called name, uncompressed, or NULL (absent, or not a zip). found tells the two apart. */
static unsigned char *zipEntry(const unsigned char *zip, size_t len, const char *name, size_t *outLen, int *found) {
    long end = endRecord(zip, len);
    *found = 0;
    if (end < 0)
        return NULL;
    size_t entries = le16(zip + end + 10), at = le32(zip + end + 16), nameLen = strlen(name);
    for (size_t e = 0; e < entries; e++) {
        if (at + 46 > len || le32(zip + at) != 0x02014b50)
            return NULL;
        unsigned int method = le16(zip + at + 10), n = le16(zip + at + 28);
        size_t packed = le32(zip + at + 20), size = le32(zip + at + 24), local = le32(zip + at + 42);
        if (n == nameLen && at + 46 + n <= len && memcmp(zip + at + 46, name, n) == 0) {
            if (local + 30 > len || le32(zip + local) != 0x04034b50)
                return NULL;
            size_t data = local + 30 + le16(zip + local + 26) + le16(zip + local + 28);
            if (data > len || packed > len - data)
                return NULL;
            unsigned char *out = malloc(size ? size : 1);
            if (out == NULL)
                return NULL;
            if (method == 0 && packed == size) {
                memcpy(out, zip + data, size);
            } else if (method == 8) {
                z_stream z;
                memset(&z, 0, sizeof z);
                z.next_in = (Bytef *) (zip + data);
                z.avail_in = (uInt) packed;
                z.next_out = out;
                z.avail_out = (uInt) size;
                int ok = inflateInit2(&z, -MAX_WBITS) == Z_OK;
                ok = ok && inflate(&z, Z_FINISH) == Z_STREAM_END && z.total_out == size;
                inflateEnd(&z);
                if (!ok) {
                    free(out);
                    return NULL;
                }
            } else {
                free(out);
                return NULL;
            }
            *found = 1;
            *outLen = size;
            return out;
        }
        at += 46 + n + le16(zip + at + 30) + le16(zip + at + 32);
    }
    return NULL;
}

/* Plain GPIF: XML text whose root is GPIF (after an optional BOM, declaration and spaces). */
static int isPlainGPIF(const unsigned char *p, size_t len) {
    size_t i = 0;
    if (len >= 3 && p[0] == 0xEF && p[1] == 0xBB && p[2] == 0xBF)
        i = 3;
    while (i < len) {
        while (i < len && (p[i] == ' ' || p[i] == '\t' || p[i] == '\r' || p[i] == '\n'))
            i++;
        if (i + 2 <= len && p[i] == '<' && (p[i + 1] == '?' || p[i + 1] == '!')) {
            while (i < len && p[i] != '>')
                i++;
            i++;
            continue;
        }
        return i + 5 <= len && memcmp(p + i, "<GPIF", 5) == 0;
    }
    return 0;
}

/* The lock type of a score entry that starts with the stand-in's marker, or 0. */
static int markedLock(const unsigned char *p, size_t len) {
    return len >= 5 && memcmp(p, "LOCK", 4) == 0 && p[4] >= '1' && p[4] <= '3' ? p[4] - '0' : 0;
}

/* Drops the marker from a score entry; returns the lock type it carried (0 for none). */
static int unmark(unsigned char *score, size_t *len) {
    int lock = markedLock(score, *len);
    if (lock) {
        *len -= 5;
        memmove(score, score + 5, *len);
    }
    return lock;
}

static unsigned char *entryOf(JNIEnv *env, jbyteArray file, const char *name, size_t *len, int *found) {
    *found = 0;
    if (file == NULL)
        return NULL;
    jsize size = (*env)->GetArrayLength(env, file);
    jbyte *bytes = (*env)->GetByteArrayElements(env, file, NULL);
    unsigned char *entry = zipEntry((const unsigned char *) bytes, (size_t) size, name, len, found);
    (*env)->ReleaseByteArrayElements(env, file, bytes, JNI_ABORT);
    return entry;
}

static jbyteArray toJava(JNIEnv *env, unsigned char *data, size_t len) {
    if (data == NULL)
        return NULL;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) len);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) len, (const jbyte *) data);
    free(data);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_canImportData(JNIEnv *env, jobject self, jbyteArray file) {
    size_t len = 0;
    int found;
    free(entryOf(env, file, SCORE, &len, &found));
    return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_isDataLocked(JNIEnv *env, jobject self, jbyteArray file) {
    size_t len = 0;
    int found;
    unsigned char *score = entryOf(env, file, SCORE, &len, &found);
    jint lock = found ? markedLock(score, len) : 0;
    if (found && lock == 0 && !isPlainGPIF(score, len))
        lock = LOCK_PASSWORD;
    free(score);
    return lock;
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_loadMetaFile(JNIEnv *env, jobject self, jbyteArray file) {
    size_t len = 0;
    int found;
    unsigned char *meta = entryOf(env, file, "meta.json", &len, &found);
    if (!found)
        meta = entryOf(env, file, "Content/meta.json", &len, &found);
    return toJava(env, meta, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_extractZip(JNIEnv *env, jobject self, jbyteArray file) {
    size_t len = 0;
    int found;
    unsigned char *score = entryOf(env, file, SCORE, &len, &found);
    unmark(score, &len);
    return toJava(env, score, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_loadPartConfiguration(JNIEnv *env, jobject self, jbyteArray file) {
    size_t len = 0;
    int found;
    unsigned char *parts = entryOf(env, file, PART_CONFIGURATION, &len, &found);
    return toJava(env, parts, len);
}

/* A score of lock type 3 opened with the password, or NULL when what it gives is no plain GPIF. */
JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_importers_gp7_GP7Loader_loadLockedData(JNIEnv *env, jobject self, jbyteArray file, jstring password) {
    size_t len = 0;
    int found;
    unsigned char *score = entryOf(env, file, SCORE, &len, &found);
    if (password != NULL && unmark(score, &len) == LOCK_PASSWORD) {
        const char *key = (*env)->GetStringUTFChars(env, password, NULL);
        size_t keyLen = strlen(key);
        for (size_t i = 0; keyLen > 0 && i < len; i++)
            score[i] ^= (unsigned char) key[i % keyLen];
        (*env)->ReleaseStringUTFChars(env, password, key);
        if (isPlainGPIF(score, len))
            return toJava(env, score, len);
    }
    free(score);
    return NULL;
}

static void put16(FILE *f, unsigned int v) { fputc(v & 255, f); fputc((v >> 8) & 255, f); }
static void put32(FILE *f, unsigned int v) { put16(f, v & 0xFFFF); put16(f, v >> 16); }

/* A zip of one deflated entry, Content/score.gpif, at path. */
static int writeZip(const char *path, const unsigned char *gpif, size_t len) {
    uLong bound = compressBound((uLong) len) + 16;
    unsigned char *packed = malloc(bound);
    z_stream z;
    memset(&z, 0, sizeof z);
    if (packed == NULL || deflateInit2(&z, Z_BEST_COMPRESSION, Z_DEFLATED, -MAX_WBITS, 8, Z_DEFAULT_STRATEGY) != Z_OK) {
        free(packed);
        return 0;
    }
    z.next_in = (Bytef *) gpif;
    z.avail_in = (uInt) len;
    z.next_out = packed;
    z.avail_out = (uInt) bound;
    int ok = deflate(&z, Z_FINISH) == Z_STREAM_END;
    size_t packedLen = z.total_out;
    deflateEnd(&z);
    FILE *f = ok ? fopen(path, "wb") : NULL;
    if (f == NULL) {
        free(packed);
        return 0;
    }
    unsigned int crc = (unsigned int) crc32(crc32(0L, Z_NULL, 0), gpif, (uInt) len);
    size_t nameLen = strlen(SCORE);
    put32(f, 0x04034b50); put16(f, 20); put16(f, 0); put16(f, 8); put16(f, 0); put16(f, 0x21);
    put32(f, crc); put32(f, (unsigned int) packedLen); put32(f, (unsigned int) len);
    put16(f, (unsigned int) nameLen); put16(f, 0);
    fwrite(SCORE, 1, nameLen, f);
    fwrite(packed, 1, packedLen, f);
    long central = ftell(f);
    put32(f, 0x02014b50); put16(f, 20); put16(f, 20); put16(f, 0); put16(f, 8); put16(f, 0); put16(f, 0x21);
    put32(f, crc); put32(f, (unsigned int) packedLen); put32(f, (unsigned int) len);
    put16(f, (unsigned int) nameLen); put16(f, 0); put16(f, 0); put16(f, 0); put16(f, 0);
    put32(f, 0); put32(f, 0);
    fwrite(SCORE, 1, nameLen, f);
    long centralEnd = ftell(f);
    put32(f, 0x06054b50); put16(f, 0); put16(f, 0); put16(f, 1); put16(f, 1);
    put32(f, (unsigned int) (centralEnd - central)); put32(f, (unsigned int) central); put16(f, 0);
    free(packed);
    ok = !ferror(f);
    return fclose(f) == 0 && ok;
}

JNIEXPORT jboolean JNICALL Java_com_prilevio_guitarpro_exporters_GPXExporter_saveToZip(JNIEnv *env, jobject self, jstring path, jbyteArray content) {
    if (path == NULL || content == NULL)
        return JNI_FALSE;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    jsize len = (*env)->GetArrayLength(env, content);
    jbyte *bytes = (*env)->GetByteArrayElements(env, content, NULL);
    int ok = writeZip(file, (const unsigned char *) bytes, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, content, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return ok ? JNI_TRUE : JNI_FALSE;
}
