/*
 * Shows the private notes list and switches it between a browsing mode and an edit mode. onCreate
 * wires the views, gives the listeners and a NoteAdapter a reference to this activity, and starts
 * a LoadNotesTask to fill noteList. onResume starts a fresh load whenever none is running, so
 * notes saved elsewhere appear on return. Browsing mode shows the add/edit/help bar, and edit mode
 * swaps in the delete/cancel bar and refreshes the adapter. Adding a note opens
 * NotePrivateOpenActivity marked as new.
 */
package com.braverex.safebox.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.ServiceLauncher;
import unnamed.NoteItem;
import unnamed.BackClickListener;
import unnamed.CancelListener;
import unnamed.RestoreListener;
import unnamed.ItemClickListener;
import unnamed.LoadNotesTask;
import unnamed.ItemSelector;
import unnamed.NoteAdapter;
import unnamed.LogUtils;
import unnamed.R;

public class NotePrivateActivity extends Activity {
    /**
     * editMode always holds one of these two values; onClickEdit flips between them and refreshes
     * the adapter after each change.
     */
    private final int editModeOn = 1;
    private final int editModeOff = 0;
    public int editMode = editModeOff;
    /**
     * Filled by LoadNotesTask; onResume clears it before each reload.
     */
    public ArrayList<NoteItem> noteList;
    public ListView listView;
    public LoadNotesTask loadTask;
    public LinearLayout addEditHelpLayout;
    public LinearLayout restoreDeleteLayout;
    public NoteAdapter noteAdapter;
    public ItemSelector itemSelector;
    public Context context;
    public RelativeLayout descriptionLayout;
    private TextView descriptionView;
    public Button restoreButton;
    Button cancelButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        noteAdapter = new NoteAdapter(this);
        setContentView(R.layout.layout_main_notice_listview_not_home);
        ((TextView) findViewById(R.id.tv_banner_bms_notice_title)).setText(this.getString(R.string.note_private));
        ((ImageView) findViewById(R.id.iv_banner_bms_notice_bg_title)).setBackground(this.getDrawable(R.drawable.bg_safe_box_note_title));
        ((ImageButton) findViewById(R.id.ib_banner_bms_notice_back)).setOnClickListener(new BackClickListener(this));
        noteList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lv_layout_main_listview_content);
        listView.setAdapter(noteAdapter);
        addEditHelpLayout = (LinearLayout) findViewById(R.id.ll_layout_add_edit_help);
        restoreDeleteLayout = (LinearLayout) findViewById(R.id.ll_layout_restore_delete_cancel);
        // The screen opens in browsing mode, matching editMode's initial value.
        addEditHelpLayout.setVisibility(View.VISIBLE);
        restoreDeleteLayout.setVisibility(View.GONE);
        descriptionLayout = (RelativeLayout) findViewById(R.id.layout_description);
        descriptionView = (TextView) findViewById(R.id.description_tv);
        descriptionView.setText(Html.fromHtml(getString(R.string.note_description)));
        restoreButton = (Button) findViewById(R.id.b_layout_restore_delete_cancel_restore);
        // The button with the restore id is relabelled as delete, and the separate delete button
        // is hidden just below, so in edit mode this one acts as delete.
        restoreButton.setText(getString(R.string.button_delete));
        cancelButton = ((Button) findViewById(R.id.b_layout_restore_delete_cancel_cancel));
        (findViewById(R.id.b_layout_restore_delete_cancel_delete)).setVisibility(View.GONE);

        cancelButton.setOnClickListener(new CancelListener(this));
        restoreButton.setOnClickListener(new RestoreListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        loadTask = new LoadNotesTask(this);
        loadTask.execute();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // A load that is still running, such as the one just started in onCreate, is left alone so
        // two tasks never fill noteList together; otherwise the list is emptied before the new
        // load starts.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            noteList.clear();
            loadTask = new LoadNotesTask(this);
            loadTask.execute();
        }
        LogUtils.onActivityResumed(this);
        super.onResume();
    }

    public void onClickAdd(View v) {
        Intent intent = new Intent(context, NotePrivateOpenActivity.class);
        // Marks the note as new, so NotePrivateOpenActivity opens with empty fields; the 0,0
        // transition opens it without animation.
        intent.putExtra("note_is_new", true);
        context.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void onClickEdit(View v) {
        if (editMode == editModeOff) {
            editMode = editModeOn;
            addEditHelpLayout.setVisibility(View.GONE);
            restoreDeleteLayout.setVisibility(View.VISIBLE);
            noteAdapter.notifyDataSetChanged();
            // No note is picked on entering edit mode, so delete starts disabled; leaving edit
            // mode does not change it here.
            restoreButton.setEnabled(false);
        } else {
            editMode = editModeOff;
            addEditHelpLayout.setVisibility(View.VISIBLE);
            restoreDeleteLayout.setVisibility(View.GONE);
            noteAdapter.notifyDataSetChanged();
        }
    }

    public void onClickHelp(View v) {
        LogUtils.showMessageDialog(this, "",  getString(R.string.help_private_note));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = null;
        // Home key
        if (keyCode == KeyEvent.KEYCODE_HOME){
            // Home opens the launcher and finishes this activity so the notes list is not kept in
            // the back stack.
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        ServiceLauncher.launch(1);
        super.onBackPressed();
    }
}
