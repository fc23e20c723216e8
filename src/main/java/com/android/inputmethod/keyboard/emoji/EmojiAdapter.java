/*
 * Feeds a ViewPager with emoji pages followed by sticker pages. Global positions begin with the
 * recents page at 0 and the emoji category pages, then one page per installed sticker pack, then
 * up to previewLimit preview pages for store items not yet installed. The store list arrives
 * asynchronously through StickerLoadCallback, and StickerManager reports install changes through
 * onStickersChanged. Both call notifyDataSetChanged, after which getItemPosition uses each page's
 * tag to decide which pages to rebuild. The position helpers translate between global and
 * per-category positions, and createPageIcons builds the tab icons for a category.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.Sticker;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.util.MathUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter implements StickerManager.OnStickersChangedListener {

    /**
     * Category ids; getTypeAt returns one of them, and toGlobalPosition treats any value other
     * than recentsType as stickers.
     */
    public static int recentsType = 0;
    public static int stickersType = 1;

    /**
     * Most preview pages shown beyond the installed sticker pages.
     */
    static int previewLimit = 3;

    private Context context;
    private OnEmojiListener emojiListener;
    private OnStickerListener stickerListener;

    /**
     * Store items from the last load. It stays null until the first load finishes, and until then
     * the sticker pages are the installed ones only.
     */
    private List<StoreItem> stickerList = null;

    public EmojiAdapter(Context context, OnEmojiListener emojiListener, OnStickerListener stickerListener) {
        this.context = context;
        this.emojiListener = emojiListener;
        this.stickerListener = stickerListener;

        StickerManager.getInstance().addListener(this);
        StickerManager.getInstance().refresh();

        // on finish load: notify the view pager should recreate all items
        subscribeStickers();
    }

    /**
     * Static, and holds the adapter through a weak reference, so a pending store load does not
     * keep the adapter or its context alive; a collected adapter simply ignores the result.
     */
    static class StickerLoadCallback implements StoreManager.ItemSelectedCallback {

        WeakReference<EmojiAdapter> adapterRef;

        StickerLoadCallback(EmojiAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onItemsLoaded(List<StoreItem> stickers) {
            EmojiAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.stickerList = stickers;
            adapter.notifyDataSetChanged();
        }
    }

    protected void subscribeStickers() {
        StoreManager.getInstance().loadStickerByName(0,
                "STICKER_ONLINE",
                new StickerLoadCallback(this));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutEmoji emojiLayout = null;
        LayoutSticker sticker = null;
        final View convertView;
        ProgressWheel progressWheel = null;

        // Position 0 is the recents page, loaded as category -1; positions 1 up to the emoji page
        // count load category position - 1.
        if (position == 0) {
            emojiLayout = (LayoutEmoji) LayoutInflater
                    .from(context)
                    .inflate(R.layout.emoji_recycler, container, false);

            convertView = emojiLayout;
            emojiLayout.setListener(emojiListener);
            emojiLayout.loadCategory(-1);
        } else {

            if (position < getEmojiPageCount()) {
                emojiLayout = (LayoutEmoji) LayoutInflater
                        .from(context)
                        .inflate(R.layout.emoji_recycler, container, false);

                convertView = emojiLayout;
                emojiLayout.setListener(emojiListener);
                emojiLayout.loadCategory(position - 1);
            } else if (position - getEmojiPageCount() < getInstalledStickerCount()) {
                sticker = (LayoutSticker) LayoutInflater
                        .from(context)
                        .inflate(R.layout.emoji_recycler_stick, container, false);

                convertView = sticker;
                sticker.setListener(stickerListener);
                sticker.loadPosition(position - getEmojiPageCount());
                convertView.setTag(sticker.getDescription());
            } else if (position - getEmojiPageCount() < getStickerPreviewCount()) {
                convertView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_stickers_preview, container, false);

                final Button button = (Button) convertView.findViewById(R.id.button_download);
                Uri uri = Uri.EMPTY;

                // Counts uninstalled store items upward from the installed count to find this
                // page's item. Example: with 8 emoji pages and 2 installed packs, position 11 is
                // local 3; the first uninstalled item has i = 2, and the second matches at 3.
                int i = getInstalledStickerCount();
                if (stickerList != null) {
                    for (final StoreItem item : stickerList) {

                        Sticker s = StickerManager.getInstance().findStickerById(item.id);
                        if (s == null) {
                            if (i == position - getEmojiPageCount()) {
                                uri = item.imagePreviewStickersUri;

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, PreDetailsActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.putExtra("item-type", 1);
                                        intent.putExtra("item-id", item.id);
                                        context.startActivity(intent);
                                    }
                                });

                                // save the sticker item in tag to recognized the sticker when the data changed
                                convertView.setTag(item);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                }

                // When no item matched, the page stays the bare inflated layout, with no image and
                // no click action.
                if (uri != Uri.EMPTY) {
                    View progress = convertView.findViewById(R.id.progress_wheel);
                    // The wheel may be missing or of another type, so null is kept here and every
                    // later use checks for it.
                    final ProgressWheel wheel = progress instanceof ProgressWheel ? (ProgressWheel) progress : null;
                    progressWheel = wheel;

                    final ImageView imageView = (ImageView) convertView.findViewById(R.id.preview);
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (wheel != null) {
                                wheel.setVisibility(View.GONE);
                            }
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(null);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            if (wheel != null) {
                                wheel.setVisibility(View.GONE);
                            }
                            imageView.setTag(null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            if (wheel != null) {
                                wheel.setVisibility(View.VISIBLE);
                            }
                        }
                    };

                    Picasso
                            .with(imageView.getContext())
                            .load(uri)
                            .into(target);
                    // Picasso holds targets weakly, so this tag keeps the target reachable until a
                    // callback clears it.
                    imageView.setTag(target);

                    // Posted so it runs after layout, once the button has a width; a 200 px button
                    // gives a radius of 230.
                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            if (wheel != null) {
                                wheel.setCircleRadius(button.getWidth() * 115 / 100);
                                wheel.requestLayout();
                                wheel.spin();
                            }
                        }
                    });

                }
            } else {
                // Positions past the last sticker page get no view, and nothing is added to the
                // container.
                convertView = null;
            }
        }

        if (convertView != null) {
            container.addView(convertView);
        }

        return convertView;
    }

    @Override
    public int getItemPosition(Object object) {
        Object tag = null;
        // Emoji pages carry no tag and fall through to the default result.
        if (object instanceof View) {
            tag = ((View) object).getTag();
        }

        if (tag instanceof StoreItem) {
            // Installed stickers come first, so an install moves every preview page.
            return POSITION_NONE;
        } else if (tag instanceof InstalledStickerDescription) {
            // An installed pack's page stays in place while its description is still in the
            // installed list, and is rebuilt once the pack is removed.
            return StickerManager.getInstance().getInstalledStickers().indexOf(tag) != -1 ?
                    POSITION_UNCHANGED : POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Emoji pages plus all sticker pages, installed and preview.
        return getEmojiPageCount() + getStickerPreviewCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public String getType() {
        return "display";
    }

    @Override
    public void onStickersChanged(List<InstalledStickerDescription> stickers) {
        // The pager then asks getItemPosition about every live page.
        notifyDataSetChanged();
    }

    /**
     * Returns a category's first global position: 0 for recents, the emoji page count for
     * stickers, and 0 for any other id.
     */
    public int getPageOffset(int category) {
        if (category == recentsType) {
            return 0;
        } else if (category == stickersType) {
            return getEmojiPageCount();
        }

        return 0;
    }

    public int getTypeAt(int position) {
        if (position < getEmojiPageCount()) {
            return recentsType;
        }

        return stickersType;
    }

    /**
     * Example: with 8 emoji pages, global 10 is sticker page 2, and toGlobalPosition(stickersType,
     * 2) gives 10 back.
     */
    public int toLocalPosition(int position) {
        if (position < getEmojiPageCount()) {
            return position;
        } else {
            return position - getEmojiPageCount();
        }
    }

    public int toGlobalPosition(int category, int position) {
        if (category == recentsType) {
            return position;
        } else {
            return getEmojiPageCount() + position;
        }
    }

    private int getEmojiPageCount() {
        // One more than the manager's page count, to make room for the recents page at position 0.
        return EmojiManager.getInstance(context).getPageCount() + 1;
    }

    private int getInstalledStickerCount() {
        return StickerManager.getInstance().getCount();
    }

    /**
     * Total sticker pages, installed ones included; before the store list loads this is just the
     * installed count.
     */
    private int getStickerPreviewCount() {
        int installedSticker = getInstalledStickerCount();
        if (stickerList == null) {
            return installedSticker;
        } else {
            // MathUtils.clamp receives the store list size as the value, with the installed count
            // and the installed count plus previewLimit as its bounds.
            return MathUtils.clamp(stickerList.size(), installedSticker, installedSticker + previewLimit);
        }
    }

    public interface OnEmojiListener {
        void onEmojiSelected(String emoji);
    }

    public interface OnStickerListener {
        void onStickerSelected(Sticker sticker, int category);
    }

    public List<ImageView> createPageIcons(int category, int pageIconLayoutId) {
        List<ImageView> icons = new ArrayList<>();

        // The recents category gets seven fixed icons, always in this order.
        if (category == recentsType) {
            ImageView icon;

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_recents_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_people_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_nature_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_objects_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_places_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_symbols_activated_lxx_light);
            icons.add(icon);

            icon = inflateIcon(pageIconLayoutId);
            icon.setImageResource(R.drawable.ic_emoji_emoticons_activated_lxx_light);
            icons.add(icon);
        } else if (category == stickersType) {
            List<InstalledStickerDescription> stickers = StickerManager.getInstance().getInstalledStickers();
            ImageView icon;

            // A leading store icon, wired to storeClickListener, appears only when the store list
            // is longer than the installed list.
            if (stickerList != null) {
                if (stickers.size() < stickerList.size()) {
                    icon = inflateIcon(pageIconLayoutId);
                    icon.setImageResource(R.drawable.ic_add_circle_white_24dp);
                    icons.add(icon);
                    icon.setOnClickListener(storeClickListener);
                }
            }

            for (int i = 0; i < stickers.size(); i++) {
                InstalledStickerDescription sticker = stickers.get(i);

                icon = inflateIcon(pageIconLayoutId);
                icon.setImageDrawable(StickerManager.getInstance().getIcon(sticker));
                icons.add(icon);
            }

            if (stickerList != null) {
                for (StoreItem item : stickerList) {
                    // Stops once the icons, less one for the leading store icon, reach the sticker
                    // page count, so preview icons stay in step with the preview pages.
                    if ((icons.size() - 1) >= getStickerPreviewCount()) {
                        break;
                    }

                    Sticker s = StickerManager.getInstance().findStickerById(item.id);
                    if (s == null) {
                        icon = inflateIcon(pageIconLayoutId);
                        if (item.imageStickersTabUri != null) {
                            Picasso
                                    .with(context)
                                    .load(item.imageStickersTabUri)
                                    .into(icon);

                            // Dimmed to mark packs that are not installed.
                            icon.setAlpha(0.25f);
                        } else {
                            icon.setImageResource(R.drawable.ic_add);
                            icon.setAlpha(0.25f);
                        }
                        icons.add(icon);
                    }
                }
            }
        }

        return icons;
    }

    private ImageView inflateIcon(int pageIconLayoutId) {
        // Inflated with no parent; the caller attaches the icon itself.
        return (ImageView) LayoutInflater
                .from(context)
                .inflate(pageIconLayoutId, null);
    }

    private View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is what lets an activity be started from a context that is
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_sticker_store", true);
            context.startActivity(intent);
        }
    };
}
