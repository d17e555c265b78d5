package unnamed;

import android.view.View;

import com.braverex.safebox.note.NotePrivateOpenActivity;

import javax.crypto.SecretKey;

/** Saves the note, encrypted (a new one, or the one opened), then closes; an empty note is not saved. */
public class NoteSaveListener implements View.OnClickListener {
	private final NotePrivateOpenActivity activity;

	public NoteSaveListener(NotePrivateOpenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String title = activity.titleEdit.getText().toString();
		String body = activity.contentEdit.getText().toString();
		// Either a title or a body is enough to save; with both empty nothing is written, but the
		// editor still closes.
		if (title.length() > 0 || body.length() > 0) {
			AdEventTracker store = new AdEventTracker(activity);
			try {
				SecretKey key = KeyProvider.getKey(activity.getApplicationContext());
				store.open();
				// -1 is passed for a new note; otherwise the opened note's id is overwritten.
				store.saveNote(activity.isNewNote ? -1 : activity.noteId, CryptoUtils.encrypt(key, title),
						CryptoUtils.encrypt(key, body), System.currentTimeMillis());
			} catch (Exception e) {
				// A failure here is only logged; the editor closes anyway and the text is not
				// kept.
				LogUtils.log("NoteSaveListener: " + e);
			} finally {
				store.close();
			}
		}
		activity.finish();
	}
}
