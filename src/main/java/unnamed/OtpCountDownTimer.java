/*
 * Drives the two-minute OTP wait on the phone-number screen by polling the shared
 * VerifyState.state every half second. Each tick handles failure, switches to a call check once 20
 * seconds have passed, and moves the screen through code entry and success. It then stores the
 * whole seconds left, which UpdateCountdownRunnable renders. UI changes are posted with
 * runOnUiThread through small Runnables that reach the screen via this timer.
 */
package unnamed;

import android.os.CountDownTimer;

import com.braverex.setup.GetPhoneNumber;

public final class OtpCountDownTimer extends CountDownTimer {
	final GetPhoneNumber screen;
	long secondsLeft = 0L;
	final String phoneNumber;

	public OtpCountDownTimer(GetPhoneNumber screen, String phoneNumber) {
		// The total is 120000 ms with a tick every 500 ms, so there are about 240 ticks.
		super(120000L, 500L);
		this.screen = screen;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		try {
			if (VerifyState.state == 13 || VerifyState.state == 23) {
				LogUtils.log(this.screen.tag + "otp fail");
				this.screen.runOnUiThread(new OtpFailRunnable(this));
				cancel();
			}

			// Below 100000 ms means at least 20 s have passed. The condition is re-tested on every
			// tick, so it starts a new CallVerifyTask thread on each tick where it holds.
			if (millisUntilFinished < 100000L
					&& VerifyState.state != 21
					&& (!GetPhoneNumber.isCallReady(this.screen) && !GetPhoneNumber
							.isCallSupported())) {
				LogUtils.log(this.screen.tag + "call verify");
				this.screen.calling = true;
				new Thread(new CallVerifyTask(this.screen, this.phoneNumber))
						.start();
			}

			// States 11 and 22 are reset to 2 straight away, so each of their UI actions runs only
			// once.
			if (VerifyState.state == 11) {
				VerifyState.state = 2;
				this.screen.actionButton.setClickable(true);
				this.screen.runOnUiThread(new OtpEnableRunnable(this));
			}

			if (VerifyState.state == 22) {
				VerifyState.state = 2;
				this.screen.runOnUiThread(new OtpTimeoutToastRunnable(this));
			}

			// State 21 moves to 3 so this runs once. It saves the number without a leading '+' and
			// sends the SMS through the primary sender, or through the secondary sender when the
			// location is 3.
			if (VerifyState.state == 21) {
				VerifyState.state = 3;
				this.screen.runOnUiThread(new ShowStatusRunnable(this));

				if (this.phoneNumber.startsWith("+")) {
					this.screen.prefs.putString("HavePhoneNumber",
							this.phoneNumber.substring(1));
				} else {
					this.screen.prefs.putString("HavePhoneNumber",
							this.phoneNumber);
				}
				this.screen.updateUi();
				if (this.screen.prefs.getInt("Account's Location", 0) != 3) {
					SmsSender.send(screen, screen.smsContent);
				} else {
					SmsSender.sendSecondary(screen, screen.smsContent);
				}
				LogUtils.log(this.screen.tag + "verify ok");
			}

			// Returning here skips the countdown refresh below, so the fields stay blank after
			// ClearFieldsRunnable runs.
			if (VerifyState.state == 31) {
				this.screen.runOnUiThread(new ClearFieldsRunnable(this));
				LogUtils.log(this.screen.tag + "verify ok");
				cancel();
				return;
			}

			this.secondsLeft = millisUntilFinished / 1000L;
			this.screen.runOnUiThread(new UpdateCountdownRunnable(this));
		} catch (Exception e) {
			LogUtils.log(this.screen.tag + "Exception: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	public final void onFinish() {
		try {
			GetPhoneNumber.onTimeout(this.screen);
			this.screen.actionButton.setEnabled(true);
			this.screen.otherButton.setEnabled(true);
			screen.updateUi();
			// A resend is offered unless verification reached state 31.
			if (VerifyState.state != 31) {
				GetPhoneNumber.showResend(screen);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			LogUtils.log(this.screen.tag
					+ "CountDownTimer::onFinish()::Exception = "
					+ e.getLocalizedMessage());
		}
	}
}
