/*
 * Builds a returning user with e-mail consent, the account permissions and one or more Google
 * accounts, opens the Documents tab of the keyboard menu and waits for the Drive list to fill.
 * With one account the list loads directly, and the first row's Send button inserts its edit link.
 * With two accounts, SetupGoogleActivity opens instead and saves the account returned by the
 * picker before the list loads.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** G3: the keyboard menu's Documents tab lists the user's Docs and Sheets; Send types a link. */
public class GoogleDocsTest extends ScreenTest {
    /**
     * Set by openDocuments and read afterwards, so each test must call openDocuments first.
     */
    private Host.Keyboard keyboard;
    /** 11 documents (two pages of at most 10) and 2 spreadsheets in stubs/server-data/drive/files.tsv */
    private static final int FILES = 13;
    private View page;
    private RecyclerView list;

    /** The user, who agreed to the e-mail consent, has these Google accounts and opens the Documents tab. */
    private void openDocuments(String... accounts) throws Exception {
        returningUser();
        AppSettings.getInstance().setEmailConsent(true);
        // Both permissions are granted up front so that reading the accounts does not stop on a
        // runtime prompt.
        shadowOf(application).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        for (String account : accounts) {
            // The account type com.google makes these entries Google accounts for AccountManager
            // lookups.
            shadowOf(AccountManager.get(application)).addAccount(new Account(account, "com.google"));
        }
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.chat";
        keyboard = new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
        // The menu view has to be opened before a page can be selected.
        keyboard.inputView.findViewById(R.id.menu_button_container).performClick();
        NewRedrawMenuKeyboardView menu = keyboard.service.getKeyboard().getInputView().getMenuView();
        menu.selectPage(NewRedrawMenuKeyboardView.Page.DOCUMENTS);
        page = menu.getGooglePage();
        list = page.findViewById(R.id.recycler_view);
    }

    private void waitForFiles() throws InterruptedException {
        // The list counts as complete at FILES + 1 items, the 13 files plus one more row. Polling
        // runs up to 200 times at 20 ms with the looper idled, about 4 s, and returns without
        // failing if the list never fills.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < FILES + 1; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void documentsTabListsDocsAndSheetsAndSendInsertsTheLink() throws Exception {
        openDocuments("ann@example.com");
        waitForFiles();

        assertEquals(FILES + 1, list.getAdapter().getItemCount());
        // Measuring and laying out at 1080x2400 makes the RecyclerView bind its first rows, so
        // their texts and view holders exist.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 2400);
        assertEquals("[Trip plan, Meeting notes, Cover letter, Recipes]", Host.texts(list).subList(0, 4).toString());
        // Adapter position 0 is Trip plan; trim drops any whitespace around the inserted link.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.send_item_button).performClick();
        assertEquals("http://127.0.0.1:8321/docs/document/d/doc-trip/edit", keyboard.text().trim());
    }

    @Test
    public void withSeveralAccountsTheSetupScreenLetsTheUserPickOne() throws Exception {
        openDocuments("ann@example.com", "bob@example.com");
        // With two accounts the setup screen is started instead of the list loading.
        Intent setup = shadowOf(application).getNextStartedActivity();
        assertEquals(SetupGoogleActivity.class.getName(), setup.getComponent().getClassName());

        Activity screen = Host.start(setup).get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // authAccount is AccountManager's key for the chosen account name; the result is delivered
        // against the same picker intent that was started.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "bob@example.com"));
        waitForFiles();

        assertTrue(screen.isFinishing());
        assertEquals("bob@example.com", AppSettings.getInstance().getGoogleAccountName());
        assertEquals(FILES + 1, list.getAdapter().getItemCount());
    }
}
