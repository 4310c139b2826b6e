package quavelin.Reader;

/**
 * Keys shared by intents and bundles across screens. The C2DM_* keys name the extras
 * QuavelinMainActivity reads from a push launch.
 */
public final class Consts
{
	public static String RAW_DATA = "raw_data";
	public static String TYPE = "type";
	public static String URL = "url";
	public static String PROD_NAME = "product_name";
	public static String PROD_IMG = "product_image";
	public static String PROD_PRICE = "product_price";
	// C2DM push keys
	public static String C2DM_TITLE = "push_title";
	public static String C2DM_MESSAGE = "push_message";
	public static String C2DM_DATA = "push_data";
	public static String C2DM_TYPE = "push_type";
	public static String C2DM_URL = "push_url";
	/**
	 * Boolean extra; the other push extras are read only when it is true.
	 */
	public static String C2DM_ENABLED = "push";

	// Web service base URL
	public static String QUAVELIN_WS_URL = "http://decode.scanservice.example/_ws/";
	
}
