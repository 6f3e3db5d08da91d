/*
 * Feeds fragments to a state-saving pager through a script callback. getItem sends the page
 * position to the callback, then returns whichever fragment setItemView stored most recently,
 * including one stored during that call. The page count is fixed at construction.
 */
package io.prirevo.plugin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.prirevo.plugin.SMFJSObject;

import org.json.JSONObject;

public class SMFFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    SMFJSObject callback;
    Fragment itemFragment;
    int count;
    public SMFFragmentStatePagerAdapter(FragmentManager fm,SMFJSObject callback,int count) {
        super(fm);
        this.callback = callback;
        this.count = count;
    }
    public void setItemView(Fragment f) {
       itemFragment = f;
    }
    @Override
    public Fragment getItem(int i) {
        try {
            JSONObject js = new JSONObject();
            // Page 3, for example, reaches the callback as the object {"position":3}.
            js.put("position",i);
            SMFJSObject [] arguments = {new SMFJSObject(js)};
            callback.callAsFunction(null,arguments);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return itemFragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
