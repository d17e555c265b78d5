package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Logging and server calls shared by the app's screens and services. */
public class LogUtils {
	private static final String TAG = "BMS";
	/** When the account status was last checked; AccountStatusThread skips checks within five minutes. */
	public static long lastCheckTime;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String msg) {
		// String.valueOf makes a null message log as "null".
		Log.d(TAG, String.valueOf(msg));
	}

	/** Form POST of body to url; the response body, or null on any failure. */
	public static String post(String url, String body) {
		// Blocks the calling thread; on the main thread Android refuses network access and this
		// returns null.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s per read, so a stalled server fails instead of blocking
			// forever.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			// body must already be form-encoded; it is sent exactly as given.
			out.write(body.getBytes("utf-8"));
			out.close();
			// Any status other than 200, even 201 or 204, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			// The whole response is held in memory.
			return buffer.toString("utf-8");
		} catch (Exception e) {
			log("post " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** A screen came to the front. */
	public static void onActivityResumed(Activity activity) {
		log("resumed " + activity.getClass().getSimpleName());
	}

	/** Whether the user granted this app usage access, which the app lock needs. */
	public static boolean hasUsageAccess(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_DEFAULT also counts as not granted here.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/** Turns the lock-when-screen-off setting off once usage access is gone. */
	public static void checkUsageAccess(Activity activity) {
		String key = activity.getString(R.string.KEY_LOCK_WHEN_SCREEN_OFF);
		SafeBoxPreferences preferences = SafeBoxPreferences.getInstance(activity);
		// Only ever turns the setting off, never on.
		if (preferences.getBoolean(key, false) && !hasUsageAccess(activity)) {
			preferences.putBoolean(key, false);
		}
	}

	/** Creates the channel bms_notification_channel_01 the app's notifications are posted on (Android 8+). */
	public static void createNotificationChannel(Context context) {
		// Before Android 8 there are no channels; creating an existing channel again only updates
		// its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("bms_notification_channel_01",
					context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** The device id the server keys accounts on: the IMEI, or the Android id where it can't be read. */
	public static String getImei(Context context) {
		String imei = null;
		try {
			// getDeviceId throws SecurityException without phone-state permission; a null result
			// also falls through to ANDROID_ID.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			log("getImei: " + e.getLocalizedMessage());
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never null: "" when neither id can be read.
		return imei == null ? "" : imei;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Null means no network at all; a connecting network also counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void showKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showMessageDialog(Activity activity, String title, String text) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The account belongs to the domestic service (Account's Location other than 3). */
	public static void setupDomesticAccount(Context context) {
		// putInt commits at once, so the location is stored before this returns.
		AppPreferences.getInstance(context).putInt("Account's Location", 1);
	}

	/** The account belongs to the foreign service (Account's Location 3). */
	public static void setupForeignAccount(Context context) {
		AppPreferences.getInstance(context).putInt("Account's Location", 3);
	}

	/** The login screen's answer when there is no network to check a password with. */
	public static void showNoNetwork(Activity activity) {
		showMessageDialog(activity, "", activity.getString(R.string.registration_no_network));
	}

	public static void hideKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** A short side-to-side shake, for a field whose input was refused. */
	public static Animation createShakeAnimation() {
		// With CycleInterpolator the view swings up to 10 px either side, five times in 500 ms.
		final Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(5));
		return shake;
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** The server says the account's licence has ended: it is marked expired. */
	public static void onAccountExpired(Context context) {
		final AppPreferences prefs = AppPreferences.getInstance(context);
		prefs.putBoolean("experied", true);
		// The expiry start is this device's clock in milliseconds at the moment of the call.
		prefs.putLong("user_begin_expired_liesence", System.currentTimeMillis());
	}

	/** Starts the account status check; its answer reaches handler as the message's "data" code. */
	public static void checkAccountStatus(Context context, Handler handler) {
		// Each call starts a new thread, even while an earlier check is still running.
		new AccountStatusThread(AppPreferences.getInstance(context), context, handler).start();
	}
}
