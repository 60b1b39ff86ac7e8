/*
 * Entry screen that either skips straight to the home screen when an email and password are
 * already saved, or shows a ViewAnimator with login, recovery and account-merge panels plus VK,
 * Facebook, Google and web-dialog social sign-in. Each social path fills the shared mSocialAccount
 * and funnels into onSocialDataRetrieve, which sends a SocialAuthRequest, while the email form
 * sends an AuthRequest. Both requests run on the RoboSpice manager started in onStart and stopped
 * in onStop, and both report to AuthRequestListener. On success it stores the user and
 * credentials, sends analytics, then has TokenRequestListener fetch an access token before opening
 * the tutorial. A 409 or 410 reply instead opens the merge panel, asking for an email or a
 * password.
 */
package com.milebex.zenmall.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mobileapptracker.MobileAppTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;
import com.milebex.zenmall.ZenMallConfig;
import com.milebex.zenmall.fragments.dialogs.ErrorDialogFragment;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.gcm.GcmRecorder;
import com.milebex.zenmall.helpers.Constants;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.MatTracker;
import com.milebex.zenmall.helpers.NetworkVerifier;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.UpdateProfileService;
import com.milebex.zenmall.services.ZenSpiceService;
import com.milebex.zenmall.services.listeners.RecoveryPasswordRequestListener;
import com.milebex.zenmall.services.models.TokenResponse;
import com.milebex.zenmall.services.requests.AuthRequest;
import com.milebex.zenmall.services.requests.RecoveryPasswordRequest;
import com.milebex.zenmall.services.requests.SocialAuthRequest;
import com.milebex.zenmall.services.requests.TokenRequest;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Implements the web dialog's listener, so the dialog can ask which URL type to load through
 * getUrlType and hand back the account it collected through onSocialDataRetrieve. It is also the
 * failure listener that enableAutoManage needs for the Google client.
 */
