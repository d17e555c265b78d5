package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braverex.ads.AdPopupActivity;

import java.util.Date;

public final class AdImageClickListener implements View.OnClickListener {
	final AdPopupActivity activity;

	public AdImageClickListener(AdPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// A clicked popup is not shown again by AdPopupService.
		activity.prefsEditor.putBoolean("ad_popup_is_clicked", true);
		// commit() writes synchronously, so the flag is stored before the link opens and the popup
		// finishes.
		activity.prefsEditor.commit();

		AdEventTracker adEventTracker = new AdEventTracker(activity);
		adEventTracker.open();
		// With popup id 5 and no stored URL the detail is "5-".
		adEventTracker.log(8, 2, new Date().getTime(),
				activity.prefs.getInt("ad_popup_id", 0) + "-" + activity.prefs.getString("ad_popup_url", ""));
		adEventTracker.close();

		// No app may handle the link; that failure is only logged and the popup still closes.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(activity.prefs.getString("ad_popup_url", "https://vendor.example/"))));
		} catch (Exception e) {
			LogUtils.log("open ad link failed: " + e);
		}
		activity.finish();
	}
}
