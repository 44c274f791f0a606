/*
 * Stand-in (stubs/native) for the native library "nativeSamplePlayer" that rse.SamplePlayer
 * loads: adds a 16-bit mono sample, resampled by linear interpolation at the given speed, into
 * the 16 kHz output buffer, with clipping, at the amplitude the Java side passes (it holds the
 * player's ampAdjust and hopoAmpAdjust). nativeMix also keeps the player's state in its fields: read
 * position, loop, let-ring cap (maxSampleCount output frames, -1 none), key release with a linear
 * fade over RELEASE_TIME_SAMPLES (FAST_RELEASE_SAMPLES after a fast release), and clears
 * playing when the fade or the sample ends.
 */
#include <jni.h>
#if __has_include("com_prilevio_guitarpro_rse_SamplePlayer.h")
#include "com_prilevio_guitarpro_rse_SamplePlayer.h"
#endif

#define MAX_BUFFER_SIZE 512 /* SamplePlayer.MAX_BUFFER_SIZE: frames per nativeMix call */

static jfieldID field(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, cls, name, sig);
}

static jshort clip(float v) {
    if (v > 32767.0f)
        return 32767;
    if (v < -32768.0f)
        return -32768;
    return (jshort) v;
}

/* Only taken while the key is held and the whole read stays before the loop start or the end. */
JNIEXPORT void JNICALL Java_com_prilevio_guitarpro_rse_SamplePlayer_fastNativeMix(JNIEnv *env, jobject self,
        jint sampleRate, jshortArray sample, jshortArray out, jboolean fastRelease, jfloat releasePos,
        jfloat amp, jint frames, jfloat pos, jfloat speed) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jsize sampleLen = (*env)->GetArrayLength(env, sample);
    jsize outLen = (*env)->GetArrayLength(env, out);
    jshort *in = (*env)->GetPrimitiveArrayCritical(env, sample, NULL);
    jshort *mix = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    float p = pos;
    for (jint i = 0; i < frames && i < outLen; i++, p += speed) {
        int i0 = (int) p;
        if (i0 < 0 || i0 >= sampleLen)
            break;
        float f = p - i0, s0 = in[i0], s1 = i0 + 1 < sampleLen ? in[i0 + 1] : 0;
        mix[i] = clip(mix[i] + (s0 + (s1 - s0) * f) * amp);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, out, mix, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, sample, in, JNI_ABORT);

    jfieldID maxID = field(env, cls, "maxSampleCount", "I");
    jint max = (*env)->GetIntField(env, self, maxID);
    if (max >= 0) { /* a let-ring note rings out once its cap is used up */
        max = max > frames ? max - frames : 0;
        (*env)->SetIntField(env, self, maxID, max);
        if (max == 0) {
            (*env)->SetBooleanField(env, self, field(env, cls, "keyPressed", "Z"), JNI_FALSE);
            (*env)->SetIntField(env, self, field(env, cls, "release", "I"), 0);
        }
    }
}

/* Mixes out[offset .. min(offset + 512, frames)) from the player's own position and state. */
JNIEXPORT void JNICALL Java_com_prilevio_guitarpro_rse_SamplePlayer_nativeMix(JNIEnv *env, jobject self,
        jint sampleRate, jshortArray sample, jshortArray out, jint frames, jfloat amp, jint offset, jfloat speed) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID positionID = field(env, cls, "position", "F"), releaseID = field(env, cls, "release", "I");
    jfieldID playingID = field(env, cls, "playing", "Z"), keyID = field(env, cls, "keyPressed", "Z");
    jfieldID maxID = field(env, cls, "maxSampleCount", "I");
    float position = (*env)->GetFloatField(env, self, positionID);
    jint release = (*env)->GetIntField(env, self, releaseID);
    jboolean playing = (*env)->GetBooleanField(env, self, playingID);
    jboolean keyPressed = (*env)->GetBooleanField(env, self, keyID);
    jint max = (*env)->GetIntField(env, self, maxID);
    jboolean fastRelease = (*env)->GetBooleanField(env, self, field(env, cls, "fastRelease", "Z"));
    jboolean loop = (*env)->GetBooleanField(env, self, field(env, cls, "loop", "Z"));
    jint loopBegin = (*env)->GetIntField(env, self, field(env, cls, "loopBegin", "I"));
    jint loopEnd = (*env)->GetIntField(env, self, field(env, cls, "loopEnd", "I"));
    jint count = (*env)->GetIntField(env, self, field(env, cls, "sampleFrameCount", "I"));
    jint releaseTime = (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "RELEASE_TIME_SAMPLES", "I"));
    jint fastReleaseTime = (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "FAST_RELEASE_SAMPLES", "I"));
    jsize sampleLen = (*env)->GetArrayLength(env, sample);
    jsize outLen = (*env)->GetArrayLength(env, out);
    if (count <= 0 || count > sampleLen)
        count = sampleLen;
    /* the smpl loop end is the loop's last frame */
    int looping = loop && loopBegin >= 0 && loopEnd > loopBegin && loopEnd < count;
    float loopLength = (float) (loopEnd + 1 - loopBegin);
    jint end = frames < offset + MAX_BUFFER_SIZE ? frames : offset + MAX_BUFFER_SIZE;
    if (end > outLen)
        end = outLen;

    jshort *in = (*env)->GetPrimitiveArrayCritical(env, sample, NULL);
    jshort *mix = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    for (jint i = offset; i < end && playing; i++) {
        if (keyPressed && max >= 0) {
            if (max == 0) {
                keyPressed = JNI_FALSE;
                release = 0;
            } else {
                max--;
            }
        }
        float envelope = 1.0f;
        if (!keyPressed) {
            jint fade = fastRelease ? fastReleaseTime : releaseTime;
            if (release >= fade) {
                playing = JNI_FALSE;
                break;
            }
            envelope = 1.0f - (float) release / (float) fade;
            release++;
        }
        if (looping)
            while (position >= loopEnd + 1)
                position -= loopLength;
        int i0 = (int) position;
        if (position < 0 || i0 >= count) {
            playing = JNI_FALSE;
            break;
        }
        int next = i0 + 1;
        if (looping && next > loopEnd)
            next = loopBegin;
        float f = position - i0, s0 = in[i0], s1 = next < count ? in[next] : 0;
        mix[i] = clip(mix[i] + (s0 + (s1 - s0) * f) * amp * envelope);
        position += speed;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, out, mix, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, sample, in, JNI_ABORT);

    (*env)->SetFloatField(env, self, positionID, position);
    (*env)->SetIntField(env, self, releaseID, release);
    (*env)->SetBooleanField(env, self, playingID, playing);
    (*env)->SetBooleanField(env, self, keyID, keyPressed);
    (*env)->SetIntField(env, self, maxID, max);
}
