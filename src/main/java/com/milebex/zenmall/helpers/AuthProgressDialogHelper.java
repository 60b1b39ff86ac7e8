/*
 * Shows and hides one progress dialog for an authentication request, always on the activity's UI
 * thread, so callers can use it from request callbacks. Cancelling the dialog with back also
 * cancels every request in the given SpiceManager and clears the stored credentials.
 */
package com.milebex.zenmall.helpers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.octo.android.robospice.SpiceManager;
import com.milebex.zenmall.R;

public class AuthProgressDialogHelper {
    ProgressDialog mProgressDialog;
    private AppCompatActivity mActivity;
    private SpiceManager mServiceManager;
    private SettingsHelper mSettings;

    public AuthProgressDialogHelper(AppCompatActivity activity, SpiceManager spiceManager) {
        mActivity = activity;
        mServiceManager = spiceManager;
        mSettings = new SettingsHelper(mActivity);
    }

    public void showProgressDialog(final String title) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built only when none is showing, so a second call while one is
                // visible keeps the first dialog and its title.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = new ProgressDialog(mActivity);
                    mProgressDialog.setTitle(title);
                    mProgressDialog.setMessage(mActivity.getString(R.string.wait));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Cancelable with back but not by touching outside, so only a deliberate
                    // cancel triggers the request and credential cleanup below.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            mServiceManager.cancelAllRequests();
                            mSettings.clearCredentials();
                        }
                    });
                    // Showing a dialog for a finishing activity can fail with a bad window token,
                    // so it is built but not shown then.
                    if (!mActivity.isFinishing()) {
                        mProgressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void releaseProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

}
