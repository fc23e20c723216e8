/*
 * Base for the store's grid pages: it gives the recycler a grid layout manager and a spacing
 * decoration, and subclasses supply a title. Subclasses build their fragment arguments with
 * createArguments, which stores a StoreDelegate in the bundle.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.SpacingItemDecoration;
import com.dramerio.redrawkeyboard.api.components.BaseRecyclerFragment;

/**
 * Base store fragment for themes, stickers, and personalize pages to extend from
 */
public abstract class BaseStoreFragment extends BaseRecyclerFragment {

    protected StoreDelegate storeDelegate;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return createGridLayoutManager();
    }

    /**
     * Creates arguments for a themeFragment
     *
     * @param storeDelegate the store delegate interface implementation
     * @return built bundle
     */
    protected static Bundle createArguments(StoreDelegate storeDelegate) {
        Bundle args = new Bundle();
        // The delegate is put in as Serializable, which StoreDelegate extends, so whatever its
        // implementation holds in fields must be serializable too.
        args.putSerializable("implementation", storeDelegate);
        return args;
    }

    protected GridLayoutManager createGridLayoutManager() {
        int spanCount = getActivity().getResources().getInteger(R.integer.theme_icons);
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // This reads the same integer resource as createGridLayoutManager, so the decoration is
        // given the grid's actual column count; if the two ever differ, the spacing is laid out
        // for the wrong number of columns.
        int spanCount = getActivity().getResources().getInteger(R.integer.theme_icons);
        int spacing = (int) getContext().getResources().getDimension(R.dimen.activity_themes_spacing);
        boolean includeEdge = true;
        return new SpacingItemDecoration(spanCount, spacing, includeEdge, 0);
    }

    protected abstract String getTitle();
}
