/*
 * Lets one object serve as almost any view, gesture, pager, swipe-refresh or list-scroll listener,
 * sending every event to the same script callback. Each handler calls the callback with no
 * arguments, so the script cannot tell which event fired or read its details. Handlers that must
 * return a boolean return the script result converted to boolean; void handlers convert it and
 * discard it. An exception is printed, and boolean handlers then return false, so a failing script
 * leaves the event unconsumed.
 */
package io.prirevo.plugin.listeners;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import io.prirevo.plugin.SMFJSObject;

public class SMFListener implements View.OnTouchListener,View.OnClickListener,View.OnDragListener,View.OnLongClickListener,View.OnKeyListener,GestureDetector.OnDoubleTapListener,View.OnAttachStateChangeListener,View.OnFocusChangeListener,View.OnGenericMotionListener,GestureDetector.OnGestureListener,View.OnHoverListener,View.OnLayoutChangeListener,ViewPager.OnPageChangeListener, View.OnSystemUiVisibilityChangeListener,SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{
    /**
     * Shared by every handler below; one instance registered for several events makes them
     * indistinguishable to the script.
     */
    SMFJSObject callback;
    public SMFListener(SMFJSObject callback) {
        this.callback = callback;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret;
        try{
            // Returning true consumes the touch, so the view's own touch handling is skipped.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        try{
            // The converted result is ignored, since a click handler returns nothing.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean ret;
        // For the drag-started event, true asks for the rest of the drag's events and false stops
        // them.
        try{
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean ret;
        try {
            // True marks the long press as handled, so no click follows it.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret;
        try {
            // Fires for both key down and key up; the key code and action are not passed on.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        try {
            // Attach and detach (next method) call the same callback, so script sees both alike.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        try {
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
// gesture detector methods
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean ret;
        try{
            // Only reached once the detector has ruled out a double tap, so it fires later than
            // onSingleTapUp.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean ret;
        try{
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        boolean ret;
        try{
            // Receives the down, move and up events inside a double tap, so it can run several
            // times per gesture.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try{
            // Fires on both gaining and losing focus; hasFocus is not passed on.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        boolean ret;
        try {
            // Covers non-touch motion such as mouse or joystick input.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean ret;
        try{
            // If a view returns the detector's result from onTouchEvent, false here stops the rest
            // of the gesture from reaching it.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        try{
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean ret;
        try{
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret;
        try{
            // Runs repeatedly during a drag; the scroll distances are not forwarded.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        try{
            // The interface gives no return value, so the result is discarded.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret;
        try{
            // Velocities are dropped, so script cannot tell the direction or speed of the fling.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        boolean ret;
        try{
            // Returning true consumes the hover event.
            ret = callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            // Old and new bounds are not passed on.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Runs when a swipe-to-refresh gesture triggers a refresh.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Idle, touch-scroll and fling transitions all reach the same callback.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try{
            // AbsListView calls this on every scroll step, so the callback can run very often.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        try {
            // The new visibility flags are not forwarded.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            // Called repeatedly while a page is being dragged or settling.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The selected index is not passed, so script gets no position from this call.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            // Dragging, settling and idle changes all reach the same callback.
            callback.callAsFunction(null,(long[]) null).toBoolean();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
