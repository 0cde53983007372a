/*
 * Fills a native ad layout from a Facebook NativeAd and registers that layout with the ad for
 * interaction. showAd makes the view visible and clears any earlier registration. It then looks up
 * the child views by id and copies the ad's title, social context, body, call-to-action text, icon
 * and media into them. Next it adds an AdChoices view to its container, and last it registers the
 * root view.
 */
package il.meltarel.volumecontrol.ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import il.meltarel.volumecontrol.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdsHelper
{
	public static void showAd(View facebookNativeAdView, NativeAd facebookNativeAd)
	{
		facebookNativeAdView.setVisibility(View.VISIBLE);

		if(facebookNativeAd != null) {
			// Drops the views the ad was registered with before, so the registration at the end
			// binds only this layout.
			facebookNativeAd.unregisterView();
		}

		ImageView nativeAdIcon = (ImageView) facebookNativeAdView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = (MediaView) facebookNativeAdView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_body);
		Button nativeAdCallToAction = (Button) facebookNativeAdView.findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(facebookNativeAd.getAdTitle());
		nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
		nativeAdBody.setText(facebookNativeAd.getAdBody());
		nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

		NativeAd.Image adIcon = facebookNativeAd.getAdIcon();
		// The SDK helper downloads the icon image and sets it on the ImageView.
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		nativeAdMedia.setNativeAd(facebookNativeAd);

		LinearLayout adChoicesContainer = (LinearLayout) facebookNativeAdView.findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(facebookNativeAdView.getContext(), facebookNativeAd, true);
		adChoicesContainer.addView(adChoicesView);

		// Only the title and the call-to-action button are passed as clickable; the rest of the
		// root view is registered without being in this list.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		facebookNativeAd.registerViewForInteraction(facebookNativeAdView, clickableViews);
	}
}
