/*
 * Runs the app's main screen. It hosts one content fragment at a time in a single placeholder and
 * pairs it with a navigation drawer, a toolbar showing the coin balance, chest and search box, and
 * the keyboard preview that KeyboardToggleActivity provides. onCreate may show a splash dialog,
 * applies the saved locale, wires the views and drawer, and commits the first fragment. Intent
 * extras are routed through handleIntent from onResumeFragments and onNewIntent, and each handler
 * removes its extra once it has acted. Every screen change goes through commitFragment, which
 * keeps the back stack at most two deep, and the stack's tag names map to drawer ids in both
 * directions. Interstitial and native ad callbacks speed up the splash, continueAfterLoading then
 * applies any theme handed over through default preferences, and AdListenerDispatcher passes
 * native ad events on to registered listeners.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.images.ImageManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.RemoteConfigManager;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.KeyboardToggleActivity;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoDialog;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.googleapi.ui.AchievementsFragment;
import com.dramerio.redrawkeyboard.app.main.favorites.StorePagerFragment;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.app.main.onboarding.OnboardingView;
import com.dramerio.redrawkeyboard.app.main.cashier.PurchaseFragment;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.search.SearchActivity;
import com.dramerio.redrawkeyboard.app.main.tabs.StoreTabsFragment;
import com.dramerio.redrawkeyboard.app.views.GdprPrivacyDialog;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.go.GoApkThemeInstaller;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.ColorUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.reward.RewardEvent;
import com.dramerio.tmelib.internal.advertising.reward.RewardListener;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives drawer selections, back-stack changes and Google sign-in results. GoogleApiHelper holds
 * this instance as its games interface only between onResume and onPause, so sign-in callbacks
 * that arrive while paused do not reach it.
 */
public class MainActivity extends KeyboardToggleActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener, GoogleSignInInterface {


    /**
     * Keys and file name of the private preferences file that holds the app locale chosen by the
     * user. saveLanguage writes them, while applySavedLanguage and getSavedCountry read them back.
     */
    private String prefKeyLanguage = "Language";
    private String prefKeyCountry = "Country";
    private String prefsName = "CommonPrefs";

    /**
     * Request codes and result codes matched in onActivityResult. For launches made with
     * REQUEST_CODE_THEME_FRAG, REQUEST_CODE_THEME_SELECTED and REQUEST_CODE_THEME_UNLIKE are
     * compared against resultCode, not requestCode.
     */
    private final static int REQUEST_CODE_THEME_FRAG = 90;
    public final static int KEYBOARDTOGGLE = 91;
    private final static int REQUEST_CODE_THEME_SELECTED = 15;
    private final static int REQUEST_CODE_THEME_UNLIKE = 88;
    private final static int REQUEST_CODE_SHOW_LEADERBOARD = 103;
    public final static int REQUEST_GAMES_API = 9001;
    public final static int REQUEST_CODE_OPEN_DAILY_REWARD = 104;

    private TextView playerName;

    private Toolbar toolbar;
    private TextView coinsText;
    private ImageView chestImage;
    private TabLayout tabs;
    private LinearLayout coinsToolbarLayout;

    /**
     * Onboarding view created in onCreate. onSessionStart, onSessionEnd, refreshFragments and
     * onWindowFocusChanged call it without a null check, so it must exist before any of them runs.
     */
    private OnboardingView storeHelper;
    /**
     * True between onResume and onPause, and read through isActivityResumed.
     */
    private boolean resumed2;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private RemoteConfigManager.RemoteConfigValues remoteConfig;

    /**
     * Drawer selection state. currentMenuItem is the item whose action handleNavigationItem runs.
     * lastCheckedItemId is the item restoreCheckedMenu falls back to, and -1 means nothing has
     * been recorded yet. pendingDrawerNavigation holds the action back until the drawer has
     * finished closing.
     */
    private MenuItem previousMenuItem;
    private MenuItem currentMenuItem;
    private int lastCheckedItemId;
    private boolean pendingDrawerNavigation;
    private DrawerToggle drawerToggle;

    private RatingDialogHelper rateUsHelper;
    public ImageView profilePic;

    private MaterialDialog languageDialog;
    private MaterialDialog feedbackDialog;

    /**
     * Splash dialog. It is non-null only from showLoadingDialog until continueAfterLoading or
     * getToggleButtonId clears it, and every ad callback uses this null check to decide whether to
     * call speedUp.
     */
    private SplashDialog loadingDialog;
    private LinearLayout signInBar;
    private LinearLayout signOutBar;
    private SignInButton signInButton;
    private Button signOutButton;
    /**
     * Drawer id of the fragment committed last, set from the tag by commitFragment. It stays 0
     * until the first commit.
     */
    private int currentFragmentId = 0;
    /**
     * Set to true by handleShowFragmentIntent and never reset by this class. Once set, pressing
     * back from a non-root screen finishes the activity instead of returning to the themes screen.
     */
    private boolean openedFromLink = false;

