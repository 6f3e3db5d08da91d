/*
 * Wraps an Android menu item for a native layer: the constructor registers the wrapper with native
 * code under a reference and forwards taps on the item to native code. Each __N setter caches the
 * new value in a field and applies it to the menu item on the UI thread through the activity's
 * runOnUiThread, so callers need not be on that thread. The getters return the cached values
 * rather than reading the menu item back. setItemProperties applies all five properties in one
 * call.
 */
package io.prirevo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

public class SpActionMenuItem {
	public long nativeObjectRef;
    public MenuItem menuItem;

    //Properties
    private String id;
    private String title;
    private boolean visible;
    private String icon;
    private int showAsAction;

    public SpActionMenuItem(MenuItem item, long jniEventRef){
        menuItem = item;
        nativeObjectRef = jniEventRef;
        // Registration happens before the click listener is attached, so native code knows this
        // object before any selection event can reach it.
        setJniObjectRef(this, this.nativeObjectRef);
        menuItem.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Selections are forwarded only while the action bar reports itself enabled;
                    // otherwise the tap is not passed to native code.
                    if(SpActionBar.isEnabled()) {
                        fireOnSelectedEvent(SpActionMenuItem.this.nativeObjectRef);
                    }
                  // Returning false leaves the click unconsumed, so Android still runs its normal
                  // handling for the item.
                  return false;
                }
            }
        );
    }

    public void setId__N(String _id) {
        this.id = _id;
    }

    public String getId() {
        return this.id;
    }

    public void setTitle__N(final String _title) {
        // With no menu item the call does nothing, and the cached title is not updated either.
        if (this.menuItem != null) {
            this.title = _title;
            // The title is cached at once but the view change is posted, so getTitle can report
            // the new value before the menu item shows it.
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    menuItem.setTitle(_title);
                }
            });
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setVisible__N(final boolean _visible) {
        if (this.menuItem != null) {
            this.visible = _visible;
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    menuItem.setVisible(_visible);
                }
            });
        }
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setIcon__N(String _icon) {
        if (this.menuItem != null && _icon !=null) {
            this.icon = _icon;
            boolean fromImageWall = false;
            // Names with this prefix skip resource lookup and go to the bitmap branch below, as do
            // all names on an emulator that is not a scanner emulator.
            if (_icon.startsWith("temp_adwnMx_"))
                fromImageWall = true;
            if (!fromImageWall && (!(SpratAndroidActivity.getInstance().isemulator) || (SpratAndroidActivity.getInstance().isScannerEmulator))) {
                if (_icon.length() > 0) {
                    // Resource names carry no extension or upper case, so "Home.PNG" is looked up
                    // as "home".
                    if (_icon.contains("."))
                        _icon = _icon.substring(0, _icon.indexOf('.'));
                    _icon = _icon.toLowerCase();
                    Context context = SpratAndroidActivity.getInstance();
                    final int id = context.getResources().getIdentifier(_icon, "drawable", context.getPackageName());
                    // getIdentifier returns 0 for an unknown name, in which case the item keeps
                    // its current icon.
                    if (id != 0) {
                        SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                menuItem.setIcon(id);
                            }
                        });
                    }
                }
            } else {
                // The image is fetched by name and resized for the action bar; a null result
                // leaves the icon unchanged.
                Bitmap bitmap = SpratAndroidActivity.getInstance().getBitmap(_icon);
                Bitmap iconBitmap = SpratAndroidActivity.getInstance().resizeActionbarBitmap(_icon, bitmap);
                if (iconBitmap != null) {
                    final BitmapDrawable iconDrawable = new BitmapDrawable(iconBitmap);
                    SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            menuItem.setIcon(iconDrawable);
                        }
                    });
                }
            }
        }
    }

    public String getIcon() {
        return this.icon;
    }

    public void setShowAsAction__N(final int _showAsAction) {
        if (this.menuItem != null) {
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // Unlike the other setters, the cached value is written inside the posted
                    // task, so getShowAsAction returns the old value until the UI thread runs it.
                    showAsAction = _showAsAction;
                    menuItem.setShowAsAction(_showAsAction);
                }
            });
        }
    }

    public int getShowAsAction() {
        return this.showAsAction;
    }

    /**
     * Each setter keeps its own null check, so with no menu item only the id is stored.
     */
    public void setItemProperties(String _id, String _title, boolean _visible, String _icon, int _showAsAction) {
        setId__N(_id);
        setTitle__N(_title);
        setVisible__N(_visible);
        setIcon__N(_icon);
        setShowAsAction__N(_showAsAction);
    }

    /**
     * Native hooks; both receive the reference supplied to the constructor.
     */
    private native void setJniObjectRef(Object nativeObject, long nativeObjectRef);
	private native void fireOnSelectedEvent(long nativeObjectRef);
}
