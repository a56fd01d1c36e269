/*
 * The app's native library, loaded by MainActivity. JNI_OnLoad starts the machine's one-second
 * tick: a thread that calls MainActivity.SendCTimer1S() once a second for the life of the process.
 */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>

static JavaVM *jvm;
static jclass main_activity;
static jmethodID send_timer_1s;

static void *tick_1s(void *arg) {
    JNIEnv *env;
    (void) arg;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    for (;;) {
        sleep(1);
        (*env)->CallStaticVoidMethod(env, main_activity, send_timer_1s);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    return NULL;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass cls;
    pthread_t thread;
    (void) reserved;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    /* found here, with the loader of the class that loads the library */
    cls = (*env)->FindClass(env, "com/tordenia/coffeemain/MainActivity");
    if (cls == NULL) {
        return JNI_ERR;
    }
    main_activity = (*env)->NewGlobalRef(env, cls);
    send_timer_1s = (*env)->GetStaticMethodID(env, cls, "SendCTimer1S", "()V");
    if (send_timer_1s == NULL || pthread_create(&thread, NULL, tick_1s, NULL) != 0) {
        return JNI_ERR;
    }
    pthread_detach(thread);
    return JNI_VERSION_1_6;
}
