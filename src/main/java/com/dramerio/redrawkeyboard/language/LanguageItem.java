/*
 * Represents one keyboard language that can be passed as a Parcel, Java-serialized and sorted. It
 * is built from explicit values, from a remote LanguageGoogleResponse or from a Parcel, and every
 * constructor rejects a null or empty description. Identity rests on the locale alone. Sorting
 * puts selected items first and then orders by description. The space-key icon is drawn lazily
 * from the display name.
 */
package com.dramerio.redrawkeyboard.language;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;

import java.io.Serializable;

public class LanguageItem implements Parcelable, Serializable, Comparable
{
    /**
     * createFromParcel delegates to the Parcel constructor, so a parcel whose description is empty
     * fails with IllegalArgumentException.
     */
    public static final Creator CREATOR = new Creator()
    {

        @Override
        public Object createFromParcel(Parcel parcel)
        {
            return this.readItem(parcel);
        }

        public LanguageItem readItem(Parcel in) { return new LanguageItem(in); }


        @Override
        public Object[] newArray(int size)
        {
            return this.newItemArray(size);
        }

        public LanguageItem[] newItemArray(int size) { return new LanguageItem[size]; }

    };
    private String languageId;
    private String description;
    private String locale;
    private boolean enabled;
    private boolean selected;
    private String shortName;
    private String url;
    /**
     * Transient, so Java serialization drops it. It is not parceled either, and getIcon builds it
     * again on first use.
     */
    private transient Drawable icon;

    @Override
    public int compareTo(Object other)
    {
        return this.compareForSort((LanguageItem) other);
    }

       public LanguageItem(String description, String shortName, String locale, boolean selected, boolean enabled)
        {
            this.description = description;
            this.shortName = shortName;
            this.selected = selected;
            this.enabled = enabled;
            this.locale = locale;
            if(TextUtils.isEmpty(this.description)) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * enabled and selected stay false, so remote items start unselected.
         */
        public LanguageItem(LanguageGoogleResponse remoteLanguageItem) {
            this.languageId = remoteLanguageItem.id;
            this.description = remoteLanguageItem.description;
            this.locale = remoteLanguageItem.locale;
            this.url = remoteLanguageItem.url;
            this.shortName = remoteLanguageItem.short_name;
            if(TextUtils.isEmpty(this.description)) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Fields are read in the same order writeToParcel writes them: id, description, locale,
         * url, enabled byte, selected byte, short name. Changing the order on one side alone
         * misreads every field after the change.
         */
        public LanguageItem(Parcel in) {
            this.languageId = in.readString();
            this.description = in.readString();
            this.locale = in.readString();
            this.url = in.readString();
            this.enabled = in.readByte() != 0;
            this.selected = in.readByte() != 0;
            this.shortName = in.readString();
            if(TextUtils.isEmpty(this.description)) {
                throw new IllegalArgumentException();
            }
        }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.languageId);
        dest.writeString(this.description);
        dest.writeString(this.locale);
        dest.writeString(this.url);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.shortName);
    }

    public String getDisplayName() {
        // Example: a short name "English" wins over the description "English (QWERTY)"; with no
        // short name, the description is shown.
        return this.shortName != null?this.shortName:this.description;
    }

    /** Drawn on the space key: the language's short name, centred; made once per item. */
    public Drawable getIcon() {
        if (icon != null) {
            return icon;
        }
        final String label = getDisplayName();
        icon = new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(Color.GRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                // Text size is 35 percent of the bounds height, so a 100-pixel key gets 35-pixel
                // text.
                paint.setTextSize(bounds.height() * 0.35f);
                // Ascent is negative, so subtracting half of ascent plus descent lowers the
                // baseline until the glyphs sit centred on the vertical middle.
                canvas.drawText(label, bounds.exactCenterX(),
                        bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        return icon;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isDownloadable() {
        // English locales are always downloadable, and other locales only when they have a
        // non-empty url. Example: "en_GB" with no url gives true, while "fr_FR" with url "" gives
        // false.
        return this.locale != null && this.locale.startsWith("en")?true:(this.url != null && !this.url.equals("")?true:false);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else {
            LanguageItem languageItem = (LanguageItem)obj;
            // Only the locale is compared, so two items with different descriptions but the same
            // locale are equal. An item whose locale is null equals nothing, not even itself. An
            // argument that is not a LanguageItem throws ClassCastException.
            return languageItem.getLocale() != null && languageItem.getLocale().equals(this.locale);
        }
    }

    public int compareForSort(LanguageItem another) {
        // Example: a selected "Spanish" comes before an unselected "Arabic". Two unselected items
        // fall back to description order, so "Arabic" comes before "Spanish".
        return this.selected && !another.selected?-1:(!this.selected && another.selected?1:this.description.compareTo(another.description));
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public String getLocale() {
        return this.locale;
    }

}
