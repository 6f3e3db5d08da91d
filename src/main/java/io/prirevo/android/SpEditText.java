package io.prirevo.android;

import android.content.Context;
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
    }

    /**
     * Hides the soft keyboard shown for this view's window.
     */
    public void closeKeyboard__N() {
        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }
}
