/*
 * Hosts a navigation drawer whose visible content is the inner container mcontainer rather than
 * this view itself. Every child add, insert or remove is forwarded to mcontainer, and the drawer
 * fragment is then re-initialised. addDrawerFragment shows the drawer on the UI thread after a 20
 * ms delay: it adopts the activity's parent_layout as the DrawerLayout, attaches or shows a
 * NavigationDrawerFragment, and reapplies the side and lock state; hiding locks the drawer closed
 * and hides the fragment. Layout params for mcontainer are built from sliderDrawerWidth, the side
 * held in left, and a top margin derived from the status and action bars. lparams caches the last
 * applied params, and setting it to null forces the next rebuild to be applied. Ripple, background
 * and touch settings are applied to mcontainer.
 */
package io.prirevo.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import io.prirevo.android.fragments.NavigationDrawerFragment;
import io.prirevo.sample.selfservice.R;

public class SpSliderDrawer extends SpContainer implements AndroidUI.WithBackground, AndroidUI.WithForeground, AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithEvents, AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithAccessibilityIdentifier {

    /**
     * Created once, on the first delayed show, and reused afterwards; init(this) is called on it
     * again after each change to mcontainer's children or layout params.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private AndroidUI.EventNativeBridge jniEvents;
    public long eventJniRef;
    /**
     * Stored by setNativeObjectRef__N; its decimal string becomes the fragment tag when the
     * fragment is first created.
     */
    public long objectJniRef = 0;

    /**
     * Static and therefore shared by all instances; each constructor overwrites it with its own
     * activity.
     */
    public static SpratAndroidActivity sprat;
    private static AndroidUI androidUI = new AndroidUI();

    /**
     * Stays null until the first delayed show runs, which is why most methods check it before use.
     */
    public DrawerLayout mDrawerLayout;
    public SpContainer mcontainer;
    private int toggleIcon;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * True places the drawer at Gravity.LEFT, false at Gravity.RIGHT; it is updated at once even
     * when the layout cannot yet be rebuilt.
     */
    public boolean left;

    /**
     * Used as the DrawerLayout's view id and as the container id for the fragment replace.
     */
    public int _id = 1000;
    /**
     * Remembered so that addDrawerFragment can reapply the lock after a show, because
     * setSliderDrawerLock__N skips the change while the drawer is hidden or removed.
     */
    public boolean unlocked = true;
    /**
     * Holds the pending 20 ms show or hide; clearing it on each request means that, of several
     * quick requests, only the last one runs.
     */
    Handler handler = new Handler();
    /**
     * Set to true as soon as a hide is requested; show__N and setSliderDrawerLock__N do nothing
     * while it is set.
     */
    private boolean isRemoved = false;
    private String fragmentTag;
    /**
     * Last params applied by setSliderDrawerTop; null means the next call applies its params even
     * if the top margin is unchanged.
     */
    public DrawerLayout.LayoutParams lparams;
    /**
     * It starts as MATCH_PARENT, so the drawer spans the full width until setPosition__N supplies
     * a width.
     */
    private int sliderDrawerWidth;

    /**
     * Records the activity in the static field and starts the drawer on the left at full width,
     * with an empty inner container and toggle icon 0.
     */
    public SpSliderDrawer(final SpratAndroidActivity sprat) {
        super(sprat);
        SpSliderDrawer.sprat = sprat;
        left = true;
        lparams = null;
        sliderDrawerWidth = LayoutParams.MATCH_PARENT;

        mcontainer = new SpContainer(sprat);
        toggleIcon = 0;
    }

    // ************************************************
    // **** Child setters
    // ************************************************
    @Override
    public void removeView(View view) {
        // Removes only direct children of mcontainer; any other view is ignored, and this view's
        // own children are never touched.
        if (mcontainer != null) {
            if (mcontainer.indexOfChild(view) != -1) {
                mcontainer.removeView(view);

                if (mNavigationDrawerFragment != null) {
                    mNavigationDrawerFragment.init(this);
                }
            }
        }
    }

