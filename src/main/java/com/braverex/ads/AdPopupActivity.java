package com.braverex.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import unnamed.AdCloseClickListener;
import unnamed.AdImageClickListener;
import unnamed.R;

/**
 * Full-screen ad popup that can appear over the lock screen; image and close taps are handled by
 * separate listeners.
 */
public class AdPopupActivity extends Activity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // These flags let the popup wake the device and show over the keyguard when launched by
        // the daily alarm.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | // if the phone locked, keep the screen on until activity
                  // finish
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | // turn on if screen off
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // dismiss
                                                                   // key guard
                                                                   // if it
                                                                   // appears
        this.setContentView(R.layout.ad_popup_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = prefs.edit();

        ImageView adImage = (ImageView) this.findViewById(R.id.ad_image);
        // An empty or missing path decodes to null, which leaves the image view blank rather than
        // failing.
        adImage.setImageBitmap(BitmapFactory.decodeFile(prefs.getString("ad_popup_image_path", "")));
        adImage.setOnClickListener(new AdImageClickListener(this));

        Button btnClose = (Button) this.findViewById(R.id.close_button);
        btnClose.setOnClickListener(new AdCloseClickListener(this));
    }
}
