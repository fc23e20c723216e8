package com.dramerio.redrawkeyboard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Keyboard;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as its host: the stand-in server, the application, the
 * launcher activity and the screens it routes to (consent, setup, main screen), then the keyboard
 * typing into a focused text field. Prints what each screen shows and writes target/screens/*.png.
 * Run with: mvn -B test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            Application application = RuntimeEnvironment.getApplication();
            // Providers are installed before launch, because the app's SDK initializes itself in
            // one and the later screens rely on it.
            Host.installProviders(application);
            System.out.println("== application: " + application.getClass().getName());

            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity consent = Host.start(launch).get();
            Host.show("1-consent", consent.getWindow().getDecorView());
            // Agreeing starts the next activity; Host.follow picks it up from the consent
            // activity.
            consent.findViewById(R.id.btn_agree_gdpr).performClick();

            ActivityController<? extends Activity> setup = Host.follow(consent);
            Host.show("2-setup", setup.get().getWindow().getDecorView());
            // The user leaves setup for the system settings, enables the keyboard and comes back;
            // setup sees the change only on resume and regained focus.
            setup.windowFocusChanged(false).pause();
            Host.enableKeyboard(application);
            setup.resume().windowFocusChanged(true);
            Host.idle();

            Activity main = Host.follow(setup.get()).get();
            Host.show("3-main", main.getWindow().getDecorView());

            EditorInfo editorInfo = new EditorInfo();
            editorInfo.packageName = application.getPackageName();
            // A plain activity hosts the field, so the keyboard types into a field that the app's
            // own screens do not own.
            Host.Keyboard keyboard = new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
            for (char c : "hi".toCharArray()) {
                keyboard.tap(c);
            }
            // Shift is tapped before 'a', so the printed text shows how shift changes the next
            // letter.
            keyboard.tap(Keyboard.CODE_SHIFT);
            keyboard.tap('a');
            System.out.println("== typed: " + keyboard.text());
            keyboard.tap(Keyboard.CODE_DELETE);
            System.out.println("== after delete: " + keyboard.text());
            Host.show("4-keyboard", keyboard.inputView);
        } finally {
            // Always runs, so a failing step does not leave the port bound for the next run.
            Host.stopServer();
        }
    }
}
