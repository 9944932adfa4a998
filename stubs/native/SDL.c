/*
 * Stand-in for the native game (libSDL.so): the JNI side of every native method of
 * awem.libsdl.app.sd3.SDLActivity and awem.libsdl.app.sd4.SDLActivity. It plays no game: its
 * main loop says the game has started, asks for a GL context (sd3: initEGL, sd4: createGLContext)
 * and flips the buffers about every 20 ms until nativeQuit; the other calls log what reached the
 * game (tag "SDL").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

static volatile int quit;
static volatile int paused;
static jobject assetManager;

/* Logs through android.util.Log.v("SDL", ...), so the run's log shows what reached the game. */
static void say(JNIEnv *env, const char *format, ...)
{
	char text[256];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "SDL");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, v, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* An exception thrown by a Java callback is shown and dropped, as the game would go on. */
static void drop_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* The game's main: runs on the activity's SDL thread until nativeQuit; gl_start names the
 * activity's GL start. */
static void game_main(JNIEnv *env, jclass activity, const char *gl_start)
{
	jmethodID started = (*env)->GetStaticMethodID(env, activity, "SetGameStarted", "(Z)V");
	jmethodID context = (*env)->GetStaticMethodID(env, activity, gl_start, "(II)Z");
	jmethodID flip = (*env)->GetStaticMethodID(env, activity, "flipBuffers", "()V");
	int frames = 0;

	quit = 0;
	paused = 0;
	say(env, "nativeInit: game started");
	(*env)->CallStaticVoidMethod(env, activity, started, JNI_TRUE);
	drop_exception(env);
	jboolean gl = (*env)->CallStaticBooleanMethod(env, activity, context, 2, 0);
	drop_exception(env);
	say(env, "%s(2, 0) gave %s", gl_start, gl ? "true" : "false");

	while (!quit) {
		if (!paused) {
			(*env)->CallStaticVoidMethod(env, activity, flip);
			drop_exception(env);
			frames++;
		}
		usleep(20000);
	}
	say(env, "nativeInit: game ended after %d frames", frames);
}

#define GAME(app, gl_start) \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeInit(JNIEnv *env, jclass c) \
{ game_main(env, c, gl_start); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeQuit(JNIEnv *env, jclass c) \
{ quit = 1; say(env, "nativeQuit"); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativePause(JNIEnv *env, jclass c) \
{ paused = 1; say(env, "nativePause"); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeResume(JNIEnv *env, jclass c) \
{ paused = 0; say(env, "nativeResume"); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeRunAudioThread(JNIEnv *env, jclass c) \
{ say(env, "nativeRunAudioThread"); } \
JNIEXPORT jboolean JNICALL Java_awem_libsdl_app_##app##_SDLActivity_passAssetManagerToNative(JNIEnv *env, jclass c, jobject mgr) \
{ \
	if (assetManager != NULL) \
		(*env)->DeleteGlobalRef(env, assetManager); \
	assetManager = (*env)->NewGlobalRef(env, mgr); \
	say(env, "passAssetManagerToNative"); \
	return JNI_TRUE; \
} \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_onNativeTouch(JNIEnv *env, jclass c, \
		jint device, jint finger, jint action, jfloat x, jfloat y, jfloat p) \
{ say(env, "onNativeTouch device %d finger %d action %d at %.1f,%.1f pressure %.1f", device, finger, action, x, y, p); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_onNativeKeyDown(JNIEnv *env, jclass c, jint key) \
{ say(env, "onNativeKeyDown %d", key); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_onNativeKeyUp(JNIEnv *env, jclass c, jint key) \
{ say(env, "onNativeKeyUp %d", key); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_onNativeResize(JNIEnv *env, jclass c, jint w, jint h, jint format) \
{ say(env, "onNativeResize %dx%d format 0x%x", w, h, (unsigned) format); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_onNativeAccel(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) \
{ say(env, "onNativeAccel %.2f %.2f %.2f", x, y, z); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeShowPauseDialog(JNIEnv *env, jclass c, jboolean exit) \
{ say(env, "nativeShowPauseDialog %s", exit ? "true" : "false"); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeMoreGamesUpdate(JNIEnv *env, jclass c, jboolean update) \
{ say(env, "nativeMoreGamesUpdate %s", update ? "true" : "false"); } \
JNIEXPORT void JNICALL Java_awem_libsdl_app_##app##_SDLActivity_nativeUnlockGame(JNIEnv *env, jclass c) \
{ say(env, "nativeUnlockGame"); }

GAME(sd3, "initEGL")
GAME(sd4, "createGLContext")
