package io.prirevo.android;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field the engine drives. parentIsSliderDrawer is set when it is placed in a slider
 * drawer.
 */
public class SpEditText extends EditText {

    public boolean parentIsSliderDrawer;

    public SpEditText(Context context) {
        super(context);
        parentIsSliderDrawer = false;
    }

    /**
     * Hides the soft keyboard shown for this view's window. Nothing happens while the view is not
     * attached to a window.
     */
    public void closeKeyboard__N() {
        Runnable hide = new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder windowToken = getWindowToken();
                if (imm != null && windowToken != null) {
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        };
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(hide);
        } else {
            post(hide);
        }
    }
}
