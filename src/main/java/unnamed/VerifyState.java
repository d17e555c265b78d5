package unnamed;

/**
 * The registration's progress, polled by OtpCountDownTimer: 11/13 code request sent/failed,
 * 21/22/23 code accepted/refused/failed, 31/32/33 account status handled.
 */
public class VerifyState {
	/**
	 * volatile so a value written on one thread is seen by the polling thread.
	 */
	public static volatile int state;
}
