/*
 * Lists keyboard themes from two sources and turns a chosen one into KeyboardThemeResources. The
 * sources are installed packages whose names pass isThemePackage and subdirectories of the app's
 * files dir under "themes_go". getThemes reads installed packages through loadPackageTheme, which
 * resolves resource ids by name into GoResourceNames, and then file themes through readTheme,
 * which reads description.json. createResources builds a flat GoThemeAssets, either from
 * resources.json via buildResources or from the package ids via buildPackageResources, and
 * toKeyboardResources maps it onto the keyboard's structure. init must run once before
 * getInstance, and construction registers a receiver that notifies listeners when a matching
 * package is added, removed or changed.
 */
package com.dramerio.redrawkeyboard.themes.go;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.graphics.Palette;

import com.android.inputmethod.keyboard.DrawableTinter;
import com.crashlytics.android.Crashlytics;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class GoThemeLoader extends ThemeLoader {

    /**
     * Singleton slot, set only by init; init and getInstance both throw IllegalStateException when
     * it is in the wrong state.
     */
    private static GoThemeLoader instance;
    private final Context appContext;
    /**
     * Package names listed here are rejected by isThemePackage even when they match one of its
     * prefixes.
     */
    private List<String> ignoredPackages = new ArrayList<>();

    private GoThemeLoader(Context context) {
        super(context);
        // The singleton lives as long as the process, so it holds the application context rather
        // than whatever context was passed in.
        appContext = context.getApplicationContext();
        (new PackageChangeReceiver()).register();
    }

    public static void init(Context context) {
        // A second init call fails instead of replacing the instance and registering a second
        // package receiver.
        if (instance != null) throw new IllegalStateException();
        instance = new GoThemeLoader(context);
    }

    public static GoThemeLoader getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    @Override
    public List<ThemeDescription> getThemes() {
        // Installed-package themes come first in the returned list, followed by file themes; each
        // call rebuilds the list from scratch.
        List<ThemeDescription> themes = new ArrayList<>();
        addInstalledThemes(themes);
        addFileThemes(themes);
        return themes;
    }

    private void addInstalledThemes(List<ThemeDescription> themes) {

        PackageManager pm = appContext.getPackageManager();
        // Every installed application is scanned. A package that passes the name check but lacks a
        // required resource yields null from loadPackageTheme and is silently skipped.
        List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : applications) {
            if (!isThemePackage(appContext, app.packageName)) {
                continue;
            }
            GoTheme theme = loadPackageTheme(app.packageName);
            if (theme != null) {
                themes.add(theme);
            }
        }
    }

    private void addFileThemes(List<ThemeDescription> themes) {
        // listFiles returns null when the themes_go directory does not exist or cannot be read,
        // and the method then adds nothing.
        final File[] files = (new File(appContext.getFilesDir().toString() + "/themes_go/")).listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Each subdirectory is one theme; plain files at this level are ignored.
            if (!file.isDirectory()) {
                continue;
            }

            ThemeSource source = new FileThemeSource(file.getPath());
            // A broken theme directory is logged and skipped, so one malformed description.json
            // never hides the other file themes.
            try {
                // type 1: theme stored as files
                GoTheme theme = readTheme(source, 1);
                if (theme != null) {
                    themes.add(theme);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no description.json is loaded. The preview is optional, but a missing
     * "name" or "id" throws JSONException to the caller.
     */
    private GoTheme readTheme(ThemeSource source, int type) throws JSONException {
        final JSONObject json = loadJsonObject(source, "description.json");

        if (json == null) {
            return null;
        }

        Uri previewUri = null;
        String previewPath;
        try {
            // A missing "preview" key or a path the source does not contain leaves previewUri
            // null; the theme is still returned without a preview image.
            previewPath = (new File(json.getString("preview"))).getPath();
            if (source.exists(previewPath)) {
                previewUri = source.getUri(previewPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new GoTheme(
                previewUri,
                json.getString("name"),
                json.getInt("id"),
                type,
                source.getPath()
        );
    }

    @Override
    public KeyboardThemeResources createResources(ThemeDescription theme) {

        // asGoTheme throws IllegalArgumentException for a foreign ThemeDescription; it sits
        // outside the try blocks, so that exception is not caught here.
        final GoTheme goTheme = asGoTheme(theme);

        // type 1: theme stored as files, type 0: installed theme package
        if (goTheme.type == 1) {
            // Any failure while reading or mapping assets is reported to Crashlytics, and the
            // caller gets null instead of a partial theme.
            try {
                final ThemeSource source = new FileThemeSource(goTheme.path);
                return toKeyboardResources(buildResources(source));
            } catch (Exception e) {
                Crashlytics.logException(e);
                return null;
            }
        } else if (goTheme.type == 0) {
            try {
                return toKeyboardResources(buildPackageResources(goTheme));
            } catch (Exception e) {
                Crashlytics.logException(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void removeTheme(ThemeDescription theme) {
        final GoTheme goTheme = asGoTheme(theme);
    }

    /**
     * Reuses a BitmapDrawable's own bitmap; any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size. A drawable with no intrinsic size, such as a ColorDrawable
     * reporting -1, gets a 1x1 bitmap holding its colour.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, which stay changed after the method
        // returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * resources.json is an array of {"id", "value"} objects read in order. A repeated id
     * overwrites the earlier value, and unknown ids are ignored.
     */
    private GoThemeAssets buildResources(ThemeSource source) throws Exception {
        JSONArray json = loadJsonArray(source, "resources.json");

        final GoThemeAssets assets = new GoThemeAssets();

        for (int i = 0; i < json.length(); i++) {

            JSONObject entry = json.getJSONObject(i);

            // An exception in one entry, such as a missing key or a colour string Color.parseColor
            // rejects ("#FF0000" parses, "#GG0000" does not), is logged. That field keeps its
            // default while the remaining entries are still read.
            try {


                if (entry.getString("id").equals("background")) {
                    assets.background = loadDefaultDrawable(source, entry.getString("value"));
                    // The bitmap copy of the background feeds paletteColor later, so a file theme
                    // needs a "background" entry for the suggestion-strip colour.
                    assets.backgroundBitmap = toBitmap(assets.background);
                } else if (entry.getString("id").equals("topmenu_centerbtn_text")) {
                    assets.topMenuTextColor = Color.parseColor(entry.getString("value"));
                } else if (entry.getString("id").equals("candidate_normal")) {
                    assets.candidateColor = Color.parseColor(entry.getString("value"));
                } else if (entry.getString("id").equals("btn_keyboard_key_normal")) {
                    assets.keyNormal = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("btn_keyboard_key_pressed")) {
                    assets.keyPressed = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("btn_keyboard_key_func_normal")) {
                    assets.functionKeyNormal = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("btn_keyboard_key_func_pressed")) {
                    assets.functionKeyPressed = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("keyboard_key_feedback_background")) {
                    assets.keyFeedbackBackground = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("keyboard_popup_panel_background")) {
                    assets.popupPanelBackground = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_delete")) {
                    assets.deleteIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_return")) {
                    assets.returnIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_search")) {
                    assets.searchIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_search")) {
                    assets.searchIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_shift")) {
                    assets.shiftIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_shift_locked")) {
                    assets.shiftLockedIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("sym_keyboard_space")) {
                    assets.spaceIcon = loadDefaultDrawable(source, entry.getString("value"));
                } else if (entry.getString("id").equals("keyTextColor")) {
                    assets.keyTextColor = Color.parseColor(entry.getString("value"));
                } else if (entry.getString("id").equals("function_keyTextColor")) {
                    assets.functionKeyTextColor = Color.parseColor(entry.getString("value"));
                } else if (entry.getString("id").equals("key_preview_text_color")) {
                    assets.keyPreviewTextColor = Color.parseColor(entry.getString("value"));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return assets;
    }

    /**
     * Ids come from readResourceNames. Only the landscape background and the top-menu and
     * candidate colours tolerate absence and become null. Any other missing resource throws
     * NotFoundException, which createResources catches.
     */
    private GoThemeAssets buildPackageResources(GoTheme theme) throws PackageManager.NameNotFoundException {
        final PackageManager pm = appContext.getPackageManager();
        final Resources res = pm.getResourcesForApplication(theme.packageName);
        final GoResourceNames names = theme.resourceNames;
        final GoThemeAssets assets = new GoThemeAssets();

        assets.background = loadDrawable(res, names.backgroundId, false);
        // The background is decoded a second time as a plain Bitmap for palette extraction, and it
        // must decode or loading fails.
        assets.backgroundBitmap = loadBitmap(res, names.backgroundId, false);
        assets.backgroundLandscape = loadDrawable(res, names.backgroundLandscapeId, true);
        assets.keyNormal = loadDrawable(res, names.keyNormalId, false);
        assets.keyPressed = loadDrawable(res, names.keyPressedId, false);
        assets.functionKeyNormal = loadDrawable(res, names.functionKeyNormalId, false);
        assets.functionKeyPressed = loadDrawable(res, names.functionKeyPressedId, false);
        assets.keyFeedbackBackground = loadDrawable(res, names.keyFeedbackBackgroundId, false);
        assets.popupPanelBackground = loadDrawable(res, names.popupPanelBackgroundId, false);
        assets.deleteIcon = loadDrawable(res, names.deleteIconId, false);
        assets.returnIcon = loadDrawable(res, names.returnIconId, false);
        assets.searchIcon = loadDrawable(res, names.searchIconId, false);
        assets.shiftIcon = loadDrawable(res, names.shiftIconId, false);
        assets.shiftLockedIcon = loadDrawable(res, names.shiftLockedIconId, false);
        assets.spaceIcon = loadDrawable(res, names.spaceIconId, false);
        assets.keyTextColor = loadColor(res, names.keyTextColorId, false);
        assets.functionKeyTextColor = loadColor(res, names.functionKeyTextColorId, false);
        assets.swipeColor = loadColor(res, names.swipeColorId, false);
        assets.keyPreviewTextColor = loadColor(res, names.keyPreviewTextColorId, false);
        // An id of 0, stored by readResourceNames when the colour is absent, makes getColor throw
        // NotFoundException, which loadColor turns into null here.
        assets.topMenuTextColor = loadColor(res, names.topMenuTextColorId, true);
        assets.candidateColor = loadColor(res, names.candidateColorId, true);


        return assets;
    }

    /**
     * Maps the flat assets onto KeyboardThemeResources. A single return icon serves every enter
     * action, and the shift-locked icon also stands in for the shifted state.
     */
    private KeyboardThemeResources toKeyboardResources(GoThemeAssets assets) {
        final KeyboardThemeResources k = new KeyboardThemeResources();
        final KeyboardThemeResources.KeyDrawables keyDrawables = new KeyboardThemeResources.KeyDrawables();
        keyDrawables.enterIcon = assets.returnIcon;
        keyDrawables.doneIcon = assets.returnIcon;
        keyDrawables.goIcon = assets.returnIcon;
        keyDrawables.sendIcon = assets.returnIcon;
        keyDrawables.nextIcon = assets.returnIcon;
        keyDrawables.searchIcon = assets.searchIcon;

        final KeyboardThemeResources.PanelDrawables panelDrawables = new KeyboardThemeResources.PanelDrawables();
        panelDrawables.shiftIcon = assets.shiftIcon;
        panelDrawables.shiftLockedIcon = assets.shiftLockedIcon;
        panelDrawables.shiftedIcon = assets.shiftLockedIcon;

        final KeyboardThemeResources.ColorStates colorStates = new KeyboardThemeResources.ColorStates();
        // A ColorStateList whose only state set is empty matches every state, so key text keeps
        // one colour whether pressed or not.
        colorStates.normalKeyColor = new ColorStateList(new int[][]{new int[0]}, new int[]{assets.keyTextColor});
        colorStates.functionalKeyColor = new ColorStateList(new int[][]{new int[0]}, new int[]{assets.functionKeyTextColor});
        colorStates.spaceKeyColor = colorStates.normalKeyColor;
        colorStates.shiftedNormalKeyColor = colorStates.normalKeyColor;
        colorStates.shiftedFunctionalKeyColor = colorStates.functionalKeyColor;

        final KeyboardThemeResources.ThemeDrawables themeDrawables = new KeyboardThemeResources.ThemeDrawables();
        themeDrawables.normalKeyBackground = stateDrawable(assets.keyNormal, assets.keyPressed);
        themeDrawables.functionalKeyBackground = stateDrawable(assets.functionKeyNormal, assets.functionKeyPressed);
        // Each key slot gets its own drawable built from the shared constant state, so bounds and
        // pressed state set on one key do not leak into another.
        themeDrawables.spaceKeyBackground = themeDrawables.normalKeyBackground.getConstantState().newDrawable();
        themeDrawables.shiftedNormalKeyBackground = themeDrawables.normalKeyBackground.getConstantState().newDrawable();
        themeDrawables.shiftedFunctionalKeyBackground = themeDrawables.functionalKeyBackground.getConstantState().newDrawable();
        themeDrawables.shiftedSpaceKeyBackground = themeDrawables.spaceKeyBackground.getConstantState().newDrawable();

        final KeyboardThemeResources.TintedDrawable tintedDrawable = new KeyboardThemeResources.TintedDrawable();
        tintedDrawable.background = assets.keyFeedbackBackground;
        tintedDrawable.textColor = assets.keyPreviewTextColor;

        final KeyboardThemeResources.SizedDrawable sizedDrawable = new KeyboardThemeResources.SizedDrawable();
        // Falls back to the key text colour when the optional top-menu or candidate colour is
        // null, as in package themes lacking those resources or file themes without those entries.
        sizedDrawable.iconColor = assets.topMenuTextColor != null ? assets.topMenuTextColor : assets.keyTextColor;
        sizedDrawable.textColor = assets.candidateColor != null ? assets.candidateColor : assets.keyTextColor;
        sizedDrawable.background = new ColorDrawable(paletteColor(assets));

        final KeyboardThemeResources.StateDrawables stateDrawables = new KeyboardThemeResources.StateDrawables();
        stateDrawables.background = assets.popupPanelBackground;
        stateDrawables.keyBackground = themeDrawables.normalKeyBackground.getConstantState().newDrawable();
        stateDrawables.textColor = colorStates.normalKeyColor;

        Drawable background;
        // Only package themes can supply a landscape background; when one exists,
        // ThemeBackgroundDrawable is given both images.
        if (assets.backgroundLandscape != null) {
            background = new ThemeBackgroundDrawable(appContext, assets.background, assets.backgroundLandscape);
        } else {
            background = assets.background;
        }

        k.background = background;

        k.shadow = assets.deleteIcon;
        k.divider = assets.spaceIcon;

        k.keyDrawables = keyDrawables;
        k.panel = panelDrawables;
        k.colorStates = colorStates;
        k.tinted = tintedDrawable;
        k.themeDrawables = themeDrawables;
        k.sized = sizedDrawable;
        k.stateDrawables = stateDrawables;

        k.swipeTrailColor = assets.swipeColor;

        // mutate() gives this drawable its own state, so tinting it with the function-key text
        // colour does not recolour other users of the same resource.
        k.keyBackground = CompatUtils.getDrawableCompat(appContext, R.drawable.kbd_sym_emoji).mutate();
        k.keyBackground = DrawableTinter.tint(k.keyBackground, colorStates.functionalKeyColor.getDefaultColor());

        return k;
    }

    /**
     * Tries palette swatches in a fixed order, starting with dark vibrant, and keeps the first one
     * present. Each getter returns the fallback c when its swatch is missing, so nc == c means
     * "not found yet". If none exists, c is returned: for white key text (value 1.0) that is
     * #333333 (value 0.2).
     */
    private int paletteColor(GoThemeAssets assets) {
        Palette p = Palette.from(assets.backgroundBitmap).generate();
        int c = darkenColor(assets.keyTextColor, 0.2f);
        int nc = p.getDarkVibrantColor(c);
        if (nc == c) {
            nc = p.getDarkMutedColor(c);
        }
        if (nc == c) {
            nc = p.getDominantColor(c);
        }
        if (nc == c) {
            nc = p.getMutedColor(c);
        }
        if (nc == c) {
            nc = p.getVibrantColor(c);
        }
        if (nc == c) {
            nc = p.getLightVibrantColor(c);
        }
        if (nc == c) {
            nc = p.getLightMutedColor(c);
        }
        return nc;
    }

    /**
     * Scales only the HSV value (brightness), leaving hue and saturation alone.
     * HSVToColor(float[]) yields an opaque colour, so any alpha in c is dropped.
     */
    private int darkenColor(int c, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        hsv[2] = hsv[2] * factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * StateListDrawable picks the first state set that matches. The empty set matches everything,
     * so the pressed state must be added before it or it would never be chosen.
     */
    private StateListDrawable stateDrawable(Drawable up, Drawable down) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, down);
        drawable.addState(new int[0], up);
        return drawable;
    }

    /**
     * decodeResource returns null for an id it cannot decode; that null only passes through when
     * absence is allowed.
     */
    private Bitmap loadBitmap(Resources res, int id, boolean AllowNotFound) {
        final Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null && !AllowNotFound) {
            throw new Resources.NotFoundException();
        }
        return bitmap;
    }

    /**
     * Loaded without a theme, so colour resources that depend on theme attributes resolve without
     * one.
     */
    private Integer loadColor(Resources res, int id, boolean allowNotFound) {
        try {
            return ResourcesCompat.getColor(res, id, null);
        } catch (Resources.NotFoundException ex) {
            if (allowNotFound) {
                return null;
            } else {
                throw ex;
            }
        }
    }

    /**
     * GIF decoding is tried first, so an animated resource such as the raw gif background keeps
     * its animation. Anything that is not a GIF raises IOException and falls back to a regular
     * drawable.
     */
    private Drawable loadDrawable(Resources res, int id, boolean allowNotFound) {
        try {
            try {
                return new GifDrawable(res, id);
            } catch (IOException exz) {
                exz.printStackTrace();
            }
            final Drawable drawable = ResourcesCompat.getDrawable(res, id, null);
            if (drawable == null && !allowNotFound) {
                throw new Resources.NotFoundException();
            }
            return drawable;
        } catch (Resources.NotFoundException ex) {
            if (allowNotFound) {
                return null;
            } else {
                throw ex;
            }
        }
    }

    /**
     * A package qualifies when its name starts with one of a fixed set of prefixes. The second
     * branch also accepts this app's own package, and the first rejects names containing one
     * excluded substring. Either way, a name in ignoredPackages is refused.
     */
    private boolean isThemePackage(Context context, String packageName) {
        boolean isDebug = "timmy".equals("redraw");
        boolean test = false;

        if (isDebug
                && (packageName.startsWith("com.american") || packageName.startsWith("com.jb.gokeyboard.theme")
                || packageName.startsWith("com.redraw.emoji") || packageName.startsWith("com.newapp.emoji.keyboard")
                || packageName.startsWith("com.cootek.smartinputv5.theme") || packageName.startsWith("com.aitype.android.theme")
                || packageName.startsWith("com.themesforemoji"))
                && !packageName.contains("twamericankeyboard"))
            test = true;
        else if (!isDebug
                && (packageName.equals(context.getPackageName()) || packageName.startsWith("com.american")
                || packageName.startsWith("com.jb.gokeyboard.theme") || packageName.startsWith("com.redraw.emoji")
                || packageName.startsWith("com.newapp.emoji.keyboard") || packageName.startsWith("com.cootek.smartinputv5.theme")
                || packageName.startsWith("com.aitype.android.theme") || packageName.startsWith("com.themesforemoji")))
            test = true;
        else
            test = false;

        return test && !ignoredPackages.contains(packageName);
    }

    /**
     * The package must provide a "displayName" string, a "preview_img" drawable and every required
     * key resource. If any is missing, or the package disappears meanwhile, the package is not
     * offered as a theme.
     */
    private GoTheme loadPackageTheme(String packageName) {

        try {

            final PackageManager pm = appContext.getPackageManager();
            final Resources res = pm.getResourcesForApplication(packageName);

            String displayName = getString(res, "displayName", packageName, false);
            Uri previewUri = getUri(res, "preview_img", packageName, false);
            GoResourceNames resourceNames = readResourceNames(res, packageName);

            return new GoTheme(previewUri, displayName, packageName, resourceNames);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * Maps fixed resource names to ids inside the theme package; a required name that is absent
     * throws NotFoundException out of loadPackageTheme.
     */
    private GoResourceNames readResourceNames(Resources res, String packageName) {
        final GoResourceNames names = new GoResourceNames();
        names.packageName = packageName;
        // The static "background" drawable is required even when a gif background exists, because
        // it is looked up before the gif and throws if absent.
        names.backgroundId = getDrawableId(res, "background", packageName, false);

        // an animated gif background replaces the static one when present
        try {
            // When "gif_keyboard_background" is absent, getRawId throws and the static drawable id
            // is kept.
            names.backgroundId = getRawId(res, "gif_keyboard_background", packageName, false);
        } catch (Exception ex) {
        }

        names.backgroundLandscapeId = getDrawableId(res, "background_landscape", packageName, true);
        names.keyNormalId = getDrawableId(res, "btn_keyboard_key_normal", packageName, false);
        names.keyPressedId = getDrawableId(res, "btn_keyboard_key_pressed", packageName, false);
        names.functionKeyNormalId = getDrawableId(res, "btn_keyboard_key_func_normal", packageName, false);
        names.functionKeyPressedId = getDrawableId(res, "btn_keyboard_key_func_pressed", packageName, false);
        names.keyFeedbackBackgroundId = getDrawableId(res, "keyboard_key_feedback_background", packageName, false);
        names.popupPanelBackgroundId = getDrawableId(res, "keyboard_popup_panel_background", packageName, false);
        names.deleteIconId = getDrawableId(res, "sym_keyboard_delete", packageName, false);
        names.returnIconId = getDrawableId(res, "sym_keyboard_return", packageName, false);
        names.searchIconId = getDrawableId(res, "sym_keyboard_search", packageName, false);
        names.shiftIconId = getDrawableId(res, "sym_keyboard_shift", packageName, false);
        names.shiftLockedIconId = getDrawableId(res, "sym_keyboard_shift_locked", packageName, false);
        names.spaceIconId = getDrawableId(res, "sym_keyboard_space", packageName, false);
        names.keyTextColorId = getColorId(res, "keyTextColor", packageName, false);
        names.functionKeyTextColorId = getColorId(res, "function_keyTextColor", packageName, false);
        names.swipeColorId = getColorId(res, "swipe_color", packageName, false);
        names.keyPreviewTextColorId = getColorId(res, "key_preview_text_color", packageName, false);
        names.topMenuTextColorId = getColorId(res, "topmenu_centerbtn_text", packageName, true);
        names.candidateColorId = getColorId(res, "candidate_normal", packageName, true);
        return names;
    }

    private String getString(Resources res, String resource, String packageName, boolean allowNotFound) {
        return res.getString(getStringId(res, resource, packageName, allowNotFound));
    }

    private Uri getUri(Resources res, String resource, String packageName, boolean allowNotFound) {
        return Uri.parse("android.resource://" + packageName + "/" + getDrawableId(res, resource, packageName, allowNotFound));
    }

    private int getColorId(Resources res, String name, String packageName, boolean allowNotFound) {
        return getResourceId(res, name, "color", packageName, allowNotFound);
    }

    private int getStringId(Resources res, String name, String packageName, boolean allowNotFound) {
        return getResourceId(res, name, "string", packageName, allowNotFound);
    }

    private int getDrawableId(Resources res, String name, String packageName, boolean allowNotFound) {
        return getResourceId(res, name, "drawable", packageName, allowNotFound);
    }

    private int getRawId(Resources res, String name, String packageName, boolean allowNotFound) {
        return getResourceId(res, name, "raw", packageName, allowNotFound);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and 0 is never a
     * valid id. With allowNotFound it is returned anyway, and the loaders later treat it as
     * absent.
     */
    private int getResourceId(Resources res, String name, String defType, String packageName, boolean allowNotFound) {
        int id = res.getIdentifier(name, defType, packageName);
        if (id == 0 && !allowNotFound) {
            throw new Resources.NotFoundException(name);
        }
        return id;
    }

    private GoTheme asGoTheme(ThemeDescription theme) {
        if (!(theme instanceof GoTheme)) {
            throw new IllegalArgumentException();
        }
        return (GoTheme) theme;
    }

    /**
     * Keeps the theme list current as theme packages are installed, updated or uninstalled.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        public void register() {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a "package:" data URI, and a filter with no data scheme
            // would not match them.
            filter.addDataScheme("package");
            appContext.registerReceiver(new PackageChangeReceiver(), filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // For "package:<name>" the scheme-specific part is the bare package name. It is
            // checked by name only, so uninstalled theme packages still trigger a refresh.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (isThemePackage(context, packageName)) {
                notifyListeners();
            }
        }
    }

}
