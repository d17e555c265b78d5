package unnamed;

import android.app.Activity;
import android.view.View;

/** The banner's back arrow: acts as the back key. */
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Goes through onBackPressed, so the activity's own back handling also runs.
		activity.onBackPressed();
	}
}
