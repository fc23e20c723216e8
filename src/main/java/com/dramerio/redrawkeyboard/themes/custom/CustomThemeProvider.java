/*
 * Turns a ThemeSelection into a full KeyboardThemeResources: key backgrounds with pressed and
 * normal states, color state lists, the window background, and icon sets. The buildResources
 * method is static and works from its arguments alone. The ThemeLoader overrides connect it to
 * CustomThemeController: getThemes offers the one custom theme only while the controller's
 * background file exists, and createResources always builds from the controller's editing
 * selection. This means unsaved preview choices show up in the result, whatever the requested
 * description is.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.DrawableTinter;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.ThemeSelection;
import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.drawing.KeyDrawables;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom themes resources provider.
 */
public class CustomThemeProvider extends ThemeLoader {

    private Context context;

    public CustomThemeProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds every keyboard resource from one selection. KeyDrawables holds shared settings
     * and alpha, so the order of the setter and create calls below decides what each drawable
     * looks like.
     */
    public static KeyboardThemeResources buildResources(Context context, ThemeSelection settings) {

        KeyItem constants = settings.colorConstants;


        KeyDrawables.setSettings(settings);


        // Normal-state drawables use the user's transparency and pressed ones use 0. For a
        // transparency of 40, the idle key drawable is created at alpha percent 40 and the pressed
        // one at 0.
        KeyDrawables.setAlphaPercent(settings.transparency);
        Drawable backgroundNormal = KeyDrawables.createLeftKeyDrawable(context);

        KeyDrawables.setAlphaPercent(0);
        Drawable backgroundPressed = KeyDrawables.createRightKeyDrawable(context);


        KeyDrawables.setAlphaPercent(settings.transparency);
        Drawable keyBackgroundNormal = KeyDrawables.createCenterKeyDrawable(context);
        KeyDrawables.setAlphaPercent(0);
        Drawable keyBackgroundPressed = KeyDrawables.createRightKeyDrawable(context);

        KeyDrawables.setAlphaPercent(0);

        Drawable functionKeyNormal = KeyDrawables.createLeftKeyDrawable(context);

        KeyDrawables.setAlphaPercent(0);
        Drawable functionKeyPressed = KeyDrawables.createRightKeyDrawable(context);
        // Two separate create calls: one result goes to stateDrawables.background and the other to
        // tinted.background.
        Drawable specialKey = KeyDrawables.createSpecialDrawable(context);
        Drawable specialKeyLocked = KeyDrawables.createSpecialDrawable(context);

        KeyboardThemeResources resources = new KeyboardThemeResources();
        // The window background is whatever drawable the selection holds, which may be the user's
        // image or none.
        resources.background = constants.getDrawable();
        resources.sized = new KeyboardThemeResources.SizedDrawable();
        // The same darkColor value also becomes swipeTrailColor further down.
        resources.sized.background = new ColorDrawable(constants.darkColor);
        resources.sized.iconColor = constants.darkFontColor;
        resources.sized.textColor = constants.darkFontColor;

        // setup themed drawables
        resources.themeDrawables = new KeyboardThemeResources.ThemeDrawables();

        // StateListDrawable uses the first state set that matches. The pressed entry must come
        // before the empty set, which matches every state; added the other way round, the pressed
        // drawable would never show.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
        background.addState(new int[]{}, backgroundNormal);
        resources.themeDrawables.normalKeyBackground = background;

        StateListDrawable keyBackground = new StateListDrawable();
        keyBackground.addState(new int[]{android.R.attr.state_pressed}, keyBackgroundPressed);
        keyBackground.addState(new int[]{}, keyBackgroundNormal);
        resources.themeDrawables.functionalKeyBackground = keyBackground;

        // newDrawable gives each key role its own Drawable instance built from the shared constant
        // state, so bounds and state changes on one key role do not affect another.
        resources.themeDrawables.spaceKeyBackground = resources.themeDrawables.functionalKeyBackground.getConstantState().newDrawable();
        resources.themeDrawables.shiftedNormalKeyBackground = resources.themeDrawables.normalKeyBackground.getConstantState().newDrawable();

        resources.themeDrawables.shiftedFunctionalKeyBackground = resources.themeDrawables.functionalKeyBackground.getConstantState().newDrawable();
        // The space key is itself a copy of the functional key, so the shifted space key ends up
        // with those states as well.
        resources.themeDrawables.shiftedSpaceKeyBackground = resources.themeDrawables.spaceKeyBackground.getConstantState().newDrawable();

        // color states
        resources.colorStates = new KeyboardThemeResources.ColorStates();
        // Both states use the same color, so normal keys do not change color when pressed.
        resources.colorStates.normalKeyColor = new
                ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}},
                new int[]{settings.getBackgroundIndex(), settings.getBackgroundIndex()});


        // Pressed functional keys take the label color, and idle ones take the transparent key
        // color.
        resources.colorStates.functionalKeyColor = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{settings.getLabelColorIndex(), settings.getTransparentKeyIndex()});
        // ColorStateList cannot be changed after it is built, so the space and shifted functional
        // keys can share the functional instance and the shifted normal key the normal one.
        resources.colorStates.spaceKeyColor = resources.colorStates.functionalKeyColor;
        resources.colorStates.shiftedNormalKeyColor = resources.colorStates.normalKeyColor;
        resources.colorStates.shiftedFunctionalKeyColor = resources.colorStates.functionalKeyColor;


        resources.stateDrawables = new KeyboardThemeResources.StateDrawables();
        resources.stateDrawables.background = specialKey;

        StateListDrawable tinted = new StateListDrawable();
        tinted.addState(new int[]{android.R.attr.state_pressed}, functionKeyPressed);
        tinted.addState(new int[]{}, functionKeyNormal);

        resources.stateDrawables.keyBackground = tinted;

        // Pressed uses the dark label color and idle uses the dark key color.
        resources.stateDrawables.textColor = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{settings.getDarkLabelColorIndex(), settings.getDarkKeyColorIndex()});


        resources.tinted = new KeyboardThemeResources.TintedDrawable();
        resources.tinted.background = specialKeyLocked;

        // The tinted text color comes from getShapeIndex on the selection.
        resources.tinted.textColor = settings.getShapeIndex();

        resources.swipeTrailColor = constants.darkColor;

        // mutate makes this drawable's state its own before tinting, so other users of the same
        // resource do not get the tint.
        resources.keyBackground = CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
        resources.keyBackground = DrawableTinter.tint(resources.keyBackground, settings.getKeyColorIndex());

        resources.panel = new KeyboardThemeResources.PanelDrawables();
        resources.keyDrawables = new KeyboardThemeResources.KeyDrawables();

        // white icons for this key color, black icons otherwise
        if (settings.getTransparentKeyIndex() == 0xFFFAFAFA) {
            resources.panel.shiftIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_default);
            resources.panel.shiftedIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_pressed);
            resources.panel.shiftLockedIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_locked);
            resources.shadow = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_delete);
            resources.divider = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_space);

            resources.keyDrawables.enterIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.goIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            // Only the search action uses the search icon; every other action uses the enter
            // icon.
            resources.keyDrawables.searchIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_search);
            resources.keyDrawables.sendIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.nextIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.doneIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
        } else {
            resources.panel.shiftIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_default);
            resources.panel.shiftedIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_pressed);
            resources.panel.shiftLockedIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_locked);
            resources.shadow = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_delete);
            resources.divider = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_space);

            resources.keyDrawables.enterIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.goIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.searchIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_search);
            resources.keyDrawables.sendIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.nextIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.doneIcon = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);

        }

        return resources;
    }

    @Override
    public List<ThemeDescription> getThemes() {
        // When the file is missing, the list is empty and no custom theme is offered.
        List<ThemeDescription> themes = new ArrayList<>();
        File file = CustomThemeController.getInstance().getBackgroundFile();
        if (file.exists()) {
            final String name = context.getString(R.string.custom_theme_name);
            // id reserved for the custom theme
            themes.add(new CustomTheme(Uri.fromFile(file), name, 999999999));
        }
        return themes;
    }

    @Override
    public KeyboardThemeResources createResources(ThemeDescription description) {
        // The description argument is not used; the result always follows the controller's current
        // editing selection.
        ThemeSelection settings = CustomThemeController.getInstance().getEditingConfig();
        return buildResources(context, settings);
    }

    /**
     * Does nothing, so the custom theme cannot be removed through this loader.
     */
    @Override
    public void removeTheme(ThemeDescription theme) {
    }
}
