package io.prirevo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.prirevo.android.services.OnClearFromRecentService;
import io.prirevo.plugin.SMFJSHandler;
import io.prirevo.plugin.SMFPlugins;

/**
 * The player's activity. Its content is a DrawerLayout (parent_layout) whose content frame holds
 * the pages; the native engine drives the UI through the methods ending in __N and hears of events
 * through the native methods.
 */
public class SpratAndroidActivity extends AppCompatActivity {

    static {
        System.loadLibrary("sprat");
    }

    private static SpratAndroidActivity instance;

    public static boolean useActionBar = true;
    public static boolean overlayEnabled = false;
    public static SpSliderDrawer pageSliderDrawer;

    public SharedPreferences sharedPrefs;
    public boolean isemulator = false;
    public boolean isScannerEmulator = false;
    public boolean firstSliderDrawer = false;
    public boolean splashShown = false;
    public SpPage currentPage;
    public DrawerLayout parent_layout;
    public LayoutInflater.Factory mFactory;

    private String notificationID;
    private int notificationType = -1;
    private String notificationToken;

    public static SpratAndroidActivity getInstance() {
        return instance;
    }

    public static void runUiOperation(Runnable operation) {
        instance.runOnUiThread(operation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sharedPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        parent_layout = new DrawerLayout(this);
        FrameLayout contentFrame = new FrameLayout(this);
        parent_layout.addView(contentFrame, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(parent_layout);
        SpActionBar.actionBar = getSupportActionBar();

        startService(new Intent(this, OnClearFromRecentService.class));

        // A local notification that arrived while the app was not running opens it with these extras.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("localNotificationReceived", false)) {
            setNotificationID(String.valueOf(intent.getIntExtra("id", 0)));
            setNotificationType(0);
        }

        SMFPlugins.register();
        SMFJSHandler.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * AppCompat's inflater factory comes first and hands the views it does not make, such as the
     * action menu item views, to the activity: mFactory, set by SpActionBar.setItemProperties__N,
     * styles them here.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = mFactory != null ? mFactory.onCreateView(name, context, attrs) : null;
        return view != null ? view : super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SpActionBar.actionMenu = menu;
        restoreActionbar();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SpActionBar.homeIconItemSelectedEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts back on a new options menu what it lost: the menu items, the search items, and the
     * action bar's icon and logo.
     */
    public void restoreActionbar() {
        if (SpActionBar.actionBar == null || SpActionBar.actionMenu == null) {
            return;
        }
        SpActionBar.setMenuItems__N(SpActionBar.menuItems);
        for (int i = 0; i < SpActionBar.searchItems.size(); i++) {
            SpActionBar.searchItems.get(i).item = null;
            SpActionBar.searchItems.get(i).addToDrawerActionBar(true);
        }
        if (SpActionBar.actionbarIconId != 0) {
            SpActionBar.actionBar.setIcon(SpActionBar.actionbarIconId);
        }
        if (SpActionBar.actionbarLogoId != 0) {
            SpActionBar.actionBar.setLogo(SpActionBar.actionbarLogoId);
        }
    }

    public Bitmap getBitmap(String path) {
        return SpBitmapRef.getBitmap(this, path, 0, 0, false);
    }

    /**
     * Scales an image to the height of an action bar icon, keeping its aspect ratio.
     */
    public Bitmap resizeActionbarBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int height = Math.round(32 * getResources().getDisplayMetrics().density);
        int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The font packaged as an asset under name, else the family's; bold and italic give its style.
     */
    public Typeface getFont(String name, String family, boolean italic, boolean bold) {
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        Typeface typeface = null;
        if (name != null) {
            try {
                typeface = Typeface.createFromAsset(getAssets(), name);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface != null ? Typeface.create(typeface, style) : Typeface.create(family, style);
    }

    /**
     * Whether the permission is granted; when it is not, the user is asked for it.
     */
    public boolean checkPermission__N(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[] { permission }, SpFile.NEED_PERMISSION_CODE);
        return false;
    }

    public int getStatusBarHeight__N() {
        return SpStatusBar.getStatusBarHeight__N();
    }

    public int getActionbarHeight__N() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public void setNotificationID(String id) {
        notificationID = id;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationType(int type) {
        notificationType = type;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationToken(String token) {
        notificationToken = token;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public native void fireEvent(int eventId, long ref);

    public native void fireNativeEvent(int eventId, long ref);

    public native void fireNativeEvent(int eventId, String json, long ref);

    public native void onReceiveLocalNotification(String json);
}
