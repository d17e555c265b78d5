package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.braverex.mobile.bms.batman.gcm.GcmCommon;

/** Registers for push messages off the main thread and sends the id to the server. */
public class RegisterTask extends AsyncTask<Context, Void, String> {
	private final Context context;

	public RegisterTask(Context context) {
		// The application context is kept so the task holds no screen past its life.
		this.context = context.getApplicationContext();
	}

	@Override
	protected String doInBackground(Context... params) {
		// params is ignored; the constructor's context is used.
		return GcmCommon.register(context);
	}

	@Override
	protected void onPostExecute(String message) {
		LogUtils.log("RegisterTask: " + message);
	}
}
