/*
 * Settings screen for the lock, built from an XML preference hierarchy with a custom banner
 * layout. Checkbox clicks are mirrored into SafeBoxPreferences, and two dialogs let the user pick
 * the lock type and the lock time. onCreate wires the listeners once. onResume refreshes summaries
 * and decides which rows to show from the stored lock type, the fingerprint hardware and usage
 * access. The isRingtoneClick flag links the ringtone row's click to the next onResume, and the
 * shared-preference listener registered in onResume and removed in onPause keeps the ringtone
 * summary current.
 */
package com.braverex.safebox.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braverex.safebox.applock.AppLockService;
import com.braverex.safebox.main.TooltipsActivity;
import com.braverex.util.setting.CreateLockPatternActivity;
import com.braverex.util.setting.CreateLockPinActivity;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.SafeBoxPreferences;
import unnamed.ServiceLauncher;

public class SafeBoxSettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lock-time value that starts AppLockService when chosen; it is compared against the parsed
     * entry of lock_time_array_values at the chosen position.
     */
    public static final int KEY_LOCK_APP_SCREEN_OFF = 999;
    /**
     * Request code for the usage access settings screen; onActivityResult matches it to set the
     * screen-off checkbox again.
     */
    public static final int REQUEST_CODE_USAGE_ACCESS = 2211;
    Context mContext;
    SafeBoxPreferences mPreference;
    Preference mPreferenceTypeLock;
    CheckBoxPreferenceClass mPreferencePatternVisible;
    CheckBoxPreferenceClass mPreferenceFingerprint;
    CheckBoxPreferenceClass mPreferenceLockChatMini;
    Preference mPreferenceFingerprintSetup;
    Preference mPreferenceLockTime;
    RingtonePreferenceClass mPreferenceRingtone;

    /**
     * Drawable ids for the lock type dialog, rebuilt each time it opens and read by IconAdapter by
     * position, so its order must match lock_type_array and lock_type_array_values.
     */
    ArrayList<Integer> mListIconTypeLock;
    /**
     * Resolved from a string resource in onCreate, so it is null before then; updatePreference
     * compares incoming keys against it.
     */
    private String KEY_RING_TONE;
    /**
     * Set by the ringtone row's click and cleared at the end of onResume, so only the first resume
     * after that click skips the usage access check.
     */
    boolean isRingtoneClick = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPreference = SafeBoxPreferences.getInstance(this);
        KEY_RING_TONE = getString(R.string.KEY_RING_TONE);
        // Order matters: findPreference only works once initView has inflated the hierarchy, and
        // the lock type and lock time setup use fields assigned in initPreference.
        initView();
        initPreference();
        initPreferenceLockType();
        initPreferenceLockTime();

    }

    private void initView() {
        addPreferencesFromResource(R.xml.preference_setting);
        setContentView(R.layout.activity_safe_box_settings);
        TextView title = findViewById(R.id.tv_banner_bms_notice_title);
        title.setText(getString(R.string.setting_title));

        final ImageView background = findViewById(R.id.iv_banner_bms_notice_bg_title);
        background.setBackground(getDrawable(R.drawable.bg_safe_box_setting_title));

        ImageButton back = findViewById(R.id.ib_banner_bms_notice_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does the same as onBackPressed, calling ServiceLauncher.launch(1) before the
                // screen closes.
                ServiceLauncher.launch(1);
                finish();
            }
        });
    }

    /**
     * Khoi tao cac Preference
     */
    private void initPreference() {
        mPreferenceTypeLock = findPreference(getString(R.string.key_preference_lock_type));
        mPreferencePatternVisible = (CheckBoxPreferenceClass) findPreference(getString(R.string.key_setting_make_pattern_visible));
        // With nothing stored yet, the pattern-visible checkbox starts checked.
        mPreferencePatternVisible.setChecked(mPreference.getBoolean(mPreferencePatternVisible.getKey(), true));
        mPreferencePatternVisible.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (preference != null) {
                    // Saves the checkbox's current state under its own key; returning false leaves
                    // the rest of the click handling to the framework.
                    mPreference.putBoolean(mPreferencePatternVisible.getKey(), mPreferencePatternVisible.isChecked());
                }
                return false;
            }
        });

        mPreferenceFingerprint = (CheckBoxPreferenceClass) findPreference(getString(R.string.key_setting_fingerprint));
        // Like pattern visibility, fingerprint unlock defaults to on when nothing is stored.
        mPreferenceFingerprint.setChecked(mPreference.getBoolean(mPreferenceFingerprint.getKey(),true));
        mPreferenceFingerprint.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference != null) {
                    mPreference.putBoolean(mPreferenceFingerprint.getKey(), mPreferenceFingerprint.isChecked());
                }
                return false;
            }
        });

        mPreferenceFingerprintSetup = findPreference(getString(R.string.key_setting_fingerprint_setup));
        mPreferenceFingerprintSetup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the system security settings, where fingerprints can be enrolled;
                // initPreferenceFingerprint shows this row only when hardware exists but nothing
                // is enrolled.
                Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
                startActivity(intent);
                return false;
            }
        });

        mPreferenceLockTime = findPreference(getString(R.string.key_setting_lock_app_time));

        mPreferenceLockChatMini = (CheckBoxPreferenceClass) findPreference(getString(R.string.key_setting_lock_chat_mini));
        // Unlike the two checkboxes above, this one defaults to off.
        mPreferenceLockChatMini.setChecked(mPreference.getBoolean(mPreferenceLockChatMini.getKey(), false));
        mPreferenceLockChatMini.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference != null) {
                    mPreference.putBoolean(mPreferenceLockChatMini.getKey(), mPreferenceLockChatMini.isChecked());
                }
                return false;
            }
        });

        findPreference(getString(R.string.KEY_PREFERENCE_NOTIFY_HEADER)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This screen is finished before the notification settings open, with no
                // transition animation, so the switch happens without a visible screen change.
                SafeBoxSettingActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(), SettingNotifyActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return false;
            }
        });

        mPreferenceRingtone = (RingtonePreferenceClass) findPreference(getString(R.string.KEY_RING_TONE));

        mPreferenceRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only the flag is set here; onResume reads it when the screen comes back.
                isRingtoneClick = true;
                return false;
            }
        });
    }

    /**
     * Khoi tao Preference kieu khoa
     */
    private void initPreferenceLockType() {
        mPreferenceTypeLock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                /**
                 * Neu chon lock type la pattern chuyen toi man hinh tao pattern
                 * Neu la pin chuyen toi man hinh tao pin
                 */
                View rowList = LayoutInflater.from(SafeBoxSettingActivity.this)
                        .inflate(R.layout.dialog_listview_content, null);

                TextView title = (TextView) rowList.findViewById(R.id.custom_icon_title);
                title.setText(getString(R.string.setting_lock_type_summary));

                ListView list = (ListView) rowList.findViewById(R.id.custom_icon_listview_content);
                // Three rows, in the order pattern, PIN, password.
                mListIconTypeLock = new ArrayList<>();
                mListIconTypeLock.add(R.drawable.ic_lockpattern_dark);
                mListIconTypeLock.add(R.drawable.ic_pin);
                mListIconTypeLock.add(R.drawable.ic_password);
                list.setAdapter(new IconAdapter());
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                final Dialog dialog = new Dialog(SafeBoxSettingActivity.this);
                // A transparent decor view lets the inflated layout's own background show instead
                // of the dialog frame.
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                dialog.setContentView(rowList);
                dialog.show();

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position indexes lock_type_array_values, and the switch matches its
                        // literal entries; a value other than the three cases only dismisses the
                        // dialog.
                        String type = getResources().getStringArray(
                                R.array.lock_type_array_values)[position];
                        switch (type) {
                            case "Pattern":
                                // Pattern and PIN store nothing here; onResume sets the summary
                                // and the pattern-visible row from the stored type when this
                                // screen returns.
                                Intent intentPattern = new Intent(mContext, CreateLockPatternActivity.class);
                                startActivity(intentPattern);
                                break;

                            case "PIN":
                                Intent intentPin = new Intent(mContext, CreateLockPinActivity.class);
                                startActivity(intentPin);
                                break;

                            case "Password":
                                // Password opens no other screen, so the type, summary and
                                // pattern-visible row are updated at once.
                                mPreference.putString(getString(R.string.key_preference_lock_type),
                                        "Password");
                                mPreferenceTypeLock.setSummary(getString(R.string.lock_type_password));
                                initPreferencePatternVisible();
                                break;

                            default:
                                break;
                        }
                        // The dialog closes after every choice, including the default case.
                        dialog.dismiss();
                    }
                });
                return false;
            }
        });
    }

    /**
     * Khoi tao Preference thoi gian khoa
     */
    private void initPreferenceLockTime() {
        // The summary is the stored label, or the first entry of lock_time_array when nothing is
        // stored.
        mPreferenceLockTime.setSummary(mPreference.getString(mPreferenceLockTime.getKey(),
                getResources().getStringArray(R.array.lock_time_array)[0]));
        mPreferenceLockTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                View rowList = LayoutInflater.from(SafeBoxSettingActivity.this)
                        .inflate(R.layout.dialog_listview_content, null);
                TextView title = (TextView) rowList.findViewById(R.id.custom_icon_title);
                title.setText(getString(R.string.setting_title_lock_app_time));
                ListView list = (ListView) rowList.findViewById(R.id.custom_icon_listview_content);
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(SafeBoxSettingActivity.this,
                        R.layout.item_list_setting, R.id.tv_item_list_setting_content,
                        getResources().getStringArray(R.array.lock_time_array));
                final Dialog dialog = new Dialog(SafeBoxSettingActivity.this);
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                dialog.setContentView(rowList);
                dialog.show();
                list.setAdapter(arrayAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Each choice stores two values: the display label under this row's key,
                        // used for the summary, and the number at the same position in
                        // lock_time_array_values, so the two arrays must share order and length.
                        mPreference.putString(mPreferenceLockTime.getKey(),
                                getResources().getStringArray(R.array.lock_time_array)[position]);
                        try {
                            // E.g. choosing position 2 saves lock_time_array[2] and parses
                            // lock_time_array_values[2]; if that equals KEY_LOCK_APP_SCREEN_OFF,
                            // AppLockService starts. If the value does not parse, the int and the
                            // start are skipped but the label stays saved.
                            int lockFlag = Integer.parseInt(getResources().getStringArray(R.array.lock_time_array_values)[position]);
                            mPreference.putInt(getString(R.string.key_setting_lock_app_time_int), lockFlag);
                            if (lockFlag == KEY_LOCK_APP_SCREEN_OFF) {
                                AppLockService.start(getApplicationContext());
                            }
                        } catch (Exception e) {

                        }
                        // Reads the label back from the store, so the summary shows what was
                        // saved.
                        mPreferenceLockTime.setSummary(mPreference.getString(mPreferenceLockTime.getKey(),
                                getResources().getStringArray(R.array.lock_time_array)[0]));
                        dialog.dismiss();
                    }
                });
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered here and removed in onPause, so changes are only handled while the screen
            // is in front; updatePreference runs at once to cover changes made while unregistered.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
            updatePreference(KEY_RING_TONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshed on each resume, so a type chosen on the pattern or PIN screen shows on return.
        if (mPreferenceTypeLock != null)
            mPreferenceTypeLock.setSummary(getStringLockType());
        // These rows are rebuilt on each resume because the lock type, enrolled fingerprints and
        // usage access can all change while the user is away.
        initPreferencePatternVisible();
        initPreferenceFingerprint();
        initPreferenceLockWhenScreenOff();
        // After a ringtone click the usage access check is skipped and "LoginOk" is set to 1 in
        // AppPreferences instead.
        if (!isRingtoneClick) {
            LogUtils.checkUsageAccess(SafeBoxSettingActivity.this);
            // The check may clear the stored value; the checkbox is set to match it.
            ((CheckBoxPreference) findPreference(getString(R.string.KEY_LOCK_WHEN_SCREEN_OFF))).setChecked(
                    mPreference.getBoolean(getString(R.string.KEY_LOCK_WHEN_SCREEN_OFF), false));
        } else {
            AppPreferences.getInstance(getApplicationContext()).putInt("LoginOk", 1);
        }
        isRingtoneClick = false;
    }

    /**
     * Hien thi preference hien pattern khi lock type la pattern
     */
    final void initPreferencePatternVisible() {
        // The pattern-visible row appears only when the stored type is exactly "Pattern"; an empty
        // or other type removes it and forces its stored flag to true.
        if (mPreferencePatternVisible != null) {
            PreferenceCategory prefCate =
                    (PreferenceCategory) findPreference(getString(R.string.key_categoty_app_lock));
            if (mPreference.getString(getString(R.string.key_preference_lock_type),
                    "").equals("Pattern")) {

                prefCate.addPreference(mPreferencePatternVisible);
            } else {
              //khong cho hien len
                mPreference.putBoolean(mPreferencePatternVisible.getKey(), true);
                prefCate.removePreference(mPreferencePatternVisible);
            }
        }
    }

    /**
     * Hien thi preference van tay theo ho tro cua thiet bi
     */
    private void initPreferenceFingerprint() {

        try {
            PreferenceCategory prefCate =
                    (PreferenceCategory) findPreference(getString(R.string.key_categoty_app_lock));

            // Hides or shows the fingerprint rows; the checkbox stays disabled unless fingerprint
            // hardware is found.
            if (prefCate != null || mPreferenceFingerprint != null || mPreferenceFingerprintSetup != null){

                mPreferenceFingerprint.setEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fm = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    // Three outcomes: fingerprints enrolled shows the checkbox and hides the setup
                    // row; hardware with none enrolled hides the checkbox and shows setup; no
                    // hardware shows the disabled checkbox with a not-supported summary.
                    if (fm != null && fm.isHardwareDetected()) {
                        mPreferenceFingerprint.setEnabled(true);
                        if (fm.hasEnrolledFingerprints()) {
                            prefCate.addPreference(mPreferenceFingerprint);
                            prefCate.removePreference(mPreferenceFingerprintSetup);
                        } else {
                            // With nothing enrolled the stored flag is reset to true, so
                            // fingerprint unlock is on once the user enrolls and returns.
                            mPreference.putBoolean(mPreferenceFingerprint.getKey(),true);
                            prefCate.removePreference(mPreferenceFingerprint);
                            prefCate.addPreference(mPreferenceFingerprintSetup);
                        }
                    } else {
                        prefCate.addPreference(mPreferenceFingerprint);
                        prefCate.removePreference(mPreferenceFingerprintSetup);
                        mPreferenceFingerprint.setSummary(getString(R.string.setting_fingerprint_not_support));
                    }
                } else {
                    // Below API 23 the FingerprintManager service cannot be queried, so the row is
                    // treated as having no hardware.
                    prefCate.addPreference(mPreferenceFingerprint);
                    prefCate.removePreference(mPreferenceFingerprintSetup);
                    mPreferenceFingerprint.setSummary(getString(R.string.setting_fingerprint_not_support));
                }

            }

        }catch (NoClassDefFoundError e){
            // If the FingerprintManager class cannot be loaded, the error is logged and the rows
            // stay as they were.
            e.printStackTrace();
        }


    }

    private void initPreferenceLockWhenScreenOff() {
        // The listener is attached again on every resume; each call replaces the previous one.
        final CheckBoxPreferenceClass cbpc =
                (CheckBoxPreferenceClass) findPreference(getString(R.string.KEY_LOCK_WHEN_SCREEN_OFF));

        cbpc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference != null) {
                    // When turned on without usage access, the system usage access screen opens
                    // for a result and a tooltip follows 600 ms later, so the settings screen is
                    // started first.
                    if (cbpc.isChecked()) {
                        if (LogUtils.hasUsageAccess(mContext)) {
                            cbpc.setChecked(true);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivityForResult(intent, REQUEST_CODE_USAGE_ACCESS);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent(mContext, TooltipsActivity.class);
                                    intent.putExtra("message_extras", getString(R.string.lock_select_enable_usage_access_tooltip));
                                    startActivity(intent);

                                }
                            }, 600); // hien tooltip sau 600 ms
                        }
                    } else {
                        cbpc.setChecked(false);
                    }
                    // Stores the state the checkbox ends in, which stays checked even while usage
                    // access is still missing; onActivityResult and onResume set the box again
                    // afterward.
                    mPreference.putBoolean(cbpc.getKey(), cbpc.isChecked());
                }
                return false;
            }
        });
    }

    /**
     * Maps the stored type to its label; an empty or unknown value falls back to the password
     * label, e.g. a stored "PIN" gives lock_type_pin.
     */
    private String getStringLockType() {
        String result = getString(R.string.lock_type_password);
        String type = mPreference.getString(
                getString(R.string.key_preference_lock_type), "");
        switch (type) {
            case "Pattern":
                result = getString(R.string.lock_type_pattern);
                break;

            case "Password":
                result = getString(R.string.lock_type_password);
                break;

            case "PIN":
                result = getString(R.string.lock_type_pin);
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs just before onResume, which then sets the same checkbox again from the stored
        // value.
        if (requestCode == REQUEST_CODE_USAGE_ACCESS) {

            CheckBoxPreference cbpc = (CheckBoxPreference) findPreference(getString(R.string.KEY_LOCK_WHEN_SCREEN_OFF));
            // The box follows whether access is now granted, whatever the user chose.
            if (LogUtils.hasUsageAccess(mContext)) {
                cbpc.setChecked(true);
            } else {
                cbpc.setChecked(false);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key comes through here; updatePreference acts only on the ringtone key.
        updatePreference(key);
    }

    private void updatePreference(String key) {

        if (key.equals(KEY_RING_TONE)) {
            // The stored URI defaults to the setting_summary_default string; that value or an
            // empty one shows the default summary, otherwise the ringtone's title from
            // RingtoneManager is shown.
            final String ringtone = mPreference.getString(KEY_RING_TONE,
                    getString(R.string.setting_summary_default));
            Uri uri = Uri.parse(ringtone);
            Ringtone ring = RingtoneManager.getRingtone(mContext, uri);
            String name = ring.getTitle(mContext);

            final Preference preference = findPreference(KEY_RING_TONE);
            // The summary is set only when the row found under this key is a
            // RingtonePreferenceClass.
            if (preference instanceof RingtonePreferenceClass) {

                if (ringtone == null || ringtone.equals("") || ringtone.equals(getString(R.string.setting_summary_default))) {
                    preference.setSummary(R.string.setting_summary_default);

                } else {
                    preference.setSummary(name);
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Same call as the banner back button, made before the activity finishes.
        ServiceLauncher.launch(1);
        super.onBackPressed();
    }

    /**
     * One row per drawable in mListIconTypeLock, with the label taken from lock_type_array at the
     * same position.
     */
    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListIconTypeLock.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is filled only for new rows; recycled rows bring their holder from
            // the view tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(SafeBoxSettingActivity.this)
                        .inflate(R.layout.custom_icon_item_layout, null);
                vh.imageView = (ImageView) convertView.findViewById(R.id.custom_icon_icon);
                vh.textView = (TextView) convertView.findViewById(R.id.custom_icon_content);
                // The date and radio button are hidden only when the row is inflated; recycled
                // rows keep them hidden.
                convertView.findViewById(R.id.tv_date).setVisibility(View.GONE);
                convertView.findViewById(R.id.custom_icon_radiobutton).setVisibility(View.GONE);
                vh.radioButton = (RadioButton) convertView.findViewById(R.id.custom_icon_radiobutton);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.imageView.setBackgroundResource(mListIconTypeLock.get(position));

            // Positions 0 to 2 take str[position]; any later position keeps whatever text the row
            // already had.
            String[] str = getResources().getStringArray(R.array.lock_type_array);
            switch (position) {
                case 0:
                    vh.textView.setText(str[0]);
                    break;
                case 1:
                    vh.textView.setText(str[1]);
                    break;
                case 2:
                    vh.textView.setText(str[2]);
                    break;

                default:
                    break;
            }

            return convertView;
        }
    }

    /**
     * Cached child views of a lock type row, stored in the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
        RadioButton radioButton;
    }

    @Override
    protected void onStop() {
        // When started with isNeedFinish set to true, the screen finishes as soon as it stops,
        // including when it opens system settings or the lock creation screens.
        if (getIntent().getBooleanExtra("isNeedFinish", false)) {
            finish();
        }
        super.onStop();
    }
}
