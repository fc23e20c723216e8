/*
 * Hosts the keyboard's input window: it finds the keyboard, numbers row, menu, emoji, suggestion,
 * translate, encryption, ad and Giphy child views once inflation finishes, and sizes them from
 * AppSettings values. Layout flows from layoutKeyboardSize or updateLayout into layoutPanels,
 * which either spreads the keyboard over the full width (one-handed mode 3) or narrows it and
 * shows a side strip. That strip's buttons rewrite the saved mode and run the layout again. Four
 * arrow buttons send DPAD key events through the input service given to setKeyboardViewsListeners,
 * repeating while held via a shared handler and key code. A nested adapter shows filtered Giphy
 * thumbnails and forwards taps to a GiphyListener, and a consent overlay may be added after
 * inflation.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.latin.utils.r;
import com.github.efung.searchgiphy.model.GiphyImage;
import com.github.efung.searchgiphy.model.ImagesMetadata;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.inputmethod.GifLoadTask;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Child view fields are null until onFinishInflate runs, so the layout, theme and listener methods
 * below assume this view came from the kbd_input_view layout, for example through inflate2.
 */
public class RedrawInputView extends FrameLayout  {

    private RedrawKeyboardView keyboardView;
    private NewRedrawMenuKeyboardView menuView;
    private EmojiPalettesView emojiView;
    private ViewGroup giphyRootView;
    private RecyclerView giphyRecyclerView;
    /**
     * Set by setGiphyItemClickListener and may stay null; both Giphy click paths check for null
     * before calling it.
     */
    private GiphyListener giphyListener;
    private ViewGroup adContainer;
    private RedrawEncryptionDecryptedView encryptionView;

    // Arrows
    private LinearLayout arrowsLayout;
    private AppCompatImageView leftArrow;
    private AppCompatImageView rightArrow;
    private AppCompatImageView upArrow;
    private AppCompatImageView downArrow;

    /**
     * Key code of the arrow touched most recently. Each arrow's touch listener writes it before
     * calling handleArrowTouch, and repeatRunnable reads it each time it fires, so only the last
     * touched arrow repeats.
     */
    private int keyCode;
    /**
     * Non-null exactly while an arrow is held: ACTION_DOWN creates it and ACTION_UP or
     * ACTION_CANCEL clears it, which also stops repeatRunnable from posting itself again.
     */
    private Handler repeatHandler;

    private LinearLayout expandedLeftLayout;
    private AppCompatImageView expandLeftButton;
    private AppCompatImageView expandLeftArrow;
    private LinearLayout expandedRightLayout;
    private ImageView expandRightButton;
    private ImageView expandRightArrow;

    private RedrawKeyboardContainer keyboardContainer;
    private RedrawNumbersView numbersView;

    private TranslateLanguagesKeyboardView translateLanguagesView;
    private RedrawSuggestionStripView suggestionStripView;

    private KeyboardThemeResources keyboardTheme;

    /**
     * Stored by setKeyboardViewsListeners. The arrow click handlers and repeatRunnable dereference
     * it, so arrows must not be tapped before that call.
     */
    private RedrawInputMethodService inputService;

    public RedrawInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes attachToRoot false, so root only supplies layout params and the caller must add the
     * returned view itself. The cast holds only while kbd_input_view has this class as its root.
     */
    public static RedrawInputView inflate2(Context context, ViewGroup root) {
        return (RedrawInputView) LayoutInflater.from(context).inflate(R.layout.kbd_input_view, root, false);
    }

    /**
     * Gives the numbers row a quarter of the keyboard height, so 800 px tall keys make a 200 px
     * numbers row. It then recomputes the menu and side panels for whether that row is visible
     * now.
     */
    public void layoutKeyboardSize(int width, int height) {
        keyboardView.getLayoutParams().width = width;
        keyboardView.getLayoutParams().height = height;
        keyboardView.requestLayout();

        numbersView.getLayoutParams().width = width;
        numbersView.getLayoutParams().height = height / 4;
        numbersView.requestLayout();

        updateLayout(numbersView.getVisibility() == View.VISIBLE);
    }

