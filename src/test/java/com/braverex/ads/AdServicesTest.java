package com.braverex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.R;
import unnamed.ServiceLauncher;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Makes a campaign live: started a second ago, ending now, two shows left, not clicked. The
	 * prefixes must match the keys the services read.
	 */
	private void live(String prefix, String clicked) {
		long now = System.currentTimeMillis();
		pref.edit().putInt(prefix + "id", 5).putLong(prefix + "date_start", now - 1000)
				.putLong(prefix + "date_end", now).putInt(prefix + "frequency", 2)
				.putBoolean(clicked, false).commit();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	private String lastEvent() {
		// Flag 0 is OPEN_READWRITE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bms_events.db").getPath(), null, 0);
		// Newest row first, so moveToFirst reads the last logged event.
		Cursor c = db.rawQuery("SELECT type, channel, detail FROM events ORDER BY _id DESC", null);
		c.moveToFirst();
		// Read as "type/channel/detail"; detail here is the campaign id (5 from live), a dash and
		// the link.
		String s = c.getInt(0) + "/" + c.getInt(1) + "/" + c.getString(2);
		c.close();
		db.close();
		return s;
	}

	@Test
	public void notificationShowsTitleLowersFrequencyAndTapOpensLinkOnce() throws Exception {
		File img = new File(app.getCacheDir(), "ad.png");
		// The image only has to exist at the stored path; it is left empty.
		new FileOutputStream(img).close();
		live("ad_nofify_", "ad_notify_is_clicked");
		pref.edit().putString("ad_notify_image_path", img.getPath()).putString("ad_nofify_title", "Sale")
				.putString("ad_nofify_url", "https://shop.example/x").commit();

		// Creating the service runs a full pass; no start command is needed.
		Robolectric.buildService(AdNotifyService.class).create();

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(manager).getNotification(73);
		assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification's channel has to exist, or newer Android versions would not show it.
		assertNotNull(manager.getNotificationChannel(n.getChannelId()));
		// Each show uses one: frequency 2 becomes 1.
		assertEquals(1, pref.getInt("ad_nofify_frequency", 0));
		// While shows remain, a next run stays scheduled.
		assertNotNull(alarms().getNextScheduledAlarm());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap's saved intent is replayed through the click service as the system would deliver
		// it.
		Robolectric.buildIntentService(AdNotifyClickIntentService.class, tap).create().handleIntent();
		assertEquals("8/2/5-https://shop.example/x", lastEvent());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://shop.example/x", view.getDataString());

		// tapped: the notification went with the tap, and the next run posts none
		manager.cancelAll();
		Robolectric.buildService(AdNotifyService.class).create();
		assertNull(shadowOf(manager).getNotification(73));
	}

	@Test
	public void expiredUsedUpOrClickedCampaignCancelsAlarm() {
		// Each key ends the campaign a different way: end date past, no shows left, or clicked.
		String[] keys = {"ad_nofify_date_end", "ad_nofify_frequency", "ad_notify_is_clicked"};
		for (String key : keys) {
			// Reset to live each round so only one condition differs from a running campaign.
			live("ad_nofify_", "ad_notify_is_clicked");
			Robolectric.buildService(AdNotifyService.class).create();
			assertNotNull(alarms().getNextScheduledAlarm());

			SharedPreferences.Editor e = pref.edit();
			// The end date is set two days back (2 × 86400000 ms), well past.
			if (key.endsWith("clicked")) e.putBoolean(key, true);
			else if (key.endsWith("end")) e.putLong(key, System.currentTimeMillis() - 2 * 86400000L);
			else e.putInt(key, 0);
			e.commit();
			Robolectric.buildService(AdNotifyService.class).create();
			assertNull(key, alarms().getNextScheduledAlarm());
		}
	}

	@Test
	public void popupOpensActivityWhoseImageTapLogsOpensLinkAndStopsPopup() {
		live("ad_popup_", "ad_popup_is_clicked");
		pref.edit().putString("ad_popup_url", "https://shop.example/p").commit();

		// Only that the services were started is checked here; the popup service is then run
		// directly.
		ServiceLauncher.launch(app);
		String services = "";
		// Drains the queue of started services into one string.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) services += s.getComponent().getClassName() + " ";
		assertTrue(services, services.contains(AdNotifyService.class.getName()) && services.contains(AdPopupService.class.getName()));
		Robolectric.buildService(AdPopupService.class).create();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AdPopupActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, pref.getInt("ad_popup_frequency", 0));

		AdPopupActivity closed = Robolectric.buildActivity(AdPopupActivity.class, started).setup().get();
		// Closing is not a click: the flag stays false and the campaign keeps running.
		closed.findViewById(R.id.close_button).performClick();
		assertTrue(closed.isFinishing());
		assertFalse(pref.getBoolean("ad_popup_is_clicked", false));

		// A fresh activity from the same intent, since the first one finished.
		AdPopupActivity popup = Robolectric.buildActivity(AdPopupActivity.class, started).setup().get();
		popup.findViewById(R.id.ad_image).performClick();
		assertTrue(popup.isFinishing());
		assertEquals("8/2/5-https://shop.example/p", lastEvent());
		Intent view = shadowOf(popup).getNextStartedActivity();
		assertEquals("https://shop.example/p", view.getDataString());

		// clicked: the next run shows nothing and cancels the alarm
		Robolectric.buildService(AdPopupService.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(alarms().getNextScheduledAlarm());
	}
}
