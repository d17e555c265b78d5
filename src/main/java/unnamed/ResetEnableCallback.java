package unnamed;

import android.view.View;

import com.braverex.setup.GetPhoneNumber;

/**
 * Same as ResetStatusCallback but also re-enables the request button.
 */
public final class ResetEnableCallback implements DismissListener {
	final GetPhoneNumber activity;

	public ResetEnableCallback(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void resetViewState() {
		activity.requestButton.setEnabled(true);
		activity.progressView.setVisibility(View.INVISIBLE);
		activity.actionButton.setText(activity.getString(R.string.try_again));
	}
}
