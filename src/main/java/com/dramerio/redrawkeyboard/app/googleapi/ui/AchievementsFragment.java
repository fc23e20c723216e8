/*
 * Shows each stored achievement as one plain text row with its name and percentage. The rows are
 * built once in onCreateView from AppSettings, so the list shows the data as it was when the view
 * was created and does not refresh itself.
 */
package com.dramerio.redrawkeyboard.app.googleapi.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;

import java.util.ArrayList;
import java.util.List;

/** Lists the Play Games achievements kept in AppSettings with their progress. */
public class AchievementsFragment extends Fragment {

    /**
     * The screen root goes into the fragment arguments under arg_screen_root, which survive the
     * fragment being recreated.
     */
    public static AchievementsFragment newInstance(String screenRoot) {
        AchievementsFragment fragment = new AchievementsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("arg_screen_root", screenRoot);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        List<AchievementModel> achievements = AppSettings.getInstance().getAchievements();
        // A null list gives an empty ListView rather than failing.
        if (achievements != null) {
            for (AchievementModel achievement : achievements) {
                // Each row reads like "First word  40%", with two spaces between the name and the
                // percentage.
                rows.add(achievement.getName() + "  " + achievement.getPercentage() + "%");
            }
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
