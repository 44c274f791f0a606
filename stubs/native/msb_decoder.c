/*
 * Stand-in (stubs/native) for the native library "NativeMsbDecoder" that mysongbook.MySongBook
 * loads, for use with the plain stand-in of the online store: decipherData hands the data on
 * unchanged, generateDHPublicKey makes a fresh random key (hex text) and keeps it until
 * releaseDHInstance drops it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/random.h>
#if __has_include("com_prilevio_guitarpro_mysongbook_MySongBook.h")
#include "com_prilevio_guitarpro_mysongbook_MySongBook.h"
#endif

#define KEY_BYTES 32

static char publicKey[KEY_BYTES * 2 + 1];

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_mysongbook_MySongBook_decipherData(JNIEnv *env, jclass cls, jbyteArray data) {
    if (data == NULL)
        return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyteArray copy = (*env)->NewByteArray(env, len);
    if (copy == NULL)
        return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, copy, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return copy;
}

JNIEXPORT jstring JNICALL Java_com_prilevio_guitarpro_mysongbook_MySongBook_generateDHPublicKey(JNIEnv *env, jclass cls) {
    unsigned char key[KEY_BYTES];
    if (getrandom(key, sizeof key, 0) != (ssize_t) sizeof key)
        return NULL;
    for (int i = 0; i < KEY_BYTES; i++)
        sprintf(publicKey + 2 * i, "%02x", key[i]);
    return (*env)->NewStringUTF(env, publicKey);
}

JNIEXPORT void JNICALL Java_com_prilevio_guitarpro_mysongbook_MySongBook_releaseDHInstance(JNIEnv *env, jclass cls) {
    memset(publicKey, 0, sizeof publicKey);
}
