/*
 * Renders secondsLeft as HTML countdown text, with the number shown in orange, and cycles a dot
 * indicator of one to three dots as the seconds fall.
 */
package unnamed;

import android.text.Html;

final class UpdateCountdownRunnable implements Runnable {
	final OtpCountDownTimer timer;

	UpdateCountdownRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		this.timer.screen.countdownText
				.setText(Html.fromHtml(new StringBuilder("")
						.append(this.timer.screen
								.getString(R.string.bkav_user_proposed_waiting))
						.append("<font color='#EB7025'> ")
						.append(this.timer.secondsLeft).append("</font> ")
						.append(this.timer.screen
								.getString(R.string.bkav_user_seconds_about))
						.toString()));

		final String dots;
		// The value 2 - secondsLeft % 3 gives 2 (three dots) at 120, 1 (two dots) at 119 and 0
		// (one dot) at 118, repeating from there. The default case is never reached because the
		// remainder stays between 0 and 2.
		switch (2 - (int) (this.timer.secondsLeft % 3L)) {
		default:
		case 0:
			dots = ".";
			break;
		case 1:
			dots = "..";
			break;
		case 2:
			dots = "...";
			break;
		}
		this.timer.screen.dotsText.setText(dots);
	}
}
