/*
 * Attached to a phone-number field on GetPhoneNumber, but it changes nothing: afterTextChanged
 * returns on null and has an empty body for empty text, and the other two callbacks are empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.braverex.setup.GetPhoneNumber;

public final class PhoneTextWatcher implements TextWatcher {
	final GetPhoneNumber screen;

	public PhoneTextWatcher(GetPhoneNumber screen) {
		this.screen = screen;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (s == null)
			return;

		if (s.toString().length() <= 0) {
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
