package unnamed;

import android.view.View;

import com.braverex.setup.KeyRequestActivity;

public final class FinishClickListener implements View.OnClickListener {
	final KeyRequestActivity activity;

	public FinishClickListener(KeyRequestActivity activity) {
		this.activity = activity;
	}

    @Override
	public final void onClick(View v) {
		// Closes the key request screen without any further action.
		activity.finish();
	}
}
