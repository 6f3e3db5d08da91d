/*
 * Tests SMFFragment and SMFFragmentStatePagerAdapter, whose views come from script callbacks. Each
 * fragment is given a script function at init; the fragment runs it when it needs a view, and the
 * function hands a view back by calling setFragmentView or setFragmentViewId. The pager adapter
 * calls one callback with the page position and takes the fragment that the callback passes to
 * setItemView. A callback that throws leaves a fragment without a view and makes the adapter
 * return null.
 */
package io.prirevo.plugin.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.prirevo.engine.Engine;
import io.prirevo.plugin.SMFJSHandler;
import io.prirevo.plugin.SMFJSObject;
import io.prirevo.plugin.adapters.SMFFragmentStatePagerAdapter;
import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMFFragmentTest {

    // the JS function that a factory script returns for these Java objects
    static SMFJSObject call(String factory, Object... args) throws Exception {
        SMFJSObject f = new SMFJSObject();
        f.jsValueRef = Engine.evaluate(factory, 0);
        long[] refs = new long[args.length];
        for (int i = 0; i < args.length; i++) {
            refs[i] = SMFJSHandler.ObjectToJsObj(args[i]);
        }
        return f.callAsFunction(null, refs);
    }

    /**
     * Returns a callback that gives fragment f the view v when called.
     */
    static final String SET_VIEW = "(function(f, v){ return function(){ f.setFragmentView(v); }; })";

    A activity;
    ViewGroup content;
    FrameLayout container;
    FragmentManager fm;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        content = (ViewGroup) activity.parent_layout.getChildAt(0);
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        content.addView(container);
        fm = activity.getSupportFragmentManager();
    }

    @Test
    public void fragmentsAndPagerPagesShowViewsFromScript() throws Exception {
        SMFFragment fragment = new SMFFragment();
        TextView view = new TextView(activity);
        // When the fragment creates its view, the callback puts the TextView into the fragment,
        // and the fragment shows it in the container.
        fragment.init(call(SET_VIEW, fragment, view));
        SMFFragment failing = new SMFFragment();
        SMFJSObject thrower = call("(function(){ return function(){ throw new Error('none'); }; })");
        failing.init(thrower);
        fm.beginTransaction().add(container.getId(), fragment).add(container.getId(), failing).commitNow();
        assertSame(container, view.getParent());
        assertTrue(failing.isAdded());
        // A throwing callback still lets the fragment be added, but it ends up with no view.
        assertNull(failing.getView());

        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        content.addView(pager);
        SMFFragment[] pages = new SMFFragment[3];
        TextView[] views = new TextView[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = new SMFFragment();
            views[i] = new TextView(activity);
            pages[i].init(call(SET_VIEW, pages[i], views[i]));
        }
        // The callback object must exist before the adapter, but its script needs the adapter, so
        // its reference is filled in afterwards; the adapter holds this same object and sees the
        // later value.
        SMFJSObject callback = new SMFJSObject();
        SMFFragmentStatePagerAdapter adapter = new SMFFragmentStatePagerAdapter(fm, callback, 3);
        callback.jsValueRef = call("(function(a, p){ return function(o){ a.setItemView(p[o.position]); }; })",
                adapter, pages).jsValueRef;
        pager.setAdapter(adapter);
        // The looper is idled so that the pager lays out and builds its first pages before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, adapter.getCount());
        assertSame(pager, views[0].getParent());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(pager, views[2].getParent());
        // An adapter whose callback throws returns null from getItem.
        assertNull(new SMFFragmentStatePagerAdapter(fm, thrower, 1).getItem(0));
    }

    @Test
    public void layoutIdIsInflatedOnce() throws Exception {
        SMFFragment fragment = new SMFFragment();
        // The script sets the layout id only on its first call and then zeroes it, so any later
        // view request that re-inflated would get no layout.
        fragment.init(call("(function(f, id){ return function(){ if (id) f.setFragmentViewId(id); id = 0; }; })",
                fragment, R.layout.intercom_error_conversation));
        fm.beginTransaction().add(container.getId(), fragment).commitNow();
        View view = fragment.getView();
        assertNotNull(view.findViewById(R.id.intercom_error_title));

        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        // Detaching and attaching again keep the first inflated view and its parent, so the layout
        // is inflated only once.
        assertSame(view, fragment.getView());
        assertSame(container, view.getParent());
    }
}
