// Stand-in for the ad SDK's AdChoicesView (the SDK's API of this age is not served): a small
// plain marker.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AD");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
