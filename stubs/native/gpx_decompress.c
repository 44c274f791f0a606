/*
 * Stand-in (stubs/native) for the native library "nativeDecompress" that
 * filesystem.Filesystem loads: returns the score (score.gpif) or the part configuration
 * (PartConfiguration) held in a .gpx container, or null.
 */
#include <jni.h>
#include "bcfs.h"
#if __has_include("com_prilevio_guitarpro_filesystem_Filesystem.h")
#include "com_prilevio_guitarpro_filesystem_Filesystem.h"
#endif

static jbyteArray extract(JNIEnv *env, jbyteArray gpx, const char *name) {
    if (gpx == NULL)
        return NULL;
    jsize len = (*env)->GetArrayLength(env, gpx);
    jbyte *data = (*env)->GetByteArrayElements(env, gpx, NULL);
    size_t fileLen = 0;
    unsigned char *file = bcfs_extract((const unsigned char *) data, (size_t) len, name, &fileLen);
    (*env)->ReleaseByteArrayElements(env, gpx, data, JNI_ABORT);
    if (file == NULL)
        return NULL;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) fileLen);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) fileLen, (const jbyte *) file);
    free(file);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_filesystem_Filesystem_extractGPIFFromCFS(JNIEnv *env, jobject self, jbyteArray gpx) {
    return extract(env, gpx, "score.gpif");
}

JNIEXPORT jbyteArray JNICALL Java_com_prilevio_guitarpro_filesystem_Filesystem_extractPartConfigurationFromCFS(JNIEnv *env, jobject self, jbyteArray gpx) {
    return extract(env, gpx, "PartConfiguration");
}
