/*
 * Shows a non-cancelable success dialog after invites are sent. Its positive button unlocks the
 * share achievement through GoogleApiHelper and then closes the fragment. onCreateDialog builds
 * and stores the MaterialDialog, and onStart, which runs after it, fills the custom view with the
 * message text.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

/**
 * Simple class for shared reward.
 */
public class ShareRewardDialog extends DialogFragment {
    private Context themedContext;
    /**
     * Set in onCreateDialog and read in onStart.
     */
    private MaterialDialog dialog;

    public ShareRewardDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use an AppTheme themed context, see getContext().
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_after_share_success)
                .customView(R.layout.dialog_after_share, true)
                .positiveText(R.string.dialog_after_share_claim_reward)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Back presses and outside touches are ignored, so this button is the user's
                    // only way out; the achievement is unlocked before the dialog is dismissed.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        GoogleApiHelper.getInstance().shareAppAchievement();
                        ShareRewardDialog.this.dismiss();
                    }
                })
                .build();



        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView customView = (TextView) dialog.getCustomView();
        // Skipped when the dialog has no custom view.
        if (customView != null) {
            customView.setText(getContext().getString(R.string.dialog_after_share_message));
        }

    }

    @Override
    public Context getContext() {
        if (themedContext == null) {
            // Same lazy AppTheme wrapper as in InviteDialog, created once and reused.
            themedContext = new android.view.ContextThemeWrapper(super.getContext(), R.style.AppTheme);
        }
        return themedContext;
    }
}
