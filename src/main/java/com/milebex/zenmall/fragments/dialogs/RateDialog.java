/*
 * Shows a rating prompt with three buttons and records which one the user pressed. Each button
 * stores its constant under the "user_rating_dialog_choice" setting, sends an analytics event in
 * the rating category and dismisses the dialog. The rate-now button also opens the app's store
 * page before sending its event. The tracker is fetched while the dialog is built, so it is
 * available to every click handler.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;
import com.milebex.zenmall.helpers.SettingsHelper;

public class RateDialog extends DialogFragment {

    /**
     * These values are stored under the "user_rating_dialog_choice" setting, so the stored int
     * tells which of the three buttons was pressed.
     */
    public static final int DO_NOT_SHOW_AGAIN = 1;
    public static final int REMIND_ME_LATER = 2;
    public static final int RATE_NOW = 3;

    /**
     * This is assigned in onCreateDialog from the application object. It is used only inside the
     * click listeners, which cannot fire before the dialog has been built.
     */
    private Tracker mGoogleTracker;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This is declared final so that the three anonymous listeners can capture it and write
        // the user's choice from it.
        final SettingsHelper settingsHelper = new SettingsHelper( getActivity() );
        View dialogView = View.inflate(getActivity(), R.layout.dialog_rate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setView(dialogView);

        mGoogleTracker = ((ZenMallApp) getActivity().getApplication()).getGoogleTracker();

        Button rateNow = (Button) dialogView.findViewById(R.id.rate_now);
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before any intent is started.
                settingsHelper.updateSetting("user_rating_dialog_choice", RATE_NOW);

                final String appPackageName = getActivity().getPackageName();
                // The market: scheme opens the store app directly. When no activity can handle
                // that scheme, ActivityNotFoundException is thrown and the same package id is
                // opened as an https details page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_rating))
                        .setAction("rate_now_button_click")
                        .build());

                dismiss();
            }
        });

        Button remindMeLater = (Button) dialogView.findViewById(R.id.remind_me_later);
        remindMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsHelper.updateSetting("user_rating_dialog_choice", REMIND_ME_LATER);

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_rating))
                        .setAction("remind_me_later_button_click")
                        .build());

                dismiss();
            }
        });

        Button doNotShowAgain = (Button) dialogView.findViewById(R.id.do_not_show_again);
        doNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsHelper.updateSetting("user_rating_dialog_choice", DO_NOT_SHOW_AGAIN);

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_rating))
                        .setAction("do_not_show_again_button_click")
                        .build());

                dismiss();
            }
        });

        return builder.create();
    }
}
