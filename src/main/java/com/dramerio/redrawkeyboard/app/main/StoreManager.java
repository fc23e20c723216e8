/*
 * Singleton that downloads one online store response covering themes, stickers and personalize
 * items, caches it for a day, and turns each category into lists of StoreCategory sections on
 * demand. The load methods all go through fetchStoreResponse. It either answers at once from the
 * cache, queues the caller behind a request already in flight, or starts a Retrofit request and
 * queues the caller. When the request finishes, each non-null queued callback gets onFreshResponse
 * or onError and the queue is cleared. The load methods then parse their own category with
 * parseSections and keep the result in a field that the find and ByName methods read. init must
 * run once before getInstance, and a fresh response discards all parsed lists so they are rebuilt
 * from the new data.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreCategory;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.net.Api;
import com.dramerio.redrawkeyboard.net.NetService;
import com.dramerio.redrawkeyboard.net.responses.OnlineItemResponse;
import com.dramerio.redrawkeyboard.net.responses.OnlineStoreResponse;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton that downloads and caches the online store.
 */
public class StoreManager {
    public static final String TAG = "c";
    private static StoreManager instance;
    /**
     * Time the cached response arrived; starting at 0 makes the first fetch see an expired cache.
     */
    private long cacheTimeMillis = 0;
    /**
     * Parsed lists for each category; null until a load method parses them, and reset to null
     * whenever a fresh response arrives.
     */
    private List<StoreCategory> themes;
    private List<StoreCategory> stickers;
    private List<StoreCategory> personalizeItems;
    /**
     * Raw server response shared by all three categories.
     */
    private OnlineStoreResponse cachedResponse;
    private Context appContext;
    /**
     * Non-null while a download is running; requests that arrive meanwhile are queued instead of
     * starting a second call.
     */
    private Call<OnlineStoreResponse> pendingCall;

    /**
     * Callers waiting on pendingCall; notified and cleared in both Retrofit callbacks.
     */
    private final List<OnlineStoreCallback> pendingCallbacks = new ArrayList<>();

    private StoreManager(Context appContext) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.appContext = appContext.getApplicationContext();

