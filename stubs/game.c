/*
 * Stand-in for the game's native library (the game itself is not in this repository): it receives
 * the purchase results that MO9Purchase hands on and prints its four arguments on one line, through
 * System.out so that the line stands with the rest of the program's output.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_MO9Purchase_nativeOnPurchaseDone(JNIEnv *env, jobject thiz,
	jint status, jstring id, jstring orderId, jstring userData)
{
	char line[1024];
	const char *i = (*env)->GetStringUTFChars(env, id, NULL);
	const char *o = (*env)->GetStringUTFChars(env, orderId, NULL);
	const char *u = (*env)->GetStringUTFChars(env, userData, NULL);
	snprintf(line, sizeof(line), "nativeOnPurchaseDone %d %s %s %s", (int)status, i, o, u);
	(*env)->ReleaseStringUTFChars(env, id, i);
	(*env)->ReleaseStringUTFChars(env, orderId, o);
	(*env)->ReleaseStringUTFChars(env, userData, u);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
