/*
 * Wraps a vertical list whose adapter, geometry, background color and scroll callback are set from
 * outside. The no-argument constructor installs a linear layout manager, which the visible-index
 * getters need. It also forwards each scroll-state change, wrapped as a script object, to the
 * onScroll field. refresh posts the adapter update to the UI thread.
 */
package io.prirevo.plugin.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsoluteLayout;

import io.prirevo.android.SpratAndroidActivity;
import io.prirevo.plugin.SMFJSObject;
import io.prirevo.plugin.adapters.SMFListViewController;

public class SMFListView extends RecyclerView {

    /**
     * Sets no layout manager, so both visible-index getters return NO_POSITION.
     */
    public SMFListView(Context context) {
        super(context);
    }

    public SMFListView() {
        super(SpratAndroidActivity.getInstance());
        setLayoutManager(new LinearLayoutManager(SpratAndroidActivity.getInstance()));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                try {
                    SMFJSObject jsState = new SMFJSObject(newState);
                    // If onScroll is still null, the exception is caught and printed, so that
                    // scroll-state change is dropped.
                    onScroll.callAsFunction(null, new long[]{jsState.jsValueRef}).toInt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void refresh() {
        if (getAdapter() != null) {
            // Posting lets callers off the UI thread request a redraw; the adapter null check runs
            // on the calling thread.
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override public void run() {
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    public void scrollTo(int scrollPosition) {
        scrollToPosition(scrollPosition);
    }

    public int getFirstVisibleIndex() {
        int result = NO_POSITION;
        final LayoutManager layoutManager = getLayoutManager();
        // Any other layout manager yields NO_POSITION as well.
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            result = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return result;
    }

    public int getLastVisibleIndex() {
        int result = NO_POSITION;
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            result = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return result;
    }

    public void setBackgroundColor(String color) {
        setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Takes y before x: setPosition(10, 20, 100, 50) gives a 100 by 50 view at x=20, y=10.
     */
    public void setPosition(int y, int x, int width, int height) {
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        setLayoutParams(params);
    }

    public void setController(SMFListViewController adapter) {
        setAdapter(adapter);
    }

    public SMFJSObject onScroll;
}
