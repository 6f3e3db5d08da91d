/*
 * Tests SMFListener, one object that serves as an attach-state, touch, key, gesture, click,
 * long-click and focus listener, forwarding every Android callback to one script function. Where
 * the callback returns a boolean, the script's return value is passed back, and a script that
 * throws counts as false. A global script counter shows how many callbacks reached the script.
 */
package io.prirevo.plugin.listeners;

import static org.junit.Assert.*;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.prirevo.engine.Engine;
import io.prirevo.plugin.SMFJSObject;
import io.prirevo.sample.selfservice.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMFListenerTest {

    static SMFListener listener(String script) {
        SMFJSObject f = new SMFJSObject();
        f.jsValueRef = Engine.evaluate(script, 0);
        return new SMFListener(f);
    }

    /**
     * Reads the script's global call counter as a Java int.
     */
    static int calls() {
        return ((Number) Engine.value(Engine.evaluate("calls", 0))).intValue();
    }

    /**
     * A touch down at (5, 5), reused by every touch and gesture dispatch.
     */
    static final MotionEvent DOWN = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
    static final KeyEvent KEY = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

    @Test
    public void androidEventsCallTheScriptAndReturnItsAnswer() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        Engine.evaluate("calls = 0; answer = true", 0);
        SMFListener l = listener("(function(){ calls++; return answer; })");
        View view = new View(activity);
        view.addOnAttachStateChangeListener(l);
        ((ViewGroup) activity.parent_layout.getChildAt(0)).addView(view);
        // Adding the view to the layout attaches it, and the attach callback is the first script
        // call.
        assertEquals(1, calls());

        view.setOnTouchListener(l);
        view.setOnKeyListener(l);
        GestureDetector gestures = new GestureDetector(activity, l);
        assertTrue(view.dispatchTouchEvent(DOWN));
        assertTrue(view.dispatchKeyEvent(KEY));
        assertTrue(gestures.onTouchEvent(DOWN));
        Engine.evaluate("answer = false", 0);
        assertFalse(view.dispatchTouchEvent(DOWN));
        assertFalse(view.dispatchKeyEvent(KEY));
        assertFalse(gestures.onTouchEvent(DOWN));
        // Six more dispatches, three answering true and three false, bring the count from 1 to 7.
        assertEquals(7, calls());

        view.setOnClickListener(l);
        view.setOnLongClickListener(l);
        view.setOnFocusChangeListener(l);
        view.performClick();
        // The long click returns the script's current answer, which is false.
        assertFalse(view.performLongClick());
        view.setFocusable(true);
        view.requestFocus();
        // Click, long click and gaining focus add three calls, 7 up to 10.
        assertEquals(10, calls());
    }

    @Test
    public void throwingScriptGivesFalse() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        SMFListener l = listener("(function(){ throw new Error('no'); })");
        View view = new View(activity);
        ((ViewGroup) activity.parent_layout.getChildAt(0)).addView(view);
        view.setOnTouchListener(l);
        view.setOnKeyListener(l);
        assertFalse(view.dispatchTouchEvent(DOWN));
        assertFalse(view.dispatchKeyEvent(KEY));
        assertFalse(new GestureDetector(activity, l).onTouchEvent(DOWN));
        view.setOnClickListener(l);
        // A click listener is set, so performClick reports true even though the script threw.
        assertTrue(view.performClick());
    }
}
