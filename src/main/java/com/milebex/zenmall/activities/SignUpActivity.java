/*
 * Collects an email, password, display name, gender and optional avatar, then runs a chain of
 * network requests through one SpiceManager that is started in onStart and stopped in onStop. The
 * Create button registers the user, and the registration listener fetches an access token and
 * stores it. The token listener then either uploads the avatar or goes straight to authorizeUser,
 * and the auth listener saves the returned user locally and opens TutorialActivity. One progress
 * dialog helper is shown and released along the chain, and analytics events record registration
 * and login outcomes.
 */
package com.milebex.zenmall.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;
import com.milebex.zenmall.helpers.AuthProgressDialogHelper;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.ImagePicker;
import com.milebex.zenmall.helpers.MatTracker;
import com.milebex.zenmall.helpers.PermissionUtil;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.BitmapImage;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.ZenSpiceService;
import com.milebex.zenmall.services.models.TokenResponse;
import com.milebex.zenmall.services.requests.AuthRequest;
import com.milebex.zenmall.services.requests.RegistrationRequest;
import com.milebex.zenmall.services.requests.TokenRequest;
import com.milebex.zenmall.services.requests.UploadAvatarRequest;
import com.milebex.zenmall.widget.CircleImageView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SignUpActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Set just before the login request, so the caller sees a completed registration even if login
     * then fails.
     */
    static final int RESULT_REGISTRATION_COMPLETE = 200;
    private EditText mEmail;
    private EditText mPass;
    private EditText mNickName;
    private CircleImageView mAvatar;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Usable between start in onStart and shouldStop in onStop; all four requests in this class go
     * through it.
     */
    private SpiceManager mServiceManager = new SpiceManager(ZenSpiceService.class);
    private SettingsHelper mSettings;
    private RadioGroup mSexGroup;
    /**
     * Built in preRegistrationActions and reused by authorizeUser, which logs in with its hashed
     * password and any avatar URL set after upload.
     */
    private User mUser;
    private AuthProgressDialogHelper mProgressHelper;
    private Tracker mGoogleTracker;
    /**
     * Set only after an image is picked; null makes the token listener skip the avatar upload.
     */
    private Uri mAvatarUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mSettings = new SettingsHelper(this);
        mProgressHelper = new AuthProgressDialogHelper(this, mServiceManager);
        mGoogleTracker = ((ZenMallApp) getApplication()).getGoogleTracker();
        configureToolBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
    }

    private void configureToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mServiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mServiceManager.shouldStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        mEmail = (EditText) findViewById(R.id.email);
        mPass = (EditText) findViewById(R.id.password);
        mNickName = (EditText) findViewById(R.id.user_name);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_group);
        mAvatar = (CircleImageView) findViewById(R.id.avatar);
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when no permission is still needed; otherwise the
                // permission result is handled below without opening it, so the user taps again.
                if(!PermissionUtil.isPermissionsNeeded(SignUpActivity.this, mCoordinatorLayout)) {
                    pickUpImage();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results share the image-pick request code and go to verifyPermissions; other
        // codes fall through to the default handling.
        if(requestCode == PermissionUtil.PICK_IMAGE_REQUEST_CODE) {
            PermissionUtil.verifyPermissions(mCoordinatorLayout, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void pickUpImage() {
        Intent getImageIntent = ImagePicker.getPickImageIntent(SignUpActivity.this,
                ImagePicker.ImagePickerIntentType.CAMERA, ImagePicker.ImagePickerIntentType.GALLERY);
        startActivityForResult(getImageIntent, PermissionUtil.PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Returns false when any field is empty, marking each empty field with its own error, or when
     * neither gender button is checked; gender is checked only once all three fields are filled.
     */
    public boolean validateAll() {
        boolean result;
        String email = mEmail.getText().toString();
        String pass = mPass.getText().toString();
        String nickName = mNickName.getText().toString();

        if (email.length() == 0 || pass.length() == 0 || nickName.length() == 0) {
            if (email.length() == 0) {
                mEmail.setError(getString(R.string._input_your_email));
            }
            if (pass.length() == 0) {
                mPass.setError(getString(R.string._input_password));
            }
            if (nickName.length() == 0) {
                mNickName.setError(StringUtils.capitalize(getString(R.string.input_name)));
            }
            result = false;
        } else {
            if (mSexGroup.getCheckedRadioButtonId() != R.id.male && mSexGroup.getCheckedRadioButtonId() != R.id.female) {
                result = false;
                Toast.makeText(this, R.string._choose_your_gender, Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return  result;
    }

    private void preRegistrationActions(String email, String pass, String nickName) {

        // Only the MD5 hash of the typed password is put in the User sent for registration and
        // later login.
        String hashedPass = Utils.getMD5String(pass);
        String deviceID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        mUser = new User(email, hashedPass, nickName);
        // Falls back to an empty string when no registration id is stored; authorizeUser reads it
        // again before login.
        mUser.setPushId(mSettings.getSetting("registration_id", ""));
        mUser.setDeviceId(deviceID);
        mUser.setCurrentLangCode(Locale.getDefault().getLanguage());
        // Coded 1 for male and 2 for female; validateAll has already ensured one of them is
        // checked.
        mUser.setSex(mSexGroup.getCheckedRadioButtonId() == R.id.male ? 1 : 2);
        // The dialog stays up through registration and the token request; each listener releases
        // it on failure or before moving on.
        mProgressHelper.showProgressDialog(getString(R.string.register_attempt));
    }

    public void onCreateButtonClick(View v) {

        boolean isValid = this.validateAll();
        if(isValid){
            String email = mEmail.getText().toString();
            String pass = mPass.getText().toString();
            String nickName = mNickName.getText().toString();
            preRegistrationActions(email, pass, nickName);

            RegistrationRequest request = new RegistrationRequest(mUser);
            mServiceManager.execute(request, new SignUpActivity.RegistrationRequestListener());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {

                case PermissionUtil.PICK_IMAGE_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // Only this request code with RESULT_OK is handled; an IOException while
                        // reading the image leaves the previous avatar and mAvatarUri unchanged.
                        BitmapImage bitmapImage = ImagePicker.getImageFromResult(this, resultCode, data);
                        assert  bitmapImage != null;
                        mAvatar.setImageBitmap(bitmapImage.getBitmap());
                        mAvatarUri = bitmapImage.getUri();
                    }
            }
        } catch(IOException ex) { }
    }

    private void authorizeUser() {
        // Set before the login request, so the result holds whatever the login outcome is.
        setResult(RESULT_REGISTRATION_COMPLETE);
        mUser.setPushId(mSettings.getSetting("registration_id", ""));
        AuthRequest request = new AuthRequest(mUser);
        mServiceManager.execute(request, new AuthRequestListener());
        mProgressHelper.showProgressDialog(getString(R.string.login_attempt));

    }

    private class AuthRequestListener implements RequestListener<User> {

        @Override
        public void onRequestSuccess(User user) {
            try {
                // Saves the server's user to the local database before storing its email and
                // password in settings; an SQLException skips the settings update and navigation.
                HelperFactory.getTCHelper(SignUpActivity.this).getUserDAO().createOrUpdate(user);

                mSettings.updateSetting("userEmail", user.getEmail());
                mSettings.updateSetting("userPass", user.getPassword());
                // The tutorial opens and this activity finishes, so Back from the tutorial does
                // not return to the form.
                Intent intent = new Intent(SignUpActivity.this, TutorialActivity.class);
                startActivity(intent);
                mProgressHelper.releaseProgressDialog();
                SignUpActivity.this.finish();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgressHelper.releaseProgressDialog();
            ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
            errorProcessor.handleSpiceException(SignUpActivity.this, e);
            // The label appends the error JSON captured by handleSpiceException just above, so the
            // call order matters.
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_auth))
                    .setAction("login")
                    .setLabel("login_error: " + errorProcessor.getErrorJsonString())
                    .build());
        }
    }

    private class UploadAvatarRequestListener implements RequestListener<Attachment> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mProgressHelper.releaseProgressDialog();
            ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
            errorProcessor.handleSpiceException(SignUpActivity.this, spiceException);
            // A failed upload still continues to login, with no avatar URL on the user.
            authorizeUser();
        }

        @Override
        public void onRequestSuccess(Attachment response) {
            mProgressHelper.releaseProgressDialog();
            Toast.makeText(SignUpActivity.this, getString(R.string._registration_successful), Toast.LENGTH_LONG).show();
            // The uploaded image's URL goes on mUser, so the login request carries it.
            mUser.setAvatarUrl(response.getImageUrl());
            authorizeUser();
        }
    }

    private class RegistrationRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgressHelper.releaseProgressDialog();
            ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
            errorProcessor.handleSpiceException(SignUpActivity.this, e);
            // Same pattern as login failures: the label appends the error JSON captured by the
            // preceding handleSpiceException call.
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_register))
                    .setAction("native_registration")
                    .setLabel("registration_failed: " + errorProcessor.getErrorJsonString())
                    .build());
        }

        @Override
        public void onRequestSuccess(User user) {
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_register))
                    .setAction("native_registration")
                    .setLabel("complete")
                    .build());

            MatTracker matTracker = new MatTracker(SignUpActivity.this);
            matTracker.trackNativeRegistration(user);

            // The token is requested with the email and password from the server's user, not from
            // the form fields.
            TokenRequest tokenRequest = new TokenRequest(user.getEmail(), user.getPassword());

            mServiceManager.execute(tokenRequest, new RequestListener<TokenResponse>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mProgressHelper.releaseProgressDialog();
                    ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
                    errorProcessor.handleSpiceException(SignUpActivity.this, spiceException);
                }

                @Override
                public void onRequestSuccess(TokenResponse tokenResponse) {
                    mSettings.updateSetting("accessToken", tokenResponse.accessToken);
                    // expiresIn is in seconds and becomes an absolute time in milliseconds: with
                    // expiresIn 3600 and a current time of 1,000,000 ms, the stored value is
                    // 1,000,000 + 3,600,000 = 4,600,000.
                    long expiration = new Date().getTime() + tokenResponse.expiresIn * 1000L;
                    mSettings.updateSetting("token_expires_in", expiration);
                    // Stored in Utils as well as settings before the avatar upload or login
                    // request starts.
                    Utils.setAccessToken(tokenResponse.accessToken);

                    if(mAvatarUri == null) {
                        mProgressHelper.releaseProgressDialog();
                        authorizeUser();
                        Toast.makeText(SignUpActivity.this, getString(R.string._registration_successful), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog stays shown during the upload; its listener releases it
                        // before authorizeUser shows it again for login.
                        UploadAvatarRequest uploadAvatarRequest = new UploadAvatarRequest(getApplicationContext(), mAvatarUri);
                        mServiceManager.execute(uploadAvatarRequest, new UploadAvatarRequestListener());
                    }
                }
            });
        }
    }
}
