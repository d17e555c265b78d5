package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.mobile.bms.batman.base.BackgroundService;

/**
 * Runs a BackgroundService's requests on its worker thread, one at a time. A request ends at once
 * when onSetupCallback returns false, else when its CallbackFinisher is invoked; the service stops
 * itself when no request is left open.
 */
public class WorkHandler extends Handler {
	static final int HANDLE = 1;
	static final int RELEASE = 2;

	/** Requests handed over by the coordinator and not yet released; guarded by the coordinator lock. */
	int openRequests;

	private final BackgroundService service;

	public WorkHandler(BackgroundService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		// Handling and release run under the worker lock, so onRelease never overlaps another
		// request's setup.
		synchronized (BackgroundService.getWorkerLock(service)) {
			if (msg.what == HANDLE) {
				// The finisher exists before onHandleIntent runs, so the work can end the request
				// at any point.
				boolean waits = service.onSetupCallback(intent,
						BackgroundService.getCallbackHandler(service).newFinisher(intent));
				service.onHandleIntent(intent);
				// A waiting request skips release and the count until its finisher sends RELEASE.
				if (waits) {
					return;
				}
			}
			service.onRelease(intent);
		}
		synchronized (BackgroundService.getCoordinatorLock(service)) {
			// The service stops only when the last open request is released.
			if (--openRequests == 0) {
				service.stopSelf(service.startId);
			}
		}
	}
}
