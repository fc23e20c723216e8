/*
 * Shows a pre-share dialog whose button opens the Facebook App Invites dialog and, once invites
 * are sent, hands over to ShareRewardDialog. The Android fragment lifecycle sets the order.
 * onCreate makes the CallbackManager, onCreateDialog inflates the custom layout and keeps its root
 * in contentView, and onStart fills in the description and wires the button, so onStart relies on
 * onCreateDialog having run. Results of the invite flow come back through onActivityResult, which
 * feeds callbackManager so that the callback registered in the click listener fires. Every outcome
 * of the invite flow ends with this dialog dismissed.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Simple class for invites via App Invites.
 */
public class InviteDialog extends DialogFragment {
    /**
     * Built lazily by getContext() and reused, so the AppTheme wrapper is created once per
     * fragment instance.
     */
    private Context themedContext;
    private CallbackManager callbackManager;
    private ViewGroup contentView;

    public InviteDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_before_share, false)
                .build();

        // Kept for onStart, which looks up the description text and the invite button inside this
        // view.
        contentView = (ViewGroup) dialog.getCustomView();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any invite dialog can register on it; onActivityResult and the click
        // listener share this one manager.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView content = (TextView) contentView.findViewById(R.id.content);
        View shareButton = contentView.findViewById(R.id.facebook_invites_button);

        content.setText(getString(R.string.dialog_before_share_description));
        shareButton.setOnClickListener(new InviteClickListener());
    }

    @Override
    public Context getContext() {
        if (themedContext == null) {
            // Wraps the fragment's context in AppTheme; because MaterialDialog.Builder is given
            // getContext(), the dialog is styled with this theme rather than the host's.
            themedContext = new ContextThemeWrapper(super.getContext(), R.style.AppTheme);
        }
        return themedContext;
    }

    private void showShareRewardDialog() {
        // Shown through the activity's fragment manager rather than this fragment's own, so it
        // stays up after the dismiss() that follows it in onSuccess.
        new ShareRewardDialog().show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Passes activity results on to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered on AppInviteDialog would never receive
        // the invite result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the App Invites intent.
     */
    private class InviteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When the device cannot show App Invites, the dialog just closes and no reward is
            // offered.
            if (!AppInviteDialog.canShow()) {
                // Invites aren't possible
                dismiss();
                return;
            }

            if (AppInviteDialog.canShow()) {
                AppInviteDialog dialog = new AppInviteDialog(InviteDialog.this);
                // The success path shows the reward dialog before dismissing; cancel and error
                // only dismiss.
                dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        // App Invites sent successfully
                        showShareRewardDialog();
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        // User cancelled App Invites intent
                        dismiss();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // An error occurred with the App Invites intent
                        dismiss();
                    }
                });

                // The invite content names the app link and a preview image shown to recipients.
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/APP_LINK_ID")
                        .setPreviewImageUrl("http://cdn.example/img/1200x628/app-invites-banner.jpg")
                        .build();

                dialog.show(content);
            }
        }
    }
}
