/*
 * Keeps the anti-theft settings: a trusted phone number, per-feature on/off flags and a
 * four-character PIN code. The number and country code are read through a shared AppPreferences
 * object, while feature flags and the PIN go through the inherited BasePreferences getters and
 * setters. One instance is created on the first getInstance call and then reused, keeping the
 * Context from that first call. isEnableFeature gates some features on a stored trusted number,
 * and getPinCode and setPinCode both go through the PIN feature flag.
 */
package com.braverex.mobile.bms.batman.common;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.braverex.mobile.bms.batman.operating.BkavDeviceAdminReceiver;

import unnamed.AppPreferences;
import unnamed.BasePreferences;

public class AntiTheftPreferencesManager extends BasePreferences
{
    /**
     * Shared instance, created lazily by getInstance; later calls ignore the Context they pass.
     */
    static AntiTheftPreferencesManager  instance;

    Context                             context;

    AppPreferences                      preferences;

    private AntiTheftPreferencesManager(Context context)
    {
        super(context);
        this.context = context;
        preferences = AppPreferences.getInstance(context);
    }

    public static AntiTheftPreferencesManager getInstance(@NonNull Context context)
    {
        if (instance == null)
        {
            return instance = new AntiTheftPreferencesManager(context);
        }
        return instance;
    }

    /**
     * Returns the stored trusted number, or the argument as the default when none is stored.
     */
    public String getTrustedNumber(String number)
    {
        return preferences.getString("Have2PhoneNumber", number);
    }

    public void setTrustedNumber(String number)
    {
        preferences.putString("Have2PhoneNumber", number);
    }

    public boolean hasTrustedNumber()
    {
        // A number counts only if it is longer than the stored country code, so a value holding
        // just the prefix does not; e.g. country code "+84" (3 chars) with number "+84" gives
        // false, while "+84901234567" gives true.
        if (preferences.getString("Have2PhoneNumber", "").length() > preferences.getString(
                "countrycode", "").length())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isEnableFeature(String feature)
    {
        if (feature.equals("DeviceAdmin"))
        {
            // Device admin is on only when the OS reports this app's admin receiver active and the
            // stored DeviceAdmin flag is also true; either one alone returns false.
            return (((DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(
                    new ComponentName(context, BkavDeviceAdminReceiver.class)))
                    && getBoolean("DeviceAdmin", false);
        } else
        {
            // Here a trusted number means more than four characters, a different test from
            // hasTrustedNumber; it gates the SIM notification and trusted-number features below.
            boolean flagTrusted = preferences.getString("Have2PhoneNumber", "").length()
                                  > 4;
            if (feature.equals("com.braverex.mobile.bms.prefs.SIM_NOTIFICATION"))
            {
                // SIM notification defaults to on once a trusted number exists.
                return flagTrusted
                        && getBoolean("com.braverex.mobile.bms.prefs.SIM_NOTIFICATION",
                        true);
            }
            if (feature.equals("com.braverex.mobile.bms.prefs.PREF_FEATURE_TRUSTED_NUMBER"))
            {
                return flagTrusted
                        && getBoolean("com.braverex.mobile.bms.prefs.PREF_FEATURE_TRUSTED_NUMBER", false);
            } else if (feature.equals("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE"))
            {
                // Pin code ko yeu cau da co so tin cay hay chua
                return getBoolean("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE", false);
            } else
            {
                // Any other feature name defaults to enabled when no flag is stored.
                return getBoolean(feature, true);
            }
        }
    }

    public void setEnableFeature(String feature, boolean enable)
    {
        putBoolean(feature, enable);
        // Toggling the PIN code feature clears the stored PIN code
        if (feature.equals("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE"))
        {
            // Because this runs after the flag is written, a caller who wants a PIN must set the
            // flag before storing the PIN, as setPinCode does.
            putString("com.braverex.mobile.bms.prefs.PREF_PIN_CODE", null);
        }
    }

    @Nullable
    public String getPinCode()
    {
        // A stored PIN is reported as null while the PIN feature is off.
        if (!isEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE"))
        {
            return null;
        }
        return getString("com.braverex.mobile.bms.prefs.PREF_PIN_CODE", null);
    }

    public void setPinCode(@NonNull String pinCode)
    {
        // Only exactly four characters are accepted: "1234" is kept, while "123" or "12345" turns
        // the feature off and clears the PIN.
        if (pinCode.length() == 4)
        {
            // Enabling must come first: setEnableFeature clears the PIN, so swapping these two
            // lines would wipe the new code.
            setEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE", true);
            putString("com.braverex.mobile.bms.prefs.PREF_PIN_CODE", pinCode);
        } else
        {
            setEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_PIN_CODE", false);
            putString("com.braverex.mobile.bms.prefs.PREF_PIN_CODE", null);
        }
    }

}
