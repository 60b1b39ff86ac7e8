/*
 * Handles the result of an add-to-cart request. Either outcome re-enables the given button; a
 * failure is passed to the activity's shared failure handler, and a success shows a long Snackbar
 * in the given coordinator layout.
 */
package com.milebex.zenmall.services.listeners;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.widget.Button;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.base.BaseActivity;

import org.springframework.http.HttpStatus;

public class AddProductToCartRequestListener implements RequestListener<HttpStatus> {

    private final BaseActivity activity;
    private final CoordinatorLayout coordinatorLayout;
    private final Button button;

    public AddProductToCartRequestListener(BaseActivity activity, CoordinatorLayout coordinatorLayout, Button button) {
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
        this.button = button;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.handleOnRequestFailure(spiceException);
        // The button is re-enabled after the failure has been handled, so the user can try again.
        button.setEnabled(true);
    }

    @Override
    public void onRequestSuccess(HttpStatus httpStatus) {
        // The button is re-enabled before the Snackbar appears.
        button.setEnabled(true);
        Snackbar.make(
                coordinatorLayout,
                "Товар добавлен в корзину!", // TODO: messages from resources
                Snackbar.LENGTH_LONG
        ).show();
    }
}
