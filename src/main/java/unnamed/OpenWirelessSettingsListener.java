/*
 * Opens the system wireless and network settings, using the GetPhoneNumber activity as the
 * launching context, whichever dialog button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.braverex.setup.GetPhoneNumber;

public final class OpenWirelessSettingsListener implements DialogInterface.OnClickListener {
	final GetPhoneNumber screen;

	public OpenWirelessSettingsListener(GetPhoneNumber screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(
				"android.settings.WIRELESS_SETTINGS");
		this.screen.startActivity(intent);
	}
}
