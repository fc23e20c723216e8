package com.dramerio.redrawkeyboard.app.main.store.main;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an item of the store
 */
public class StoreItem implements Parcelable, Comparable {
    /**
     * the id of the theme
     */
    public int id;

    /**
     * the name
     */
    public String name;

    public String type;

    /**
     * whether the user liked this item
     */
    public boolean isLiked;

    /**
     * whether this item is purchased
     */
    public boolean isPurchased;

    /**
     * whether this item is premium
     */
    public boolean isPremium;

    /**
     * the number of likes on this theme
     */
    public int likes;

    /**
     * the number of shares on this theme
     */
    public int shares;

    /**
     * the path of this theme
     */
    public String path;

    /**
     * the low res preview uri
     */
    public Uri lowResPreviewUri;

    /**
     * the high res preview image
     */
    public Uri imagePreviewUri;

    /**
     * the high res preview sticker image
     */
    public Uri imagePreviewStickersUri;

    /**
     * the image stickers tab
     */
    public Uri imageStickersTabUri;

    /**
     * the description of this theme
     */
    public String description;

    /**
     * the timestamp of this theme
     */
    public long timestamp;

    /**
     * the cost of this theme
     */
    public int cost;

    /**
     * the full cost of this theme
     */
    public int fullCost;

    /**
     * the store type of this item
     */
    public StoreType storeType;

    public boolean isFeatured;

    @Override
    public int compareTo(Object object) {
        // Throws ClassCastException for any object that is not a StoreItem, and
        // NullPointerException when either name is null.
        return compareByName((StoreItem) object);
    }

    public String brandedCost;

    public String packageName;

    public long size;

    public String marketUrl;

    public StoreItem() {

    }

    /**
     * Public constructor
     *
     * @param id                store item id
     * @param name              store item name
     * @param type              store item type
     * @param isLiked           indicates whether the user liked the store item or not
     * @param isPremium         indicates whether the store item belongs to premium or free category
     * @param isPurchased       indicates whether the user has purchased the item or not
     * @param likes             indicates the total number of likes for this item
     * @param shares            indicates the total number of shares for this item
     * @param path              indicates the where this item can be found
     * @param lowResUri         indicates the low res preview image of the store item
     * @param imagePreview      indicates the high res preview image of the store item
     * @param imagePreviewLarge the large preview image, not stored
     */
    public StoreItem(int id, String name, String type, boolean isLiked, boolean isPremium, boolean isPurchased, int likes, int shares, String path, Uri lowResUri, Uri imagePreview, Uri imagePreviewLarge, Uri imagePreviewStickers, Uri imageStickersTab, String description, long timestamp, int cost, int fullCost, StoreType storeType, String brandedCost, String packageName, long size, String marketUrl) {
        // Every type except PERSONALIZE needs both preview URIs. The item name becomes the
        // exception message.
        if (storeType != StoreType.PERSONALIZE && (lowResUri == null || imagePreview == null)) {
            throw new IllegalArgumentException(name);
        }

        // imagePreviewLarge is accepted but never stored, so it is absent after parcel and JSON
        // round trips.
        this.id = id;
        this.name = name;
        this.type = type;
        this.isLiked = isLiked;
        this.isPremium = isPremium;
        this.isPurchased = isPurchased;
        this.likes = likes;
        this.shares = shares;
        this.path = path;
        this.lowResPreviewUri = lowResUri;
        this.imagePreviewUri = imagePreview;
        this.imagePreviewStickersUri = imagePreviewStickers;
        this.imageStickersTabUri = imageStickersTab;
        this.description = description;
        this.timestamp = timestamp;
        this.cost = cost;
        this.fullCost = fullCost;
        this.storeType = storeType;
        this.brandedCost = brandedCost;
        this.packageName = packageName;
        this.size = size;
        this.marketUrl = marketUrl;
    }

    /**
     * Public constructor
     *
     * @param in parcel in which we will extract our necessary values
     */
    public StoreItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
        // means changing both methods together.
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readString();
        this.isLiked = in.readByte() != 0;
        this.isPremium = in.readByte() != 0;
        this.isPurchased = in.readByte() != 0;
        this.likes = in.readInt();
        this.shares = in.readInt();
        this.path = in.readString();
        this.lowResPreviewUri = in.readParcelable(Uri.class.getClassLoader());
        this.imagePreviewUri = in.readParcelable(Uri.class.getClassLoader());
        this.imagePreviewStickersUri = in.readParcelable(Uri.class.getClassLoader());
        this.imageStickersTabUri = in.readParcelable(Uri.class.getClassLoader());
        this.description = in.readString();
        this.timestamp = in.readLong();
        this.cost = in.readInt();
        this.fullCost = in.readInt();
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null string.
        this.storeType = StoreType.valueOf(in.readString());
        this.brandedCost = in.readString();
        this.packageName = in.readString();
        this.size = in.readLong();
        this.marketUrl = in.readString();

