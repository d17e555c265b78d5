package unnamed;

import android.content.Context;

/** Holds the context the ad notification is built and posted with. */
public class AdNotificationBuilder {
	public Context context;

	/**
	 * The context is kept as passed, not swapped for the application context.
	 */
	public AdNotificationBuilder(Context context) {
		this.context = context;
	}
}