    @Override
    public void insertViewAt__N(View view, int index) {
        if (mcontainer != null) {
            // A view that still has a parent cannot be added elsewhere, so it is detached first;
            // any failure, such as a parent that is not a ViewGroup, is printed and the add is
            // still attempted.
            if (view.getParent() != null) {
                ViewParent prevParent = view.getParent();
                try {
                    ((ViewGroup) prevParent).removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mcontainer.addView(view, index);
            // Children are told they sit inside a slider drawer so that they can adjust their own
            // behaviour.
            if (view instanceof SpEditText) {
                ((SpEditText) view).parentIsSliderDrawer = true;
            }
            if (view instanceof SpMapWrapper) {
                ((SpMapWrapper) view).inSliderDrawer(true);
            }
            // Inserting may change the layout, so the cached params are dropped to force the next
            // setSliderDrawerTop to apply.
            lparams = null;
            if (mNavigationDrawerFragment != null) {
                mNavigationDrawerFragment.init(this);
            }
        }
    }

    @Override
    public void addView(View view) {
        if (mcontainer != null) {
            // A view that is already in mcontainer is left alone, so adding it again neither
            // duplicates it nor moves it; insertViewAt__N, by contrast, always re-adds.
            if (view.getParent() == null || !view.getParent().equals(mcontainer)) {
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);
                mcontainer.addView(view);
                if (view instanceof SpEditText) {
                    ((SpEditText) view).parentIsSliderDrawer = true;
                }
                if (view instanceof SpMapWrapper) {
                    ((SpMapWrapper) view).inSliderDrawer(true);
                }
                lparams = null;
                if (mNavigationDrawerFragment != null) {
                    mNavigationDrawerFragment.init(this);
                }
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Only mcontainer is cleared; lparams is kept, unlike after an add or insert.
        if (mcontainer != null)
            mcontainer.removeAllViews();

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.init(this);
        }
    }

    // ************************************************
    // **** Start Drawer
    // ************************************************

    public void addDrawerFragment(final boolean show) {
		// Set on the calling thread before any UI work, so show__N and setSliderDrawerLock__N see
		// the new state at once.
		isRemoved = !show;

        sprat.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FragmentManager fragManager = sprat.getFragmentManager();
                // The transaction is begun here but committed inside the delayed runnable, with
                // state loss allowed.
                final FragmentTransaction fragTransaction = fragManager.beginTransaction();
                if (show) {
                    handler.removeCallbacksAndMessages(null);
                    // If an earlier show already created the layout, it is unlocked straight away;
                    // a first show waits for the delayed runnable.
                    if (mDrawerLayout != null)
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // create drawerlayout
                            mDrawerLayout = sprat.parent_layout;
                            System.out.println("---------- creating drawer Layout");
                            mDrawerLayout.setId(_id);
                            // create fragment
                            if (mNavigationDrawerFragment == null) {
                                mNavigationDrawerFragment = new NavigationDrawerFragment();
                                fragmentTag = String.valueOf(objectJniRef);
                            }
                            mNavigationDrawerFragment.init(SpSliderDrawer.this);
                            mDrawerToggle = mNavigationDrawerFragment.setUp(toggleIcon);
                            // A fragment that is already attached is shown again; otherwise
                            // replace puts it into the container with id _id.
                            if (mNavigationDrawerFragment.isAdded()) {
                                fragTransaction.show(mNavigationDrawerFragment);
                            } else {
                                fragTransaction.replace(mDrawerLayout.getId(), mNavigationDrawerFragment, fragmentTag);
                            }
                            fragTransaction.commitAllowingStateLoss();

                            // set position
                            setDrawerPosition__N(!left);
                            setSliderDrawerLock__N(unlocked);

                        }
                    }, 20);

                } else {
                    // just hide here
                    handler.removeCallbacksAndMessages(null);

                    // Without an earlier show there is nothing to hide, so only isRemoved changes
                    // and pending work is cancelled.
                    if (mNavigationDrawerFragment != null && mDrawerLayout != null) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mNavigationDrawerFragment.init(SpSliderDrawer.this);
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                fragTransaction.hide(mNavigationDrawerFragment).commitAllowingStateLoss();
                            }
                        }, 20);

                    }
                }
            }
        });
    }

    public void setDrawerIcon__N(String filename) {
        SpActionBar.setHomeAsUpIndicator__N(filename);

    }

    /**
     * The value is always stored, but it is applied only while the fragment is visible and not
     * removed, so a hidden drawer stays LOCKED_CLOSED.
     */
    public void setSliderDrawerLock__N(final boolean unlocked) {
        this.unlocked = unlocked;
        sprat.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isHidden() && !isRemoved) {
                        if (!unlocked) {
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        } else
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }
            }
        });
    }

    // right=true places the drawer on the right, right=false on the left
    public void setDrawerPosition__N(final boolean right) {
        left = !right;
        sprat.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Before the first show nothing is rebuilt; the delayed show calls this method
                // again with the stored side.
                if (mDrawerLayout != null && mNavigationDrawerFragment != null) {
                    // The params below carry no top margin, so setSliderDrawerTop must reapply it.
                    lparams = null;
                    if (!left) { // right=true=!left
                        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(sliderDrawerWidth, LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.RIGHT;
                        mcontainer.setLayoutParams(params);
                        mNavigationDrawerFragment.init(SpSliderDrawer.this);
                        setSliderDrawerTop();

                    } else {
                        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(sliderDrawerWidth, LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.LEFT;
                        mcontainer.setLayoutParams(params);
                        // A drawer shadow is set only for the left side.
                        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
                        mNavigationDrawerFragment.init(SpSliderDrawer.this);
                        setSliderDrawerTop();
                    }
                }
            }
        });
    }

    /**
     * Builds fresh params from sliderDrawerWidth and the side, then sets a top margin once the
     * splash has been shown. With a status bar of 24 and an action bar of 56: both bars visible
     * and no overlay gives 80; status bar only gives 24; overlay gives 0; hidden status bar with a
     * visible action bar and no overlay gives 56; before the splash the margin stays 0.
     */
    public void setSliderDrawerTop() {
        DrawerLayout.LayoutParams oldParams = lparams;

        if (left) {
            lparams = new DrawerLayout.LayoutParams(sliderDrawerWidth, LayoutParams.MATCH_PARENT);
            lparams.gravity = Gravity.LEFT;
        } else {
            lparams = new DrawerLayout.LayoutParams(sliderDrawerWidth, LayoutParams.MATCH_PARENT);
            lparams.gravity = Gravity.RIGHT;
        }

        int statusbarheight = 0;
        // Below API 16 the status bar counts as 0, so actionbarheight is the action bar alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            statusbarheight = SpratAndroidActivity.getInstance().getStatusBarHeight__N();
        }
        int actionbarheight = statusbarheight + SpratAndroidActivity.getInstance().getActionbarHeight__N();

        if (sprat.splashShown) {
            if (SpStatusBar.statusBarVisible) {
                if (SpActionBar.isVisible() && !SpratAndroidActivity.overlayEnabled) {
                    lparams.setMargins(0, actionbarheight, 0, 0);
                } else {
                    if (!SpratAndroidActivity.overlayEnabled)
                        lparams.setMargins(0, statusbarheight, 0, 0);
                    else
                        lparams.setMargins(0, 0, 0, 0);
                }
            } else {
                if (SpActionBar.isVisible() && !SpratAndroidActivity.overlayEnabled)
                    lparams.setMargins(0, sprat.getActionbarHeight__N(), 0, 0);
                else {
                    lparams.setMargins(0, 0, 0, 0);
                }
            }
        }
        // Only the top margin is compared, so a width or side change alone is applied only when
        // lparams has been nulled first.
        if ((oldParams == null) || (oldParams.topMargin != lparams.topMargin)) {
            mcontainer.setLayoutParams(lparams);
            if (mNavigationDrawerFragment != null) mNavigationDrawerFragment.init(SpSliderDrawer.this);
        }
    }

    /**
     * The fragment, hidden and removed checks run on the calling thread; if any fails, nothing is
     * posted.
     */
    public void show__N() {
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isHidden() && !isRemoved) {
            sprat.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDrawerLayout != null && mcontainer != null) {
                        // The two branches test opposite values of left, so exactly one drawer
                        // side is opened.
                        if (!left)// right=true=!left
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    if (mDrawerLayout != null && mcontainer != null) {
                        if (left)
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });

        }
    }

    /**
     * isDrawerOpen is checked on the calling thread, and the close is posted only for an open
     * drawer on the current side.
     */
    public void hide__N() {
        if (mDrawerLayout != null && mcontainer != null) {
            if (!left) {

                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    sprat.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // close only right drawer
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                    });
                }
            } else {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    sprat.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // close only left drawer
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                        }
                    });
                }
            }
        }
    }

    // ************************************************
    // **** Position and Size
    // ************************************************

    @Override
    public void setPosition__N(final int left, final int top, final int width, final int height, final int right, final int bottom) {
        // Of the geometry, only width is used; it is stored so that later rebuilds by
        // setDrawerPosition__N and setSliderDrawerTop keep it.
        if (mcontainer != null) {
            sliderDrawerWidth = width;
            SpratAndroidActivity.runUiOperation(new Runnable() {

                @Override
                public void run() {

                    DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
                    // The top margin already applied stays.
                    if (mcontainer.getLayoutParams() instanceof DrawerLayout.LayoutParams)
                        params.topMargin = ((DrawerLayout.LayoutParams) mcontainer.getLayoutParams()).topMargin;

                    // The qualified name is needed because the parameter named left shadows the
                    // field.
                    if (!SpSliderDrawer.this.left) {

                        params.gravity = Gravity.RIGHT;
                    } else {

                        params.gravity = Gravity.LEFT;
                    }
                    mcontainer.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void setVisible__N(boolean visible, boolean _enabled, boolean showontop) {

    }

    @Override
    public void setElevation__N(float val) {
        androidUI.setElevation(this, val);
    }

    @Override
    public void resetZ__N(float val) {
        // Ripple on mcontainer is turned off before the z value is reset.
        setRippleEffectEnabled(this, false);
        androidUI.resetZ(this, val);
    }

    // ************************************************
    // **** Ripple
    // ************************************************

    @Override
    public void setRippleEffectColor__N(int value) {
        setRippleEffectColor(value);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean value) {
        setRippleEffectEnabled(this, value);
    }

    @Override
    public void setRippleEffectMask__N(String value) {
        setRippleEffectMask(value);
    }

    @Override
    void setRippleEffectColor(int value) {
        // Swaps the red and blue bytes and forces full opacity; for example, 0x00112233 gives red
        // 0x11, blue 0x330000 and green 0x2200, combined as 0xFF332211. Below Lollipop nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int alpha = 0xFF;
            alpha = alpha << 24;// alpha
            int red = (value & 0x00FF0000) >> 16;
            int blue = (value & 0x000000FF) << 16;
            int green = (value & 0x0000FF00);
            int color = alpha | red | blue | green;

            // A single-state list, so the color applies whenever the container is enabled.
            int[][] states = new int[][] { new int[] { android.R.attr.state_enabled } };
            int[] colors = new int[] { color };
            mcontainer.rippleColorState = new ColorStateList(states, colors);
        }
    }

    @Override
    void setRippleEffectEnabled(View view, boolean value) {
        // The view argument is ignored and the setting always goes to mcontainer.
        mcontainer.setRippleEffectEnabled(mcontainer, value);
    }

    @Override
    void setRippleEffectMask(String value) {
        if (value == null)
            mcontainer.rippleMask = null;
        else {
            // Values with this prefix, or any value on an emulator that is not the scanner
            // emulator, are loaded as bitmaps; a null bitmap leaves the previous mask in place.
            boolean isTempImageBackground = value.startsWith("temp_adwnMx_");
            if (isTempImageBackground || (SpratAndroidActivity.getInstance().isemulator && !SpratAndroidActivity.getInstance().isScannerEmulator)) {
                // prirevo-app
                Bitmap bmp = SpratAndroidActivity.getInstance().getBitmap(value);
                if (bmp != null)
                    mcontainer.rippleMask = new BitmapDrawable(bmp);
            } else {
                // native-phone
                if (value.length() > 0) {

                    // Otherwise the value names a drawable resource: everything from the first dot
                    // is dropped and the rest is lower-cased, so "Mask.PNG" becomes "mask". An
                    // empty value or an unknown name (id 0) leaves the mask unchanged.
                    if (value.contains(".")) {
                        value = value.substring(0, value.indexOf('.'));
                    }
                    value = value.toLowerCase();
                    Context context = SpratAndroidActivity.getInstance();
                    int id = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                    if (id != 0)
                        mcontainer.rippleMask = SpratAndroidActivity.getInstance().getResources().getDrawable(id);
                }
            }
        }
    }

    // ************************************************
    // **** Animation
    // ************************************************

    @Override
    public void animate__N(final long uiObject, final String property, final String endValue, final int ease, final int duration, final long eventJniRef) {

    }

    @Override
    public void revealAnimate__N(final long uiObject, final String property, final int revealCenterX, final int revealCenterY, final int from, final int to, final long eventJniRef) {

    }

    // ************************************************
    // **** Event
    // ************************************************

    @Override
    public void enableEvent__N(long jniRef, int events_) {
        eventJniRef = jniRef;
        // The reference is stored even when it is -1, but -1 returns before any handler is
        // created, so the existing jniEvents is kept.
        if (jniRef == -1) {
            return;
        }
        jniEvents = androidUI.createEventHandler(sprat, this, jniEvents, jniRef, events_);
    }

    @Override
    public void enableTouch__N(boolean touchEnable_, boolean parentTouchEnable_) {

        touchEnable = touchEnable_;
        parentTouchEnable = parentTouchEnable_;

        if (mcontainer != null) {
            mcontainer.touchEnable = touchEnable;
            mcontainer.parentTouchEnable = parentTouchEnable;

            // Both flags are copied to mcontainer, and touch is enabled only when both are true.
            boolean touch = touchEnable_ && parentTouchEnable_;
            jniEvents = androidUI.enableTouch(mcontainer, jniEvents, touch);
        }
    }

    // ************************************************
    // **** Keyboard
    // ************************************************

    public void closeKeyboard__N() {
        sprat.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) sprat.getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder binder = getWindowToken();
                imm.hideSoftInputFromWindow(binder, 0);
            }
        });

    }

    // ************************************************
    // **** Misc
    // ************************************************

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when both flags are set is the event passed to the base class; otherwise false is
        // returned, so the event goes back to the parent.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    @Override
    public void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV, float fontSize, float fontSizeMin, boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize,
            boolean bold, boolean italic, boolean underlined, float alpha, boolean strikeThrough) {

    }

    @Override
    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        if (mcontainer != null) {
            // The background is drawn on mcontainer, not on this view.
            mcontainer.setBackground__N(transparent, alpha, roundedEdge, strokeWidth, normalFillColor, normalStrokeColor, activeFillColor, activeStrokeColor, horizontalPad, verticalPad);
        }
    }

    public void setNativeObjectRef__N(long objectRef) {
        objectJniRef = objectRef;
    }

    public static native void performLayout(long objectRef);

    @Override
    public boolean getTouchEnabled() {
        return touchEnable;
    }

    @Override
    public void setAccessibilityIdentifier__N(String value) {
        super.setAccessibilityIdentifier__N(value);

    }
};
