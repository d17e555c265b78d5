package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.braverex.setup.GetPhoneNumber;

public final class CountryCodeSelectedListener implements AdapterView.OnItemSelectedListener {
	final GetPhoneNumber activity;

	public CountryCodeSelectedListener(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		try {
            // pos indexes countryCodes directly, so the spinner's items must follow the same
            // order. An index out of range is caught and printed.
            String code = GetPhoneNumber.countryCodes[pos];
            // Code 66 marks the account location as 3, which VerifyResultHandler treats as
            // foreign; any other code as 1, domestic.
            if (code.equals("66")) {
            	activity.prefs.putInt("Account's Location", 3);
            } else {
            	activity.prefs.putInt("Account's Location", 1);
            }
            // The saved countrycode includes the plus, e.g. 66 becomes +66.
            code = "+" + code;
			activity.countryCodeView.setText(code);
			activity.prefs.putString("countrycode", code);
			LogUtils.log("CountryCode Select: "
					+ code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}
}
