package unnamed;

import android.content.Context;
import android.content.Intent;

import com.braverex.mobile.bms.batman.AntiTheftService;

/** Ends the running AntiTheftService, so that the start that follows begins with a new one. */
public class AntiTheftStarter {
	private final Context context;

	public AntiTheftStarter(Context context) {
		this.context = context;
	}

	/**
	 * This only stops the service; stopService does nothing when none is running.
	 */
	public void start() {
		LogUtils.log("AntiTheftStarter: stopping the running AntiTheftService");
		context.stopService(new Intent(context, AntiTheftService.class));
	}
}
