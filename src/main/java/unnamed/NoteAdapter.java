package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braverex.safebox.note.NotePrivateActivity;

import java.text.DateFormat;
import java.util.Date;

/** Rows of the screen's noteList: title and date, with a check mark in edit mode. */
public class NoteAdapter extends BaseAdapter {
	private final NotePrivateActivity activity;

	public NoteAdapter(NotePrivateActivity activity) {
		this.activity = activity;
		// Building an adapter replaces the screen's itemSelector, so any earlier selection is
		// dropped.
		activity.itemSelector = new ItemSelector();
	}

	@Override
	public int getCount() {
		return activity.noteList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the note's own id, the same key itemSelector holds.
		return activity.noteList.get(position).id;
	}

	/**
	 * Recycled rows come back with an earlier note's values; every field is set on each call so
	 * none of them survive.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.note_list_item, parent, false);
		}
		// note.date is read as milliseconds since the epoch, the unit Date takes.
		NoteItem note = activity.noteList.get(position);
		((TextView) convertView.findViewById(R.id.note_item_title)).setText(note.title);
		((TextView) convertView.findViewById(R.id.note_item_date)).setText(
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(note.date)));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.note_item_check);
		// Only editMode 1 shows the check; GONE also frees its space.
		check.setVisibility(activity.editMode == 1 ? View.VISIBLE : View.GONE);
		check.setChecked(activity.itemSelector.contains(note.id));
		return convertView;
	}
}
