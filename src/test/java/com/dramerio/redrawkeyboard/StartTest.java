/*
 * Tests of start-up, consent and setup as a user meets them, starting from the launcher intent.
 * The first tests call initServices directly and check what it turns on: the consent flag, the
 * theme manager, the library config, notification channels, the push token service and the no-ads
 * setting. The later tests launch the app and check routing: the consent screen leads to setup,
 * and setup leads to the main screen once the keyboard is enabled and selected.
 * consentGivenOnAnEarlierRun stores the flag and restarts the process, so the app starts as on a
 * later run.
 */
package com.dramerio.redrawkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.graphics.ColorUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.setup.GdprActivity;
import com.dramerio.redrawkeyboard.app.setup.SetupActivity;
import com.dramerio.redrawkeyboard.pushes.RedrawPushTokenService;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.tmelib.TmeLib;
import com.parse.ParseInstallation;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Start-up, consent and setup, from the launcher as a user meets them. */
public class StartTest extends AppTest {

    /** The process starts again with the consent stored. */
    private void consentGivenOnAnEarlierRun() throws Exception {
        // The flag is stored before the restart, so the new process starts with it already set.
        AppSettings.getInstance().setDataLibsInit(true);
        restartProcess();
    }

    private Activity launch() throws Exception {
        // The launcher intent comes from the package manager, so the test follows the activity the
        // manifest marks as the launcher.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return Host.start(launch).get();
    }

    @Test
    public void startUpWaitsForConsentThenStartsServices() throws Exception {
        assertTrue(application instanceof RedrawApplication);
        assertNotNull(AppSettings.getInstance());
        // Before initServices the consent flag is false and the library has no config: the
        // start-up waits for consent.
        assertFalse(AppSettings.getInstance().getDataLibsInit());
        assertEquals(null, TmeLib.getConfig());

        ((RedrawApplication) application).initServices();

        // initServices sets the consent flag itself.
        assertTrue(AppSettings.getInstance().getDataLibsInit());
        assertNotNull(ThemeManager.getInstance());
        assertNotNull(TmeLib.getConfig());
        // At least one notification channel exists after start-up.
        assertFalse(shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannels().isEmpty());
    }

    /** Started as the system starts it once the start-up found Play services; Parse saves on its own threads. */
    private void startPushTokenService() throws Exception {
        // The service is started with flags 0 and start id 1, as a first start.
        android.app.Service service = Robolectric.buildService(RedrawPushTokenService.class).create().startCommand(0, 1).get();
        // Polls for up to 500 × 20 ms, which is 10 seconds, draining the main looper each time so
        // results posted from Parse's threads arrive; it stops early once the service has stopped
        // itself.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pushTokenServiceSavesTheInstallationOnce() throws Exception {
        ((RedrawApplication) application).initServices();

        startPushTokenService();
        // The second start runs in a new process, so the count below proves the saved installation
        // is not saved again.
        restartProcess();
        startPushTokenService();

        List<Map<String, String>> saved = Host.server().installations();
        assertEquals(1, saved.size());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The saved record carries the same ids as the local current installation.
        assertEquals(installation.getObjectId(), saved.get(0).get("objectId"));
        assertEquals(installation.getInstallationId(), saved.get(0).get("installationId"));
        assertEquals("1.288.18.7", saved.get(0).get("appVersion"));
    }

    @Test
    public void noAdsTurnsAdsOffAtStartUp() {
        // The setting is stored before initServices, which reads it.
        AppSettings.getInstance().setNoAds(true);

        ((RedrawApplication) application).initServices();

        assertFalse(TmeLib.isAdsEnabled());
    }

    @Test
    public void agreeingToConsentSavesItAndOpensSetup() throws Exception {
        Activity consent = launch();
        assertTrue(consent instanceof GdprActivity);

        consent.findViewById(R.id.btn_agree_gdpr).performClick();

        assertTrue(AppSettings.getInstance().getDataLibsInit());
        assertEquals(SetupActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        // The consent screen finishes, so going back does not return to it.
        assertTrue(consent.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consentShowsEveryWordAndLinkReadable() throws Exception {
        Activity consent = launch();
        // The bottom layout's gradient colour is the background that the text colours are measured
        // against.
        int background = ((GradientDrawable) consent.findViewById(R.id.rl_bottom_layout).getBackground()).getColor().getDefaultColor();

        for (int id : new int[] {R.id.tv_clicking, R.id.terms_of_service_txt, R.id.tv_and, R.id.privacy_and_policy_txt}) {
            TextView text = consent.findViewById(id);
            Rect shown = new Rect();
            // A visible rect as wide as the view means the text is not clipped horizontally.
            assertTrue(text.getGlobalVisibleRect(shown) && shown.width() == text.getWidth());
            assertEquals(1, text.getLineCount());
            // A contrast ratio of at least 4.5 to 1 is the WCAG AA level for normal-size text.
            assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 4.5);
        }
    }

    @Test
    public void consentGivenBeforeGoesStraightToSetup() throws Exception {
        consentGivenOnAnEarlierRun();

        Activity consent = launch();

        // With consent stored, the consent activity starts setup without any click.
        assertEquals(SetupActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupDoneOpensTheMainScreen() throws Exception {
        consentGivenOnAnEarlierRun();
        ActivityController<? extends Activity> setup = Host.follow(launch());
        assertEquals(SetupActivity.class, setup.get().getClass());
        setup.get().findViewById(R.id.enableKbButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // The first read takes the settings intent off the queue; the null that follows proves
        // that only one activity was started.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup.get()).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(setup.get()).getNextStartedActivity());

        // Leaving and coming back the way a user returning from the system settings does, so setup
        // checks the keyboard again.
        setup.windowFocusChanged(false).pause();
        Host.enableKeyboard(application);
        setup.resume().windowFocusChanged(true);

        assertEquals(MainActivity.class.getName(),
                shadowOf(setup.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupWithTheKeyboardOnlyEnabledAsksToSwitchToIt() throws Exception {
        consentGivenOnAnEarlierRun();
        ActivityController<? extends Activity> setup = Host.follow(launch());
        Host.enableKeyboard(application);
        // Another input method is made the default after enabling, so the keyboard is enabled but
        // not selected.
        android.provider.Settings.Secure.putString(application.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");

        // Loss of focus, pause, resume and regained focus, so setup runs its checks again.
        setup.windowFocusChanged(false).pause().resume().windowFocusChanged(true);

        // No screen is started; setup stays open and shows the button for switching to the
        // keyboard.
        assertEquals(null, shadowOf(setup.get()).getNextStartedActivity());
        assertTrue(setup.get().findViewById(R.id.activate_redraw).isShown());
    }
}
