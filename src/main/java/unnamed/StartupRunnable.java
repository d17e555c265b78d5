/*
 * When run, loads the contact list through ContactListLoader using the stored Context.
 */
package unnamed;

import android.content.Context;

final class StartupRunnable implements Runnable {
	final Context context;

	StartupRunnable(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		ContactListLoader.load(this.context);
	}
}
