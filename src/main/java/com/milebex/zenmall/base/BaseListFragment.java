/*
 * Gives ListFragment screens the same analytics handling as BaseFragment: it takes the app tracker
 * in onCreate and, on every start, reports a screen view whose name is built from the class name.
 */
package com.milebex.zenmall.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.milebex.zenmall.ZenMallApp;

public class BaseListFragment extends ListFragment {

    protected Tracker mGoogleTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZenMallApp app = (ZenMallApp) getActivity().getApplication();
        mGoogleTracker = app.getGoogleTracker();
    }

    @Override
    public void onStart() {

        super.onStart();
        String className = this.getClass().getSimpleName();
        String postfix = "Fragment";
        // For example, SavedItemsFragment is reported as "Saved Items Screen"; names without the
        // Fragment suffix are sent unchanged.
        if (className.endsWith(postfix)) {
            className = className.substring(0, className.length() - postfix.length());
            className = spacifyUpperCharacters(className);

            className += " " + "Screen";
        }
        mGoogleTracker.setScreenName(className);
        mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String spacifyUpperCharacters(String nameString) {
        String spacedString = nameString;
        int inserted = 0;

        for (int i = 0; i < nameString.length(); i++) {
            char current = nameString.charAt(i);

            if (Character.isUpperCase(current) && i != 0) {

                // i + inserted maps an index in nameString onto spacedString after the earlier
                // insertions.
                spacedString = spacedString.substring(0, i + inserted) + " " + spacedString.substring(i + inserted);
                inserted++;

            }
        }
        return spacedString;
    }
}
