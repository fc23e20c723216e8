/*
 * Builds the keyboard's menu screen: a top bar with a back button and tabs above a ViewPager whose
 * three positions show the themes, settings and documents page views created once in initViews.
 * The tabs are bound to the pager and given custom views. Each page change stores the position,
 * publishes the Page to KeyboardViewController.currentPage and informs the optional
 * PageSelectedListener. setKeyboardTheme colors the tabs, pages, back button and backgrounds. Tab
 * icons become state-dependent drawables: accent-tinted when selected and half-transparent icon
 * color otherwise. PageAdapter holds the mapping between positions and Page values.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.MenuGooglePageView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.SpacingDecoration;

public class NewRedrawMenuKeyboardView extends FrameLayout
{
    /**
     * GAMES has a page view but no pager position, so index lookups for it throw.
     */
    public enum Page
    {
        SETTINGS, THEMES, GAMES, DOCUMENTS,
    }

    public interface PageSelectedListener
    {
        void onPageSelected(Page page);
    }

    /**
     * Hands out the page views built in initViews instead of creating new ones.
     */
    private PageAdapter pagerAdapter;

    private ViewGroup topBar;
    private ImageButton backButton;
    private TabLayout tabLayout;
    private ViewGroup bodyContainer;

    private MenuSettingsPageView settingsPage;
    private MenuThemesPageView themesPage;
    private MenuGamesPageView gamesPage;
    private MenuGooglePageView googlePage;



    private ViewPager pager;
    private PageSelectedListener pageListener;

    /**
     * Last position reported by the page change listener; returned by getmCurrentPagerPosition.
     */
    private int currentPosition = 0;


    
    public NewRedrawMenuKeyboardView(Context context)
    {
        super(context);
        initViews(context);
    }

    public NewRedrawMenuKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme)
    {
        // Tab icons are rebuilt so that both the selected and the normal tint follow the new
        // palette.
        applyTabColors(keyboardTheme);

        settingsPage.setKeyboardTheme(keyboardTheme);
        themesPage.setKeyboardTheme(keyboardTheme);
        gamesPage.setKeyboardTheme(keyboardTheme);
        googlePage.setKeyboardTheme(keyboardTheme);

        // tintIcon mutates the drawable, so tinting this icon leaves other users of the same
        // resource unchanged.
        backButton.setImageDrawable(tintIcon(R.drawable.ic_menu_back, keyboardTheme.colorPalette.iconColor));

        topBar.setBackgroundColor(keyboardTheme.colorPalette.topBarColor);

        bodyContainer.setBackgroundColor(keyboardTheme.colorPalette.backgroundColor);
    }

    public void setPageSelectedListener(PageSelectedListener listener)
    {
        this.pageListener = listener;
    }

    public void setBackButtonClickListener(OnClickListener listener)
    {
        backButton.setOnClickListener(listener);
    }

    public MenuSettingsPageView getSettingsPage()
    {
        return settingsPage;
    }

    public MenuThemesPageView getThemesPage()
    {
        return themesPage;
    }

    public MenuGamesPageView getGamesPage()
    {
        return gamesPage;
    }

    public MenuGooglePageView getGooglePage() {return googlePage;}

    private void initViews(Context context)
    {
        // The theme is set on the context before inflating so the inflated views resolve their
        // attributes from it.
        context.setTheme(R.style.AppTheme);

        LayoutInflater.from(context).inflate(R.layout.kbd_menu_input_view, this);

        pagerAdapter = new PageAdapter();

        topBar = (ViewGroup) findViewById(R.id.top_bar);

        backButton = (ImageButton) topBar.findViewById(R.id.back_button_menu);

        tabLayout = (TabLayout) topBar.findViewById(R.id.tabs_kbd_menu);

        bodyContainer = (ViewGroup) findViewById(R.id.menu_body);

        // Pages are created here rather than in the adapter, so the same instances survive being
        // removed from and re-added to the pager.
        settingsPage = new MenuSettingsPageView(context);

        themesPage = new MenuThemesPageView(context);
        themesPage.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_item_spacing)));
        themesPage.setHasFixedSize(true);

        gamesPage = new MenuGamesPageView(context);

        googlePage = new MenuGooglePageView(context);

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before setupTabs, which builds one tab per adapter page.
        pager.setAdapter(pagerAdapter);

        setupTabs();

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position)
            {
                currentPosition = position;

                Page page = KeyboardViewController.currentPage  = pagerAdapter.getPageAt(position);


                if (pageListener != null)
                {
                    pageListener.onPageSelected(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };

        pager.addOnPageChangeListener(listener);
        // Called by hand because ViewPager does not report the page it starts on. This sets
        // currentPosition to 0 and KeyboardViewController.currentPage to THEMES. No listener can
        // be set yet during construction, so none is notified.
        listener.onPageSelected(0);
    }

    private void applyTabColors(KeyboardThemeResources keyboardTheme)
    {
        tabLayout.setSelectedTabIndicatorColor(keyboardTheme.colorPalette.accentColor);

        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Unselected icons use the icon color at half its alpha. For example, 0xFFFFFFFF
            // becomes 0x7FFFFFFF, since 255 / 2 is 127 in integer math.
            int color = Color.argb(Color.alpha(keyboardTheme.colorPalette.iconColor) / 2, Color.red(keyboardTheme.colorPalette.iconColor), Color.green(keyboardTheme.colorPalette.iconColor), Color.blue(keyboardTheme.colorPalette.iconColor));

            applyTabIcon(tab, pagerAdapter.getIconResource(i),color, keyboardTheme.colorPalette.accentColor);
        }
    }

    public int getmCurrentPagerPosition() {
        return currentPosition;
    }

    /**
     * Takes a pager position, such as one saved from getmCurrentPagerPosition, not a Page ordinal;
     * THEMES is position 0 but ordinal 1.
     */
    public void setLastCategoryState(int lastCategoryState) {
        pager.setCurrentItem(lastCategoryState);
    }

    public TabLayout getEntireTabLayout() {
        return tabLayout;
    }

    public void selectPage(Page page)
    {
        // The page must have a pager position; for GAMES, getPageIndex throws
        // IllegalArgumentException.
        pager.setCurrentItem(pagerAdapter.getPageIndex(page));
    }

    public void setNotificationVisible(Page page, boolean visible)
    {
        // The marker lives in the custom tab view installed by setupTabs, and the null checks skip
        // tabs that lack one.
        final TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.getPageIndex(page));
        if(tab != null && tab.getCustomView() != null)
        {
            tab.getCustomView().findViewById(R.id.notification_marker).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void setupTabs()
    {
        // Creates one tab per adapter page and keeps the tab selection in step with the pager.
        tabLayout.setupWithViewPager(pager);

        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.kbd_menu_tab_view);
            // Only the custom view's selected flag is seeded here; applyTabIcon later supplies the
            // icon through the tab.
            tab.getCustomView().setSelected(i == tabLayout.getSelectedTabPosition());
        }
    }


    private void applyTabIcon(TabLayout.Tab tab, int iconRes, int normalTabColor, int selectedTabColor)
    {
        final Drawable drawable;
        // KITKAT is API 19, so StateListDrawable is used from API 20 and CompatTabDrawable on 19
        // and below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected entry goes first because a StateListDrawable uses the first matching
            // entry, and the empty state set matches every state.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    tintIcon(iconRes, selectedTabColor));
            stateListDrawable.addState(new int[]{},
                    tintIcon(iconRes, normalTabColor));
            drawable = stateListDrawable;
        }
        else
        {
            drawable = new CompatTabDrawable(iconRes, normalTabColor, selectedTabColor);
        }
        tab.setIcon(drawable);
    }

    private Drawable tintIcon(int iconRes, int color)
    {
        final Drawable icon = ContextCompat.getDrawable(getContext(), iconRes).mutate();
        // MULTIPLY scales each pixel of the icon by the color, so a white icon takes on the color
        // fully.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return icon;
    }

    /**
     * Draws one of two tinted copies of an icon, chosen by whether its current state contains
     * state_selected.
     */
    @TargetApi(19)
    private class CompatTabDrawable extends Drawable
    {
        public final Drawable normalDrawable;
        public final Drawable selectedDrawable;

        public CompatTabDrawable(int iconRes, int normalColor, int selectedColor)
        {
            this.normalDrawable = tintIcon(iconRes, normalColor);
            this.selectedDrawable = tintIcon(iconRes, selectedColor);
        }

        @Override
        public void draw(Canvas canvas)
        {
            final Drawable drawable = isSelectedState() ? selectedDrawable : normalDrawable;
            drawable.draw(canvas);
        }

        @Override
        public int getIntrinsicWidth()
        {
            // Both copies come from the same resource, so the normal copy's size stands for both.
            return normalDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return normalDrawable.getIntrinsicHeight();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom)
        {
            // Bounds go to both copies so that a state switch never draws an unsized drawable.
            super.setBounds(left, top, right, bottom);
            normalDrawable.setBounds(left, top, right, bottom);
            selectedDrawable.setBounds(left, top, right, bottom);
        }

        @Override
        public void setAlpha(int alpha)
        {
            normalDrawable.setAlpha(alpha);
            selectedDrawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter)
        {
            // The tint is fixed at construction; callers must not set a color filter on this
            // drawable.
            throw new UnsupportedOperationException();
        }

        @Override
        public int getOpacity()
        {
            return resolveOpacity(normalDrawable.getOpacity(), selectedDrawable.getOpacity());
        }

        private boolean isSelectedState()
        {
            final int[] state = getState();
            for (int s : state)
            {
                if (s == android.R.attr.state_selected)
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStateful()
        {
            // Must report stateful, otherwise views do not push their selected state to it and
            // draw keeps showing the normal copy.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state)
        {
            // Returning true requests a redraw on every state change so that draw can pick the
            // other copy.
            return true;
        }
    }

    /**
     * Position 0 is THEMES, 1 is SETTINGS and 2 is DOCUMENTS.
     */
    private class PageAdapter extends PagerAdapter
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ViewGroup view;

            switch (getPageAt(position))
            {
                case SETTINGS:
                    view = settingsPage;
                    break;
                case THEMES:
                    view = themesPage;
                    break;
                case DOCUMENTS:
                    view = googlePage;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // The page view itself is the key object, matched by identity in isViewFromObject.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getCount()
        {
            // Must match the cases in getPageAt, which throws for any other position.
            return 3;
        }

        public int getIconResource(int position)
        {
            switch (getPageAt(position))
            {
                case SETTINGS:
                    return R.drawable.ic_settings;
                case THEMES:
                    return R.drawable.ic_themes;
                case DOCUMENTS:
                    return R.drawable.ic_google_docs;
                default:
                    throw new IllegalArgumentException();
            }
        }

        public Page getPageAt(int position)
        {
            switch (position)
            {
                case 0:
                    return Page.THEMES;
                case 1:
                    return Page.SETTINGS;
                case 2:
                    return Page.DOCUMENTS;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Inverse of getPageAt by linear search; a page with no position throws
         * IllegalArgumentException.
         */
        public int getPageIndex(Page page)
        {
            for (int i = 0; i < getCount(); i++)
            {
                if (getPageAt(i) == page) return i;
            }
            throw new IllegalArgumentException();
        }
    }
}
