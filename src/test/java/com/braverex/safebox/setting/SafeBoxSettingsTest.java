package com.braverex.safebox.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.braverex.safebox.applock.AppLockService;
import com.braverex.ui.activity.BMSActivity;
import com.braverex.util.setting.CreateLockPatternActivity;
import com.braverex.util.setting.CreateLockPinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.SafeBoxPreferences;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxSettingsTest {
	private SafeBoxPreferences prefs;

	@Before
	public void freshStore() {
		// the store is one per process; each test has a new application and preferences file
		ReflectionHelpers.setStaticField(SafeBoxPreferences.class, "instance", null);
		// Must follow the reset, or getInstance would return the store bound to an earlier test's
		// application.
		prefs = SafeBoxPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String key(int id) {
		// Preference keys are string resources, so they are looked up rather than written out.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logged in, the launcher's SafeBox settings button opens the settings screen. */
	private ActivityController<SafeBoxSettingActivity> openSettings() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("HavePhoneNumber", "0900000001");
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("MD5Pass", "md5");
		BMSActivity launcher = Robolectric.buildActivity(BMSActivity.class).setup().get();
		launcher.getWindow().getDecorView().findViewWithTag(SafeBoxSettingActivity.class.getName()).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SafeBoxSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SafeBoxSettingActivity.class, intent).setup();
	}

	private static Preference click(PreferenceActivity activity, int keyId) {
		Preference preference = activity.findPreference(key(keyId));
		// The tap is dispatched through the preference screen, as a real tap would be.
		preference.performClick(activity.getPreferenceScreen());
		return preference;
	}

	private static void pickInDialog(int position) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_icon_listview_content);
		// No view is passed, and the position also serves as the row id.
		list.performItemClick(null, position, position);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ViewGroup content(Activity activity) {
		// The first child of the content frame is the layout the activity set.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void lockTypeIsStoredAndShownWithPatternVisibleOnlyForPattern() {
		ActivityController<SafeBoxSettingActivity> controller = openSettings();
		SafeBoxSettingActivity settings = controller.get();
		click(settings, R.string.key_preference_lock_type);
		// In the lock type dialog, position 0 is Pattern, 1 is PIN and 2 is Password.
		pickInDialog(2);
		assertEquals("Password", prefs.getString(key(R.string.key_preference_lock_type), null));
		assertEquals("Password", settings.findPreference(key(R.string.key_preference_lock_type)).getSummary());
		// For any type but Pattern, the pattern-visible preference is removed, not just hidden.
		assertNull(settings.findPreference(key(R.string.key_setting_make_pattern_visible)));

		// Pattern: a too-short pattern is refused, a long enough one is stored hashed
		click(settings, R.string.key_preference_lock_type);
		pickInDialog(0);
		CreateLockPatternActivity pattern = next(settings, CreateLockPatternActivity.class);
		ViewGroup root = content(pattern);
		ViewGroup grid = (ViewGroup) root.getChildAt(0);
		// Two cells are too few, so the screen stays open. The four cells below are enough. Root
		// child 1 submits.
		grid.getChildAt(0).performClick();
		grid.getChildAt(4).performClick();
		root.getChildAt(1).performClick();
		assertFalse(pattern.isFinishing());
		for (int cell : new int[] {0, 4, 8, 5}) {
			grid.getChildAt(cell).performClick();
		}
		root.getChildAt(1).performClick();
		assertTrue(pattern.isFinishing());
		assertEquals("Pattern", prefs.getString(key(R.string.key_preference_lock_type), null));
		String patternHash = prefs.getString(key(R.string.key_preference_lock_hash), null);
		// The pattern is stored only as a 64-character hash.
		assertEquals(64, patternHash.length());
		// Pausing and resuming refreshes the summary and brings back the pattern-visible
		// preference.
		controller.pause().resume();
		assertEquals("Pattern", settings.findPreference(key(R.string.key_preference_lock_type)).getSummary());
		assertNotNull(settings.findPreference(key(R.string.key_setting_make_pattern_visible)));

		// PIN: a mismatched confirmation is refused
		click(settings, R.string.key_preference_lock_type);
		pickInDialog(1);
		CreateLockPinActivity pin = next(settings, CreateLockPinActivity.class);
		ViewGroup form = content(pin);
		((EditText) form.getChildAt(0)).setText("1234");
		((EditText) form.getChildAt(1)).setText("1235");
		form.getChildAt(2).performClick();
		assertFalse(pin.isFinishing());
		((EditText) form.getChildAt(1)).setText("1234");
		form.getChildAt(2).performClick();
		assertTrue(pin.isFinishing());
		// A new lock replaces the stored hash.
		assertFalse(patternHash.equals(prefs.getString(key(R.string.key_preference_lock_hash), null)));
		controller.pause().resume();
		assertEquals("PIN", settings.findPreference(key(R.string.key_preference_lock_type)).getSummary());
		assertNull(settings.findPreference(key(R.string.key_setting_make_pattern_visible)));
	}

	@Test
	public void lockTimeStoresItsValueAndScreenOffKeepsAppLockServiceRunning() {
		SafeBoxSettingActivity settings = openSettings().get();
		Preference lockTime = click(settings, R.string.key_setting_lock_app_time);
		pickInDialog(4);
		// Position 4 stores 999, which is shown as "When the screen turns off".
		assertEquals(999, prefs.getInt(key(R.string.key_setting_lock_app_time_int), 0));
		assertEquals("When the screen turns off", lockTime.getSummary());
		// Only this choice starts AppLockService. Its intent is taken here so it can be run by
		// hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
		ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class, started).create().startCommand(0, 1);
		// The service keeps running while the screen-off lock time is chosen.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		click(settings, R.string.key_setting_lock_app_time);
		pickInDialog(1);
		assertEquals(30, prefs.getInt(key(R.string.key_setting_lock_app_time_int), 0));
		assertEquals("After 30 seconds", lockTime.getSummary());
		// Choosing a time in seconds starts no service, and the running one stops itself.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// leaving records the exit the lock time counts from
		settings.onBackPressed();
		// Leaving stores last_action 1 and a positive time.
		assertEquals(1, prefs.getInt("last_action", 0));
		assertTrue(prefs.getLong("last_action_time", 0) > 0);
	}

	@Test
	public void notifyScreenStoresIconAndCustomTextAndNotifyOffClearsSoundAndVibrate() {
		SafeBoxSettingActivity settings = openSettings().get();
		click(settings, R.string.KEY_PREFERENCE_NOTIFY_HEADER);
		// The notify header opens its own screen and closes the settings screen.
		assertTrue(settings.isFinishing());
		SettingNotifyActivity notify = next(settings, SettingNotifyActivity.class);

		click(notify, R.string.KEY_PREFERENCE_NOTIFY_CHANGEICON);
		pickInDialog(1);
		// Position 1 stores both the drawable id and its index.
		assertEquals(R.drawable.robot, prefs.getInt("custom_icon", 0));
		assertEquals(1, prefs.getInt("custom_icon_number", 0));

		Preference title = notify.findPreference(key(R.string.KEY_TITLE_NOTIFY_TEXT));
		// An empty text is stored as it is, but the summary falls back to the default text.
		for (String text : new String[] {"Hello", ""}) {
			click(notify, R.string.KEY_TITLE_NOTIFY_TEXT);
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.setting_custom_notify_edittext)).setText(text);
			dialog.findViewById(R.id.setting_custom_notify_btnok).performClick();
			assertEquals(text, prefs.getString(key(R.string.KEY_TITLE_NOTIFY_TEXT), null));
		}
		assertEquals(key(R.string.setting_title_default_text_notify), title.getSummary());

		CheckBoxPreference sound = (CheckBoxPreference) notify.findPreference(key(R.string.KEY_CHECK_SOUND));
		CheckBoxPreference vibrate = (CheckBoxPreference) notify.findPreference(key(R.string.KEY_CHECK_VIBRATE));
		assertTrue(sound.isChecked() && vibrate.isChecked());
		click(notify, R.string.KEY_CHECK_NOTIFY);
		// Turning notifications off unchecks sound and vibrate as well.
		assertFalse(sound.isChecked() || vibrate.isChecked());
	}

	@Test
	public void listenerCancelsOtherAppsNotificationsButNotTheAppsOwn() {
		NotifyListenerService service = Robolectric.buildService(NotifyListenerService.class).create().get();
		ShadowNotificationListenerService shadow = shadowOf(service);
		Notification notification = new Notification();
		shadow.addActiveNotification("com.example.chat", 1, notification);
		shadow.addActiveNotification(service.getPackageName(), 2, notification);
		for (android.service.notification.StatusBarNotification sbn : service.getActiveNotifications()) {
			// Each active notification is posted to the listener as the system would post it.
			service.onNotificationPosted(sbn);
		}
		// The other app's notification is cancelled and the app's own one is kept.
		assertEquals(1, service.getActiveNotifications().length);
		assertEquals(service.getPackageName(), service.getActiveNotifications()[0].getPackageName());
	}

	@Test
	public void lockWhenScreenOffShowsOffOnceUsageAccessIsGone() {
		String lock = key(R.string.KEY_LOCK_WHEN_SCREEN_OFF);
		prefs.putBoolean(lock, true);
		Context app = RuntimeEnvironment.getApplication();
		// Takes away usage access. Opening settings must then switch the option off both in the
		// store and on screen.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		SafeBoxSettingActivity settings = openSettings().get();
		assertFalse(prefs.getBoolean(lock, true));
		assertFalse(((CheckBoxPreference) settings.findPreference(lock)).isChecked());
	}
}
