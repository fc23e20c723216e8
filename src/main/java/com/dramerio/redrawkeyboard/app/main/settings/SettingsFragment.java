/*
 * Shows a settings screen whose preference XML resource id and analytics root come from
 * newInstance arguments. Once the view exists, the list gets side margins and padding, and the
 * activity's toolbar and floating button are adjusted. Each resume logs the screen. While
 * registered with AppSettings, the screen keeps the auto-correct and predictions switches in line
 * with values changed elsewhere.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

public class SettingsFragment extends PreferenceFragmentCompat implements AppSettings.SettingsListener {

    /**
     * contentType is a preference XML resource id, where 0 adds no preferences; screen_root, when
     * non-empty, becomes the first part of the analytics path.
     */
    public static SettingsFragment newInstance(int contentType, String screen_root) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();

        args.putInt("content_type", contentType);
        args.putString("screen_root", screen_root);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if(v != null) {
            RecyclerView r = getListView();
            ((FrameLayout.LayoutParams)r.getLayoutParams()).setMargins( (int)getResources().getDimension(R.dimen.margins_layout_sides_settings), 0, (int)getResources().getDimension(R.dimen.margins_layout_sides_settings), 0);
            if(r != null){
                r.setPadding((int)getResources().getDimension(R.dimen.padding_preferences),0,(int)getResources().getDimension(R.dimen.padding_preferences), (int)getResources().getDimension(R.dimen.screen_bottom_padding));
            }
        }
        return v;
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarState(false, false, false, true);
        // While the keyboard is showing, the keyboard toggle button is hidden and the floating
        // button is deactivated.
        if(activity.isKeyboardShown()){
            activity.findViewById(R.id.button_toggle_keyboard).setVisibility(View.INVISIBLE);
            activity.deactivateFab();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Requires the arguments set by newInstance; a fragment created without them has no bundle
        // to read.
        Bundle args = getArguments();
        int contentType = args.getInt("content_type");
        if (contentType != 0) {
            addPreferencesFromResource(contentType);
        }
    }

    public void trackSettingsView(){
        if(!((MainActivity)getActivity()).isCurrentFragment(R.id.nav_settings))
            return;
        Bundle args = getArguments();
        // Example: screen_root "theme" logs the path theme then settings; a missing or empty root
        // logs only "settings".
        if(args != null && !TextUtils.isEmpty(args.getString("screen_root"))) {
            Analytics.getInstance().logScreenPath(args.getString("screen_root"), "settings");
        }
        else{
            Analytics.getInstance().logScreenPath("settings");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).activateFab();
        // Registers on every resume so onPreferenceChanged keeps the switches in sync with
        // AppSettings.
        AppSettings.getInstance().addListener(this);
        trackSettingsView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when the fragment is destroyed, so the listener stays registered while
        // the fragment is stopped but still exists.
        AppSettings.getInstance().removeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ((MainActivity) getActivity()).activateFab();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ((MainActivity) getActivity()).activateFab();
    }

    @Override
    public void onPreferenceChanged(int prefId) {
        switch (prefId) {
            case R.string.pref_key_auto_correct:
                Preference preference = findPreference("pref_auto_correct");
                if (preference instanceof MySwitchPreferenceCompat) {
                    MySwitchPreferenceCompat pref = (MySwitchPreferenceCompat) preference;
                    if (pref.isChecked() != AppSettings.getInstance().getAutoCorrect()) {
                        pref.setChecked(AppSettings.getInstance().getAutoCorrect());
                    }
                }
                break;
            case R.string.pref_key_predictions:
                preference = findPreference("pref_predictions");
                if (preference instanceof MySwitchPreferenceCompat) {
                    MySwitchPreferenceCompat pref = (MySwitchPreferenceCompat) preference;
                    if (pref.isChecked() != AppSettings.getInstance().getPredictions()) {
                        pref.setChecked(AppSettings.getInstance().getPredictions());
                    }
                }
                break;
            default:
                break;
        }
    }

}
