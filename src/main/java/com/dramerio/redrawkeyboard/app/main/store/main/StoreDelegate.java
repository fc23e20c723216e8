/*
 * Describes a set of store pages addressed by index, giving a page fragment, a preview fragment
 * and a title per position and linking pages to the main activity; being Serializable lets it
 * travel in fragment arguments.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.support.v4.app.Fragment;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;

import java.io.Serializable;

public interface StoreDelegate extends Serializable {

    int getPageCount();

    Fragment createFragment(int position);

    Fragment createPreviewFragment(int position);

    String getPageTitle(int position);

    void removePage(int position);

    void setActive(MainActivity activity, boolean active);

    void setListener(MainActivity activity, StoreFragment storeFragment);

    void openPage(int position, MainActivity activity);
}
