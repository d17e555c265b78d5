/*
 * EditTextPreference that restyles its title row as 18sp bold text each time the row is bound;
 * editing and saving the text are left to the framework.
 */
package com.braverex.safebox.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class EditTextPreferenceClass extends EditTextPreference {
    public EditTextPreferenceClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextPreferenceClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreferenceClass(Context context) {
        super(context);
    }

    TextView tv_title;

    @Override
    protected void onBindView(View v) {
        super.onBindView(v);
        // The title is looked up again on every bind because the row view may differ between
        // binds; the null check skips layouts without the standard title id.
        tv_title = (TextView) v.findViewById(android.R.id.title);
        if (tv_title != null) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_title.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
