/*
 * Checks SpSliderDrawer inside the activity's DrawerLayout: children moved into its container, the
 * drawer's gravity, width and top margin below the status and action bars, opening and closing
 * through show__N, hide__N and the home item, lock modes, the side change, and showing through a
 * fragment. The setup sets the static bar and overlay flags, because those statics outlive a test.
 * It then makes a drawer with native reference 71, event reference 72 and first event id 10, gives
 * it a width of 300, and shows it through addDrawerFragment.
 */
package io.prirevo.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SpSliderDrawerTest {

    private A activity;
    private SpSliderDrawer drawer;
    private DrawerLayout layout;

    @Before
    public void startWithDrawer() {
        Engine.events.clear();
        activity = Robolectric.buildActivity(A.class).setup().get();
        layout = activity.parent_layout;
        // the engine's part: both bars shown, a drawer with a child and a width, shown on the page
        SpStatusBar.statusBarVisible = true;
        SpratAndroidActivity.overlayEnabled = false;
        SpActionBar.setVisible__N(true);
        SpActionBar.setEnabled__N(true);
        activity.splashShown = true;
        drawer = new SpSliderDrawer(activity);
        drawer.setNativeObjectRef__N(71);
        drawer.enableEvent__N(72, 10);
        drawer.addView(new View(activity));
        drawer.setPosition__N(0, 0, 300, 0, 0, 0);
        SpratAndroidActivity.pageSliderDrawer = drawer;
        show(true);
    }

    private void show(boolean show) {
        drawer.addDrawerFragment(show);
        // addDrawerFragment queues its work, so a short timed idle followed by a full idle lets it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The drawer slides as frames are drawn; nothing draws here, so the frame's scroll step is run.
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is called by hand to advance the slide.
        layout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void home() {
        // Selecting android.R.id.home toggles the drawer: it opens when closed and closes when
        // open.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        settle();
    }

    private DrawerLayout.LayoutParams params() {
        return (DrawerLayout.LayoutParams) drawer.mcontainer.getLayoutParams();
    }

    @Test
    public void opensAndClosesInTheActivityDrawerLayout() {
        assertSame(layout, drawer.mcontainer.getParent());
        assertEquals(1, drawer.mcontainer.getChildCount());
        View moved = new View(activity);
        new FrameLayout(activity).addView(moved);
        // A view that already has a parent is still taken from its FrameLayout and moved into the
        // drawer's container.
        drawer.addView(moved);
        assertSame(drawer.mcontainer, moved.getParent());
        assertEquals(Gravity.LEFT, params().gravity);
        assertEquals(300, params().width);
        // The top margin is the status bar height plus the action bar height, so the drawer starts
        // below both bars.
        assertEquals(activity.getStatusBarHeight__N() + activity.getActionbarHeight__N(), params().topMargin);

        drawer.show__N();
        settle();
        assertTrue(layout.isDrawerOpen(Gravity.LEFT));
        drawer.hide__N();
        settle();
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
        home();
        assertTrue(layout.isDrawerOpen(Gravity.LEFT));
        home();
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
        List<Integer> ids = new ArrayList<Integer>();
        for (Engine.Event e : Engine.events("fireEvent")) {
            if (e.ref == 72) ids.add(e.id);
        }
        // Each open hands id 10 and each close hands id 11 under reference 72, whether it comes
        // from show__N and hide__N or from the home item.
        assertEquals(asList(10, 11, 10, 11), ids);
    }

    @Test
    public void lockKeepsItClosedAndAHiddenDrawerStaysLocked() {
        // Passing false locks the drawer closed, so home then cannot open it; passing true unlocks
        // it.
        drawer.setSliderDrawerLock__N(false);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(Gravity.LEFT));
        home();
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
        drawer.setSliderDrawerLock__N(true);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout.getDrawerLockMode(Gravity.LEFT));

        show(false);
        // The fragment is tagged with the drawer's native reference, "71".
        assertTrue(activity.getFragmentManager().findFragmentByTag("71").isHidden());
        drawer.setSliderDrawerLock__N(true);
        drawer.show__N();
        settle();
        // While its fragment is hidden, the drawer stays locked closed even after an unlock and
        // show__N.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(Gravity.LEFT));
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void drawerPositionMovesItToTheRight() {
        int top = params().topMargin;
        drawer.setDrawerPosition__N(true);
        assertEquals(Gravity.RIGHT, params().gravity);
        // Moving the drawer to the right keeps its width, and the home item then closes it on that
        // side.
        assertEquals(300, params().width);
        drawer.show__N();
        settle();
        assertTrue(layout.isDrawerOpen(Gravity.RIGHT));
        home();
        assertFalse(layout.isDrawerOpen(Gravity.RIGHT));

        // a second side change and a new width stay below the bars
        drawer.setDrawerPosition__N(false);
        // The top margin set from the bar heights survives a second side change and a new width.
        assertEquals(top, params().topMargin);
        drawer.setPosition__N(0, 0, 250, 0, 0, 0);
        assertEquals(250, params().width);
        assertEquals(top, params().topMargin);
    }

    @Test
    public void aHideBeforeTheFirstShowRunsCancelsIt() {
        SpSliderDrawer other = new SpSliderDrawer(activity);
        other.setNativeObjectRef__N(73);
        other.addDrawerFragment(true);
        other.addDrawerFragment(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The hide is queued before the first show has run, so no fragment tagged "73" is ever
        // added.
        assertNull(activity.getFragmentManager().findFragmentByTag("73"));
    }
}
