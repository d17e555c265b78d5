package unnamed;

import android.view.View;

import com.braverex.ads.AdPopupActivity;

public final class AdCloseClickListener implements View.OnClickListener {
	final AdPopupActivity activity;

	/**
	 * The listener keeps the activity it was made for and only ever finishes that one.
	 */
	public AdCloseClickListener(AdPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Closes the popup without counting a click.
		activity.finish();
	}
}
