package com.milebex.zenmall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.milebex.zenmall.R;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.EditProfileFragment;
import com.milebex.zenmall.helpers.PermissionUtil;

/**
 * The main screen after sign-in. It shows the drawer screen named by the "selected_screen" extra,
 * a DrawerActivity SCREEN_* value (PlaceHolderActivity sends drawer positions and, on Up, 0, 1 or
 * 6), and the stream when the extra is missing or unknown.
 */
public class HomeActivity extends DrawerActivity {

    private boolean mIsSelectedScreenChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        initializeToolbar();
        initializeDrawerLayout();

        // After a recreation the fragment manager restores the shown fragment by itself.
        if (savedInstanceState == null) {
            showSelectedScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Up from PlaceHolderActivity and drawer clicks there reach this singleTop activity here.
        // As in PlaceHolderActivity, the screen is changed once fragments can be resumed.
        setIntent(intent);
        mIsSelectedScreenChanged = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mIsSelectedScreenChanged) {
            showSelectedScreen();
            mIsSelectedScreenChanged = false;
        }
    }

    private void showSelectedScreen() {
        int screen = getIntent().getIntExtra(PlaceHolderActivity.TOP_SCREEN, SCREEN_FEED);
        if (screen == SCREEN_PROFILE) {
            showProfileFragment();
        } else if (screen >= SCREEN_FEED && screen <= SCREEN_SETTINGS) {
            displayView(screen);
        } else {
            displayView(SCREEN_FEED);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise Back pops the fragment back stack or leaves.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests that a fragment started carry its index above the low 16 bits and
        // reach it through the support library. Those this activity started, as
        // VKSdk.login(getActivity(), ...) in AccountsManagementFragment, are handed to the shown fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EditProfileFragment asks for the image permissions through this activity, so the result
        // is handed to it here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (requestCode == PermissionUtil.PICK_IMAGE_REQUEST_CODE && fragment instanceof EditProfileFragment) {
            ((EditProfileFragment) fragment).handlePermissionsCallback(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
