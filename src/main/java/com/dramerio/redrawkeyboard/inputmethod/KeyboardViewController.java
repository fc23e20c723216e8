/*
 * Builds and drives the keyboard's input view. a(boolean) inflates a RedrawInputView and wires it
 * up, and the other methods switch which layer shows: the keyboard, the numbers row, or the emoji,
 * menu, translate, decrypt and GIF-result panels. KeyboardModeController reports mode changes
 * through the ModeListener callbacks. These reveal a panel with a circular animation, or show it
 * instantly when KeyboardModeController.pendingSkip is set, and then notify the registered
 * ChangeListeners. Session start and end restore or tear down panels using the static flags
 * currentPage, menuPending, stickerMode and stickerModeActive, which are shared by every instance.
 * Preference changes re-apply the theme or font sizes, and updateAdLayout fills the native ad
 * container when a chain of settings and orientation checks passes.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.y;
import com.android.inputmethod.keyboard.internal.z;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.r;
import com.crashlytics.android.Crashlytics;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.internal.advertising.nativeads.TMENativeHelper;

import java.util.Iterator;

public class KeyboardViewController extends com.android.inputmethod.keyboard.d implements AppSettings.SettingsListener, RedrawInputMethodService.SessionListener, KeyboardModeController.ModeListener {
    private static final String TAG = "e";

    /**
     * The page the menu view is switched to in setupListeners each time the view is inflated. d()
     * sets it to SETTINGS before returning to base mode.
     */
    public static NewRedrawMenuKeyboardView.Page currentPage;
    /**
     * Read only in onSessionStart, where a true value makes the menu view visible again as soon as
     * a session starts.
     */
    public static boolean menuPending = false;
    /**
     * When true at session start, the emoji panel is reopened through y() on the last sticker
     * subcategory. While it is set, y() shows the emoji view directly with no reveal animation.
     */
    public static boolean stickerMode = false;
    /**
     * Set once the sticker restore has run. At the next session start it clears both flags, so the
     * sticker panel comes back for exactly one following session: false then restore and set true,
     * true then clear and skip.
     */
    public static boolean stickerModeActive = false;
    private final RedrawInputMethodService inputMethodService;
    /**
     * Built once in the constructor and handed to the emoji view every time y() shows it.
     */
    public final KeyboardIconsSet keyboardLayout;
    /**
     * Loaded in a(EditorInfo, ...) after the keyboard loads, then queried by y() for the
     * "keylabel_to_alpha" entry passed to the emoji view.
     */
    private final z keyboardLoader = new z();
    /**
     * Null until a(boolean) runs, and replaced by a fresh inflation on each call. Many methods
     * below dereference it without checking.
     */
    private RedrawInputView inputView;
    private final KeyboardModeController keyboardHelper;
    /**
     * True while hideWithAnimation's reveal is running. Any further hide request is dropped until
     * onAnimationEnd clears it, so a second panel asked to hide in that window stays visible.
     */
    private boolean animating;
    /**
     * Captured in a() and restored by y() and onShiftLock when pendingSkip shows the emoji or menu
     * panel without animation.
     */
    private int lastEmojiCategory;
    private int lastMenuPage;
    /**
     * Receives onKeyboardChanged after a panel is revealed by a lock callback or by
     * showEncryptionDecrypted.
     */
    private io.a.a.a.a.c<ChangeListener> listeners = new io.a.a.a.a.a_2<>();
    /**
     * Bound to the translate back button inside the suggestion strip. It takes the strip out of
     * translate mode, back to suggestions, then returns the mode controller to base mode.
     */
    private View.OnClickListener suggestionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getSuggestionStripView2().hideTranslate();
            getSuggestionStripView2().showSuggestions();
            keyboardHelper.enterBaseMode();
        }
    };

    /**
     * Bound to the back button of the translate-languages panel. The panel's own listener closes
     * it, and the suggestion strip is left untouched.
     */
    private View.OnClickListener translateBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getTranslateLanguagesView().getListener().onCloseGoogleView();
            keyboardHelper.enterBaseMode();
        }
    };

    private View.OnClickListener emojiBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getSuggestionStripView2().hideTranslate();
            getSuggestionStripView2().showSuggestions();
            keyboardHelper.enterBaseMode();
        }
    };

    /**
     * Bound to the decrypt close button. The strip is reset to suggestions first, then the
     * encryption-decrypted view's listener closes it, then base mode is entered.
     */
    private View.OnClickListener decryptCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getSuggestionStripView2().hideTranslate();
            getSuggestionStripView2().showSuggestions();
            getEncryptionDecryptedView().getListener().onCloseGoogleView();
            keyboardHelper.enterBaseMode();
        }
    };


    /**
     * s(), t() and u() give the superclass the main keyboard, suggestion strip and emoji strip
     * views. Each returns null before a(boolean) has inflated the input view.
     */
    @Override
    public MainKeyboardView s() {
        return getKeyboardView();
    }

    @Override
    public SuggestionStripView t() {
        return getSuggestionStripView2();
    }

    @Override
    public SuggestionStripView u() {
        return getEmojiSuggestionStripView();
    }

    @Override
    protected com.android.inputmethod.keyboard.c w() {
        return null;
    }

    /**
     * Hands the superclass the same KeyboardModeController that this class drives through
     * enterBaseMode and the other mode calls.
     */
    @Override
    protected y x() {
        return getKeyboardHelper();
    }

    @Override
    protected boolean v() {
        return false;
    }

    /**
     * Callback for components that need to react when a panel covers the keyboard. It runs after
     * onShiftLock, onSymbolsLock, onEmojiLock and showEncryptionDecrypted.
     */
    public interface ChangeListener {
        public void onKeyboardChanged();
    }


    /**
     * Registers for preference changes and session start/end before any view exists. That is why
     * onPreferenceChanged, onSessionStart and onSessionEnd check the input view for null.
     */
    public KeyboardViewController(RedrawInputMethodService inputMethodService) {
        super(inputMethodService);
        this.inputMethodService = inputMethodService;
        keyboardHelper = new KeyboardModeController(this);
        keyboardLayout = createKeyboardLayout();
        AppSettings.getInstance().addListener(this);
        RedrawInputMethodService.addSessionListener(this);
    }

    public void addChangeListener(ChangeListener changeListener) {
        listeners.a(changeListener);
    }

    /**
     * Matches by identity (==), not equals, and stops at the first match, so one call removes at
     * most one entry.
     */
    public void removeChangeListener(ChangeListener changeListener) {
        Iterator<ChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ChangeListener listener = iterator.next();
            if (listener == changeListener) {
                iterator.remove();
                break;
            }
        }
    }

    private void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onKeyboardChanged();
        }
    }

    /**
     * Inflation must come first, because every later step looks up children of the new view;
     * bindBackButtons, for example, finds its buttons by id inside it. The returned view becomes
     * the service's input view.
     */
    @Override
    public View a(boolean isHardwareAccelerated) {
        inputView = RedrawInputView.inflate2(q(), null);
        setHardwareAcceleration(isHardwareAccelerated);
        setupListeners();
        applyTheme();
        bindBackButtons();
        return inputView;
    }

    public RedrawInputView getInputView() {
        return inputView;
    }

    /**
     * These getters return null before inflation instead of throwing, which the null-checking
     * session and preference handlers rely on.
     */
    public RedrawKeyboardView getKeyboardView() {
        return inputView != null ? inputView.getKeyboardView() : null;
    }

    public RedrawSuggestionStripView getSuggestionStripView2() {
        return inputView != null ? inputView.getSuggestionStripView() : null;
    }

    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return inputView != null ? inputView.getEmojiSuggestionStripView() : null;
    }


    public KeyboardView getNumbersView2() {
        return inputView != null ? inputView.getNumbersView() : null;
    }

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return inputView != null ? inputView.getTranslateLanguagesView() : null;
    }

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView() {
        return inputView != null ? inputView.getEncryptionDecryptedView() : null;
    }

    /**
     * True only when the strip exists and is in translate mode; a strip that is merely shown
     * counts as false.
     */
    public boolean isSuggestionStripVisible() {
        return inputView != null && inputView.getSuggestionStripView() != null && inputView.getSuggestionStripView().isTranslateVisible();
    }

    public boolean isEmojiSuggestionVisible() {
        View emojiSuggestionStripView = getEmojiSuggestionStripView();
        return emojiSuggestionStripView != null && emojiSuggestionStripView.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike the getters above, this method and the three that follow call getInputView() without
     * a null check, so they need a(boolean) to have run.
     */
    public boolean isGiphyResultsVisible() {
        View giphyResultsRootView = getInputView().getGiphyResultsRootView();
        return (giphyResultsRootView != null && giphyResultsRootView.getVisibility() == View.VISIBLE);
    }

    public boolean isNumbersVisible() {
        View view = getInputView().getNumbersView();
        int visibility = view.getVisibility();
        return (view != null && visibility == View.VISIBLE);
    }

    public boolean isArrowsVisible() {
        View view = getInputView().getArrowsView();
        int visibility = view.getVisibility();
        return (view != null && visibility == View.VISIBLE);
    }

    /**
     * True when the suggestion strip is showing its encrypt input.
     */
    public boolean isSuggestionStripActive() {
        RedrawSuggestionStripView redrawSuggestionStripView = getInputView().getSuggestionStripView();
        return (redrawSuggestionStripView != null && redrawSuggestionStripView.isEncryptVisible());
    }

    /**
     * Two independent steps: the GDPR request button is shown until data libraries are
     * initialised, and then a native ad may load. Any throwable anywhere in the method is logged
     * to Crashlytics and not rethrown, so callers never see a failure here.
     */
    public void updateAdLayout() {
        try {
            // GDPR request button
            if (inputView != null) {
                ViewGroup gdprViewGroup = inputView.findViewById(R.id.gdpr_root_view);
                // Visibility of the GDPR view is the inverse of getDataLibsInit(): VISIBLE before
                // initialisation, GONE after.
                if (!AppSettings.getInstance().getDataLibsInit()) {
                    if (gdprViewGroup != null) {
                        gdprViewGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (gdprViewGroup != null) {
                        gdprViewGroup.setVisibility(View.GONE);
                    }
                }
            }

            // Native Ad Code
            if (!AppSettings.getInstance().getDataLibsInit()) {
                return;
            }
            if (inputView == null || inputView.getAdLayout() == null) {
                return;
            }
            if (q() == null) {
                return;
            }
            if (q().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            // The foreground check applies only when the application context is a
            // RedrawApplication. While the app's own UI is in the foreground, no ad loads and the
            // repeat counter is not incremented.
            if (q().getApplicationContext() instanceof RedrawApplication) {
                RedrawApplication redrawApplication = (RedrawApplication) q().getApplicationContext();
                if (redrawApplication.inForeground) {
                    return;
                }
            }

            // The container is emptied before each load, so a new ad replaces the previous one and
            // never stacks on top of it.
            if (AppSettings.getInstance().shouldShowNativeAd()) {
                inputView.getAdLayout().removeAllViews();
                new TMENativeHelper(MainActivity.class.getName(), q(), TmeLib.sAdvertisingEventsListener)
                        .setLocation("WpList")
                        .setContainer(inputView.getAdLayout())
                        .setAdMobContentLayout(R.layout.native_admob_content_keyboard)
                        .setAdMobInstallLayout(R.layout.native_admob_install_keyboard)
                        .setFacebookLayout(R.layout.native_facebook_keyboard)
                        .setCallback(new TmeNativeCallback() {
                            @Override
                            public void onReady() {
                                View viewById = inputView.getAdLayout().findViewById(R.id.iv_close);
                                if ("sample".equals("sample")) {
                                    if (viewById != null) {
                                        viewById.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (viewById != null && viewById.getVisibility() == View.VISIBLE) {
                                        viewById.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                inputView.getAdLayout().removeAllViews();
                                                AppSettings.getInstance().dismissNativeAd();
                                            }
                                        });
                                    }
                                }

                                // Recorded only from onReady, so a load that fails or never
                                // completes is not counted as shown.
                                AppSettings.getInstance().recordNativeAdShown();
                            }

                            @Override
                            public void onError() {
                                super.onError();
                            }
                        }).load();
            }

            // Runs whenever every early return above was passed, even when shouldShowNativeAd()
            // returned false and nothing was loaded.
            AppSettings.getInstance().incrementNativeAdRepeat();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    public void clearAdLayout() {
        if (inputView == null || inputView.getAdLayout() == null) {
            return;
        }
        inputView.getAdLayout().removeAllViews();
    }

    /**
     * Called per editor start. It gives the main keyboard and the numbers view the same layout
     * parameters and text sizes, sizes the input view, shows or hides the numbers row, and finally
     * loads the keyboard. The two views are configured from separately built but identical
     * KeyboardLayoutParams.
     */
    @Override
    public void a(EditorInfo editorInfo, com.android.inputmethod.latin.d.b settings, int defWidth, int defHeight) {
        getKeyboardView().setKeyboardLayoutParams(new KeyboardLayoutParams
                .Builder()
                .setEditorInfo(editorInfo)
                .setKeyboard(r())
                .setShortcutEnabled(settings.k)
                .setSuggestionsEnabled(inputMethodService.hasSuggestions())
                .setVoiceEnabled(settings.z_2)
                .build());

        ((RedrawNumbersView) getNumbersView2()).setKeyboardLayoutParams(new KeyboardLayoutParams
                .Builder()
                .setEditorInfo(editorInfo)
                .setKeyboard(r())
                .setShortcutEnabled(settings.k)
                .setSuggestionsEnabled(inputMethodService.hasSuggestions())
                .setVoiceEnabled(settings.z_2)
                .build());

        Resources resources = q().getResources();
        // The keyboard height comes from AppSettings' default height, not from defHeight, which is
        // used only for loadKeyboard below.
        inputView.layoutKeyboardSize(r.a(resources), AppSettings.getInstance().getDefaultKeyboardHeight());
        // The numbers row needs both a text keyboard and the numbers-row setting. For example, a
        // symbols layout with the setting on still hides it.
        if (getKeyboardView().isTextKeyboard() && AppSettings.getInstance().getNumbersRow()) {
            showNumbers();
        } else {
            hideNumbers();
        }

        // With arrows on, this second layout pass uses the setting alone. For a non-text keyboard
        // with the numbers-row setting on, hideNumbers' updateLayout(false) is followed here by
        // updateLayout(true).
        if(AppSettings.getInstance().getArrows()){
            inputView.updateLayout(AppSettings.getInstance().getNumbersRow());
        }

        getKeyboardView().setKeyboardTextSizes(new KeyboardTextSizes(AppSettings.getInstance().getCharKeyFontSize(),
                AppSettings.getInstance().getLabelKeyFontSize(),
                AppSettings.getInstance().getCharKeyHintFontSize(),
                AppSettings.getInstance().getPreviewFontSize()));

        ((RedrawNumbersView) getNumbersView2()).setKeyboardTextSizes(new KeyboardTextSizes(AppSettings.getInstance().getCharKeyFontSize(),
                AppSettings.getInstance().getLabelKeyFontSize(),
                AppSettings.getInstance().getCharKeyHintFontSize(),
                AppSettings.getInstance().getPreviewFontSize()));


        // If loadKeyboard throws, keyboardLoader is not loaded either. The failure is only logged,
        // with its cause, under TAG.
        try {
            keyboardHelper.loadKeyboard(defWidth, defHeight);
            keyboardLoader.a(a.f(), q());
        } catch (com.android.inputmethod.keyboard.c.c_2 exception) {
            Log.w(TAG, "loading keyboard failed: " + exception.a, exception.getCause());
        }
    }

    /**
     * Runs the superclass step first, then saves the emoji category and menu page so that an
     * instant reopen with pendingSkip lands where the user left off. It needs a(boolean) to have
     * run.
     */
    @Override
    public void a() {
        super.a();
        lastEmojiCategory = inputView.getEmojiView().getLastCategoryState();
        lastMenuPage = inputView.getMenuView().getmCurrentPagerPosition();
    }

    /**
     * Shows the emoji panel. GIF results are hidden first. The panel then appears in one of three
     * ways: directly in sticker mode; directly with the saved category when pendingSkip is set;
     * otherwise through a reveal centred at the bottom middle (width/2, height). For a 1080×600
     * panel, that centre is (540, 600).
     */
    @Override
    public void y() {
        inputView.getGiphyResultsRootView().setVisibility(View.GONE);

        if(stickerMode) {
            inputView.getEmojiView().setVisibility(View.VISIBLE);
        }
        else if (KeyboardModeController.pendingSkip) {
            inputView.getEmojiView().setVisibility(View.VISIBLE);
            inputView.getEmojiView().setLastCategoryState(lastEmojiCategory);
        } else {
            showWithAnimation(inputView.getEmojiView(), inputView.getEmojiView().getWidth() / 2, inputView.getEmojiView().getHeight());
        }
        // Runs on every show, in every branch, so the emoji view always gets the current key
        // visual attributes and the shared icon set.
        inputView.getEmojiView().a(keyboardLoader.a("keylabel_to_alpha"),
                inputView.getKeyboardView().getKeyVisualAttribute(),
                keyboardLayout);
    }

    /**
     * Applies a new keyboard element. Settings are read as one snapshot, panels are reset, then
     * the element id and languages go to the main keyboard. The numbers view receives the same
     * values only when the row is shown.
     */
    @Override
    protected void a(int keyboardElementId) {
        com.android.inputmethod.latin.d.b settings = com.android.inputmethod.latin.d.a_2.a().b();
        resetViewState(settings);
        getKeyboardView().setKeyboardElementId(keyboardElementId);
        getKeyboardView().setLanguages(settings.j, settings.E);
        if (getKeyboardView().isTextKeyboard() && AppSettings.getInstance().getNumbersRow()) {
            showNumbers();
            ((RedrawNumbersView) getNumbersView2()).setKeyboardElementId(keyboardElementId);
            ((RedrawNumbersView) getNumbersView2()).setLanguages(settings.j, settings.E);
        } else {
            hideNumbers();
        }
    }

    protected KeyboardModeController getKeyboardHelper() {
        return keyboardHelper;
    }

    @Override
    public void onPreferenceChanged(int prefResId) {
        if (prefResId == R.string.pref_key_current_theme) {
            applyTheme();
        } else if (prefResId == R.string.pref_key_font_size && getKeyboardView() != null) {
            // Only the main keyboard gets the new sizes here. The numbers view keeps its old sizes
            // until the next a(EditorInfo, ...) call, and any other preference key is ignored.
            getKeyboardView().setKeyboardTextSizes(new KeyboardTextSizes(AppSettings.getInstance().getCharKeyFontSize(),
                    AppSettings.getInstance().getLabelKeyFontSize(),
                    AppSettings.getInstance().getCharKeyHintFontSize(),
                    AppSettings.getInstance().getPreviewFontSize()));
        }
    }

    private void applyTheme() {
        if (inputView != null) {
            inputView.setKeyboardTheme(ThemeManager.getInstance().getThemeResources());
        }
    }

    /**
     * Expects the keyboard, emoji and numbers views to exist in the inflated layout.
     */
    private void setHardwareAcceleration(boolean enabled) {
        if (inputView != null) {
            inputView.getKeyboardView().setHardwareAcceleratedDrawingEnabled(enabled);
            inputView.getEmojiView().setHardwareAcceleratedDrawingEnabled(enabled);
            inputView.getNumbersView().setHardwareAcceleratedDrawingEnabled(enabled);
        }
    }

    /**
     * The menu is switched to currentPage, then the service is attached as listener to the
     * keyboard views.
     */
    private void setupListeners() {
        if (inputView != null) {
            inputView.getMenuView().selectPage(currentPage);
            inputView.setKeyboardViewsListeners(inputMethodService);
        }
    }

    /**
     * The mode entered does not follow the method name. showSymbolKeyboard enters alpha mode,
     * showShiftKeyboard enters emoji mode and showMoreSymbols enters shift mode. All except
     * showShiftKeyboard hide GIF results first.
     */
    public void showSymbolsMode() {
        inputView.getGiphyResultsRootView().setVisibility(View.GONE);
        getKeyboardHelper().enterSymbolsMode();
    }

    public void showSymbolKeyboard() {
        inputView.getGiphyResultsRootView().setVisibility(View.GONE);
        getKeyboardHelper().enterAlphaMode();
    }

    public void showShiftKeyboard() {
        getKeyboardHelper().enterEmojiMode();
    }

    /**
     * Switches the suggestion strip to its encrypt input.
     */
    public void resetSuggestionStrip() {
        inputView.getSuggestionStripView().showEncryptInput();
    }

    public void onEncryptionRequested() {
        showEncryptionDecrypted();
    }

    public void showMoreSymbols() {
        inputView.getGiphyResultsRootView().setVisibility(View.GONE);
        getKeyboardHelper().enterShiftMode();
    }

    /**
     * Visibility is changed first, then the input view's layout is updated with the same state, so
     * the two stay in step.
     */
    public void showNumbers() {
        getNumbersView2().setVisibility(View.VISIBLE);
        inputView.updateLayout(true);
    }

    public void hideNumbers() {
        getNumbersView2().setVisibility(View.GONE);
        inputView.updateLayout(false);
    }

    /**
     * Alpha lock changes no view.
     */
    @Override
    public void onAlphaLock() {

    }

    /**
     * Shift lock opens the menu panel, revealed from the top-left corner (0, 0). With pendingSkip
     * it appears instantly on the page saved in a().
     */
    @Override
    public void onShiftLock() {
        if (inputView != null) {
            inputView.getGiphyResultsRootView().setVisibility(View.GONE);
            if (KeyboardModeController.pendingSkip) {
                inputView.getMenuView().setVisibility(View.VISIBLE);
                inputView.getMenuView().setLastCategoryState(lastMenuPage);
            } else {
                showWithAnimation(inputView.getMenuView(), 0, 0);
            }
            notifyListeners();
        }
    }

    /**
     * Symbols lock opens the translate-languages panel, with the same instant or animated choice
     * as the menu.
     */
    @Override
    public void onSymbolsLock() {
        if (inputView != null) {
            inputView.getGiphyResultsRootView().setVisibility(View.GONE);
            if (KeyboardModeController.pendingSkip) {
                inputView.getTranslateLanguagesView().setVisibility(View.VISIBLE);
            } else {
                showWithAnimation(inputView.getTranslateLanguagesView(), 0, 0);
            }
            notifyListeners();
        }
    }

    /**
     * Emoji lock opens no panel. It resizes the keyboard to the service's current width and height
     * and switches the suggestion strip to GIF search. Results stay hidden until a search fills
     * them.
     */
    @Override
    public void onEmojiLock() {
        if (inputView != null) {
            final int width = inputMethodService.getKeyboardWidth();
            final int height = inputMethodService.getKeyboardHeight();
            getKeyboardHelper().updateKeyboardSize(width, height);
            inputView.getSuggestionStripView().showGifSearch();
            inputView.getGiphyResultsRootView().setVisibility(View.GONE);
            notifyListeners();

        }
    }

    /**
     * Hides the panel covering the keyboard, or every panel and strip mode when none covers it.
     */
    public void closePanel() {
        // Reads a fresh settings snapshot, so the emoji suggestion strip follows the current
        // emoji-prediction setting.
        resetViewState(com.android.inputmethod.latin.d.a_2.a().b());
    }

    /**
     * Back from a panel or the GIF search to the keyboard in its base mode.
     */
    public void onOpenSettings() {
        closePanel();
        keyboardHelper.enterBaseMode();
    }

    public void showEncryptionDecrypted() {
        if (inputView != null) {
            inputView.getGiphyResultsRootView().setVisibility(View.GONE);
            if (KeyboardModeController.pendingSkip) {
                inputView.getEncryptionDecryptedView().setVisibility(View.VISIBLE);
            } else {
                showWithAnimation(inputView.getEncryptionDecryptedView(), 0, 0);
            }
            notifyListeners();
        }
    }

    /**
     * Checks in a fixed priority: emoji, menu, translate, then GIF results. If both emoji and menu
     * are visible, emoji is returned. The encryption-decrypted view is not checked, so when it is
     * the only panel showing, the keyboard view is returned.
     */
    public View getCurrentVisibleView() {
        if (inputView.getEmojiView().getVisibility() == View.VISIBLE) {
            return inputView.getEmojiView();
        } else if (inputView.getMenuView().getVisibility() == View.VISIBLE) {
            return inputView.getMenuView();
        } else if (inputView.getTranslateLanguagesView().getVisibility() == View.VISIBLE) {
            return inputView.getTranslateLanguagesView();
        } else if (inputView.getGiphyResultsRootView().getVisibility() == View.VISIBLE) {
            return inputView.getGiphyResultsRootView();
        }
        return inputView.getKeyboardView();
    }

    /**
     * Shared reset for panel changes. The keyboard is made visible and the emoji view is reset.
     * After that, either the one covering panel is hidden with animation, or, when none covers the
     * keyboard, every panel and strip mode is cleared instantly.
     */
    private void resetViewState(com.android.inputmethod.latin.d.b settings) {
        // Hiding GIF results first means getCurrentVisibleView below can only report the emoji,
        // menu or translate panel.
        inputView.getGiphyResultsRootView().setVisibility(View.GONE);
        getKeyboardView().setVisibility(View.VISIBLE);
        inputView.getEmojiView().b();
        View emojiSuggestionStrip = getEmojiSuggestionStripView();
        if (emojiSuggestionStrip != null) {
            // The emoji strip follows the emoji-prediction setting on every reset, independent of
            // which panel was open.
            emojiSuggestionStrip.setVisibility(AppSettings.getInstance().getEmojiPrediction() ? View.VISIBLE : View.GONE);
        }

        // Only the top panel is animated away. If a hide animation is already running,
        // hideWithAnimation drops this request and the panel stays.
        if (getCurrentVisibleView() != inputView.getKeyboardView()) {
            hideWithAnimation(getCurrentVisibleView(), 0, 0);
            getSuggestionStripView2().setVisibility(View.VISIBLE);

        } else {
            // No panel covers the keyboard. Every panel is made INVISIBLE, not GONE, which keeps
            // its size for the next reveal, and translate and encrypt modes are cleared from the
            // strip.
            inputView.getEmojiView().setVisibility(View.INVISIBLE);
            inputView.getMenuView().setVisibility(View.INVISIBLE);
            getSuggestionStripView2().setVisibility(View.VISIBLE);
            if (getSuggestionStripView2().isTranslateVisible()) {
                getSuggestionStripView2().hideTranslate();
            }
            if (getSuggestionStripView2().isEncryptVisible()) {
                getSuggestionStripView2().hideEncrypt();
            }
            inputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);
            inputView.getEncryptionDecryptedView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing for a view that is already visible, so repeated requests do not replay the 270
     * ms reveal. Visibility is set before the animation starts.
     */
    private void showWithAnimation(View view, int centerX, int centerY) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            UiUtils.circularReveal(view, null, true, centerX, centerY, 270L);
        }
    }

    private void hideWithAnimation(final View view, int centerX, int centerY) {
        // A GONE view still animates; only INVISIBLE counts as already hidden.
        if (view.getVisibility() == View.INVISIBLE || animating) {
            return;
        }
        animating = true;
        UiUtils.circularReveal(view, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The view becomes INVISIBLE only after the 195 ms animation ends, so until then
                // getCurrentVisibleView still reports it.
                view.setVisibility(View.INVISIBLE);
            }
        }, false, centerX, centerY, 195L);
    }

    /**
     * Builds one keyboard with the default height and the same keyboard object the layout params
     * use. Its q field becomes the icon set shared with the emoji view.
     */
    private KeyboardIconsSet createKeyboardLayout() {
        final com.android.inputmethod.keyboard.c.a_2 kbdBuilder = new com.android.inputmethod.keyboard.c.a_2(
                q(), null);

        kbdBuilder.a(r.a(q().getResources()), AppSettings.getInstance().getDefaultKeyboardHeight());
        kbdBuilder.a(r());
        kbdBuilder.a(true);
        kbdBuilder.b(false);
        kbdBuilder.c(false);

        return kbdBuilder.a().a(0).q;
    }
    

    @Override
    public boolean onSessionStart() {

        // Sticker restore: a set stickerModeActive means the restore already ran, so both flags
        // are cleared before the check below and nothing is reopened. The menu is restored
        // independently whenever menuPending is set.
        if (stickerModeActive) {
            stickerMode = false;
            stickerModeActive = false;
        }

        // Restore view here
        if (menuPending && inputView != null && inputView.getMenuView() != null) {
            inputView.getMenuView().setVisibility(View.VISIBLE);
        }

        if (stickerMode && inputView != null && inputView.getEmojiView() != null) {
            y();
            // Points the emoji view at the last sticker subcategory. With two sticker sets the
            // index is 1; with none it is -1.
            inputView.getEmojiView().setStickerSubcategory(StickerManager.getInstance().getStickers().size() - 1);
            stickerModeActive = true;
        }

        return false;
    }

    /**
     * Puts everything back to the plain keyboard when a session ends: the strip leaves translate,
     * GIF search and encrypt modes, encryption is switched off in AppSettings, and every panel is
     * hidden without animation. It always returns false, as does onSessionStart.
     */
    @Override
    public boolean onSessionEnd() {
        if (getKeyboardView() != null) {
            getKeyboardView().setVisibility(View.VISIBLE);
        }
        if (getSuggestionStripView2() != null) {
            getSuggestionStripView2().setVisibility(View.VISIBLE);
            if (getSuggestionStripView2().isTranslateVisible()) {
                getSuggestionStripView2().hideTranslate();
            }
            if (getSuggestionStripView2().isGifSearchVisible()) {
                getSuggestionStripView2().showSuggestions();
            }
            if (getSuggestionStripView2().isEncryptVisible()) {
                getSuggestionStripView2().hideEncrypt();
            }
            // Encryption is turned off in AppSettings on every session end, not only when the
            // encrypt strip was visible.
            AppSettings.getInstance().setEncryptionOn(false);
            getSuggestionStripView2().showNormalMode();
        }

        if (inputView != null) {
            if (inputView.getEmojiView() != null) {
                inputView.getEmojiView().setVisibility(View.INVISIBLE);
            }
            inputView.getEmojiView().b();
            if (inputView.getMenuView() != null) {
                inputView.getMenuView().setVisibility(View.INVISIBLE);
            }
            if (inputView.getTranslateLanguagesView() != null) {
                inputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);
            }
            inputView.getGiphyResultsRootView().setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Needs the freshly inflated view. Each button is cast to ImageButton and must exist under its
     * id, or the call fails.
     */
    public void bindBackButtons() {
        ImageButton translateLangBackButton = (ImageButton) inputView.getTranslateLanguagesView().findViewById(R.id.translate_lang_back_button);
        ImageButton translateBackButton = (ImageButton) inputView.getSuggestionStripView().findViewById(R.id.translate_back_button);
        ImageButton decryptCloseButton = (ImageButton) inputView.getEncryptionDecryptedView().findViewById(R.id.decrypt_close_button);
        translateLangBackButton.setOnClickListener(translateBackListener);
        translateBackButton.setOnClickListener(suggestionBackListener);
        decryptCloseButton.setOnClickListener(decryptCloseListener);
    }

    /**
     * Sets the static currentPage to SETTINGS before returning to base mode and delegating. The
     * next inflation then opens the menu on its settings page through setupListeners.
     */
    @Override
    public void d() {
        currentPage = NewRedrawMenuKeyboardView.Page.SETTINGS;
        keyboardHelper.enterBaseMode();
        super.d();
    }
}
