/*
 * A dialog fragment whose single button closes it; it keeps no state and reports nothing back to
 * its host.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class NoVideoAvailableDialog extends DialogFragment {
    private TextView positiveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain button_positive, since the listener is attached to it right
        // after inflation.
        View view = inflater.inflate(R.layout.dialog_no_video_available, container);

        positiveButton = (TextView) view.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