        // Construction already attempts a user refresh, which reaches GoogleApiHelper only when
        // the network is connected.
        refreshIfSignedIn();
    }

    public static void init(Context appContext) {
        // A second init throws, so the single instance is never replaced.
        if (instance != null) {
            throw new IllegalStateException();
        }

        instance = new StoreManager(appContext);
    }

    public static StoreManager getInstance() {
        // Calling before init throws rather than returning null.
        if (instance == null) {
            throw new IllegalStateException();
        }

        return instance;
    }

    public void refreshIfSignedIn() {
        // Try to refresh the current user
        if (AppUtils.isNetworkConnected(appContext) && GoogleApiHelper.getInstance().isSignedIn()) {
            // Runs only when both a network connection and a signed-in Google account are present;
            // otherwise nothing happens.
            RewardSyncManager.getInstance().refreshUser();
        }
    }

    /**
     * Searches the theme sections in order and returns the first item with this id. Returns null
     * if themes have not been parsed yet, including right after a fresh response cleared them, or
     * if no item matches.
     */
    public StoreItem findThemeById(int id) {
        if (themes == null) {
            return null;
        }

        for (StoreCategory category : themes) {
            for (StoreItem theme : category.items) {
                if (theme.id == id) {
                    return theme;
                }
            }
        }

        return null;
    }

    /**
     * Same search over the sticker sections.
     */
    public StoreItem findStickerById(int id) {
        if (stickers == null) {
            return null;
        }

        for (StoreCategory category : stickers) {
            for (StoreItem sticker : category.items) {
                if (sticker.id == id) {
                    return sticker;
                }
            }
        }

        return null;
    }

    public StoreCategory getDefaultTheme() {
        // Returns the first theme section, not a single item, or null before themes are parsed.
        return themes != null ? themes.get(0) : null;
    }

    /**
     * Cached responses reuse an already parsed list, while fresh responses always reparse because
     * the response handler cleared the field. The callback receives the field's own list, which is
     * the same object the find methods search.
     */
    public void loadThemes(final int num, final StoreListCallback callback) {
        fetchStoreResponse(num, new OnlineStoreCallback() {
            @Override
            public void onCachedResponse(OnlineStoreResponse response) {
                if (themes == null) {
                    themes = parseSections(response.themes, StoreType.THEME);
                }

                callback.onLoaded(themes);
            }

            @Override
            public void onFreshResponse(OnlineStoreResponse freshResponse) {
                themes = parseSections(freshResponse.themes, StoreType.THEME);
                callback.onLoaded(themes);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public void loadStickers(int num, final StoreListCallback callback) {
        fetchStoreResponse(num, new OnlineStoreCallback() {
            @Override
            public void onCachedResponse(OnlineStoreResponse response) {
                if (stickers == null) {
                    stickers = parseSections(response.stickers, StoreType.STICKER);
                }

                // A missing or empty sticker category is reported as an error. The field is reset
                // to null so a later call parses again instead of reusing the empty list.
                if (stickers == null || stickers.size() == 0) {
                    stickers = null;
                    callback.onError();
                } else {
                    callback.onLoaded(stickers);
                }
            }

            @Override
            public void onFreshResponse(OnlineStoreResponse freshResponse) {
                stickers = parseSections(freshResponse.stickers, StoreType.STICKER);

                if (stickers == null || stickers.size() == 0) {
                    stickers = null;
                    callback.onError();
                } else {
                    callback.onLoaded(stickers);
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Same pattern as loadThemes, applied to the personalize category; reached only through
     * loadPersonalizeByName.
     */
    private void loadPersonalizeItems(int num, final StoreListCallback callback) {
        fetchStoreResponse(num, new OnlineStoreCallback() {
            @Override
            public void onCachedResponse(OnlineStoreResponse response) {
                if (personalizeItems == null) {
                    personalizeItems = parseSections(response.personalize, StoreType.PERSONALIZE);
                }

                callback.onLoaded(personalizeItems);
            }

            @Override
            public void onFreshResponse(OnlineStoreResponse freshResponse) {
                personalizeItems = parseSections(freshResponse.personalize, StoreType.PERSONALIZE);
                callback.onLoaded(personalizeItems);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }


    private void fetchStoreResponse(int number, OnlineStoreCallback callback) {
        // The cache lasts one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms). A response cached at
        // time T is served until T plus one day; after that a new download starts, even though the
        // old response is still held.
        boolean cacheExpired = System.currentTimeMillis() - cacheTimeMillis > DateUtils.DAY_IN_MILLIS;

        if (cachedResponse != null && !cacheExpired) {
            Log.d(TAG, "Returning cached OnlineStoreResponse");
            // Cached answers call back synchronously, before fetchStoreResponse returns.
            if (callback != null) {
                callback.onCachedResponse(cachedResponse);
            }
        } else if (pendingCall != null) {
            Log.d(TAG, "Enqueueing OnlineStoreCallback");
            // Queued callbacks receive onFreshResponse, not onCachedResponse, when the running
            // call completes.
            pendingCallbacks.add(callback);
        } else {
            // Request images sized for the display.
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();
            Point windowSize = new Point();
            display.getSize(windowSize);
            // Example: a 1080 by 1920 display sends "1080x1920".
            String imagesResolution = windowSize.x + "x" + windowSize.y;

            Api api = NetService.getApi(NetService.ApiType.DIRECT, appContext);
            Log.d(TAG, "Starting OnlineStoreResponse download");

            // Only the redraw product flavor requests the store without the package name.
            if ("timmy".equals("redraw")) {
                if (number == 1) {
                    pendingCall = api.getOnlineStore(0, 1, imagesResolution, number);
                } else {
                    pendingCall = api.getOnlineStore(0, 1, imagesResolution);
                }
            } else {
                // This request identifies the app by its package name along with the image
                // resolution.
                pendingCall = api.getOnlineStore(0, appContext.getPackageName(), imagesResolution);
            }

            pendingCall.enqueue(new Callback<OnlineStoreResponse>() {
                @Override
                public void onResponse(Call<OnlineStoreResponse> call, final Response<OnlineStoreResponse> response) {
                    // Cleared in both callbacks, so the next fetchStoreResponse call is not queued
                    // behind a finished request.
                    pendingCall = null;

                    if (response.isSuccessful()) {
                        Log.d(TAG, "OnlineStoreResponse successfully downloaded");
                        cachedResponse = response.body();

                        // A successful status with an empty body is treated like a failure by the
                        // waiting callers.
                        if (cachedResponse != null) {
                            cacheTimeMillis = System.currentTimeMillis();
                            // Lists parsed from the previous response are dropped, so the next
                            // cached call parses this one.
                            themes = null;
                            stickers = null;
                            personalizeItems = null;
                            for (OnlineStoreCallback callback : pendingCallbacks) {
                                if (callback != null) {
                                    callback.onFreshResponse(cachedResponse);
                                }
                            }
                            pendingCallbacks.clear();
                        } else {
                            Log.d(TAG, "OnlineStoreResponse successfully downloaded but response is null");
                            for (OnlineStoreCallback callback : pendingCallbacks) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                            pendingCallbacks.clear();
                        }
                    } else {
                        Log.d(TAG, "OnlineStoreResponse download failed");
                        // An unsuccessful status also drops the cached response, so the next call
                        // downloads again.
                        cachedResponse = null;
                        for (OnlineStoreCallback callback : pendingCallbacks) {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                        pendingCallbacks.clear();
                    }
                }

                @Override
                public void onFailure(Call<OnlineStoreResponse> call, Throwable t) {
                    // A transport failure leaves cachedResponse as it was. The call only started
                    // because the cache was missing or expired, so the next fetch downloads again.
                    pendingCall = null;
                    Log.d(TAG, "OnlineStoreResponse download failed");
                    for (OnlineStoreCallback callback : pendingCallbacks) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                    pendingCallbacks.clear();
                }
            });
            // The caller joins the queue after the call is enqueued and is answered when one of
            // the two callbacks above runs.
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Converts the server response from the OnlineStoreResponse into a list
     * of sections and items in each section.
     *
     * @return a list of sections, with all the items in order.
     */
    private List<StoreCategory> parseSections(List<OnlineStoreResponse.Chip> response, StoreType type) {
        // A missing category yields null, which the load methods pass on; loadStickers turns it
        // into onError.
        if (response == null) {
            return null;
        }

        List<StoreCategory> sections = new ArrayList<>(response.size());

        for (OnlineStoreResponse.Chip section : response) {
            String sectionName = section.name;

            StoreCategory sectionModel = new StoreCategory(sectionName);

            // A section with no items is still added, as an empty StoreCategory.
            if (section.items != null) {
                for (OnlineItemResponse item : section.items) {
                    int price = item.price;

                    Uri imageUri;
                    // Items without a preview get a bundled drawable only in the personalize
                    // category and only for the sound and font types; every other case ends with a
                    // null image.
                    if (item.preview == null) {
                        // The item does not have a preview image assigned, this might be a personalize item
                        if (type == StoreType.PERSONALIZE) {
                            // Sound and font items fall back to a bundled drawable.
                            String itemType = item.type;
                            if ("sound".equals(itemType)) {
                                imageUri = Uri.parse("res:///2131230918");
                            } else if ("font".equals(itemType)) {
                                imageUri = Uri.parse("res:///2131230917");
                            } else {
                                imageUri = null;
                            }
                        } else {
                            imageUri = null;
                        }
                    } else {
                        imageUri = Uri.parse(item.preview);
                    }

                    try {
                        int id = item.id;
                        String name = item.name;
                        String itemType = item.type;
                        boolean isLiked = ThemeLikesManager.get().isLiked(item.id);
                        // Every item in a section named premium, in any letter case, is marked
                        // premium.
                        boolean isPremium = sectionName.equalsIgnoreCase("premium");
                        boolean isPurchased = DailyRewardManager.getInstance().isPurchased(item.id);
                        int likes = item.likes;
                        int shares = item.shares;
                        String thumbnailUrl = item.resource;
                        // The low-quality and large previews fall back to the main image when
                        // absent, while the pack preview and the GIF stay null.
                        Uri itemLowQualityImageUri = item.low_quality_preview == null ?
                                imageUri : Uri.parse(item.low_quality_preview);
                        Uri itemLargePreviewUri = item.large_preview == null ?
                                imageUri : Uri.parse(item.large_preview);
                        Uri itemPackPreviewUri = item.pack_preview == null ?
                                null : Uri.parse(item.pack_preview);
                        Uri itemGifUri = item.gif == null ?
                                null : Uri.parse(item.gif);
                        String description = item.description;
                        long createdAt = item.timestamp;
                        // The item price fills the version argument, and compatLevel is set to 0.
                        int version = price;
                        int compatLevel = 0;
                        StoreType itemContentType = type;
                        String splashActionName = null;
                        String packageName = item.package_name;
                        long packageSize = item.size;
                        String tracking = item.tracking;
                        StoreItem m = new StoreItem(id, name, itemType, isLiked,
                                isPremium, isPurchased, likes, shares, thumbnailUrl,
                                itemLowQualityImageUri, imageUri, itemLargePreviewUri, itemPackPreviewUri, itemGifUri,
                                description, createdAt, version, compatLevel,
                                itemContentType, splashActionName, packageName, packageSize, tracking);
                        sectionModel.addItem(m);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Cannot create StoreItemInfo", e);
                    }
                }
            }

            sections.add(sectionModel);
        }

        return sections;
    }

    /**
     * Picks one theme section by keyword: "premium" matches a section named premium in any case,
     * and "trending" matches the first section that is not premium. Example: with sections
     * Trending and Premium and the name "premium", the first section is skipped and the second is
     * delivered. The keyword itself is matched case-sensitively, and no callback runs on a miss or
     * on an error.
     */
    public void loadThemeByName(int number, final String name, final ItemSelectedCallback callback) {
        loadThemes(number, new StoreListCallback() {
            @Override
            public void onLoaded(List<StoreCategory> result) {
                if (result == null) {
                    return;
                }

                Log.d(TAG, "Themes downloaded successfully");

                for (StoreCategory section : result) {
                    if (section.name.equalsIgnoreCase("premium")) {
                        if (name != null && name.equals("premium")) {

                            callback.onItemsLoaded(section.items);
                            break;
                        }
                    } else {
                        if (name != null && name.equals("trending")) {
                            callback.onItemsLoaded(section.items);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                Log.d(TAG, "Themes download failed");
            }
        });
    }

    public void loadStickerByName(int number, final String name, final ItemSelectedCallback callback) {
        loadStickers(number, new StoreListCallback() {
            @Override
            public void onLoaded(List<StoreCategory> result) {
                if (result == null) {
                    return;
                }

                Log.d(TAG, "Stickers downloaded successfully");
                // loadStickers only calls onLoaded with a non-empty list, so index 0 exists. Only
                // the first sticker section is returned, and name plays no part.
                callback.onItemsLoaded(result.get(0).items);
            }

            @Override
            public void onError() {
                Log.d(TAG, "Stickers download failed");
            }
        });

    }

    public void loadPersonalizeByName(int number, final String name, final ItemSelectedCallback callback) {
        loadPersonalizeItems(number, new StoreListCallback() {
            @Override
            public void onLoaded(List<StoreCategory> result) {
                if (result == null) {
                    return;
                }

                Log.d(TAG, "Personalize downloaded successfully");

                // personalizeItems is the same list passed in as result; the first section whose
                // name matches, ignoring case, is delivered.
                for (StoreCategory section : personalizeItems) {
                    if (section.name.equalsIgnoreCase(name)) {
                        callback.onItemsLoaded(section.items);
                        break;
                    }
                }
            }

            @Override
            public void onError() {
                Log.d(TAG, "Personalize download failed");
            }
        });
    }

    public interface StoreListCallback {
        void onLoaded(List<StoreCategory> result);

        void onError();
    }

    public interface ItemSelectedCallback {
        void onItemsLoaded(List<StoreItem> themeCategory);
    }

    /**
     * Internal callback from fetchStoreResponse: onCachedResponse for an answer from the cache,
     * onFreshResponse for a completed download, and onError for a failed or empty one.
     */
    private interface OnlineStoreCallback {
        void onCachedResponse(OnlineStoreResponse response);

        void onFreshResponse(OnlineStoreResponse freshResponse);

        void onError();
    }
}
