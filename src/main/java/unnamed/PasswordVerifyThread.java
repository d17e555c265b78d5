/*
 * Checks the entered password with the server on a background thread and reports the result
 * through the activity's handler, where LoginResultHandler handles it. It posts the phone number,
 * the salted MD5 of activity.password and the IMEI to a URL decrypted on first use. The key:value
 * reply is parsed in the same way as in AccountStatusThread. Email and emei entries are stored,
 * result 1 is forwarded as "1", and any other result becomes "wrong_pass". An unusable reply or
 * any exception becomes "-1".
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.setup.Account;
import com.braverex.setup.EnterPasswordActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class PasswordVerifyThread extends Thread {
	final EnterPasswordActivity activity;

	public PasswordVerifyThread(EnterPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			String postBody = "";
			final String serverPassword = "<salt-prefix>"
					+ this.activity.password + "<salt-suffix>";
			// If encoding fails, postBody stays "" and is posted anyway.
			try {
				postBody = "username="
						+ URLEncoder.encode(
								this.activity.prefs.getString("HavePhoneNumber",
										""), "utf-8")
										+ "&password="
										+ URLEncoder.encode(AntiTheftCommon.md5(serverPassword
												.getBytes()), "utf-8")
												+ "&imei="
												+ URLEncoder.encode(
														LogUtils.getImei(this.activity.getApplicationContext()), "utf-8");
			} catch (final UnsupportedEncodingException e1) {
				LogUtils.log(e1.getLocalizedMessage());
			}

			if (ServerUrls.passwordCheckUrl == null) {
				ServerUrls.passwordCheckUrl = Decryptor.decrypt("lQKBMdDB5MaY1/IRZKEH3b4YTIsQElqjkVo/JUetEjA9xt0R7fFD1cSTtQ4/CA70");
			}

			final String raw = LogUtils.post(ServerUrls.passwordCheckUrl, postBody);
			if (raw == null) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putCharSequence("data", "-1");
				message.setData(bundle);
				// activity.handler must already be set, because it is used here without a null
				// check.
				this.activity.handler.sendMessage(message);
				return;
			}

			final List<ResponseEntry> response = parseResponse(raw);
			if (response.isEmpty()) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putCharSequence("data", "-1");
				message.setData(bundle);
				this.activity.handler.sendMessage(message);
				return;
			}

			// done records whether any known key was handled, and resultState becomes 0 on a
			// result other than 1. For example, "email:a@b\nresult:0" gives "wrong_pass",
			// "foo:bar" gives "-1", and "result:1" sends "1" and then reaches the finish branch.
			boolean done = false;
			int resultState = -1;
			for (int idx = 0; idx < response.size(); idx++) {
				final ResponseEntry entry = response.get(idx);
				if ("email".equalsIgnoreCase(entry.key)) {
					if (entry.value != null) {
						this.activity.prefs.putString("BMISEmail", entry.value);
					}
					done = true;
				}
				if ("emei".equalsIgnoreCase(entry.key)) {
					final String trustedNumber = entry.value;
					if (trustedNumber != null && trustedNumber.length() > 0) {
						// The password is handed to the Account screen through a static field only
						// when a non-empty emei value arrives.
						Account.pendingPassword = this.activity.password;
						this.activity.prefs.putString("Have2PhoneNumber", trustedNumber);
					}
					done = true;
				}
				if ("result".equalsIgnoreCase(entry.key)) {
					if (entry.value.equals("1")) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putCharSequence("data", entry.value);
						message.setData(bundle);
						this.activity.handler.sendMessage(message);
						done = true;
					} else {
						resultState = 0;
					}
				}
			}

			if (!done || resultState == 0) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				if (resultState == -1) {
					bundle.putCharSequence("data", "-1");
				} else {
					bundle.putCharSequence("data", "wrong_pass");
				}
				message.setData(bundle);
				this.activity.handler.sendMessage(message);
			} else {
				// The screen is finished directly from this thread unless an account conflict is
				// recorded.
				if (!this.activity.prefs.getBoolean("account conflict", false)) {
					this.activity.finish();
				}
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putCharSequence("data", "-1");
			message.setData(bundle);
			this.activity.handler.sendMessage(message);
		}
	}

	// Parses "key:value" lines; lines without exactly two parts are skipped
	private static List<ResponseEntry> parseResponse(final String payload) {
		final List<ResponseEntry> resultList = new ArrayList<ResponseEntry>();

		final StringTokenizer lineBreakTokenizer = new StringTokenizer(
				payload, "\n");
		while (lineBreakTokenizer.hasMoreElements()) {
			ResponseEntry entry;
			final String nextToken = lineBreakTokenizer.nextToken();
			final StringTokenizer colonTokenizer = new StringTokenizer(
					nextToken, ":");
			// The same rule as in AccountStatusThread applies: "email:a@b" splits into two parts
			// and is kept, while "time:12:30" gives three parts and is dropped.
			if (colonTokenizer.countTokens() != 2) {
				entry = null;
			} else {
				entry = new ResponseEntry(colonTokenizer.nextToken(),
						colonTokenizer.nextToken());
			}
			if (entry != null)
				resultList.add(entry);
		}
		return resultList;
	}
}
