/*
 * Stand-in for the app's native-lib, whose source is not part of this project. It holds no
 * signing key, so verifySignature always refuses. getM3uUrl returns the setting IPTV_M3U_URL,
 * or null when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_torrovo_iptv_SecurityHelper_getM3uUrl(JNIEnv *env, jclass cls) {
    const char *url = getenv("IPTV_M3U_URL");
    return url ? (*env)->NewStringUTF(env, url) : NULL;
}

JNIEXPORT void JNICALL Java_com_torrovo_iptv_SecurityHelper_verifySignature(JNIEnv *env, jclass cls, jobject context) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/SecurityException"),
            "APK signature not verified: this native-lib stand-in has no key");
}
