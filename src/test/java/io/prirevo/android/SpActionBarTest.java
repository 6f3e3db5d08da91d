/*
 * Drives SpActionBar's static __N methods against a Robolectric activity and checks what they
 * change on the support action bar, the toolbar and the options menu, and which calls back to the
 * engine they record in Engine.events. The @Before step builds a fresh activity, turns the bar
 * back on and clears the event log. Every test therefore starts with an enabled bar and no
 * recorded events, even though SpActionBar keeps its state in statics. Idling the main looper
 * stands in for the UI thread running the work the bar has queued.
 */
package io.prirevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.appcompat.R;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpActionBarTest {

    private A activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        SpActionBar.setEnabled__N(true);
        Engine.events.clear();
    }

    /**
     * performItemAction on the bar's MenuBuilder runs the same selection path as a tap, with no
     * flags.
     */
    private static void click(MenuItem item) {
        ((MenuBuilder) SpActionBar.actionMenu).performItemAction(item, 0);
    }

    @Test
    public void engineStylesTheBarAndFillsTheMenu() {
        SpActionBar.setTitle__N("Orders");
        SpActionBar.setSubtitle__N("Today");
        SpActionBar.setVisible__N(true);
        // setVisible__N answers 1 when the call changes the bar's visibility and 0 when the bar
        // already has that visibility: hiding a shown bar gives 1, hiding it again gives 0, and
        // showing it again gives 1.
        assertEquals(1, SpActionBar.setVisible__N(false));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0, SpActionBar.setVisible__N(false));
        assertEquals(1, SpActionBar.setVisible__N(true));
        // The bar is checked as showing only after a second of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Orders", activity.getSupportActionBar().getTitle());
        assertEquals("Today", activity.getSupportActionBar().getSubtitle());

        SpActionBar.setTitleView__N(0, null, "Custom", 18, 0x0000FF, 4, 0, 0, null, null, false, false);
        // The title TextView is the first child of the first child of the bar's custom view.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(0)).getChildAt(0);
        assertEquals("Custom", title.getText().toString());
        // The colour argument 0x0000FF comes back as 0xFFFF0000: the red and blue bytes are
        // swapped and full alpha is added.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // getHeight__N reports the same height as the activity's getActionbarHeight__N.
        assertEquals(activity.getActionbarHeight__N(), SpActionBar.getHeight__N());

        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        SpActionBar.setDisplayShowHomeEnabled__N(true);
        SpActionBar.setLogo__N("Icon.png");
        int icon = io.prirevo.sample.selfservice.R.drawable.icon;
        assertEquals(icon, shadowOf(toolbar.getLogo()).getCreatedFromResId());
        // "Icon.png" resolves to the drawable resource icon. An unknown name such as "missing.png"
        // leaves the earlier logo in place.
        SpActionBar.setLogo__N("missing.png");
        assertEquals(icon, shadowOf(toolbar.getLogo()).getCreatedFromResId());

        // Engine.evaluate returns a reference for each script object. setMenuItems__N then makes
        // one menu item per reference, so two references give two items.
        long save = Engine.evaluate("({name:'save'})", 0);
        long help = Engine.evaluate("({name:'help'})", 0);
        SpActionBar.setMenuItems__N(new long[] { save, help });
        assertEquals(2, SpActionBar.actionMenu.size());
        SpActionBar.menuItems.get(0).setItemProperties("s", "Save", true, "Icon.png", MenuItem.SHOW_AS_ACTION_ALWAYS);
        SpActionBar.menuItems.get(1).setItemProperties("h", "Help", false, null, MenuItem.SHOW_AS_ACTION_NEVER);
        // Each setItemProperties call records one setJniObjectRef event that carries its menu item
        // object, in call order.
        assertEquals(2, Engine.events("setJniObjectRef").size());
        assertSame(SpActionBar.menuItems.get(1), Engine.events("setJniObjectRef").get(1).object);

        // A rebuilt options menu gets its items back.
        activity.invalidateOptionsMenu();
        // Idling lets the invalidated menu be rebuilt before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem first = SpActionBar.actionMenu.getItem(0);
        MenuItem second = SpActionBar.actionMenu.getItem(1);
        assertEquals("Save", first.getTitle());
        // Visible with SHOW_AS_ACTION_ALWAYS gives a shown action button. The second item, set
        // invisible with SHOW_AS_ACTION_NEVER, gets neither.
        assertTrue(first.isVisible() && ((MenuItemImpl) first).requiresActionButton());
        assertEquals(icon, shadowOf(first.getIcon()).getCreatedFromResId());
        assertEquals("Help", second.getTitle());
        assertFalse(second.isVisible() || ((MenuItemImpl) second).requiresActionButton());

        // Menu item views inflated after setItemProperties__N take its size and colour.
        SpActionBar.setItemProperties__N(0x0000FF, 30, true, true, null, null, false, false);
        TextView itemView = (TextView) activity.getLayoutInflater().inflate(R.layout.abc_action_menu_item_layout, null);
        // Dividing the text size by scaledDensity turns it back into 30 sp.
        assertEquals(30f, itemView.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(0xFFFF0000, itemView.getCurrentTextColor());

        // Clearing the log here puts the item click at index 0 and the home click at index 1.
        Engine.events.clear();
        click(first);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("fireOnSelectedEvent", Engine.events.get(0).name);
        assertEquals(save, Engine.events.get(0).ref);
        assertEquals("fireHomeIconSelectedEvent", Engine.events.get(1).name);
    }

    @Test
    public void menuClicksReachTheEngineOnlyWhileEnabled() {
        // With setEnabled__N(false), a click hands nothing to the engine. After the bar is enabled
        // again, the same click hands fireOnSelectedEvent with the item's reference.
        long ref = Engine.evaluate("({})", 0);
        SpActionBar.setMenuItems__N(new long[] { ref });
        MenuItem item = SpActionBar.actionMenu.getItem(0);
        Engine.events.clear();
        SpActionBar.setEnabled__N(false);
        click(item);
        assertTrue(Engine.events("fireOnSelectedEvent").isEmpty());
        SpActionBar.setEnabled__N(true);
        click(item);
        assertEquals(ref, Engine.events("fireOnSelectedEvent").get(0).ref);
    }

    @Test
    public void backgroundColourSwapsRedAndBlueAndTakesTheAlpha() throws Exception {
        SpActionBar.resetBackground();
        SpActionBar.setAlpha__N(1f);
        // The colour 0x00112233 with alpha 1 becomes 0xFF332211: red and blue are swapped, and the
        // alpha comes from setAlpha__N rather than from the colour.
        SpActionBar.setBackGroundColor__N(0x00112233);
        // The container's background is a private field, so reflection is used to read it.
        Field background = Class.forName("android.support.v7.widget.ActionBarContainer").getDeclaredField("mBackground");
        background.setAccessible(true);
        ColorDrawable drawable = (ColorDrawable) background.get(activity.findViewById(R.id.action_bar_container));
        assertEquals(0xFF332211, drawable.getColor());
        SpActionBar.setAlpha__N(0.5f);
        // 127 of 255, which ColorDrawable scales by the colour's own full alpha: 255 * 127 >> 8.
        assertEquals(126, drawable.getAlpha());
        // The alpha is set back to 1 because SpActionBar's state is static and outlives this test.
        SpActionBar.setAlpha__N(1f);
    }

    @Test
    public void engineThreadImageChangesWaitForTheUiThread() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        SpActionBar.setDisplayShowHomeEnabled__N(true);
        SpActionBar.setDisplayHomeAsUpEnabled__N(true);
        SpActionBar.setHomeAsUpIndicator__N("Icon.png");
        SpActionBar.setLogo__N("Icon.png");
        Drawable up = toolbar.getNavigationIcon();
        Drawable logo = toolbar.getLogo();
        // The first background call runs with isemulator set and the second without it, so both
        // cases are covered.
        activity.isemulator = true;
        Thread engine = new Thread(() -> SpActionBar.setLogo__N("Icon.png"));
        engine.start();
        engine.join();
        activity.isemulator = false;
        engine = new Thread(() -> SpActionBar.setHomeAsUpIndicator__N(""));
        engine.start();
        engine.join();
        // After the engine threads have finished, the toolbar still shows the old drawables; the
        // new ones arrive only once the main looper runs.
        assertSame(logo, toolbar.getLogo());
        assertSame(up, toolbar.getNavigationIcon());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(logo, toolbar.getLogo());
        assertNotSame(up, toolbar.getNavigationIcon());

        // before the activity hands the bar over
        SpActionBar.actionBar = null;
        // With actionBar null, these calls and the following idle must finish without throwing.
        SpActionBar.setHideOnContentScroll__N(true);
        SpActionBar.setAlpha__N(1f);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
