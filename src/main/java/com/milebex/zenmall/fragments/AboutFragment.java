/*
 * Shows the app's About screen. It hides the host DrawerActivity toolbar while its view exists and
 * shows it again in onDestroyView, so those two callbacks must stay paired. Three buttons share
 * the one onClick, which picks a page for the clicked id and opens it in a Chrome Custom Tab. The
 * version line is filled from the installed package's versionName.
 */
package com.milebex.zenmall.fragments;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;

public class AboutFragment extends BaseFragment implements View.OnClickListener{

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Without this call the fragment would not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        DrawerActivity activity = (DrawerActivity) getActivity();
        activity.getToolbar().setVisibility(View.GONE);
        activity.setDrawerIndicatorEnabled(false);
        bindButtons(view);
        // If the package lookup fails, the exception is only printed and the version text keeps
        // whatever the layout holds.
        try {
            setVersion(view);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the hiding done in onCreateView; without it the toolbar would stay gone on the
        // screen shown after this one.
        DrawerActivity activity = (DrawerActivity) getActivity();
        activity.getToolbar().setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops the back stack to return to the previous fragment; every other item
                // goes to the base class.
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id outside the three cases, so nothing is launched.
        Uri url = null;
        switch (v.getId()) {
            case R.id.btn_privacy_policy:
                url = Uri.parse("https://storage.example/privacy/mob%20privacy%20policy.html");
                break;

            case R.id.btn_terms_of_use:
                url = Uri.parse("https://storage.example/privacy/mob%20terms%20of%20use.html");
                break;

            case R.id.btn_help:
                url = Uri.parse("https://storage.example/privacy/mob%20Faq.html");
                break;
        }
        if (url != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            // The tab shows the page title, uses the app's dark primary colour for its toolbar and
            // adds the default share menu item.
            builder.setToolbarColor(getResources().getColor(R.color.color_primary_dark));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(getActivity(), url);
        }
    }

    private void bindButtons(View view){
        view.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.btn_terms_of_use).setOnClickListener(this);
        view.findViewById(R.id.btn_help).setOnClickListener(this);
    }

    private void setVersion(View view) throws PackageManager.NameNotFoundException {
        TextView versionView = (TextView) view.findViewById(R.id.version);
        // Flag 0 asks for no extra package details; only versionName is read, and it is formatted
        // into the _zen_mall_version string.
        String versionName = getActivity().getPackageManager()
                .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        versionView.setText(getString(R.string._zen_mall_version, versionName));
    }
}
