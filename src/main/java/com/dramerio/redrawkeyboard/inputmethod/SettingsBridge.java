/*
 * Adapts AppSettings to the settings class it extends. Each query method returns either a fixed
 * value or the matching AppSettings getter, so only the getter-backed ones follow user
 * preferences. The constructor registers the bridge as a listener, and every preference change
 * calls the superclass's e().
 */
package com.dramerio.redrawkeyboard.inputmethod;

import com.dramerio.redrawkeyboard.AppSettings;

public class SettingsBridge extends com.android.inputmethod.latin.d.a_2 implements AppSettings.SettingsListener {

    private final AppSettings settings;

    public SettingsBridge(final AppSettings settings) {
        this.settings = settings;
        // Registration happens in the constructor, so every bridge listens from the moment it is
        // built.
        this.settings.addListener(this);
    }

    @Override
    public void onPreferenceChanged(final int key) {
        // send settings updated event to reset settings
        super.e();
    }

    @Override
    public boolean f() {
        return settings.getPredictions();
    }

    public boolean g() {
        return false;
    }

    public boolean h() {
        return false;
    }

    public boolean i() {
        return settings.getAutoCapitalize();
    }

    public boolean j() {
        return settings.getAutoCorrect();
    }

    public boolean k() {
        return true;
    }

    public boolean l() {
        return false;
    }

    public boolean m() {
        return settings.getSwipe();
    }

    @Override
    public boolean n() {
        // Returns the same value as m(), which is the swipe setting.
        return m();
    }
    public boolean o() {
        return settings.getPreviewEnabled();
    }

    public boolean p() {
        return settings.getVibrationEnabled();
    }

    public boolean q() {
        return settings.getSoundEnabled();
    }
    /**
     * These fixed answers ignore user preferences and do not change when settings change.
     */
    public int A() { return 0; }
    public boolean r() { return false; }

    public boolean s() { return false; }

    public boolean t() { return false; }

    public boolean u() { return false; }

    public boolean v() {
        return settings.getVoice();
    }

    public boolean w() { return false; }


    public boolean x() {
        return settings.getDoubleSpacePeriod();
    }

    public boolean y() {
        return false;
    }

    public int z() {
        return settings.getVibrationDuration();
    }
    public float B() {
        return settings.getSoundVolume();
    }

    public boolean C() {
        return settings.getNumbersRow();
    }
    @Override
    public boolean D() {
        return settings.getSymbolsHints();
    }

    @Override
    public boolean E() {
        return settings.getSpaceAfterComma();
    }
}
