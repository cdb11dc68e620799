/*
 * A settings screen that lets the user choose a default xd and km from cached lists and switch
 * several on/off flags, saving each change at once into the private "znpc_sp" preferences.
 * onCreate runs initView, initViewData and initListener in that order: views must be found before
 * data fills them, and listeners are attached only after the saved selections and checked states
 * are restored, so restoring the toggles does not write them back. Each spinner change also sends
 * a local "android.intent.action.CART_BROADCAST" intent after saving.
 */
package com.dortavo.yxx.android.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.yxx.android.setting.DefualSettingUtil;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DefualSetting extends BaseActivity {

	// controls
	private Spinner spKm, spXd;
	private ImageButton btBack;
	private TextView edTitle;
	private ToggleButton tbImg, tbFile, tbVoice, tbShark, tbRing, tbZkts,
			tbYkts, tbQzqmkts;
	protected LinearLayout layoutYkt;
	protected TextView tvYkt;

	// params
	private List<Txdcode> listXd;
	private List<Tkmbase> listKm;
	private Tkmbase kmCode;
	private Txdcode xdCode;
	private int kmIndex, xdIndex;

	// share
	protected SharedPreferences spZyse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView, or Android throws; the title
		// layout can only be set with setFeatureInt once the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.defual_setting);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);

		// init ZN share preferance
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);

		initView();
		initViewData();
		initListener();
	}

	protected void initView() {
		spKm = (Spinner) findViewById(R.id.sp_defual_km);
		spXd = (Spinner) findViewById(R.id.sp_defual_xd);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		tbRing = (ToggleButton) findViewById(R.id.tb_ring_open);
		tbShark = (ToggleButton) findViewById(R.id.tb_shark_open);
		tbImg = (ToggleButton) findViewById(R.id.tb_img_open);
		tbVoice = (ToggleButton) findViewById(R.id.tb_voice_open);
		tbFile = (ToggleButton) findViewById(R.id.tb_file_open);
		tvYkt = (TextView) findViewById(R.id.tv_ykt);
		layoutYkt = (LinearLayout) findViewById(R.id.layout_ykt);
		tbZkts = (ToggleButton) findViewById(R.id.tb_zhkt_zkts_open);
		tbYkts = (ToggleButton) findViewById(R.id.tb_zhkt_ykts_open);
		tbQzqmkts = (ToggleButton) findViewById(R.id.tb_zhkt_qmqzkts_open);
	}

	protected void initViewData() {
		
		// These two views are hidden on this screen, and the null checks keep a layout without
		// them from crashing here.
		if (tvYkt!=null) {
			tvYkt.setVisibility(View.GONE);
		}
		
		if (layoutYkt!=null) {
			layoutYkt.setVisibility(View.GONE);
		}
		
		edTitle.setText("设置默认参数");

		// The spinner rows are built in the same order as these lists, so a spinner position later
		// indexes straight back into listXd or listKm.
		listXd = XdcodeCache.cache.sequenceValues();

		listKm = KmClientCache.cache.sequenceValues();

		if (listXd != null && !listXd.isEmpty()) {
			List<String> xds = new ArrayList<String>();
			// get default xd
			short defualXd = AppMethod.getXdh(this);
			// xdIndex stays 0 when no entry matches, so the first entry is selected; with a saved
			// xdh of 3 and entries whose xdh are 1, 2 and 3, xdIndex becomes 2. If several entries
			// match, the last one wins.
			for (Txdcode xd : listXd) {
				if (xd.getXdh() == defualXd)
					xdIndex = listXd.indexOf(xd);
				xds.add(xd.getMc());
			}
			ArrayAdapter<String> xdAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, xds);
			xdAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spXd.setAdapter(xdAdapter);
			spXd.setSelection(xdIndex);
		} else {
			// With no list the spinner gets no adapter, so its selection listener never fires and
			// no default xd is written.
			DialogUtils.showShortToast(this, "无法获取学段列表！");
		}

		if (listKm != null && !listKm.isEmpty()) {
			List<String> kms = new ArrayList<String>();
			// get default km
			String defaulKm = AppMethod.getKmh(this);
			for (Tkmbase km : listKm) {
				kms.add(km.getMc());
				// Same matching as for xd, but kmh values are compared as strings; no match leaves
				// the first km selected.
				if (km.getKmh().equals(defaulKm))
					kmIndex = listKm.indexOf(km);
			}
			ArrayAdapter<String> kmAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, kms);
			kmAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spKm.setAdapter(kmAdapter);
			spKm.setSelection(kmIndex);

		} else {
			DialogUtils.showShortToast(this, "无法获取科目列表！");
		}

		// app similt setting
		String imgStatus = AppMethod.getImgStatus(this);
		// The listeners store these flags as isChecked + "", that is "true" or "false", so only
		// the exact string "true" checks the toggle and any other value unchecks it.
		if (imgStatus.equals("true")) {
			tbImg.setChecked(true);
		} else {
			tbImg.setChecked(false);
		}
		String voiceStatus = AppMethod.getVoiceStatus(this);
		if (voiceStatus.equals("true")) {
			tbVoice.setChecked(true);
		} else {
			tbVoice.setChecked(false);
		}
		String fileStatus = AppMethod.getFileStatus(this);
		if (fileStatus.equals("true")) {
			tbFile.setChecked(true);
		} else {
			tbFile.setChecked(false);
		}

		String ringStatus = AppMethod.getRingStatus(this);
		if (ringStatus.equals("true")) {
			tbRing.setChecked(true);
		} else {
			tbRing.setChecked(false);
		}
		String sharkStatus = AppMethod.getSharkStatus(this);
		if (sharkStatus.equals("true")) {
			tbShark.setChecked(true);
		} else {
			tbShark.setChecked(false);
		}
		// zntype status
		boolean zktsStatus = DefualSettingUtil.getZktsStatus(this);
		if (zktsStatus) {
			tbZkts.setChecked(true);
		} else {
			tbZkts.setChecked(false);
		}
		boolean yktsStatus = DefualSettingUtil.getYktsStatus(this);
		if (yktsStatus) {
			tbYkts.setChecked(true);
		} else {
			tbYkts.setChecked(false);
		}
		boolean qzqmktsStatus = DefualSettingUtil.getQzqmktsStatus(this);
		if (qzqmktsStatus) {
			tbQzqmkts.setChecked(true);
		} else {
			tbQzqmkts.setChecked(false);
		}

	}

	private void unknow() {
	}

	protected void initListener() {
		// Back both runs the normal back handling and finishes the activity explicitly.
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DefualSetting.this.onBackPressed();
				DefualSetting.this.finish();
			}
		});
		spKm.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// An Android Spinner normally reports its first selection once after layout, so
				// the restored default is written and broadcast again when the screen opens, not
				// only on user changes.
				kmCode = listKm.get(position);
				// commit writes synchronously, so the new kmh is stored before the broadcast goes
				// out and receivers reading the preferences see it.
				spZyse.edit().putString("defaultKmh", kmCode.getKmh())
						.commit();
				// The broadcast is local to this app, so only receivers registered through
				// LocalBroadcastManager get it.
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSetting.this).sendBroadcast(intent);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spXd.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				xdCode = listXd.get(position);
				// xdh is a short and is saved as its decimal text, for example 3 becomes "3", so
				// readers of "defaultXdh" must parse it back.
				spZyse.edit().putString("defaultXdh", xdCode.getXdh()+"")
						.commit();
				
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSetting.this).sendBroadcast(intent);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// img status
		tbImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The value is stored as the string "true" or "false", matching the string
				// comparison used when the screen is filled.
				spZyse.edit()
						.putString("defaultImgStatus", isChecked + "").commit();

			}
		});
		// file status
		tbFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as a "true" or "false" string like the image flag; reading this key with
				// a boolean getter would not match.
				spZyse.edit().putString("defaultFileStatus", isChecked + "")
						.commit();

			}
		});
		tbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as a "true" or "false" string, which getVoiceStatus is compared against
				// when the screen is filled.
				spZyse.edit().putString("defaultVoiceStatus", isChecked + "")
						.commit();

			}
		});

		tbRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as a "true" or "false" string, read back through getRingStatus.
				spZyse.edit().putString("defaultRingStatus", isChecked + "")
						.commit();

			}
		});

		tbShark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as a "true" or "false" string, read back through getSharkStatus.
				spZyse.edit().putString("defaultSharkStatus", isChecked + "")
						.commit();

			}
		});
		
		tbZkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored with putBoolean, matching the boolean read through
				// DefualSettingUtil.getZktsStatus.
				spZyse.edit()
				.putBoolean("defaultZktsStatus", isChecked).commit();
			}
		});
		
		tbYkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored with putBoolean, matching the boolean read through
				// DefualSettingUtil.getYktsStatus.
				spZyse.edit().putBoolean("defaultYktsStatus", isChecked).commit();
			}
		});
		tbQzqmkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored with putBoolean under "defaultQzqmktsStatus", matching the boolean read
				// through DefualSettingUtil.getQzqmktsStatus.
				spZyse.edit().putBoolean("defaultQzqmktsStatus", isChecked).commit();
			}
		});

	}
}
