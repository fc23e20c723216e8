// Stand-in for Facebook Audience Network's com.facebook.ads.AdChoicesView (the SDK is not
// served): a plain "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        setText("AdChoices");
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        this(context, nativeAd);
    }
}
