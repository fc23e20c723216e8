package com.dramerio.redrawkeyboard.app.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The store as a user reaches it: consent given on an earlier run, the keyboard set up. */
public abstract class StoreScreenTest extends AppTest {

    private boolean ready;

    protected void consentAndKeyboardReady() throws Exception {
        if (ready) {
            return;
        }
        ready = true;
        AppSettings.getInstance().setDataLibsInit(true);
        restartProcess();
        Host.enableKeyboard(application);
    }

    /** The main screen, routed by the boolean extra (e.g. "extra_go_to_fonts"), or plain. */
    protected MainActivity openMainScreen(String extra) throws Exception {
        consentAndKeyboardReady();
        Intent intent = new Intent(application, MainActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** A store link to the item (type 0 theme, 1 sticker) opens its details once the catalog is in. */
    protected Activity openDetails(int type, int id) throws Exception {
        consentAndKeyboardReady();
        Intent link = new Intent(application, PreDetailsActivity.class)
                .putExtra("item-type", type).putExtra("item-id", id);
        final Activity pre = Host.start(link).get();
        waitFor(() -> shadowOf(pre).peekNextStartedActivity() != null);
        return Host.follow(pre).get();
    }

    /** The user earns coins (the cashier's first pack), then buys (confirming a price) and downloads the item. */
    protected Activity buyAndDownload(int type, int id) throws Exception {
        Activity details = openDetails(type, id);
        DailyRewardManager.getInstance().claimReward(3);
        details.findViewById(R.id.button_download).performClick();
        if (ShadowDialog.getLatestDialog() != null) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        return details;
    }

    /** Runs the main looper until the condition holds: network and background work lands. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.idle();
            Thread.sleep(20);
        }
    }

    /** The created fragment of this type (among the nested ones) whose view shows the text, once it does. */
    protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type, String text) throws Exception {
        final Object[] found = new Object[1];
        waitFor(() -> (found[0] = search(manager, type, text)) != null);
        return type.cast(found[0]);
    }

    private static <T extends Fragment> T search(FragmentManager manager, Class<T> type, String text) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null
                    && (text == null || Host.texts(fragment.getView()).contains(text))) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T found = search(fragment.getChildFragmentManager(), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows the text, once the list has it. */
    protected static View row(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = Host.find(root, RecyclerView.class);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (Host.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
