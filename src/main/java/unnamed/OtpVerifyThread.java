package unnamed;

import com.braverex.setup.GetPhoneNumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class OtpVerifyThread extends Thread {
	final GetPhoneNumber activity;
	final String number;
	final String otp;

	public OtpVerifyThread(GetPhoneNumber activity, String number, String otp) {
		super();
		this.activity = activity;
		this.number = number;
		this.otp = otp;
	}

    @Override
	public final void run() {
		try {
			String postBody = "";
			try {
				// substring(1) drops the number's first character, e.g. the plus of the saved
				// country code. If encoding fails, the body stays empty and is still posted.
				postBody = "number="
						+ URLEncoder.encode(number.substring(1), "utf-8")
						+ "&otp="
						+ URLEncoder.encode(otp, "utf-8");
			} catch (UnsupportedEncodingException error) {
				LogUtils.log(error.getLocalizedMessage());
			}

			if (ServerUrls.verifyOtpUrl == null)
				ServerUrls.verifyOtpUrl = Decryptor
						.decrypt("lQKGDkFQ4DcM4/VWZJYX5r6VSAbMDpvtvUf/PIwsYuEE9liWfxx7uhLNjHGYdyI4");
			String response = LogUtils.post(ServerUrls.verifyOtpUrl, postBody);

			// A null reply sets 23, a reply containing result:1 sets 21, and any other reply sets
			// 22. An exception leaves the state unchanged.
			if (response == null) {
				VerifyState.state = 23;
				return;
			} else if (response.contains("result:1")) {
				VerifyState.state = 21;
			} else {
				VerifyState.state = 22;
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}
}
