/*
 * On click, hides the keyboard for passwordInput, then starts a PasswordChangeTask with that
 * field's current text.
 */
package unnamed;

import android.view.View;

import com.braverex.setup.EnterPasswordActivity;

public final class SubmitPhoneClickListener implements View.OnClickListener {
	final EnterPasswordActivity activity;

	public SubmitPhoneClickListener(EnterPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		LogUtils.hideKeyboard(
				this.activity.getApplicationContext(),
				this.activity.passwordInput);
		new PasswordChangeTask(this.activity, this.activity.passwordInput
				.getText().toString()).execute();
	}
}
