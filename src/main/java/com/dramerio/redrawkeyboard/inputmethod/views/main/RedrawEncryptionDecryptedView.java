/*
 * Shows a keyboard-height panel that reads the clipboard and displays it after passing it through
 * SigningKeys.unshiftChars with a shift of 6, or a prompt label when the clipboard is empty.
 * onFinishInflate wires the buttons to reset the text or run the conversion. The height is
 * recomputed on inflate and whenever the view becomes visible, and every touch on the panel is
 * consumed.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.r;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.api.ClipboardReader;
import com.dramerio.redrawkeyboard.inputmethod.SigningKeys;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;

import java.security.GeneralSecurityException;

public class RedrawEncryptionDecryptedView extends BaseGoogleKeyboardView {

    /**
     * Starts as the settings' total keyboard height. adjustHeight later adds the suggestion strip
     * height, and onMeasure falls back to r.a(resources) when this is 0.
     */
    public int keyboardHeight;
    private ClipboardReader encryptor;
    private TextView        encryptionTextView;
    private ImageButton     closeButton;
    private Button			clearTextButton;
    private Button			decryptButton;
    private SigningKeys.SecretKeyPair encryptionKeys;

    public RedrawEncryptionDecryptedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawEncryptionDecryptedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        keyboardHeight = AppSettings.getInstance().getKeyboardTotalHeight();
    }

    @Override
    protected void onMeasure(int widthMsrSpc, int heightMsrSpc) {
        super.onMeasure(widthMsrSpc, heightMsrSpc);

        Resources resources = getContext().getResources();
        if(keyboardHeight == 0)
        	keyboardHeight = r.a(resources);
        // The measured size ignores the parent's specs: width is r.a(resources) plus horizontal
        // padding, and height is keyboardHeight plus vertical padding.
        int width = r.a(resources) + getPaddingLeft() + getPaddingRight();
        int height = keyboardHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        encryptor = new ClipboardReader();
        closeButton = (ImageButton) findViewById(R.id.decrypt_close_button);
        clearTextButton = (Button) findViewById(R.id.clear_text_button);
        decryptButton = (Button) findViewById(R.id.decrypt_button);
        encryptionTextView = (TextView) findViewById(R.id.encryption_text_view);

        // On a GeneralSecurityException the stack trace is printed and encryptionKeys stays null.
        try {
            encryptionKeys = SigningKeys.createSigningKeys();
        } catch (GeneralSecurityException e2) {
            e2.printStackTrace();
        }

        clearTextButton.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
	        	// Clearing restores the prompt label rather than leaving the text empty.
	        	encryptionTextView.setText(getResources().getString(R.string.encrypt_page_decrypt_label));
			}
		});
        
        decryptButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDisplayedText();
			}
		});
        
        adjustHeight();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The height is recomputed each time the view is shown, so changes to the saved keyboard
        // height are picked up.
        if (visibility == View.VISIBLE) {
            adjustHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void adjustHeight() {
        Resources res = getContext().getResources();
        int suggestionsStripHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // Example: a total height of 700px plus a 40px strip gives 740px. The cast requires the
        // parent to supply FrameLayout params, and gravity BOTTOM pins the panel to the bottom of
        // that frame.
        keyboardHeight = AppSettings.getInstance().getKeyboardTotalHeight() + suggestionsStripHeight;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = keyboardHeight;
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        invalidate();
        requestLayout();
    }

    /**
     * Null and empty clipboard text both fall back to the prompt label.
     */
    public void updateDisplayedText() {
        String p = encryptor.getClipboardText(getContext());
        if (p != null && !p.equals("")) {
            String plainText = SigningKeys.unshiftChars(p, 6);
            encryptionTextView.setText(plainText);
        } else {
            encryptionTextView.setText(getResources().getString(R.string.encrypt_page_decrypt_label));
        }
    }

    @Override
    public Listener getListener() {
        return super.getListener();
    }

    @Override
    public void setListener(Listener listener) {
        if (listener instanceof Listener) {
            super.setListener(listener);
            return;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this panel, so touches don't fall
        // through to views behind it; the buttons, as children, still receive their clicks.
        return true;
    }
}
