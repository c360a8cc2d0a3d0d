/*
 * Stand-in for the native game's library "game", which is not rebuilt. Its app check is the
 * native game's own: this one checks nothing and returns 0.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_org_cocos2dx_jgame_GameActivity_jniCheckAPP(JNIEnv *env,
		jobject activity, jobject context)
{
	return 0;
}
