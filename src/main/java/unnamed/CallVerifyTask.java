package unnamed;

import com.braverex.setup.GetPhoneNumber;

import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class CallVerifyTask implements Runnable {
	final GetPhoneNumber activity;
	final String number;

    CallVerifyTask(GetPhoneNumber activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
	public final void run() {
		SoapPrimitive response;
		try {
			// Action and namespace are stored as GetPhoneNumber statics before the request, which
			// reads the namespace back through its getter.
			GetPhoneNumber.setSoapAction(Decryptor.decrypt("QwZEn9MfT2RipkirMIZDZGmPX92BlGzmY6VVBPXQDhk="));

			GetPhoneNumber.setNamespace(Decryptor.decrypt("QwZEn9MfT2RipkirMIZDZPkCnW+4Mm8X"));
			SoapObject request = new SoapObject(GetPhoneNumber.getNamespace(), "MakeCall");
			request.addProperty("number", number);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet switches ksoap2 to the .NET-compatible form of the envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// The service URL is decrypted only on first use and cached in the shared ServerUrls
			// field.
			if (ServerUrls.soapServiceUrl == null)
				ServerUrls.soapServiceUrl = Decryptor.decrypt("lQKGDkFQ4Dft6n/ZJIV6FnCb0O/JJm539xWS5u+xVhW5jpT4lXTwmw==");
			HttpTransportSE androidHttpTranport = new HttpTransportSE(ServerUrls.soapServiceUrl);
			androidHttpTranport.call(GetPhoneNumber.getSoapAction(), envelope);

			response = (SoapPrimitive) envelope.getResponse();

			if (response != null) {
				JSONArray jArray = new JSONArray(response.toString());
				int length = jArray.length();
				StringBuilder numbers = new StringBuilder("");
				// Each number gets a trailing semicolon, so two entries give "a;b;" and an empty
				// array gives an empty string.
				for (int i = 0; i < length; i++) {
					numbers.append(jArray.getJSONObject(i).getString(
							"PhoneNumber")
							+ ";");
				}
				String list = numbers.toString();
				activity.prefs.putString(
						"LIST_PHONE_NUMBER_FOR_VERIFY", list);
				if (list.length() > 0) {
					LogUtils.log(activity.logTag + "CallVerify: Exist number");
					GetPhoneNumber.setHasVerifyNumbers(true);
					// This database event is written only in the non-empty branch, and the
					// database is opened and closed around that single write.
					AdEventTracker db = new AdEventTracker(activity.getApplicationContext());
					db.open();
					db.log(5, 1, new Date().getTime(), "");
					db.close();
				} else {
					LogUtils.log(activity.logTag + "CallVerify: List number Empty");
					GetPhoneNumber.setHasVerifyNumbers(false);
				}
			} else {
				LogUtils.log(activity.logTag + "CallVerify: Request List number Error");
				GetPhoneNumber.setHasVerifyNumbers(false);
			}

		} catch (Exception ex) {
			LogUtils.log(activity.logTag + "CallVerify: Error:"
					+ ex.getLocalizedMessage());
            ex.printStackTrace();
        }

	}
}
