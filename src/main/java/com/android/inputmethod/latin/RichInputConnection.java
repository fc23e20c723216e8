package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * The editor as the input logic reaches it: always the input method's current connection, so a
 * connection the service puts in place receives the typing.
 */
public class RichInputConnection {
    private final InputMethodService ime;

    RichInputConnection(InputMethodService ime) {
        this.ime = ime;
    }

    InputConnection get() {
        return ime.getCurrentInputConnection();
    }

    /** sends a key event */
    public void a(KeyEvent event) {
        final InputConnection connection = get();
        if (connection != null) {
            connection.sendKeyEvent(event);
        }
    }
}
