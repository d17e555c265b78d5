package com.braverex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.setup.EnterPasswordActivity;
import com.braverex.setup.GetPhoneNumber;

import unnamed.AppPreferences;
import unnamed.R;

/** The launcher: the account setup until logged in, then one button per screen of the app. */
public class BMSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until login this screen only forwards to setup and is never shown.
		if (!AntiTheftCommon.isLoggedIn(this)) {
			// A registered number logs in with its password; else the number is registered first.
			startActivity(new Intent(this, AppPreferences.getInstance(this).getString("HavePhoneNumber", "")
					.length() > 0 ? EnterPasswordActivity.class : GetPhoneNumber.class));
			// Finished so that Back from the setup does not return here.
			finish();
			return;
		}
		setContentView(R.layout.activity_bms);
	}

	/** A screen button's click: starts the activity its android:tag names. */
	public void onOpen(View button) {
		// The tag must hold the full class name of an activity of this app.
		startActivity(new Intent().setClassName(this, (String) button.getTag()));
	}
}
