/*
 * Runs a two-step keyboard setup wizard: the user first enables this input method in system
 * settings, then selects it as the current keyboard. A SetupState value tracks progress and starts
 * from computeInitialState. Each time the window gains focus, refreshSetupState rechecks the
 * system through advanceSetupState, logs certain transitions, restyles the two buttons and moves
 * to MainActivity once the state is DONE. The enable button leads through a disclaimer dialog to
 * the input method settings, and the activate button shows the system keyboard picker. Each first
 * records an OPENED state, so the next refresh can tell success from a step left unfinished. A
 * ContentObserver on secure settings brings the wizard back to the front once the keyboard is
 * enabled, and the activity also forwards Google sign-in results to GoogleApiHelper.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleSetupActivity extends TmeAppCompatActivity implements GoogleSignInInterface {

    static {
        // Lets AppCompat load vector drawables from resources; it is set in a static block, so it
        // holds before any instance inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private InputMethodManager inputMethodManager;
    private SettingsObserver settingsObserver;

    /**
     * Listed in order of progress. An OPENED state lasts until the next refresh, which turns it
     * into the next step or into a DID_NOT state.
     */
    protected enum SetupState {
        USER_SHOULD_ENABLE_KEYBOARD, // keyboard is not enabled in the system settings
        USER_OPENED_ENABLE_SCREEN, // user was sent to the input method settings
        USER_DID_NOT_ENABLE_KEYBOARD, // user was sent to the enable screen but didn't turn it on
        USER_SHOULD_ACTIVATE_KEYBOARD, // enabled, but not the current input method
        USER_OPENED_ACTIVATE_SCREEN, // user clicked the activate button
        USER_DID_NOT_ACTIVATE_KEYBOARD, // user opened the picker but didn't select this keyboard
        DONE // keyboard is enabled and selected
    }

    protected LinearLayout enableKeyboardButton;
    protected LinearLayout activateKeyboardButton;

    /**
     * Read by subclasses; in this code only setSetupState writes it.
     */
    protected SetupState setupState;

    private int pendingCount = 0;

    private boolean brandingFlag;

    private TextView termsTextView;
    private TextView privacyTextView;

    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.eula_uri)));
            startActivity(i);
        }
    };
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_and_policy_uri)));
            startActivity(i);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LollipopUtils.setStatusBarColor(getWindow(), CompatUtils.getColorCompat(this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_setup);

        inputMethodManager = getInputMethodManager();
        settingsObserver = registerSettingsObserver();

        bindViews();

        TextView enableText = (TextView) findViewById(R.id.enable_redraw);
        TextView activateText = (TextView) findViewById(R.id.activate_redraw);

        // The first case-insensitive match of the term in each label is made bold, and a label
        // without a match is shown plain. The term string is compiled as a regular expression, so
        // any metacharacters in it act as such.
        SpannableStringBuilder enableBuilder = new SpannableStringBuilder(getString(R.string.setup_enable_keyboard));
        SpannableStringBuilder activateBuilder = new SpannableStringBuilder(getString(R.string.setup_activate_keyboard));

        Pattern redraw = Pattern.compile(getResources().getString(R.string.on_boarding_redraw_term), Pattern.CASE_INSENSITIVE);
        Matcher redrawMatcher = redraw.matcher(getString(R.string.setup_enable_keyboard));
        if (redrawMatcher.find()) {
            enableBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD), redrawMatcher.start(), redrawMatcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        redrawMatcher = redraw.matcher(getString(R.string.setup_activate_keyboard));
        if (redrawMatcher.find()) {
            activateBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD), redrawMatcher.start(), redrawMatcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        enableText.setText(enableBuilder);
        activateText.setText(activateBuilder);

        if ("acme".equals("redraw"))
            brandingFlag = false;
        else
            brandingFlag = true;

        // The starting state always comes from the system checks, never from an OPENED or DID_NOT
        // state.
        final SetupState setupState = computeInitialState();
        setSetupState(setupState);

        // When this is already the default keyboard, the wizard is skipped. finish does not end
        // onCreate, so the link listeners below are still set.
        if (setupState == SetupState.DONE) {
            startActivityAndFinish(MainActivity.class);
        }

        termsTextView.setOnClickListener(termsClickListener);
        privacyTextView.setOnClickListener(privacyClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The games callback is held only between onResume and onPause, so sign-in results don't
        // reach a paused wizard.
        GoogleApiHelper.getInstance().setGamesInterface(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleApiHelper.getInstance().setGamesInterface(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the settings observer registered in onCreate.
        unregisterSettingsObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after the settings screen or the keyboard picker closes, which is when
        // the system state may have changed.
        if (hasFocus) {
            refreshSetupState();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside DONE, Back asks for confirmation with a message that names the unfinished step.
        // The three enable-phase states share one text, and the three activate-phase states share
        // another.
        if (setupState == SetupState.DONE) {
            super.onBackPressed();
        } else {
            String message = "";
            if (setupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD ||
                    setupState == SetupState.USER_OPENED_ENABLE_SCREEN ||
                    setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD) {
                message = getString(R.string.setup_dialog_keyboard_not_enabled);
            } else if (setupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD ||
                    setupState == SetupState.USER_OPENED_ACTIVATE_SCREEN ||
                    setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD) {
                message = getString(R.string.setup_dialog_keyboard_not_activated);
            }

            UiUtils.showConfirmDialog(this, message, getString(R.string.setup_exit_confirmation_question));
        }
    }

    public void bindViews() {
        enableKeyboardButton = (LinearLayout) findViewById(R.id.enableKbButton);
        activateKeyboardButton = (LinearLayout) findViewById(R.id.activateKbButton);
        termsTextView = (TextView) findViewById(R.id.terms_of_service_txt);
        privacyTextView = (TextView) findViewById(R.id.privacy_and_policy_txt);

        enableKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnableKeyboardDialog();
            }
        });

        activateKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivateKeyboardClicked();
            }
        });
    }

    public void startActivityAndFinish(Class clazz) {
        startActivity(new Intent(this, clazz));
        finish();
    }

    public void updateButtonStates() {
        // isActiveState marks the step to do now; isDone tells whether the system already reports
        // that step finished.
        styleButton(enableKeyboardButton, needsEnableKeyboard(), AppUtils.isImeInstalled(this), setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD);
        styleButton(activateKeyboardButton, needsActivateKeyboard(), AppUtils.isDefaultInputMethod(this), setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
    }

    /**
     * Precondition: a step can't be done while it is in its DID_NOT state, otherwise
     * IllegalArgumentException is thrown. The button is clickable only while it is the current
     * step and is selected once it is done. It is raised to the active elevation only while
     * current and not done; every other case gets the normal elevation.
     */
    private void styleButton(LinearLayout button, boolean isActiveState, boolean isDone, boolean isActivateSpinnerButton) {
        if (isDone && isActivateSpinnerButton) {
            throw new IllegalArgumentException();
        }

        LollipopUtils.setElevationRes(button, R.dimen.redraw_button_elevation_normal);

        button.setEnabled(isActiveState);
        if (isDone) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
        }

        if (isActiveState && !isDone) {
            LollipopUtils.setElevationRes(button, R.dimen.redraw_button_elevation_active);
        }
    }

    /**
     * Called on focus gain and before the activate button is handled.
     */
    protected void refreshSetupState() {
        SetupState prevState = setupState;

        advanceSetupState();

        SetupState currentState = setupState;

        // Only these exact pairs are logged. Because advanceSetupState can take several steps in
        // one call, going from USER_OPENED_ENABLE_SCREEN straight to DONE logs neither event.
        if (prevState == SetupState.USER_OPENED_ENABLE_SCREEN && currentState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD) {
            Analytics.getInstance().logEvent("keyboardEnabled");
        }

        if (prevState == SetupState.USER_OPENED_ACTIVATE_SCREEN && currentState == SetupState.DONE) {
            Analytics.getInstance().logEvent("keyboardActivated");
        }

        updateButtonStates();

        // Reaching DONE from any step ends the wizard through onSetupComplete.
        if (setupState == SetupState.DONE) {
            onSetupComplete(true);
        }
    }

    public void onSetupComplete(boolean isFresh) {
        startActivityAndFinish(MainActivity.class);
    }

    /**
     * Offered only while enabling is the current step; otherwise the tap is ignored.
     */
    private void showEnableKeyboardDialog() {
        if (!needsEnableKeyboard()) {
            return;
        }

        String message = getResources().getString(R.string.app_name);

        UiUtils.showCustomDialog(this, R.layout.dialog_enable_disclaimer_view, message, new Runnable() {
            @Override
            public void run() {
                // Set before settings open, so SettingsObserver, which acts only in this state,
                // can bring the wizard back, and so the next refresh can tell whether enabling
                // worked.
                SimpleSetupActivity.this.setSetupState(SetupState.USER_OPENED_ENABLE_SCREEN);
                Analytics.getInstance().logEvent("keyboardEnableScreenOpened");
                SimpleSetupActivity.this.openInputMethodSettings();
            }
        });
    }

    /**
     * Going through onWindowFocusChanged also runs a subclass's refresh, such as SetupActivity's
     * bounce restart. If the keyboard is already selected, this may finish the activity, and
     * needsActivateKeyboard then returns false.
     */
    private void onActivateKeyboardClicked() {
        // refresh the state before checking whether activation is needed
        onWindowFocusChanged(true);

        if (!needsActivateKeyboard()) {
            return;
        }

        // Recorded before the picker opens, so the refresh on return turns it into DONE or
        // USER_DID_NOT_ACTIVATE_KEYBOARD.
        setSetupState(SetupState.USER_OPENED_ACTIVATE_SCREEN);
        Analytics.getInstance().logEvent("keyboardActivateScreenOpened");
        showInputMethodPicker();
    }

    private SettingsObserver registerSettingsObserver() {
        // observer to detect when the keyboard gets enabled from the input methods screen
        SettingsObserver settingsObserver = new SettingsObserver();
        // notifyForDescendants is true, so a change to any secure setting calls onChange, which
        // filters for the one relevant case.
        getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);
        return settingsObserver;
    }

    private void unregisterSettingsObserver() {
        getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * Created without a Handler, so onChange is not posted to the main thread; it only reads
     * setupState and starts an activity.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Acts only while the user was sent to the enable screen and the keyboard now counts
            // as enabled; other changes and other states are ignored.
            if (setupState == SetupState.USER_OPENED_ENABLE_SCREEN && AppUtils.isImeInstalled(getBaseContext())) {
                relaunchSetupAfterSettings();
            }
        }
    }

    /**
     * Maps the current state and two system checks to the next state, then calls itself until the
     * state stops changing. Example: USER_OPENED_ACTIVATE_SCREEN with the keyboard not selected
     * becomes USER_DID_NOT_ACTIVATE_KEYBOARD, the recursive call keeps it, and the recursion ends.
     * With the keyboard enabled and selected, USER_OPENED_ENABLE_SCREEN becomes
     * USER_SHOULD_ACTIVATE_KEYBOARD and then DONE within the same call.
     */
    private void advanceSetupState() {
        SetupState prevState = setupState;

        final boolean isImeEnabled = AppUtils.isImeInstalled(this);
        final boolean isImeActive = AppUtils.isDefaultInputMethod(this);

        // Losing the enabled status sends any state back to the enable step, including DONE.
        if (!isImeEnabled) {
            setSetupState(SetupState.USER_SHOULD_ENABLE_KEYBOARD);
        } else {

            switch (setupState) {

                case USER_SHOULD_ENABLE_KEYBOARD:
                    if (isImeEnabled) {
                        setSetupState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                    }
                    break;

                case USER_OPENED_ENABLE_SCREEN:
                    if (isImeEnabled) {
                        setSetupState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                    } else {
                        setSetupState(SetupState.USER_DID_NOT_ENABLE_KEYBOARD);
                    }
                    break;

                case USER_DID_NOT_ENABLE_KEYBOARD:
                    if (isImeEnabled) {
                        setSetupState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                    }
                    break;

                case USER_SHOULD_ACTIVATE_KEYBOARD:
                    if (isImeActive) {
                        setSetupState(SetupState.DONE);
                    }
                    break;

                case USER_OPENED_ACTIVATE_SCREEN:
                    if (isImeActive) {
                        setSetupState(SetupState.DONE);
                    } else {
                        setSetupState(SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
                    }
                    break;

                case USER_DID_NOT_ACTIVATE_KEYBOARD:
                    if (isImeActive) {
                        setSetupState(SetupState.DONE);
                    }
                    break;

                // The keyboard was switched away after setup finished, so the wizard drops back to
                // the activate step.
                case DONE:
                    if (!isImeActive) {
                        setSetupState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                    }
                    break;
            }
        }

        // Each change either moves later in the enum or lands in a state that the next call leaves
        // unchanged, so the recursion stops after a few calls.
        if (setupState != prevState) {
            advanceSetupState();
        }
    }

    /**
     * Starts at the furthest step the system already confirms: selected means DONE, enabled means
     * the activate step, and otherwise the enable step.
     */
    private SetupState computeInitialState() {
        if (AppUtils.isDefaultInputMethod(this)) {
            return SetupState.DONE;
        }

        if (AppUtils.isImeInstalled(this)) {
            return SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
        }

        return SetupState.USER_SHOULD_ENABLE_KEYBOARD;
    }

    private void setSetupState(SetupState setupState) {
        this.setupState = setupState;
    }

    /**
     * True in the enable step before the user has tried, and after a try that did not take.
     */
    protected boolean needsEnableKeyboard() {
        return setupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD ||
                setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD;
    }

    protected boolean needsActivateKeyboard() {
        return setupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD ||
                setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD;
    }

    private void showInputMethodPicker() {
        inputMethodManager.showInputMethodPicker();
    }

    /**
     * NO_HISTORY keeps the settings screen out of the back stack once the user leaves it. If no
     * settings activity exists, the exception is only logged and the state stays
     * USER_OPENED_ENABLE_SCREEN until the next refresh.
     */
    private void openInputMethodSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        LollipopUtils.setNewTaskFlag(intent);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void relaunchSetupAfterSettings() {
        // the keyboard was enabled from the settings screen,
        // bring this wizard back to the front
        Intent selfIntent = new Intent(getApplicationContext(), SetupActivity.class);
        // REORDER_TO_FRONT moves an existing SetupActivity in the task to the top instead of
        // creating a second one.
        selfIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        selfIntent.putExtra("back_from_enable_settings", true);
        startActivity(selfIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Both failed and successful sign-in leave the wizard for MainActivity;
     * onSignInFailedNeedMoreInfo does nothing.
     */
    @Override
    public void onSignInFailed() {
        startActivityAndFinish(MainActivity.class);
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {

    }

    @Override
    public void onSignInSuccessful() {
        startActivityAndFinish(MainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);

        // For this request code, the resolving flag is cleared first whatever the outcome. OK
        // reconnects, cancel and sign-in failure are both reported as a user cancel, and any other
        // code only clears the flag.
        if (requestCode == 9001) {
            GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);

            if (responseCode == RESULT_OK) {
                GoogleApiHelper.getInstance().connectGoogleApiClient();
            } else if (responseCode == RESULT_CANCELED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            } else if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            }
        }
    }

    @Override
    public Activity getSignInCallingActivity() {
        return this;
    }
}
