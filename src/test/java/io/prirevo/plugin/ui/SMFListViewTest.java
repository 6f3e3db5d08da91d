/*
 * Tests SMFListView, a recycler list whose row count, row creation, binding, selection and scroll
 * reporting come from script functions on an SMFListViewController. start builds the list inside
 * an absolute layout on a live activity, sets the script hooks and script globals, positions the
 * list and runs a layout pass. Tests then read rows, visible range and script globals to check
 * each hook. A failing row count yields an empty list, and a missing scroll hook does not stop
 * scrolling.
 */
package io.prirevo.plugin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import io.prirevo.engine.Engine;
import io.prirevo.plugin.SMFJSHandler;
import io.prirevo.plugin.SMFJSObject;
import io.prirevo.plugin.adapters.SMFListViewController;
import io.prirevo.sample.selfservice.A;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMFListViewTest {

    static SMFJSObject js(String script) {
        SMFJSObject f = new SMFJSObject();
        f.jsValueRef = Engine.evaluate(script, 0);
        return f;
    }

    static Object val(String script) {
        return Engine.value(Engine.evaluate(script, 0));
    }

    SMFListView list;
    SMFListViewController controller = new SMFListViewController();

    void start(String rowCount) {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        // The activity is the script's this, so act can build TextViews; label, state and selected
        // are globals the hooks read or write.
        Engine.evaluate("act = this; label = 'row '; state = -1; selected = ''", SMFJSHandler.ObjectToJsObj(activity));
        AbsoluteLayout frame = new AbsoluteLayout(activity);
        ((ViewGroup) activity.parent_layout.getChildAt(0)).addView(frame);
        list = new SMFListView();
        frame.addView(list);
        controller.getRowCount = js(rowCount);
        // Each row is 50 pixels high, so a 120 pixel list shows rows 0 to 2.
        controller.onRowCreate = js("(function(){ var t = new Packages.android.widget.TextView(act); t.setHeight(50); return t; })");
        controller.onRowBind = js("(function(row, pos){ row.setText(label + pos); })");
        controller.onRowSelected = js("(function(row, pos){ selected = row.getText() + '@' + pos; })");
        list.onScroll = js("(function(s){ state = s; })");
        list.setController(controller);
        // The arguments are read as top, left, width, height: 10 becomes the top, 20 the left and
        // 200 the width.
        list.setPosition(10, 20, 200, 120);
        layout();
    }

    static void layout() {
        // Idling 100 ms of main looper time lets layout and scroll frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void rowsComeFromScript() {
        start("(function(){ return 20; })");
        list.setBackgroundColor("#336699");
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) list.getBackground()).getColor());
        assertEquals(20, list.getLeft());
        assertEquals(10, list.getTop());
        assertEquals(200, list.getWidth());
        assertEquals(20, controller.getItemCount());
        assertEquals(0, list.getFirstVisibleIndex());
        // Rows 0 and 1 fill 0 to 100 and row 2 is partly shown up to 120, so the last visible
        // index is 2.
        assertEquals(2, list.getLastVisibleIndex());
        assertEquals("row 1", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals("row 1@1", val("selected").toString());

        val("label = 'item '");
        list.refresh();
        layout();
        assertEquals("item 0", ((TextView) list.getChildAt(0)).getText().toString());

        list.smoothScrollBy(0, 60);
        // The scroll hook gets the recycler's scroll state, which is settling while the smooth
        // scroll runs.
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, ((Number) val("state")).intValue());
    }

    @Test
    public void failingRowCountGivesNoRowsAndMissingOnScrollKeepsScrolling() {
        start("(function(){ throw new Error('no rows'); })");
        // A throwing row count is taken as zero rows, so nothing is laid out.
        assertEquals(0, controller.getItemCount());
        assertEquals(0, list.getChildCount());

        controller.getRowCount = js("(function(){ return 20; })");
        list.onScroll = null;
        list.refresh();
        layout();
        list.smoothScrollBy(0, 60);
        layout();
        // After a 60 pixel scroll, row 0 (0 to 50) is gone, so row 1 is first, even with no scroll
        // hook set.
        assertEquals(1, list.getFirstVisibleIndex());
    }
}
