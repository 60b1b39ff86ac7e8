package com.milebex.zenmall.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;

/**
 * Builds the plain-text share intents of products, users and shops: the title and the app's web
 * link, which the deep-link routes goods/, user/ and shop/ open in the app.
 */
public class SharingIntentBuilder {

    private static final String SHARE_URL = "https://www.shop.example/h/";

    /**
     * The caller sets the built intent on its ShareActionProvider itself; the builder needs
     * neither the context nor the provider to build it.
     */
    public SharingIntentBuilder(Context context, ShareActionProvider shareActionProvider) {
    }

    public Intent getProductShareIntent(long productId, String title) {
        return getShareIntent(title, SHARE_URL + "goods/" + productId);
    }

    public Intent getUserShareIntent(long userId, String name) {
        return getShareIntent(name, SHARE_URL + "user/" + userId);
    }

    public Intent getCompanyShareIntent(int companyId, String name) {
        return getShareIntent(name, SHARE_URL + "shop/" + companyId);
    }

    private Intent getShareIntent(String title, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title == null ? link : title + "\n" + link);
        return intent;
    }
}
