/*
 * Connects the keyboard's menu view and its settings, themes, games and documents pages to
 * AppSettings and GoogleApiHelper. onCreate registers the controller as a settings listener and an
 * achievements listener, and onDestroy removes both. onInputViewCreated stores the menu view,
 * attaches the inner listener classes to its pages and registers onDisplayMenu with the suggestion
 * strip. onDisplayMenu fills the pages from current settings, onFinishInputView empties the themes
 * and games data again, and onPreferenceChanged and the achievement callbacks update single
 * controls in between. User actions on the pages either flip AppSettings values or start
 * MainActivity with extras.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleAchievementsListener;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuGamesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuSettingsPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.custom.SavedConfig;

import java.util.List;

public class KeyboardMenuController extends InputComponent implements AppSettings.SettingsListener, DisplayKeyboardMenuListener {

    /**
     * Null until onInputViewCreated runs; onPreferenceChanged and the achievement callbacks test
     * for that, while the input, display and page handlers assume it is set.
     */
    private NewRedrawMenuKeyboardView menuView;

    /**
     * Each listener is created once with the controller, so the achievements listener registered
     * in onCreate is the same object that onDestroy unregisters, and each page listener is the
     * same instance whenever it is attached.
     */
    private final BackButtonListener backButtonListener = new BackButtonListener();
    private final SettingsPageListener settingsPageListener =new SettingsPageListener();
    private final ThemesPageListener themesPageListener = new ThemesPageListener();
    private final GamesPageListener gamesPageListener = new GamesPageListener();
    private final AchievementsListener achievementsListener = new AchievementsListener();
    private final PageSelectedHandler pageSelectedListener = new PageSelectedHandler();

    public KeyboardMenuController(RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        // These registrations don't depend on the menu view, so their callbacks can arrive before
        // onInputViewCreated has run. That is why the handlers they reach check menuView for null.
        AppSettings.getInstance().addListener(this);
        GoogleApiHelper.getInstance().registerAchievementsListener(achievementsListener);
    }

    @Override
    public void onDestroy() {
        // Undoes only the two registrations made in onCreate; the listeners attached to the menu
        // view are left in place.
        AppSettings.getInstance().removeListener(this);
        GoogleApiHelper.getInstance().unregisterAchievementsListener(achievementsListener);
    }

    @Override
    public void onInputViewCreated(RedrawInputView redrawInputView) {
        // Every later handler reaches the pages through the menuView stored here, so this
        // assignment has to come before any input starts.
        menuView = redrawInputView.getMenuView();
        menuView.setPageSelectedListener(pageSelectedListener);
        menuView.setBackButtonClickListener(backButtonListener);
        menuView.getSettingsPage().setListener(settingsPageListener);
        menuView.getThemesPage().addThemeListener(themesPageListener);
        menuView.getGamesPage().addListener(gamesPageListener);

        // Registers this controller with the suggestion strip so that the strip can call
        // onDisplayMenu.
        getService().getKeyboard().getSuggestionStripView2().setDisplayKeyboardMenuListener(this);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Uses menuView without a null check, so onInputViewCreated must have run before the first
        // input starts.
        refreshGamesPage();
        refreshThemesPage();
        refreshNotificationCircle();
    }

    @Override
    public void onFinishInputView(boolean animated) {
        // Needs menuView to be set, like onStartInput. The theme list, the selection and the
        // achievements are dropped here and rebuilt by onDisplayMenu.
        MenuThemesPageView themesPage = menuView.getThemesPage();
        themesPage.clearThemes();
        themesPage.clearSelection();

        menuView.getGamesPage().setAchievements(null);
    }

    @Override
    public void onPreferenceChanged(int keyResId) {
        if (menuView == null) {
            return;
        }

        // Only the keys below affect the menu; any other resource id falls through the switch with
        // no change.
        AppSettings settings = AppSettings.getInstance();
        switch (keyResId) {
            case R.string.pref_key_achievements_list:
                menuView.getGamesPage().setAchievements(settings.getAchievements());
                break;
            case R.string.pref_key_current_theme:
                menuView.getThemesPage().scrollToSelectedTheme();
                break;
            case R.string.pref_key_predictions:
                menuView.getSettingsPage().setPredictionsEnabled(settings.getPredictions());
                break;
            case R.string.pref_key_auto_correct:
                menuView.getSettingsPage().setAutoCorrectEnabled(settings.getAutoCorrect());
                break;
            case R.string.pref_key_one_handed:
                // One-handed mode is stored as an int. A value of 3 shows the switch as off and
                // any other value shows it as on, matching onOneHandedClicked, which stores 3 or
                // 1.
                menuView.getSettingsPage().setOneHandedEnabled(settings.loadOneHandedMode() != 3);
                break;
            case R.string.pref_key_numbers_row:
                menuView.getSettingsPage().setNumbersRowEnabled(settings.getNumbersRow());
                break;
            case R.string.pref_key_arrows:
                menuView.getSettingsPage().setArrowsEnabled(settings.getArrows());
                break;
            // The themes notification feeds both the themes tab marker and the strip circle, so
            // both are refreshed together.
            case R.string.pref_key_show_themes_tab_notification:
                refreshThemesPage();
                refreshNotificationCircle();
                break;
        }
    }

    private void refreshNotificationCircle() {
        // The circle shows if either source has something pending. For example, no unclaimed
        // achievements but the themes notification still set gives true.
        boolean notificationCircleVisible = (hasUnclaimedAchievements() || hasThemeNotification());
        getService().getKeyboard().getSuggestionStripView2().setNotificationCircleVisible(notificationCircleVisible);
    }

    private void refreshGamesPage() {
        // build flavour check; always false in this build
        if ("contoso".equals("fabrikam")) {
            menuView.setNotificationVisible(NewRedrawMenuKeyboardView.Page.GAMES, hasUnclaimedAchievements());
        }
    }

    private void refreshThemesPage() {
        menuView.setNotificationVisible(NewRedrawMenuKeyboardView.Page.THEMES, hasThemeNotification());
    }

    private boolean hasUnclaimedAchievements() {
        return GoogleApiHelper.getInstance().isAnyUnclaimedAchievement();
    }

    private boolean hasThemeNotification() {
        return AppSettings.getInstance().getShowThemesTabNotification();
    }

    @Override
    public void onDisplayMenu() {
        // don't display menu if keyboard is hidden or disabled
        if (RedrawInputMethodService.isHidden() || RedrawInputMethodService.isDisabled()) {
            return;
        }

        // The switches are read from AppSettings on every display, using the same mappings as
        // onPreferenceChanged, including the rule that a one-handed mode of 3 means off.
        MenuSettingsPageView settings = menuView.getSettingsPage();
        settings.setOneHandedEnabled(AppSettings.getInstance().loadOneHandedMode() != 3);
        settings.setAutoCorrectEnabled(AppSettings.getInstance().getAutoCorrect());
        settings.setPredictionsEnabled(AppSettings.getInstance().getPredictions());
        settings.setNumbersRowEnabled(AppSettings.getInstance().getNumbersRow());
        settings.setArrowsEnabled(AppSettings.getInstance().getArrows());

        MenuThemesPageView themes = menuView.getThemesPage();
        // onFinishInputView cleared the theme list, so it must be loaded before scrolling to the
        // selected theme.
        themes.loadThemes();
        themes.scrollToSelectedTheme();

        MenuGamesPageView games = menuView.getGamesPage();
        // Achievements were set to null in onFinishInputView and are reloaded from storage here.
        games.setAchievements(AppSettings.getInstance().loadAchievements());
        // The signed-in state is set before reload so the games page is rebuilt with the current
        // status; the Google page is refreshed separately afterwards.
        games.setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        games.reload();
        menuView.getGooglePage().refresh();
    }

    /**
     * Reacts to tab changes. The themes tab clears the stored themes notification flag, the
     * documents tab may start loading documents, and the games tab starts a sign-in when needed.
     * Other pages do nothing here.
     */
    private class PageSelectedHandler implements NewRedrawMenuKeyboardView.PageSelectedListener {

        @Override
        public void onPageSelected(NewRedrawMenuKeyboardView.Page page) {
            if (page == NewRedrawMenuKeyboardView.Page.THEMES) {
                AppSettings.getInstance().setShowThemesTabNotification(false);
            } else if (page == NewRedrawMenuKeyboardView.Page.DOCUMENTS) {
                GoogleApiHelper apiHelper = GoogleApiHelper.getInstance();
                // Documents load only when Drive is not already connected and auto-reconnect is
                // allowed; otherwise selecting the tab changes nothing.
                if (!apiHelper.isDriveConnected() && apiHelper.shouldAutoReconnectGoogleApi()) {
                    if (!AppSettings.getInstance().hasEmailConsent()) {
                        // Without email consent the consent dialog is tried first, and loadDocs
                        // runs only when showConsentDialog returns false. With consent, documents
                        // load at once.
                        if (!menuView.getGooglePage().showConsentDialog(false)) {
                            menuView.getGooglePage().loadDocs();
                        }
                    } else {
                        menuView.getGooglePage().loadDocs();
                    }
                }
            } else if (page == NewRedrawMenuKeyboardView.Page.GAMES) {
                // isSignedIn is read before startGamesApi is called, so the page shows the earlier
                // state until onSignInSuccessful or onSignInFailed in gamesPageListener sets it
                // again.
                boolean isSignedIn = GoogleApiHelper.getInstance().isSignedIn();
                if (!isSignedIn) {
                    GoogleApiHelper.getInstance().startGamesApi(gamesPageListener, false);
                }

                menuView.getGamesPage().setIsSignedIn(isSignedIn);
                menuView.getGamesPage().reload();
            }
        }
    }

    /**
     * Serves both as the sign-in callback handed to startGamesApi and as the games page's action
     * listener. The sign-in outcome handlers re-read isSignedIn instead of assuming a result.
     */
    private class GamesPageListener implements GoogleSignInInterface, MenuGamesPageView.GamesListener {
        @Override
        public void onSignInFailed() {
            menuView.getGamesPage().setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        }

        @Override
        public void onSignInSuccessful() {
            menuView.getGamesPage().setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        }

        @Override
        public void onSignInFailedNeedMoreInfo() {
            // ignore
        }

        @Override
        public Activity getSignInCallingActivity() {
            return null;
        }

        /**
         * If already signed in, this only updates the page. Otherwise sign-in starts with this
         * listener and true as the second argument, whereas the games tab selection passes false.
         */
        @Override
        public void onSignInRequested() {
            if (GoogleApiHelper.getInstance().isSignedIn()) {
                menuView.getGamesPage().setIsSignedIn(true);
            } else {
                GoogleApiHelper.getInstance().startGamesApi(this, true);
            }
        }

        @Override
        public void onLeaderboardsRequested() {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is the input method service,
            // not an Activity; the same holds for every MainActivity launch in this class.
            Context context = getContext2();
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("coming_from_kb", true);
            launchIntent.putExtra("extra_leaderboards", true);
            launchIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }

        @Override
        public void onAchievementsRequested() {
            // The achievements screen opens only for a signed-in user; otherwise the click does
            // nothing.
            if (GoogleApiHelper.getInstance().isSignedIn()) {
                Context context = getContext2();
                Intent achievementsScreenIntent = new Intent(context, MainActivity.class);
                achievementsScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                achievementsScreenIntent.putExtra("coming_from_kb", true);
                achievementsScreenIntent.putExtra("show_fragment", "achievements");
                achievementsScreenIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
                context.startActivity(achievementsScreenIntent);
            }
        }

        @Override
        public void onChestRequested() {
            Context context = getContext2();
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("show_chest", true);
            launchIntent.putExtra("coming_from_kb", true);
            launchIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }

        @Override
        public void onAchievementClicked(AchievementModel model) {
            if (!GoogleApiHelper.getInstance().isSignedIn()) {
                return;
            }

            // Only an achievement that is unlocked and not yet claimed gets claimed. Locked or
            // already claimed ones are ignored, as is any click while signed out.
            if (model.isUnlocked() && !model.isClaimed()) {
                GoogleApiHelper.getInstance().claimAchievement(model.getId(), true);
            }
        }
    }

    /**
     * Stays registered from onCreate to onDestroy, so events can arrive before the menu view
     * exists, and each handler skips its work in that case.
     */
    private class AchievementsListener implements GoogleAchievementsListener {
        @Override
        public void onAchievementClaimed(AchievementModel model) {
            handleAchievement(model);
        }

        @Override
        public void onAchievementUnlocked(AchievementModel model) {
            handleAchievement(model);
        }

        @Override
        public void onAchievementsSyncedWithServer() {
            if (menuView != null) {
                menuView.getGamesPage().setAchievements(AppSettings.getInstance().getAchievements());
                refreshGamesPage();
                refreshNotificationCircle();
            }
        }

        private void handleAchievement(AchievementModel model) {
            if (menuView != null) {
                // The achievement is looked up again in AppSettings by id, so the page shows the
                // stored record rather than the model passed to the callback.
                menuView.getGamesPage().updateAchievement(AppSettings.getInstance().getAchievementById(model.getId()));
                refreshGamesPage();
                refreshNotificationCircle();
            }
        }
    }

    private class ThemesPageListener implements MenuThemesPageView.ThemeActionListener {

        @Override
        public void onThemeClicked(ThemeDescription theme, int index) {
            // Clicked items are indexed with the selectable built-in themes first and the custom
            // themes after them. An index below the built-in count selects that theme, and a
            // higher one is turned into a slot number.
            int themeCount = ThemeManager.getInstance().getSelectableThemes().size();
            if (index < themeCount) {
                ThemeManager.getInstance().selectTheme(theme);
            } else {
                int customIndex = index - themeCount;
                // Maps the custom position to a slot while skipping cleared slots. customIndex
                // counts down at each used slot, and slot advances while customIndex is still
                // non-negative. For example, with slots used, cleared, used and customIndex 1,
                // slot goes to 1, then 2; customIndex then reaches -1 and slot stays 2, which is
                // the second used slot.
                List<SavedConfig> customSlots = CustomThemeManager.getInstance().getSlots();
                int slot = 0;
                for (int i = 0; i < customSlots.size(); i++) {
                    if (customIndex < 0) {
                        break;
                    }

                    if (!customSlots.get(i).isCleared()) {
                        customIndex--;
                    }

                    if (customIndex >= 0) {
                        slot++;
                    }
                }

                CustomThemeController.getInstance().selectSlot(slot);
            }
        }

        @Override
        public void onCreatorClicked() {
            Intent launchIntent = new Intent(getContext2(), MainActivity.class);
            launchIntent.putExtra("extra_go_to_custom", true);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext2().startActivity(launchIntent);
        }

        @Override
        public void onStoreClicked() {
            Intent launcherIntent = new Intent(getContext2(), MainActivity.class);
            launcherIntent.putExtra("show_fragment", "main");
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext2().startActivity(launcherIntent);
        }
    }

    private class SettingsPageListener implements MenuSettingsPageView.Listener {
        @Override
        public void onAutoCorrectClicked() {
            // Auto-correct can be toggled only while predictions are on; with predictions off the
            // click is ignored.
            if (AppSettings.getInstance().getPredictions()) {
                boolean newValue = !AppSettings.getInstance().getAutoCorrect();
                AppSettings.getInstance().setAutoCorrect(newValue);
            }
        }

        @Override
        public void onPredictionsClicked() {
            boolean newValue = !AppSettings.getInstance().getPredictions();
            AppSettings.getInstance().setPredictions(newValue);

            // Turning predictions off also forces auto-correct off, while turning them on leaves
            // auto-correct as it was. Together with onAutoCorrectClicked, this keeps these
            // handlers from leaving auto-correct on while predictions are off.
            if (!newValue) {
                AppSettings.getInstance().setAutoCorrect(newValue);
            }
        }

        @Override
        public void onLanguagesClicked() {
            Intent launchIntent = new Intent(getContext2(), MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("coming_from_kb", true);
            launchIntent.putExtra("show_fragment", "languages");
            launchIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext2().startActivity(launchIntent);
        }

        @Override
        public void onMoreClicked() {
            Intent launchIntent = new Intent(getContext2(), MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("coming_from_kb", true);
            launchIntent.putExtra("show_fragment", "settings");
            launchIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext2().startActivity(launchIntent);
        }

        @Override
        public void onNumbersRowClicked() {
            boolean newValue = !AppSettings.getInstance().getNumbersRow();
            AppSettings.getInstance().setNumbersRow(newValue);
        }

        @Override
        public void onArrowsClicked() {
            boolean newValue = !AppSettings.getInstance().getArrows();
            AppSettings.getInstance().setArrows(newValue);
        }

        @Override
        public void onWatchVideoClicked() {
            Intent launchIntent = new Intent(getContext2(), MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("coming_from_kb", true);
            launchIntent.putExtra("show_video_reward_dialog", true);
            launchIntent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext2().startActivity(launchIntent);
        }

        @Override
        public void onOneHandedClicked() {
            // newValue is true when the stored mode is anything but 3. Turning the mode back on
            // always stores 1, not whatever non-3 value was saved before.
            boolean newValue = AppSettings.getInstance().loadOneHandedMode() != 3;
            if (newValue) {
                // turn one handed mode off
                AppSettings.getInstance().saveOneHandedMode(3);
            } else {
                // turn one handed mode on
                AppSettings.getInstance().saveOneHandedMode(1);
            }
        }
    }

    private class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The static flag is cleared before onOpenSettings is called, so that call runs with
            // menuPending already false.
            KeyboardViewController.menuPending = false;
            getService().getKeyboard().onOpenSettings();
        }
    }
}
