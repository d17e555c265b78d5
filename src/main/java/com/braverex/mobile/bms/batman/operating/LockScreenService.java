package com.braverex.mobile.bms.batman.operating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.mobile.bms.batman.base.SampleIntentService;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import unnamed.AppPreferences;
import unnamed.R;

/**
 * Shows a full-screen window over other apps that asks for the account password, and removes it
 * on the right one. "Unlocked" in AppPreferences is false while the phone is locked, so the
 * receivers lock it again (RELOCK_SCREEN) after a restart.
 */
public class LockScreenService extends SampleIntentService {
	/**
	 * Tag for the logger; also passed to the superclass constructor.
	 */
	public static final String TAG = "LockScreenService";
	private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

	public static final String ACTION_LOCK = "com.braverex.mobile.bms.batman.action.LOCK";
	public static final String ACTION_UNLOCK = "com.braverex.mobile.bms.batman.action.UNLOCK";
	public static final String ACTION_RELOCK = "com.braverex.mobile.bms.batman.action.RELOCK_SCREEN";
	/** After MAX_PASSWORD_ATTEMPTS wrong tries the field takes no input for this long. */
	private static final long WRONG_PASSWORD_WAIT = 30000;

	/** The lock window while shown; touched on the main thread only. */
	private static View lockView;
	/**
	 * Wrong tries since the window was last shown or the last wait ended. Static, so it is shared
	 * with the one window that can be shown at a time.
	 */
	private static int wrongAttempts;

	public LockScreenService() {
		super(TAG);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// A null intent changes nothing.
		if (intent == null) return;
		final Context context = getApplicationContext();
		AppPreferences prefs = AppPreferences.getInstance(context);
		String action = intent.getAction();
		LOGGER.info("Action: " + action);
		if (ACTION_UNLOCK.equals(action)) {
			prefs.putBoolean("Unlocked", true);
		} else if (ACTION_LOCK.equals(action)) {
			prefs.putBoolean("Unlocked", false);
		} else if (!ACTION_RELOCK.equals(action)) {
			// Any other action returns before anything is stored or posted.
			return;
		}
		// RELOCK keeps the stored state as it is. A missing "Unlocked" counts as unlocked, so
		// nothing is shown.
		final boolean locked = !prefs.getBoolean("Unlocked", true);
		// lockView is touched only on the main thread, so showing or hiding is posted there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (locked) show(context);
				else hide(context);
			}
		});
	}

	private static void show(final Context context) {
		// Only one window at a time. A second LOCK while shown does nothing and keeps the attempt
		// count.
		if (lockView != null) return;
		final View view = LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
		final EditText password = (EditText) view.findViewById(R.id.lock_password);
		final TextView message = (TextView) view.findViewById(R.id.lock_message);
		view.findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hashed as the login screens hash the password they store in MD5Pass.
				String typed = password.getText().toString();
				String hash = AntiTheftCommon.md5(("<salt-prefix>" + typed + "<salt-suffix>").getBytes());
				// An empty field never unlocks, whatever MD5Pass holds.
				if (typed.length() > 0 && hash.equals(AppPreferences.getInstance(context).getString("MD5Pass", ""))) {
					AppPreferences.getInstance(context).putBoolean("Unlocked", true);
					hide(context);
					return;
				}
				password.setText("");
				// For example, if MAX_PASSWORD_ATTEMPTS is 3, the first two wrong tries show their
				// count and the third starts the wait.
				if (++wrongAttempts < AntiTheftCommon.MAX_PASSWORD_ATTEMPTS) {
					message.setText(context.getString(R.string.lock_wrong_password, wrongAttempts,
					        AntiTheftCommon.MAX_PASSWORD_ATTEMPTS));
					return;
				}
				message.setText(R.string.lock_too_many_tries);
				password.setEnabled(false);
				v.setEnabled(false);
				// After WRONG_PASSWORD_WAIT (30 s) the count restarts at zero and both the field
				// and the button work again.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						wrongAttempts = 0;
						message.setText(R.string.lock_message);
						password.setEnabled(true);
						view.findViewById(R.id.lock_unlock).setEnabled(true);
					}
				}, WRONG_PASSWORD_WAIT);
			}
		});

		// Full screen and opaque, and shown over the keyguard too. From Android O on, apps draw
		// over others with TYPE_APPLICATION_OVERLAY only.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
		        WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
		                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		        PixelFormat.OPAQUE);
		try {
			((WindowManager) context.getSystemService(WINDOW_SERVICE)).addView(view, params);
			// Set only after addView succeeds, so a failed add leaves lockView null and the next
			// call tries again.
			lockView = view;
			wrongAttempts = 0;
		} catch (RuntimeException e) {
			// Drawing over other apps was not allowed.
			LOGGER.warn("Cannot show the lock screen", e);
		}
	}

	private static void hide(Context context) {
		// Hiding when nothing is shown does nothing.
		if (lockView == null) return;
		((WindowManager) context.getSystemService(WINDOW_SERVICE)).removeView(lockView);
		lockView = null;
	}
}
