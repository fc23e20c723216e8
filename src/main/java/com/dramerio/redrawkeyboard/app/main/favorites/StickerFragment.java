/*
 * Lists the user's liked STICKER items on the favorites screen, choosing between the list, a
 * no-network layout and an animated empty placeholder. The StickerAdapter is filled at creation
 * from ThemeLikesManager's stored likes and refilled whenever the manager notifies this fragment,
 * which is registered as a listener between onCreate and onDestroy. Every content change is
 * followed by updateEmptyState, which sets the three views' visibility. Resuming blocks the
 * parent's refresh and logs a favorites screen visit when that drawer entry is current.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickerAdapter;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickersFragment;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends StickersFragment implements ThemeLikesManager.LikedThemesListener {
    /**
     * Empty-state view; assigned in onCreateView and needed by updateEmptyState.
     */
    private View emptyView;

    @Override
    public void onResume() {
        // Set before super.onResume so the flag is already in place while the parent's resume code
        // runs.
        setRefreshBlocked(true);
        super.onResume();
        trackVisit();
    }

    public void trackVisit() {
        // Nothing is logged unless MainActivity says the favorites entry is the current one.
        if (!((MainActivity) getActivity()).isCurrentFragment(R.id.nav_favorites))
            return;
        Analytics.getInstance().logScreenPath("drawer", "favorites");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        emptyView = rootView.findViewById(R.id.layout_none);
        // Starts hidden; updateEmptyState, which reads emptyView, runs only after the lookup.
        emptyView.setVisibility(View.INVISIBLE);
        updateEmptyState();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy removes it, so callbacks may come before
        // onCreateView.
        ThemeLikesManager.get().addThemeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeLikesManager.get().removeThemeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void updateEmptyState() {
        // Without a network only the no-network layout is visible, even if stickers are liked.
        if (!AppUtils.isNetworkConnected(getContext())){
            noNetLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            noNetLayout.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // Any adapter other than a StickerAdapter leaves the list's visibility unchanged.
            if (mRecyclerView.getAdapter() instanceof StickerAdapter) {
                StickerAdapter stickerAdapter = (StickerAdapter) mRecyclerView.getAdapter();
                if (stickerAdapter.getItems().size() == 0) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    // After 280 ms the placeholder is shown and revealed over 1000 ms, using its
                    // width at that moment.
                    emptyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                            UiUtils.circularReveal(emptyView, null, true, emptyView.getWidth() / 2, 0, 1000);
                        }
                    }, 280);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Initial sticker entries are derived from the stored likes at creation time.
        return new StickerAdapter("favorites", (MainActivity) getActivity(), toAdapterItems(filterSticker()));
    }

    private List<StoreItem> filterSticker() {
        // Filters the stored likes down to STICKER items, preserving order; no stickers means an
        // empty adapter and the placeholder.
        List<StoreItem> themes = ThemeLikesManager.get().loadLikedThemes();
        List<StoreItem> stickerThemes = new ArrayList<>();
        for (StoreItem theme : themes) {
            if (theme.storeType == StoreType.STICKER) {
                stickerThemes.add(theme);
            }
        }
        return stickerThemes;
    }

    @Override
    public void onContentShown() {

    }

    /**
     * Receives liked items of possibly several types; one sticker among three items yields a
     * one-entry adapter.
     */
    @Override
    public void onLikedThemesChanged(List<StoreItem> storeItems) {
        // the views may not have been created yet
        if (mRecyclerView == null) {
            return;
        }
        // Filter the stickers
        List<StoreItem> storeItemList = new ArrayList<>();
        for (int i = 0; i < storeItems.size(); i++) {
            if (StoreType.STICKER == storeItems.get(i).storeType) {
                storeItemList.add(storeItems.get(i));
            }
        }

        // The adapter is refilled before updateEmptyState so the visibility matches the new size.
        if (mRecyclerView.getAdapter() instanceof StickerAdapter) {
            ((StickerAdapter) mRecyclerView.getAdapter()).setItems(toAdapterItems(storeItemList));
            updateEmptyState();
        }
    }

    /**
     * Converts each item into a sticker list entry, one per item and in order.
     */
    private List<StickerAdapter.ListItem> toAdapterItems(List<StoreItem> storeItems) {
        List<StickerAdapter.ListItem> list = new ArrayList<>();

        for (StoreItem storeItem : storeItems) {
            list.add(StickerAdapter.ListItem.ofSticker(storeItem));
        }

        return list;
    }
}
