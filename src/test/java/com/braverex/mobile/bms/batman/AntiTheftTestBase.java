package com.braverex.mobile.bms.batman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.database.dao.AntiTheftSQLiteImpl;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ServerReplacement;
import unnamed.AppPreferences;
import unnamed.ServerUrls;

/**
 * Anti-theft tests: a logged-in account, the server replacement, and a runner that plays the
 * system's part for the services the app starts (create, start, let their threads work, destroy
 * the ones that stopped themselves).
 */
public abstract class AntiTheftTestBase {
	public static final String OWNER = "+84900000001";
	public static final String PASSWORD = "secret";

	/**
	 * Tests share one process, so state the app keeps in static fields has to be reset before each
	 * test.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ServerReplacement server;
	/**
	 * One controller per service class. A second start of a running service reaches the same
	 * instance, as it would on a device.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	/**
	 * The start id of each service's latest start. A service counts as stopped only when it calls
	 * stopSelf with this id.
	 */
	private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
	/** Every SMS sent while runServices ran: the SMS service sends at most one a round. */
	protected final List<ShadowSmsManager.TextSmsParams> sentSms = new ArrayList<>();
	/**
	 * Counts up across all services and is never reused, so a stopSelf carrying an earlier id
	 * never matches a later start.
	 */
	private int startId;

	@Before
	public void setUpAccountAndServer() throws Exception {
		// These singletons keep the context of the test that made them.
		String[][] singletons = { { "unnamed.AppPreferences", "instance" },
				{ "com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager", "instance" },
				{ "com.braverex.mobile.bms.batman.database.dao.AntiTheftDbHelper", "mDbHelper" },
				{ "com.braverex.mobile.bms.batman.operating.LockScreenService", "lockView" } };
		for (String[] s : singletons) {
			Field field = Class.forName(s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			// Closed before being dropped, so a helper that holds a database connection does not
			// keep it open into the next test.
			if (field.get(null) instanceof AutoCloseable) ((AutoCloseable) field.get(null)).close();
			field.set(null, null);
		}
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.putString("HavePhoneNumber", OWNER);
		prefs.putString("MD5Pass", AntiTheftCommon.md5(("<salt-prefix>" + PASSWORD + "<salt-suffix>").getBytes()));
		// The SMS service SmsManager.divideMessage asks for its subscription.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : new Binder()));
		// The shadow remembers the last message it sent. Clearing it keeps a message from an
		// earlier test out of sentSms.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		server = ServerReplacement.start(0);
		// Points every public static field of ServerUrls at the replacement server as base URL
		// plus field name. For example, gcmReportUrl becomes baseUrl() + "gcmReportUrl".
		for (Field field : ServerUrls.class.getFields()) field.set(null, server.baseUrl() + field.getName());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static AntiTheftOperation op(long id, int type, int channel, int countdown, int status, String source) {
		AntiTheftOperation op = new AntiTheftOperation();
		op.setId(id);
		op.setType(type);
		op.setChannel(channel);
		op.setCountdown(countdown);
		op.setStatus(status);
		op.setSource(source);
		return op;
	}

	protected void store(AntiTheftOperation op) {
		AntiTheftCommon.saveToDatabase(app, op);
	}

	protected AntiTheftOperation stored(long id) {
		AntiTheftSQLiteImpl db = new AntiTheftSQLiteImpl();
		db.open(app);
		List<AntiTheftOperation> all = db.getAllOperations();
		// Finds the row by comparing it with a probe that carries only the id, so this relies on
		// AntiTheftOperation's equals. An id that is not stored gives get(-1), which throws.
		return all.get(all.indexOf(op(id, 0, 0, 0, 0, null)));
	}

	/** The system's screen-on broadcast, past AntiTheftReceiver's throttle. */
	protected void screenOn() {
		// Resets the stored time for this action, so the broadcast is acted on even right after
		// the previous one.
		AntiTheftPreferencesManager.getInstance(app).putLong("com.braverex.mobile.bms.batman.action.SCREEN_ON", -1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		runServices();
	}

	/** Runs what the app has started, and what that starts, until all is done. */
	protected void runServices() {
		// Capped at 100 rounds, so services that keep starting each other fail the test instead of
		// hanging it.
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = true;
			for (Looper looper : backgroundLoopers()) {
				// isIdle is read before idle() runs. A looper that had work this round means
				// another round is needed, because that work may start services or send SMS.
				idle &= shadowOf(looper).isIdle();
				shadowOf(looper).idle();
			}
			// The shadow exposes only the last message sent, so it is sampled every round.
			// contains keeps the same message from being added again in a later round.
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sms != null && !sentSms.contains(sms)) sentSms.add(sms);
			for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : running.entrySet()) {
				// The stored Integer is unboxed for this comparison. A stopSelf for an earlier
				// start leaves the service running.
				if (shadowOf(e.getValue().get()).getStopSelfId() == lastStartId.get(e.getKey())) {
					e.getValue().destroy();
					running.remove(e.getKey());
					idle = false;
					// Removing while iterating the HashMap would throw
					// ConcurrentModificationException if the loop went on. Any other stopped
					// services are handled in later rounds, which idle = false guarantees.
					break;
				}
			}
			Intent next = shadowOf(app).getNextStartedService();
			if (next == null) {
				// Returns only when no start is pending and nothing ran or stopped in this round.
				if (idle) return;
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				// onCreate runs once per class. Later starts only deliver onStartCommand to the
				// same instance.
				if (!running.containsKey(type)) running.put(type, Robolectric.buildService(type, next).create());
				// Called for its side effect: any thread the service started in onCreate has its
				// looper paused before startCommand can post to it.
				backgroundLoopers();
				lastStartId.put(type, ++startId);
				running.get(type).withIntent(next).startCommand(0, startId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("services did not settle");
	}

	/** The live service threads' loopers, paused so that their work runs only in runServices. */
	private static List<Looper> backgroundLoopers() {
		List<Looper> loopers = new ArrayList<>();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Loopers of threads that have ended stay registered but cannot be run, so they are
			// skipped.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).setPaused(true);
				loopers.add(looper);
			}
		}
		return loopers;
	}

	protected boolean isRunning(Class<?> service) {
		return running.containsKey(service);
	}

	/** The phone's contacts and call log, one row each. */
	public static class PhoneData extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// MatrixCursor.addRow throws if the value count differs from the column count. The
			// values must follow the order of the projection the app asks for.
			cursor.addRow(uri.getAuthority().equals(CallLog.AUTHORITY) ? new Object[] { "+84922222222", CallLog.Calls.MISSED_TYPE, 5L, 0L }
					: new Object[] { "Ann", "+84944444444" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
