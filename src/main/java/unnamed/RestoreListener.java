package unnamed;

import android.view.View;

import com.braverex.safebox.note.NotePrivateActivity;

/** The delete button of edit mode: deletes the picked notes, leaves edit mode and reloads. */
public class RestoreListener implements View.OnClickListener {
	private final NotePrivateActivity activity;

	public RestoreListener(NotePrivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AdEventTracker store = new AdEventTracker(activity);
		store.open();
		// One open store serves all deletions; with nothing selected it is just opened and closed.
		for (int id : activity.itemSelector) {
			store.deleteNote(id);
		}
		store.close();
		activity.itemSelector.clear();
		activity.onClickEdit(v);
		// Emptied before the reload so deleted notes leave the list.
		activity.noteList.clear();
		activity.loadTask = new LoadNotesTask(activity);
		activity.loadTask.execute();
	}
}
