// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (the SDK is not served): the
// media of a placeholder native ad is a plain colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(NativeAd.MEDIA_COLOR);
    }
}
