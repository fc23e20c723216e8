/*
 * A TextView that rewrites each text passed to setText into a SpannableStringBuilder by expanding
 * three kinds of inline tags in a fixed order. Image tags get an ImageSpan over the tag text,
 * integer tags are replaced by the value of an integer resource, and color tags color the
 * characters that follow and are then deleted. A tag whose resource name is not found in the app
 * package is left as literal text.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableTextView extends TextView {
    public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is ignored; the text is always stored as SPANNABLE so the
        // spans survive.
        super.setText(buildSpannable(getContext(), text), BufferType.SPANNABLE);
    }

    // Turns [img src=name/] tags into image spans of the named drawable.
    private static boolean applyImageSpans(Context context, SpannableStringBuilder builder) {
        // \Q...\E quotes the brackets literally, so "[img src=star/]" captures star.
        Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        Matcher matcher = pattern.matcher(builder);
        boolean stringReplaced = false;
        while (matcher.find()) {
            boolean shouldReplace = true;
            // An existing image span that reaches outside the tag blocks replacement; spans lying
            // fully inside the tag are removed before the new one is set.
            for (ImageSpan imageSpan : builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (builder.getSpanStart(imageSpan) < matcher.start() || builder.getSpanEnd(imageSpan) > matcher.end()) {
                    shouldReplace = false;
                    break;
                } else {
                    builder.removeSpan(imageSpan);
                }
            }

            String imageResourceName = builder.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // getIdentifier returns 0 for an unknown name, which leaves the tag as plain text.
            int drawable = context.getResources().getIdentifier(imageResourceName, "drawable", context.getPackageName());

            if (shouldReplace && drawable != 0) {
                ImageSpan imageSpan = new ImageSpan(context, drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                stringReplaced = true;
                // The span covers the whole tag, so the tag's characters are drawn as the image
                // while the text itself stays unchanged.
                builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return stringReplaced;
    }

    // Replaces [text int=name/] tags with the value of the named integer resource.
    private static boolean replaceIntegers(Context context, SpannableStringBuilder builder) {
        Pattern pattern = Pattern.compile("\\Q[text int=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        Matcher matcher = pattern.matcher(builder);
        boolean replacedIntegerStrings = false;

        while (matcher.find()) {
            boolean shouldReplace = true;
            for (SpannableString imageSpan : builder.getSpans(matcher.start(), matcher.end(), SpannableString.class)) {
                if (builder.getSpanStart(imageSpan) < matcher.start() || builder.getSpanEnd(imageSpan) > matcher.end()) {
                    shouldReplace = false;
                    break;
                } else {
                    builder.removeSpan(imageSpan);
                }
            }

            String imageResourceName = builder.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            int drawable = context.getResources().getIdentifier(imageResourceName, "integer", context.getPackageName());

            if (shouldReplace && drawable != 0) {
                replacedIntegerStrings = true;
                // Replacing the tag shifts later offsets, so the matcher restarts from the
                // beginning; replaced tags no longer match, so the loop ends. For example, "[text
                // int=max_items/]" with value 5 becomes "5".
                builder.replace(matcher.start(), matcher.end(), String.valueOf(context.getResources().getInteger(drawable)));
                matcher.reset();
            }
        }
        return replacedIntegerStrings;
    }

    // Colors the len characters after a [color res=name len=n/] tag, then removes the tag.
    private static boolean applyColorSpans(Context context, SpannableStringBuilder builder) {
        // For example, "[color res=accent len=4/]Sale" colors "Sale"; the span is set just after
        // the tag, and deleting the tag shifts it back to the tag's old start. The len characters
        // must exist past the tag, or setSpan throws.
        Pattern pattern = Pattern.compile("\\Q[color res=\\E([a-zA-Z0-9_]+?)\\Q len=\\E([0-9_]+?)\\Q/]\\E");
        Matcher matcher = pattern.matcher(builder);
        boolean changedContentText = false;
        while (matcher.find()) {
            boolean shouldReplace = true;
            for (ForegroundColorSpan foregroundColorSpan : builder.getSpans(matcher.start(), matcher.end(), ForegroundColorSpan.class)) {
                if (builder.getSpanStart(foregroundColorSpan) < matcher.start() || builder.getSpanEnd(foregroundColorSpan) > matcher.end()) {
                    shouldReplace = false;
                    break;
                } else {
                    builder.removeSpan(foregroundColorSpan);
                }
            }

            String colorResource = builder.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            String colorLen = builder.subSequence(matcher.start(2), matcher.end(2)).toString().trim();

            int len = 0;
            try {
                // A length containing an underscore passes the regex but fails to parse, which
                // leaves len at 0 and gives an empty span.
                len = Integer.parseInt(colorLen);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            int colorResourceId = context.getResources().getIdentifier(colorResource, "color", context.getPackageName());

            if (shouldReplace && colorResourceId != 0) {
                changedContentText = true;
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResourceId)), matcher.end(), matcher.end() + len, 0);
                builder.delete(matcher.start(), matcher.end());
                matcher.reset();
            }
        }
        return changedContentText;
    }

    private static SpannableStringBuilder buildSpannable(Context context, CharSequence text) {
        // Tags are handled in this order (images, then integers, then colors), and the boolean
        // results are discarded.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applyImageSpans(context, builder);
        replaceIntegers(context, builder);
        applyColorSpans(context, builder);
        return builder;
    }
}
