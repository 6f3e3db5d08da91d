/*
 * Starts activity A under Robolectric and checks that startup set the action bar title, shared
 * that action bar through SpActionBar, made the drawer layout the content root, and left the
 * JavaScript engine running with the SMF types defined.
 */
package io.prirevo.sample.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;

import io.prirevo.android.SpActionBar;
import io.prirevo.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchesWithActionBarDrawerLayoutAndEngine() throws Exception {
        // setup() runs create, start and resume, so startup is complete before any check.
        A activity = Robolectric.buildActivity(A.class).setup().get();

        assertEquals("Self Service", activity.getSupportActionBar().getTitle().toString());
        assertSame(activity.getSupportActionBar(), SpActionBar.actionBar);
        assertTrue(activity.parent_layout instanceof DrawerLayout);
        assertEquals(activity.parent_layout, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The Number cast accepts whichever boxed numeric type the engine returns.
        assertEquals(7, ((Number) Engine.value(Engine.evaluate("3 + 4", 0))).intValue());
        assertNotNull(Engine.registered("SMFListView"));
        assertEquals("function", Engine.value(Engine.evaluate("typeof SMFListener", 0)));
    }
}
