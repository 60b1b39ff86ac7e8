/*
 * Base fragment that takes the app's analytics tracker in onCreate and reports a screen view named
 * after the concrete class each time the fragment starts. The screen name is derived from the
 * class name. handleNetworkError fills an empty-state ViewStub with no-connection text and image
 * and an optional retry button.
 */
package com.milebex.zenmall.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;

public class BaseFragment extends Fragment {

    protected Tracker mGoogleTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onCreate runs while the fragment is attached.
        ZenMallApp app = (ZenMallApp) getActivity().getApplication();
        mGoogleTracker = app.getGoogleTracker();


    }

    @Override
    public void onStart() {

        super.onStart();
        String className = this.getClass().getSimpleName();
        String postfix = "Fragment";
        // Only names ending in Fragment are reworded; others are sent as the plain simple name.
        // For example, ProductListFragment becomes "Product List Screen".
        if (className.endsWith(postfix)) {
            className = className.substring(0, className.length() - postfix.length());
            className = spacifyUpperCharacters(className);

            className += " " + "Screen";
        }
        // Sent on every onStart, so returning to the fragment counts as a new screen view.
        mGoogleTracker.setScreenName(className);
        mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String spacifyUpperCharacters(String nameString) {
        String spacedString = nameString;
        // Counts the spaces inserted so far, since each insertion shifts later indices in
        // spacedString by one.
        int inserted = 0;

        for (int i = 0; i < nameString.length(); i++) {
            char current = nameString.charAt(i);

            // Skipping index 0 avoids a leading space. Consecutive capitals each get a space, so
            // ABTest becomes "A B Test".
            if (Character.isUpperCase(current) && i != 0) {

                spacedString = spacedString.substring(0, i + inserted) + " " + spacedString.substring(i + inserted);
                inserted++;

            }
        }
        return spacedString;
    }

    protected void handleNetworkError(ViewStub mVsEmpty, View.OnClickListener retryClicklistener) {
        // A ViewStub can be inflated only once; a second call on the same stub throws, so this
        // must run at most once per stub.
        View emptyLayout = mVsEmpty.inflate();
        TextView emptyTitle = (TextView) emptyLayout.findViewById(R.id.title);

        emptyTitle.setText(R.string._no_connection);
        TextView emptyText = (TextView) emptyLayout.findViewById(R.id.text);

        emptyText.setText(R.string._connection_failed);
        ImageView errorImage = (ImageView) emptyLayout.findViewById(R.id.image);

        errorImage.setImageResource(R.drawable.ic_emptydata_connection);

        // Without a listener the retry button keeps the visibility set in its layout.
        if (retryClicklistener != null) {
            Button error = (Button) emptyLayout.findViewById(R.id.retry_button);
            error.setVisibility(View.VISIBLE);
            error.setOnClickListener(retryClicklistener);
        }
    }
}
