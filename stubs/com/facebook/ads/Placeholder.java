// Part of the Facebook Audience Network stand-in (com.facebook.ads, the SDK is not served): the
// main-thread delivery of ad callbacks and the full-screen placeholder of interstitial and
// rewarded video ads.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Placeholder {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static final int AD_COLOR = 0xFF37474F;

    private Placeholder() {
    }

    /** A request is filled unless it names no placement. */
    static AdError fill(String placementId) {
        // Any non-empty placement id is filled here. Audience Network can answer even a valid
        // placement with no fill, depending on its inventory.
        return TextUtils.isEmpty(placementId) ? new AdError(AdError.NO_FILL_ERROR_CODE, "No fill") : null;
    }

    static void showFullScreen(Context context, String text, final Runnable onClick, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(AD_COLOR);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.run();
            }
        });
        layout.addView(label);

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }
}
