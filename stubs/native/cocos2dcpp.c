/*
 * Stand-in for the game's native library (libcocos2dcpp.so, the cocos2d-x C++ side).
 * It holds only the native methods that the Java side calls:
 *  - SollaVoSDK.ReturnUrl() answers the game server's address from the Java system property
 *    "sollavo.server" (a setting that points it at a server on this machine);
 *  - SollaVoSDK.onPayCallBack(int) and CocosWebView.checkIsExitSlotGame() log what they got
 *    through android.util.Log, tag "cocos2dcpp", where a run or a test can see it.
 */
#include <jni.h>
#include <stdio.h>

static void logInfo(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jstring JNICALL Java_org_sollavo_android_SollaVoSDK_ReturnUrl(JNIEnv *env, jclass cls)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "sollavo.server"));
}

JNIEXPORT void JNICALL Java_org_sollavo_android_SollaVoSDK_onPayCallBack(JNIEnv *env, jclass cls, jint code)
{
	char msg[64];
	snprintf(msg, sizeof msg, "onPayCallBack %d", (int)code);
	logInfo(env, msg);
}

JNIEXPORT void JNICALL Java_org_sollavo_android_CocosWebView_checkIsExitSlotGame(JNIEnv *env, jclass cls)
{
	logInfo(env, "checkIsExitSlotGame");
}
