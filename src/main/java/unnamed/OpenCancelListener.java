package unnamed;

import android.app.Activity;
import android.view.View;

/** The editor's cancel button: closes without saving. */
public class OpenCancelListener implements View.OnClickListener {
	private final Activity activity;

	public OpenCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Like the back arrow: the screen ends and nothing is saved.
		activity.finish();
	}
}
