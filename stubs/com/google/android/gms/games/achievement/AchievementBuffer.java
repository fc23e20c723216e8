// Stand-in for Google Play Games' achievement buffer (play-services-games, not served); see Games.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> achievements = new ArrayList<>();

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
