/*
 * Only logs the outcome of marking an item as read: a failure writes the exception message to the
 * error log, and a success writes a debug line that begins with the entity string given at
 * construction.
 */
package com.milebex.zenmall.services.listeners;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.services.models.MessageResponse;

public class SetPubMessageReadedRequestListener implements RequestListener<MessageResponse> {

    /**
     * Used only to label the success log line.
     */
    private String entity;

    public SetPubMessageReadedRequestListener(String entity) {
        this.entity = entity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        Log.e("ZenMall", e.getMessage());
    }

    @Override
    public void onRequestSuccess(MessageResponse messageResponse) {
        Log.d("ZenMall", entity + " readed successful");
    }
}
