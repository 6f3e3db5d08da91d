/*
 * Stand-in for the app's native JavaScript engine core (libsprat). It implements every `native`
 * method of the Java side by handing the call, with all its arguments, to the static method of
 * the same name in io.prirevo.engine.Engine (the receiver of instance natives is not passed on).
 * When the Java method throws, the function returns 0/NULL and the pending exception reaches
 * the Java caller.
 */
#include <jni.h>

#define ENGINE_CLASS "io/prirevo/engine/Engine"

/* Finds Engine and one of its static methods; NULL (with an exception pending) on failure. */
static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, ENGINE_CLASS);
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL_LONG(name, sig, ...)                                             \
    jclass cls;                                                               \
    jmethodID mid = engine_method(env, &cls, name, sig);                      \
    if (mid == NULL) return 0;                                                \
    jlong result = (*env)->CallStaticLongMethod(env, cls, mid, __VA_ARGS__);  \
    if ((*env)->ExceptionCheck(env)) return 0;                                \
    return result;

#define CALL_VOID(name, sig, ...)                                             \
    jclass cls;                                                               \
    jmethodID mid = engine_method(env, &cls, name, sig);                      \
    if (mid == NULL) return;                                                  \
    (*env)->CallStaticVoidMethod(env, cls, mid, __VA_ARGS__);

/* ---- io.prirevo.plugin.SMFJSHandler ---- */

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSHandler_evaluate(JNIEnv *env, jclass caller, jstring script, jlong thisObject)
{
    CALL_LONG("evaluate", "(Ljava/lang/String;J)J", script, thisObject)
}

JNIEXPORT void JNICALL
Java_io_prirevo_plugin_SMFJSHandler_createJSClass(JNIEnv *env, jclass caller, jstring theClass,
        jstring simpleName, jstring globalName, jboolean isView, jstring theSignature, jstring arrayName)
{
    CALL_VOID("createJSClass",
              "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V",
              theClass, simpleName, globalName, isView, theSignature, arrayName)
}

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSHandler_addMethod(JNIEnv *env, jclass caller, jstring theClass,
        jstring methodName, jstring returnType, jboolean isStatic)
{
    CALL_LONG("addMethod", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)J",
              theClass, methodName, returnType, isStatic)
}

JNIEXPORT void JNICALL
Java_io_prirevo_plugin_SMFJSHandler_addMethodParameter(JNIEnv *env, jclass caller, jlong methodId,
        jstring stringPos, jstring parameterType)
{
    CALL_VOID("addMethodParameter", "(JLjava/lang/String;Ljava/lang/String;)V",
              methodId, stringPos, parameterType)
}

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSHandler_addField(JNIEnv *env, jclass caller, jstring theClass,
        jstring methodName, jstring returnType, jboolean isStatic)
{
    CALL_LONG("addField", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)J",
              theClass, methodName, returnType, isStatic)
}

JNIEXPORT void JNICALL
Java_io_prirevo_plugin_SMFJSHandler_initJSClass(JNIEnv *env, jclass caller, jstring theClass,
        jboolean isView, jstring aliasName, jstring className)
{
    CALL_VOID("initJSClass", "(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V",
              theClass, isView, aliasName, className)
}

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSHandler_javaObjectToJsObj(JNIEnv *env, jclass caller, jobject javaObj,
        jstring arrayName)
{
    CALL_LONG("javaObjectToJsObj", "(Ljava/lang/Object;Ljava/lang/String;)J", javaObj, arrayName)
}

/* ---- io.prirevo.plugin.SMFJSObject ---- */

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSObject_newNumber(JNIEnv *env, jclass caller, jint value)
{
    CALL_LONG("newNumber", "(I)J", value)
}

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSObject_newObject(JNIEnv *env, jclass caller, jstring json)
{
    CALL_LONG("newObject", "(Ljava/lang/String;)J", json)
}

