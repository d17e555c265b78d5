package com.braverex.safebox.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Shows the "message_extras" text over the screen below; a tap closes it. */
public class TooltipsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setPadding(48, 48, 48, 48);
        // A missing extra leaves the text empty.
        message.setText(getIntent().getStringExtra("message_extras"));
        // The text fills the window, so any tap on it closes the activity.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(message);
    }
}
