/*
 * Checks SpAdMob on a page in a fresh activity: the ad request it builds from the targeting
 * setters once a unit id is set, the event ids it hands to the engine under the reference given to
 * enableEvent__N, its position and size, and how an accessibility identifier maps to a view id.
 * The banner helper clears the event log after building the activity, so only the ad's own events
 * are recorded, each under reference 7.
 */
package io.prirevo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpAdMobTest {

    private SpAdMob banner() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        Engine.events.clear();
        SpPage page = new SpPage(activity);
        activity.parent_layout.addView(page);
        SpAdMob ad = new SpAdMob(activity);
        page.addView(ad);
        ad.enableEvent__N(7, 0);
        return ad;
    }

    @Test
    public void loadsWithTargetingAndHandsAdEvents() {
        RuntimeEnvironment.setQualifiers("xxhdpi");
        SpAdMob ad = banner();
        ad.setTestDevices__N(new Vector<>(Arrays.asList("Emulator", "phone1")));
        ad.setAdRequestGender__N(2);
        ad.setAdRequestBirthdate__N("Jan 2, 1990");
        ad.setAdRequestLocation__N(41f, 29f);
        ad.setBannerSize__N(1);
        // No request goes out before the unit id is set. Setting it sends one request that carries
        // the targeting set earlier.
        assertNull(ad.adview.getLastAdRequest());
        ad.setAdUnitId__N("ca-app-pub-123/456");

        AdRequest r = ad.adview.getLastAdRequest();
        // The name "Emulator" becomes AdRequest.DEVICE_ID_EMULATOR; other device ids pass through
        // as given.
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "phone1"), r.testDevices);
        assertEquals(2, r.gender);
        assertEquals(new Date("Jan 2, 1990"), r.birthday);
        assertEquals(29.0, r.location.getLongitude(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ad.adview.performClick();
        ad.adview.performClick();
        // The load and the two clicks hand these four fireEvent calls, in this order, each with
        // reference 7 and no payload.
        assertEquals("[fireEvent id=144 ref=7 payload=null, fireEvent id=146 ref=7 payload=null, "
                + "fireEvent id=148 ref=7 payload=null, fireEvent id=147 ref=7 payload=null]", Engine.events.toString());

        ad.setPosition__N(5, 6, 10, 10, 0, 0);
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) ad.getLayoutParams();
        // At xxhdpi, x and y stay at 5 and 6, while width and height come out as 960 and 300
        // rather than the 10 and 10 passed in.
        assertEquals(Arrays.asList(5, 6, 960, 300), Arrays.asList(p.x, p.y, p.width, p.height));
        ad.setAccessibilityIdentifier__N("intercom_error_title");
        // The identifier string is mapped to the app resource id of the same name.
        assertEquals(R.id.intercom_error_title, ad.getId());
    }

    @Test
    public void failsWithErrorCodeAndSetsSizeAndUnitOnce() {
        SpAdMob ad = banner();
        ad.setBannerSize__N(0);
        ad.setAdUnitId__N("my-unit");
        AdRequest r = ad.adview.getLastAdRequest();
        ad.setBannerSize__N(2);
        ad.setAdUnitId__N("ca-app-pub-1/2");
        shadowOf(Looper.getMainLooper()).idle();

        // Once a size and a unit are set, later calls change neither of them and send no second
        // request. The failed load hands fireNativeEvent 145 with errorCode 1 in a JSON payload.
        assertSame(AdSize.BANNER, ad.adview.getAdSize());
        assertEquals("my-unit", ad.adview.getAdUnitId());
        assertSame(r, ad.adview.getLastAdRequest());
        assertEquals("[fireNativeEvent id=145 ref=7 payload={\"errorCode\":1}]", Engine.events.toString());
    }
}
