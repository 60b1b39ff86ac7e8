package com.milebex.zenmall.fragments.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milebex.zenmall.R;
import com.milebex.zenmall.models.SocialAccount;

import java.util.Locale;

/**
 * A web page in a dialog for the Twitter steps that have no SDK here. The listener is the target
 * fragment, else the activity, else the parent fragment; its getUrlType picks the page:
 * URL_TYPE_SIGN_IN (3) opens the Twitter sign-in, whose page finally redirects to CALLBACK_URL with
 * user_id, screen_name, oauth_token and profile_image_url; those become a SocialAccount handed to
 * onSocialDataRetrieve. URL_TYPE_SHARE (8) opens the Twitter share page with the invitation text.
 * Reaching CALLBACK_URL closes the dialog.
 */
public class MyWebDialog extends DialogFragment {

    public static final int URL_TYPE_SIGN_IN = 3;
    public static final int URL_TYPE_SHARE = 8;

    /**
     * The shop's site runs the OAuth exchange with Twitter and ends on CALLBACK_URL.
     */
    public static final String SIGN_IN_URL = "https://www.shop.example/auth/twitter";
    public static final String CALLBACK_URL = "https://www.shop.example/auth/twitter/callback";
    public static final String SHARE_URL = "https://twitter.com/intent/tweet?text=";

    public interface SocialAuthDialogListener {
        int getUrlType();

        void onSocialDataRetrieve(SocialAccount account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CALLBACK_URL)) {
                    onCallback(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getStartUrl());
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page needs the whole screen; a dialog would wrap the still empty web view.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private String getStartUrl() {
        SocialAuthDialogListener listener = getListener();
        if (listener != null && listener.getUrlType() == URL_TYPE_SHARE) {
            return SHARE_URL + Uri.encode(getString(R.string._invitation_text));
        }
        return SIGN_IN_URL;
    }

    /**
     * A sign-in callback without a user id (the user refused) only closes the dialog.
     */
    void onCallback(Uri callback) {
        SocialAuthDialogListener listener = getListener();
        String userId = callback.getQueryParameter("user_id");
        SocialAccount account = null;
        if (listener != null && listener.getUrlType() == URL_TYPE_SIGN_IN && userId != null) {
            account = new SocialAccount(getActivity());
            account.setSocialNet(URL_TYPE_SIGN_IN);
            account.setSocialId(userId);
            account.setNickname(callback.getQueryParameter("screen_name"));
            account.setToken(callback.getQueryParameter("oauth_token"));
            account.setAvatarUrl(callback.getQueryParameter("profile_image_url"));
            account.setCurrentLangCode(Locale.getDefault().getLanguage());
        }
        dismiss();
        if (account != null) {
            listener.onSocialDataRetrieve(account);
        }
    }

    private SocialAuthDialogListener getListener() {
        if (getTargetFragment() instanceof SocialAuthDialogListener) {
            return (SocialAuthDialogListener) getTargetFragment();
        } else if (getActivity() instanceof SocialAuthDialogListener) {
            return (SocialAuthDialogListener) getActivity();
        } else if (getParentFragment() instanceof SocialAuthDialogListener) {
            return (SocialAuthDialogListener) getParentFragment();
        }
        return null;
    }
}
