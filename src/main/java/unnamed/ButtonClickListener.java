package unnamed;

import android.view.View;

import com.braverex.setup.GetPhoneNumber;

public final class ButtonClickListener implements View.OnClickListener {
	final GetPhoneNumber activity;

	public ButtonClickListener(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void onClick(View v) {
		try {
			if (activity.actionButton.getText().toString()
					.equals(activity.getString(R.string.submit))) {
				GetPhoneNumber.submitPhoneNumber(activity);
			} else if (activity.actionButton
					.getText()
					.toString()
					.equals(activity.getString(R.string.try_again))) {
				GetPhoneNumber.retryRequest(activity);
			} else {
				activity.requestButton.setEnabled(true);
				activity.progressView.setVisibility(View.INVISIBLE);
				activity.actionButton.setText(activity
						.getString(R.string.try_again));
				// The countdown timer may be unset, so it is cancelled only when present.
				if (activity.countDownTimer != null)
					activity.countDownTimer.cancel();
			}
		} catch (Exception ex) {
			LogUtils.log(activity.logTag
					+ "Oncreate():: buttonclick: Exception: "
					+ ex.getLocalizedMessage());

		}
	}
}
