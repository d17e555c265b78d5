package com.braverex.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import unnamed.AppPreferences;
import unnamed.R;

/** The account's stored state (number, email, expiry) and the way to the two key screens. */
public class Account extends Activity {
	/** The password of a login the server answered with a trusted number (emei). */
	public static String pendingPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		final AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
		// 0 means no expiry is stored and shows an empty date. Otherwise it is milliseconds since
		// the epoch, shown in the default locale's date format.
		final long dateEnd = prefs.getLong("date_end", 0);
		((TextView) findViewById(R.id.account_number)).setText(getString(R.string.account_number,
				prefs.getString("HavePhoneNumber", "")));
		((TextView) findViewById(R.id.account_email)).setText(getString(R.string.account_email,
				prefs.getString("BMISEmail", "")));
		((TextView) findViewById(R.id.account_expiry)).setText(getString(R.string.account_expiry,
				dateEnd == 0 ? "" : DateFormat.getDateInstance().format(new Date(dateEnd))));
		// Both key screens open on top of this one, which stays in the back stack.
		findViewById(R.id.account_key_request).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Account.this, KeyRequestActivity.class));
			}
		});
		findViewById(R.id.account_key_setup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Account.this, EnterKeySetup.class));
			}
		});
	}
}
