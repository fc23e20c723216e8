/*
 * Serves the emoji pages from fixed space-separated strings, plus a recents list that lasts
 * between runs. There is one instance per process, created with the application context, which
 * reads the saved recents from shared preferences when it is built. addRecent moves an emoji to
 * the front, caps the list, saves it asynchronously and notifies the registered listeners. Callers
 * of getEmojis(-1) see the changes directly, because they hold the same list.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The palette's emoji, one list per category page (people, nature, objects, places, symbols,
 * emoticons), and the recently typed ones (category -1), kept in preferences.
 */
public class EmojiManager {
    private static final String PREFS = "emoji_recents";
    private static final String KEY_RECENTS = "recents";
    private static final int MAX_RECENTS = 32;
    private static final String[] CATEGORIES = {
            "😀 😃 😄 😁 😆 😅 😂 🤣 😊 😇 🙂 🙃 😉 😌 😍 😘 😗 😙 😚 😋 😛 😜 😝 🤑 🤗 🤔 😐 😑 😶 😏 "
                    + "😒 🙄 😬 😔 😪 😴 😷 🤒 😎 😕 😟 😮 😲 😳 😢 😭 😱 😡 😠 👍 👎 👏 🙏 👋 💪",
            "🐶 🐱 🐭 🐹 🐰 🦊 🐻 🐼 🐨 🐯 🦁 🐮 🐷 🐸 🐵 🐔 🐧 🐦 🦋 🐝 🐢 🐍 🐙 🐟 🐬 🐳 🌵 🌲 🌳 🌴 "
                    + "🌱 🍀 🍁 🌷 🌹 🌻 🌸 🌞 🌙 ⭐ 🔥 🌈 ⛄ 💧",
            "🍎 🍌 🍇 🍓 🍒 🍑 🍍 🍕 🍔 🍟 🌭 🍦 🍩 🍪 🎂 🍫 🍬 ☕ 🍺 🍷 ⚽ 🏀 🎾 🎮 🎲 🎸 🎧 📱 💻 📷 "
                    + "💡 📚 ✏️ 🔑 🎁 🎈 🎉 💰 ⏰ 🔔",
            "🚗 🚕 🚌 🚓 🚑 🚒 🚲 🏍️ ✈️ 🚀 🚢 ⛵ 🚂 🏠 🏢 🏥 🏫 🏰 ⛪ 🗽 🗼 🌋 🏖️ 🎡 🌃",
            "❤️ 🧡 💛 💚 💙 💜 🖤 💔 💕 💯 ✅ ❌ ❓ ❗ ⚠️ ♻️ ➕ ➖ ✔️ 🔴 🔵 ⬆️ ⬇️ ⬅️ ➡️ 🆗 🆕 🎵 💤 ♠️",
            ":-) ;-) :-( :-P :-D :-O :-* :'( :-/ :-| <3 B-) O:-) >:( ^_^ ¯\\_(ツ)_/¯"
    };

    private static EmojiManager instance;

    private final SharedPreferences prefs;
    private final List<String> recents = new ArrayList<>();
    /**
     * Listeners are held by weak keys, so a listener that nothing else references can be dropped
     * without removal. Callers must keep their own reference.
     */
    private final Set<DataListener> listeners = Collections.newSetFromMap(new WeakHashMap<DataListener, Boolean>());

    private EmojiManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_RECENTS, "");
        if (!saved.isEmpty()) {
            // Splitting on newlines reverses the join in addRecent.
            recents.addAll(Arrays.asList(saved.split("\n")));
        }
    }

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and the application context keeps the
            // singleton from holding a shorter-lived context.
            instance = new EmojiManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    /** Category -1 gives the recents list itself, which addRecent changes in place. */
    public List<String> getEmojis(int category) {
        if (category == -1) {
            return recents;
        }
        // Pages are split on single spaces, so entries with several code points stay whole. An
        // index at or past the number of pages returns null.
        return category < CATEGORIES.length ? Arrays.asList(CATEGORIES[category].split(" ")) : null;
    }

    public int getPageCount() {
        return CATEGORIES.length;
    }

    public void addRecent(String emoji) {
        // Removing first keeps each emoji in the list once: adding "😀" again moves it from its old
        // slot to index 0.
        recents.remove(emoji);
        recents.add(0, emoji);
        if (recents.size() > MAX_RECENTS) {
            // At most one item can be over the cap after one insert, so dropping index 32 brings
            // the list back to 32.
            recents.remove(MAX_RECENTS);
        }
        prefs.edit().putString(KEY_RECENTS, TextUtils.join("\n", recents)).apply();
        // A copy is iterated, so a listener that registers during the callback does not disturb
        // the loop.
        for (DataListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }

    public interface DataListener {
        void onDataChanged();
    }
}
