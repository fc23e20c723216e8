/*
 * Shows one category of store themes in a grid, with the category named by the "fragment_type"
 * argument and used as the name passed to StoreManager.loadThemeByName. Loaded StoreItems are
 * wrapped as ThemeItems and handed to OnlineThemeAdapter through populateAdapter, and every load
 * path ends there. onCreate registers the fragment with ThemeManager (theme updates too, for
 * "trending" only) and a "theme_applied" broadcast receiver, and onDestroy undoes each
 * registration. The selected row survives recreation through the saved-state bundle.
 * createGridLayoutManager also builds the ViewedItemTracker that logs item views, so it must run
 * before onPause and onResume, which call the tracker.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.online.OnlineStoreFragment;
import com.dramerio.redrawkeyboard.impressions.ViewedItemTracker;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesContentFragment extends OnlineStoreFragment implements ThemeManager.ThemeMarker, ThemeManager.StoreListener, ThemeManager.ThemeListener {


    private int savedPosition;
    /**
     * Category name from the arguments; it is also the title, the load name and the tracker's
     * storage key.
     */
    private String fragmentType;
    /**
     * Registered with the activity in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver themeReceiver;
    private ViewedItemTracker viewedItemTracker;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return createGridLayoutManager();
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return getThemesAdapter();
    }

    /**
     * The type goes into the same bundle that createArguments builds for the delegate, and
     * onCreate reads both back.
     */
    public static ThemesContentFragment newInstance(final String type, final StoreDelegate implementation) {
        final ThemesContentFragment fragment = new ThemesContentFragment();
        final Bundle args = createArguments(implementation);
        args.putString("fragment_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Falls back to "premium" when the argument is absent.
            fragmentType = getArguments().getString("fragment_type", "premium");
            storeDelegate = (StoreDelegate) getArguments().getSerializable("implementation");
        }
        ThemeManager.getInstance().addStoreListener(this);
        ThemeManager.getInstance().addMarker(this);

        // Only the trending tab listens for theme updates, because onThemesUpdated always reloads
        // "trending"; onDestroy removes the listener under the same condition.
        if (fragmentType != null) {
            if (fragmentType.equals("trending")) {
                ThemeManager.getInstance().addThemeListener(this);
            }
        }
        // Registers the receiver so that each "theme_applied" broadcast reruns onContentShown and
        // reloads the category.
        onWatchVideoClicked();
    }

    private void onWatchVideoClicked() {
        themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("theme_applied")) {
                    onContentShown();
                }
            }
        };
        // Registered on the activity rather than the fragment, so onDestroy must unregister it
        // through getActivity() as well.
        getActivity().registerReceiver(themeReceiver, new IntentFilter("theme_applied"));
    }

    @Override
    public void onPause() {
        super.onPause();
        viewedItemTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final OnlineThemeAdapter adapter = getThemesAdapter();
        // instanceof is false for a null adapter, so this also skips the block when no adapter
        // exists yet.
        if (adapter instanceof OnlineThemeAdapter) {
            final OnlineThemeAdapter themesAdapter = adapter;
            // Captured before the asynchronous reload so the callback redraws the same row, e.g.
            // row 3 stays row 3 after the new list arrives.
            final int position = themesAdapter.getSelectedPosition();
            // When the activity reports a changed like, the category is reloaded so the like state
            // shown in the grid matches.
            if (((MainActivity) getActivity()).isLikeChanged()) {
                StoreManager.getInstance().loadThemeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> storeItems) {
                        populateAdapter(themesAdapter, storeItems);
                        themesAdapter.notifyItemChanged(position);
                    }
                });
            }

            // -1 means nothing is selected, so the selection and scroll are restored only for a
            // real row.
            if (position != -1) {
                themesAdapter.setSelectedPosition(position);
                mRecyclerView.scrollToPosition(position);
            }
        }
        viewedItemTracker.resume();
    }

    @Override
    public void onDestroy() {
        ThemeManager.getInstance().removeStoreListener(this);
        ThemeManager.getInstance().removeMarker(this);
        // Constant-first equals keeps this check working when fragmentType was never set.
        if ("trending".equals(fragmentType)) {
            ThemeManager.getInstance().removeThemeListener(this);
        }
        if (themeReceiver != null) {
            getActivity().unregisterReceiver(themeReceiver);
        }
        if (getThemesAdapter() != null) {
            getThemesAdapter().unregisterAdListener();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final OnlineThemeAdapter adapter = getThemesAdapter();
        if (!(adapter instanceof OnlineThemeAdapter)) {
            return;
        }

        final OnlineThemeAdapter themesAdapter = adapter;
        // Read back in onViewStateRestored under the same "key", defaulting to -1.
        outState.putInt("key", themesAdapter.getSelectedPosition());
        savedPosition = themesAdapter.getSelectedPosition();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        final OnlineThemeAdapter adapter = getThemesAdapter();
        if (!(adapter instanceof OnlineThemeAdapter)) {
            return;
        }
        final OnlineThemeAdapter themesAdapter = adapter;
        final int position = savedInstanceState.getInt("key", -1);

        // Reapplies the saved selection, scrolls to it and redraws that row so the highlight
        // shows.
        if (position != -1) {
            themesAdapter.setSelectedPosition(position);
            mRecyclerView.scrollToPosition(position);
            themesAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void fetchContent(boolean allowReload, String source) {
        // The error layout is absent before the view exists, so no fetch is attempted then.
        if (noNetLayout == null) {
            Log.e("ThemesContentFragment", "layout for error is null");
            return;
        }
        // check if we can download themes
        if (!AppUtils.isNetworkConnected(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            final OnlineThemeAdapter adapter = getThemesAdapter();
            if (adapter instanceof OnlineThemeAdapter) {
                adapter.setItems(null);
            }

        } else {
            noNetLayout.setVisibility(View.INVISIBLE);
            // Without allowReload the online path only hides the error layout and keeps the
            // current items.
            if (allowReload) {
                StoreManager.getInstance().loadThemeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> storeItems) {
                        final OnlineThemeAdapter adapter = getThemesAdapter();
                        if (adapter instanceof OnlineThemeAdapter) {
                            populateAdapter(adapter, storeItems);
                        }
                    }
                });

            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is returned empty and filled later when the load callback runs.
        final OnlineThemeAdapter adapter = new OnlineThemeAdapter(fragmentType, (MainActivity) getActivity());

        StoreManager.getInstance().loadThemeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> storeItems) {
                populateAdapter(adapter, storeItems);
            }
        });
        return adapter;
    }

    protected OnlineThemeAdapter getThemesAdapter() {
        return (OnlineThemeAdapter) super.getRecyclerAdapter();
    }

    @Override
    public String getTitle() {
        return fragmentType;
    }

    @Override
    public void onContentShown() {
        // check if we can download themes
        if (AppUtils.isNetworkConnected(getContext())) {
            StoreManager.getInstance().loadThemeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
                @Override
                public void onItemsLoaded(List<StoreItem> storeItems) {
                    final OnlineThemeAdapter adapter = getThemesAdapter();
                    if (adapter instanceof OnlineThemeAdapter) {
                        populateAdapter(adapter, storeItems);
                    }

                    onLoadFinished(true);
                }
            });
        } else {
            // The toast is shown only while the no-network layout is hidden, i.e. while the grid
            // is on screen.
            if (noNetLayout.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            // Stops the refresh spinner, since no load callback will do it.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onStoreThemesChanged(List<StoreItem> items) {
        // Store changes pushed from ThemeManager replace the grid contents directly, with no
        // reload.
        final OnlineThemeAdapter adapter = getThemesAdapter();
        if (adapter instanceof OnlineThemeAdapter) {
            populateAdapter(adapter, items);
        }
    }

    @Override
    public void onThemesUpdated(List<ThemeDescription> themes) {
        final OnlineThemeAdapter adapter = getThemesAdapter();
        if (!(adapter instanceof OnlineThemeAdapter)) {
            return;
        }

        final OnlineThemeAdapter themesAdapter = adapter;
        // Always loads "trending", matching the onCreate rule that only the trending tab registers
        // this listener.
        StoreManager.getInstance().loadThemeByName(0, "trending", new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> storeItems) {
                populateAdapter(themesAdapter, storeItems);
                // Data arrived, so any no-network layout left from an earlier offline fetch is
                // hidden.
                noNetLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Keeps the order of the StoreItems, one ThemeItem each; an empty list gives an empty grid,
     * and a null list would throw in the loop.
     */
    private void populateAdapter(OnlineThemeAdapter adapter, List<StoreItem> items) {
        final List<OnlineThemeAdapter.ThemeItem> data = new ArrayList<>();

        for (StoreItem item : items) {
            data.add(OnlineThemeAdapter.ThemeItem.ofTheme(item));
        }

        adapter.setItems(data);
    }

    @Override
    protected GridLayoutManager createGridLayoutManager() {
        final GridLayoutManager lm = super.createGridLayoutManager();
        // Rows of view type 1 get two spans and all others one; for a non-theme adapter every row
        // gets one span.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                // items of view type 1 take two spans
                if (adapter instanceof OnlineThemeAdapter) {
                    return ((OnlineThemeAdapter) adapter).getItemViewType(position) == 1 ? 2 : 1;
                } else {
                    return 1;
                }
            }
        });

        // The tracker is bound to this layout manager, so it is recreated whenever the grid layout
        // manager is.
        viewedItemTracker = new ViewedItemTracker(getActivity(), lm) {
            @Override
            protected String getStorageKey() {
                // View records are stored under the category name.
                return getTitle();
            }

            @Override
            protected void onItemViewed(int index) {
                final List<OnlineThemeAdapter.ThemeItem> items;
                try {
                    // Looks up the viewed index in the current adapter list; any exception, such
                    // as an index beyond a shorter reloaded list, is caught below, so that view is
                    // simply not logged.
                    items = ((OnlineThemeAdapter) mRecyclerView.getAdapter()).getItems();

                    final StoreItem item = items.get(index).getTheme();

                    // Featured items are logged as reward-locked views, all others as plain store
                    // views, each with the preview URI and grid index.
                    if (item.isFeatured) {
                        Analytics.getInstance().logViewRewardLockedStoreItem(getTitle(), item.id, item.imagePreviewUri.toString(), index);
                    } else {
                        Analytics.getInstance().logViewStoreItem(getTitle(), item.id, item.imagePreviewUri.toString(), index);
                    }

                } catch (Exception ignored) {
                }
            }
        };

        return lm;
    }

    @Override
    protected int getNoDataMessageId() {
        // Message shown when reloading themes fails.
        return R.string.themes_snack_reload_failed;
    }

}
