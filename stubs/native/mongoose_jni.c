/* Replacement for the Mongoose web server's JNI library (libmongoose-jni), handing on to civetweb (Debian's libcivetweb-dev): startServer starts civetweb with MongooseServer's options, each request goes to MongooseServer.handleRequest and its HandleResult is answered (a text, JSON, a file to download, an upload stored in the folder it names, an HTTP error), then requestCompleted is told the status. */
#include <jni.h>
#include <civetweb.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SERVERS 16

/* HandleResult.type values (MongooseServer.HandleResult.TYPE_*); other values are HTTP statuses. */
#define TYPE_JUST_CALLBACK 0
#define TYPE_RETURN_STRING 1
#define TYPE_RETURN_JSON 2
#define TYPE_DOWNLOAD_FILE 3
#define TYPE_UPLOAD_FILE 4

#define RESULT_SIG "Lcn/sybedor/android/webserver/MongooseServer$HandleResult;"

struct server {
    JavaVM *vm;
    jobject self;
    jclass header_class;
    jclass basic_header_class;
    jmethodID basic_header_init;
    jmethodID handle_request;
    jmethodID file_uploaded;
    jmethodID request_completed;
    jfieldID result_type;
    jfieldID result_value;
    struct mg_context *ctx;
};

/* The running servers; MongooseServer.mPtr holds the slot number + 1. */
static struct server *servers[MAX_SERVERS];
static pthread_mutex_t servers_lock = PTHREAD_MUTEX_INITIALIZER;

struct upload {
    struct server *server;
    JNIEnv *env;
    jobject result;
    const char *dir;
};

static jfieldID ptr_field(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mPtr", "I");
}

static struct server *find_server(JNIEnv *env, jobject self)
{
    jint ptr = (*env)->GetIntField(env, self, ptr_field(env, self));
    struct server *s = NULL;
    pthread_mutex_lock(&servers_lock);
    if (ptr > 0 && ptr <= MAX_SERVERS) {
        s = servers[ptr - 1];
    }
    pthread_mutex_unlock(&servers_lock);
    return s;
}

static int check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 0;
    }
    return 1;
}

