/*
 * Shows one store item with its preview, price, likes and shares, and drives a single action
 * button through buy, download, cancel and open states. Subclasses supply the layout and a
 * PackDownloadTask presenter through the abstract hooks, which the base class creates, ensures,
 * fetches and releases around each step. onCreate and onNewIntent load the item from the intent
 * and bind the views. onStart wires the like and share buttons, and onResume reruns refreshState
 * to pick the button and turns the presenter's auto-apply on, which onPause turns off. Coin
 * purchases go through DailyRewardManager, and downloads run the presenter on the AsyncTask thread
 * pool.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.SmallBang;
import com.dramerio.redrawkeyboard.api.components.KeyboardToggleActivity;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.InviteDialog;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.reward.RewardEvent;
import com.dramerio.tmelib.internal.advertising.reward.RewardListener;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailsActivity extends KeyboardToggleActivity {

    private AppCompatTextView titleView;
    private ImageView previewView;
    private ImageView downloadButton;
    private AppBarLayout appBar;

    private ImageView likeButton;
    private ImageView coinIcon;
    private TextView priceView;
    private TextView likesView;
    private TextView sharesView;

    private LinearLayout likesLayout;
    private LinearLayout shareLayout;

    private ProgressBar downloadProgress;
    private ProgressBar loadingBar;
    /**
     * Index of the item in the launching list; read only when the item comes parceled in the
     * intent, and used for transition names and the "pos" analytics value.
     */
    private int position;
    /**
     * Value of the "extra_from" extra, null when absent; reported in analytics and through
     * getSource.
     */
    private String from;
    /**
     * Confirmation text for the purchase dialog; stays null until setConfirmationFormat is called.
     */
    private String purchaseMessage;

    /**
     * True while a tap on the action button may start a download; cleared when a download starts
     * or the open button is shown, and checked by both hideEditTextAnimated and downloadListener.
     */
    private boolean downloadEnabled = true;
    private StoreItem item;
    /**
     * True between onPause and onResume; onBackPressed also sets it, so a second back press while
     * leaving is ignored.
     */
    public boolean paused;
    /**
     * Becomes true one second after onCreate; until then onBackPressed does nothing.
     */
    private boolean delayElapsed = false;
    /**
     * Flipped on every like tap, so liking and then unliking reports false again in the back-press
     * result.
     */
    private boolean likeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Posted before super.onCreate, so the one-second window starts as the screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
            }
        }, 1000L);
        super.onCreate(savedInstanceState);

        // Views must be looked up first, because loadItem sets transition names on previewView and
        // titleView, and the bind calls write into them.
        enterFabMode();

        // load item from store
        loadItem();
        // Without an item there is nothing to bind; returning here avoids dereferencing a null
        // item in bindTitle and bindContent.
        if (item == null) {
            finish();
            return;
        }
        bindTitle();
        bindContent();

        hostActivity = this;
        initKeyboardToggle();

        // Read after the early return, so from stays null when the item cannot be loaded.
        from = getIntent().getStringExtra("extra_from");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes loadItem and getScreenPath read the new extras instead
        // of the ones the activity first started with.
        setIntent(intent);
        hideKeyboard();

        // load item from store
        loadItem();
        if (item == null) {
            finish();
            return;
        }
        bindTitle();
        bindContent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        onSessionStart();

        // ui elements
        setupButtons();
    }

    /**
     * Acts as a tap on the download button, but only while downloads are enabled; the purchase
     * dialog calls it after a successful purchase so the bought item starts downloading at once.
     */
    public void hideEditTextAnimated() {
        if (downloadEnabled) {
            downloadListener.onClick(downloadButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        // download state
        refreshState();

        // measure
        measureDisplay();

        // resume presenter
        ensurePresenter();
        // The presenter may not exist when no download is running, so each use is guarded after
        // ensurePresenter.
        if (getPresenter() != null) {
            getPresenter().setAutoApply(true);
        }

        // log view
        logScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        ensurePresenter();
        if (getPresenter() != null) {
            getPresenter().setAutoApply(false);
        }
    }

    /**
     * True shows the overlay and the loading bar, false hides both; the loading bar may be absent
     * from a subclass layout, hence its null check.
     */
    public void setLoading(boolean endless) {
        if (endless) {
            getOverlay().setVisibility(View.VISIBLE);
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } else {
            getOverlay().setVisibility(View.GONE);
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Covers the screen with the loading overlay until the rewarded ad either loads, when it is
     * shown at once, or fails, when the no-video dialog appears instead. Earning the reward calls
     * claimReward(14); open and close events are ignored.
     */
    public void showRewardAd(String location) {
        setLoading(true);
        loadReward(new TmeRewardConfig()
                .setLocation(location)
                .setCallback(new RewardListener() {
                    @Override
                    public void onRewardLoaded(TMEReward reward) {
                        setLoading(false);
                        reward.show();
                    }

                    @Override
                    public void onRewardOpened(TMEReward reward) {

                    }

                    @Override
                    public void onRewardClosed(TMEReward reward) {

                    }

                    @Override
                    public void onRewarded(RewardEvent event) {
                        DailyRewardManager.getInstance().claimReward(14);
                    }

                    @Override
                    public void onRewardFailed(AdError2 error) {
                        setLoading(false);
                        UiUtils.showNoVideoDialog(DetailsActivity.this);
                    }
                }));
    }


    private void logScreenView() {
        Bundle params = new Bundle();
        // The screen path is joined into one string, the same form the share listener logs as its
        // location.
        params.putString("screenName", Analytics.getInstance().joinPathList(getScreenPath()));
        params.putString("id", Integer.toString(item.id));
        params.putString("name", item.name);
        Analytics.getInstance().logEventWithParams("viewScreen", params);
    }

    /**
     * Copies the "screen_path" list from the extras, so the list in the intent is not changed,
     * then appends "details". For example, ["main", "themes"] gives ["main", "themes", "details"];
     * with no extra the result is ["details"].
     */
    public List<String> getScreenPath() {
        List<String> path = null;

        // path from extras
        if (getIntent().hasExtra("screen_path")) {
            List<String> p = getIntent().getExtras().getStringArrayList("screen_path");
            if (p != null) {
                path = new ArrayList<>(p);
            }
        }

        // null path
        if (path == null) {
            path = new ArrayList<>();
        }

        // append current screen
        path.add("details");
        return path;
    }

    public void onBackPressedArrow(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the first second and while paused; setting paused here makes a
        // repeated press a no-op while the exit runs.
        if (delayElapsed) {
            if (paused) {
                return;
            }
            paused = true;
            Point screen = new Point();
            getWindowManager().getDefaultDisplay().getSize(screen);
            downloadButton.setVisibility(View.INVISIBLE);
            Intent intent = new Intent();
            intent.putExtra("extra_like_changed", likeChanged);
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller would not receive code 88 and the like flag.
            setResult(88, intent);
            super.onBackPressed();
        }
    }

    /**
     * Returns the layout resource id that enterFabMode passes to setContentView.
     */
    protected abstract int exitFabMode();

    /**
     * When true, refreshState treats the item as already installed and hides the action button.
     */
    protected abstract boolean isOwned();

    /**
     * Called by downloadListener just before getPresenter().executeOnExecutor, so it must leave a
     * non-null presenter behind.
     */
    protected abstract void createPresenter();

    /**
     * May return null; each caller except the download path checks it after ensurePresenter.
     */
    protected abstract PackDownloadTask getPresenter();

    /**
     * Called after a cancel and on every install result, detaching the presenter from the screen.
     */
    protected abstract void releasePresenter();

    protected abstract void ensurePresenter();

    public StoreItem getStoreItem() {
        return item;
    }

    /**
     * Protected so subclasses can extend it; on API 21 and above the enter transition is postponed
     * until awaitPreDraw starts it, once the preview has been drawn.
     */
    protected void enterFabMode() {
        setContentView(exitFabMode());
        if (Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
        }
        titleView = (AppCompatTextView) findViewById(R.id.text_name);
        previewView = (ImageView) findViewById(R.id.image_preview);
        downloadButton = (ImageView) findViewById(R.id.button_download);
        likeButton = (ImageView) findViewById(R.id.button_like);
        priceView = (TextView) findViewById(R.id.text_price);
        coinIcon = (ImageView) findViewById(R.id.image_coin);
        likesView = (TextView) findViewById(R.id.text_likes);
        sharesView = (TextView) findViewById(R.id.text_shares);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        likesLayout = (LinearLayout) findViewById(R.id.layout_likes_button);
        shareLayout = (LinearLayout) findViewById(R.id.layout_share_button);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadProgressBar);
        loadingBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
    }

    // initializers
    private void measureDisplay() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
    }

    // intent
    private void loadItem() {
        // An "item_id" extra is looked up in StoreManager by id, as a theme or a sticker depending
        // on the subclass. Otherwise the item comes parceled under "extra_item" in the "bundle"
        // extra, and position names the shared views; position 3 gives "theme_animation3" and
        // "title_animation3".
        final Intent intent = getIntent();
        if (this instanceof DetailsActivityThemes &&
                intent.hasExtra("item_id"))
        {
            int id = intent.getIntExtra("item_id", 0);
            item = StoreManager.getInstance().findThemeById(id);
        } else if (this instanceof DetailsActivityStickers &&
                intent.hasExtra("item_id")) {
            int id = intent.getIntExtra("item_id", 0);
            item = StoreManager.getInstance().findStickerById(id);
        } else {
            position = intent.getIntExtra("current_position_animation", 0);
            String str = "theme_animation" + position;
            String title = "title_animation" + position;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                previewView.setTransitionName(str);                         // set transition name of preview view
                titleView.setTransitionName(title);                           // set transition name of text view
                LollipopUtils.setTransitionName(previewView, str);
                LollipopUtils.setTransitionName(titleView, title);
            }
            Bundle args = intent.getBundleExtra("bundle");
            item = args.getParcelable("extra_item");                 // load extras
        }
    }

    // content
    private void bindTitle() {
        titleView.setText(item.name);
    }

    protected void bindContent() {
        // Both onSuccess and onError start the postponed transition on API 21 and above, so a
        // failed image load does not leave the screen waiting forever.
        Picasso
                .with(this)
                .load(item.imagePreviewUri)
                .fit()
                .centerCrop()
                .into(previewView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            awaitPreDraw(previewView);
                        }
                    }

                    @Override
                    public void onError() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            awaitPreDraw(previewView);
                        }
                    }
                });

        previewView.setAdjustViewBounds(true);
        // A positive cost below fullCost shows both prices with the old one struck, a positive
        // cost otherwise shows just the cost, and zero or less shows the free label without a coin
        // icon. For example, fullCost 200 and cost 150 shows "200 150" with 200 struck through.
        if (item.cost > 0) {
            if (item.cost < item.fullCost) {
                setStrikethroughPrice(item.fullCost, item.cost);
            } else {
                priceView.setText(String.valueOf(item.cost));
            }
        } else {
            priceView.setText(getString(R.string.price_free));
            coinIcon.setVisibility(View.GONE);
        }

        likesView.setText(item.likes + " " + getResources().getString(R.string.activity_detail_likes));
        sharesView.setText(item.shares + " " + getResources().getString(R.string.activity_detail_shares));
    }

    /**
     * The span covers only the characters of the old price: for 200 it spans indexes 0 to 3,
     * leaving the space and the new price plain.
     */
    private void setStrikethroughPrice(int oldPrice, int newPrice) {
        String oldPriceString = String.valueOf(oldPrice);
        String text = oldPriceString + " " + newPrice;
        Spannable spannedText = new SpannableString(text);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannedText.setSpan(strikethroughSpan, 0, oldPriceString.length(), 0);

        priceView.setText(spannedText);

    }

    // buttons
    private void setupButtons() {
        // The tint is applied before choosing the filled or outline icon, so both icons show in
        // the same colour.
        likeButton.setColorFilter(CompatUtils.getColorCompat(this, R.color.redraw_color_persian_red), PorterDuff.Mode.SRC_IN);
        if (item.isLiked) {
            likeButton.setImageResource(R.drawable.ic_item_favorites);
        } else {
            likeButton.setImageResource(R.drawable.ic_item_favorite_outline);
        }
        likesLayout.setOnClickListener(likeListener);
        shareLayout.setOnClickListener(shareListener);
    }

    //
    // state changer
    //
    public void refreshState() {
        // The order matters: an owned item hides the button, then an existing presenter means a
        // download is attached and shows cancel with progress, then a purchased item shows
        // download, and anything else shows buy.
        if (isOwned())
        {
            onInstallResult(false);
        } else if (tryAttachPresenter()) {
            showCancelButton();
        } else if (isPurchased()) {
            showDownloadButton();
        } else {
            showBuyButton();
        }
    }

    public void showOpenButton() {
        // Disables downloads and sends taps to the store page; the button keeps whatever image it
        // already has.
        downloadEnabled = false;

        //clear progress
        downloadProgress.setVisibility(View.GONE);

        // show download button
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(marketListener);
    }

    public void showBuyButton() {
        downloadEnabled = true;

        //clear progress
        downloadProgress.setVisibility(View.GONE);

        // show download button
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_item_download);
        downloadButton.setOnClickListener(buyListener);
    }

    public void showDownloadButton() {
        downloadEnabled = true;

        //clear progress
        downloadProgress.setVisibility(View.GONE);

        // show download button
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_item_download);
        downloadButton.setColorFilter(CompatUtils.getColorCompat(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        downloadButton.setOnClickListener(downloadListener);
    }

    /**
     * Progress restarts at 0, and the presenter, if one exists, is attached to this activity and
     * the current item.
     */
    private void showCancelButton() {
        // show cancel button
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_close_translate);
        downloadButton.setColorFilter(CompatUtils.getColorCompat(this, R.color.fabPrimary), PorterDuff.Mode.SRC_IN);
        downloadButton.setOnClickListener(cancelListener);

        //progress
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);

        // attach
        ensurePresenter();
        if (getPresenter() != null && item != null) {
            getPresenter().attach(this, item);
        }
    }

    /**
     * The base version ignores the success flag: it releases the presenter and hides the action
     * button either way.
     */
    protected void onInstallResult(boolean success) {
        // detach presenter
        releasePresenter();

        // reset
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * Resets to the download button, and the snackbar's Retry runs downloadListener again.
     */
    public void showNetworkError() {
        // reset download state
        showDownloadButton();

        // show snackbar
        UiUtils.showSnackbar(this, "Network error. Try again", "Retry", downloadListener);
    }

    public void onInstallComplete() {
        onInstallResult(true);
    }

    public void resetDownloadButton() {
        showDownloadButton();
    }

    //
    // State
    //
    private boolean isPurchased() {
        // With no item, the item counts as not purchased.
        if (item == null) return false;                                         // the item is null

        return DailyRewardManager.getInstance().isPurchased(item.id);        // return the state from the currency manager
    }

    /**
     * Returns true only when ensurePresenter yields a presenter, after attaching it to this screen
     * and the item.
     */
    private boolean tryAttachPresenter() {
        // attach presenter if one exists
        ensurePresenter();
        if (getPresenter() == null) {
            return false;
        }

        getPresenter().attach(this, item);
        return true;
    }

    /**
     * Only Integer values update the progress bar; null and any other type are ignored.
     */
    public void updateProgress(Object ufo) {
        if (ufo == null) {
            return;
        }
        if (ufo instanceof Integer) {
            Integer prog = (Integer) ufo;
            downloadProgress.setProgress(prog);
        }
    }

    //
    // Item Anim
    //
    private void awaitPreDraw(final View view) {
        // The listener removes itself before starting the transition, so it fires once; returning
        // true lets that frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @TargetApi(21)
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    //
    // Listeners
    //
    private View.OnClickListener likeListener = new View.OnClickListener() {
        // Toggles the like on the item, refreshes the count and icon, re-shows the coin and cost
        // for premium items, flips likeChanged, stores the like through ThemeLikesManager and
        // plays a SmallBang burst over the like button.
        @Override
        public void onClick(View v) {
            item.toggleLiked();

            // update ui
            if (item.isPremium) {
                coinIcon.setVisibility(View.VISIBLE);
                priceView.setText(String.valueOf(item.cost));
            }
            likesView.setText(item.likes + " " + getResources().getString(R.string.activity_detail_likes));
            int color;
            if (item.isLiked) {
                likeButton.setImageResource(R.drawable.ic_item_favorites);
                color = CompatUtils.getColorCompat(DetailsActivity.this, R.color.redraw_color_persian_red);
            } else {
                likeButton.setImageResource(R.drawable.ic_item_favorite_outline);
                color = CompatUtils.getColorCompat(DetailsActivity.this, R.color.redraw_color_persian_red);
            }

            likeChanged = !likeChanged;

            ThemeLikesManager.get().setLiked(item);

            SmallBang bang = SmallBang.attach(DetailsActivity.this);
            bang.setColors(new int[]{color, color});
            bang.bang(likeButton, null);
        }
    };
    private View.OnClickListener applyThemeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // apply theme
            ThemeManager.getInstance().selectById(item.id);

            // set result
            Intent intent = new Intent();
            intent.putExtra("extra_theme", item.id);
            setResult(15, intent);

            finish();
        }
    };
    private View.OnClickListener noopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private View.OnClickListener marketListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Uri uri;
                if (!TextUtils.isEmpty(item.marketUrl)) {
                    uri = Uri.parse(item.marketUrl);
                } else {
                    uri = Uri.parse("market://details?id=" + item.packageName);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

            // analytics
            try {
                final Bundle params = new Bundle();
                params.putString("themeId", "" + item.id);
                params.putString("pos", "" + position);
                params.putString("From", from);
                Analytics.getInstance().logEventWithParams("DownloadPromotedTheme", params);
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Does nothing without a presenter; otherwise re-enables downloads, cancels the task with
     * interruption allowed, and releases the presenter.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel the running download
            ensurePresenter();
            if (getPresenter() == null) {
                return;
            }

            downloadEnabled = true;

            // detach presenter
            PackDownloadTask presenter = getPresenter();
            presenter.cancel(true);

            releasePresenter();
        }
    };

    /**
     * Taps are ignored while downloadEnabled is false, so repeated taps cannot start a second
     * task. After the network check the button switches to cancel, a new presenter is created and
     * run with item.path on the thread pool executor; theme items also log a premium or trending
     * purchase event.
     */
    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadEnabled) {
                if (!AppUtils.isNetworkConnected(DetailsActivity.this)) {
                    UiUtils.showNetworkErrorDialog((Context) DetailsActivity.this);
                    return;
                }

                downloadEnabled = false;

                // show the cancel button
                showCancelButton();

                // create the presenter
                createPresenter();

                // execute the presenter
                getPresenter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.path);

                // analytics
                if (item.type.equals("theme")) {
                    String event;
                    if (item.isPremium) {
                        event = "purchasedPremiumTheme";
                    } else {
                        event = "purchasedTrendingTheme";
                    }
                    Bundle params = new Bundle();
                    params.putInt("themeId", item.id);
                    params.putString("themeName", item.name);
                    Analytics.getInstance().logEventWithParams(event, params);
                }

                // analytics
                try {
                    final Bundle params = new Bundle();
                    params.putString("themeId", "" + item.id);
                    params.putString("pos", "" + position);
                    params.putString("From", from);
                    Analytics.getInstance().logEventWithParams("DownloadPromotedThemeZip", params);
                } catch (Exception ignored) {

                }

            }
        }
    };

    /**
     * Checks the network first, then the coin balance; if the item is affordable the purchase
     * dialog shows its cost and purchaseMessage. On confirm, a successful purchase starts the
     * download, and storeType chooses which achievement and score calls follow.
     */
    private View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkConnected(DetailsActivity.this)) {
                UiUtils.showNetworkErrorDialog((Context) DetailsActivity.this);
                return;
            }

            if (DailyRewardManager.getInstance().canAfford(item)) {
                UiUtils.showPurchaseDialog(DetailsActivity.this, R.layout.purchase_text_view, item.cost, purchaseMessage, new Runnable() {
                    @Override
                    public void run() {
                        if (DailyRewardManager.getInstance().purchase(item)) {
                            hideEditTextAnimated();
                        }
                        if (item.storeType == StoreType.THEME) {
                            GoogleApiHelper.getInstance().buyThemeAchievement();
                            GoogleApiHelper.getInstance().addThemeBoughtScore();
                        } else if (item.storeType == StoreType.STICKER) {
                            GoogleApiHelper.getInstance().buyStickersAchievement();
                        }
                    }
                });
            } else {
                // Not enough coins shows a dialog and leaves the button unchanged.
                UiUtils.showNotEnoughCoinsDialog(DetailsActivity.this);
            }
        }
    };

    /**
     * Must be called before the first buy tap, or the purchase dialog receives null as its
     * message.
     */
    public void setConfirmationFormat(String message) {
        this.purchaseMessage = message;
    }

    // listener
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // analytics
            final Bundle params = new Bundle();
            params.putString("location", Analytics.getInstance().joinPathList(getScreenPath()));
            Analytics.getInstance().logEventWithParams("openShareDialog", params);

            InviteDialog inviteDialog = new InviteDialog();
            inviteDialog.show(getSupportFragmentManager(), null);
        }
    };

    /**
     * Stays 0 when the item was loaded by id, since position is read only from the parceled-item
     * path.
     */
    public int getPosition() {
        return position;
    }

    public String getSource() {
        return from;
    }

    /**
     * Empty hook; toggling the keyboard changes nothing on this screen.
     */
    public void onKeyboardToggled() {

    }

    /**
     * Resets the overlay and demo field, so a tap on the overlay closes the keyboard opened next.
     */
    public void prepareApply() {
        hideOverlay();
    }

    /**
     * Opens the demo keyboard, so the installed item can be tried at once.
     */
    public void applyItem() {
        showKeyboard();
    }

    /**
     * Reward changes are ignored here; the action button is only rechosen in onResume.
     */
    @Override
    public void onRewardChanged() {
    }
}
