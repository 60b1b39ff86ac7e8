/*
 * Lets a signed-in user link or unlink social accounts and deactivate the whole account. Social
 * networks are coded 1 for VK, 2 for Facebook and 3 for Twitter, both for the switches and in
 * SocialAccount. Turning a switch on starts that network's login, and the switch is put back off
 * until onSocialDataRetrieve receives the login data, checks it and sends a merge request. Turning
 * a switch off sends an unmerge request; if the server then returns a user with a different email,
 * the new credentials are stored and a fresh token is fetched. Deactivation asks for a password,
 * then wipes local data and returns to LauncherActivity.
 */
package com.milebex.zenmall.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.helpers.Constants;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.models.TokenResponse;
import com.milebex.zenmall.services.requests.DeactivateAccountRequest;
import com.milebex.zenmall.services.requests.MergeAccountRequest;
import com.milebex.zenmall.services.requests.TokenRequest;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsManagementFragment extends BaseFragment implements MyWebDialog.SocialAuthDialogListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Host activity, cast once in onCreateView; it supplies the current user, the request manager
     * and the shared failure handler.
     */
    private DrawerActivity mHomeActivity;

    /**
     * RoboSpice manager taken from the activity; every server call in this fragment goes through
     * it.
     */
    private SpiceManager mServiceManager;

    private SwitchCompat mergeFacebook;

    private SwitchCompat mergeVk;

    private SwitchCompat mergeTwitter;

    private View deactivateAccount;

    /**
     * Created in onCreateView; Facebook login results reach it only because onActivityResult
     * forwards them.
     */
    private CallbackManager mCallbackManager;

    /**
     * Network code of the switch the user last changed (1 VK, 2 Facebook, 3 Twitter). The unmerge
     * branch reads it, and getUrlType returns it to the web dialog.
     */
    protected int networkType = 0;

    /**
     * One field is shared by every request; each new request overwrites it, and each listener
     * dismisses whichever dialog the field holds when the listener runs.
     */
    private ProgressDialog mProgress;

    private boolean mSettingSwitch; // set while the screen itself flips a switch: that flip links or unlinks nothing

    public AccountsManagementFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        mHomeActivity = (DrawerActivity) getActivity();
        mServiceManager = mHomeActivity.getServiceManager();
        View view = inflater.inflate(R.layout.fragment_manage_accounts, container, false);
        setHasOptionsMenu(true);
        // The up arrow replaces the drawer toggle, and the home item then pops the back stack in
        // onOptionsItemSelected.
        mHomeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHomeActivity.setDrawerIndicatorEnabled(false);
        // Order matters: setValues checks the switches before clickListenersInit attaches this
        // fragment as their listener, so restoring the saved state starts no merge or unmerge.
        bindViews(view);
        setValues();
        clickListenersInit();
        mCallbackManager = CallbackManager.Factory.create();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk consumes the result only when it belongs to a VK login, and then calls
        // mVkCallback; the Facebook manager is handed every result either way.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, mVkCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Completes the VK branch started by mergeVkAccount: a token leads to a profile fetch, and an
     * error is shown only while the fragment is still attached.
     */
    private VKCallback<VKAccessToken> mVkCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            // User passed Authorization
            requestVkontakteUser(res);
        }

        @Override
        public void onError(VKError error) {
            // User didn't pass Authorization
            if (isAdded()) {
                new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                        .setMessage(error.errorMessage)
                        .show();
            }
        }
    };

    private void mergeVkAccount() {
        VKSdk.login(getActivity(), Constants.VK_SCOPE);
    }

    /**
     * Fetches the VK profile and packs the name, the photo_200 image, the device language, the id,
     * network code 1 and the new token into a SocialAccount for onSocialDataRetrieve.
     */
    private void requestVkontakteUser(final VKAccessToken newToken) {
        VKApi.users().get(VKParameters.from("fields", "photo_200, first_name, last_name"))
                .executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        // Takes the first entry of the parsed user list.
                        VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                        SocialAccount sa = new SocialAccount(mHomeActivity);
                        sa.setNickname(user.first_name + " " + user.last_name);
                        sa.setAvatarUrl(user.photo_200);
                        sa.setCurrentLangCode(Locale.getDefault().getLanguage());
                        sa.setSocialId(String.valueOf(user.getId()));
                        sa.setSocialNet(1);
                        sa.setToken(newToken.accessToken);
                        onSocialDataRetrieve(sa);
                    }
                });
    }

    /**
     * Registers the login callback on every call, then starts login with the public_profile, email
     * and user_friends permissions; the result comes back through onActivityResult and
     * mCallbackManager.
     */
    private void mergeFacebookAccount() {
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        // The id comes from the access token, and the name and
                                        // picture come from the current Profile; only the email is
                                        // read from the graph object.
                                        String id = loginResult.getAccessToken().getUserId();
                                        String name = Profile.getCurrentProfile().getName();
                                        String pictureUrl = Profile.getCurrentProfile()
                                                .getProfilePictureUri(700, 700).toString();
                                        String email = null;
                                        // When the graph response has no email, the email stays
                                        // null and the account is still sent.
                                        try {
                                            email = object.getString("email");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        SocialAccount sa = new SocialAccount(mHomeActivity);
                                        sa.setNickname(name);
                                        sa.setAvatarUrl(pictureUrl);
                                        sa.setCurrentLangCode(Locale.getDefault().getLanguage());
                                        sa.setEmail(email);
                                        sa.setSocialId(id);
                                        sa.setSocialNet(2);
                                        sa.setToken(loginResult.getAccessToken().getToken());
                                        onSocialDataRetrieve(sa);
                                    }
                                });
                        // Fields requested from the Graph "me" request.
                        Bundle params = new Bundle();
                        params.putString("fields", "id,name,email,picture");
                        request.setParameters(params);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string._error_auth)
                                .setMessage(e.getLocalizedMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(
                this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * Twitter has no SDK flow here. A web dialog is shown with this fragment as its target
     * (request code 1); as its SocialAuthDialogListener, this fragment gives it networkType
     * through getUrlType.
     */
    private void showTwitterWebDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        MyWebDialog myWebDialog = new MyWebDialog();
        myWebDialog.setTargetFragment(this, 1);
        myWebDialog.show(fragmentManager, "fragment_web_network");
    }

    private void bindViews(View view) {
        mergeFacebook = (SwitchCompat) view.findViewById(R.id.fb_checkbox);
        mergeVk = (SwitchCompat) view.findViewById(R.id.vk_checkbox);
        mergeTwitter = (SwitchCompat) view.findViewById(R.id.tw_checkbox);
        deactivateAccount = view.findViewById(R.id.deactivate_account);
    }

    /**
     * A null auth id list leaves all switches off; each linked network turns its own switch on.
     */
    private void setValues() {
        User currentUser = mHomeActivity.getCurrentUser();
        if (currentUser.getAuthIds() != null) {
            for (SocialAccount socAccount : currentUser.getAuthIds()) {
                checkSwitch(socAccount.getNet());
            }
        }
    }

    /**
     * Codes other than 1, 2 and 3 are ignored; this method only ever checks a switch and never
     * unchecks one.
     */
    private void checkSwitch(int socialNet) {
        switch (socialNet) {
            case 1:
                mergeVk.setChecked(true);
                break;
            case 2:
                mergeFacebook.setChecked(true);
                break;
            case 3:
                mergeTwitter.setChecked(true);
                break;
        }
    }

    private void clickListenersInit() {
        mergeFacebook.setOnCheckedChangeListener(this);
        mergeVk.setOnCheckedChangeListener(this);
        mergeTwitter.setOnCheckedChangeListener(this);
        deactivateAccount.setOnClickListener(mDeactivateClickListener);
    }

    private View.OnClickListener mDeactivateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.edit_text_popup, null, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setTextSize(18);
            title.setText(R.string._deactivate_account);

            final EditText input = (EditText) view.findViewById(R.id.edit_field);
            input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
            input.setHint(R.string._password);
            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(R.string._confirmation_deactivate_account);
            description.setVisibility(View.VISIBLE);

            // The positive button gets a null listener here and a real one in onShow, once the
            // button exists. A listener set directly on the button does not close the dialog by
            // itself, so an empty password keeps the dialog open and shows an error.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok,
                            null)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(input.getText().toString())) {

                                // The typed password is not sent; the value Utils.getMD5String
                                // returns for it is sent instead.
                                String md5Password = Utils.getMD5String(input.getText().toString());
                                proceedAccountDeactivation(md5Password);
                                dialog.dismiss();
                            } else {
                                input.setError(getString(R.string._input_password));
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        }
    };

    private void proceedAccountDeactivation(String md5Password) {
        // Indeterminate progress dialog, kept in mProgress until the request answers.
        mProgress = ProgressDialog
                .show(getActivity(), getString(R.string._zen_mall),
                        getString(R.string._loading), true);

        DeactivateAccountRequest request = new DeactivateAccountRequest(md5Password);

        mServiceManager.execute(request, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.dismiss();
                mHomeActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(MessageResponse response) {

                // The access token and local tables are wiped first, then the stored credentials
                // and the registration_id setting are cleared. Only after that does the dialog
                // close, LauncherActivity start and this activity finish.
                clearLocalData();
                updatePreferences();
                mProgress.dismiss();
                goToStartScreen();
            }

            private void clearLocalData() {
                Utils.setAccessToken(null);
                HelperFactory.getTCHelper(mHomeActivity).clearTables();
            }

            private void updatePreferences() {
                SettingsHelper settings = new SettingsHelper(getActivity());
                settings.clearCredentials();
                settings.updateSetting("registration_id", "");
            }

            private void goToStartScreen(){
                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Called by the web dialog through SocialAuthDialogListener; it returns 0 until the user
     * changes a switch.
     */
    @Override
    public int getUrlType() {
        return networkType;
    }

    @Override
    public void onSocialDataRetrieve(SocialAccount account) {

        // The switch is checked under the guard, so onCheckedChanged returns at once instead of
        // starting another login; the account's network code picks which switch.
        mSettingSwitch = true;
        checkSwitch(account.getSocialNet());
        mSettingSwitch = false;

        mProgress = ProgressDialog.show(getActivity(), getString(R.string._zen_mall), getString(R.string._loading), true);

        // The action string "merge" makes this a link request; the unmerge branch sends the same
        // request type with "unmerge".
        MergeAccountRequest request = new MergeAccountRequest(account, "merge");

        mServiceManager.execute(request, new RequestListener<User>() {
            @Override
            public void onRequestFailure(SpiceException exception) {
                mHomeActivity.handleOnRequestFailure(exception);
                // The progress dialog is closed on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });

            }

            @Override
            public void onRequestSuccess(User user) {
                // A returned user replaces the local row through the DAO. A failed update is only
                // printed, and the dialog still closes.
                if (user != null) {
                    try {
                        HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(user);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                mProgress.dismiss();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Flips made by checkSwitch, or by the reset at the end of this method, also arrive here
        // and must do nothing.
        if (mSettingSwitch) return;
        // An unknown id keeps the previous networkType.
        switch (buttonView.getId()) {
            case R.id.fb_checkbox:
                networkType = 2;
                break;
            case R.id.tw_checkbox:
                networkType = 3;
                break;
            case R.id.vk_checkbox:
                networkType = 1;
                break;
        }
        // Unchecked means the user wants to unlink that network.
        if (!isChecked) {

            mProgress = ProgressDialog.show(getActivity(), getString(R.string._zen_mall), getString(R.string._loading), true);

            final SocialAccount sa = new SocialAccount(mHomeActivity);
            sa.setSocialNet(networkType);

            // The social id is copied from the first linked account of the same network; if none
            // matches, it stays unset.
            for(SocialAccount socialAccount : mHomeActivity.getCurrentUser().getAuthIds()){
                if(socialAccount.getNet() == networkType){
                    sa.setSocialId(socialAccount.getSocialId());
                    break;
                }
            }

            // The request is queued from a worker thread, so every dismissal is posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    MergeAccountRequest request = new MergeAccountRequest(sa, "unmerge");

                mServiceManager.execute(request, new RequestListener<User>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mHomeActivity.handleOnRequestFailure(e);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onRequestSuccess(final User user) {

                        // A different email means unlinking changed the login. In that case the
                        // user row, stored email and stored password are replaced, and a new token
                        // is requested with them. The same email only closes the dialog.
                        if (!mHomeActivity.getCurrentUser().getEmail().equals(user.getEmail())) {
                            try {
                                HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(user);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            final SettingsHelper settings = new SettingsHelper(getActivity());
                            settings.updateSetting("userEmail", user.getEmail());
                            settings.updateSetting("userPass", user.getPassword());

                            TokenRequest request = new TokenRequest(user.getEmail(), user.getPassword());

                            mServiceManager.execute(request, new RequestListener<TokenResponse>() {
                                @Override
                                public void onRequestFailure(SpiceException exc) {
                                    mHomeActivity.handleOnRequestFailure(exc);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onRequestSuccess(TokenResponse tokenResponse) {
                                    settings.updateSetting("accessToken", tokenResponse.accessToken);
                                    // Expiry is stored as an absolute time in epoch milliseconds,
                                    // with expiresIn taken as seconds: a value of 3600 gives now
                                    // plus 3,600,000 ms.
                                    settings.updateSetting("token_expires_in",
                                            new Date().getTime() + tokenResponse.expiresIn * 1000L);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.dismiss();
                                }
                            });
                        }
                    }
                });
                }
            }).start();

        } else {
            // Checked means linking: 2 goes to Facebook, 1 goes to VK, and any other value goes to
            // the Twitter dialog.
            if (networkType == 2) {
                mergeFacebookAccount();
            } else if (networkType == 1) {
                mergeVkAccount();
            } else {
                showTwitterWebDialog();
            }
            // The switch is turned back off at once under the guard. It is set on only when
            // onSocialDataRetrieve gets the login data, so a cancelled login leaves it off.
            mSettingSwitch = true;
            buttonView.setChecked(false);
            mSettingSwitch = false;
        }
    }
}
