/*
 * Keeps two theme selections for the custom keyboard, an applied one and an editing one, both
 * built from the indices of the slot that CustomThemeManager currently has selected. The apply
 * methods change the applied selection and record the chosen index, while the preview methods
 * change only the editing selection. saveToSlot writes the recorded indices back through the
 * manager, and commit hands the custom theme id to ThemeManager. pendingIndex and previousIndex
 * track a slot opened for editing, so that saveCurrent can write to it or restorePending can go
 * back to the slot selected before it. init must run once before getInstance.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dramerio.redrawkeyboard.app.customkeyboard.ThemeSelection;
import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSet;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.KeyLayout;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes.SelectionState;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;

import java.io.File;
import java.util.List;

public class CustomThemeController {

    // global static instance
    private static CustomThemeController instance;

    // context used in loading themes
    private Context appContext;

    // last stored indices
    private int colorIndex;
    private int styleIndex;
    private int shapeIndex;
    private int iconIndex;

    private ThemeSelection appliedConfig;
    private ThemeSelection editingConfig;

    /**
     * Only the application context is kept, so the singleton does not hold on to the caller's
     * Activity.
     */
    private CustomThemeController(final Context context) {
        this.appContext = context.getApplicationContext();
        reloadConfig();
    }

    /**
     * A second call throws instead of replacing the instance, and getInstance throws until this
     * has run.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new CustomThemeController(context);
    }

    public static CustomThemeController getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * When the manager has room, this adds a slot, runs custom, then selects the new slot.
     * previousIndex is read before selectSlot, so restorePending can return to the slot that was
     * active before. When there is no room, only inapp runs and no state changes.
     */
    public void runIfCustom(Runnable custom, Runnable inapp) {
        if (CustomThemeManager.getInstance().canAddSlot()) {
            CustomThemeManager.getInstance().addSlot();
            custom.run();

            CustomThemeManager.getInstance().notifyListeners();

            pendingIndex = CustomThemeManager.getInstance().getLastSlotIndex();
            previousIndex = CustomThemeManager.getInstance().getCurrentIndex();
            CustomThemeManager.getInstance().selectSlot(pendingIndex);
            reloadConfig();

        } else {
            inapp.run();
        }
    }

    /**
     * Both selections are built separately from the same indices, so preview calls on the editing
     * one leave the applied one unchanged. The background image is attached only when a slot is
     * selected and the image file exists and decodes. It is then removed again if the slot has
     * usesBackground off.
     */
    public void reloadConfig() {
        colorIndex = CustomThemeManager.getInstance().getCurrentBackgroundId();
        styleIndex = CustomThemeManager.getInstance().getCurrentKeyId();
        shapeIndex = CustomThemeManager.getInstance().getCurrentPatternId();
        iconIndex = CustomThemeManager.getInstance().getCurrentFontId();
        int sizeIndex = CustomThemeManager.getInstance().getCurrentStyleId();

        this.appliedConfig = new ThemeSelection();
        this.appliedConfig.colorConstants = new KeyItem(ColorSchemeLoader.loadBackgroundSchemes(appContext).get(colorIndex));
        this.appliedConfig.colorSelector = new ColorSet(ColorSchemeLoader.loadKeyColorSchemes(appContext).get(styleIndex));
        this.appliedConfig.backgroundSelector = new KeyLayout(ColorSchemeLoader.loadKeyColorList(appContext).get(shapeIndex));
        this.appliedConfig.shapeSelector = new SelectionState(ColorSchemeLoader.getKeyboardStyles().get(iconIndex));
        this.appliedConfig.transparency = sizeIndex;
        this.editingConfig = new ThemeSelection();
        this.editingConfig.colorConstants = new KeyItem(ColorSchemeLoader.loadBackgroundSchemes(appContext).get(colorIndex));
        this.editingConfig.colorSelector = new ColorSet(ColorSchemeLoader.loadKeyColorSchemes(appContext).get(styleIndex));
        this.editingConfig.backgroundSelector = new KeyLayout(ColorSchemeLoader.loadKeyColorList(appContext).get(shapeIndex));
        this.editingConfig.shapeSelector = new SelectionState(ColorSchemeLoader.getKeyboardStyles().get(iconIndex));
        this.editingConfig.transparency = sizeIndex;

        if (CustomThemeManager.getInstance().getCurrentSlot() != null) {

            if (this.hasBackgroundFile()) {
                final Drawable file = Drawable.
                        createFromPath(appContext.getFilesDir() +
                                CustomThemeManager.getInstance().getCurrentImagePath());


                if (file != null) {
                    appliedConfig.colorConstants.setDrawable(file);
                    editingConfig.colorConstants.setDrawable(file);

                    if (!CustomThemeManager.getInstance().getCurrentSlot().usesBackground) {
                        appliedConfig.colorConstants.clearDrawable();
                        editingConfig.colorConstants.clearDrawable();
                    }
                }
            }
        }
    }

    public ThemeSelection getAppliedConfig() {
        return appliedConfig;
    }

    public ThemeSelection getEditingConfig() {
        return editingConfig;
    }

    /**
     * The fields are copied into the existing colorConstants instead of replacing it, so any
     * background drawable already set on it is kept. applyColor also records colorIndex, which
     * previewColor does not.
     */
    public void applyColor(int index) {
        KeyItem backgroundColor = ColorSchemeLoader.loadBackgroundSchemes(appContext).get(index);
        colorIndex = index;
        appliedConfig.colorConstants.label = backgroundColor.label;
        appliedConfig.colorConstants.color = backgroundColor.color;
        appliedConfig.colorConstants.lightColor = backgroundColor.lightColor;
        appliedConfig.colorConstants.darkColor = backgroundColor.darkColor;
        appliedConfig.colorConstants.baseFontColor = backgroundColor.baseFontColor;
        appliedConfig.colorConstants.lightFontColor = backgroundColor.lightFontColor;

        appliedConfig.colorConstants.darkFontColor = backgroundColor.darkFontColor;
    }

    public void previewColor(int index) {
        KeyItem backgroundColor = ColorSchemeLoader.loadBackgroundSchemes(appContext).get(index);
        editingConfig.colorConstants.label = backgroundColor.label;
        editingConfig.colorConstants.color = backgroundColor.color;
        editingConfig.colorConstants.lightColor = backgroundColor.lightColor;
        editingConfig.colorConstants.darkColor = backgroundColor.darkColor;
        editingConfig.colorConstants.baseFontColor = backgroundColor.baseFontColor;
        editingConfig.colorConstants.lightFontColor = backgroundColor.lightFontColor;

        editingConfig.colorConstants.darkFontColor = backgroundColor.darkFontColor;
    }

    /**
     * Records styleIndex for saveToSlot and puts a new ColorSet built from the loaded entry into
     * the applied selection.
     */
    public void applyStyle(int index) {
        ColorSet keyColorSet = ColorSchemeLoader.loadKeyColorSchemes(appContext).get(index);
        styleIndex = index;
        appliedConfig.colorSelector = new ColorSet(keyColorSet);
    }

    public void applyShape(int index) {
        KeyLayout keyLayoutSet = ColorSchemeLoader.loadKeyColorList(appContext).get(index);
        shapeIndex = index;
        appliedConfig.backgroundSelector = new KeyLayout(keyLayoutSet);
    }

    public void previewStyle(int index) {
        ColorSet keyColorSet = ColorSchemeLoader.loadKeyColorSchemes(appContext).get(index);
        editingConfig.colorSelector = new ColorSet(keyColorSet);
    }

    public void previewShape(int index) {
        KeyLayout keyLayoutSet = ColorSchemeLoader.loadKeyColorList(appContext).get(index);
        editingConfig.backgroundSelector = new KeyLayout(keyLayoutSet);
    }

    public void applyIcon(int index) {
        SelectionState font = ColorSchemeLoader.getKeyboardStyles().get(index);
        iconIndex = index;
        appliedConfig.shapeSelector = new SelectionState(font);
    }

    public void previewIcon(int index) {
        SelectionState font = ColorSchemeLoader.getKeyboardStyles().get(index);
        editingConfig.shapeSelector = new SelectionState(font);
    }

    /**
     * Unlike the other apply methods, no index field is recorded; saveToSlot reads the size from
     * appliedConfig.transparency instead.
     */
    public void setAppliedSize(int index) {
        appliedConfig.transparency = index;
    }

    public void setPreviewSize(int index) {
        editingConfig.transparency = index;
    }

    /**
     * The slot is selected before the background calls at the end, which read the manager's
     * current image path. Each value goes to both selections, so applied and editing start out the
     * same.
     */
    public void loadSlot(int index) {
        CustomThemeManager.getInstance().selectSlot(index);
        SavedConfig config = CustomThemeManager.getInstance().getSlot(index);

        applyColor(config.colorIndex);
        previewColor(config.colorIndex);
        applyStyle(config.styleIndex);
        previewStyle(config.styleIndex);
        applyShape(config.shapeIndex);
        previewShape(config.shapeIndex);
        applyIcon(config.iconIndex);
        previewIcon(config.iconIndex);
        setAppliedSize(config.sizeIndex);
        setPreviewSize(config.sizeIndex);
        setAppliedBackground(config.usesBackground);
        setPreviewBackground(config.usesBackground);
    }

    /**
     * A pendingIndex of -1 means no slot was opened for editing, so the last slot is written.
     * Otherwise the pending slot is written and both markers go back to -1.
     */
    public void saveCurrent(View saveButton) {
        if (pendingIndex == -1) {
            saveToSlot(saveButton, CustomThemeManager.getInstance().getLastSlotIndex());
            commit();
        } else {
            saveToSlot(saveButton, pendingIndex);
            commit();
            this.previousIndex = -1;
            this.pendingIndex = -1;
        }
    }

    /**
     * usesBackground is saved as whether the applied selection currently has a drawable, not as
     * the slot's own flag. The theme argument is null.
     */
    public void saveToSlot(View saveButton, int index) {
        CustomThemeManager.getInstance().saveToSlot(index,
                new SavedConfig(colorIndex,
                        this.appliedConfig.colorConstants.hasDrawable(),
                        styleIndex, shapeIndex, iconIndex,
                        this.appliedConfig.transparency, null), saveButton);

        CustomThemeManager.getInstance().notifyListeners();
    }

    /**
     * A request for the background with no file on disk also clears the drawable.
     */
    public void setAppliedBackground(boolean value) {
        if (value && hasBackgroundFile()) {
            appliedConfig.colorConstants.setDrawable(getBackgroundDrawable());
        } else {
            appliedConfig.colorConstants.clearDrawable();
        }
    }

    public void setPreviewBackground(boolean value) {
        if (value && hasBackgroundFile()) {
            editingConfig.colorConstants.setDrawable(getBackgroundDrawable());
        } else {
            editingConfig.colorConstants.clearDrawable();
        }
    }

    /**
     * Changes only the in-memory flag of the current slot; neither selection nor any saved data is
     * updated.
     */
    public void setUsesBackground(boolean value) {
        CustomThemeManager.getInstance().getCurrentSlot().usesBackground = value;
    }

    public File getBackgroundFile() {
        return ThemePreviewFiles.getThemeFile(appContext, CustomThemeManager.getInstance().getCurrentPreviewPath());
    }

    /**
     * True only when the active theme has the custom theme id and the manager's current slot is
     * the given index.
     */
    public boolean isSelected(int index) {
        return com.dramerio.redrawkeyboard.themes.ThemeManager.getInstance().getCurrentTheme().id == 999999999
                && CustomThemeManager.getInstance().getCurrentIndex() == index;
    }

    /**
     * Unlike selectSlotThen, this loads both selections from the saved slot and makes the custom
     * theme active at once.
     */
    public void selectSlot(int index) {
        loadSlot(index);
        commit();
    }

    public boolean isSlotEmpty(int slotIndex) {
        return CustomThemeManager.getInstance().getSlot(slotIndex).isCleared();
    }

    public void deleteSlot(int slotIndex) {
        CustomThemeManager.getInstance().resetSlot(slotIndex);
        CustomThemeManager.getInstance().notifyListeners();
    }

    /**
     * -1 means no slot is pending. runIfCustom and selectSlotThen set these, and saveCurrent and
     * restorePending reset them.
     */
    int pendingIndex = -1;
    int previousIndex = -1;

    // selects a slot for editing, remembering the previous one so it can be restored
    public void selectSlotThen(int index, Runnable then) {
        pendingIndex = index;
        previousIndex = CustomThemeManager.getInstance().getCurrentIndex();
        CustomThemeManager.getInstance().selectSlot(index);
        // The reload runs before the callback, so the callback already sees the new slot's
        // selections.
        reloadConfig();
        then.run();
    }

    public void applyBackgroundDrawable() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A file that is missing or does not decode gives null, and the method returns without
        // changing anything.
        final Bitmap bitmap = BitmapFactory.decodeFile(
                appContext.getFilesDir() +
                        CustomThemeManager.getInstance().getCurrentImagePath(), options);
        if (bitmap == null) {
            return;
        }

        // Crops the bottom 40% of the image. For a height of 1000, the crop starts at row 600 and
        // is 400 rows tall.
        Bitmap backgroundBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                (int) (bitmap.getHeight() * 0.6),
                bitmap.getWidth(),
                (int) (bitmap.getHeight() * 0.4));

        ThemeBackgroundDrawable file = new ThemeBackgroundDrawable(appContext,
                new BitmapDrawable(appContext.getResources(), bitmap),
                new BitmapDrawable(appContext.getResources(), backgroundBitmap));

        // Only the applied selection gets this drawable; the editing selection keeps its own.
        getInstance().getAppliedConfig().colorConstants.setDrawable(file);
    }

    public File prepareBackgroundFile() {
        File file = new File(appContext.getFilesDir() +
                CustomThemeManager.getInstance().getCurrentImagePath());
        // Only the parent directories are created, so the caller can then write the image to the
        // returned path.
        file.getParentFile().mkdirs();
        return file;
    }

    public Drawable getBackgroundDrawable() {
        // reloadConfig checks this kind of result for null before using it.
        return Drawable.
                createFromPath(appContext.getFilesDir() +
                        CustomThemeManager.getInstance().getCurrentImagePath());
    }

    public boolean hasBackgroundFile() {
        File file = new File(appContext.getFilesDir() +
                CustomThemeManager.getInstance().getCurrentImagePath());
        return file.exists();
    }

    public boolean usesBackground() {
        return CustomThemeManager.getInstance().getCurrentSlot().usesBackground;
    }

    public int getStyleIndex() {
        return CustomThemeManager.getInstance().getCurrentKeyId();
    }

    public int getShapeIndex() {
        return CustomThemeManager.getInstance().getCurrentPatternId();
    }

    public int getColorIndex() {
        return CustomThemeManager.getInstance().getCurrentBackgroundId();
    }

    public int getIconIndex() {
        return CustomThemeManager.getInstance().getCurrentFontId();
    }

    public int getSizeIndex() {
        return CustomThemeManager.getInstance().getCurrentStyleId();
    }

    /**
     * Goes back to the slot that was selected before the pending one, rebuilds both selections,
     * and forgets both markers.
     */
    public void restorePending() {
        CustomThemeManager.getInstance().selectSlot(previousIndex);
        reloadConfig();
        pendingIndex = -1;
        previousIndex = -1;
    }

    public int indexOfCurrent() {
        // List.indexOf gives -1 when the current slot is not found in the list.
        return CustomThemeManager.getInstance().getSlots().indexOf(CustomThemeManager.getInstance().getCurrentSlot());
    }

    // select the theme to be picked up by the theme manager
    public void commit() {
        // After this, both getters return the same object, so later preview calls also change the
        // applied selection until reloadConfig builds two new ones. The id matches the one
        // getThemes gives the custom theme.
        editingConfig = appliedConfig;
        com.dramerio.redrawkeyboard.themes.ThemeManager.getInstance().selectById(
                999999999);
    }

    /**
     * Each call loads the list again through ColorSchemeLoader; the apply and preview methods
     * index into these same lists.
     */
    public List<KeyItem> getColorList() {
        return ColorSchemeLoader.loadBackgroundSchemes(appContext);
    }

    public List<ColorSet> getStyleList() {
        return ColorSchemeLoader.loadKeyColorSchemes(appContext);
    }

    public List<KeyLayout> getShapeList() {
        return ColorSchemeLoader.loadKeyColorList(appContext);
    }

    public List<SelectionState> getIconList() {
        return ColorSchemeLoader.getKeyboardStyles();
    }

}
