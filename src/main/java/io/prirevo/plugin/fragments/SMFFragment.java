/*
 * Fragment whose content is chosen by script during view creation. onCreateView first runs the
 * init callback, which may call setFragmentView or setFragmentViewId. It then inflates the layout
 * id if one is pending, otherwise it returns the stored view. init has to be called before the
 * view is created.
 */
package io.prirevo.plugin.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.prirevo.plugin.SMFJSObject;

public class SMFFragment extends Fragment {
    View fragmentLayoutView;
    SMFJSObject callback;
    /**
     * -1 marks that no layout resource is pending.
     */
    int fragmentViewId = -1;
    public void init(SMFJSObject callback) {
        this.callback = callback;
    }
    public void setFragmentView(View v) {
        fragmentLayoutView = v;
    }
    public void setFragmentViewId(int id) {
        fragmentViewId = id;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try  {
            callback.callAsFunction(null,(long[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (fragmentViewId != -1) {
            fragmentLayoutView = inflater.inflate(fragmentViewId,null);
            // Clearing the id makes later view creation reuse this inflated view unless a new id
            // is set.
            fragmentViewId = -1;
        }
        return fragmentLayoutView;
    }

}
