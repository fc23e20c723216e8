/*
 * Test helpers that play the host for the app under Robolectric. startServer must run before
 * server() is used, and stopServer must run after it: the server lives in one static field shared
 * by every test in the JVM. The start and follow methods build activities from intents and drain
 * the main looper, so work they post has run before the caller checks anything. Keyboard binds a
 * fresh RedrawInputMethodService to an EditText in the order the system uses when it starts an
 * input method, and taps keys through real touch events. The layout, find, texts and show methods
 * lay out, search, read and draw view trees for the tests' assertions and screenshots.
 */
package com.dramerio.redrawkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.stubserver.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part, as Android plays it for the app: the stand-in server, the system's input
 * method settings, the keyboard bound to a focused text field, and a screen shown as text and PNG.
 */
public final class Host {
    /**
     * A fixed port, so separate test runs on one machine compete for it; startServer retries
     * instead of failing at once.
     */
    static final int PORT = 8321;
    /**
     * Null while no server runs; startServer only starts one when this is null, and stopServer
     * sets it back to null.
     */
    private static StandInServer server;

    private Host() {
    }

    /** Starts the stand-in server; waits while another run on this machine holds its port. */
    public static void startServer() throws Exception {
        // The deadline is five minutes after the first attempt; with 200 ms pauses that allows
        // roughly 1500 attempts.
        long deadline = System.currentTimeMillis() + 300_000;
        // If a server is already running, the loop body never runs and the call returns at once.
        while (server == null) {
            try {
                server = StandInServer.start(PORT);
            } catch (java.net.BindException busy) {
                // A busy port before the deadline only causes a pause and another attempt; after
                // the deadline the BindException reaches the caller.
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Null before startServer and after stopServer.
     */
    public static StandInServer server() {
        return server;
    }

    /**
     * Calling this twice, or without a running server, does nothing; clearing the field lets a
     * later startServer bind a new server.
     */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Installs the app's content providers, as Android does when the process starts (Robolectric
     * leaves them out); the Facebook SDK initializes itself in one.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders(Context context) throws Exception {
        // Without GET_PROVIDERS the package info leaves its providers array unset, and no provider
        // would be installed.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        // An app that declares no providers returns here with nothing done.
        if (info.providers == null) {
            return;
        }
        // Each declared provider class is loaded by name and created with its own ProviderInfo, in
        // the order the package lists them; an unknown class name throws ClassNotFoundException.
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    /** The user enables the keyboard in the system's settings, then picks it as the input method. */
    public static void enableKeyboard(Context context) {
        // Describes the app's own input method service under the label "Redraw", with no settings
        // activity.
        InputMethodInfo info = new InputMethodInfo(context.getPackageName(),
                RedrawInputMethodService.class.getName(), "Redraw", null);
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the installed list and the enabled list are replaced by a single entry, so any
        // input method set by an earlier call is dropped.
        shadowOf(manager).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(manager).setEnabledInputMethodInfoList(Collections.singletonList(info));
        // Writing the flattened component name as the default input method is the step that makes
        // this keyboard the selected one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(context, RedrawInputMethodService.class).flattenToShortString());
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        // Reading the next started activity takes it out of the shadow's queue, so a second call
        // returns the next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only an explicit intent can be followed, because start loads the target class from the
        // component name.
        if (next == null || next.getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class is on the test classpath; an implicit
        // intent fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and making it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Drains the main looper so that work posted during the lifecycle calls has run before the
        // caller inspects the activity.
        idle();
        return controller;
    }

    /**
     * Runs the main looper's pending tasks; the tests call it after each step whose effects are
     * posted instead of run inline.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The keyboard bound to a focused text field, started the way the system starts an input method. */
    public static final class Keyboard {
        /**
         * Created by this constructor and never rebound; one Keyboard instance serves one field
         * for its whole life.
         */
        public final RedrawInputMethodService service;
        public final EditText field;
        public final View inputView;

        public Keyboard(Activity host, EditorInfo editorInfo) {
            // The new EditText becomes the activity's whole content view, replacing whatever was
            // shown before.
            this(newField(host), editorInfo);
        }

        private static EditText newField(Activity host) {
            EditText field = new EditText(host);
            host.setContentView(field);
            return field;
        }

        /** The keyboard bound to a field already on the screen (its input extras reach the editor info). */
        public Keyboard(EditText field, EditorInfo editorInfo) {
            this.field = field;
            // Focus is requested before the connection is created, in the order a real focused
            // field goes through.
            field.requestFocus();
            // Creating the connection fills editorInfo from the field, including its input extras,
            // before the service sees it.
            InputConnection connection = field.onCreateInputConnection(editorInfo);
            service = Robolectric.buildService(RedrawInputMethodService.class).create().get();
            // doStartInput is not public, so it is called by reflection; passing false means a
            // first start of input, not a restart.
            ReflectionHelpers.callInstanceMethod(InputMethodService.class, service, "doStartInput",
                    ClassParameter.from(InputConnection.class, connection),
                    ClassParameter.from(EditorInfo.class, editorInfo),
                    ClassParameter.from(boolean.class, false));
            // The input view is created, installed and then started, in the order the system uses;
            // onStartInputView then gets the same editorInfo.
            inputView = service.onCreateInputView();
            service.setInputView(inputView);
            service.onStartInputView(editorInfo, false);
            // The input view is laid out at the display width so that its keys get hit boxes; tap
            // depends on those boxes.
            layout(inputView, field.getResources().getDisplayMetrics().widthPixels);
            idle();
        }

        public MainKeyboardView keyboardView() {
            // Returns the first MainKeyboardView in a depth-first search of the input view, or
            // null if there is none.
            return find(inputView, MainKeyboardView.class);
        }

        /** A tap on the key with this code (a letter's key may show it in capitals). */
        public void tap(int code) {
            MainKeyboardView view = keyboardView();
            Key key = view.getKeyboard().b(code);
            // If the lookup by the code itself yields null, it is tried again upper-cased: 'h'
            // (104) falls back to 'H' (72).
            if (key == null) {
                key = view.getKeyboard().b(Character.toUpperCase(code));
            }
            if (key == null) {
                throw new AssertionError("no key " + code + " on the keyboard");
            }
            // A down and an up at the same point, the centre of the key's hit box, make a tap and
            // not a slide.
            Rect box = key.getHitBox();
            touch(view, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
            touch(view, MotionEvent.ACTION_UP, box.centerX(), box.centerY());
            idle();
        }

        public String text() {
            return field.getText().toString();
        }
    }

    /**
     * The down time equals the event time and the meta state is 0; the event is recycled after
     * dispatch, so it must not be kept.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The width is fixed exactly, while the height is left unspecified so the view takes the
     * height it asks for; the view is then placed at the origin.
     */
    public static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // The root is checked before its children, so the first match in depth-first child order
        // wins; null means no match anywhere below.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, even any children that
        // are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only text a user could read is collected, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints what the screen shows and writes it as target/screens/NAME.png. */
    public static void show(String name, View root) throws IOException {
        // Prints the collected texts joined by " | ", on one line per screen.
        System.out.println("== " + name + ": " + String.join(" | ", texts(root)));
        // A view that has no size yet is laid out at the display width first; creating a bitmap
        // with zero width or height throws.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            layout(root, root.getResources().getDisplayMetrics().widthPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory; the result of mkdirs is ignored
        // because the directory may already exist.
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
