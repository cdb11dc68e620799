/*
 * Shows a list of error-book categories handed in by the launching Intent, with one row per
 * category giving its name and a count of questions. The "type" extra (1 to 5) controls how each
 * row is labelled, which key fields a click reads from the row map, and which service query
 * refills the list. onCreate reads the extras, sets up the custom title, attaches an adapter over
 * ctData and installs the click listener. A click runs a ProgressExecutor whose doResult starts
 * CuotibenXqActivity for a result. When that activity returns RESULT_OK, the list is queried again
 * through XsCtjService and pushed back into the adapter. ctData and type are shared by the
 * listener, the reload and the adapter.
 */
package com.dortavo.yxx.android.ctb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一级错题本界面
 */
public class CuotibenChildActivity extends BaseActivity {

	/**
	 * One row per category; rows are the maps in ctData, served by the adapter.
	 */
	private ListView lvCtbChild;
	private CuotibenChildAdapter adapter;// 子目录列表适配器
	/**
	 * Row maps from the "data" extra, later replaced by the reload; rows use "mc" and "num", plus
	 * "testh", "zsdh", "id", "cwjb" or "zwzt" depending on type.
	 */
	private List<Map<String, Object>> ctData;
	/**
	 * Grouping code read once from the extras: 1 test, 2 knowledge point, 3 error type id, 4 error
	 * level, 5 mastery status; getInt gives 0 when the key is absent, and 0 or any other value
	 * falls to no case or the default cases.
	 */
	private int type;
	private Dialog dlg;

	/**
	 * Order matters: initData must fill ctData and type before initViewData builds the adapter,
	 * and initView must find lvCtbChild before initViewData and initListener use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and setFeatureInt can only
		// install the custom title layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_child_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.cuotiben_title);
		// 初始化数据
		initData();
		// 初始化标题组建
		initTitle();
		// 初始化ui组件
		initView();
		// 初始化数据
		initViewData();
		// 初始化监听器
		initListener();
	}

	private void initData() {
		// 获取错题本一级目录数据
		ctData = (List<Map<String, Object>>) getIntent().getExtras().get("data");
		type = getIntent().getExtras().getInt("type");
	}

	private void initTitle() {
		// 返回
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		String title = getIntent().getExtras().getString("title");
		tvTitle.setText(title);

		// The right-hand title button is coloured but then hidden, so this screen shows only back
		// and title.
		Button btnSxtj = (Button) findViewById(R.id.btn_ctbxq_right);
		btnSxtj.setBackgroundColor(getResources().getColor(R.color.zhuse));
		btnSxtj.setVisibility(View.GONE);
	}

	private void initView() {
		// 子目录列表
		lvCtbChild = (ListView) findViewById(R.id.lv_cuotiben_child_main);
	}

	private void initViewData() {
		// 设置错题本子目录列表适配器
		adapter = new CuotibenChildAdapter(CuotibenChildActivity.this, ctData);
		lvCtbChild.setAdapter(adapter);
	}

	private void initListener() {
		lvCtbChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取点击item数据
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				// String concatenation turns a missing value into the text "null", so a row
				// without "mc" gives the title "null错题" instead of failing.
				final String mc = "" + map.get("mc");
				switch (type) {
				case 1:
					// 获得考试号
					final String testh = "" + map.get("testh");
					// 跳转考试错题详情
					getTestCtj(testh, mc, map);
					break;
				case 2:
					// 获得知识点号
					final String zsdh = "" + map.get("zsdh");
					// 跳转知识点错题详情
					getZsdCtj(mc, zsdh, map);
					break;
				case 3:
					// 获取错误类型id
					final String cwlx_id = "" + map.get("id");
					// 跳转错误类型错题详情
					getCwlxCtj(mc, cwlx_id);
					break;
				case 4:
					// 获取错误级别
					final short cwjb = Short.parseShort("" + map.get("cwjb"));
					String cwjb_mc = null;
					if (cwjb == 1) {
						cwjb_mc = "轻微";
					} else if (cwjb == 2) {
						cwjb_mc = "一般";
					} else if (cwjb == 3) {
						cwjb_mc = "严重";
					} else if (cwjb == 4) {
						cwjb_mc = "0分";
					} else {
						cwjb_mc = "不限";
					}
					getCwjbCtj(cwjb_mc, cwjb);
					break;
				case 5:
					// 获取掌握状态
					final short zwzt = Short.parseShort("" + map.get("zwzt"));
					String zwzt_mc = null;
					// Status 0 and any unrecognised value both map to 未掌握; e.g. 2 gives 待加强 and
					// the title 待加强错题.
					if (zwzt == 0) {
						zwzt_mc = "未掌握";
					} else if (zwzt == 1) {
						zwzt_mc = "已掌握";
					} else if (zwzt == 2) {
						zwzt_mc = "待加强";
					} else {
						zwzt_mc = "未掌握";
					}
					getZwztCtj(zwzt_mc, zwzt);
					break;
				}
			}
		});
	}

	/**
	 * execute does no work here, so doResult only builds the Intent; the row map is cast to
	 * Serializable, so a map type that is not serializable throws ClassCastException at that cast.
	 */
	private void getZsdCtj(final String mc, final String zsdh,
			final Map<String, Object> map) {
		ProgressExecutor<Void> queryZsdCtjList = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				return null;
			}

