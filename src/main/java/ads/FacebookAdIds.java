package ads;

/**
 * Facebook Audience Network placement IDs, read when the ads string is "3".
 */
public class FacebookAdIds {
	public static String bannerPlacementId="YOUR_BANNER_PLACEMENT_ID";
	public static String PLACEMENT_ID="YOUR_INTERSTITIAL_PLACEMENT_ID";
}
