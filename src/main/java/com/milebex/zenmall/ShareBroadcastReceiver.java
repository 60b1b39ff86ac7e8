package com.milebex.zenmall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The share action of the product's Custom Tab: shares the product link the intent carries as
 * its data through a chooser.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);

            // Started from a receiver, so the chooser needs a task of its own.
            Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string._share));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }
}
