/*
 * Runs the keyboard service on top of LatinIME and passes each lifecycle and input hook on to a
 * fixed list of InputComponent objects. Most hooks call the superclass first and then every
 * component in list order. j and the finish-view hook run the components before the superclass,
 * and p does not call the superclass at all. setInputContext lets other code send input to a
 * different InputConnection and EditorInfo. A static flag and a static listener list tell other
 * code when an input view session starts and ends.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.p;
import com.android.inputmethod.latin.utils.v;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.inputmethod.components.AnalyticsInputListener;
import com.dramerio.redrawkeyboard.inputmethod.components.EmojiSuggestions;
import com.dramerio.redrawkeyboard.inputmethod.components.GifSearchComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.InputComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.KeySoundFeedback;
import com.dramerio.redrawkeyboard.inputmethod.components.KeyboardMenuController;
import com.dramerio.redrawkeyboard.inputmethod.components.LanguageComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.TranslationInputHandler;
import com.dramerio.redrawkeyboard.inputmethod.components.TypefaceUpdater;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * Input method service for Redraw.
 */
public class RedrawInputMethodService extends LatinIME {

    private KeyboardViewController keyboard;

    /**
     * Created lazily: y() calls x(), which makes an AchievementInputListener.
     */
    private v suggestions;

    @Override
    public com.android.inputmethod.keyboard.d w() {
        return getKeyboard();
    }

    /**
     * When non-null, these replace the system connection and editor info in the getCurrent
     * methods; setInputContext sets them.
     */
    private InputConnection inputConnection;
    private EditorInfo editorInfo;


    private final List<InputComponent> components = new ArrayList<InputComponent>();

    /**
     * List order is the dispatch order for every hook, and a(int) stops at the first
     * component that claims a code.
     */
    public RedrawInputMethodService() {
        super();
        components.add(new TranslationInputHandler(this));
        components.add(new TypefaceUpdater(this));
        components.add(new KeyboardMenuController(this));
        components.add(new LanguageComponent(this));
        components.add(new KeySoundFeedback(this));
        components.add(new AnalyticsInputListener(this));
        components.add(new GifSearchComponent(this));
        components.add(new EmojiSuggestions(this));
    }

    /**
     * True from the end of the start-view hook until the end of the finish-view hook;
     * onComputeInsets checks it.
     */
    public static boolean isInputActive() {
        return inputActive;
    }

    private static boolean inputActive;


    public interface SessionListener {
        boolean onSessionStart();

        boolean onSessionEnd();
    }

    /**
     * Static, so listeners added from anywhere are shared by every service instance.
     */
    private static final io.a.a.a.a.c<SessionListener> listeners = new io.a.a.a.a.a_2<SessionListener>();

    public static void addSessionListener(SessionListener listener) {
        listeners.a(listener);
    }
    
    @Override
    public void onCreate() {
        // This runs before super.onCreate, so the core components are initialised before the
        // superclass or any component starts.
        AppSettings settings = AppSettings.getInstance();
        if (!settings.getDataLibsInit()) {
            RedrawApplication application = (RedrawApplication) getApplicationContext();
            application.initCoreComponents();
        }

        super.onCreate();

        for (InputComponent component : components) {
            component.onCreate();
        }

        // The components' start-input hooks use the input view, and the system may start input
        // before it asks for the view, so the view is made here.
        setInputView(onCreateInputView());
    }

    @Override
    public void onDestroy() {
        for (InputComponent component : components) {
            component.onDestroy();
        }
        AppSettings.getInstance().removeListener(keyboard);
        listeners.b(keyboard);

        super.onDestroy();
    }