        // Same preview rule as the main constructor, checked only after every field has been read.
        if (storeType != StoreType.PERSONALIZE && (lowResPreviewUri == null || imagePreviewUri == null)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param in the json to get values from
     * @return returns a store item from the json passed
     */
    public static StoreItem fromJson(JSONObject in) {
        // Missing keys fall back to defaults: 0, false, empty strings, and THEME for storeType.
        // Only marketUrl defaults to null.
        int id = in.optInt("id", 0);
        String name = in.optString("name", "");
        String type = in.optString("type", "");
        // The JSON key is isLiked even though the local variable is named isRated.
        boolean isRated = in.optBoolean("isLiked", false);
        boolean isPremium = in.optBoolean("isPremium", false);
        boolean isPurchased = in.optBoolean("isPurchased", false);
        int likes = in.optInt("likes", 0);
        int shares = in.optInt("shares", 0);
        String path = in.optString("path", "");
        // Uri.parse on an empty string still returns a non-null Uri, so a missing preview key does
        // not trip the constructor check.
        Uri lowResImagePreview = Uri.parse(in.optString("lowResImagePreview", ""));
        Uri imagePreview = Uri.parse(in.optString("imagePreview", ""));
        Uri imagePreviewLarge = Uri.parse(in.optString("imagePreviewLarge", ""));
        Uri imagePreviewStickers = Uri.parse(in.optString("imagePreviewStickers", ""));
        Uri imageStickersTabUri = Uri.parse(in.optString("imageStickersTab", ""));
        String description = in.optString("description", "");
        long timestamp = in.optLong("timestamp", 0);
        int cost = in.optInt("cost", 0);
        int fullCost = in.optInt("full_cost", 0);
        // An unrecognised storeType string throws IllegalArgumentException instead of falling back
        // to THEME.
        StoreType storeType = StoreType.valueOf(in.optString("storeType", StoreType.THEME.toString()));
        String brandedCost = in.optString("branded_cost", "");

        String packageName = in.optString("package_name", "");
        long size = in.optLong("size", 0);
        String marketUrl = in.optString("marketUrl", null);

        return new StoreItem(id, name, type, isRated, isPremium, isPurchased, likes, shares, path, lowResImagePreview, imagePreview, imagePreviewLarge, imagePreviewStickers, imageStickersTabUri, description, timestamp, cost, fullCost, storeType, brandedCost, packageName, size, marketUrl);
    }

    /**
     * Flips the like flag and moves likes by one in the same direction. For example, 10 likes
     * becomes 11 on like and returns to 10 on unlike.
     */
    public void toggleLiked() {
        isLiked = !isLiked;

        if (isLiked)
            incrementLikes();
        else
            decrementLikes();
    }

    private void incrementLikes() {
        this.likes++;
    }

    private void decrementLikes() {
        this.likes--;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPremium ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPurchased ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likes);
        dest.writeInt(this.shares);
        dest.writeString(this.path);
        dest.writeParcelable(this.lowResPreviewUri, flags);
        dest.writeParcelable(this.imagePreviewUri, flags);
        dest.writeParcelable(this.imagePreviewStickersUri, flags);
        dest.writeParcelable(this.imageStickersTabUri, flags);
        dest.writeString(this.description);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.cost);
        dest.writeInt(this.fullCost);
        // storeType must be non-null here. Its name is written so that valueOf can restore it.
        dest.writeString(this.storeType.toString());
        dest.writeString(this.brandedCost);
        dest.writeString(this.packageName);
        dest.writeLong(this.size);
        dest.writeString(this.marketUrl);
    }

    /**
     * createFromParcel rebuilds through the Parcel constructor, so its preview check also applies
     * to unparcelled items.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };

    /**
     * @return converts this theme into json and returns it
     */
    public JSONObject toJson() {

        try {
            JSONObject json = new JSONObject();
            // Keys mirror those read in fromJson, so the output can be parsed back.
            // imagePreviewLarge is not written.
            json.put("id", id);
            json.put("name", name);
            json.put("type", type);
            json.put("isLiked", isLiked);
            json.put("isPremium", isPremium);
            json.put("isPurchased", isPurchased);
            json.put("likes", likes);
            json.put("shares", shares);
            json.put("path", path);
            json.put("lowResImagePreview", lowResPreviewUri);
            json.put("imagePreview", imagePreviewUri);
            json.put("imagePreviewStickers", imagePreviewStickersUri);
            json.put("imageStickersTab", imageStickersTabUri);
            json.put("description", description);
            json.put("timestamp", timestamp);
            json.put("cost", cost);
            json.put("full_cost", fullCost);
            // storeType must be non-null. A NullPointerException here is not caught by the
            // JSONException handler.
            json.put("storeType", storeType.toString());
            json.put("branded_cost", brandedCost);
            json.put("package_name", packageName);
            json.put("size", size);
            json.put("marketUrl", marketUrl);

            return json;
        } catch (JSONException e) {
            // Callers receive null instead of an exception when any put fails.
            return null;
        }
    }

    /**
     * @param other store item to compare with
     * @return comparison result of the names
     */
    public int compareByName(StoreItem other) {
        // Case-sensitive String ordering. Both names must be non-null.
        return name.compareTo(other.name);
    }
}
