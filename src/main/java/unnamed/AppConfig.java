package unnamed;

/** App-wide switches. */
public class AppConfig {
	/** Turns the SafeBox notification filter on; on in the app. */
	public static boolean enabled = true;
}
