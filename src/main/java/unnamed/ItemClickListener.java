package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.braverex.safebox.note.NotePrivateActivity;
import com.braverex.safebox.note.NotePrivateOpenActivity;

/** In edit mode picks or unpicks a note; otherwise opens it. */
public class ItemClickListener implements AdapterView.OnItemClickListener {
	private final NotePrivateActivity activity;

	public ItemClickListener(NotePrivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes noteList directly, so the adapter must show noteList in the same order.
		NoteItem note = activity.noteList.get(position);
		if (activity.editMode == 1) {
			activity.itemSelector.toggle(note.id);
			// Restore is enabled only while at least one note is picked.
			activity.restoreButton.setEnabled(!activity.itemSelector.isEmpty());
			activity.noteAdapter.notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent(activity, NotePrivateOpenActivity.class);
		intent.putExtra("note_is_new", false);
		intent.putExtra("note_id", note.id);
		intent.putExtra("note_title", note.title);
		intent.putExtra("note_body", note.body);
		activity.startActivity(intent);
		// 0, 0 turns off the transition animation.
		activity.overridePendingTransition(0, 0);
	}
}
