package com.dramerio.redrawkeyboard.reward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.app.screens.ScreenTest;
import com.dramerio.redrawkeyboard.Host;

import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** A returning user: consent given on an earlier run, the keyboard enabled and picked, onboarding done. */
public abstract class RewardAppTest extends ScreenTest {

    @Override
    protected void returningUser() throws Exception {
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        super.returningUser();
    }

    /** The store server offers this many more trending themes (copies of Forest Green, ids 110…). */
    protected static void moreThemes(int count) throws Exception {
        Path data = Files.createTempDirectory("store");
        copy(Paths.get("stubs/server-data"), data);
        for (int i = 0; i < count; i++) {
            Path item = data.resolve("items/" + (110 + i) + "-theme");
            copy(data.resolve("items/102-forest-green"), item);
            Files.write(item.resolve("item.properties"), ("id=" + (110 + i)
                    + "\ntype=theme\nchip=trending\nname=Theme " + (110 + i) + "\nprice=0\n").getBytes("UTF-8"));
        }
        Host.stopServer();
        System.setProperty("standin.data", data.toString());
        try {
            Host.startServer();
        } finally {
            System.clearProperty("standin.data");
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Waits (up to 10 s) for the screen to start the next one, which comes up. */
    protected static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            wait(100);
        }
        return Host.follow(from).get();
    }

    /** The user watches the full-screen placeholder ad to the end and closes it. */
    protected static void closeAd() {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        wait(500);
    }

    /** The user taps what shows this text (its nearest clickable parent). */
    protected static void tapText(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        wait(500);
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
