/* Stand-in for libNameSolution.so, the native P2P name service behind
 * com.mm.Component.NameSolution.NameSolution. It keeps the servers, settings and device policies
 * that it is given, and answers port queries from them and account device lists from the accounts
 * of its settings file; nothing is contacted. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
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

/* The accounts of the name service: the settings file ddns-accounts.properties (class path, else
 * stubs/src/main/resources), read through the class loader of NameSolution. */
#define ACCOUNTS "ddns-accounts.properties"

static char *readAccounts(JNIEnv *env, jobject self) {
    char *text = NULL;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID getRes = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cls), "getResourceAsStream",
                                           "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, cls, getRes, (*env)->NewStringUTF(env, "/" ACCOUNTS));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (in != NULL) {
        jclass isCls = (*env)->GetObjectClass(env, in);
        jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, in,
                (*env)->GetMethodID(env, isCls, "readAllBytes", "()[B"));
        (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, isCls, "close", "()V"));
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        if (bytes != NULL) {
            jsize n = (*env)->GetArrayLength(env, bytes);
            text = malloc(n + 1);
            (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) text);
            text[n] = 0;
        }
        return text;
    }
    FILE *f = fopen("stubs/src/main/resources/" ACCOUNTS, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    text = malloc(n + 1);
    n = (long) fread(text, 1, n, f);
    text[n] = 0;
    fclose(f);
    return text;
}

/* The value of key in the properties text, copied into to; 0 when the key is absent. */
static int property(const char *text, const char *key, char *to) {
    size_t k = strlen(key);
    for (const char *line = text; line != NULL && *line; ) {
        const char *end = strchr(line, '\n');
        size_t len = end ? (size_t) (end - line) : strlen(line);
        while (len > 0 && (line[len - 1] == '\r' || line[len - 1] == ' ')) len--;
        if (line[0] != '#' && len > k && strncmp(line, key, k) == 0 && line[k] == '=') {
            size_t v = len - k - 1 < LEN - 1 ? len - k - 1 : LEN - 1;
            memcpy(to, line + k + 1, v);
            to[v] = 0;
            return 1;
        }
        line = end ? end + 1 : NULL;
    }
    return 0;
}

static void appendJson(char *json, size_t size, const char *s) {
    size_t n = strlen(json);
    for (; *s && n + 3 < size; s++) {
        if (*s == '"' || *s == '\\') json[n++] = '\\';
        json[n++] = *s;
    }
    json[n] = 0;
}

/* The device list of an account as JSON ({"error":..., "devices":[...]}): the account must be kept
 * by the service at server with this password (as the app sends it), else error 2. */
JNIEXPORT jstring JNICALL NS(GetDeviceList)(JNIEnv *env, jobject o, jstring account, jstring userId, jstring token) {
    char a[LEN], u[LEN], t[LEN], key[2 * LEN], value[LEN], json[64 * LEN];
    copyStr(env, account, a);
    copyStr(env, userId, u);
    copyStr(env, token, t);
    char *text = readAccounts(env, o);
    if (text == NULL) return (*env)->NewStringUTF(env, "");
    snprintf(key, sizeof key, "%s.password", a);
    int known = a[0] != 0 && property(text, key, value) && strcmp(value, u) == 0;
    snprintf(key, sizeof key, "%s.server", a);
    if (known && property(text, key, value)) known = strcmp(value, t) == 0;
    if (!known) {
        free(text);
        return (*env)->NewStringUTF(env, "{\"error\":2,\"devices\":[]}");
    }
    strcpy(json, "{\"error\":0,\"devices\":[");
    for (int i = 1; strlen(json) < sizeof json - 6 * LEN; i++) {
        snprintf(key, sizeof key, "%s.device.%d", a, i);
        if (!property(text, key, value)) break;
        /* name,ip,port,user,password */
        char *f[5] = {0};
        f[0] = value;
        for (int j = 1; j < 5 && f[j - 1] != NULL; j++) {
            char *c = strchr(f[j - 1], ',');
            if (c != NULL) { *c = 0; f[j] = c + 1; }
        }
        if (f[4] == NULL) continue;
        const char *names[5] = {"name", "ip", "port", "user", "password"};
        strcat(json, i > 1 ? ",{" : "{");
        for (int j = 0; j < 5; j++) {
            strcat(json, j ? ",\"" : "\"");
            strcat(json, names[j]);
            strcat(json, j == 2 ? "\":" : "\":\"");
            appendJson(json, sizeof json, f[j]);
            if (j != 2) strcat(json, "\"");
        }
        strcat(json, "}");
    }
    strcat(json, "]}");
    free(text);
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
