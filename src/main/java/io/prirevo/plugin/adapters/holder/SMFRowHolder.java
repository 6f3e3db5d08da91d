/*
 * Holds one recycled row and forwards taps on it to a script callback, passing the row's script
 * reference and its current adapter position.
 */
package io.prirevo.plugin.adapters.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.prirevo.plugin.SMFJSObject;

public class SMFRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    SMFJSObject jsOnClickCallBack;
    long jsViewRef;
    public SMFRowHolder(View itemView) {
        super(itemView);
    }

    public long getJsViewRef() {
        return jsViewRef;
    }

    public void setJsViewRef(long jsViewRef) {
        this.jsViewRef = jsViewRef;
    }
    // if rebind null listeners but not clean jsOnclickCallBack, could not detect change listener change
    public void setRowHolderOnClickListener(SMFJSObject jsCallBack) {
        if (jsCallBack != null) {
            try{
                // Callbacks are compared by their script reference, so rebinding with the same
                // function skips re-registering the listener.
                if (jsOnClickCallBack == null || jsOnClickCallBack.jsValueRef != jsCallBack.jsValueRef) {
                    jsOnClickCallBack = jsCallBack;
                    itemView.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the stored callback makes a later non-null one count as a change, so the
            // listener is attached again.
            jsOnClickCallBack = null;
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Read at click time rather than stored at bind, so it reflects moves since the row was
        // bound.
        int pos = getAdapterPosition();
        long [] params = {getJsViewRef(),new SMFJSObject(pos).jsValueRef};
        try {
            jsOnClickCallBack.callAsFunction(null,params);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
