package com.braverex.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.AppPreferences;
import unnamed.BlacklistLoader;
import unnamed.ButtonClickListener;
import unnamed.CountryCodeSelectedListener;
import unnamed.DropDownClickListener;
import unnamed.LogUtils;
import unnamed.MessageDialog;
import unnamed.NoOpCancelListener;
import unnamed.OpenWifiSettingsListener;
import unnamed.OpenWirelessSettingsListener;
import unnamed.OtpCountDownTimer;
import unnamed.OtpVerifyThread;
import unnamed.PhoneActionListener;
import unnamed.PhoneTextWatcher;
import unnamed.PhoneVerifyRequestThread;
import unnamed.R;
import unnamed.ResetEnableCallback;
import unnamed.ResetStatusCallback;
import unnamed.ShowDialogClickListener;
import unnamed.SubmitClickListener;
import unnamed.VerifyResultHandler;
import unnamed.VerifyState;

/**
 * Phone-number registration: the number gets a one-time code from the server, the code typed
 * back verifies it, then the account status check decides how the account is set up.
 */
public class GetPhoneNumber extends Activity {
	/** The codes of the spinner's countries, in the order of R.array.country_names. */
	public static final String[] countryCodes = { "84", "66" };
	/**
	 * Static, reset in onCreate. While it is true, completeVerification shows no confirm dialog.
	 */
	public static boolean confirmShown;
	/**
	 * Static, set and read only through the accessors below; null until set.
	 */
	private static String soapAction;
	private static String namespace;
	/**
	 * Cleared on each new number submit and set through setHasVerifyNumbers.
	 */
	private static boolean hasVerifyNumbers;

