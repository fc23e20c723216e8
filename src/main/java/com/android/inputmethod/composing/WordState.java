/*
 * Records one candidate word: its dictionary, key, creation time and index range, plus a score and
 * three flags. The score only ever rises, and no method clears a flag once it is set.
 */
package com.android.inputmethod.composing;

import com.android.inputmethod.latin.dictionary.SuggestionDictionary;

public class WordState {
	public final SuggestionDictionary dictionary;
	public final InputKey key;
	public final long timestamp;
	public final int startIndex;
	public final int endIndex;

	private int score = 0;
	private boolean committed = false;
	private boolean dismissed = false;
	private boolean finished = false;

	public WordState(SuggestionDictionary dictionary, InputKey key, long timestamp, int startIndex, int endIndex) {
		this.dictionary = dictionary;
		this.key = key;
		this.timestamp = timestamp;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public void updateScore(int newScore) {
		// Keeps the highest score seen, so 5 followed by 3 leaves 5.
		score = Math.max(score, newScore);
	}

	public int getScore() {
		return score;
	}

	public void markCommitted() {
		committed = true;
	}

	public boolean isCommitted() {
		return committed;
	}

	public void markDismissed() {
		dismissed = true;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void markFinished() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
