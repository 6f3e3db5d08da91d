/*
 * Tests SMFJSHandler, which bridges the script engine and Java. Scripts can reach registered
 * classes, call Java methods on wrapped objects, and be called back as functions; script errors
 * surface as Java exceptions. Class registration is queued until initialize() and goes straight
 * through after it. The JNI type descriptors and the compatibility check used for Java values are
 * also covered.
 */
package io.prirevo.plugin;

import static org.junit.Assert.*;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMFJSHandlerTest {

    @Test
    public void scriptsReachRegisteredClassesAndCallFunctions() throws Exception {
        // Setting up the activity registers the plugin classes, such as SMFListView, with the
        // engine.
        Robolectric.buildActivity(A.class).setup();
        assertEquals("function", Engine.value(SMFJSHandler.evaluate("typeof SMFListView").jsValueRef));
        SMFJSObject sum = SMFJSHandler.evaluate("(function(a,b){return a+b;})");
        // Two wrapped ints, 3 and 4, passed to the script function give back 7.
        assertEquals(7, sum.callAsFunction(null, new SMFJSObject[] { new SMFJSObject(3), new SMFJSObject(4) }).toInt());
        SMFJSObject list = new SMFJSObject();
        // The ArrayList becomes a script object, so the next script's this.add reaches the real
        // Java list.
        list.jsValueRef = SMFJSHandler.ObjectToJsObj(new java.util.ArrayList<String>());
        assertTrue(SMFJSHandler.evaluate("this.add('x')", list).toBoolean());
        assertEquals("[x]", SMFJSObject.getJavaObject(list.jsValueRef).toString());
        SMFJSObject thrower = SMFJSHandler.evaluate("(function(){throw new Error('no');})");
        try {
            // A script error comes back to Java as an exception, so reaching fail() means none was
            // thrown.
            thrower.callAsFunction(null, new long[0]);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void registrationsWaitForInitializeThenGoStraightThrough() throws Exception {
        // The queue and the initialized flag are static, so they are saved and restored in finally
        // for the other tests.
        Vector<ClassRefGlobalName> saved = new Vector<ClassRefGlobalName>(SMFJSHandler.uninitialized);
        try {
            SMFJSHandler.isInitialized = false;
            SMFJSHandler.uninitialized.clear();
            // While not initialized, this only queues the class; the engine has no entry until
            // initialize runs.
            SMFJSHandler.createJSInterface(ClassRefGlobalName.class, "QueuedRef");
            assertNull(Engine.registered("QueuedRef"));
            SMFJSHandler.initialize();
            Engine.JSClass queued = Engine.registered("QueuedRef");
            assertTrue(queued.initialized);
            // Registered methods carry JNI descriptors: getGlobalName returns String, and the
            // constructor takes Class and String.
            assertEquals("Ljava/lang/String;", queued.methods("getGlobalName").get(0).type);
            assertEquals(java.util.Arrays.asList("Ljava/lang/Class;", "Ljava/lang/String;"),
                    queued.methods("<init>").get(0).parameterTypes());
            SMFJSHandler.createJSInterface(SMFJSObject.class, "DirectObject");
            // After initialize, registration is immediate; the first field of SMFJSObject is a
            // long, descriptor "J".
            assertEquals("J", Engine.registered("DirectObject").fields.get(0).type);
            assertEquals("object", Engine.value(SMFJSHandler.evaluate("typeof new DirectObject(5)").jsValueRef));
        } finally {
            SMFJSHandler.isInitialized = true;
            SMFJSHandler.uninitialized.clear();
            SMFJSHandler.uninitialized.addAll(saved);
        }
    }

    @Test
    public void jniDescriptorsAndCompatibility() {
        assertEquals("I", SMFJSHandler.paramToJniParamName(int.class));
        assertEquals("[Ljava/lang/String;", SMFJSHandler.paramToJniParamName(String[].class));
        assertEquals("[[I", SMFJSHandler.paramToJniParamName(int[][].class));
        assertEquals("Landroid/view/View;", SMFJSHandler.paramToJniParamName(android.view.View.class));
        // A null class gives an empty descriptor rather than an exception.
        assertEquals("", SMFJSHandler.paramToJniParamName(null));
        // True only when the second descriptor's class can be assigned to the first's: String to
        // CharSequence passes, the reverse fails, primitives give false even when equal, and an
        // unknown class gives false.
        assertTrue(SMFJSHandler.isCompatible("Ljava/lang/CharSequence;", "Ljava/lang/String;"));
        assertFalse(SMFJSHandler.isCompatible("Ljava/lang/String;", "Ljava/lang/CharSequence;"));
        assertFalse(SMFJSHandler.isCompatible("I", "I"));
        assertFalse(SMFJSHandler.isCompatible("Lno/such/Thing;", "Ljava/lang/String;"));
    }
}
