/* Stand-in for the signalling SDK's native library, which cannot be had here.
 * Implements the native methods of tv.buka.sdk.jni.signal.SignalJNI over plain TCP:
 * SetServerList keeps the servers (Server objects with fields `String ip`, `int port`),
 * CreateService connects (timeout from SetConnectOverTime) on its own thread and reports through
 * SignalStatusCallBack (0 connected, -1 failed or dropped), then hands each received frame to
 * SignalMsgCallBack. Framing on the wire: [u32 big-endian length][PackageBean bytes], passed
 * through unchanged both ways. CloseService/StopService close without reporting a drop. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdlib.h>
#include <stdint.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <unistd.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define MAXSRV 8
typedef struct { char ip[256]; int port; } srv_t;

static JavaVM *jvm;
static jclass cls;
static jmethodID mid_msg, mid_status;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static srv_t servers[MAXSRV];
static int nservers, timeout_s = 5, keepalive_s = 0, maxmsg = 1 << 20;
static int cur_fd = -1; /* socket of the live connection, -1 if none */
static unsigned gen;    /* bumped on every create/close; a thread whose generation is stale stays quiet */

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *r) { (void)r; jvm = vm; return JNI_VERSION_1_6; }

static void cache(JNIEnv *env, jobject self) {
    if (cls) return;
    jclass c = (*env)->GetObjectClass(env, self);
    cls = (*env)->NewGlobalRef(env, c);
    mid_msg = (*env)->GetStaticMethodID(env, cls, "SignalMsgCallBack", "(I[BII)V");
    mid_status = (*env)->GetStaticMethodID(env, cls, "SignalStatusCallBack", "(IILjava/lang/String;I)V");
}

static void report_status(JNIEnv *env, int st, const char *ip, int port) {
    jstring s = (*env)->NewStringUTF(env, ip);
    (*env)->CallStaticVoidMethod(env, cls, mid_status, 1, st, s, port);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, s);
}

static int read_full(int fd, unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t k = recv(fd, p, n, 0);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return -1;
        p += k; n -= (size_t)k;
    }
    return 0;
}

static int write_full(int fd, const unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t k = send(fd, p, n, MSG_NOSIGNAL);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return -1;
        p += k; n -= (size_t)k;
    }
    return 0;
}

/* Connects with a timeout; returns the socket or -1. */
static int dial(const srv_t *s, int tmo) {
    char port[16]; struct addrinfo hints, *res, *ai; int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC; hints.ai_socktype = SOCK_STREAM;
    snprintf(port, sizeof port, "%d", s->port);
    if (getaddrinfo(s->ip, port, &hints, &res) != 0) return -1;
    for (ai = res; ai && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, SOCK_STREAM, 0);
        if (fd < 0) continue;
        int fl = fcntl(fd, F_GETFL, 0), err = 0; socklen_t el = sizeof err;
        fcntl(fd, F_SETFL, fl | O_NONBLOCK);
        int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc < 0 && errno == EINPROGRESS) {
            struct pollfd p = { fd, POLLOUT, 0 };
            rc = (poll(&p, 1, tmo * 1000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) == 0 && !err) ? 0 : -1;
        }
        if (rc < 0) { close(fd); fd = -1; continue; }
        fcntl(fd, F_SETFL, fl);
    }
    freeaddrinfo(res);
    return fd;
}

static void *service(void *arg) {
    unsigned my = (unsigned)(uintptr_t)arg;
    JNIEnv *env; srv_t list[MAXSRV]; int n, tmo, ka, fd = -1, i; srv_t used;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&mu);
    n = nservers; tmo = timeout_s; ka = keepalive_s; memcpy(list, servers, sizeof list);
    pthread_mutex_unlock(&mu);
    memset(&used, 0, sizeof used);
    for (i = 0; i < n && fd < 0; i++) { used = list[i]; fd = dial(&list[i], tmo); }
    pthread_mutex_lock(&mu);
    int live = (my == gen);
    if (fd >= 0 && live) cur_fd = fd;
    pthread_mutex_unlock(&mu);
    if (fd < 0 || !live) {
        if (fd >= 0) close(fd);
        if (live) report_status(env, -1, used.ip, used.port);
        (*jvm)->DetachCurrentThread(jvm);
        return NULL;
    }
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    if (ka > 0) {
        setsockopt(fd, SOL_SOCKET, SO_KEEPALIVE, &one, sizeof one);
        setsockopt(fd, IPPROTO_TCP, TCP_KEEPIDLE, &ka, sizeof ka);
        setsockopt(fd, IPPROTO_TCP, TCP_KEEPINTVL, &ka, sizeof ka);
    }
    report_status(env, 0, used.ip, used.port);
    for (;;) {
        unsigned char h[4];
        if (read_full(fd, h, 4) < 0) break;
        uint32_t len = ((uint32_t)h[0] << 24) | ((uint32_t)h[1] << 16) | ((uint32_t)h[2] << 8) | h[3];
        if (len > (uint32_t)maxmsg) break;
        unsigned char *buf = malloc(len ? len : 1);
        if (!buf || read_full(fd, buf, len) < 0) { free(buf); break; }
        jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
        (*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (jbyte *)buf);
        free(buf);
        (*env)->CallStaticVoidMethod(env, cls, mid_msg, 1, a, (jint)len, 0);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
        (*env)->DeleteLocalRef(env, a);
    }
    pthread_mutex_lock(&mu);
    live = (my == gen);
    if (cur_fd == fd) cur_fd = -1;
    close(fd);
    pthread_mutex_unlock(&mu);
    if (live) report_status(env, -1, used.ip, used.port);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void close_locked(void) {
    gen++;
    if (cur_fd >= 0) shutdown(cur_fd, SHUT_RDWR);
    cur_fd = -1;
}

