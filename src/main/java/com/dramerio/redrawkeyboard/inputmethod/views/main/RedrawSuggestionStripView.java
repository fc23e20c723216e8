/*
 * Runs the keyboard's top strip. The strip is one inflated layout whose panels (permanent row,
 * suggestion strip, menu strip, translate panel, encryption panel and GIF search bar) are swapped
 * only by changing their visibility. Suggestions arrive through a(), are laid out by
 * SuggestionStripLayoutHelper into suggestionsStrip using the 18 word, divider and info views made
 * in the constructor, and come back through onClick as an index into suggestedWords. Button
 * presses are passed to the TranslateListener and DisplayKeyboardMenuListener, and encryption mode
 * is kept as a flag in AppSettings. setKeyboardTheme builds the color filters that showDecryptMode
 * and showNormalMode apply, so it should run before those are used.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppStyles;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.boost.BoostActivity;
import com.dramerio.redrawkeyboard.inputmethod.SigningKeys;
import com.dramerio.redrawkeyboard.inputmethod.components.DisplayKeyboardMenuListener;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardActionListener2;
import com.dramerio.redrawkeyboard.reward.PremiumState;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class RedrawSuggestionStripView extends SuggestionStripView implements View.OnClickListener {
    /**
     * This is the outer suggestion layout. It is shown and hidden both by the show/hide methods
     * and by StripSwitcher as its primary view.
     */
    private final ViewGroup suggestionsStripLayout;
    private final ViewGroup menuStrip;
    private final ViewGroup suggestionsStrip;
    private ViewGroup permanentLayout;
    private final SuggestionStripLayoutHelper suggestionStripHelper;
    private final StripSwitcher stripSwitcher;
    /**
     * Holds the count returned by the helper on each a() call.
     */
    private int suggestionCount;
    private final ArrayList<TextView> suggestionWords = new ArrayList<>();
    private final ArrayList<TextView> suggestionViews = new ArrayList<>();
    private final ArrayList<View> dividers = new ArrayList<>();
    /**
     * Starts as the result of SuggestedWords.e() rather than null, so onClick can index it before
     * the first a() call.
     */
    private SuggestedWords suggestedWords = SuggestedWords.e();
    private Toast toast;
    private ImageButton translateButton;
    private Button translateSendButton;
    private ViewGroup translateLayout;
    private TextView typeHereView;
    private ImageButton translateBackButton;
    private ImageButton translateSettingsButton;
    private ImageView notificationMarker;
    private String translateText;
    /**
     * Notified only when the translate button is pressed by a subscribed user, just before the
     * translate panel opens.
     */
    private final List<ExpandListener> expandListeners = new ArrayList<>();
    KeyboardThemeResources theme;
    private ViewGroup gifTopBar;
    private ImageButton encryptionButton;
    private final ViewGroup encryptionLayout;
    private TextView encTypeHereView;
    private String encryptText;
    private ImageButton encryptionBackButton;
    private Button encryptionSendButton;
    private ImageButton decryptButton;
    private ImageButton boostButton;
    /**
     * Both filters stay null until setKeyboardTheme runs. Passing null to Drawable.setColorFilter
     * clears any tint.
     */
    private PorterDuffColorFilter normalFilter;
    private PorterDuffColorFilter encryptFilter;
    private SigningKeys.SecretKeyPair encryptor;
    public final ImageButton menuButton;

    /**
     * Construct a {@link SuggestionStripView} for showing suggestions to be picked by the user.
     *
     * @param context  The context for this application.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style will be applied
     *                 (beyond what is included in the theme). This may either be an attribute resource,
     *                 whose value will be retrieved from the current theme, or an explicit style
     *                 resource.
     */
    @SuppressLint("InflateParams")
    public RedrawSuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view itself, so every findViewById below searches the inflated
        // layout.
        inflater.inflate(R.layout.suggestions_strip, this);
        suggestionsStripLayout = findViewById(R.id.suggestions_strip_layout);
        menuStrip = findViewById(R.id.menu_strip);
        suggestionsStrip = findViewById(R.id.suggestions_strip);
        // The switcher is built before gifTopBar is assigned, so its constructor sees a null
        // gifTopBar.
        stripSwitcher = new StripSwitcher(suggestionsStripLayout, suggestionsStrip, menuStrip);
        permanentLayout = findViewById(R.id.layout_permanent);
        translateButton = findViewById(R.id.translate_button);
        translateSendButton = findViewById(R.id.translate_send_button);
        translateLayout = findViewById(R.id.layout_translate);
        typeHereView = findViewById(R.id.type_here_view);
        translateBackButton = findViewById(R.id.translate_back_button);
        translateSettingsButton = findViewById(R.id.translate_settings_button);
        notificationMarker = findViewById(R.id.menu_notification_marker);
        gifTopBar = findViewById(R.id.gif_topbar);

        encryptionButton = findViewById(R.id.encryption_button);
        encryptionLayout = findViewById(R.id.layout_encryption);
        encTypeHereView = findViewById(R.id.enc_type_here_view);
        encryptionBackButton = findViewById(R.id.encryption_back_button);
        encryptionSendButton = findViewById(R.id.encryption_send_button);
        decryptButton = findViewById(R.id.decrypt_button);
        boostButton = findViewById(R.id.boost_button);
        background = findViewById(R.id.background);
        // Eighteen word, divider and info views are created up front and handed to
        // SuggestionStripLayoutHelper. The helper reuses these instances instead of making new
        // ones for each update. Only the word views get this class as their click listener.
        for (int i = 0; i < 18; i++) {
            final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
            word.setOnClickListener(this);
            suggestionWords.add(word);
            final View divider = inflater.inflate(R.layout.suggestion_divider, null);
            dividers.add(divider);
            final TextView info = new TextView(context, null, R.attr.suggestionWordStyle);
            info.setTextColor(Color.WHITE);
            info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);
            suggestionViews.add(info);
        }
        TypedArray afr = context.obtainStyledAttributes(attrs, AppStyles.CircleProgressViewStyleable.Keyboard, defStyle,
                R.style.SuggestionStripView);
        afr.recycle();
        suggestionStripHelper = new SuggestionStripLayoutHelper(context, attrs, defStyle, suggestionWords, dividers, suggestionViews);
        // The subscription state is read once here. The click handler below checks this captured
        // value, not a fresh one.
        final PremiumState premiumState = AppSettings.getInstance().getTranslateOption();
        if (premiumState != null && premiumState.isSubscribed()) {
            translateButton.setVisibility(View.VISIBLE);
        } else {
            translateButton.setVisibility(View.GONE);
        }

        translateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers notify every expand listener and then open the translate view.
                // Everyone else goes to showTranslateInput, which depends on a listener being set.
                if (premiumState != null && premiumState.isSubscribed()) {
                    for (ExpandListener listener : expandListeners) {
                        listener.onExpand();
                    }
                    showTranslateView();
                } else {
                    showTranslateInput();
                }
            }
        });

        translateBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTranslate();
            }
        });

        translateSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardActionListener2 listener = translateListener;
                if (listener != null) {
                    listener.onTranslateSettingsClick();
                }
            }
        });

        translateSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateListener listener = translateListener;
                // Only non-null, non-empty text is sent, but the panel is hidden in every case.
                if (listener != null && translateText != null && !translateText.equals("")) {
                    listener.onTranslateSend(translateText);
                }
                hideTranslate();
            }
        });

        menuButton = findViewById(R.id.menu_button);
        findViewById(R.id.menu_button_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged first, and then each listener is called only if it is set.
                Analytics.getInstance().logEvent("ClickKeyboardMenu");
                KeyboardActionListener2 listener = translateListener;
                if (listener != null) {
                    listener.onMenuClick();
                }
                if (displayMenuListener != null) {
                    displayMenuListener.onDisplayMenu();
                }
            }
        });

        // Every new strip starts in normal mode. The decrypt button is hidden and the shared
        // encryption flag in AppSettings is turned off.
        decryptButton.setVisibility(View.GONE);
        AppSettings.getInstance().setEncryptionOn(false);
        encryptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEncryptMode();
            }
        });

        decryptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (translateListener != null) {
                    translateListener.onDecryptClick();
                }
            }
        });

        encryptionBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEncrypt();
            }
        });

        encryptionSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateListener listener = translateListener;
                if (listener != null && encryptText != null && !encryptText.equals("")) {
                    listener.onEncryptSend(encryptText);
                }
                hideEncrypt();
            }
        });

        boostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), BoostActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });
        // If key creation throws, the stack trace is printed and encryptor stays null.
        try {
            encryptor = SigningKeys.createSigningKeys();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public RedrawSuggestionStripView(Context context, AttributeSet attrs) {
        // Delegates with the suggestionStripViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    /**
     * Notifies the listener first. It then hides the translate and boost buttons, shows decrypt,
     * and tints the encryption icon with encryptFilter, which is null before setKeyboardTheme.
     */
    public void showDecryptMode() {
        KeyboardActionListener2 listener = translateListener;
        if (listener != null) {
            listener.onDecryptModeShown();
        }
        translateButton.setVisibility(View.GONE);
        decryptButton.setVisibility(View.VISIBLE);
        boostButton.setVisibility(View.GONE);
        encryptionButton.getDrawable().setColorFilter(encryptFilter);
    }

    /**
     * Hides decrypt, shows boost again, and restores the normal icon tint.
     */
    public void showNormalMode() {
        decryptButton.setVisibility(View.GONE);
        boostButton.setVisibility(View.VISIBLE);
        encryptionButton.getDrawable().setColorFilter(normalFilter);
    }

    public void toggleEncryptMode() {
        // Reads the shared AppSettings flag, so the toggle follows that flag rather than any state
        // held in this view.
        if (AppSettings.getInstance().getEncryptionOn()) {
            AppSettings.getInstance().setEncryptionOn(false);
            showNormalMode();
            showToast(R.string.encrypt_mode_off_toast, Toast.LENGTH_LONG);
        } else {
            // encryptText is cleared before turning on, so a later send has nothing to send until
            // new text arrives. The listener is called before the flag is set, so it still reads
            // encryption as off.
            encryptText = "";
            if(translateListener != null) {
                translateListener.onEncryptModeEnabled();
            }
            AppSettings.getInstance().setEncryptionOn(true);
            showDecryptMode();
            showToast(R.string.encrypt_mode_on_toast, Toast.LENGTH_LONG);
        }
    }

    public void addExpandListener(ExpandListener listener) {
        expandListeners.add(listener);
    }

    public void setNotificationCircleVisible(boolean visible) {
        // INVISIBLE keeps the marker's layout space, so the menu button does not move.
        notificationMarker.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTypeface(Typeface tf) {
        typeHereView.setTypeface(tf);
        translateSendButton.setTypeface(tf);
        encryptionSendButton.setTypeface(tf);
        encTypeHereView.setTypeface(tf);

        // Covers all 18 word views and all info views, including those not currently attached.
        for (TextView word : suggestionWords) {
            word.setTypeface(tf);
        }

        for (TextView value : suggestionViews) {
            value.setTypeface(tf);
        }
    }

    public void showTranslateInput() {
        KeyboardActionListener2 listener = translateListener;
        if (listener != null) {
            listener.onShowTranslateInput();
            // The panel switches only when a listener exists; with none set, this does nothing.
            permanentLayout.setVisibility(View.INVISIBLE);
            translateLayout.setVisibility(View.VISIBLE);
            gifTopBar.setVisibility(View.GONE);
            suggestionsStripLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showTranslateView() {
        KeyboardActionListener2 listener = translateListener;
        // Needs both a listener and isTranslateAvailable(); otherwise nothing changes. Without a
        // network connection, the hint shows the no-internet message instead of the target
        // language label.
        if (listener != null && listener.isTranslateAvailable()) {
            if (!AppUtils.isNetworkConnected(getContext())) {
                typeHereView.setText(getResources().getString(R.string.no_internet_msg));
            } else {
                typeHereView.setText(getResources().getString(R.string.translate_type_to_label, AppSettings.getInstance().getTranslateToLang()));
            }
            translateText = "";
            // The permanent row and suggestion strip are made INVISIBLE, which keeps their layout
            // space, while the other panels are GONE.
            permanentLayout.setVisibility(View.INVISIBLE);
            translateLayout.setVisibility(View.VISIBLE);
            gifTopBar.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
            suggestionsStripLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showEncryptInput() {
        permanentLayout.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
        translateLayout.setVisibility(View.GONE);
        gifTopBar.setVisibility(View.GONE);
        suggestionsStripLayout.setVisibility(View.INVISIBLE);
    }


    public void showSuggestions() {
        // Does not hide the translate or encryption panels.
        permanentLayout.setVisibility(View.VISIBLE);
        suggestionsStripLayout.setVisibility(View.VISIBLE);
        gifTopBar.setVisibility(View.GONE);
    }

    public void showGifSearch() {
        permanentLayout.setVisibility(View.INVISIBLE);
        suggestionsStripLayout.setVisibility(View.INVISIBLE);
        translateLayout.setVisibility(View.GONE);
        gifTopBar.setVisibility(View.VISIBLE);
    }

    public boolean isGifSearchVisible() {
        return gifTopBar.getVisibility() == View.VISIBLE;
    }

    public void hideTranslate() {
        permanentLayout.setVisibility(View.VISIBLE);
        translateLayout.setVisibility(View.GONE);
        suggestionsStripLayout.setVisibility(View.VISIBLE);
    }

    public void hideEncrypt() {
        permanentLayout.setVisibility(View.VISIBLE);
        encryptionLayout.setVisibility(View.GONE);
        suggestionsStripLayout.setVisibility(View.VISIBLE);
        // The listener is told only after the normal layout has been restored.
        if(translateListener != null) {
            translateListener.onEncryptHidden();
        }
    }

    public boolean isTranslateVisible() {
        return translateLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isEncryptVisible() {
        return encryptionLayout.getVisibility() == View.VISIBLE;
    }

    public void refreshTranslateHint() {
        // Only resets the hint when no text has been typed, so typed text is never replaced by the
        // label.
        if (translateText == null || translateText.equals("")) {
            typeHereView.setText(getResources().getString(R.string.translate_type_to_label, AppSettings.getInstance().getTranslateToLang()));
        }
    }

    public void refreshEncryptHint() {
        if (encryptText == null || encryptText.equals("")) {
            encTypeHereView.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }

    /**
     * Null or empty text is stored as it is and brings back the target language hint.
     */
    public void setTextToTranslate(String text) {
        translateText = text;
        if (text != null && !text.equals("")) {
            typeHereView.setText(text);
        } else {
            typeHereView.setText(getResources().getString(R.string.translate_type_to_label, AppSettings.getInstance().getTranslateToLang()));
        }
    }

    public void setTextToEncrypt(String text) {
        // For non-empty text, the raw value is replaced by the result of SigningKeys.shiftChars
        // with 6. That shifted string is both displayed and sent by the encryption send button.
        // Null or empty input is kept as it is and shows the hint.
        encryptText = text;
        if (text != null && !text.equals("")) {
            String textToEncrypt = SigningKeys.shiftChars(text, 6);
            encTypeHereView.setText(textToEncrypt);
            encryptText = textToEncrypt;
        } else {
            encTypeHereView.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }

    // Receives the send actions of the translate and encryption views.
    public interface TranslateListener extends KeyboardActionListener2 {
        void onTranslateSend(String text);

        void onEncryptSend(String text);

        /**
         * Called from toggleEncryptMode when the mode turns on, before the AppSettings flag is
         * set.
         */
        void onEncryptModeEnabled();
    }

    /**
     * Set by setTranslateListener and may stay null. Every handler that uses it checks for null
     * first, except the helper and onClick paths, which use getListener().
     */
    private TranslateListener translateListener;
    private DisplayKeyboardMenuListener displayMenuListener;
    private final View background;

    public void setTranslateListener(TranslateListener listener) {
        this.translateListener = listener;
    }

    public void setDisplayKeyboardMenuListener(DisplayKeyboardMenuListener listener) {
        this.displayMenuListener = listener;
    }

    private class StripSwitcher {
        private final View primaryView;
        private final View secondaryView;
        private final View menuView;

        /**
         * primaryView is the suggestion layout, secondaryView is the inner suggestions strip, and
         * menuView is the menu strip. The constructor immediately shows the suggestion layout.
         */
        public StripSwitcher(final View primaryView, final ViewGroup secondaryView, final View menuView) {
            this.primaryView = primaryView;
            this.secondaryView = secondaryView;
            this.menuView = menuView;
            showSuggestionsStrip();
        }

        public void setAccessibilityImportant(boolean important) {
            // Sets the layout direction of both views. True gives ViewCompat's RTL value (1) and
            // false gives LTR (0). a() passes its RTL request through here.
            ViewCompat.setLayoutDirection(primaryView, important ? 1 : 0);
            ViewCompat.setLayoutDirection(secondaryView, important ? 1 : 0);
        }

        public void showSuggestionsStrip() {
            // While the GIF bar is visible, new suggestions must not reveal the strip underneath
            // it. The null check covers the call from this switcher's constructor, which runs
            // before gifTopBar is found.
            if(gifTopBar != null && gifTopBar.getVisibility() == View.VISIBLE) {
                return;
            }
            primaryView.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.INVISIBLE);
        }

        /**
         * Unlike showSuggestionsStrip, this does not check the GIF bar.
         */
        public void showMenuStrip() {
            primaryView.setVisibility(View.INVISIBLE);
            menuView.setVisibility(View.VISIBLE);
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        // The helper gets the theme first, so suggestion words are styled before the icons below
        // are tinted.
        this.suggestionStripHelper.a(theme);
        // SRC_ATOP paints the icon color over the opaque pixels of each icon. This one filter
        // instance is shared by all the plain icon buttons.
        PorterDuffColorFilter meh = new PorterDuffColorFilter(
                this.theme.sized.iconColor, PorterDuff.Mode.SRC_ATOP);
        if (translateButton.getDrawable() != null) {
            translateButton.getDrawable().setColorFilter(meh);
        }
        if (decryptButton.getDrawable() != null) {
            decryptButton.getDrawable().setColorFilter(meh);
        }
        if (menuButton.getDrawable() != null) {
            menuButton.getDrawable().setColorFilter(meh);
        }
        if (translateBackButton.getDrawable() != null) {
            translateBackButton.getDrawable().setColorFilter(meh);
        }
        if (translateSettingsButton.getDrawable() != null) {
            translateSettingsButton.getDrawable().setColorFilter(meh);
        }
        if (encryptionBackButton.getDrawable() != null) {
            encryptionBackButton.getDrawable().setColorFilter(meh);
        }
        if (boostButton.getDrawable() != null) {
            boostButton.getDrawable().setColorFilter(meh);
        }
        // These two filters are stored for showNormalMode and showDecryptMode. The encryption icon
        // is tinted from the current AppSettings flag, so re-theming keeps the accent color while
        // encryption is on.
        normalFilter = new PorterDuffColorFilter(
                this.theme.sized.iconColor, PorterDuff.Mode.SRC_ATOP);
        encryptFilter = new PorterDuffColorFilter(
                this.theme.colorPalette.accentColor, PorterDuff.Mode.SRC_ATOP);
        if (encryptionButton.getDrawable() != null) {
            if (AppSettings.getInstance().getEncryptionOn()) {
                encryptionButton.getDrawable().setColorFilter(encryptFilter);
            } else {
                encryptionButton.getDrawable().setColorFilter(normalFilter);
            }
        }
        typeHereView.setTextColor(this.theme.sized.textColor);
        translateSendButton.setTextColor(this.theme.sized.iconColor);
        encTypeHereView.setTextColor(this.theme.sized.textColor);
        encryptionSendButton.setTextColor(this.theme.sized.iconColor);
        ((TextView)gifTopBar.findViewById(R.id.gif_search_field)).setTextColor(this.theme.sized.textColor);
        ((TextView)gifTopBar.findViewById(R.id.gif_search_field)).setHintTextColor(this.theme.sized.textColor);
        ((ImageView)gifTopBar.findViewById(R.id.gif_back_button)).getDrawable().setColorFilter(meh);
        ((ImageView)gifTopBar.findViewById(R.id.gif_search_button)).getDrawable().setColorFilter(meh);
        ((ProgressWheel)gifTopBar.findViewById(R.id.gif_progress_wheel)).setBarColor(this.theme.sized.iconColor);
        // The same theme background is set on all five panels so they look the same when swapped.
        CompatUtils.setBackground(translateLayout.findViewById(R.id.background), this.theme.sized.background);
        CompatUtils.setBackground(suggestionsStripLayout.findViewById(R.id.suggestions_background), this.theme.sized.background);
        CompatUtils.setBackground(menuStrip, this.theme.sized.background);
        CompatUtils.setBackground(encryptionLayout.findViewById(R.id.background), this.theme.sized.background);
        CompatUtils.setBackground(gifTopBar, this.theme.sized.background);
        // Requests a redraw so the new colors show right away.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void a(SuggestedWords suggestedWords, boolean isRtlDirectionRequested) {
        // The reset comes first, so views left from the previous list are detached before the
        // helper adds views again.
        resetSuggestions();
        stripSwitcher.setAccessibilityImportant(isRtlDirectionRequested);
        this.suggestedWords = suggestedWords;
        suggestionCount = this.suggestionStripHelper.a(getContext(), this.suggestedWords, suggestionsStrip, this);
        // A non-null list with a positive c() shows the suggestion layout. A null list or one with
        // a c() of zero shows the menu strip instead; for example, an empty result after deleting
        // a word switches to the menu.
        if (this.suggestedWords != null && this.suggestedWords.c() > 0) {
            stripSwitcher.showSuggestionsStrip();
        } else {
            stripSwitcher.showMenuStrip();
        }
    }

    public boolean isRestoreNeeded() {
        return false;
    }

    public void resetSuggestions() {
        // Removing all children of the strip and then detaching each info view from whatever
        // parent holds it lets the helper add them again. Android throws IllegalStateException
        // when a view that already has a parent is added.
        suggestionsStrip.removeAllViews();
        removeSuggestionViews();
        // This is still blocked while the GIF bar is visible.
        stripSwitcher.showSuggestionsStrip();
    }

    private void removeSuggestionViews() {

        for (View v : suggestionViews) {
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        final Object tag = view.getTag();
        // Only views tagged with an Integer index are handled; dividers and other untagged views
        // are ignored. An index must also be below suggestedWords.c(): with a c() of 3, tag 2 is
        // passed on and tag 3 is dropped.
        if (!(tag instanceof Integer)) {
            return;
        }
        final int index = (int) tag;
        if (index >= suggestedWords.c()) {
            return;
        }
        final SuggestedWords.SuggestedWordInfo suggestedWordInfo = suggestedWords.c(index);
        // The chosen suggestion goes to the listener from the base class, not to
        // translateListener.
        getListener().a(suggestedWordInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only a first change from zero width to a positive width, such as from 0 to 720, reaches
        // the check.
        if (oldw <= 0 && w > 0) {
            isRestoreNeeded();
        }
    }

    private void showToast(int messageResId, int duration) {
        // An earlier toast is cancelled only while its view is still shown, so quick toggles
        // replace the message instead of stacking toasts.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), messageResId, duration);
        toast.show();
    }

    /**
     * Implemented by callers that need to react before the translate panel opens.
     */
    public interface ExpandListener {
        void onExpand();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Don't populate accessibility event with suggested words.
        return true;
    }
}
