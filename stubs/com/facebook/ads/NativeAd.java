// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (the SDK is not served):
// every request is filled with a placeholder ad (title, body, a plain icon and media colour).
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }

    static final int MEDIA_COLOR = 0xFF90A4AE;

    private static final Image ICON = new Image(0xFF1E88E5);

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The cache flag is ignored here; the real SDK uses it to decide which media to fetch ahead of
     * time.
     */
    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        Placeholder.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                AdError error = Placeholder.fill(placementId);
                if (error != null)
                    listener.onError(NativeAd.this, error);
                else
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public Image getAdIcon() {
        return ICON;
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdSubtitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "A placeholder ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.color));
    }

    /** Taps on the given views report a click; binding the ad to its view logs an impression. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onAdClicked(NativeAd.this);
                    }
                });
            }
        }
        // The impression is reported at once, whether or not the view is ever shown; the real SDK
        // waits until the view is on screen.
        if (listener != null)
            listener.onLoggingImpression(this);
    }
}
