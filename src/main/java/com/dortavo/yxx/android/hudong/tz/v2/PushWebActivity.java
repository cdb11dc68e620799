/*
 * Opens a pushed web page in the web view that BaseWebActivity provides. onCreate takes the "url"
 * extra from a nested "launchBundle" bundle when one is present, or otherwise from the intent's
 * own extras, and loads it. beStart is the entry point that builds such an intent. The Back key
 * closes the screen directly, and the options-menu override adds no items.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.application.BaseWebActivity;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaPresenter_new;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.menu.ShenqingruqunActivity;
import com.dortavo.yxx.android.utils.SavePath;
import com.umeng.analytics.MobclickAgent;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushWebActivity extends BaseWebActivity{
	public static String INTENT_URL = "url";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载界面
		DialogUtils.showILog("TAG", "PushWebActivity");
		// A nested "launchBundle" extra takes priority; otherwise the top-level extras are read,
		// which is where beStart puts the url.
		Bundle bundle = null;
		if (getIntent().hasExtra("launchBundle"))
			bundle = getIntent().getBundleExtra(
					"launchBundle");
		else
			bundle = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras; that case and a missing url
		// both leave the web view without a page.
		if (null != bundle) {
			String url = bundle.getString(INTENT_URL);
			if(url!=null)
				getWebView().loadUrl(url);
		}
	}

	/**
	 * Stores the url under INTENT_URL in the top-level extras, so onCreate reads it through its
	 * else branch.
	 */
	public static void beStart(Context con, String url) {
		Intent it = new Intent(con, PushWebActivity.class);
		it.putExtra(INTENT_URL, url);
		con.startActivity(it);
	}

	/**
	 * Returning true while adding nothing lets the menu be shown but leaves it empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