#define NATIVE(name, ...) JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

NATIVE(CreateService, jint type) {
    (void)type; pthread_t t; pthread_attr_t at;
    cache(env, self);
    pthread_mutex_lock(&mu);
    close_locked();
    unsigned my = gen;
    int n = nservers;
    pthread_mutex_unlock(&mu);
    if (n == 0) return -1;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    int rc = pthread_create(&t, &at, service, (void *)(uintptr_t)my);
    pthread_attr_destroy(&at);
    return rc == 0 ? 0 : -1;
}

NATIVE(CloseService, jint type) {
    (void)type; cache(env, self);
    pthread_mutex_lock(&mu); close_locked(); pthread_mutex_unlock(&mu);
    return 0;
}

NATIVE(StartService) { cache(env, self); return 0; }

NATIVE(StopService) {
    cache(env, self);
    pthread_mutex_lock(&mu); close_locked(); pthread_mutex_unlock(&mu);
    return 0;
}

NATIVE(SetKeepAliveTime, jint t) { (void)env; (void)self; keepalive_s = t; return 0; }
NATIVE(SetConnectOverTime, jint t) { (void)env; (void)self; timeout_s = t > 0 ? t : 1; return 0; }
NATIVE(SetMaxMagBufSize, jint n) { (void)env; (void)self; if (n > 0) maxmsg = n; return 0; }

NATIVE(SetServerList, jobject list, jint id) {
    (void)id; cache(env, self);
    if (!list) return -1;
    jclass lc = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size), k = 0, i;
    srv_t tmp[MAXSRV];
    for (i = 0; i < n && k < MAXSRV; i++) {
        jobject s = (*env)->CallObjectMethod(env, list, get, i);
        if (!s) continue;
        jclass sc = (*env)->GetObjectClass(env, s);
        jfieldID fip = (*env)->GetFieldID(env, sc, "ip", "Ljava/lang/String;");
        jfieldID fport = (*env)->GetFieldID(env, sc, "port", "I");
        if (!fip || !fport) { (*env)->ExceptionClear(env); return -1; }
        jstring ip = (jstring)(*env)->GetObjectField(env, s, fip);
        if (ip) {
            const char *c = (*env)->GetStringUTFChars(env, ip, NULL);
            snprintf(tmp[k].ip, sizeof tmp[k].ip, "%s", c);
            (*env)->ReleaseStringUTFChars(env, ip, c);
            tmp[k++].port = (*env)->GetIntField(env, s, fport);
        }
        (*env)->DeleteLocalRef(env, ip); (*env)->DeleteLocalRef(env, sc); (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_lock(&mu);
    memcpy(servers, tmp, sizeof tmp); nservers = k;
    pthread_mutex_unlock(&mu);
    return k > 0 ? 0 : -1;
}

NATIVE(SendMsg, jbyteArray msg, jint size, jint type) {
    (void)type; cache(env, self);
    if (!msg) return -1;
    jsize al = (*env)->GetArrayLength(env, msg);
    if (size <= 0 || size > al) size = al;
    unsigned char *buf = malloc((size_t)size + 4);
    if (!buf) return -1;
    buf[0] = (unsigned char)(size >> 24); buf[1] = (unsigned char)(size >> 16);
    buf[2] = (unsigned char)(size >> 8); buf[3] = (unsigned char)size;
    (*env)->GetByteArrayRegion(env, msg, 0, size, (jbyte *)buf + 4);
    pthread_mutex_lock(&mu);
    int rc = cur_fd >= 0 ? write_full(cur_fd, buf, (size_t)size + 4) : -1;
    pthread_mutex_unlock(&mu);
    free(buf);
    return rc;
}
