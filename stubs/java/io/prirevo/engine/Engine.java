/*
 * Stand-in for the app's native JavaScript engine core. The C library in stubs/jni hands every
 * `native` method of the project to the static methods of this class, which run the JS work on
 * Mozilla Rhino (interpreted mode) and record the events the Java side sends to the engine.
 *
 * JS values live in a table and are handed out as references (longs, from 1 up); reference 0
 * means null / no value.
 */
package io.prirevo.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public final class Engine {

    /** A Java class registered with the engine (createJSClass, addMethod, addField, initJSClass). */
    public static final class JSClass {
        public final String name;            // e.g. "io/prirevo/plugin/ui/SMFListView"
        public final String simpleName;
        public final String globalName;
        public final boolean isView;
        public final String signature;       // e.g. "Lio/prirevo/plugin/ui/SMFListView;"
        public final String superSignature;  // the superclass's descriptor
        public final List<JSMember> methods = new CopyOnWriteArrayList<JSMember>();
        public final List<JSMember> fields = new CopyOnWriteArrayList<JSMember>();
        public volatile String aliasName;
        public volatile boolean initialized;

        JSClass(String name, String simpleName, String globalName, boolean isView,
                String signature, String superSignature) {
            this.name = name;
            this.simpleName = simpleName;
            this.globalName = globalName;
            this.isView = isView;
            this.signature = signature;
            this.superSignature = superSignature;
        }

        public List<JSMember> methods(String methodName) {
            List<JSMember> found = new ArrayList<JSMember>();
            for (JSMember m : methods) {
                if (m.name.equals(methodName)) {
                    found.add(m);
                }
            }
            return found;
        }
    }

    /** A registered method or field; parameters (methods only) are keyed by position. */
    public static final class JSMember {
        public final long id;
        public final String name;
        public final String type;            // return type of a method, type of a field
        public final boolean isStatic;
        public final Map<Integer, String> parameters = new ConcurrentSkipListMap<Integer, String>();

        JSMember(long id, String name, String type, boolean isStatic) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.isStatic = isStatic;
        }

        public List<String> parameterTypes() {
            return new ArrayList<String>(parameters.values());
        }
    }

    /** An event the Java side handed to the engine. */
    public static final class Event {
        public final String name;
        public final int id;
        public final long ref;
        public final String payload;
        public final Object object;

        Event(String name, int id, long ref, String payload, Object object) {
            this.name = name;
            this.id = id;
            this.ref = ref;
            this.payload = payload;
            this.object = object;
        }

        @Override
        public String toString() {
            String s = name + " id=" + id + " ref=" + ref + " payload=" + payload;
            if (object != null) {
                s += " object=" + object.getClass().getName();
            }
            return s;
        }
    }

    public static final Map<String, JSClass> classes = new ConcurrentHashMap<String, JSClass>();
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private static final Map<Long, JSMember> members = new ConcurrentHashMap<Long, JSMember>();
    private static final AtomicLong memberIds = new AtomicLong(1);
    private static final Map<Long, Object> values = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong refs = new AtomicLong(1);
    private static final ScriptableObject global;

    static {
        Context cx = enter();
        try {
            global = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    private Engine() {
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setApplicationClassLoader(Engine.class.getClassLoader());
        return cx;
    }

    private static long store(Object value) {
        if (value == null) {
            return 0;
        }
        long ref = refs.getAndIncrement();
        values.put(ref, value);
        return ref;
    }

    /** The JS value a reference holds (null for 0 or an unknown reference). */
    public static Object value(long ref) {
        return ref == 0 ? null : values.get(ref);
    }

    private static Scriptable thisFor(long ref) {
        Object v = value(ref);
        if (v == null || v == Undefined.instance) {
            return global;
        }
        return Context.toObject(v, global);
    }

    // ---- SMFJSHandler ----

    public static long evaluate(String script, long thisObject) {
        Context cx = enter();
        try {
            Script compiled = cx.compileString(script, "script", 1, null);
            Object result;
            if (thisObject != 0 && compiled instanceof Function) {
                // A compiled script is a function of no arguments: call it with the given `this`
                // while its variables still go to the global scope.
                result = ((Function) compiled).call(cx, global, thisFor(thisObject), new Object[0]);
            } else {
                result = compiled.exec(cx, global);
            }
            return store(result);
        } finally {
            Context.exit();
        }
    }

    public static void createJSClass(String theClass, String simpleName, String globalName, boolean isView,
            String theSignature, String superSignature) {
        classes.put(theClass, new JSClass(theClass, simpleName, globalName, isView, theSignature, superSignature));
    }

    private static JSClass recorded(String theClass) {
        JSClass c = classes.get(theClass);
        if (c == null) {
            throw new IllegalStateException("class not created in the engine: " + theClass);
        }
        return c;
    }

    public static long addMethod(String theClass, String methodName, String returnType, boolean isStatic) {
        JSClass c = recorded(theClass);
        JSMember m = new JSMember(memberIds.getAndIncrement(), methodName, returnType, isStatic);
        members.put(m.id, m);
        c.methods.add(m);
        return m.id;
    }

    public static void addMethodParameter(long methodId, String stringPos, String parameterType) {
        JSMember m = members.get(methodId);
        if (m == null) {
            throw new IllegalArgumentException("unknown method id: " + methodId);
        }
        m.parameters.put(Integer.parseInt(stringPos), parameterType);
    }

    public static long addField(String theClass, String fieldName, String type, boolean isStatic) {
        JSClass c = recorded(theClass);
        JSMember f = new JSMember(memberIds.getAndIncrement(), fieldName, type, isStatic);
        members.put(f.id, f);
        c.fields.add(f);
        return f.id;
    }

    public static void initJSClass(String theClass, boolean isView, String aliasName, String className) {
        JSClass c = recorded(theClass);
        Class<?> javaClass;
        try {
            javaClass = Class.forName(theClass.replace('/', '.'), true, Engine.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such class: " + theClass, e);
        }
        String name = c.globalName != null ? c.globalName : c.simpleName;
        Context cx = enter();
        try {
            ScriptableObject.putProperty(global, name, new NativeJavaClass(global, javaClass));
        } finally {
            Context.exit();
        }
        c.aliasName = aliasName;
        c.initialized = true;
    }

    public static long javaObjectToJsObj(Object javaObj, String arrayName) {
        Context cx = enter();
        try {
            return store(Context.javaToJS(javaObj, global));
        } finally {
            Context.exit();
        }
    }

    /** The class registered under a global name, or null. */
    public static JSClass registered(String globalName) {
        for (JSClass c : classes.values()) {
            if (globalName.equals(c.globalName)) {
                return c;
            }
        }
        return null;
    }

    // ---- SMFJSObject ----

    public static long newNumber(int value) {
        return store(Double.valueOf(value));
    }

    public static long newObject(String json) {
        if (json == null) {
            return 0;
        }
        Context cx = enter();
        try {
            Scriptable jsonObject = (Scriptable) ScriptableObject.getProperty(global, "JSON");
            Function parse = (Function) ScriptableObject.getProperty(jsonObject, "parse");
            return store(parse.call(cx, global, jsonObject, new Object[] { json }));
        } finally {
            Context.exit();
        }
    }

    public static long callFunction(long function, long thisObject, long[] arguments) {
        Object f = value(function);
        if (!(f instanceof Function)) {
            throw new IllegalArgumentException("reference " + function + " is not a JS function: " + f);
        }
        Context cx = enter();
        try {
            Object[] args = new Object[arguments == null ? 0 : arguments.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = value(arguments[i]);
            }
            return store(((Function) f).call(cx, global, thisFor(thisObject), args));
        } finally {
            Context.exit();
        }
    }

    public static int valueToInt(long ref) {
        enter();
        try {
            return (int) Context.toNumber(value(ref));
        } finally {
            Context.exit();
        }
    }

    public static boolean valueToBoolean(long ref) {
        enter();
        try {
            return Context.toBoolean(value(ref));
        } finally {
            Context.exit();
        }
    }

    public static Object getJavaObject(long ref) {
        Object v = value(ref);
        return v instanceof Wrapper ? ((Wrapper) v).unwrap() : null;
    }

    // ---- events ----

    private static void record(String name, int id, long ref, String payload, Object object) {
        Event e = new Event(name, id, ref, payload, object);
        events.add(e);
        System.out.println("engine: " + e);
    }

    public static List<Event> events(String name) {
        List<Event> found = new ArrayList<Event>();
        synchronized (events) {
            for (Event e : events) {
                if (e.name.equals(name)) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    public static void fireEvent(int eventId, long ref) {
        record("fireEvent", eventId, ref, null, null);
    }

    public static void fireNativeEvent(int eventId, long ref) {
        record("fireNativeEvent", eventId, ref, null, null);
    }

    public static void fireNativeEvent(int eventId, String json, long ref) {
        record("fireNativeEvent", eventId, ref, json, null);
    }

    public static void onReceiveLocalNotification(String json) {
        record("onReceiveLocalNotification", 0, 0, json, null);
    }

    public static void fireHomeIconSelectedEvent(long actionBarRef) {
        record("fireHomeIconSelectedEvent", 0, actionBarRef, null, null);
    }

    public static void setJniObjectRef(Object nativeObject, long nativeObjectRef) {
        record("setJniObjectRef", 0, nativeObjectRef, null, nativeObject);
    }

    public static void fireOnSelectedEvent(long nativeObjectRef) {
        record("fireOnSelectedEvent", 0, nativeObjectRef, null, null);
    }

    public static void performLayout(long objectRef) {
        record("performLayout", 0, objectRef, null, null);
    }
}
