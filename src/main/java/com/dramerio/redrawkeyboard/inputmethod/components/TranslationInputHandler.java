/*
 * Links the keyboard service to on-the-fly translation, the encryption text shown in the
 * suggestion strip, link insertion and input-method subtype switching. Each key event restarts a
 * two-second timer, and when it finishes with the strip visible, the text before the caret is read
 * from the input connection and sent to GoogleApiHelper. Its onTranslated callback puts the first
 * result in the strip, and onTranslateSend or onEncryptSend then deletes that text and commits the
 * chosen replacement. cursorOffset is shared by the read and delete paths, so both cover the same
 * span. onCreate fills the static locale map that createSubtype reads, and registers the settings
 * listener that onDestroy removes along with the pending timer and subtype runnable.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.google.api.services.drive.model.File;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.AppendLinkListener;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.DriveListener;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.StringUtils2;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class TranslationInputHandler extends InputComponent implements AppSettings.SettingsListener, AppendLinkListener,
		BaseGoogleKeyboardView.Listener, DriveListener, RedrawSuggestionStripView.TranslateListener{
	/**
	 * Shared by all instances and filled only in onCreate, so a subtype built before any onCreate,
	 * or for a locale not listed, gets a null extra value.
	 */
	private static final HashMap<String, String> localeToExtraValue = new HashMap<>();
	private String textBeforeCursor;
	private String textToEncrypt;

	/**
	 * Subtracted from the caret index to get how many characters are read and later deleted; it is
	 * set only to 0 (in isTranslateAvailable), so with a caret at 12 all 12 preceding characters
	 * are used.
	 */
	private int cursorOffset;
	
	public TranslationInputHandler(RedrawInputMethodService ims) {
		super(ims);
	}

	public static InputMethodSubtype createSubtype (Context context){
		// Falls back to "en" when no current language is set.
		String language = LanguageManager.getInstance().getCurrentLanguage()!=null?LanguageManager.getInstance().getCurrentLanguage().getLocale():"en";
		final String subtypeExtraValue = getExtraValue(language);
		final InputMethodSubtype newInputMethodSubtype;
		// Below API 19 the deprecated constructor is used, hence the class-level warning
		// suppression; its arguments match the builder calls: name resource, no icon, locale,
		// "keyboard" mode, extra value, not auxiliary, overriding implicitly enabled subtypes.
		if (Build.VERSION.SDK_INT < 19) {
			newInputMethodSubtype =
					new InputMethodSubtype(R.string.app_name, 0, language, "keyboard", subtypeExtraValue, false, true);
		} else {
			InputMethodSubtype.InputMethodSubtypeBuilder inputMethodSubtypeBuilder =
					new InputMethodSubtype.InputMethodSubtypeBuilder();
			inputMethodSubtypeBuilder.setIsAsciiCapable(true);
			inputMethodSubtypeBuilder.setOverridesImplicitlyEnabledSubtype(true);
			inputMethodSubtypeBuilder.setSubtypeLocale(language);
			inputMethodSubtypeBuilder.setSubtypeMode("keyboard");
			inputMethodSubtypeBuilder.setSubtypeNameResId(R.string.app_name);
			inputMethodSubtypeBuilder.setSubtypeExtraValue(subtypeExtraValue);
			inputMethodSubtypeBuilder.setIsAuxiliary(false);
			newInputMethodSubtype = inputMethodSubtypeBuilder.build();
		}

		return newInputMethodSubtype;
	}

	private static String getExtraValue(final String languageTag) {
		if (localeToExtraValue != null) {
			return localeToExtraValue.get(languageTag);
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Build the locale->extraValue map.
		String[] extraValueOfLocaleList = getContext2().getResources().getStringArray(
				R.array.subtype_locale_to_extra_value_map);
		// The resource array holds locale and value in alternating slots; the loop bound drops a
		// trailing unpaired entry, so a length of 5 yields pairs (0,1) and (2,3) and ignores index
		// 4, while a repeated locale keeps its last value.
		for (int elemNum = 0; elemNum + 1 < extraValueOfLocaleList.length; elemNum += 2) {
			final String locale = extraValueOfLocaleList[elemNum];
			final String extraValue = extraValueOfLocaleList[elemNum + 1];
			localeToExtraValue.put(locale, extraValue);
		}
		// Needed for onPreferenceChanged to receive swipe changes; onDestroy unregisters it.
		AppSettings.getInstance().addListener(this);
	}

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        // Each input start rebuilds and reapplies the subtype for the current language.
        applySubtype();
    }

    @Override
	public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
		super.onStartInputView(editorInfo, restarting);

		updateVoiceState();
	}

	@Override
	public void onEvent(com.android.inputmethod.b.d key) {
		super.onEvent(key);
		// The translation timer is restarted before the encryption text is refreshed, so the strip
		// shows encrypt text at once and translation only after typing pauses.
		onTextChanged();
		onEncryptTextChanged();
	}

	@Override
	public boolean isTranslateAvailable() {
		// Resets the offset and translates immediately instead of waiting for the timer; the
		// result is always true.
		cursorOffset = 0;
		translateBeforeCursor();
		return true;
	}

	@Override
	public void onMenuClick() {
        // The menu is blocked in secure fields or when disabled, showing a toast instead.
        if(RedrawInputMethodService.isMenuDisabled() || RedrawInputMethodService.isSecureField()){
			Toast.makeText(getService(), getService().getString(R.string.kb_menu_not_available_toast), Toast.LENGTH_SHORT).show();
		}else {
			getService().getKeyboard().showMoreSymbols();
			getService().getKeyboard().getKeyboardView().resetKeyboardState();
		}
	}
	
	@Override
	public void onTranslateSettingsClick() {
		getService().getKeyboard().showSymbolsMode();
		getService().getKeyboard().getKeyboardView().resetKeyboardState();
	}

	@Override
	public void onDecryptClick() {
		getService().getKeyboard().onEncryptionRequested();
		getService().getKeyboard().getKeyboardView().resetKeyboardState();
	}

	@Override
	public void onCloseGoogleView() {
		getService().getKeyboard().closePanel();
	}

	@Override
	public void onEncryptModeEnabled() {
		getService().getKeyboard().closePanel();
		// The strip is reset only when non-empty text was captured.
		if (prepareEncryptText())
			getService().getKeyboard().resetSuggestionStrip();
	}


	@Override
	public void onDecryptModeShown() {

	}


	/**
	 * True from the first timer start until onFinish, telling onTextChanged to restart rather than
	 * begin a new run.
	 */
	private boolean translating;
	/**
	 * Acts as a debounce: 2000 ms with 1000 ms ticks; the first tick shows the translating label
	 * only when the strip is visible and a network is connected, and onFinish translates only if
	 * the strip is still visible. firstTick is reset only in onFinish, so after a cancel and
	 * restart the label is not set again until a run completes.
	 */
	private CountDownTimer translateTimer = new CountDownTimer(2000, 1000) {

		private boolean firstTick = true;

		@Override
		public void onTick(long millisUntilFinished) {
			if (firstTick) {
				if (getService().getKeyboard().isSuggestionStripVisible()) {
					if (AppUtils.isNetworkConnected(getContext2())) {
						getService().getKeyboard().getSuggestionStripView2().setTextToTranslate(getContext2().getResources().getString(R.string.translating_label));
					}
				}
				firstTick = false;
			}
		}

		@Override
		public void onFinish() {
			firstTick = true;
			translating = false;
			if (getService().getKeyboard().isSuggestionStripVisible()) {
				translateBeforeCursor();
			}
		}
	};

	/**
	 * Every key within two seconds of the last restarts the countdown, so a burst of typing
	 * triggers one translation two seconds after the final key; returns false, doing nothing, when
	 * the strip is hidden.
	 */
	public boolean onTextChanged() {
		if (getService().getKeyboard().isSuggestionStripVisible()) {
			if (translating) {
				translateTimer.cancel();
				translateTimer.start();
			} else {
				translating = true;
				translateTimer.start();
			}

			return true;
		}

		return false;
	}

	@Override
	public void onEncryptHidden() {

	}

	/**
	 * With the encryption setting on, the strip is reset on each change; the text is then captured
	 * only when the strip is active, which decides the return value.
	 */
	public boolean onEncryptTextChanged() {
		if(AppSettings.getInstance().getEncryptionOn()){
			getService().getKeyboard().resetSuggestionStrip();
		}
		if (getService().getKeyboard().isSuggestionStripActive()) {
			prepareEncryptText();
			return true;
		}

		return false;
	}

	public void onSignInRequested() {

	}

	public void onSignOutRequested() {

	}

	@Override
	public void onShowTranslateInput() {

	}

	/**
	 * Takes the caret from the extracted text's selectionStart minus cursorOffset, e.g. caret 7
	 * gives getTextBeforeCursor(7); a count of zero or less clears the encrypt text, and true is
	 * returned only when text was set.
	 */
	private boolean prepareEncryptText(){
		final InputConnection ic = getService().getCurrentInputConnection();

		if (ic == null)
			return false;

		ExtractedTextRequest etr = new ExtractedTextRequest();
		ExtractedText et = ic.getExtractedText(etr, 0);

		if (et == null)
			return false;

		int endIndex = et.selectionStart - cursorOffset;

		if (endIndex > 0) {
			textToEncrypt = (String)getService().getCurrentInputConnection()
					.getTextBeforeCursor(endIndex, 0);
			getService().getKeyboard().getSuggestionStripView2().setTextToEncrypt(textToEncrypt);
			return true;
		} else {
			getService().getKeyboard().getSuggestionStripView2().setTextToEncrypt("");
		}
		return false;
	}

	private void translateBeforeCursor() {
		final InputConnection ic = getService().getCurrentInputConnection();

		if (ic == null)
			return;

		ExtractedTextRequest etr = new ExtractedTextRequest();
		ExtractedText et = ic.getExtractedText(etr, 0);

		if (et == null)
			return;

		// Same span as prepareEncryptText, so a later send deletes exactly the translated text.
		int endIndex = et.selectionStart - cursorOffset;

		if (endIndex > 0) {
			textBeforeCursor = (String)getService().getCurrentInputConnection()
					.getTextBeforeCursor(endIndex, 0);
			String langFrom = AppSettings.getInstance().getTranslateFromCode();
			String langTo = AppSettings.getInstance().getTranslateToCode();

			boolean detect = false;

			// A null or empty source language switches to detection, which also keeps
			// translateText2 from calling equals on a null source.
			if (langFrom == null || langFrom.equals("")) {
				detect = true;
			}
			translateText2(textBeforeCursor, langFrom, langTo, detect);
		} else {
			getService().getKeyboard().getSuggestionStripView2().setTextToTranslate("");
		}
	}


	/**
	 * Bound to the thread that constructs this handler and used only for the delayed subtype
	 * switch.
	 */
	private Handler handler = new Handler();

	@Override
	public void onComputeInsets(InputMethodService.Insets outInsets) {
		int mainKeyboard = getService().getKeyboard().getInputView().getHeight();

		int bottomKeyboard = AppSettings.getInstance().getDefaultKeyboardHeight();
		int suggestions = getService().getKeyboard().getSuggestionStripView2().getHeight();
		int adLayout = getService().getKeyboard().getInputView().getAdLayout().getHeight();
		int numbers = getService().getKeyboard().isNumbersVisible()
				? getService().getKeyboard().getInputView().getNumbersView().getHeight() : 0;
		int topRow = getService().getKeyboard().isEmojiSuggestionVisible() ? getService().getKeyboard().getEmojiSuggestionStripView().getHeight() : 0;
		int gifs = getService().getKeyboard().isGiphyResultsVisible() ? getService().getKeyboard().getInputView().getGiphyResultsRootView().getHeight() : 0;
		int arrows = getService().getKeyboard().isArrowsVisible() ? getContext2().getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height) : 0;

		// The touchable and visible area starts below every strip the input view stacks above the
		// keys; e.g. view 900, default keyboard 500, suggestions 100, ad 50 and other parts hidden
		// gives y = 250, and the region runs from 250 down to 1000.
		int y = mainKeyboard - bottomKeyboard - suggestions - numbers - topRow - gifs - arrows - adLayout;
		int width = getService().getMaxWidth();
		int height = mainKeyboard + 100;

		outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
		outInsets.touchableRegion.set(0, y, width, height);
		outInsets.contentTopInsets = y;
		outInsets.visibleTopInsets = y;

		// The overlay controller gets the final say over the insets set here.
		getService().getOverlayController().onComputeInsets(outInsets);
	}
	@Override
	public void onInputViewCreated(final RedrawInputView v) {
		// Registers this object with the suggestion strip, language picker, Google page and
		// encryption view, which is how the translate, link and encryption callbacks below are
		// reached.
		getService().getKeyboard().getSuggestionStripView2().setTranslateListener(this);

		getService().getKeyboard().getTranslateLanguagesView().setListener(this);

		getService().getKeyboard().getInputView().getMenuView().getGooglePage().setAppendLinkListener(this);
		getService().getKeyboard().getEncryptionDecryptedView().setListener(this);
		v.getEmojiView().setInputMethodService(getService());
	}

	@Override
	public void onSubtypeChanged() {
		applySubtype();
	}

	private Runnable restoreSubtypeRunnable;

	/**
	 * Replaces the additional subtypes with the single new one, captures the window token now, and
	 * switches to the subtype 200 ms later on the handler; a RuntimeException from the switch is
	 * swallowed. Only the latest runnable is kept in the field, so onDestroy can remove only that
	 * one.
	 */
	private void applySubtype () {
		final InputMethodSubtype newInputMethodSubtype = createSubtype(getService());

		final IBinder token = getService().getWindow().getWindow().getAttributes().token;

		getService().getKeyboardStyle().setAdditionalSubtypes(new InputMethodSubtype[] {newInputMethodSubtype});

		restoreSubtypeRunnable = new Runnable() {
			@Override
			public void run () {
				try {
					getService().getKeyboardStyle().setInputMethodAndSubtype(token, newInputMethodSubtype);
				} catch (RuntimeException re) {
					// The subtype could not be applied; ignored.
				}
			}
		};

		handler.postDelayed(restoreSubtypeRunnable, 200);
	}

	public void translateText2(String phrase, String langFrom, String langTo, boolean detectLang) {
		// A null or empty phrase sends no request and leaves the strip as it is.
		if (phrase == null || phrase.equals("")) {
			return;
		}

		if (detectLang) {
			// Detection uses the overload without a source language.
			GoogleApiHelper.getInstance().translateText(phrase, langTo, this);
		} else {
			// With no detection and equal languages, no request is sent and the strip is
			// cleared.
			if (!langFrom.equals(langTo)) {
				GoogleApiHelper.getInstance().translateText(phrase, langFrom, langTo, this);
			} else {
				getService().getKeyboard().getSuggestionStripView2().setTextToTranslate("");
			}
		}
	}

	@Override
	public void onEncryptSend(String translation) {

		if (translation == null)
			return;

		InputConnection inputConnection = getService().getCurrentInputConnection();
		if (inputConnection == null)
			return;


		// Composing text is finished first so it is part of the extracted text and is counted in
		// the deletion.
		getService().finishComposing();

		ExtractedTextRequest etr = new ExtractedTextRequest();
		etr.token = 0;

		ExtractedText et = inputConnection.getExtractedText(etr, 0);

		if (et == null)
			return;

		int textLength = et.selectionStart;

		// With the caret at 10 and offset 0, all 10 characters before the caret are deleted and
		// the replacement is committed with the cursor after it.
		int numCharsDeleted = textLength - cursorOffset;

		// Collapses any selection to its start so the deletion counts back from the caret.
		inputConnection.setSelection(textLength, textLength);
		inputConnection.deleteSurroundingText(numCharsDeleted, 0);

		inputConnection.commitText(translation, 1);
	}

    public void onKeyboardRefreshRequested() {
        getService().getKeyboard().getKeyboardView().refresh();
    }

    @Override
    public void onTranslateSend(String selected) {
		// The translating placeholder is ignored so tapping the strip while a request is pending
		// inserts nothing.
		if (selected == null || selected.equals(getContext2().getResources().getString(R.string.translating_label)))
			return;

		final InputConnection ic = getService().getCurrentInputConnection();

		if (ic == null)
			return;

		ExtractedTextRequest etr = new ExtractedTextRequest();
		etr.token = 0;

		ExtractedText et = ic.getExtractedText(etr, 0);

		if (et == null)
			return;

		// The achievement counts words of the chosen translation before the source text is
		// replaced.
		int wordsTranslated = StringUtils2.countWords(selected);

		GoogleApiHelper.getInstance().addWordTranslatedAchievement(wordsTranslated);

		int textLength = et.selectionStart;

		int numCharsDeleted = textLength - cursorOffset;

		ic.setSelection(textLength, textLength);
		ic.deleteSurroundingText(numCharsDeleted, 0);

		ic.commitText(selected, 1);
	}


	@Override
	public void onTranslateFailed(String message, String detectedLanguage) {
		getService().getKeyboard().getSuggestionStripView2().setTextToTranslate(message);
	}

	@Override
	public void onFilesAdded(List<File> fileList) {

	}

	@Override
	public void onDocsLoadFailed() {

	}

	@Override
	public void onSheetsLoadFailed() {

	}

	@Override
	public void onSignedOut() {

	}

	@Override
	public void onFilesLoaded(List<File> fileList) {

	}

	@Override
	public void onTranslated(List<String> selected, String selectedString) {
		// Only the first entry is shown; the passed selectedString is overwritten, and a null list
		// leaves the strip unchanged.
		if (selected != null) {
			selectedString = selected.get(0);
			getService().getKeyboard().getSuggestionStripView2().setTextToTranslate(selectedString);
		}

	}

	@Override
	public void onAppendLink(String gifURL) {

		if (gifURL == null)
			return;

		final InputConnection ic = getService().getCurrentInputConnection();

		if (ic == null)
			return;

		ExtractedTextRequest etr = new ExtractedTextRequest();
		etr.token = 0;

		// The extracted text is fetched only to check it is available; the link is committed at
		// the caret without removing anything.
		ExtractedText et = ic.getExtractedText(etr, 0);

		if (et == null)
			return;

		ic.commitText(gifURL, 1);
	}

	@Override
	public void onPreferenceChanged(int key) {
		// Ignored until the keyboard view exists; only the swipe preference is handled, pushing
		// the three gesture values from the settings object into the view.
		if(getService().getKeyboard().getKeyboardView() == null)
			return;
		if (key == R.string.pref_key_swipe) {
			com.android.inputmethod.latin.d.b dict = com.android.inputmethod.latin.d.a_2.a().b();
			getService().getKeyboard().getKeyboardView().setGestureSettings(dict.t, dict.u,
                    dict.v);
		}
	}

	/**
	 * Called on every input view start so the voice key follows the current setting.
	 */
	private void updateVoiceState() {
		RedrawKeyboardView keyboardView = getService().getKeyboard().getKeyboardView();
		if(keyboardView != null) {
			keyboardView.setVoiceEnabled(com.android.inputmethod.latin.d.a_2.a().b().k);
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops pending work so nothing touches the service after destruction, and resets the
		// translating flag for a fresh start.
		if (restoreSubtypeRunnable != null){
			handler.removeCallbacks(restoreSubtypeRunnable);
		}
		translateTimer.cancel();
		translating = false;
		AppSettings.getInstance().removeListener(this);
	}


}
