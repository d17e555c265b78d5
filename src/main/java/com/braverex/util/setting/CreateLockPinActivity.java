package com.braverex.util.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import unnamed.R;

/**
 * Creates the PIN lock: the PIN is typed twice, must match and have at least
 * CreateLockPatternActivity.MIN_LENGTH digits; the lock type and the hashed PIN are stored.
 */
public class CreateLockPinActivity extends Activity {
    EditText mPin;
    EditText mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPin = new EditText(this);
        mConfirm = new EditText(this);
        // Digits only, hidden as typed; the confirm field takes the same input type.
        mPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mConfirm.setInputType(mPin.getInputType());
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = mPin.getText().toString();
                // Length is checked before the match. A short PIN leaves both fields as they are.
                if (pin.length() < CreateLockPatternActivity.MIN_LENGTH) {
                    Toast.makeText(CreateLockPinActivity.this, R.string.lock_create_too_short, Toast.LENGTH_SHORT).show();
                } else if (!pin.equals(mConfirm.getText().toString())) {
                    Toast.makeText(CreateLockPinActivity.this, R.string.lock_pin_mismatch, Toast.LENGTH_SHORT).show();
                    // A mismatch clears only the confirm field and keeps the first PIN.
                    mConfirm.setText("");
                } else {
                    // Hashed the same way as a pattern; only the stored type tells them apart.
                    CreateLockPatternActivity.saveLock(CreateLockPinActivity.this, "PIN", pin);
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mPin);
        root.addView(mConfirm);
        root.addView(save);
        setContentView(root);
    }
}
