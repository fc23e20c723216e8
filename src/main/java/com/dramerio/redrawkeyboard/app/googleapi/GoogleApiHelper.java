/*
 * Central singleton that connects the keyboard app to three Google services: read-only Drive
 * listing of documents and spreadsheets, Play Games sign-in with achievements and leaderboards,
 * and text translation over a REST call. For Drive, an account name is resolved from settings,
 * from the only Google account on the device, or from a setup activity that later calls
 * setAccountName; buildGoogleApiClient then creates the credential and Drive client, a background
 * task fetches a token, and two paged listings report to the current DriveListener. Games state
 * follows the GoogleApiClient callbacks: onConnected creates the achievements helper that every
 * achievement method uses while signed in, and onConnectionFailed decides whether to show a
 * sign-in card. Each Drive or translate request replaces mRequestsListener, so results go to
 * whichever listener was set last. initialize must run exactly once before getInstance.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleActivity;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleGamesActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.DriveListener;
import com.dramerio.redrawkeyboard.net.NetService;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

import io.a.a.a.a.a_2;
import io.a.a.a.a.c;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as both the connection callback and the failure listener on the games client it
 * builds, so connection results return into this singleton.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Assigned once by initialize; a second initialize throws, as does getInstance before
	 * initialize.
	 */
	private static GoogleApiHelper sInstance;
	/**
	 * Application context, so the singleton holds no Activity; every activity started from it
	 * therefore needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	/**
	 * Recreated on every buildGoogleApiClient call, so its selected account must be filled in
	 * again from mAccountName after each rebuild.
	 */
	private GoogleAccountCredential m_credential;
	private Drive mDriveClient;
	/**
	 * Created in onConnected, or lazily in unlockTutorialAchievement when signed out; the other
	 * achievement methods dereference it only while signed in, relying on onConnected having run.
	 */
	private GoogleGamesAchievements mGamesAchievements;
	private c<GoogleAchievementsListener> mAchievementsListeners;

	/**
	 * Drive account progress, starting at INITIAL; shouldAutoReconnectGoogleApi only checks
	 * whether it equals SIGNED_OUT.
	 */
	public GoogleConnectState mConnectState;
	/**
	 * Drive search expressions passed to setQ, selecting native document and spreadsheet files.
	 */
	public static final String QUERY_DOCS = "mimeType='application/vnd.google-apps.document'";
	public static final String QUERY_SPREADSHEETS = "mimeType='application/vnd.google-apps.spreadsheet'";
	/**
	 * Limits each page, not the total: the listing loop follows page tokens, so 23 matching files
	 * arrive as pages of 10, 10 and 3 and all 23 are delivered.
	 */
	public static final int MAX_DOCS = 10;

	public enum GoogleConnectState {
		INITIAL,
		GET_ACCOUNTS_GRANTED,
		ACCOUNT_NAME_SET,
		APP_ALLOWED,
		SIGNED_OUT
	}

	private GoogleSignInInterface mGamesInterface;
	private DriveListener mRequestsListener;

	private GoogleApiClient mGoogleApiClient;

	static final int DEFAULT_MAX_SIGN_IN_ATTEMPTS = 3;
	/**
	 * Compared with the persisted cancellation count in onConnectionFailed; at 3 or more
	 * cancellations automatic flows stop showing the sign-in card.
	 */
	int mMaxAutoSignInAttempts = DEFAULT_MAX_SIGN_IN_ATTEMPTS;

	/**
	 * True while a resolution activity is pending, so a second connection failure does not start
	 * another; cleared by setResolvingConnectionFailure, userCancelledSignIn and signOutGamesApi.
	 */
	boolean mExpectingResolution = false;
	private boolean mSignInFromSetup = false;
	/**
	 * True for a user-started sign-in; it makes onConnectionFailed show the card regardless of
	 * earlier cancellations and is cleared once used.
	 */
	private boolean mSignInClicked = false;
	private String mAccountName;
	/**
	 * In-memory counterpart of the persisted cancellation count; reset only by a manual flow in
	 * startGamesApi.
	 */
	private boolean mSignInCancelled = false;
	private boolean mAchievementsSynced;

	public static void initialize(Context context) {
		if (sInstance != null) {
			throw new IllegalStateException();
		}
		sInstance = new GoogleApiHelper(context);
	}

	public static GoogleApiHelper getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException();
		}
		return sInstance;
	}

	/**
	 * Private so instances come only from initialize; both state machines start at their initial
	 * values.
	 */
	private GoogleApiHelper(Context context) {
		mContext = context.getApplicationContext();
		mAchievementsListeners = new a_2<GoogleAchievementsListener>();
		mTokenState = GoogleTokenState.UNKNOWN;
		mConnectState = GoogleConnectState.INITIAL;
	}


	public enum GoogleTokenState {
		UNKNOWN,
		ERROR,
		VALID
	}

	/**
	 * UNKNOWN until the first token attempt; set VALID or ERROR from worker threads in the token
	 * and listing tasks.
	 */
	private GoogleTokenState mTokenState;

	/**
	 * Reuses a cached name, else asks getAccountName without forcing setup; only when a name is
	 * found are the Drive client and token fetch started, otherwise getAccountName may already
	 * have opened the setup activity.
	 */
	public void startGoogleApi() {
		if (mAccountName == null) {
			mAccountName = getAccountName(false);
		}

		if (mAccountName != null) {
			onGoogleAccountNameSet();
		}
	}

	/**
	 * True in every state except after an explicit Drive sign-out, including before any account
	 * was chosen.
	 */
	public boolean shouldAutoReconnectGoogleApi() {
		return mConnectState != GoogleConnectState.SIGNED_OUT;
	}

	/**
	 * Clears the stored account as well as the cached one so the next start does not pick it up
	 * again; a listener must already be set, because onSignedOut is called on it directly.
	 */
	public void signOutGoogleApi() {
		this.mAccountName = null;
		AppSettings.getInstance().setGoogleAccountName(this.mAccountName);
		this.mConnectState = GoogleConnectState.SIGNED_OUT;

		mRequestsListener.onSignedOut();
	}

	/**
	 * Forcing setup makes getAccountName open the account picker and return null, so the Drive
	 * client is not rebuilt until the setup flow calls setAccountName.
	 */
	public void switchGoogleAccount() {
		this.mAccountName = null;
		retryGetAccountName(true);
	}


	public void setGamesInterface(GoogleSignInInterface signInInterface) {
		mGamesInterface = signInInterface;
	}


	/**
	 * pManualFlow is true when the user asked to sign in; returns false when no games flow is
	 * started, true once the flow has been handled.
	 */
	public boolean startGamesApi(GoogleSignInInterface signInInterface,
							 final boolean pManualFlow){

		// Games sign-in is disabled
		if ("timmy".equals("timmy")){
			return false;
		}

		if(!AppUtils.isNetworkConnected(mContext)){
			return false;
		}

		mSignInClicked = pManualFlow;
		this.mGamesInterface = signInInterface;

		// A manual request clears both the in-memory and persisted cancellation state, so
		// onConnectionFailed will show the sign-in card again.
		if (mSignInClicked) {
			// On a manual flow reset these flags to allow signing in after the user pressed cancel
			AppSettings.getInstance().resetSignInCancellations();
			mSignInCancelled = false;
			// Manual flow overrides auto start
			AppSettings.getInstance().setAutoStartSignIn(true);
		}

		// Auto-start is the persisted switch that onConnectionFailed and signOutGamesApi turn off
		// and onConnected turns on; the client is built once and reused.
		if (AppSettings.getInstance().getAutoStartSignIn()) {
			if (mGoogleApiClient == null) {
				mGoogleApiClient = new GoogleApiClient.Builder(mContext)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES)
						.build();
			}
			if (!connectGoogleApiClient()) {
				// If the user clicked from setup and the connection could not be started,
				// keep the flow by showing a signed in card.
				if (pManualFlow) {
					mGamesInterface.onSignInSuccessful();
					RewardSyncManager.getInstance().signUpWithPlayGames(mGoogleApiClient);
				}
			}
		}

		return true;
	}


	public boolean isPlayServiceAvailable(){
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext)
				== ConnectionResult.SUCCESS;
	}


	/**
	 * Turns auto-start off first so no later path reconnects; both the online and offline branches
	 * end by reporting a failed sign-in to the UI.
	 */
	public void signOutGamesApi(){
		mSignInClicked = false;

		AppSettings.getInstance().setAutoStartSignIn(false);

		if(AppUtils.isNetworkConnected(mContext)){
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				try{
					Games.signOut(mGoogleApiClient);
				}catch (SecurityException e){
					e.printStackTrace();
				}
				AppSettings.getInstance().resetProgress();

				// Disconnect comes after Games.signOut and the progress reset because signOut
				// needs a connected client.
				mGoogleApiClient.disconnect();

				RewardSyncManager.getInstance().logOut();
			}
		}else{
			// Check if connection is available now and send sign out
			AppUtils.enableConnectivityReceiver(mContext);
			// The persisted flag lets the connectivity receiver finish the sign-out once the
			// network returns.
			AppSettings.getInstance().setShouldSignOut(true);
		}
		if (mGamesInterface != null){
			mGamesInterface.onSignInFailed();
		}
		// Cleared so a later connection failure may start a fresh resolution.
		mExpectingResolution = false;
	}


	/**
	 * Returns true only when a connect attempt was actually started; false when already connected
	 * or when no client has been built.
	 */
	public boolean connectGoogleApiClient(){
		if(!isSignedIn() && mGoogleApiClient != null){
			mGoogleApiClient.connect();
			return true;
		}
		return false;
	}


	public boolean isSignedIn(){
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getGoogleApiClient(){
		return mGoogleApiClient;
	}


	/**
	 * Needs a built Drive client; UNKNOWN counts as connected, so only a recorded token error
	 * reports false.
	 */
	public boolean isDriveConnected(){
		if(this.mDriveClient == null){
			return false;
		}
		return mTokenState != GoogleTokenState.ERROR;
	}


	/**
	 * With forced setup false and a stored name, returns it at once. Otherwise, with GET_ACCOUNTS
	 * granted, a single Google account is taken and persisted; zero or several accounts, e.g. two
	 * with no stored name, open the setup activity and return null. Missing permission or any
	 * exception also opens setup and returns null.
	 */
	private String getAccountName(boolean isLaunchSetupRequested){
		String accountName;

		accountName = AppSettings.getInstance().getGoogleAccountName();
		if(!isLaunchSetupRequested && accountName != null){
			return accountName;
		}
		try{
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) ==
					PackageManager.PERMISSION_GRANTED) {
				mConnectState = GoogleConnectState.GET_ACCOUNTS_GRANTED;

				AccountManager am = AccountManager.get(mContext);
				Account[] accounts = am.getAccountsByType("com.google");

				// The single-account shortcut applies only without forced setup, so switching
				// accounts always goes through the picker.
				if(accounts.length == 1 && !isLaunchSetupRequested){
					accountName  = accounts[0].name;
				}

				if(accountName == null || isLaunchSetupRequested){
					launchSetupGoogleAccountApp(isLaunchSetupRequested);
				}else{
					AppSettings.getInstance().setGoogleAccountName(accountName);
				}

				// Forced setup always returns null, even when a name was found, because the picker
				// will supply the name later.
				if(isLaunchSetupRequested){
					return null;
				}
				return accountName;
			} else {
				// We have no permission, go to setup for result
				launchSetupGoogleAccountApp(isLaunchSetupRequested);
			}
		}catch (Exception e){
			launchSetupGoogleAccountApp(isLaunchSetupRequested);
		}
		return null;
	}


	/**
	 * Fills the current credential only when it has no account yet, so an existing selection is
	 * kept.
	 */
	public void setAccountName(String accountName){
		if(accountName != null && m_credential != null && (m_credential.getSelectedAccountName() == null
				|| m_credential.getSelectedAccountName().equals(""))){
			m_credential.setSelectedAccountName(accountName);
		}
		mAccountName = accountName;

		// mAccountName must be assigned before this call, because buildGoogleApiClient replaces
		// the credential and reads mAccountName to select the account.
		onGoogleAccountNameSet();

		// Persisted so startGoogleApi and getAccountName can reuse the name without the picker
		// next time.
		AppSettings.getInstance().setGoogleAccountName(accountName);
	}


	/**
	 * Opens the Google account setup screen in a new, cleared task kept out of recents; NEW_TASK
	 * is required because mContext is not an Activity.
	 */
	public void launchSetupGoogleAccountApp(boolean isLauchSetupRequested){
		Intent intent = new Intent();
		intent.setClass(mContext, SetupGoogleActivity.class);
		intent.putExtra("setup_account_extra", true);
		intent.putExtra("setup_account_extra", isLauchSetupRequested);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);
	}


	/**
	 * Looks up a name again only when none is cached or setup is forced; also called from the
	 * token task's worker thread.
	 */
	private void retryGetAccountName(boolean isLaunchSetupRequested){
		if(mAccountName == null || mAccountName.equals("") || isLaunchSetupRequested){
			mAccountName = getAccountName(isLaunchSetupRequested);
		}
		if(mAccountName != null){
			onGoogleAccountNameSet();
		}
		// Applies the name to the credential only when the credential has none yet, matching
		// setAccountName.
		if(mAccountName != null && !mAccountName.equals("") && m_credential != null && (m_credential.getSelectedAccountName() == null
				|| m_credential.getSelectedAccountName().equals(""))){
			m_credential.setSelectedAccountName(mAccountName);
		}
	}


	/**
	 * Every name change rebuilds the Drive client and starts a token fetch and file listing.
	 */
	public void onGoogleAccountNameSet(){
		mConnectState = GoogleConnectState.ACCOUNT_NAME_SET;
		buildGoogleApiClient();
	}


	/**
	 * Drive client with read-only scope, JSON handled by Gson and root URL taken from resources;
	 * each call discards the previous credential and client.
	 */
	private void buildGoogleApiClient(){
		m_credential = GoogleAccountCredential.usingOAuth2(
				mContext, Collections.singleton(DriveScopes.DRIVE_READONLY));

		mDriveClient = new Drive.Builder(
				AndroidHttp.newCompatibleTransport(), new GsonFactory(), m_credential)
				.setRootUrl(mContext.getString(R.string.google_drive_root_url))
				.build();

		// The new credential starts without an account, so the cached name is applied here before
		// the token task reads it.
		if(mAccountName != null && m_credential != null && m_credential.getSelectedAccountName() == null){
			m_credential.setSelectedAccountName(mAccountName);
		}

		setAccessTokenAndDwdFiles();
	}


	public void setConnectedListener(DriveListener driveListener) {
		mRequestsListener = driveListener;
	}

	/**
	 * With no Drive client yet, it goes through account resolution, which ends in the same token
	 * fetch and listing when a name is found.
	 */
	public void getGoogleDocs(DriveListener driveListener){
		mRequestsListener = driveListener;
		if(mDriveClient == null){
			// try to initialize
			startGoogleApi();
		}else{
			setAccessTokenAndDwdFiles();
		}
	}

	/**
	 * A new achievements helper is made on each connect; loading achievements and signing up for
	 * rewards happen only when the client reports connected.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mGamesAchievements = new GoogleGamesAchievements(mContext);
		if (isSignedIn()) {
			AppSettings.getInstance().setAutoStartSignIn(true);
			mGamesAchievements.loadAchievements(mGoogleApiClient);
			if (mGamesInterface != null){
				mGamesInterface.onSignInSuccessful();
				RewardSyncManager.getInstance().signUpWithPlayGames(mGoogleApiClient);
			}
		}
	}

	/**
	 * Reconnects right away on any suspension cause, with no retry limit.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
		if(mGoogleApiClient != null){
			mGoogleApiClient.connect();
		}
	}


	/**
	 * Shows the card when the user started sign-in, or when sign-in was not cancelled in this
	 * session and persisted cancellations are below the limit. Example: automatic flow, 2
	 * cancellations, limit 3 gives true; with 3 cancellations it gives false and the UI only hears
	 * onSignInFailed.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		int numberOfSignInCancellations = AppSettings.getInstance().loadSignInCancellations();

		// Check if user cancelled the sign-in flow using the "Cancel" button on the sign-in dialog
		final boolean showCard = mSignInClicked || !mSignInCancelled && numberOfSignInCancellations < mMaxAutoSignInAttempts;
		if (showCard) {
			// Do not try to resolve any future errors here
			AppSettings.getInstance().setAutoStartSignIn(false);
			mSignInClicked = false;
			launchSetupGoogleForGoogleConnectFailed(connectionResult);
		}
		if (mGamesInterface != null) {
			if (showCard) {
				mGamesInterface.onSignInFailedNeedMoreInfo();
			} else {
				mGamesInterface.onSignInFailed();
			}
		}
	}

	/**
	 * Both player lookups return null unless the games client is connected.
	 */
	public Uri getPlayerImage(){
		if(isSignedIn()){
			return Games.Players.getCurrentPlayer(mGoogleApiClient).getIconImageUri();
		}
		return null;
	}
	public String getPlayerName(){
		if(isSignedIn()){
			return Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
		}
		return null;
	}


	/**
	 * With a calling activity, a resolvable failure starts its resolution from that activity, and
	 * an unresolvable one goes to the Play services check; without one, a setup activity receives
	 * the ConnectionResult to handle it.
	 */
	private void launchSetupGoogleForGoogleConnectFailed(ConnectionResult connectionResult) {

		if (mExpectingResolution) {
			return;
		}

		if (mGamesInterface != null && mGamesInterface.getSignInCallingActivity() != null){
			try{
				// Try to resolve the problem with the ConnectionResult; if the resolution
				// intent cannot be sent, connect again instead.
				if (connectionResult.hasResolution()) {
					try {
						// Set before starting so a failure arriving during the resolution is
						// ignored by the check above.
						mExpectingResolution = true;
						connectionResult
								.startResolutionForResult(mGamesInterface.getSignInCallingActivity(),
										9001);
					} catch (IntentSender.SendIntentException e) { // The intent was canceled before it was sent.
						// When the resolution intent cannot be sent, a plain reconnect is
						// attempted instead.
						connectGoogleApiClient();
					}
				} else { // Not resolvable... so show an error message
					GooglePlayServicesUtils.checkGooglePlaySevices(mGamesInterface.getSignInCallingActivity());
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			// Launch setup google activity
			Intent intent = new Intent();
			intent.setClass(mContext, SetupGoogleGamesActivity.class);
			// ConnectionResult is Parcelable, so it can travel in the intent extras to the setup
			// activity.
			intent.putExtra("setup_google_api_connect_failed", connectionResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}

	}


	/**
	 * Called from outside when a resolution finishes, allowing the next failure to start a new
	 * one.
	 */
	public void setResolvingConnectionFailure(boolean b) {
		mExpectingResolution = b;
	}


	/**
	 * Source language is left to the service; the callback decodes HTML entities and reports the
	 * detected language.
	 */
	public void translateText(String text, String languageCode, DriveListener driveListener) {
		mRequestsListener = driveListener;
		String browserKey =
				mContext.getResources().getString(R.string.google_browser_key);
		NetService.getService(NetService.ApiType.TRANSLATE, mContext).translate(
				browserKey, text, languageCode, "base")
				.enqueue(new TranslateAutodetectCallback());
	}

	/**
	 * Explicit source and target language; the callback passes translatedText through without HTML
	 * decoding.
	 */
	public void translateText(String text, String languageCodeIn,
							  String languageCodeOut, DriveListener driveListener) {
		mRequestsListener = driveListener;
		String browserKey =
				mContext.getResources().getString(R.string.google_browser_key);
		NetService.getService(NetService.ApiType.TRANSLATE, mContext).translate(
				browserKey, text, languageCodeOut, languageCodeIn, "base")
				.enqueue(new TranslateCallback());
	}


	/**
	 * The token is fetched on a worker thread because getToken blocks; on success both listings
	 * start, on any failure the listener hears onDocsLoadFailed.
	 */
	private void setAccessTokenAndDwdFiles(){
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				// A credential without an account takes the cached name; with none cached, account
				// resolution is retried and this attempt fails.
				if(m_credential != null && m_credential.getSelectedAccountName() == null){
					if(mAccountName == null){
						retryGetAccountName(false);
						return false;
					}else{
						m_credential.setSelectedAccountName(mAccountName);
					}
				}

				try {
					// The token is stored in settings as well as validated, so other code can read
					// it without a new call.
					String accessToken = m_credential.getToken();
					mTokenState = GoogleTokenState.VALID;
					AppSettings.getInstance().setGoogleAccessToken(accessToken);

				} catch (UserRecoverableAuthException e) {
					mTokenState = GoogleTokenState.ERROR;
					// ask for user permission via the intent
					launchSetupGoogleForUserAuth(e.getIntent(), true);
					return false;
				} catch (IllegalArgumentException e) {
					// Raised when no account is selected, so account resolution is retried only in
					// that case.
					if(m_credential.getSelectedAccountName() == null) {
						retryGetAccountName(false);
					}
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					// Other errors start AuthTokenTask as a second attempt, separate from the
					// failure reported in onPostExecute.
					retryToGetToken();
					return false;
				}
				return true;
			}
			// Runs on the main thread; the two listing tasks it starts run in parallel and report
			// through separate listener callbacks.
			protected void onPostExecute(Boolean authorized) {

				if (authorized) {
					try {
						retrieveDocFiles();
						retrieveSheetsFiles();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					if (mRequestsListener != null) {
						mRequestsListener.onDocsLoadFailed();
					}
				}
			}
		}.execute();
	}

	/**
	 * Second token attempt through GoogleAuthUtil with the read-only Drive scope; a null token
	 * ends the attempt without notifying the listener.
	 */
	class AuthTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return GoogleAuthUtil.getToken(mContext.getApplicationContext(),
						m_credential.getSelectedAccount(),
						"oauth2:https://www.googleapis.com/auth/drive.readonly");
			} catch (UserRecoverableAuthException e) {
				mTokenState = GoogleTokenState.ERROR;
				// ask for user permission via the intent
				launchSetupGoogleForUserAuth(e.getIntent(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String token) {
			if(token != null){
				// On success it marks the token valid and starts both listings, as the first
				// attempt does.
				mTokenState = GoogleTokenState.VALID;
				AppSettings.getInstance().setGoogleAccessToken(token);
				try {
					retrieveDocFiles();
					retrieveSheetsFiles();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps the consent intent in the setup activity: true marks a token-fetch error, false an
	 * error raised while listing Drive files.
	 */
	private void launchSetupGoogleForUserAuth(Intent intent, boolean setupTokenError) {
		// Launch setup google activity
		Intent setupGoogleIntent = new Intent();
		setupGoogleIntent.setClass(mContext, SetupGoogleActivity.class);
		if(setupTokenError){
			setupGoogleIntent.putExtra("setup_auth_token_error", intent);
		}else{
			setupGoogleIntent.putExtra("setup_connection_error", intent);
		}
		setupGoogleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(setupGoogleIntent);
	}


	/**
	 * Lists documents on a worker thread and delivers them through onFilesLoaded; the returned
	 * value is always null, so callers rely on the listener.
	 */
	private List<File> retrieveDocFiles() throws IOException {

		new AsyncTask<String, String, List<File>>() {
			@Override
			protected List<File> doInBackground(String... pPaths) {
				List<File> result = new ArrayList<File>();
				Drive.Files.List request = null;

				Drive.Files.List finalRequest = null;
				if(mDriveClient != null){
					try {
						finalRequest = mDriveClient.files().list().setQ(QUERY_DOCS).setMaxResults(MAX_DOCS);
					}catch (Exception e){
						e.printStackTrace();
					}
					request = finalRequest;
					if(request != null){
						// Each pass adds one page and moves to the next token; a missing or empty
						// token ends the loop.
						do {
							try {
								FileList files = request.execute();

								result.addAll(files.getItems());
								request.setPageToken(
										files.getNextPageToken());


							} catch (UserRecoverableAuthIOException e) {
								mTokenState = GoogleTokenState.ERROR;
								// ask for user permission via the intent
								launchSetupGoogleForUserAuth(e.getIntent(), false);
								// Clearing the token stops paging after an auth error; pages
								// fetched before it are still delivered.
								request.setPageToken(null);
							}

							catch (Exception e) {
								System.out.println("An error occurred: " + e);

								// Any error clears the token so the loop ends, and the files
								// gathered from earlier pages are still delivered.
								request.setPageToken(null);
							}
						} while (request.getPageToken() != null &&
								request
										.getPageToken().length() > 0);
					}
				}

				return result;
			}
			@Override
			protected void onPostExecute(List<File> files) {
				// The listener is read when the task finishes, so a listener set after the request
				// started receives the result.
				if (mRequestsListener != null) {
					if (files != null) {
						mRequestsListener.onFilesLoaded(files);
					} else {
						mRequestsListener.onDocsLoadFailed();
					}
				}
			}
		}.execute();

		return null;
	}

	/**
	 * Same paging as the document listing but with the spreadsheet query, delivered through
	 * onFilesAdded instead of onFilesLoaded.
	 */
	private List<File> retrieveSheetsFiles() throws IOException {

		new AsyncTask<String, String, List<File>>() {
			@Override
			protected List<File> doInBackground(String... pPaths) {
				List<File> result = new ArrayList<File>();
				Drive.Files.List request = null;

				if(mDriveClient != null){
					Drive.Files.List finalRequest = null;
					try {
						finalRequest = mDriveClient.files().list().setQ(QUERY_SPREADSHEETS).setMaxResults(MAX_DOCS);
					}catch (Exception e){
						e.printStackTrace();
					}
					request = finalRequest;
					if(request != null){
						do {
							try {
								FileList files = request.execute();

								result.addAll(files.getItems());
								request.setPageToken(
										files.getNextPageToken());


							} catch (UserRecoverableAuthIOException e) {
								mTokenState = GoogleTokenState.ERROR;
								// ask for user permission via the intent
								launchSetupGoogleForUserAuth(e.getIntent(), false);
								// Clearing the token ends paging, and files from earlier pages are
								// still delivered.
								request.setPageToken(null);
							}

							catch (Exception e) {
								System.out.println("An error occurred: " + e);

								request.setPageToken(null);
							}
						} while (request.getPageToken() != null &&
								request
										.getPageToken().length() > 0);
					}
				}

				return result;
			}
			@Override
			protected void onPostExecute(List<File> files) {
				if (mRequestsListener != null) {
					if (files != null) {
						mRequestsListener.onFilesAdded(files);
					} else {
						mRequestsListener.onSheetsLoadFailed();
					}
				}
			}
		}.execute();

		return null;
	}

	public void retryToGetToken() {
		new AuthTokenTask().execute();
	}

	/**
	 * Signed in, it counts the word and stops once more than 1201 words are counted and pioneer is
	 * unlocked; e.g. at 500 words it unlocks pioneer and increments the second tier. Signed out,
	 * it shows a local unlocked notification.
	 */
	public void unlockTutorialAchievement(){
		if(isSignedIn()){
			AppSettings.getInstance().incrementWordsTyped();
			if(AppSettings.getInstance().getNrWordsTyped() > 1201 && mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_pioneer))){
				return;
			}
			mGamesAchievements.unlockPioneer(mGoogleApiClient);
			mGamesAchievements.incrementPioneerII(mGoogleApiClient);
		}else{
			if(mGamesAchievements == null){
				mGamesAchievements = new GoogleGamesAchievements(mContext);
			}
			mGamesAchievements.createUnlockedNotification(mContext.getResources().getString(R.string.achievement_pioneer_name));
		}
	}

	/**
	 * Each tier is incremented only while it is still locked, so finished tiers get no more calls.
	 */
	public void addStickerSentAchievement(){
		if(isSignedIn()){
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_fan_II))){
			}else{
				mGamesAchievements.incrementFanII(mGoogleApiClient);
			}

			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_fanatic_II))){
			}else{
				mGamesAchievements.incrementFanaticII(mGoogleApiClient);
			}

			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_supporter_II))){
			}else{
				mGamesAchievements.incrementSupporterII(mGoogleApiClient);
			}
		}
	}

	/**
	 * Same pattern as sticker sends, applied to the three emoji tiers.
	 */
	public void addEmojiTypedAchievement(){
		if(isSignedIn()){

			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_fan))){
			}else{
				mGamesAchievements.incrementFan(mGoogleApiClient);
			}

			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_fanatic))){
			}else{
				mGamesAchievements.incrementFanatic(mGoogleApiClient);
			}

			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_supporter))){
			}else{
				mGamesAchievements.incrementSupporter(mGoogleApiClient);
			}
		}
	}

	/**
	 * Counts the word locally, unlocks the first tier once, then increments each later tier that
	 * is still locked.
	 */
	public void addWordTypedAchievement(){
		if(isSignedIn()){
			AppSettings.getInstance().incrementWordsTyped();
			if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_pioneer))){
				mGamesAchievements.unlockPioneer(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_pioneer_II))){
			}else{
				mGamesAchievements.incrementPioneerII(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_pioneer_III))){
			}else{
				mGamesAchievements.incrementPioneerIII(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_pioneer_IV))){
			}else{
				mGamesAchievements.incrementPioneerIV(mGoogleApiClient);
			}
		}
	}

	/**
	 * Signed out, it only starts a non-manual games sign-in; the student achievement is not queued
	 * for later.
	 */
	public void tutorialCompleteAchievement(){
		if(!isSignedIn()){
			startGamesApi(null, false);
		}else{
			mGamesAchievements.unlockStudent(mGoogleApiClient);
		}
	}


	/**
	 * The flag decides both whether a signed-out call starts sign-in and what the achievements
	 * helper receives.
	 */
	public void claimAchievement(String achievementId, boolean startSignIn){
		if(!isSignedIn()){
			if(startSignIn){
				startGamesApi(null, false);
			}
		}else{
			mGamesAchievements.claimAchievement(achievementId, startSignIn);
		}
	}

	/**
	 * Reads the locally stored list; null gives false, and the first unlocked but unclaimed entry
	 * gives true.
	 */
	public boolean isAnyUnclaimedAchievement(){
		ArrayList<AchievementModel> achievements = AppSettings.getInstance().getAchievements();
		if(achievements == null){
			return false;
		}
		for(AchievementModel achievementModel : achievements){
			if(achievementModel.isUnlocked() && !achievementModel.isClaimed()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Thresholds are checked separately, so one call can unlock several: 12000 theme coins unlocks
	 * the 1000 and 10000 achievements but not the 50000 one.
	 */
	public void checkMoneyAchievements(int themeCoins, int superCoins){
		if(!isSignedIn()){
		}else{
			if(themeCoins >= 1000){
				mGamesAchievements.unlockSpender(mGoogleApiClient);
			}
			if(themeCoins >= 10000){
				mGamesAchievements.unlockLargeHand(mGoogleApiClient);
			}
			if(themeCoins >= 50000){
				mGamesAchievements.unlockDeepPockets(mGoogleApiClient);
			}

			if(superCoins >= 2000){
				mGamesAchievements.unlockEconomist(mGoogleApiClient);
			}
			if(superCoins >= 5000){
				mGamesAchievements.unlockBanker(mGoogleApiClient);
			}
			if(superCoins >= 10000){
				mGamesAchievements.unlockKaching(mGoogleApiClient);
			}
		}
	}

	/**
	 * Zero or negative counts are ignored before anything is stored; the first tier is unlocked
	 * once and the rest are incremented by nrWords while locked.
	 */
	public void addWordTranslatedAchievement(int nrWords){
		if(isSignedIn()){
			if(nrWords <= 0){
				return;
			}
			int previousNr = AppSettings.getInstance().getNrWordsTranslated();
			AppSettings.getInstance().addWordsTranslated(nrWords);
			int currentNr = AppSettings.getInstance().getNrWordsTranslated();

			if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_linguist))){
				mGamesAchievements.unlockLinguist(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_linguist_II))){
			}else{
				mGamesAchievements.incrementLinguistII(mGoogleApiClient, nrWords);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_translator))){
			}else{
				mGamesAchievements.incrementTranslator(mGoogleApiClient, nrWords);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_translator_II))){
			}else{
				mGamesAchievements.incrementTranslatorII(mGoogleApiClient, nrWords);
			}
		}
	}

	public void shareAppAchievement(){
		if(isSignedIn()){
			mGamesAchievements.unlockAnnouncer(mGoogleApiClient);
		}
	}

	public void rateAppAchievement(){
		if(isSignedIn()){
			mGamesAchievements.unlockThankful(mGoogleApiClient);
		}
	}

	public void createThemeAchievement(){
		if(isSignedIn()){
			mGamesAchievements.unlockCreator(mGoogleApiClient);
		}
	}

	/**
	 * Counts the purchase, then skips the increment only when more than 11 are bought and the
	 * achievement is unlocked; the 5th purchase still increments.
	 */
	public void buyThemeAchievement(){
		if(isSignedIn()){
			AppSettings.getInstance().addThemesBought(1);
			if(AppSettings.getInstance().getThemesBought() > 11 && mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_chameleon))){
			}else{
				mGamesAchievements.incrementChameleon(mGoogleApiClient);
			}
		}
	}

	public void buyStickersAchievement(){
		if(isSignedIn()){
			if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_stickum_up))){
				mGamesAchievements.unlockSticky(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_sticky_note))){
			}else{
				mGamesAchievements.incrementStickumUp(mGoogleApiClient);
			}
		}
	}

	/**
	 * Counts the swipe locally; each surfer tier is incremented only while still locked.
	 */
	public void addWordSwipedAchievement(){
		if(isSignedIn()){
			AppSettings.getInstance().incrementWordsSwiped();
			int nrWordsSwiped = AppSettings.getInstance().getNrWordsSwiped();

			if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_surfer))){
				mGamesAchievements.incrementSurfer(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_surfer_II))){
			}else{
				mGamesAchievements.incrementSurferII(mGoogleApiClient);
			}
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_surfer_III))){
			}else{
				mGamesAchievements.incrementSurferIII(mGoogleApiClient);
			}
		}
	}

	/**
	 * When all five visit achievements are unlocked it returns without recording the visit.
	 */
	public void addNewVisitAchievement(){
		if(isSignedIn()){
			if(mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_runner))
					&& mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_walker))
					&& mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_jogger))
					&& mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_long_runner))
					&& mGamesAchievements.isAchievementUnlocked(mGoogleApiClient,
					mContext.getResources().getString(R.string.achievement_marathonist))){
				return;
			}
			long currentVisitTime = System.currentTimeMillis();
			long firstDayVisitTime = AppSettings.getInstance().getFirstDayVisitTime();
			long lastDayVisitTime = AppSettings.getInstance().getLastDayVisitTime();
			// The first recorded visit only stores timestamps and unlocks nothing.
			if(firstDayVisitTime == 0){
				AppSettings.getInstance().setFirstDayVisitTime(currentVisitTime);
				AppSettings.getInstance().setLastDayVisitTime(currentVisitTime);
				return;
			}
			// Visits are counted per calendar day: a second visit on the same date does not
			// increment.
			if(!isSameDay(currentVisitTime, lastDayVisitTime)){
				AppSettings.getInstance().incrementVisits();
			}
			int nrVisits = AppSettings.getInstance().getVisits();

			// Thresholds are cumulative: 4 visits unlocks the 1 and 3 visit achievements; repeated
			// unlock calls are made on every visit.
			if(nrVisits >= 1){
				mGamesAchievements.unlockWalker(mGoogleApiClient);
			}
			if(nrVisits >= 3){
				mGamesAchievements.unlockJogger(mGoogleApiClient);
			}
			if(nrVisits >= 5){
				mGamesAchievements.unlockRunner(mGoogleApiClient);
			}
			if(nrVisits >= 10){
				mGamesAchievements.unlockLongRunner(mGoogleApiClient);
			}
			if(nrVisits >= 15){
				mGamesAchievements.unlockMarathonist(mGoogleApiClient);
			}

			// Stored on every counted call, so the next day comparison uses the latest visit.
			AppSettings.getInstance().setLastDayVisitTime(currentVisitTime);
		}
	}

	/**
	 * Compares the two times formatted as year, month and day in the default time zone, so 23:59
	 * and 00:01 of the next day differ.
	 */
	private boolean isSameDay(long currentVisitTime, long lastDayVisitTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(currentVisitTime).equals(sdf.format(lastDayVisitTime));
	}

	/**
	 * Submits the stored purchase total, not an increment, so the leaderboard gets the running
	 * count.
	 */
	public void addThemeBoughtScore(){
		if(isSignedIn()){
			int themesBought = AppSettings.getInstance().getThemesBought();
			Games.Leaderboards.submitScore(mGoogleApiClient,
					mContext.getResources().getString(R.string.leaderboard_themes_bought), themesBought);
		}
	}

	/**
	 * Both coin kinds go to the same leaderboard.
	 */
	public void addCoinsScore(int coinsValue, boolean isRegularCoins) {
		if(isSignedIn()) {
			String coinsLeaderboardId =
					mContext.getResources().getString(R.string.leaderboard_coins);
			Games.Leaderboards.submitScore(mGoogleApiClient, coinsLeaderboardId, coinsValue);
		}
	}


	/**
	 * Raises the persisted cancellation count that onConnectionFailed compares with
	 * mMaxAutoSignInAttempts and blocks the card for the rest of the session.
	 */
	public void userCancelledSignIn() {
		mSignInCancelled = true;
		AppSettings.getInstance().setAutoStartSignIn(false);
		mSignInClicked = false;
		mExpectingResolution = false;
		AppSettings.getInstance().incrementSignInCancellations();
		if (mGamesInterface != null) {
			mGamesInterface.onSignInFailed();
		}
	}

	/**
	 * Google games achievements events
	 * **/
	public void registerAchievementsListener(GoogleAchievementsListener achievementsListener){
		mAchievementsListeners.a(achievementsListener);
	}

	public void unregisterAchievementsListener(GoogleAchievementsListener achievementsListener){
		mAchievementsListeners.b(achievementsListener);
	}

	/**
	 * Each registered listener gets the model in turn, on the calling thread.
	 */
	public void sendAchievementClaimedNotification(AchievementModel achievementModel){
		for (GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementClaimed(achievementModel);
		}
	}

	public void sendAchievementUnlockedNotification(AchievementModel achievementModel) {
		// The model is stamped with the current time before dispatch, so every listener sees the
		// same unlock time.
		achievementModel.setTimeStamp(System.currentTimeMillis());
		for (GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementUnlocked(achievementModel);
		}
	}

	public void sendAchievementSyncedNotification(){
		for (GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementsSyncedWithServer();
		}
	}

	public boolean areAchievementsSynced() {
		return mAchievementsSynced;
	}

	/**
	 * Set from outside this class; nothing here changes it.
	 */
	public void setAchievementsSynced(boolean b) {
		mAchievementsSynced = b;
	}

	private class TranslateCallback implements Callback<String> {

		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			// An HTTP error reports the unavailable message; a body that is not the expected JSON
			// is only logged and the listener is not called.
			boolean isSuccessful = response.isSuccessful();
			if(isSuccessful){
				try {
					String res = response.body();
					// Expects data.translations as an array; each entry's translatedText becomes
					// one result, in order.
					JSONObject jobject = new JSONObject(res);
					JSONObject data =  jobject.getJSONObject("data");
					JSONArray translations =  data.getJSONArray("translations");
					List<String> results = new ArrayList<>();
					for(int i = 0; i < translations.length(); i++){
						JSONObject translation =  translations.getJSONObject(i);
						results.add(translation.get("translatedText").toString());
					}
					if (mRequestsListener != null) {
						mRequestsListener.onTranslated(results, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// An HTTP error reports the translating-unavailable message through
				// onTranslateFailed. Transport failures reach onFailure and are only logged.
				System.out.print(response.errorBody());
				if (mRequestsListener != null) {
					mRequestsListener.onTranslateFailed(mContext.getResources()
							.getString(R.string.translating_unavailable), null);
				}
			}

		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			t.printStackTrace();

		}
	}

	private class TranslateAutodetectCallback implements Callback<String> {

		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			// A failed response reports the same unavailable message as the explicit-language
			// callback.
			boolean isSuccessful = response.isSuccessful();
			if(isSuccessful){
				try {
					String res = response.body();
					JSONObject jobject = new JSONObject(res);
					JSONObject data =  jobject.getJSONObject("data");
					JSONArray translations =  data.getJSONArray("translations");
					List<String> results = new ArrayList<>();
					String detectedSourceLanguage = null;
					for(int i = 0; i < translations.length(); i++){
						JSONObject translation =  translations.getJSONObject(i);
						String translatedText = translation.get("translatedText").toString();
						// FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the
						// single-argument form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							results.add(Html.fromHtml(translatedText,
									Html.FROM_HTML_MODE_COMPACT).toString());
						} else {
							results.add(Html.fromHtml(translatedText).toString());
						}

						// Overwritten for each entry, so the listener gets the language detected
						// for the last translation; an entry without it throws and is only logged.
						detectedSourceLanguage = translation.get("detectedSourceLanguage").toString();
					}
					if (mRequestsListener != null) {
						mRequestsListener.onTranslated(results, detectedSourceLanguage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				System.out.print(response.errorBody());
				if (mRequestsListener != null) {
					mRequestsListener.onTranslateFailed(mContext.getResources()
							.getString(R.string.translating_unavailable), null);
				}
			}

		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			t.printStackTrace();

		}
	}
}
