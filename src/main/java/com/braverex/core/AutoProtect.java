package com.braverex.core;

import android.content.Context;
import android.content.Intent;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService;

/** Switches anti-theft protection on for a new account: SIM data and push registration. */
public class AutoProtect {
	public static void start(Context context) {
		AntiTheftCommon.initSimData(context, "AutoProtect");
		Intent gcmIntent = new Intent(context, RegisterGcmIdService.class);
		gcmIntent.setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID");
		context.startService(gcmIntent);
	}
}
