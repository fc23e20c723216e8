/*
 * Each test starts as a returning user on the main screen, picks one drawer item through
 * ScreenTest.drawer, then inspects the next intent the activity started or the latest dialog.
 * Links are checked by their target data. The language dialog is checked by the saved preference,
 * the default locale and the restart. The privacy dialog must download the data, then delete it
 * and lead to GdprActivity. The rating dialog is checked by the star count picked, and the share
 * dialog by closing when its Facebook button is tapped.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.setup.GdprActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** Drawer links, app language, privacy data, rate app, invite. */
public class DrawerTest extends ScreenTest {

    @Test
    public void drawerLinksOpenMailAndWebPages() throws Exception {
        returningUser();
        MainActivity main = openMain();

        drawer(main, R.id.nav_feedback);
        // Feedback is wrapped in a chooser, so the mail intent is the EXTRA_INTENT of the started
        // one; its scheme-specific part is the address.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.feedback_email_adress), mail.getData().getSchemeSpecificPart());
        // Each nextStarted call takes one intent off the queue, so the order of the drawer calls
        // must match the order of the checks.
        drawer(main, R.id.nav_privacy);
        assertEquals(main.getString(R.string.privacy_policy_link), nextStarted(main).getDataString());
        drawer(main, R.id.nav_facebook);
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
        drawer(main, R.id.nav_twitter);
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    @Test
    public void pickedAppLanguageIsSavedAndTheScreenRestarts() throws Exception {
        returningUser();
        MainActivity main = openMain();
        String[] languages = main.getResources().getStringArray(R.array.key_language);

        drawer(main, R.id.nav_app_languages);
        // Index 1 picks the second entry, and the same index is read back from the key_language
        // array below.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the selection callback save the choice and restart the activity.
        Host.idle();

        assertEquals(languages[1], main.getSharedPreferences("CommonPrefs", 0).getString("Language", ""));
        // The choice is applied to the default locale, not only stored in preferences.
        assertEquals(languages[1], Locale.getDefault().getLanguage());
        // The restart shows up as this activity finishing and a new MainActivity intent being
        // started.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void privacyDataIsDownloadedThenDeletedWithConsentWithdrawn() throws Exception {
        returningUser();
        MainActivity main = openMain();

        drawer(main, R.id.nav_gdpr);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the storage permission the first click only requests it; the request code and
        // the permission are checked before the permission is granted.
        dialog.findViewById(R.id.download_data).performClick();
        assertEquals(1002, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The request shows up as a started ACTION_REQUEST_PERMISSIONS intent. Taking it here lets
        // the final nextStarted read the GdprActivity intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(main).getAction());
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission does not notify the activity, so its result callback is called
        // by hand with the same request code.
        main.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file is written in the background; this polls up to 200 times at 20 ms, idling each
        // time, until the Downloads folder has an entry.
        for (int i = 0; i < 200 && (downloads.list() == null || downloads.list().length == 0); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertEquals(1, downloads.list().length);
        // A short extra pause and idle let the download step finish before delete is clicked.
        Thread.sleep(100);
        Host.idle();
        dialog.findViewById(R.id.delete_private_data).performClick();
        // Deleting ends by starting an activity, so polling stops once one is queued; peek leaves
        // that intent in the queue for nextStarted below.
        for (int i = 0; i < 200 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }

        // Withdrawn consent shows up as the data-libs flag turned off.
        assertFalse(AppSettings.getInstance().getDataLibsInit());
        assertEquals(GdprActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void highRatingOpensTheStoreAndLowRatingAsksForMail() throws Exception {
        returningUser();
        MainActivity main = openMain();

        drawer(main, R.id.nav_rate);
        wait(500);
        // Five stars send the user to this package's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.star5).performClick();
        wait(1000);
        assertEquals("market://details?id=" + main.getPackageName(), nextStarted(main).getDataString());
        // Picking the item again gives a fresh dialog, which getLatestDialog then returns.
        drawer(main, R.id.nav_rate);
        wait(500);
        // Two stars open a follow-up dialog instead of the store; confirming it starts a chooser
        // whose inner intent carries the rate-us address.
        ShadowDialog.getLatestDialog().findViewById(R.id.star2).performClick();
        wait(1000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.rate_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void shareOpensTheInviteDialogWhichClosesWithoutTheFacebookApp() throws Exception {
        returningUser();
        MainActivity main = openMain();

        drawer(main, R.id.nav_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Host.texts collects the texts under the dialog's decor view, so this checks the
        // description is actually shown.
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.dialog_before_share_description)));
        dialog.findViewById(R.id.facebook_invites_button).performClick();
        // Idling lets the click's handling close the dialog before isShowing is read.
        Host.idle();

        assertFalse(dialog.isShowing());
    }
}
