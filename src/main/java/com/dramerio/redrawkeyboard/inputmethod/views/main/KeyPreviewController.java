/*
 * Places one preview bubble per pressed key in the container given at construction, and tracks it
 * in shownPreviews until its key is dismissed. A bubble comes from freePreviews when one is spare;
 * otherwise it is created and added to previews, which keeps every bubble ever made so that the
 * theme, typeface and text-size setters reach hidden ones too. A bubble returns to freePreviews
 * only when its hide animation ends, through the listener callbacks it reports to this controller.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.graphics.Typeface;
import android.view.View;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.internal.f;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a RedrawKeyPreview bubble above each pressed key, inside the preview container the
 * keyboard view hangs on its window. Hidden bubbles are kept and reused.
 */
public class KeyPreviewController implements RedrawKeyPreview.PreviewAnimationListener {
    private final f container;
    /**
     * Every bubble created; the list only grows, because bubbles are reused rather than discarded.
     */
    private final List<RedrawKeyPreview> previews = new ArrayList<>();
    private final List<RedrawKeyPreview> freePreviews = new ArrayList<>();
    private final HashMap<Key, RedrawKeyPreview> shownPreviews = new HashMap<>();

    private KeyboardThemeResources theme;
    private Typeface typeface;
    private float textSize;

    public KeyPreviewController(f container) {
        this.container = container;
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        for (RedrawKeyPreview preview : previews) {
            preview.setKeyboardTheme(theme);
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        for (RedrawKeyPreview preview : previews) {
            preview.setTypeface(typeface);
        }
    }

    public void setPreviewTextSize(float textSize) {
        this.textSize = textSize;
        for (RedrawKeyPreview preview : previews) {
            preview.setLabelTextSize(textSize);
        }
    }

    /**
     * Places the bubble centred above the key, kept within the keyboard view's width. The
     * coordinates are the keyboard view's place in the window.
     */
    public void showKeyPreview(Key key, int[] windowLocation, int viewWidth, boolean animate) {
        // A key shown again while its bubble is still up reuses that bubble instead of taking a
        // second one.
        RedrawKeyPreview preview = shownPreviews.remove(key);
        if (preview == null) {
            preview = obtainPreview();
        }
        preview.setKey(key);

        preview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The bubble is at least key.G() by key.H(), even when its own content measures smaller.
        final int width = Math.max(preview.getMeasuredWidth(), key.G());
        final int height = Math.max(preview.getMeasuredHeight(), key.H());
        int x = windowLocation[0] + key.I() + (key.G() - width) / 2;
        // Clamped to stay within the view's width; e.g. windowLocation[0] 0, viewWidth 1080,
        // key.I() 1040, key.G() 80 and a 120-wide bubble give x = 1040 - 20 = 1020, pulled back to
        // 1080 - 120 = 960.
        x = Math.max(windowLocation[0], Math.min(x, windowLocation[0] + viewWidth - width));
        final int y = windowLocation[1] + key.J() - height;

        // Removed first so that the same bubble can be added again at its new place.
        container.removeView(preview);
        container.addViewAt(preview, x, y);
        preview.getLayoutParams().width = width;
        preview.getLayoutParams().height = height;

        shownPreviews.put(key, preview);
        preview.showPreview(animate);
    }

    public void dismissKeyPreview(Key key, boolean animate) {
        final RedrawKeyPreview preview = shownPreviews.remove(key);
        if (preview != null) {
            preview.dismissPreview(animate);
        }
    }

    private RedrawKeyPreview obtainPreview() {
        if (!freePreviews.isEmpty()) {
            return freePreviews.remove(freePreviews.size() - 1);
        }

        final RedrawKeyPreview preview = RedrawKeyPreview.create(container.getContext(), container);
        preview.setAnimationListener(this);
        if (theme != null) {
            preview.setKeyboardTheme(theme);
        }
        if (typeface != null) {
            preview.setTypeface(typeface);
        }
        // A size of 0, the unset default, leaves the bubble's own label size in place.
        if (textSize > 0) {
            preview.setLabelTextSize(textSize);
        }
        previews.add(preview);
        return preview;
    }

    @Override
    public void onPreviewShowStart(RedrawKeyPreview preview) {
        preview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreviewShowEnd(RedrawKeyPreview preview) {
    }

    @Override
    public void onPreviewHideStart(RedrawKeyPreview preview) {
    }

    @Override
    public void onPreviewHideEnd(RedrawKeyPreview preview) {
        preview.setVisibility(View.INVISIBLE);
        // A bubble shown again before its hide ended is still in use, and one already pooled must
        // not be added twice; otherwise two keys could be given the same bubble.
        if (!shownPreviews.containsValue(preview) && !freePreviews.contains(preview)) {
            freePreviews.add(preview);
        }
    }
}
