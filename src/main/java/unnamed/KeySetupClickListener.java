/*
 * Joins the three key-part fields into one key and saves it under "keysetup", but only when the
 * combined length reaches 12 characters.
 */
package unnamed;

import android.view.View;

import com.braverex.setup.EnterKeySetup;

public final class KeySetupClickListener implements View.OnClickListener {
	final EnterKeySetup setup;

	public KeySetupClickListener(EnterKeySetup setup) {
		this.setup = setup;
	}

	@Override
	public final void onClick(View v) {
		final int keyLength = setup.keyPart1.getText().length()
				+ setup.keyPart2.getText().length()
				+ setup.keyPart3.getText().length();

		// The check is on the total, so parts of 2, 5 and 5 characters pass; when it fails, only a
		// prompt dialog appears and nothing is saved.
		if (keyLength < 12) {
			LogUtils.showMessageDialog(setup, "",
					setup.getString(R.string.bkav_user_setup_enter_key));
			return;
		}

		final AppPreferences prefs = AppPreferences.getInstance(setup
				.getApplicationContext());

		final StringBuilder keyBuilder = new StringBuilder("");
		final String fullKey = keyBuilder.append(setup.keyPart1.getText().toString())
				.append(setup.keyPart2.getText().toString())
				.append(setup.keyPart3.getText().toString())
				.toString();

		prefs.putString("keysetup", fullKey);
	}
}
