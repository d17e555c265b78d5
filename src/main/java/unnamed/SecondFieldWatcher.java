package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.braverex.setup.KeyRequestActivity;

public final class SecondFieldWatcher implements TextWatcher {
	final KeyRequestActivity activity;

	public SecondFieldWatcher(KeyRequestActivity activity) {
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
		// Only an exact length of four moves focus, so longer pasted text leaves focus in place.
		if (s.length() == 4) {
			activity.thirdField.requestFocus();
		}
	}
}
