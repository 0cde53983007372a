// Stand-in for the ad SDK's NativeAd (the SDK's API of this age is not served): it fetches
// nothing and loads one plain placeholder ad, reported to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Unlike the SDK, no request is made: loadAd always reports success through a main-thread post and
 * never calls onError, and registered views get no click or impression tracking.
 */
public class NativeAd implements Ad {

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdSocialContext() {
        return "Stand-in, no network";
    }

    public String getAdBody() {
        return "This space shows an ad to users without Pro.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.rgb(0xFF, 0x98, 0x00)));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
    }

    public static class Image {
    }
}
