/*
 * Builds a home tab with a banner carousel, a grid of function tiles and pull-to-refresh, all fed
 * from a local index_db table keyed by user id and app id. The first visible moment runs lazyLoad
 * once, which reads the cached rows, builds the views and starts refresh(). refresh() and the
 * swipe listener call the server in the background and rewrite the rows through insertData; their
 * result step then reloads the lists with getLocalData, rebuilds the pager with initLunBoImg and
 * hands funcs to FuncsAdapter. Taps on banners and tiles both go through getIntent, which picks a
 * target activity from the row's act string and the login role.
 */
package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.db.DBHelperIndex;
import com.dortavo.yxx.android.jiaoyan.main.MainJiaoyanActivity;
import com.dortavo.yxx.android.renrador.show.WhiteBoardWithMethodActivity;
import com.dortavo.yxx.android.ts.v2.TsTabActivity_3;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.yxx.android.xy.xy.JyjXueyeActivity;
import com.dortavo.yxx.android.xy.xy.XyTabActivity;
import com.dortavo.yxx.android.xy.xy.v2.XueyeActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity_Xuesheng;
import com.dortavo.yxx.func.model.Yxx_index;
import com.dortavo.yxx.func.service.YxxIndexService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.tt.ttdemoforsdk.TestVoice;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.user.LoginService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "InflateParams" })
public class MainTabFrament extends BaseFragment {
	// All ten dot views in the layout. initLunBoImg shows only the first infos.size() of them, so
	// the carousel can hold at most ten banners before the copy into mIndicator runs past this
	// array.
	private ImageView[] allIndicator;
	private ViewPager mViewPager;
	private BannerAdapter bannerAdapter;
	private ImageView[] mIndicator;
	private View mFragmentView;
	// Set at the end of lazyLoad so that initView and the listener setup run once per fragment
	// instance, even though both onCreateView and onVisible call lazyLoad.
	private boolean mHasLoadedOnce;
	// True once the view is inflated; lazyLoad needs this and the inherited isVisible flag
	// together before it touches any view.
	private boolean isPrepared;
	private TextView mTitle;
	private GridView gridview;
	private FuncsAdapter funcsAdapter;
	// Values of a row's act column; getIntent compares each incoming act against these strings,
	// and an act matching none of them opens nothing.
	public static final String WEB = "web",
			H5 = "h5",
			H5_SSO="h5-sso",
			JYHDACT = "myapp-jyhd",
			CTBACT = "myapp-ctb",
			XYACT = "myapp-xy",
			ZYACT = "myapp-zy",
			TSACT="myapp-ts";
	// getLocalData fills these three lists from rows whose ty is 1, 2 or 3, and fills infos from
	// ads. This list instance is never replaced, so FuncsAdapter and the fragment keep sharing the
	// same funcs list.
	private List<Yxx_index> ads = new ArrayList<Yxx_index>();// 广告
	private List<Yxx_index> funcs = new ArrayList<Yxx_index>();// 功能
	private List<Yxx_index> notices = new ArrayList<Yxx_index>();// 公告
	private List<ADInfo> infos = new ArrayList<ADInfo>();// 轮播
	// getLocalData creates a new helper on every call. refresh() uses whichever helper is current,
	// so getLocalData must run before refresh(), and initView keeps that order.
	private DBHelperIndex dbHelper;
	// Fallback carousel of one image on the app server, used by getLocalData when the cache holds
	// no ad rows, so infos is never empty after a load.
	private String[] imageUrls = {ParamProviderFactory.getParamProvider().getAppURL() + "/public/demo/cjfx.png" }; // 默认轮播图取自所选区域的服务器
	// Stays empty when no user is logged in. refresh() then skips all database work and sets
	// isNoUser so that the result step can show a toast.
	private String userId = "";// 用户名
	
