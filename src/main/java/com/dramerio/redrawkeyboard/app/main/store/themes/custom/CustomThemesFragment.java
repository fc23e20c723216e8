/*
 * Shows the custom themes tab by reusing LocalThemeFragment with a CustomThemesAdapter over
 * CustomThemeManager's themes. While the fragment exists, it is registered with CustomThemeManager
 * for slot changes and with ThemeManager for update callbacks. Both kinds of event are forwarded
 * to the adapter.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.LocalThemeFragment;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class CustomThemesFragment extends LocalThemeFragment implements CustomThemeManager.SlotsListener, ThemeManager.UpdateCallback {

    /**
     * Arguments come from LocalThemeFragment.createArguments, so this tab carries the same
     * delegate set-up as the local themes tab.
     */
    public static CustomThemesFragment newInstance2(StoreDelegate pagerAdapter) {
        CustomThemesFragment fragment = new CustomThemesFragment();
        fragment.setArguments(createArguments(pagerAdapter));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomThemeManager.getInstance().addListener(this);
        ThemeManager.getInstance().addMarker(this);
        ThemeManager.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        // Each registration made in onCreate is undone here, so the singletons stop calling back
        // into a destroyed fragment.
        super.onDestroy();

        CustomThemeManager.getInstance().removeListener(this);
        ThemeManager.getInstance().removeMarker(this);
        ThemeManager.getInstance().removeCallback(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new CustomThemesAdapter((BillingActivity) getActivity(),
                CustomThemeManager.getInstance().getThemes());
    }

    @Override
    protected String getTitle() {
        return "custom";
    }

    @Override
    public void onThemesUpdated(List<ThemeDescription> items) {

    }

    @Override
    public void onSlotsChanged(List<ThemeDescription> items) {
        // Events can arrive while no list exists, and they are dropped then; the instanceof check
        // also skips any other adapter type.
        if (mRecyclerView == null) return;
        if (mRecyclerView.getAdapter() instanceof CustomThemesAdapter) {
            ((CustomThemesAdapter) mRecyclerView.getAdapter()).setItems(items);
        }
    }

    @Override
    public void onUpdate() {
        if (mRecyclerView == null) return;
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof CustomThemesAdapter) {
            // The update carries no item list, so this is a full refresh: the adapter rebinds
            // every card, applied marks included.
            adapter.notifyDataSetChanged();
        }
    }

}
