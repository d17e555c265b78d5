package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.mobile.bms.batman.base.BackgroundService;

/**
 * Receives every start request of a BackgroundService (what and arg1 carry the startId, obj the
 * intent), counts it as open and hands it to the worker thread.
 */
public class CoordinatorHandler extends Handler {
	private final BackgroundService service;

	public CoordinatorHandler(BackgroundService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		WorkHandler worker = BackgroundService.getWorkHandler(service);
		// The request is counted under the coordinator lock before HANDLE is sent, so the worker
		// can't release it uncounted.
		synchronized (BackgroundService.getCoordinatorLock(service)) {
			service.startId = msg.arg1;
			worker.openRequests++;
		}
		worker.obtainMessage(WorkHandler.HANDLE, msg.arg1, msg.arg2, msg.obj).sendToTarget();
	}
}
