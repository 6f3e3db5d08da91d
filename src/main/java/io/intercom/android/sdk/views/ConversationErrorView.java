/*
 * Error view for a conversation screen that inflates its own layout and, when built from XML
 * attributes, fills in the title, subtitle and retry-button text from string resources.
 */
package io.intercom.android.sdk.views;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;

import io.intercom.android.sdk.R;

public class ConversationErrorView extends IntercomErrorView {
    public ConversationErrorView(Context context) {
        super(context);
    }

    public ConversationErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.intercom_inbox_error_state_title);
        setSubtitle(R.string.intercom_conversation_error_state_subtitle);
        setActionButtonText(R.string.intercom_tap_to_retry);
    }

    @LayoutRes
    @Override
    public int getLayoutRes() {
        return R.layout.intercom_error_conversation;
    }
}
