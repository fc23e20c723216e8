/*
 * Loads keyboard themes from two places: folders under the app's "themes" assets (kind 0) and
 * directories under files/themes/ (kind 1). getThemes reads each folder's description.json into a
 * RedrawTheme. createResources later reads that theme's resources.json into a
 * KeyboardThemeResources. Each ThemeSource resolves relative paths for its folder, and
 * AssetThemeSource does so through the AssetManager. Many parse helpers fall back to built-in
 * defaults or to values parsed earlier, so readResources must fill fields in a fixed order.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.DrawableTinter;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.ColorStates;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.KeyDrawables;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.PanelDrawables;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.SizedDrawable;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.ThemeDrawables;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.TintedDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RedrawThemeLoader extends ThemeLoader {

  public RedrawThemeLoader(Context context) {
    super(context);
  }

  /**
   * Asset themes come first, then installed ones. A broken asset theme throws ThemeLoadException
   * and no list is returned, while a broken installed theme is only left out.
   */
  @Override
  public List<ThemeDescription> getThemes() {
    List<ThemeDescription> list = new ArrayList<ThemeDescription>();
    loadAssetThemes(list);
    scanInstalledThemes(list);

    return list;
  }

  /**
   * The two kinds fail differently. An asset theme's error is rethrown wrapped, while an installed
   * theme's error is printed and null is returned. Null is also returned when resources.json
   * yields no object.
   */
  @Override
  public KeyboardThemeResources createResources(ThemeDescription desc) {
    RedrawTheme theme = asRedrawTheme(desc);
    if (theme.kind == 0) {
      try {
        return readResources(new AssetThemeSource(context, theme.path));
      } catch (Exception e) {
        throw new ThemeLoadException(e);
      }
    } else if (theme.kind == 1) {
      try {
        return readResources(new FileThemeSource(theme.path));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      throw new RuntimeException();
    }

    return null;
  }

  @Override
  public void removeTheme(ThemeDescription description) {
    RedrawTheme theme = asRedrawTheme(description);
    // Only kind 1 themes (files-dir directories) are deleted, followed by a ThemeManager refresh.
    // Asset themes are left untouched.
    if (theme.isLocked()) {
      ResourceUtils.deleteRecursively(new File(theme.path));

      ThemeManager.getInstance().refresh();
    }
  }

  private void scanInstalledThemes(List<ThemeDescription> list) {
    String root = context.getFilesDir().toString() + "/themes/";

    // scan for themes information
    File[] directories = (new File(root)).listFiles();
    // listFiles gives null when files/themes/ does not exist yet, for example before any APK theme
    // has been installed.
    if (directories == null) {
      return;
    }

    for (File directory : directories) {
      // Plain files are skipped. Any exception while reading a directory's description drops only
      // that directory.
      if (directory.isDirectory()) {
        FileThemeSource source = new FileThemeSource(directory.getPath());
        try {
          RedrawTheme theme = readDescription(source, 1);
          if (theme != null) {
            list.add(theme);
          }
        } catch (Exception ex) {
      // pass
        }
      }
    }
  }

  private void loadAssetThemes(List<ThemeDescription> list) {
    final AssetManager assets = context.getAssets();
    String[] files;

    try {
      files = assets.list("themes");
    } catch (Exception e) {
      throw new ThemeLoadException(e);
    }

    // An asset "themes" folder that is missing or empty is treated as a load failure.
    if (files == null || files.length == 0) {
      throw new ThemeLoadException();
    }

    for (String file : files) {
      // Builds the asset path relative to the assets root, e.g. "themes" and "dark" give
      // "themes/dark".
      String path = (new File("themes", file)).getPath();
      ThemeSource source = new AssetThemeSource(context, path);
      try {
        RedrawTheme theme = readDescription(source, 0);
        if (theme != null) {
          list.add(theme);
        }
      } catch (Exception ex) {
        throw new ThemeLoadException(ex);
      }
    }
  }

  /**
   * preview, name and id are required. A missing key makes getString or getInt throw
   * JSONException, which each caller handles in its own way.
   */
  private RedrawTheme readDescription(ThemeSource source, int kind) throws JSONException {
    JSONObject json = loadJsonObject(source, "description.json");
    if (json == null) {
      return null;
    }
    Uri preview = findResourceUri(source, json.getString("preview"));
    String name = json.getString("name");
    int id = json.getInt("id");
    String path = source.getPath();

    return new RedrawTheme(preview, name, id, kind, path);
  }

  /**
   * Accepts only RedrawTheme instances and throws IllegalArgumentException for anything else.
   */
  private RedrawTheme asRedrawTheme(ThemeDescription desc) {
    if (desc instanceof RedrawTheme) {
      return (RedrawTheme) desc;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Order matters. parseMoreKeys reads themeDrawables and colorStates, and the emoji parser reads
   * colorStates.normalKeyColor, so those must be filled first.
   */
  private KeyboardThemeResources readResources(ThemeSource source) throws Exception {
    JSONObject json = loadJsonObject(source, "resources.json");
    if (json == null) {
      return null;
    }
    // key_background, key_label_color, key_preview, symbol_shift, more_keys and topbar must be
    // objects, and swipe_trail_color must be a string. A missing one throws here before any helper
    // fallback runs, including parseTopbar's.
    KeyboardThemeResources res = new KeyboardThemeResources();

    res.colorPalette = parsePalette(json, "color_palette");

    res.background = parseKeyboardBackground(source, json);

    res.themeDrawables = parseKeyBackground(source, json.getJSONObject("key_background"));
    res.colorStates = parseKeyLabelColor(json.getJSONObject("key_label_color"));
    res.tinted = parseKeyPreview(source, json.getJSONObject("key_preview"));
    res.panel = parseSymbolShift(source, json.getJSONObject("symbol_shift"));
    // Each entry may be a plain image path or an object with default and optional pressed paths
    // (see parseDrawableState).
    res.shadow = parseDrawableState(source, json, "symbol_delete");
    res.divider = parseDrawableState(source, json, "symbol_space");
    res.stateDrawables = parseMoreKeys(res, source, json.getJSONObject("more_keys"));

    res.sized = parseTopbar(source, json.getJSONObject("topbar"));
    // Color.parseColor throws IllegalArgumentException for text it cannot parse, and that aborts
    // the whole read.
    res.swipeTrailColor = Color.parseColor(json.getString("swipe_trail_color"));
    // The emoji icon tint defaults to the unpressed label color of normal keys.
    res.keyBackground = parseSymbolEmojiDrawable(source, json, "symbol_emoji", res.colorStates.normalKeyColor.getDefaultColor());
    res.keyDrawables = parseActionKeys(source, json, "symbol_action");

    return res;
  }

  private KeyboardThemeResources.ColorPalette parsePalette(JSONObject json, String name) throws JSONException {
    KeyboardThemeResources.ColorPalette result = new KeyboardThemeResources.ColorPalette();
    if (!json.has(name)) {
      return result;
    }
    return result;
  }

  /**
   * A single image path is shared by all six action keys. Each key gets its own copy from the
   * ConstantState, so bounds and state set on one key do not affect the others. If that attempt
   * throws, the entry is reread as an object with done, go, enter, next, search and send entries,
   * each parsed by parseDrawableState.
   */
  private KeyDrawables parseActionKeys(ThemeSource source, JSONObject json, String path) throws JSONException {
    KeyDrawables result = new KeyDrawables();
    try {
      String pathToDrawable = json.getString(path);
      Drawable drawable = loadDrawableForDensities(source, pathToDrawable);

      result.doneIcon = drawable.getConstantState().newDrawable();
      result.goIcon = drawable.getConstantState().newDrawable();
      result.enterIcon = drawable.getConstantState().newDrawable();
      result.nextIcon = drawable.getConstantState().newDrawable();
      result.searchIcon = drawable.getConstantState().newDrawable();
      result.sendIcon = drawable.getConstantState().newDrawable();

    } catch (Exception e) {
      json = json.getJSONObject(path);
      result.doneIcon = parseDrawableState(source, json, "done");
      result.goIcon = parseDrawableState(source, json, "go");
      result.enterIcon = parseDrawableState(source, json, "enter");
      result.nextIcon = parseDrawableState(source, json, "next");
      result.searchIcon = parseDrawableState(source, json, "search");
      result.sendIcon = parseDrawableState(source, json, "send");
    }
    return result;
  }

  private KeyboardThemeResources.StateDrawables parseMoreKeys(KeyboardThemeResources existing, ThemeSource source, JSONObject json) throws JSONException, IOException {

    // Splits the normal key background into its pressed and unpressed layers and copies each one.
    // These copies are the popup key defaults when more_keys has no key_background.
    Drawable bgPressed = currentForState(existing.themeDrawables.normalKeyBackground, new int[]{android.R.attr.state_pressed}).getConstantState().newDrawable();
    Drawable bgNormal = currentForState(existing.themeDrawables.normalKeyBackground, new int[0]).getConstantState().newDrawable();

    // With states {pressed} and {} in that order, an empty state set matches only {}, giving the
    // normal color, while a pressed set matches the first spec.
    int labelColorNormal = existing.colorStates.normalKeyColor.getColorForState(new int[0], existing.colorStates.normalKeyColor.getDefaultColor());
    int labelColorPressed = existing.colorStates.normalKeyColor.getColorForState(new int[]{android.R.attr.state_pressed}, existing.colorStates.normalKeyColor.getDefaultColor());

    KeyboardThemeResources.StateDrawables popupStyle = new KeyboardThemeResources.StateDrawables();

    // popup
    popupStyle.background = loadDrawable(source, json.getString("background"));
    // popup bg
    popupStyle.keyBackground = parsePressableDrawable(source, json, "key_background", bgNormal, bgPressed);
    // popup labels

    popupStyle.textColor = parseColorStateFromColors(json, "key_label_color", labelColorNormal, labelColorPressed);

    return popupStyle;
  }

  private Drawable parseKeyboardBackground(ThemeSource source, JSONObject eventGroupSrc) throws JSONException, IOException {
    String landscapePath;

    String pathToImage = eventGroupSrc.getString("keyboard_background");
    Drawable backgroundPortraitDrawable;

    // Matches ".gif" anywhere in the lower-cased path, e.g. "bg/Anim.GIF". That image is decoded
    // from raw bytes as an animated GifDrawable.
    if (pathToImage.toLowerCase(Locale.ROOT).contains(".gif")) {
      byte[] loadedGifBytes = loadBytes(source, pathToImage);
      backgroundPortraitDrawable = new pl.droidsonroids.gif.GifDrawable(loadedGifBytes);

    } else {
      backgroundPortraitDrawable = loadDrawable(source, pathToImage);
    }

    // The landscape image is optional. It counts as absent when the key is missing or holds JSON
    // null, and it is loaded only as a static drawable.
    boolean isKeyboardBackgroundLandscapeExistAndNotNull = eventGroupSrc.has("keyboard_background_landscape") && !eventGroupSrc.isNull("keyboard_background_landscape");

    landscapePath = isKeyboardBackgroundLandscapeExistAndNotNull ? eventGroupSrc.getString("keyboard_background_landscape") : null;
    Drawable backgroundLandscapeDrawable = (landscapePath != null) ? loadDrawable(source, landscapePath) : null;
    return new ThemeBackgroundDrawable(context, backgroundPortraitDrawable, backgroundLandscapeDrawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH);
  }

  private ThemeDrawables parseKeyBackground(ThemeSource source, JSONObject json) throws JSONException, IOException {
    ThemeDrawables res = new ThemeDrawables();

    // "normal" and "nopreview" are required. The others fall back: space to nopreview, big_normal
    // to normal, big_nopreview to nopreview, big_space to space. The space key must therefore be
    // set before big_space.
    res.normalKeyBackground = parsePressedState(source, json.getJSONObject("normal"));
    res.functionalKeyBackground = parsePressedState(source, json.getJSONObject("nopreview"));

    res.spaceKeyBackground = parseDrawableOrFallback(source, json, "space", res.functionalKeyBackground);
    res.shiftedNormalKeyBackground = parseDrawableOrFallback(source, json, "big_normal", res.normalKeyBackground);
    res.shiftedFunctionalKeyBackground = parseDrawableOrFallback(source, json, "big_nopreview", res.functionalKeyBackground);
    res.shiftedSpaceKeyBackground = parseDrawableOrFallback(source, json, "big_space", res.spaceKeyBackground);

    return res;
  }

  /**
   * Any failure, whether the key is missing, not an object, or an image fails to load, gives a
   * fresh copy of the fallback, so several backgrounds never share one Drawable instance. The
   * fallback must be non-null.
   */
  private Drawable parseDrawableOrFallback(ThemeSource source, JSONObject json, String path, Drawable fallback) {
    try {
      JSONObject pressed = json.getJSONObject(path);
      return parsePressedState(source, pressed);
    } catch (Exception e) {
      return fallback.getConstantState().newDrawable();
    }
  }

  /**
   * Uses the same fallback scheme as the key backgrounds, without big_space. Fallback color lists
   * are reused as the same instance rather than copied.
   */
  private ColorStates parseKeyLabelColor(JSONObject json) throws JSONException {
    ColorStates res = new ColorStates();

    res.normalKeyColor = parseColorStateList(json.getJSONObject("normal"));
    res.functionalKeyColor = parseColorStateList(json.getJSONObject("nopreview"));

    res.spaceKeyColor = parseColorStateOr(json, "space", res.functionalKeyColor);
    res.shiftedNormalKeyColor = parseColorStateOr(json, "big_normal", res.normalKeyColor);
    res.shiftedFunctionalKeyColor = parseColorStateOr(json, "big_nopreview", res.functionalKeyColor);

    return res;
  }

  private ColorStateList parseColorStateOr(JSONObject json, String path, ColorStateList fallback) {
    try {
      JSONObject state = json.getJSONObject(path);
      return parseColorStateList(state);
    } catch (Exception e) {
      return fallback;
    }
  }

  private TintedDrawable parseKeyPreview(ThemeSource source, JSONObject json) throws JSONException, IOException {
    TintedDrawable res = new TintedDrawable();
    // background and label_color are both required.
    res.background = loadDrawable(source, json.getString("background"));
    res.textColor = Color.parseColor(json.getString("label_color"));
    return res;
  }

  private SizedDrawable parseTopbar(ThemeSource source, JSONObject topbarSrc) {
    SizedDrawable result = new SizedDrawable();
    // Any failure replaces all three values. For example, a bad label_color also discards a
    // background that had already loaded, leaving white with black icons and text.
    try {
      result.background = loadDrawable(source, topbarSrc.getString("background"));
      result.iconColor = Color.parseColor(topbarSrc.getString("functions_color"));
      result.textColor = Color.parseColor(topbarSrc.getString("label_color"));
    } catch (Exception e) {
      result.background = new ColorDrawable(Color.WHITE);
      result.iconColor = Color.BLACK;
      result.textColor = Color.BLACK;
    }
    return result;
  }

  private PanelDrawables parseSymbolShift(ThemeSource source, JSONObject json) throws JSONException, IOException {
    PanelDrawables shiftKeyDrawables = new PanelDrawables();
    // default, pressed and locked are all required, and a missing one throws JSONException.
    shiftKeyDrawables.shiftIcon = parseDrawableState(source, json, "default");
    shiftKeyDrawables.shiftedIcon = parseDrawableState(source, json, "pressed");
    shiftKeyDrawables.shiftLockedIcon = parseDrawableState(source, json, "locked");

    return shiftKeyDrawables;
  }

  /**
   * A plain string is loaded as one drawable. If that throws, the entry is read as an object whose
   * default is required and whose pressed is optional, where a JSON null counts as absent.
   */
  private Drawable parseDrawableState(ThemeSource source, JSONObject json, String path) throws JSONException {
    try {
      String pathToResource = json.getString(path);
      return loadDrawableForDensities(source, pathToResource);
    } catch (Exception e) {
      json = json.getJSONObject(path);
      Drawable def = loadDrawableForDensities(source, json.getString("default"));
      if (json.has("pressed") && !json.isNull("pressed")) {
        Drawable pressed = loadDrawableForDensities(source, json.getString("pressed"));
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the empty state. StateListDrawable picks the
        // first matching state, and the empty set matches every state, so the reverse order would
        // never show the pressed image.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], def);
        return drawable;
      } else {
        return def;
      }
    }
  }

  /**
   * Each image is replaced independently when it loads, so a missing object or a broken entry
   * keeps the given default. For example, an object with only pressed keeps bgNormal.
   */
  private StateListDrawable parsePressableDrawable(ThemeSource source, JSONObject json, String path, Drawable bgNormal, Drawable bgPressed) {
    try {
      json = json.getJSONObject(path);
    } catch (JSONException ex) {
      json = null;
    }
    if (json != null) {
      try {
        bgNormal = loadDrawable(source, json.getString("default"));
      } catch (Exception ex) { // pass
      }
      try {
        bgPressed = loadDrawable(source, json.getString("pressed"));
      } catch (Exception ex) { // pass
      }
    }
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[]{android.R.attr.state_pressed}, bgPressed);
    drawable.addState(new int[0], bgNormal);

    return drawable;
  }

  private StateListDrawable parsePressedState(ThemeSource source, JSONObject json) throws JSONException, IOException {
    StateListDrawable res = new StateListDrawable();
    // Both pressed and default are required.
    Drawable pressed = loadDrawable(source, json.getString("pressed"));
    Drawable def = loadDrawable(source, json.getString("default"));

    res.addState(new int[]{android.R.attr.state_pressed}, pressed);
    res.addState(new int[0], def);

    return res;
  }

  /**
   * Only a missing object or a missing key keeps the given default color. An unparsable color
   * string makes Color.parseColor throw IllegalArgumentException, which escapes these catches.
   */
  private ColorStateList parseColorStateFromColors(JSONObject json, String path, int normalColor, int pressedColor) {
    try {
      json = json.getJSONObject(path);
    } catch (JSONException ex) {
      json = null;
    }
    if (json != null) {
      try {
        normalColor = Color.parseColor(json.getString("default"));
      } catch (JSONException ex) { // pass
      }
      try {
        pressedColor = Color.parseColor(json.getString("pressed"));
      } catch (JSONException ex) { // pass
      }
    }
    return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]}, new int[]{pressedColor, normalColor});
  }

  private ColorStateList parseColorStateList(JSONObject json) throws JSONException {
    int[][] states = new int[][]{{android.R.attr.state_pressed}, new int[0]};
    // Both pressed and default colors are required, in the same pressed-first order as the other
    // color lists.
    int[] colors = new int[]{Color.parseColor(json.getString("pressed")), Color.parseColor(json.getString("default"))};
    return new ColorStateList(states, colors);
  }

  /**
   * If the entry is missing or not an object, getJSONObject throws and the untinted built-in emoji
   * icon is returned.
   */
  private Drawable parseSymbolEmojiDrawable(ThemeSource source, JSONObject json, String path, int defaultIconColor) {
    try {
      JSONObject parsed = json.getJSONObject(path);
      String defaultVal = parsed.optString("default");
      // A JSON null default reads back through optString as the text "null". In that case one icon
      // copy is tinted with defaultIconColor and used for both states.
      if (defaultVal == null || defaultVal.equals("null")) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable iconDrawable = CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
        iconDrawable = DrawableTinter.tint(iconDrawable, defaultIconColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, iconDrawable);
        stateListDrawable.addState(new int[0], iconDrawable);
        return stateListDrawable;

      } else {
        try {
          // Image paths are tried first. A failure there means the entry holds colors
          // instead, which tint the built-in icon.
          return parseDrawableState(source, json, path);
        } catch (Exception ex) {
          // default kb_sym_emoji icon
          ColorStateList colorStateFromColors = parseColorStateFromColors(json, path, defaultIconColor, defaultIconColor);
          StateListDrawable stateListDrawable = new StateListDrawable();
          // A color the entry does not give falls back to defaultIconColor, so an object holding
          // only pressed keeps the normal icon at the label color.
          int normalColor = colorStateFromColors.getColorForState(new int[0], defaultIconColor);
          Drawable iconDrawable = CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
          Drawable normalIconDrawable = DrawableTinter.tint(iconDrawable, normalColor);
          int pressedColor = colorStateFromColors.getColorForState(new int[]{android.R.attr.state_pressed}, defaultIconColor);
          // A second mutated copy is loaded so that tinting the pressed icon does not also recolor
          // the normal one.
          iconDrawable = CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
          Drawable pressedIconDrawable = DrawableTinter.tint(iconDrawable, pressedColor);
          stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedIconDrawable);
          stateListDrawable.addState(new int[0], normalIconDrawable);
          return stateListDrawable;
        }
      }
    } catch (JSONException ex) {
      return CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
    }
  }

  /**
   * Reads the layer a drawable shows for the given state, then restores its earlier state so the
   * drawable passed in is left as it was. The returned child is not copied here, so callers make
   * their own copy.
   */
  private Drawable currentForState(Drawable currentState, int[] state) {
    int[] oldState = currentState.getState();
    currentState.setState(state);
    Drawable result = currentState.getCurrent();
    currentState.setState(oldState);
    return result;
  }

  /**
   * Unchecked wrapper used for failures while loading asset themes.
   */
  private static class ThemeLoadException extends RuntimeException {

    public ThemeLoadException() { }
    public ThemeLoadException(Exception e) { super(e); }

  }

  /**
   * Resolves paths relative to one theme folder inside the app's assets.
   */
  private static class AssetThemeSource extends ThemeSource {

    private final Context context;

    public AssetThemeSource(Context context, String path) {
      super(path);
      this.context = context;
    }

    @Override
    public boolean exists(String path) {
      // Reports existence by opening and closing the asset. Any exception counts as missing.
      try {
        InputStream stream = openStream(path);
        if (stream != null) {
          stream.close();
          return true;
        }
      } catch (Exception ex) {
    // pass
      }

      return false;
    }

    @Override
    public InputStream openStream(String path) throws IOException {
      return context.getAssets().open((new File(getPath(), path)).getPath());
    }

    @Override
    public Uri getUri(String path) {
      // Builds an android_asset file Uri from the theme folder and the relative path.
      // appendEncodedPath keeps the slashes in both parts instead of encoding them.
      return Uri.parse("file:///android_asset/")
              .buildUpon()
              .appendEncodedPath(this.getPath())
              .appendEncodedPath(path)
              .build();
    }

  }

}
