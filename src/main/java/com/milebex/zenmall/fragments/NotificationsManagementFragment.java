/*
 * Lets the user change the notification preferences on the current user object and save them.
 * Switch clicks change fields on that object in place, except the push-sound switch, whose state
 * is kept only in local settings. The ready action writes the sound flag to settings, sends the
 * edited user in a profile update request, and closes the screen when the request succeeds or
 * fails. The home button closes the screen without sending a request.
 */
package com.milebex.zenmall.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.services.requests.UpdateUserProfileRequest;

public class NotificationsManagementFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private SwitchCompat pushSoundSwitch;

    private DrawerActivity mHomeActivity;
    private SpiceManager mServiceManager;
    private SettingsHelper mSettings;
    /**
     * Taken from getCurrentUser and edited in place by onClick; this is the object the update
     * request carries.
     */
    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run, which is where the ready action is added.
        setHasOptionsMenu(true);

        mHomeActivity = (DrawerActivity) getActivity();
        mServiceManager = mHomeActivity.getServiceManager();

        View root = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        mHomeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHomeActivity.setDrawerIndicatorEnabled(false);

        mUser = mHomeActivity.getCurrentUser();
        mSettings = new SettingsHelper(mHomeActivity);

        bindViewsAndSetValues(root);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The ready action uses the fixed id android.R.id.button1, which onOptionsItemSelected
        // matches to start the save.
        menu.add(0, android.R.id.button1, 0, getString(R.string._ready).toUpperCase()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.button1:
                // One save at a time: the screen closes when it is answered.
                item.setEnabled(false);
                showProgressBar();
                saveNewNotificationsValue();
                break;

            case android.R.id.home:
                getFragmentManager().popBackStack();

                break;
        }
        // Both cases still go on to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((SwitchCompat) v).isChecked();
        // A checked switch maps to 3 and an unchecked one to 0, so turning the email switch on
        // stores 3 in newPrivateMessageNotif.
        int status = checked ? 3 : 0;

        switch (v.getId()) {
            case R.id.btn_push_notifications:
                // The push flag is flipped rather than set from the switch state; when it goes
                // from true to false the sound switch is unchecked as well.
                mUser.isPushNotif = !mUser.isPushNotif;
                if (!mUser.isPushNotif)
                    pushSoundSwitch.setChecked(false);
                break;

            case R.id.btn_email_notifications:
                mUser.newPrivateMessageNotif = status;
                break;

            case R.id.btn_discount_notifications:
                mUser.newPromoNotif = status;
                break;
        }
    }

    /**
     * States are only ever set to checked from the user fields, so a field that is off leaves its
     * switch as the layout inflated it.
     */
    private void bindViewsAndSetValues(View root) {
        final SwitchCompat pushSwitch = (SwitchCompat) root.findViewById(R.id.btn_push_notifications);
        this.pushSoundSwitch = (SwitchCompat) root.findViewById(R.id.btn_sound_push_notifications);
        final SwitchCompat emailNotificationsSwitch = (SwitchCompat) root.findViewById(R.id.btn_email_notifications);
        final SwitchCompat discountNotificationsSwitch = (SwitchCompat) root.findViewById(R.id.btn_discount_notifications);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);

        pushSwitch.setOnClickListener(this);
        this.pushSoundSwitch.setOnClickListener(this);
        emailNotificationsSwitch.setOnClickListener(this);
        discountNotificationsSwitch.setOnClickListener(this);

        if (mUser.isPushNotif) {
            pushSwitch.setChecked(true);
        } else {
            this.pushSoundSwitch.setChecked(false);
        }

        // With no stored value the sound setting counts as on; the sound switch ends up unchecked
        // if push is off or the stored value is false.
        if (!mSettings.getSetting("push_sound_enable", true)) {
            this.pushSoundSwitch.setChecked(false);
        }

        // Any nonzero value counts as enabled, matching the 0 that onClick writes for off.
        if (mUser.newPrivateMessageNotif != 0) {
            emailNotificationsSwitch.setChecked(true);
        }
        if (mUser.newPromoNotif != 0) {
            discountNotificationsSwitch.setChecked(true);
        }
    }

    private void saveNewNotificationsValue() {

        // Stored locally before the request goes out, so the sound choice is kept even if the
        // profile update fails.
        mSettings.updateSetting("push_sound_enable", pushSoundSwitch.isChecked());

        final UpdateUserProfileRequest updateUserProfileRequest = new UpdateUserProfileRequest(mUser);
        mServiceManager.execute(updateUserProfileRequest, new RequestListener<User>() {

            @Override
            public void onRequestFailure(SpiceException e) {
                progressBar.setVisibility(View.GONE);
                mHomeActivity.handleOnRequestFailure(e);
                // The screen closes on failure just as on success, unless the user has left it.
                if (isAdded()) getFragmentManager().popBackStack();
            }

            @Override
            public void onRequestSuccess(User user) {
                // The returned user replaces mUser and a toast confirms; the screen closes only
                // while the fragment is still added.
                progressBar.setVisibility(View.GONE);
                // update current mUser
                mUser = user;
                Toast.makeText(mHomeActivity, R.string._account_updated, Toast.LENGTH_LONG).show();
                if (isAdded()) getFragmentManager().popBackStack();
            }
        });
    }
}
