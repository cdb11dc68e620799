/*
 * Shows one subject's wrong-answer records for a student: it fetches them from a remote service,
 * filters them on the device and lists them. The subject comes from the launching intent, and the
 * starting stage code comes from AppMethod. The mastery and stage pop menus set zwzt or xdh and
 * start QueryXthPx right away. The score-rate dialog sets level, and the list is fetched again
 * only when the user confirms. QueryXthPx asks the service using the current zwzt and xdh, filters
 * the result by level into ctjList and installs a new CtjPxAdapter. A tapped row opens the detail
 * screen with ctjList, and the list is fetched again on return.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the three header containers share one onClick dispatcher, while
 * the back button keeps its own listener.
 */
@SuppressLint("InflateParams")
public class Cuotiji_PaixuActivity extends BaseActivity implements
		View.OnClickListener {
	/** 控件名称 */
	private ListView lvCjpx;
	private LinearLayout llZt;
	private LinearLayout llXd;
	private LinearLayout llGdgl;
	private Button btnZt;
	private Button btnXd;
	private Button btnGdgl;
	/** 数据库表 */
	private List<Txdcode> listXd;
	private List<Ts_Ctj> ctjList;
	/** 常量 */
	public static final String KEY = "key";
	/** 全局变量 */
	private PopMenu menu;
	/**
	 * Mastery state sent to the service: 0 for not mastered, 1 for mastered; it also picks the
	 * empty-result toast.
	 */
	private short zwzt;
	/**
	 * Stage code sent with each query; it starts from AppMethod.getXdh and is replaced when the
	 * user picks a stage.
	 */
	private short xdh;
	/**
	 * Score-rate threshold in percent, applied in doResult; 100 keeps every record, and doResult
	 * filters only for 0, 60, 75, 90 and 100.
	 */
	private int level = 100;
	private String ksh;
	private Tkmbase km;
	private RadioGroup rgGdtj;
	private RadioButton rb0;
	private RadioButton rb60;
	private RadioButton rb75;
	private RadioButton rb90;
	private RadioButton rbAll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_cuotiji_paixu);
		// initData must run first, because initViewData loops over listXd and reads xdh; initView
		// must also run before initViewData, which writes to the buttons it finds.
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		listXd = XdcodeCache.cache.sequenceValues();
		// Precondition: the launching intent carries extras holding the subject under "km"; km is
		// later read by every query and toast.
		km = (Tkmbase) this.getIntent().getExtras().get("km");
		ksh = this.getIntent().getExtras().getString("ksh");
		xdh = AppMethod.getXdh(this);
	}

	private void initView() {
		llZt = (LinearLayout) findViewById(R.id.ll_ctj_wzw);
		llXd = (LinearLayout) findViewById(R.id.ll_ctj_xq);
		btnZt = (Button) findViewById(R.id.bt_ctj_px_zt);
		btnXd = (Button) findViewById(R.id.btn_ctj_px_xd);
		btnGdgl = (Button) findViewById(R.id.btn_ctj_px_gd);
		lvCjpx = (ListView) findViewById(R.id.lv_xsjz_cuotiji_px);
		llGdgl = (LinearLayout) findViewById(R.id.ll_ctj_sx);

		((TextView) this.findViewById(R.id.xsjz_center)).setText("错题集");

		ImageButton btBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void initViewData() {
		// 初始化学段
		for (Txdcode xd : listXd) {
			// If several cached stages share this code, the last one's short name ends up on the
			// button; if none match, the button keeps its layout text.
			if (xdh == xd.getXdh()) {
				btnXd.setText(xd.getJc());
			}
		}
		// 初始化列表
		initQueryXthPx();
		// 界面初始状态
		btnZt.setText("未掌握");
		// The field already defaults to 0, so the query started just above uses this same state
		// even though this line comes after it.
		zwzt = 0;

		llZt.setOnClickListener(this);
		llXd.setOnClickListener(this);
		lvCjpx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到错题明细
				Intent intent = new Intent(Cuotiji_PaixuActivity.this,
						CtjPxMingxiActivity.class);
				// Passes the filtered list that the adapter shows, so position indexes it
				// directly; ctjList is always built as an ArrayList, which is Serializable.
				intent.putExtra("zsdList", (Serializable) ctjList);
				intent.putExtra("position", position);
				// Whatever the detail screen returns, onActivityResult fetches the list again.
				startActivityForResult(intent, 0);

			}
		});

		llGdgl.setOnClickListener(this);
	}

	public void initQueryXthPx() {
		QueryXthPx task = new QueryXthPx(this);
		task.start();
	}

	// 掌握状态数据导入
	private List<Map<String, Object>> CreateDataZt() {
		List<Map<String, Object>> itemsZt = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapZt = new HashMap<String, Object>();
		mapZt.put(KEY, "未掌握");
		itemsZt.add(mapZt);
		Map<String, Object> mapZt01 = new HashMap<String, Object>();
		mapZt01.put(KEY, "已掌握");
		itemsZt.add(mapZt01);
		return itemsZt;
	}

	// 学段数据导入
	private List<Map<String, Object>> CreateDataXd() {
		List<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		for (Txdcode xd : listXd) {
			Map<String, Object> mapXd = new HashMap<String, Object>();
			mapXd.put(KEY, xd.getJc());
			itemsXd.add(mapXd);
		}
		return itemsXd;
	}

	// 控件事件处理
	@Override
	public void onClick(View v) {
		if (v.equals(llZt)) {
			menu = new PopMenu(v, Cuotiji_PaixuActivity.this, CreateDataZt(),
					new ListClickListenerZt(),
					AppMethod.getWidthandHeight(this)[0]);
			menu.changPopState(v);
		} else if (v.equals(llGdgl)){
			// The dialog content is inflated again on each click, so the radio buttons start from
			// the layout default and the rb fields point at the newest dialog.
			View view = LayoutInflater.from(this).inflate(R.layout.xsjz_ctj_px_gdtj, null);
			rgGdtj = (RadioGroup) view.findViewById(R.id.rg_xsjz_ctj_px_gdtj);
			rb0 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_0);
			rb60 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_60);
			rb75 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_75);
			rb90 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_90);
			rbAll = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_all);
			// level and the label change as soon as a radio button is checked; the list is fetched
			// and filtered again only through the positive button.
			rgGdtj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == rb0.getId()) {
						level = 0;
						btnGdgl.setText("=0");
					} else if (checkedId == rb60.getId()) {
						level = 60;
						btnGdgl.setText("<60");
					} else if (checkedId == rb75.getId()) {
						level = 75;
						btnGdgl.setText("<75");
					} else if (checkedId == rb90.getId()) {
						level = 90;
						btnGdgl.setText("<90");
					} else if (checkedId == rbAll.getId()) {
						level = 100;
						btnGdgl.setText("全部");
					}
				}
			});
			new AlertDialog.Builder(this)
			.setTitle("根据得分率等级过滤错题集")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(view)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Fetches again rather than filtering ctjList, because doResult filters the
					// raw service result and a stricter earlier filter would otherwise persist.
					QueryXthPx task = new QueryXthPx(Cuotiji_PaixuActivity.this);
					task.start();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// The label and level are both reset here, so no filter stays applied.
					level = 100;
					btnGdgl.		setText("筛选");
				}
			}).show();
		} else if (v.equals(llXd)) {
			menu = new PopMenu(v, Cuotiji_PaixuActivity.this, CreateDataXd(),
					new ListClickListenerXd(),
					AppMethod.getWidthandHeight(this)[0]);
			menu.changPopState(v);
		}
	}

	/**
	 * 掌握状态事件处理
	 */
	private class ListClickListenerZt implements AdapterView.OnItemClickListener {
		public ListClickListenerZt() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The rows are the maps from CreateDataZt, so the value under KEY is one of the two
			// labels.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnZt.setText("" + map.get(KEY));
			// A label other than the two known ones leaves zwzt unchanged but still starts a
			// query.
			if ("未掌握".equals(map.get(KEY).toString())) {
				zwzt = 0;
			} else if ("已掌握".equals(map.get(KEY).toString())) {
				zwzt = 1;
			}
			QueryXthPx task = new QueryXthPx(Cuotiji_PaixuActivity.this);
			task.start();
		}
	}

	/**
	 * 学段选择事件处理
	 */
	private class ListClickListenerXd implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnXd.setText("" + map.get(KEY));

			// Finds the stage code by short name; if two stages share a name, the last match wins.
			for (Txdcode xd : listXd) {
				if (xd.getJc().equals("" + map.get(KEY))) {
					xdh = xd.getXdh();
				}
			}
			QueryXthPx task = new QueryXthPx(Cuotiji_PaixuActivity.this);
			task.start();
		}
	}

	// 错题列表适配器
	class CtjPxAdapter extends BaseAdapter {
		private List<Ts_Ctj> dataList;
		private LayoutInflater inflater;

		public CtjPxAdapter(List<Ts_Ctj> _dataList, Context context) {
			this.inflater = LayoutInflater.from(context);
			// A null list becomes an empty one, so getCount returns 0 and the ListView is cleared.
			if (_dataList != null) {
				this.dataList = _dataList;
			} else {
				this.dataList = new ArrayList<Ts_Ctj>();
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its holder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.xsjz_cuotiji_px_item, null);
				holder = new ViewHolder();
				holder.tvKs = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_ks);
				holder.tvXth = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_xth);
				holder.tvDfl = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_dfl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ts_Ctj zsd = dataList.get(position);
			holder.tvKs.setText(zsd.getTestmc() + "");
			holder.tvXth.setText(zsd.getSjtm() + "");

			double dfl = zsd.getDfl();
			// The rate is stored as a fraction; for example, 0.75 becomes 75.0 here and is shown
			// as "75.0%".
			dfl = AppMethod.get2decimal(dfl * 100);
			holder.tvDfl.setText(dfl + "%");
			// 通过得分率来判断颜色，大于0为绿色，否则为红色
			if (dfl > 0) {
				holder.tvDfl.setTextColor(getResources()
						.getColor(R.color.green));
			} else {
				holder.tvDfl.setTextColor(getResources().getColor(R.color.red));
			}
			// 隔行交替背景
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvKs;
			TextView tvXth;
			TextView tvDfl;
		}
	}

	/**
	 * 错题集数据查询
	 * 
	 */
	class QueryXthPx extends ProgressExecutor<List<Ts_Ctj>> {

		public QueryXthPx(Context context) {
			super(context, R.drawable.progress_bar_loading);
		}

		@Override
		public List<Ts_Ctj> execute() throws Exception {
			String kmh = km.getKmh();
			String id = "";
			// A parent queries for the student AppMethod returns, and a student queries for
			// themselves; any other login sends the empty id.
			if (LoginUser.isParent()) {
				id = AppMethod.getStudent(Cuotiji_PaixuActivity.this.getBaseContext()).getId();
			} else if (LoginUser.isStudent()) {
				id = LoginUser.getStudent().getId();
			}
			XsCtjService service = ClientFactory
					.createService(XsCtjService.class);
			// The fourth and fifth arguments are always (short) 0 and null here; only id, kmh, xdh
			// and zwzt vary.
			return service.queryCtj_Xtpx(id, kmh, xdh, zwzt, (short) 0,
					null);
		}

		@Override
		public void doResult(List<Ts_Ctj> t) {
			// A fresh list is built on each result, so a list already handed to the detail screen
			// is not changed.
			ctjList = new ArrayList<Ts_Ctj>();
			if (t != null && !t.isEmpty()) {
				// The thresholds keep records strictly below the rate; for example, with level 90
				// a rate of 0.9 is dropped and 0.89 is kept, while level 0 keeps only rates of
				// exactly 0.
				if (level ==100){
					for(Ts_Ctj ctj : t){
						ctjList.add(ctj);
					}
				} else if (level == 90) {
					for (Ts_Ctj ctj : t) {
						if (ctj.getDfl() < 0.9) {
							ctjList.add(ctj);
						}
					}
				} else if (level == 75) {
					for (Ts_Ctj ctj : t) {
						if (ctj.getDfl() < 0.75) {
							ctjList.add(ctj);
						}
					}
				} else if (level == 60) {
					for (Ts_Ctj ctj : t) {
						if (ctj.getDfl() < 0.6) {
							ctjList.add(ctj);
						}
					}
				} else if (level == 0) {
					for (Ts_Ctj ctj : t) {
						if (ctj.getDfl() == 0) {
							ctjList.add(ctj);
						}
					}
				}
				// If the filter leaves nothing, the list is simply empty and no toast is shown;
				// the toast appears only when the service returns null or an empty list.
				CtjPxAdapter adapter = new CtjPxAdapter(ctjList,
						Cuotiji_PaixuActivity.this);
				lvCjpx.setAdapter(adapter);
			} else {
				// The toast names the subject and the mastery state that was queried.
				if (zwzt == 0) {
					DialogUtils.showShortToast(Cuotiji_PaixuActivity.this,
							"没有查找到未掌握的" + (km.getMc()) + "错题集资料！");
				} else if (zwzt == 1) {
					DialogUtils.showShortToast(Cuotiji_PaixuActivity.this,
							"没有查找到已掌握的" + (km.getMc()) + "错题集资料！");
				}
				// Installing an empty adapter clears the rows left from an earlier query.
				CtjPxAdapter adapter = new CtjPxAdapter(null,
						Cuotiji_PaixuActivity.this);
				lvCjpx.setAdapter(adapter);
			}
		}

		@Override
		public void doException(Exception ex) {
			// Failures go to ProgressExecutor's default handling, and the list keeps its previous
			// contents.
			super.doException(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fetches again with the current zwzt, xdh and level, so changes made on the detail screen
		// show up.
		initQueryXthPx();
	}

}
