/*
 * Keeps the keyboard app's user settings and progress as one shared object backed by the default
 * SharedPreferences. initialize must run once before getInstance, and the constructor writes the
 * XML defaults, registers a change listener and loads every value into fields. Keys in
 * keyResourceIds are reloaded by loadPreference whenever SharedPreferences reports a change, and
 * each reload is passed on to registered SettingsListeners by resource id. Other values, such as
 * coins, counters, languages, achievements, rewards, favorites and ad timing, are read by load
 * methods, cached in fields and written back by setters or save methods, several lists lazily
 * through get methods. Structured values are stored as strings through Serializer or org.json.
 */
package com.dramerio.redrawkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.fonts.FontItem;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.reward.ClaimWindow;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.PremiumState;
import com.dramerio.redrawkeyboard.reward.Reward;
import com.dramerio.redrawkeyboard.sounds.SoundFile;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.util.MathUtils;
import com.dramerio.redrawkeyboard.util.Serializer;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mirrors preferences in fields and answers derived layout sizes, coin balances and ad timing from
 * them.
 */
public class AppSettings {
    /**
     * Resource ids of the preference keys that are mirrored in fields. findKeyResourceId
     * recognizes only these, so a change to any other key is not reloaded by loadPreference and
     * its listeners are not notified. A key added here also needs a matching case in
     * loadPreference.
     */
    private static final int[] keyResourceIds = {
            R.string.pref_key_auto_correct, R.string.pref_key_preview_enabled,
            R.string.pref_key_predictions, R.string.pref_key_emoji_prediction,
            R.string.pref_key_voice, R.string.pref_key_double_space_period,
            R.string.pref_key_numbers_row, R.string.pref_key_arrows,
            R.string.pref_key_symbols_hints, R.string.pref_key_swipe,
            R.string.pref_key_encryption_on, R.string.pref_key_decryption_mode,
            R.string.pref_key_auto_capitalize, R.string.pref_key_space_after_comma,
            R.string.pref_key_font_size, R.string.pref_key_keyboard_size,
            R.string.pref_key_sound, R.string.pref_key_vibration,
            R.string.pref_key_sound_enabled, R.string.pref_key_vibration_enabled,
            R.string.pref_key_current_theme, R.string.pref_key_data_libs_init,
            R.string.pref_key_show_themes_tab_notification, R.string.pref_key_one_handed};

    /**
     * Stays null until initialize runs.
     */
    private static AppSettings instance;

