package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * The phone rings: a call from a number in LIST_PHONE_NUMBER_FOR_VERIFY, while the registration
 * waits for its code, verifies the number as a right code does and is kept in the call log.
 */
public class CallVerifyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (number == null || VerifyState.state != 2
				|| !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
			return;
		// The list is stored as "a;b;".
		String list = AppPreferences.getInstance(context).getString("LIST_PHONE_NUMBER_FOR_VERIFY", "");
		// The leading ";" anchors the match: with list "123;456;", number "23" is refused and
		// "456" accepted.
		if (!(";" + list).contains(";" + number + ";"))
			return;
		LogUtils.log("CallVerifyReceiver: verify call from " + number);
		// Leaving state 2 at once makes a second ringing broadcast for the same call return early.
		VerifyState.state = 21;
		// Runs off the main thread, on the application context, since the receiver's context ends
		// with onReceive.
		new Thread(new CallLogInsertTask(context.getApplicationContext(), number)).start();
	}
}
