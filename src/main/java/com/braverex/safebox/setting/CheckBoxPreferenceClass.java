/*
 * CheckBoxPreference subclass whose three constructors forward to the framework ones, so it can be
 * inflated from XML with or without a style; its onBindView adds nothing to the default binding.
 */
package com.braverex.safebox.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CheckBoxPreferenceClass extends CheckBoxPreference {
    public CheckBoxPreferenceClass(Context context) {
        super(context);
    }

    public CheckBoxPreferenceClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckBoxPreferenceClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView tv_title;
    TextView tv_sumary;
    @Override
    protected void onBindView(View v) {
        super.onBindView(v);
    }
}
