/* Stand-in for Fresco's native library (libimagepipeline), whose served build is for Android alone: only the calls Fresco makes of it here, in plain C memory: its memory chunks (NativeMemoryChunk) and the copy of a bitmap's pixels for a postprocessor (Bitmaps.nativeCopyBitmap, through the Bitmap's own pixel copies); the pictures are decoded by the platform's decoder. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ADDRESS(a) ((void *) (intptr_t) (a))

JNIEXPORT jlong JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env, jclass type, jint size)
{
    (void) type;
    void *memory = malloc((size_t) size);
    if (memory == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "could not allocate native memory");
        return 0;
    }
    return (jlong) (intptr_t) memory;
}

JNIEXPORT void JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass type, jlong address)
{
    (void) env; (void) type;
    free(ADDRESS(address));
}

JNIEXPORT void JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env, jclass type, jlong address, jbyteArray array, jint offset, jint count)
{
    (void) type;
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) ADDRESS(address));
}

JNIEXPORT void JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env, jclass type, jlong address, jbyteArray array, jint offset, jint count)
{
    (void) type;
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) ADDRESS(address));
}

JNIEXPORT void JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass type, jlong destination, jlong source, jint count)
{
    (void) env; (void) type;
    memcpy(ADDRESS(destination), ADDRESS(source), (size_t) count);
}

JNIEXPORT jbyte JNICALL
Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env, jclass type, jlong address)
{
    (void) env; (void) type;
    return *(jbyte *) ADDRESS(address);
}

/* Fresco copies only between bitmaps of one size and config, so both hold rows of one stride. */
JNIEXPORT void JNICALL
Java_com_facebook_imagepipeline_nativecode_Bitmaps_nativeCopyBitmap(JNIEnv *env, jclass type, jobject destination, jint destinationStride, jobject source, jint sourceStride, jint rows)
{
    (void) type; (void) destinationStride;
    size_t size = (size_t) sourceStride * (size_t) rows;
    void *pixels = malloc(size);
    if (pixels == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "could not allocate native memory");
        return;
    }
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) size);
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass buffers = (*env)->FindClass(env, "java/nio/Buffer");
    (*env)->CallVoidMethod(env, source, (*env)->GetMethodID(env, bitmap, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), buffer);
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, buffers, "rewind", "()Ljava/nio/Buffer;"));
        (*env)->CallVoidMethod(env, destination, (*env)->GetMethodID(env, bitmap, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"), buffer);
    }
    free(pixels);
}
