/*
 * Builds the games page of the keyboard menu. It inflates a layout with three panels and a
 * progress wheel; the panels are no-internet/error, request-access and signed-in, and at most one
 * of them shows at a time. Every button and achievement tap goes to the registered GamesListener
 * objects; the view performs none of these actions itself. setIsSignedIn and refreshContent pick
 * the panel from the signedIn flag and the network state. Achievements arrive through
 * setAchievements and updateAchievement, stay sorted by achievementComparator inside
 * AchievementsAdapter, and are drawn in a grid.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MenuGamesPageView extends FrameLayout {
    /**
     * Each registered listener receives each event in insertion order. Nothing removes entries,
     * and a listener added twice fires twice.
     */
    private final List<GamesListener> listeners = new ArrayList<>();
    private ViewGroup noInternetContainer;
    private TextView connectionErrorText;
    private ViewGroup requestAccessContainer;
    /**
     * Last value passed to setIsSignedIn, false until then; refreshContent reads it to choose
     * between the request-access and signed-in panels.
     */
    private boolean signedIn;
    /**
     * Set only by setKeyboardTheme. Button styling and every adapter bind read its colors, so it
     * must be set before achievements are drawn.
     */
    private KeyboardThemeResources theme;
    private ViewGroup signedInContainer;
    private AchievementsAdapter achievementsAdapter;
    private ImageButton chestButton;
    private ImageButton leaderboardsButton;
    private ImageButton achievementsButton;
    private ProgressWheel progressWheel;

    // Unclaimed unlocked first, then unlocked, then started ones, then newest first.
    private Comparator<AchievementModel> achievementComparator = (o1, o2) -> {
        if (o1.isUnlocked() && o2.isUnlocked() && o1.isClaimed() != o2.isClaimed()) {
            if (!o1.isClaimed()) return -1;
            if (!o2.isClaimed()) return 1;
        }

        if (o1.isUnlocked() != o2.isUnlocked()) {
            if (o1.isUnlocked()) return -1;
            if (o2.isUnlocked()) return 1;
        }

        // Applies only when both are locked and exactly one has a zero percentage; for 40 against
        // 0 it returns -1, so the started one sorts first.
        if (!o1.isUnlocked() && !o2.isUnlocked() && ((o1.getPercentage() != 0 && o2.getPercentage() == 0) || (o1.getPercentage() == 0 && o2.getPercentage() != 0))) {
            if (o1.getPercentage() == 0) return 1;
            if (o2.getPercentage() == 0) return -1;
        }

        // The timestamp difference is clamped to int range before the cast so its sign survives.
        // For example, with o1 at 0 and o2 at 3,000,000,000, a plain cast would wrap negative and
        // reverse the order, while the clamp gives Integer.MAX_VALUE and o1 sorts after o2.
        return (int) MathUtils.clamp(o2.getTimeStamp() - o1.getTimeStamp(), Integer.MIN_VALUE, Integer.MAX_VALUE);
    };

    public MenuGamesPageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Re-runs panel selection with no error flag, the same call the retry button makes.
     */
    public void reload() {
        refreshContent(true, false);
    }

    /**
     * The chest gets id 0 so its layout image is kept and only its background recolors.
     * notifyDataSetChanged rebinds every row so text and backgrounds take the new palette.
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        styleButton(chestButton, theme, 0);
        styleButton(leaderboardsButton, theme, R.drawable.ic_leaderboards_white);
        styleButton(achievementsButton, theme, R.drawable.ic_achievements_white);
        achievementsAdapter.notifyDataSetChanged();
    }

    /**
     * Shows exactly one of request-access and signed-in and hides the error panel; the progress
     * wheel is left as it was.
     */
    public void setIsSignedIn(boolean isSignedIn) {
        this.signedIn = isSignedIn;

        noInternetContainer.setVisibility(GONE);
        requestAccessContainer.setVisibility(isSignedIn ? GONE : VISIBLE);
        signedInContainer.setVisibility(isSignedIn ? VISIBLE : GONE);
    }

    public void addListener(GamesListener listener) {
        listeners.add(listener);
    }

    /**
     * A null list is ignored and keeps the current rows.
     */
    public void setAchievements(List<AchievementModel> achievements) {
        achievementsAdapter.setAchievements2(achievements);
    }

    /**
     * Replaces the achievement with the same id. Before any list is loaded it does nothing; once a
     * list is loaded, an unknown id throws IllegalArgumentException.
     */
    public void updateAchievement(AchievementModel achievement) {
        achievementsAdapter.updateAchievement(achievement);
    }

    private void styleButton(ImageButton button, KeyboardThemeResources theme, int imageResId) {
        // An id of 0 leaves the current image. The icon is multiplied by the icon color, while
        // SRC_IN fills the background shape with the background color.
        if (imageResId != 0) {
            Drawable imageResized = tintDrawable(imageResId, theme.colorPalette.buttonIconColor, PorterDuff.Mode.MULTIPLY);
            button.setImageDrawable(imageResized);
        }
        CompatUtils.setBackground(button, tintDrawable(R.drawable.kbd_games_button, theme.colorPalette.buttonBackgroundColor, PorterDuff.Mode.SRC_IN));
    }

    private Drawable tintDrawable(int imageResId, int colorPalette, PorterDuff.Mode srcIn) {
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId).mutate();
        drawable.setColorFilter(colorPalette, srcIn);
        return drawable;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_games, this);

        this.signedInContainer = findViewById(R.id.signed_in_content);
        // The adapter is created during construction, so setAchievements and setKeyboardTheme can
        // be called as soon as the view exists.
        this.achievementsAdapter = setupAchievements(context);

        this.chestButton = bindChestButton();
        this.leaderboardsButton = bindLeaderboardsButton();
        this.achievementsButton = bindAchievementsButton();
        this.requestAccessContainer = (ViewGroup) findViewById(R.id.request_access_container);
        this.progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        this.noInternetContainer = (ViewGroup) findViewById(R.id.no_internet_container);
        this.connectionErrorText = (TextView) findViewById(R.id.connection_error_text);

        TextView textView = (TextView) noInternetContainer.findViewById(R.id.button_retry);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               refreshContent(true, false);
            }
        });

        Button connectGoogleButton = requestAccessContainer.findViewById(R.id.connectGoogle);
        connectGoogleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored consent the dialog goes first, and sign-in is requested directly
                // only if showConsentDialog returns false, which happens after an exception. With
                // consent, listeners are asked to sign in at once.
                if (!AppSettings.getInstance().hasEmailConsent()) {
                    if (!showConsentDialog()) {
                        for (GamesListener listener : listeners) {
                            listener.onSignInRequested();
                        }
                    }
                } else {
                    for (GamesListener listener : listeners) {
                        listener.onSignInRequested();
                    }
                }
            }
        });
    }

    /**
     * Returns true when it takes over the flow, either by opening the overlay permission screen or
     * by showing the dialog; sign-in then waits for the agree button. An exception anywhere inside
     * is swallowed and yields false.
     */
    private boolean showConsentDialog() {
        try {
            Dialog dialog = new Dialog(getContext());
            // Shown from the keyboard service, so the dialog needs an overlay window type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without draw-over-apps permission the overlay window cannot show, so the system
                // screen for granting it opens instead. NEW_TASK is needed to start an activity
                // from a non-activity context. No sign-in follows, so the user must tap connect
                // again.
                if (!Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return true;
                }
            }
            dialog.setContentView(R.layout.dialog_email_consent_view);
            TextView textView = dialog.findViewById(R.id.gdpr_info);
            textView.setText(getContext().getString(R.string.gdpr_email_consent));
            Button agreeBtn = dialog.findViewById(R.id.btn_agree_consent);
            agreeBtn.setText(getContext().getString(R.string.gdpr_ok));
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Consent is saved before listeners run, so the next connect tap skips the
                    // dialog.
                    AppSettings.getInstance().setEmailConsent(true);
                    for (GamesListener listener : listeners) {
                        listener.onSignInRequested();
                    }
                }
            });
            dialog.show();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * All panels are hidden first so each branch only reveals its own. Offline shows the
     * no-internet panel with the no-internet text. Online with withError shows the same panel with
     * the connection-error text. Online with no error and signedIn false shows request-access. If
     * the isSignedIn argument is false and no error applies, every panel stays hidden.
     */
    private void refreshContent(boolean isSignedIn, boolean withError) {
        requestAccessContainer.setVisibility(GONE);
        noInternetContainer.setVisibility(GONE);
        signedInContainer.setVisibility(GONE);
        if (!AppUtils.isNetworkConnected(getContext())) {
            noInternetContainer.setVisibility(VISIBLE);
            connectionErrorText.setText(getResources().getString(R.string.no_internet_msg));
            progressWheel.setVisibility(GONE);
        } else if (withError) {
            progressWheel.setVisibility(GONE);
            noInternetContainer.setVisibility(VISIBLE);
            connectionErrorText.setText(getResources().getString(R.string.connection_error_msg));
        }
        else {
            noInternetContainer.setVisibility(GONE);
            if (isSignedIn) {
                if (!signedIn) {
                    progressWheel.setVisibility(GONE);
                    signedInContainer.setVisibility(GONE);
                    requestAccessContainer.setVisibility(VISIBLE);
                } else {
                    requestAccessContainer.setVisibility(GONE);
                    signedInContainer.setVisibility(View.VISIBLE);
                    // In the signed-in case the listeners are asked to sign in again, and the
                    // progress wheel is left untouched.
                    for (GamesListener listener : listeners) {
                        listener.onSignInRequested();
                    }
                }
            }
        }
    }

    private ImageButton bindChestButton() {
        ImageButton button = (ImageButton) findViewById(R.id.kb_chest_view);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (GamesListener listener : listeners) {
                    listener.onChestRequested();
                }
            }
        });
        return button;
    }

    private ImageButton bindLeaderboardsButton() {
        ImageButton button = (ImageButton) findViewById(R.id.leaderboards_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (GamesListener listener : listeners) {
                    listener.onLeaderboardsRequested();
                }
            }
        });
        return button;
    }

    private ImageButton bindAchievementsButton() {
        ImageButton button = (ImageButton) findViewById(R.id.achievements_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (GamesListener listener : listeners) {
                    listener.onAchievementsRequested();
                }
            }
        });
        return button;
    }

    private AchievementsAdapter setupAchievements(Context context) {
        RecyclerView achievementsRecyclerView = (RecyclerView) findViewById(R.id.achievements_container);
        AchievementsAdapter adapter = new AchievementsAdapter();
        achievementsRecyclerView.setAdapter(adapter);

        // Portrait gets one column and any other orientation two, each with its own horizontal
        // spacing. The choice is made once at construction.
        final boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int spanCount = isPortrait ? 1 : 2;

        achievementsRecyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        achievementsRecyclerView.getLayoutManager().setAutoMeasureEnabled(false);

        int offsetResId = spanCount == 1 ? R.dimen.item_offset : R.dimen.item_offset_land;
        achievementsRecyclerView.addItemDecoration(new SpacingItemDecoration(context, offsetResId));

        return adapter;
    }

    /**
     * Callbacks for every user action on this page.
     */
    public interface GamesListener {
        void onChestRequested();
        void onSignInRequested();
        void onAchievementsRequested();
        void onLeaderboardsRequested();
        void onAchievementClicked(AchievementModel model);
    }

    /**
     * Puts the drawable loaded by ImageManager into the row icon given at creation.
     */
    private class ImageLoadCallback implements ImageManager.OnImageLoadedListener {
        private final ImageView imageView;

        public ImageLoadCallback(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean present) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Holds the views of one achievement row, found once per inflated row so binds skip lookups.
     */
    private static class AchievementViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView description;
        public final TextView coinsLabel;
        public final TextView claimLabel;
        public final ImageView unlockedIcon;

        public AchievementViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.icon);
            this.name = (TextView) v.findViewById(R.id.name);
            this.description = (TextView) v.findViewById(R.id.description);
            this.coinsLabel = (TextView) v.findViewById(R.id.coins_reward_label);
            this.claimLabel = (TextView) v.findViewById(R.id.coins_reward_label_claim);
            this.unlockedIcon = (ImageView) v.findViewById(R.id.unlocked_icon);
        }
    }
    
    /**
     * Rows come from a private copy of the achievements, re-sorted after every change; until the
     * first non-null list arrives it reports zero items.
     */
    private class AchievementsAdapter extends RecyclerView.Adapter {
        private List<AchievementModel> achievements;

        public void setAchievements2(List<AchievementModel> achievements) {
            if (achievements == null) {
                return;
            }

            // Copying means the sort never reorders the caller's list, and later changes to that
            // list do not reach the adapter.
            this.achievements = new ArrayList<>(achievements);

            Collections.sort(this.achievements, achievementComparator);
            this.notifyDataSetChanged();
        }

        public void updateAchievement(AchievementModel change) {
            if (achievements == null || achievements.size() == 0) {
                return;
            }

            int i = 0;
            // Linear search by id; equals is called on each stored id, so stored achievements need
            // non-null ids.
            while (i < achievements.size() && !achievements.get(i).getId().equals(change.getId())) {
                i++;
            }

            if (i != achievements.size()) {
                achievements.set(i, change);
                // An unlock or claim can move the item, so the whole list is re-sorted and redrawn
                // rather than one position.
                Collections.sort(achievements, achievementComparator);
                notifyDataSetChanged();
            }
            else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((AchievementViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return achievements != null ? achievements.size() : 0;
        }

        public AchievementViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kbd_achievement_view, viewGroup, false);
            return new AchievementViewHolder(view);
        }

        /**
         * Disabling locked rows selects the locked background from createItemBackground.
         */
        public void bindItem(AchievementViewHolder viewHolder, int i) {
            AchievementModel achievement = achievements.get(i);
            Uri uri = achievement.isUnlocked() ? achievement.getUnlockedImageUri() : achievement.getRevealedImageUri();
            // The icon fills in asynchronously through ImageLoadCallback: the unlocked image once
            // unlocked, otherwise the revealed one.
            ImageManager.create(viewHolder.itemView.getContext()).loadImage(new ImageLoadCallback(viewHolder.icon), uri);
            viewHolder.name.setText(achievement.getName());
            viewHolder.name.setTextColor(theme.colorPalette.textColor);
            viewHolder.description.setText(achievement.getDescription());
            viewHolder.description.setTextColor(theme.colorPalette.textColor);
            viewHolder.itemView.setEnabled(achievement.isUnlocked());
            // Every row gets the listener, but a disabled view does not perform clicks from touch,
            // so taps on locked rows do not reach listeners.
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (GamesListener listener : listeners) {
                        listener.onAchievementClicked(achievement);
                    }
                }
            });
            // There are three label states. A locked row shows only a disabled coin label. An
            // unlocked but unclaimed row shows an enabled coin label plus the claim label. A
            // claimed row shows only the unlocked icon.
            viewHolder.coinsLabel.setVisibility((achievement.isUnlocked() && achievement.isClaimed()) ? GONE : VISIBLE);
            viewHolder.claimLabel.setVisibility((achievement.isUnlocked() && !achievement.isClaimed()) ? VISIBLE : GONE);
            viewHolder.coinsLabel.setEnabled(achievement.isUnlocked() && !achievement.isClaimed());
            viewHolder.coinsLabel.setTextColor(theme.colorPalette.textColor);
            viewHolder.claimLabel.setTextColor(theme.colorPalette.textColor);
            viewHolder.unlockedIcon.setVisibility((achievement.isUnlocked() && achievement.isClaimed()) ? VISIBLE : GONE);

            // Formatting with the configuration locale renders the coin count in that locale's
            // digits.
            Locale locale = viewHolder.itemView.getContext().getResources().getConfiguration().locale;
            viewHolder.coinsLabel.setText(String.format(locale, "%d", achievement.getCoins()));
            CompatUtils.setBackground(viewHolder.itemView, createItemBackground());
        }

        /**
         * Built anew on each bind: disabled rows get the plain locked background, and enabled rows
         * get the unlocked one tinted with the accent color.
         */
        private Drawable createItemBackground() {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {-android.R.attr.state_enabled}, ContextCompat.getDrawable(getContext(), R.drawable.kbd_achievement_background_locked_42dp));
            drawable.addState(new int[] {android.R.attr.state_enabled}, tintDrawable(R.drawable.kbd_achievement_background_unlocked_42dp, theme.colorPalette.accentColor, PorterDuff.Mode.SRC_IN));
            return drawable;
        }

    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        public SpacingItemDecoration(Context context, int offsetResId) {
            this(context.getResources().getDimensionPixelSize(offsetResId));
        }

        public SpacingItemDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Overrides whatever the superclass set with equal left and right spacing and none
            // above or below, so items are separated only horizontally.
            outRect.set(offset, 0, offset, 0);
        }
    }
}
