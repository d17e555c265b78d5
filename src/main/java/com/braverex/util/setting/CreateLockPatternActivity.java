package com.braverex.util.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.security.MessageDigest;

import unnamed.R;
import unnamed.SafeBoxPreferences;

/**
 * Creates the pattern lock: the user taps the cells of a 3x3 grid in order, at least MIN_LENGTH
 * of them, then saves; the lock type and the hashed pattern are stored.
 */
public class CreateLockPatternActivity extends Activity {
    /**
     * Shared with the PIN screen: the shortest pattern or PIN accepted.
     */
    static final int MIN_LENGTH = 4;
    private final StringBuilder mPattern = new StringBuilder();
    private GridLayout mGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGrid = new GridLayout(this);
        mGrid.setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            final Button cell = new Button(this);
            cell.setText(String.valueOf(i));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cell is disabled once tapped, so each digit appears at most once. A
                    // pattern is 1 to 9 digits; taps on 1, 5, 9, 6 give "1596".
                    mPattern.append(cell.getText());
                    cell.setEnabled(false);
                }
            });
            mGrid.addView(cell);
        }
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPattern.length() < MIN_LENGTH) {
                    Toast.makeText(CreateLockPatternActivity.this, R.string.lock_create_too_short, Toast.LENGTH_SHORT).show();
                    // Too short clears the pattern and enables all nine cells again; they are the
                    // grid's only children.
                    mPattern.setLength(0);
                    for (int i = 0; i < 9; i++) {
                        mGrid.getChildAt(i).setEnabled(true);
                    }
                } else {
                    saveLock(CreateLockPatternActivity.this, "Pattern", mPattern.toString());
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mGrid);
        root.addView(save);
        setContentView(root);
    }

    /** Stores the lock type and the SHA-256 hash of the lock, then closes the creation screen. */
    static void saveLock(Activity activity, String type, String lock) {
        try {
            StringBuilder hash = new StringBuilder();
            // The UTF-8 bytes hash to 64 lowercase hex digits, two per byte, so byte 0x0a gives
            // "0a".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(lock.getBytes("UTF-8"))) {
                hash.append(String.format("%02x", b));
            }
            SafeBoxPreferences preferences = SafeBoxPreferences.getInstance(activity);
            preferences.putString(activity.getString(R.string.key_preference_lock_hash), hash.toString());
            preferences.putString(activity.getString(R.string.key_preference_lock_type), type);
        } catch (Exception e) {
            // A failure is rethrown unchecked and the screen is not finished.
            throw new IllegalStateException(e);
        }
        // Closes the creation screen only after both values are stored.
        activity.finish();
    }
}
