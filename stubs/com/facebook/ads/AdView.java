// Stand-in for Facebook Audience Network's com.facebook.ads.AdView (the SDK is not served): every
// request is filled with a placeholder banner.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onAdClicked(AdView.this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the request is dropped and the view stays empty, unlike the
                // real SDK, which still loads and shows the banner.
                if (listener == null)
                    return;
                AdError error = Placeholder.fill(placementId);
                if (error != null) {
                    listener.onError(AdView.this, error);
                    return;
                }
                TextView label = new TextView(getContext());
                label.setText("Placeholder banner ad");
                label.setTextColor(Color.WHITE);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Placeholder.AD_COLOR);
                removeAllViews();
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loaded = true;
                listener.onAdLoaded(AdView.this);
                if (isAttachedToWindow())
                    listener.onLoggingImpression(AdView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null)
            listener.onLoggingImpression(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
