/*
 * Stand-in for the native library "store" that ContentReader loads, which is not here.
 * getCrValue returns the Base64 text of a placeholder API key ("placeholder-api-key").
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_quanelix_gaidgetterplugin_ContentReader_getCrValue(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "cGxhY2Vob2xkZXItYXBpLWtleQ==");
}
