package com.android.inputmethod.latin;

import java.util.ArrayList;

/**
 * The words offered for the word being typed. Index 0 is the typed word; when c (will
 * auto-correct) is set, index 1 is the correction a separator commits.
 */
public class SuggestedWords {
    private static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<SuggestedWordInfo>(),
            null, null, false, false, false, 0, 0);

    /** typed word is a known word */
    public final boolean b;
    /** a separator replaces the typed word by the word at index 1 */
    public final boolean c;
    /** obsolete: shown only until newer words arrive */
    public final boolean d;
    /** input style */
    public final int e;
    /** sequence number */
    public final int f;
    private final ArrayList<SuggestedWordInfo> words;
    private final SuggestedWordInfo typedWordInfo;

    public SuggestedWords(ArrayList<SuggestedWordInfo> words, ArrayList<SuggestedWordInfo> rawSuggestions,
                          SuggestedWordInfo typedWordInfo, boolean typedWordValid, boolean willAutoCorrect,
                          boolean isObsolete, int inputStyle, int sequenceNumber) {
        this.words = words;
        this.typedWordInfo = typedWordInfo;
        this.b = typedWordValid;
        this.c = willAutoCorrect;
        this.d = isObsolete;
        this.e = inputStyle;
        this.f = sequenceNumber;
    }

    public static SuggestedWords e() {
        return EMPTY;
    }

    public boolean b() {
        return words.isEmpty();
    }

    public int c() {
        return words.size();
    }

    public String b(int index) {
        return words.get(index).word;
    }

    public SuggestedWordInfo c(int index) {
        return words.get(index);
    }

    public SuggestedWordInfo d() {
        return typedWordInfo;
    }

    public static class SuggestedWordInfo {
        public final String word;

        public SuggestedWordInfo(String word, String prevWordsContext, int score, int kindAndFlags,
                                 Dictionary sourceDict, int indexOfTouchPointOfSecondWord,
                                 int autoCommitFirstWordConfidence) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
