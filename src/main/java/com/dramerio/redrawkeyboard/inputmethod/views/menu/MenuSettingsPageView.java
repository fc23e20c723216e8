/*
 * Builds the settings page of the keyboard menu as a set of cards, each with an icon and a label,
 * and passes every card tap to a single Listener chosen by the card's view id. Toggle setters
 * store a flag and swap that card's icon between its two drawables, recoloring it from the stored
 * theme, so setKeyboardTheme must come before any setter. The watch-video card is hidden when the
 * no-ads setting is on.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

public class MenuSettingsPageView extends FrameLayout implements View.OnClickListener {
    private SettingsItemHolder autoCorrectItem;
    private SettingsItemHolder predictionsItem;
    private SettingsItemHolder moreItem;
    private SettingsItemHolder languagesItem;
    private SettingsItemHolder oneHandedItem;
    private SettingsItemHolder numbersRowItem;
    private SettingsItemHolder arrowsItem;
    private SettingsItemHolder watchVideoItem;
    private Listener listener;

    /**
     * Flags mirrored from outside; each only decides which icon its card shows.
     */
    private boolean autoCorrectEnabled;
    private boolean predictionsEnabled;
    private boolean numbersRowEnabled;
    private boolean oneHandedEnabled;
    private boolean arrowsEnabled;
    private KeyboardThemeResources keyboardTheme;

    public MenuSettingsPageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Restyles the more, languages and watch-video cards, and rebuilds the one-handed,
     * auto-correct and predictions icons from their stored flags. The numbers-row and arrows cards
     * are styled only by their own setters.
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        keyboardTheme = theme;

        styleItem(moreItem, keyboardTheme, R.drawable.kbd_ic_more);
        styleItem(languagesItem, keyboardTheme, R.drawable.kbd_ic_languages);
        refreshOneHanded();
        refreshAutoCorrect();
        refreshPredictions();
        styleItem(watchVideoItem, keyboardTheme, R.drawable.kbd_ic_watch_video);
    }

    /**
     * Card background, icon tint and label color all come from theme, so theme must be non-null;
     * the icon drawable is reloaded and re-tinted on each call.
     */
    private void styleItem(SettingsItemHolder item, KeyboardThemeResources theme, int icon) {
        item.cardView.setCardBackgroundColor(theme.colorPalette.cardBackgroundColor);
        item.icon.setImageDrawable(tintDrawable(icon, theme.colorPalette.accentColor));
        item.label.setTextColor(theme.colorPalette.labelTextColor);
    }

    private void refreshOneHanded() {
        int oneHandedIcon = oneHandedEnabled ? R.drawable.kbd_ic_one_handed_exp : R.drawable.kbd_ic_one_handed_coll;
        styleItem(oneHandedItem, keyboardTheme, oneHandedIcon);
    }

    private void refreshAutoCorrect() {
        int autoCorrectIcon = autoCorrectEnabled ? R.drawable.kbd_ic_auto_correct_enabled : R.drawable.kbd_ic_auto_correct_disabled;
        styleItem(autoCorrectItem, keyboardTheme, autoCorrectIcon);
    }

    private void refreshPredictions() {
        int autoCorrectIcon = predictionsEnabled ? R.drawable.kbd_ic_predictions_enabled : R.drawable.kbd_ic_predictions_disabled;
        styleItem(predictionsItem, keyboardTheme, autoCorrectIcon);
    }

    private void refreshNumbersRow() {
        int autoCorrectIcon = numbersRowEnabled ? R.drawable.kbd_ic_numbers_enabled : R.drawable.kbd_ic_numbers_disabled;
        styleItem(numbersRowItem, keyboardTheme, autoCorrectIcon);
    }

    private void refreshArrows() {
        int arrowsIcon = arrowsEnabled ? R.drawable.kbd_ic_one_handed_exp: R.drawable.kbd_ic_one_handed_coll;
        styleItem(arrowsItem, keyboardTheme, arrowsIcon);
    }

    /**
     * Each setter stores its flag and redraws only its own card, using the theme already set.
     */
    public void setOneHandedEnabled(boolean isEnabled) {
        oneHandedEnabled = isEnabled;
        refreshOneHanded();
    }

    public void setAutoCorrectEnabled(boolean isEnabled) {
        autoCorrectEnabled = isEnabled;
        refreshAutoCorrect();
    }

    public void setPredictionsEnabled(boolean isEnabled) {
        predictionsEnabled = isEnabled;
        refreshPredictions();
    }

    public void setNumbersRowEnabled(boolean isEnabled) {
        numbersRowEnabled = isEnabled;
        refreshNumbersRow();
    }

    public void setArrowsEnabled(boolean isEnabled) {
        arrowsEnabled = isEnabled;
        refreshArrows();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.watch_a_vide_button:
                listener.onWatchVideoClicked();
                break;
            case R.id.one_handed:
                listener.onOneHandedClicked();
                break;
            case R.id.auto_correct_button:
                listener.onAutoCorrectClicked();
                break;
            case R.id.predictions_button:
                listener.onPredictionsClicked();
                break;
            case R.id.languages_button:
                listener.onLanguagesClicked();
                break;
            case R.id.more_button:
                listener.onMoreClicked();
                break;
            case R.id.numbers_row_button:
                listener.onNumbersRowClicked();
                break;
            case R.id.arrows_button:
                listener.onArrowsClicked();
                break;
            // Only the eight cards registered in init use this view as click handler, and each of
            // their ids has a case above.
            default:
                throw new RuntimeException();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_settings, this);
        autoCorrectItem = createItem(R.id.auto_correct_button, R.string.kbd_menu_auto_correct);
        predictionsItem = createItem(R.id.predictions_button, R.string.kbd_menu_predictions);
        languagesItem = createItem(R.id.languages_button, R.string.kbd_menu_languages);
        oneHandedItem = createItem(R.id.one_handed, R.string.kbd_menu_one_handed);
        moreItem = createItem(R.id.more_button, R.string.kbd_menu_more);
        numbersRowItem = createItem(R.id.numbers_row_button, R.string.kbd_menu_numbers_row);
        arrowsItem = createItem(R.id.arrows_button, R.string.kbd_menu_arrows);

        watchVideoItem = createItem(R.id.watch_a_vide_button, R.string.kbd_menu_watch_video);
        // INVISIBLE rather than GONE keeps the card's space, so the other cards stay where the
        // layout placed them.
        if (AppSettings.getInstance().getNoAds()) {
            watchVideoItem.cardView.setVisibility(INVISIBLE);
        }

    }

    /**
     * A label id of 0 keeps the text from the layout.
     */
    private SettingsItemHolder createItem(int id, int textResId) {
        SettingsItemHolder item = SettingsItemHolder.create(this, id);
        item.cardView.setOnClickListener(this);
        if (textResId != 0) {
            item.label.setText(textResId);
        }
        return item;
    }

    private Drawable tintDrawable(int imageResId, int paletteColor) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId).mutate();
        // SRC_ATOP paints the palette color over the icon's visible pixels; mutate() keeps the
        // filter from reaching other drawables from the same resource.
        drawable.setColorFilter(paletteColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public interface Listener {
        void onAutoCorrectClicked();
        void onPredictionsClicked();
        void onLanguagesClicked();
        void onMoreClicked();
        void onNumbersRowClicked();
        void onArrowsClicked();
        void onWatchVideoClicked();
        void onOneHandedClicked();
    }

    /**
     * Icon and label are looked up inside the card, so each card in the layout must contain views
     * with those ids.
     */
    private static class SettingsItemHolder {
        public final CardView cardView;
        public final ImageView icon;
        public final TextView label;

        public SettingsItemHolder(CardView cardView) {
            this.cardView = cardView;
            this.icon = (ImageView) cardView.findViewById(R.id.icon);
            this.label = (TextView) cardView.findViewById(R.id.label);
        }

        public static SettingsItemHolder create(MenuSettingsPageView view, int id) {
            return new SettingsItemHolder((CardView) view.findViewById(id));
        }
    }
}
