/*
 * Runs on the main thread to turn status codes from the login and account threads into UI and
 * preference changes on the password screen. The screen is held through a WeakReference so a
 * pending message cannot keep a closed activity alive; if the screen is gone, the message is
 * dropped. Each code in the "data" string is tested with equals in turn, so at most one branch
 * matches. The codes "1", "3", "10" and "wrong_cooperate" finish the screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.braverex.core.AutoProtect;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.setup.EnterPasswordActivity;
import com.braverex.ui.activity.BMSActivity;

import java.lang.ref.WeakReference;

public final class LoginResultHandler extends Handler {
	private final WeakReference<EnterPasswordActivity> activityRef;

	public LoginResultHandler(EnterPasswordActivity activity) {
		this.activityRef = new WeakReference<EnterPasswordActivity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		EnterPasswordActivity activity = activityRef.get();
		if (activity == null)
			return;

		// progressDialog is static on the activity and is dismissed before any code is handled, so
		// no branch leaves it showing.
		if (EnterPasswordActivity.progressDialog.isShowing()) {
			EnterPasswordActivity.progressDialog.dismiss();
		}

		final String response = msg.getData().getString("data");
		LogUtils.log("LoginActivity::MyHandler::handleMessage()::tmp = " + response);

		if ("-2".equals(response)) {
			LogUtils.onAccountExpired(activity.getApplicationContext());
		}

		if ("-1".equals(response)) {
			LogUtils.showToast(
					activity.getApplicationContext(),
					activity.getString(R.string.bkav_settings_title_41), Toast.LENGTH_SHORT);
		}

		if ("0".equals(response)) {
			LogUtils.showToast(
					activity.getApplicationContext(),
					activity.getString(R.string.bkav_user_expried), Toast.LENGTH_LONG);
		}

		if ("1".equals(response)) {
			// Saves the salted MD5 of the accepted password under MD5Pass, which
			// PasswordClickListener later compares against to check a login offline.
			final String salted = "<salt-prefix>" + activity.password
					+ "<salt-suffix>";
			activity.prefs.putString("MD5Pass",
					AntiTheftCommon.md5(salted.getBytes()));
			activity.prefs.putInt("LoginOk", 1);
			LogUtils.showToast(
					activity.getApplicationContext(),
					activity.getString(R.string.password_setting_title_13), Toast.LENGTH_SHORT);
			activity.finish();
		}

		if ("2".equals(response)) {
			LogUtils.showToast(
					activity.getApplicationContext(),
					activity.getString(R.string.bkav_user_incorrect_username),
					Toast.LENGTH_LONG);
		}

		if ("3".equals(response)) {
			activity.prefs.putBoolean("User_dang_ky_voi_so_khac", false);
			activity.prefs.putBoolean("verifyNumberFailure", false);
			activity.prefs.putBoolean("account conflict", false);
			activity.prefs.putBoolean("USER_EXISTED_SUCCESS", true);
			activity.prefs.setLoggedIn(true);

			// A location value of 3 selects the foreign setup; any other value, including the
			// default 0, selects the domestic setup.
			if (activity.prefs.getInt("Account's Location", 0) != 3) {
				LogUtils.setupDomesticAccount(activity.getApplicationContext());
			} else {
				LogUtils.setupForeignAccount(activity.getApplicationContext());
			}

			// Protection is started and the main screen launched before this screen finishes, and
			// the service launcher runs last.
			AutoProtect.start(activity.getApplicationContext());
			activity.startActivity(new Intent(activity, BMSActivity.class));
			activity.finish();
			ServiceLauncher.launch(activity.getApplicationContext());
		}

		// Marks an account conflict and expiry, and records the current time as the start of the
		// expired period.
		if ("6".equals(response)) {
			activity.prefs.putBoolean("account conflict", true);
			activity.prefs.putBoolean("experied", true);
			activity.prefs.putLong("user_begin_expired_liesence",
					System.currentTimeMillis());
			activity.prefs.putBoolean("User_dang_ky_voi_so_khac", true);
		}

		if ("10".equals(response)) {
			if (activity.prefs.getInt("Account's Location", 0) != 3) {
				LogUtils.setupDomesticAccount(activity.getApplicationContext());
			} else {
				LogUtils.setupForeignAccount(activity.getApplicationContext());
			}
			activity.prefs.setLoggedIn(true);
			activity.finish();
		}

		// Marks the account as cooperated and expired, recording the current time as the start of
		// the expired period before closing the screen.
		if ("wrong_cooperate".equals(response)) {
			activity.prefs.setCooperated(true);
			activity.prefs.putBoolean("experied", true);
			activity.prefs.putLong("user_begin_expired_liesence",
					System.currentTimeMillis());
			activity.finish();
		}

		if ("wrong_pass".equals(response)) {
			EnterPasswordActivity.showWrongPassword(activity);
		}
	}
}
