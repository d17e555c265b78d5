package com.braverex.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.braverex.ui.activity.BMSActivity;

import unnamed.AppPreferences;
import unnamed.EnterPasswordCallbackImpl;
import unnamed.LogUtils;
import unnamed.LoginResultHandler;
import unnamed.PasswordCallback;
import unnamed.PasswordClickListener;
import unnamed.PasswordVerifyThread;
import unnamed.R;
import unnamed.SubmitPhoneClickListener;

/** Password login for a registered number; also sends a new password to the server. */
public class EnterPasswordActivity extends Activity {
	/**
	 * Static and shared by checkPasswordOnline and startPhoneVerify; each call replaces the one
	 * held.
	 */
	public static ProgressDialog progressDialog;

	public AppPreferences prefs;
	/**
	 * Empty until set, and checkPasswordOnline refuses it while empty.
	 */
	public String password = "";
	public EditText passwordInput;
	public LoginResultHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_password);
		prefs = AppPreferences.getInstance(getApplicationContext());
		handler = new LoginResultHandler(this);
		passwordInput = (EditText) findViewById(R.id.password_input);
		findViewById(R.id.login_button).setOnClickListener(new PasswordClickListener(this));
		findViewById(R.id.change_password_button).setOnClickListener(new SubmitPhoneClickListener(this));
	}

	/** Checks the typed password with the server; an empty one is refused before anything is sent. */
	public static void checkPasswordOnline(EnterPasswordActivity activity) {
		if (activity.password.length() == 0) {
			showWrongPassword(activity);
			return;
		}
		// Shown before the thread starts, so the wait is visible for the whole check.
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.login_please_wait));
		new PasswordVerifyThread(activity).start();
	}

	/** ok: the password matched MD5Pass and the app opens; else the field waits for another try. */
	public static void loginCompleted(EnterPasswordActivity activity, boolean ok) {
		// Stored as 1 or 0 on every result, so a failed login overwrites an earlier success.
		activity.prefs.putInt("LoginOk", ok ? 1 : 0);
		if (!ok) {
			// On failure the activity stays open and the keyboard returns to the field.
			LogUtils.showKeyboard(activity, activity.passwordInput);
			return;
		}
		LogUtils.showToast(activity.getApplicationContext(),
				activity.getString(R.string.password_setting_title_13), Toast.LENGTH_SHORT);
		activity.startActivity(new Intent(activity, BMSActivity.class));
		// Finished so that Back from the main screen does not return to the login.
		activity.finish();
	}

	public static void showWrongPassword(EnterPasswordActivity activity) {
		final PasswordCallback callback = new EnterPasswordCallbackImpl(activity);
		// The field is reset before the dialog shows. Cancelling the dialog with Back skips
		// onRetry.
		callback.resetInput();
		new AlertDialog.Builder(activity)
				.setMessage(R.string.login_wrong_password)
				.setPositiveButton(R.string.login_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onRetry();
					}
				}).show();
	}

	/** The account has no password yet and is a foreign one: its account screen. */
	public static void startAccountSetup(EnterPasswordActivity activity) {
		activity.startActivity(new Intent(activity, Account.class));
	}

	/** The account has no password yet: the server says how the number stands. */
	public static void startPhoneVerify(EnterPasswordActivity activity) {
		// cancelable: a check within five minutes of the last one is skipped and never answers
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.login_please_wait), true, true);
		LogUtils.checkAccountStatus(activity, activity.handler);
	}
}
