package unnamed;

import android.view.View;

import com.braverex.setup.GetPhoneNumber;

public final class DropDownClickListener implements View.OnClickListener {
	final GetPhoneNumber activity;

	public DropDownClickListener(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void onClick(View v) {
		// setDropDownWidth exists only from API 16; the 2 pixel shrink keeps the drop-down inside
		// the code field.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			GetPhoneNumber.getCountrySpinner(activity).setDropDownWidth(
					activity.countryCodeInput.getWidth() - 2);
		GetPhoneNumber.getCountrySpinner(activity).performClick();
	}
}
