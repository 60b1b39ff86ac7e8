/*
 * Handles the result of the password-recovery request started from LauncherActivity. Both outcomes
 * release the activity's progress dialog and send a "pass_recovery" analytics event. A failure is
 * passed to the shared ErrorProcessor, and its error string goes into the event label; a success
 * shows a toast and switches the ViewAnimator to its child at index 1.
 */
package com.milebex.zenmall.services.listeners;

import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.services.models.MessageResponse;

public class RecoveryPasswordRequestListener implements RequestListener<MessageResponse> {

    /**
     * Package-private, set only by the constructor.
     */
    LauncherActivity mActivity;
    ViewAnimator mViewAnimator;

    public RecoveryPasswordRequestListener(LauncherActivity activity, ViewAnimator viewAnimator) {
        this.mActivity = activity;
        this.mViewAnimator = viewAnimator;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        mActivity.releaseProgressDialog();
        // A single shared processor; the label below is built after handleSpiceException has run
        // on this exception.
        ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
        errorProcessor.handleSpiceException(mActivity, e);

        mActivity.getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_auth))
                .setAction("pass_recovery")
                .setLabel("recovery_failed: " + errorProcessor.getErrorJsonString())
                .build());
    }

    @Override
    public void onRequestSuccess(MessageResponse messageResponse) {
        // The dialog is released first so it does not cover the toast.
        mActivity.releaseProgressDialog();
        Toast.makeText(mActivity, mActivity.getString(R.string.pass_send_to_your_email), Toast.LENGTH_LONG).show();

        mActivity.getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_auth))
                .setAction("pass_recovery")
                .setLabel("recovery_success")
                .build());

        // The view switch comes last, after the toast and the analytics event.
        mViewAnimator.setDisplayedChild(1);
    }
}
