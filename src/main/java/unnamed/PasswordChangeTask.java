package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.setup.EnterPasswordActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Sends the typed text to the server as the account's new password; MD5Pass follows when it is accepted. */
public final class PasswordChangeTask extends AsyncTask<Void, Void, Boolean> {
	final EnterPasswordActivity activity;
	final String newHash;
	final boolean empty;

	public PasswordChangeTask(EnterPasswordActivity activity, String text) {
		this.activity = activity;
		// Checked on the raw text: an empty entry is never sent, though its hash is still
		// computed.
		this.empty = text.length() == 0;
		// The server and MD5Pass hold this salted hash, never the text, so newHash can replace
		// MD5Pass as it is.
		this.newHash = AntiTheftCommon.md5(("<salt-prefix>" + text + "<salt-suffix>").getBytes());
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		if (empty) {
			return false;
		}
		String response;
		try {
			// Authenticates with the phone number and the current MD5Pass; each value is
			// URL-encoded for the form body.
			response = LogUtils.post(ServerUrls.passwordChangeUrl, "username="
					+ URLEncoder.encode(activity.prefs.getString("HavePhoneNumber", ""), "utf-8")
					+ "&password=" + URLEncoder.encode(activity.prefs.getString("MD5Pass", ""), "utf-8")
					+ "&new_password=" + URLEncoder.encode(newHash, "utf-8"));
		} catch (final UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM has, so this branch is not expected to run.
			return false;
		}
		LogUtils.log("PasswordChangeTask::response = " + response);
		// Only "result:1", surrounding whitespace aside, counts as accepted; a null response means
		// no answer.
		return response != null && response.trim().equals("result:1");
	}

	@Override
	protected final void onPostExecute(Boolean accepted) {
		if (accepted) {
			// Written only after the server accepted it, so the local hash keeps matching the
			// server's.
			activity.prefs.putString("MD5Pass", newHash);
		}
		LogUtils.showToast(activity.getApplicationContext(), activity.getString(accepted
				? R.string.login_password_changed : R.string.login_password_not_changed), Toast.LENGTH_SHORT);
	}
}
