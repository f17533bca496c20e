/*
 * Stand-in for the app's native library native-lib (no source in the repository), built for this
 * machine by build/android-res.sh and loaded by GodApp's System.loadLibrary("native-lib").
 * It gives GodApp.getShareAppKey() / getShareSecretKey() the share keys from the Java system
 * properties jalnonor.share.appKey / jalnonor.share.secretKey, the setting that the share
 * stand-in server (stubs/standin) reads too.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring def = (*env)->NewStringUTF(env, fallback);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, def);
}

JNIEXPORT jstring JNICALL
Java_com_evrarel_jalnonor_GodApp_getShareAppKey(JNIEnv *env, jobject thiz) {
    return property(env, "jalnonor.share.appKey", "standin-app-key");
}

JNIEXPORT jstring JNICALL
Java_com_evrarel_jalnonor_GodApp_getShareSecretKey(JNIEnv *env, jobject thiz) {
    return property(env, "jalnonor.share.secretKey", "standin-secret-key");
}
