/*
 * Draws a themed keyboard on top of MainKeyboardView and runs its language, email-extension and
 * voice popups. Layout params and the view's size feed rebuildKeyboard, which builds a keyboard
 * set and shows the keyboard for the current element id; setKeyboardElementId later switches
 * keyboards within that set. onDraw walks the keys and draws a theme drawable, background, label
 * and hint or voice icon for each. On text keyboards with languages set, the space key gets the
 * selected language's icon. Touches go to an open language or email popup first. More-keys
 * keyboards are cached per key and dropped whenever setKeyboard runs.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.c;
import com.android.inputmethod.keyboard.g;
import com.android.inputmethod.keyboard.h;
import com.android.inputmethod.keyboard.internal.ac;
import com.android.inputmethod.keyboard.internal.f;
import com.android.inputmethod.keyboard.internal.p;
import com.android.inputmethod.latin.common.d;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.inputmethod.views.IncognitoTutorialPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class RedrawKeyboardView extends MainKeyboardView {
    /**
     * Given to keyPreviewer and to each shown panel; it joins the window's content view on attach
     * and loses its children on detach.
     */
    private final f moreKeysContainer;
    private final KeyPreviewController keyPreviewer;
    private final SelectLanguagePopup languagePopup;
    private final SelectEmailExtensionPopup emailPopup;
    private final IncognitoTutorialPopup voicePopup;

    private final Paint paint = new Paint();
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Reused by b(Key) for the window location so that showing a preview does not allocate.
     */
    private final int[] coordinates = d.a();

    private final p keyParams;
    /**
     * When true, and the key is not one-row, a panel's x comes from the point the action listener
     * fills instead of the key centre.
     */
    private final boolean customLayout;

    private final View moreKeysView;
    /**
     * Weak keys let entries go once a key is no longer strongly reachable; setKeyboard clears the
     * map, since the cached keyboards were built for the old keyboard's keys.
     */
    private final WeakHashMap<Key, Keyboard> moreKeysCache = new WeakHashMap<>();
    /**
     * Set in a(g) and cleared by d_() only while that panel reports d() as true.
     */
    private g moreKeysPanel;
    private KeyboardLayoutParams layoutParams;
    /**
     * Null until rebuildKeyboard runs with layout params; setKeyboardElementId switches keyboards
     * only once this exists.
     */
    private c keyboardSet;

    private KeyboardTextSizes textSizes;
    private Typeface typeface;
    private KeyboardThemeResources themeResources;

    private final List<LanguageItem> languages = new ArrayList<>();
    /**
     * Always in range for languages, because setLanguages rejects bad indices; drawSelectedIcon
     * reads it without a check.
     */
    private int selectedIndex;

    private int keyboardElementId = 0;
    /**
     * isTextKeyboard tests this value. It starts as the element id and is then replaced by a value
     * read from the chosen keyboard.
     */
    private int keyboardMode = 0;

    private boolean previewEnabled = true;
    /**
     * Set through a(boolean, int); used only when a preview is dismissed without hardware
     * acceleration.
     */
    private long previewDelay = 70L;

    private boolean voiceEnabled = true;

    public RedrawKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Built before keyPreviewer because the previewer takes it as its container.
        this.moreKeysContainer = new f(context, attrs);
        this.keyPreviewer = new KeyPreviewController(moreKeysContainer);

        Context applicationContext = context.getApplicationContext();
        this.languagePopup = new SelectLanguagePopup(applicationContext, this);
        this.emailPopup = new SelectEmailExtensionPopup(applicationContext, this);
        this.voicePopup = new IncognitoTutorialPopup(applicationContext, this);

        paint.setAntiAlias(true);

        // The TypedArray must be recycled after its last read; the recycle call comes after the
        // inflation that uses index 54 and after the read of index 55.
        final TypedArray keyAttrs = context.obtainStyledAttributes(
                attrs, com.dramerio.redrawkeyboard.R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        this.keyParams = new p(keyAttrs);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final int moreKeysKeyboardLayoutResId = keyAttrs.getResourceId(54, 0);
        this.customLayout = keyAttrs.getBoolean(55, false);

        // Inflated with no parent and kept for the view's lifetime. Every setter and a(Key, h)
        // look up the same more-keys view inside it by id.
        this.moreKeysView = inflater.inflate(moreKeysKeyboardLayoutResId, null);
        keyAttrs.recycle();

        // Runs last because setTypeface touches keyPreviewer, the popups and moreKeysView, which
        // must already exist.
        setTypeface(Typeface.DEFAULT);
    }


    /**
     * Null, empty or out-of-range input throws IllegalArgumentException before any state changes.
     * The items are copied into this view's own list, while the popup receives the caller's list.
     */
    public void setLanguages(List<LanguageItem> list, int selectedIndex) {
        if (list == null || list.size() < 1 || selectedIndex < 0 || selectedIndex >= list.size())
            throw new IllegalArgumentException();

        this.languages.clear();
        this.languages.addAll(list);
        this.selectedIndex = selectedIndex;
        this.languagePopup.setLanguages(list, selectedIndex);
        invalidate();
    }

    /**
     * Drops the old set and resets the element id and mode to 0. It rebuilds at once only if the
     * view has been measured; otherwise onSizeChanged builds it later.
     */
    public void setKeyboardLayoutParams(KeyboardLayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        this.keyboardSet = null;
        this.keyboardMode = keyboardElementId = 0;

        if (!isUnmeasured()) {
            rebuildKeyboard();
        }
    }

    /**
     * drawKeyIcon dereferences themeResources directly, so set a theme before keys with voice
     * icons are drawn.
     */
    public void setKeyboardTheme(KeyboardThemeResources themeResources) {
        this.themeResources = themeResources;

        keyPreviewer.setKeyboardTheme(this.themeResources);
        languagePopup.applyTheme(themeResources);
        emailPopup.applyTheme(themeResources);
        voicePopup.applyTheme(themeResources);

        getGestureTrailsDrawingPreview().d().a = this.themeResources.swipeTrailColor;

        MoreKeysKeyboardView moreKeysKeyboardView =
                (MoreKeysKeyboardView) moreKeysView.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTheme(this.themeResources);

        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        this.paint.setTypeface(typeface);

        keyPreviewer.setTypeface(typeface);
        languagePopup.setTypeface(typeface);
        emailPopup.setTypeface(typeface);

        MoreKeysKeyboardView moreKeysKeyboardView =
                (MoreKeysKeyboardView) moreKeysView.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setTypeface(this.typeface);

        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        this.textSizes = textSizes;

        keyPreviewer.setPreviewTextSize(textSizes.getPreviewTextSize());

        MoreKeysKeyboardView moreKeysKeyboardView =
                (MoreKeysKeyboardView) moreKeysView.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTextSizes(textSizes);

        invalidate();
    }

    /**
     * Without a keyboard set this only stores the id, and rebuildKeyboard uses it later. If the
     * set returns null, keyboardMode stays equal to the element id.
     */
    public void setKeyboardElementId(int elementId) {
        keyboardElementId = elementId;
        keyboardMode = elementId;

        if (keyboardSet != null) {
            Keyboard keyboard = keyboardSet.a(keyboardElementId);
            setKeyboard(keyboard);
            if (keyboard != null)
                keyboardMode = keyboard.a.e;
        }
    }

    public void setLanguageListener(SelectLanguagePopup.Listener l) {
        languagePopup.setListener(l);
    }

    public void setEmailExtensionListener(SelectEmailExtensionPopup.Listener l) {
        emailPopup.setListener(l);
    }

    /**
     * getKeyboard() is not null-checked here, so call this only after a keyboard is set.
     */
    public void showVoicePopup() {
        Keyboard keyboard = getKeyboard();
        // 32 is the space key code
        Key key = keyboard.b(32);
        voicePopup.showForKey(key);
    }

    public void showLanguagePopup() {
        Keyboard keyboard = getKeyboard();
        // 32 is the space key code
        Key key = keyboard.b(32);
        languagePopup.showForKey(key);
    }

    public void showEmailExtensionPopup() {
        Keyboard keyboard = getKeyboard();
        // 64 is the '@' key code
        Key key = keyboard.b(64);
        emailPopup.showForKey(key);
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    /**
     * With no keyboard, no event is consumed. The language popup is checked before the email
     * popup. While either shows, every event goes to it and the keyboard itself gets none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (getKeyboard() == null)
            return false;

        if (languagePopup.isShowing()) {
            languagePopup.handleTouch(me);
            return true;
        } else if (emailPopup.isShowing()) {
            emailPopup.handleTouch(me);
            return true;
        }

        return super.onTouchEvent(me);
    }

    @Override
    public void a(boolean previewEnabled, int delay) {
        this.previewEnabled = previewEnabled;
        this.previewDelay = delay;
    }

    @Override
    public void a(Key key) {
        invalidate();
    }

    @Override
    public g a(Key parentKey, h keyActionListener) {
        ac[] moreKeyCodes = parentKey.e();
        if (moreKeyCodes == null)
            return null;

        Keyboard moreKeysKeyboard = moreKeysCache.get(parentKey);

        if (moreKeysKeyboard == null) {
            // True only when keyParams.d() holds, j() is false, there is exactly one more key and
            // keyParams.b() is positive.
            boolean needsToIgnoreCaseForSingleCharacter =
                    keyParams.d() && !parentKey.j()
                            && moreKeyCodes.length == 1 && keyParams.b() > 0;

            moreKeysKeyboard = new MoreKeysKeyboard.a_2(
                    getContext(), parentKey, getKeyboard(),
                    needsToIgnoreCaseForSingleCharacter,
                    keyParams.b(), keyParams.c(),
                    createKeyPaint(parentKey))
                    .a();
            moreKeysCache.put(parentKey, moreKeysKeyboard);
        }


        View container = moreKeysView;
        MoreKeysKeyboardView moreView = (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
        moreView.setKeyboard(moreKeysKeyboard);
        moreView.setKeyboard(moreKeysKeyboard);
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int[] poi = d.a();
        // The listener fills poi, which supplies the custom-layout x.
        keyActionListener.a(poi);

        final boolean isOneRowKeys =
                keyParams.d() && !parentKey.j();
        final int x = customLayout && !isOneRowKeys
                ? d.a(poi)
                : parentKey.I() + parentKey.G() / 2;

        final int y = parentKey.J() + keyParams.a();

        moreView.a(this, this, x, y, getKeyboardActionListener());

        return moreView;
    }

    @Override
    public void a(g panel) {
        a();
        d_();
        if (j_2 != null)
            j_2.d();

        panel.a(moreKeysContainer);
        moreKeysPanel = panel;
    }

    @Override
    public boolean d() {
        return moreKeysPanel != null
                && moreKeysPanel.d();
    }

    @Override
    public void d_() {
        if (d()) {
            moreKeysPanel.c();
            moreKeysPanel = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachToContentView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the container's children before detaching so previews and panels do not remain in
        // the content view; the container itself stays attached there.
        moreKeysContainer.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            rebuildKeyboard();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In the layout editor only a solid colour is drawn, since no keyboard is built there.
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }


        drawKeys(canvas);
    }

    @Override
    protected void b(Key key) {
        if (previewEnabled) {
            getLocationInWindow(coordinates);
            moreKeysContainer.a(coordinates, getWidth(), getHeight());
            keyPreviewer.showKeyPreview(key, coordinates, getWidth(), true);
        }
    }

    @Override
    protected void c(Key key) {
        keyPreviewer.dismissKeyPreview(key, false);
    }

    @Override
    protected void d(Key key) {
        if (isHardwareAccelerated())
            keyPreviewer.dismissKeyPreview(key, true);
        else
            h.a(key, previewDelay);
    }

    private void drawKeys(Canvas canvas) {
        // Each key not skipped by f() is drawn after translating the canvas to its padded origin,
        // so helpers draw from (0,0) inside the key; the translation is undone after each key. The
        // theme drawable goes first, and the background, text and icon are drawn over it.
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null)
            return;

        final List<LanguageItem> languages = this.languages;
        final boolean hasLanguages = languages != null && !languages.isEmpty();

        int x;
        int y;

        for (Key k : keyboard.b()) {
            if (k.f())
                continue;

            x = k.I() + getPaddingLeft();
            y = k.J() + getPaddingTop();

            canvas.translate(x, y);
            drawKey(canvas, k);

            // The space key gets either the language icon or its background, never a label or
            // icon.
            if (KeyThemeHelper.isSpaceKey(k)) {
                if (isTextKeyboardInput() && hasLanguages) {
                    drawSelectedIcon(canvas, k);
                } else {
                    drawKeyBackground(canvas, k);
                }
            } else {
                drawKeyBackground(canvas, k);
                drawKeyHint(canvas, k);
                drawKeyIcon(canvas, k);
            }

            canvas.translate(-x, -y);
        }
    }

    public boolean isTextKeyboard() {
        // Only modes 0 through 4 count as text keyboards.
        int m = keyboardMode;

        // keyboard element ids 0 to 4
        return m == 0 ||
                m == 2 ||
                m == 1 ||
                m == 4 ||
                m == 3;
    }

    private boolean isTextInputType() {
        // Missing layout params or editor info count as text input. Otherwise only the
        // TYPE_CLASS_TEXT class or TYPE_NULL counts as text.
        if (layoutParams == null || layoutParams.getEditorInfo() == null)
            return true;

        int type = layoutParams.getEditorInfo().inputType;

        final int inputType = type & InputType.TYPE_MASK_CLASS;
        final boolean isTextInputType = inputType == InputType.TYPE_CLASS_TEXT
                || inputType == InputType.TYPE_NULL;

        return isTextInputType;
    }

    private boolean isNonTextInputType() {
        return !isTextInputType();
    }

    public boolean isTextKeyboardInput() {
        return isTextKeyboard() && isTextInputType();
    }

    private void drawKey(Canvas canvas, Key key) {
        drawKeyDrawable(
                canvas, key,
                KeyThemeHelper.getKeyDrawable(
                        key, themeResources, isNonTextInputType()));
    }

    private void drawKeyDrawable(Canvas canvas, Key key, Drawable drawable) {
        // Nine-patches, and drawables with no intrinsic size (-1), fill the key; others are
        // centred at their intrinsic size. For a 100×80 key and a 60×40 drawable the bounds are
        // (20,20)–(80,60). A drawable larger than the key gets negative offsets.
        boolean ninePatch = drawable.getCurrent() instanceof NinePatchDrawable;
        final int keyDrawableWidth = !ninePatch && drawable.getIntrinsicWidth() != -1
                ? drawable.getIntrinsicWidth() : key.G();
        final int keyDrawableHeight = !ninePatch && drawable.getIntrinsicHeight() != -1
                ? drawable.getIntrinsicHeight() : key.H();
        final int keyDrawX = (key.G() - keyDrawableWidth) / 2;
        final int keyDrawY = (key.H() - keyDrawableHeight) / 2;

        drawable.setBounds(
                keyDrawX, keyDrawY,
                keyDrawX + keyDrawableWidth, keyDrawY + keyDrawableHeight);

        drawable.draw(canvas);
    }

    private void drawSelectedIcon(Canvas canvas, Key key) {
        // Reads the icon of the language at selectedIndex.
        List<LanguageItem> languages = this.languages;
        LanguageItem item = languages.get(selectedIndex);
        drawKeyDrawable(canvas, key, item.getIcon());
    }

    private void drawKeyIcon(Canvas canvas, Key key) {
        // With key.m() true and voice enabled, the icon is the hint text size tall and as wide as
        // its aspect ratio gives, set 11% of the key width in from the right and 15% of its height
        // down. With width 100, height 80, hint size 20 and a 40×20 icon: width 40, x = 100 − 40 −
        // 11 = 49, y = 12, bounds (49,12)–(89,32).
        if (key.m() && voiceEnabled) {
            float forceLeft = 0.11f;
            float forceTop = 0.15f;

            float x = key.G() * forceLeft;
            float y = key.H() * forceTop;
            Drawable icon = themeResources.getVoiceHint(getContext());

            float iconHeightWidth = textSizes.getHintTextSize();
            float scale = iconHeightWidth * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();

            x = key.G() - scale - x;
            icon.setBounds(
                    (int) x, (int) y,
                    (int) (x + scale), (int) (y + iconHeightWidth));

            icon.draw(canvas);
        } else if (!TextUtils.isEmpty(key.d())) {
            float forceLeft = 0.22f;
            float forceTop = 0.08f;

            final Paint paint = this.paint;
            paint.setTextSize(textSizes.getHintTextSize());
            paint.getFontMetrics(fontMetrics);

            float x = key.G() - (key.G() * forceLeft);
            float y = (key.H() * forceTop) - fontMetrics.ascent;

            paint.setColor(KeyThemeHelper.getKeyLabelColor(key, themeResources, isNonTextInputType()));
            paint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawText(key.d(), 0, key.d().length(), x, y, paint);
        }
    }

    private void drawKeyHint(Canvas canvas, Key key) {
        // Draws the c() text only when it is non-empty.
        if (!TextUtils.isEmpty(key.c()))
            drawKeyText(canvas, key, key.c());
    }

    private void drawKeyText(Canvas canvas, Key key, String text) {
        // The baseline is (height − top)/2 − descent, with top negative. With height 80, top −30
        // and descent 8, that is 55 − 8 = 47, centred horizontally at half the width.
        final Paint paint = this.paint;

        paint.setTextSize(KeyThemeHelper.getKeyTextSize(key, textSizes));
        paint.getFontMetrics(fontMetrics);

        float x = key.G() * 0.5f;
        float y = (key.H() - fontMetrics.top) * 0.5f - paint.descent();

        paint.setColor(KeyThemeHelper.getKeyTextColor(key, themeResources, isNonTextInputType()));
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(text, 0, text.length(), x, y, paint);
    }

    private void drawKeyBackground(Canvas canvas, Key key) {
        // The helper may return null, and then no background is drawn. The state comes from the
        // key, so a state-list drawable shows the matching variant.
        final Drawable background = KeyThemeHelper.getKeyIcon(
                getContext(), getKeyboard(), key, themeResources);

        if (background != null) {
            background.setState(KeyThemeHelper.getKeyState(key));
            drawKeyDrawable(canvas, key, background);
        }
    }

    private void rebuildKeyboard() {
        // Uses the padded size and does nothing without layout params. The set is built from the
        // editor info and the voice, shortcut and suggestion flags.
        int keyboardWidth = getWidth();
        keyboardWidth -= getPaddingLeft() + getPaddingRight();
        int keyboardHeight = getHeight();
        keyboardHeight -= getPaddingTop() + getPaddingBottom();

        final KeyboardLayoutParams layoutParams = this.layoutParams;
        if (layoutParams != null) {
            keyboardSet = new c.a_2(getContext(), layoutParams.getEditorInfo())
                    .a(keyboardWidth, keyboardHeight)
                    .a(layoutParams.getKeyboard())
                    .c(layoutParams.isVoiceEnabled())
                    .b(layoutParams.isShortcutEnabled())
                    .a(layoutParams.isSuggestionsEnabled())
                    .a();

            super.setKeyboard(keyboardSet.a(keyboardElementId));
        }
    }

    private void attachToContentView() {
        // Adds the container once. It stops early with no root or content view, or when the
        // container is already there. Another parent is removed first because a view can have only
        // one parent.
        View rootView = getRootView();
        if (rootView == null)
            return;

        ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentView == null)
            return;

        if (contentView.indexOfChild(moreKeysContainer) != -1)
            return;

        ViewParent oldParent = moreKeysContainer.getParent();
        if (oldParent == contentView)
            return;

        if (oldParent instanceof ViewGroup) {
            ViewGroup oldParentGroup = (ViewGroup) oldParent;
            oldParentGroup.removeView(moreKeysContainer);
        }

        contentView.addView(moreKeysContainer);
    }

    private boolean isUnmeasured() {
        // A zero measured size in either dimension would build a keyboard with no space.
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // The cache is cleared after every keyboard change, since the cached keyboards belong to
        // the old keyboard's keys.
        super.setKeyboard(keyboard);
        moreKeysCache.clear();
    }

    private Paint createKeyPaint(Key key) {
        // A null key gets the view typeface and the draw params' c size. Otherwise colour,
        // typeface and size come from the key against the current draw params.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (key == null) {
            paint.setTypeface(typeface);
            paint.setTextSize(getKeyDrawParams().c);
        } else {
            paint.setColor(key.c(getKeyDrawParams()));
            paint.setTypeface(key.a(getKeyDrawParams()));
            paint.setTextSize(key.b(getKeyDrawParams()));
        }

        return paint;
    }
}
