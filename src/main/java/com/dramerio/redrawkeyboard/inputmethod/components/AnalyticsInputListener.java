/*
 * Forwards keyboard UI events to the Analytics singleton as usage records. When an input view is
 * created, it registers three listener objects: one on the menu's themes page, one on the games
 * page and one on the suggestion strip. Each of their callbacks turns a user action into a single
 * Analytics record call. Separately, every start of input marks the keyboard as opened for the
 * editor's package.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuGamesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;

public class AnalyticsInputListener extends InputComponent
{
    private final ThemesPageListener themesListener = new ThemesPageListener();
    private final GamesPageListener gamesListener = new GamesPageListener();
    private final SuggestionStripListener suggestionStripListener = new SuggestionStripListener();

    public AnalyticsInputListener(RedrawInputMethodService service)
    {
        super(service);
    }

    @Override
    public void onInputViewCreated(RedrawInputView inputView)
    {
        // The menu pages and the suggestion strip are reached through the newly built input view,
        // so registration is tied to this callback rather than the constructor.
        NewRedrawMenuKeyboardView menuView = inputView.getMenuView();
        menuView.getThemesPage().addThemeListener(themesListener);
        menuView.getGamesPage().addListener(gamesListener);

        inputView.getSuggestionStripView().addExpandListener(suggestionStripListener);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting)
    {
        // The restarting flag is ignored, so a restarted editor is marked as opened again.
        Analytics.getInstance().markKeyboardOpened(editorInfo.packageName);
    }


    /**
     * Theme actions map one to one onto records: a theme click counts as applied, the creator
     * entry as created, and the store entry as the store being opened.
     */
    private class ThemesPageListener implements MenuThemesPageView.ThemeActionListener
    {
        @Override
        public void onThemeClicked(ThemeDescription theme, int itemPosition)
        {
            Analytics.getInstance().recordThemeApplied();
        }

        @Override
        public void onCreatorClicked()
        {
            Analytics.getInstance().recordThemeCreated();
        }

        @Override
        public void onStoreClicked()
        {
            Analytics.getInstance().recordStoreOpened();
        }
    }

    /**
     * Only the achievements request leads to a record; the other game-page callbacks do nothing
     * here.
     */
    private class GamesPageListener implements MenuGamesPageView.GamesListener
    {
        @Override
        public void onSignInRequested()
        {

        }

        @Override
        public void onChestRequested()
        {

        }

        @Override
        public void onAchievementsRequested()
        {
            Analytics.getInstance().recordAchievementClaimed();
        }

        @Override
        public void onLeaderboardsRequested()
        {

        }

        @Override
        public void onAchievementClicked(AchievementModel achievement)
        {

        }
    }

    /**
     * An expansion of the suggestion strip is recorded as a translate use.
     */
    private class SuggestionStripListener implements RedrawSuggestionStripView.ExpandListener
    {
        @Override
        public void onExpand()
        {
            Analytics.getInstance().recordTranslateUse();
        }
    }
}
