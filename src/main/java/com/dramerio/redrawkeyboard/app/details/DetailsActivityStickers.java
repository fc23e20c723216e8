/*
 * Shows the details screen for a sticker pack, built on DetailsActivity. It listens to
 * StickerManager for changes to the installed stickers for as long as it lives, shows a preview
 * image inside a placeholder frame, and hands the base class a StickerDownloadTask as its
 * presenter. The pack counts as owned when its store id matches an installed sticker id. After a
 * successful install it shows a toast, then applies the item and switches the keyboard flags to
 * sticker mode. bindContent needs enterFabMode to have run first, because that is where
 * placeholder and previewView are created.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;

import java.util.List;

public class DetailsActivityStickers extends DetailsActivity implements StickerManager.StickerListener {

    private FrameLayout placeholder;
    private ImageView previewView;

    private StickerDownloadTask presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the manager stops calling back into a
        // destroyed screen.
        StickerManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StickerManager.getInstance().removeListener(this);
    }

    @Override
    protected void enterFabMode() {
        super.enterFabMode();
        this.placeholder = (FrameLayout) findViewById(R.id.placeholder);
        // The view is only created here. It is attached to the placeholder in bindContent.
        this.previewView = new ImageView(this);
        setConfirmationFormat(getString(R.string.store_purchase_stickers_confirmation_format_start));
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        Picasso.with(this).load(getStoreItem().imagePreviewStickersUri).into(previewView);
        previewView.setAdjustViewBounds(true);
        // Removing before adding lets bindContent run more than once. Android refuses to add a
        // view that already has a parent, and removing a view that is not a child does nothing.
        placeholder.removeView(previewView);
        placeholder.addView(previewView);
    }

    @Override
    protected void onInstallResult(boolean success) {
        super.onInstallResult(success);
        if (success) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_sticker, Toast.LENGTH_SHORT).show();
            // Posting runs the apply step on a later pass of the main message loop, after the base
            // install handling and the toast have finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    prepareApply();
                    applyItem();
                    KeyboardViewController.stickerMode = true;
                    KeyboardViewController.stickerModeActive = false;
                }
            });

        }
    }

    @Override
    protected void createPresenter() {
        presenter = new StickerDownloadTask(this, getStoreItem());
    }

    @Override
    protected PackDownloadTask getPresenter() {
        return presenter;
    }

    @Override
    protected void releasePresenter() {
        presenter = null;
    }

    @Override
    protected void ensurePresenter() {
        if (presenter == null) {
            // Reattaches to a download for this item that may still be running, for example after
            // the activity was recreated. It can still be null if no such task exists.
            presenter = StickerDownloadTask.findActive(getStoreItem());
        }
    }

    @Override
    protected void refreshPurchases() {
    }

    @Override
    protected boolean isOwned() {
        // A null list is treated as nothing installed. A null store item never matches.
        List<InstalledStickerDescription> installedStickers = StickerManager.getInstance().getInstalledStickers();
        if (installedStickers != null) {
            for (InstalledStickerDescription sticker : installedStickers) {
                StoreItem item = getStoreItem();
                if (item != null && sticker.id == item.id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onInstalledStickersChanged(List<InstalledStickerDescription> list) {
        // Any change to the installed set re-runs refreshState, so the owned state on screen
        // follows installs and removals.
        refreshState();
    }

    @Override
    protected int exitFabMode() {
        return R.layout.activity_details_stickers;
    }

    @Override
    public String getType() {
        return "DETAILS_ACTIVITY";
    }
}
