package com.dramerio.redrawkeyboard.inputmethod.components;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Base of the keyboard component tests: the keyboard on a focused field, its window shown, a long press. */
abstract class KeyboardComponentTest extends AppTest {

    Host.Keyboard keyboard(int inputType) {
        return keyboard(application.getPackageName(), inputType);
    }

    /** The keyboard on a text field of this input type, in the app with this package. */
    Host.Keyboard keyboard(String packageName, int inputType) {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = packageName;
        Activity host = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(host);
        // the field writes its own type into the editor info
        field.setInputType(inputType);
        host.setContentView(field);
        return new Host.Keyboard(field, editorInfo);
    }

    Host.Keyboard keyboard() {
        return keyboard(InputType.TYPE_CLASS_TEXT);
    }

    /** The system gives the keyboard's window its token and shows it, so the keyboard counts as shown. */
    static void showWindow(Host.Keyboard keyboard) {
        ReflectionHelpers.callInstanceMethod(keyboard.service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        keyboard.service.showWindow(true);
        Host.idle();
    }

    /** Holds the key down past the long-press time; returns the key, still held. */
    static Key press(Host.Keyboard keyboard, int code) {
        MainKeyboardView view = keyboard.keyboardView();
        Key key = view.getKeyboard().b(code);
        Rect box = key.getHitBox();
        Host.touch(view, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return key;
    }

    /** Types the text key by key. */
    static void type(Host.Keyboard keyboard, String text) {
        for (char c : text.toCharArray()) {
            keyboard.tap(c);
        }
    }
}
