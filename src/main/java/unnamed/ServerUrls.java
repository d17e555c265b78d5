package unnamed;

/** The server addresses, filled at start by BkavApplication from the server_base_url setting. */
public class ServerUrls {
	/**
	 * Each stays null until set at start; a request made earlier has no address.
	 */
	public static String verifyRequestUrl;
	public static String verifyOtpUrl;
	public static String accountStatusUrl;
	public static String passwordCheckUrl;
	public static String gcmUpdateUrl;
	public static String gcmReportUrl;
	public static String soapServiceUrl;
	public static String passwordChangeUrl;
	public static String photoUploadUrl;
}
