/*
 * Builds its three rows in code: a scrolling row of page icons, a ViewPager, and a bottom row of
 * three buttons. a(...) applies the theme colors, creates the EmojiAdapter once and attaches it
 * whenever the pager has none, and returns to the last page. b() detaches the adapter so its pages
 * can be released. Each page icon is tagged with its pager position, and onPageSelected uses those
 * tags to highlight the matching icon and to record lastCategory. Emoji taps are recorded as
 * recents and sent to the action listener, sticker taps go to ShareUtils with the editor's
 * package, and the buttons send key codes.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.stickers.Sticker;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.ShareUtils;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.util.List;

/**
 * The emoji and sticker palette shown in place of the keys: a row of page icons, the pages of
 * EmojiAdapter, and a bottom row with the switch back to letters, the GIF button and delete.
 * A tapped emoji is typed, a tapped sticker is shared to the app being typed in.
 */
public class EmojiPalettesView extends LinearLayout implements EmojiAdapter.OnEmojiListener,
        EmojiAdapter.OnStickerListener, ViewPager.OnPageChangeListener {
    private final LinearLayout tabs;
    private final ViewPager pager;
    private final TextView alphaButton;
    private final TextView gifButton;
    private EmojiAdapter adapter;
    private int lastCategory;
    private KeyboardActionListener listener;
    private RedrawInputMethodService service;
    private GifClickListener gifClickListener;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 40 dp to pixels for the tab row and the bottom row.
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabScroll.addView(tabs);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(this);
        // Height 0 with weight 1 gives the pager all the height left between the two 40 dp rows.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bottomRow = new LinearLayout(context);
        addView(bottomRow, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        alphaButton = addButton(bottomRow, "ABC");
        gifButton = addButton(bottomRow, "GIF");
        // The third button sends CODE_DELETE.
        addButton(bottomRow, "\u232b").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(Keyboard.CODE_DELETE);
            }
        });
        alphaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(Keyboard.CODE_ALPHA_FROM_EMOJI);
            }
        });
        gifButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gifClickListener != null) {
                    gifClickListener.onGifButtonClick();
                }
            }
        });
    }

    private static TextView addButton(LinearLayout row, String label) {
        TextView button = new TextView(row.getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    /**
     * Nothing is sent until setKeyboardActionListener has been called, and each button press makes
     * these three calls in this order.
     */
    private void sendCode(int code) {
        if (listener != null) {
            listener.a(code, 0, true);
            listener.a(code, -1, -1, false);
            listener.a(code, false);
        }
    }

    /** Starts the palette: the switch-back key shows the label of the letters keyboard. */
    public void a(String switchToAlphaLabel, KeyVisualAttributes keyVisualAttributes, KeyboardIconsSet iconsSet) {
        alphaButton.setText(switchToAlphaLabel);
        KeyboardThemeResources.ColorPalette colors = ThemeManager.getInstance().getThemeResources().colorPalette;
        setBackgroundColor(colors.backgroundColor);
        // The bottom row is reached through the letters button's parent. The cast to TextView
        // holds because addButton adds only TextViews.
        LinearLayout bottomRow = (LinearLayout) alphaButton.getParent();
        for (int i = 0; i < bottomRow.getChildCount(); i++) {
            ((TextView) bottomRow.getChildAt(i)).setTextColor(colors.textColor);
        }
        // The adapter is built once per view and reused on every start, and its data changes
        // rebuild the tab row.
        if (adapter == null) {
            adapter = new EmojiAdapter(getContext(), this, this);
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    buildTabs();
                }
            });
        }
        if (pager.getAdapter() == null) {
            // Attaching the adapter and building the tabs can change the current page and, through
            // onPageSelected, overwrite lastCategory. Saving and restoring it brings back the page
            // that was open before b().
            int category = lastCategory;
            pager.setAdapter(adapter);
            buildTabs();
            lastCategory = category;
        }
        pager.setCurrentItem(lastCategory, false);
    }

    /** Stops the palette: its pages are let go and built again on the next start. */
    public void b() {
        pager.setAdapter(null);
    }

    private void buildTabs() {
        tabs.removeAllViews();
        // Recents icons use a first page icon of 0, so every one of them is linked to a page.
        addTabs(adapter.createPageIcons(EmojiAdapter.recentsType, R.layout.emoji_category_tab), EmojiAdapter.recentsType, 0);
        List<ImageView> stickerIcons = adapter.createPageIcons(EmojiAdapter.stickersType, R.layout.emoji_category_tab);
        // the first icon opens the store when there are more icons than sticker pages
        int stickerPages = adapter.getCount() - adapter.getPageOffset(EmojiAdapter.stickersType);
        // For example, with 4 sticker icons, 10 pages and a sticker offset of 7 there are 3
        // sticker pages, so icon 0 gets no tag and no click handler.
        addTabs(stickerIcons, EmojiAdapter.stickersType, Math.max(0, stickerIcons.size() - stickerPages));
        // Runs the highlight again because the rebuilt icons start unselected.
        onPageSelected(pager.getCurrentItem());
    }

    private void addTabs(List<ImageView> icons, int type, int firstPageIcon) {
        for (int i = 0; i < icons.size(); i++) {
            final ImageView icon = icons.get(i);
            if (i >= firstPageIcon) {
                // The page index is local to its type, and toGlobalPosition turns it into a pager
                // position. That position is both the click target and the tag that onPageSelected
                // compares against.
                final int page = adapter.toGlobalPosition(type, i - firstPageIcon);
                icon.setTag(page);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(page);
                    }
                });
            }
            tabs.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onPageSelected(int position) {
        lastCategory = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View icon = tabs.getChildAt(i);
            // Icons without a tag, such as the leading sticker icon, never match, so they are
            // never highlighted.
            icon.setSelected(Integer.valueOf(position).equals(icon.getTag()));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onEmojiSelected(String emoji) {
        // Recording the recent notifies the EmojiManager listeners before the emoji is sent.
        EmojiManager.getInstance(getContext()).addRecent(emoji);
        if (listener != null) {
            listener.a(emoji);
        }
    }

    @Override
    public void onStickerSelected(Sticker sticker, int position) {
        EditorInfo editor = service != null ? service.getCurrentInputEditorInfo() : null;
        // An empty package name is passed when there is no service or no current editor.
        String targetPackage = editor != null && editor.packageName != null ? editor.packageName : "";
        ShareUtils.shareSticker(getContext(), targetPackage, sticker, position);
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false leaves the layer type as it is.
        if (enabled) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public int getLastCategoryState() {
        return lastCategory;
    }

    public void setLastCategoryState(int category) {
        lastCategory = category;
        pager.setCurrentItem(category, false);
    }

    /** Opens the page of the index-th installed sticker pack. */
    public void setStickerSubcategory(int index) {
        // Needs the adapter that a(...) creates, so call a(...) first.
        setLastCategoryState(adapter.toGlobalPosition(EmojiAdapter.stickersType, index));
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setInputMethodService(RedrawInputMethodService service) {
        this.service = service;
    }

    public void setGifClickListener(GifClickListener listener) {
        this.gifClickListener = listener;
    }

    public View getGiphyButton() {
        return gifButton;
    }

    public interface GifClickListener {
        void onGifButtonClick();
    }
}
