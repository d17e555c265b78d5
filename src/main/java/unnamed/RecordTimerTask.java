package unnamed;

import com.braverex.safebox.note.BkavPrivateNoteVoiceImportActivity;

import java.util.TimerTask;

/** Runs each second while recording: hands the seconds elapsed so far to the screen's handler. */
public class RecordTimerTask extends TimerTask {
	private final BkavPrivateNoteVoiceImportActivity activity;

	public RecordTimerTask(BkavPrivateNoteVoiceImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The timer thread only posts; the view is changed by the handler. elapsed is sent before
		// it is incremented.
		activity.handler.obtainMessage(0, activity.elapsed++, 0).sendToTarget();
	}
}
