/*
 * Stand-in (stubs/native): shared by the nativeDecompress and nativeCompress libraries, which
 * replace the native half of filesystem.Filesystem. Reads the .gpx container: "BCFZ" (int32 LE
 * size of the BCFS image, then the bit-packed compressed image) or a plain "BCFS" image, and
 * finds a named file in the image's 4096-byte clusters.
 */
#ifndef BCFS_H
#define BCFS_H

#include <stdlib.h>
#include <string.h>

#define BCFS_CLUSTER 4096

static unsigned int bcfs_le32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

typedef struct {
    const unsigned char *data;
    size_t bits;
    size_t pos;
} bcfs_bits;

/* Most significant bit of each byte first. Returns -1 past the end. */
static long bcfs_read(bcfs_bits *b, int count, int reversed) {
    long value = 0;
    for (int i = 0; i < count; i++) {
        if (b->pos >= b->bits)
            return -1;
        long bit = (b->data[b->pos >> 3] >> (7 - (b->pos & 7))) & 1;
        b->pos++;
        value = reversed ? value | (bit << i) : (value << 1) | bit;
    }
    return value;
}

/*
 * BCFZ payload: chunks until the image is full. Bit 0: a literal chunk, 2-bit count (reversed)
 * then that many bytes. Bit 1: a back-reference, 4-bit word size, then offset and length in that
 * many bits (reversed); min(offset, length) bytes are copied from offset bytes back.
 */
static unsigned char *bcfs_decompress(const unsigned char *in, size_t inLen, size_t expected, size_t *outLen) {
    unsigned char *out = malloc(expected ? expected : 1);
    size_t len = 0;
    bcfs_bits b = {in, inLen * 8, 0};
    if (!out)
        return NULL;
    while (len < expected) {
        long flag = bcfs_read(&b, 1, 0);
        if (flag < 0)
            break;
        if (flag) {
            int wordSize = (int) bcfs_read(&b, 4, 0);
            long offset = bcfs_read(&b, wordSize, 1);
            long size = bcfs_read(&b, wordSize, 1);
            if (wordSize < 0 || offset < 0 || size < 0)
                break;
            if (offset == 0 || (size_t) offset > len) {
                free(out);
                return NULL;
            }
            long n = size < offset ? size : offset;
            if ((size_t) n > expected - len)
                n = (long) (expected - len);
            memcpy(out + len, out + len - offset, n);
            len += n;
        } else {
            long count = bcfs_read(&b, 2, 1);
            for (long i = 0; i < count && len < expected; i++) {
                long byte = bcfs_read(&b, 8, 0);
                if (byte < 0)
                    break;
                out[len++] = (unsigned char) byte;
            }
            if (count < 0)
                break;
        }
    }
    *outLen = len; /* a stream that ends early keeps what it gave */
    return out;
}

/*
 * Copies the file called name out of a BCFS image (the bytes after "BCFS"). Cluster 0 is the
 * allocation table; the others hold entries (int type: 1 directory, 2 file; name at +4; size at
 * +140; data cluster numbers from +148, ended by 0) or data. Clusters listed as data by an entry
 * are not read as entries.
 */
static unsigned char *bcfs_find(const unsigned char *image, size_t len, const char *name, size_t *outLen) {
    size_t clusters = len / BCFS_CLUSTER;
    unsigned char *isData = calloc(clusters ? clusters : 1, 1);
    unsigned char *result = NULL;
    if (!isData)
        return NULL;
    for (size_t c = 1; c < clusters && !result; c++) {
        const unsigned char *entry = image + c * BCFS_CLUSTER;
        unsigned int type = bcfs_le32(entry);
        if (isData[c] || (type != 1 && type != 2))
            continue;
        int match = type == 2 && strncmp((const char *) entry + 4, name, 127) == 0;
        size_t size = bcfs_le32(entry + 140);
        size_t copied = 0;
        if (match && !(result = malloc(size ? size : 1)))
            break;
        for (size_t k = 148; k + 4 <= BCFS_CLUSTER; k += 4) {
            size_t block = bcfs_le32(entry + k);
            if (block == 0 || block >= clusters)
                break;
            isData[block] = 1;
            if (match && copied < size) {
                size_t n = size - copied < BCFS_CLUSTER ? size - copied : BCFS_CLUSTER;
                memcpy(result + copied, image + block * BCFS_CLUSTER, n);
                copied += n;
            }
        }
        if (match && copied < size) { /* the entry points past the image */
            free(result);
            result = NULL;
            break;
        }
        *outLen = size;
    }
    free(isData);
    return result;
}

/* The named file of a .gpx ("BCFZ" or "BCFS"), or NULL. */
static unsigned char *bcfs_extract(const unsigned char *gpx, size_t len, const char *name, size_t *outLen) {
    if (len >= 8 && memcmp(gpx, "BCFZ", 4) == 0) {
        size_t imageLen = 0;
        unsigned char *image = bcfs_decompress(gpx + 8, len - 8, bcfs_le32(gpx + 4), &imageLen);
        unsigned char *result = NULL;
        if (image && imageLen >= 4 && memcmp(image, "BCFS", 4) == 0)
            result = bcfs_find(image + 4, imageLen - 4, name, outLen);
        free(image);
        return result;
    }
    if (len >= 4 && memcmp(gpx, "BCFS", 4) == 0)
        return bcfs_find(gpx + 4, len - 4, name, outLen);
    return NULL;
}

#endif
