/* Stand-in for the native library md5-module-jni, loaded by com.bellero.couponmodule.tool.Utility.
 * The original hides a value from a reader; this stand-in holds none: md5DataFromJNI returns an
 * empty string. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_bellero_couponmodule_tool_Utility_md5DataFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
