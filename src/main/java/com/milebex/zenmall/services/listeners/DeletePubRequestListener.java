/*
 * Handles the result of deleting a pub. Both outcomes dismiss the optional progress dialog and
 * send a "my_pub_deleted" analytics event; a failure also goes to the activity's failure handler.
 * On success a Bundle holding the deleted id is posted on EventBus, as a sticky event when a
 * StreamDetailFragment is among the fragment manager's fragments.
 */
package com.milebex.zenmall.services.listeners;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpStatus;

public class DeletePubRequestListener implements RequestListener<HttpStatus> {

    private final BaseActivity mActivity;
    private final FragmentManager mFragmentManager;
    /**
     * Sent to subscribers in the Bundle under the key "com.milebex.zenmall.deleted_pub_id".
     */
    private long mDeletedPubId;
    /**
     * May be null; both callbacks check it before dismissing.
     */
    private ProgressDialog mProgress;

    public DeletePubRequestListener(long deletedPubId, BaseActivity activity, FragmentManager fragmentManager,
                                    ProgressDialog progress) {
        this.mDeletedPubId = deletedPubId;
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        this.mProgress = progress;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        mActivity.handleOnRequestFailure(e);
        mActivity.getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_pub))
                .setAction("my_pub_deleted")
                .setLabel("delete_fault")
                .build());
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onRequestSuccess(HttpStatus result) {
        if (mProgress != null) {
            mProgress.dismiss();
        }

        mActivity.getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_pub))
                .setAction("my_pub_deleted")
                .setLabel("deleted_success")
                .build());

        Bundle args = new Bundle();
        args.putLong("com.milebex.zenmall.deleted_pub_id", mDeletedPubId);
        boolean isPubDetailFragmentInStack = false;
        // instanceof is false for null entries, so empty slots in the list are skipped.
        for (Fragment f : mFragmentManager.getFragments()) {
            if (f instanceof StreamDetailFragment) {
                isPubDetailFragmentInStack = true;
                break;
            }
        }
        // A sticky post stays in EventBus until it is replaced or removed, so a subscriber that
        // registers later still receives the id; a plain post reaches only the subscribers
        // registered at this moment.
        if (isPubDetailFragmentInStack) {
            EventBus.getDefault().postSticky(args);
        } else {
            EventBus.getDefault().post(args);
        }
    }

}
