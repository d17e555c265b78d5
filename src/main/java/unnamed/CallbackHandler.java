package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.mobile.bms.batman.base.BackgroundService;

/**
 * Receives, on the callback thread, the result a request's CallbackFinisher was invoked with, and
 * has the worker release that request.
 */
public class CallbackHandler extends Handler {
	private final BackgroundService service;

	public CallbackHandler(BackgroundService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	/** A finisher for one request; invoking it from any thread ends that request. */
	BackgroundService.CallbackFinisher newFinisher(final Intent intent) {
		return new BackgroundService.CallbackFinisher() {
			@Override
			public void onInvoked(boolean result) {
				// arg1 carries the result as 1 or 0; obj keeps the request's intent, passed on
				// unchanged with RELEASE.
				obtainMessage(0, result ? 1 : 0, 0, intent).sendToTarget();
			}
		};
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtils.log("Callback of " + service.getClass().getSimpleName() + ": " + (msg.arg1 == 1));
		// The result is only logged: every finished request is released, whether it succeeded or
		// not.
		BackgroundService.getWorkHandler(service).obtainMessage(WorkHandler.RELEASE, msg.obj).sendToTarget();
	}
}
