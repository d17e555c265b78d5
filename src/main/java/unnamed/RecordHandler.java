package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.safebox.note.BkavPrivateNoteVoiceImportActivity;

/** Shows the recording time (arg1, in seconds) on the screen's timeView. */
public class RecordHandler extends Handler {
	private final BkavPrivateNoteVoiceImportActivity activity;

	public RecordHandler(BkavPrivateNoteVoiceImportActivity activity) {
		// Bound to the main looper so messages from the timer thread update the view on the UI
		// thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 counts seconds: 75 becomes 75000 ms for formatDuration.
		activity.timeView.setText(BkavPrivateNoteVoiceImportActivity.formatDuration(msg.arg1 * 1000L));
	}
}
