/*
 * Stand-in for the game library libcocos2dcpp.so (the engine and the game, which the app downloads from the
 * update server). Each native that the Java side calls prints one line naming itself and its arguments through
 * Java's System.out, so that a run or a test sees what reached the game.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *name, int has_code, jint code, jstring text)
{
	const char *str_text = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	size_t size = strlen(name) + (str_text ? strlen(str_text) : 0) + 32;
	char *line = malloc(size);

	if (has_code && str_text)
		snprintf(line, size, "%s(%d, \"%s\")", name, (int)code, str_text);
	else if (str_text)
		snprintf(line, size, "%s(\"%s\")", name, str_text);
	else
		snprintf(line, size, "%s()", name);

	if (str_text)
		(*env)->ReleaseStringUTFChars(env, text, str_text);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID out_field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, out_field);
	jclass print_stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, print_stream, "println", "(Ljava/lang/String;)V");
	jstring jline = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, jline);
	free(line);
}

#define TEXT_NATIVE(name) \
	JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_##name(JNIEnv *env, jclass cls, jstring text) \
	{ say(env, #name, 0, 0, text); }

#define CODE_TEXT_NATIVE(name) \
	JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_##name(JNIEnv *env, jclass cls, jint code, jstring text) \
	{ say(env, #name, 1, code, text); }

TEXT_NATIVE(nativemessageboxcallback)
TEXT_NATIVE(nativeeditboxcallback)
TEXT_NATIVE(nativeweixinpaycallback)
TEXT_NATIVE(nativealipaycallback)
TEXT_NATIVE(nativechannelpaycallback)
CODE_TEXT_NATIVE(nativesharewechatcallback)
CODE_TEXT_NATIVE(nativewechatlogincallback)
CODE_TEXT_NATIVE(nativechannellogincallback)
CODE_TEXT_NATIVE(nativechannellogoutcallback)
CODE_TEXT_NATIVE(nativecreatecustomimagecallback)

/* the app has put the game's view on screen: the game goes on */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativecontinue(JNIEnv *env, jclass cls)
{
	say(env, "nativecontinue", 0, 0, NULL);
}
