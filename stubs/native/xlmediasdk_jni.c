/* Plain stand-in for the xlmediasdk media engine's JNI library (libxlmediasdk_jni): nothing is decoded, rendered or encoded here; each call answers the plain "nothing" value. */
#include <jni.h>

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


/* com.cyvolio.xlmediasdk.media.xmformater.MediaFormater */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_setListener(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater__1setDataSource(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_init(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2, jint a3)
{
    (void) env; (void) self; (void) a0; (void) a1; (void) a2; (void) a3;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_MediaFormater_start(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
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
    (void) env; (void) self;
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


/* com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater */
JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_createSelf(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_loadVideo(JNIEnv *env, jobject self, jstring a0)
{
    (void) env; (void) self; (void) a0;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_capturePicture(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2)
{
    (void) env; (void) self; (void) a0; (void) a1; (void) a2;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_setObjectToFormater(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
}

JNIEXPORT void JNICALL
Java_com_cyvolio_xlmediasdk_media_xmformater_XMPicFormater_setCallBack(JNIEnv *env, jobject self, jobject a0)
{
    (void) env; (void) self; (void) a0;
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