JNIEXPORT jlong JNICALL
Java_io_prirevo_plugin_SMFJSObject_callFunction(JNIEnv *env, jclass caller, jlong function,
        jlong thisObject, jlongArray arguments)
{
    CALL_LONG("callFunction", "(JJ[J)J", function, thisObject, arguments)
}

JNIEXPORT jint JNICALL
Java_io_prirevo_plugin_SMFJSObject_valueToInt(JNIEnv *env, jclass caller, jlong ref)
{
    jclass cls;
    jmethodID mid = engine_method(env, &cls, "valueToInt", "(J)I");
    if (mid == NULL) return 0;
    jint result = (*env)->CallStaticIntMethod(env, cls, mid, ref);
    if ((*env)->ExceptionCheck(env)) return 0;
    return result;
}

JNIEXPORT jboolean JNICALL
Java_io_prirevo_plugin_SMFJSObject_valueToBoolean(JNIEnv *env, jclass caller, jlong ref)
{
    jclass cls;
    jmethodID mid = engine_method(env, &cls, "valueToBoolean", "(J)Z");
    if (mid == NULL) return JNI_FALSE;
    jboolean result = (*env)->CallStaticBooleanMethod(env, cls, mid, ref);
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
    return result;
}

JNIEXPORT jobject JNICALL
Java_io_prirevo_plugin_SMFJSObject_getJavaObject(JNIEnv *env, jclass caller, jlong ref)
{
    jclass cls;
    jmethodID mid = engine_method(env, &cls, "getJavaObject", "(J)Ljava/lang/Object;");
    if (mid == NULL) return NULL;
    jobject result = (*env)->CallStaticObjectMethod(env, cls, mid, ref);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return result;
}

/* ---- events: io.prirevo.android.SpratAndroidActivity ---- */

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpratAndroidActivity_fireEvent(JNIEnv *env, jobject self, jint eventId, jlong ref)
{
    CALL_VOID("fireEvent", "(IJ)V", eventId, ref)
}

/* fireNativeEvent is overloaded, so both take JNI long names. */
JNIEXPORT void JNICALL
Java_io_prirevo_android_SpratAndroidActivity_fireNativeEvent__IJ(JNIEnv *env, jobject self, jint eventId,
        jlong ref)
{
    CALL_VOID("fireNativeEvent", "(IJ)V", eventId, ref)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpratAndroidActivity_fireNativeEvent__ILjava_lang_String_2J(JNIEnv *env, jobject self,
        jint eventId, jstring json, jlong ref)
{
    CALL_VOID("fireNativeEvent", "(ILjava/lang/String;J)V", eventId, json, ref)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpratAndroidActivity_onReceiveLocalNotification(JNIEnv *env, jobject self, jstring json)
{
    CALL_VOID("onReceiveLocalNotification", "(Ljava/lang/String;)V", json)
}

/* ---- events: action bar, menu items, slider drawer, page ---- */

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpActionBar_fireHomeIconSelectedEvent(JNIEnv *env, jclass caller, jlong actionBarRef)
{
    CALL_VOID("fireHomeIconSelectedEvent", "(J)V", actionBarRef)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpActionMenuItem_setJniObjectRef(JNIEnv *env, jobject self, jobject nativeObject,
        jlong nativeObjectRef)
{
    CALL_VOID("setJniObjectRef", "(Ljava/lang/Object;J)V", nativeObject, nativeObjectRef)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpActionMenuItem_fireOnSelectedEvent(JNIEnv *env, jobject self, jlong nativeObjectRef)
{
    CALL_VOID("fireOnSelectedEvent", "(J)V", nativeObjectRef)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpSliderDrawer_performLayout(JNIEnv *env, jclass caller, jlong objectRef)
{
    CALL_VOID("performLayout", "(J)V", objectRef)
}

JNIEXPORT void JNICALL
Java_io_prirevo_android_SpPage_performLayout(JNIEnv *env, jclass caller, jlong objectRef)
{
    CALL_VOID("performLayout", "(J)V", objectRef)
}
