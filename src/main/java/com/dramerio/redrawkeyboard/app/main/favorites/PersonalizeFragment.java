/*
 * Shows the user's liked items of the PERSONALIZE store type as a list on the favorites screen,
 * with a no-network layout and an animated empty placeholder as alternatives. The adapter is first
 * built from the likes stored in ThemeLikesManager and is later refilled through
 * onLikedThemesChanged, since the fragment stays registered as a likes listener from onCreate
 * until onDestroy. Each change of content ends in updateEmptyState, which decides which of the
 * three views is visible. A screen visit is logged on every resume while the favorites drawer
 * entry is current.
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
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.CategoryListFragment;
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.StoreAdapter;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeFragment extends CategoryListFragment implements ThemeLikesManager.LikedThemesListener {
    /**
     * Placeholder taken from the inflated layout; it is null until onCreateView runs, so
     * updateEmptyState cannot be called before that.
     */
    private View emptyView;

    @Override
    public void onResume() {
        super.onResume();
        trackVisit();
    }

    public void trackVisit() {
        // Logging happens only when MainActivity reports the favorites entry as current, so a page
        // resumed while another section is shown logs nothing.
        if (!((MainActivity) getActivity()).isCurrentFragment(R.id.nav_favorites)) {
            return;
        }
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
        // Hidden first so the placeholder does not flash before updateEmptyState decides;
        // updateEmptyState uses emptyView, so it must follow the lookup above.
        emptyView.setVisibility(View.INVISIBLE);
        updateEmptyState();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; notifications may arrive before the views exist,
        // which onLikedThemesChanged checks for.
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
        // Being offline takes priority: the no-network layout is shown and both the list and the
        // placeholder are hidden, whatever the item count.
        if (!AppUtils.isNetworkConnected(getContext())){
            noNetLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            noNetLayout.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // When the adapter is not a StoreAdapter, or none is attached, the list keeps whatever
            // visibility it had.
            if (mRecyclerView.getAdapter() instanceof StoreAdapter) {
                StoreAdapter personalizeAdapter = (StoreAdapter) mRecyclerView.getAdapter();
                if (personalizeAdapter.getItems().size() == 0) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    // The placeholder appears 280 ms later with a 1000 ms reveal; its width is
                    // read when the runnable runs, not when it is posted.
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
        // The first items come from the stored likes rather than from a listener callback.
        return new StoreAdapter((MainActivity) getActivity(), toAdapterItems(filterPersonalized()));
    }

    private List<StoreItem> filterPersonalized() {
        // Keeps only PERSONALIZE items in their loaded order; an empty result gives an empty
        // adapter and so the placeholder.
        List<StoreItem> themes = ThemeLikesManager.get().loadLikedThemes();
        List<StoreItem> personalizeThemes = new ArrayList<>();
        for (StoreItem theme : themes) {
            if (theme.storeType == StoreType.PERSONALIZE) {
                personalizeThemes.add(theme);
            }
        }
        return personalizeThemes;
    }

    @Override
    public void onContentShown() {

    }

    /**
     * The incoming list may mix store types; for example two stickers and one PERSONALIZE item
     * leave the adapter with one entry.
     */
    @Override
    public void onLikedThemesChanged(List<StoreItem> storeItems) {
        // the views may not have been created yet
        if (mRecyclerView == null) {
            return;
        }
        // Filter the personalize items
        List<StoreItem> storeItemList = new ArrayList<>();
        for (int i = 0; i < storeItems.size(); i++) {
            if (StoreType.PERSONALIZE == storeItems.get(i).storeType) {
                storeItemList.add(storeItems.get(i));
            }
        }

        // Items are replaced first and the empty state re-evaluated afterwards, so the size check
        // sees the new count.
        if (mRecyclerView.getAdapter() instanceof StoreAdapter) {
            ((StoreAdapter) mRecyclerView.getAdapter()).setItems(toAdapterItems(storeItemList));
            updateEmptyState();
        }
    }

    /**
     * Wraps each item one to one, keeping the input order.
     */
    private List<StoreAdapter.ListEntry> toAdapterItems(List<StoreItem> storeItems) {
        List<StoreAdapter.ListEntry> list = new ArrayList<>();

        for (StoreItem storeItem : storeItems) {
            list.add(StoreAdapter.ListEntry.of(storeItem));
        }

        return list;
    }
}
