package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.braverex.safebox.note.NotePrivateActivity;

import java.util.ArrayList;

import javax.crypto.SecretKey;

/** Reads the stored notes, decrypted, into the screen's noteList. */
public class LoadNotesTask extends AsyncTask<Void, Void, ArrayList<NoteItem>> {
	private final NotePrivateActivity activity;

	public LoadNotesTask(NotePrivateActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<NoteItem> doInBackground(Void... params) {
		ArrayList<NoteItem> notes = new ArrayList<>();
		AdEventTracker store = new AdEventTracker(activity);
		store.open();
		Cursor cursor = store.getNotes();
		try {
			SecretKey key = KeyProvider.getKey(activity.getApplicationContext());
			// Any failure, such as one note that won't decrypt, ends the loop; notes read before
			// it are still returned.
			while (cursor.moveToNext()) {
				// Indexes follow the notes table's column order: _id, title, body, time.
				notes.add(new NoteItem(cursor.getInt(0), CryptoUtils.decrypt(key, cursor.getString(1)),
						CryptoUtils.decrypt(key, cursor.getString(2)), cursor.getLong(3)));
			}
		} catch (Exception e) {
			LogUtils.log("LoadNotesTask: " + e);
		} finally {
			cursor.close();
			store.close();
		}
		return notes;
	}

	@Override
	protected void onPostExecute(ArrayList<NoteItem> notes) {
		// Appends, so noteList must be cleared before a reload or every note shows twice.
		activity.noteList.addAll(notes);
		activity.noteAdapter.notifyDataSetChanged();
		activity.descriptionLayout.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
