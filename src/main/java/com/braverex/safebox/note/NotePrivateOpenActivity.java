/*
 * Edits a single private note in a title field and a body field. A note_is_new extra of false
 * fills both fields and noteId from the intent; otherwise they start empty. Saving, cancelling and
 * the banner back button are handled by listener objects given this activity, and decryptText
 * turns stored ciphertext back into text using the app's key.
 */
package com.braverex.safebox.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.CryptoUtils;
import unnamed.KeyProvider;
import unnamed.OpenBackListener;
import unnamed.NoteSaveListener;
import unnamed.OpenCancelListener;
import unnamed.LogUtils;
import unnamed.R;

public class NotePrivateOpenActivity extends Activity {
    public EditText contentEdit;
    public EditText titleEdit;
    public int noteId;
    public boolean isNewNote = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_note_private_open);
        ((TextView) findViewById(R.id.tv_banner_bms_notice_title)).setText(this.getString(R.string.note_private));
        ((ImageView) findViewById(R.id.iv_banner_bms_notice_bg_title)).setBackground(this.getDrawable(R.drawable.bg_safe_box_note_title));
        ((ImageButton) findViewById(R.id.ib_banner_bms_notice_back)).setOnClickListener(new OpenBackListener(this));
        titleEdit = (EditText) findViewById(R.id.et_activity_note_private_open_title);
        contentEdit = (EditText) findViewById(R.id.et_activity_note_private_open_content);
        // Defaults to true, so an intent without this extra opens a blank note and noteId keeps 0.
        isNewNote = getIntent().getBooleanExtra("note_is_new", true);
        if (isNewNote == false) {
            // An existing note that has no note_id extra gets -1.
            noteId = getIntent().getIntExtra("note_id", -1);
            titleEdit.setText(getIntent().getStringExtra("note_title"));
            contentEdit.setText(getIntent().getStringExtra("note_body"));
            // Places the cursor after the last character, for example at 5 for a body of hello, so
            // typing continues the note.
            contentEdit.setSelection(contentEdit.getText().length());
            contentEdit.requestFocus();
        }
        ((Button) (findViewById(R.id.b_layout_delete_cancel_delete))).setText(getText(R.string.button_bar_save));
        ((Button) (findViewById(R.id.b_layout_delete_cancel_delete))).setOnClickListener(new NoteSaveListener(this));
        ((Button) (findViewById(R.id.b_layout_delete_cancel_cancel))).setOnClickListener(new OpenCancelListener(this));

        super.onCreate(savedInstanceState);
    }



    public final String decryptText(String encrytedText) {
        String result = "";
        try {
            // Any exception from getting the key or decrypting gives an empty string instead of an
            // exception.
            result = CryptoUtils.decrypt(KeyProvider.getKey(getApplicationContext()), encrytedText);
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = null;
        // Home key
        if (keyCode == KeyEvent.KEYCODE_HOME){
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
        // Back key
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back finishes through the overridden finish below, so the editor closes with no
            // animation.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.onActivityResumed(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finishing so every close, whether from keys or listeners, runs with no
        // exit animation.
        overridePendingTransition(0, 0);
    }
}
