package com.dramerio.redrawkeyboard.themes;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app as a user has it after consent and setup: the process started again, the keyboard on. */
abstract class ThemesAppTest extends AppTest {

    protected void setUpDone() throws Exception {
        AppSettings.getInstance().setDataLibsInit(true);
        Host.enableKeyboard(application);
        restartProcess();
        themesLoaded();
    }

    /** Waits for the theme loaders' thread, then runs what they posted to the main thread. */
    protected static void themesLoaded() throws InterruptedException {
        for (int i = 0; i < 200 && ThemeManager.getInstance().isLoading(); i++) {
            Thread.sleep(20);
        }
        Host.idle();
    }

    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    protected MainActivity mainScreen(Intent extras) throws Exception {
        Intent intent = new Intent(application, MainActivity.class).putExtras(extras);
        MainActivity main = (MainActivity) Host.start(intent).get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return main;
    }

    /** The row of a list (RecyclerView) that shows this text. */
    protected static View row(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.texts(root));
    }

    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The user closes the full-screen ad in front. */
    protected static void closeAd() {
        Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        Host.idle();
    }

    protected Host.Keyboard keyboard() {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        return new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
    }

    /** A Redraw-format theme directory made from the built-in one, with its own id and name. */
    protected void writeTheme(File dir, int id, String name) throws Exception {
        dir.mkdirs();
        for (String file : application.getAssets().list("themes/default")) {
            try (InputStream in = application.getAssets().open("themes/default/" + file);
                 FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                if (file.equals("description.json")) {
                    out.write(("{\"preview\":\"preview.png\",\"name\":\"" + name + "\",\"id\":" + id + "}").getBytes("UTF-8"));
                    continue;
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
