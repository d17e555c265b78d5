package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.mobile.bms.batman.base.SampleIntentService;

/** Handles a SampleIntentService's queued starts in order, then stops it with each startId. */
public class ServiceHandler extends Handler {
	private final SampleIntentService service;

	public ServiceHandler(SampleIntentService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.onHandleIntent((Intent) msg.obj);
		// stopSelf with this startId stops the service only if no newer start arrived, so intents
		// still queued get handled.
		service.stopSelf(msg.arg1);
	}
}
