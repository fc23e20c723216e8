/*
 * Offers a rewarded video as a gift: the positive button asks MainActivity to load a reward ad
 * tagged "Gift" and the negative button only closes. Views are bound in onCreateView and their
 * listeners attached in onActivityCreated, which runs after it.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

public class WatchVideoDialog extends DialogFragment {
    private TextView positiveButton;
    private TextView negativeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only while the fragment is shown as a dialog.
        getDialog().setTitle(getResources().getString(R.string.kbd_menu_watch_video));

        View view = inflater.inflate(R.layout.dialog_custom_watch_video, container);

        positiveButton = (TextView) view.findViewById(R.id.button_positive);
        negativeButton = (TextView) view.findViewById(R.id.button_negative);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The host must be MainActivity or the cast throws; the dialog closes right after the ad
        // request.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadRewardAd("Gift");

                dismiss();
            }
        });
    }
}