/* A class as the server object's own class loader finds it (the app's classes may live in a loader of their own). */
static jclass load_class(JNIEnv *env, jobject self, const char *name)
{
    jclass own = (*env)->GetObjectClass(env, self);
    jclass class_class = (*env)->GetObjectClass(env, own);
    jobject loader = (*env)->CallObjectMethod(env, own,
            (*env)->GetMethodID(env, class_class, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass loader_class = (*env)->GetObjectClass(env, loader);
    jmethodID load = (*env)->GetMethodID(env, loader_class, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jobject found = (*env)->CallObjectMethod(env, loader, load, (*env)->NewStringUTF(env, name));
    if (!check(env) || found == NULL) {
        return NULL;
    }
    return (jclass) (*env)->NewGlobalRef(env, found);
}

/* A call into Java for civetweb's thread: the request (or the end of one) and its status. */
struct call {
    struct server *server;
    const struct mg_connection *conn;
    int status;
    int ran;
    void (*run)(JNIEnv *env, struct call *call);
};

static void *java_thread(void *arg)
{
    struct call *call = arg;
    JavaVM *vm = call->server->vm;
    JNIEnv *env = NULL;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) == JNI_OK) {
        call->run(env, call);
        call->ran = 1;
        (*vm)->DetachCurrentThread(vm);
    }
    return NULL;
}

/* The app's request handling is not thread-safe (KscWebService's task list): calls into Java run one at a time. */
static pthread_mutex_t java_lock = PTHREAD_MUTEX_INITIALIZER;

/* civetweb's threads have stacks too small for the JVM to attach them: the call runs on a thread of its own, attached to the JVM, while civetweb's thread waits for it. */
static int in_java(struct call *call)
{
    pthread_t thread;
    int started;
    pthread_mutex_lock(&java_lock);
    started = pthread_create(&thread, NULL, java_thread, call) == 0;
    if (started) {
        pthread_join(thread, NULL);
    }
    pthread_mutex_unlock(&java_lock);
    return started && call->ran;
}

/* The client's IPv4 address as a number, most significant byte first (0 for another kind). */
static jlong remote_ip(const char *addr)
{
    struct in_addr in;
    if (inet_pton(AF_INET, addr, &in) != 1) {
        return 0;
    }
    return (jlong) ntohl(in.s_addr);
}

static jobjectArray request_headers(JNIEnv *env, struct server *s, const struct mg_request_info *ri)
{
    jobjectArray headers = (*env)->NewObjectArray(env, ri->num_headers, s->header_class, NULL);
    int i;
    for (i = 0; i < ri->num_headers; i++) {
        jobject header = (*env)->NewObject(env, s->basic_header_class, s->basic_header_init,
                (*env)->NewStringUTF(env, ri->http_headers[i].name),
                (*env)->NewStringUTF(env, ri->http_headers[i].value));
        (*env)->SetObjectArrayElement(env, headers, i, header);
    }
    return headers;
}

static int send_text(struct mg_connection *conn, const char *mime, const char *text)
{
    size_t length = text == NULL ? 0 : strlen(text);
    mg_send_http_ok(conn, mime, (long long) length);
    if (length > 0) {
        mg_write(conn, text, length);
    }
    return 200;
}

static int send_download(struct mg_connection *conn, const char *path)
{
    const char *name = strrchr(path, '/');
    char header[1024];
    snprintf(header, sizeof header, "Content-Disposition: attachment; filename=\"%s\"\r\n",
            name == NULL ? path : name + 1);
    mg_send_mime_file2(conn, path, NULL, header);
    return 200;
}

static int upload_found(const char *key, const char *filename, char *path, size_t pathlen, void *user_data)
{
    struct upload *u = user_data;
    const char *name = filename;
    const char *p;
    (void) key;
    if (filename == NULL) {
        return MG_FORM_FIELD_STORAGE_SKIP;
    }
    /* only the name of the file, without the client's folders */
    for (p = filename; *p != '\0'; p++) {
        if (*p == '/' || *p == '\\') {
            name = p + 1;
        }
    }
    if (*name == '\0' || strcmp(name, ".") == 0 || strcmp(name, "..") == 0) {
        return MG_FORM_FIELD_STORAGE_SKIP;
    }
    snprintf(path, pathlen, "%s/%s", u->dir, name);
    return MG_FORM_FIELD_STORAGE_STORE;
}

static int upload_stored(const char *path, long long file_size, void *user_data)
{
    struct upload *u = user_data;
    JNIEnv *env = u->env;
    jstring jpath = (*env)->NewStringUTF(env, path);
    (void) file_size;
    (*env)->CallVoidMethod(env, u->server->self, u->server->file_uploaded, u->result, jpath);
    check(env);
    (*env)->DeleteLocalRef(env, jpath);
    return MG_FORM_FIELD_HANDLE_NEXT;
}

/* Answers a result; the status sent, or 0 when civetweb serves the request itself. */
static int answer(JNIEnv *env, struct server *s, struct mg_connection *conn, jobject result);

/* Stores the upload's files in the folder the result names, tells fileUploaded of each, and answers what requestCompleted gives. */
static int receive_upload(JNIEnv *env, struct server *s, struct mg_connection *conn, jobject result, const char *dir)
{
    struct upload u = { s, env, result, dir };
    struct mg_form_data_handler handler = { upload_found, NULL, upload_stored, &u };
    int fields = dir == NULL ? -1 : mg_handle_form_request(conn, &handler);
    jobject done = (*env)->CallObjectMethod(env, s->self, s->request_completed, result, fields < 0 ? 400 : 200);
    if (!check(env)) {
        mg_send_http_error(conn, 500, "%s", "Internal Server Error");
        return 500;
    }
    return done == NULL ? send_text(conn, "text/plain; charset=utf-8", NULL) : answer(env, s, conn, done);
}

static int answer(JNIEnv *env, struct server *s, struct mg_connection *conn, jobject result)
{
    int type = (*env)->GetIntField(env, result, s->result_type);
    jstring jvalue = (jstring) (*env)->GetObjectField(env, result, s->result_value);
    const char *value = jvalue == NULL ? NULL : (*env)->GetStringUTFChars(env, jvalue, NULL);
    int status;
    switch (type) {
    case TYPE_JUST_CALLBACK:
        status = 0;
        break;
    case TYPE_RETURN_STRING:
        status = send_text(conn, "text/plain; charset=utf-8", value);
        break;
    case TYPE_RETURN_JSON:
        status = send_text(conn, "application/json; charset=utf-8", value);
        break;
    case TYPE_DOWNLOAD_FILE:
        if (value == NULL) {
            mg_send_http_error(conn, 404, "%s", "File not found.");
            status = 404;
        } else {
            status = send_download(conn, value);
        }
        break;
    case TYPE_UPLOAD_FILE:
        status = receive_upload(env, s, conn, result, value);
        break;
    default:
        mg_send_http_error(conn, type, "%s", value == NULL ? "" : value);
        status = type;
        break;
    }
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, jvalue, value);
    }
    return status;
}

