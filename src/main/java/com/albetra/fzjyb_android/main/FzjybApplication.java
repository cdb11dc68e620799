/*
 * Application subclass that keeps a static instance and a "gg" preferences file, where the startup
 * screen stores the ad image file name and its start and end times between launches.
 */
package com.albetra.fzjyb_android.main;

import android.content.SharedPreferences;

import com.dortavo.yxx.android.application.ZnpcApplication;

public class FzjybApplication extends ZnpcApplication {
	/**
	 * Set in onCreate; getInstance returns null before that has run.
	 */
	private static FzjybApplication sInstance;
	public static final String TAG = "VolleyPatterns";
	public static final String UNLOGIN = "unlogin";
	private SharedPreferences share;
	@Override
	public String getIMPackageName() {
		return "com.albetra.fzjyb_android";
	}
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		share = getSharedPreferences("gg", MODE_PRIVATE);
		FzjybApplication.getInstance().setTag("资讯");
	}
	public static synchronized FzjybApplication getInstance() {
        return sInstance;
    }
	public void putShareGg(String filename) {
		SharedPreferences.Editor editor = share.edit();
		editor.putString("filename", filename);
		editor.commit();
	}

	public String getShareGg() {
		// Defaults to "0" when nothing is stored, so the startup screen then looks for a file
		// named "0" in its cache folder.
		return share.getString("filename", "0");
	}
	
	/**
	 * Both times are written in one commit, so the stored start and end stay a pair.
	 */
	public void putShareSj(String starttime,String endtime) {
		SharedPreferences.Editor editor = share.edit();
		editor.putString("starttime", starttime);
		editor.putString("endtime", endtime);
		editor.commit();
	}

	public String getShareStartSj() {
		return share.getString("starttime", "");
	}
	
	public  String getShareEndSj() {
		return share.getString("endtime", "");
	}
}
