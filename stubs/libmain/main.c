/*
 * Stand-in for libmain.so, the native game engine that NativeActivity loads (it is not rebuilt
 * here). It only implements Engine's two native callbacks, printing what they receive to
 * standard error.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_evvilia_Engine_dialogresult(JNIEnv *env, jclass cls, jint r)
{
	fprintf(stderr, "dialogresult %d\n", r);
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_evvilia_Engine_dialoginputresult(JNIEnv *env, jclass cls, jstring text, jint r)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	fprintf(stderr, "dialoginputresult %s %d\n", s, r);
	fflush(stderr);
	(*env)->ReleaseStringUTFChars(env, text, s);
}
