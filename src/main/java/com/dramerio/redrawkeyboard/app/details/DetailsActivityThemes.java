/*
 * Shows the details screen for a keyboard theme, built on DetailsActivity. Theme items come in two
 * kinds: those with a packageName, which live in a separate app, and those without, which are
 * fetched through a ThemeDownloadTask. For package items no presenter is created. refreshState
 * shows the done icon when that app is enabled and the open button otherwise, and the download
 * button launches the app's launcher intent. Tapping the top or bottom background behaves like
 * back. Back may, once, show a video dialog after the first download. Analytics events are logged
 * on opening and on the button tap, and any failure in them is ignored.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppState;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoDialogFragment;
import com.dramerio.redrawkeyboard.app.main.LetterSpacingTextView;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

public class DetailsActivityThemes extends DetailsActivity {

    private LetterSpacingTextView titleView;
    private View bottomBackground;
    private View topBackground;

    private ThemeDownloadTask presenter;
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics is wrapped so that any exception, such as a null item or preview URI, never
        // stops the screen from opening.
        try {
            Bundle bundle = new Bundle();
            StoreItem item = getStoreItem();
            bundle.putString("themeId", item.id + "");
            bundle.putString("Preview", item.imagePreviewUri.toString());
            bundle.putString("pos", getPosition() + "");
            bundle.putString("Source", getSource());
            Analytics.getInstance().logEventWithParams("ViewPromotedTheme", bundle);
        } catch (Exception e) {
        }
    }

    @Override
    protected void enterFabMode() {
        super.enterFabMode();

        titleView = new LetterSpacingTextView(this);
        topBackground = findViewById(R.id.background_top);
        bottomBackground = findViewById(R.id.background_bottom);

        // find background and add onclick listener
        topBackground.setOnClickListener(closeListener);
        bottomBackground.setOnClickListener(closeListener);

        setConfirmationFormat(getString(R.string.store_purchase_themes_confirmation_format_start));

        // The tap first logs ClickInstalledItem, then opens the item's separate app. When the
        // package has no launcher intent nothing happens, and any exception is swallowed.
        findViewById(R.id.button_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("themeId", getStoreItem().id + "");
                    bundle.putString("Preview", getStoreItem().imagePreviewUri.toString());
                    bundle.putString("pos", getPosition() + "");
                    bundle.putString("From", DetailsActivityThemes.this.getSource());
                    Analytics.getInstance().logEventWithParams("ClickInstalledItem", bundle);
                } catch (Exception e) {
                }

                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getStoreItem().packageName);
                    if (launchIntent != null) {
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(launchIntent);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes normally when the theme is not owned or the coins dialog is suppressed. Example:
        // owned, first-download flag true, no-ads true gives flag cleared, no dialog, and the
        // screen stays open; the next back press then closes it.
        if (!isOwned() || AppState.getInstance().isCoinsDialogSuppressed()) {
            super.onBackPressed();
        } else {
            // first downloaded theme: offer the video dialog once, unless ads are disabled
            if (AppSettings.getInstance().getFirstDownloadedTheme()) {
                AppSettings.getInstance().setFirstDownloadedTheme(false);
                if (!AppSettings.getInstance().getNoAds())
                    new WatchVideoDialogFragment().show(getFragmentManager(),
                            "not_enough_coins");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void bindContent() {
        super.bindContent();

        titleView.setText(super.getStoreItem().description);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(Typeface.SANS_SERIF);
        titleView.setSpacing(2);

        // getDimension returns pixels as a float, and the cast truncates it to whole pixels.
        final int hpadding = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_horizontal);
        final int vpadding = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_vertical);
        titleView.setPadding(hpadding, vpadding, hpadding, vpadding);
    }

    @Override
    protected void onInstallResult(boolean success) {
        super.onInstallResult(success);

        // The button is shown with the done icon even on failure. refreshState relies on this by
        // calling onInstallResult(false) to mark an installed package app.
        final ImageView button = (ImageView) findViewById(R.id.button_download);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.ic_done_black);
        if (success) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_theme, Toast.LENGTH_SHORT).show();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // paused comes from the base class. While it is set, the apply step is
                    // skipped, but the broadcast below is still sent.
                    if (!paused) {
                        applyItem();
                    }

                    Intent intent = new Intent("theme_applied");
                    sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    protected void createPresenter() {
        // Package-backed items get no presenter, so getPresenter returns null for them.
        if (!TextUtils.isEmpty(getStoreItem().packageName)) {
            presenter = null;
        } else {
            presenter = new ThemeDownloadTask(this, getStoreItem());
        }
    }

    @Override
    protected PackDownloadTask getPresenter() {
        return presenter;
    }

    @Override
    protected int exitFabMode() {
        return R.layout.activity_details_themes;
    }

    @Override
    protected void releasePresenter() {
        presenter = null;
    }

    @Override
    protected void ensurePresenter() {
        if (presenter == null) {
            // Picks up a theme download already running for this store item when none is held.
            presenter = ThemeDownloadTask.findByStoreTheme(getStoreItem());
        }
    }

    @Override
    protected boolean isOwned() {
        // Owned means an installed theme has the same id as the store item.
        for (ThemeDescription desc : ThemeManager.getInstance().getInstalledThemes()) {
            if (desc.id == getStoreItem().id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void refreshPurchases() {
    }

    @Override
    public void refreshState() {
        // Package items bypass the base refresh entirely: an enabled app shows as done, otherwise
        // the open button appears. Items without a package use the base download-state logic.
        if (hasPackageName()) {
            if (isAppInstalled()) {
                onInstallResult(false);
            } else {
                showOpenButton();
            }
        } else {
            super.refreshState();
        }
    }

    private boolean isAppInstalled() {
        // An empty or null package name counts as not installed, without asking the package
        // manager.
        if (TextUtils.isEmpty(getStoreItem().packageName)) {
            return false;
        } else {
            return AppUtils.isAppEnabled(this, getStoreItem().packageName);
        }
    }

    private boolean hasPackageName() {
        return !TextUtils.isEmpty(getStoreItem().packageName);
    }
}
