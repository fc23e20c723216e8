/*
 * Holds dead-key accents typed ahead of a letter and merges them into the next ordinary key's
 * character. process appends each dead key to the shared buffer and consumes it. A later
 * non-whitespace key that differs from the last buffered code point is combined with every
 * buffered code point through the AccentTables lookups, NFC-normalized and returned as keys built
 * by buildKeys. A whitespace key, or a repeat of the last buffered code point, flushes the buffer
 * unchanged. getText exposes the live buffer so a caller can show pending accents, and reset drops
 * them.
 */
package com.android.inputmethod.composing;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.text.Normalizer;
import java.util.ArrayList;

public class AccentComposer implements ComposingStep {
	/**
	 * Pending dead-key code points in typing order; empty means nothing is being composed.
	 */
	final StringBuilder buffer = new StringBuilder();

	/**
	 * Builds keys from the text's last code point back to its first, passing each new key the one
	 * built in the round before, and returns the key for the first code point. Every key takes
	 * reference's key code, and empty text returns reference itself.
	 */
	private static InputKey buildKeys(final CharSequence text, final InputKey reference) {
		InputKey firstKey = null;
		int lastIndex = text.length();

		if (lastIndex <= 0) {
			return reference;
		}
		do {
			final int characterToPreview = Character.codePointBefore(text, lastIndex);
			firstKey = InputKey.createKey(characterToPreview, reference.keyCode, firstKey, false);
			lastIndex -= Character.charCount(characterToPreview);
		} while (lastIndex > 0);

		return firstKey;
	}

	@Override
	public InputKey process(final ArrayList<InputKey> keyBuffer, final InputKey reference) {
		if (TextUtils.isEmpty(buffer)) {
			if (reference.isDeadKey()) {
				buffer.appendCodePoint(reference.codePoint);
				return InputKey.createConsumedKey(reference);
			} else {
				return reference;
			}
		}

		// In the else branch only the buffered code points go out; reference lends just its key
		// code and is not itself emitted.
		if (!Character.isWhitespace(reference.codePoint) && reference.codePoint != buffer.codePointBefore(buffer.length())) {
			if (reference.isFunctionalKey()) {
				if (-5 == reference.keyCode) {
					// Drops the last buffered code point, counting two chars for a supplementary
					// one, and consumes the key.
					final int charactersToKeep = buffer.length() - Character.charCount(buffer.codePointBefore(buffer.length()));
					buffer.setLength(charactersToKeep);
					return InputKey.createConsumedKey(reference);
				} else {
					return reference;
				}
			} else if (reference.isDeadKey()) {
				buffer.appendCodePoint(reference.codePoint);
				return InputKey.createConsumedKey(reference);
			}

			// Starts from the typed code point. A buffered code point with a letter variant
			// replaces the first char; otherwise its combining form is appended, or the code point
			// itself when no form is mapped.
			final StringBuilder accentedText = new StringBuilder();
			accentedText.appendCodePoint(reference.codePoint);

			for (int i = 0 ; i < buffer.length() ; ) {
				final int characterFromBuffer = buffer.codePointAt(i);

				// Example: with '-' buffered and 'D' typed, the lookup key is 0x2D0044, which is
				// 0x2D shifted left 16 bits and ORed with 0x44.
				char accentVariant = AccentTables.lookupVariant(characterFromBuffer, reference.codePoint);
				if (accentVariant != '\0') {
					accentedText.setCharAt(0, accentVariant);
				} else {
					final int combiningCharacter = AccentTables.combiningForms.get(characterFromBuffer);
					accentedText.appendCodePoint(combiningCharacter != 0 ? combiningCharacter : characterFromBuffer);
				}

				i += Character.isSupplementaryCodePoint(characterFromBuffer) ? 2 : 1;
			}

			// NFC folds the base plus appended combining marks into precomposed characters where
			// Unicode defines them; the buffer is cleared only after the keys are built.
			final InputKey firstKey = buildKeys(Normalizer.normalize(accentedText, java.text.Normalizer.Form.NFC), reference);
			buffer.setLength(0);
			return firstKey;
		} else {
			final InputKey firstKey = buildKeys(buffer.toString(), reference);
			buffer.setLength(0);
			return firstKey;
		}
	}

	@Override
	public void reset() {
		buffer.setLength(0);
	}

	@Override
	public CharSequence getText() {
		return buffer;
	}

	private static class AccentTables {
		static final SparseIntArray spacingForms = new SparseIntArray();
		static final SparseIntArray combiningForms = new SparseIntArray();

		/**
		 * Records the pair both ways: combining to spacing in spacingForms, and spacing to
		 * combining in combiningForms.
		 */
		private static void addCombining(int combining, int spacing) {
			spacingForms.append(combining, spacing);
			combiningForms.append(spacing, combining);
		}

		static {
			addCombining(0x300, 0x2cb);
			addCombining(0x301, 0xb4);
			addCombining(0x302, 0x2c6);
			addCombining(0x303, 0x2dc);
			addCombining(0x304, 0xaf);
			addCombining(0x306, 0x2d8);
			addCombining(0x307, 0x2d9);
			addCombining(0x308, 0xa8);
			addCombining(0x309, 0x2c0);
			addCombining(0x30a, 0x2da);
			addCombining(0x30b, 0x2dd);
			addCombining(0x30c, 0x2c7);
			addCombining(0x30d, 0x2c8);
			addCombining(0x312, 0x2bb);
			addCombining(0x313, 0x1fbd);
			addCombining(0x314, 0x2bd);
			addCombining(0x315, 0x2bc);
			addCombining(0x31b, 0x27);
			addCombining(0x323, 0x2e);
			addCombining(0x327, 0xb8);
			addCombining(0x328, 0x2db);
			addCombining(0x329, 0x2cc);
			addCombining(0x331, 0x2cd);
			addCombining(0x335, 0x2d);

			// These entries go into spacingForms only, so combiningForms keeps a single mark for
			// each spacing character.
			spacingForms.append(0x340, 0x2cb);
			spacingForms.append(0x341, 0xb4);
			spacingForms.append(0x343, 0x1fbd);
		}

		static {
			combiningForms.append(0x60, 0x300);
			combiningForms.append(0x5e, 0x302);
			combiningForms.append(0x7e, 0x303);
		}

		private static void addVariant(int base, int combining, int composite) {
			// Packs both code points into one int key, with base in the upper 16 bits and the
			// second code point in the lower 16.
			letterVariants.put(base << 16 | combining, composite);
		}

		private static final SparseIntArray letterVariants;
		public static char lookupVariant(final int base, final int combining) {
			// Zero means no variant; the cast keeps only the low 16 bits of the stored value.
			return (char) letterVariants.get(base << 16 | combining, 0);
		}

		static {
			// Static blocks run in textual order, so this assignment must come before the
			// addVariant calls below it.
			letterVariants = new SparseIntArray();

			// Latin capitals:
			addVariant('-', 'D', 0x0110);
			addVariant('-', 'G', 0x01e4);
			addVariant('-', 'H', 0x0126);
			addVariant('-', 'I', 0x0197);
			addVariant('-', 'L', 0x0141);
			addVariant('-', 'O', 0x00d8);
			addVariant('-', 'T', 0x0166);

			// Latin
			addVariant('-', 'd', 0x0111);
			addVariant('-', 'g', 0x01e5);
			addVariant('-', 'h', 0x0127);
			addVariant('-', 'i', 0x0268);
			addVariant('-', 'l', 0x0142);
			addVariant('-', 'o', 0x00f8);
			addVariant('-', 't', 0x0167);
		}
	}
}
