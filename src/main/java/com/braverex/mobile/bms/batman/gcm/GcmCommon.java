/*
 * Keeps the app's GCM registration state and reports it to the backend. register checks the stored
 * ID through getRegistrationId and asks the registrar for a new one when none is valid. It then
 * caches the ID in the static regId, stores it with the app versionCode and OS release, and posts
 * it with sendRegistrationIdToBackend when the user is logged in. A private preference file named
 * after this class holds the ID, the versions and the web-direct settings. The default preferences
 * hold the registered flag that getRegistrationId clears and isRegistered reads. register and
 * sendRegistrationIdToBackend are synchronized on the class because they share the static gcm and
 * regId.
 */
package com.braverex.mobile.bms.batman.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import unnamed.AppPreferences;
import unnamed.Decryptor;
import unnamed.GcmRegistrar;
import unnamed.LogUtils;
import unnamed.RegisterTask;
import unnamed.ServerUrls;

public class GcmCommon {

    private static final String TAG = GcmCommon.class.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    public static final String GCM_PKG_PREFIX = "com.braverex.mobile.bms.gcm";
    public static final String PROPERTY_REG_ID = GCM_PKG_PREFIX + ".REGISTRATION_ID";
    public static final String PROPERTY_APP_VERSION = GCM_PKG_PREFIX + ".VERSION";
    public static final String PROPERTY_ANDROID_OS_VERSION = GCM_PKG_PREFIX + ".ANDROID_OS_VERSION";
    public static final String PROPERTY_WEB_DIRECT_TIMESTAMP =
            GCM_PKG_PREFIX + ".PROPERTY_WEB_DIRECT_TIMESTAMP";
    public static final String PROPERTY_UPDATE_GCM_TIMESTAMP =
            GCM_PKG_PREFIX + ".PROPERTY_UPDATE_GCM_TIMESTAMP";
    public static final String PROPERTY_WEB_DIRECT_ENABLE =
            GCM_PKG_PREFIX + ".PROPERTY_WEB_DIRECT_ENABLE";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), compared by isWebDirectEnable with
     * the gap since the stored Date.getTime timestamp.
     */
    public static final long WEB_DIRECT_MIN_TIMELAPSE = 3600000;
    /**
     * Unlike the other keys, this one is kept in the default preferences: getRegistrationId writes
     * false to it there and isRegistered reads it there.
     */
    public static final String PROPERTY_REGISTERED = "com.braverex.mobile.gcm.REGISTERED";

    /**
     * sendRegistrationIdToBackend counts any response that contains this substring as success,
     * wherever it appears in the body.
     */
    public static final String SERVER_RESPONSE_SUCCESS = "result:1";
    public static final String SERVER_RESPONSE_FAILED = "result:0";

    /**
     * Returned by sendRegistrationIdToBackend when no ID is cached, which lets callers tell this
     * case apart from the empty string used for the other failures.
     */
    public static final String REG_ID_NULL = "REG_ID_NULL";

    /**
     * Select your own GCM AppSender_id
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String EXTRA_PARAM_REG_ID = "registration_id";
    public static final String EXTRA_PARAM_MESSAGE = "message";

    /**
     * Filled lazily by register the first time it is needed; because it is shared static state,
     * setGcm changes which registrar register uses.
     */
    private static GcmRegistrar gcm;
    /**
     * In-memory copy of the ID that sendRegistrationIdToBackend posts. It starts null and is set
     * by register or by the broadcast receiver, so posting before either has run yields
     * REG_ID_NULL.
     */
    private static String regId = null;

    public static GcmRegistrar setGcm(GcmRegistrar gcm) {
        GcmCommon.gcm = gcm;
        return gcm;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static String setRegId(String regId) {
        GcmCommon.regId = regId;
        return regId;
    }

    public static GcmRegistrar getGcm() {
        return gcm;
    }

    public static String getRegId() {
        return regId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code
     * SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        // The versionCode is stored with the ID so getRegistrationId can reject the ID after an
        // app update. The OS release lets the boot handler spot an OS upgrade. apply updates the
        // in-memory values at once, so a following read already sees them.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getBmsVersion(context);
        LOGGER.info("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString(PROPERTY_ANDROID_OS_VERSION, Build.VERSION.RELEASE);
        editor.apply();
    }

    public static int getBmsVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getSavedOsVersion(Context context) {
        // Falls back to the current release when nothing was stored, so a device with no saved
        // value never looks as if its OS changed.
        return getGcmPreferences(context).getString(PROPERTY_ANDROID_OS_VERSION, Build.VERSION.RELEASE);
    }

    public static int getSavedBmsVersion(Context context) {
        // Returns -1 when no ID has ever been stored through storeRegistrationId.
        return getGcmPreferences(context).getInt(PROPERTY_APP_VERSION, -1);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // Both failure paths reset the registered flag to false and return an empty string, so
        // isRegistered and register then treat the device as unregistered.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defEditor;
        if (registrationId.isEmpty()) {
            LOGGER.info("Registration not found.");
            defEditor = defPrefs.edit();
            defEditor.putBoolean(PROPERTY_REGISTERED, false);
            defEditor.apply();
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getBmsVersion(context);
        if (registeredVersion != currentVersion) {
            LOGGER.info("App version changed.");
            defEditor = defPrefs.edit();
            defEditor.putBoolean(PROPERTY_REGISTERED, false);
            defEditor.apply();
            return "";
        }
        return registrationId;
    }

    public static synchronized String register(@NonNull Context context) {
        // Web-direct is switched back on at every call, before the registration check.
        enableWebDirect(context);
        try {
            if (getRegistrationId(context).isEmpty()) {
                LOGGER.debug("Registering GCM");
                if (GcmCommon.getGcm() == null) {
                    GcmCommon.setGcm(GcmRegistrar.getInstance(context));
                }
                String newGcmId = GcmCommon.getGcm().register(GcmCommon.SENDER_ID);
                GcmCommon.setRegId(newGcmId);
                storeRegistrationId(context, newGcmId);
            }
            // The cache is reloaded from preferences rather than from newGcmId, so it matches what
            // getRegistrationId accepts after its version check.
            GcmCommon.setRegId(getRegistrationId(context));
            LOGGER.debug("GCM ID = " + getRegistrationId(context));
            if (AntiTheftCommon.isLoggedIn(context)) {
                LOGGER.debug("Sending registration ID to Nimbus Server");
                // Now, hook to the server
                return sendRegistrationIdToBackend(context);
            } else {
                LOGGER.debug("Not logged in. Don't send regID to Nimbus server");
            }
        } catch (Exception e) {
            // Every exception, including a failed registrar call, ends here and yields the same
            // empty string as the not-logged-in path.
            LOGGER.warn("Exception ", e);
        }
        return "";
    }

    @Deprecated
    public static synchronized void registerInBackground(Context context) {
        new RegisterTask(context).execute(context, null, null);
    }

    public static boolean isWebDirectEnable(@NonNull Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        // With no stored timestamp, lastRead is 0, so the gap equals the current epoch time and
        // passes. With a timestamp 1,800,000 ms old, the gap is under the hour and the result is
        // false even with the flag on. The flag itself defaults to true.
        long currentTime = new Date().getTime();
        long lastRead = prefs.getLong(PROPERTY_WEB_DIRECT_TIMESTAMP, 0);
        long timeLapse = currentTime - lastRead;
        return (timeLapse >= WEB_DIRECT_MIN_TIMELAPSE)
                && prefs.getBoolean(PROPERTY_WEB_DIRECT_ENABLE, true);
    }

    public static void enableWebDirect(@NonNull Context context) {
        SharedPreferences.Editor editor = getGcmPreferences(context).edit();
        editor.putBoolean(PROPERTY_WEB_DIRECT_ENABLE, true);
        editor.apply();
    }

    public static void disableWebDirect(@NonNull Context context) {
        SharedPreferences.Editor editor = getGcmPreferences(context).edit();
        editor.putBoolean(PROPERTY_WEB_DIRECT_ENABLE, false);
        editor.apply();
    }

    public static void makeWebDirectTimestamp(@NonNull Context context) {
        SharedPreferences.Editor editor = getGcmPreferences(context).edit();
        editor.putLong(PROPERTY_WEB_DIRECT_TIMESTAMP, new Date().getTime());
        editor.apply();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        // The file is named by TAG, the fully qualified class name, so moving or renaming the
        // class would start from an empty store.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration ID to the server.
     */
    @NonNull
    public static synchronized String sendRegistrationIdToBackend(Context context) {
        // Only the in-memory regId is checked, not preferences, so register or the receiver must
        // have set it beforehand.
        if (GcmCommon.getRegId() == null) {
            LOGGER.warn("reg_id is null");
            return REG_ID_NULL;
        }

        AppPreferences gPrefs = AppPreferences.getInstance(context);

        String password = gPrefs.getString("MD5Pass", ""),
                username = gPrefs.getString("HavePhoneNumber", "");

        // An empty value in either credential ends the call with an empty string before any
        // network request.
        if ("".equalsIgnoreCase(password) || "".equalsIgnoreCase(username)) {
            LOGGER.info("Not logged in so do not send regID.");
            return "";
        }

        String gcmPost = "";
        try {
            // Builds a form-encoded body of username, password and reg_id. UTF-8 is a charset
            // every Java platform must support, so the catch is not expected to run.
            gcmPost = "username" + "=" +
                    URLEncoder.encode(username, "utf-8") + "&" +
                    "password" + "=" +
                    URLEncoder.encode(password, "utf-8") + "&" +
                    "reg_id" + "=" +
                    URLEncoder.encode(GcmCommon.getRegId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.warn("Exception: ", e);
        }
        // Decrypted on first use and cached in the shared static field for later calls.
        if (ServerUrls.gcmUpdateUrl == null) {
            ServerUrls.gcmUpdateUrl = Decryptor.decrypt("lQKGDkFQ4DcM4/VWZJYX5r6VSAbMDpvtvUf/PIwsYuFQ/fW3ObM9iq/mXeB/ZtOMxLX2J5Ylf4k=");
        }
        LOGGER.info("Updating GCM ID");
        // A null response returns an empty string. A response containing the success marker sets
        // the registered flag through AppPreferences and is returned whole. Anything else is
        // logged and returns an empty string.
        String result = LogUtils.post(ServerUrls.gcmUpdateUrl, gcmPost);
        if (result == null) {
            return "";
        }
        if (result.contains(GcmCommon.SERVER_RESPONSE_SUCCESS)) {
            gPrefs.putBoolean(PROPERTY_REGISTERED, true);
            LOGGER.info("From Nimbus Server: GCM ID Updated!");
            return result;
        }
        LOGGER.error("Cannot update GCM ID!" + "|" + result);
        return "";
    }

    public static boolean isRegistered(Context context) {
        // This call may clear the registered flag as a side effect before the flag is read below.
        if (GcmCommon.getRegistrationId(context).length() <= 0) {
            return false;
        }
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defPrefs.getBoolean(PROPERTY_REGISTERED, false);
    }
}
