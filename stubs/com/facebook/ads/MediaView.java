// Stand-in for the ad SDK's MediaView (the SDK's API of this age is not served): a plain
// coloured block once an ad is set.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(Color.rgb(0xFF, 0xCC, 0x80));
    }
}
