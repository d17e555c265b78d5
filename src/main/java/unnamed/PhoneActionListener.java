package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.braverex.setup.GetPhoneNumber;

public final class PhoneActionListener implements TextView.OnEditorActionListener {
	final GetPhoneNumber activity;

	public PhoneActionListener(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			try {
				GetPhoneNumber.submitPhoneNumber(activity);
			} catch (Exception ex) {
				LogUtils.log(activity.logTag
						+ "Oncreate()::phoneaction: Exception: "
						+ ex.getLocalizedMessage());
			}
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
}
