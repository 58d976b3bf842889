/* Stand-in for the member library's native library, loaded with System.loadLibrary("") (so the
 * file is lib.so) by com.bellero.lcrmlibrary.tool.LCRM and LCRMUtility. The original hides a value
 * from a reader; this stand-in holds none: md5DataFromJNI returns an empty string. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_bellero_lcrmlibrary_tool_LCRM_md5DataFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_bellero_lcrmlibrary_tool_LCRMUtility_md5DataFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
