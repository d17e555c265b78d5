package unnamed;

import android.view.View;

import com.braverex.safebox.note.BkavPrivateNoteVoiceImportActivity;

/** The record image: a tap starts recording (if the recorder can be prepared), the next one stops it. */
public class RecordImageClickListener implements View.OnClickListener {
	private final BkavPrivateNoteVoiceImportActivity activity;

	public RecordImageClickListener(BkavPrivateNoteVoiceImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// status 0 is idle; any other value means recording.
		if (activity.status == 0) {
			// A failed start leaves status 0, so the next tap tries to start again.
			if (BkavPrivateNoteVoiceImportActivity.startRecording(activity)) {
				activity.status = 1;
			}
		} else {
			BkavPrivateNoteVoiceImportActivity.stopRecording(activity);
			activity.status = 0;
		}
	}
}
