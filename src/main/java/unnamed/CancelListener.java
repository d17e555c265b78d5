package unnamed;

import android.view.View;

import com.braverex.safebox.note.NotePrivateActivity;

/** Leaves edit mode, dropping the picks. */
public class CancelListener implements View.OnClickListener {
	private final NotePrivateActivity activity;

	public CancelListener(NotePrivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cleared before onClickEdit runs, so it sees no picks left.
		activity.itemSelector.clear();
		activity.onClickEdit(v);
	}
}
