/*
 * Turns the first part of an incoming SMS into an AntiTheftMessage and runs the anti-theft action
 * only when SmsAntiTheft's properties mark it as anti-theft.
 */
package com.braverex.mobile.bms.batman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.braverex.mobile.bms.batman.common.AntiTheftMessage;
import com.braverex.mobile.bms.batman.common.SmsAntiTheft;

public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		Object[] pdusObj = (Object[]) bundle.get("pdus");
		if (pdusObj == null || pdusObj.length <= 0) {
			return;
		}
		// Only the first PDU is parsed, so a message split over several parts yields just the
		// first part's body.
		SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
		if (smsMessage == null) {
			return;
		}

		// The date is the receive time on this device, not the timestamp carried in the PDU.
		AntiTheftMessage message = new AntiTheftMessage.Builder().setAddress(smsMessage.getOriginatingAddress())
				.setBody(smsMessage.getMessageBody())
				.setType(AntiTheftMessage.TYPE_RECEIVED)
				.setDate(System.currentTimeMillis()).build();

		SmsAntiTheft sms = new SmsAntiTheft(context, message);
		if (sms.getProperties().isAntiTheft()) {
			sms.doAntiTheft();
		}
	}
}
