/*
 * Shows a horizontally scrolling strip of language names above a key, chosen by dragging sideways
 * and releasing. setLanguages rebuilds the strip with one tagged item per language plus a trailing
 * untagged item from kbd_more. showForKey positions the popup and, once it is laid out, scrolls
 * the current language to the middle. handleTouch scrolls the strip by drag deltas and restyles
 * the items so the one under the centre stands out. On release it reports that item to the
 * Listener, or a cleared selection for the untagged item.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguagePopup extends PopupWindow {

    private final RedrawKeyboardView keyboardView;

    private final View background;
    private final ImageView rightArrow;
    private final ImageView leftArrow;
    private final HorizontalScrollView scrollView;

    private final int[] windowLocation = new int[2];
    private final LinearLayout languagesContainer;

    /**
     * Copy of the list given to setLanguages, in the same order as the container's children; the
     * container has one extra trailing child.
     */
    private final List<LanguageItem> languages = new ArrayList<LanguageItem>();
    private final int itemWidth;
    private final int itemTextSize;
    private final int selectedItemTextSize;
    private Listener listener;
    private int textColor = Color.RED;

    /**
     * A value of 0 means not yet set, so the first move of each gesture only records its X.
     */
    private float lastTouchX;
    private Typeface typeface;

    public SelectLanguagePopup(Context context, RedrawKeyboardView keyboardView) {
        setContentView(View.inflate(context, R.layout.kbd_lang_popup, null));

        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_height));

        final View view = getContentView();

        // Single Views
        this.keyboardView = keyboardView;
        this.background = view.findViewById(R.id.background);
        this.leftArrow = (ImageView)view.findViewById(R.id.left_arrow);
        this.rightArrow = (ImageView)view.findViewById(R.id.right_arrow);

        // Layouts
        this.scrollView = (HorizontalScrollView)view.findViewById(R.id.languages_scroll_view);
        this.languagesContainer = (LinearLayout)view.findViewById(R.id.languages_container);

        this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);
        this.itemTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_text_size);
        this.selectedItemTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_selected_item_text_size);
    }

   public void setLanguages(List<LanguageItem> languages, int activeLanguageIndex) {
      // Rejects a null or empty list and any active index outside [0, size); for size 3 only 0 to
      // 2 pass.
      if (languages == null || languages.size() < 1 || (activeLanguageIndex < 0 || activeLanguageIndex >= languages.size())) {
         throw new IllegalArgumentException();
      }

      this.languages.clear();
      this.languages.addAll(languages);

      this.languagesContainer.removeAllViews();

      for (LanguageItem current : this.languages) {
         this.languagesContainer.addView(createItemView(current));
      }

      // The trailing item gets no tag, which notifySelection turns into onSelectionCleared and
      // indexOf skips.
      this.languagesContainer.addView(createMoreItem());

      // Hides any popup still showing the previous list.
      dismiss();
   }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void applyTheme(KeyboardThemeResources theme) {
        textColor = theme.stateDrawables.textColor.getDefaultColor();

        if (theme.stateDrawables.background != null) {
            CompatUtils.setBackground(this.background, theme.stateDrawables.background.getConstantState().newDrawable());
        }

        this.leftArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        this.rightArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        for (int i = 0; i < languagesContainer.getChildCount(); i++) {
            TextView textView = (TextView) languagesContainer.getChildAt(i);
            textView.setTextColor(textColor);
        }

        getContentView().invalidate();
    }

    public void showForKey(Key key) {
        keyboardView.getLocationInWindow(windowLocation);

        final int popupX = key.I() + windowLocation[0] - (getWidth() - key.G()) / 2;
        final int popupY = key.J() + windowLocation[1] - getHeight();

        showAtLocation(keyboardView, Gravity.NO_GRAVITY, popupX, popupY);
        // Posted so the work runs after the popup's views are laid out; the measured widths used
        // below depend on that layout.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                LanguageItem item = LanguageManager.getInstance().getCurrentLanguage();
                // indexOf returns 0 when the language is not found, so an unknown current language
                // scrolls to the first item.
                int selectedIndex = indexOf(item);
                float xOffset = 0;

                for (int i = 0; i < selectedIndex; i++) {
                    xOffset+= languagesContainer.getChildAt(i).getMeasuredWidth();
                }

                // scroll so that the current language sits in the middle of the scroll view
                float scrollTo = (languagesContainer.getChildAt(selectedIndex).getMeasuredWidth() - scrollView.getMeasuredWidth()) / 2 + xOffset;
                // For example, widths 100, 120 and 80, index 2 and a 200 px scroll view give
                // xOffset 220 and (80-200)/2+220 = 160, centring item 2 at 260; results below 0
                // near the start are clamped.
                if (scrollTo < 0) scrollTo = 0;

                scrollView.setScrollX((int) scrollTo);

                // Restyled after the scroll so the centred item is emphasised as soon as the popup
                // appears.
                updateItemStyles();
            }
        });
    }

    public void handleTouch(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Reset so the next gesture's first move does not scroll from this gesture's last
                // X.
                lastTouchX = 0;
                // Reported before dismiss, using the item at the centre of the current scroll
                // position.
                notifySelection();

                dismiss();

                return;

            case MotionEvent.ACTION_MOVE:
                if (lastTouchX != 0) {
                    // The delta is truncated to an int and doubled, so the strip moves twice as
                    // far as the finger: moving from X 150 to 130 gives 20 and scrolls 40 px.
                    float touchDelta = lastTouchX - event.getX();
                    scrollView.scrollBy(((int) touchDelta) * 2, 0);
                    // Restyled on every scrolling move so the emphasis follows the centre.
                    updateItemStyles();
                }

                lastTouchX = event.getX();
                break;

            default:
                break;
        }

    }

    private void notifySelection() {
        if (listener == null) return;

        TextView selectedView = getCenteredItem();
        // Language items carry their LanguageItem tag; the trailing more item has none.
        LanguageItem language = (LanguageItem) selectedView.getTag();

        if (language != null) {
            listener.onLanguageSelected(language);
        } else {
            listener.onSelectionCleared();
        }
   }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;

        for (int i = 0; i < this.languagesContainer.getChildCount(); i++) {
            TextView textView = (TextView) this.languagesContainer.getChildAt(i);
            textView.setTypeface(typeface);
        }
    }

   private void updateItemStyles() {
      int selectedAlpha = Color.alpha(textColor);
      int selectedRed = Color.red(textColor);
      int selectedGreen = Color.green(textColor);
      int selectedBlue = Color.blue(textColor);

      for (int i = 0; i < this.languagesContainer.getChildCount(); i++) {
          TextView textView = (TextView) this.languagesContainer.getChildAt(i);
          // Every item is first reset to half alpha and normal size, so only the centred item
          // keeps the emphasis.
          textView.setTextColor(Color.argb((int) (0.5f * selectedAlpha), selectedRed, selectedGreen, selectedBlue));
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
      }

      TextView activeView = getCenteredItem();

      activeView.setTextColor(Color.argb(selectedAlpha, selectedRed, selectedGreen, selectedBlue));
      activeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedItemTextSize);
   }

    /**
     * Returns the first item whose right edge is at or to the right of the middle of the
     * visible area. If there is none, it returns the middle child.
     */
    private TextView getCenteredItem() {
      // For example, scrollX 160 and width 200 give centerX 260; with right edges at 100, 220 and
      // 300 the third item is returned.
      int centerX = this.scrollView.getScrollX() + this.scrollView.getWidth() / 2;

      for (int i = 0; i < this.languagesContainer.getChildCount(); i++) {
          TextView textView = (TextView) this.languagesContainer.getChildAt(i);

          if (textView.getX() + textView.getWidth() >= centerX) return textView;
      }

      return (TextView) this.languagesContainer.getChildAt(this.languagesContainer.getChildCount() / 2);
   }

   private int indexOf(LanguageItem item) {
      for (int i = 0; i < this.languagesContainer.getChildCount(); i++) {
          TextView textView = (TextView) this.languagesContainer.getChildAt(i);

          // Null tags, as on the more item, are skipped; matching uses LanguageItem.equals.
          if (textView.getTag() != null && textView.getTag().equals(item)) return i;
      }

      return 0;
   }

    private TextView createMoreItem() {
        String moreText = keyboardView.getContext().getString(R.string.kbd_more);
        return createTextView(moreText, true);
    }

    private TextView createItemView(LanguageItem language) {
        TextView languageTextView = createTextView(language.getDescription(), false);
        languageTextView.setTag(language);

        return languageTextView;
   }

    private TextView createTextView(String text, boolean hasExtraPadding) {
        float density = keyboardView.getContext().getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels and rounded to nearest, e.g. 24 px at density 2.
        int left = (int) (12 * density + 0.5f);
        int right = left;

        if (hasExtraPadding) {
            // The more item gets 30 dp on the right instead, e.g. 60 px at density 2.
            right = (int) (30 * density + 0.5f);
        }

        TextView languageTextView = new TextView(keyboardView.getContext());
        languageTextView.setText(text);
        // Each item wraps its text but is capped at the item width dimension.
        languageTextView.setMaxWidth(itemWidth);
        languageTextView.setPadding(left, 0, right, 0);
        languageTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        languageTextView.setGravity(Gravity.CENTER);
        // New items take the current theme color and typeface. applyTheme and setTypeface only
        // update items that already exist.
        languageTextView.setTextColor(textColor);
        languageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        languageTextView.setTypeface(typeface);

        return languageTextView;
    }

    public interface Listener {
        void onSelectionCleared();
        void onLanguageSelected(LanguageItem language);
    }

}
