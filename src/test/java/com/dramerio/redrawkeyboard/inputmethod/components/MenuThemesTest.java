package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

import java.util.List;

/** The menu's themes tab lists installed then trending themes; a tap applies one or opens its store page. */
public class MenuThemesTest extends KeyboardComponentTest {

    @Test
    public void anInstalledThemeIsAppliedAndATrendingOneOpensItsStorePage() throws Exception {
        Host.Keyboard keyboard = keyboard();
        showWindow(keyboard);
        keyboard.inputView.findViewById(R.id.menu_button_container).performClick();
        Host.idle();
        MenuThemesPageView themes = Host.find(keyboard.inputView, NewRedrawMenuKeyboardView.class).getThemesPage();
        List<ThemeDescription> installed = ThemeManager.getInstance().getSelectableThemes();
        for (int i = 0; i < 100 && themes.getAdapter().getThemes().size() <= installed.size(); i++) {
            Thread.sleep(50);
            Host.idle();
        }

        // laid out at full height, so every row is there to tap (the user would scroll to it)
        themes.measure(View.MeasureSpec.makeMeasureSpec(keyboard.inputView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, keyboard.inputView.getWidth(), 2000);
        // rows 0 and 1 are the store and creator buttons, then the themes in order
        tap(themes, 2 + installed.size());
        Intent store = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.theme.oceanblue", store.getDataString());

        tap(themes, 3);
        assertEquals(installed.get(1), ThemeManager.getInstance().getCurrentTheme());
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }
}
