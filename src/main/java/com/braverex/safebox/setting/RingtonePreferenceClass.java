/*
 * RingtonePreference subclass that only forwards its constructors and bind step to the framework,
 * so it behaves as the stock ringtone picker.
 */
package com.braverex.safebox.setting;

import android.content.Context;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;

public class RingtonePreferenceClass extends RingtonePreference {
    public RingtonePreferenceClass(Context context) {
        super(context);
    }

    public RingtonePreferenceClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form lets XML inflation apply a default style.
     */
    public RingtonePreferenceClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View v) {
        super.onBindView(v);
    }
}
