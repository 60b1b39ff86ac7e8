/*
 * Reports the result of a sale-alert subscription request. A failure goes to the activity's shared
 * failure handler, and a success shows a short Snackbar whose text depends on the flag given at
 * construction.
 */
package com.milebex.zenmall.services.listeners;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;

import org.springframework.http.HttpStatus;

public class WantDiscountRequestListener implements RequestListener<HttpStatus> {

    private final BaseActivity activity;
    private final CoordinatorLayout coordinatorLayout;
    /**
     * true selects the unsubscribe message on success; false keeps the subscribe message.
     */
    private boolean isDiscount;

    public WantDiscountRequestListener(BaseActivity activity, CoordinatorLayout coordinatorLayout, boolean isDiscount) {
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
        this.isDiscount = isDiscount;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // No message is shown here; the activity's handler deals with the error.
        activity.handleOnRequestFailure(spiceException);
    }

    @Override
    public void onRequestSuccess(HttpStatus httpStatus) {
        // The subscribe text is the default and is replaced only when isDiscount is true.
        String message = activity.getString(R.string._you_subscribe_to_sale_alert);
        if(isDiscount) {
            message = activity.getString(R.string._you_unsubscribe_to_sale_alert);
        }
        Snackbar.make(
                coordinatorLayout,
                message,
                Snackbar.LENGTH_SHORT
        ).show();
    }

}
