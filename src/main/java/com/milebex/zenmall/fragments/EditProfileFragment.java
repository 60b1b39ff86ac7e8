/*
 * Lets the signed-in user view and edit their profile: each field is filled from the activity's
 * current user when the view is built, and each edit is written into that user and sent to the
 * server through the activity's SpiceManager. Text fields are edited in an EditTextDialogFragment
 * that targets this fragment and answers through onValueChanged, the birthday picker answers
 * through onDateSet, and gender and city commit as soon as they are picked. Successful updates are
 * written to the local user table, and name, email and avatar changes are posted on the default
 * EventBus. onAttach must run before onCreateView, because the view setup reads mHomeActivity.
 */
package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.CityAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.DatePickerFragment;
import com.milebex.zenmall.fragments.dialogs.EditTextDialogFragment;
import com.milebex.zenmall.helpers.ImagePicker;
import com.milebex.zenmall.helpers.PermissionUtil;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.BitmapImage;
import com.milebex.zenmall.models.Region;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.ChangePasswordRequest;
import com.milebex.zenmall.services.requests.UpdateUserProfileRequest;
import com.milebex.zenmall.services.requests.UploadAvatarRequest;
import com.milebex.zenmall.widget.DelayAutoCompleteTextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditProfileFragment extends BaseFragment implements View.OnClickListener,
        EditTextDialogFragment.OnValueChangedListener {
    private CoordinatorLayout mCoordinator;
    /**
     * Prefix for region lookup cache keys; the region id is appended, so region 42 is cached under
     * "region_cache_key_42".
     */
    public static final String REGION_CACHE_KEY = "region_cache_key_";
    /**
     * Taken from the host activity in onCreateView; profile, password and avatar requests from
     * this fragment all run through it.
     */
    private SpiceManager mServiceManager = null;
    private DrawerActivity mHomeActivity;
    /**
     * The user that every edit here writes into before an UpdateUserProfileRequest is built from
     * it.
     */
    private User mCurrentUser;
    private TextView nickName;
    private ImageView avatar;
    /**
     * Row views kept so that dialog callbacks can find the text views inside them after a value
     * changes.
     */
    private View about;
    private View phone;
    private AppCompatSpinner genderSpinner;
    private View birthday;
    /**
     * Shown while an avatar upload runs; both outcomes of UploadAvatarResponseListener dismiss it.
     */
    private ProgressDialog mProgress;
    private DelayAutoCompleteTextView city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_profile_settings,
                container, false);

        // Needed so onOptionsItemSelected receives the home (up) item.
        setHasOptionsMenu(true);
        mServiceManager = mHomeActivity.getServiceManager();
        mHomeActivity.getSupportActionBar().setTitle(R.string._edit_profile);
        mHomeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Turns the drawer toggle into an up arrow; the home branch of onOptionsItemSelected turns
        // it back on before leaving.
        mHomeActivity.setDrawerIndicatorEnabled(false);

        // Must be set before the set* helpers below, since each of them reads mCurrentUser.
        mCurrentUser = mHomeActivity.getCurrentUser();

        // Used as the anchor view for PermissionUtil's permission messages.
        mCoordinator = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        // Listeners are bound before the spinner exists, so the gender row's click handler checks
        // for null.
        bindButtons(view);
        setAvatar(view);
        setNickName(view);
        setGenderSpinnerData(view);
        setBirthDay(view);
        setEmail(view);
        setPhone(view);
        setUserAbout(view);
        setUserLocation(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, otherwise this cast throws ClassCastException.
        mHomeActivity = (DrawerActivity) getActivity();
    }

    private void setUserLocation(View view) {
        city = (DelayAutoCompleteTextView) view.findViewById(R.id.city);
        // Suggestions are only requested once three characters have been typed.
        city.setThreshold(3);
        city.setAdapter(new CityAdapter(mHomeActivity, mHomeActivity.getServiceManager()));
        // Picking a suggestion shows its title, stores its id on both the activity's user and
        // mCurrentUser, and sends the whole profile at once.
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Region region = (Region) adapterView.getItemAtPosition(position);
                city.setText(region.getTitle());
                mHomeActivity.getCurrentUser().setRegionId(region.getId());

                mCurrentUser.setRegionId(region.getId());
                UpdateUserProfileRequest request = new UpdateUserProfileRequest(mCurrentUser);
                mServiceManager.execute(request, new UpdateProfileRequestListener());

            }
        });

        // A region id of 0 means no region is set, so the city field stays empty; any other id is
        // looked up once to show its title.
        long regionId = mCurrentUser.getRegionId();
        if (regionId != 0) {
            BaseGetRequest<Region> request =
                    new BaseGetRequest<>(Region.class, "api/v1/regions/" + regionId);

            // Cached under REGION_CACHE_KEY plus the id, so each region has its own cache entry.
            mHomeActivity.getServiceManager().execute(request, REGION_CACHE_KEY + regionId, 0L, new RequestListener<Region>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mHomeActivity.handleOnRequestFailure(spiceException);
                }

                @Override
                public void onRequestSuccess(final Region region) {
                    city.setText(region.getTitle());
                }
            });
        }
    }

    private void setUserAbout(View view) {
        // The row is kept even when the value is empty, because onValueChanged later looks up the
        // user_about text view inside it.
        about = view.findViewById(R.id.btn_about);
        if (!TextUtils.isEmpty(mCurrentUser.getAbout())) {
            TextView aboutTextView = (TextView) about.findViewById(R.id.user_about);
            aboutTextView.setText(mCurrentUser.getAbout());
        }
    }

    private void setPhone(View view) {
        // As with the about row, the row is kept even when empty so onValueChanged can fill in the
        // phone number later.
        phone = view.findViewById(R.id.btn_phone_number);
        if (!TextUtils.isEmpty(mCurrentUser.getPhone())) {
            TextView phoneTextView = (TextView) phone.findViewById(R.id.phone_number);
            phoneTextView.setText(mCurrentUser.getPhone());
        }
    }

    private void setEmail(View view) {
        TextView email = (TextView) view.findViewById(R.id.email);
        if (mCurrentUser.getEmail() != null) {
            email.setText(mCurrentUser.getEmail());
        }
    }

    private void setBirthDay(View view) {
        birthday = view.findViewById(R.id.btn_birthday);
        if (mCurrentUser.getBirthDay() != null) {
            // Same "yyyy-MM-dd" pattern as onDateSet, so the field looks the same whether it came
            // from the server or from the picker.
            CharSequence fmt = DateFormat.format("yyyy-MM-dd", mCurrentUser.getBirthDay());

            TextView birthdayTextView = (TextView) birthday.findViewById(R.id.birthday);
            birthdayTextView.setText(fmt.toString());
        }
    }

    private void setGenderSpinnerData(final View view) {
        // The item order sets the mapping: the stored sex is 1-based (1 is the first item, 2 the
        // second), while spinner positions start at 0.
        String[] genders = {getString(R.string._male_gender), getString(R.string._female_gender)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, genders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner = (AppCompatSpinner) view.findViewById(R.id.gender);
        genderSpinner.setAdapter(adapter);
        // Example: sex 2 gives position 1; sex 0 gives -1, which is clamped to 0 below.
        int sexForSpinner = mCurrentUser.getSex() - 1;
        // No gender given: the first item shows, as the icon does, and nothing is sent until a pick.
        if (sexForSpinner < 0) {
            sexForSpinner = 0;
        }
        genderSpinner.setSelection(sexForSpinner);
        // Passes the unclamped value, so -1 reaches the default branch of switchGenderIcon.
        switchGenderIcon(view, mCurrentUser.getSex() - 1);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Child 0 is the view shown in the closed spinner; its text is drawn in black.
                TextView selectedText = (TextView) parentView.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.BLACK);
                }

                // Compares against the clamped stored value, so position 0 counts as unchanged
                // when sex is 0 or 1. Example: sex 2 and the user picks position 0, then sex
                // becomes 1 and the profile is sent.
                if (Math.max(mCurrentUser.getSex() - 1, 0) != position) {
                    mCurrentUser.setSex(position + 1);
                    updateUser();
                    switchGenderIcon(view, position);
                    mHomeActivity.getCurrentUser().setSex(mCurrentUser.getSex());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void switchGenderIcon(View view, int position) {
        ImageView genderIcon = (ImageView) view.findViewById(R.id.gender_icon);
        // Any position other than 1, including -1, shows the man icon.
        switch (position) {
            case 0:
                genderIcon.setImageResource(R.drawable.ic_settings_man);
                break;
            case 1:
                genderIcon.setImageResource(R.drawable.ic_settings_woman);
                break;
            default:
                genderIcon.setImageResource(R.drawable.ic_settings_man);
        }
    }

    private void setNickName(View view) {
        nickName = (TextView) view.findViewById(R.id.user_nickname);
        nickName.setText(mCurrentUser.getNickname());
    }

    private void setAvatar(View view) {
        avatar = (ImageView) view.findViewById(R.id.avatar);
        if (mCurrentUser.getAvatarUrl(true) != null) {
            ImageLoader.getInstance().displayImage(mCurrentUser.getAvatarUrl(true), avatar);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            // Restores the drawer toggle that onCreateView turned off, then leaves by popping the
            // back stack.
            mHomeActivity.setDrawerIndicatorEnabled(true);
            getFragmentManager().popBackStack();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked row to a SettingsFragment field constant and a hint; each of the five
        // ids that bindButtons routes here has a case.
        int field = 0;
        String hint = null;
        switch (view.getId()) {
            case R.id.user_nickname:
                field = SettingsFragment.NAME_FIELD;
                hint = getString(R.string._name);
                break;
            case R.id.phone_number:
                field = SettingsFragment.PHONE_FIELD;
                hint = getString(R.string._phone);
                break;
            case R.id.btn_change_pass:
                field = SettingsFragment.PASS_FIELD;
                hint = getString(R.string._new_password);
                break;
            case R.id.user_about:
                field = SettingsFragment.ABOUT_FIELD;
                hint = "Инфо о себе";
                break;
            case R.id.btn_change_email:
                field = SettingsFragment.EMAIL_FIELD;
                hint = "Новый адрес почты";
                break;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialogFragment = EditTextDialogFragment.newInstance(field, hint);
        // The dialog reports back through onValueChanged on this target fragment.
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(ft, "edittext_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The request code is the one used by pickUpImage()
            if (resultCode == Activity.RESULT_OK && requestCode == PermissionUtil.PICK_IMAGE_REQUEST_CODE) {
                // The request code and result code are checked first, so ImagePicker is only asked
                // to read the result when an image was returned.
                BitmapImage bitmapImage = ImagePicker.getImageFromResult(mHomeActivity, resultCode, data);
                assert bitmapImage != null;


                // Not cancelable; it stays up until UploadAvatarResponseListener dismisses it.
                mProgress = ProgressDialog.show(getActivity(), getString(R.string._zen_mall), getString(R.string._loading), true);
                UploadAvatarRequest request = new UploadAvatarRequest(getContext(), bitmapImage.getUri());
                mServiceManager.execute(request, new UploadAvatarResponseListener());
            }
        } catch (IOException ignore) {
        }
    }

    private void bindButtons(View v) {
        // The five editable text rows share this fragment's onClick; photo, gender and birthday
        // get their own listeners below.
        v.findViewById(R.id.user_nickname).setOnClickListener(this);
        v.findViewById(R.id.phone_number).setOnClickListener(this);
        v.findViewById(R.id.user_about).setOnClickListener(this);
        v.findViewById(R.id.btn_change_pass).setOnClickListener(this);
        v.findViewById(R.id.btn_change_email).setOnClickListener(this);

        v.findViewById(R.id.change_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is opened only when PermissionUtil reports that no permissions are
                // still needed; the grant results later reach handlePermissionsCallback.
                if (!PermissionUtil.isPermissionsNeeded(mHomeActivity, mCoordinator)) {
                    pickUpImage();
                }
            }
        });
        v.findViewById(R.id.btn_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genderSpinner != null) {
                    // Opens the spinner's dropdown, so the whole gender row responds to a tap.
                    genderSpinner.performClick();
                }
            }
        });
        v.findViewById(R.id.birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment();
                // Targets this fragment with request code 1, the same code the text dialogs use.
                newFragment.setTargetFragment(EditProfileFragment.this, 1);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    private void pickUpImage() {
        // One intent that offers both camera and gallery; its request code matches the check in
        // onActivityResult.
        Intent pickImageIntent = ImagePicker.getPickImageIntent(mHomeActivity,
                ImagePicker.ImagePickerIntentType.CAMERA, ImagePicker.ImagePickerIntentType.GALLERY);
        startActivityForResult(pickImageIntent, PermissionUtil.PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Sends the whole of mCurrentUser. On success the local row is updated from mCurrentUser, not
     * from the server's reply.
     */
    private void updateUser() {
        UpdateUserProfileRequest request = new UpdateUserProfileRequest(mCurrentUser);
        mServiceManager.execute(request, new UpdateProfileRequestListener());
    }

    public void onDateSet(Date date) {
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        TextView birthdayTextView = (TextView) birthday.findViewById(R.id.birthday);
        birthdayTextView.setText(sdf.format(date));
        // Stores a copy, so later changes to the caller's Date do not change the user's birthday.
        mCurrentUser.setBirthDay(new Date(date.getTime()));
        updateUser();
    }

    @Override
    public void onValueChanged(int field, String newValue) {
        // Name, phone and about fall through to the updateUser call at the end; password and email
        // return early so that call is skipped. Only the name branch posts the user on the
        // EventBus.
        switch (field) {
            case SettingsFragment.NAME_FIELD:
                nickName.setText(newValue);
                mCurrentUser.setNickname(newValue);
                EventBus.getDefault().post(mCurrentUser);
                break;
            case SettingsFragment.PHONE_FIELD:
                TextView phoneTextView = (TextView) phone.findViewById(R.id.phone_number);
                phoneTextView.setText(newValue);
                mCurrentUser.setPhoneNumber(newValue);
                break;
            case SettingsFragment.PASS_FIELD:
                // The stored password is sent as the old one, and the entered value is passed
                // through Utils.getMD5String before being sent as the new one. Nothing is stored
                // until the server accepts it.
                String oldPass = mCurrentUser.getPassword();
                String newPass = Utils.getMD5String(newValue);
                ChangePasswordRequest request = new ChangePasswordRequest(oldPass, newPass);
                mServiceManager.execute(request, new ChangePasswordResponseListener(newPass));
                return;
            case SettingsFragment.ABOUT_FIELD:
                TextView aboutTextView = (TextView) about.findViewById(R.id.user_about);
                aboutTextView.setText(newValue);
                mCurrentUser.setUserAbout(newValue);
                break;
            case SettingsFragment.EMAIL_FIELD:
                // An invalid address is dropped without any message, and nothing is saved.
                if (isEmailValid(newValue)) {
                    mCurrentUser.setEmail(newValue);
                    updateUser();
                    // After an email change, the saved email is replaced, the access token is
                    // written as an empty string and its expiry as -1.
                    SettingsHelper settings = new SettingsHelper(mHomeActivity);
                    settings.updateSetting("userEmail", newValue);
                    settings.updateSetting("accessToken", "");
                    settings.updateSetting("token_expires_in", -1L);
                    try {
                        HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(mCurrentUser);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(mCurrentUser);
                }
                return;
        }
        updateUser();
    }

    private boolean isEmailValid(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void handlePermissionsCallback(int requestCode, String[] permissions, int[] grantResults) {
        // Only the grant results are passed on; PermissionUtil reports the outcome against
        // mCoordinator.
        PermissionUtil.verifyPermissions(mCoordinator, grantResults);
    }

    /**
     * Holds the hashed password until the server confirms, so the settings, the user and the local
     * row change only on success.
     */
    private class ChangePasswordResponseListener implements RequestListener<MessageResponse> {

        private String newPass;

        public ChangePasswordResponseListener(String newPass) {
            this.newPass = newPass;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            mHomeActivity.handleOnRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(MessageResponse response) {
            Toast.makeText(mHomeActivity, R.string._account_updated, Toast.LENGTH_LONG).show();
            SettingsHelper settings = new SettingsHelper(mHomeActivity);
            settings.updateSetting("userPass", newPass);
            mCurrentUser.setPassword(newPass);
            try {
                HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(mCurrentUser);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The server's returned User is ignored; only the local row is refreshed, from mCurrentUser.
     */
    private class UpdateProfileRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mHomeActivity.handleOnRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(User response) {
            try {
                HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(mCurrentUser);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private class UploadAvatarResponseListener implements RequestListener<Attachment> {
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.dismiss();
            mHomeActivity.handleOnRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(Attachment response) {
            User user = mHomeActivity.getCurrentUser();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Images cached for the old avatar URL are removed first, so the image loader does not
            // show the old picture again.
            if (user.getAvatarUrl(false) != null) {
                Utils.removeOldImagesFromCache(user.getAvatarUrl(false), imageLoader);
            }
            // The new URL goes on the activity's user, which is then stored, posted on the
            // EventBus and shown in the avatar view.
            user.setAvatarUrl(response.getImageUrl(Attachment.ImageSize.SMALL));
            try {
                HelperFactory.getTCHelper(mHomeActivity).getUserDAO().update(user);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(user);
            imageLoader.displayImage(user.getAvatarUrl(true), avatar);
            mProgress.dismiss();
        }
    }
}
