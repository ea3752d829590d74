/* Plain stand-in for the xlmediasdk media engine's JNI library (libxlmediasdk_jni): nothing is decoded, rendered or encoded here. An export (MediaFormater) passes the source clip's bytes through to its output file unchanged, reporting progress then its end; a frame capture (XMPicFormater) answers a placeholder picture of one colour; every other call answers the plain "nothing" value. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

/* com.cyvolio.xlmediasdk.media.common.MediaTrack */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_common_MediaTrack_createSelf(JNIEnv *env, jobject self, jstring a0, jint a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_common_MediaTrack_setDuration(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_common_MediaTrack_setFileStartTime(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_common_MediaTrack_setStartTime(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
}


/* com.cyvolio.xlmediasdk.media.manager.ResourcesManager */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_manager_ResourcesManager_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_manager_ResourcesManager_start(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_manager_ResourcesManager_stop(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_manager_ResourcesManager_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_manager_ResourcesManager_native_1playListAddTrack(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}


/* com.cyvolio.xlmediasdk.media.player.Scheduler */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_setResourcesManager(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_setEnableSave(JNIEnv *env, jobject self, jboolean a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_setSavePath(JNIEnv *env, jobject self, jstring a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_setCoreCallBack(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_setCurrentPlayerImpl(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_start(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_prepareAsync(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_stop(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_pause(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_resume(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_render(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_seekTo(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_getCurrentPosition(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_getDuration(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_nativeDoCreate(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_nativeDoDestroy(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_nativeDoAudio(JNIEnv *env, jobject self, jbyteArray a0, jintArray a1, jint a2, jlongArray a3)
{
    (void) env; (void) self; (void) a0; (void) a1; (void) a2; (void) a3;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_player_Scheduler_nativeDoDraw(JNIEnv *env, jobject self, jintArray a0, jlongArray a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
    return JNI_FALSE;
}


/* com.cyvolio.xlmediasdk.media.xmformater.MediaFormater: an export "renders" by passing the source
   clip's bytes through to the target file, on a thread of its own, reporting its progress in tenths,
   then its end. Its state hangs on the object's mPtr and stays until the process ends. */
struct formater {
    jobject listener;
    char source[4096];
    char target[4096];
    volatile int cancelled;
};

static JavaVM *vm;
static pthread_mutex_t listeners = PTHREAD_MUTEX_INITIALIZER;

static void *state(JNIEnv *env, jobject self)
{
    jfieldID ptr = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mPtr", "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, self, ptr);
}

static void create(JNIEnv *env, jobject self, size_t size)
{
    jfieldID ptr = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mPtr", "J");
    (*env)->SetLongField(env, self, ptr, (jlong) (intptr_t) calloc(1, size));
}

/* Replaces the global reference at *AT (a listener or callback) by OBJECT. */
static void keep(JNIEnv *env, jobject *at, jobject object)
{
    pthread_mutex_lock(&listeners);
    if (*at) {
        (*env)->DeleteGlobalRef(env, *at);
    }
    *at = object ? (*env)->NewGlobalRef(env, object) : NULL;
    pthread_mutex_unlock(&listeners);
}

static void tell(JNIEnv *env, struct formater *f, const char *method, const char *signature, jint value)
{
    pthread_mutex_lock(&listeners);
    jobject listener = f->listener ? (*env)->NewLocalRef(env, f->listener) : NULL;
    pthread_mutex_unlock(&listeners);
    if (listener) {
        (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), method, signature), value);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        (*env)->DeleteLocalRef(env, listener);
    }
}

static void *export_clip(void *arg)
{
    struct formater *f = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    tell(env, f, "onPreparing", "()V", 0);
    FILE *in = fopen(f->source, "rb"), *out = in ? fopen(f->target, "wb") : NULL;
    long size = 0, done = 0;
    if (out) {
        fseek(in, 0, SEEK_END);
        size = ftell(in);
        rewind(in);
    }
    char buffer[65536];
    for (int tenth = 1; out && tenth <= 10 && !f->cancelled; tenth++) {
        for (size_t n = 1; n > 0 && done < size * tenth / 10; done += n) {
            n = fread(buffer, 1, size * tenth / 10 - done < (long) sizeof buffer ? (size_t) (size * tenth / 10 - done) : sizeof buffer, in);
            fwrite(buffer, 1, n, out);
        }
        usleep(30000);
        tell(env, f, "onProgressUpdated", "(I)V", tenth * 10);
    }
    int finished = out && !f->cancelled && done == size;
    if (out) {
        fclose(out);
    }
    if (in) {
        fclose(in);
    }
    tell(env, f, finished ? "onFinish" : "onCancel", "()V", 0);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_setListener(JNIEnv *env, jobject self, jobject a0)
{
    keep(env, &((struct formater *) state(env, self))->listener, a0);
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_createSelf(JNIEnv *env, jobject self)
{
    create(env, self, sizeof(struct formater));
}

/* The source: the composed media's first video (data type 1). */
JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater__1setDataSource(JNIEnv *env, jobject self, jobject a0)
{
    struct formater *f = (struct formater *) state(env, self);
    jclass media = (*env)->GetObjectClass(env, a0);
    jint count = (*env)->CallIntMethod(env, a0, (*env)->GetMethodID(env, media, "getMediaObjectNum", "()I"));
    for (jint i = 0; i < count; i++) {
        jobject part = (*env)->CallObjectMethod(env, a0, (*env)->GetMethodID(env, media, "getMediaObject",
                "(I)Lcom/cyvolio/xlmediasdk/media/xmobject/MediaObject;"), i);
        jclass kind = (*env)->GetObjectClass(env, part);
        jstring path = (*env)->CallObjectMethod(env, part, (*env)->GetMethodID(env, kind, "getPath", "()Ljava/lang/String;"));
        if ((*env)->CallIntMethod(env, part, (*env)->GetMethodID(env, kind, "getDataType", "()I")) == 1 && path) {
            const char *text = (*env)->GetStringUTFChars(env, path, NULL);
            snprintf(f->source, sizeof f->source, "%s", text);
            (*env)->ReleaseStringUTFChars(env, path, text);
            return 0;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_init(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2, jint a3)
{
    (void) a1; (void) a2; (void) a3;
    struct formater *f = (struct formater *) state(env, self);
    const char *text = (*env)->GetStringUTFChars(env, a0, NULL);
    snprintf(f->target, sizeof f->target, "%s", text);
    (*env)->ReleaseStringUTFChars(env, a0, text);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_start(JNIEnv *env, jobject self)
{
    pthread_t thread;
    (*env)->GetJavaVM(env, &vm);
    return pthread_create(&thread, NULL, export_clip, state(env, self)) == 0 && pthread_detach(thread) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_finish(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_cancel(JNIEnv *env, jobject self)
{
    ((struct formater *) state(env, self))->cancelled = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_getCurrentPos(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_getTotalDuration(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_setAudioInput(JNIEnv *env, jobject self, jint a0, jint a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater__1setEGLContext(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_setFrameRate(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
}


/* com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater: a capture of a loaded video answers its
   callback at once, with its tag and a placeholder picture of one colour (the frame is not decoded). */
struct picformater {
    jobject callback;
    int loaded;
};

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_createSelf(JNIEnv *env, jobject self)
{
    create(env, self, sizeof(struct picformater));
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_loadVideo(JNIEnv *env, jobject self, jstring a0)
{
    const char *path = (*env)->GetStringUTFChars(env, a0, NULL);
    int loaded = access(path, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, a0, path);
    ((struct picformater *) state(env, self))->loaded = loaded;
    return loaded ? JNI_TRUE : JNI_FALSE;
}

/* A0 is the capture's tag; the callers give the frame's time in A1 and no size, so the picture is
   a 9:16 placeholder. */
JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_capturePicture(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2)
{
    (void) a1; (void) a2;
    struct picformater *p = (struct picformater *) state(env, self);
    if (!p->loaded || !p->callback) {
        return JNI_FALSE;
    }
    jclass bitmaps = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configs = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configs,
            (*env)->GetStaticFieldID(env, configs, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmaps, (*env)->GetStaticMethodID(env, bitmaps, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 90, 160, argb);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmaps, "eraseColor", "(I)V"), (jint) 0xff5a6e82);
    (*env)->CallVoidMethod(env, p->callback, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->callback),
            "onCapture", "(Ljava/lang/String;Landroid/graphics/Bitmap;)V"), a0, bitmap);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_setObjectToFormater(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_setCallBack(JNIEnv *env, jobject self, jobject a0)
{
    keep(env, &((struct picformater *) state(env, self))->callback, a0);
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}


/* com.cyvolio.xlmediasdk.media.xmgenerator.XMMediaRecorder */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmgenerator_XMMediaRecorder_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmgenerator_XMMediaRecorder_setDataSource(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmgenerator_XMMediaRecorder_getVideoTexture(JNIEnv *env, jobject self, jint a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmgenerator_XMMediaRecorder_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}


/* com.cyvolio.xlmediasdk.media.xmobject.ComposedMedia */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_ComposedMedia_native_1updateMediaObject(JNIEnv *env, jclass clazz, jlong a0, jboolean a1, jobject a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
}


/* com.cyvolio.xlmediasdk.media.xmobject.MediaObject */
JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1getDuration(JNIEnv *env, jobject self, jlong a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT jfloat JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1getHeight(JNIEnv *env, jobject self, jlong a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1setVolume(JNIEnv *env, jobject self, jlong a0, jfloat a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
}

JNIEXPORT jfloat JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1getWidth(JNIEnv *env, jobject self, jlong a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1addImage(JNIEnv *env, jobject self, jlong a0, jstring a1, jint a2)
{
    (void) env; (void) self; (void) a0; (void) a1; (void) a2;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_MediaObject_native_1addMedia(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
    return JNI_FALSE;
}


/* com.cyvolio.xlmediasdk.media.xmobject.XMNative */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1module_1init(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1module_1destroy(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1getVersion(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1createInstance(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1setLayout(JNIEnv *env, jobject self, jlong a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_XMNative_native_1setTimeMapper(JNIEnv *env, jobject self, jlong a0)
{
    (void) env; (void) self; (void) a0;
}


/* com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMDresser */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmdresser_XMDresser_native_1updateDresser(JNIEnv *env, jclass clazz, jlong a0, jboolean a1, jobject a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
}


/* com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMFilter */
JNIEXPORT jobjectArray JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmdresser_XMFilter_native_1getFilterAttrs(JNIEnv *env, jclass clazz, jlong a0)
{
    (void) env; (void) clazz; (void) a0;
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmdresser_XMFilter_native_1setFilterAttrValue(JNIEnv *env, jclass clazz, jlong a0, jobject a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmdresser_XMFilter_native_1getFilterName(JNIEnv *env, jclass clazz, jlong a0)
{
    (void) env; (void) clazz; (void) a0;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmdresser_XMFilter_native_1getFilterDesc(JNIEnv *env, jclass clazz, jlong a0)
{
    (void) env; (void) clazz; (void) a0;
    return (*env)->NewStringUTF(env, "");
}


/* com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffect */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmperformer_XMEffect_native_1setEffectEnable(JNIEnv *env, jclass clazz, jlong a0, jboolean a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmperformer_XMEffect_native_1setEffectRange(JNIEnv *env, jclass clazz, jlong a0, jint a1, jint a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
}

JNIEXPORT jstring JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmperformer_XMEffect_native_1getEffectName(JNIEnv *env, jclass clazz, jlong a0)
{
    (void) env; (void) clazz; (void) a0;
    return (*env)->NewStringUTF(env, "");
}


/* com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMPerformer */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmobject_xmperformer_XMPerformer_native_1updatePerformer(JNIEnv *env, jclass clazz, jlong a0, jboolean a1, jobject a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
}


/* com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer__1setDataSource(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_setStatusCallBack(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_prepareAsync(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_start(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_resume(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_pause(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_stop(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_seekTo(JNIEnv *env, jobject self, jint a0, jint a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_getDuration(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_getCurrentPosition(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_render(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return -1; /* nothing was rendered: the preview views read a non-zero answer as a failed render */
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_XMPlayer_getState(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}


/* com.cyvolio.xlmediasdk.media.xmplayer.save.XMWriter */
JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_save_XMWriter_nativeDoDraw(JNIEnv *env, jobject self, jintArray a0, jlongArray a1)
{
    (void) env; (void) self; (void) a0; (void) a1;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_save_XMWriter_nativeDoAudio(JNIEnv *env, jobject self, jobject a0, jintArray a1, jint a2, jlongArray a3)
{
    (void) env; (void) self; (void) a0; (void) a1; (void) a2; (void) a3;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_save_XMWriter_nativeDoCreate(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmplayer_save_XMWriter_nativeDoDestroy(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

