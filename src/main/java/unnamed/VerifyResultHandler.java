package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braverex.core.AutoProtect;
import com.braverex.setup.GetPhoneNumber;
import com.braverex.ui.activity.BMSActivity;

import java.lang.ref.WeakReference;

public final class VerifyResultHandler extends Handler {
	private final WeakReference<GetPhoneNumber> activityRef;
	private String tag = "GetPhoneNumberHandler:: ";

	public VerifyResultHandler(GetPhoneNumber activity) {
		super();
		activityRef = new WeakReference<GetPhoneNumber>(activity);
	}

    @Override
	public final void handleMessage(Message msg) {
		LogUtils.log(tag + "handleMessage()");
		GetPhoneNumber activity = activityRef.get();
		if (activity != null) {
			try {
				Bundle bundle = msg.getData();
				String code = bundle.getString("data");
				LogUtils.log(tag + "handleMessage():: tmp: " + code);
				// -1 sets state 33 and shows the phone number error. 0 and 2 both set 32 and take
				// the not-registered path. -2 calls onRequestRejected without touching the state.
				if ("-1".equals(code)) {
					VerifyState.state = 33;
					GetPhoneNumber.showError(activity, activity
							.getString(R.string.error_phone_number));
				}

				if ("-2".equals(code)) {
					GetPhoneNumber.onRequestRejected(activity);
				}

				if ("0".equals(code)) {
					VerifyState.state = 32;
					GetPhoneNumber.handleNotRegistered(activity);
				}

				if ("2".equals(code)) {
					VerifyState.state = 32;
					GetPhoneNumber.handleNotRegistered(activity);
				}

				// Code 3 clears the conflict and failure flags, zeroes OlderDayTime and marks the
				// user as existing. It then sets up a foreign account when the stored location is
				// 3 and a domestic one otherwise, with a missing value read as 0. Finally it
				// completes verification and starts protection and services.
				if ("3".equals(code)) {
					VerifyState.state = 31;
					activity.prefs.putBoolean("User_dang_ky_voi_so_khac",false);
					activity.prefs.putBoolean("verifyNumberFailure", false);
					activity.prefs.putLong("OlderDayTime", 0);
					activity.prefs.putBoolean("USER_EXISTED_SUCCESS", true);
					if (activity.prefs
							.getInt("Account's Location", 0) != 3) {
						LogUtils.setupDomesticAccount(activity);
					} else {
						LogUtils.setupForeignAccount(activity);
					}
					GetPhoneNumber.completeVerification(activity);
					AutoProtect.start(activity.getApplicationContext());
					ServiceLauncher.launch(activity.getApplicationContext());
				}

				// Code 6 also completes verification, but marks the licence expired from now and
				// records an account conflict.
				if ("6".equals(code)) {
					VerifyState.state = 31;
					activity.prefs.putBoolean("experied", true);
					activity.prefs.putLong("user_begin_expired_liesence", System.currentTimeMillis());
					activity.prefs.putBoolean("account conflict", true);
					activity.prefs.putBoolean("User_dang_ky_voi_so_khac",	true);
					GetPhoneNumber.completeVerification(activity);
				}
				
				// Code 10 only sets state 31 and the account type, passing the application context
				// instead of the activity. It does not complete verification.
				if ("10".equals(code)) {
					VerifyState.state = 31;
					if (activity.prefs
							.getInt("Account's Location", 0) != 3) {
						LogUtils.setupDomesticAccount(activity.getApplicationContext());
					} else {
						LogUtils.setupForeignAccount(activity.getApplicationContext());
					}
				}
				
				// wrong_cooperate sets the cooperation and expiry flags, then opens BMSActivity.
				// finish after startActivity takes this screen off the back stack.
				if ("wrong_cooperate".equals(code)) {
					activity.prefs.setCooperated(true);
					activity.prefs.putBoolean("experied", true);
					activity.prefs.putLong("user_begin_expired_liesence", System.currentTimeMillis());

					// Redirect
					Intent i = new Intent(activity, BMSActivity.class);
					activity.startActivity(i);

					activity.finish();
				}
			} catch (Exception ex) {
				LogUtils.log(tag
						+ "handleMessage():: Exception: "
						+ ex.getLocalizedMessage());
			}
		}
	}
}
