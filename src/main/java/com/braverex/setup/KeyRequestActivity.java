package com.braverex.setup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import unnamed.FinishClickListener;
import unnamed.FirstFieldWatcher;
import unnamed.R;
import unnamed.SecondFieldWatcher;

/** Three four-character fields; focus moves on as each fills. */
public class KeyRequestActivity extends Activity {
	/**
	 * Public so that the watchers and the listener given this activity can reach the fields.
	 */
	public EditText firstField;
	public EditText secondField;
	public EditText thirdField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_request);
		firstField = (EditText) findViewById(R.id.key_field_1);
		secondField = (EditText) findViewById(R.id.key_field_2);
		thirdField = (EditText) findViewById(R.id.key_field_3);
		// Only the first two fields get watchers; the third has no field after it to move to.
		firstField.addTextChangedListener(new FirstFieldWatcher(this));
		secondField.addTextChangedListener(new SecondFieldWatcher(this));
		findViewById(R.id.key_request_finish).setOnClickListener(new FinishClickListener(this));
	}
}
