package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

final class CallLogChecker {
	/** True when the call log holds a call with this number at or after since. */
	static boolean isLogged(Context context, String number, long since) {
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID },
				CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " >= ?",
				new String[] { number, String.valueOf(since) }, null);
		// A provider that can't be queried counts as no call.
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
