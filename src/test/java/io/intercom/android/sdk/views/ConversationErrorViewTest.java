/*
 * Checks that ConversationErrorView fills its title, subtitle and retry-button texts when the
 * layout inflater creates it, and leaves all three empty when it is built directly with the
 * constructor. The texts helper joins the three TextViews' texts with "|", so one assertion covers
 * all three.
 */
package io.intercom.android.sdk.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import io.intercom.android.sdk.R;
import io.prirevo.sample.selfservice.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationErrorViewTest {

    private static String texts(View v) {
        return ((TextView) v.findViewById(R.id.intercom_error_title)).getText() + "|"
                + ((TextView) v.findViewById(R.id.intercom_error_subtitle)).getText() + "|"
                + ((TextView) v.findViewById(R.id.intercom_error_action_button)).getText();
    }

    @Test
    public void inflatedViewShowsTextsAndPlainViewLeavesThemOut() throws Exception {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        View inflated = activity.getLayoutInflater().createView(activity,
                ConversationErrorView.class.getName(), null, Robolectric.buildAttributeSet().build());

        assertEquals("Something went wrong|This conversation could not be loaded.|Tap to retry", texts(inflated));
        // With all three texts empty, only the two separators remain.
        assertEquals("||", texts(new ConversationErrorView(activity)));
    }
}