public class LauncherActivity extends AppCompatActivity implements MyWebDialog.SocialAuthDialogListener,
 GoogleApiClient.OnConnectionFailedListener{


	/**
	 * URL type that MyWebDialog reads through getUrlType; it is set to the sign-in type just
	 * before the dialog is shown.
	 */
	private int networkType;
	private CallbackManager mCallbackManager;//FB
	/**
	 * One progress dialog is reused across requests; showProgressDialog does not replace one that
	 * is still showing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * mMergeEditText serves the merge panel for either an email or a password, depending on the
	 * last transformLayout call.
	 */
	private EditText mInputEmail, mInputPass, mEmailForRecover, mMergeEditText;
	private TextView mMergeDescription;

	private SettingsHelper mSettings;

	private ViewAnimator mViewAnimator;
	/**
	 * Social profile built by whichever sign-in path ran last; AuthRequestListener reads its
	 * network code and social id for analytics after the server replies.
	 */
	private SocialAccount mSocialAccount;
	/**
	 * Requests only run through this manager between the start in onStart and the shouldStop in
	 * onStop.
	 */
	private SpiceManager mServiceManager = new SpiceManager(ZenSpiceService.class);
	private Tracker mGoogleTracker;
	private MobileAppTracker mMobileAppTracker;

	/**
	 * Built only when auto-login is not possible; enableAutoManage ties its connection to this
	 * activity's lifecycle.
	 */
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSocialAccount = new SocialAccount(this);

		mSettings = new SettingsHelper(this);
		mGoogleTracker = ((ZenMallApp) getApplication()).getGoogleTracker();
		// Trackers are set up before the auto-login branch because that branch marks the user as
		// existing on mMobileAppTracker.
		initAnalyticsTrackers();

		// With saved credentials the launcher layout is never inflated: autoLogin opens the home
		// screen and finishes, so the views, the Facebook callback manager and the Google client
		// are left unset in that case.
		if(isAutoLoginPossible()) {


			mMobileAppTracker.setExistingUser(true);

			autoLogin();

		} else {

			setContentView(R.layout.activity_launcher);

			bindViews();

			// The registration id is later read from settings under registration_id and sent as
			// the push id with each auth request.
			GcmRecorder recorder = new GcmRecorder(this);
			recorder.setGoogleTracker(mGoogleTracker);

			recorder.requestRegistrationId(this);

           //FB
			mCallbackManager = CallbackManager.Factory.create();

			// Configure sign-in to request the user's ID, email address, and basic
			// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
			GoogleSignInOptions gso = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

			// Build a GoogleApiClient with access to the Google Sign-In API.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen is measured as a session.
		mMobileAppTracker.setReferralSources(this);
		mMobileAppTracker.measureSession();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the service binding that every auth, token and recovery request below goes
		// through; onStop undoes it.
		mServiceManager.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mServiceManager.shouldStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VK gets the first chance at the result, and the superclass is skipped when VK consumes
		// it. Facebook's callback manager and the request-code checks below still run for every
		// result.
		if (!VKSdk.onActivityResult(requestCode, resultCode, data, mVkCallback)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		mCallbackManager.onActivityResult(requestCode, resultCode, data);

		// The registration screen reports completion with its own result code; the launcher then
		// closes, because that screen already finished the login.
		if (requestCode == Constants.REQUEST_NATIVE_REGISTRATION && resultCode == SignUpActivity.RESULT_REGISTRATION_COMPLETE) {
			finish();
		}

		// Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
		if (requestCode == Constants.RC_SIGN_IN) {
			// Google's sign-in result comes back here under RC_SIGN_IN and is handled whether it
			// succeeded or failed.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleGoogleSignInResult(result);
		}
	}

	/**
	 * Wires the views of activity_launcher, so it must run after setContentView, and only in the
	 * branch without auto-login.
	 */
	private void bindViews() {


		mInputEmail = (EditText) findViewById(R.id.email);
		mInputPass = (EditText) findViewById(R.id.password);
		// Pressing Go in the password field hides the keyboard and acts like tapping the login
		// button, so the same network check and validation apply.
		mInputPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO is consumed; any other action returns false and keeps its
				// default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(mInputPass.getWindowToken(), 0);
					onButtonClick(findViewById(R.id.login_button));
					handled = true;
				}
				return handled;
			}
		});
		mEmailForRecover = (EditText) findViewById(R.id.email_for_recover);
		// Go in the recovery field triggers the recover button in the same way, so the empty-email
		// check in onButtonClick still applies.
		mEmailForRecover.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputPass.getWindowToken(), 0);
					onButtonClick(findViewById(R.id.recover_button));
					handled = true;
				}
				return handled;
			}
		});

		// Merge panel widgets; transformLayout swaps their text, hint and input type between the
		// email and password modes.
		mMergeEditText = (EditText) findViewById(R.id.email_or_pass);
		mMergeDescription = (TextView) findViewById(R.id.text);

		Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		mViewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
		mViewAnimator.setInAnimation(inAnimation);
		mViewAnimator.setOutAnimation(outAnimation);
		// Panel indexes used across the activity: 0 is the first panel shown, 1 sign-in, 2
		// password recovery and 3 merge. switchView, onBackPressed and checkClientError rely on
		// this order.
		mViewAnimator.setDisplayedChild(0);
	}

	/**
	 * Both saved values must be non-empty. A missing key defaults to an empty string, so a saved
	 * email without a password, or the reverse, falls back to the login layout.
	 */
	private boolean isAutoLoginPossible() {
		String email = mSettings.getSetting("userEmail","");
		String pass  = mSettings.getSetting("userPass","");

		return !((email.equals("")) || (pass.equals("")));
	}

	/**
	 * Hands the saved credentials to UpdateProfileService and opens the home screen at once
	 * without waiting for the service; finish removes the launcher from the back stack.
	 */
	private void autoLogin () {
		SettingsHelper settingsHelper = new SettingsHelper(this);
		String email = settingsHelper.getSetting("userEmail", "");
		String pass  = settingsHelper.getSetting("userPass", "");

		Intent intent = new Intent(this, UpdateProfileService.class);
		intent.putExtra("userEmail",email);
		intent.putExtra("userPass",pass);
		startService(intent);

		intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Initialises the app tracker synchronously, so mMobileAppTracker is non-null on return. The
	 * advertising id is then looked up on a background thread, since that lookup may not run on
	 * the main thread.
	 */
	private void initAnalyticsTrackers() {

		ZenMallConfig.setGADebugMode(this);

		MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
		mMobileAppTracker = MobileAppTracker.getInstance();

		ZenMallConfig.setMATDebugModeIfNeeded(mMobileAppTracker);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					mMobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
					// If the advertising id cannot be read, including when the info object is
					// null, the device's ANDROID_ID is set instead.
					mMobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
				}

			}
		}).start();

	}

	/*VKontakte*/
	private VKCallback<VKAccessToken> mVkCallback = new VKCallback<VKAccessToken>() {
		// VK authorization succeeded; the profile is fetched next, and that reply builds the
		// account.
		@Override
		public void onResult(VKAccessToken token) {
			// User passed Authorization
			requestVkontakteUser(token);
		}

		@Override
		public void onError(VKError error) {
			// A dialog appears only when the error has a reason text; errors without one show
			// nothing.
			String message = error.errorReason;
			if (!TextUtils.isEmpty(message)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
				builder.setMessage(message + " " + error.errorMessage);
				String positiveText = getString(android.R.string.ok);
				builder.setPositiveButton(positiveText, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};


	/**
	 * Asks VK's users.get for the listed profile fields and treats the first user in the reply as
	 * the signed-in one.
	 */
	private void requestVkontakteUser(final VKAccessToken newToken) {

		VKRequest request = VKApi.users().get(VKParameters.from("fields",
			"photo_200,first_name,last_name,bdate,sex"));

		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				super.onComplete(response);

				VKList<VKApiUserFull> users = (VKList<VKApiUserFull>) response.parsedModel;

				// A missing or empty list ends this path with no dialog and no request.
				if (users != null && !users.isEmpty()) {
					VKApiUserFull user = users.get(0);

					// The email comes from the current access token, because the user object has
					// no email field.
					String email = VKSdk.getAccessToken().email;
					mSocialAccount.setEmail(email);
					mSocialAccount.setNickname(user.first_name + " " + user.last_name);
					mSocialAccount.setAvatarUrl(user.photo_200);
					mSocialAccount.birthDay = user.bdate;
					// VK's sex code goes through convertSexToZenmallFormat before it is stored.
					mSocialAccount.sex = convertSexToZenmallFormat(user.sex);
					mSocialAccount.setCurrentLangCode(Locale.getDefault().getLanguage());
					mSocialAccount.setSocialId(String.valueOf(user.getId()));
					// Network code 1 marks VK; trackLogin maps 1 to vk_login_success.
					mSocialAccount.setSocialNet(1);
					mSocialAccount.setToken(newToken.accessToken);

					// transfer object to method for user representation
					onSocialDataRetrieve(mSocialAccount);
				}
			}

			/**
			 * to server need another sex type:
			 * 0 – unknown (default)
			 * 1 - man
			 * 2 - woman
			 * */
			private int convertSexToZenmallFormat(int sex) {
				// Swaps 1 and 2 and leaves any other value unchanged: 1 becomes 2, 2 becomes 1 and
				// 0 stays 0.
				if (sex == 1) sex = 2;
				else if (sex == 2) sex = 1;
				return sex;
			}
		});
	}

	/*FB*/

	protected void facebookLogin() {
		// Registers the callback before login starts; the result reaches it through
		// mCallbackManager in onActivityResult.
		LoginManager.getInstance().registerCallback(mCallbackManager,
			new FacebookCallback<LoginResult>() {

				@Override
				public void onSuccess(final LoginResult loginResult) {

					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {

								// The user id comes from the access token. The email stays empty
								// when the Graph response has no email field, because the
								// JSONException is only printed.
								String id = loginResult.getAccessToken().getUserId();
								String email = "";
								try {
									email = object.getString("email");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// continueFacebookLogin reads the current Profile, so it runs only
								// once a profile exists.
								if (Profile.getCurrentProfile() != null ) {
									continueFacebookLogin(id, email);
								} else {

									/*The profile has not yet been loaded, wait for it with a ProfileTracker*/
									startTrackFacebookProfile(id, email);

								}
							}

							/**
							 * Starts tracking the facebook profile, in case if it has not been loaded completely
							 * at the time of successful authorization, and continues the login once it changes.
							 */
							private void startTrackFacebookProfile(final String id, final String email) {
								ProfileTracker profileTracker = new ProfileTracker() {
									@Override
									protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
										// Tracking stops on the first change, so
										// continueFacebookLogin runs once per login.
										stopTracking();
										Profile.setCurrentProfile(currentProfile);
										continueFacebookLogin(id, email);

									}
								};
								profileTracker.startTracking();
							}

							private void continueFacebookLogin(String id, String email) {
								String firstName = Profile.getCurrentProfile().getName();
								// Requests a 700 by 700 picture URL for the avatar.
								String url = Profile.getCurrentProfile().getProfilePictureUri(700, 700).toString();

								mSocialAccount.setNickname(firstName);
								mSocialAccount.setAvatarUrl(url);
								mSocialAccount.setCurrentLangCode(Locale.getDefault().getLanguage());
								mSocialAccount.setEmail(email);

								mSocialAccount.setSocialId(id);
								// Network code 2 marks Facebook in trackLogin.
								mSocialAccount.setSocialNet(2);
								mSocialAccount.setToken(loginResult.getAccessToken().getToken());

								// transfer object to method for user representation
								onSocialDataRetrieve(mSocialAccount);
							}
						});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,email,picture");
					request.setParameters(parameters);
					request.executeAsync();
				}

				@Override
				public void onCancel() {
					// Cancelling clears the Facebook session, so the next tap starts a new login.
					LoginManager.getInstance().logOut();
				}

				@Override
				public void onError(FacebookException e) {
					new AlertDialog.Builder(LauncherActivity.this)
						.setTitle(R.string._error_auth)
						.setMessage(e.getLocalizedMessage())
						.setPositiveButton(android.R.string.ok, null)
						.show();
					// Logs out after showing the error, so the next attempt starts without a
					// session.
					LoginManager.getInstance().logOut();
				}
			});

		// Asks for email permission because the account email is sent to the server with the
		// social auth request.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email","user_friends"));
	}

	/*Twitter*/
	protected void showWebDialog(){
		// The dialog reads getUrlType from this activity and later calls onSocialDataRetrieve with
		// the account it collected.
		FragmentManager fragmentManager = getSupportFragmentManager();
		MyWebDialog twWebDialog = new MyWebDialog();
		twWebDialog.show(fragmentManager,"fragment_web_network");
	}



	/**
	 * Switches the merge panel between asking for the password of an existing account (true, with
	 * the social avatar shown) and asking for an email (false). The avatar's visibility is the
	 * mode flag that switchView and the next button read.
	 */
	public void transformLayout(boolean isInputPassword) {
		ImageView itemImage = (ImageView) findViewById(R.id.user_avatar);
		if(isInputPassword) {
			mMergeDescription.setText(R.string._its_your_acc);
			mMergeEditText.setText("");
			// Combines the text class with the password variation so the typed characters are
			// masked.
			mMergeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mMergeEditText.setHint(R.string._password);
			itemImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mSocialAccount.getAvatarUrl() , itemImage);
		} else {
			mMergeDescription.setText(R.string._entry_email);
			mMergeEditText.setText("");
			mMergeEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mMergeEditText.setHint(R.string._email);
			itemImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Layout click handler that moves between panels by index.
	 */
	public void switchView(View v) {
	  switch(v.getId()) {
		case R.id.signin_label:
		  mViewAnimator.setDisplayedChild(1);
		  break;
		case R.id.recover_label:
		  mViewAnimator.setDisplayedChild(2);
		  break;
		case R.id.cancel:
		  // Cancel normally steps back one panel, for example from recovery (2) to sign-in (1).
		  int whichChild = mViewAnimator.getDisplayedChild() - 1;
		  // On the merge panel (3), cancel in password mode first returns to email mode. Cancel in
		  // email mode jumps to panel 0 instead of 2.
		  if(mViewAnimator.getDisplayedChild() == 3) {
		    // on the merge view, leave password input for email input first
		    if(findViewById(R.id.user_avatar).getVisibility() == View.VISIBLE) {
		      transformLayout(false);
		      break;
		    }
		    whichChild = 0;
		  }

		  mViewAnimator.setDisplayedChild(whichChild);
		  break;
	  }
	}

					   
	/**
	 * Shared click handler for the launcher buttons. Without a network it only shows a toast and
	 * starts no login or request.
	 */
	public void onButtonClick(View v) {

		if(NetworkVerifier.isNetworkAvailable(this) == false) {
			Toast.makeText(this, getString(R.string._connection_failed), Toast.LENGTH_LONG).show();
			return;
		}

		switch(v.getId()) {
			case R.id.vkontakte_button:

				// The VK result comes back through onActivityResult to mVkCallback.
				VKSdk.login(this, Constants.VK_SCOPE);

                break;
			case R.id.facebook_button:

				facebookLogin();

				break;
			case R.id.twitter_button:
				// Set before the dialog is shown, so it reads the sign-in URL type through
				// getUrlType.
				networkType = MyWebDialog.URL_TYPE_SIGN_IN;
				showWebDialog();
				break;
			case R.id.google_button:
			    signInWithGoogle();
				break;
			case R.id.create_button:
				Intent intent = new Intent(this, SignUpActivity.class);
				startActivityForResult(intent, Constants.REQUEST_NATIVE_REGISTRATION);
				break;
			case R.id.login_button:
				loginButtonClick();
				break;
			case R.id.recover_button:
				String email = mEmailForRecover.getText().toString();
				// An empty email marks the field with an error and sends nothing.
				if(email.length() == 0) {
					mEmailForRecover.setError(getString(R.string._email));
				} else {
					String lang = Locale.getDefault().getLanguage();
					// Shows a progress dialog with the recovery title; cancelling it cancels all
					// pending requests.
					showProgressDialog(getString(R.string._password_rrecovery));
					RecoveryPasswordRequest recoverRequest = new RecoveryPasswordRequest(email,lang);
					mServiceManager.execute(recoverRequest, new RecoveryPasswordRequestListener(this,mViewAnimator));
				}
				break;
			case R.id.next:
				// Avatar visibility tells which merge mode is active. When it is visible the text
				// is a password, MD5-hashed as in native login; otherwise the text is taken as the
				// email.
				View mergeAvatar = findViewById(R.id.user_avatar);
				if(mergeAvatar.getVisibility() == View.VISIBLE) {
					mSocialAccount.setPassword(Utils.getMD5String(mMergeEditText.getText().toString()));
				} else {
					mSocialAccount.setEmail(mMergeEditText.getText().toString());
				}
				// The push id is read again, so a registration id saved after the first attempt is
				// included.
				mSocialAccount.pushId = mSettings.getSetting("registration_id","");
				SocialAuthRequest request = new SocialAuthRequest(mSocialAccount);
				showProgressDialog();
				// false marks the retry as social, so trackLogin labels it by mSocialAccount's
				// network.
				mServiceManager.execute(request,  new AuthRequestListener(false));
				break;
		}
	}


	/**
	 * Launch an {@code Intent} to start the Google sign-in flow (The user then choose
	 * the account to sign in).
	 **/

	private void signInWithGoogle() {

		// The chosen account returns through onActivityResult under RC_SIGN_IN.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, Constants.RC_SIGN_IN);

	}

	/**
	 * Marks each empty field with its own error, both at once when both are empty, and sends
	 * nothing until both have text.
	 */
	private void loginButtonClick() {
		String email = mInputEmail.getText().toString();
		String pass = mInputPass.getText().toString();

		if(email.length() == 0 || pass.length() == 0) {
			if(email.length() == 0) mInputEmail.setError(getString(R.string._input_your_email));
			if(pass.length() == 0) mInputPass.setError(getString(R.string._input_password));
		} else {
			executeNativeLogIn(email, pass);
		}
	}

	/**
	 * Sends an AuthRequest whose user holds the password's MD5 string, plus the device id, push id
	 * and language. The listener is flagged native, so trackLogin uses native_login_success.
	 */
	private void executeNativeLogIn(String email, String password) {

		showProgressDialog();

		User user = new User(email, Utils.getMD5String(password));
		String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
			Settings.Secure.ANDROID_ID);
		user.setDeviceId(deviceId);
		user.setPushId(mSettings.getSetting("registration_id", ""));
		user.setCurrentLangCode(Locale.getDefault().getLanguage());

		AuthRequest request = new AuthRequest(user);
		mServiceManager.execute(request, new AuthRequestListener(true));
	}

	//controlling back buttons
	@Override
	public void onBackPressed() {
		// Back steps down one panel index. From the merge panel (3) this lands on recovery (2),
		// unlike cancel, which goes to 0.
		if (mViewAnimator.getDisplayedChild() != 0) {
			mViewAnimator.setDisplayedChild(mViewAnimator.getDisplayedChild() - 1);
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Handles the Google result. On success it fills mSocialAccount with network code 4 and sends
	 * it on; on failure it only shows a toast.
	 */
	private void handleGoogleSignInResult(GoogleSignInResult result) {

		if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            assert acct != null;

            String id = acct.getId();
            String email = acct.getEmail();
            String name = acct.getDisplayName();
			// The photo URL may be null, and then the avatar keeps whatever value the account
			// already had.
			if (acct.getPhotoUrl() != null) {
				String url = acct.getPhotoUrl().toString();
				mSocialAccount.setAvatarUrl(url);
			}

			mSocialAccount.setNickname(name);
			mSocialAccount.setCurrentLangCode(Locale.getDefault().getLanguage());
			mSocialAccount.setEmail(email);

			mSocialAccount.setSocialId(id);
			mSocialAccount.setSocialNet(4);
			// The token is a string resource, not a value taken from the sign-in result.
			mSocialAccount.setToken(getString(R.string.google_access_token));

            onSocialDataRetrieve(mSocialAccount);

		} else {
			// A failed sign-in shows a toast and sends no request.
			String errorMessage = getString(R.string.message_sign_in_failed) + ": Google Sign In Failed";
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/** Used to handle GoogleApiClient connection errors */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// A resolvable failure launches the system resolution under request code 1001. If that
		// intent cannot be sent, the client calls connect again.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 1001);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			//avoid duplicate fragments for errorDialog
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

			// With no fragments no error dialog can be up, so one is shown straight away.
			if (fragmentList == null || fragmentList.isEmpty()) {
				showErrorDialog(connectionResult.getErrorCode());
				return;
			}

			// Only the topmost fragment is checked; a new error dialog is shown unless that
			// fragment is a SupportErrorDialogFragment.
			boolean isTopFragWithGoogleError = fragmentList.get(fragmentList.size() - 1) instanceof SupportErrorDialogFragment;
			if (!isTopFragWithGoogleError)
				showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		// The error code is passed to the fragment under the key dialog_error.
		args.putInt("dialog_error", errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getSupportFragmentManager(), "error_dialog");
	}

	/**
	 * Exposes the application's tracker that onCreate fetched.
	 */
	public Tracker getGoogleTracker() {
		return mGoogleTracker;
	}

	/**
	 * Make request for getting access token upon successful authorization.
	 * When a token has been received, the tutorial is launched
	 *
	 * @param user must not be null. Provides email and password,
	 *             which will be used in request
	 */
	private void requestAccessToken(User user) {

		// Uses the email and password of the user returned by the server, which the auth listener
		// also saved to settings.
		TokenRequest request = new TokenRequest(user.getEmail(), user.getPassword());
		mServiceManager.execute(request,  new TokenRequestListener());
	}

	/**
	 * Common end of every social path. The web dialog's account (network 3) is a separate object,
	 * so it replaces mSocialAccount to keep analytics and the merge panel on the same object. VK,
	 * Facebook and Google already pass mSocialAccount itself.
	 */
	@Override
	public void onSocialDataRetrieve(SocialAccount account) {

		if (account.getSocialNet() == 3) {
			mSocialAccount = account;
		}

		// Attaches the stored push id; after the swap above this is the same object that is sent.
		mSocialAccount.pushId = mSettings.getSetting("registration_id","");

		showProgressDialog();
		SocialAuthRequest request = new SocialAuthRequest(account);
		mServiceManager.execute(request,  new AuthRequestListener(false));
	}

	@Override
	public int getUrlType() {
		// Reports the type set in onButtonClick, which is the sign-in type for the web dialog.
		return networkType;
	}

/*PROGRESS DIALOG*/
	
	protected void showProgressDialog(final String message) {
		
		// Runs on the UI thread so request callbacks can call it. If a dialog is already showing,
		// it is kept and the new message is dropped.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(mProgressDialog != null) {
					if(mProgressDialog.isShowing()){
						return;
					}
				}

				mProgressDialog = new ProgressDialog(LauncherActivity.this);
				mProgressDialog.setTitle(message);
				mProgressDialog.setMessage(getString(R.string.wait));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Cancelling by the back key dismisses the dialog, cancels every pending spice
				// request and calls clearCredentials on the settings helper.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override		
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						mServiceManager.cancelAllRequests();
						mSettings.clearCredentials();
					}
				});

				// Skips showing while the activity is finishing, when attaching a dialog window
				// would fail.
				if(!isFinishing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	protected void showProgressDialog() {
		showProgressDialog(getString(R.string.login_attempt));
	}
	
	public void releaseProgressDialog() {
		// Posted to the UI thread so the spice listeners can call it from their callbacks.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				
			}
		});
	}


	/**
	 * Get OAuth token for application access  after successful user authentication
	 */
	private class TokenRequestListener implements RequestListener<TokenResponse> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Closes the spinner before ErrorProcessor reports the failure.
			releaseProgressDialog();

			ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
			errorProcessor.handleSpiceException(LauncherActivity.this, spiceException);
		}

		@Override
		public void onRequestSuccess(TokenResponse tokenResponse) {

			// A null response leaves the spinner up and the activity open.
			if (tokenResponse != null) {

				mSettings.updateSetting("accessToken", tokenResponse.accessToken);
				// Stored as an absolute time in epoch milliseconds: now plus expiresIn seconds
				// times 1000. For example, expiresIn 3600 at time T gives T + 3,600,000. The 1000L
				// keeps the product in long arithmetic.
				mSettings.updateSetting("token_expires_in", new Date().getTime() + tokenResponse.expiresIn * 1000L);

				Intent intent = new Intent(LauncherActivity.this, TutorialActivity.class);
				startActivity(intent);

				// The spinner is dismissed only after the tutorial starts, just before the
				// launcher finishes.
				releaseProgressDialog();
				finish();
			}

		}
	}

	/**
	 * Handles the result of native or social authentication. On success the user is stored
	 * and an access token is requested.
	 */
	protected class AuthRequestListener implements RequestListener<User> {
		/**
		 * true for the email form and false for every social path; only trackLogin reads it.
		 */
		boolean isItNativeAuthorization;

		AuthRequestListener(boolean isItNativeAuth) {
			isItNativeAuthorization = isItNativeAuth;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			// Client errors are inspected first, so 409 or 410 can open the merge panel. Generic
			// error handling and the spinner release still run afterwards for every failure.
			if (spiceException.getCause() instanceof HttpClientErrorException) {
				checkClientError(spiceException);
			}

			ErrorProcessor errorProcessor = ErrorProcessor.getInstance();
			errorProcessor.handleSpiceException(LauncherActivity.this, spiceException);
			releaseProgressDialog();
		}

		private void checkClientError(SpiceException spiceException) {

			HttpClientErrorException exception = (HttpClientErrorException) spiceException.getCause();

			String errorJson = exception.getResponseBodyAsString();
			int code = exception.getStatusCode().value();

			Log.d("ZenMall", String.valueOf(code));
			// 409 opens the merge panel asking for an email, and 410 opens it asking for a
			// password with the avatar. Any other code sends an analytics event that carries the
			// raw response body.
			switch (code) {
				case 409:
					transformLayout(false);
					mViewAnimator.setDisplayedChild(3);
					break;
				case 410:
					transformLayout(true);
					mViewAnimator.setDisplayedChild(3);
					break;
				default:
					mGoogleTracker.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.ga_category_auth))
							.setAction("login")
							.setLabel("login_error: " + errorJson)
							.build());
					break;
			}
		}

		@Override
		public void onRequestSuccess(User user) {

			try {

				// The user is saved locally first. An SQLException skips the saved credentials,
				// analytics and the token request that follow.
				HelperFactory.getTCHelper(LauncherActivity.this).getUserDAO().createOrUpdate(user);

				// Linked social accounts are stored only when the server returned any.
				if (!user.getAuthIds().isEmpty())
					HelperFactory.getTCHelper(getApplicationContext()).getUserDAO().saveSocialAccounts(user.getAuthIds());


				// These are the values isAutoLoginPossible reads on the next launch.
				mSettings.updateSetting("userEmail", user.getEmail());
				mSettings.updateSetting("userPass", user.getPassword());

				gaTracking(user);

				// Last step of a successful auth; TokenRequestListener opens the tutorial.
				requestAccessToken(user);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		private void gaTracking(User user) {

			// 0 means no social registration and records a login event; any other value records a
			// registration event.
			if(user.socialNetRegistration == 0) {
				trackLogin();
			} else {
				trackSocialRegistration(user);
			}
		}

		/**Analytical reporting about successful login, native or via social networks   */
		private void trackLogin() {
			// Assigned exactly once in each branch; codes outside 1 to 4 give a null label.
			final String actionLabel;

			if (isItNativeAuthorization) {
				actionLabel = "native_login_success";
				mGoogleTracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.ga_category_auth))
						.setAction("login")
						.setLabel(actionLabel)
						.build());
			}
			else if (mSocialAccount != null){

				// Maps network codes 1 to 4, set by the VK, Facebook, web dialog and Google paths,
				// to login labels.
				switch (mSocialAccount.getSocialNet()) {
					case 1:
						actionLabel = "vk_login_success";
						break;
					case 2:
						actionLabel = "fb_login_success";
						break;
					case 3:
						actionLabel = "tw_login_success";
						break;
					case 4:
						actionLabel = "gp_login_success";
						break;
					default:
						actionLabel = null;
				}

				// Saved only for social logins; a native login leaves any earlier values in place.
				mSettings.updateSetting("auth_with_social_network", mSocialAccount.getSocialNet());
				mSettings.updateSetting("social_id", mSocialAccount.getSocialId());


				mGoogleTracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.ga_category_auth))
						.setAction("login")
						.setLabel(actionLabel)
						.build());
			}
		}

/**
 * @param user registered via a social network; socialNetRegistration tells which one
 */
		private void trackSocialRegistration(User user) {
			final String actionLabel;
			// Uses the same codes as trackLogin but with registration labels; an unknown code
			// gives null.
			switch(user.socialNetRegistration) {
				case 1:
					actionLabel = "vkontakte";
					break;
				case 2:
					actionLabel = "facebook";
					break;
				case 3:
					actionLabel = "twitter";
					break;
				case 4:
					actionLabel = "google_plus";
					break;
				default:
					actionLabel = null;
			}
			// The network comes from the server's user, but the social id comes from the locally
			// built mSocialAccount.
			mSettings.updateSetting("auth_with_social_network", user.socialNetRegistration);
			mSettings.updateSetting("social_id", mSocialAccount.getSocialId());


			mGoogleTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_register))
					.setAction("social_registration")
					.setLabel(actionLabel)
					.build());

			// Registration is also reported through MatTracker, which receives the whole user.
			MatTracker matTracker = new MatTracker(LauncherActivity.this);
			matTracker.trackSocialRegistration(user);
		}
	}



}
