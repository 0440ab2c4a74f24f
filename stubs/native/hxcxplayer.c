/*
 * Stand-in for the native player libraries (libHxCxPlayer.so): plays an HTTP stream of JPEG
 * pictures, hands every chunk to HxCxPlayer.hxcx_stream_callback, keeps the latest picture for
 * snapshots and appends the pictures to a file while recording. It draws on no surface.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    unsigned char *data;
    size_t len, cap;
} Buf;

typedef struct {
    JavaVM *vm;
    jclass player, param;
    jmethodID callback, paramInit;
    jfieldID paramWidth, paramHeight;
    int fd;
    pthread_t thread;
    pthread_mutex_t lock;
    Buf cur, last;
    int inPicture;
    unsigned char prev;
    int width, height;
    FILE *record;
} Player;

static int openStream(const char *url)
{
    char host[256], req[1400], head[4096];
    const char *auth = url + 7, *path, *port = "80";
    struct addrinfo hints = {0}, *ai, *a;
    struct timeval tv = {5, 0};
    size_t n = 0;
    int fd = -1, code = 0;
    char *colon;

    if (strncmp(url, "http://", 7) != 0)
        return -1;
    path = strchr(auth, '/');
    if (path == NULL)
        path = auth + strlen(auth);
    if (path - auth >= (long)sizeof host)
        return -1;
    memcpy(host, auth, path - auth);
    host[path - auth] = 0;
    if ((colon = strchr(host, ':')) != NULL) {
        *colon = 0;
        port = colon + 1;
    }
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0)
        return -1;
    for (a = ai; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0)
            continue;
        /* On Linux the send timeout also bounds connect. */
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        if (connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(ai);
    if (fd < 0)
        return -1;

    snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %.*s\r\n\r\n",
             *path ? path : "/", (int)(path - auth), auth);
    if (send(fd, req, strlen(req), MSG_NOSIGNAL) != (ssize_t)strlen(req)) {
        close(fd);
        return -1;
    }
    /* The header is read a byte at a time so the body starts clean on the reading thread. */
    while (n < sizeof head - 1 && recv(fd, head + n, 1, 0) == 1) {
        n++;
        if (n >= 4 && memcmp(head + n - 4, "\r\n\r\n", 4) == 0)
            break;
    }
    head[n] = 0;
    if (n < 4 || memcmp(head + n - 4, "\r\n\r\n", 4) != 0
            || sscanf(head, "HTTP/%*s %d", &code) != 1 || code != 200) {
        close(fd);
        return -1;
    }
    tv.tv_sec = 0;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    return fd;
}

static void put(Buf *b, unsigned char c)
{
    if (b->len == b->cap) {
        b->cap = b->cap ? b->cap * 2 : 65536;
        b->data = realloc(b->data, b->cap);
    }
    b->data[b->len++] = c;
}

/* Width and height from the SOF0/SOF1/SOF2 segment of the latest picture, 0x0 without one. */
static void readSize(Player *p)
{
    const unsigned char *d = p->last.data;
    size_t i = 2;

    p->width = p->height = 0;
    while (i + 9 <= p->last.len && d[i] == 0xFF && d[i + 1] != 0xDA) {
        if (d[i + 1] >= 0xC0 && d[i + 1] <= 0xC2) {
            p->height = d[i + 5] << 8 | d[i + 6];
            p->width = d[i + 7] << 8 | d[i + 8];
            return;
        }
        i += 2 + (d[i + 2] << 8 | d[i + 3]);
    }
}

/* Splits the body into pictures on FFD8 ... FFD9; called with the lock held. */
static void feed(Player *p, const unsigned char *s, ssize_t n)
{
    Buf t;
    ssize_t i;

    for (i = 0; i < n; i++) {
        if (p->inPicture) {
            put(&p->cur, s[i]);
            if (p->prev == 0xFF && s[i] == 0xD9) {
                t = p->last;
                p->last = p->cur;
                p->cur = t;
                p->cur.len = 0;
                p->inPicture = 0;
                readSize(p);
                if (p->record != NULL)
                    fwrite(p->last.data, 1, p->last.len, p->record);
            }
        } else if (p->prev == 0xFF && s[i] == 0xD8) {
            p->inPicture = 1;
            put(&p->cur, 0xFF);
            put(&p->cur, 0xD8);
        }
        p->prev = s[i];
    }
}

