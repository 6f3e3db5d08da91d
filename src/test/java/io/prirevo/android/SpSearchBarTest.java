/*
 * Checks SpSearchBar: the SearchView it holds, its text, hint, colour and icon setters, moving
 * that SearchView into the action bar menu as an action view and back, focus requested while
 * hidden, and the native event ids it hands to the engine under reference 90. The setup clears the
 * event log and SpActionBar.searchItems, which are static and outlive a test. It then builds an
 * activity, puts a page in the content frame and the bar in the page, and enables the bar's
 * events.
 */
package io.prirevo.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpSearchBarTest {

    private A activity;
    private SpPage page;
    private SpSearchBar bar;
    private SearchView search;
    private TextView field;

    @Before
    public void startWithBarInPage() {
        Engine.events.clear();
        SpActionBar.searchItems.clear();
        activity = Robolectric.buildActivity(A.class).setup().get();
        // the engine's part: a page in the content frame holding a search bar with its events
        page = new SpPage(activity);
        ((ViewGroup) activity.parent_layout.getChildAt(0)).addView(page);
        bar = new SpSearchBar(activity);
        bar.parentPage = page;
        page.addView(bar);
        bar.enableEvent__N(90, 141);
        // The bar's first child is its SearchView.
        search = (SearchView) bar.getChildAt(0);
        field = view("search_src_text");
    }

    private <T extends View> T view(String name) {
        // The SearchView's inner views are found by their android framework id names.
        return search.findViewById(activity.getResources().getIdentifier("android:id/" + name, null, null));
    }

    // ids handed to the engine with the bar's ref since the last call
    private List<Integer> events() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Engine.Event e : Engine.events("fireNativeEvent")) {
            // Only events with the bar's reference are kept. Clearing the log means each call sees
            // only events recorded since the previous call.
            if (e.ref == 90) ids.add(e.id);
        }
        Engine.events.clear();
        return ids;
    }

    /**
     * updateFocusStatus followed by 500 ms of idling gives a pending focus request its chance to
     * run.
     */
    private void retryFocus() {
        bar.updateFocusStatus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void searchesInAPageAndAsActionView() {
        ImageView icon = view("search_button");
        assertEquals(R.drawable.ic_action_search, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bar.setFocus__N();
        field.setText("abc");
        assertEquals("abc", bar.getText__N());
        bar.setVisible__N(false, false, false);
        assertEquals(View.GONE, search.getVisibility());
        // Focusing, typing and hiding hand these three ids, in this order.
        assertEquals(asList(141, 143, 67), events());
        bar.setVisible__N(true, false, false);

        bar.setQueryText__N("q");
        bar.setPlaceHolderString__N("find");
        assertEquals("q", search.getQuery().toString());
        assertEquals("find", search.getQueryHint());
        bar.setPlaceHolderString__N(null);
        // A null placeholder gives an empty hint.
        assertEquals("", search.getQueryHint().toString());
        bar.setSearchTextColor__N(0x112233);
        // The colour 0x112233 comes back as 0xFF332211: red and blue are swapped and full alpha is
        // added.
        assertEquals(0xFF332211, field.getCurrentTextColor());
        bar.setIcon__N("images://icon.png");
        assertEquals(R.drawable.icon, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        bar.setCloseIcon__N("Icon.PNG");
        assertEquals(R.drawable.icon, shadowOf(((ImageView) view("search_close_btn")).getDrawable()).getCreatedFromResId());

        // After idling, the SearchView sits in the action menu item with the bar's item id, and
        // the bar has left the page. Passing false removes that item and restores both parents.
        bar.SetActionView__N(true);
        shadowOf(Looper.getMainLooper()).idle();
        int id = bar.item.getItemId();
        assertSame(search, SpActionBar.actionMenu.findItem(id).getActionView());
        assertTrue(search.getParent() instanceof ActionMenuView);
        assertNull(bar.getParent());
        bar.SetActionView__N(false);
        assertNull(SpActionBar.actionMenu.findItem(id));
        assertSame(bar, search.getParent());
        assertSame(page, bar.getParent());

        // focus asked for while hidden comes with the next update, once
        page.setVisibility(View.GONE);
        bar.setFocus__N();
        page.setVisibility(View.VISIBLE);
        // Making the page visible again does not give the field focus by itself; the next focus
        // update does.
        assertFalse(field.hasFocus());
        retryFocus();
        assertTrue(field.hasFocus());
        View other = new EditText(activity);
        page.addView(other);
        other.requestFocus();
        // Once another view holds focus, a further update does not take focus back, so the
        // deferred request is applied only once.
        retryFocus();
        assertFalse(field.hasFocus());
    }

    @Test
    public void submitHandsNoChangeOrFocusLostFromItsClear() {
        bar.setFocus__N();
        field.setText("abc");
        events();
        // Submitting from the keyboard iconifies the bar and clears the field's focus, yet only
        // 142 is handed. Later typing hands 143 as usual.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isIconified());
        assertFalse(field.hasFocus());
        assertEquals(asList(142), events());
        field.setText("x");
        assertEquals(asList(143), events());
    }
}
