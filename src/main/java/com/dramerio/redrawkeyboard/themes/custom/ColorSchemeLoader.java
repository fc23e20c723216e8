/*
 * Builds and caches the option lists for the custom theme editor: eighteen fixed SelectionState
 * combinations, and three colour lists parsed from the asset custom_theme_color_schemes.json. Each
 * getter fills its static field on the first call and returns that same list afterwards. If the
 * asset cannot be read, the getter returns null and caches nothing, so a later call tries again.
 * The root "white" and "black" strings are parsed into two colours, and each entry's font fields
 * choose between them. loadKeyColorList and loadKeyColorSchemes read the same "keys" array into
 * two different types.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Color;

import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSet;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.KeyLayout;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes.SelectionState;
import com.dramerio.redrawkeyboard.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ColorSchemeLoader {
    /**
     * Static caches stay null until their getter first builds them. The lists are handed out
     * directly, so any change a caller makes is seen by every later caller.
     */
    private static List<SelectionState> keyboardStyles;
    private static List<KeyItem> backgroundSchemes;
    private static List<ColorSet> keyColorSchemes;
    private static List<KeyLayout> keyColorList;

    static List<SelectionState> getKeyboardStyles() {
        if (keyboardStyles != null) {
            return keyboardStyles;
        }
        // Three groups of six, one for each value 0, 1 and 2 of the third argument, and each group
        // repeats the same pattern of the other three arguments. The position is group * 6 +
        // offset; for example, index 8 is group 1, offset 2, which is (true, false, 1, true).
        keyboardStyles = new ArrayList<>();
        keyboardStyles.add(new SelectionState(true, true, 0, false));
        keyboardStyles.add(new SelectionState(false, true, 0, false));
        keyboardStyles.add(new SelectionState(true, false, 0, true));
        keyboardStyles.add(new SelectionState(false, false, 0, true));
        keyboardStyles.add(new SelectionState(true, true, 0, true));
        keyboardStyles.add(new SelectionState(false, true, 0, true));

        keyboardStyles.add(new SelectionState(true, true, 1, false));
        keyboardStyles.add(new SelectionState(false, true, 1, false));
        keyboardStyles.add(new SelectionState(true, false, 1, true));
        keyboardStyles.add(new SelectionState(false, false, 1, true));
        keyboardStyles.add(new SelectionState(true, true, 1, true));
        keyboardStyles.add(new SelectionState(false, true, 1, true));

        keyboardStyles.add(new SelectionState(true, true, 2, false));
        keyboardStyles.add(new SelectionState(false, true, 2, false));
        keyboardStyles.add(new SelectionState(true, false, 2, true));
        keyboardStyles.add(new SelectionState(false, false, 2, true));
        keyboardStyles.add(new SelectionState(true, true, 2, true));
        keyboardStyles.add(new SelectionState(false, true, 2, true));
        return keyboardStyles;
    }

    static List<KeyItem> loadBackgroundSchemes(Context context) {
        if (backgroundSchemes != null) {
            return backgroundSchemes;
        }

        // A null result returns before the field is assigned, so a failed read is not cached.
        String jsonString = ResourceUtils.readText(context, new ResourceUtils.AssetSource(), "custom_theme_color_schemes.json");
        if (jsonString == null) {
            return null;
        }
        // The field is assigned before parsing, so on a JSON error the entries added so far stay
        // cached. Every later call then returns that partial list. The 18 is only an initial
        // capacity.
        backgroundSchemes = new ArrayList<>(18);
        try {

            JSONObject jsonRoot = new JSONObject(jsonString);

            // Both root colours are parsed once and shared by every entry. They are the only two
            // values a font colour can take.
            int accentColor = Color.parseColor(jsonRoot.getString("white"));
            int darkColor = Color.parseColor(jsonRoot.getString("black"));

            JSONArray keyTypes = jsonRoot.getJSONArray("backgrounds");
            for (int i = 0; i < keyTypes.length(); i++) {
                JSONObject json = keyTypes.getJSONObject(i);
                // "light" and "lightFont" are optional and fall back to the dark values. For
                // example, an entry with dark "#222222" and no light gets #222222 for both
                // backgrounds. The fallback argument is evaluated first, so "dark" and "darkFont"
                // must exist even when the light keys are present, or a JSONException ends the
                // loop.
                String lightBackgroundColor = json.optString("light", json.getString("dark"));
                String lightTextColor = json.optString("lightFont", json.getString("darkFont"));
                // Only the exact string "white" selects the accent colour. Any other value,
                // including a differently cased "White", selects the dark colour.
                KeyItem colorScheme = new KeyItem(json.getString("name"),
                        Color.parseColor(json.getString("base")),
                        Color.parseColor(lightBackgroundColor),
                        Color.parseColor(json.getString("dark")),
                        "white".equals(json.getString("baseFont")) ? accentColor : darkColor,
                        "white".equals(lightTextColor) ? accentColor : darkColor,
                        "white".equals(json.getString("darkFont")) ? accentColor : darkColor);
                backgroundSchemes.add(colorScheme);
            }

        } catch (JSONException e) {
            // The exception is only printed, and the method still returns the list as built up to
            // the failing entry.
            e.printStackTrace();
        }

        return backgroundSchemes;
    }

    /**
     * Reads the "keys" array, in which all six fields are required, into KeyLayout objects. It has
     * its own cache, so the asset is read and parsed again even when loadKeyColorSchemes has
     * already run.
     */
    static List<KeyLayout> loadKeyColorList(Context context) {
        if (keyColorList != null) {
            return keyColorList;
        }
        String jsonString = ResourceUtils.readText(context, new ResourceUtils.AssetSource(), "custom_theme_color_schemes.json");
        if (jsonString == null) {
            return null;
        }
        keyColorList = new ArrayList<>(18);
        try {

            JSONObject jsonRoot = new JSONObject(jsonString);

            int accentColor = Color.parseColor(jsonRoot.getString("white"));
            int darkColor = Color.parseColor(jsonRoot.getString("black"));

            JSONArray keys = jsonRoot.getJSONArray("keys");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject json = keys.getJSONObject(i);
                keyColorList.add(
                        new KeyLayout(Color.parseColor(json.getString("base")), Color.parseColor(json.getString("light")), Color.parseColor(json.getString("dark")),
                                "white".equals(json.getString("baseFont")) ? accentColor : darkColor,
                                "white".equals(json.getString("lightFont")) ? accentColor : darkColor,
                                "white".equals(json.getString("darkFont")) ? accentColor : darkColor));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyColorList;
    }

    /**
     * Same parsing as loadKeyColorList over the same "keys" array, but it builds ColorSet objects
     * into a separate cache.
     */
    static List<ColorSet> loadKeyColorSchemes(Context context) {
        if (keyColorSchemes != null) {
            return keyColorSchemes;
        }
        String jsonString = ResourceUtils.readText(context, new ResourceUtils.AssetSource(), "custom_theme_color_schemes.json");
        if (jsonString == null) {
            return null;
        }
        keyColorSchemes = new ArrayList<>(18);
        try {

            JSONObject jsonRoot = new JSONObject(jsonString);

            int accentColor = Color.parseColor(jsonRoot.getString("white"));
            int darkColor = Color.parseColor(jsonRoot.getString("black"));

            JSONArray keys = jsonRoot.getJSONArray("keys");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject json = keys.getJSONObject(i);
                keyColorSchemes.add(
                        new ColorSet(Color.parseColor(json.getString("base")), Color.parseColor(json.getString("light")), Color.parseColor(json.getString("dark")),
                                "white".equals(json.getString("baseFont")) ? accentColor : darkColor,
                                "white".equals(json.getString("lightFont")) ? accentColor : darkColor,
                                "white".equals(json.getString("darkFont")) ? accentColor : darkColor));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyColorSchemes;
    }
}