			@Override
			public void doResult(Void t) {
				// 跳转错题本详情界面
				Intent intent = new Intent(CuotibenChildActivity.this,
						CuotibenXqActivity.class);
				intent.putExtra("title", mc + "错题");
				intent.putExtra("map", (Serializable) map);
				intent.putExtra("type", type);
				intent.putExtra("zsdh", zsdh);
				// Request code 1 is passed but onActivityResult ignores it and reacts only to the
				// result code.
				startActivityForResult(intent, 1);
			}

			// Keeps the executor's default failure handling and adds a log entry.
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			};

		};
		queryZsdCtjList.start();
	}

	private void getTestCtj(final String testh, final String mc,
			final Map<String, Object> map) {
		ProgressExecutor<Void> queryTestCtjList = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(CuotibenChildActivity.this);
				String ksh = AppMethod.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// 跳转错题本详情界面
				Intent intent = new Intent(CuotibenChildActivity.this,
						CuotibenXqActivity.class);
				// 把试卷号放到intent意图中
				intent.putExtra("testh", testh);
				intent.putExtra("title", mc + "错题");
				intent.putExtra("map", (Serializable) map);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			};

		};
		queryTestCtjList.start();
	}

	/**
	 * Unlike the test and knowledge point paths, only the error type id and type are passed on,
	 * not the whole row map.
	 */
	private void getCwlxCtj(final String mc, final String cwlx_id) {
		ProgressExecutor<Void> queryCwlxCtjList = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(CuotibenChildActivity.this);
				String ksh = AppMethod.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// 跳转错题本详情界面
				Intent intent = new Intent(CuotibenChildActivity.this,
						CuotibenXqActivity.class);
				intent.putExtra("title", mc + "类型错题");
				intent.putExtra("cwlx_id", cwlx_id);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			};

		};
		queryCwlxCtjList.start();
	}

	private void getZwztCtj(final String mc, final short zwzt) {
		ProgressExecutor<Void> queryZwztCtjList = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(CuotibenChildActivity.this);
				String ksh = AppMethod.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// 跳转错题本详情界面
				Intent intent = new Intent(CuotibenChildActivity.this,
						CuotibenXqActivity.class);
				intent.putExtra("title", mc + "错题");
				intent.putExtra("zwzt", zwzt);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			// Replaces the default failure handling: super is not called, and a toast reports that
			// no questions exist for this status.
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenChildActivity.this,
						"找不到该状态的错题");
				Log.i("TAG", "", ex);
			};

		};
		queryZwztCtjList.start();
	}

	private void getCwjbCtj(final String mc, final short cwjb) {
		ProgressExecutor<Void> queryCwjbCtjList = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(CuotibenChildActivity.this);
				String ksh = AppMethod.getKsh(CuotibenChildActivity.this);

				return null;
			}

			@Override
			public void doResult(Void t) {
				// 跳转错题本详情界面
				Intent intent = new Intent(CuotibenChildActivity.this,
						CuotibenXqActivity.class);
				intent.putExtra("title", mc + "级别错题");
				// Put as a short extra, so the receiving screen must read it back as a short, not
				// an int.
				intent.putExtra("cwjb", cwjb);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenChildActivity.this,
						"找不到该错误级别下的错题");
				Log.i("TAG", "", ex);
			};

		};
		queryCwjbCtjList.start();
	}

	/**
	 * Any request code with RESULT_OK triggers a reload; other result codes leave the list as it
	 * is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			onActivityResultData();
			break;
		}
	}

	private void onActivityResultData() {
		ProgressExecutor<Void> resultData = new ProgressExecutor<Void>(this,
				false, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(CuotibenChildActivity.this);
				String ksh = AppMethod.getKsh(CuotibenChildActivity.this);
				// The same type code that chose the click path picks the count query; each query
				// gets the student's ksh and kmh from AppMethod and null as its third argument.
				switch (type) {
				case 1:
					ctData = ClientFactory.createService(XsCtjService.class)
							.queryCtjNumByTest(ksh, kmh, null);
					break;
				case 2:
					ctData = ClientFactory.createService(XsCtjService.class)
							.queryCtjNumByZsd(ksh, kmh, null);
					break;
				case 3:
					ctData = ClientFactory.createService(XsCtjService.class)
							.queryCtjNumByCwlx(ksh, kmh, null);
					break;
				case 4:
					ctData = ClientFactory.createService(XsCtjService.class)
							.queryCtjNumByCwjb(ksh, kmh, null);
					break;
				case 5:
					ctData = ClientFactory.createService(XsCtjService.class)
							.queryCtjNumByZwzt(ksh, kmh, null);
					break;
				default:
					// For an unknown type the current list is emptied in place; since the adapter
					// may hold the same list object, it empties as well.
					ctData.clear();
					break;
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Both branches refresh the adapter; an empty or null result also shows a
				// type-specific toast, and notity swaps null for an empty list.
				if (ctData != null && !ctData.isEmpty()) {
					// 设置错题本子目录列表适配器
					adapter.notity(ctData);
				} else {
					// 找不到错题
					noDataToast();
					// 设置错题本子目录列表适配器
					adapter.notity(ctData);
				}
			}

			// On failure ctData keeps its previous content, and that content is shown again after
			// the toast.
			@Override
			public void doException(Exception ex) {
				// 找不到错题
				noDataToast();
				// 设置错题本子目录列表适配器
				adapter.notity(ctData);
				Log.i("TAG", "", ex);
			};
		};
		resultData.start();
	}

	/**
	 * Picks a not-found message per type, with a general message for any other value.
	 */
	private void noDataToast() {
		switch (type) {
		case 1:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到考试错题");
			break;
		case 2:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到知识点错题");
			break;
		case 3:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到错误原因错题");
			break;
		case 4:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到错误级别错题");
			break;
		case 5:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到掌握状态错题");
			break;
		default:
			DialogUtils.showShortToast(CuotibenChildActivity.this, "找不到错题");
			break;
		}
	}

	/**
	 * 错题本子目录内容 item
	 */
	class ViewHolder {
		/**
		 * Holds the two row views so recycled rows skip findViewById.
		 */
		TextView tvCtlx;
		TextView tvCtnum;
	}

	/**
	 * 错题本子目录内容列表适配器
	 */
	class CuotibenChildAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * 上下文
		 */
		private Context mContext;
		/**
		 * 错题本子目录数据
		 */
		private List<Map<String, Object>> ctbChildData;

		/**
		 * Keeps the given list itself, not a copy, so in-place changes to ctData show in the
		 * adapter; null becomes an empty list so getCount never fails.
		 */
		public CuotibenChildAdapter(Context context,
				List<Map<String, Object>> ctbChildData) {
			this.inflater = LayoutInflater.from(context);
			mContext = context;
			if (ctbChildData == null) {
				this.ctbChildData = new ArrayList<Map<String, Object>>();
			} else {
				this.ctbChildData = ctbChildData;
			}
		}

		/**
		 * Replaces the backing list reference and then redraws; null is replaced with an empty
		 * list, as in the constructor.
		 */
		public void notity(List<Map<String, Object>> ctbChildData) {
			if (ctbChildData == null) {
				this.ctbChildData = new ArrayList<Map<String, Object>>();
			} else {
				this.ctbChildData = ctbChildData;
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return ctbChildData.size();
		}

		public Object getItem(int position) {
			return ctbChildData.get(position);
		}

		/**
		 * Ids are positions, so they are not stable when the list is reloaded.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is offered; otherwise it reuses the ViewHolder
		 * stored in the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cuotiben_child_item,
						null);
				holder = new ViewHolder();
				holder.tvCtlx = (TextView) convertView
						.findViewById(R.id.tv_cuotiben_child_item_name);// 错题类型
				holder.tvCtnum = (TextView) convertView
						.findViewById(R.id.tv_cuotiben_child_item_num);// 错题数量
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows for types 4 and 5 show a label mapped from the numeric code; other types show
			// "mc" as it stands; level codes outside 1 to 4 are labelled 未知 here, while a click on
			// them passes 不限.
			Map<String, Object> map = ctbChildData.get(position);
			// 错题类型
			if (type == 4) {
				// 获取错误级别
				short cwjb = Short.parseShort("" + map.get("cwjb"));
				String cwjb_mc = null;
				if (cwjb == 1) {
					cwjb_mc = "轻微";
				} else if (cwjb == 2) {
					cwjb_mc = "一般";
				} else if (cwjb == 3) {
					cwjb_mc = "严重";
				} else if (cwjb == 4) {
					cwjb_mc = "0分";
				} else {
					cwjb_mc = "未知";
				}
				holder.tvCtlx.setText(cwjb_mc);
			} else if (type == 5) {
				// 获取掌握状态
				short zwzt = Short.parseShort("" + map.get("zwzt"));
				String zwzt_mc = null;
				if (zwzt == 0) {
					zwzt_mc = "未掌握";
				} else if (zwzt == 1) {
					zwzt_mc = "已掌握";
				} else if (zwzt == 2) {
					zwzt_mc = "待加强";
				} else {
					zwzt_mc = "未掌握";
				}
				holder.tvCtlx.setText(zwzt_mc);
			} else {
				String ctlxMc = "" + map.get("mc");
				holder.tvCtlx.setText(ctlxMc);
			}
			// 错题数量
			String num = map.get("num").toString();
			holder.tvCtnum.setText(num + "道");
			return convertView;
		}
	}
}
