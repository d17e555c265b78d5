/*
 * Opens the system Wi-Fi settings from the GetPhoneNumber activity whenever any dialog button is
 * clicked, ignoring the button index.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.braverex.setup.GetPhoneNumber;

public final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	final GetPhoneNumber screen;

	public OpenWifiSettingsListener(GetPhoneNumber screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.screen.startActivity(new Intent(
				"android.settings.WIFI_SETTINGS"));
	}
}
