/*
 * Holds the ad unit ids and builds a standard-size banner. Each addBanner call creates a new
 * AdView with the banner unit id, starts loading an ad and appends the view to the given layout.
 */
package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAds {
	public static String interstitialUnitId="YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static String bannerUnitId="YOUR_BANNER_AD_UNIT_ID";
	
	public static void addBanner(Activity activity, LinearLayout mainLayout)
	{
		
	AdView adView = new AdView(activity);
	adView.setAdUnitId(bannerUnitId);
	adView.setAdSize(AdSize.BANNER);
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	mainLayout.addView(adView);
	}
}
