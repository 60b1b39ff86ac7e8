/*
 * Drives the settings screen: buttons that open sub-screens, send invitations by SMS, email,
 * Facebook or a web dialog, and log out. onClick dispatches on the view id. The sub-screen buttons
 * replace content_frame and push onto the back stack. Logout shows a progress dialog and sends a
 * sign-out request; on success or failure it clears local tables, the access token, stored
 * credentials, the Facebook session and the request cache. It then unregisters push messaging in
 * the background, and only after that closes the dialog and restarts at the launcher. Google
 * sign-out runs beside this and is not waited for.
 */
package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.helpers.Logger;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.SignOutRequest;

import java.util.Collections;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
		MyWebDialog.SocialAuthDialogListener {

	/**
	 * Set in onAttach; with a retained instance it is replaced on each new attach, so it always
	 * points at the current activity.
	 */
	private DrawerActivity mActivity;
	/**
	 * Facebook login results reach the callback registered in inviteWithFacebook only through this
	 * manager, fed from onActivityResult.
	 */
	private CallbackManager mCallbackManager;
	/**
	 * Shown when logout starts and dismissed in the push unregister task's onPostExecute.
	 */
	private ProgressDialog mProgress;


	// Google client to interact with Google API
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Set to URL_TYPE_SHARE just before the web dialog is shown. The dialog reads it back through getUrlType,
	 * and it stays 0 until that button is pressed.
	 */
	private int urlType;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per instance; because the instance is retained, the manager and the
		// callbacks registered on it outlive activity recreation.
		mCallbackManager = CallbackManager.Factory.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);
		setHasOptionsMenu(true);
		// Retaining the instance keeps fields such as mProgress and mCallbackManager across
		// configuration changes, while the view is still rebuilt.
		setRetainInstance(true);
		mActivity.getToolbar().setTitle(R.string._settings);
		mActivity.setDrawerIndicatorEnabled(true);
		bindButtons(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DrawerActivity) activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook login activity's result never reaches the
		// registered callback, and the share never happens.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The transaction is committed only in the branches that swap content_frame; the other
		// branches start activities or dialogs instead.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentManager manager = getFragmentManager();
		switch (v.getId()) {
		// Each screen branch replaces content_frame and adds the change to the back stack, so Back
		// returns to settings.
		case R.id.btn_edit_profile:
			ft.replace(R.id.content_frame, new EditProfileFragment(),
					"EditProfileFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.btn_manage_notifications:
			ft.replace(R.id.content_frame, new NotificationsManagementFragment(),
					"NotificationsManagmentFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.btn_manage_accounts:
			ft.replace(R.id.content_frame, new AccountsManagementFragment(),
					"AccountsManagmentFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.btn_send_invite_sms:
			// An smsto URI with no number opens a messaging app with the body prefilled and the
			// recipient left empty.
			Uri uri = Uri.parse("smsto:");
			Intent invite = new Intent(Intent.ACTION_SENDTO, uri);
			invite.putExtra("sms_body", getString(R.string._invitation_text));
			startActivity(invite);
			break;
		case R.id.btn_share_with_facebook:
			inviteWithFacebook();
			break;
		case R.id.btn_share_with_twitter:
			urlType = MyWebDialog.URL_TYPE_SHARE;
			MyWebDialog myWebDialog = new MyWebDialog();
			// Making this fragment the dialog's target lets the dialog reach it through its
			// listener interface; request code 1 marks the call.
			myWebDialog.setTargetFragment(this, 1);
			myWebDialog.show(manager, "fragment_web_about");
			break;
		case R.id.btn_send_invite_email:
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string._invitation_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string._invitation_text));
			// Wrapping the intent in a chooser makes the user pick an email app each time instead
			// of using a saved default.
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string._invite_with_email)));
			break;
		case R.id.btn_service_about:
			ft.replace(R.id.content_frame, new AboutFragment(),
					"AboutFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
			break;
		}
	}

	private void inviteWithFacebook() {
		// Publishing rights are requested first; the link is shared only after that login
		// succeeds.
		List<String> permissionNeeds = Collections.singletonList("publish_actions");
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.logInWithPublishPermissions(this, permissionNeeds);
		// The callback is registered after the login call, but the result only arrives later
		// through onActivityResult, so it is still caught.
		loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse("http://store.example"))
							.setContentDescription(getString(R.string._invitation_text))
							.setContentTitle(getString(R.string._zen_mall))
							.setImageUrl(Uri.parse("http://cdn.store.example/logo.jpg"))
							.build();
					// ShareApi posts directly with the permission just granted, with no share
					// dialog in between.
					ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							Toast.makeText(getActivity(), "Запись успешно опубликована в вашей хронике!", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onError(FacebookException e) {
							new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
									.setTitle(R.string._error_auth)
									.setMessage(e.getLocalizedMessage())
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					});
				}

				// Cancelling at either stage does nothing and leaves no message.
				@Override
				public void onCancel() {

				}

				@Override
				public void onError(FacebookException e) {
					// A login failure shows the exception's localized message in a dialog; a share
					// failure in the inner callback is shown the same way.
					new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
							.setTitle(R.string._error_auth)
							.setMessage(e.getLocalizedMessage())
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			});
	}

	@Override
	public void onSocialDataRetrieve(SocialAccount accountData) {

	}

	private void bindButtons(View view) {
		view.findViewById(R.id.btn_edit_profile).setOnClickListener(this);
		view.findViewById(R.id.btn_manage_accounts).setOnClickListener(this);
		view.findViewById(R.id.btn_manage_notifications).setOnClickListener(
				this);
		view.findViewById(R.id.btn_send_invite_sms).setOnClickListener(this);
		view.findViewById(R.id.btn_send_invite_email).setOnClickListener(this);
		view.findViewById(R.id.btn_share_with_facebook).setOnClickListener(
				this);
		view.findViewById(R.id.btn_share_with_twitter).setOnClickListener(this);
		view.findViewById(R.id.btn_service_about).setOnClickListener(this);
		// Logout gets its own listener rather than this fragment's onClick.
		view.findViewById(R.id.logout).setOnClickListener(mLogOutButtonClickListener);
	}

	private View.OnClickListener mLogOutButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The final true makes the dialog indeterminate, and this form of show is not
			// cancelable, so it blocks the screen until onPostExecute dismisses it.
			mProgress = ProgressDialog.show(getActivity(),
					getString(R.string._zen_mall),
					getString(R.string._loading), true);
			// Both calls start asynchronous work and return at once; only the sign-out request
			// leads on to the start screen.
			clearPushIdOnServer();
			disconnectFromGoogleIfNeeded();
		}

		private void clearPushIdOnServer() {
			SpiceManager serviceManager = mActivity.getServiceManager();
			SignOutRequest request = new SignOutRequest(mActivity);
			// Failure and success both go on to local cleanup, so a network error still logs the
			// user out on the device; a failure is also passed to the activity's handler.
			serviceManager.execute(request, new RequestListener<MessageResponse>() {
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					mActivity.handleOnRequestFailure(spiceException);
					cleanSettingsAndUnregisterGCM();
				}

				@Override
				public void onRequestSuccess(MessageResponse messageResponse) {
					cleanSettingsAndUnregisterGCM();
				}
			});
		}
	};

	private void disconnectFromGoogleIfNeeded() {
		// A new client is built on each logout, signOut is sent only once it connects, and the
		// client disconnects once signed out. The rest of logout does not wait for it.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						// signOut needs a connected client, so it is issued from onConnected; the
						// callback reads the field, which holds the client built just below.
						Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								mGoogleApiClient.disconnect();
							}
						});
					}

					@Override
					public void onConnectionSuspended(int i) {

					}
				})
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		mGoogleApiClient.connect();
	}

	private void cleanSettingsAndUnregisterGCM() {
		// Local data goes first; with the access token set to null, later requests no longer carry
		// the old token.
		HelperFactory.getTCHelper(mActivity).clearTables();
		Utils.setAccessToken(null);
		final SettingsHelper settings = new SettingsHelper(getActivity());
		settings.clearCredentials();
		// Runs asynchronously; the lines after it finish before the screen switch in
		// onPostExecute.
		unregisterFromGCM(settings);
		LoginManager.getInstance().logOut();
		mActivity.getServiceManager().removeAllDataFromCache();
	}

	private void unregisterFromGCM(final SettingsHelper settings) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(getActivity());
				// Any exception is caught and logged to analytics, so the task always reaches
				// onPostExecute.
				try {
					gcm.unregister();
				} catch (Exception e) {
					e.printStackTrace();
					Logger logger = new Logger(mGoogleTracker);
					logger.log(getString(R.string.ga_category_errors),
							"unregister_gcm_error", e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(String msg) {
				// The stored registration id is blanked even when unregister failed.
				settings.updateSetting("registration_id", "");
				mProgress.dismiss();
				goToStartScreen();
			}
		}.execute(null, null, null);
	}

	private void goToStartScreen() {
		// Finishing the activity keeps Back from returning to the logged-out screen.
		Intent intent = new Intent(getActivity(), LauncherActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public int getUrlType() {
		return urlType;
	}

	public static final int NAME_FIELD = 1;
	public static final int PHONE_FIELD = 2;
	public static final int ABOUT_FIELD = 3;
	public static final int PASS_FIELD = 4;
	public static final int EMAIL_FIELD = 5;
	public static final int PRICE_FIELD = 6;
	public static final int DESCRIPTION_FIELD = 7;
}