	public final String logTag = "GetPhoneNumber:: ";
	public final String tag = "GetPhoneNumber:: ";
	public AppPreferences prefs;
	public Button actionButton;
	public Button requestButton;
	public Button otherButton;
	public View progressView;
	public EditText codeInput;
	public TextView hintText;
	public TextView dotsText;
	public TextView countdownText;
	public TextView countryCodeView;
	public View countryCodeInput;
	public OtpCountDownTimer countDownTimer;
	/**
	 * True once call verification has started; cleared on a new number submit and on timeout.
	 */
	public boolean calling;
	public String smsContent = "";
	private EditText phoneInput;
	private Spinner countrySpinner;
	private String number;
	private VerifyResultHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_phone_number);
		prefs = AppPreferences.getInstance(getApplicationContext());
		handler = new VerifyResultHandler(this);
		// Each new screen starts at state 0, number entry. In this class 1 means a number was
		// sent, 2 a code was sent, 3 starts the status check and 33 a rejected request.
		VerifyState.state = 0;
		confirmShown = false;
		hintText = (TextView) findViewById(R.id.hint_text);
		countryCodeInput = findViewById(R.id.country_code_input);
		countryCodeView = (TextView) findViewById(R.id.country_code_view);
		// A stored country code wins; otherwise it is "+" and the first code, giving "+84".
		countryCodeView.setText(prefs.getString("countrycode", "+" + countryCodes[0]));
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		codeInput = (EditText) findViewById(R.id.code_input);
		progressView = findViewById(R.id.progress_view);
		countdownText = (TextView) findViewById(R.id.countdown_text);
		dotsText = (TextView) findViewById(R.id.dots_text);
		actionButton = (Button) findViewById(R.id.action_button);
		requestButton = (Button) findViewById(R.id.request_button);
		otherButton = (Button) findViewById(R.id.other_button);

		countrySpinner.setOnItemSelectedListener(new CountryCodeSelectedListener(this));
		countryCodeInput.setOnClickListener(new DropDownClickListener(this));
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		phoneInput.setOnEditorActionListener(new PhoneActionListener(this));
		codeInput.setOnEditorActionListener(new PhoneActionListener(this));
		actionButton.setOnClickListener(new SubmitClickListener(this));
		requestButton.setOnClickListener(new ButtonClickListener(this));
		otherButton.setOnClickListener(v -> finish());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume on its own thread, so the list loads again every time the screen
		// comes back.
		new Thread(new BlacklistLoader(this)).start();
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Sends the typed code while one is awaited, else the typed number: an empty or malformed
	 * number is refused before anything is sent.
	 */
	public static void submitPhoneNumber(GetPhoneNumber activity) {
		// A visible code field means a code is awaited, and then the number field is not checked.
		final boolean codeStep = activity.codeInput.getVisibility() == View.VISIBLE;
		String local = activity.phoneInput.getText().toString().trim();
		// One leading 0 gives way to the country code: "0912345678" becomes "912345678", sent as
		// "+84912345678".
		if (local.startsWith("0"))
			local = local.substring(1);
		// 6 to 13 digits after that 0 is dropped; spaces or signs inside fail.
		if (!codeStep && !local.matches("[0-9]{6,13}")) {
			MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.error_phone_number));
			dialog.dismissListener = new ResetStatusCallback(activity);
			dialog.show();
			return;
		}
		if (!LogUtils.isNetworkAvailable(activity.getApplicationContext())) {
			new AlertDialog.Builder(activity).setMessage(R.string.registration_no_network)
					.setPositiveButton(R.string.registration_wifi, new OpenWifiSettingsListener(activity))
					.setNeutralButton(R.string.registration_mobile_network, new OpenWirelessSettingsListener(activity))
					.setOnCancelListener(new NoOpCancelListener(activity)).show();
			return;
		}
		// Any running countdown is cancelled before a new one starts, on both steps.
		if (activity.countDownTimer != null)
			activity.countDownTimer.cancel();
		activity.progressView.setVisibility(View.VISIBLE);
		if (codeStep) {
			// The code is sent with the number stored at the number step, not with the field as it
			// is now.
			VerifyState.state = 2;
			activity.countDownTimer = new OtpCountDownTimer(activity, activity.number);
			activity.countDownTimer.start();
			new OtpVerifyThread(activity, activity.number, activity.codeInput.getText().toString().trim()).start();
			return;
		}
		// The country code view's text, "+" included, is joined to the local digits.
		activity.number = activity.countryCodeView.getText().toString() + local;
		activity.smsContent = activity.getString(R.string.sms_register, activity.number);
		VerifyState.state = 1;
		activity.calling = false;
		// A new number clears the last call result. The request button stays off until showResend.
		hasVerifyNumbers = false;
		activity.requestButton.setEnabled(false);
		activity.countDownTimer = new OtpCountDownTimer(activity, activity.number);
		activity.countDownTimer.start();
		new PhoneVerifyRequestThread(activity, activity.number).start();
		LogUtils.log(activity.logTag + "submit " + activity.number);
	}

	/** Asks for a new code for the number, as on the first submit. */
	public static void retryRequest(GetPhoneNumber activity) {
		// Back to the number step: with codeInput hidden, submitPhoneNumber reads and sends the
		// number field again.
		VerifyState.state = 0;
		activity.codeInput.setText("");
		activity.codeInput.setVisibility(View.GONE);
		activity.hintText.setText(activity.getString(R.string.bkav_user_enter_phone));
		activity.actionButton.setText(activity.getString(R.string.submit));
		submitPhoneNumber(activity);
	}

	public static String getSoapAction() {
		return soapAction;
	}

	public static void setSoapAction(String action) {
		soapAction = action;
	}

	public static String getNamespace() {
		return namespace;
	}

	public static void setNamespace(String ns) {
		namespace = ns;
	}

	/** Set by CallVerifyTask: the server named numbers that call to verify this one. */
	public static void setHasVerifyNumbers(boolean has) {
		hasVerifyNumbers = has;
	}

	/** The call verification has been started for this request. */
	public static boolean isCallReady(GetPhoneNumber activity) {
		return activity.calling;
	}

	/** The call verification can go on: the server named the numbers that will call. */
	public static boolean isCallSupported() {
		return hasVerifyNumbers;
	}

	public static Spinner getCountrySpinner(GetPhoneNumber activity) {
		return activity.countrySpinner;
	}

	/** The countdown ended. */
	public static void onTimeout(GetPhoneNumber activity) {
		// Ends any call verification along with the countdown.
		activity.calling = false;
		activity.progressView.setVisibility(View.INVISIBLE);
		activity.countdownText.setText("");
		activity.dotsText.setText("");
	}

	/** The countdown ended without a verified number: a new code can be asked for. */
	public static void showResend(GetPhoneNumber activity) {
		activity.hintText.setText(activity.getString(R.string.bkav_user_resend));
		activity.actionButton.setText(activity.getString(R.string.try_again));
		activity.requestButton.setEnabled(true);
	}

	public static void showError(GetPhoneNumber activity, String text) {
		activity.progressView.setVisibility(View.INVISIBLE);
		MessageDialog dialog = new MessageDialog(activity, text);
		dialog.dismissListener = new ResetEnableCallback(activity);
		dialog.show();
	}

	/** The account is expired: its Account screen has been opened in place of this one. */
	public static void onRequestRejected(GetPhoneNumber activity) {
		// 33 marks the rejected request; the countdown is stopped before the screen closes.
		VerifyState.state = 33;
		if (activity.countDownTimer != null)
			activity.countDownTimer.cancel();
		activity.finish();
	}

	public static void handleNotRegistered(GetPhoneNumber activity) {
		showError(activity, activity.getString(R.string.bkav_user_not_registered));
	}

	/** The account status is handled: the registration ends with the confirm dialog. */
	public static void completeVerification(GetPhoneNumber activity) {
		// Later status checks take this as the time of the last one.
		LogUtils.lastCheckTime = System.currentTimeMillis();
		if (activity.countDownTimer != null)
			activity.countDownTimer.cancel();
		activity.progressView.setVisibility(View.INVISIBLE);
		// While confirmShown is true no dialog is shown.
		if (confirmShown)
			return;
		new AlertDialog.Builder(activity).setMessage(R.string.bkav_user_verify_done)
				.setPositiveButton(android.R.string.ok, new ShowDialogClickListener(activity))
				.setCancelable(false).show();
	}

	/** Called by the countdown: once the code is verified the account status is checked. */
	public void updateUi() {
		// Only state 3 acts; in any other state the screen is left as it is.
		if (VerifyState.state == 3) {
			codeInput.setVisibility(View.GONE);
			phoneInput.setEnabled(false);
			progressView.setVisibility(View.VISIBLE);
			LogUtils.checkAccountStatus(this, handler);
		}
	}
}
