/* Stand-in for AppSecret's JNI library (libapp_secret), which is not in the sources: the app id and key are read from the settings "shortvideo.app.id" and "shortvideo.app.key" (as DebugFlags reads a setting); unset, they are empty. */
#include <jni.h>

static jstring setting(JNIEnv *env, const char *name)
{
    jclass flags = (*env)->FindClass(env, "cn/sybedor/android/utils/DebugFlags");
    if (flags == NULL) {
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, flags, "getString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, flags, get, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_shortvideo_common_http_AppSecret_nativeGetAppId(JNIEnv *env, jclass type, jobject context)
{
    (void) type; (void) context;
    return setting(env, "shortvideo.app.id");
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_shortvideo_common_http_AppSecret_nativeGetSecretKey(JNIEnv *env, jclass type, jobject context)
{
    (void) type; (void) context;
    return setting(env, "shortvideo.app.key");
}
