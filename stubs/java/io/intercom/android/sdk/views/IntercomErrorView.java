/*
 * Stand-in for the Intercom SDK's IntercomErrorView, which is not served: an abstract vertical
 * LinearLayout that inflates its subclass's layout (getLayoutRes()) into itself and sets string
 * resources on that layout's title, subtitle and action button (ids intercom_error_title,
 * intercom_error_subtitle, intercom_error_action_button).
 */
package io.intercom.android.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.intercom.android.sdk.R;

public abstract class IntercomErrorView extends LinearLayout {

    public IntercomErrorView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public IntercomErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public abstract int getLayoutRes();

    public void setTitle(int titleRes) {
        ((TextView) findViewById(R.id.intercom_error_title)).setText(titleRes);
    }

    public void setSubtitle(int subtitleRes) {
        ((TextView) findViewById(R.id.intercom_error_subtitle)).setText(subtitleRes);
    }

    public void setActionButtonText(int textRes) {
        ((TextView) findViewById(R.id.intercom_error_action_button)).setText(textRes);
    }

    private void inflateLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
    }
}
