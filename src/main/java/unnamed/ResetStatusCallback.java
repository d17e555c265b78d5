package unnamed;

import android.view.View;

import com.braverex.setup.GetPhoneNumber;

/**
 * Dismiss callback that hides progress and relabels the action button as try again.
 */
public final class ResetStatusCallback implements DismissListener {
	final GetPhoneNumber activity;

	public ResetStatusCallback(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void resetViewState() {
		activity.progressView.setVisibility(View.INVISIBLE);
		activity.actionButton.setText(activity.getString(R.string.try_again));
	}
}
