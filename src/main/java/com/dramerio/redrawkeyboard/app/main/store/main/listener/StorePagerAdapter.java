/*
 * Pager adapter that takes its page count, titles and page fragments from a StoreDelegate, and
 * builds the custom tab views that StoreFragment installs. StoreFragment forwards each page
 * selection to onPageSelected. That method records the current position, may show the one-time
 * rating dialog on the theme store's your-themes page, and logs an analytics screen path. The path
 * is the store type plus a segment matched against the current page's localized title, and it is
 * skipped when the parent StoreTabsFragment shows a different store.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.tabs.StoreTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemePagerAdapter;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class StorePagerAdapter extends FragmentStatePagerAdapter {

    private RatingDialogHelper rateDialog;
    private StoreDelegate content;
    private StoreTabsFragment parentFragment;
    private final StoreType storeType;
    private final MainActivity activity;
    private Context context;
    private int currentPosition = 0;
    private TextView tabTitleView;

    public StorePagerAdapter(FragmentManager fragmentManager,
                             Context context,
                             StoreDelegate content,
                             StoreTabsFragment parentFragment,
                             StoreType storeType) {
        super(fragmentManager);
        this.context = context;
        this.content = content;
        this.parentFragment = parentFragment;
        this.storeType = storeType;
        // Requires the parent fragment to be attached to a MainActivity when the adapter is built.
        this.activity = (MainActivity) parentFragment.getActivity();
    }

    @Override
    public Fragment getItem
            (int position) {
        // Called whenever the pager needs a fragment for a position; the delegate drops its page
        // at that index before creating a new preview fragment for it.
        this.content.removePage(position);
        return this.content.createPreviewFragment(position);
    }


    @Override
    public int getCount() {
        return content.getPageCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return content.getPageTitle(position);
    }

    public View createTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because TabLayout attaches it; tabTitleView is overwritten on
        // each call, so it refers to the last tab built.
        View view = inflater.inflate(R.layout.custom_tab, null);
        tabTitleView = (TextView) view.findViewById(R.id.textView);
        tabTitleView.setText(content.getPageTitle(position));
        return view;
    }

    public void trackTabAnalytics() {
        // Parent tab 0 is themes, 1 stickers and 2 personalize; when the parent shows another
        // store this adapter logs nothing, e.g. a sticker adapter while the parent is on tab 0.
        // Other tab indexes pass through.
        if (parentFragment.getCurrentTab() == 1 && storeType != StoreType.STICKER) {
            return;
        } else if (parentFragment.getCurrentTab() == 0 && storeType != StoreType.THEME) {
            return;
        } else if (parentFragment.getCurrentTab() == 2 && storeType != StoreType.PERSONALIZE) {
            return;
        }

        ArrayList<String> pathList = new ArrayList<>();
        switch (storeType) {
            case THEME:
                pathList.add("themes");
                // A title matching none of the chips leaves only the store segment, e.g. [themes],
                // while the premium title gives [themes, premium].
                String string = content.getPageTitle(getCurrentPosition());
                if (string.equals(activity.getString(R.string.themes_chip_premium))) {
                    pathList.add("premium");
                } else if (string.equals(activity.getString(R.string.themes_chip_trending))) {
                    pathList.add("trending");
                } else if (string.equals(activity.getString(R.string.themes_chip_your_themes))) {
                    pathList.add("your-themes");
                } else if (string.equals(activity.getString(R.string.themes_chip_custom))) {
                    pathList.add("custom-themes");
                }
                break;
            case STICKER:
                pathList.add("stickers");
                string = content.getPageTitle(getCurrentPosition());
                if (string.equals(activity.getString(R.string.stickers_chip_trending))) {
                    pathList.add("trending");
                } else if (string.equals(activity.getString(R.string.stickers_chip_your))) {
                    pathList.add("your-stickers");
                }
                break;
            case PERSONALIZE:
                pathList.add("personalize");
                string = content.getPageTitle(getCurrentPosition());
                if (string.equals(activity.getString(R.string.personalize_chip_wallpapers))) {
                    pathList.add("wallpapers");
                } else if (string.equals(activity.getString(R.string.personalize_chip_fonts))) {
                    pathList.add("fonts");
                } else if (string.equals(activity.getString(R.string.personalize_chip_sounds))) {
                    pathList.add("sounds");
                }
                break;
            default:
                // storeType is fixed at construction, so this is reached only for enum values not
                // listed above.
                throw new IllegalStateException();
        }
        Analytics.getInstance().logScreenPathList(pathList);
    }

    public void onPageSelected(int position) {
        currentPosition = position;

        // Position 2 of the themes delegate is the your-themes page.
        if (content instanceof ThemePagerAdapter && currentPosition == 2) {
            //is in themes pager, on the your themes page
            boolean isFreshInstall = true;
            long installTime = AppUtils.getInstallTime(activity);
            // An installTime of 0 counts as a fresh install; otherwise fresh means under 24 hours
            // (86,400,000 ms) since install, e.g. 3 hours gives true and 2 days gives false.
            if (System.currentTimeMillis() - installTime >= TimeUnit.DAYS.toMillis(1) && installTime != 0L) {
                isFreshInstall = false;
            }
            if (shouldShowRateDialog() && isFreshInstall) {
                //we should show rate dialog first time user enters
                markRateDialogShown();
                rateDialog = new RatingDialogHelper(activity);
                rateDialog.show();
            }
        }
        // Runs for every selected page, after the dialog check.
        trackTabAnalytics();
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences pref = RatingDialogHelper.getPrefs(context);
        // -1 (unset) and 0 both mean not yet shown; markRateDialogShown writes 1.
        return pref.getInt("display_rate_us_first_time", -1) == -1 ||
                pref.getInt("display_rate_us_first_time", -1) == 0;
    }

    private void markRateDialogShown() {
        RatingDialogHelper.getPrefs(context).edit().putInt("display_rate_us_first_time", 1).apply();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
