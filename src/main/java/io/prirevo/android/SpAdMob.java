/*
 * Hosts a Google Mobile Ads banner inside an absolute layout so native code can size, place,
 * animate and receive events from it. The banner size and ad unit id are each accepted once, and
 * whichever arrives second triggers the first load; targeting options such as test devices,
 * gender, birthdate and location go into a shared request builder and take effect only in loads
 * made after they are set. Ad lifecycle callbacks are forwarded to the activity with the reference
 * given through enableEvent__N. Geometry, visibility, animation and touch are delegated to one
 * AndroidUI helper shared by every instance, while ripple colour, mask and enablement are kept per
 * instance and applied to the view background.
 */
package io.prirevo.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpAdMob extends AbsoluteLayout implements AndroidUI.WithGeometry, AndroidUI.WithAnimatable, AndroidUI.WithEvents, AndroidUI.WithGesture, AndroidUI.WithEffects, AndroidUI.WithAccessibilityIdentifier {
    
    AdView adview;
    int bannerSize;
    /**
     * Banner size in dp, set by setBannerSize__N; 0 means no fixed size (smart banner or not yet
     * chosen), which setPosition__N treats as keeping the caller's size.
     */
    int width,height;
    AdRequest.Builder mAdRequestBuilder;
    /**
     * Static, so every SpAdMob shares one helper instance.
     */
    private static AndroidUI androidUI = new AndroidUI();
    SpratAndroidActivity sprat;
	/**
	 * Reference passed back with every ad event; it is set by enableEvent__N, so events fired
	 * before that carry the default 0.
	 */
	long jniEventRef;
    private Drawable rippleDrawable = null;
    private ColorStateList rippleColorState = null;
    private Drawable rippleMask = null;

    /**
     * Each callback forwards a fixed event code and jniEventRef to the activity, then runs the
     * superclass method; only a failed load sends data, the error code wrapped in JSON such as
     * {"errorCode":3}.
     */
    AdListener mAdListener = new AdListener() {
	    @Override
	    public void onAdOpened() {
        	sprat.fireEvent( 146 , jniEventRef);
			super.onAdOpened();
	    }

	    @Override
	    public void onAdClosed() {
			sprat.fireEvent( 147 , jniEventRef);
			super.onAdClosed();
	    }

	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	JSONObject js = new JSONObject();
	    	try {
				js.put("errorCode", errorCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	sprat.fireNativeEvent( 145 , js.toString(), jniEventRef);
			super.onAdFailedToLoad(errorCode);
	    }

	    @Override
	    public void onAdLeftApplication() {
	    	sprat.fireEvent( 148 , jniEventRef);
			super.onAdLeftApplication();
	    }

	    @Override
	    public void onAdLoaded() {
	    	sprat.fireEvent( 144 , jniEventRef);
			super.onAdLoaded();
	    }
	};

    boolean parentTouchEnable, touchEnable;
    boolean positionIsNotSet;
    boolean testing;

    public void setBannerSize__N(int _bannerSize){
        // The guard fixes the size after the first valid call; a code outside 0 to 5 leaves the
        // size unset, so a later call can still set it and load__N stays a no-op.
        if(adview.getAdSize() == null) {
            bannerSize = _bannerSize;
            if (bannerSize == 0) {
                width = 320;
                height = 50;
                adview.setAdSize(AdSize.BANNER);
            } else if (bannerSize == 1) {
                width = 320;
                height = 100;
                adview.setAdSize(AdSize.LARGE_BANNER);
            } else if (bannerSize == 2) {
                width = 300;
                height = 250;
                adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (bannerSize == 3) {
                width = 468;
                height = 60;
                adview.setAdSize(AdSize.FULL_BANNER);
            } else if (bannerSize == 4) {
                width = 728;
                height = 90;
                adview.setAdSize(AdSize.LEADERBOARD);
            } else if (bannerSize == 5) {
                // Smart banner size depends on the screen, so width and height stay 0 and
                // setPosition__N keeps the caller's size.
                adview.setAdSize(AdSize.SMART_BANNER);
            }
            // Loads only if the ad unit id is already set; otherwise setAdUnitId__N will load once
            // it arrives.
            this.load__N();
        }
    }

    public void setAdUnitId__N(String adUnitId){
        // Null or blank ids are ignored, and once an id is set further calls do nothing.
        if(adview.getAdUnitId() == null && adUnitId != null && adUnitId.trim().length() != 0) {
            adview.setAdUnitId(adUnitId);
            this.load__N();
        }
    }

    /**
     * The literal "Emulator" maps to the SDK's emulator id; any other entry is passed as a device
     * id.
     */
    public void setTestDevices__N(Vector<String> adMobDevices){
        for(int i=0;i<adMobDevices.size();i++){
            if(adMobDevices.get(i).equals("Emulator"))
                mAdRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            else
                mAdRequestBuilder.addTestDevice(adMobDevices.get(i));
        }
    }

    public void setAdRequestGender__N(int gender){
        mAdRequestBuilder.setGender(gender);
    }

    public void setAdRequestBirthdate__N(String birthdateStr){
        // The deprecated Date(String) constructor throws IllegalArgumentException for text it
        // cannot parse.
        Date d = new Date (birthdateStr);
        mAdRequestBuilder.setBirthday(d);
    }

    public void setAdRequestLocation__N(float latitude, float longitude){
        Location l = new Location("Location");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        mAdRequestBuilder.setLocation(l);
    }

    public void load__N(){
        // Both the unit id and size must be set; the request is built fresh each time, so every
        // targeting option set so far is included.
        if (adview.getAdUnitId() != null && adview.getAdSize() != null) {
			AdRequest adRequest = mAdRequestBuilder.build();
			adview.loadAd(adRequest);
        }
    }

    /*
     * Properties
     */
    @Override
    public void setPosition__N(int left, int top, int width, int height, int right, int bottom) {
    	DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
    	// When a fixed banner size is known, the caller's width and height are replaced by the
    	// banner's dp size scaled by the larger of xdpi and densityDpi over 160; e.g. 320x50 with
    	// densityDpi 480 and xdpi 440 gives 960x150.
    	if(this.height != 0 && this.width != 0) {
	    	height = Math.round((this.height) * (Math.max(metrics.xdpi,metrics.densityDpi)/DisplayMetrics.DENSITY_DEFAULT));
	    	width = Math.round((this.width) * (Math.max(metrics.xdpi,metrics.densityDpi)/DisplayMetrics.DENSITY_DEFAULT));
    	}
    	androidUI.setPosition(this, left, top, width, height, right, bottom);
    }
    
    @Override
    public void setVisible__N(boolean visible, boolean transplantEvents, boolean appearInParentEvents) {
    	androidUI.setVisible(this, visible, transplantEvents, appearInParentEvents);
    }
    
    @Override
    public void setElevation__N(float elevation) {
    	androidUI.setElevation(this, elevation);
    }
    
    @Override
    public void resetZ__N(float z) {
		// Resetting Z first turns the ripple off, which makes the view non-clickable.
		setRippleEffectEnabled(this, false);
    	androidUI.resetZ(this, z);
    }
    
    @Override
    public void animate__N(long nativeObjectReference, String property, String endValue, int ease, int duration, long nativeObject) {
    	androidUI.animate(this, nativeObjectReference, property, endValue, ease, duration, nativeObject);
    }
    
    @Override
    public void revealAnimate__N(long nativeObjectReference, String property, int centerX, int centerY, int from, int to, long nativeObject) {
    	androidUI.revealAnimate(this, nativeObjectReference, property, centerX, centerY, from, to, nativeObject);
    }
    
    private AndroidUI.EventNativeBridge jniEvents;
    
    @Override
	public void enableEvent__N(long nativeObject, int eventType) {
    	// The reference is stored even when it is -1, but no handler is created for that value,
    	// and ad callbacks then report -1.
    	jniEventRef = nativeObject;
    	if (jniEventRef != -1){
    		jniEvents = androidUI.createEventHandler(sprat, this, jniEvents, jniEventRef, eventType);
    	}
    }
    
    @Override
    public void enableTouch__N(boolean enableTouch, boolean hasEvent) {
    	parentTouchEnable = hasEvent;
    	touchEnable = enableTouch;
    	// Touch handling is switched on only when touch is wanted and native code has a handler
    	// for it.
    	jniEvents = androidUI.enableTouch(this, jniEvents, enableTouch && hasEvent);
    }
    
    @Override
    public boolean getTouchEnabled(){
        return touchEnable;
    }
    
    /*
     * Gestures
     */
	@Override
	public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
		
	}

	@Override
	public void removeGesture__N(String gestureId) {
		
	}
	
	/*
	 * Pinch
	 */
	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean pinchEnabled) {
		//Required implementation for pinch property
	}

    @Override
    public void setRippleEffectColor__N(int rgb) {
        setRippleEffectColor(rgb);
    }
    
    @Override
    public void setRippleEffectEnabled__N(boolean rippleEffect) {
        setRippleEffectEnabled(this, rippleEffect);
    }
    
    @Override
    public void setRippleEffectMask__N(String mask) {
        setRippleEffectMask(mask);
    }
    
    void setRippleEffectColor(int rgb) {
        // Ripples need API 21, so on older versions the colour is not even stored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        
        int alpha = 255;
        alpha = alpha << 24;
        // Swaps the lowest and third bytes and forces full opacity: 0x112233 becomes 0xFF332211.
        rgb = (rgb & 0x00ff0000) >> 16 | (rgb & 0x000000ff) << 16 | (rgb & 0x0000ff00) | alpha;
        rippleColorState = new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_enabled} }, new int[] { rgb});
    }
    
    void setRippleEffectEnabled(final View v, boolean rippleEffect) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        
        Drawable background = v.getBackground();
        // A new ripple is built when enabling unless the current background already is the last
        // ripple built, so repeated calls do not wrap one ripple inside another.
        if (rippleEffect && (rippleDrawable == null || background == null || (background != null && rippleDrawable != null && !background.equals(rippleDrawable))) ) {
            
            if (rippleColorState == null) {
                // Without a colour from setRippleEffectColor the ripple is white.
                rippleColorState = new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_enabled} }, new int[] { Color.WHITE});
            }
            // Colour and mask are read here, so setting them later changes nothing until the
            // ripple is rebuilt.
            rippleDrawable = new RippleDrawable(rippleColorState, background,rippleMask);
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.setBackground(rippleDrawable);
                    v.setClickable(true);
                }
            });
        }else if (!rippleEffect) {
            sprat.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(false);
                }
            });
        }
    }
    
    void setRippleEffectMask(String mask) {
        // Null clears the mask for ripples built afterwards.
        if(mask == null) rippleMask = null;
        else {
            boolean fromImageWall = false;
            if (mask.startsWith("temp_adwnMx_")) fromImageWall = true;
            // a name with this prefix refers to a downloaded image, so it is loaded as a bitmap
            // instead of being looked up among the drawable resources
            if (!fromImageWall && (!(SpratAndroidActivity.getInstance().isemulator) || (SpratAndroidActivity.getInstance().isScannerEmulator))) {
                if (mask.length() > 0) {
                    // Extension and case are stripped, so "Mask.png" is looked up as the drawable
                    // "mask"; an empty name or an unknown one (id 0) keeps the previous mask.
                    if (mask.contains(".")) {
                        int i = mask.indexOf('.');
                        mask = mask.substring(0, i);
                    }
                    mask = mask.toLowerCase();
                    Context context = SpratAndroidActivity.getInstance();
                    int id = context.getResources().getIdentifier(mask, "drawable", context.getPackageName());
                    if (id != 0)
                        rippleMask =  SpratAndroidActivity.getInstance().getResources().getDrawable(id);
                }
            } else {
                // A null bitmap likewise keeps the previous mask.
                Bitmap iconBitmap = SpratAndroidActivity.getInstance().getBitmap(mask);
                if (iconBitmap != null)
                    rippleMask =  new BitmapDrawable(iconBitmap);
                
            }
        }
    }
    
    @Override
    public void setAccessibilityIdentifier__N(String accessibilityIdentifier) {
        // getIdentifier returns 0 when no id resource matches, so an unknown identifier sets the
        // view id to 0.
        this.setId(getResources().getIdentifier(accessibilityIdentifier, "id", sprat.getPackageName()));
    }

    public SpAdMob(SpratAndroidActivity sprat_act) {
		super(sprat_act);
		adview = new AdView(sprat_act);
		sprat = sprat_act;
        positionIsNotSet = true;
        // The ad view fills this layout, so the banner takes whatever size setPosition__N gives
        // the container.
        adview.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0));
        addView(adview);
        adview.setAdListener(mAdListener);
        mAdRequestBuilder = new AdRequest.Builder();
        // Zero marks that no fixed banner size is chosen yet, which setPosition__N checks.
        width = 0;
        height = 0;
        // setStateListAnimator exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            adview.setStateListAnimator(null);
	}
}