    /**
     * The menu height is the container's top padding plus the saved default keyboard height, plus
     * a quarter of that height when the numbers row shows. With 40 px padding and an 800 px
     * keyboard that is 840, or 1040 with numbers.
     */
    public void updateLayout(boolean showingNumbers) {
        int screenWidth = r.a(getResources());
        int veryTopHeight = AppSettings.getInstance().getDefaultKeyboardHeight();
        int menuHeight = getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding) + veryTopHeight;
        if(showingNumbers) {
            menuHeight += (veryTopHeight / 4);
        }

        // The arrows row visibility is set here, and resizeMenuView reads the same setting to add
        // the row's height, so both follow one flag.
        if (AppSettings.getInstance().getArrows()) {
            arrowsLayout.setVisibility(VISIBLE);
        } else {
            arrowsLayout.setVisibility(GONE);
        }

        // menuHeight arrives in layoutPanels' third parameter, named veryTopHeight there, and
        // becomes the keyboard container's height.
        layoutPanels(screenWidth, veryTopHeight, menuHeight);

        // Runs after layoutPanels because the full-width branch there does not size the menu or
        // emoji views.
        resizeMenuView(screenWidth, menuHeight);
    }

    public void layoutPanels(int width, int height, int veryTopHeight) {
        // Mode 3 means the full-width keyboard; any other saved mode narrows the keyboard and
        // hands the remaining width to a side strip.
        if (AppSettings.getInstance().loadOneHandedMode() != 3) {
            // With a 1080 px screen the keys get 864 px and the strip gets the remaining 216 px.
            // The cast truncates, and the subtraction puts any rounding loss into the strip.
            int sidePanelsWidth = (int) (width * 0.8);
            int panelToPanelWidth = width - sidePanelsWidth;

            int mode = AppSettings.getInstance().loadOneHandedMode();
            resizeKeyboardViews(sidePanelsWidth, height);
            resizeMenuView(width, veryTopHeight);
            // panelToPanelWidth goes into layoutExpanded's keyboardWidth parameter, so that name
            // holds the strip width, not the key width.
            layoutExpanded(width, veryTopHeight, sidePanelsWidth, mode, panelToPanelWidth);

            if (mode == 1) setupRightExpand(width, veryTopHeight, sidePanelsWidth, panelToPanelWidth);
        } else {

            // Looked up again here because this branch can run before layoutExpanded has ever
            // assigned these fields.
            expandedRightLayout = (LinearLayout) findViewById(R.id.expanded_right_layout);
            expandedLeftLayout = (LinearLayout) findViewById(R.id.expanded_left_layout);
            expandedRightLayout.setVisibility(GONE);
            expandedLeftLayout.setVisibility(GONE);

            // The container spans the full width and takes menuHeight as its height, while
            // resizeKeyboardViews below gets the plain keyboard height.
            keyboardContainer.getLayoutParams().width = width;
            keyboardContainer.getLayoutParams().height = veryTopHeight;
            keyboardContainer.requestLayout();

            resizeKeyboardViews(width, height);
        }
    }

    /**
     * Sizes the container to panelWidth, persists indexAmount as the one-handed mode, and shows
     * the strip that matches it. For modes other than 0 and 1 the strips keep whatever visibility
     * they already had.
     */
    public void layoutExpanded(int totalScreenWidth, int veryTopHeight, int panelWidth, int indexAmount, int keyboardWidth) {
        keyboardContainer.getLayoutParams().width = panelWidth;
        keyboardContainer.getLayoutParams().height = veryTopHeight;
        keyboardContainer.requestLayout();

        // Saving here means the strip arrows, which call this method with a new index, change the
        // mode that later layout passes read.
        AppSettings.getInstance().saveOneHandedMode(indexAmount);

        expandedRightLayout = (LinearLayout) findViewById(R.id.expanded_right_layout);
        expandedLeftLayout = (LinearLayout) findViewById(R.id.expanded_left_layout);

        // Right Mode
        if (indexAmount == 0) {
            expandedRightLayout.setVisibility(GONE);

            // Passes in the freshly found left layout, and the arrow handler created there
            // captures that instance.
            setupLeftExpand(totalScreenWidth, veryTopHeight, expandedLeftLayout, panelWidth, keyboardWidth);

            // Left Mode
        } else if (indexAmount == 1) {
            expandedRightLayout.getLayoutParams().width = keyboardWidth;
            expandedRightLayout.requestLayout();
            expandedRightLayout.setVisibility(View.VISIBLE);
            setupRightExpand(totalScreenWidth, veryTopHeight, panelWidth, keyboardWidth);
        }
    }

    /**
     * Every layout pass reattaches these handlers. setOnClickListener replaces the previous one,
     * so handlers do not pile up, and each new closure keeps the sizes of that pass.
     */
    private void setupRightExpand(final int totalScreenWidth, final int veryTopHeight, final int panelWidth, final int keyboardWidth) {
        expandedRightLayout = (LinearLayout) findViewById(R.id.expanded_right_layout);
        expandedRightLayout.getLayoutParams().width = keyboardWidth;
        expandedRightLayout.requestLayout();
        expandedRightLayout.setVisibility(View.VISIBLE);

        expandRightButton = (ImageView) findViewById(R.id.expand_right);
        expandRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 3 makes updateLayout take the full-width branch of layoutPanels, which
                // hides both strips.
                AppSettings.getInstance().saveOneHandedMode(3);

                updateLayout(numbersView.getVisibility() == VISIBLE);
            }

        });

        expandRightArrow = (ImageView) findViewById(R.id.arrow_right);
        expandRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedRightLayout.setVisibility(View.GONE);
                // Switches to mode 0, where layoutExpanded hides this strip and shows the left one
                // with the same sizes.
                layoutExpanded(totalScreenWidth, veryTopHeight, panelWidth, 0, keyboardWidth);
            }
        });

    }

    /**
     * Mirror of setupRightExpand: its expand button saves mode 3, and its arrow hides this strip
     * and switches to mode 1.
     */
    private void setupLeftExpand(final int totalScreenWidth, final int veryTopHeight, final LinearLayout expandedLeftLayout1, final int panelWidth, final int keyboardWidth) {
        expandedLeftLayout1.getLayoutParams().width = keyboardWidth;
        expandedLeftLayout1.requestLayout();
        expandedLeftLayout1.setVisibility(View.VISIBLE);

        expandLeftButton = (AppCompatImageView) findViewById(R.id.expand_left);
        expandLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppSettings.getInstance().saveOneHandedMode(3);

                updateLayout(numbersView.getVisibility() == VISIBLE);
            }

        });

        expandLeftArrow = (AppCompatImageView) findViewById(R.id.arrow_left);
        expandLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedLeftLayout1.setVisibility(View.GONE);
                layoutExpanded(totalScreenWidth, veryTopHeight, panelWidth, 1, keyboardWidth);
            }
        });
    }

    /**
     * Same sizing as layoutKeyboardSize but without the follow-up updateLayout. layoutPanels can
     * therefore call it without looping back into itself.
     */
    private void resizeKeyboardViews(int width, int height) {
        keyboardView.getLayoutParams().width = width;
        keyboardView.getLayoutParams().height = height;
        keyboardView.requestLayout();

        numbersView.getLayoutParams().width = width;
        numbersView.getLayoutParams().height = height / 4;
        numbersView.requestLayout();
    }

    /**
     * Menu body and emoji palette get the same box, so switching between them keeps the window
     * height. When arrows are enabled, keyboard_menu_arrows_height is added to that box.
     */
    private void resizeMenuView(int screenWidth, int menuHeight) {
        if (AppSettings.getInstance().getArrows()) {
            menuHeight += getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }

        // Sizes the menu_body child rather than the menu view itself; the local name shadows the
        // field.
        View menuView = this.menuView.findViewById(R.id.menu_body);
        menuView.getLayoutParams().width = screenWidth;
        menuView.getLayoutParams().height = menuHeight;
        menuView.requestLayout();

        emojiView.getLayoutParams().width = screenWidth;
        emojiView.getLayoutParams().height = menuHeight;
        emojiView.requestLayout();
    }

    /**
     * Keeps the theme in keyboardTheme and pushes it to the keyboard, menu, suggestion strip,
     * numbers row and container.
     */
    public void setKeyboardTheme(KeyboardThemeResources themeResources) {
        keyboardTheme = themeResources;
        keyboardView.setKeyboardTheme(themeResources);
        menuView.setKeyboardTheme(themeResources);
        suggestionStripView.setKeyboardTheme(themeResources);
        numbersView.setKeyboardTheme(themeResources);
        keyboardContainer.setKeyboardTheme(themeResources);
    }

    /**
     * A quick tap reaches the click listener once, because onTouch returns false for ACTION_UP and
     * the view's own touch handling then performs the click. A hold also triggers repeatRunnable.
     */
    public void setupLeftArrow() {
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key event is built with ACTION_MULTIPLE and handed to the service's input
                // logic, so inputService must already be set.
                inputService.getInputLogic().f.a(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        });
        leftArrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                return handleArrowTouch(event.getAction());
            }
        });
    }

    public void setupRightArrow() {
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputService.getInputLogic().f.a(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });
        rightArrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                return handleArrowTouch(event.getAction());
            }
        });
    }

    /**
     * Same wiring as the left and right arrows, with KEYCODE_DPAD_UP.
     */
    public void setupUpArrow() {
        upArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputService.getInputLogic().f.a(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_UP));
            }
        });
        upArrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                return handleArrowTouch(event.getAction());
            }
        });
    }

    public void setupDownArrow() {
        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputService.getInputLogic().f.a(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_DOWN));
            }
        });

        downArrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                return handleArrowTouch(event.getAction());
            }
        });
    }

    /**
     * Starts or stops repeating the arrow key while it is held down
     *
     * @param event the motion event action
     * @return true to consume the event
     */
    private boolean handleArrowTouch(int event) {
        // Returning false for a first down and its up lets the view's own touch handling continue,
        // which turns a release into a click. A second down while already repeating, or an up with
        // nothing pending, is consumed so the timer is not restarted.
        switch (event) {
            //when pressed
            case MotionEvent.ACTION_DOWN:
                if (repeatHandler != null) return true;
                repeatHandler = new Handler();
                // The first repeat comes 400 ms after the press, and repeatRunnable then reposts
                // itself every 150 ms. A one-second hold therefore sends events at 400, 550, 700,
                // 850 and 1000 ms, and the click on release adds one more.
                repeatHandler.postDelayed(repeatRunnable, 400);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (repeatHandler == null) return true;
                // Nulling the field after removing callbacks lets the next ACTION_DOWN create a
                // fresh handler and start a new timer.
                repeatHandler.removeCallbacks(repeatRunnable);
                repeatHandler = null;
                break;
        }
        return false;
    }

    /**
     * Handle the long press runnable
     */
    Runnable repeatRunnable = new Runnable() {
        // Reads keyCode each time it fires and reposts itself only while repeatHandler is still
        // non-null.
        public void run() {
            inputService.getInputLogic().f.a(new KeyEvent(KeyEvent.ACTION_MULTIPLE, keyCode));
            if (repeatHandler != null) repeatHandler.postDelayed(this, 150);
        }
    };

    public LinearLayout getArrowsView() {
        return arrowsLayout;
    }

    /**
     * Applies the typeface to the keyboard, suggestion strip and numbers row only.
     */
    public void setTypeface(Typeface typeface) {
        // Replace typeface
        keyboardView.setTypeface(typeface);
        suggestionStripView.setTypeface(typeface);
        numbersView.setTypeface(typeface);
    }

    /**
     * Must run before any arrow tap. It stores the service that the arrow handlers use and wires
     * it as the listener for keys, emoji, suggestions and the numbers row.
     */
    public void setKeyboardViewsListeners(RedrawInputMethodService inputService) {
        this.inputService = inputService;
        keyboardView.setKeyboardActionListener(inputService);
        emojiView.setKeyboardActionListener(inputService);
        suggestionStripView.setListener(inputService);
        numbersView.setKeyboardActionListener(inputService);
    }

    public ViewGroup getAdLayout() {
        return adContainer;
    }

    public RedrawKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public NewRedrawMenuKeyboardView getMenuView() {
        return menuView;
    }

    public EmojiPalettesView getEmojiView() {
        return emojiView;
    }

    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return null;
    }

    public RedrawSuggestionStripView getSuggestionStripView() {return  suggestionStripView;}

    public RedrawNumbersView getNumbersView() {return  numbersView;}

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView(){return  encryptionView;}

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return translateLanguagesView;
    }

    public ViewGroup getGiphyResultsRootView() {
        return giphyRootView;
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen here because the layout's children exist only once inflation
        // completes.
        super.onFinishInflate();
        keyboardView = (RedrawKeyboardView) findViewById(R.id.keyboard);
        menuView = (NewRedrawMenuKeyboardView) findViewById(R.id.menu);
        emojiView = (EmojiPalettesView) findViewById(R.id.emoji);
        translateLanguagesView = (TranslateLanguagesKeyboardView) findViewById(R.id.translate_languages);
        suggestionStripView = (RedrawSuggestionStripView)findViewById(R.id.suggestion_strip_view);

        giphyRootView = (ViewGroup) findViewById(R.id.giphy_root_view);
        // A horizontal, non-reversed list whose adapter stays empty until setGiphyResults fills
        // it.
        giphyRecyclerView = (RecyclerView) giphyRootView.findViewById(R.id.gifs_container);
        giphyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        giphyRecyclerView.setAdapter(new GiphyAdapter());

        numbersView = (RedrawNumbersView) findViewById(R.id.kbd_numbers_view);

        keyboardContainer = (RedrawKeyboardContainer) findViewById(R.id.keyboard_container);

        encryptionView = (RedrawEncryptionDecryptedView) findViewById(R.id.encryption_decrypted_view);

        arrowsLayout = (LinearLayout) findViewById(R.id.arrows_line);
        leftArrow =  (AppCompatImageView) findViewById(R.id.arrow_back);
        rightArrow =  (AppCompatImageView) findViewById(R.id.arrow_forward);
        upArrow =  (AppCompatImageView) findViewById(R.id.arrow_up);
        downArrow =  (AppCompatImageView) findViewById(R.id.arrow_down);


        adContainer = (ViewGroup) findViewById(R.id.native_ad_container);


        // The consent overlay is built only when isUserEu returns false.
        if (!AppSettings.getInstance().isUserEu()) {
            // Posted so that it runs later on the UI thread, after inflation, when
            // main_keyboard_frame may have a height to copy.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        final ViewGroup mainFrame = (ViewGroup) findViewById(R.id.main_keyboard_frame);
                        final View
                                transparency = LayoutInflater.from(getContext())
                                .inflate(R.layout.view_gdpr, RedrawInputView.this, false);
                        // Full width, as tall as the main keyboard frame at the moment this runs,
                        // and anchored to the bottom so it lies over the keys.
                        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                mainFrame.getHeight()
                        );
                        params.gravity = Gravity.BOTTOM;
                        transparency.setLayoutParams(params);
                        // Once consent has been stored, the overlay is still added but starts
                        // hidden.
                        if (AppSettings.getInstance().getDataLibsInit()) {
                            transparency.setVisibility(View.GONE);
                        }
                        addView(transparency);

                        // These ids are looked up from this view after addView, so they resolve
                        // inside the overlay just added.
                        final TextView mTermsOfService = (TextView) findViewById(R.id.terms_of_service_txt);
                        final TextView mPrivacyAndPolicy = (TextView) findViewById(R.id.privacy_and_policy_txt);
                        mTermsOfService.setOnClickListener(eulaClickListener);
                        mPrivacyAndPolicy.setOnClickListener(privacyClickListener);

                        final Button acceptButtonPersonalized = (Button) findViewById(R.id.btn_agree_gdpr);
                        acceptButtonPersonalized.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final RedrawApplication application = (RedrawApplication) getContext()
                                        .getApplicationContext();
                                // On agree it starts the application's services, hides the
                                // overlay, and persists the flag so later inflations start it
                                // hidden. It then logs the event.
                                application.initServices();

                                transparency.setVisibility(View.GONE);
                                AppSettings.getInstance().setDataLibsInit(true);
                                Analytics.getInstance().logEvent("gdpr-agree");

                                // The advertising id arrives through a callback. A second
                                // gdpr-agree event carrying it is logged only when the id is
                                // non-empty, and any throwable on that path is swallowed.
                                com.dramerio.tmelib.AdvertisingIdProvider.getInstance(
                                        getContext().getApplicationContext()
                                )
                                        .requestAdvertisingId(
                                                new com.dramerio.tmelib.AdvertisingIdProvider.AdvertisingIdListener() {
                                                    @Override
                                                    public void onAdvertisingId(String advertisingId) {
                                                        try {
                                                            if (!TextUtils.isEmpty(advertisingId)) {
                                                                final Bundle bundle = new Bundle();
                                                                bundle.putString("gdpr-agree-hash", advertisingId);
                                                                Analytics.getInstance().logEventWithParams(
                                                                        "gdpr-agree", bundle
                                                                );
                                                            }
                                                        } catch (Throwable e) {
                                                            // silent
                                                        }
                                                    }
                                                }
                                        );
                            }
                        });
                    }
                }
            });
        }


        setupLeftArrow();
        setupRightArrow();
        setupUpArrow();
        setupDownArrow();
    }

    /**
     * Replaces the adapter's list through setMetadata, which drops unusable entries. The cast
     * relies on the adapter set in onFinishInflate.
     */
    public void setGiphyResults(List<ImagesMetadata> result) {
        ((GiphyAdapter) giphyRecyclerView.getAdapter()).setMetadata(result);
    }

    /**
     * Each call removes the old suggestion views and inflates one TextView per string, so an empty
     * array leaves the row empty. A tap passes the suggestion text to the listener registered at
     * that moment.
     */
    public void setGiphySuggestions(String[] results) {
        final ViewGroup container = (ViewGroup) giphyRootView.findViewById(R.id.gif_search_suggestions);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Existing suggestion views are replaced by the new ones on each call.
        container.removeAllViews();
        for (final String suggestion : results) {
            final TextView tv = (TextView) inflater.inflate(R.layout.giphy_suggestion_text_view, container, false);
            tv.setText(suggestion);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giphyListener != null) {
                        giphyListener.onGiphySuggestionClick(suggestion);
                    }
                }
            });
            container.addView(tv);
        }
    }

    public void setGiphyItemClickListener(GiphyListener listener) {
        giphyListener = listener;
    }

    private class GiphyAdapter extends RecyclerView.Adapter {

        /**
         * Holds only entries that passed setMetadata's checks, so the positions used by
         * bindViewHolder index this filtered list.
         */
        private final List<ImagesMetadata> metadataList = new ArrayList<>();

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindViewHolder((ThumbnailViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createThumbnailViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleViewHolder((ThumbnailViewHolder) holder);
        }

        /**
         * Keeps an entry only if its original image has a URL and its fixed_height_small image
         * exists with a URL and non-zero width and height. That size check is what lets
         * bindViewHolder divide by the height.
         */
        public void setMetadata(final List<ImagesMetadata> metadata) {
            metadataList.clear();

            for (ImagesMetadata metadatum : metadata) {
                final GiphyImage originalGiphyImage = metadatum.images.original;
                if (originalGiphyImage == null) continue;

                if (originalGiphyImage.url == null) continue;

                final GiphyImage small = getFixedHeightSmall(metadatum);
                if (small == null) continue;
                if (small.height == 0 || small.width == 0 || small.url == null) continue;

                metadataList.add(metadatum);
            }

            // Refreshes the whole list, because positions from before the call no longer match the
            // filtered entries.
            notifyDataSetChanged();
        }

        /**
         * viewType is ignored; every item uses the same thumbnail layout.
         */
        public ThumbnailViewHolder createThumbnailViewHolder(final ViewGroup parent, final int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.giphy_result_thumbnail, parent, false);
            return new ThumbnailViewHolder(v);
        }

        public void bindViewHolder(final ThumbnailViewHolder holder, final int position) {
            final ImagesMetadata metadata = metadataList.get(position);
            final GiphyImage thumbnail = getFixedHeightSmall(metadata);
            int GIPHY_RESULT_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.giphy_results_height);
            // Scales the small image to the fixed result height while keeping its aspect ratio, so
            // a 100x50 image in a 120 px row gets 100*120/50 = 240 px width. Integer math
            // multiplies first, so the fraction is not lost before scaling.
            holder.thumbnail.getLayoutParams().width = thumbnail.width * GIPHY_RESULT_HEIGHT / thumbnail.height;
            holder.thumbnail.getLayoutParams().height = GIPHY_RESULT_HEIGHT;
            holder.thumbnail.requestLayout();

            // Resets the reused holder before loading: placeholder colour, spinner shown, error
            // hidden, old drawable cleared. loadListener hides the spinner again when the load
            // ends.
            holder.thumbnail.setBackgroundColor(com.github.efung.searchgiphy.util.PlaceholderColors.next(getContext()));
            holder.progressWheel.setVisibility(VISIBLE);
            holder.errorSymbol.setVisibility(GONE);
            holder.thumbnail.setImageDrawable(null);

            // Loads the small thumbnail, while a tap on the item sends the original image URL
            // instead.
            GifLoadTask.load(thumbnail.url, holder.thumbnail, holder.loadListener);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored when the thumbnail tag holds anything other than a byte
                    // array; a null tag or a byte[] tag lets it through.
                    if (holder.thumbnail.getTag() != null &&
                            !(holder.thumbnail.getTag() instanceof byte[])) return;

                    if (giphyListener != null) {
                        giphyListener.onGiphyImageClick(metadata.images.original.url);
                    }
                }
            });
        }

        /**
         * Calls the base onViewRecycled directly, then clears the click handler, tag and image and
         * cancels the thumbnail's load, so the holder is empty for its next binding.
         */
        public void recycleViewHolder(ThumbnailViewHolder holder) {
            super.onViewRecycled(holder);
            holder.itemView.setOnClickListener(null);
            holder.thumbnail.setTag(null);
            holder.thumbnail.setImageDrawable(null);

            GifLoadTask.cancel(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return metadataList.size();
        }

        /**
         * Used by both the filter and the binder, so the image that gets bound is the same one
         * that was checked for a URL and non-zero size.
         */
        private GiphyImage getFixedHeightSmall(ImagesMetadata input) {
            return input.images.fixed_height_small;
        }
    }

    /**
     * Static, so it holds no reference to the enclosing view. Its image and title ids come from
     * the material dialogs library's R class.
     */
    private static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final TextView title;
        public final ProgressWheel progressWheel;
        public final View errorSymbol;

        /**
         * Created once per holder and reused on every bind, and it updates only this holder's own
         * spinner and error mark.
         */
        public final GifLoadTask.LoadCallback loadListener;

        ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(com.afollestad.materialdialogs.R.id.image);
            title = (TextView) view.findViewById(com.afollestad.materialdialogs.R.id.title);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            errorSymbol = view.findViewById(R.id.error_symbol);

            loadListener = new GifLoadTask.LoadCallback() {
                @Override
                public void onLoaded() {
                    progressWheel.setVisibility(RecyclerView.GONE);
                }

                @Override
                public void onFailed() {
                    progressWheel.setVisibility(RecyclerView.GONE);
                    errorSymbol.setVisibility(VISIBLE);
                }
            };
        }

    }

    /**
     * Implemented by whoever calls setGiphyItemClickListener. It receives either the tapped
     * suggestion text or the original image URL of a tapped thumbnail.
     */
    public interface GiphyListener {
        void onGiphySuggestionClick(String suggestion);

        void onGiphyImageClick(String imageUrl);
    }

    /**
     * Opens the eula_uri string resource in whatever app handles ACTION_VIEW. If no app does,
     * ActivityNotFoundException is caught and printed and the tap does nothing else.
     */
    private final OnClickListener eulaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(v.getContext().getString(R.string.eula_uri))
                );
                // startActivity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same flow as eulaClickListener, for the privacy_and_policy_uri string resource.
     */
    private final OnClickListener privacyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(v.getContext().getString(R.string.privacy_and_policy_uri)
                        )
                );
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
}
