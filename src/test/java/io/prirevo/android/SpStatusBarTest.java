/*
 * Robolectric tests that drive SpStatusBar's static setters against a live activity holding one
 * SpPage. They check the window flags, the status bar colour, the page's top margin and the
 * performLayout events that Engine records. Setup puts the shared static flags into a known start
 * before building the page. It clears the event log last, so each test sees only the events its
 * own calls cause.
 */
package io.prirevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpStatusBarTest {

    private A activity;
    private SpPage page;

    @Before
    public void startWithAPage() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        // Static state is set first: status bar hidden, no overlay, action bar shown, so the
        // page's top margin starts from the action bar alone.
        SpStatusBar.statusBarVisible = false;
        SpratAndroidActivity.overlayEnabled = false;
        SpActionBar.setVisible__N(true);
        page = new SpPage(activity);
        page.objectJniRef = Engine.evaluate("({page:'home'})", 0);
        ((ViewGroup) activity.parent_layout.getChildAt(0)).addView(page);
        activity.currentPage = page;
        // Building the page may log events, so the log is cleared here to keep the counts in the
        // tests exact.
        Engine.events.clear();
    }

    private boolean windowFlag(int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    /**
     * The top margin is where the status bar height and the action bar height add up, so it shows
     * both bars' effect on the page.
     */
    private int pageTop() {
        return ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin;
    }

    @Test
    public void engineShowsHidesAndColoursTheStatusBar() {
        int actionBar = activity.getActionbarHeight__N();
        // A return of 1 means the visibility really changed; the same call with no change returns
        // 0, as the last test shows.
        assertEquals(1, SpStatusBar.setVisible__N(true));
        assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // No top inset under the test window: 25dp at density 1.
        assertEquals(25 + actionBar, pageTop());
        assertEquals(1, SpStatusBar.setVisible__N(false));
        assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(actionBar, pageTop());
        // One relayout per change, two in all; the second is aimed at the current page's engine
        // object.
        assertEquals(2, Engine.events("performLayout").size());
        assertEquals(page.objectJniRef, Engine.events("performLayout").get(1).ref);

        // Blue given as 0x0000FF reads back as opaque red 0xFFFF0000: the low byte lands in the
        // red channel and full alpha is added.
        SpStatusBar.setBackGroundColor__N(0x0000FF);
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        SpStatusBar.setTransparent__N(true);
        assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        // The page records transparency as 1 for on and 2 for off, not as a boolean.
        assertEquals(1, page.transparentStatusBar);
        SpStatusBar.setTransparent__N(false);
        assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertEquals(2, page.transparentStatusBar);
    }

    @Test
    public void resetWithoutAPageSetsOnlyTheWindow() {
        activity.currentPage = null;
        SpStatusBar.setTransparent__N(true);
        // With no current page, reset can only clear the translucent flag and set an opaque black
        // colour on the window.
        SpStatusBar.reset();
        assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void sameVisibilityReturnsZeroWithoutRelayout() {
        SpStatusBar.setVisible__N(true);
        Engine.events.clear();
        // Repeating the current visibility returns 0 and must log no performLayout.
        assertEquals(0, SpStatusBar.setVisible__N(true));
        assertTrue(Engine.events("performLayout").isEmpty());
    }
}
