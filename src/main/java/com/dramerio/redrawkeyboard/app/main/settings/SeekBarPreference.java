/*
 * Provides a preference that stores a fraction from 0 to 1 under its own key and shows it as a
 * seek bar scaled 0 to 100. An optional checkbox has its state saved under a separate key read
 * from attributes. The constructors read attributes first. The preference framework then supplies
 * the initial value through onGetDefaultValue and onSetInitialValue. onBindViewHolder syncs the
 * checkbox state and wires the listeners.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.R;
import com.dramerio.redrawkeyboard.AppStyles;
import com.dramerio.redrawkeyboard.util.MathUtils;

public class SeekBarPreference extends Preference {

    /**
     * Always clamped to 0 to 1 before use.
     */
    private float fraction;
    private boolean checked;
    private boolean showCheckbox;
    private boolean defaultChecked;
    /**
     * Preference key for the checkbox state; when null, the checked state is kept only in memory.
     */
    private String persistKey;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default becomes 0.5, and an out-of-range default is clamped, so 1.7 becomes 1.
        return MathUtils.clamp(a.getFloat(index, 0.5f), 0f, 1f);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // When no default is being applied, the stored value is read back, with 0.5 used if
            // none exists.
            fraction = MathUtils.clamp(getPersistedFloat(0.5f), 0f, 1f);
        } else {
            fraction = MathUtils.clamp(((Float) defaultValue).floatValue(), 0f, 1f);
            // Writes the default immediately so later reads of the stored value find it.
            persistFloat(fraction);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Checked state is reloaded from preferences on every bind. setChecked writes it straight
        // back.
        if (persistKey != null) {
            setChecked(getSharedPreferences().getBoolean(persistKey, defaultChecked));
        } else {
            setChecked(defaultChecked);
        }

        // The checkbox id comes from the material dialogs library's R, while the seek bar id comes
        // from the app's R.
        final CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.checkbox);
        final SeekBar seekBar = (SeekBar) holder.itemView.findViewById(com.redraw.keyboard.theme.lovekeyboard20182.R.id.seekbar);
        holder.itemView.setClickable(showCheckbox);
        // The checkbox itself ignores taps; when the checkbox is shown, the whole row is clickable
        // and toggles it instead.
        checkBox.setClickable(false);
        checkBox.setVisibility(!showCheckbox ? View.GONE : View.VISIBLE);
        checkBox.setChecked(checked);
        seekBar.setEnabled(checked);

        seekBar.setMax(100);
        // Example: fraction 0.37 gives progress 37, and the int cast truncates 0.999 to 99.
        seekBar.setProgress((int) (fraction * (float) seekBar.getMax()));

        if (showCheckbox) {
            checkBox.setChecked(checked);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!checked);
                    checkBox.setChecked(checked);
                    seekBar.setEnabled(checked);
                }
            });
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only when the finger lifts: progress 42 of 100 stores 0.42.
                // The fraction is then re-read from storage so the field matches what was saved.
                float value = (float) seekBar.getProgress() / (float) seekBar.getMax();
                persistFloat(MathUtils.clamp(value, 0f, 1f));
                fraction = MathUtils.clamp(getPersistedFloat(0.5f), 0f, 1f);
            }
        });
    }

    private void setChecked(boolean checked) {
        this.checked = checked;
        if (persistKey != null) {
            // apply writes the change asynchronously without blocking the UI thread.
            getSharedPreferences().edit().putBoolean(persistKey, this.checked).apply();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setLayoutResource(com.redraw.keyboard.theme.lovekeyboard20182.R.layout.preference_seekbar);

        // indices into the SeekBarPreference styleable
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.CircleProgressViewStyleable.SeekBarPreference);
        // With the checkbox hidden, defaultChecked is forced true so the seek bar stays enabled,
        // and no key is kept for a checked state.
        showCheckbox = ta.getBoolean(7, true);
        if (showCheckbox) {
            defaultChecked = ta.getBoolean(3, true);
            persistKey = ta.getString(4);
        } else {
            defaultChecked = true;
            persistKey = null;
        }
        ta.recycle();
    }
}
