package com.dortavo.yxx.android.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;

/**
 * The settings page as a screen of its own (opened from the avatar buttons of the other tabs and
 * the fz flavour's pages): it shows the settings tab page (SettingTabFrament) full screen. The
 * start intent's extras (isShow, bitmap, iconId of a new head photo) reach the page through
 * getActivity().getIntent(). Once the page's views are in place, the rows of the booking part are
 * handed to this screen (btnBooking, llWdddd and the dividers v1, v2) and isShowBookingOrder()
 * runs, so a flavour can change what is shown.
 */
public class SettingActivity extends BaseFragmentActivity {
	protected LinearLayout btnBooking, llWdddd;
	protected View v1, v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_setting_content, new SettingPageFragment()).commit();
		}
	}

	/**
	 * Called once the settings page is on screen, after the page has shown or hidden the booking
	 * rows by the user's kind. Does nothing more here.
	 */
	protected void isShowBookingOrder() {
	}

	/**
	 * The settings tab page that hands its booking rows to the hosting SettingActivity.
	 */
	public static class SettingPageFragment extends SettingTabFrament {

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			if (getActivity() instanceof SettingActivity && btnBooking != null) {
				SettingActivity a = (SettingActivity) getActivity();
				a.btnBooking = btnBooking;
				a.llWdddd = llWdddd;
				a.v1 = v1;
				a.v2 = v2;
				a.isShowBookingOrder();
			}
		}
	}

	/**
	 * The page on screen (null before onCreate added it).
	 */
	public Fragment getSettingPage() {
		return getSupportFragmentManager().findFragmentById(R.id.fl_setting_content);
	}
}
