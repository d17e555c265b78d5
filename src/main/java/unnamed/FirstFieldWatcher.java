package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.braverex.setup.KeyRequestActivity;

public final class FirstFieldWatcher implements TextWatcher {
	final KeyRequestActivity activity;

	public FirstFieldWatcher(KeyRequestActivity activity) {
		this.activity = activity;
	}

    @Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

    @Override
	public final void afterTextChanged(Editable s) {
		// Only an exact length of four moves focus, so pasting longer text leaves focus where it
		// is.
		if (s.length() == 4) {
			activity.secondField.requestFocus();
		}
	}
}