static void handle_request(JNIEnv *env, struct call *call)
{
    struct server *s = call->server;
    struct mg_connection *conn = (struct mg_connection *) call->conn;
    const struct mg_request_info *ri = mg_get_request_info(conn);
    const char *uri = ri->local_uri != NULL ? ri->local_uri : ri->request_uri;
    jobject result = (*env)->CallObjectMethod(env, s->self, s->handle_request,
            (*env)->NewStringUTF(env, ri->request_method), (*env)->NewStringUTF(env, uri),
            ri->query_string == NULL ? NULL : (*env)->NewStringUTF(env, ri->query_string),
            remote_ip(ri->remote_addr), request_headers(env, s, ri));
    if (!check(env)) {
        mg_send_http_error(conn, 500, "%s", "Internal Server Error");
        call->status = 500;
    } else if (result != NULL) {
        int type = (*env)->GetIntField(env, result, s->result_type);
        call->status = answer(env, s, conn, result);
        if (type != TYPE_UPLOAD_FILE) {
            /* requestCompleted is told the status once the answer is sent (end_request) */
            mg_set_user_connection_data(conn, (*env)->NewGlobalRef(env, result));
        }
    }
}

static void complete_request(JNIEnv *env, struct call *call)
{
    jobject result = mg_get_user_connection_data(call->conn);
    mg_set_user_connection_data(call->conn, NULL);
    (*env)->CallObjectMethod(env, call->server->self, call->server->request_completed, result, call->status);
    check(env);
    (*env)->DeleteGlobalRef(env, result);
}

static int begin_request(struct mg_connection *conn)
{
    struct call call = { mg_get_user_data(mg_get_context(conn)), conn, 0, 0, handle_request };
    if (!in_java(&call)) {
        mg_send_http_error(conn, 500, "%s", "Internal Server Error");
        return 500;
    }
    return call.status;
}

static void end_request(const struct mg_connection *conn, int reply_status_code)
{
    struct call call = { mg_get_user_data(mg_get_context(conn)), conn, reply_status_code, 0, complete_request };
    if (mg_get_user_connection_data(conn) != NULL) {
        in_java(&call);
    }
}

static void free_server(JNIEnv *env, struct server *s)
{
    if (s->self != NULL) (*env)->DeleteGlobalRef(env, s->self);
    if (s->header_class != NULL) (*env)->DeleteGlobalRef(env, s->header_class);
    if (s->basic_header_class != NULL) (*env)->DeleteGlobalRef(env, s->basic_header_class);
    free(s);
}

