/*
 * Wraps an Android SearchView in a RelativeLayout so native-side code can place, show, animate and
 * style a search field, or move it into the action bar menu as an action view. Focus changes,
 * query edits and submits are reported through fireNativeEvent with the reference saved by
 * enableEvent__N, and the latest query is cached for getText__N. The submitted flag ties
 * onQueryTextSubmit to the focus listener and onQueryTextChange, so the collapse that follows a
 * submit raises no change or focus-loss event. Most view changes are posted with runOnUiThread,
 * and geometry, animation, visibility and event wiring go through one static AndroidUI helper
 * shared by every instance. Ripple color, mask and enabled state live in fields that
 * setRippleEffectEnabled combines into a RippleDrawable background on Lollipop and later.
 */
package io.prirevo.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import io.prirevo.sample.selfservice.R;

import java.util.Random;

public class SpSearchBar extends RelativeLayout implements AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithEvents,
		AndroidUI.WithAnimatable, AndroidUI.WithEffects, SearchView.OnQueryTextListener, AndroidUI.WithAccessibilityIdentifier {
	
	private static AndroidUI androidUi = new AndroidUI();
	private Drawable rippleDrawable = null;
	private ColorStateList rippleColorState = null;
	private Drawable rippleMask = null;
	private boolean rippleEnabled = false;
	/**
	 * isVisible is read by both menu-insertion paths. A hidden bar gets no menu item from
	 * addToDrawerActionBar and a GONE action view from SetActionView__N.
	 */
	private boolean isVisible = true, submitted = false;
	/**
	 * Touch and the ripple hotspot are active only while both this flag and parentTouchEnable are
	 * true.
	 */
	private boolean touchEnable;
	private boolean parentTouchEnable;
	private String text = "";
	private boolean isActionView;
	private AndroidUI.EventNativeBridge jniEvents;
	public SpPage parentPage;
	private SpratAndroidActivity spratAndroid;
	private SearchView mSearchView;
	/**
	 * Passed to every fireNativeEvent call. It stays 0 until enableEvent__N stores a value.
	 */
	public long eventJniRef;
	public MenuItem item;
	/**
	 * Set when setFocus__N runs while the bar is not shown, and consumed by updateFocusStatus.
	 */
	private boolean focusRequested;

	public SpSearchBar(SpratAndroidActivity spratAndroid) {
		super(spratAndroid);
		this.spratAndroid = spratAndroid;

		this.parentPage = null;

		focusRequested = false;

		mSearchView = new SearchView(this.spratAndroid);
		mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSearchView.setOnQueryTextListener(this);

		// Focus gain raises event 141. Focus loss raises 67 unless it comes from the collapse that
		// cancel__N starts after a submit.
		mSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					SpSearchBar.this.spratAndroid.fireNativeEvent(141, SpSearchBar.this.eventJniRef);
				} else {
					if (!submitted) {
						SpSearchBar.this.spratAndroid.fireNativeEvent(67, SpSearchBar.this.eventJniRef);
					}
				}
				// The flag is cleared on every focus change, so it suppresses only the first focus
				// change after a submit.
				submitted = false;
			}
		});

		// Passing null installs the default search icon. setIcon__N does nothing when there is no
		// support action bar.
		setIcon__N(null);
		addView(mSearchView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Clearing the state list animator drops the platform's default press and elevation
			// animation on Lollipop and later.
			setStateListAnimator(null);
		}		
	}
	
	/**
	 * Gives every child of root the listener, at any depth. Only LinearLayout and RelativeLayout
	 * children are descended into, and root itself gets no listener.
	 */
	public static void setSearchViewOnTouchListener(View root, OnTouchListener listener) {
		if (root instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) root;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof LinearLayout || child instanceof RelativeLayout) {
					setSearchViewOnTouchListener(child, listener);
				}
				child.setOnTouchListener(listener);
			}
		}
	}

	/**
	 * Acts only when asked for an action view and no menu item exists yet. Unlike
	 * SetActionView__N, it does not register the bar in SpActionBar.searchItems.
	 */
	public void addToDrawerActionBar(final boolean isActionView) {
		if (isActionView && item == null) {
			spratAndroid.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (parentPage != null) {
						parentPage.removeView(SpSearchBar.this);
					}

					if (isVisible) {
						// The item id is random. Later removal finds the item again through
						// item.getItemId().
						item = SpActionBar.actionMenu.add(0, new Random().nextInt(), 0, "");
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						item.setActionView(mSearchView);
					}
				}
			});
		}
	}

	/**
	 * On true, any earlier menu item is torn down and the search view is re-parented into this
	 * layout before a fresh IF_ROOM item takes it. On false, the item is removed and the view is
	 * returned to this layout and the page.
	 */
	public void SetActionView__N(final boolean isActionView) {
		this.isActionView = isActionView;
		if (isActionView) {
			this.spratAndroid.runOnUiThread(new Runnable() {
				public void run() {
					// Collapses the field and clears its text before it moves into the menu.
					cancel__N();
					if (parentPage != null) {
						parentPage.removeView(SpSearchBar.this);
					}
					if (item != null) {
						SpActionBar.actionMenu.removeItem(item.getItemId());
						SpActionBar.searchItems.remove(SpSearchBar.this);
						item = null;
						// A view can have only one parent, so the search view is detached from the
						// menu's container before addView.
						if (mSearchView.getParent() != null) {
							((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
						}
						addView(mSearchView);
						if (parentPage != null) {
							parentPage.addView(SpSearchBar.this);
						}
					}
					item = SpActionBar.actionMenu.add(0, new Random().nextInt(), 0, "");
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setActionView(mSearchView);

					// The item stays in the menu while hidden, and only its view is GONE.
					if (!isVisible) {
						mSearchView.setVisibility(View.GONE);
					}
					SpActionBar.searchItems.add(SpSearchBar.this);
				}
			});

		} else {
			this.spratAndroid.runOnUiThread(new Runnable() {
				public void run() {
					if (item != null) {
						SpActionBar.actionMenu.removeItem(item.getItemId());
						SpActionBar.searchItems.remove(SpSearchBar.this);
						item = null;
						if (mSearchView.getParent() != null) {
							((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
						}
						addView(mSearchView);
						if (parentPage != null) {
							parentPage.addView(SpSearchBar.this);
						}
					}

				}
			});
		}

	}

	public String getText__N() {
		return text;
	}

	/**
	 * A null text clears the query. Because submit is false, no submit callback runs, though the
	 * change callback can still raise event 143.
	 */
	public void setQueryText__N(final String text) {
		if (mSearchView != null && text != null && !mSearchView.getQuery().equals(text)) {
			mSearchView.setQuery(text, false);
		} else if (mSearchView != null) {
			mSearchView.setQuery("", false);
		}
	}

	public void setPlaceHolderString__N(final String hint) {
		this.spratAndroid.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A null hint shows an empty hint rather than keeping the previous one.
				if (mSearchView == null || hint == null) {
					if (mSearchView != null) {
						mSearchView.setQueryHint("");
					}
					
				} else {
					mSearchView.setQueryHint(hint);
				}
			}
		});
	}

	@Override
	public void setPosition__N(int x, int y, int width, int height, int anchor_x, int anchor_y) {
		// The requested height is ignored, so the bar always wraps the search view's height.
		androidUi.setPosition(this, x, y, width, LayoutParams.WRAP_CONTENT, anchor_x, anchor_y);
	}

	@Override
	public void setVisible__N(boolean value, boolean do_animate, boolean to_top) {
		this.isVisible = value;
		// Visibility is applied to the inner search view, not this layout. The flag is kept for
		// later menu insertion.
		androidUi.setVisible(mSearchView, value, do_animate, to_top);
	}

	public void setAlpha__N(float alpha) {
		mSearchView.setAlpha(alpha);
	}

	@Override
	public void setElevation__N(float elevation) {
		androidUi.setElevation(this, elevation);
	}

	@Override
	public void resetZ__N(float newZ) {
		// The ripple is removed before the z change.
		setRippleEffectEnabled(SpSearchBar.this, false);
		androidUi.resetZ(SpSearchBar.this, newZ);
	}

	@Override
	public void animate__N(long jsAnimationID, String animationType, String animationEquation, int animationEase,
			int duration, long jniReference) {
		androidUi.animate(this, jsAnimationID, animationType, animationEquation, animationEase, duration, jniReference);
	}

	@Override
	public void revealAnimate__N(long jsAnimationID, final String effect, final int revealCenterX, final int revealCenterY,
			final int from, final int to, final long jniReference) {
		androidUi.revealAnimate(this, jsAnimationID, effect, revealCenterX, revealCenterY, from, to, jniReference);
	}

	@Override
	public void enableEvent__N(long jniReference, int eventID) {
		// The reference is stored even when it is -1, but a handler is built only for other
		// values.
		this.eventJniRef = jniReference;
		if (jniReference != -1) {
			this.jniEvents = androidUi.createEventHandler(this.spratAndroid, this, this.jniEvents, jniReference, eventID);
		}
	}

	@Override
	public void enableTouch__N(boolean value, boolean isParentTouchEnabled) {
		this.touchEnable = value;
		this.parentTouchEnable = isParentTouchEnabled;
		this.jniEvents = androidUi.enableTouch(this, this.jniEvents, this.touchEnable && this.parentTouchEnable);

		setSearchViewOnTouchListener(mSearchView, new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume the touch when touches are disabled or the action bar is disabled
				return !touchEnable || !parentTouchEnable || (isActionView && !SpActionBar.isEnabled());
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when touch is disabled leaves the event to the parent.
		if (touchEnable && parentTouchEnable) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * A null path, or a missing close button id, leaves the icon unchanged. The bitmap is loaded
	 * on the calling thread, and only setImageBitmap is posted.
	 */
	public void setCloseIcon__N(String path) {
		if (path != null) {
			int closeButtonId = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
			if (closeButtonId != 0) {
				final ImageView closeButton = (ImageView) mSearchView.findViewById(closeButtonId);
				
				if (SpratAndroidActivity.getInstance().isemulator && !SpratAndroidActivity.getInstance().isScannerEmulator) {
					Bitmap icon = SpratAndroidActivity.getInstance().getBitmap(path);
					
					
					final Bitmap iconBitmap = SpratAndroidActivity.getInstance().resizeActionbarBitmap(path, icon);
					
					if (iconBitmap != null) {
						SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								closeButton.setImageBitmap(iconBitmap);
							}
						});
					}
				} else {
					// The path becomes a drawable name: "Close_Icon.png" gives "close_icon". The
					// icon is set only if a drawable of that name exists.
					if (path.length() > 0) {
						if (path.contains(".")) {
							path = path.substring(0, path.indexOf('.'));
						}
						path = path.toLowerCase();
						Context context = SpratAndroidActivity.getInstance();
						final int drawableId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
						if (drawableId != 0) {					
							SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									closeButton.setImageResource(drawableId);
								}
							});
						}
					}
				}
			}
		}
	}

	public void setIcon__N(final String path) {
		
		if (spratAndroid.getSupportActionBar() != null) {
			
			spratAndroid.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Drawable iconDrawable = null;
					// The literal string "null" counts as no path and gives the default icon.
					if (path != null && !path.equals("null")) {
						Bitmap icon = SpratAndroidActivity.getInstance().getBitmap(path);
						iconDrawable = new BitmapDrawable(icon);						
					} else {
						iconDrawable = SpratAndroidActivity.getInstance().getResources().getDrawable(R.drawable.ic_action_search);
					}					
					if (iconDrawable != null) {
						int searchIconId = mSearchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
						
						ImageView searchIcon = (ImageView) mSearchView.findViewById(searchIconId);
						if (searchIcon != null) {
						
							searchIcon.setImageDrawable(iconDrawable);
						}							
					}	
				}
			});			
		}
	}

	/**
	 * SearchView's close action clears a non-empty query before collapsing, so two calls are
	 * needed to collapse a field that still has text.
	 */
	public void cancel__N() {
		spratAndroid.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSearchView.setIconified(true);
				mSearchView.setIconified(true);
			}
		});	
	}

	public void closeKeyboard__N() {
		spratAndroid.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);
				IBinder windowToken = mSearchView.getWindowToken();
				// A zero flags argument hides the keyboard unconditionally.
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		});
	}

	/**
	 * The event fires before submitted is set. The flag then silences the 143 and 67 events caused
	 * by the cancel__N collapse. Returning false lets SearchView also perform its default submit
	 * action.
	 */
	public boolean onQueryTextSubmit(String query) {
		text = query;
		spratAndroid.fireNativeEvent(142, eventJniRef);
		submitted = true;
		cancel__N();
		return false;
	}

	public boolean onQueryTextChange(String newText) {
		text = newText;
		if (!submitted) {
			spratAndroid.fireNativeEvent(143, eventJniRef);
		}
		// Returning true marks the change as handled by this listener.
		return true;
	}
	
	@Override
	public void setRippleEffectColor__N(int color) {
		setRippleEffectColor(color);
	}
	
	@Override
	public void setRippleEffectEnabled__N(boolean enable) {
		setRippleEffectEnabled(this, enable);
		// The flag is stored after the background change. drawableHotspotChanged checks it before
		// moving the hotspot.
		rippleEnabled = enable;
	}
	
	@Override
	public void setRippleEffectMask__N(String path) {
		setRippleEffectMask(path);
	}
	
	/**
	 * For example, 0x123456 becomes 0xFF563412, and any incoming alpha is dropped. The color is
	 * only stored, so it is used the next time a ripple is built.
	 */
	void setRippleEffectColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// always opaque, with the red and blue channels swapped
			int alpha = 255;
			int red = (color & 0xff0000) >> 16;
			int blue = (color & 0xff) << 16;
			int green = color & 0xff00;

			alpha = (alpha << 24);

			color = alpha | red | blue | green;

			int[][] states = new int[][] { new int[] { android.R.attr.state_enabled } };
			int[] colors = new int[] { color };
			rippleColorState = new ColorStateList(states, colors);
		}
	}
	
	void setRippleEffectEnabled(final View v, boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Drawable d = v.getBackground();
			// Enabling proceeds unless the view's background already equals the current
			// rippleDrawable, so a repeated enable does nothing.
			if (enable && (rippleDrawable == null || d == null || (d != null && rippleDrawable != null && !d.equals(rippleDrawable)))) {
				if (rippleColorState == null) {
					int[][] states = new int[][] { new int[] { android.R.attr.state_enabled } };
					// The default ripple is opaque white.
					int[] colors = new int[] { Color.WHITE };
					rippleColorState = new ColorStateList(states, colors);
				}

				// The view's existing background becomes the ripple's content, and rippleMask
				// bounds it, or is absent when null.
				rippleDrawable = new RippleDrawable(rippleColorState, d, rippleMask);
				SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						v.setBackground(rippleDrawable);
						v.setClickable(true);

						// When v is this layout, getBackground() now returns rippleDrawable, so
						// the final background is a second ripple wrapping the first.
						RippleDrawable _rippleDrawable = new RippleDrawable(rippleColorState, getBackground(), rippleMask);
						SpSearchBar.this.setBackground(_rippleDrawable);
					}
				});

			} else if (!enable) {
				spratAndroid.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The whole background is cleared, including anything the ripple had
						// wrapped.
						v.setBackground(null);
						v.setClickable(false);
						rippleDrawable = null;
					}
				});
			}
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void drawableHotspotChanged(float x, float y) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.drawableHotspotChanged(x, y);
			if (touchEnable && parentTouchEnable) {
				// The hotspot moves only when a ripple exists and the native side enabled it.
				if (rippleDrawable != null && rippleEnabled) {
					rippleDrawable.setHotspot(x, y);
					rippleDrawable.setVisible(true, true);
				}
			}
		}
	}

	void setRippleEffectMask(String path) {
		if (path == null) {
			rippleMask = null;
		} else {

			boolean isServerFile = false;
			// Paths with this prefix, and every path on a non-scanner emulator, load as bitmaps.
			// Other paths resolve to a drawable resource by name, like setCloseIcon__N.
			if (path.startsWith("temp_adwnMx_")) {
				isServerFile = true;
			}
			if (isServerFile || (SpratAndroidActivity.getInstance().isemulator && !SpratAndroidActivity.getInstance().isScannerEmulator)) {

				Bitmap icon = SpratAndroidActivity.getInstance().getBitmap(path);
				// A failed load leaves the previous mask in place. The mask applies only to
				// ripples built afterward.
				if (icon != null) {
					rippleMask = new BitmapDrawable(icon);
				}
			} else {
				if (path.length() > 0) {
					if (path.contains(".")) {
						path = path.substring(0, path.indexOf('.'));
					}
					path = path.toLowerCase();
					Context context = SpratAndroidActivity.getInstance();
					int drawableId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
					if (drawableId != 0) {
						rippleMask = SpratAndroidActivity.getInstance().getResources().getDrawable(drawableId);
					}
				}
			}
		}
	}

	/**
	 * Gestures are accepted and ignored.
	 */
	public void addGesture__N(String id, String gestureType, String direction, int touchCount, int tapCount) {
	}


	public void removeGesture__N(String id) {
	}

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean value) {
	}

	@Override
	public boolean getTouchEnabled() {
		return this.touchEnable;
	}

	@Override
	public void setAccessibilityIdentifier__N(String id) {
		// An unknown name resolves to id 0.
		this.setId(this.getResources().getIdentifier(id, "id", spratAndroid.getPackageName()));
		
	}
	
	public void setFocus__N(){
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
                // If the bar is not on screen yet, expanding is deferred by setting
                // focusRequested.
                if(isShown()) {
                    // setIconified(false) expands the search view.
                    mSearchView.setIconified(false);
				} else {
                    focusRequested = true;
				}
			}
		});
	}
	
	/**
	 * The flag is cleared before retrying. Each call retries setFocus__N once after 500 ms, and
	 * that call sets the flag again if the bar is still not shown.
	 */
	public void updateFocusStatus() {
		if(focusRequested) {
            focusRequested = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocus__N();
                }
            },500);
		}
	}
	
	public void setSearchTextColor__N(final int color){
		// The color is applied directly on the calling thread. Red and blue are swapped as in
		// setRippleEffectColor, so 0x0000FF renders as opaque red.
		int searchTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
    	if (searchTextId != 0) {
    		TextView textView = (TextView) mSearchView.findViewById(searchTextId);
    		// always opaque, with the red and blue channels swapped
    		int alpha = 255;
        	int red = (color & 0xff0000) >> 16;
        	int blue = (color & 0xff) << 16;
        	int green = color & 0xff00;
        	
        	alpha = (alpha << 24);
        	int mColor = alpha | red | blue | green;
    		textView.setTextColor(mColor);
    	}
	}
}
