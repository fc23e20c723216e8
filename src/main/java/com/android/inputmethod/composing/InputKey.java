package com.android.inputmethod.composing;

/**
 * A key press for the Composer: its key code, its code point (-1 for a functional key such as
 * delete, key code -5) and the keys that follow it when one press yields several characters.
 */
public class InputKey {
	public final int keyCode;
	public final int codePoint;
	private final InputKey next;
	private final boolean dead;
	private final boolean consumed;

	private InputKey(int codePoint, int keyCode, InputKey next, boolean dead, boolean consumed) {
		this.codePoint = codePoint;
		this.keyCode = keyCode;
		this.next = next;
		this.dead = dead;
		this.consumed = consumed;
	}

	public static InputKey createKey(int codePoint, int keyCode, InputKey next, boolean dead) {
		return new InputKey(codePoint, keyCode, next, dead, false);
	}

	public static InputKey createConsumedKey(InputKey source) {
		return new InputKey(source.codePoint, source.keyCode, null, source.dead, true);
	}

	public boolean isDeadKey() {
		return dead;
	}

	public boolean isFunctionalKey() {
		return codePoint < 0;
	}

	public boolean isConsumed() {
		return consumed;
	}

	/** The text this key and the keys after it put in the editor. */
	public CharSequence getTextToCommit() {
		StringBuilder text = new StringBuilder();
		for (InputKey key = this; key != null; key = key.next) {
			if (!key.consumed && !key.dead && !key.isFunctionalKey()) {
				text.appendCodePoint(key.codePoint);
			}
		}
		return text;
	}
}
