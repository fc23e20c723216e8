/*
 * Language selection panel for translation, with two ListPicker wheels, one for the source and one
 * for the target, filled from string arrays when inflation finishes. The set button stores the
 * chosen names in AppSettings and closes the panel through the listener, while the back button
 * closes it without saving. Each time the panel becomes visible, it resizes itself to keyboard
 * plus suggestion strip height. 500 ms later it re-selects the stored languages in both pickers.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.utils.r;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.api.ListPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class TranslateLanguagesKeyboardView extends BaseGoogleKeyboardView {

    private ListPicker fromPicker;
    private ListPicker toPicker;
    private ImageButton backButton;
    private ImageButton setButton;
    private String[] fromLanguages, toLanguages, languageCodes;
    private LinearLayout mainContent;

    /**
     * Height in pixels used by onMeasure; updateHeight recomputes it as keyboard total height plus
     * suggestion strip height.
     */
    public int stripHeight;

    public TranslateLanguagesKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateLanguagesKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        stripHeight = AppSettings.getInstance().getKeyboardTotalHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();

        if (stripHeight == 0){
            stripHeight = r.a(res);
        }
        setMeasuredDimension(r.a(res) + getPaddingLeft() + getPaddingRight(), stripHeight + getPaddingTop() + getPaddingBottom());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        toLanguages = getResources().getStringArray(R.array.supported_languages);
        fromLanguages = getResources().getStringArray(R.array.supported_languages_from);
        languageCodes = getResources().getStringArray(R.array.supported_languages_codes);

        setupPickers();

        backButton = (ImageButton) findViewById(R.id.translate_lang_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onCloseGoogleView();
            }
        });

        setButton = (ImageButton) findViewById(R.id.set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null selection leaves that stored setting unchanged; the panel closes either
                // way.
                final String from = (String) fromPicker.getSelected();
                final String to = (String) toPicker.getSelected();

                if (from != null) {
                    AppSettings.getInstance().setTranslateFromLang(from);
                }
                if (to != null) {
                    AppSettings.getInstance().setTranslateToLang(to);
                }

                getListener().onCloseGoogleView();

            }
        });

        mainContent = (LinearLayout) findViewById(R.id.main_content);

        updateHeight();

    }

    public void setupPickers() {

        fromPicker = (ListPicker) findViewById(R.id.lang_from_picker);
        toPicker = (ListPicker) findViewById(R.id.lang_to_picker);

        ArrayList<String> fromStrings = new ArrayList<>(Arrays.asList(fromLanguages));
        ArrayList<String> toStrings = new ArrayList<>(Arrays.asList(toLanguages));

        fromPicker.setItems(fromStrings, false);
        toPicker.setItems(toStrings, true);
	}
	
	/**
	 * Both stored names are looked up in toLanguages only, and the loop stops once both are found.
	 * For example, with the stored target at index 2 and the source at index 4, toPicker selects 2
	 * and fromPicker selects 5. A source missing from the list selects fromPicker's first entry,
	 * while a missing target leaves toPicker as it was.
	 */
	public void restoreSelection(){

        String toLang = AppSettings.getInstance().getTranslateToLang();
        String fromLang = AppSettings.getInstance().getTranslateFromLang();

        int fromIndex = -1;
        int toIndex = -1;

        for (int i=0; i < toLanguages.length; i++){
            if (toLanguages[i].equals(toLang)){
                toIndex = i;
            }
            if (toLanguages[i].equals(fromLang)){
                fromIndex = i;
            }

            if (fromIndex != -1 && toIndex != -1){
                break;
            }
        }

        if (toIndex != -1){
            toPicker.setSelectedIndexWithoutScroll(toIndex);
        }
        if (fromIndex != -1){
            // the "from" list has one extra leading entry, so its index is shifted by one
            fromPicker.setSelectedIndexWithoutScroll(fromIndex + 1);
        }else{
            fromPicker.setSelectedIndexWithoutScroll(0);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE){
            updateHeight();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreSelection();
                        }
            }, 500);
        }
    }

    /**
     * Pins the view to the bottom of its FrameLayout parent at keyboard total height plus the
     * config_suggestions_strip_height dimension; requestLayout makes onMeasure run again with the
     * new stripHeight.
     */
    private void updateHeight() {

        int sugHeight = getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        stripHeight = AppSettings.getInstance().getKeyboardTotalHeight() + sugHeight;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = stripHeight;
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);

        invalidate();
        requestLayout();


    }

    @Override
    public Listener getListener() {
        return super.getListener();
    }

    @Override
    public void setListener(Listener listener) {
        if (!(listener instanceof Listener)) {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consume all touch events so they don't get dispatched to the view
        // beneath this view.
        return true;
    }

}
