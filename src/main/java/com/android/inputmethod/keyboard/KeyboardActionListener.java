package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.common.f;

/** Receives what the keyboard views detect: presses, codes, texts, gestures, custom requests. */
public interface KeyboardActionListener {
    /** A listener that ignores everything. */
    KeyboardActionListener a = new KeyboardActionListener() {
        @Override public void a(int code, int repeatCount, boolean isSinglePointer) { }
        @Override public void a(int code, boolean withSliding) { }
        @Override public void a(int code, int x, int y, boolean isKeyRepeat) { }
        @Override public void a(String text) { }
        @Override public void b() { }
        @Override public void a(f batchPointers) { }
        @Override public void b(f batchPointers) { }
        @Override public void c() { }
        @Override public void d() { }
        @Override public void p_() { }
        @Override public boolean a(int requestCode) { return false; }
    };

    /** A key is pressed. */
    void a(int code, int repeatCount, boolean isSinglePointer);

    /** A key is released. */
    void a(int code, boolean withSliding);

    /** A key's code is input. */
    void a(int code, int x, int y, boolean isKeyRepeat);

    /** A key's text is input. */
    void a(String text);

    /** A gesture starts. */
    void b();

    /** A gesture goes on. */
    void a(f batchPointers);

    /** A gesture ends. */
    void b(f batchPointers);

    /** A gesture is cancelled. */
    void c();

    /** A key press is cancelled. */
    void d();

    /** A slide from key to key ends. */
    void p_();

    /** A custom request (1: language picker, 3: e-mail endings); true when handled. */
    boolean a(int requestCode);
}
