/*
 * DialogPreference that saves whether its dialog closed with a positive result as the preference's
 * boolean value.
 */
package com.braverex.safebox.setting;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class DialogPreferenceClass extends DialogPreference {
    public DialogPreferenceClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Stores true on a positive close and false on any other close, under this preference's
        // key.
        persistBoolean(positiveResult);
    }
}
