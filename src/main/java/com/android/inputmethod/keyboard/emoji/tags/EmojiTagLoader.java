/*
 * Opens the annotations asset and walks it with an XML pull parser, building one SpecificationLDML
 * in which each keyword annotation becomes an EmojiInfo. Any exception while opening or parsing is
 * logged, and the method returns null rather than a partly filled result.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the LDML emoji annotations shipped in assets/emoji/annotations.xml. Text-to-speech
 * names (type="tts") are not keywords and are skipped.
 */
public class EmojiTagLoader {
    private static final String FILE = "emoji/annotations.xml";

    private final Context context;

    public EmojiTagLoader(Context context) {
        this.context = context;
    }

    /** Returns null when the file can't be read. */
    public SpecificationLDML getLdml() {
        try (InputStream in = context.getAssets().open(FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            SpecificationLDML ldml = new SpecificationLDML();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Any type attribute at all excludes an element, not only type="tts".
                if (event == XmlPullParser.START_TAG && "annotation".equals(parser.getName())
                        && parser.getAttributeValue(null, "type") == null) {
                    String emoji = parser.getAttributeValue(null, "cp");
                    // nextText reads the element's text and leaves the parser on its end tag,
                    // which the loop's next() then steps past.
                    ldml.mAnnotations.list.add(new SpecificationLDML.Annotations.EmojiInfo(emoji, parser.nextText()));
                }
            }
            return ldml;
        } catch (Exception e) {
            Log.e("EmojiTagLoader", "can't read " + FILE, e);
            return null;
        }
    }
}
