package com.braverex.mobile.bms.batman.report;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.braverex.mobile.bms.batman.AntiTheftService;
import com.braverex.mobile.bms.batman.common.ParcelableAntiTheftOperation;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import java.util.ArrayList;

/**
 * Sends an SMS and notifies AntiTheftService once it has been delivered.
 */
public class SmsService extends IntentService {
    /**
     * Matches the worker name passed to IntentService and the logger tag.
     */
    public static final String TAG = "SmsService";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    public SmsService() {
        super("SmsService");
        // A send that is killed mid-way is not redelivered, so a restart never sends the same SMS
        // a second time.
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            LOGGER.warn("Intent is null.");
            return;
        }

        // Get extras.
        final Bundle extras = intent.getExtras();
        // Without extras there is neither an address nor a body to send, so nothing is sent and
        // AntiTheftService is not notified.
        if (extras == null) {
            LOGGER.error("Extras is null.");
            return;
        }

        // Intent handed back to AntiTheftService after the SMS has been delivered
        final Intent sendSmsIntent = new Intent(this, AntiTheftService.class);
        // This action, carrying all the original extras, is how AntiTheftService learns which
        // request was delivered.
        sendSmsIntent.setAction("com.braverex.mobile.bms.batman.action.POST_SENT_SMS");
        sendSmsIntent.putExtras(extras);
        // Its own request code keeps each operation's PendingIntent, and so its extras, apart.
        final ParcelableAntiTheftOperation operation = extras.getParcelable(
                "com.braverex.mobile.bms.batman.extra.PARAM_ANTI_THEFT_OPERATION");

        // Send the SMS.
        sendSms(extras.getString("com.braverex.mobile.bms.batman.extra.PARAM_SMS_ADDRESS"),
                extras.getString("com.braverex.mobile.bms.batman.extra.PARAM_SMS_BODY"), null,
                PendingIntent.getService(SmsService.this, operation == null ? 0 : (int) operation.getId(),
                        sendSmsIntent, PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Failures are only logged, so the caller learns of success only through deliveryIntent
     * firing.
     */
    public void sendSms(String phoneNumber, String message,
                               PendingIntent sentIntent,
                               PendingIntent deliveryIntent) {
        SmsManager smsManager = SmsManager.getDefault();
        // Long bodies are split so that each part fits in one SMS.
        ArrayList<String> parts = smsManager.divideMessage(message);
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
        // Each list holds only the single given intent, and a null entry means no notice for that
        // event.
        sentPendingIntents.add(sentIntent);
        ArrayList<PendingIntent> deliveryPendingIntents = new ArrayList<PendingIntent>();
        deliveryPendingIntents.add(deliveryIntent);

        if (parts.size() > 1) {
            try {
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                        sentPendingIntents, deliveryPendingIntents);
                LOGGER.info("SendNotifySimChanged: > 1");
            } catch (Exception e) {
                LOGGER.warn("Error while sending multipart message.", e);
            }
        } else {
            try {
                smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, deliveryIntent);
                LOGGER.info("SendNotifySimChanged: = 1");
            } catch (Exception e) {
                LOGGER.warn("Error while sending message.", e);
            }
        }
    }
}