    @Override
    public Activity getSignInCallingActivity() {
        return this;
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The remote config is read once at this point. showLoadingDialog and initNavigationHeader
        // both use it, so this line must come before them.
        remoteConfig = RemoteConfigManager.getInstance().getConfig();

        // The splash is skipped when the launch came from the keyboard or carries no_loading. The
        // extra that suppressed it is removed after it has been read, so it only counts for this
        // pass.
        boolean isComingFromKeyboard = getIntent().getBooleanExtra("coming_from_kb", false);
        if (!isComingFromKeyboard) {
            boolean preventLoadingDialog = getIntent().getBooleanExtra("no_loading", false);
            if (!preventLoadingDialog) {
                showLoadingDialog();
            } else {
                getIntent().removeExtra("no_loading");
            }
        } else {
            getIntent().removeExtra("coming_from_kb");
        }

        // The saved locale has to be in place before setContentView, so that the layout resolves
        // its strings in that language.
        applySavedLanguage();
        setContentView(R.layout.activity_main);

        // findViews fills every view field that the listeners and text below use, so it must run
        // before them.
        findViews();
        bonusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video dialog uses the platform fragment manager, not the support one that
                // holds the content fragments.
                new WatchVideoDialog().show(getFragmentManager(), "rewardVideo");
            }
        });
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Starting balance. onRewardChanged keeps it current afterwards.
        coinsText.setText(String.valueOf(AppSettings.getInstance().getAvailableCoins()));

        // The toggle is also the drawer listener, and its onDrawerClosed runs navigation that
        // onNavigationItemSelected deferred. Both content descriptions reuse the app name.
        drawerToggle =
                new DrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

            Menu menu = navigationView.getMenu();
            if (menu != null && AppSettings.getInstance().isGdprMenuHidden()) {
                menu.findItem(R.id.nav_gdpr).setVisible(false);
            }
            // The two literals are equal, so this block runs on every start and the achievements
            // and leaderboards items are hidden.
            if ("alpha".equals("alpha")) {
                if (menu != null) {
                    menu.findItem(R.id.nav_achievements).setVisible(false);
                    menu.findItem(R.id.nav_leaderboards).setVisible(false);
                }
            }
        }


        // onBackStackChanged finishes the activity when the stack becomes empty, which is how
        // backing out of the last screen closes the app.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        storeHelper = new OnboardingView(this);

        // A fragment is committed only on a fresh start. After recreation the fragment manager
        // restores the stack itself, and only the drawer check mark is resynced from the tag of
        // the top entry. The first run opens plain store tabs, and later runs open the premium
        // themes tab.
        if (savedInstanceState == null) {
            if (AppSettings.getInstance().getFirstRun()) {
                navigateToFragment(R.id.nav_themes);
            } else {
                commitFragment(StoreTabsFragment.newInstance("extra_go_to_premium_themes"),
                        "main");
            }
        } else {
            syncNavigationCheckedItem();
        }


        initNavigationHeader();

        // The two literals differ, so the test is false and a tap opens the purchase screen
        // through navigateToFragment, without the circular reveal.
        coinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("alpha".equals("beta") && !GoogleApiHelper.getInstance().isSignedIn()) {
                    waitingForSignIn = true;
                    if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                        Toast.makeText(MainActivity.this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    navigateToFragment(R.id.nav_purchase);
                }
            }
        });
        // Decided by the same literal test as the coin tap. A tap reaches openGoStore, which shows
        // the daily reward through the onboarding view.
        chestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("alpha".equals("beta") && !GoogleApiHelper.getInstance().isSignedIn()) {
                    waitingForSignIn = true;
                    if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                        Toast.makeText(MainActivity.this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openGoStore();
                }
            }
        });

        initKeyboardToggle();

        // Reset after the saved-state branch above. restoreCheckedMenu reads -1 as an instruction
        // to fall back to the first menu item.
        lastCheckedItemId = -1;
        pendingDrawerNavigation = false;

        // The native ad placement id arrives asynchronously. If it is null, no ads manager is
        // created, getNativeAd stays null, and listeners added later get no immediate callback.
        // The 5 is the number of ads requested.
        getFacebookNativeId("main", new TmeResultCallback<String>() {
            @Override
            public void onResult(String s) {
                onNativeAdIdReady(s);
            }

            public void onNativeAdIdReady(String id) {
                if (id != null) {

                    nativeAd = new NativeAdsManager(MainActivity.this, id, 5);
                    nativeAd.setListener(adListeners);
                    nativeAd.loadAds();
                }
            }
        });

        // Recolours the search box. Its layered background must contain two gradient layers with
        // these ids: the inner one is filled with black darkened by 0.4, and the outer one gets a
        // stroke 2 units wide, scaled by ColorUtils, in black lightened by 0.5. If a cast or
        // lookup fails, Crashlytics logs it and the default background stays.
        try {
            LayerDrawable searchDrawable =
                    (LayerDrawable) getResources().getDrawable(R.drawable.search_box_background);
            GradientDrawable ld_back = (GradientDrawable) searchDrawable.findDrawableByLayerId(R.id.inside_background);
            GradientDrawable ld_front = (GradientDrawable) searchDrawable.findDrawableByLayerId(R.id.outside_background);

            int ldColor =
                    ColorUtils.darken(getResources().getColor(R.color.redraw_color_black), 0.4f);

            ld_back.setColor(ldColor);
            ld_front.setStroke(ColorUtils.scaleByXdpi(this, 2),
                    ColorUtils.lighten(getResources().getColor(R.color.redraw_color_black), 0.5));
            searchContainer.setBackground(searchDrawable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // RatingDialogHelper tracks unrated use from this call, on every onCreate.
        RatingDialogHelper.trackUnratedAfterFiveDays(this);
    }

    /**
     * On the first run, onboarding starts each time the activity becomes visible, not just once.
     * On later runs the inherited overlay is hidden instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppSettings.getInstance().getFirstRun()) {
            if (storeHelper != null) {
                storeHelper.startOnboarding();
            }
        } else {
            hideOverlay();
        }
    }

    private RelativeLayout actionBarContent;

    /**
     * The coin text, coin image, chest and search container are looked up inside the toolbar, and
     * the other views in the whole layout.
     */
    private void findViews() {
        actionBarContent = findViewById(R.id.abar_content);
        toolbar = findViewById(R.id.toolbar);
        coinsText = toolbar.findViewById(R.id.text_coins);
        bonusIcon = findViewById(R.id.bonus_icon);
        tabs = findViewById(R.id.tabs);
        coinsToolbarLayout = findViewById(R.id.layout_coins_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        coinImage = toolbar.findViewById(R.id.abar_image_coin);
        loadingBar = findViewById(R.id.progress_loading_bar);
        chestImage = toolbar.findViewById(R.id.image_chest);
        searchContainer = toolbar.findViewById(R.id.fl_search);
    }

    private ProgressBar loadingBar;
    private ImageView bonusIcon;
    private ViewGroup searchContainer;

    /**
     * The bonus icon is visible while the balance is below 1000: 999 coins shows it and 1000 hides
     * it. onRewardChanged calls this only when ads are enabled.
     */
    private void updateBonusIcon() {
        if (AppSettings.getInstance().getAvailableCoins() < 1000) {
            bonusIcon.setVisibility(View.VISIBLE);
        } else {
            bonusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStartLoadingInterstitials() {
        super.onStartLoadingInterstitials();
    }

    /**
     * Each of the three interstitial outcomes (open ad ready, all loads failed, all ready) speeds
     * up the splash, so the splash reacts to a failure as well as to a success.
     */
    @Override
    protected void onOpenInterstitialReady() {
        super.onOpenInterstitialReady();
        if (loadingDialog != null) {
            loadingDialog.speedUp();
        }
    }

    @Override
    protected void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();
        if (loadingDialog != null) {
            loadingDialog.speedUp();
        }
    }

    @Override
    protected void onInterstitialsReady() {
        super.onInterstitialsReady();
        if (loadingDialog != null) {
            loadingDialog.speedUp();
        }
    }

    /**
     * Shows or hides the inherited overlay and the progress bar together, so the two never
     * disagree.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            getOverlay().setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            getOverlay().setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the loading state until the reward ad either loads, when it is shown at once, or
     * fails, when the network error dialog appears. The coin reward is claimed only in onRewarded.
     * Opening or closing the ad grants nothing.
     */
    public void loadRewardAd(final String location) {
        setLoadingVisible(true);
        loadReward(new TmeRewardConfig().setLocation(location).setCallback(new RewardListener() {

            @Override
            public void onRewardLoaded(TMEReward tmeReward) {
                setLoadingVisible(false);
                tmeReward.show();
            }

            @Override
            public void onRewardFailed(AdError2 adError2) {
                setLoadingVisible(false);
                UiUtils.showNetworkErrorDialog(MainActivity.this);
            }

            @Override
            public void onRewarded(RewardEvent rewardEvent) {
                DailyRewardManager.getInstance().claimReward(14);
            }

            @Override
            public void onRewardOpened(TMEReward tmeReward) {

            }

            @Override
            public void onRewardClosed(TMEReward tmeReward) {

            }
        }));
    }

    /**
     * Shows the open-store interstitial and runs continueAfterLoading however it ends, 100 ms
     * after onShow or directly after dismiss or close. If several of these callbacks fire, the
     * later passes find loadingDialog null and both preference flags already cleared, so they do
     * nothing more.
     */
    public void hideEditTextAnimated() {

        showInterstitial("open-store", new TmeInterstitialCallback() {
            @Override
            public void onShow() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        continueAfterLoading();
                    }
                }, 100);
            }

            @Override
            public void onDismissed() {
                continueAfterLoading();
            }

            @Override
            public void onClosed() {
                continueAfterLoading();
            }
        });


    }

    /**
     * Creates the splash at most once, and only when remote config allows it and a network
     * connection exists. A start without a connection gets no splash, and loadingDialog stays
     * null.
     */
    private void showLoadingDialog() {

        if (!remoteConfig.showLoadingDialog) return;
        if (loadingDialog != null) return;

        if (AppUtils.isNetworkConnected(this)) {
            loadingDialog = new SplashDialog(this);
            loadingDialog.show();
        }
    }

    /**
     * Closes the splash, then processes a theme handed over through default preferences. The
     * splash is closed through runIfNotFinishing with the dialog's base context, so the step is
     * skipped if that activity is finishing or destroyed. loadingDialog is cleared in both cases.
     */
    private void continueAfterLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                runIfNotFinishing(((ContextWrapper) loadingDialog.getContext()).getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                        getToggleButtonId();
                    }
                });
            }
            loadingDialog = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The applytheme flag is reset before any work, so it is handled only once. With storage
        // read permission, GoApkThemeInstaller receives the package name, zip path and theme id
        // saved in preferences, and a pending applied theme is processed. Without the permission
        // on API 23 and above, the permission is requested with code 1001, and
        // onRequestPermissionsResult repeats these steps when it is granted.
        if (prefs.getBoolean("com.redrawkeyboard.applytheme", false)) {
            prefs.edit().putBoolean("com.redrawkeyboard.applytheme", false).apply();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Intent goThemeImport = new Intent(this, GoApkThemeInstaller.class);
                goThemeImport.putExtra("package-name", prefs.getString("package-name", ""));
                goThemeImport.putExtra("go_res_zip_path", prefs.getString("go_res_zip_path", ""));
                goThemeImport.putExtra("go_theme_id", prefs.getInt("go_theme_id", -1));

                startService(goThemeImport);

                applyPendingTheme();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            }
        } else {
            // When there is no external theme to import, only a pending applied theme is checked.
            applyPendingTheme();
        }

    }


    /**
     * When THEME_APPLIED is set, clears it and shows the preview keyboard. If the data libraries
     * are ready, it also selects the theme named in THEME_TO_LOAD and empties that name. The flag
     * is cleared even when the libraries are not ready, so the name stays stored but this method
     * will not retry the selection.
     */
    private void applyPendingTheme() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("com.redrawkeyboard.THEME_APPLIED", false)) {

            prefs.edit().putBoolean("com.redrawkeyboard.THEME_APPLIED", false).apply();

            if (AppSettings.getInstance().getDataLibsInit()) {

                ThemeManager.getInstance().selectByName(prefs.getString("com.redrawkeyboard.THEME_TO_LOAD", ""), null, null);

                prefs.edit().putString("com.redrawkeyboard.THEME_TO_LOAD", "").apply();
            }

            // Polls on the main thread: it calls showKeyboard and checks again every 500 ms until
            // isKeyboardShown returns true. Any throwable is printed and ends the polling, because
            // the catch branch does not reschedule.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isKeyboardShown()) {
                            showKeyboard();
                            handler.postDelayed(this, 500);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs the task unless the context is an Activity that is finishing, or, on API 17 and above
     * where isDestroyed exists, destroyed. Contexts that are not activities always run it.
     */
    protected void runIfNotFinishing(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    runnable.run();
                }
            } else if (!((Activity) context).isFinishing()) {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }


    /**
     * Code 1001 comes from continueAfterLoading and repeats its granted branch with the same
     * preference keys. Code 1002 starts the GDPR dialog's data download when granted. An empty
     * grant array, which the platform returns for an interrupted request, counts as refused and
     * shows the refusal toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                Intent goThemeImport = new Intent(this, GoApkThemeInstaller.class);
                goThemeImport.putExtra("package-name", prefs.getString("package-name", ""));
                goThemeImport.putExtra("go_res_zip_path", prefs.getString("go_res_zip_path", ""));
                goThemeImport.putExtra("go_theme_id", prefs.getInt("go_theme_id", -1));

                startService(goThemeImport);

                applyPendingTheme();
            } else {
                Toast.makeText(this, getString(R.string.external_theme_permission_refused), Toast.LENGTH_LONG).show();
            }
        } else {
            if (requestCode == 1002) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (gdprDialog != null) {

                        gdprDialog.downloadUserData();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.gdpr_download_data_permission_refused), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Dismisses the splash without animation. On the second run, when no applied theme is pending,
     * it clears the second-run flag and offers the reward video unless ads are disabled. Any
     * exception is swallowed, including the one raised when loadingDialog is already null, and
     * finally clears the field in every case.
     */
    public void getToggleButtonId() {

        try {
            loadingDialog.setAnimated(false);
            loadingDialog.dismiss();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            if (AppSettings.getInstance().getSecondRun() &&
                    !prefs.getBoolean("com.redrawkeyboard.THEME_APPLIED", false)) {
                AppSettings.getInstance().setSecondRun(false);
                if (!AppSettings.getInstance().getNoAds()) {
                    new WatchVideoDialog().show(getFragmentManager(), "rewardVideo");
                }
            }
        } catch (Exception ignore) {
        } finally {
            loadingDialog = null;
        }
    }


    /**
     * Asks every attached store tabs fragment to refresh with true, then replaces the content with
     * a new fragment opened on the premium themes tab.
     */
    public void enterFabMode() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoreTabsFragment) {
                ((StoreTabsFragment) fragment).refreshChildren(true);
            }
        }

        commitFragment(StoreTabsFragment.newInstance("extra_go_to_premium_themes"),
                "main");
    }

    /**
     * Creates the onboarding view again if it is missing, then shows the daily reward through it.
     */
    private void openGoStore() {
        if (storeHelper == null) {
            storeHelper = new OnboardingView(this);
        }

        storeHelper.showDailyReward();
    }

    /**
     * Looks up the sign-in widgets in the first drawer header. onCreate calls this before the
     * first onResume, so profileImageLoader and playerName exist before onSignInSuccessful can use
     * them.
     */
    private void initNavigationHeader() {
        View header = navigationView.getHeaderView(0);
        signInBar = header.findViewById(R.id.sign_in_bar);
        signOutBar = header.findViewById(R.id.sign_out_bar);

        signInButton = header.findViewById(R.id.button_sign_in);
        signOutButton = header.findViewById(R.id.button_sign_out);

        profilePic = (ImageView) header.findViewById(R.id.profile_pic);
        playerName = (TextView) header.findViewById(R.id.player_name);

        profileImageLoader = new ProfileImageLoader();

        // The literals are equal, so both bars are always made invisible. The buttons keep their
        // listeners, but the bars holding them are not visible.
        if ("alpha".equals("alpha")) {
            signInBar.setVisibility(View.INVISIBLE);
            signOutBar.setVisibility(View.INVISIBLE);
        }

        if (signInButton != null) {
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sign-in goes through the email consent dialog until consent has been
                    // recorded. After that, the games API starts directly, and a toast reports
                    // when it cannot start.
                    if (!AppSettings.getInstance().hasEmailConsent()) {
                        showEmailConsentDialog();
                    } else {
                        if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                            Toast.makeText(MainActivity.this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }

        if (signOutButton != null) {
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleApiHelper.getInstance().signOutGamesApi();
                }
            });
        }

        // Registers this activity for reward changes and draws the coin count and bonus icon once
        // straight away.
        DailyRewardManager.getInstance().addListener(this);
        onRewardChanged();
        System.currentTimeMillis();

        // The update dialog appears only when remote config enables it, the remote version string
        // compares greater than the built-in one, and the interval has passed. String.compareTo
        // works character by character: against the built-in version, a remote 1.289.0 is greater
        // because 9 exceeds 8 at the first difference. The interval is converted from minutes to
        // milliseconds, so 30 becomes 1,800,000.
        if (remoteConfig.updateDialogEnabled &&
                remoteConfig.latestAppVersion.compareTo("1.288.18.7") > 0 &&
                AppSettings.getInstance().shouldShowUpdateDialog(remoteConfig.updateDialogIntervalMinutes * 60L * 1000L)) {

            showUpdateDialog();

        }
    }

    private boolean likeChanged;

    public boolean isActivityResumed() {

        return resumed2;
    }

    /**
     * The positive button opens the app's store listing through a market URI. The dialog is marked
     * as shown as soon as it is displayed, whichever button the user then chooses.
     */
    private void showUpdateDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_update_title_format, remoteConfig.latestAppVersion))
                .content(getString(R.string.dialog_update_content_format, "1.288.18.7"))
                .negativeText(R.string.dialog_update_later)
                .negativeColor(0xFFAAAAAA)
                .positiveText(R.string.dialog_update_now)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(i);
                    }
                })
                .build()
                .show();

        AppSettings.getInstance().markUpdateDialogShown();
    }

    /**
     * Agreeing dismisses the dialog and records consent before starting the games API, so later
     * sign-in taps skip this dialog.
     */
    private void showEmailConsentDialog() {
        final MaterialDialog dlg = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_email_consent_view, false)
                .build();
        ((TextView) dlg.findViewById(R.id.gdpr_info)).setText(getString(R.string.gdpr_email_consent));
        Button button = (Button) dlg.findViewById(R.id.btn_agree_consent);
        button.setText(getString(R.string.gdpr_ok));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                AppSettings.getInstance().setEmailConsent(true);
                if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                    Toast.makeText(MainActivity.this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dlg.show();
    }

    /**
     * Clears the profile picture. If achievements was the current drawer item, it selects themes
     * through onNavigationItemSelected, so the check marks and deferred drawer logic behave as
     * they would for a tap.
     */
    @Override
    public void onSignInFailed() {
        if (signInBar != null && signOutBar != null) {

            if ("alpha".equals("beta")) {

                signInBar.setVisibility(View.VISIBLE);
                signOutBar.setVisibility(View.GONE);

            }
            profilePic.setImageBitmap(null);
            if (currentMenuItem != null &&
                    currentMenuItem.getItemId() == R.id.nav_achievements) {
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_themes));
            }
        }
    }

    /**
     * A sign-in that a coin or chest tap requested opens the purchase screen once, and
     * waitingForSignIn is reset first. The profile image loads asynchronously into profilePic
     * through profileImageLoader, and only when the helper has an image URI.
     */
    @Override
    public void onSignInSuccessful() {
        if (waitingForSignIn) {
            waitingForSignIn = false;
            navigateToFragment(R.id.nav_purchase);
        }
        if (signInBar != null && signOutBar != null) {
            if ("alpha".equals("beta")) {
                signInBar.setVisibility(View.GONE);
                signOutBar.setVisibility(View.VISIBLE);
            }

            Uri profilePicUri = GoogleApiHelper.getInstance().getPlayerImage();
            if (profilePicUri != null) {
                ImageManager.create(this).loadImage(profileImageLoader, profilePicUri);
            }
            playerName.setText(GoogleApiHelper.getInstance().getPlayerName());
        }
    }

    /**
     * Registers as the games callback target, then replays the current sign-in state, so the
     * drawer header matches it on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;

        GoogleApiHelper.getInstance().setGamesInterface(this);
        if (GoogleApiHelper.getInstance().isSignedIn()) {
            onSignInSuccessful();
        } else {
            onSignInFailed();
        }
    }

    /**
     * Extras are processed here rather than in onCreate because this is where fragment
     * transactions can be committed after the restored fragments have resumed. Each handler
     * removes the extras it has acted on, so a later resume does not repeat them.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        handleIntent(getIntent());
    }

    /**
     * The new intent is processed at once but is not stored with setIntent. getIntent therefore
     * keeps the original intent for the next onResumeFragments, and that intent's handled extras
     * are already gone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void hideBonusIcon() {
        bonusIcon.setVisibility(View.GONE);
    }

    /**
     * Unregisters from GoogleApiHelper, matching the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;

        GoogleApiHelper.getInstance().setGamesInterface(null);

    }

    /**
     * Set by the coin or chest tap when sign-in is needed first. onSignInSuccessful reads it and
     * resets it.
     */
    private boolean waitingForSignIn;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 10001 returned from request 102 or from the leaderboards screen signs the
        // player out of the games API.
        if (resultCode == 10001 &&
                (requestCode == 102 || requestCode == REQUEST_CODE_SHOW_LEADERBOARD)) {
            GoogleApiHelper.getInstance().signOutGamesApi();
        } else if (requestCode == REQUEST_CODE_THEME_FRAG &&
                resultCode == REQUEST_CODE_THEME_UNLIKE) {

            // In this branch and the next, data is dereferenced without a check, so the theme
            // screen must always return an intent with these result codes.
            likeChanged = data.getBooleanExtra("extra_like_changed", false);

        } else if (requestCode == REQUEST_CODE_THEME_FRAG &&
                resultCode == REQUEST_CODE_THEME_SELECTED) {
            // The theme id is read again inside the delayed task, with 0 as the default, and
            // removed only after the fragment is committed. The task also hides the onboarding
            // overlay if onboarding is running.
            if (data.getIntExtra("extra_theme", -1) != -1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitFragment(StoreTabsFragment.newInstance(data.getIntExtra("extra_theme", 0)),
                                "main");
                        if (storeHelper != null && storeHelper.isOnboardingActive()) {
                            storeHelper.hideOverlay();
                        }
                        data.removeExtra("extra_theme");
                    }
                }, 200);
            }

        } else if (requestCode == KEYBOARDTOGGLE && resultCode == RESULT_OK) {
            // showKeyboard is posted so that it runs after result delivery has finished, not
            // inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            });
        } else if (requestCode == REQUEST_GAMES_API) {
            // The resolving flag is cleared first so that GoogleApiHelper can try to resolve a
            // failure again. RESULT_OK reconnects the client, while RESULT_CANCELED and 10002 are
            // both reported as a user cancellation.
            GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);

            if (resultCode == RESULT_OK) {
                GoogleApiHelper.getInstance().connectGoogleApiClient();
            } else if (resultCode == RESULT_CANCELED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            } else if (resultCode == 10002) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            }
        } else if (requestCode == REQUEST_CODE_OPEN_DAILY_REWARD && resultCode == RESULT_OK) {
            // If the onboarding view is missing, it is created again here, and onboarding restarts
            // on the first run before the daily reward is shown.
            if (storeHelper == null) {
                storeHelper = new OnboardingView(this);

                if (AppSettings.getInstance().getFirstRun()) {
                    storeHelper.startOnboarding();
                }
            }

            storeHelper.showDailyReward();
        }
    }

    public boolean isLikeChanged() {
        return likeChanged;
    }

    public OnboardingView getStoreHelper() {
        return storeHelper;
    }

    /**
     * The sticker-store extra is handled even during onboarding, where it makes the onboarding
     * jump to its final step. All other extras wait until onboarding has ended. A finish-download
     * extra replaces the theme handling for this pass. Several handlers post delayed commits that
     * each replace the content, so when several extras arrive together, the commit that runs last
     * decides the screen.
     */
    private void handleIntent(final Intent intent) {
        handleStickerStoreIntent(intent);

        if (storeHelper != null && !storeHelper.isOnboardingActive()) {
            // only once onboarding is no longer active
            if (intent.getBooleanExtra("extra_finish_download", false)) {
                handleFinishDownloadIntent(intent);
            } else {
                handleThemeIntent(intent);
            }
            handleGoToPremiumThemesIntent(intent);
            handleGoToTrendingThemesIntent(intent);
            handleOpenDrawerIntent(intent);
            handleShowFragmentIntent(intent);
            handleLeaderboardsIntent(intent);
            handleShowChestIntent(intent);
            handleGoToCustomIntent(intent);
            handleGoToTrendingStickersIntent(intent);

            handleGoToWallpapersIntent(intent);
            handleGoToFontsIntent(intent);
            handleGoToSoundsIntent(intent);
            handleDailyRewardIntent(intent);
            handleShareDialogIntent(intent);
            handleCashierIntent(intent);
            handleVideoRewardIntent(intent);
        }
    }


    /**
     * Opens the purchase screen without the circular reveal and removes the extra so that it runs
     * only once.
     */
    public void handleCashierIntent(Intent intent) {
        if (intent.getBooleanExtra("show_cashier", false)) {
            navigateToFragment(R.id.nav_purchase);
            intent.removeExtra("show_cashier");
        }
    }

    /**
     * Shows the reward video dialog once, using the platform fragment manager as the bonus icon
     * does.
     */
    public void handleVideoRewardIntent(Intent intent) {
        if (intent.getBooleanExtra("show_video_reward_dialog", false)) {
            new WatchVideoDialog().show(getFragmentManager(), "rewardVideo");
            intent.removeExtra("show_video_reward_dialog");
        }
    }

    /**
     * The store opens and the extra is removed only when getMillisUntilReward returns exactly -10.
     * Any other value leaves the extra in place, so it is checked again on the next resume.
     */
    public void handleDailyRewardIntent(Intent intent) {
        if (intent.getBooleanExtra("daily_reward", false)) {
            long millis = DailyRewardManager.getInstance().getMillisUntilReward(true);
            if (millis == -10L) {
                openGoStore();
                intent.removeExtra("daily_reward");
            }
        }
    }

    private void handleShareDialogIntent(Intent intent) {
        if (intent.getBooleanExtra("show_share_dialog", false)) {
            showShareDialog();
            intent.removeExtra("show_share_dialog");
        }
    }

    /**
     * Compares the id of the last committed fragment, not the drawer check mark. The two can
     * differ, for example after resetNavigation.
     */
    public boolean isThemesSelected() {
        return isCurrentFragment(R.id.nav_themes);
    }

    public boolean isCurrentFragment(int id) {

        return currentFragmentId == id;
    }

    /**
     * Despite the extra's name, this opens the purchase screen, in the same way as the cashier
     * extra.
     */
    private void handleShowChestIntent(Intent intent) {
        if (intent.getBooleanExtra("show_chest", false)) {
            navigateToFragment(R.id.nav_purchase);
            intent.removeExtra("show_chest");
        }
    }

    /**
     * Logs the screen path under the given root, or on its own if there is none. When signed in,
     * it opens the leaderboards with REQUEST_CODE_SHOW_LEADERBOARD. When not signed in, it only
     * starts sign-in and does not reopen the leaderboards afterwards. The extra is removed in
     * every case.
     */
    private void handleLeaderboardsIntent(Intent intent) {
        if (intent.getBooleanExtra("extra_leaderboards", false)) {
            String root = intent.getStringExtra("achievements_leaderboards_screen_root");
            if (TextUtils.isEmpty(root)) {
                Analytics.getInstance().logScreenPath(new String[]{"leaderboards"});
            } else {
                Analytics.getInstance().logScreenPath(root, "leaderboards");
            }
            if (GoogleApiHelper.getInstance().isSignedIn()) {
                try {
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GoogleApiHelper.getInstance().getGoogleApiClient()), REQUEST_CODE_SHOW_LEADERBOARD);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.error_no_google_games_leaderboards),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true);
            }

            intent.removeExtra("extra_leaderboards");
        }
    }

    /**
     * Commits plain store tabs with the tag main and selects tab 1 200 ms later, after the commit
     * has run, so that the tab views exist. The extra is removed right away, unlike in the delayed
     * go-to handlers below.
     */
    private void handleStickerStoreIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_sticker_store", false)) {
            final StoreTabsFragment storeTabs = new StoreTabsFragment();
            if (storeHelper != null && storeHelper.isOnboardingActive()) {
                storeHelper.jumpToFinalStep();
            }
            commitFragment(storeTabs, "main");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    storeTabs.selectTab(1);
                }
            }, 200);

            intent.removeExtra("extra_sticker_store");
        }
    }

    /**
     * Pattern shared by the go-to handlers that follow: after 200 ms, commit a store tabs fragment
     * opened with the extra's key, hide the onboarding overlay if it is showing, then remove the
     * extra. The extra is removed only inside the delayed task, so a resume within those 200 ms
     * schedules the same navigation a second time.
     */
    private void handleGoToCustomIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_custom", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(StoreTabsFragment.newInstance("extra_go_to_custom"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_custom");
                }
            }, 200);
        }
    }

    /**
     * Same delayed pattern as handleGoToCustomIntent, opening the wallpapers section.
     */
    private void handleGoToWallpapersIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_wallpapers", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(StoreTabsFragment.newInstance("extra_go_to_wallpapers"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_wallpapers");
                }
            }, 200);
        }
    }

    /**
     * Same delayed pattern, opening the fonts section.
     */
    private void handleGoToFontsIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_fonts", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(StoreTabsFragment.newInstance("extra_go_to_fonts"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_fonts");
                }
            }, 200);
        }
    }

    /**
     * Same delayed pattern, opening the sounds section.
     */
    private void handleGoToSoundsIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_sounds", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(StoreTabsFragment.newInstance("extra_go_to_sounds"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_sounds");
                }
            }, 200);
        }
    }

    /**
     * Opens the same premium themes tab that onCreate and enterFabMode commit directly.
     */
    private void handleGoToPremiumThemesIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_premium_themes", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(
                            StoreTabsFragment.newInstance("extra_go_to_premium_themes"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_premium_themes");
                }
            }, 200);
        }
    }

    /**
     * Same delayed pattern, opening trending themes.
     */
    private void handleGoToTrendingThemesIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_trending_themes", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(
                            StoreTabsFragment.newInstance("extra_go_to_trending_themes"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_trending_themes");
                }
            }, 200);
        }
    }

    /**
     * Same delayed pattern, opening trending stickers.
     */
    private void handleGoToTrendingStickersIntent(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_trending_stickers", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitFragment(
                            StoreTabsFragment.newInstance("extra_go_to_trending_stickers"),
                            "main");
                    if (storeHelper != null && storeHelper.isOnboardingActive()) {
                        storeHelper.hideOverlay();
                    }
                    intent.removeExtra("extra_go_to_trending_stickers");
                }
            }, 200);
        }
    }

    /**
     * Posted without a delay, so the my-themes tab opens on the next loop pass. Unlike the go-to
     * handlers, it leaves the onboarding overlay alone, because handleIntent calls it only after
     * onboarding has ended.
     */
    private void handleFinishDownloadIntent(final Intent intent) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                commitFragment(StoreTabsFragment.newInstance("extra_go_to_my_themes"), "main");
                intent.removeExtra("extra_finish_download");
            }
        });
    }

    private ProfileImageLoader profileImageLoader;

    /**
     * Outside onboarding, the drawer is locked closed while the inherited session runs, and
     * onSessionEnd unlocks it. During onboarding the lock mode is left unchanged. The superclass
     * result is returned either way.
     */
    @Override
    public boolean onSessionStart() {
        boolean result = super.onSessionStart();
        if (!storeHelper.isOnboardingActive()) {
            lockDrawer();
        }

        return result;
    }

    @Override
    public boolean onSessionEnd() {
        boolean result = super.onSessionEnd();
        if (!storeHelper.isOnboardingActive()) {
            unlockDrawer();
        }

        return result;
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private FrameLayout coinImage;

    /**
     * A daily reward claimed through the onboarding view consumes the press. Otherwise, if the top
     * back-stack entry is achievements, the leaving-achievements interstitial runs first and the
     * back action follows in onClosed. In every other case the back action runs immediately.
     */
    @Override
    public void onBackPressed() {
        if (storeHelper != null && storeHelper.tryClaimDailyReward()) {
            // back press consumed by the onboarding view
        } else {

            // Order of the back action: close an open drawer; else, with more than one entry,
            // finish when opened from a link or return to themes; else default back. With the
            // stack at [main], the default action pops it, the count drops to 0, and
            // onBackStackChanged finishes the activity.
            final Runnable backAction = new Runnable() {
                @Override
                public void run() {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                            if (openedFromLink) {
                                MainActivity.this.finish();
                            } else {
                                popBackStackToThemes();
                            }
                        } else {
                            MainActivity.super.onBackPressed();
                        }
                    }
                }
            };

            // A tag is read only when there is more than one entry, so the root main entry never
            // triggers the interstitial.
            String tag = getSupportFragmentManager().getBackStackEntryCount() <= 1 ? null :
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            String achievementsTransition = null;

            if (tag != null && tag.equals("achievements")) {
                achievementsTransition = "leaving-achievements";
            }

            if (achievementsTransition != null) {

                showInterstitial(achievementsTransition, new TmeInterstitialCallback() {
                    @Override
                    public void onClosed() {
                        backAction.run();
                    }
                });
            } else {

                backAction.run();
            }
        }
    }

    /**
     * Unchecks the previous item if it differs from the new one and records it for
     * restoreCheckedMenu. Selecting the item that is already checked returns false and changes
     * nothing. When the drawer was open, the action waits for DrawerToggle.onDrawerClosed. When it
     * was closed, as when onSignInFailed calls this, the action runs at once. Example: tapping
     * purchase in the open drawer sets the pending flag, closes the drawer, and the purchase
     * screen opens on close.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean drawerWillClose = drawerLayout.isDrawerOpen(GravityCompat.START);
        drawerLayout.closeDrawer(GravityCompat.START);
        if (currentMenuItem != null) {
            lastCheckedItemId = currentMenuItem.getItemId();
            previousMenuItem = currentMenuItem;
            if (previousMenuItem.getItemId() != item.getItemId()) {
                if (previousMenuItem.isChecked()) {
                    previousMenuItem.setChecked(false);
                }
            }
        }
        currentMenuItem = item;
        if (item.isChecked()) {
            // no change of the active fragment
            pendingDrawerNavigation = false;
            return false;
        } else {
            pendingDrawerNavigation = true;
            if (!drawerWillClose) {
                handleNavigationItem();
                pendingDrawerNavigation = false;
            }
            return true;
        }
    }

    /**
     * Dispatches the current drawer item. Items that open dialogs, browsers or the leaderboards
     * keep the content as it is. Screen items go through showFragment with its circular reveal,
     * except purchase, which goes through navigateToFragment.
     */
    private void handleNavigationItem() {
        if (currentMenuItem == null) {
            return;
        }
        switch (currentMenuItem.getItemId()) {
            case R.id.nav_gdpr: {

                showGdprDialog();
                break;
            }
            case R.id.nav_themes: {

                // With an empty stack the themes fragment is committed. Otherwise only the top
                // entry is popped, so [main, settings] becomes [main].
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showFragment(currentMenuItem.getItemId(), null);
                } else {
                    popBackStackToThemes();
                }
                break;
            }
            case R.id.nav_purchase: {

                navigateToFragment(R.id.nav_purchase);
                break;
            }
            case R.id.nav_feedback: {
                sendFeedbackEmail();
                break;
            }
            case R.id.nav_app_languages: {
                Analytics.getInstance().logScreenPath("drawer", "app-languages");
                showAppLanguageDialog();
                break;
            }
            case R.id.nav_facebook: {
                openFacebookPage();
                break;
            }
            case R.id.nav_twitter: {
                openTwitter();
                break;
            }
            case R.id.nav_share: {
                showShareDialog();
                break;
            }
            case R.id.nav_privacy: {
                openPrivacyPolicy();
                break;
            }
            case R.id.nav_rate: {
                showRateDialog();
                break;
            }
            case R.id.nav_achievements: {
                // Without sign-in, the check mark returns to the previous item before sign-in
                // starts, so achievements does not stay checked while no achievements screen is
                // showing.
                if (GoogleApiHelper.getInstance().isSignedIn()) {
                    showFragment(currentMenuItem.getItemId(), "drawer");
                } else {
                    restoreCheckedMenu();
                    if (!GoogleApiHelper.getInstance().startGamesApi(this, true)) {
                        Toast.makeText(this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                }
                trackDrawerItem(R.id.nav_achievements);
                break;
            }
            case R.id.nav_leaderboards: {

                restoreCheckedMenu(); // leaderboards is an activity not actual drawer item
                if (GoogleApiHelper.getInstance().isSignedIn()) {
                    try {
                        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GoogleApiHelper.getInstance().getGoogleApiClient()), REQUEST_CODE_SHOW_LEADERBOARD);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.error_no_google_games_leaderboards),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!GoogleApiHelper.getInstance().startGamesApi(this, true)) {
                        Toast.makeText(MainActivity.this, getString(R.string.network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                }
                trackDrawerItem(R.id.nav_leaderboards);
                break;
            }
            // Covers settings, languages and favorites, which all get the root drawer. An id that
            // createFragment does not know throws NoFragmentByIdException.
            default:
                showFragment(currentMenuItem.getItemId(), "drawer");
                break;
        }

    }

    /**
     * Checks the item recorded before the current one, or the first menu item when none was
     * recorded. currentMenuItem then points at that item, so the next selection compares against
     * the right item.
     */
    public void restoreCheckedMenu() {
        if (navigationView != null) {
            if (lastCheckedItemId == -1) {
                lastCheckedItemId = navigationView.getMenu().getItem(0).getItemId();
            }
            navigationView.setCheckedItem(lastCheckedItemId);
            previousMenuItem = currentMenuItem;
            currentMenuItem = navigationView.getMenu().findItem(lastCheckedItemId);
        }
    }


    /**
     * With entries left, the check mark follows the top tag. Once the stack is empty, the activity
     * finishes.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            syncNavigationCheckedItem();
        } else {
            finish();
        }
    }

    private void onFlagChanged(Boolean flag) {
    }

    /**
     * A null value leaves visibility unchanged, so callers can update only some parts through
     * setToolbarState.
     */
    @Override
    public void setTabsVisible(Boolean visible) {
        if (visible != null && tabs != null) {
            tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setCoinsToolbarVisible(Boolean visible) {
        if (visible != null && coinsToolbarLayout != null) {
            coinsToolbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showCoinsToolbar() {
        setCoinsToolbarVisible(true);
    }

    public void hideCoinsToolbar() {
        setCoinsToolbarVisible(false);
    }

    /**
     * Brings back the tabs, which opening a details screen hides.
     */
    public void showDefaultToolbar() {
        setTabsVisible(true);
    }

    /**
     * Changes only the check mark. currentFragmentId and the content stay as they are.
     */
    public void resetNavigation() {
        navigationView.setCheckedItem(R.id.nav_themes);
    }

    public void scrollToTop() {
        ((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(true);
    }

    /**
     * Closes the demo keyboard, so it does not cover the purchase dialog.
     */
    public void onStoreItemClicked() {
        hideKeyboard();
    }

    public void onTestKeyboardClosed() {
        hideKeyboard();
    }

    /**
     * Hands the overlay back to the keyboard toggle, as onStart does after the first run.
     */
    public void onOnboardingFinished() {
        hideOverlay();
    }

    /**
     * null leaves the fab mode as it is. true calls activateFab and false calls deactivateFab,
     * both inherited.
     */
    private void setCoinsMode(Boolean coinsMode) {
        if (coinsMode != null) {
            if (coinsMode) {
                activateFab();
            } else {
                deactivateFab();
            }
        }
    }

    /**
     * Each argument may be null to leave that part of the toolbar unchanged.
     */
    public void setToolbarState(Boolean tabs, Boolean flag, Boolean coinsToolbarLayout,
                                Boolean coinsMode) {
        setTabsVisible(tabs);
        onFlagChanged(flag);
        setCoinsMode(coinsMode);
        setCoinsToolbarVisible(coinsToolbarLayout);
    }

    /**
     * Needs a non-empty back stack. The top tag must be one of the names nameToFragmentId accepts,
     * and commitFragment guarantees this for every entry it adds.
     */
    private void syncNavigationCheckedItem() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        navigationView.setCheckedItem(nameToFragmentId(tag));
    }

    /**
     * Pending transactions are executed first, so the new fragment's views are laid out inside the
     * content layout before the circular reveal animates it.
     */
    private void showFragment(int id, String root) {
        Log.d("TAG", "id " + fragmentIdToName(id));
        replaceFragment(id, root);

        getSupportFragmentManager().executePendingTransactions();

        View v = findViewById(R.id.cl_layout_content);

        UiUtils.circularReveal(v, null);
    }


    /**
     * Public entry used by taps and intent handlers. It passes no root and shows no reveal
     * animation.
     */
    public void navigateToFragment(int fragId) {
        replaceFragment(fragId, null);
    }

    /**
     * Ids that createFragment maps to null (external actions) commit nothing. Otherwise the
     * back-stack tag comes from fragmentIdToName.
     */
    private void replaceFragment(int id, String root) {
        Fragment fragment = createFragment(id, root);

        if (fragment != null) {
            commitFragment(fragment, fragmentIdToName(id));
        }
    }


    /**
     * currentFragmentId is set before d() is called, so isThemesSelected is already true
     * during the resulting back-stack callbacks.
     */
    private void popBackStackToThemes() {
        currentFragmentId = R.id.nav_themes;
        // Pops synchronously, so onBackStackChanged has already run and resynced the check mark by
        // the time the reveal starts.
        getSupportFragmentManager().popBackStackImmediate();

        View v = findViewById(R.id.cl_layout_content);

        UiUtils.circularReveal(v, null);
    }

    /**
     * Inverse of fragmentIdToName for the six tags used on the back stack. An unknown name throws
     * NoFragmentByNameException, and a null name throws NullPointerException from the string
     * switch.
     */
    private int nameToFragmentId(String name) {
        switch (name) {
            case "main":
                return R.id.nav_themes;
            case "purchase":
                return R.id.nav_purchase;
            case "languages":
                return R.id.nav_languages;
            case "settings":
                return R.id.nav_settings;
            case "favorites":
                return R.id.nav_favorites;
            case "achievements":
                return R.id.nav_achievements;
            default:
                throw new NoFragmentByNameException(name);
        }
    }

    /**
     * Screen ids map to back-stack tags. Ids that open external actions return null, and any other
     * id throws NoFragmentByIdException.
     */
    private String fragmentIdToName(int id) {
        switch (id) {
            case R.id.nav_themes:
                return "main";
            case R.id.nav_purchase:
                return "purchase";
            case R.id.nav_settings:
                return "settings";
            case R.id.nav_languages:
                return "languages";
            case R.id.nav_favorites:
                return "favorites";
            case R.id.nav_achievements:
                return "achievements";
            case R.id.nav_leaderboards:
            case R.id.nav_feedback:
            case R.id.nav_facebook:
            case R.id.nav_twitter:
            case R.id.nav_share:
            case R.id.nav_privacy:
            case R.id.nav_rate:
                return null;
            default:
                throw new NoFragmentByIdException(id);
        }
    }

    /**
     * Only achievements and leaderboards are logged here. Other items log their own paths or none
     * at all.
     */
    private void trackDrawerItem(int id) {
        String location = null;
        switch (id) {
            case R.id.nav_achievements:
                location = "achievements";
                break;
            case R.id.nav_leaderboards:
                location = "leaderboards";
                break;
        }
        if (location != null) {
            Analytics.getInstance().logScreenPath("drawer", location);
        }
    }


    /**
     * root is passed on to languages, achievements and settings so that they can log where they
     * were opened from. Action-only ids return null, and unknown ids throw.
     */
    private Fragment createFragment(int id, String root) {
        switch (id) {

            case R.id.nav_themes:
                return new StoreTabsFragment();
            case R.id.nav_purchase:
                return new PurchaseFragment();

            case R.id.nav_languages:
                return LanguagesFragment.newInstance(root);
            case R.id.nav_achievements:
                return AchievementsFragment.newInstance(root);
            case R.id.nav_settings:
                return SettingsFragment.newInstance(R.xml.preferences, root);
            case R.id.nav_feedback:
                return null;
            case R.id.nav_facebook:
                return null;
            case R.id.nav_favorites:
                return new StorePagerFragment();
            case R.id.nav_twitter:
                return null;
            case R.id.nav_privacy:
                return null;
            case R.id.nav_share:
                return null;
            case R.id.nav_rate:
                return null;
            case R.id.nav_leaderboards:
                return null;
            default:
                throw new NoFragmentByIdException(id);
        }
    }

    /**
     * -1 means the intent carries no theme. After 200 ms the task cancels notification 101,
     * selects the theme by id, opens the store at that theme, hides the onboarding overlay if it
     * is showing, and removes the extra.
     */
    private void handleThemeIntent(final Intent intent) {
        final int theme = intent.getIntExtra("extra_theme", -1);

        if (theme == -1) return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);

                ThemeManager.getInstance().selectById(theme);
                commitFragment(StoreTabsFragment.newInstance(theme), "main");
                if (storeHelper != null && storeHelper.isOnboardingActive()) {
                    storeHelper.hideOverlay();
                }
                intent.removeExtra("extra_theme");
            }
        }, 200);
    }

    /**
     * Keeps the back stack at most two deep, with main at the bottom. Traces: an empty stack plus
     * main gives [main]; [main] plus purchase gives [main, purchase]; [main, purchase] plus
     * settings queues a pop, adds settings and gives [main, settings]; [main, purchase] plus main
     * pops and replaces without an entry, giving [main]; [main] plus main replaces the content in
     * place. A dead activity commits nothing.
     */
    private void commitFragment(final Fragment fragment, final String root) {

        if (!AppUtils.isActivityAlive(this)) {
            return;
        }


        // Runs before the commit, so an unknown tag throws before the stack is touched, and
        // currentFragmentId already holds the new screen during the back-stack callbacks.
        currentFragmentId = nameToFragmentId(root);

        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // popBackStack is asynchronous, so the count read just below still includes the popped
            // entry. The queued pop then runs before this replace.
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment);

        if ((getSupportFragmentManager().getBackStackEntryCount() == 0) || !"main".equals(root)) {
            transaction.addToBackStack(root);
        }

        // commit throws IllegalStateException once the state has been saved. A new transaction
        // with the same replace and back-stack rule is then committed allowing state loss and
        // executed at once. The change can be lost if the saved state is restored later.
        try {
            transaction.commit();
        } catch (IllegalStateException e) {

            transaction =
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment);

            if ((getSupportFragmentManager().getBackStackEntryCount() == 0) || !"main".equals(root)) {
                transaction.addToBackStack(root);
            }

            transaction.commitAllowingStateLoss();

            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Opens the drawer once and removes the extra.
     */
    private void handleOpenDrawerIntent(Intent intent) {
        if (intent.getBooleanExtra("open_drawer", false)) {
            drawerLayout.openDrawer(GravityCompat.START);
            intent.removeExtra("open_drawer");
        }
    }

    /**
     * Opens the screen named by show_fragment, with the optional root, and marks the activity as
     * opened from a link so that back finishes it. show_more set to true opens the drawer, and
     * false or absent closes it. An unknown name is logged and the content stays unchanged. The
     * extra is removed in both cases.
     */
    private void handleShowFragmentIntent(final Intent intent) {
        if (intent.hasExtra("show_fragment")) {
            try {
                final String root = intent.getStringExtra("achievements_leaderboards_screen_root");
                openedFromLink = true;

                int fragId = nameToFragmentId(intent.getStringExtra("show_fragment"));
                previousMenuItem = currentMenuItem;
                currentMenuItem = navigationView.getMenu().findItem(fragId);
                replaceFragment(fragId, root);

                if (intent.hasExtra("show_more")) {
                    if (!intent.getBooleanExtra("show_more", false)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }

                if (storeHelper != null && storeHelper.isOnboardingActive()) {
                    storeHelper.hideOverlay();
                }
            } catch (NoFragmentByNameException e) {
                Log.wtf(MainActivity.class.getName(), e);
            }
            intent.removeExtra("show_fragment");
        }
    }

    /**
     * Opens an email chooser addressed to the feedback address from resources, with the subject
     * and body filled in from string resources.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.feedback_email_adress), null));
        getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_email_text_prefill));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_app_chooser_title)));
    }

    @Override
    protected void refreshPurchases() {
        refreshFragments();
    }

    /**
     * During onboarding only the tutorial analytics are tracked. Otherwise each attached fragment
     * of a known type is refreshed or logs its screen, and other fragments are skipped.
     */
    private void refreshFragments() {
        if (storeHelper.isOnboardingActive()) {
            storeHelper.trackTutorialAnalytics();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StoreTabsFragment) {
                    ((StoreTabsFragment) fragment).refreshChildren(false);
                } else if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).trackSettingsView();
                } else if (fragment instanceof StorePagerFragment) {
                    ((StorePagerFragment) fragment).refreshChildren(false);
                } else if (fragment instanceof LanguagesFragment) {
                    ((LanguagesFragment) fragment).trackScreen();
                }
            }
        }
    }

    /**
     * key_language, key_country and appLanguages are parallel arrays that share an index. Choice i
     * saves language i and country i, then restarts the activity. A choice outside the array
     * range, such as -1, changes nothing.
     */
    private void showAppLanguageDialog() {

        final String[] languageCodes = getApplicationContext().getResources()
                .getStringArray(R.array.key_language);

        final String[] countryCodes = getApplicationContext().getResources()
                .getStringArray(R.array.key_country);

        languageDialog = new MaterialDialog.Builder(this).title(R.string.app_language_title)
                .items(R.array.appLanguages)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which,
                                               CharSequence text) {
                        for (int i = 0; i < languageCodes.length; i++) {
                            if (which == i) {
                                saveLanguage(languageCodes[i], countryCodes[i]);
                                changeLanguageAndRestart(languageCodes[i], countryCodes[i]);
                                return true;
                            }
                        }
                        return true;
                    }
                })
                .positiveText(R.string.generic_confirm)
                .negativeText(R.string.generic_cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        refreshFragments();
                    }
                })
                .build();

        // Preselects the entry whose country code equals the saved country or, when none is saved,
        // the system language code. If several entries match, the last one is selected.
        String savedCountry = getSavedCountry();
        String sysLang = savedCountry.isEmpty() ? Locale.getDefault().getLanguage() : getSavedCountry();
        for (int i = 0; i < languageCodes.length; i++) {
            if (countryCodes[i].equals(sysLang)) {

                languageDialog.setSelectedIndex(i);
            }
        }
        languageDialog.show();
    }

    /**
     * commit writes synchronously, so the settings are on disk before changeLanguageAndRestart
     * restarts the activity.
     */
    public void saveLanguage(String language, String country) {

        SharedPreferences.Editor editor = getSharedPreferences(prefsName, 0).edit();
        editor.putString(prefKeyLanguage, language);
        editor.putString(prefKeyCountry, country);
        editor.commit();

    }

    /**
     * Applies the saved locale only when a language is saved and it differs from the system
     * language. Example: with es and MX saved on a system set to es, nothing is applied, so the
     * country part is ignored.
     */
    public void applySavedLanguage() {

        String sysLang = Locale.getDefault().getLanguage();
        SharedPreferences settings = getSharedPreferences(prefsName, 0);

        String language = settings.getString(prefKeyLanguage, "");
        String country = settings.getString(prefKeyCountry, "");

        if (!language.isEmpty() && !sysLang.equals(language)) {
            applyLocale(language, country);
        }
    }

    /**
     * The new instance runs applySavedLanguage in onCreate. It is started with this activity's
     * intent, whose extras have mostly been removed by the handlers already.
     */
    public void changeLanguageAndRestart(String language, String country) {

        applyLocale(language, country);

        finish();

        startActivity(getIntent());
    }


    /**
     * Sets both the JVM default locale and the base context's resource configuration, so lookups
     * through either one use the new locale.
     */
    public void applyLocale(String language, String country) {

        Locale locale = new Locale(language, country);

        Locale.setDefault(locale);

        Configuration config = getBaseContext().getResources().getConfiguration();

        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns an empty string when no country has been saved.
     */
    public String getSavedCountry() {
        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        String country = settings.getString(prefKeyCountry, "");
        return country;
    }

    /**
     * The keyboard flag lets onRestoreInstanceState show the preview keyboard again after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        if (feedbackDialog != null && feedbackDialog.isShowing()) {

            savedInstanceState.putBoolean("feedback_dialog_showing", true);
        }

        if (isKeyboardShown()) {
            savedInstanceState.putBoolean("keyboard_showing", true);
        }
    }

    /**
     * A feedback flag reopens the email chooser. A keyboard flag switches on fab mode and shows
     * the keyboard after 100 ms. Writing the flag back into the bundle only affects this bundle
     * object.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.getBoolean("feedback_dialog_showing", false)) {

            sendFeedbackEmail();
        }

        if (savedInstanceState.getBoolean("keyboard_showing", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activateFab();
                    showKeyboard();
                    savedInstanceState.putBoolean("keyboard_showing", false);
                }
            }, 100);
        }
    }

    /**
     * The helper is kept in a field so that onDestroy can dismiss its dialog. Dismissing it
     * refreshes the fragments.
     */
    private void showRateDialog() {
        rateUsHelper = new RatingDialogHelper(this);
        rateUsHelper.setOnDismissAction(new Runnable() {
            @Override
            public void run() {
                refreshFragments();
            }
        });
        Analytics.getInstance().logScreenPath("drawer", "rate-us");
        rateUsHelper.show();
    }

    /**
     * Logs the share event and then shows the invite dialog through the support fragment manager,
     * without a tag.
     */
    private void showShareDialog() {
        Bundle b = new Bundle();
        b.putString("location", "drawer");
        Analytics.getInstance().logEventWithParams("openShareDialog", b);
        new InviteDialog().show(getSupportFragmentManager(), null);
    }

    /**
     * Tries the app URI from getFacebookUrl first, and falls back to the web page when no activity
     * can handle it. If the fallback also fails, the error is only printed.
     */
    private void openFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookUrl();
        intent.setData(Uri.parse(facebookUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://www.facebook.example/examplepage"));
            try {
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * An installed Facebook app with a version code of at least 3002850 gets the facewebmodal URI,
     * and an older one gets the page URI. If the app is not installed, the web address is used.
     */
    public String getFacebookUrl() {
        PackageManager packageManager = getPackageManager();
        try {
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + "https://www.facebook.example/examplepage";
            }
            return "fb://page/" + "ExamplePage";
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.example/examplepage";
        }
    }

    private void openTwitter() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.example/exampleapp")));
    }

    private void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.privacy_policy_link))));
    }

    /**
     * Assumes that any non-null image delivered by ImageManager is a BitmapDrawable. A null
     * drawable leaves the current picture in place.
     */
    private class ProfileImageLoader implements ImageManager.OnImageLoadedListener {

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            if (drawable != null) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                profilePic.setImageBitmap(bm);
            }
        }
    }

    /**
     * Created on first use and then reused, so that the 1002 permission result can reach the same
     * dialog that asked for it.
     */
    private GdprPrivacyDialog gdprDialog;

    private void showGdprDialog() {
        if (gdprDialog == null) {
            gdprDialog =
                    new GdprPrivacyDialog(MainActivity.this);
        }
        gdprDialog.show();
    }

    private NativeAdsManager nativeAd;
    /**
     * Set as the ads manager's listener in onCreate, so every native ad event passes through it.
     */
    private final AdListenerDispatcher adListeners = new AdListenerDispatcher();

    /**
     * Dismisses any rating dialog before the window goes away and drops the ads manager reference,
     * so getNativeAd returns null afterwards.
     */
    @Override
    protected void onDestroy() {
        if (rateUsHelper != null) {
            rateUsHelper.dismiss();
        }
        nativeAd = null;
        super.onDestroy();
    }

    /**
     * Called once from initNavigationHeader and again on every reward change. When ads are
     * disabled, the bonus icon is hidden whatever the balance.
     */
    @Override
    public void onRewardChanged() {
        coinsText.setText(String.valueOf(AppSettings.getInstance().getAvailableCoins()));
        if (!AppSettings.getInstance().getNoAds()) {
            updateBonusIcon();
        } else {
            if (bonusIcon != null) {
                bonusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every focus change, gaining or losing, while onboarding is at step 0. Each run
     * tracks analytics, refreshes the onboarding UI, and 500 ms later marks the test keyboard as
     * shown and shows it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (storeHelper.isOnboardingActive() && storeHelper.getStep() == 0) {
            storeHelper.trackTutorialAnalytics();
            storeHelper.refreshMainUi();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppSettings.getInstance().setShowedTestKb(true);
                    showKeyboard();
                }
            }, 500);
        }
    }

    public void addAdListener(NativeAdsManager.Listener listener) {
        adListeners.addListener(listener);
    }

    public void removeAdListener(NativeAdsManager.Listener listener) {
        adListeners.removeListener(listener);
    }

    public NativeAdsManager getNativeAd() {
        return nativeAd;
    }

    /**
     * Sends native ad events to every registered listener and speeds up the splash on the first
     * result. The list accepts duplicates, so a listener added twice is called twice, and a single
     * remove drops only one copy.
     */
    private class AdListenerDispatcher implements NativeAdsManager.Listener {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<NativeAdsManager.Listener> listeners
                = new ArrayList<>();

        /**
         * A listener added after the ads have loaded still gets onAdsLoaded, posted to the main
         * looper, so it arrives after addListener returns.
         */
        public void addListener(final NativeAdsManager.Listener listener) {
            if (listener != null) {
                listeners.add(listener);

                if (nativeAd != null && nativeAd.isLoaded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdsLoaded();
                        }
                    });
                }
            }
        }

        public void removeListener(NativeAdsManager.Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onAdsLoaded() {
            if (loadingDialog != null) {
                loadingDialog.speedUp();
            }
            for (NativeAdsManager.Listener listener : listeners) {
                listener.onAdsLoaded();
            }
        }

        @Override
        public void onAdError(AdError error) {
            if (loadingDialog != null) {
                loadingDialog.speedUp();
            }
            for (NativeAdsManager.Listener listener : listeners) {
                listener.onAdError(error);
            }
        }
    }

    /**
     * Only onDrawerClosed does any work: it runs the navigation that onNavigationItemSelected
     * deferred while the drawer was open. None of the overrides call the superclass methods.
     */
    private class DrawerToggle extends ActionBarDrawerToggle {

        public DrawerToggle(MainActivity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes,
                    closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (pendingDrawerNavigation) {
                handleNavigationItem();
                pendingDrawerNavigation = false;
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
    }


    /**
     * Thrown by fragmentIdToName and createFragment for an id they do not map. Because it is an
     * IllegalArgumentException, callers are not forced to catch it.
     */
    private static class NoFragmentByIdException extends IllegalArgumentException {

        public NoFragmentByIdException(int fragmentId) {
            super("No fragment associated with id " + fragmentId + ".");
        }
    }

    /**
     * Thrown by nameToFragmentId for an unknown tag. handleShowFragmentIntent catches it so that a
     * bad link only logs, while other callers let it propagate.
     */
    private static class NoFragmentByNameException extends IllegalArgumentException {

        public NoFragmentByNameException(String fragmentName) {
            super("No fragment associated with name '" + fragmentName + "'.");
        }
    }
}
