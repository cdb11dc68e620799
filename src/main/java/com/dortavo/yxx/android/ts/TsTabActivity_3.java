/*
 * Shows a pull-to-refresh list of study packs below a header that holds an image carousel and
 * three shortcut entries. At creation it reads the current user's rows from the local index_db
 * table and makes carousel entries from those with ty 1, falling back to a built-in image list
 * when there are none. It then fetches page 1 of the list from XsXxbService. Pull gestures reach
 * refresh or loadMore through loadHandler after a one-second delay. Both methods share list, page
 * and totalPage and push results to the adapter when they finish.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperIndex;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.cycleviewpager.ADInfo;
import com.dortavo.yxx.android.view.cycleviewpager.CycleViewPager;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.yxx.func.model.Yxx_index;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TsTabActivity_3 extends Activity {
	private PullToRefreshLayout ptrl;
	private ListView lv;
	private TsListMyAdapter myAdapter;
	/**
	 * Holds every loaded item in page order. refresh replaces it with page 1, loadMore appends
	 * later pages, and row clicks index into it.
	 */
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	private LinearLayout head;
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<Yxx_index> ads = new ArrayList<>();
	/**
	 * Fallback carousel images, used only when index_db yields no rows with ty 1.
	 */
	private String[] imageUrls = {
			"http://www.yixx.cn/public/yxx/cjfx.png",
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_tab_activity);
		initView();
		initViewData();
		initListener();
	}
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			DialogUtils.showShortToast(TsTabActivity_3.this, "图片点击");
		}

	};
	private void initView() {
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		head = (LinearLayout) View.inflate(this, R.layout.ts_tab_activity_head, null);
		lv = (ListView) findViewById(R.id.lv_tisheng);
		lv.addHeaderView(head);
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
	}
	
	private void initViewData() {
		// Without a logged-in user, userId keeps its initial field value in the query below.
		if (LoginUser.user != null) {
			userId = LoginUser.user.getUserid();
		}
		ads.clear();
		// 单引号转义，避免拼接进 SQL 时破坏语句
		String sql = "select * from index_db where userid='"+String.valueOf(userId).replace("'", "''")+"'"; 
		DBHelperIndex dbHelper = new DBHelperIndex(this);
		Cursor c = dbHelper.rawQuery(sql);
		// Each cursor row becomes a Yxx_index. Only entries with ty 1 are kept in ads; all other
		// values are dropped.
		while(c.moveToNext()){
			String id = c.getString(c.getColumnIndex("id"));
			String icon  = c.getString(c.getColumnIndex("icon"));
			String iconPath = c.getString(c.getColumnIndex("icondb"));
			String title = c.getString(c.getColumnIndex("title"));
			String act = c.getString(c.getColumnIndex("act"));
			String url = c.getString(c.getColumnIndex("url"));
			// This local userId shadows the field of the same name inside the loop.
			String userId = c.getString(c.getColumnIndex("userid"));
			int version = c.getInt(c.getColumnIndex("version"));
			short pxh = c.getShort(c.getColumnIndex("pxh"));
			short ty = c.getShort(c.getColumnIndex("ty"));
			short zt = c.getShort(c.getColumnIndex("zt"));
			Yxx_index index = new Yxx_index ();
			index.setId(id);
			index.setIcon(icon);
			index.setIconPath(iconPath);
			index.setTitle(title);
			index.setAct(act);
			index.setUrl(url);
			index.setUserId(userId);
			index.setVersion(version);
			index.setPxh(pxh);
			index.setTy(ty);
			index.setZt(zt);
			switch (ty) {
			case 1:
				ads.add(index);
				break;
			default:
				break;
			}
			
		}
		c.close();
		// Index 1 of getWidthandHeight is taken as the window height, and the carousel gets a
		// third of it, e.g. 640 px for a 1920 px height.
		int windowHeigt = AppMethod.getWidthandHeight(this)[1];
		cycleViewPager.getViewPager().setLayoutParams(new RelativeLayout.LayoutParams(ListView.LayoutParams.FILL_PARENT, windowHeigt/3));
		if (!ads.isEmpty()) {
			for (int i = 0; i < ads.size(); i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(ads.get(i).getIcon());
				info.setContent(ads.get(i).getTitle());
				info.setAct(ads.get(i).getAct());
				info.setUrl(ads.get(i).getUrl());
				infos.add(info);
			}
		}else{
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(imageUrls[i]);
				info.setContent("图片-->" + i);
				info.setAct("");
				info.setUrl("");
				infos.add(info);
			}
		}


		// The page views wrap infos with a copy of the last image in front and a copy of the first
		// at the end. Infos A, B, C therefore give C, A, B, C, A. Infos is non-empty here because
		// the fallback list has one entry.
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1)
				.getIconUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory
					.getImageView(this, infos.get(i).getIconUrl()));
		}
		views.add(ViewFactory.getImageView(this, infos.get(0).getIconUrl()));

		// setCycle and setWheel are both turned on only when there are at least two entries; a
		// single image leaves both off.
		if (infos.size()>1) {
			cycleViewPager.setCycle(true);
			cycleViewPager.setWheel(true);
		} else {
			cycleViewPager.setCycle(false);
			cycleViewPager.setWheel(false);
		}

		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setTime(5000);
		cycleViewPager.setIndicatorCenter();
		
		// The adapter has to exist before refresh starts, because doResult calls notifyDate on it.
		myAdapter = new TsListMyAdapter(TsTabActivity_3.this);
		lv.setAdapter(myAdapter);
		refresh(this);
	}

	private void refresh(Context context) {
		ProgressExecutor<List<DataKmZsd>> ggAndLb = new ProgressExecutor<List<DataKmZsd>>(
				context) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				// Resets page to 1, fetches the first page of pageSize items, and records
				// totalPage. The method returns null; the items reach doResult through the list
				// field, which is replaced outright.
				String ksh = MyLoginUser.getStudent().getId();
				page = 1;
				Map<String, Object> map = ClientFactory
						.createService(XsXxbService.class).queryXxbList(ksh, 1,
								null, null, null, null, page, pageSize);
				// A map with no totalPage entry makes the Integer unboxing throw
				// NullPointerException.
				totalPage = ((Integer) (map.get("totalPage"))).intValue();
				List<Ts_xxb> xxbList = (List<Ts_xxb>) (map.get("list"));
				list = xxbList;
				return null;
			}

			@Override
			public void doException(Exception ex) {
				// 1：失败
				ptrl.refreshFinish(1);
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				// The adapter gets the new list before the layout is told the refresh succeeded,
				// where 0 means success.
				myAdapter.notifyDate(list);
				// 0：成功
				ptrl.refreshFinish(0);
			}

		};
		ggAndLb.start();
	}

	private void loadMore() {
		ProgressExecutor<List<DataKmZsd>> ggAndLb = new ProgressExecutor<List<DataKmZsd>>(
				null) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = MyLoginUser.getStudent().getId();
				// page is advanced before the request. On failure it is stepped back, so the same
				// page is requested next time; e.g. a failed page 2 leaves page at 1. Once past
				// the last page, page is clamped to totalPage and nothing is fetched, so pulling
				// up on page 3 of 3 ends successfully with no new rows.
				page++;
				if (page <= totalPage) {
					Map<String, Object> map;
					try {
						map = ClientFactory
								.createService(XsXxbService.class).queryXxbList(ksh,
										1, null, null, null, null, page, pageSize);
						totalPage = ((Integer) (map.get("totalPage"))).intValue();
					} catch (Exception e) {
						page--;
						throw e;
					}
					List<Ts_xxb> moreList = (List<Ts_xxb>) (map.get("list"));
					// New items are appended to the shared list, and doResult then hands that
					// whole list to the adapter.
					for (Ts_xxb more : moreList) {
						list.add(more);
					}
					Log.e("push", "size:" + list.size());
				} else {
					page = totalPage;
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				// 1：失败
				ptrl.loadmoreFinish(1);
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				// 0：成功
				ptrl.loadmoreFinish(0);
				myAdapter.notifyDate(list);
			}

		};
		ggAndLb.start();
	}

	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				Message msg = new Message();
				// Each gesture posts a message delayed by 1000 ms, and loadHandler picks between
				// refresh and loadMore by its what value.
				msg.what = REFRESH;
				loadHandler.sendMessageDelayed(msg, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				Message msg = new Message();
				msg.what = LOAD_MORE;
				loadHandler.sendMessageDelayed(msg, 1000);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Taps on the header row are ignored.
				if (position < 1) {
					return;
				}
				TsXxbDetailActivity.Test test = new TsXxbDetailActivity.Test();
				TsXxbDetailActivity.TestItem item = new TsXxbDetailActivity.TestItem();
				List<TsXxbDetailActivity.TestItem> items = new ArrayList<TsXxbDetailActivity.TestItem>();
				items.add(item);
				test.setItems(items);
				if (position % 2 == 0) {
					test.setShiFouGouMai(false);
				} else {
					test.setShiFouGouMai(true);
				}
				// Position 0 is the header view, so list items start at position - 1.
				TsUtils.gotoTsDetail(TsTabActivity_3.this, list.get(position-1), false);
			}
		});

		// The three header entries each open a screen. The review and "mine" screens also get a
		// title and a numeric type, 3 and 4.
		head.findViewById(R.id.ll_ts_tab_xxb).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TsTabActivity_3.this,
								TsXxbCePingActivity.class);
						startActivity(intent);
					}
				});
		head.findViewById(R.id.ll_ts_tab_fxb).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TsTabActivity_3.this,
								TsXxbActivity.class);
						intent.putExtra("title", "复习包");
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				});
		head.findViewById(R.id.ll_ts_tab_my).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TsTabActivity_3.this,
								TsMyActivity.class);
						intent.putExtra("title", "我的");
						intent.putExtra("type", 4);
						startActivity(intent);
					}
				});
	}

	final int REFRESH = 1;
	final int LOAD_MORE = 2;
	/**
	 * A Handler created without a Looper binds to the creating thread's looper, here the thread
	 * that constructs the activity, so refresh and loadMore are started from there.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				refresh(null);
				return;
			}
			if (msg.what == LOAD_MORE) {
				loadMore();
			}
		}
	};

	/**
	 * Shared by refresh and loadMore. page counts from 1 and never goes above totalPage after a
	 * load-more past the end.
	 */
	private int page = 1;// 当前页
	private int totalPage = 1;// 总页数
	/**
	 * Number of items requested per page from queryXxbList.
	 */
	private int pageSize = 10;// 每页几条
	private String userId = "";
}
