package com.braverex.mobile.bms.batman.gcm;

import android.content.Context;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon.WebCommand;
import com.braverex.mobile.bms.batman.common.SmsAntiTheft;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Turns a push message from the server into an operation.
 */
public class WebAntiTheft {

    public static final String TAG = "WebAntiTheft";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    /**
     * The message is a JSON object: RequestPartName.TYPE holds the command (a WebCommand value) and
     * RequestPartName.ID the server's command id, which the operation keeps as its id so that its
     * report's command_id matches.
     */
    public static void handleWebMessage(Context context, String message) {
        // A push message arrived: web direct waits WEB_DIRECT_MIN_TIMELAPSE from now.
        GcmCommon.makeWebDirectTimestamp(context);
        try {
            JSONObject json = new JSONObject(message);
            int type;
            switch (json.optString(RequestPartName.TYPE)) {
                case WebCommand.LOCATE:
                    type = AntiTheftCommon.OP_TYPE_LOCATION;
                    break;
                case WebCommand.SCREAM:
                    type = AntiTheftCommon.OP_TYPE_SCREAM;
                    break;
                case WebCommand.CAPTURE:
                    type = AntiTheftCommon.OP_TYPE_CAPTURE;
                    break;
                case WebCommand.GET_CALL_LOG:
                    type = AntiTheftCommon.OP_TYPE_GET_CALL_LOG;
                    break;
                case WebCommand.LOCK_SCREEN:
                    type = AntiTheftCommon.OP_TYPE_LOCK_SCREEN;
                    break;
                default:
                    LOGGER.warn("Unknown command: " + message);
                    return;
            }
            SmsAntiTheft.startOperation(context, json.getLong(RequestPartName.ID), type,
                    AntiTheftCommon.OP_CHANNEL_GCM, new Date().getTime(), AntiTheftCommon.EMPTY_VALUE, TAG);
        } catch (JSONException e) {
            LOGGER.warn("Unreadable message: " + message, e);
        }
    }
}
