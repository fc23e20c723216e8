/*
 * Covers custom theme slots on the Themes custom tab and the editor that fills them. The main
 * screen opens straight on that tab; customList finds the list by its adapter type, and row lays
 * the list out so a holder exists before it is clicked. The first slot is free and reaches the
 * editor after an ad, further slots cost coins, and the editor saves colours, a preview and the
 * applied theme.
 */
package com.dramerio.redrawkeyboard.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.themes.custom.CustomThemesAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.AppSettings;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Custom slots on the Themes "custom" tab, the theme editor. */
public class CustomThemesTest extends ThemesAppTest {
    /**
     * A do-nothing action for runIfCustom; after that call the tests treat one slot as already
     * taken.
     */
    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };

    private static RecyclerView customList(View view) {
        // Depth-first: the first RecyclerView whose adapter is a CustomThemesAdapter wins, and
        // null means none.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CustomThemesAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = customList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Laying out 1080 px wide creates holders for visible positions; without layout
        // findViewHolderForAdapterPosition returns null.
        Host.layout(list, 1080);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addingTheFreeSlotOpensTheEditor() throws Exception {
        setUpDone();
        MainActivity main = mainScreen(new Intent().putExtra("extra_go_to_custom", true));
        RecyclerView list = customList(main.getWindow().getDecorView());
        // With no slots the list has one entry, whose only text is "Free".
        assertEquals("[Free]", Host.texts(list).toString());

        row(list, 0).performClick();
        Host.idle();
        // An ad dialog comes between the tap and the editor and must be closed first.
        closeAd();

        assertEquals(1, CustomThemeManager.getInstance().getSlots().size());
        assertEquals(CustomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorSavesTheSlotAndAppliesIt() throws Exception {
        setUpDone();
        CustomThemeController.getInstance().runIfCustom(NOTHING, null);
        ActivityController<? extends Activity> editor = Host.start(new Intent(application, CustomActivity.class));
        View screen = editor.get().getWindow().getDecorView();
        Host.show("custom-editor", screen);
        assertTrue(screen.findViewById(R.id.keyboard).getHeight() > 0);

        // Picks position 2 of the background colours and position 3 of the label colours; the
        // checks below expect background id 2 and the key colour of shape 3.
        row((RecyclerView) screen.findViewById(R.id.recycler_background_color), 2).performClick();
        row((RecyclerView) screen.findViewById(R.id.recycler_label_color), 3).performClick();
        screen.findViewById(R.id.fab_done).performClick();
        Host.idle();

        assertTrue(editor.get().isFinishing());
        assertEquals(2, CustomThemeManager.getInstance().getCurrentBackgroundId());
        assertTrue(new File(application.getFilesDir(), CustomThemeManager.getInstance().getPreviewPath(0)).exists());
        assertEquals(999999999, ThemeManager.getInstance().getCurrentTheme().id);
        assertEquals(CustomThemeController.getInstance().getShapeList().get(3).baseColor,
                ThemeManager.getInstance().getThemeResources().colorStates.normalKeyColor.getDefaultColor());
        Host.show("keyboard-custom-theme", keyboard().inputView);
    }

    @Test
    public void furtherSlotsCostCoins() throws Exception {
        setUpDone();
        CustomThemeController.getInstance().runIfCustom(NOTHING, null);
        MainActivity main = mainScreen(new Intent().putExtra("extra_go_to_custom", true));
        RecyclerView list = customList(main.getWindow().getDecorView());
        // With the first slot taken, the second row shows its price of 800.
        assertTrue(Host.texts(row(list, 1)).contains("800"));

        row(list, 1).performClick();
        Host.idle();
        // With too few coins, the tap opens the not-enough-coins dialog and adds no slot.
        assertNotNull(main.getFragmentManager().findFragmentByTag("not_enough_coins"));
        assertEquals(1, CustomThemeManager.getInstance().getSlots().size());

        AppSettings.getInstance().setCurrentCoins(1000);
        row(list, 1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();

        assertEquals(2, CustomThemeManager.getInstance().getSlots().size());
        // 1000 coins minus the 800-coin slot leaves 200, and the slot count goes from 1 to 2.
        assertEquals(200, AppSettings.getInstance().getAvailableCoins());
    }
}
