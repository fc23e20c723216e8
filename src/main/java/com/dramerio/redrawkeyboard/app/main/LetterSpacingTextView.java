package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Spaces letters by putting a no-break space between each pair of characters and scaling that
 * space horizontally.
 */
public class LetterSpacingTextView extends TextView {
	private float spacing = 0;
	private CharSequence originalText;   // Original text that is set to this view

	public LetterSpacingTextView(Context context) {
		super(context);
	}

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getSpacing() {
		return this.spacing;
	}

	/**
	 * Set the spacing between letters. The default value is 0.
	 * A positive value means the letters will be far from each other, and negative value means
	 * close to each other.
	 */
	public void setSpacing(float spacing) {
		this.spacing = spacing;
		applySpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The unspaced text is kept so getText returns it rather than the padded copy.
		originalText = text;
		applySpacing();
	}

	@Override
	public CharSequence getText() {
		return originalText;
	}

	private void applySpacing() {

		if(this == null || originalText == null) return;

		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < originalText.length(); i++) {
			builder.append(originalText.charAt(i));
			if(i+1 < originalText.length()) {
				builder.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(builder.toString());
		if(builder.toString().length() > 1) {
			// Inserted spaces sit at odd indices: "abc" becomes a, space, b, space, c, with spans
			// at 1 and 3. The scale is (spacing+1)/10, so spacing 0 gives 0.1 and spacing 9 gives
			// 1.0 of a normal space.
			for(int i = 1; i < builder.toString().length(); i+=2) {
				finalText.setSpan(new ScaleXSpan((spacing+1) / 10), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(finalText, BufferType.SPANNABLE);
	}
}
