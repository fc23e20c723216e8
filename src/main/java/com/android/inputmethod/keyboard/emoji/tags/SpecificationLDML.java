/*
 * Holds the parsed annotations as a public list of EmojiInfo, each pairing an emoji string with
 * the keywords cut from its annotation text. EmojiTagLoader appends to the list directly.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of an LDML file: for each emoji (attribute cp) its keywords, split at "|".
 */
public class SpecificationLDML {
    public final Annotations mAnnotations = new Annotations();

    public static class Annotations {
        public final List<EmojiInfo> list = new ArrayList<>();

        public static class EmojiInfo {
            private final String emoji;
            private final List<String> tags = new ArrayList<>();

            EmojiInfo(String emoji, String keywords) {
                this.emoji = emoji;
                // Each piece is trimmed and empty pieces are dropped, so "face | grin || " gives
                // [face, grin].
                for (String tag : keywords.split("\\|")) {
                    if (!tag.trim().isEmpty()) {
                        tags.add(tag.trim());
                    }
                }
            }

            public String getEmoji() {
                return emoji;
            }

            public List<String> getTags() {
                return tags;
            }
        }
    }
}
