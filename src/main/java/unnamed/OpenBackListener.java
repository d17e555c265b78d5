package unnamed;

import android.app.Activity;
import android.view.View;

/** The editor's back arrow: closes without saving. */
public class OpenBackListener implements View.OnClickListener {
	private final Activity activity;

	public OpenBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing is written to the store; typed text is dropped.
		activity.finish();
	}
}
