/*
 * Shows a two-button prompt about watching a video. The positive button asks a
 * DetailsActivityThemes host to show a reward ad tagged "NotEnoughCoins", and both buttons then
 * dismiss the dialog. Buttons are found in onCreateView and their listeners attached in
 * onActivityCreated, which runs after it.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;

/**
 * Dialog asking the user whether they want to watch a video
 */
public class WatchVideoDialogFragment extends DialogFragment {

    private TextView positiveButton;
    private TextView negativeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(getResources().getString(R.string.kbd_menu_watch_video));

        View rootView = inflater.inflate(R.layout.dialog_watch_video_onboarding, container);

        positiveButton = (TextView) rootView.findViewById(R.id.button_positive);
        negativeButton = (TextView) rootView.findViewById(R.id.button_negative);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other host activity the positive button only dismisses.
                if (getActivity() instanceof DetailsActivityThemes) {
                    ((DetailsActivityThemes) getActivity()).showRewardAd("NotEnoughCoins");
                }
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