    /**
     * A second call throws IllegalStateException instead of replacing the existing instance and
     * its registered listeners.
     */
    public static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new AppSettings(context);
    }

    /**
     * Throws IllegalStateException when initialize has not run yet.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * The argument is the string resource id of the changed key, for example
     * R.string.pref_key_swipe, or R.string.pref_key_purchased_items_list when savePurchasedItems
     * runs.
     */
    public interface SettingsListener {
        void onPreferenceChanged(int resourceId);
    }

    /**
     * The application context, so the long-lived instance keeps no reference to an Activity passed
     * to initialize.
     */
    private final Context appContext;
    private final SharedPreferences prefs;
    /**
     * A literal key rather than a string resource. shouldShowUpdateDialog reads it and
     * markUpdateDialogShown writes it.
     */
    private final String lastUpdateDialogKey = "last-update-dialog-show-time";
    private final String harvesterNotificationKey = "harvester-notification-sent";
    /**
     * notifyListeners and savePurchasedItems iterate over this collection on each reload or
     * purchase save.
     */
    private final io.a.a.a.a.c<SettingsListener> listeners = new io.a.a.a.a.a_2<>();
    private boolean dataLibsInit;
    private boolean vibrationEnabled;
    private boolean soundEnabled;
    private float vibration;
    private float keyboardSize;
    private float fontSize;
    private float soundVolume;
    private boolean previewEnabled;
    /**
     * This initial value holds only until the constructor's loadPreferences call, which replaces
     * it with the stored value or false.
     */
    private boolean predictions = true;
    private boolean emojiPrediction;
    private boolean autoCorrect;
    private boolean autoCapitalize;
    private boolean voice;
    private boolean doubleSpacePeriod;
    private boolean numbersRow;
    private boolean arrows;
    private boolean symbolsHints;
    private boolean swipe;
    private boolean encryptionOn;
    private boolean spaceAfterComma;
    private boolean decryptionMode;
    private boolean noAds;
    private String googleGamesName;
    private String googleAccountName;
    private String googleAccessToken;
    /**
     * Filled during loading or lazily by getTheme. It is null when nothing is stored or the stored
     * object is not a ThemeDescription.
     */
    private ThemeDescription currentTheme = null;
    /**
     * Coins charged for custom keyboard slots. It stays 0 until getSlotsCount or setSlotsCount
     * computes it, and computeAvailableCoins subtracts it.
     */
    private int customSlotsCost;
    private boolean autoStartSignIn;
    private long timeDifference;
    private String translateFromLang;
    private String translateToLang;
    private int currentCoins;
    private int achievementsCoins;
    private int themesCoins;
    private int stickersCoins;
    private int nrWordsTyped;
    private int nrWordsSwiped;
    private int nrWordsTranslated;
    private long firstDayVisitTime;
    private long lastDayVisitTime;
    private long translateTimerTime;
    private int nrVisits;
    private int nrThemesBought;
    /**
     * SharedPreferences holds registered change listeners only weakly. This strong reference keeps
     * the listener from being garbage collected, which would stop the reloads.
     */
    private PreferenceChangeListener changeListener;
    private ArrayList<AchievementModel> achievements;
    private ArrayList<LanguageItem> installedLanguages;
    private ArrayList<ClaimWindow> dailyCoinsOptions;
    private ArrayList<DailyRewardManager.ClaimedReward> purchasedItems;
    private ArrayList<Reward> rewards;
    private ArrayList<LanguageItem> languagesDownloaded;
    private ArrayList<LanguageItem> languagesList;
    /**
     * Built lazily by getFavorites. Because it is a TreeSet, StoreItem ordering decides both
     * duplicates and iteration order.
     */
    private Set<StoreItem> favorites;
    private String fontName;
    private String soundName;
    private PremiumState translateOption;
    private String translateToCode;
    private String translateFromCode;
    private boolean firstRun = true;
    private boolean firstDownloadedTheme = true;
    private boolean secondRun = false;
    private boolean showedTestKb = false;
    private boolean showIncognitoPopup = true;
    private boolean oneHandedEnabled = true;
    /**
     * Null means the count has not been read from preferences yet. getSlotsCount fills it on first
     * use.
     */
    private Integer slotsCount = null;
    private LanguageItem selectedLanguage;
    private boolean showThemesTabNotification = true;
    private boolean shouldSignOut = false;
    private boolean shouldUpdateCoins = false;
    /**
     * -1 marks the id as not yet read, and getFontId and getSoundId read the preference again
     * while it is -1.
     */
    private int fontId = -1;
    private int soundId = -1;

    private AppSettings(Context context) {
        appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the defaults from the preferences XML for keys that are not set yet, so the loads
        // below find values. The false flag skips this when the defaults were already applied
        // once.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        // Registered before loading, so any later write, including those made by setters,
        // refreshes the mirrored fields.
        prefs.registerOnSharedPreferenceChangeListener(changeListener = new PreferenceChangeListener());

        // No listener can be registered before the instance exists, so the notifications sent
        // while loading reach nobody.
        loadPreferences();
    }

    public void addListener(SettingsListener listener) {
        listeners.a(listener);
    }

    public void removeListener(SettingsListener listener) {
        listeners.b(listener);
    }

    public float getKeyboardSize() {
        return keyboardSize;
    }

    /**
     * Height for the given display: a base height from keyboardSize, plus the top padding, plus a
     * quarter for the numbers row, plus the arrow row height when both rows are on. For example,
     * base 800 and padding 20 give 820; with numbersRow on, 820 / 4 = 205 is added for 1025,
     * before any arrow row height.
     */
    public int getKeyboardHeight(DisplayMetrics metrics) {
        int height = computeKeyboardHeight(metrics);
        height += appContext.getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);

        //add a quarter of the height for the numbers row
        if (numbersRow) {
            // Integer division, so the quarter is taken of the height that already includes the
            // padding and is rounded down.
            height += height / 4;

            //add the arrow keys row on top of the numbers row
            if (arrows) {
                // Arrows count only when the numbers row is on. With numbersRow false, the arrows
                // flag has no effect on the height.
                height += appContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }

        return height;
    }

    /**
     * Follows the same steps as getKeyboardHeight, but the base comes from the application's own
     * display metrics rather than from the caller.
     */
    public int getKeyboardTotalHeight() {
        int height = getDefaultKeyboardHeight();

        height += appContext.getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);

        //add a quarter of the height for the numbers row
        if (numbersRow) {
            height += height / 4;

            //add the arrow keys row on top of the numbers row
            if (arrows) {
                height += appContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }

        return height;
    }

    public int getDefaultKeyboardHeight() {
        return computeKeyboardHeight(appContext.getResources().getDisplayMetrics());
    }

    /**
     * getFraction, with base and parent both set to the screen height, turns the min and max
     * fraction resources into pixel heights. keyboardSize then picks a value between them through
     * MathUtils.interpolate, and the result is truncated to int.
     */
    private int computeKeyboardHeight(DisplayMetrics metrics) {
        int h = metrics.heightPixels;
        return (int) MathUtils.interpolate(appContext.getResources().getFraction(R.fraction.kbd_min_height, h, h),
                appContext.getResources().getFraction(R.fraction.kbd_max_height, h, h),
                keyboardSize);
    }

    /**
     * The factor is fontSize times keyboardSize, so a smaller keyboard also shrinks text. With
     * both at 0.5 the factor passed to lerp is 0.25.
     */
    public int getCharKeyFontSize() {
        return MathUtils.lerp(appContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_min_font_size),
                appContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_max_font_size),
                fontSize * keyboardSize);
    }

    /**
     * Uses the same fontSize times keyboardSize factor as getCharKeyFontSize, with the label key
     * bounds.
     */
    public int getLabelKeyFontSize() {
        return MathUtils.lerp(appContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_min_font_size),
                appContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_max_font_size),
                fontSize * keyboardSize);
    }

    public int getCharKeyHintFontSize() {
        // Half the char key size, truncated toward zero: 31 gives 15.
        return (int) (getCharKeyFontSize() * 0.5f);
    }

    /**
     * Same factor again, with the key preview bounds.
     */
    public int getPreviewFontSize() {
        return MathUtils.lerp(appContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_min_font_size),
                appContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_max_font_size),
                fontSize * keyboardSize);
    }

    /**
     * Updates the cache, stores the theme serialized as a string and notifies listeners directly.
     * The write also reaches the change listener, which reloads this key because it is in
     * keyResourceIds and notifies a second time.
     */
    public void setCurrentTheme(ThemeDescription theme) {
        theme.equals(currentTheme);
        currentTheme = theme;

        String key = appContext.getResources().getString(R.string.pref_key_current_theme);
        prefs.edit().putString(key, Serializer.serialize(theme)).apply();
        notifyListeners(R.string.pref_key_current_theme);
    }

    /**
     * True when the stored time is 0 or more than threshold milliseconds have passed since it.
     * With nothing stored, the default -1 makes the elapsed time the current time plus 1 ms, which
     * exceeds any threshold smaller than the current epoch time.
     */
    public boolean shouldShowUpdateDialog(long threshold) {
        long last = prefs.getLong(lastUpdateDialogKey, -1);
        if (last == 0) {
            return true;
        }
        return (System.currentTimeMillis() - last) > threshold;
    }

    public void markUpdateDialogShown() {
        prefs.edit().putLong(lastUpdateDialogKey,
                System.currentTimeMillis()).apply();
    }

    /**
     * Deserializes the stored theme only while the cache is null. A stored object of another type
     * raises ClassCastException and leaves the cache null, so the next call tries again.
     */
    public ThemeDescription getTheme() {
        try {
            if (currentTheme == null) {
                String json = prefs.getString(
                        appContext.getResources().getString(R.string.pref_key_current_theme),
                        null);
                if (json != null) {
                    currentTheme = (ThemeDescription) Serializer.deserialize(json);
                }
            }
        } catch (ClassCastException e) {
            currentTheme = null;
        }
        return currentTheme;
    }

    /**
     * Creates a PremiumState when none is loaded, then applies only one period, in precedence
     * order: lifetime before 90 days before 30 days. Values of 0 or less mean not granted, so
     * days30 = 5 with the other two at 0 calls activate30Days(5). The state is stored even when
     * all three are non-positive.
     */
    public void updateTranslateOptionTime(long days30, long days90, long lifetime) {
        if (translateOption == null) {
            setTranslateOption(new PremiumState());
        }

        if (lifetime > 0) {
            translateOption.activateLifetime(lifetime);
        } else if(days90 > 0) {
            translateOption.activate90Days(days90);
        } else if (days30 > 0) {
            translateOption.activate30Days(days30);
        }

        saveTranslateOption(translateOption);
    }

    /**
     * Replaces the cached option and writes it serialized under pref_key_translate_option.
     */
    public void saveTranslateOption(PremiumState option) {
        setTranslateOption(option);
        String key = appContext.getResources().getString(R.string.pref_key_translate_option);
        prefs.edit().putString(key, Serializer.serialize(option)).apply();
    }

    /**
     * Follows the lazy pattern of getTheme: it reads and casts only while the cache is null, and
     * clears the cache when the stored object is not a PremiumState.
     */
    public PremiumState getTranslateOption() {
        try {
            if (translateOption == null) {
                String json = prefs.getString(
                        appContext.getResources().getString(R.string.pref_key_translate_option),
                        null);
                if (json != null) {
                    setTranslateOption((PremiumState) Serializer.deserialize(json));
                }
            }
        } catch (ClassCastException e) {
            setTranslateOption(null);
        }
        return translateOption;
    }

    private void setTranslateOption(PremiumState translateOption) {
        this.translateOption = translateOption;
    }

    /**
     * Maps a raw key back to its resource id by comparing it with each entry of keyResourceIds.
     * Any other key returns 0, which loadPreference treats as nothing to do.
     */
    private int findKeyResourceId(String key) {
        for (int resId : keyResourceIds) {
            if (key.equals(appContext.getResources().getString(resId))) {
                return resId;
            }
        }

        return 0;
    }

    /**
     * Called after each loadPreference and from setCurrentTheme.
     */
    private void notifyListeners(int resId) {
        for (SettingsListener listener : listeners) {
            listener.onPreferenceChanged(resId);
        }
    }

    /**
     * Runs once, from the constructor. The mirrored keys load first, then the other cached values.
     * updateLanguageCodes has to follow the two translate language loads because it resolves their
     * codes, and oneHandedEnabled is set again at the end from the stored mode.
     */
    private void loadPreferences() {
        for (int resId : keyResourceIds) {
            loadPreference(resId);
        }

        googleGamesName = loadGoogleGamesName();

        firstRun = loadFirstRun();
        secondRun = loadSecondRun();
        firstDownloadedTheme = loadFirstDownloadedTheme();
        showedTestKb = loadShowedTestKb();
        languagesList = loadLanguagesList();
        languagesDownloaded = loadLanguagesDownloaded();
        installedLanguages = loadInstalledLanguages();
        achievements = loadAchievements();
        nrWordsTyped = loadNrWordsTyped();
        nrWordsTranslated = loadNrWordsTranslated();
        firstDayVisitTime = loadFirstDayVisitTime();
        lastDayVisitTime = loadLastDayVisitTime();
        translateTimerTime = loadTranslateTimerTime();
        nrVisits = loadNrVisits();
        nrThemesBought = loadNrThemesBought();

        currentCoins = loadCurrentCoins();
        achievementsCoins = loadAchievementsCoins();
        themesCoins = loadThemesCoins();
        stickersCoins = loadStickersCoins();

        rewards = loadRewards();
        purchasedItems = loadPurchasedItems();

        timeDifference = loadTimeDifference();
        googleAccessToken = loadGoogleAccessToken();
        googleAccountName = loadGoogleAccountName();
        translateFromLang = loadTranslateFromLang();
        translateToLang = loadTranslateToLang();

        autoStartSignIn = loadAutoStartSignIn();
        shouldSignOut = loadShouldSignOut();
        shouldUpdateCoins = loadShouldUpdateCoins();
        selectedLanguage = loadSelectedLanguage();
        // getTranslateOption already assigns the loaded state to the cache, so the outer call
        // stores the same value.
        setTranslateOption(getTranslateOption());
        // Needs translateFromLang and translateToLang, which are loaded just above.
        updateLanguageCodes();
        dailyCoinsOptions = loadDailyCoinsOptions();

        noAds = loadNoAds();
        showIncognitoPopup = loadShowIncognitoPopup();
        oneHandedEnabled = isOneHanded();
    }

    public boolean getShowThemesTabNotification() {
        return showThemesTabNotification;
    }

    /**
     * Only writes the preference. The field is refreshed by the change listener, which reloads
     * this key because it is in keyResourceIds.
     */
    public void setShowThemesTabNotification(boolean newShowThemesTabNotification) {
        prefs.edit().putBoolean(
                appContext.getString(R.string.pref_key_show_themes_tab_notification),
                newShowThemesTabNotification).apply();
    }

    /**
     * As with setShowThemesTabNotification, the field is updated through the change listener and
     * loadPreference, and listeners are notified from there.
     */
    public void setPredictions(boolean predictions) {
        String key = appContext.getResources().getString(R.string.pref_key_predictions);
        prefs.edit().putBoolean(key, predictions).apply();
    }

    /**
     * Same path as setPredictions: the write alone, then the reload through the change listener.
     */
    public void setAutoCorrect(boolean autocorrect) {
        String key = appContext.getResources().getString(R.string.pref_key_auto_correct);
        prefs.edit().putBoolean(key, autocorrect).apply();
    }

    public boolean loadFirstRun() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_first_run), true);
    }

    public boolean loadSecondRun() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_second_run), false);
    }

    public boolean loadFirstDownloadedTheme() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_first_downloaded_theme), true);
    }

    public boolean loadShowedTestKb() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_showed_test_kb), false);
    }

    public boolean loadNoAds() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_no_ads), false);
    }

    public boolean loadShowIncognitoPopup() {
        return prefs.getBoolean(
                appContext.getResources().getString(R.string.pref_key_show_incognito_popup), true);
    }

    /**
     * Mode 3 means off. loadOneHandedMode defaults to 3, so one-handed mode is off when nothing is
     * stored.
     */
    public boolean isOneHanded() {
        return loadOneHandedMode() != 3;
    }

    public boolean getPreviewEnabled() {
        // On a tablet this clears previewEnabled itself, not just the returned value, so it stays
        // false until the key is reloaded. On other devices the stored value passes through
        // unchanged.
        return previewEnabled &= !appContext.getResources().getBoolean(R.bool.is_tablet_device);
    }

    public boolean getPredictions() {
        return predictions;
    }

    public boolean getEmojiPrediction() {
        return emojiPrediction;
    }

    public boolean getAutoCorrect() {
        return autoCorrect;
    }

    public boolean getAutoCapitalize() {
        return autoCapitalize;
    }

    public boolean getVoice() {
        return voice;
    }

    public boolean getDoubleSpacePeriod() {
        return doubleSpacePeriod;
    }

    public boolean getNumbersRow() {
        return numbersRow;
    }

    public boolean getArrows() {
        return arrows;
    }

    public boolean getSymbolsHints() {
        return symbolsHints;
    }

    public boolean getSwipe() {
        return swipe;
    }

    public boolean getEncryptionOn() {
        return encryptionOn;
    }

    public boolean getSpaceAfterComma() {
        return spaceAfterComma;
    }

    /**
     * Sets the field at once and stores it. The change listener then reloads the same value and
     * notifies listeners.
     */
    public void setNumbersRow(boolean numbersRow) {
        this.numbersRow = numbersRow;
        String key = appContext.getResources().getString(R.string.pref_key_numbers_row);
        prefs.edit().putBoolean(key, numbersRow).apply();
    }

    public void setArrows(boolean arrows) {
        this.arrows = arrows;
        String key = appContext.getResources().getString(R.string.pref_key_arrows);
        prefs.edit().putBoolean(key, arrows).apply();
    }

    public void setEncryptionOn(boolean encryptionOn) {
        this.encryptionOn = encryptionOn;
        String key = appContext.getResources().getString(R.string.pref_key_encryption_on);
        prefs.edit().putBoolean(key, encryptionOn).apply();
    }

    public boolean getFirstRun() {
        return firstRun;
    }

    public boolean getSecondRun() {
        return secondRun;
    }

    public boolean getFirstDownloadedTheme() {
        return firstDownloadedTheme;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
        String key = appContext.getResources().getString(R.string.pref_key_first_run);
        prefs.edit().putBoolean(key, firstRun).apply();
    }

    public void setSecondRun(boolean secondRun) {
        this.secondRun = secondRun;
        String key = appContext.getResources().getString(R.string.pref_key_second_run);
        prefs.edit().putBoolean(key, secondRun).apply();
    }

    public void setFirstDownloadedTheme(boolean firstDownloadedTheme) {
        this.firstDownloadedTheme = firstDownloadedTheme;
        String key = appContext.getResources().getString(R.string.pref_key_first_downloaded_theme);
        prefs.edit().putBoolean(key, firstDownloadedTheme).apply();
    }

    public boolean getShowedTestKb() {
        return showedTestKb;
    }

    public void setShowedTestKb(boolean newShowedTestKb) {
        this.showedTestKb = newShowedTestKb;
        String key = appContext.getResources().getString(R.string.pref_key_showed_test_kb);
        prefs.edit().putBoolean(key, showedTestKb).apply();
    }

    public boolean getNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
        String key = appContext.getResources().getString(R.string.pref_key_no_ads);
        prefs.edit().putBoolean(key, noAds).apply();
    }

    public boolean getShowIncognitoPopup() {
        return showIncognitoPopup;
    }

    public void setShowIncognitoPopup(boolean showIncognitoPopup) {
        this.showIncognitoPopup = showIncognitoPopup;
        String key =
                appContext.getResources().getString(R.string.pref_key_show_incognito_popup);
        prefs.edit().putBoolean(key, showIncognitoPopup).apply();
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Passes the stored volume to MathUtils.interpolate with 0.1 and 1.0 as bounds.
     */
    public float getSoundVolume() {
        return MathUtils.interpolate(0.1f, 1.0f, soundVolume);
    }

    /**
     * The duration comes from the min and max vibrate integer resources, chosen by the stored
     * vibration value through MathUtils.lerp.
     */
    public int getVibrationDuration() {
        return MathUtils.lerp(appContext.getResources().getInteger(R.integer.kbd_min_vibrate_duration),
                appContext.getResources().getInteger(R.integer.kbd_max_vibrate_duration),
                vibration);
    }

    public boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Reloads one mirrored key into its field, then notifies listeners with the same id. resId 0
     * comes from findKeyResourceId for a key outside keyResourceIds and returns before any
     * notification. The fallbacks below apply only when the key is absent, because the constructor
     * already wrote the XML defaults.
     */
    private void loadPreference(int resId) {
        if (resId == 0) {
            return;
        }

        String key = appContext.getResources().getString(resId);

        switch (resId) {
            case R.string.pref_key_auto_correct:
                autoCorrect = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_preview_enabled:
                previewEnabled = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_predictions:
                predictions = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_emoji_prediction:
                emojiPrediction = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_voice:
                voice = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_double_space_period:
                doubleSpacePeriod = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_numbers_row:
                numbersRow = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_arrows:
                arrows = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_symbols_hints:
                symbolsHints = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_swipe:
                swipe = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_encryption_on:
                encryptionOn = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_decryption_mode:
                decryptionMode = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_auto_capitalize:
                autoCapitalize = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_space_after_comma:
                // The only boolean in this switch whose fallback is true.
                spaceAfterComma = prefs.getBoolean(key, true);
                break;

            //float preference
            case R.string.pref_key_font_size:
                // Float sizes fall back to 0 when absent.
                fontSize = prefs.getFloat(key, 0);
                break;
            case R.string.pref_key_keyboard_size:
                keyboardSize = prefs.getFloat(key, 0);
                break;

            case R.string.pref_key_sound:
                soundVolume = prefs.getFloat(key, 0);
                break;
            case R.string.pref_key_vibration:
                vibration = prefs.getFloat(key, 0);
                break;

            case R.string.pref_key_sound_enabled:
                // The fallback comes from a boolean resource rather than a literal.
                soundEnabled = prefs.getBoolean(key,
                        appContext.getResources().getBoolean(R.bool.pref_default_sound_enabled));
                break;
            case R.string.pref_key_vibration_enabled:
                vibrationEnabled = prefs.getBoolean(key,
                        appContext.getResources().getBoolean(R.bool.pref_default_vibration_enabled));
                break;
            case R.string.pref_key_current_theme:
                // Unlike getTheme, an object of another type fails the instanceof check and is
                // ignored, so the previously cached theme stays.
                try {
                    String json = prefs.getString(key, null);
                    if (json != null) {
                        Object obj = Serializer.deserialize(json);
                        if (obj instanceof ThemeDescription) {
                            currentTheme = (ThemeDescription) obj;
                        }
                    }
                } catch (ClassCastException e) {
                    currentTheme = null;
                }
                break;
            case R.string.pref_key_data_libs_init:
                dataLibsInit = prefs.getBoolean(key, false);
                break;
            case R.string.pref_key_show_themes_tab_notification:
                showThemesTabNotification = prefs.getBoolean(key, true);
                break;
            case R.string.pref_key_one_handed:
                // Mode 3 means off, as in isOneHanded. Any other stored mode, for example 1, turns
                // it on.
                oneHandedEnabled = prefs.getInt(key, 3) == 3 ? false : true;
                break;
        }
        // Runs for every nonzero id that reaches the switch.
        notifyListeners(resId);
    }

    /**
     * Ensures the set is loaded, then touches storage only when the item was not already in the
     * set. The stored JSON array is reread and the item's JSON appended, which keeps the set and
     * the stored array in step. On an exception the trace is printed, and the set keeps the item
     * while storage does not.
     */
    public void addFavorite(StoreItem item) {
        if (favorites == null) getFavorites();

        if (favorites.add(item)) {
            try {
                JSONArray favoritesArray = new JSONArray(prefs.getString(appContext.getResources().getString(R.string.pref_key_theme_favorites), ""));
                favoritesArray.put(item.toJson());
                saveFavorites(favoritesArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the item was present. On API 19 and newer, the first stored entry whose "id"
     * equals item.id is removed in place, since JSONArray.remove exists only from that level.
     * Older versions rebuild the array from the remaining set, in TreeSet order.
     */
    public void removeFavorite(StoreItem item) {
        if (favorites == null) getFavorites();

        if (favorites.remove(item)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    JSONArray oldThemesArray = new JSONArray(prefs.getString(appContext.getResources().getString(R.string.pref_key_theme_favorites), ""));
                    int index = -1;
                    for (int i = 0; i < oldThemesArray.length(); i++) {
                        if (oldThemesArray.getJSONObject(i).optInt("id", -1) == item.id) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        // remove returns the removed value, so a non-null result means the array
                        // changed and needs saving.
                        Object t = oldThemesArray.remove(index);
                        if (t != null) {
                            saveFavorites(oldThemesArray);
                        }
                    }
                } else {
                    JSONArray newThemesArray = new JSONArray();
                    for (StoreItem i : favorites)
                        newThemesArray.put(i.toJson());
                    saveFavorites(newThemesArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the set from the stored JSON array on first use. If the stored string cannot be
     * parsed, the set keeps any entries read so far and an empty array is stored, so later parses
     * succeed.
     */
    public Set<StoreItem> getFavorites() {
        if (favorites == null) {
            favorites = new TreeSet<>();
            try {
                JSONArray favoritesArray = new JSONArray(prefs.getString(appContext.getResources().getString(R.string.pref_key_theme_favorites), ""));

                for (int i = 0; i < favoritesArray.length(); i++) {
                    JSONObject ex = favoritesArray.getJSONObject(i);
                    favorites.add(StoreItem.fromJson(ex));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                saveFavorites(new JSONArray());
            }
        }

        return favorites;
    }

    private void saveFavorites(JSONArray favoritesArray) {
        // A null array is ignored rather than stored.
        if (favoritesArray == null) return;
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_theme_favorites), favoritesArray.toString()).apply();
    }

    /**
     * Returns null when the key is absent or the stored object is not an ArrayList. Element types
     * are not checked, only the list type.
     */
    public ArrayList<LanguageItem> loadLanguagesList() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_languages_list),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<LanguageItem>) obj;
            }
        }
        return null;
    }

    public ArrayList<LanguageItem> loadLanguagesDownloaded() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_languages_downloaded),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<LanguageItem>) obj;
            }
        }
        return null;
    }

    /**
     * Calls loadAchievements again whenever the cache is null, so it can return null when nothing
     * is stored.
     */
    public ArrayList<AchievementModel> getAchievements() {
        if (achievements == null) {
            achievements = loadAchievements();
        }

        return achievements;
    }

    public ArrayList<AchievementModel> loadAchievements() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_achievements_list),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<AchievementModel>) obj;
            }
        }
        return null;
    }

    /**
     * Merges an incoming list into the cached achievements. With no cached list, a copy becomes
     * the cache and the incoming list is stored. Otherwise each cached entry equal to an incoming
     * one is updated from it, incoming entries not yet present are appended, the result is stored
     * and the synced flag on GoogleApiHelper is set. Only this second path sets the flag.
     */
    public void mergeAchievements(ArrayList<AchievementModel> rightAchievements) {
        if (rightAchievements == null) {
            return;
        }

        if (achievements == null) {
            achievements = new ArrayList<>();
            achievements.addAll(rightAchievements);
            prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_achievements_list), Serializer.serialize(rightAchievements)).apply();
            return;
        }


        // The nested scan costs cached size times incoming size. Every equal pair triggers an
        // update, so duplicates in either list update more than once.
        for (AchievementModel a1 : achievements) {
            for (AchievementModel a2 : rightAchievements) {
                if (a1.equals(a2)) {
                    a1.update(a2);
                }
            }
        }

        for (AchievementModel a2 : rightAchievements) {
            if (!achievements.contains(a2)) {
                achievements.add(a2);
            }
        }

        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_achievements_list), Serializer.serialize(achievements)).apply();
        GoogleApiHelper.getInstance().setAchievementsSynced(true);
    }

    /**
     * Does nothing, not even a write, when no achievements are cached.
     */
    public void updateAchievement(AchievementModel achievementModel) {
        if (achievements == null) {
            return;
        }
        for (AchievementModel a1 : achievements) {
            if (a1.equals(achievementModel)) {
                a1.update(achievementModel);
            }
        }

        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_achievements_list), Serializer.serialize(achievements)).apply();
    }

    /**
     * Triggers the lazy load first. Each stored id is the receiver of equals, so a null argument
     * matches no entry whose id is non-null.
     */
    public AchievementModel getAchievementById(String id) {
        getAchievements();
        if (achievements == null) {
            return null;
        }
        for (AchievementModel achievementModel : achievements) {
            if (achievementModel.getId().equals(id)) {
                return achievementModel;
            }
        }

        return null;
    }

    /**
     * Only stores the list. addInstalledLanguage and removeInstalledLanguage pass the cached list
     * itself.
     */
    public void saveInstalledLanguages(ArrayList<LanguageItem> languages) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_languages_installed), Serializer.serialize(languages)).apply();
    }

    public LanguageItem loadSelectedLanguage() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_selected_lang),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof LanguageItem) {
                return (LanguageItem) obj;
            }
        }
        return null;
    }

    /**
     * Stores first, then updates the cache that getSelectedLanguage returns without reading
     * preferences.
     */
    public void setSelectedLanguage(LanguageItem language) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_selected_lang), Serializer.serialize(language)).apply();
        selectedLanguage = language;
    }

    public LanguageItem getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * getInstalledLanguages never leaves installedLanguages null, so the contains check runs on a
     * real list. A new language is marked selected before it is added, and the whole list is
     * stored. An equal item already present is left unchanged.
     */
    public void addInstalledLanguage(LanguageItem item) {
        if (installedLanguages == null) {
            getInstalledLanguages();
        }

        if (!installedLanguages.contains(item)) {
            item.setSelected(true);
            installedLanguages.add(item);
            saveInstalledLanguages(installedLanguages);
        }
    }

    /**
     * Removes the first equal entry and stores the list. Removing the last language stores an
     * empty list, and the next getInstalledLanguages then returns the English fallback.
     */
    public void removeInstalledLanguage(LanguageItem item) {
        if (installedLanguages == null) {
            getInstalledLanguages();
        }

        if (installedLanguages.contains(item)) {
            installedLanguages.remove(item);
            saveInstalledLanguages(installedLanguages);
        }
    }

    /**
     * Returns null when absent. getInstalledLanguages supplies the fallback.
     */
    public ArrayList<LanguageItem> loadInstalledLanguages() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_languages_installed),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<LanguageItem>) obj;
            }
        }
        return null;
    }

    public ArrayList<LanguageItem> getLanguagesList() {
        if (languagesList == null) {
            languagesList = loadLanguagesList();
        }

        return languagesList;
    }

    /**
     * Only stores the list. The cached languagesList is not replaced, so getLanguagesList keeps
     * returning the earlier list while its cache is non-null.
     */
    public void saveLanguagesList(ArrayList<LanguageItem> list) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_languages_list),
                Serializer.serialize(list)).apply();
    }

    /**
     * An empty cache also triggers a reload. If preferences still yield nothing, a single English
     * QWERTY entry becomes the cached list, and it is not stored until an add or remove saves the
     * list.
     */
    public ArrayList<LanguageItem> getInstalledLanguages() {
        if (installedLanguages == null || installedLanguages.size() == 0) {
            installedLanguages = loadInstalledLanguages();
        }
        if (installedLanguages == null || installedLanguages.size() == 0) {
            installedLanguages = new ArrayList<>();
            LanguageItem lang = new LanguageItem("English (QWERTY)", "English", "", true, false);
            installedLanguages.add(lang);
        }
        return installedLanguages;
    }

    public int loadNrWordsTyped() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_nr_words_typed), 0);
    }

    public int getNrWordsTyped() {
        return nrWordsTyped;
    }

    /**
     * Counting stops at 200. Once there, calls neither increment nor write.
     */
    public void incrementWordsTyped() {
        if(nrWordsTyped < 200) {
            nrWordsTyped++;
            prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_nr_words_typed), nrWordsTyped).apply();
        }
    }

    /**
     * Caps at 10. nrWordsSwiped is not read in loadPreferences, so it starts at 0 in each process,
     * and the first increment stores 1 over any earlier stored count.
     */
    public void incrementWordsSwiped() {
        if(nrWordsSwiped < 10) {
            nrWordsSwiped++;
            prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_nr_words_swiped), nrWordsSwiped).apply();
        }
    }

    public int getNrWordsSwiped() {
        return nrWordsSwiped;
    }

    public int loadNrWordsTranslated() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_nr_words_translated), 0);
    }

    public int getNrWordsTranslated() {
        return nrWordsTranslated;
    }

    /**
     * The cap of 150 is checked before adding, so one batch can pass it: 149 plus 10 stores 159,
     * and later batches are then ignored.
     */
    public void addWordsTranslated(int newWords) {
        if(nrWordsTranslated < 150) {
            nrWordsTranslated += newWords;
            prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_nr_words_translated), nrWordsTranslated).apply();
        }
    }

    /**
     * Stores before updating the cached value that getFirstDayVisitTime returns.
     */
    public void setFirstDayVisitTime(long time) {
        String key = appContext.getResources().getString(R.string.pref_key_first_day_visit_time);
        prefs.edit().putLong(key, time).apply();
        firstDayVisitTime = time;
    }

    public long getFirstDayVisitTime() {
        return firstDayVisitTime;
    }

    public long loadFirstDayVisitTime() {
        return prefs.getLong(
                appContext.getResources().getString(R.string.pref_key_first_day_visit_time), 0);
    }

    public void setLastDayVisitTime(long time) {
        String key = appContext.getResources().getString(R.string.pref_key_last_day_visit_time);
        prefs.edit().putLong(key, time).apply();
        lastDayVisitTime = time;
    }

    public long getLastDayVisitTime() {
        return lastDayVisitTime;
    }

    public long loadLastDayVisitTime() {
        return prefs.getLong(
                appContext.getResources().getString(R.string.pref_key_last_day_visit_time), 0);
    }

    public long loadTranslateTimerTime() {
        return prefs.getLong(appContext.getResources().getString(R.string.pref_key_translate_timer_time), 0);
    }

    public int loadNrVisits() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_nr_visits), 0);
    }


    public int loadNrThemesBought() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_nr_themes_bought), 0);
    }

    public int getThemesBought() {
        return nrThemesBought;
    }

    /**
     * No cap, and a negative argument lowers the count.
     */
    public void addThemesBought(int nThemes) {
        nrThemesBought += nThemes;
        prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_nr_themes_bought), nrThemesBought).apply();
    }

    /**
     * Increments and stores on each call with no cap, unlike the word counters.
     */
    public void incrementVisits() {
        nrVisits += 1;
        prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_nr_visits), nrVisits).apply();
    }

    public int getVisits() {
        return nrVisits;
    }

    /**
     * 0 also means not set, so a cached 0 causes the preference to be read again.
     */
    public long getTranslateTimerTime() {
        if (translateTimerTime == 0) {
            translateTimerTime = loadTranslateTimerTime();
        }
        return translateTimerTime;
    }

    /**
     * Keeps the cache and the stored value in step.
     */
    public void setTranslateTimerTime(long translateTimerTime) {
        this.translateTimerTime = translateTimerTime;
        prefs.edit().putLong(appContext.getResources().getString(R.string.pref_key_translate_timer_time), translateTimerTime).apply();
    }

    public int loadSignInCancellations() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_sign_in_cancellations), 0);
    }

    public void resetSignInCancellations() {
        String key = appContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        prefs.edit().putInt(key, 0).apply();
    }

    /**
     * Reads the stored count rather than a cached field, increments it and stores it. A stored 2
     * returns 3.
     */
    public int incrementSignInCancellations() {
        int cancels = loadSignInCancellations();
        String key = appContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        prefs.edit().putInt(key, ++cancels).apply();
        return cancels;
    }

    /**
     * Returns null when nothing is stored, since loadRewards falls back to null.
     */
    public ArrayList<Reward> getRewards() {
        if (rewards == null) {
            rewards = loadRewards();
        }

        return rewards;
    }

    public ArrayList<Reward> loadRewards() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_rewards_list),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<Reward>) obj;
            }
        }
        return null;
    }

    /**
     * Only stores the list; the cached rewards field is not replaced.
     */
    public void saveRewards(ArrayList<Reward> rewards) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_rewards_list), Serializer.serialize(rewards)).apply();
    }

    /**
     * Marks each claim window of type 1 with weeklyTime and each of type 2 with monthlyTime,
     * skipping non-positive times and other types. The list is stored afterwards in every case.
     */
    public void applyDailyCoinRewards(long weeklyTime, long monthlyTime) {
        if (dailyCoinsOptions != null) {
            for (ClaimWindow claimWindow : dailyCoinsOptions) {
                if (claimWindow.getType() == 1) {
                    if (weeklyTime > 0) {
                        claimWindow.markWeekly(weeklyTime);
                    }
                } else if (claimWindow.getType() == 2) {
                    if (monthlyTime > 0) {
                        claimWindow.markMonthly(monthlyTime);
                    }
                }
            }
        }

        saveDailyCoinsOptions(dailyCoinsOptions);
    }

    /**
     * Only stores the list; the cached dailyCoinsOptions field is not replaced.
     */
    public void saveDailyCoinsOptions(ArrayList<ClaimWindow> claimWindows) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_daily_coins_options_list), Serializer.serialize(claimWindows)).apply();
    }

    public ArrayList<ClaimWindow> getDailyCoinsOptions() {
        if (dailyCoinsOptions == null) {
            dailyCoinsOptions = loadDailyCoinsOptions();
        }
        return dailyCoinsOptions;
    }

    public ArrayList<ClaimWindow> loadDailyCoinsOptions() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_daily_coins_options_list),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<ClaimWindow>) obj;
            }
        }
        return null;
    }

    /**
     * purchasedItems is non-null here once loading has run, because loadPurchasedItems falls back
     * to an empty list and resetProgress assigns a new one. An item equal to one already present
     * is neither added nor saved.
     */
    public void addPurchasedItem(DailyRewardManager.ClaimedReward claimedReward) {
        if (!purchasedItems.contains(claimedReward)) {
            purchasedItems.add(claimedReward);
            savePurchasedItems(purchasedItems);
        }
    }

    public ArrayList<DailyRewardManager.ClaimedReward> getPurchasedItems() {
        if (purchasedItems == null) {
            purchasedItems = loadPurchasedItems();
        }
        return purchasedItems;
    }

    /**
     * Unlike the other list loaders, it returns an empty list instead of null when the key is
     * absent or the stored object is not a list.
     */
    private ArrayList<DailyRewardManager.ClaimedReward> loadPurchasedItems() {
        String json = prefs.getString(
                appContext.getResources().getString(R.string.pref_key_purchased_items_list),
                null);
        if (json != null) {
            Object obj = Serializer.deserialize(json);
            if (obj instanceof ArrayList) {
                return (ArrayList<DailyRewardManager.ClaimedReward>) obj;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Notifies listeners directly, because this key is not in keyResourceIds and the change
     * listener would not report it.
     */
    public void savePurchasedItems(ArrayList<DailyRewardManager.ClaimedReward> claimedRewards) {
        prefs.edit().putString(appContext.getResources().getString(R.string.pref_key_purchased_items_list), Serializer.serialize(claimedRewards)).apply();
        for (SettingsListener listener : listeners) {
            listener.onPreferenceChanged(R.string.pref_key_purchased_items_list);
        }
    }

    public void setCurrentCoins(int currentCoins) {
        this.currentCoins = currentCoins;
        prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_current_coins), currentCoins).apply();
    }

    public int getCurrentCoins() {
        return currentCoins;
    }

    public int loadCurrentCoins() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_current_coins), 0);
    }

    public void setAchievementsCoins(int achievementsCoins) {
        this.achievementsCoins = achievementsCoins;
        prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_achievements_coins), achievementsCoins).apply();
    }

    public int loadAchievementsCoins() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_achievements_coins), 0);
    }

    public void setThemesCoins(int themesCoins) {
        this.themesCoins = themesCoins;
        prefs.edit().putInt(appContext.getResources().getString(R.string.pref_key_themes_coins), themesCoins).apply();
    }

    public int loadThemesCoins() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_themes_coins), 0);
    }

    public int loadStickersCoins() {
        return prefs.getInt(
                appContext.getResources().getString(R.string.pref_key_stickers_coins), 0);
    }

    /**
     * Same as computeAvailableCoins(true), so each balance query also runs the money achievement
     * check.
     */
    public int getAvailableCoins() {
        return computeAvailableCoins(true);
    }

    /**
     * Earned coins (current plus achievements) minus spent coins (themes plus slot cost), clamped
     * at 0: 100 + 50 - 30 - 40 gives 80, while 10 + 0 - 30 - 0 gives 0. With check true, the
     * earned and spent totals go to checkMoneyAchievements. customSlotsCost is 0 until
     * getSlotsCount or setSlotsCount has run.
     */
    public int computeAvailableCoins(boolean check) {
        int availableCoins = currentCoins + achievementsCoins;
        availableCoins -= themesCoins;
        availableCoins -= customSlotsCost;
        if (availableCoins < 0) {
            availableCoins = 0;
        }
        if (check) {
            GoogleApiHelper.getInstance().checkMoneyAchievements(currentCoins + achievementsCoins,
                    themesCoins + customSlotsCost);
        }
        return availableCoins;
    }

    /**
     * Clears coin totals, purchases, achievements and themes bought, both in memory and in
     * storage. Stickers coins, the slot count and visit counters are kept. The achievement list is
     * set to null, so the next getAchievements reloads from the key removed below.
     */
    public void resetProgress() {
        //reset
        currentCoins = 0;
        themesCoins = 0;
        achievementsCoins = 0;
        purchasedItems = new ArrayList<>();
        achievements = null;
        nrThemesBought = 0;

        GoogleApiHelper.getInstance().setAchievementsSynced(false);
        //persist
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(appContext.getResources().getString(R.string.pref_key_purchased_items_list));
        editor.remove(appContext.getResources().getString(R.string.pref_key_achievements_list));
        editor.remove(appContext.getResources().getString(R.string.pref_key_current_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_achievements_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_themes_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_nr_themes_bought));

        // commit writes synchronously, so the removals are on disk when this returns, unlike the
        // apply calls elsewhere.
        editor.commit();
    }

    public boolean loadAutoStartSignIn() {
        return prefs.getBoolean(appContext.getResources().getString(R.string.pref_key_auto_start_sign_in), false);
    }

    public boolean loadShouldSignOut() {
        return prefs.getBoolean(appContext.getResources().getString(R.string.pref_key_should_sign_out), false);
    }

    public boolean loadShouldUpdateCoins() {
        return prefs.getBoolean(appContext.getResources().getString(R.string.pref_key_should_update_coins), false);
    }

    public boolean getAutoStartSignIn() {
        return autoStartSignIn;
    }

    public boolean getShouldUpdateCoins() {
        return shouldUpdateCoins;
    }

    public boolean getShouldSignOut() {
        return shouldSignOut;
    }

    public long loadTimeDifference() {
        return prefs.getLong(appContext.getResources().getString(R.string.pref_key_time_difference), 0);
    }

    public void setAutoStartSignIn(boolean autoStartSignIn) {
        this.autoStartSignIn = autoStartSignIn;
        String key = appContext.getResources().getString(R.string.pref_key_auto_start_sign_in);
        prefs.edit().putBoolean(key, this.autoStartSignIn).apply();
    }

    public void setShouldSignOut(boolean shouldSignOut) {
        this.shouldSignOut = shouldSignOut;
        String key = appContext.getResources().getString(R.string.pref_key_should_sign_out);
        prefs.edit().putBoolean(key, this.shouldSignOut).apply();
    }

    public void setShouldUpdateCoins(boolean shouldUpdateCoins) {
        this.shouldUpdateCoins = shouldUpdateCoins;
        String key = appContext.getResources().getString(R.string.pref_key_should_update_coins);
        prefs.edit().putBoolean(key, this.shouldUpdateCoins).apply();
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
        String key = appContext.getResources().getString(R.string.pref_key_time_difference);
        prefs.edit().putLong(key, this.timeDifference).apply();
    }


    public String loadGoogleGamesName() {
        String key = appContext.getResources().getString(R.string.pref_key_current_google_games_name);
        return prefs.getString(key, null);
    }

    public String loadGoogleAccountName() {
        String key = appContext.getResources().getString(R.string.pref_key_current_google_account_name);
        return prefs.getString(key, null);
    }

    public void setGoogleAccountName(String googleAccountName) {
        this.googleAccountName = googleAccountName;
        String key = appContext.getResources().getString(R.string.pref_key_current_google_account_name);
        prefs.edit().putString(key, googleAccountName).apply();
    }

    /**
     * The target language falls back to "English", while loadTranslateFromLang falls back to null.
     */
    public String loadTranslateToLang() {
        String key = appContext.getResources().getString(R.string.pref_key_translate_to_lang);
        return prefs.getString(key, "English");
    }

    public String loadTranslateFromLang() {
        String key = appContext.getResources().getString(R.string.pref_key_translate_from_lang);
        return prefs.getString(key, null);
    }

    public String loadGoogleAccessToken() {
        String key = appContext.getResources().getString(R.string.pref_key_google_access_token);
        return prefs.getString(key, null);
    }

    public String getGoogleAccountName() {
        return googleAccountName;
    }

    public String getTranslateToLang() {
        return translateToLang;
    }

    /**
     * Stores the name, then recomputes both codes, so getTranslateToCode reflects the new name
     * right away.
     */
    public void setTranslateToLang(String translateToLang) {
        this.translateToLang = translateToLang;
        String key = appContext.getResources().getString(R.string.pref_key_translate_to_lang);
        prefs.edit().putString(key, translateToLang).apply();
        updateLanguageCodes();
    }

    public String getTranslateFromLang() {
        return translateFromLang;
    }

    /**
     * Same as setTranslateToLang: store, then recompute both codes.
     */
    public void setTranslateFromLang(String translateFromLang) {
        this.translateFromLang = translateFromLang;
        String key = appContext.getResources().getString(R.string.pref_key_translate_from_lang);
        prefs.edit().putString(key, translateFromLang).apply();
        updateLanguageCodes();
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
        String key = appContext.getResources().getString(R.string.pref_key_google_access_token);
        prefs.edit().putString(key, googleAccessToken).apply();
    }

    /**
     * Resolves the names in translateFromLang and translateToLang to codes by index into the two
     * string arrays, which must match in order and length. The to-code is reset to an empty string
     * first and stays empty if its name is not found. A from-name that is not found sets the
     * from-code to null. The loop stops once both indexes are found.
     */
    public void updateLanguageCodes() {
        translateToCode = "";
        String[] languages = appContext.getResources().getStringArray(
                R.array.supported_languages);
        String[] languageCodes = appContext.getResources().getStringArray(
                R.array.supported_languages_codes);
        int fromLangPosition = -1;
        int toLangPosition = -1;
        for (int i = 0; i < languages.length; i++) {
            // equals is called on the array element, so a null language name never matches.
            if (languages[i].equals(translateFromLang)) {
                fromLangPosition = i;
            }
            if (languages[i].equals(translateToLang)) {
                toLangPosition = i;
            }
            if (fromLangPosition != -1 && toLangPosition != -1) break;
        }
        if (fromLangPosition != -1) //check if language is supported
        {
            setTranslateFromCode(languageCodes[fromLangPosition]);
        } else {
            setTranslateFromCode(null);
        }
        if (toLangPosition != -1) //check if language is supported
        {
            setTranslateToCode(languageCodes[toLangPosition]);
        }
    }

    public String getTranslateFromCode() {
        return translateFromCode;
    }

    /**
     * A plain setter; updateLanguageCodes overwrites the value on the next language change.
     */
    public void setTranslateFromCode(String translateFromCode) {
        this.translateFromCode = translateFromCode;
    }

    public String getTranslateToCode() {
        return translateToCode;
    }

    public void setTranslateToCode(String translateToCode) {
        this.translateToCode = translateToCode;
    }

    /**
     * Reads the count once, then recomputes customSlotsCost on every call from
     * DailyRewardManager.totalRewardCoins. Calling this before computeAvailableCoins is what puts
     * the slot cost into the balance.
     */
    public int getSlotsCount() {
        if (slotsCount == null) {
            String key = appContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
            slotsCount = prefs.getInt(key, 0);
        }
        this.customSlotsCost = DailyRewardManager.totalRewardCoins(slotsCount);
        return slotsCount;
    }

    /**
     * Keeps the cached count, the derived cost and the stored value in step.
     */
    public void setSlotsCount(int slotsCount) {
        this.slotsCount = slotsCount;
        this.customSlotsCost = DailyRewardManager.totalRewardCoins(slotsCount);
        String key = appContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
        prefs.edit().putInt(key, this.slotsCount).apply();
    }


    /**
     * Cached after the first read. It falls back to the name of FontItem.DEFAULT when nothing is
     * stored.
     */
    public String getFontName() {
        if (fontName == null) {
            String key = appContext.getResources().getString(R.string.pref_personalize_fonts);
            fontName = prefs.getString(key, FontItem.DEFAULT.getName());
        }

        return fontName;
    }

    public void setFont(FontItem font) {
        fontName = font.getName();
        String key = appContext.getResources().getString(R.string.pref_personalize_fonts);
        prefs.edit().putString(key, fontName).apply();
    }

    /**
     * A stored -1 looks the same as not loaded, so it is read again on every call.
     */
    public int getFontId() {
        if (fontId == -1) {
            String key = appContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
            fontId = prefs.getInt(key, -1);
        }
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
        String key = appContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
        prefs.edit().putInt(key, this.fontId).apply();
    }

    /**
     * Cached after the first read. It falls back to the path of SoundFile.EMPTY when nothing is
     * stored.
     */
    public String getSoundName() {
        if (soundName == null) {
            String key = appContext.getResources().getString(R.string.pref_personalize_sounds);
            soundName = prefs.getString(key, SoundFile.EMPTY.getPath());
        }

        return soundName;
    }

    public void setSound(SoundFile soundFile) {
        soundName = soundFile.getPath();
        String key = appContext.getResources().getString(R.string.pref_personalize_sounds);
        prefs.edit().putString(key, soundName).apply();
    }

    /**
     * As with getFontId, a stored -1 is read again on every call.
     */
    public int getSoundId() {
        if (soundId == -1) {
            String key = appContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
            soundId = prefs.getInt(key, -1);
        }
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
        String key = appContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
        prefs.edit().putInt(key, this.soundId).apply();
    }


    /**
     * Only stores the mode. The change listener then reloads pref_key_one_handed, which recomputes
     * oneHandedEnabled and notifies listeners.
     */
    public void saveOneHandedMode(int oneHandedMode) {
        String key = appContext.getResources().getString(R.string.pref_key_one_handed);
        prefs.edit().putInt(key, oneHandedMode).apply();
    }

    public int loadOneHandedMode() {
        String key = appContext.getResources().getString(R.string.pref_key_one_handed);
        return prefs.getInt(key, 3);
    }

    /**
     * All three conditions must hold. First, more than 3,600,000 ms have passed since the stored
     * show time, or exactly 0. Second, the repeat counter is 0 or at least 5. Third, the closed
     * flag is still true. With nothing stored the time is 0, so the elapsed time is the current
     * time, which passes the first test.
     */
    public boolean shouldShowNativeAd() {
        String nativeAdTimeKey = appContext.getResources().getString(R.string.pref_key_native_ad);
        long lastShown = prefs.getLong(nativeAdTimeKey, 0);
        long timeElapsed = System.currentTimeMillis() - lastShown;
        // at most once per hour
        return
                (timeElapsed == 0 || timeElapsed > 3600000L)
                && isNativeAdRepeatAllowed()
                && loadNativeAdClosed();
    }

    /**
     * Defaults to true. dismissNativeAd writes false and nothing in this class writes true again,
     * so after a dismissal shouldShowNativeAd returns false.
     */
    public boolean loadNativeAdClosed() {
        String nativeAdCloseKey = appContext.getResources()
                .getString(R.string.pref_key_native_ad_close);
        return prefs.getBoolean(nativeAdCloseKey, true);
    }

    /**
     * The counter is 0 before any ad is shown. recordNativeAdShown sets it to 1, so four
     * incrementNativeAdRepeat calls (1 to 5) are needed before another ad can pass.
     */
    private boolean isNativeAdRepeatAllowed() {
        String nativeAdRepeatKey = appContext.getResources()
                .getString(R.string.pref_key_native_ad_repeat);
        long repeat = prefs.getInt(nativeAdRepeatKey, 0);
        return repeat == 0 || repeat >= 5;
    }

    /**
     * Stores the show time and restarts the repeat counter at 1, in two separate edits.
     */
    public void recordNativeAdShown() {
        String nativeAdTimeKey = appContext.getResources().getString(R.string.pref_key_native_ad);
        String nativeAdRepeatKey = appContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        prefs.edit().putLong(nativeAdTimeKey, System.currentTimeMillis()).apply();
        prefs.edit().putInt(nativeAdRepeatKey, 1).apply();
    }

    public void dismissNativeAd() {
        String nativeAdCloseKey = appContext.getResources().getString(R.string.pref_key_native_ad_close);
        prefs.edit().putBoolean(nativeAdCloseKey, false).apply();
    }

    /**
     * Reads the stored counter each time and writes it back one higher, with no cap.
     */
    public void incrementNativeAdRepeat() {
        String nativeAdRepeatKey = appContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        int repeat = prefs.getInt(nativeAdRepeatKey, 0);
        prefs.edit().putInt(nativeAdRepeatKey, repeat + 1).apply();
    }

    public boolean getDataLibsInit() {
        return dataLibsInit;
    }

    public void setDataLibsInit(boolean dataLibsInit) {
        this.dataLibsInit = dataLibsInit;
        String key = appContext.getResources().getString(R.string.pref_key_data_libs_init);
        prefs.edit().putBoolean(key, dataLibsInit)
                .apply();
    }

    /**
     * Returns true without reading the consent flag when the user is marked as EU, otherwise the
     * stored consent, false if absent. It goes through getInstance, which is this object once
     * initialize has run.
     */
    public boolean hasEmailConsent() {
        if(getInstance().isUserEu()) {
            return true;
        }
        String key = appContext.getResources().getString(R.string.pref_key_email_consent);
        return prefs.getBoolean(key, false);
    }

    public void setEmailConsent(boolean emailConsent) {
        String key = appContext.getResources().getString(R.string.pref_key_email_consent);
        prefs.edit().putBoolean(key, emailConsent).apply();
    }

    public boolean isUserEu() {
        String key = appContext.getResources().getString(R.string.pref_key_user_eu);
        return prefs.getBoolean(key, false);
    }

    /**
     * The GDPR screen is hidden for users in a listed non-GDPR country (see markUserEu).
     */
    public boolean isGdprMenuHidden() {
        // Reads the same stored flag as isUserEu, which is false until markUserEu runs.
        return isUserEu();
    }

    /**
     * Only sets the flag to true; no method here clears it.
     */
    public void markUserEu() {
        String key = appContext.getResources().getString(R.string.pref_key_user_eu);
        prefs.edit().putBoolean(key, true).apply();
    }

    /**
     * Turns SharedPreferences change events into loadPreference calls. Keys outside keyResourceIds
     * map to 0 and are ignored.
     */
    private class PreferenceChangeListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            int resId = findKeyResourceId(key);
            loadPreference(resId);
        }
    }
}
