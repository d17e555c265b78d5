package unnamed;

import android.view.View;

import com.braverex.setup.GetPhoneNumber;

public final class SubmitClickListener implements View.OnClickListener {
	final GetPhoneNumber activity;

	public SubmitClickListener(GetPhoneNumber activity) {
		this.activity = activity;
	}

    /**
     * Submits the phone number on click with no extra checks.
     */
    @Override
	public final void onClick(View v) {
		GetPhoneNumber.submitPhoneNumber(activity);
	}
}
