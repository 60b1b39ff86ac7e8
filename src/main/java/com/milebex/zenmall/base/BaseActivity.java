/*
 * Common base for activities that connects each screen to the analytics tracker, a RoboSpice
 * request manager and the EventBus, and also provides the current user, error handling and a
 * rating prompt. The spice manager and the EventBus registration start in onStart and are released
 * in onStop, so requests and events flow only while the activity is started.
 * showRateDialogIfNeeded fetches the user's statistics and posts the result on the EventBus, where
 * onEventMainThread in this same activity decides whether to show RateDialog.
 */
package com.milebex.zenmall.base;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.ZenMallApp;
import com.milebex.zenmall.fragments.dialogs.RateDialog;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.CollectionInfo;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.ZenSpiceService;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class BaseActivity extends AppCompatActivity {


    protected Tracker mGoogleTracker;
    /**
     * Created along with the field; it must be started in onStart before execute is used.
     */
    protected SpiceManager mServiceManager = new SpiceManager(ZenSpiceService.class);
    protected SettingsHelper mSettingsHelper;
    private User mCurrentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZenMallApp app = (ZenMallApp) getApplication();

        mGoogleTracker = app.getGoogleTracker();

        mSettingsHelper = new SettingsHelper(this);

        // The stored token is read only when the in-memory one is unset, so a token that is
        // already set is kept.
        if (Utils.getAccessToken()==null) {
            Utils.setAccessToken(mSettingsHelper.getSetting("accessToken", null));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mServiceManager.start(this);
        // Registration needs the onEventMainThread handler below. Unregistering in onStop ends
        // delivery while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        mServiceManager.shouldStop();
        EventBus.getDefault().unregister(this);
    }

    public SpiceManager getServiceManager(){
        return mServiceManager;
    }

    public void handleOnRequestFailure(SpiceException spiceException) {
        ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
        errorProcessor.handleSpiceException(this, spiceException);
    }


    public void showRateDialogIfNeeded() {
        // 0 is the default value used before any choice has been stored.
        int userChoice = mSettingsHelper.getSetting("user_rating_dialog_choice", 0);

        // Choices 1 and 3 stop the prompt for good. 0, 2 and any other value go on to fetch the
        // statistics.
        if (userChoice != 1 && userChoice != 3) {
            SpringAndroidSpiceRequest<CollectionInfo> collectionRequest = new SpringAndroidSpiceRequest<CollectionInfo>(CollectionInfo.class) {
                @Override
                public CollectionInfo loadDataFromNetwork() throws Exception {

                    // The request carries the bearer headers from Utils, so it depends on the
                    // access token that onCreate tries to load.
                    HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());

                    // The path is built from the id of getCurrentUser, which is the empty fallback
                    // User when no stored user is found.
                    ResponseEntity<CollectionInfo> response = getRestTemplate().exchange("https://api.example/api/v1/users/" + getCurrentUser().getId() + "/statistic", HttpMethod.GET, entity, CollectionInfo.class);
                    return response.getBody();
                }
            };

            getServiceManager().execute(collectionRequest, new RequestListener<CollectionInfo>() {
                // Failures are ignored, so no dialog appears when the statistics cannot be loaded.
                @Override
                public void onRequestFailure(SpiceException spiceException) {

                }

                @Override
                public void onRequestSuccess(CollectionInfo collectionInfo) {
                    // Posting the result instead of showing the dialog here hands it to
                    // onEventMainThread on the main thread.
                    EventBus.getDefault().post(collectionInfo);
                }
            });
        }
    }


    public User getCurrentUser() {
        // A loaded user is cached. A null result is not cached, so the lookup runs again on the
        // next call.
        if (mCurrentUser == null) {
            SettingsHelper helper = new SettingsHelper(this);
            try {
                String email = helper.getSetting("userEmail", "");
                mCurrentUser = HelperFactory.getTCHelper(this).getUserDAO().getUserByLogin(email);
                if (mCurrentUser != null) {
                    // Extra fields are filled in only for a found user: social accounts from the
                    // database, the device's Android id, the stored push registration id and the
                    // current language.
                    mCurrentUser.setAuthIds(HelperFactory.getTCHelper(this).getUserDAO().getSocialAccounts(mCurrentUser.getId()));

                    mCurrentUser.setDeviceId(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                    mCurrentUser.setPushId(helper.getSetting("registration_id" ,""));
                    mCurrentUser.setCurrentLangCode(Locale.getDefault().getLanguage());
                }


            } catch (SQLException e) {
                // Database errors are only logged, and the method then falls through to its
                // fallback.
                e.printStackTrace();
            }
        }
        // Never returns null. Callers get an empty User when none is stored, and that fallback is
        // not cached.
        return mCurrentUser != null ? mCurrentUser : new User();
    }

    public void onEventMainThread(CollectionInfo collectionInfo) {
        // Below 10 saved products nothing is shown. For example, with choice 2 a count of 20 shows
        // the dialog and 23 does not, while with choice 0 any count from 10 upward shows it.
        if (collectionInfo.savedProductsCount >= 10) {
            int userChoice = mSettingsHelper.getSetting("user_rating_dialog_choice", 0);

            // with choice 2 the dialog is shown again only on every tenth saved product
            if (!(userChoice == 2 && collectionInfo.savedProductsCount % 10 != 0)) {
                RateDialog dialog = new RateDialog();
                dialog.show(getSupportFragmentManager(), "RateDialog");
            }
        }
    }

    public Tracker getGoogleTracker() {
        return mGoogleTracker;
    }
}
