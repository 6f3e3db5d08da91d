/*
 * Drives a RecyclerView from script callbacks. getRowCount gives the size. onRowCreate returns a
 * script view, which is unwrapped to a native View and wrapped in an SMFRowHolder along with its
 * script reference. onRowBind then receives that reference with the row position. The public
 * callback fields have to be assigned before the list first queries the adapter.
 */
package io.prirevo.plugin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.prirevo.plugin.SMFJSObject;
import io.prirevo.plugin.adapters.holder.SMFRowHolder;

public class SMFListViewController extends RecyclerView.Adapter{
    public SMFJSObject onRowCreate;
    public SMFJSObject onRowBind;
    SMFJSObject itemTypeCallBack;
    public SMFJSObject getRowCount;
    public SMFJSObject onRowSelected;
    View mRow;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SMFRowHolder holder;
        try {
            SMFJSObject ret = onRowCreate.callAsFunction(null,(long[]) null);
            mRow = (View)SMFJSObject.getJavaObject(ret.jsValueRef);
            holder = new SMFRowHolder(mRow);
            // Keeping the script reference on the holder lets bind and click hand the same row
            // object back to script.
            holder.setJsViewRef(ret.jsValueRef);
        }catch (Exception e) {
            holder = null;
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SMFRowHolder rowholder = (SMFRowHolder)holder;
        // Done on every bind so a replaced onRowSelected also reaches recycled rows.
        rowholder.setRowHolderOnClickListener(onRowSelected);
        try {
            // Argument order is the row's script reference, then its position, matching what click
            // handling sends.
            long [] js = {rowholder.getJsViewRef(),new SMFJSObject(position).jsValueRef};
            onRowBind.callAsFunction(null,js);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int count;
        try {
            count = getRowCount.callAsFunction(null, (long[]) null).toInt();
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unset getRowCount, shows the list as empty.
            count = 0;
        }
        return count;
    }
}
