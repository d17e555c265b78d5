package unnamed;

import com.braverex.setup.GetPhoneNumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PhoneVerifyRequestThread extends Thread {
	final GetPhoneNumber activity;
	final String number;

	public PhoneVerifyRequestThread(GetPhoneNumber activity, String number) {
		super();
		this.activity = activity;
		this.number = number;
	}

    @Override
	public final void run() {
		try {
			String postBody = "";
			try {
				postBody = "number="
						+ URLEncoder.encode(number.substring(1), "utf-8")
						+ "&imei="
						+ URLEncoder.encode(LogUtils.getImei(activity.getApplicationContext()),
								"utf-8")
						+ "&lag="
						+ URLEncoder.encode(
								activity.prefs.getString("phone_language", "vi"),
								"utf-8");
			} catch (UnsupportedEncodingException error) {
				LogUtils.log(error.getLocalizedMessage());
			}

			if (ServerUrls.verifyRequestUrl == null)
				ServerUrls.verifyRequestUrl = Decryptor
						.decrypt("lQKGDkFQ4DcM4/VWZJYX5r6VSAbMDpvtvUf/PIwsYuEsk3bIDN/RdRLNjHGYdyI4");
			String response = LogUtils.post(
					ServerUrls.verifyRequestUrl, postBody);

			// Any non-null reply, whatever its content, sets 11, and only a null reply sets 13. An
			// exception, including one from encoding the IMEI, leaves the state unchanged.
			if (response == null) {
				VerifyState.state = 13;
				return;
			} else {
				VerifyState.state = 11;
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}
}
