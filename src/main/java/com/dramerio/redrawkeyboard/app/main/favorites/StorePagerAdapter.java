/*
 * Supplies the favorites tabs' pages by position: position 1 gives stickers, position 2
 * personalized items, and any other position the liked themes. A new fragment instance is created
 * on each getItem call.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dramerio.redrawkeyboard.app.main.tabs.TabsPagerAdapter;

public class StorePagerAdapter extends TabsPagerAdapter {


    public StorePagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        // Stored on the activity field that the constructor does not declare itself.
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int pos) {
            switch (pos) {
                case 1:
                    StickerFragment stickersFragment = new StickerFragment();
                    return stickersFragment;
                case 2:
                    PersonalizeFragment personalizeFragment = new PersonalizeFragment();
                    return personalizeFragment;
                // Position 0 and any position other than 1 or 2 fall through to the themes page.
                default:
                    ThemeFragment themesContentFragment = new ThemeFragment();
                    return themesContentFragment;
            }
    }


}
