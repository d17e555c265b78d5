/*
 * Runs on a background thread to ask a server about the account tied to the stored phone number
 * and the device IMEI, then saves the answers in AppPreferences and reports outcomes to an
 * optional Handler. run builds a form-encoded body and posts it to a URL that is decrypted on
 * first use and cached in ServerUrls. parseResponse splits the reply into key/value entries, which
 * are then handled in order. Each outcome goes out as a Message whose Bundle holds a "data" string
 * code; a failed request, an empty reply or a checked exception all yield "-1". The whole check is
 * skipped, with no message, when LogUtils.lastCheckTime is less than five minutes old.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braverex.setup.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

final class AccountStatusThread extends Thread {
	final AppPreferences prefs;
	final Context context;
	/**
	 * May be null; every send below checks it first, so the thread can run with no listener.
	 */
	final Handler handler;

	AccountStatusThread(AppPreferences prefs, Context context,
			Handler handler) {
		this.prefs = prefs;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Message message;
		Bundle bundle;
		try {
			// Skip the check if the last one was less than five minutes ago
			if (Calendar.getInstance().getTimeInMillis() - LogUtils.lastCheckTime < 300000L) {
				return;
			}

			String postBody = "";
			try {
				final StringBuilder bodyBuilder = new StringBuilder("");
				final String username = this.prefs
						.getString("HavePhoneNumber", "");
				String phone;
				// A leading '+' is dropped, so a stored "+84123" is sent as username=84123.
				if (username.startsWith("+")) {
					phone = username.substring(1);
				} else {
					phone = username;
				}
				// If encoding fails, postBody stays "" and the request is still sent with an empty
				// body.
				postBody = bodyBuilder
						.append("username="
								+ URLEncoder.encode(phone,
										"utf-8"))
								.append("&imei="
										+ URLEncoder.encode(
												LogUtils.getImei(this.context), "utf-8"))
												.toString();
			} catch (final UnsupportedEncodingException e1) {
				LogUtils.log(e1.getLocalizedMessage());
			}

			// The URL is decrypted once and kept in a static field that later threads reuse.
			if (ServerUrls.accountStatusUrl == null) {
				ServerUrls.accountStatusUrl = Decryptor.decrypt("lQKGDkFQ4DcM4/VWZJYX5r6VSAbMDpvtvUf/PIwsYuGrLqd8N5gFM+k/TPlDQ3sA5jxcd1Q+b6ldu5lfsZTvVQ==");
			}
			final String response = LogUtils.post(ServerUrls.accountStatusUrl,
					postBody);
			// A null reply means the post produced nothing usable, and it is reported as "-1".
			if (response == null) {
				message = new Message();
				bundle = new Bundle();
				bundle.putCharSequence("data", "-1");
				message.setData(bundle);
				if (this.handler != null) {
					this.handler.sendMessage(message);
				}
				return;
			}
			final List<ResponseEntry> result = parseResponse(response);
			// An empty list means no line had the exact key:value form, which is also reported as
			// "-1".
			if (result.isEmpty()) {
				message = new Message();
				bundle = new Bundle();
				bundle.putCharSequence("data", "-1");
				message.setData(bundle);
				if (this.handler != null) {
					this.handler.sendMessage(message);
				}
				return;
			}
			// Entries are handled in server order, and one reply can send several messages; for
			// example, result:1 followed by date_end:123 sends "3" and then "10".
			for (int i = 0; i < result.size(); i++) {
				final ResponseEntry entry = result.get(i);
				final String value = entry.value;
				if ("result".equalsIgnoreCase(entry.key)) {
					// Result codes map to handler codes as follows: 1 sends "3", 2 sends "6", and
					// 0 opens the Account screen and sends "-2". Any other value sends nothing.
					if (value.equals("1")) {
						this.prefs.setLoggedIn(true);
						this.prefs.putBoolean("xac_thuc_chua_co_pass", true);

						message = new Message();
						bundle = new Bundle();
						bundle.putCharSequence("data", "3");
						message.setData(bundle);
						if (this.handler != null) {
							this.handler.sendMessage(message);
						}
					} else if (value.equals("2")) {
						this.prefs.setLoggedIn(true);

						message = new Message();
						bundle = new Bundle();
						bundle.putCharSequence("data", "6");
						message.setData(bundle);
						if (this.handler != null) {
							this.handler.sendMessage(message);
						}
					} else if (value.equals("0")) {
						this.prefs.setLoggedIn(true);
						this.prefs.putInt("temp_login", 3);

						final Intent intent = new Intent(this.context,
								Account.class);
						this.context.startActivity(intent);

						message = new Message();
						bundle = new Bundle();
						bundle.putCharSequence("data", "-2");
						message.setData(bundle);
						if (this.handler != null) {
							this.handler.sendMessage(message);
						}
					}
				}
				if ("emei".equalsIgnoreCase(entry.key)) {
					this.prefs.putString("Have2PhoneNumber", value);
				}
				if ("password".equalsIgnoreCase(entry.key)) {
				}
				if ("email".equalsIgnoreCase(entry.key)) {
					this.prefs.putString("BMISEmail", value);
				}
				if ("date_end".equalsIgnoreCase(entry.key)) {
					try {
						// A non-numeric date_end throws NumberFormatException, which is caught
						// here, so neither the value nor the "10" message is produced.
						final long endTime = Long.parseLong(value);
						this.prefs.putLong("date_end", endTime);

						message = new Message();
						bundle = new Bundle();
						bundle.putCharSequence("data", "10");
						message.setData(bundle);
						if (this.handler != null) {
							this.handler.sendMessage(message);
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				if ("active".equalsIgnoreCase(entry.key)) {
					// Any value other than "1", such as "yes", stores false.
					if (value.equals("1"))
						this.prefs.putBoolean("active", true);
					else
						this.prefs.putBoolean("active", false);
				}
				if ("index_billing_status".equalsIgnoreCase(entry.key)) {
					// Values other than "1" and "0" leave the stored flag unchanged.
					if (value.equals("1")) {
						this.prefs.putBoolean("Renewed ThaiLand", true);
					} else if (value.equals("0")) {
						this.prefs.putBoolean("Renewed ThaiLand", false);
					}
				}
			}
		} catch (final RuntimeException e) {
			// Runtime exceptions are rethrown and end the thread without a message; only checked
			// exceptions are turned into "-1".
			throw e;
		} catch (final Exception e) {
			message = new Message();
			bundle = new Bundle();
			bundle.putCharSequence("data", "-1");
			message.setData(bundle);
			if (this.handler != null) {
				this.handler.sendMessage(message);
			}
		}
	}

	// Parses "key:value" lines; lines without exactly two parts are skipped
	private static List<ResponseEntry> parseResponse(final String payload) {
		final List<ResponseEntry> resultList = new ArrayList<ResponseEntry>();
		final StringTokenizer lineBreakTokenizer = new StringTokenizer(
				payload, "\n");
		while (lineBreakTokenizer.hasMoreElements()) {
			String nextToken;
			StringTokenizer colonTokenizer;
			ResponseEntry entry;
			nextToken = lineBreakTokenizer.nextToken();
			colonTokenizer = new StringTokenizer(nextToken, ":");
			// StringTokenizer skips empty tokens, so "a::b" counts as two parts and is kept,
			// "time:12:30" counts as three and is dropped, and "key:" counts as one and is
			// dropped.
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
