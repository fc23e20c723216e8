// Stand-in for Google Play Games (com.google.android.gms:play-services-games, not served): Play
// Games needs Google Play services on the device. Nothing is signed in here: connecting fails,
// there is no player, achievements load as "sign in required", and scores and unlocks go nowhere.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    private static final int SIGN_IN_REQUIRED = 4;

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    // Building a client always throws in this stub, whereas the real API connects
                    // through Google Play services on the device.
                    throw new IllegalStateException("Google Play Games is not available");
                }
            }, new Api.ClientKey<Api.Client>());

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            // Fixed null here, where the real call gives the signed-in player.
            return null;
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    };

    public static final Achievements Achievements = new Achievements() {
        @Override
        public com.google.android.gms.common.api.PendingResult<LoadAchievementsResult> load(
                GoogleApiClient client, boolean forceReload) {
            // Completes at once with no achievements and status code 4 (sign in required), instead
            // of querying Play Games.
            return PendingResults.immediatePendingResult((LoadAchievementsResult) new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return new AchievementBuffer();
                }

                @Override
                public Status getStatus() {
                    return new Status(SIGN_IN_REQUIRED);
                }

                @Override
                public void release() {
                }
            });
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
        }

        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
        }
    };

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
    }

    public interface Players {
        Player getCurrentPlayer(GoogleApiClient client);
    }

    public interface Leaderboards {
        void submitScore(GoogleApiClient client, String leaderboardId, long score);

        Intent getAllLeaderboardsIntent(GoogleApiClient client);
    }
}
