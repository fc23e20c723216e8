package com.android.inputmethod.composing;

import java.util.ArrayList;

/**
 * One stage of the Composer chain: takes a key and returns the key to pass on, a consumed one
 * when it keeps the key pending.
 */
public interface ComposingStep {
	InputKey process(ArrayList<InputKey> keyBuffer, InputKey reference);

	void reset();

	CharSequence getText();
}
