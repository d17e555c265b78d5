package com.braverex.setup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import unnamed.KeySetupClickListener;
import unnamed.R;

/** The key typed in three parts, stored as it is. */
public class EnterKeySetup extends Activity {
	/**
	 * Public so that the listener given this activity can reach the three parts.
	 */
	public EditText keyPart1;
	public EditText keyPart2;
	public EditText keyPart3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_key_setup);
		keyPart1 = (EditText) findViewById(R.id.key_part_1);
		keyPart2 = (EditText) findViewById(R.id.key_part_2);
		keyPart3 = (EditText) findViewById(R.id.key_part_3);
		// Saving is left entirely to KeySetupClickListener.
		findViewById(R.id.key_setup_save).setOnClickListener(new KeySetupClickListener(this));
	}
}
