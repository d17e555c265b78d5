package com.braverex.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test suite: the README's start command (mvn -q test -Dtest=StartApp). Starts the
 * app under Robolectric from the manifest's launcher intent, follows the screens it opens and
 * prints what the first one left showing holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Follows each activity's next started intent until one starts none. That last activity is
		// the one printed.
		while (intent != null) {
			System.out.println("Started " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen " + activity.getClass().getName() + " shows:");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * The EditText and Button checks must come before TextView, since both extend it. An invisible
	 * view hides its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText) {
			System.out.println("  [input: " + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
		} else if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0)
				System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