static void *run(void *arg)
{
    Player *p = arg;
    JNIEnv *env;
    unsigned char buf[16384];
    jbyteArray array;
    jobject param;
    ssize_t n;

    (*p->vm)->AttachCurrentThread(p->vm, (void **)&env, NULL);
    array = (*env)->NewByteArray(env, sizeof buf);
    while ((n = recv(p->fd, buf, sizeof buf, 0)) > 0) {
        param = (*env)->NewObject(env, p->param, p->paramInit);
        pthread_mutex_lock(&p->lock);
        feed(p, buf, n);
        (*env)->SetIntField(env, param, p->paramWidth, p->width);
        (*env)->SetIntField(env, param, p->paramHeight, p->height);
        pthread_mutex_unlock(&p->lock);
        (*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *)buf);
        (*env)->CallStaticVoidMethod(env, p->player, p->callback, (jlong)(intptr_t)p, array, (jint)n, param);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, param);
    }
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

/* cls is HxCxPlayer as the app's class loader sees it; the reading thread uses global refs. */
JNIEXPORT jlong JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1RtspPlayer_1Start(JNIEnv *env, jclass cls, jstring url, jobject cb)
{
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    int fd = openStream(s);
    Player *p;
    jclass param;

    (*env)->ReleaseStringUTFChars(env, url, s);
    if (fd < 0)
        return 0;
    p = calloc(1, sizeof *p);
    p->fd = fd;
    (*env)->GetJavaVM(env, &p->vm);
    p->player = (*env)->NewGlobalRef(env, cls);
    p->callback = (*env)->GetStaticMethodID(env, cls, "hxcx_stream_callback", "(J[BILcom/pridadex/player/HxCxDecoderParam;)V");
    param = (*env)->FindClass(env, "com/pridadex/player/HxCxDecoderParam");
    p->param = (*env)->NewGlobalRef(env, param);
    (*env)->DeleteLocalRef(env, param);
    p->paramInit = (*env)->GetMethodID(env, p->param, "<init>", "()V");
    p->paramWidth = (*env)->GetFieldID(env, p->param, "width", "I");
    p->paramHeight = (*env)->GetFieldID(env, p->param, "height", "I");
    pthread_mutex_init(&p->lock, NULL);
    if (pthread_create(&p->thread, NULL, run, p) != 0) {
        close(fd);
        (*env)->DeleteGlobalRef(env, p->player);
        (*env)->DeleteGlobalRef(env, p->param);
        free(p);
        return 0;
    }
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1RtspPlayer_1Stop(JNIEnv *env, jclass cls, jlong handle)
{
    Player *p = (Player *)(intptr_t)handle;

    shutdown(p->fd, SHUT_RDWR);
    pthread_join(p->thread, NULL);
    close(p->fd);
    if (p->record != NULL)
        fclose(p->record);
    pthread_mutex_destroy(&p->lock);
    (*env)->DeleteGlobalRef(env, p->player);
    (*env)->DeleteGlobalRef(env, p->param);
    free(p->cur.data);
    free(p->last.data);
    free(p);
}

JNIEXPORT jobject JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1GetVideoResolution(JNIEnv *env, jclass cls, jlong handle, jint type)
{
    Player *p = (Player *)(intptr_t)handle;
    jclass resolution = (*env)->FindClass(env, "com/pridadex/player/HxCxResolution");
    jobject obj = (*env)->NewObject(env, resolution, (*env)->GetMethodID(env, resolution, "<init>", "()V"));

    pthread_mutex_lock(&p->lock);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, resolution, "width", "I"), p->width);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, resolution, "height", "I"), p->height);
    pthread_mutex_unlock(&p->lock);
    return obj;
}

JNIEXPORT jboolean JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1SnapJPG(JNIEnv *env, jclass cls, jlong handle, jint type, jstring path)
{
    Player *p = (Player *)(intptr_t)handle;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean ok = JNI_FALSE;
    FILE *f;

    pthread_mutex_lock(&p->lock);
    if (p->last.len > 0 && (f = fopen(s, "wb")) != NULL) {
        ok = fwrite(p->last.data, 1, p->last.len, f) == p->last.len;
        ok = fclose(f) == 0 && ok;
    }
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1BeginRecordMp4(JNIEnv *env, jclass cls, jlong handle, jint type, jstring path)
{
    Player *p = (Player *)(intptr_t)handle;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean ok;

    pthread_mutex_lock(&p->lock);
    ok = p->record == NULL && (p->record = fopen(s, "wb")) != NULL;
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_pridadex_player_HxCxPlayer_HxCx_1EndRecordMp4(JNIEnv *env, jclass cls, jlong handle, jint type)
{
    Player *p = (Player *)(intptr_t)handle;
    jboolean ok;

    pthread_mutex_lock(&p->lock);
    ok = p->record != NULL && fclose(p->record) == 0;
    p->record = NULL;
    pthread_mutex_unlock(&p->lock);
    return ok;
}
