/*
 * Page-change listener whose three callbacks do nothing, so users can override only the callbacks
 * they need.
 */
package com.dramerio.redrawkeyboard.api;

import android.support.v4.view.ViewPager;

public class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
