/*
 * Connects the password screen to PasswordCallback: a retry reports the login as not completed,
 * and resetting input clears the field, shows a small retype hint and shakes the field.
 */
package unnamed;

import android.text.Html;

import com.braverex.setup.EnterPasswordActivity;

public final class EnterPasswordCallbackImpl implements PasswordCallback {
	final EnterPasswordActivity activity;

	public EnterPasswordCallbackImpl(EnterPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRetry() {
		EnterPasswordActivity.loginCompleted(this.activity, false);
	}

	@Override
	public final void resetInput() {
		this.activity.passwordInput.setText("");
		this.activity.passwordInput.setHint(Html.fromHtml("<small>"
				+ this.activity.getString(R.string.bkav_user_retype_password)
				+ "</small>"));
		this.activity.passwordInput.startAnimation(LogUtils.createShakeAnimation());
	}
}
