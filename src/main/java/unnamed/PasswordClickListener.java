/*
 * Handles the password button by choosing between first-time setup, an offline check against the
 * stored hash, and a server check. If there is no stored hash and neither the conflict flag nor
 * the verified-without-password flag is set, the entry is sent to phone verification or account
 * setup. Otherwise the entry is salted and MD5-hashed. A match completes the login, while a
 * mismatch, or having no stored hash, leads to checkPasswordOnline when the network is up.
 */
package unnamed;

import android.view.View;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.receiver.SmsReceiver;
import com.braverex.setup.EnterPasswordActivity;

public final class PasswordClickListener implements View.OnClickListener {
	final EnterPasswordActivity activity;

	public PasswordClickListener(EnterPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (this.activity.prefs.getString("MD5Pass", "").length() == 0 && 
			!this.activity.prefs.getBoolean("account conflict", false) &&
			!this.activity.prefs.getBoolean("xac_thuc_chua_co_pass", false)) {

			if (!LogUtils.isNetworkAvailable(this.activity.getApplicationContext())) {
				LogUtils.showNoNetwork(this.activity);
				return;
			}

			if (this.activity.prefs.getInt("Account's Location", 0) != 3) {
				EnterPasswordActivity.startPhoneVerify(this.activity);
				return;
			}

			EnterPasswordActivity.startAccountSetup(this.activity);
			return;
		}

		this.activity.password = this.activity.passwordInput.getText().toString();
		// The raw entry is kept in activity.password, which PasswordVerifyThread and
		// LoginResultHandler read, and is also copied to SmsReceiver.lastPassword.
		SmsReceiver.lastPassword = this.activity.password;

		final String stored = this.activity.prefs.getString("MD5Pass", "");
		if (stored.length() == 0) {
			if (!LogUtils.isNetworkAvailable(this.activity.getApplicationContext())) {
				LogUtils.showNoNetwork(this.activity);
				return;
			}
			this.activity.prefs.putString("PLAIN_TEXT_PASS", AntiTheftCommon.md5(("<salt-prefix>"
					+ this.activity.password + "<salt-suffix>").getBytes()));
		} else {
			final String hashed = AntiTheftCommon.md5(("<salt-prefix>"
					+ this.activity.password + "<salt-suffix>").getBytes());
			if (hashed.equals(stored)) {
				EnterPasswordActivity.loginCompleted(this.activity, true);
				return;
			}
			// When the hash does not match and the device is offline, the wrong-password handling
			// runs without asking the server.
			if (!LogUtils.isNetworkAvailable(this.activity.getApplicationContext())) {
				EnterPasswordActivity.showWrongPassword(this.activity);
				return;
			}
		}

		EnterPasswordActivity.checkPasswordOnline(this.activity);
	}
}
