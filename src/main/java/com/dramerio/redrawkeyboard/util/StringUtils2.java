/*
 * Counts the runs of letters in a string and extracts the part of a path that follows its last
 * separator.
 */
package com.dramerio.redrawkeyboard.util;

import java.io.File;
import java.util.regex.Pattern;

public class StringUtils2{
    private static final Pattern trimPattern = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /**
     * A word ends at the first non-letter after letters, or at a letter in the last position. For
     * example, "hi there" gives 2, "a" gives 1 and "" gives 0.
     */
    public static int countWords(String input) {
        int num_words = 0;
        int lastCharIndex = input.length() - 1;
        boolean inWord = false;

        for (int i = 0; i < input.length(); i++) {
            if (Character.isLetter (input.charAt (i)) && i != lastCharIndex) {
                inWord = true;
            } else if (!Character.isLetter (input.charAt (i)) && inWord) {
                num_words++;
                inWord = false;
            } else if (Character.isLetter (input.charAt (i)) && i == lastCharIndex) {
                num_words++;
            }
        }

        return num_words;
    }

    /**
     * Returns the text after the last File.separator, keeping any extension, so "a/b.txt" gives
     * "b.txt". It returns null when there is no separator or the path ends with one.
     */
    public static String getFileName(String path) {
        int slashPos = path.lastIndexOf(File.separator);
        if (slashPos == -1) {
            return null;
        }
        int dotPos = slashPos + 1;
        return (dotPos < path.length()) ? path.substring(dotPos) : null;
    }
}
