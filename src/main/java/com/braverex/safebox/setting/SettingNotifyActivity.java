/*
 * Shows the notification display settings screen, where the user edits the custom notification
 * text, picks a notification icon and switches notify, sound and vibrate. onCreate loads the
 * preference XML, sets up the banner and reads the preference keys from string resources. onResume
 * then runs updatePreference for each key, and onSharedPreferenceChanged runs it again after every
 * stored change. The text and icon dialogs write through SafeBoxPreferences. Leaving the screen,
 * by back or by the banner button, reopens SafeBoxSettingActivity.
 */
package com.braverex.safebox.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.LogUtils;
import unnamed.R;
import unnamed.SafeBoxPreferences;

/**
 * Thiết lập cho giao diện hiển thị trên thông báo
 */
public class SettingNotifyActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Preference keys read from string resources in onCreate. They stay null until then, so
	 * onCreate must run before updatePreference compares against them.
	 */
	private String					KEY_CHECK_NOTIFY;
	private String					KEY_NOTIFY_CHANGEICON;
	private String					KEY_NOTIFY_TEXT;
	String							KEY_TITLE_NOTIFY_TEXT;
	private String					KEY_CHECK_SOUND;
	private String					KEY_CHECK_VIBRATE;
	/**
	 * Drawable ids offered in the icon dialog, rebuilt each time the dialog opens; IconAdapter
	 * reads it, and a row's index here is the value saved as custom_icon_number.
	 */
	ArrayList<Integer>				mListIcon;
	/**
	 * Store that all reads and writes of the custom text and icon choice go through.
	 */
	SafeBoxPreferences				myPreference;
	
	/**
	 * Cấu hình giao diện và trạng thái cho giao diện thiết lập hiển thị thông
	 * báo
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_setting_notify);
		this.setContentView(R.layout.activity_safe_box_settings);
		((TextView) findViewById(R.id.tv_banner_bms_notice_title))
				.setText(getString(R.string.setting_title));
		((ImageView) findViewById(R.id.iv_banner_bms_notice_bg_title))
				.setBackground(getDrawable(R.drawable.bg_safe_box_setting_title));
		((ImageButton) findViewById(R.id.ib_banner_bms_notice_back))
				.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Goes through the overridden finish, so the banner back button also
						// returns to SafeBoxSettingActivity.
						finish();
					}
				});
		// Must be set before onResume, because updatePreference reads the stored title text from
		// it.
		myPreference = SafeBoxPreferences.getInstance(this);
		KEY_TITLE_NOTIFY_TEXT = getString(R.string.KEY_TITLE_NOTIFY_TEXT);
		KEY_NOTIFY_TEXT = getString(R.string.KEY_NOTIFY_TEXT);
		KEY_CHECK_NOTIFY = getString(R.string.KEY_CHECK_NOTIFY);
		KEY_CHECK_SOUND = getString(R.string.KEY_CHECK_SOUND);
		KEY_CHECK_VIBRATE = getString(R.string.KEY_CHECK_VIBRATE);
		KEY_NOTIFY_CHANGEICON = getString(R.string.KEY_PREFERENCE_NOTIFY_CHANGEICON);
	}
	
	/**
	 * lấy thuộc tính Preference chỉnh sửa hoạt động khi trạng thái thay đổi
	 * 
	 */
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so preference changes are only handled
		// while the screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// Refreshes the title summary from storage, attaches the click dialogs and clears sound
		// and vibrate if notify is already off.
		this.updatePreference(KEY_TITLE_NOTIFY_TEXT);
		this.updatePreference(KEY_NOTIFY_TEXT);
		this.updatePreference(KEY_CHECK_NOTIFY);
		this.updatePreference(KEY_NOTIFY_CHANGEICON);
		LogUtils.onActivityResumed(this);
	}
	
	/**
	 * ngừng lắng nghe sự thay đổi thuộc tính Preference
	 */
	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so no callbacks reach the paused activity.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	};
	
	/**
	 * override phím back
	 */
	public void onBackPressed() {
		// Sends the hardware back key through the same finish path as the banner button.
		finish();
	}
	
	public void finish() {
		// Closes this screen, then starts SafeBoxSettingActivity with animations switched off by
		// overridePendingTransition(0, 0), so the main settings screen appears without a
		// transition.
		super.finish();
		Intent intent = new Intent(getApplicationContext(),
				SafeBoxSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Xử lý khi trạng thái của preferent thay đổi
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Ignores the changed key and reruns every update, so any stored change refreshes the
		// summary and reapplies the notify-off rule.
		this.updatePreference(KEY_TITLE_NOTIFY_TEXT);
		this.updatePreference(KEY_NOTIFY_TEXT);
		this.updatePreference(KEY_CHECK_NOTIFY);
		this.updatePreference(KEY_NOTIFY_CHANGEICON);
	}
	
	/**
	 * cập nhật thuộc tính Preference ứng với khóa
	 */
	private void updatePreference(String key) {
		// Picks at most one branch per key. The notify branch acts only when the stored notify
		// flag is false, and its default is true.
		if (key.equals(KEY_NOTIFY_CHANGEICON)) {
			findPreference(KEY_NOTIFY_CHANGEICON)
					.setOnPreferenceClickListener(
							new OnPreferenceClickListener() {
								
								@Override
								public boolean onPreferenceClick(Preference preference) {
									LayoutInflater inflater = LayoutInflater
											.from(SettingNotifyActivity.this);
									View viewIcon = inflater.inflate(
											R.layout.dialog_listview_content,
											null);
									TextView mTitleTextView = (TextView) viewIcon
											.findViewById(R.id.custom_icon_title);
									mTitleTextView
											.setText(getString(R.string.setting_display_icon_notify_title));
									ListView listiconview = (ListView) viewIcon
											.findViewById(R.id.custom_icon_listview_content);
									// The list order fixes the stored index: row 0 is bpb_favicon,
									// row 1 robot, row 2 radio_on and row 3 tool_bar_help_focus.
									mListIcon = new ArrayList<Integer>();
									mListIcon.add(R.drawable.bpb_favicon);
									mListIcon.add(R.drawable.robot);
									mListIcon.add(R.drawable.radio_on);
									mListIcon.add(R.drawable.tool_bar_help_focus);
									IconAdapter iconadapter = new IconAdapter();
									listiconview.setAdapter(iconadapter);
									// The checked radio comes from IconAdapter.getView comparing
									// each row with the stored custom_icon_number.
									listiconview
											.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
									final Dialog dialog = new Dialog(
											SettingNotifyActivity.this);
									dialog.getWindow()
											.getDecorView()
											.setBackgroundResource(
													android.R.color.transparent);
									dialog.setContentView(viewIcon);
									dialog.show();
									listiconview
											.setOnItemClickListener(new OnItemClickListener() {
												
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													// Saves both the drawable id and its index. Tapping
													// row 1, for example, stores the robot drawable id
													// and the number 1.
													myPreference
															.put("custom_icon",
																	mListIcon
																			.get(position));
													myPreference
															.put("custom_icon_number",
																	position);
													dialog.dismiss();
												}
											});
									// Returning false leaves the click unconsumed, so the
									// preference's default click handling still runs.
									return false;
								}
							});
		} else
			// xử lý trạng thái nội dung thay đổi của thông báo
			if (key.equals(KEY_TITLE_NOTIFY_TEXT)) {
				final Preference preference_content_message = findPreference(KEY_TITLE_NOTIFY_TEXT);
				String temp = myPreference.get(KEY_TITLE_NOTIFY_TEXT, "");
				// A stored text that is null, empty or "default" shows the resource default as the
				// summary instead.
				if (temp != null && !temp.equals("") && !temp.equals("default"))
					preference_content_message.setSummary(temp);
				else
					preference_content_message
							.setSummary(R.string.setting_title_default_text_notify);
				preference_content_message
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							
							@Override
							public boolean onPreferenceClick(Preference preference) {
								LayoutInflater inflater = LayoutInflater
										.from(SettingNotifyActivity.this);
								View view = inflater.inflate(
										R.layout.setting_custom_notify_text,
										null);
								final EditText text = (EditText) view
										.findViewById(R.id.setting_custom_notify_edittext);
								Button btnok = (Button) view
										.findViewById(R.id.setting_custom_notify_btnok);
								Button btncancle = (Button) view
										.findViewById(R.id.setting_custom_notify_btn_cancle);
								// The field starts with the current summary, so the default text
								// appears when no custom text is stored.
								text.setText(preference_content_message
										.getSummary());
								final Dialog dialog = new Dialog(
										SettingNotifyActivity.this);
								dialog.getWindow()
										.getDecorView()
										.setBackgroundResource(
												android.R.color.transparent);
								dialog.setContentView(view);
								final int width = SettingNotifyActivity.this
										.getResources().getDisplayMetrics().widthPixels;
								dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
								// The dialog is 13/14 of the screen width, using integer
								// arithmetic. On a 1080 px screen, 1080 * 13 = 14040 and 14040 /
								// 14 = 1002 px.
								dialog.getWindow().setLayout(width * 13 / 14,
										LayoutParams.WRAP_CONTENT);
								// Outside taps and back cannot close the dialog, so only OK or
								// cancel close it.
								dialog.setCancelable(false);
								dialog.show();
								btnok.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
										String temp = text.getText()
												.toString();
										// Empty input stores "". Both the summary logic and
										// IconAdapter treat "" as a request for their default
										// text.
										if (temp != null && !temp.equals(""))
										{
											myPreference.put(
													KEY_TITLE_NOTIFY_TEXT, temp);
											preference_content_message
													.setSummary(temp);
										} 
										else {
											myPreference.put(
													KEY_TITLE_NOTIFY_TEXT, "");
											preference_content_message
													.setSummary(R.string.setting_title_default_text_notify);
										}
									}
								});
								btncancle
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												// Cancel closes the dialog without writing anything,
												// so the stored text and summary stay as they were.
												dialog.dismiss();
											}
										});
								return false;
							}
						});
			}
			else
				if (key.equals(KEY_CHECK_NOTIFY)
						&& !myPreference.get(KEY_CHECK_NOTIFY, true)) {
					// When notify is off, the sound and vibrate checkboxes are both unchecked so
					// that neither stays on without notifications.
					CheckBoxPreferenceClass checkbox = (CheckBoxPreferenceClass) findPreference(KEY_CHECK_SOUND);
					if (checkbox instanceof CheckBoxPreferenceClass)
						checkbox.setChecked(false);
					checkbox = (CheckBoxPreferenceClass) findPreference(KEY_CHECK_VIBRATE);
					if (checkbox instanceof CheckBoxPreferenceClass)
						checkbox.setChecked(false);
				}
	}
	
	/**
	 * Keeps a row's child views in its tag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView	imageView;
		TextView	textView;
		RadioButton	radioButton;
	}
	
	/**
	 * Builds one dialog row per entry in mListIcon. Each row shows the icon, the current
	 * notification text and a radio button marking the saved choice.
	 */
	class IconAdapter extends BaseAdapter {
		public int getCount() {
			return mListIcon.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			// The row position doubles as the id, matching the index saved on selection.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Only a new row is inflated and tagged; a recycled convertView gets its holder back
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingNotifyActivity.this)
						.inflate(R.layout.custom_icon_item_layout, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.custom_icon_icon);
				holder.textView = (TextView) convertView
						.findViewById(R.id.custom_icon_content);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.custom_icon_radiobutton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row whose position equals the stored custom_icon_number is checked. The default
			// is 0, so the first row is checked when nothing has been saved.
			if (position == myPreference.get("custom_icon_number", 0))
				holder.radioButton.setChecked(true);
			else
				holder.radioButton.setChecked(false);
			// Sets the icon as the row background, taken from the same list entry that a tap on
			// this row saves.
			holder.imageView.setBackgroundResource(mListIcon.get(position));
			// Each row shows the current custom notification text as its label, with the literal
			// fallback used when none or an empty one is stored.
			String text = myPreference.get(KEY_TITLE_NOTIFY_TEXT, "");
			holder.textView.setText(text.equals("") ? "C\u00f3 s\u1ef1 ki\u1ec7n m\u1edbi" : text);
			return convertView;
		}
	}
}
