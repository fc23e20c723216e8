/*
 * Singleton that owns the user's custom theme slots. It keeps a list of SavedConfig, stored in
 * default shared preferences as a serialized LinkedList, and the selected slot index, stored under
 * its own preference key. init must run once before getInstance; the constructor reads the current
 * index and loads the slots. Each slot carries a CustomTheme whose Uri points to
 * /themes/custom/<slot>/preview.jpg inside the app files directory. Methods that change slots
 * write the whole list back through saveSlots, but listeners hear of changes only when
 * notifyListeners is called.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.Serializer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CustomThemeManager {
    private static CustomThemeManager instance;
    private Context context;
    private List<SavedConfig> slots;
    /**
     * -1 means the index has not been read yet. The constructor replaces it straight away with the
     * stored value, which defaults to 0.
     */
    private int currentSlot = -1;
    /**
     * Because this is a HashSet, a listener added twice is notified once, and the order of
     * notification is not defined.
     */
    private Set<SlotsListener> listeners = new HashSet<>();

    @SuppressWarnings("ConstantConditions")
    private CustomThemeManager(Context context) {
        this.context = context;
        this.currentSlot = readCurrentSlot();
        getSlots();
    }

    /**
     * Throws IllegalStateException on a second call, so only one instance exists per process. The
     * given context is held for that instance's whole life.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Both branches that add slots do the same work, because when the stored count is 0 the call
     * is addSlots(0, count). The number added is count minus the AppSettings count, not minus
     * slots.size(). For example, with a stored count of 3 and count 5, two slots are appended. A
     * smaller count adds nothing, but the list is still written.
     */
    public void setSlotCount(int count) {
        int currentSlotCount = AppSettings.getInstance().getSlotsCount();
        if (currentSlotCount == count) {
            return;
        } else if (currentSlotCount == 0 && count > 0) {
            addSlots(0, count);
        } else {
            addSlots(currentSlotCount, count);
        }
    }

    public void addSlots(int currCount, int newCount) {
        // Each new slot's theme is built for the index it will occupy, slots.size(), before the
        // slot is appended. This keeps the preview path in step with the list position.
        for (int i = currCount; i < newCount; i++) {
            SavedConfig slot = new SavedConfig();
            slot.theme = buildTheme(slots.size());
            slots.add(slots.size(), slot);
        }
        // The list is saved once after the loop, not once per slot.
        saveSlots();
    }

    public int getNextSlotId() {
        DailyRewardManager.getInstance();
        // Returns the reward for the day after the current one. The first getInstance() result is
        // discarded.
        return DailyRewardManager.getRewardForDay(DailyRewardManager.getInstance().getCurrentDay() + 1);
    }

    public boolean canAddSlot() {
        DailyRewardManager dailyRewardManager = DailyRewardManager.getInstance();
        return dailyRewardManager.canClaimNextDay();
    }

    /**
     * Returns -1 without changing anything when the next day cannot be claimed. Otherwise it
     * advances the reward day before appending, so the value returned is the reward of the new
     * current day.
     */
    public int addSlot() {
        if (!canAddSlot()) {
            return -1;
        }
        DailyRewardManager.getInstance().advanceDay();
        SavedConfig slot = new SavedConfig();
        slot.theme = buildTheme(slots.size());
        slots.add(slot);
        saveSlots();
        return DailyRewardManager.getInstance().getCurrentDayReward();
    }

    public SavedConfig getSlot(int tabId) {
        // toSlotIndex returns its argument unchanged, so tab ids are list indices. An out-of-range
        // id gives null instead of an exception.
        int slot = toSlotIndex(tabId);
        if (slot < 0 || slot >= slots.size()) {
            return null;
        }
        return slots.get(slot);
    }

    public SavedConfig getCurrentSlot() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return null;
        }
        return slots.get(currentSlot);
    }

    public void saveToSlot(int tabId, SavedConfig savedConfig, View screenView) {
        int toSlot = toSlotIndex(tabId);
        // set requires toSlot to be within the list; an out-of-range tabId throws
        // IndexOutOfBoundsException before anything is saved.
        slots.set(toSlot, savedConfig);
        saveSlots();
        // The preview image goes to the same path that buildTheme uses for this slot, so the
        // theme's Uri now refers to a real image.
        ThemePreviewFiles.saveViewPreview(context, screenView, getPreviewPath(toSlot));

        // The new current slot is changed only in memory. saveCurrentSlot is not called, so the
        // stored preference keeps its previous value.
        currentSlot = toSlot;
        // The theme is attached after saveSlots runs. getSlots rebuilds every theme from its index
        // when the list is next loaded.
        savedConfig.theme = buildTheme(currentSlot);
    }

    public void resetSlot(int tabId) {
        int slot = toSlotIndex(tabId);
        SavedConfig customKeyboardSlot = slots.get(slot);
        // The reset is done on the SavedConfig object itself, which is also the object inside
        // slots, so saveSlots stores the cleared state.
        customKeyboardSlot.reset();
        saveSlots();
        boolean shouldRemoveTheme = true;
        for (SavedConfig slot1 : slots) {
            if (!slot1.isCleared()) {
                shouldRemoveTheme = false;
                break;
            }
        }
        // Removes the theme with id 999999999 from ThemeManager when every slot is cleared, or
        // when the reset slot is the current one.
        if (shouldRemoveTheme || getCurrentIndex() == slot) {
            ThemeManager.getInstance().removeThemeById(999999999);
        }
    }

    public void selectSlot(int tabId) {
        // The range check runs before the mapping, which is harmless while toSlotIndex is the
        // identity. Any out-of-range id falls back to slot 0: with three slots, selectSlot(5)
        // selects 0. Unlike saveToSlot, this method also stores the choice.
        if (tabId < 0 || tabId >= slots.size()) {
            tabId = 0;
        }
        currentSlot = toSlotIndex(tabId);
        saveCurrentSlot(currentSlot);
    }

    public int getCurrentIndex() {
        if (currentSlot == -1) {
            currentSlot = readCurrentSlot();
        }
        return toSlotIndex(currentSlot);
    }

    /**
     * Each getter below returns a default when no valid current slot exists or when the stored
     * index is negative. The default is 0, except that getCurrentPatternId uses 1; for example, a
     * shapeIndex of -1 gives 1.
     */
    public int getCurrentBackgroundId() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return 0;
        }
        int colorIndex = slots.get(currentSlot).colorIndex;
        return colorIndex < 0 ? 0 : colorIndex;
    }

    @SuppressWarnings("unused")
    public int getCurrentKeyId() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return 0;
        }

        int styleIndex = slots.get(currentSlot).styleIndex;
        return styleIndex < 0 ? 0 : styleIndex;
    }

    public int getCurrentPatternId() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return 1;
        }
        int shapeIndex = slots.get(currentSlot).shapeIndex;
        return shapeIndex < 0 ? 1 : shapeIndex;
    }

    public int getCurrentFontId() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return 0;
        }
        int iconIndex = slots.get(currentSlot).iconIndex;
        return iconIndex < 0 ? 0 : iconIndex;
    }

    @SuppressWarnings("unused")
    public int getCurrentStyleId() {
        if (currentSlot < 0 || currentSlot >= slots.size()) {
            return 0;
        }
        // Unlike the getters above, a negative sizeIndex is returned as it is.
        return slots.get(currentSlot).sizeIndex;
    }


    /**
     * Builds a new list on each call, in slot order, so the position of a theme in the list is its
     * slot index.
     */
    public List<ThemeDescription> getThemes() {
        List<ThemeDescription> themes = new ArrayList<>();
        for (SavedConfig config : slots) {
            themes.add(config.theme);
        }
        return themes;
    }

    private ThemeDescription buildTheme(int slot) {
        // getThemeFile creates the parent folders but not the image. The Uri can point to a file
        // that does not exist until saveToSlot writes it.
        File keyboardThemeFile = ThemePreviewFiles.getThemeFile(context, getPreviewPath(slot));
        Log.d("TAG", "file is oke, adding to installed theme");
        // Every slot gets the same display name; the slot index passed to CustomTheme tells the
        // slots apart.
        String name = context.getString(R.string.custom_theme_name);
        return new CustomTheme(Uri.fromFile(keyboardThemeFile), name, slot);
    }

    public int getLastSlotIndex() {
        // Returns -1 when there are no slots.
        return slots.size() - 1;
    }

    private int toSlotIndex(int tabId) {
        return tabId;
    }

    private int readCurrentSlot() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getResources().getString(R.string.pref_custom_keyboard_current), 0);
    }

    private void saveCurrentSlot(int currentSlotIndex) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getResources().getString(R.string.pref_custom_keyboard_current), currentSlotIndex).apply();
    }

    /**
     * Gives an empty ArrayList when nothing is stored or when the stored object is not a
     * LinkedList. Otherwise the deserialized LinkedList itself becomes the working list.
     */
    private List<SavedConfig> readSlots() {
        String savedString = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.pref_custom_keyboard_slots), null);
        List<SavedConfig> slotsList = new ArrayList<>();
        if (savedString != null) {
            Object savedObject = Serializer.deserialize(savedString);
            if (savedObject instanceof LinkedList) {
                slotsList = (LinkedList) savedObject;
            }
        }
        return slotsList;
    }


    public void addListener(SlotsListener slotsListener) {
        listeners.add(slotsListener);
    }

    public void removeListener(SlotsListener slotsListener) {
        listeners.remove(slotsListener);
    }

    public void notifyListeners() {
        for (SlotsListener listener : listeners) {
            // getThemes is called again for each listener, so every listener receives its own
            // list.
            listener.onSlotsChanged(getThemes());
        }
    }

    private void saveSlots() {
        if (slots == null) {
            return;
        }
        // The list is copied into a LinkedList because readSlots accepts only that type when it
        // loads. apply() writes to storage in the background.
        LinkedList<SavedConfig> toSave = new LinkedList<>(slots);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getResources().getString(R.string.pref_custom_keyboard_slots), Serializer.serialize(toSave)).apply();
    }

    /**
     * Paths are relative to the app files directory. For example, id 2 gives
     * /themes/custom/2/preview.jpg.
     */
    public String getPreviewPath(int id) {
        return "/themes/custom/" + id + "/preview.jpg";
    }

    public String getCurrentPreviewPath() {
        // Uses currentSlot without a range check; a value of -1 would give
        // /themes/custom/-1/preview.jpg.
        return getPreviewPath(currentSlot);
    }

    public String getImagePath(int id) {
        // Uses the same folder as the preview image but a different file name.
        return "/themes/custom/" + id + "/custom_theme_image.png";

    }

    public String getCurrentImagePath() {
        return getImagePath(currentSlot);
    }

    public List<SavedConfig> getSlots() {
        // Loads the slots only once. Every theme is rebuilt from its list index, and the returned
        // list is the live list, not a copy.
        if (slots == null) {
            slots = readSlots();
            for (int i = 0; i < slots.size(); i++) {
                slots.get(i).theme = buildTheme(i);
            }
        }
        return slots;
    }

    public interface SlotsListener {
        void onSlotsChanged(List<ThemeDescription> slots);
    }
}
