/*
 * Shows the user's liked THEME items on the favorites screen, choosing between the list, a
 * no-network layout and an animated empty placeholder. The OnlineThemeAdapter is built from
 * ThemeLikesManager's stored likes at creation and refilled through onLikedThemesChanged while
 * this fragment is registered between onCreate and onDestroy. Both onCreateView and each likes
 * change end in updateEmptyState. On every resume a favorites screen visit is logged through
 * onWatchVideoClicked when the favorites drawer entry is current.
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
import com.dramerio.redrawkeyboard.app.main.store.themes.content.OnlineThemeAdapter;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.ThemesContentFragment;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends ThemesContentFragment implements ThemeLikesManager.LikedThemesListener {
    /**
     * Placeholder from the inflated layout; updateEmptyState relies on it being set.
     */
    private View emptyView;
    @Override
    public void onResume() {
        super.onResume();
        // Despite its name, this call only logs the favorites screen path.
        onWatchVideoClicked();
    }

    public void onWatchVideoClicked() {
        // Returns early unless MainActivity reports the favorites entry as current.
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
        // Hidden before updateEmptyState so it appears only through the delayed reveal.
        emptyView.setVisibility(View.INVISIBLE);
        updateEmptyState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeLikesManager.get().removeThemeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks can start before views exist; onLikedThemesChanged returns early in that case.
        ThemeLikesManager.get().addThemeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void updateEmptyState() {
        // Offline overrides everything else: only the no-network layout is shown.
        if (!AppUtils.isNetworkConnected(getContext())){
            noNetLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            noNetLayout.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            OnlineThemeAdapter onlineThemeAdapter = getThemesAdapter();
            // The variable already has the OnlineThemeAdapter type, so this test is false only
            // when getThemesAdapter returns null, which leaves the list visibility unchanged.
            if (onlineThemeAdapter instanceof OnlineThemeAdapter) {
                OnlineThemeAdapter themeAdapter = onlineThemeAdapter;
                if (themeAdapter.getItems().size() == 0) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    // After 280 ms the placeholder is shown and revealed over 1000 ms, with half
                    // its width measured when the runnable runs.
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
        // Initial theme entries come from the stored likes.
        return new OnlineThemeAdapter("favorites", (MainActivity) getActivity(), toAdapterItems(filterTheme()));
    }

    private List<StoreItem> filterTheme() {
        // Keeps THEME items in loaded order; none gives an empty adapter and the placeholder.
        List<StoreItem> themes = ThemeLikesManager.get().loadLikedThemes();
        List<StoreItem> storeItems = new ArrayList<>();
        for (StoreItem theme : themes) {
            if (theme.storeType == StoreType.THEME) {
                storeItems.add(theme);
            }
        }
        return storeItems;
    }

    @Override
    public void onContentShown() {

    }

    /**
     * One ThemeItem per store item, in the same order.
     */
    private List<OnlineThemeAdapter.ThemeItem> toAdapterItems(List<StoreItem> storeItems) {
        List<OnlineThemeAdapter.ThemeItem> list = new ArrayList<>();

        for (StoreItem storeItem : storeItems) {
            list.add(OnlineThemeAdapter.ThemeItem.ofTheme(storeItem));
        }

        return list;
    }

    /**
     * Incoming likes may mix types; two themes out of five items leave two entries.
     */
    @Override
    public void onLikedThemesChanged(List<StoreItem> storeItems) {
        // the views may not have been created yet
        if (mRecyclerView == null) {
            return;
        }
        // Filter the themes
        List<StoreItem> storeItemList = new ArrayList<>();
        for (int i = 0; i < storeItems.size(); i++) {
            if (StoreType.THEME == storeItems.get(i).storeType) {
                storeItemList.add(storeItems.get(i));
            }
        }

        OnlineThemeAdapter themeAdapter =  getThemesAdapter();

        if (themeAdapter instanceof  OnlineThemeAdapter) {

            // Refilled before updateEmptyState so the size check sees the new items.
            themeAdapter.setItems(toAdapterItems(storeItemList));
            updateEmptyState();
        }
    }

}
