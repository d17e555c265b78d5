package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

final class CallLogInsertTask implements Runnable {
	final Context context;
	final String number;

	CallLogInsertTask(Context context, String number) {
		this.context = context;
		this.number = number;
	}

    @Override
	public final void run() {
		// The start time is taken before the one-second sleep, so the lookup and the entry's date
		// both use the moment the task began; an interrupt only shortens the wait.
		long startTime = System.currentTimeMillis();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!CallLogChecker.isLogged(context, number, startTime)) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, number);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			values.put(CallLog.Calls.DATE, startTime);
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		}
	}
}
