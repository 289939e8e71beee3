package ads;

/**
 * StartApp application ID, read when the ads string is "2".
 */
public class StartAppIds {
	public static String appId="YOUR_STARTAPP_APP_ID";
}
