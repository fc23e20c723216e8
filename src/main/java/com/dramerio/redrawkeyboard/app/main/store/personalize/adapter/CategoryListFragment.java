/*
 * A grid store page that loads personalize items for one category name and shows them through a
 * StoreAdapter. The category comes from the "fragment_type" argument and doubles as the title
 * passed to StoreManager.loadPersonalizeByName. Each load result is wrapped into
 * StoreAdapter.ListEntry objects by setItems, which replaces the adapter's list. Loads start when
 * the adapter is created, again from fetchContent when tryAgain is set, and from onContentShown,
 * which also reports the end of the load through onLoadFinished. The adapter's selected position
 * is saved under "key", then re-applied and scrolled to on restore and on resume.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.adapter;

import android.os.Bundle;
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
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends OnlineStoreFragment {

    /**
     * Category name read in onCreate and returned by getTitle, so it is also the StoreManager
     * query; it stays null if the fragment has no arguments.
     */
    private String fragmentType;
    private int savedPosition;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return createGridLayoutManager();
    }

    /**
     * Builds the bundle from createArguments(delegate) and adds the category under
     * "fragment_type", the key onCreate reads back.
     */
    public static CategoryListFragment newInstance(String type, StoreDelegate delegate) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle bundle = createArguments(delegate);
        bundle.putString("fragment_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        if (getArguments() != null) {
            // A missing "fragment_type" falls back to "wallpapers"; the delegate is read back from
            // the "implementation" entry of the same bundle.
            fragmentType = getArguments().getString("fragment_type", "wallpapers");
            storeDelegate = (StoreDelegate) getArguments().getSerializable("implementation");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the adapter's current selection and scrolls to it; -1 means nothing is
        // selected, and then the list is left where it is.
        final RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof StoreAdapter) {
            StoreAdapter storeAdapter = (StoreAdapter) adapter;
            int position = storeAdapter.getSelectedPosition();
            if (position != -1) {
                storeAdapter.setSelectedPosition(position);
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        final RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof StoreAdapter) {
            StoreAdapter storeAdapter = (StoreAdapter) adapter;
            // Stored under "key", which onViewStateRestored reads back with -1 as its default.
            savedInstanceState.putInt("key", storeAdapter.getSelectedPosition());
            savedPosition = storeAdapter.getSelectedPosition();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on a first creation, so there is nothing to restore.
        if (savedInstanceState == null) return;
        final RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof StoreAdapter) {
            StoreAdapter storeAdapter = (StoreAdapter) adapter;
            int position = savedInstanceState.getInt("key", -1);
            if (position != -1) {
                storeAdapter.setSelectedPosition(position);
                mRecyclerView.scrollToPosition(position);
                // Rebinds the restored row so it is drawn again with the selection just set.
                storeAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    protected void fetchContent(boolean tryAgain, String selectFirst) {

        // Without the error layout there is nothing to show either outcome on, so the method logs
        // and returns before checking the network.
        if (noNetLayout == null) {
            Log.e("PersonalizeContentFragm", "layout for error is null");
            return;
        }
        // Offline: the error layout is shown and the adapter's list is cleared by passing null.
        if (!AppUtils.isNetworkConnected(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            final RecyclerView.Adapter adapter = getRecyclerAdapter();
            if (adapter instanceof StoreAdapter) {
                ((StoreAdapter) adapter).setItems(null);
            }
        } else {
            noNetLayout.setVisibility(View.INVISIBLE);
            // When tryAgain is false, the error layout is only hidden and no new load starts.
            if (tryAgain)
                StoreManager.getInstance().loadPersonalizeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> result) {
                        // The adapter is looked up when the result arrives, not captured, so the
                        // items go to whichever adapter is attached then and are dropped if it is
                        // not a StoreAdapter.
                        final RecyclerView.Adapter adapter = getRecyclerAdapter();
                        if (adapter instanceof StoreAdapter) {
                            setItems((StoreAdapter) adapter, result);
                        }
                    }
                });
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The cast requires the host activity to be a MainActivity, otherwise it throws
        // ClassCastException.
        StoreAdapter storeAdapter = new StoreAdapter((MainActivity) getActivity());
        // The load starts before the adapter is returned, and its callback fills this instance
        // directly, whether or not it is attached yet.
        StoreManager.getInstance().loadPersonalizeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> result) {
                setItems(storeAdapter, result);
            }
        });
        return storeAdapter;
    }

    @Override
    public String getTitle() {
        return fragmentType;
    }

    @Override
    public void onContentShown() {
        if (AppUtils.isNetworkConnected(getContext())) {
            StoreManager.getInstance().loadPersonalizeByName(0, getTitle(), new StoreManager.ItemSelectedCallback() {
                @Override
                public void onItemsLoaded(List<StoreItem> result) {
                    final RecyclerView.Adapter adapter = getRecyclerAdapter();
                    if (adapter instanceof StoreAdapter) {
                        setItems((StoreAdapter) adapter, result);
                    }
                    // Called after the items are set, even when the attached adapter is not a
                    // StoreAdapter.
                    onLoadFinished(true);
                }
            });
        } else {
            // The toast appears only while the no-network layout is hidden, so it is not stacked
            // on top of that screen.
            if (noNetLayout.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            // No load starts on this path, so the refresh spinner is stopped here.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Keeps the order of the result: three StoreItems give three ListEntry objects in the same
     * order, replacing the adapter's whole list. A null result throws NullPointerException in the
     * loop.
     */
    private void setItems(StoreAdapter storeAdapter, List<StoreItem> result) {
        List<StoreAdapter.ListEntry> itemsToLoad = new ArrayList<>();
        for (StoreItem item : result) {
            itemsToLoad.add(StoreAdapter.ListEntry.of(item));
        }
        storeAdapter.setItems(itemsToLoad);
    }

    @Override
    protected GridLayoutManager createGridLayoutManager() {
        GridLayoutManager layoutManager = super.createGridLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the RecyclerView's adapter each time a span is asked for; for view types
                // 1, 0, 0 the sizes are 2, 1, 1, and any adapter that is not a StoreAdapter gets 1
                // for every position.
                final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter instanceof StoreAdapter) {
                    // view type 1 takes two spans, everything else one
                    switch (adapter.getItemViewType(position)) {
                        case 1:
                            return 2;
                        default:
                            return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
        return layoutManager;
    }

    @Override
    protected int getNoDataMessageId() {
        // String resource used as the message when no data could be loaded.
        return R.string.themes_snack_reload_failed;
    }
}
