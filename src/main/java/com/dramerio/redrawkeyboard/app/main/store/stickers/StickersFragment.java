/*
 * Hosts the online sticker grid and keeps its StickerAdapter fed with the STICKER_ONLINE list from
 * StoreManager. Each reload path (creation, first fetch, content shown, resume after a like
 * change, installed-sticker changes) loads the list and hands it to submitStickers, which wraps
 * each StoreItem and calls adapter.setItems, where ads are added. Network state decides whether
 * the no-network layout or the list is shown. Listeners on StickerManager are added in onCreate
 * and removed in onDestroy. The grid's span lookup makes ad rows two spans wide.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.online.OnlineStoreFragment;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class StickersFragment extends OnlineStoreFragment implements StickerManager.StickerChangeListener, StickerManager.StickerListener {

    String fragmentType;
    /**
     * Set from outside through setRefreshBlocked. When true, onResume skips its reload.
     */
    private boolean refreshBlocked = false;

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return createGridLayoutManager();
    }

    @Override
    protected void fetchContent(boolean isInit, String filter) {
        // Without the error layout, the network state cannot be shown, so nothing is fetched.
        if (noNetLayout == null) {
            Log.e("StickersContentFragment", "layout for error is null");
            return;
        }

        if (!AppUtils.isNetworkConnected(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            // Offline, the adapter is emptied. For the online source, setItems(null) becomes an
            // empty list.
            if (mRecyclerView.getAdapter() instanceof StickerAdapter) {
                ((StickerAdapter)mRecyclerView.getAdapter()).setItems(null);
            }
        } else {

            noNetLayout.setVisibility(View.INVISIBLE);

            // With the network up, only an initial fetch loads data. Later calls just hide the
            // no-network layout.
            if (isInit) {
                StoreManager.getInstance().loadStickerByName(0, "STICKER_ONLINE", new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> item) {
                        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                        if (adapter instanceof StickerAdapter) {
                            submitStickers((StickerAdapter) adapter, item);
                        }
                    }
                });
            }
        }


    }

    @NonNull
    @Override
    protected RecyclerView.Adapter createAdapter() {

        // A load is started as soon as the adapter exists. The callback feeds this same adapter
        // instance, even if it runs before the adapter is attached.
        final StickerAdapter adapter = new StickerAdapter("STICKER_ONLINE",
                (MainActivity) getActivity());

        StoreManager.getInstance().loadStickerByName(0, "STICKER_ONLINE", new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> item) {
                submitStickers(adapter, item);
            }
        });
        return adapter;
    }

    /**
     * Wraps each loaded StoreItem as a sticker ListItem. Ads are not added here but by
     * StickerAdapter.setItems.
     */
    private void submitStickers(StickerAdapter adapter, List<StoreItem> stickers) {
        List<StickerAdapter.ListItem> items = new ArrayList<>();
        for (StoreItem sticker : stickers) {
            items.add(StickerAdapter.ListItem.ofSticker(sticker));
        }
        adapter.setItems(items);
    }

    @Override protected int getNoDataMessageId() {
        return R.string.stickers_snack_reload_failed;
    }

    @Override
    public void onContentShown() {
        // Online, the list is reloaded and onLoadFinished(true) runs only after the callback
        // arrives. Offline, a toast is shown only when the no-network layout is hidden, so the two
        // messages never appear together. The swipe spinner is stopped at once.
        if (AppUtils.isNetworkConnected(getContext())) {
            StoreManager.getInstance().loadStickerByName(0, "STICKER_ONLINE", new StoreManager.ItemSelectedCallback() {
                @Override
                public void onItemsLoaded(List<StoreItem> item) {
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if (adapter instanceof StickerAdapter) {
                        submitStickers((StickerAdapter) adapter, item);
                    }
                    onLoadFinished(true);

                }
            });
        } else {
            if (noNetLayout.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The type defaults to STICKER_ONLINE only when arguments exist. With no arguments,
            // fragmentType stays null and the sticker listener is not added.
            fragmentType = getArguments().getString("fragment_type", "STICKER_ONLINE");
            storeDelegate = (StoreDelegate) getArguments().getSerializable("implementation");
        }
        StickerManager.getInstance().addListener((StickerManager.StickerChangeListener) this);
        if (fragmentType != null && fragmentType.equals("STICKER_ONLINE")) {
            StickerManager.getInstance().addStickerListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning from details, a changed like state triggers a reload and a rebind of the
        // card that was clicked, using the adapter's clickedPosition.
        if (!refreshBlocked && mRecyclerView.getAdapter() instanceof StickerAdapter) {
            MainActivity ma = (MainActivity) getActivity();
            final boolean isLikeChanged = ma.isLikeChanged();

            final StickerAdapter adapter = (StickerAdapter) mRecyclerView.getAdapter();
            final int position = adapter.getClickedPosition();

            if (isLikeChanged) {
                StoreManager.getInstance().loadStickerByName(0, "STICKER_ONLINE", new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> item) {
                        submitStickers(adapter, item);
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        StickerManager.getInstance().removeListener((StickerManager.StickerChangeListener) this);
        // Removal mirrors the condition used in onCreate. An IllegalStateException from the
        // manager is printed and ignored, so destruction still completes.
        if ("STICKER_ONLINE".equals(fragmentType)) {
            try {
                StickerManager.getInstance().removeStickerListener(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onInstalledStickersChanged(List<InstalledStickerDescription> newItems) {
        // The listener is registered in onCreate, so it can fire while no view exists; then there
        // is nothing to update.
        if (mRecyclerView == null) {
            return;
        }

        if (mRecyclerView.getAdapter() instanceof StickerAdapter) {
            final StickerAdapter adapter = (StickerAdapter) mRecyclerView.getAdapter();
            // The new installed list is not used directly; the whole online list is reloaded.
            StoreManager.getInstance().loadStickerByName(0, "STICKER_ONLINE", new StoreManager.ItemSelectedCallback() {
                @Override
                public void onItemsLoaded(List<StoreItem> item) {
                    submitStickers(adapter, item);
                }
            });
        }
    }


    public void setRefreshBlocked(boolean refresh) {
        this.refreshBlocked = refresh;
    }

    @Override
    @NonNull
    protected GridLayoutManager createGridLayoutManager() {
        GridLayoutManager layoutManager = super.createGridLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter instanceof StickerAdapter) {
                    int type = adapter.getItemViewType(position);
                    // Ad items (view type 1) take two spans and sticker cards take one.
                    if (type == 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                }

                return 1;
            }
        });
        return layoutManager;
    }

    @Override
    protected String getTitle() {
        return "STICKER_ONLINE";
    }

    @Override
    public String getType() {
        return "STICKER_ONLINE";
    }
}
