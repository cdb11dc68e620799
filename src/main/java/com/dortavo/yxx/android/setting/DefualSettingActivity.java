/*
 * Shows the default settings screen and keeps the private "znpc_sp" SharedPreferences in step with
 * it. onCreate sets up a custom title, then runs initView, initViewData and initListener in that
 * order. Views are looked up first, then the spinners and toggles are filled from the Txdcode and
 * Tkmbase caches and the stored values, and only then are listeners attached. Each spinner pick
 * writes the chosen kmh or xdh and sends a local "android.intent.action.CART_BROADCAST". Each
 * toggle writes its own key at once: five store "true"/"false" strings and the three exam-reminder
 * toggles store booleans.
 */
package com.dortavo.yxx.android.setting;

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
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DefualSettingActivity extends BaseActivity {
	protected ImageButton btBack;
	/**
	 * Opened in onCreate before initViewData and initListener, since every listener writes through
	 * it.
	 */
	protected SharedPreferences spZyse;
	protected TextView edTitle, tvYkt;
	protected List<Txdcode> listXd;
	protected List<Tkmbase> listKm;
	protected Tkmbase kmCode;// 科目代码
	protected Txdcode xdCode;// 学段代码
	protected Spinner spKm, spXd;// 科目选择下拉框,学段选择下拉框
	/**
	 * Position in listXd whose xdh equals AppMethod.getXdh; stays at the int default 0 when
	 * nothing matches, so the first entry is then selected.
	 */
	protected int xdIndex;// 学段下拉选中项index
	/**
	 * Position in listKm whose kmh equals AppMethod.getKmh; stays 0 when nothing matches.
	 */
	protected int kmIndex;// 科目下拉选中项index
	protected ToggleButton tbImg, tbFile, tbVoice, tbRing/* 打开铃声 */, tbShark/* 打开震动 */,
			tbZkts,/* 打开周考提示*/ tbYkts,/*打开月考提示*/ tbQzqmkts;/*期中期末考提示*/
	protected LinearLayout layoutYkt;// 月考考提示布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.defual_setting);
		super.onCreate(savedInstanceState);
		// Installs xy_top as the title bar; xsjz_center and xsjz_back are found in it, so this
		// must come before initView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		initView();
		initViewData();
		initListener();
	}

	/**
	 * Must run before the other init methods, which use these fields without checks, apart from
	 * tvYkt and layoutYkt.
	 */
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
		tbZkts = (ToggleButton)findViewById(R.id.tb_zhkt_zkts_open);
		tbYkts = (ToggleButton) findViewById(R.id.tb_zhkt_ykts_open);
		tbQzqmkts = (ToggleButton)findViewById(R.id.tb_zhkt_qmqzkts_open);

	}

	protected void initViewData() {
		// Hides the row held in tvYkt and layoutYkt; these two views are the only ones checked for
		// null before use.
		if (tvYkt != null) {
			tvYkt.setVisibility(View.GONE);
		}
		if (layoutYkt != null) {
			layoutYkt.setVisibility(View.GONE);
		}

		edTitle.setText("设置默认参数");
		listXd = XdcodeCache.cache.sequenceValues();
		listKm = KmClientCache.cache.sequenceValues();
		// Names are added in list order, so spinner position i is listXd index i; the selection
		// listener relies on this in listXd.get(position).
		if (listXd != null && !listXd.isEmpty()) {
			ArrayList<String> xds = new ArrayList<String>();
			short defualXd = AppMethod.getXdh(this);
			for (Txdcode xd : listXd) {
				// Compares short values with ==. If several entries share the stored xdh, the last
				// one wins, e.g. matches at 1 and 3 leave xdIndex at 3.
				if (xd.getXdh() == defualXd) {
					xdIndex = listXd.indexOf(xd);
				}
				xds.add(xd.getMc());
			}
			ArrayAdapter<String> xdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, xds);
			xdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spXd.setAdapter(xdAdapter);
			spXd.setSelection(xdIndex);
		} else {
			DialogUtils.showShortToast(this, "无法获取学段列表！");
		}
		if (listKm != null && !listKm.isEmpty()) {
			ArrayList<String> kms = new ArrayList<String>();
			String defaulKm = AppMethod.getKmh(this);
			for (Tkmbase km : listKm) {
				kms.add(km.getMc());
				// String match by equals; as with xdIndex, the last match wins and no match leaves
				// kmIndex at 0.
				if (km.getKmh().equals(defaulKm)) {
					kmIndex = listKm.indexOf(km);
				}

			}
			ArrayAdapter<String> kmAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kms);
			kmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spKm.setAdapter(kmAdapter);
			spKm.setSelection(kmIndex);
		} else {
			DialogUtils.showShortToast(this, "无法获取科目列表！");
		}
		// Only the exact string "true" checks the toggle; "false", "TRUE" or any other value
		// leaves it unchecked. These setChecked calls happen before initListener, so they write
		// nothing back.
		String imgStatus = AppMethod.getImgStatus(this);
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

        /*周考*/
        boolean zktsStatus = DefualSettingUtil.getZktsStatus(this);
        // The three exam-reminder states are read as booleans through DefualSettingUtil, matching
        // the putBoolean writes in initListener.
        if (zktsStatus) {
            tbZkts.setChecked(true);
        } else {
            tbZkts.setChecked(false);
        }

        /*月考*/
        boolean yktsStatus = DefualSettingUtil.getYktsStatus(this);
        if (yktsStatus) {
            tbYkts.setChecked(true);
        } else {
            tbYkts.setChecked(false);
        }

        /*期中期末考*/
        boolean qzqmktsStatus = DefualSettingUtil.getQzqmktsStatus(this);
        if (qzqmktsStatus) {
            tbQzqmkts.setChecked(true);
        } else {
            tbQzqmkts.setChecked(false);
        }
	}

	/**
	 * Runs after initViewData so that setting the initial toggle states and spinner selections
	 * does not go through these handlers.
	 */
	protected void initListener() {
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DefualSettingActivity.this.onBackPressed();
				DefualSettingActivity.this.finish();

			}
		});
		spKm.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes listKm directly, because the adapter was built from
				// it in the same order.
				kmCode = listKm.get(position);
				// commit() writes synchronously before the broadcast is sent, so receivers that
				// read "defaultKmh" see the new value.
				spZyse.edit().putString("defaultKmh", kmCode.getKmh()).commit();
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSettingActivity.this).sendBroadcast(intent);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spXd.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				xdCode = listXd.get(position);
				// The short xdh is stored as its decimal string, e.g. 3 becomes "3".
				spZyse.edit().putString("defaultXdh", xdCode.getXdh() + "").commit();
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSettingActivity.this).sendBroadcast(intent);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		tbImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked + "" gives "true" or "false", the strings initViewData compares
				// against.
				spZyse.edit().putString("defaultImgStatus", isChecked + "").commit();
			}
		});
		tbFile.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spZyse.edit().putString("defaultFileStatus", isChecked + "").commit();
			}
		});
		tbVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spZyse.edit().putString("defaultVoiceStatus", isChecked + "").commit();
			}
		});

        tbRing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spZyse.edit().putString("defaultRingStatus", isChecked + "").commit();
            }
        });
        tbShark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spZyse.edit().putString("defaultSharkStatus", isChecked + "").commit();
            }
        });
        tbZkts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored with putBoolean, unlike the five string-valued toggles above.
                spZyse.edit().putBoolean("defaultZktsStatus",isChecked).commit();
            }
        });

        tbYkts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spZyse.edit().putBoolean("defaultYktsStatus",isChecked).commit();
            }
        });

        tbQzqmkts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spZyse.edit().putBoolean("defaultQzqmktsStatus",isChecked).commit();
            }
        });
	}

	private void unknow() {
	}
}
