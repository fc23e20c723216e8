/*
 * Runs the interactive steps of Google account setup for GoogleApiHelper, driven by which keys are
 * present in the launch extras. The account path asks for GET_ACCOUNTS (request 4), shows the
 * account picker (request 2), then needs READ_CONTACTS (request 3) before handing the chosen name
 * to GoogleApiHelper.setAccountName and finishing. The other keys carry a ConnectionResult or an
 * Intent whose resolution starts under request 1, and an OK result there makes GoogleApiHelper
 * retry getting the token. Several keys in one bundle start their steps one after another in
 * onCreate.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

/**
 * Activity used to help get the account name and the auth token
 */
public class SetupGoogleActivity extends Activity {

  /**
   * Holds the picked account name across the READ_CONTACTS request, so onRequestPermissionsResult
   * can hand it over after the permission dialog.
   */
  private String accountName;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("setup_account_extra")) {
        boolean showAccountPickerEnabled = false;

        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS },
              4);
        } else {
          // containsKey is already true here, so the boolean stored under setup_account_extra is
          // what gets passed; it becomes the picker's alwaysPromptForAccount flag.
          showAccountPicker(extras.containsKey("setup_account_extra") ? extras
              .getBoolean("setup_account_extra") : showAccountPickerEnabled);
        }
      }
      if (extras.containsKey("setup_connection_result")) {
        startResolution(extras.getParcelable("setup_connection_result"));
      }
      if (extras.containsKey("setup_connection_error")) {
        launchConnectionErrorIntent(extras.getParcelable("setup_connection_error"));
      }
      if (extras.containsKey("setup_auth_token_error")) {
        launchAuthTokenErrorIntent(extras.getParcelable("setup_auth_token_error"));
      }
    }
  }

  public void showAccountPicker(boolean showAccountPickerEnabled) {
    // Restricts the picker to accounts of type com.google; when the fourth argument is true, the
    // chooser shows even if only one account exists.
    Intent intent = AccountPicker.newChooseAccountIntent(null,
            null, new String[] { "com.google" }, showAccountPickerEnabled, null, null, null,
            null);
    try {
      startActivityForResult(intent, 2);
    } catch (ActivityNotFoundException ex) {
      // When no picker activity exists, the exception is logged to Crashlytics and the activity
      // stays open.
      Crashlytics.logException(ex);
    }
  }

  /**
   * A Parcelable that is not a ConnectionResult, or a resolution that fails to start, is printed
   * and swallowed, and the activity stays open.
   */
  public void startResolution(Parcelable result) {
    try {
      ((ConnectionResult) result).startResolutionForResult(this, 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void launchConnectionErrorIntent(Parcelable result) {
    try {
      startActivityForResult(((Intent) result), 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void launchAuthTokenErrorIntent(Parcelable intent) {
    try {
      startActivityForResult(((Intent) intent), 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // For code 2 a non-OK result finishes the activity. An OK result with extras hands over
    // the account name once READ_CONTACTS is held. Code 1 finishes on either result.
    if (requestCode == 2) {
      if (resultCode == Activity.RESULT_OK) {
        // get the account name to use
        if (data != null && data.getExtras() != null) {
          if (data.getExtras().containsKey("authAccount")) {
            // authAccount is the key AccountManager uses for the account name in the picker's
            // result.
            accountName = data.getExtras().getString("authAccount");
          }
          if (ContextCompat.checkSelfPermission(this,
              Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS },
                3);
          } else {
            GoogleApiHelper.getInstance().setAccountName(accountName);
            finish();
          }
        }
      } else {
        finish();
      }
    } else if (requestCode == 1) {
      // Just request the auth token again
      if (resultCode == RESULT_OK) {
        GoogleApiHelper.getInstance().retryToGetToken();
      }
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 3:
        // A grant passes on the name saved by onActivityResult and finishes; a denial finishes
        // without setting it. An empty grantResults array, which is delivered when the request is
        // interrupted, matches neither branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          GoogleApiHelper.getInstance().setAccountName(accountName);
          finish();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
          finish();
        }
        break;

      case 4:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Once GET_ACCOUNTS is granted, the picker opens with false, not with the value from
          // setup_account_extra.
          showAccountPicker(false);
        }
        break;
    }
  }
}
