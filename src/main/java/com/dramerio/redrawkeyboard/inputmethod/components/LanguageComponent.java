/*
 * Connects the keyboard view's language and e-mail extension popups to LanguageManager and to the
 * editor. While input is active, the component listens to LanguageManager and pushes the saved
 * language list, with the current index, to the keyboard view at each start and after each change.
 * Action 1 opens the language popup, or the language settings screen when there is one saved
 * language or none. Action 3 opens the e-mail extension popup.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;

import java.util.List;

public class LanguageComponent extends InputComponent implements LanguageManager.LanguageListener
{
    public LanguageComponent(RedrawInputMethodService service)
    {
        super(service);
    }

    @Override
    public void onInputViewCreated(RedrawInputView inputView)
    {
        inputView.getKeyboardView().setLanguageListener(new LanguageSelectionListener());
        inputView.getKeyboardView().setEmailExtensionListener(new EmailExtensionListener());
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting)
    {
        super.onStartInput(editorInfo, restarting);

        // The list is pushed before subscribing, so the view is current even if no change event
        // arrives; onFinishInput unsubscribes again.
        refreshLanguageList();
        LanguageManager.getInstance().addListener(this);
    }

    @Override
    public void onFinishInput()
    {
        super.onFinishInput();
        LanguageManager.getInstance().removeListener(this);
    }

    @Override
    public void onLanguagesChanged()
    {
        refreshLanguageList();
    }

    @Override
    public void onInstalledLanguagesChanged()
    {
        refreshLanguageList();
    }

    @Override
    public boolean a(int actionId)
    {
        // While input is disabled, no action is consumed, and false lets the caller handle it.
        if (RedrawInputMethodService.isInputDisabled()) return false;

        // 1: language picker
        if (actionId == 1)
        {
            RedrawKeyboardView keyboardView = getService().getKeyboard().getKeyboardView();

            // Action 1 is consumed even when the keyboard view is missing or not on text input; in
            // that case nothing opens.
            if (keyboardView != null && keyboardView.isTextKeyboardInput())
            {
                List<LanguageItem> languages = LanguageManager.getInstance().getSavedLanguages();

                // With zero or one saved language there is nothing to switch between, so the
                // settings screen opens instead.
                if (languages.size() > 1)
                {
                    keyboardView.showLanguagePopup();
                }
                else openLanguageSettings();
            }

            return true;
        }

        // 3: e-mail extension popup
        if (actionId == 3) {
            RedrawKeyboardView keyboardView = getService().getKeyboard().getKeyboardView();
            keyboardView.showEmailExtensionPopup();
            return true;
        }

        return false;
    }

    private void refreshLanguageList()
    {
        List<LanguageItem> languages = LanguageManager.getInstance().getSavedLanguages();
        // indexOf returns -1 when the current language is not among the saved ones, and that -1 is
        // passed on to the view unchanged.
        int currentIndex = languages.indexOf(LanguageManager.getInstance().getCurrentLanguage());

        getService().getKeyboard().getKeyboardView().setLanguages(languages, currentIndex);
    }

    private void openLanguageSettings()
    {
        Intent intent = new Intent(getContext2(), MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_fragment", "languages");
        intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
        getContext2().startActivity(intent);
    }

    public class LanguageSelectionListener implements SelectLanguagePopup.Listener
    {
        @Override
        public void onLanguageSelected(LanguageItem language)
        {
            LanguageManager.getInstance().setCurrentLanguage(language);

            // The service then refreshes the input view for the newly chosen language.
            getService().refreshInputView();
        }

        @Override
        public void onSelectionCleared()
        {
            // Clearing the selection in the popup leads to the language settings screen.
            openLanguageSettings();
        }
    }

    public class EmailExtensionListener implements SelectEmailExtensionPopup.Listener {
        @Override
        public void onEmailExtensionSelected(String extension) {
            if (extension != null) {
                // Composing text is finished first, so the extension is committed after it instead
                // of replacing it; a null extension commits nothing.
                getService().finishComposing();
                getService().getCurrentInputConnection().commitText(extension, 1);
            }
        }
    }
}
