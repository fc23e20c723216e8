/*
 * Resolution runs under request code 9001, and onActivityResult reports the outcome to
 * GoogleApiHelper before finishing. A result with no resolution goes to
 * GooglePlayServicesUtils.checkGooglePlaySevices instead.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GooglePlayServicesUtils;

/**
 * Activity used to start the resolution of a ConnectionFailed response from the GoogleGamesApi
 */
public class SetupGoogleGamesActivity extends Activity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_google_games);
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("setup_google_api_connect_failed")) {
      resolveConnectionFailure(extras.getParcelable("setup_google_api_connect_failed"));
    }
  }

  public void resolveConnectionFailure(Parcelable error) {
    try {
      // A Parcelable of the wrong type fails this cast and is caught by the outer handler, which
      // only prints it.
      ConnectionResult result = (ConnectionResult) error;
      if (result.hasResolution()) {
        try {
          result.startResolutionForResult(this, 9001);
        } catch (IntentSender.SendIntentException e) {
          // There was an error with the resolution intent. Try again.
          GoogleApiHelper.getInstance().connectGoogleApiClient();
        }
      }
      else {
        GooglePlayServicesUtils.checkGooglePlaySevices(this);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
    if (requestCode == 9001) {
      // The resolving flag is cleared for every result code. OK reconnects, a cancel is reported
      // as a user sign-in cancel, and any other code just finishes.
      GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);
      if (responseCode == RESULT_OK) {
        // Try to reconnect
        GoogleApiHelper.getInstance().connectGoogleApiClient();
      }
      else if (responseCode == RESULT_CANCELED) {
        GoogleApiHelper.getInstance().userCancelledSignIn();
      }
      finish();
    }
  }
}
