/*
 * Acts as an entry screen that takes the item-type and item-id extras. It loads the store list for
 * that type, then forwards to the matching details screen with an item_id extra, or shows a
 * no-item or error view. Type 0 means themes and type 1 means stickers; any other type, or a
 * missing extra, finishes the screen at once. The load callback holds the activity only weakly and
 * checks its state first, so a result that arrives after the screen has closed is dropped.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreDetailsActivity extends AppCompatActivity {

    private View loaderView;
    private View noItemView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_details);

        loaderView = findViewById(R.id.loader);
        noItemView = findViewById(R.id.no_such_item);
        errorView = findViewById(R.id.download_error);

        // Both extras are required. getIntExtra falls back to -1 when a value is not an int, and
        // -1 lands in the default branch and finishes the screen.
        if (getIntent().hasExtra("item-type")
                && getIntent().hasExtra("item-id")) {
            int type = getIntent().getIntExtra("item-type", -1);
            int id = getIntent().getIntExtra("item-id", -1);
            switch (type) {
                case 0:
                    StoreManager
                            .getInstance()
                            .loadThemes(
                                    0,
                                    new PreDetailsCallback(
                                            PreDetailsActivity.this,
                                            0,
                                            id));
                    break;
                case 1:
                    StoreManager
                            .getInstance()
                            .loadStickers(
                                    0,
                                    new PreDetailsCallback(
                                            PreDetailsActivity.this,
                                            1,
                                            id));
                    break;
                default:
                    finish();
            }
        } else {
            finish();
        }
    }

    /**
     * A new intent's extras are not read here. The screen keeps the load that onCreate started.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // states
    // ---------------------------------------------------------------------------------------------

    private void showNoItem() {
        // The loader stays visible until one of these two end states replaces it.
        loaderView.setVisibility(View.GONE);
        noItemView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loaderView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------------
    // impl
    // ---------------------------------------------------------------------------------------------

    private static class PreDetailsCallback implements StoreManager.StoreListCallback {

        /**
         * Only a weak reference is kept, so a slow store load cannot keep a closed activity in
         * memory.
         */
        private final WeakReference<PreDetailsActivity> activityRef;
        private final int itemType;
        private final int itemId;

        PreDetailsCallback(PreDetailsActivity activity, int itemType, int itemId) {
            this.activityRef = new WeakReference<>(activity);
            this.itemType = itemType;
            this.itemId = itemId;
        }

        @Override
        public void onLoaded(List<StoreCategory> categories) {
            final PreDetailsActivity activity = getActivity();
            if (activity != null) {
                // Existence is checked through StoreManager lookups after the load, not through
                // the categories passed in.
                if (hasItem()) {
                    final Intent intent = new Intent(activity, getTargetActivityClass());
                    // If the target details screen is already in the task, the activities above it
                    // are cleared and that existing instance receives the intent instead of a new
                    // copy being started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("item_id", itemId);
                    activity.startActivity(intent);
                    // Finishing removes this loading screen from the back stack, so back from the
                    // details screen does not return to it.
                    activity.finish();
                } else {
                    activity.showNoItem();
                }
            }
        }

        @Override
        public void onError() {
            final PreDetailsActivity activity = getActivity();
            if (activity != null) {
                activity.showError();
            }
        }

        /**
         * Unknown types return false, so onLoaded shows the no-item view for them.
         */
        private boolean hasItem() {
            switch (this.itemType) {
                case 0:
                    return StoreManager.getInstance().findThemeById(itemId) != null;
                case 1:
                    return StoreManager.getInstance().findStickerById(itemId) != null;
                default:
                    return false;
            }
        }

        /**
         * Null comes back only for unknown types. onLoaded calls this only after hasItem has
         * returned true, and hasItem is false for those types, so null never reaches the Intent.
         */
        private Class<?> getTargetActivityClass() {
            switch (this.itemType) {
                case 0:
                    return DetailsActivityThemes.class;
                case 1:
                    return DetailsActivityStickers.class;
                default:
                    return null;
            }
        }

        private PreDetailsActivity getActivity() {
            final PreDetailsActivity activity = activityRef.get();
            // A finishing activity is treated as gone, so no state views are changed on it and no
            // navigation starts from it.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // isDestroyed exists only from API 17, so older devices rely on the reference and
            // isFinishing checks alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return null;
            }
            return activity;
        }
    }
}