	// Shared between the timer thread, which advances it, and onPageSelected, which resets it to
	// the page the user swiped to.
	private int mBannerPosition = 0;
	// The pager reports this many virtual pages so that swiping seems endless; each page maps onto
	// a real banner through position % bannerCount.
	private final int FAKE_BANNER_SIZE = 100;
	// Equals infos.size() and is set in initLunBoImg. Because infos always holds at least one
	// entry, it is at least 1 after the first load.
	private int bannerCount = 0;
	// Scheduled in onVisible and cancelled in onDestroy; a cancelled Timer cannot be scheduled
	// again.
	private Timer mTimer = new Timer();
	private boolean mIsUserTouched = false;
	// Runs on the timer's own thread every five seconds. It advances the position there and posts
	// the setCurrentItem call to the UI thread, because ViewPager may only be changed from the UI
	// thread.
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {

			if (mIsUserTouched) {
				return;
			} else {
				// From page 98 this gives 99, and the UI branch then jumps back to bannerCount -
				// 1; from 99 the modulo would wrap to 0.
				mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On the last virtual page it jumps without animation to
						// bannerCount - 1 instead of scrolling on.
						if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
							mViewPager.setCurrentItem(bannerCount - 1,
									false);
						} else
							mViewPager.setCurrentItem(mBannerPosition);
					}

				});
			}
		}
	};
	// Set in the background when the cached rows were rewritten. The result step reads it to
	// decide whether to reload the lists and views, then clears it.
	private boolean isUpLayout;
	private boolean isNoUser;

	private SwipeRefreshLayout srlRefresh;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i("push", "MainTabFragment:onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("push", "MainTabFragment:onDeAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView, for example after the fragment is
		// re-attached, reuses it together with its listeners and adapters instead of inflating
		// again.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.main_tab_main, container,
					false);
			isPrepared = true;
			// Covers the case where the fragment is already visible when its view is created,
			// since onVisible may have run before isPrepared was true.
			lazyLoad();
		}
		// A View can have only one parent. The cached view may still hang on the previous
		// container, and returning it without detaching it would throw when the fragment adds it
		// again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}

		return mFragmentView;
	}

	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		try {
			// Timer.schedule throws IllegalStateException if the task is already scheduled or the
			// timer has been cancelled, so the second and later visible events end up in this
			// catch, and the single task keeps running.
			mTimer.schedule(mTimerTask, 5000, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onVisible();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* 初始化视图 */
	private void initView() {
		// The order matters here: getLocalData must fill infos before initLunBoImg reads its size,
		// and refresh() runs last because its result step uses srlRefresh and funcsAdapter.
		initTitle();
		ImageView ivTestAnim = (ImageView)mFragmentView.findViewById(R.id.iv_test_anim);
		ivTestAnim.setVisibility(View.GONE);
		Button btnTest = (Button) mFragmentView.findViewById(R.id.btn_test);
		btnTest.setText("手写笔");
		btnTest.setVisibility(View.GONE);
		Button btnTest2=(Button)mFragmentView.findViewById(R.id.btn_test2);
		btnTest2.setText("跳转阅卷");
		btnTest2.setText("跳转测试videohtml");
		btnTest2.setVisibility(View.GONE);
		Button btnTest3=(Button)mFragmentView.findViewById(R.id.btn_test3);
		btnTest3.setText("跳转测试voice");
		btnTest3.setVisibility(View.GONE);
		Button btnTest4=(Button)mFragmentView.findViewById(R.id.btn_test4);
		btnTest4.setText("xmltest");
		btnTest4.setVisibility(View.GONE);
		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 Intent intent = new Intent(getActivity(), WhiteBoardWithMethodActivity.class);
				startActivity(intent);
			}
		});
		btnTest2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnTest3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TestVoice.class));				
			}
		});
		allIndicator = new ImageView[] {
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator1),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator2),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator3),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator4),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator5),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator6),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator7),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator8),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator9),
				(ImageView) mFragmentView.findViewById(R.id.dot_indicator10) };

		mViewPager = (ViewPager) mFragmentView
				.findViewById(R.id.ll_main_img_view_pager);
		this.mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE pause the auto-advance and UP resumes it; the timer checks the
				// flag on each tick. Returning false leaves the event to the ViewPager, so swiping
				// still works.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					mIsUserTouched = true;
					break;
				case MotionEvent.ACTION_MOVE:
					mIsUserTouched = true;
					break;

				case MotionEvent.ACTION_UP:
					mIsUserTouched = false;
				default:
					break;
				}
				return false;
			}
		});
		this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the timer counting from the page the user swiped to rather than from its
				// own last value.
				mBannerPosition = position;
				setIndicator(position);
			}
		});
		srlRefresh = (SwipeRefreshLayout) mFragmentView
				.findViewById(R.id.srl_maintab_refresh);
		if (LoginUser.user != null) {
			userId=LoginUser.user.getUserid();
		}
		// 获取本地数据
		this.getLocalData();
		initLunBoImg();

		gridview = (GridView) mFragmentView.findViewById(R.id.gv_main_tab);
		// With no function rows the grid shows a single placeholder tile with ty 0. FuncsAdapter
		// draws it with a fixed drawable, and because its act is empty, the click listener ignores
		// it. The title depends on whether the user is a student or parent.
		if (funcs.isEmpty()) {
			Yxx_index index=new Yxx_index();
	    	index.setId("");
	    	index.setIcon("");
	    	index.setIconPath("");
	    	if(LoginUser.isStudent()||LoginUser.isParent()){
		    	index.setTitle("课程");
		    }else{
		    	index.setTitle("分析");
		    }
	    	index.setAct("");
	    	index.setUrl("");
	    	index.setUserId("");
	    	index.setTy((short)0);
	    	funcs.add(index);
		}
		funcsAdapter = new FuncsAdapter(funcs, getActivity());

		gridview.setAdapter(funcsAdapter);

		this.refresh();
	}

	// Rebuilds the carousel for the current infos. It hides all ten dots, shows the first
	// bannerCount of them, and sets a new adapter, which returns the pager to page 0; finishUpdate
	// then moves it to page bannerCount.
	private void initLunBoImg() {
		// 设置默认指示点个数
		bannerCount = infos.size();
		// 初始化指示点
		for (int i = 0; i < 10; i++) {
			allIndicator[i].setVisibility(View.GONE);
		}
		mIndicator = new ImageView[infos.size()];
		for (int i = 0; i < infos.size(); i++) {
			mIndicator[i] = allIndicator[i];
			allIndicator[i].setVisibility(View.VISIBLE);
		}
        bannerAdapter = new BannerAdapter(this.getActivity());
		this.mViewPager.setAdapter(bannerAdapter);
	}

	private class BannerAdapter extends PagerAdapter {

		private Context context;

		public BannerAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return FAKE_BANNER_SIZE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the virtual page onto a real banner. With 3 banners, page 7 shows banner 7 % 3
			// = 1. bannerCount must be above zero here, or the modulo throws.
			int posi = position % bannerCount;
			// A new view is made for each virtual page, and destroyItem removes it again, so at
			// most the pages the ViewPager keeps alive exist at once.
			SimpleDraweeView image = ViewFactory.getSimgpleImageView(
					getActivity(), infos.get(posi).getIconUrl());
			// The click handler needs a final copy of the real banner index, because it reads
			// infos later, when the banner is tapped.
			final int pos = posi;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ADInfo info=infos.get(pos);
					String act = info.getAct();
					String url = info.getUrl();
					String title = info.getContent();
					getIntent(act, url, title);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Called after each page change. It jumps without animation away from the two ends of the
		 * 100 virtual pages, so swiping can go on in either direction. With 3 banners, page 0
		 * jumps to 3 and page 99 jumps to 3, which shows the same image.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			int position = mViewPager.getCurrentItem();
			if (position == 0) {
				position = bannerCount;
				mViewPager.setCurrentItem(position, false);
			} else if (position == FAKE_BANNER_SIZE - 1) {
				// With 4 banners, 99 % 4 = 3, plus 4 gives page 7, which shows banner 3, the same
				// image as page 99, while leaving room to swipe forward.
				position = (FAKE_BANNER_SIZE - 1) % bannerCount + bannerCount;
				mViewPager.setCurrentItem(position, false);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops the task from posting setCurrentItem calls after the fragment
		// is gone.
		super.onDestroy();
		try {
			mTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set indicator point
	 * @param selectedPos
	 */
	private void setIndicator(int selectedPos) {
		// mIndicator holds exactly bannerCount dots, so the modulo keeps the index in range; on
		// page 7 with 3 banners, dot 1 is highlighted and the others are reset.
		int index = selectedPos % bannerCount;
		for (ImageView image : mIndicator) {
			image.setImageResource(R.drawable.dot_normal);
		}
		mIndicator[index].setImageResource(R.drawable.dot_focused);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// Opens the login screen of another installed package through an explicit component. A
	// background job fetches an SSO token and a URL, and the result step adds them as extras
	// before starting the activity.
	private void gotoArMark() {
		try {

			String packagename = "com.dortavo.pj.android";
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName comp = new ComponentName(packagename,
					"com.dortavo.pj.android.activity.LoginActivity");
			intent.setComponent(comp);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			new ProgressExecutor<String[]>(null,
					R.drawable.progress_bar_loading) {
				@Override
				public String[] execute() throws Exception {
					String[] str = new String[2];
					LoginService ser = ClientFactory
							.createService(LoginService.class);
					String tokenId = ser.createRpcSsoLogin(null);
					XscxService scxService=ClientFactory.createService(XscxService.class);
					String cturl = scxService.getPjmarkUrl();
					str[0] = tokenId;
					str[1] = cturl;
					return str;
				}

				@Override
				public void doResult(String[] t) {
					intent.putExtra("appid", t[0]);
					intent.putExtra("cturl", t[1]);
					intent.putExtra("url",
							ParamProviderFactory.getParamProvider().getAppURL());
					startActivity(intent);
				}
			}.start();
		} catch (Exception e) {
			// Only exceptions thrown while the intent and executor are set up reach this fallback
			// to the market page; the startActivity inside doResult runs later, outside this try.
			e.printStackTrace();
			Uri uri = Uri.parse("market://details?id=com.dortavo.pj.android");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}

	}

	// Compares the cached version with the server's. With no cached row, it inserts rows under
	// version 0; if the versions differ, for example 3 locally and 4 on the server, it deletes the
	// user's rows and reinserts them under version 4. If they match, nothing is written and the
	// views are left as they are.
	private void refresh() {
		new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				if (!userId.isEmpty()) {
					isNoUser = false;
					String sql = "select version from index_db where userid='"
							+ userId
							+ "' and appid='"
							+ ParamProviderFactory.getParamProvider()
									.getImAppID() + "' limit 1";
					Cursor c = dbHelper.rawQuery(sql, null);
					// The query has limit 1, so this loop body runs at most once.
					if (c != null && c.getCount() > 0) {
						while (c.moveToNext()) {
							int verSionDb = c
									.getInt(c.getColumnIndex("version"));
							int verSion = ClientFactory.createService(
									YxxIndexService.class).queryIndexVersion();
							// The delete must come first, because insertData writes nothing while
							// any row for the user still exists.
							if (verSionDb != verSion) {
								// 首先删除数据
								String delSql = "DELETE FROM index_db WHERE userid='"
										+ userId
										+ "' and appid='"
										+ ParamProviderFactory
												.getParamProvider()
												.getImAppID() + "'";
								dbHelper.execSQL(delSql);
								// 再插入数据
								insertData(dbHelper, verSion, userId);
								isUpLayout = true;
							}
						}
					} else {
						// The rows are stored with version 0, so the next refresh rewrites them
						// unless the server also reports version 0.
						insertData(dbHelper, 0, userId);
						isUpLayout = true;
					}
					if (c != null) {
						c.close();
					}
				} else {
					isNoUser = true;
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				if (isUpLayout) {
					// getLocalData appends to infos without clearing it, so infos must be cleared
					// here, or the old banners would be repeated.
					infos.clear();
					getLocalData();
					initLunBoImg();
					funcsAdapter.refreshData(funcs);
					isUpLayout = false;
				}
				if (isNoUser)
					DialogUtils.showShortToast(getActivity(), "用户不存在");
				srlRefresh.setRefreshing(false);
			}

			// Deleting the user's rows makes the next refresh find no cached row and fetch
			// everything again.
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(getActivity(), "获取首页数据异常，请下拉刷新");
				String sql = "delete from index_db where userid='"
						+ userId
						+ "' and appid='"
						+ ParamProviderFactory.getParamProvider().getImAppID()
						+ "'";
				if(dbHelper==null){
					dbHelper = new DBHelperIndex(getActivity());
				}
				dbHelper.execSQL(sql);
				srlRefresh.setRefreshing(false);
			}
		}.start();
	}

	// Clears ads, funcs and notices but not infos, so callers clear infos first. Rows with a ty
	// other than 1, 2 or 3 are read but dropped. Rows keep the order the query returns; pxh is
	// stored but not used for sorting.
	private void getLocalData() {
		ads.clear();
		funcs.clear();
		notices.clear();
		String sql = "select * from index_db where userid='"
				+ userId
				+ "' and appid='"
				+ ParamProviderFactory.getParamProvider().getImAppID() + "'";
		dbHelper = new DBHelperIndex(getActivity());
		Cursor c = dbHelper.rawQuery(sql);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String icon = c.getString(c.getColumnIndex("icon"));
			String iconPath = c.getString(c.getColumnIndex("icondb"));
			String title = c.getString(c.getColumnIndex("title"));
			String act = c.getString(c.getColumnIndex("act"));
			String url = c.getString(c.getColumnIndex("url"));
			// This local variable shadows the userId field, so it holds the row's own user id.
			String userId = c.getString(c.getColumnIndex("userid"));
			int version = c.getInt(c.getColumnIndex("version"));
			short pxh = c.getShort(c.getColumnIndex("pxh"));
			short ty = c.getShort(c.getColumnIndex("ty"));
			short zt = c.getShort(c.getColumnIndex("zt"));
			Yxx_index index = new Yxx_index();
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
			case 2:
				funcs.add(index);
				break;
			case 3:
				notices.add(index);
				break;
			}
		}
		c.close();
		// Each ad row becomes a banner with its icon, title, act and url. Without ad rows, the
		// default images are used with empty act and url.
		if (!ads.isEmpty()) {
			for (int i=0;i<ads.size();i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(ads.get(i).getIcon());
				info.setContent(ads.get(i).getTitle());
				info.setAct(ads.get(i).getAct());
				info.setUrl(ads.get(i).getUrl());
				infos.add(info);
			}
		}else{
			// add网络轮播图片
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(imageUrls[i]);
				info.setContent("图片-->" + i);
				info.setAct("");
				info.setUrl("");
				infos.add(info);
			}
		}
	}

	// Writes only when the count is zero. Note that the count uses LoginUser.getUserid(), while
	// the rows are written under the userId argument. The server map's YXX_AD, YXX_FUNC and
	// YXX_NOTICE lists are merged, and a missing or empty list is skipped. Icons are downloaded on
	// the calling thread.
	private void insertData(DBHelperIndex dbHelper, int verSion, String userId)
			throws Exception {
		String sql = "select count(*) from index_db where userid='"
				+ LoginUser.getUserid() + "' and " + "appid='"
				+ ParamProviderFactory.getParamProvider().getImAppID() + "'";
		Cursor c = dbHelper.rawQuery(sql);
		c.moveToFirst();
		Long count = c.getLong(0);
		c.close();
		if (count == 0) {
			// 服务端获取索引数据
			Map<String, List<Yxx_index>> indexData = ClientFactory
					.createService(YxxIndexService.class).queryIndexByUser();
			// 分别获取广告，公告，功用信息
			List<Yxx_index> yxxads = indexData.get("YXX_AD");
			List<Yxx_index> yxxfuncs = indexData.get("YXX_FUNC");
			List<Yxx_index> yxxnotices = indexData.get("YXX_NOTICE");
			List<Yxx_index> indexDatas = new ArrayList<Yxx_index>(); 
			if(yxxads!=null&&!yxxads.isEmpty()) indexDatas.addAll(yxxads);
			if(yxxfuncs!=null&&!yxxfuncs.isEmpty()) indexDatas.addAll(yxxfuncs);
			if(yxxnotices!=null&&!yxxnotices.isEmpty()) indexDatas.addAll(yxxnotices);
			for (Yxx_index yxx_index : indexDatas) {
				ContentValues values = new ContentValues();
				values.put("id", yxx_index.getId());
				values.put("icon", yxx_index.getIcon());
				String path="";
				if(yxx_index.getIcon()!=null&&!yxx_index.getIcon().isEmpty()){
					// Icons are fetched for every row, but only function rows (ty 2) are saved to
					// a local file. Other rows keep an empty icondb, so FuncsAdapter loads their
					// icon from the URL instead.
					Bitmap bitmap = PictureUtils.returnUrlBitmap(yxx_index.getIcon());
					if(yxx_index.getTy()==2)
						path = PictureUtils.saveFuncPic(bitmap, yxx_index.getId(),getActivity());
				}
				//下载图片并保存
				values.put("icondb", path);
				values.put("title", yxx_index.getTitle());
				values.put("act", yxx_index.getAct());
				values.put("url", yxx_index.getUrl());
				values.put("pxh", yxx_index.getPxh());
				// Every row gets the version passed in by the caller, not a version taken from the
				// row itself.
				values.put("version", verSion);
				values.put("userid", userId);
				values.put("appid", ParamProviderFactory.getParamProvider()
						.getImAppID());
				values.put("ty", yxx_index.getTy());
				values.put("zt", yxx_index.getZt());
				dbHelper.insert(values, "index_db");
			}
		}
	}

	/* 初始化标题 */
	private void initTitle() {
		TextView userName=  (TextView)mFragmentView.findViewById(R.id.edTitleText);
		if(LoginUser.user!=null){
			userName.setText(LoginUser.user.getUserName());
		}	
	}

	@Override
	protected void lazyLoad() {
		// All three conditions must hold: the view exists, the fragment is visible, and this has
		// not run before.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		} else {
			// 初始化view
			initView();
			// 初始化数据
			initValues();
			initData();
			// 初始化监听器事件
			initListener();
			mHasLoadedOnce = true;
		}
	}

	private void initValues() {

	}

	private void initData() {
	}

	private void initListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// getItemAtPosition returns FuncsAdapter.getItem. Rows with an empty act, such as
				// the placeholder tile, do nothing when tapped.
				Yxx_index index = (Yxx_index) parent.getItemAtPosition(position);
				String act = index.getAct();
				String url = index.getUrl();
				String title = index.getTitle();
				if (act == null || "".equals(act))
					return;

				getIntent(act, url, title);
			}
		});
		// Unlike refresh(), a manual pull always deletes and reinserts the user's rows under the
		// current server version, without comparing versions first.
		srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				new ProgressExecutor<Void>(null,
						R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						if (!userId.isEmpty()) {
							isNoUser = false;
							int verSion = ClientFactory.createService(
									YxxIndexService.class).queryIndexVersion();
							// 首先删除数据
							String delSql = "DELETE FROM index_db WHERE userid='"
									+ userId
									+ "' and appid='"
									+ ParamProviderFactory
											.getParamProvider().getImAppID()
									+ "'";
							dbHelper.execSQL(delSql);
							// 再插入数据
							insertData(dbHelper, verSion, userId);
							isUpLayout = true;
						}else{
							isNoUser = true;
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (isUpLayout) {
							infos.clear();
							getLocalData();
							initLunBoImg();
							
							// When the rewrite produced no function rows, this toast is shown, and
							// the grid is left empty because no placeholder is added on this path.
							if(funcs==null||funcs.isEmpty()){
								com.dortavo.yxx.android.utils.DialogUtils.showShortToast(getActivity(), "模块数据为空，请重试");
							}
							funcsAdapter.refreshData(funcs);
							isUpLayout = false;
						}
						if (isNoUser)
							DialogUtils.showShortToast(getActivity(), "用户不存在");
						srlRefresh.setRefreshing(false);
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "获取首页数据异常，请下拉刷新");
						String sql = "delete from index_db where userid='"
								+ userId
								+ "' and appid='"
								+ ParamProviderFactory.getParamProvider()
										.getImAppID() + "'";
						if(dbHelper==null){
							dbHelper = new DBHelperIndex(getActivity());
						}
						dbHelper.execSQL(sql);
						srlRefresh.setRefreshing(false);
					}
				}.start();
			}
		});
	}

	/**
	 * 模块跳转
	 * @param act
	 * @param url
	 * @param title
	 */
	protected void getIntent(String act, String url, String title) {
		Intent intent = new Intent();
		if (XYACT.equals(act)) {
			if (LoginUser.isTeacher()) {
				intent.setClass(getActivity(), XyTabActivity.class);
			} else if (LoginUser.isStudent() || LoginUser.isParent()) {
				intent.setClass(getActivity(), XueyeActivity.class);
			} else if (LoginUser.isJyjUser()) {
				intent.setClass(getActivity(), JyjXueyeActivity.class);
			} else {
				intent.setClass(getActivity(), XueyeActivity.class);
			}
			startActivity(intent);
		} else if (ZYACT.equals(act)) {
			if (LoginUser.isTeacher()) {
				intent.setClass(getActivity(), ZuoyeListActivity.class);
			} else if (LoginUser.isStudent() || LoginUser.isParent()) {
				intent.setClass(getActivity(), ZuoyeListActivity_Xuesheng.class);
			}
			if (intent.getComponent() != null) {
				startActivity(intent);
			}
		} else if (CTBACT.equals(act)) {
			intent.setClass(getActivity(), CtbTabNewActivity.class);
			startActivity(intent);
		}  else if (TSACT.equals(act)) {
			intent.setClass(getActivity(), TsTabActivity_3.class);
			startActivity(intent);
		}else if (H5.equals(act)) {
			if (url != null && !url.isEmpty()) {
				String ssoUrl = LoginUser.genSsoUrl(url);
				
				intent.setClass(getActivity(), HtmlMainActivity.class);
				intent.putExtra("url", ssoUrl);
				// LoginUser.user must be non-null here, because its token and user id are copied
				// into the extras.
				String token =LoginUser.user.getUser().getToken();
				intent.putExtra("token", token);
				intent.putExtra("title", "" + title);
				intent.putExtra("userId", LoginUser.user.getUserid());
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
			}
		} else if (WEB.equals(act)) {
			if (url != null && !url.isEmpty()) {
				intent.setClass(getActivity(), HtmlMainActivity.class);
				intent.putExtra("url", url);
				String token =LoginUser.user.getUser().getToken();
				intent.putExtra("token", token);
				intent.putExtra("title", "" + title);
				intent.putExtra("userId", LoginUser.user.getUserid());
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
			}
		} else if (H5_SSO.equals(act)) {
			if (url != null && !url.isEmpty()) {
				// The anonymous executor needs a final copy of url; intent and title are captured
				// as effectively final values.
				final String url1=url;
				new ProgressExecutor<String>(getActivity(),
						R.drawable.progress_bar_loading) {
					@Override
					public String execute() throws Exception {
						return ClientFactory.genSsoUrl(url1, null, null);
					}
					@Override
					public void doResult(String t) {
						intent.setClass(getActivity(), HtmlMainActivity.class);
						intent.putExtra("url", t);
						String token =LoginUser.user.getUser().getToken();
						intent.putExtra("token", token);
						intent.putExtra("title", "" + title);
						intent.putExtra("userId", LoginUser.user.getUserid());
						// The extras are filled in before the emptiness check, but the activity
						// starts only when the SSO call returned a non-empty URL.
						if (t.isEmpty()) {
							DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
						} else {
							startActivity(intent);
						}
					}
				}.start();
				
			} else {
				DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
			}
		} else if (JYHDACT.equals(act)) {
			if (LoginUser.isTeacher()) {
				intent.setClass(getActivity(), MainJiaoyanActivity.class);
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(getActivity(), "请使用教师账号");
			}
		}
	}

	/**
	 * 显示水印
	 */
	public void showShuiYin() {
		// The catch covers a call made before onCreateView has inflated mFragmentView.
		try {
			mFragmentView.findViewById(R.id.iv_main_fz_shuiyin).setVisibility(
					View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能适配器
	 * 
	 */
	class FuncsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Yxx_index> datas;

		public FuncsAdapter(List<Yxx_index> funcs, Context context) {
			if(funcs!=null)
				this.datas = funcs;
			else
				this.datas = new ArrayList<Yxx_index>();
			this.inflater = LayoutInflater.from(context);
		}

		public void refreshData(List<Yxx_index> funcs) {
			this.datas = funcs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only newly inflated rows look up their views; recycled rows take them from the
			// holder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.main_tab_main_item,
						null);
				holder.ivFuncPic = (SimpleDraweeView) convertView
						.findViewById(R.id.img_main_tab_mk_pic);
				holder.tvFuncName = (TextView) convertView
						.findViewById(R.id.tv_main_tab_mk_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Yxx_index index = datas.get(position);
			// The ty 0 placeholder always uses a bundled drawable. Other rows try the saved local
			// file first, then the icon URL, then the app logo, and an empty title falls back to a
			// fixed default.
			if(index.getTy()==0){
				String title = index.getTitle();
				holder.tvFuncName.setText(title);
				ImageLoader.loadDrawable(holder.ivFuncPic, R.drawable.jqqd);
			}else{
				String title = index.getTitle();
				String iconPath = index.getIconPath();
				if (iconPath != null && !"".equals(iconPath)) {
					ImageLoader.loadFile(holder.ivFuncPic, iconPath);
				} else if(index.getIcon()!=null&&!index.getIcon().isEmpty()) {
					ImageLoader.loadImage(holder.ivFuncPic, index.getIcon());
				}else{
					ImageLoader.loadDrawable(holder.ivFuncPic, R.drawable.app_logo);
				}
				if (title == null || "".equals(title)) {
					title="课程";
				}
				holder.tvFuncName.setText(title);
			}
			return convertView;
		}

		class ViewHolder {
			SimpleDraweeView ivFuncPic;
			TextView tvFuncName;
		}
	}
}
