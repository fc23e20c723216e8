/*
 * Shows a three-item picker above a key and lets one drag choose an email extension by vertical
 * position. showForKey sizes the popup from key.H() and records three Y band limits. handleTouch
 * then receives the ongoing touch events and highlights the item whose band holds the touch. On
 * up, cancel or pointer up it reports the chosen item's tag string to the Listener and dismisses.
 * applyTheme must run before showForKey, because highlighting uses the drawables and text colour
 * it sets. Children 0, 1 and 2 of emailLayout are treated as the yahoo, hotmail and gmail items.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.CompatUtils;

public class SelectEmailExtensionPopup extends PopupWindow {

    private final RedrawKeyboardView keyboardView;

    private final View background;
    private final LinearLayout emailLayout;
    private final TextView yahooText;
    private final TextView hotmailText;
    private final TextView gmailText;

    private final String[] extensionHints;

    private final int[] windowLocation = new int[2];

    private Listener listener;

    private int textColor = Color.RED;

    private Drawable unselectedBackground;
    private Drawable selectedBackground;

    private float horizontalPadding;

    private int keyTop;

    /**
     * Band limits in the touch event's Y coordinates, descending (upper > middle > lower) and
     * itemHeight apart; written by showForKey, read by handleTouch and notifySelection.
     */
    private float upperThreshold;
    private float middleThreshold;
    private float lowerThreshold;

    private int itemHeight;

    private final int textSize;

    public SelectEmailExtensionPopup(final Context context, RedrawKeyboardView keyboardView) {
        setContentView(View.inflate(context, R.layout.kbd_email_extension_popup, null));

        horizontalPadding = context.getResources().getDimension(R.dimen.kbd_theme_horizontal_padding);
        final View view = getContentView();

        // Single Views
        this.keyboardView = keyboardView;
        this.background = view.findViewById(R.id.background);

        // Layouts
        this.emailLayout = (LinearLayout) view.findViewById(R.id.email_extension_layout);

        this.yahooText = (TextView) view.findViewById(R.id.yahoo_text);
        this.hotmailText = (TextView) view.findViewById(R.id.hotmail_text);
        this.gmailText = (TextView) view.findViewById(R.id.gmail_text);

        extensionHints = context.getResources().getStringArray(R.array.email_extension_key_hint);
        textSize = AppSettings.getInstance().getLabelKeyFontSize();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void applyTheme(KeyboardThemeResources theme) {
        textColor = theme.stateDrawables.textColor.getDefaultColor();

        unselectedBackground = theme.stateDrawables.keyBackground;
        // A separate instance from newDrawable, so its bounds and pressed state do not touch the
        // unselected drawable.
        selectedBackground = theme.stateDrawables.keyBackground.getConstantState().newDrawable();

        if (theme.stateDrawables.background != null) {
            CompatUtils.setBackground(this.background, theme.stateDrawables.background.getConstantState().newDrawable());
        }

        for (int i = 0; i < emailLayout.getChildCount(); i++) {
            TextView textView = (TextView) emailLayout.getChildAt(i);
            textView.setTextColor(textColor);
            // Padding is zeroed because setting a background drawable can apply that drawable's
            // own padding.
            textView.setPadding(0,0,0,0);
        }

        getContentView().invalidate();
    }

    public void showForKey(Key key) {
        this.keyTop = key.J();
        this.itemHeight = key.H();
        // For example, key.H()=100 and padding 10 give a popup 320 px tall and 400 px wide: three
        // rows plus padding above and below.
        setHeight((int) (itemHeight * 3  + horizontalPadding * 2));
        setWidth(itemHeight * 4);

        // With key.J()=500, padding 10 and itemHeight 100 the limits are 490, 390 and 290: gmail
        // owns (390, 490), hotmail (290, 390) and yahoo everything below 290.
        this.upperThreshold = this.keyTop - horizontalPadding;
        this.middleThreshold = this.upperThreshold - itemHeight;
        this.lowerThreshold = this.middleThreshold - itemHeight;

        keyboardView.getLocationInWindow(windowLocation);

        final int popupX = key.I() + windowLocation[0] - (getWidth() - key.G()) / 2;
        final int popupY = key.J() + windowLocation[1] - getHeight();

        showAtLocation(keyboardView, Gravity.NO_GRAVITY, popupX, popupY);
        // Gmail starts highlighted, matching the item notifySelection falls back to.
        highlightSelected(gmailText);
    }

    public void handleTouch(MotionEvent event) {
        if (event != null) {
            final float touchY = event.getY();

            // A Y at or above upperThreshold, or exactly on a limit, matches no branch, so the
            // previous highlight stays.
            if (touchY < upperThreshold && touchY > middleThreshold) {
                highlightSelected(gmailText);
            } else if (touchY < middleThreshold && touchY > lowerThreshold) {
                highlightSelected(hotmailText);
            } else if (touchY < lowerThreshold) {
                highlightSelected(yahooText);
            }
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_POINTER_UP) {

            // notifySelection re-reads this Y. Outside the bands it reports gmail even if another
            // item is still highlighted.
            notifySelection(event.getY());
            dismiss();
        }
    }

    private void notifySelection(float y) {
        // Without a listener the release still dismisses, but nothing is reported.
        if (listener == null) return;

        TextView selectedText = null;

        if (y < upperThreshold && y > middleThreshold) {
            // Bands map to child positions: child 2 for the band just above the key, child 0 for
            // the highest.
            selectedText = (TextView) emailLayout.getChildAt(2);
        } else if (y < middleThreshold && y > lowerThreshold) {
            selectedText = (TextView) emailLayout.getChildAt(1);
        } else if (y < lowerThreshold) {
            selectedText = (TextView) emailLayout.getChildAt(0);
        }


        if (selectedText != null) {
            // The reported hint is the item's String tag; an item without a tag reports nothing.
            CharSequence hint = (String) selectedText.getTag();

            if (hint != null) {
                listener.onEmailExtensionSelected(hint.toString());
            }
        } else {
            // Any Y outside the three bands, e.g. 495 or exactly 390 in the example above, reports
            // the gmail item's tag.
            listener.onEmailExtensionSelected((String) gmailText.getTag());
        }
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < this.emailLayout.getChildCount(); i++) {
            TextView textView = (TextView) this.emailLayout.getChildAt(i);
            textView.setTypeface(typeface);
        }
    }

    private void highlightSelected(TextView selectedText) {
        final int selectedAlpha = Color.alpha(textColor);
        final int selectedRed = Color.red(textColor);
        final int selectedGreen = Color.green(textColor);
        final int selectedBlue = Color.blue(textColor);
        // Backgrounds are sized to the popup width less both paddings by one item tall, e.g. 400 -
        // 20 = 380 by 100.
        unselectedBackground.setBounds(0, 0, (int) (4 * itemHeight - horizontalPadding * 2), itemHeight);
        selectedBackground.setBounds(0, 0, (int) (4 * itemHeight - horizontalPadding * 2), itemHeight);

        for (int i = 0; i < emailLayout.getChildCount(); i++) {
            TextView textView = (TextView) emailLayout.getChildAt(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Items are matched by tag with equals, so every child needs a non-null tag here.
            if (textView.getTag().equals(selectedText.getTag())) {
                textView.setTextColor(Color.argb(selectedAlpha, selectedRed, selectedGreen, selectedBlue));
                CompatUtils.setBackground(textView,
                        selectedBackground);
                textView.setPressed(true);

            } else {
                // Unselected items keep the colour at half alpha, e.g. 255 becomes 127.
                textView.setTextColor(Color.argb((int) (0.5f * selectedAlpha), selectedRed, selectedGreen, selectedBlue));
                CompatUtils.setBackground(textView,
                        unselectedBackground);
                textView.setPressed(false);
            }
            textView.setPadding(0,0,0,0);
        }
    }

    public interface Listener {
        void onEmailExtensionSelected(String hint);
    }

}
