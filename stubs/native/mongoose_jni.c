/* Stand-in for the Mongoose web server's JNI library (libmongoose-jni): the server is not available here; startServer answers false, stopServer does nothing, getRunningOption answers null. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_getRunningOption(JNIEnv *env, jobject self, jstring key)
{
    (void) env; (void) self; (void) key;
    return NULL;
}

JNIEXPORT jboolean JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_startServer(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_stopServer(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}
