/* Stand-in for libNameSolution.so, the native P2P name service behind
 * com.mm.Component.NameSolution.NameSolution. It keeps the servers, settings and device policies
 * that it is given, and answers port queries and device lists from them; nothing is contacted. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_ITEMS 64
#define LEN 256

typedef struct { char key[LEN]; char value[LEN]; int num; } item;

static item servers[MAX_ITEMS], policies[MAX_ITEMS];
static int serverCount, policyCount;
static char caPath[LEN], relayAddr[LEN], relayPort[LEN], easy4ipCloud[LEN], appService[LEN];
static int appPort, appSwitch, useCA, useSSL;

static void copyStr(JNIEnv *env, jstring s, char *to) {
    to[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(to, LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int find(item *items, int count, const char *key) {
    for (int i = 0; i < count; i++) if (strcmp(items[i].key, key) == 0) return i;
    return -1;
}

#define NS(name) Java_com_mm_Component_NameSolution_NameSolution_##name

JNIEXPORT void JNICALL NS(setCaPath)(JNIEnv *env, jobject o, jstring path, jstring server, jboolean p2p) {
    copyStr(env, path, caPath);
}

JNIEXPORT jboolean JNICALL NS(AddP2PInfo)(JNIEnv *env, jobject o, jstring sn, jstring adid, jstring ad, jint port) {
    char key[LEN];
    copyStr(env, sn, key);
    if (key[0] == 0) return JNI_FALSE;
    int i = find(servers, serverCount, key);
    if (i < 0) {
        if (serverCount == MAX_ITEMS) return JNI_FALSE;
        i = serverCount++;
    }
    strcpy(servers[i].key, key);
    copyStr(env, ad, servers[i].value);
    servers[i].num = port;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL NS(setUseCA)(JNIEnv *env, jobject o, jboolean on) { useCA = on; }

JNIEXPORT void JNICALL NS(setTcpRelayInfo)(JNIEnv *env, jobject o, jstring addr, jstring port) {
    copyStr(env, addr, relayAddr);
    copyStr(env, port, relayPort);
}

JNIEXPORT void JNICALL NS(setEasy4ipCloud)(JNIEnv *env, jobject o, jstring cloud) { copyStr(env, cloud, easy4ipCloud); }

JNIEXPORT void JNICALL NS(setAppService)(JNIEnv *env, jobject o, jstring host, jint port) {
    copyStr(env, host, appService);
    appPort = port;
}

JNIEXPORT void JNICALL NS(setAppServiceSwitch)(JNIEnv *env, jobject o, jboolean on) { appSwitch = on; }

JNIEXPORT void JNICALL NS(setUseSSL)(JNIEnv *env, jobject o, jboolean on) { useSSL = on; }

/* The account's device list as JSON; the stand-in's P2P service holds no devices for accounts. */
JNIEXPORT jstring JNICALL NS(GetDeviceList)(JNIEnv *env, jobject o, jstring account, jstring userId, jstring token) {
    char a[LEN], u[LEN], t[LEN], json[4 * LEN];
    copyStr(env, account, a);
    copyStr(env, userId, u);
    copyStr(env, token, t);
    snprintf(json, sizeof json, "{\"account\":\"%s\",\"userId\":\"%s\",\"server\":\"%s\",\"devices\":[]}", a, u, t);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT void JNICALL NS(resetAllPolicy)(JNIEnv *env, jobject o) { policyCount = 0; }

JNIEXPORT void JNICALL NS(setDevicePolicy)(JNIEnv *env, jobject o, jstring sn, jint policy) {
    char key[LEN];
    copyStr(env, sn, key);
    int i = find(policies, policyCount, key);
    if (i < 0) {
        if (policyCount == MAX_ITEMS) return;
        i = policyCount++;
    }
    strcpy(policies[i].key, key);
    policies[i].num = policy;
}

static jobject field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->GetObjectField(env, obj, f);
}

static jint intField(JNIEnv *env, jobject obj, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    return (*env)->GetIntField(env, obj, f);
}

/* Resolves a device through a registered P2P server: the answer is the local relay endpoint
 * (127.0.0.1) with the device's port, or the local port asked for. NULL when none of the query's
 * servers was registered with AddP2PInfo. */
JNIEXPORT jobject JNICALL NS(getDeviceInfo)(JNIEnv *env, jobject o, jobject query, jcharArray buffer) {
    if (query == NULL) return NULL;
    jobjectArray p2p = (jobjectArray) field(env, query, "p2pServer", "[Ljava/lang/String;");
    int known = 0;
    for (jsize i = 0; p2p != NULL && i < (*env)->GetArrayLength(env, p2p) && !known; i++) {
        char name[LEN];
        copyStr(env, (jstring) (*env)->GetObjectArrayElement(env, p2p, i), name);
        known = find(servers, serverCount, name) >= 0;
    }
    if (!known) return NULL;
    jint port = intField(env, query, "iLocalPort");
    if (port <= 0) port = intField(env, query, "port");
    if (port <= 0) port = 37777;
    jclass cls = (*env)->FindClass(env, "com/mm/Component/NameSolution/DevicePortInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "port", "I"), port);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "ip", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, "127.0.0.1"));
    return info;
}