JNIEXPORT jstring JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_getRunningOption(JNIEnv *env, jobject self, jstring key)
{
    struct server *s = find_server(env, self);
    const char *name;
    const char *value;
    if (s == NULL || key == NULL) {
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, key, NULL);
    value = mg_get_option(s->ctx, name);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jboolean JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_startServer(JNIEnv *env, jobject self)
{
    struct server *s;
    struct mg_callbacks callbacks;
    jclass own = (*env)->GetObjectClass(env, self);
    jclass result_class;
    jobjectArray options;
    const char **argv;
    jsize count, i;
    int slot;

    if (find_server(env, self) != NULL) {
        return JNI_TRUE;
    }
    s = calloc(1, sizeof *s);
    (*env)->GetJavaVM(env, &s->vm);
    s->self = (*env)->NewGlobalRef(env, self);
    s->header_class = load_class(env, self, "org.apache.http.Header");
    s->basic_header_class = load_class(env, self, "org.apache.http.message.BasicHeader");
    result_class = load_class(env, self, "cn.sybedor.android.webserver.MongooseServer$HandleResult");
    if (s->header_class == NULL || s->basic_header_class == NULL || result_class == NULL) {
        free_server(env, s);
        return JNI_FALSE;
    }
    s->basic_header_init = (*env)->GetMethodID(env, s->basic_header_class, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    s->handle_request = (*env)->GetMethodID(env, own, "handleRequest",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J[Lorg/apache/http/Header;)" RESULT_SIG);
    s->file_uploaded = (*env)->GetMethodID(env, own, "fileUploaded", "(" RESULT_SIG "Ljava/lang/String;)V");
    s->request_completed = (*env)->GetMethodID(env, own, "requestCompleted", "(" RESULT_SIG "I)" RESULT_SIG);
    s->result_type = (*env)->GetFieldID(env, result_class, "type", "I");
    s->result_value = (*env)->GetFieldID(env, result_class, "value", "Ljava/lang/String;");
    (*env)->DeleteGlobalRef(env, result_class);
    if (!check(env)) {
        free_server(env, s);
        return JNI_FALSE;
    }

    /* the options as getOptions flattens them: key, value, key, value ... */
    options = (jobjectArray) (*env)->CallObjectMethod(env, self,
            (*env)->GetMethodID(env, own, "getOptions", "()[Ljava/lang/String;"));
    count = options == NULL ? 0 : (*env)->GetArrayLength(env, options);
    argv = calloc((size_t) count + 1, sizeof *argv);
    for (i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, options, i);
        const char *chars = (*env)->GetStringUTFChars(env, item, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, item, chars);
        (*env)->DeleteLocalRef(env, item);
    }

    memset(&callbacks, 0, sizeof callbacks);
    callbacks.begin_request = begin_request;
    callbacks.end_request = end_request;
    s->ctx = mg_start(&callbacks, s, argv);
    for (i = 0; i < count; i++) {
        free((void *) argv[i]);
    }
    free(argv);
    if (s->ctx == NULL) {
        free_server(env, s);
        return JNI_FALSE;
    }

    pthread_mutex_lock(&servers_lock);
    for (slot = 0; slot < MAX_SERVERS && servers[slot] != NULL; slot++) {
    }
    if (slot < MAX_SERVERS) {
        servers[slot] = s;
    }
    pthread_mutex_unlock(&servers_lock);
    if (slot == MAX_SERVERS) {
        mg_stop(s->ctx);
        free_server(env, s);
        return JNI_FALSE;
    }
    (*env)->SetIntField(env, self, ptr_field(env, self), slot + 1);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_cn_sybedor_android_webserver_MongooseServer_stopServer(JNIEnv *env, jobject self)
{
    struct server *s = find_server(env, self);
    jint ptr;
    if (s == NULL) {
        return;
    }
    ptr = (*env)->GetIntField(env, self, ptr_field(env, self));
    (*env)->SetIntField(env, self, ptr_field(env, self), 0);
    mg_stop(s->ctx);
    pthread_mutex_lock(&servers_lock);
    servers[ptr - 1] = NULL;
    pthread_mutex_unlock(&servers_lock);
    free_server(env, s);
}
