/*
 * Stand-in for the device's EGL driver: the native methods of Android's
 * com.google.android.gles_jni.EGLImpl, which the host (Robolectric) has no driver for. It draws
 * nothing: one display with one config, every call succeeds and GL itself is never set up, so the activities' EGL code
 * runs as on a device. Built into libSDL.so; when the activities load it, it binds these
 * methods to the EGLImpl that javax.microedition.khronos.egl.EGLContext hands out.
 */
#include <jni.h>

#define D "Ljavax/microedition/khronos/egl/EGLDisplay;"
#define C "Ljavax/microedition/khronos/egl/EGLConfig;"
#define X "Ljavax/microedition/khronos/egl/EGLContext;"
#define S "Ljavax/microedition/khronos/egl/EGLSurface;"

static void classInit(JNIEnv *env, jclass c) { }

static jlong getDisplay(JNIEnv *env, jobject egl, jobject id) { return 1; }

static jboolean initialize(JNIEnv *env, jobject egl, jobject display, jintArray version)
{
	jint v[2] = { 1, 4 };
	if (version != NULL && (*env)->GetArrayLength(env, version) >= 2)
		(*env)->SetIntArrayRegion(env, version, 0, 2, v);
	return JNI_TRUE;
}

static jboolean chooseConfig(JNIEnv *env, jobject egl, jobject display, jintArray attribs,
		jobjectArray configs, jint size, jintArray count)
{
	jint found = 0;
	if (configs != NULL && size > 0) {
		jclass impl = (*env)->FindClass(env, "com/google/android/gles_jni/EGLConfigImpl");
		jmethodID init = (*env)->GetMethodID(env, impl, "<init>", "(J)V");
		(*env)->SetObjectArrayElement(env, configs, 0, (*env)->NewObject(env, impl, init, (jlong) 1));
		found = 1;
	}
	if (count != NULL)
		(*env)->SetIntArrayRegion(env, count, 0, 1, &found);
	return JNI_TRUE;
}

static jlong createContext(JNIEnv *env, jobject egl, jobject display, jobject config, jobject share,
		jintArray attribs) { return 1; }

static jlong createWindowSurface(JNIEnv *env, jobject egl, jobject display, jobject config,
		jobject window, jintArray attribs) { return 1; }

static jlong getCurrentContext(JNIEnv *env, jobject egl) { return 0; }

static jboolean makeCurrent(JNIEnv *env, jobject egl, jobject display, jobject draw, jobject read,
		jobject context) { return JNI_TRUE; }

static jboolean waitNative(JNIEnv *env, jobject egl, jint engine, jobject target) { return JNI_TRUE; }

static jboolean waitGL(JNIEnv *env, jobject egl) { return JNI_TRUE; }

static jboolean swapBuffers(JNIEnv *env, jobject egl, jobject display, jobject surface) { return JNI_TRUE; }

static JNINativeMethod methods[] = {
	{ "_nativeClassInit", "()V", (void *) classInit },
	{ "_eglGetDisplay", "(Ljava/lang/Object;)J", (void *) getDisplay },
	{ "eglInitialize", "(" D "[I)Z", (void *) initialize },
	{ "eglChooseConfig", "(" D "[I[" C "I[I)Z", (void *) chooseConfig },
	{ "_eglCreateContext", "(" D C X "[I)J", (void *) createContext },
	{ "_eglCreateWindowSurface", "(" D C "Ljava/lang/Object;[I)J", (void *) createWindowSurface },
	{ "_eglGetCurrentContext", "()J", (void *) getCurrentContext },
	{ "eglMakeCurrent", "(" D S S X ")Z", (void *) makeCurrent },
	{ "eglWaitNative", "(ILjava/lang/Object;)Z", (void *) waitNative },
	{ "eglWaitGL", "()Z", (void *) waitGL },
	{ "eglSwapBuffers", "(" D S ")Z", (void *) swapBuffers },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;

	/* EGLContext's own class loader, which the host may not share with the app */
	jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
	jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
	jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass,
			(*env)->GetStaticMethodID(env, loaderClass, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
	jclass context = (jclass) (*env)->CallObjectMethod(env, loader, loadClass,
			(*env)->NewStringUTF(env, "javax.microedition.khronos.egl.EGLContext"));
	if (context != NULL) {
		loader = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env,
				(*env)->FindClass(env, "java/lang/Class"), "getClassLoader", "()Ljava/lang/ClassLoader;"));
		jclass egl = (jclass) (*env)->CallObjectMethod(env, loader, loadClass,
				(*env)->NewStringUTF(env, "com.google.android.gles_jni.EGLImpl"));
		jclass gl = (jclass) (*env)->CallObjectMethod(env, loader, loadClass,
				(*env)->NewStringUTF(env, "com.google.android.gles_jni.GLImpl"));
		if (egl != NULL && gl != NULL) {
			(*env)->RegisterNatives(env, egl, methods, sizeof methods / sizeof methods[0]);
			(*env)->RegisterNatives(env, gl, methods, 1);
		}
	}
	/* elsewhere there is no EGLImpl to stand in for */
	(*env)->ExceptionClear(env);
	return JNI_VERSION_1_6;
}
