/*
 * Shows the current user's study items as a paged, pull-to-refresh list filtered by a subject code
 * (kmh) and a study state (wczt). onCreate sets the presenter, finds the views, builds the two
 * filter popups and the adapter, then posts a REFRESH message. refreshhandler turns REFRESH and
 * LOAD_MORE messages into presenter.refresh or presenter.loadMore calls with the current page. The
 * presenter answers through the View methods: setList and setTotalPage store results, and
 * refresh(isRefresh, isSuccess) shows either the list or the empty layout and ends the pull
 * gesture. page, totalPage, list, kmh and wczt are shared between the handler and these callbacks.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.TsCollectionActivity;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;

public class TsMyActivityV2 extends Activity implements TsMyActivityV2Contract.View {

	protected static final String TYPE = "type";
	/**
	 * Intent extra key for the screen title, read in initView and also set when opening the
	 * collection screen.
	 */
	public static final String TITLE = "title";
	private LinearLayout llKemu, llXuexiZhuangtai;
	private LinearLayout llIsNull;
	private ImageView ivCollection;
	private Button btnBack;
	private TextView tvTitle;
	private TsMyActivityV2Contract.Presenter presenter;
	private TextView tvKemu, tvXueXiZhuangTai;
	private PullToRefreshLayout ptrl;
	private ListView lv;
	private com.dortavo.yxx.android.ts.TsListMyAdapter myAdapter;
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	/**
	 * Page numbers start at 1, and totalPage comes from setTotalPage and caps load-more.
	 */
	private int page = 1;
	private int totalPage = 1;
	private int pageSize = 10;

	private String kmh = "";
	/**
	 * Stays null until setXueXiZhuangTaiInt is called, and is passed as is to the presenter.
	 */
	private Integer wczt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_my_activity);
		setPresenter(new TsMyActivityV2Presenter(this));
		presenter.start();
		presenter.setReceiver(this);
		// initView must run before initViewData, which sets the adapter on lv and posts the first
		// load.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {

		llKemu = (LinearLayout) findViewById(R.id.ll_ts_xxb_kemu);
		llXuexiZhuangtai = (LinearLayout) findViewById(R.id.ll_ts_xxb_jiage);
		llIsNull = (LinearLayout) findViewById(R.id.ll_ts_my_is_null);
		ivCollection = (ImageView) findViewById(R.id.iv_top_collection);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvKemu = (TextView) findViewById(R.id.tv_ts_xxb_kemu);
		tvXueXiZhuangTai = (TextView) findViewById(R.id.tv_ts_xxb_xuexizhuangtai);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		lv = (ListView) findViewById(R.id.lv_xxb);
		String title = getIntent().getStringExtra(TITLE);
		tvTitle.setText(title);
	}

	private void initViewData() {
		// 创建学习状态下拉popwindow
		presenter.createXxZt();
		// 创建科目下拉popwindow
		presenter.createKm();
		myAdapter = new com.dortavo.yxx.android.ts.TsListMyAdapter(TsMyActivityV2.this);
		lv.setAdapter(myAdapter);
		// 获取我的空间获取数据
		refreshhandler.sendEmptyMessage(1);
	}

	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				Message cmd = new Message();
				cmd.what = REFRESH;
				// Both pull gestures post their message after a 1000 ms delay instead of loading
				// at once.
				refreshhandler.sendMessageDelayed(cmd, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				Message cmd = new Message();
				cmd.what = LOAD_MORE;
				refreshhandler.sendMessageDelayed(cmd, 1000);
			}
		});
		// 点击收藏图标跳转到我的收藏页面
		ivCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TsMyActivityV2.this, TsCollectionActivity.class);
				intent.putExtra(TITLE, "我的收藏");
				startActivity(intent);
			}
		});
		// 点击返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsMyActivityV2.this.finish();
			}
		});
		// 点击学习状态按钮
		llXuexiZhuangtai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the label to the up arrow and the highlight color before the presenter
				// opens the popup.
				Drawable drawable = getResources().getDrawable(R.drawable.ts_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvXueXiZhuangTai.setCompoundDrawables(null, null, drawable, null);
				tvXueXiZhuangTai.setTextColor(Color.parseColor("#35a3dd"));
				presenter.showPopup(v, TsMyActivityV2.this, 1);
			}
		});
		// 点击科目按钮
		llKemu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable drawable = getResources().getDrawable(R.drawable.ts_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvKemu.setCompoundDrawables(null, null, drawable, null);
				tvKemu.setTextColor(Color.parseColor("#35a3dd"));
				presenter.showPopup(v, TsMyActivityV2.this, 2);
			}
		});
		// 点击条目跳转到详情
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				TsUtils.jxxxContexts.put("TsMyActivityV2", TsMyActivityV2.this);
				// Reads from the activity's own list, which refresh() hands to the adapter, so
				// positions match the rows shown.
				TsUtils.gotoTsDetail(TsMyActivityV2.this, list.get(position), false);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Students are identified by their student id, other users by their user id.
			String userId="";
			if(LoginUser.isStudent()){
				userId=LoginUser.getStudent().getId();
			}else{
				userId=LoginUser.getUserid();
			}
			if (msg.what == REFRESH) {
				// The type is always 4, with name and free null. Load-more sends the same
				// arguments with the next page.
				page = 1;
				presenter.refresh(userId, 4, null, kmh, null, wczt, page, pageSize, TsMyActivityV2.this);
			} else if (msg.what == LOAD_MORE) {
				page++;
				// Past the last page the increment is undone and load-more is ended as successful
				// with no request: with totalPage 3, page goes from 3 to 4 and back to 3.
				if (page > totalPage) {
					page = totalPage;
					ptrl.loadmoreFinish(0);
				} else {
					presenter.loadMore(userId, 4, null, kmh, null, wczt, page, pageSize, TsMyActivityV2.this);
				}
			}
		};
	};
	/**
	 * Declared after the handler but only read when messages are handled, after construction.
	 */
	final int REFRESH = 0x01;// 刷新
	final int LOAD_MORE = 0x02;// 加载

	@Override
	public void setPresenter(TsMyActivityV2Contract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void refresh(Boolean isRefresh, Boolean isSuccess) {
		// 数据适配
		if (list == null || list.size() == 0) {
			llIsNull.setVisibility(View.VISIBLE);
			ptrl.setVisibility(View.GONE);
		} else {
			llIsNull.setVisibility(View.GONE);
			ptrl.setVisibility(View.VISIBLE);
			myAdapter.notifyDate(list);
		}
		// 操作下拉箭头
		if (isRefresh) {
			if (isSuccess) {
				ptrl.refreshFinish(0);
			} else {
				ptrl.refreshFinish(1);
			}
		} else {
			if (isSuccess) {
				ptrl.loadmoreFinish(0);
			} else {
				ptrl.loadmoreFinish(1);
				// A failed load-more rolls page back, so the next attempt asks for the same page.
				if (page > 1) {
					page--;
				}
			}
		}
	}

	@Override
	public void setXueXiZhuangTaiText(String text) {
		tvXueXiZhuangTai.setText(text);
	}

	@Override
	public void setXueXiZhuangTaiInt(int wczt) {
		this.wczt = wczt;
	}

	@Override
	public void setXueXiZhuangTaiDrawable(Drawable drawable) {
		tvXueXiZhuangTai.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void setXueXiZhuangTaiColor(int color) {
		tvXueXiZhuangTai.setTextColor(color);
	}

	@Override
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	@Override
	public void setKmText(String text) {
		tvKemu.setText(text);
	}

	@Override
	public void setKmDrawable(Drawable drawable) {
		tvKemu.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void setKmColor(int color) {
		tvKemu.setTextColor(color);
	}

	@Override
	public void popClick() {
		// Reloads from page 1 so the list follows the filter values last stored through setKmh or
		// setXueXiZhuangTaiInt.
		refreshhandler.sendEmptyMessage(1);
	}

	@Override
	public void showToast(String msg) {
		DialogUtils.showShortToast(this, msg);
	}

	@Override
	public void setList(List<Ts_xxb> list) {
		// a load-more page is added to the rows shown; a refresh replaces them
		if (page > 1 && this.list != null && list != null) {
			this.list.addAll(list);
		} else {
			// On a refresh page is 1, so the presenter's list replaces the current one, and a null
			// list shows the empty layout once refresh() runs.
			this.list = list;
		}
	}

	@Override
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	protected void onDestroy() {
		// Undoes the setReceiver call made in onCreate.
		presenter.removeReceiver(this);
		super.onDestroy();
	}
}