    @Override
    public void a(final com.android.inputmethod.b.d event) {
        super.a(event);

        for (InputComponent component : components) {
            component.onEvent(event);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        if (keyboard != null) {
            keyboard.clearAdLayout();
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();

        if (keyboard != null) {
            keyboard.updateAdLayout();
        }
    }

    @Override
    protected void a(final EditorInfo info, final boolean restarting) {
        super.a(info, restarting);

        for (InputComponent component : components) {
            component.onStartInput(info, restarting);
        }
    }

    @Override
    protected void j() {
        // Here the components finish before the superclass, the reverse of the start-input order.
        for (InputComponent component : components) {
            component.onFinishInput();
        }

        super.j();
    }

    @Override
    protected void b(EditorInfo info, boolean restarting) {

        // Both flags come from the editor's extras and are false when extras are null. They are
        // set before super.b runs.
        e = info.extras != null && info.extras.getBoolean("com.redrawkeyboard.DEMO_MODE", false);
        f_3 = info.extras != null && info.extras.getBoolean("com.redrawkeyboard.ONBOARDING_MODE", false);

        super.b(info, restarting);

        // to notify the input service is active or not
        inputActive = true;

        // start components after the actual service has started
        for (InputComponent component : components) {
            component.onStartInputView(info, restarting);
        }

        // Notify subscribers as the very last thing
        for (SessionListener listener : listeners) {
            listener.onSessionStart();
        }
    }

    @Override
    protected void b(final boolean finishing) {
        // Notify subscribers as the very first thing
        for (SessionListener listener : listeners) {
            listener.onSessionEnd();
        }

        for (final InputComponent component : components) {
            component.onFinishInputView(finishing);
        }

        // inputActive goes false only after super.b returns, so it stays true while the components
        // and the superclass finish.
        super.b(finishing);

        // to notify the input service is active or not
        inputActive = false;
    }

    @Override
    public boolean a(int keyCode) {
        for (final InputComponent component : components) {
            if (component.a(keyCode)) {
                return true;
            }
        }

        // The superclass sees the code only when no component claims it.
        return super.a(keyCode);
    }

    @Override
    public void a(final int code, final int x, final int y, final boolean isKeyRepeat) {
        super.a(code, x, y, isKeyRepeat);

        for (InputComponent component : components) {
            component.a(code, x, y, isKeyRepeat);
        }
    }

    @Override
    public void a(String typedText) {
        super.a(typedText);

        for (InputComponent component : components) {
            component.a(typedText);
        }
    }

    @Override
    public void a(SuggestedWords.SuggestedWordInfo suggestion) {
        super.a(suggestion);

        for (InputComponent component : components) {
            component.onSuggestionPicked(suggestion);
        }
    }

    @Override
    public void c(SuggestedWords words) {
        // When words.b() is true, s() is called at once and no component is consulted.
        if (words.b()) {
            s();
            return;
        }

        // only the first suggestion-changing component is consulted
        int handled = 0;
        for (final InputComponent component : components) {
            if (component instanceof EmojiSuggestions) {
                // Only the first EmojiSuggestions in the list is tried. If its fetch returns true,
                // the runnable later passes the component's getSuggestions result to b, or calls
                // s() when that result is null or its b() is true. If the fetch returns false, the
                // words are handled below.
                if (component.fetchEmojiSuggestions(words, new Runnable() {
                    @Override
                    public void run() {
                        SuggestedWords current = component.getSuggestions();

                        if (current == null || current.b()) {
                            s();
                        } else {
                            b(current);
                        }
                    }
                })) {
                    handled = 1;
                }
                break;
            }
        }

        if (handled > 1) {
            Log.e("showSuggestionStrip", "There must be at most one component that changes SuggestedWords, found " + handled);
        }

        if (handled == 0) {
            if (words == null || words.b()) {
                s();
            } else {
                b(words);
            }
        }
    }

    @Override
    public void p_() {
        super.p_();
        for (InputComponent component : components) {
            component.p_();
        }
    }

    @Override
    public void a(final com.android.inputmethod.latin.common.f currentWord) {
        super.a(currentWord);

        for (InputComponent component : components) {
            component.a(currentWord);
        }
    }


    @Override
    public void b(com.android.inputmethod.latin.common.f currentWord) {
        super.b(currentWord);

        for (InputComponent component : components) {
            component.b(currentWord);
        }
    }

    @Override
    public void b() {
        super.b();

        for (final InputComponent component : components) {
            component.b();
        }
    }

    @Override
    public void d() {
        super.d();

        for (final InputComponent component : components) {
            component.d();
        }
    }

    @Override
    public void a(final int start, final int end, final boolean hasSelection) {
        super.a(start, end, hasSelection);

        for (final InputComponent component : components) {
            component.a(start, end, hasSelection);
        }
    }

    @Override
    public void a(final int pos, final boolean forward) {
        super.a(pos, forward);

        for (final InputComponent component : components) {
            component.a(pos, forward);
        }
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        // Components adjust the insets only when an input view exists and a session is active;
        // otherwise the superclass values stand.
        if (keyboard.getInputView() == null) {
            return;
        }

        if (!isInputActive()) {
            return;
        }

        for (final InputComponent component : components) {
            component.onComputeInsets(outInsets);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * super.p() is not called; only each component's onReset runs.
     */
    @Override
    public void p() {
        for (final InputComponent component : components) {
            component.onReset();
        }
    }

    /**
     * Returns true at the first component that reports pending input and false when none does.
     */
    public boolean hasComponentInputPending() {
        for (final InputComponent component : components) {
            if (component.isInputPending()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasComponentSuggestionPending() {
        for (final InputComponent component : components) {
            if (component.isSuggestionPending()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshInputView() {
        super.refreshInputView();

        for (InputComponent component : components) {
            component.onSubtypeChanged();
        }
    }

    public KeyboardViewController getKeyboard() {
        return keyboard;
    }

    @Override
    public v y() {
        if (suggestions == null) {
            x();
        }
        return suggestions;
    }

    @Override
    public void setInputView(final View view) {
        super.setInputView(view);

        for (InputComponent component : components) {
            // Every view passed here is cast to RedrawInputView, so any other View type throws
            // ClassCastException.
            component.onInputViewCreated((RedrawInputView) view);
        }
    }

    public p getKeyboardStyle() {
        return k_3;
    }

    @Override
    protected void x() {
        suggestions = new AchievementInputListener(this);
    }

    @Override
    protected void v() {
        keyboard = new KeyboardViewController(this);
    }

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return editorInfo != null ? editorInfo : super.getCurrentInputEditorInfo();
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return inputConnection != null ? inputConnection : super.getCurrentInputConnection();
    }

    public EditorInfo getSystemEditorInfo() {
        return super.getCurrentInputEditorInfo();
    }

    public InputConnection getSystemInputConnection() {
        return super.getCurrentInputConnection();
    }

    /**
     * Passing null for both hands the getCurrent methods back to the system values. Composing is
     * finished, and the previous override connection has its composing text finished and its batch
     * edit ended before the new pair is stored.
     */
    public void setInputContext(final InputConnection connection, final EditorInfo attribute) {

        finishComposing();
        getInputLogic().b();

        // finish current text connection if we are going to start a new one
        if (this.inputConnection != null) {
            this.inputConnection.finishComposingText();
            this.inputConnection.endBatchEdit();
        }

        this.inputConnection = connection;
        this.editorInfo = attribute;

        // override EditorInfo label if we have one
        if (this.editorInfo != null) {
            // attribute and this.editorInfo are the same object, so the caller's EditorInfo also
            // gets this label.
            this.editorInfo.label = "alternative";
        }
    }

    @Override
    public void c(final String word) {
        super.c(word);

        for (InputComponent component : components) {
            component.onCommitText(word);
        }
    }

}
