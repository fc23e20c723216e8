/*
 * Singleton that keeps the user's liked store themes. Likes are stored locally as AppSettings
 * favorites and reported to the server through the Api. setLiked updates the favorites at once,
 * enqueues the like or unlike request and tells the per-item callbacks straight away. When a
 * response arrives, even one with an error status, reload rereads the favorites into the cached
 * list and passes that list to the theme-list listeners. init must run once before get.
 */
package com.dramerio.redrawkeyboard.likes;

import android.content.Context;
import android.provider.Settings;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.net.Api;
import com.dramerio.redrawkeyboard.net.NetService;

import io.a.a.a.a.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manages liked themes.
 */
public class ThemeLikesManager {
    public static final String TAG = "com.dramerio.redrawkeyboard.c.a";

    private static ThemeLikesManager instance;
    private final Context context;
    private final c<LikedThemesListener> themeListeners = new io.a.a.a.a.a_2<>();
    /**
     * List of liked themes.
     * Note: cache only.
     */
    private List<StoreItem> likedThemes;
    /**
     * Held as weak references so registered callbacks do not keep their owners alive.
     */
    private List<WeakReference<ThemeLikeCallback>> likeListeners;

    private ThemeLikesManager(Context context) {
        this.context = context.getApplicationContext();
        likeListeners = new ArrayList<WeakReference<ThemeLikeCallback>>();
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new ThemeLikesManager(context);
    }

    /**
     * Replaces the cache with a fresh copy of the favorites, then hands that same list to every
     * theme listener.
     */
    public void reload() {
        likedThemes = loadLikedThemes();
        notifyThemeListeners();
    }

    private void notifyThemeListeners() {
        for(LikedThemesListener l : themeListeners) {
            l.onLikedThemesChanged(likedThemes);
        }
    }

    public void addThemeListener(LikedThemesListener l) {
        themeListeners.a(l);
    }

    /**
     * Matches by identity, not equals, and removes every matching entry. If a removal throws
     * IllegalStateException, the stack trace is printed and the loop goes on.
     */
    public void removeThemeListener(LikedThemesListener l) {
        for(Iterator<LikedThemesListener> iterator = themeListeners.iterator();iterator.hasNext();) {
            if(l == iterator.next()) {
                try {
                    iterator.remove();
                } catch(IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ThemeLikesManager get() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Builds a new list on each call, copied from the favorites set in that set's iteration order,
     * so callers can change it freely. A null set gives an empty list.
     */
    public List<StoreItem> loadLikedThemes() {
        Set<StoreItem> items = AppSettings.getInstance().getFavorites();
        if(items == null) {
            return new ArrayList<StoreItem>();
        }
        return new ArrayList<StoreItem>(items);
    }

    /**
     * item.isLiked must already hold the new state. This method does not toggle it; it only
     * carries that state into the favorites, to the server and to the callbacks.
     */
    public void setLiked(final StoreItem item) {
        Api api = NetService.getApi(NetService.ApiType.API, context);
        // The device's ANDROID_ID is sent with the theme id on both the like and the unlike
        // request.
        String android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if(item.isLiked) {
            AppSettings.getInstance().addFavorite(item);
            api.likeTheme(item.id, android_id).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    reload();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
            // Callbacks are told right after the request is enqueued, before any reply. On failure
            // the empty onFailure leaves the local favorite change in place and does not call
            // reload.
            notifyLikeListeners(item, true);
        } else {
            AppSettings.getInstance().removeFavorite(item);
            api.unlikeTheme(item.id, android_id).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    reload();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
            notifyLikeListeners(item, false);
        }
    }

    /**
     * Matches on the theme id alone and scans the favorites set linearly.
     */
    public boolean isLiked(int id) {
        Set<StoreItem> themes = AppSettings.getInstance().getFavorites();
        for(StoreItem item : themes) {
            if(id == item.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries and references whose target has been collected are skipped, not removed, so
     * they stay in the list.
     */
    private void notifyLikeListeners(StoreItem item, boolean liked) {
        if(likeListeners == null) {
            return;
        }
        for(WeakReference<ThemeLikeCallback> l : likeListeners) {
            if(l == null || l.get() == null) {
                continue;
            }
            if(liked) {
                l.get().onLiked(item);
            } else {
                l.get().onUnliked(item);
            }
        }
    }

    public interface LikedThemesListener {
        void onLikedThemesChanged(List<StoreItem> items);
    }

    public interface ThemeLikeCallback {
        void onLiked(StoreItem item);
        void onUnliked(StoreItem item);
    }
}
