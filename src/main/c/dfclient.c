/*
 * dfclient: the native side of TFMessageFactory. It holds the server addresses, which come from
 * the setting "telvavan.server" (a Java system property, else the environment variable
 * TELVAVAN_SERVER) and default to the stand-in server on this machine; it signs and checks the
 * app's local data files, and tells whether logs go to files.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_SERVER "http://127.0.0.1:18765"

static char server_url[512];
static char alipay_server_url[512];

/* Reads the setting: system property first, then the environment, then the default. */
static void read_server_base(JNIEnv *env, char *out, size_t size) {
    const char *base = NULL;
    jstring value = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system != NULL) {
        jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                "(Ljava/lang/String;)Ljava/lang/String;");
        if (get != NULL) {
            value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                    (*env)->NewStringUTF(env, "telvavan.server"));
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = NULL;
    }
    if (value != NULL) {
        base = (*env)->GetStringUTFChars(env, value, NULL);
    } else if (getenv("TELVAVAN_SERVER") != NULL && *getenv("TELVAVAN_SERVER") != '\0') {
        base = getenv("TELVAVAN_SERVER");
    }
    snprintf(out, size, "%s", base != NULL ? base : DEFAULT_SERVER);
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, base);
    }
    size_t len = strlen(out);
    while (len > 0 && out[len - 1] == '/') {
        out[--len] = '\0';
    }
}

JNIEXPORT jboolean JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_initJNIEnv(JNIEnv *env, jclass cls, jobject context) {
    char base[400];
    if (context == NULL) {
        return JNI_FALSE;
    }
    read_server_base(env, base, sizeof(base));
    snprintf(server_url, sizeof(server_url), "%s/api?", base);
    snprintf(alipay_server_url, sizeof(alipay_server_url), "%s/alipay?", base);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_getServerURL(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, server_url);
}

JNIEXPORT jstring JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_getAliPayServerURL(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, alipay_server_url);
}

JNIEXPORT jboolean JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_logToFile(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_crashLogToFile(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

/* The sign of a file's content: its length and its 64-bit FNV-1a hash over the UTF-8 bytes. */
static void make_sign(JNIEnv *env, jstring data, char *out, size_t size) {
    unsigned long long hash = 1469598103934665603ULL;
    const char *bytes = (*env)->GetStringUTFChars(env, data, NULL);
    size_t len = strlen(bytes);
    for (size_t i = 0; i < len; i++) {
        hash ^= (unsigned char) bytes[i];
        hash *= 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, data, bytes);
    snprintf(out, size, "%zx-%016llx", len, hash);
}

JNIEXPORT jstring JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_getLocalFileSign(JNIEnv *env, jclass cls, jstring data) {
    char sign[64];
    if (data == NULL) {
        return NULL;
    }
    make_sign(env, data, sign, sizeof(sign));
    return (*env)->NewStringUTF(env, sign);
}

JNIEXPORT jboolean JNICALL
Java_com_telvavan_client_base_utils_TFMessageFactory_verifyLocalFile(JNIEnv *env, jclass cls, jstring data, jstring sign) {
    char expected[64];
    const char *given;
    jboolean same;
    if (data == NULL || sign == NULL) {
        return JNI_FALSE;
    }
    make_sign(env, data, expected, sizeof(expected));
    given = (*env)->GetStringUTFChars(env, sign, NULL);
    same = strcmp(expected, given) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, sign, given);
    return same;
}
