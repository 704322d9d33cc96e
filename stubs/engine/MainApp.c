/*
 * Stand-in for libMainApp, the native game engine, which is not rebuilt here. Every JNI entry
 * point of MainActivity and GameActivity logs its name and arguments through android.util.Log
 * under the tag "MainApp"; onCreateNative hands out a handle, and channel and message names get
 * ids in the order they are first asked for. Nothing more.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_lorvefen_cabal_cacore_MainActivity.h"
#include "com_lorvefen_stormthetrain_GameActivity.h"

#define MAX_NAMES 256

typedef struct {
    int count;
    char *names[MAX_NAMES];
} NameTable;

static int s_nextHandle = 1;
static NameTable s_channels;
static NameTable s_messages;

/* Logs one line through android.util.Log.i, so that the host's log sees it. */
static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "MainApp");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buffer, "null" for null. */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
    if (string == NULL) {
        snprintf(buffer, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, string, chars);
    }
    return buffer;
}

/* The id of name in table, counted from 1 in the order names are first asked for. */
static int idOf(NameTable *table, const char *name)
{
    for (int i = 0; i < table->count; i++) {
        if (strcmp(table->names[i], name) == 0) {
            return i + 1;
        }
    }
    if (table->count == MAX_NAMES) {
        return 0;
    }
    table->names[table->count] = strdup(name);
    return ++table->count;
}

/* Looks a name up for entryPoint: the same name always the same id, new names the next one. */
static jint nameId(JNIEnv *env, NameTable *table, const char *entryPoint, jint handle, jstring name)
{
    char a[256];
    int id = idOf(table, text(env, name, a, sizeof a));
    say(env, "%s %d %s -> %d", entryPoint, handle, a, id);
    return id;
}

JNIEXPORT jint JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onCreateNative(JNIEnv *env, jobject self,
    jstring packageName, jstring filesDir, jstring resourcePath, jstring cacheDir, jfloat screenInches,
    jint screenWidth, jint screenHeight)
{
    char a[256], b[256], c[256], d[256];
    int handle = s_nextHandle++;
    say(env, "onCreateNative package=%s files=%s resources=%s cache=%s inches=%.2f size=%dx%d -> %d",
        text(env, packageName, a, sizeof a), text(env, filesDir, b, sizeof b),
        text(env, resourcePath, c, sizeof c), text(env, cacheDir, d, sizeof d),
        screenInches, screenWidth, screenHeight, handle);
    return handle;
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onStartNative(JNIEnv *env, jobject self, jint handle)
{
    say(env, "onStartNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onResumeNative(JNIEnv *env, jobject self, jint handle)
{
    say(env, "onResumeNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onPauseNative(JNIEnv *env, jobject self, jint handle)
{
    say(env, "onPauseNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onStopNative(JNIEnv *env, jobject self, jint handle)
{
    say(env, "onStopNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onDestroyNative(JNIEnv *env, jobject self, jint handle)
{
    say(env, "onDestroyNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onSurfaceCreatedNative(JNIEnv *env, jobject self,
    jint handle, jobject surface)
{
    say(env, "onSurfaceCreatedNative %d surface=%s", handle, surface ? "yes" : "null");
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onSurfaceChangedNative(JNIEnv *env, jobject self,
    jint handle, jobject surface, jint format, jint width, jint height)
{
    say(env, "onSurfaceChangedNative %d surface=%s format=%d size=%dx%d", handle, surface ? "yes" : "null",
        format, width, height);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onSurfaceDestroyedNative(JNIEnv *env, jobject self,
    jint handle)
{
    say(env, "onSurfaceDestroyedNative %d", handle);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onContentRectChangedNative(JNIEnv *env, jobject self,
    jint handle, jint x, jint y, jint width, jint height)
{
    say(env, "onContentRectChangedNative %d x=%d y=%d size=%dx%d", handle, x, y, width, height);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onWindowFocusChangedNative(JNIEnv *env, jobject self,
    jint handle, jboolean hasFocus)
{
    say(env, "onWindowFocusChangedNative %d focus=%s", handle, hasFocus ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onTouchNative(JNIEnv *env, jobject self,
    jint handle, jint action, jint pointerId, jfloat x, jfloat y)
{
    say(env, "onTouchNative %d action=%d pointer=%d x=%.1f y=%.1f", handle, action, pointerId, x, y);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onKeyDownNative(JNIEnv *env, jobject self,
    jint handle, jint key)
{
    say(env, "onKeyDownNative %d key=%d", handle, key);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_onKeyUpNative(JNIEnv *env, jobject self,
    jint handle, jint key)
{
    say(env, "onKeyUpNative %d key=%d", handle, key);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_gameMessage_1SendNative__IIII(JNIEnv *env,
    jobject self, jint handle, jint channel, jint id, jint value)
{
    say(env, "gameMessage_SendNative %d channel=%d id=%d value=%d", handle, channel, id, value);
}

JNIEXPORT void JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_gameMessage_1SendNative__IIILjava_lang_String_2(
    JNIEnv *env, jobject self, jint handle, jint channel, jint id, jstring value)
{
    char a[512];
    say(env, "gameMessage_SendNative %d channel=%d id=%d value=%s", handle, channel, id, text(env, value, a, sizeof a));
}

JNIEXPORT jint JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_gameMessage_1GetChannelIDNative(JNIEnv *env,
    jobject self, jint handle, jstring channelName)
{
    return nameId(env, &s_channels, "gameMessage_GetChannelIDNative", handle, channelName);
}

JNIEXPORT jint JNICALL Java_com_lorvefen_cabal_cacore_MainActivity_gameMessage_1GetMessageIDNative(JNIEnv *env,
    jobject self, jint handle, jstring messageName)
{
    return nameId(env, &s_messages, "gameMessage_GetMessageIDNative", handle, messageName);
}

JNIEXPORT void JNICALL Java_com_lorvefen_stormthetrain_GameActivity_SetPlayLogInNative(JNIEnv *env, jobject self,
    jboolean called)
{
    say(env, "SetPlayLogInNative %s", called ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lorvefen_stormthetrain_GameActivity_HTTPResponseNative(JNIEnv *env, jobject self,
    jbyteArray response)
{
    if (response == NULL) {
        say(env, "HTTPResponseNative null");
        return;
    }
    jsize length = (*env)->GetArrayLength(env, response);
    jbyte *bytes = (*env)->GetByteArrayElements(env, response, NULL);
    say(env, "HTTPResponseNative %d bytes: %.*s", (int)length, (int)length, (const char *)bytes);
    (*env)->ReleaseByteArrayElements(env, response, bytes, JNI_ABORT);
}
