/*
 * Shows the keyboard menu's theme grid as a RecyclerView backed by ThemesAdapter. loadThemes first
 * fills the list with the selectable themes and the non-cleared custom slots, then asynchronously
 * appends store items that match no installed theme and whose package is not enabled.
 * scrollToSelectedTheme marks the current theme by its index in that same list, so it relies on
 * loadThemes having built the list in the same order. On each size change a grid layout manager is
 * rebuilt with two columns, or three in landscape, along with a ViewedItemTracker that logs
 * store-item impressions and is paused and resumed with window attachment. The adapter relays taps
 * to the registered ThemeActionListeners.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.impressions.ViewedItemTracker;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeDetails;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.custom.SavedConfig;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuThemesPageView extends RecyclerView {

    /**
     * Replaced each time the layout manager is rebuilt; null until the first size change.
     */
    ViewedItemTracker impressionTracker;

    public MenuThemesPageView(Context context) {
        this(context, null);
    }

    public MenuThemesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No layout manager is set here, so RecyclerView lays out nothing until onSizeChanged
        // installs one.
        setAdapter(new ThemesAdapter(this, getContext()));
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        getAdapter().setKeyboardTheme(keyboardTheme);
    }

    /**
     * Serves both as the impression tracker's storage key and as the source value in analytics
     * events.
     */
    public String getAmazonSourceName() {
        return MenuThemesPageView.class.getSimpleName();
    }

    public void loadThemes() {
        setBackgroundColor(0);

        // Copied so the store callback compares against a fixed snapshot of the installed themes.
        final List<ThemeDescription> installed = new ArrayList<>(ThemeManager.getInstance().getSelectableThemes());

        // Add installed themes
        final List<ThemeDescription> themes = new ArrayList<>();
        themes.addAll(installed);

        // Add themes from custom slots
        List<SavedConfig> slots = CustomThemeManager.getInstance().getSlots();
        for (SavedConfig slot : slots) {
            if (!slot.isCleared()) {
                themes.add(slot.getTheme());
            }
        }

        // The adapter gets the list at once, so installed and custom themes show before the store
        // answers. The callback later appends to this same list object and notifies again.
        getAdapter().setThemes(themes);

        StoreManager.getInstance().loadThemeByName(1, "trending", new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> storeItems) {
                // An item is appended only when no installed theme has its id and its package is
                // not enabled; custom slot themes are not compared. For example, 5 installed
                // themes, 2 used slots and 4 store items, one sharing an installed id and one with
                // an enabled package, give 9 themes and 11 adapter rows.
                for (StoreItem item : storeItems) {
                    boolean isInstalled = false;
                    for (ThemeDescription description : installed) {
                        if (description.id == item.id) {
                            isInstalled = true;
                            break;
                        }
                    }

                    if (!isInstalled) {
                        boolean isActuallyInstalled = item.packageName != null &&
                                AppUtils.isAppEnabled(getContext(), item.packageName);
                        if (!isActuallyInstalled) {
                            themes.add(new ThemeDetails(item.lowResPreviewUri, item.name, item.id, item.packageName, item.marketUrl));
                        }
                    }
                }

                getAdapter().setThemes(themes);
            }
        });
    }

    public void scrollToSelectedTheme() {
        final List<ThemeDescription> selectableThemes = new ArrayList<>(ThemeManager.getInstance().getSelectableThemes());
        // The adapter's selected position is a theme index, not a row, so an index into the
        // selectable list can be passed as is.
        int position = selectableThemes.indexOf(ThemeManager.getInstance().getCurrentTheme());
        if (position >= 0 && position < selectableThemes.size()) {
            getAdapter().setSelectedPosition(position);
        } else {
            // We're probably selecting a custom theme - loadThemes() will add themes from all
            // custom slots to the adapter, but they might not be at the "right" positon so we
            // need to figure out where to scroll to.
            int index = CustomThemeController.getInstance().indexOfCurrent();

            List<SavedConfig> slots = CustomThemeManager.getInstance().getSlots();
            int indexWithCustomSlots = 0;
            // Counts the non-cleared slots among the first index slots, because loadThemes skipped
            // cleared ones. With slots used, cleared, used and index 2 the count is 1, so the
            // selection is selectableThemes.size() + 1. An index of zero or less gives offset 0.
            for (int i = 0; i < slots.size() && index > 0; i++, index--) {
                if (!slots.get(i).isCleared()) {
                    indexWithCustomSlots++;
                }
            }

            getAdapter().setSelectedPosition(selectableThemes.size() + indexWithCustomSlots);
        }
    }

    /**
     * Read directly by ThemesAdapter, which calls every listener when a button or a theme is
     * tapped.
     */
    final List<ThemeActionListener> themeListeners = new ArrayList<>();

    public void addThemeListener(ThemeActionListener listener) {
        themeListeners.add(listener);
    }

    public void clearThemes() {
        // With a null list the adapter still shows its two button rows.
        getAdapter().setThemes(null);
    }

    public void clearSelection() {
        // -1 never equals a theme index, so no check marker is shown.
        getAdapter().setSelectedPosition(-1);
    }

    @Override
    public ThemesAdapter getAdapter() {
        return (ThemesAdapter) super.getAdapter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change so the column count follows the current orientation.
        setLayoutManager(createLayoutManager());
    }

    private LayoutManager createLayoutManager() {
        final int normalSpan = 2;
        final int landscapeSpan = 3;
        final int span = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeSpan
                : normalSpan;

        // The old tracker is paused before being replaced so it stops following the discarded
        // layout manager.
        if(impressionTracker != null) {
            impressionTracker.pause();
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), span);
        impressionTracker = new ViewedItemTracker(getContext(), layoutManager) {
            @Override
            protected String getStorageKey() {
                return getAmazonSourceName();
            }
            @Override
            protected void onItemViewed(int position) {
                try {
                    // Type 2 is the adapter's theme row, and subtracting the two button rows gives
                    // the theme index. Only ThemeDetails items, which come from the store, are
                    // logged, and any failure while logging is swallowed.
                    if (getAdapter().getItemViewType(position) == 2) { // ItemType.THEME
                        ThemeDescription theme = getAdapter().getThemes().get(position - 2);
                        if(!(theme instanceof ThemeDetails)) {
                            return;
                        }

                        Analytics.getInstance().logViewStoreItem(
                                getAmazonSourceName(),
                                theme.id,
                                theme.getUri().toString(),
                                position);
                    }
                } catch(Throwable ignored) { }
            }
        };

        return layoutManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the impression tracking that onDetachedFromWindow paused.
        if(impressionTracker != null) {
            impressionTracker.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(impressionTracker != null) {
            impressionTracker.pause();
        }
    }

    /**
     * Callbacks the adapter fires: taps on the creator and store buttons, and taps on themes that
     * are not ThemeDetails, which also pass the theme index.
     */
    public interface ThemeActionListener {
        void onCreatorClicked();
        void onThemeClicked(ThemeDescription theme, int position);
        void onStoreClicked();
    }

}
