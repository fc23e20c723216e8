/*
 * Opens the main screen as a returning user and checks the store's ads: interstitial dialogs
 * counted by their text, a reward row in the trending list that becomes a theme after the video,
 * and a native ad row. trendingAt finds the RecyclerView backed by OnlineThemeAdapter, and
 * trendingRow binds the first row of a given view type from it. Two tests first call moreThemes(8)
 * to give the trending list eight more themes.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.OnlineThemeAdapter;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.OnlineThemeAdapter.ThemeItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Unlock featured theme, interstitials, list native ads. */
public class AdsTest extends RewardAppTest {

    /** The first row of this type in the trending themes list, as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View trendingRow(View root, int type) {
        RecyclerView list = trendingAt(root, type);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                // The holder is created and bound straight from the adapter, so a row can be read
                // whether or not the list has laid it out.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
                adapter.bindViewHolder(holder, i);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private static RecyclerView trendingAt(View root, int type) {
        RecyclerView list = Host.find(root, RecyclerView.class);
        // If the first RecyclerView found is not the theme list, each child subtree is searched in
        // turn; null means no such list under root.
        if (list == null || !(list.getAdapter() instanceof OnlineThemeAdapter)) {
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = trendingAt(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        return list;
    }

    private static int interstitialsShown() {
        int shown = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs showing this exact text count, so other dialogs do not change the
            // number.
            if (Host.texts(dialog.getWindow().getDecorView()).contains("Placeholder interstitial ad")) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void openingTheStoreShowsOneInterstitial() throws Exception {
        returningUser();

        openMain();

        assertEquals(1, interstitialsShown());
    }

    @Test
    public void withNoAdsTheStoreOpensWithoutInterstitial() throws Exception {
        returningUser();
        // The flag is set before the process restart and the store opening that follow.
        AppSettings.getInstance().setNoAds(true);
        restartProcess();

        openMain();

        assertEquals(0, interstitialsShown());
    }

    @Test
    public void watchingTheVideoUnlocksAFeaturedTheme() throws Exception {
        moreThemes(8);
        returningUser();
        MainActivity main = openMain();
        RecyclerView list = trendingAt(main.getWindow().getDecorView(), ThemeItem.TYPE_REWARD);
        int row = 0;
        // Walks positions up to the first reward row; that index is read again after the unlock.
        while (list.getAdapter().getItemViewType(row) != ThemeItem.TYPE_REWARD) {
            row++;
        }
        list.scrollToPosition(row);
        // Scrolling and then laying the list out at its own width creates a holder for the row,
        // which findViewHolderForAdapterPosition needs.
        Host.layout(list, list.getWidth());
        wait(100);

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        wait(1000);
        closeAd();

        // The same position now holds an ordinary theme row, so the featured theme is unlocked.
        assertEquals(ThemeItem.TYPE_THEME, list.getAdapter().getItemViewType(row));
    }

    @Test
    public void storeListsShowNativeAds() throws Exception {
        moreThemes(8);
        returningUser();
        MainActivity main = openMain();

        View ad = trendingRow(main.getWindow().getDecorView(), ThemeItem.TYPE_AD);

        Host.show("list-ad", ad);
        assertTrue(Host.texts(ad).contains("Placeholder ad"));
    }
}
