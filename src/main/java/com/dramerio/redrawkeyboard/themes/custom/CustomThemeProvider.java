package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.j;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.ThemeSelection;
import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.drawing.KeyDrawableFactory;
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
     * Builds every keyboard resource from one selection. KeyDrawableFactory holds shared settings
     * and alpha, so the order of the setter and create calls below decides what each drawable
     * looks like.
     */
    public static KeyboardThemeResources buildResources(Context context, ThemeSelection settings) {

        KeyItem constants = settings.colorConstants;


        // This must run before any create call, because every drawable below reads these settings.
        KeyDrawableFactory.setSettings(settings);


        // Alpha stays set in the factory until changed, so each create call uses the last value
        // given. Only the two normal backgrounds get the user transparency; all the others are
        // made with 0.
        KeyDrawableFactory.setAlphaPercent(settings.transparency);
        Drawable backgroundNormal = KeyDrawableFactory.createLeftKeyDrawable(context);

        KeyDrawableFactory.setAlphaPercent(0);
        Drawable backgroundPressed = KeyDrawableFactory.createRightKeyDrawable(context);


        KeyDrawableFactory.setAlphaPercent(settings.transparency);
        Drawable keyBackgroundNormal = KeyDrawableFactory.createCenterKeyDrawable(context);
        KeyDrawableFactory.setAlphaPercent(0);
        Drawable keyBackgroundPressed = KeyDrawableFactory.createRightKeyDrawable(context);

        KeyDrawableFactory.setAlphaPercent(0);

        Drawable functionKeyNormal = KeyDrawableFactory.createLeftKeyDrawable(context);

        KeyDrawableFactory.setAlphaPercent(0);
        Drawable functionKeyPressed = KeyDrawableFactory.createRightKeyDrawable(context);
        // Two separate create calls: one result goes to stateDrawables.normal and the other to
        // tinted.drawable.
        Drawable specialKey = KeyDrawableFactory.createSpecialDrawable(context);
        Drawable specialKeyLocked = KeyDrawableFactory.createSpecialDrawable(context);

        KeyboardThemeResources resources = new KeyboardThemeResources();
        resources.background = constants.getDrawable();
        resources.sized = new KeyboardThemeResources.SizedDrawable();
        // The same column value also becomes keyHeight further down.
        resources.sized.drawable = new ColorDrawable(constants.column);
        resources.sized.width = constants.spacing;
        resources.sized.height = constants.spacing;

        // setup themed drawables
        resources.themeDrawables = new KeyboardThemeResources.ThemeDrawables();

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
        // The empty state set matches every state and StateListDrawable takes the first match, so
        // this entry must come after the pressed one.
        background.addState(new int[]{}, backgroundNormal);
        resources.themeDrawables.background = background;

        StateListDrawable keyBackground = new StateListDrawable();
        keyBackground.addState(new int[]{android.R.attr.state_pressed}, keyBackgroundPressed);
        keyBackground.addState(new int[]{}, keyBackgroundNormal);
        resources.themeDrawables.keyBackground = keyBackground;

        // newDrawable gives each field its own Drawable instance built from the same constant
        // state, so bounds and current state are not shared between them.
        resources.themeDrawables.key = resources.themeDrawables.keyBackground.getConstantState().newDrawable();
        resources.themeDrawables.accent = resources.themeDrawables.background.getConstantState().newDrawable();

        resources.themeDrawables.hint = resources.themeDrawables.keyBackground.getConstantState().newDrawable();
        // key is itself a copy of keyBackground, so shadow ends up with the keyBackground states
        // as well.
        resources.themeDrawables.shadow = resources.themeDrawables.key.getConstantState().newDrawable();

        // color states
        resources.colorStates = new KeyboardThemeResources.ColorStates();
        // Both entries hold the same value, so text color does not change on press.
        resources.colorStates.text = new
                ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}},
                new int[]{settings.getBackgroundIndex(), settings.getBackgroundIndex()});


        // Pressed uses the label color value, and any other state uses the transparent key value.
        // The white/black icon choice below compares against that second value.
        resources.colorStates.key = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{settings.getLabelColorIndex(), settings.getTransparentKeyIndex()});
        // ColorStateList cannot be changed after it is built, so icon and hint can share the key
        // instance and accentColors can share the text instance.
        resources.colorStates.icon = resources.colorStates.key;
        resources.colorStates.accentColors = resources.colorStates.text;
        resources.colorStates.hint = resources.colorStates.key;


        resources.stateDrawables = new KeyboardThemeResources.StateDrawables();
        resources.stateDrawables.normal = specialKey;

        StateListDrawable tinted = new StateListDrawable();
        tinted.addState(new int[]{android.R.attr.state_pressed}, functionKeyPressed);
        tinted.addState(new int[]{}, functionKeyNormal);

        resources.stateDrawables.pressed = tinted;

        resources.stateDrawables.tint = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{settings.getDarkLabelColorIndex(), settings.getDarkKeyColorIndex()});


        resources.tinted = new KeyboardThemeResources.TintedDrawable();
        resources.tinted.drawable = specialKeyLocked;

        resources.tinted.tintColor = settings.getShapeIndex();

        resources.keyHeight = constants.column;

        // mutate() detaches this drawable's state from other drawables loaded from the same
        // resource, so later changes to it are not seen by them.
        resources.keyBackground = CompatUtils.getDrawableCompat(context, R.drawable.kbd_sym_emoji).mutate();
        resources.keyBackground = j.a(resources.keyBackground, settings.getKeyColorIndex());

        // The panel, shadow, divider and key icons come from the white set only when the unpressed
        // key color is exactly 0xFFFAFAFA. Any other value, even one that differs only in alpha,
        // gets the black set.
        resources.panel = new KeyboardThemeResources.PanelDrawables();
        resources.keyDrawables = new KeyboardThemeResources.KeyDrawables();

        // white icons for this key color, black icons otherwise
        if (settings.getTransparentKeyIndex() == 0xFFFAFAFA) {
            resources.panel.background = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_default);
            resources.panel.header = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_pressed);
            resources.panel.footer = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_shift_locked);
            resources.shadow = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_delete);
            resources.divider = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_space);

            resources.keyDrawables.normal = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.pressedState = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            // Only the active state uses the search icon; every other key state uses the enter
            // icon.
            resources.keyDrawables.active = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_search);
            resources.keyDrawables.inactive = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.focused = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.keyDrawables.hover = CompatUtils.getDrawableCompat(context, R.drawable.custom_white_kbd_sym_action_enter);
        } else {
            resources.panel.background = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_default);
            resources.panel.header = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_pressed);
            resources.panel.footer = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_shift_locked);
            resources.shadow = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_delete);
            resources.divider = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_space);

            resources.keyDrawables.normal = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.pressedState = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.active = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_search);
            resources.keyDrawables.inactive = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.focused = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.keyDrawables.hover = CompatUtils.getDrawableCompat(context, R.drawable.custom_black_kbd_sym_action_enter);

        }

        return resources;
    }

    @Override
    public List<ThemeDescription> getThemes() {
        // Returns an empty list when no background file exists, otherwise exactly one custom
        // theme.
        List<ThemeDescription> themes = new ArrayList<>();
        // Throws IllegalStateException if CustomThemeController.init has not run.
        File file = CustomThemeController.getInstance().getBackgroundFile();
        if (file.exists()) {
            // 999999999 must match the id that CustomThemeController checks in isSelected and
            // selects in commit.
            final String name = context.getString(R.string.custom_theme_name);
            // id reserved for the custom theme
            themes.add(new CustomTheme(Uri.fromFile(file), name, 999999999));
        }
        return themes;
    }

    @Override
    public KeyboardThemeResources createResources(ThemeDescription description) {
        // The description is ignored. Resources always come from the controller's editing config,
        // which commit points at the applied config.
        ThemeSelection settings = CustomThemeController.getInstance().getEditingConfig();
        return buildResources(context, settings);
    }

    @Override
    public void removeTheme(ThemeDescription theme) {
    }
}
