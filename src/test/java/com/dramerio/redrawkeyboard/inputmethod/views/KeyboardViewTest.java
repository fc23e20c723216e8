/*
 * Builds the keyboard on an activity whose window has focus, draws its views into bitmaps and
 * presses keys by touching their hit-box centres. From that it checks themes, key previews,
 * more-keys panels and the menu's layout options. Previews and more-keys panels are looked up in
 * the keyboard view's private popup container, read by reflection. The layout-option tests share
 * one setup: it opens the menu, turns on the numbers row, the arrows and one-handed mode, then
 * closes the menu again.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyPreview;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The keyboard's input view, its themed keys with previews and more keys, its layout options. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest extends AppTest {

    private Host.Keyboard keyboard() {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        // the field's window has the focus, so key events sent to it (arrow keys) reach it
        return new Host.Keyboard(Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get(), editorInfo);
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The key with this code as the keyboard view drew it. */
    private static Bitmap key(Bitmap drawn, Host.Keyboard keyboard, int code) {
        Rect box = keyboard.keyboardView().getKeyboard().b(code).getHitBox();
        // Crops the drawn keyboard to the key's hit box; the box must lie inside the bitmap or the
        // crop throws.
        return Bitmap.createBitmap(drawn, box.left, box.top, box.width(), box.height());
    }

    /** The panel the keyboard view hangs its key previews and more-keys panels in. */
    private static ViewGroup popups(Host.Keyboard keyboard) {
        // The container is a private field read by name, so renaming it breaks every test that
        // looks at previews or more keys.
        return ReflectionHelpers.getField(keyboard.keyboardView(), "moreKeysContainer");
    }

    private static void press(Host.Keyboard keyboard, int code, int action) {
        Rect box = keyboard.keyboardView().getKeyboard().b(code).getHitBox();
        Host.touch(keyboard.keyboardView(), action, box.centerX(), box.centerY());
        Host.idle();
    }

    private static TextView shownPreview(Host.Keyboard keyboard) {
        ViewGroup popups = popups(keyboard);
        for (int i = 0; i < popups.getChildCount(); i++) {
            View child = popups.getChildAt(i);
            // A preview that is not visible is skipped. When none shows, null is returned, and a
            // caller that reads its label then fails with a NullPointerException.
            if (child instanceof RedrawKeyPreview && child.getVisibility() == View.VISIBLE) {
                return (TextView) child.findViewById(R.id.label);
            }
        }
        return null;
    }

    @Test
    public void inputViewFollowsTheChosenThemeAndTextSize() throws Exception {
        Host.Keyboard keyboard = keyboard();
        Host.show("keyboard-default-theme", keyboard.inputView);
        View keys = keyboard.inputView.findViewById(R.id.keyboard_container);
        // The whole key area is drawn before the theme and font size change, for comparison with a
        // drawing made after them.
        Bitmap before = draw(keys);
        // shift, delete and enter each show an icon of their own
        Bitmap drawn = draw(keyboard.keyboardView());
        assertFalse(key(drawn, keyboard, Keyboard.CODE_SHIFT).sameAs(key(drawn, keyboard, Keyboard.CODE_DELETE)));
        assertFalse(key(drawn, keyboard, Keyboard.CODE_DELETE).sameAs(key(drawn, keyboard, Keyboard.CODE_ENTER)));
        assertFalse(key(drawn, keyboard, Keyboard.CODE_ENTER).sameAs(key(drawn, keyboard, Keyboard.CODE_SHIFT)));
        press(keyboard, 'q', MotionEvent.ACTION_DOWN);
        // The preview's text size at the default font size is kept, so the test can check later
        // that the font size preference changed it.
        float textSize = shownPreview(keyboard).getTextSize();
        press(keyboard, 'q', MotionEvent.ACTION_UP);

        ThemeManager themes = ThemeManager.getInstance();
        // The first selectable theme that is not the current one is chosen, and selectTheme must
        // report success.
        for (ThemeDescription theme : themes.getSelectableThemes()) {
            if (theme != themes.getCurrentTheme()) {
                assertTrue(themes.selectTheme(theme));
                break;
            }
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putFloat(application.getString(R.string.pref_key_font_size), 1f).commit();
        Host.idle();

        assertFalse(before.sameAs(draw(keys)));
        Host.show("keyboard-redraw-theme", keyboard.inputView);
        // the theme's keys fit their cells: no neighbour covers the letter on 'q'
        Bitmap q = key(draw(keyboard.keyboardView()), keyboard, 'q');
        int[] pixels = new int[q.getWidth() * q.getHeight()];
        q.getPixels(pixels, 0, q.getWidth(), 0, 0, q.getWidth(), q.getHeight());
        int label = themes.getThemeResources().colorStates.normalKeyColor.getDefaultColor();
        // Pixels must equal the label colour exactly, with no tolerance, so antialiased edges
        // don't count; more than ten exact matches are required.
        assertTrue(Arrays.stream(pixels).filter(pixel -> pixel == label).count() > 10);
        press(keyboard, 'q', MotionEvent.ACTION_DOWN);
        assertEquals("q", shownPreview(keyboard).getText().toString());
        // With a delta of 0.1, the two sizes count as equal only when they lie within a tenth of a
        // pixel of each other.
        assertNotEquals(textSize, shownPreview(keyboard).getTextSize(), 0.1f);
    }

    @Test
    public void holdingAKeyOpensItsMoreKeysAndReleaseTypesThePickedOne() {
        Host.Keyboard keyboard = keyboard();
        press(keyboard, 'e', MotionEvent.ACTION_DOWN);
        assertEquals("e", shownPreview(keyboard).getText().toString());
        // One second of looper time passes the long-press delay, so the more-keys panel opens
        // while 'e' is still held.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        MoreKeysKeyboardView moreKeys = Host.find(popups(keyboard), MoreKeysKeyboardView.class);
        assertEquals(5, moreKeys.getKeyboard().b().size());
        press(keyboard, 'e', MotionEvent.ACTION_UP);

        assertEquals(1, keyboard.text().length());
        // Release types whichever of the five listed characters lies under the finger, so the test
        // accepts any of them, as long as exactly one character is typed.
        assertTrue("3èéêë".contains(keyboard.text()));
        assertEquals(null, Host.find(popups(keyboard), MoreKeysKeyboardView.class));

        // a cancelled touch closes the panel too, and types nothing
        press(keyboard, 'e', MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(keyboard, 'e', MotionEvent.ACTION_CANCEL);
        assertEquals(null, Host.find(popups(keyboard), MoreKeysKeyboardView.class));
        assertEquals(1, keyboard.text().length());
    }

    /** A tap on a view of the keyboard or of the menu's settings page (its pager holds no pages off-window). */
    private static void tapOn(Host.Keyboard keyboard, int id) {
        View view = keyboard.inputView.findViewById(id);
        // Views of the menu's settings page are not found through the input view, so the lookup
        // falls back to the page the menu view holds.
        if (view == null) {
            view = ((RedrawInputView) keyboard.inputView).getMenuView().getSettingsPage().findViewById(id);
        }
        view.performClick();
        Host.idle();
        // A relayout after each tap gives newly shown or hidden views their sizes, which the width
        // checks rely on.
        Host.layout(keyboard.inputView, keyboard.inputView.getWidth());
    }

    private static boolean shown(Host.Keyboard keyboard, int id) {
        return keyboard.inputView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The menu's settings page turns on the numbers row, the arrow keys and the one-handed keyboard. */
    private static Host.Keyboard withLayoutOptions(Host.Keyboard keyboard) {
        tapOn(keyboard, R.id.menu_button_container);
        tapOn(keyboard, R.id.numbers_row_button);
        tapOn(keyboard, R.id.arrows_button);
        tapOn(keyboard, R.id.one_handed);
        tapOn(keyboard, R.id.back_button_menu);
        return keyboard;
    }

    @Test
    public void menuTogglesShowTheNumbersRowTheArrowsAndTheOneHandedKeyboard() {
        Host.Keyboard keyboard = withLayoutOptions(keyboard());
        int width = keyboard.inputView.getWidth();

        assertTrue(shown(keyboard, R.id.kbd_numbers_view) && shown(keyboard, R.id.arrows_line));
        assertTrue(shown(keyboard, R.id.expanded_right_layout));
        // The one-handed keys take 80 percent of the input view's width, truncated to an int: a
        // 1080-pixel input view gives 864.
        assertEquals((int) (width * 0.8), keyboard.keyboardView().getWidth());
        KeyboardView numbers = (KeyboardView) keyboard.inputView.findViewById(R.id.kbd_numbers_view);
        Rect one = numbers.getKeyboard().b('1').getHitBox();
        Host.touch(numbers, MotionEvent.ACTION_DOWN, one.centerX(), one.centerY());
        Host.touch(numbers, MotionEvent.ACTION_UP, one.centerX(), one.centerY());
        keyboard.tap(' ');
        tapOn(keyboard, R.id.arrow_back);
        keyboard.tap(Keyboard.CODE_DELETE);
        // Traced: '1' from the numbers row, then a space, gives "1 ". The back arrow moves the
        // cursor in front of the space, and delete removes the '1', leaving " ".
        assertEquals(" ", keyboard.text());

        tapOn(keyboard, R.id.expand_right);
        assertFalse(shown(keyboard, R.id.expanded_right_layout));
        // Tapping expand_right hides the side panel and gives the keys the full width again.
        assertEquals(width, keyboard.keyboardView().getWidth());
    }

    @Test
    public void oneHandedKeyboardMovesToTheOtherSide() throws Exception {
        Host.Keyboard keyboard = withLayoutOptions(keyboard());

        // The right arrow moves the keys across: the side panel now shows on the left, the right
        // one is hidden, and the 80 percent width stays.
        tapOn(keyboard, R.id.arrow_right);

        assertTrue(shown(keyboard, R.id.expanded_left_layout));
        assertFalse(shown(keyboard, R.id.expanded_right_layout));
        assertEquals(keyboard.keyboardView().getWidth(), (int) (keyboard.inputView.getWidth() * 0.8));
        // the strip, the arrows and the keys: the menu still covers them, its hide skipped in this never-shown window
        Host.show("keyboard-arrows", (View) keyboard.inputView.findViewById(R.id.arrows_line).getParent());
    }
}
