/*
 * Links a slider drawer from the native side to the activity's DrawerLayout and the action bar
 * toggle. init must run before setUp: it copies the container, side, event reference and parent
 * DrawerLayout from the given SpSliderDrawer and the activity, and setUp returns null until
 * mDrawer is set. setUp builds an ActionBarDrawerToggle that reports settled open and close states
 * through fireEvent with the stored event reference, and registers it as the drawer listener. The
 * home action item then opens or closes the drawer on the stored side, unless the action bar is
 * disabled or the drawer is locked or not fully set up.
 */
package io.prirevo.android.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.prirevo.android.SpActionBar;
import io.prirevo.android.SpContainer;
import io.prirevo.android.SpEditText;
import io.prirevo.android.SpSliderDrawer;
import io.prirevo.android.SpratAndroidActivity;
import io.prirevo.sample.selfservice.R;

public class NavigationDrawerFragment extends Fragment {

	private SpContainer mContainer;

	private ActionBarDrawerToggle mToggle;
	private DrawerLayout mDrawer;
	private SpSliderDrawer sliderDrawer;
	/**
	 * Native event reference passed to fireEvent when the drawer settles open or closed; copied
	 * from the slider drawer in init.
	 */
	long eventRef;
	/**
	 * True when the drawer belongs to the left edge; it chooses Gravity.LEFT or Gravity.RIGHT when
	 * the home item toggles the drawer.
	 */
	boolean mLeft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Before init there is no slider drawer, so the fragment supplies no view. Otherwise
		// lparams is cleared and the native side is asked to lay out the drawer by its JNI
		// reference before its container is returned as this fragment's view.
		if (sliderDrawer != null) {
			sliderDrawer.lparams = null;
			SpSliderDrawer.performLayout(sliderDrawer.objectJniRef);
			return mContainer;
		}
		return null;
	}

	public void init(SpSliderDrawer sdrawer) {
		sliderDrawer = sdrawer;
		mContainer = sliderDrawer.mcontainer;
		// The DrawerLayout comes from the activity singleton's parent layout; if that is null at
		// init, setUp later returns null without building a toggle.
		mDrawer = SpratAndroidActivity.getInstance().parent_layout;
		mLeft = sdrawer.left;
		eventRef = sdrawer.eventJniRef;
	}

	public ActionBarDrawerToggle setUp(int toggleIc) {
		if (mDrawer == null)
			return null;

		// A toggleIc of 0 keeps the app icon as the drawer indicator; any other value is used as
		// the drawable resource id.
		int toggleIcon = R.drawable.icon;
		if (toggleIc != 0)
			toggleIcon = toggleIc;
		mToggle = new ActionBarDrawerToggle(
				SpratAndroidActivity.getInstance(), /* host Activity */
				mDrawer, /* DrawerLayout object */
				toggleIcon, /* nav drawer icon to replace 'Up' caret */
				R.string.app_name, /* "open drawer" description */
				R.string.app_name /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// A settled close sends event code 11 and a settled open sends 10, both with this
				// fragment's event reference.
				SpratAndroidActivity.getInstance().fireEvent(11,
						NavigationDrawerFragment.this.eventRef);
			}

			/** Called when a drawer has settled in a completely open state */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				SpratAndroidActivity.getInstance().fireEvent(10,
						NavigationDrawerFragment.this.eventRef);

			}

			/**
			 * Called when a drawer's position changes.
			 * 
			 * @param slideOffset
			 *            The new offset of this drawer within its range, from
			 *            0-1
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				super.onDrawerSlide(drawerView, slideOffset);
				// Every slide step moves the drawer view to the end of the child order, so it
				// draws above its siblings, and then requests a new layout.
				mDrawer.bringChildToFront(drawerView);
				mDrawer.requestLayout();

			}
		};

		mDrawer.setDrawerListener(mToggle);
		return mToggle;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Options menu callbacks, including the home toggle below, reach this fragment only when
		// the app uses an action bar.
		if (SpratAndroidActivity.useActionBar == true)
			setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (SpActionBar.menuItems != null) {
			inflater.inflate(R.menu.activity_main, menu);
			menu.clear(); // clean the first inflated menu for the next
							// inflation.
			SpActionBar.actionMenu = menu;
			SpratAndroidActivity.getInstance().restoreActionbar();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With the action bar disabled, every item is reported as handled and the drawer is not
		// toggled.
		if (SpActionBar.isEnabled() == false)
			return true;

		if (isAdded() == false || isRemoving() == true || isHidden() == true)
			return false;

		// The drawer toggles only when the activity has a page slider drawer, the slider drawer is
		// not locked, and both init and setUp have run; otherwise false leaves the item unhandled.
		if (SpratAndroidActivity.getInstance().pageSliderDrawer == null
				|| (sliderDrawer != null && sliderDrawer.unlocked == false)
				|| mContainer == null || mToggle == null)
			return false;

		boolean retVal = false;

		// Only the home item toggles the drawer; any other item returns false.
		if (item.getItemId() == android.R.id.home) {
			// close the keyboard of a focused edit text before toggling the
			// drawer
			View currentView = SpratAndroidActivity.getInstance()
					.getCurrentFocus();
			if (currentView != null && (currentView instanceof SpEditText)) {
				((SpEditText) currentView).closeKeyboard__N();
			}

			// Toggle is right
			if (!mLeft) {
				if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
					mDrawer.closeDrawer(Gravity.RIGHT);
				} else if (!mDrawer.isDrawerOpen(Gravity.RIGHT)) {
					mDrawer.openDrawer(Gravity.RIGHT);
				}
			}
			// Toggle is left
			else {
				if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
					mDrawer.closeDrawer(Gravity.LEFT);
				} else if (!mDrawer.isDrawerOpen(Gravity.LEFT)) {
					mDrawer.openDrawer(Gravity.LEFT);
				}
			}
			// The returned value comes from the base Fragment handler, called after the drawer has
			// already been opened or closed.
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle exists only after setUp, so a configuration change before that is not
		// forwarded.
		if (mToggle != null)
			mToggle.onConfigurationChanged(newConfig);
	}
}
