/*
 * Builds ranked word suggestions from per-language plain-text word lists kept in assets. get()
 * reads each list once and caches it by language code. getSuggestions() then checks every cached
 * word against the typed text in list order, so more common words come first. A word can qualify
 * as a completion (the typed text is its prefix) or as a correction (within the allowed edit
 * distance). The result holds the typed word, then at most one auto-correction target, then the
 * remaining candidates, trimmed to a fixed size.
 */
package com.android.inputmethod.latin.dictionary;

import android.content.Context;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The word list of one language, read from assets/dictionaries/LANG.txt: one word a line, the
 * most common first. A language without a list suggests nothing but the typed word.
 */
public class SuggestionDictionary extends Dictionary {
    /**
     * The cap counts the typed word, so at most 17 candidates follow it; it also seeds the
     * descending scores.
     */
    private static final int MAX_WORDS = 18;
    /**
     * Keyed by language code alone, so locales that differ only by country share one list; every
     * access goes through the synchronized get().
     */
    private static final Map<String, SuggestionDictionary> dictionaries = new HashMap<>();

    private final Locale locale;
    private final List<String> words = new ArrayList<>();
    private final HashSet<String> known = new HashSet<>();

    private SuggestionDictionary(Context context, Locale locale) {
        this.locale = locale;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("dictionaries/" + locale.getLanguage() + ".txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // add() is false for a repeat in lower case, so only the first spelling of a word
                // is kept and the list order is preserved.
                if (!line.isEmpty() && known.add(line.toLowerCase(locale))) {
                    words.add(line);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static synchronized SuggestionDictionary get(Context context, Locale locale) {
        SuggestionDictionary dictionary = dictionaries.get(locale.getLanguage());
        if (dictionary == null) {
            dictionary = new SuggestionDictionary(context.getApplicationContext(), locale);
            dictionaries.put(locale.getLanguage(), dictionary);
        }
        return dictionary;
    }

    /**
     * The typed word first, then the closest correction, the completions and the other
     * corrections (one edit away, two for words of five letters or more), commonest first.
     */
    public SuggestedWords getSuggestions(String typed, boolean autoCorrect) {
        if (typed == null || typed.isEmpty()) {
            return SuggestedWords.e();
        }
        String lower = typed.toLowerCase(locale);
        boolean valid = known.contains(lower);
        // Examples: "a" allows 0 edits, "cat" allows 1, "house" allows 2.
        int maxDistance = lower.length() < 2 ? 0 : lower.length() < 5 ? 1 : 2;
        List<String> completions = new ArrayList<>();
        List<List<String>> corrections = new ArrayList<>();
        for (int i = 0; i <= maxDistance; i++) {
            corrections.add(new ArrayList<String>());
        }
        for (String word : words) {
            String candidate = word.toLowerCase(locale);
            if (candidate.equals(lower)) {
                continue;
            }
            // A word may be both a completion and a correction; the LinkedHashSet below keeps only
            // its first position.
            if (candidate.startsWith(lower)) {
                completions.add(word);
            }
            int distance = distance(lower, candidate, maxDistance);
            if (distance <= maxDistance) {
                corrections.get(distance).add(word);
            }
        }
        String correction = null;
        // Bucket 0 is always empty because exact matches were skipped, so the search starts at 1;
        // a valid typed word, or maxDistance 0, yields no correction.
        for (int i = 1; i <= maxDistance && correction == null && !valid; i++) {
            correction = corrections.get(i).isEmpty() ? null : corrections.get(i).get(0);
        }
        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        if (correction != null) {
            ordered.add(correction);
        }
        // The correction goes in first, so when c is set it lands at index 1, right after the
        // typed word.
        ordered.addAll(completions);
        for (List<String> list : corrections) {
            ordered.addAll(list);
        }

        SuggestedWordInfo typedInfo = new SuggestedWordInfo(typed, "", Integer.MAX_VALUE, 0, this, -1, -1);
        ArrayList<SuggestedWordInfo> infos = new ArrayList<>();
        infos.add(typedInfo);
        for (String word : ordered) {
            if (infos.size() >= MAX_WORDS) {
                break;
            }
            // Scores count down from 17 for the first candidate to 1 for the seventeenth.
            infos.add(new SuggestedWordInfo(matchCase(typed, word), "", MAX_WORDS - infos.size(), 1, this, -1, -1));
        }
        // Auto-correct is flagged only when the caller enables it and a correction was actually
        // found.
        return new SuggestedWords(infos, null, typedInfo, valid, autoCorrect && correction != null, false, 0, 0);
    }

    private String matchCase(String typed, String word) {
        // Typed text of two or more letters in all capitals, such as "TH", gives "THE"; a single
        // capital, such as "T", only capitalizes the first letter, giving "The".
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(locale))) {
            return word.toUpperCase(locale);
        }
        if (Character.isUpperCase(typed.codePointAt(0))) {
            return word.substring(0, 1).toUpperCase(locale) + word.substring(1);
        }
        return word;
    }

    /** Edit distance (insert, delete, replace, swap of neighbours), or max + 1 when larger. */
    private static int distance(String a, String b, int max) {
        if (Math.abs(a.length() - b.length()) > max) {
            return max + 1;
        }
        // d[i][j] holds the distance between the first i chars of a and the first j chars of b.
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                // An adjacent swap costs one edit, so "teh" to "the" is 1 and not 2.
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        // This can exceed max + 1, which is harmless because the caller only tests for distance <=
        // max.
        return d[a.length()][b.length()];
    }
}
