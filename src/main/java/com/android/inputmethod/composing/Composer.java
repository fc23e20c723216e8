/*
 * Runs each key through a chain of composing steps, here a single AccentComposer, and keeps the
 * committed text. process hands the key to the steps in order and stops once one consumes it.
 * applyKey then appends the key's commit text or trims text. Both methods rebuild styledText from
 * the steps' pending text, so getDisplayText shows committed text followed by pending text.
 */
package com.android.inputmethod.composing;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

public class Composer {
	private final ArrayList<ComposingStep> steps = new ArrayList<ComposingStep>();
	private StringBuilder text;
	private SpannableStringBuilder styledText;

	public Composer(String initialComposingText) {
		steps.add(new AccentComposer());

		text = new StringBuilder(initialComposingText);
		styledText = new SpannableStringBuilder();
	}

	public void reset() {
		text.setLength(0);
		styledText.clear();
		for (ComposingStep step : steps) {
			step.reset();
		}
	}

	private void rebuildDisplay() {
		styledText.clear();
		// Steps are read last to first, so the final step's pending text appears leftmost.
		for (int i = steps.size() - 1 ; i >= 0 ; i--) {
			styledText.append(steps.get(i).getText());
		}
	}

	public InputKey process(final ArrayList<InputKey> keyBuffer, InputKey input) {
		// Steps work on a copy, so they cannot alter the caller's list.
		ArrayList<InputKey> durableKeys = new ArrayList<InputKey>(keyBuffer);
		for (ComposingStep step : steps) {
			input = step.process(durableKeys, input);
			if (input.isConsumed()) {
				break;
			}
		}
		rebuildDisplay();
		return input;
	}

	public void applyKey(final InputKey reference) {
		if (reference != null) {
			// Key code -5 removes the last code point of the committed text, two chars if it is
			// supplementary; empty text is left alone.
			if (-5 == reference.keyCode) {
				final int length = text.length();
				if (length > 0) {
					final int characterToRemove = text.codePointBefore(length);
					text.delete(length - Character.charCount(characterToRemove), length);
				}
			} else {
				final CharSequence committedText = reference.getTextToCommit();
				if (!TextUtils.isEmpty(committedText)) {
					text.append(committedText);
				}
			}
		}
		// Runs even for a null key, so the pending display still refreshes.
		rebuildDisplay();
	}

	public CharSequence getDisplayText() {
		return new SpannableStringBuilder(text).append(styledText);
	}
}
