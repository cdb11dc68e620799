/*
 * Builds the 互动 tab: a title bar with a popup menu, and a ViewPager of three pages (通知, 会话, 联系人)
 * tied to a sliding tab strip. The page adapter creates each page fragment with its presenter and
 * repositories up front. Page changes, resumes and the "chat.finish" and "tongzhi.oa" broadcasts
 * all end in the shared pager and mCurrentChildFragmentIndex. setChildFragmentUiHidden then marks
 * only the current page as selected on the pages that implement XiaoxiToZhiXun.ReceiveFragment.
 */
package com.dortavo.yxx.android.hudong.v2;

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
import android.view.LayoutInflater;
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
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzu_new;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaPresenter_new;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiFragment;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiPresenter;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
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

/**
 * The 互动 tab: pages 通知 / 会话 / 联系人 (IMApplication.TONGZHI / HUIHUA / LIANXIREN) and the title menu.
 */
public class HdTabFrament extends BaseFragment{
	
	private static final String ARG_POSITION = "position";
	public TextView titleView;
	/**
	 * Static, so one inflated view is shared by every instance of this fragment; onCreateView
	 * inflates it again only when it is null or this instance has no tabs yet.
	 */
	public static View mFragmentView;
	public SharedPreferences spZyse;
	public TitltPopMenu menu;
	protected PagerSlidingTabStrips tabs;
	protected ViewPager pager;
	
	private hdPagerAdapter adapter;

	private boolean isPrepared;

	private boolean mHasLoadedOnce;
	
	/**
	 * Stores the position in the arguments under "position" so it survives recreation of the
	 * fragment.
	 */
	public static HdTabFrament newInstance(int position){
		HdTabFrament f = new HdTabFrament();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		DialogUtils.showILog("push", "HdTabFragment:onAttach");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		DialogUtils.showILog("push", "HdTabFragment:onDeAttach");
	}
	private chatBroadcastReceiver chatBroadcastReceiver = new chatBroadcastReceiver();

	/**
	 * Switches pages on broadcasts: "chat.finish" goes to the 会话 page (index 1) and "tongzhi.oa"
	 * to the 通知 page (index 0).
	 */
	private class chatBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("chat.finish".equals(action)){
				changeTab(1);
			}else if("tongzhi.oa".equals(action)){
				changeTzTab();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(chatBroadcastReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new instance has tabs == null even when the static view exists, so it inflates a fresh
		// view instead of reusing one whose pager and adapter belong to an older instance.
		if(mFragmentView == null || this.tabs == null){
			mFragmentView = inflater.inflate(R.layout.hd_tab_main, container, false);
			initView();
		}
		// A View can have only one parent, and adding one that already has a parent throws
		// IllegalStateException, so the reused view is detached before it is returned.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		
		// The receiver is registered each time a view is created and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dortavo.yxx.hudonghuihua.newmsg");
		filter.addAction("chat.finish");
		filter.addAction("tongzhi.oa");
		getActivity().registerReceiver(chatBroadcastReceiver, filter);
		
		return mFragmentView;
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		if(isVisible){
			DialogUtils.showILog("push", "可见");
			// Records the Umeng event "hudongjiazai" with the user's role and name; every
			// Throwable is caught so a failing analytics call or a missing login user cannot break
			// showing the tab.
			try{
				String eventKey = "hudongjiazai";
				String role = LoginUser.getRole();
				String userName = LoginUser.user.getUserName();
				AppParam.getInstance().getQy();
				Map<String,String> map_ekv = new HashMap<String, String>();
				map_ekv.put("roleName", role);
				map_ekv.put("userName", userName);
				map_ekv.put("visibleFragment", "互动加载");
				map_ekv.put("level", "A");
				MobclickAgent.onEvent(getActivity(), eventKey,  map_ekv);
			}catch(java.lang.Throwable e){
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onInvisible() {
		super.onInvisible();
		DialogUtils.showILog("push", "不可见");
	}
	@Override
	public void onResume() {
		
		super.onResume();
		if(pager!=null){
			IMApplication myApp = (IMApplication)getActivity().getApplication();
			// For open type 22 nothing is switched here. For 10 or 0 the method returns at once,
			// which also skips marking the current child page and the onVisible call below. Any
			// other value lets the application choose the page through showHuDongTab.
			if (myApp.getOpenType() != 22){
				if(myApp.getOpenType() == 10 
						|| myApp.getOpenType() == 0){
					return;
				}
				
				try{
					myApp.showHuDongTab(pager);
				}catch(Exception e){
					e.printStackTrace();
				}catch(Error es ){
					es.printStackTrace();
				}
				
			}
		}
		try{
			setChildFragmentUiHidden();
		}catch(Exception e){
			
			e.printStackTrace();
		}catch(Error es){
			es.printStackTrace();
		}
		if(isVisible()){
			onVisible();
		}
	}
	
	/**
	 * Index of the page last selected; starts on the 通知 page (0) and is updated only from
	 * onPageSelected.
	 */
	protected int mCurrentChildFragmentIndex = 0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	/**
	 * First clears the selected flag on every page that is a ReceiveFragment, then sets it on the
	 * current one. With index 1, pages 0 and 2 get false and page 1 gets true, each only if it
	 * implements the interface.
	 */
	protected void setChildFragmentUiHidden() throws Exception, Error{
		if(adapter != null){
			int itemCount = adapter.getCount();
			for(int i=0;i<itemCount;i++){
				Fragment fragment = adapter.getItem(i);
				if (fragment instanceof XiaoxiToZhiXun.ReceiveFragment)
					((XiaoxiToZhiXun.ReceiveFragment) fragment).setPagerViewSelected(false);
			}
			Fragment fragemnt = adapter.getItem(mCurrentChildFragmentIndex);
			if(fragemnt != null && fragemnt instanceof XiaoxiToZhiXun.ReceiveFragment){
				((XiaoxiToZhiXun.ReceiveFragment) fragemnt).setPagerViewSelected(true);
			}
		}
	}
	@SuppressLint("NewApi")
	protected void initView() {
		initTitle();
		
		tabs = (PagerSlidingTabStrips) mFragmentView.findViewById(R.id.hd_tabs);
		tabs.setShouldExpand(true);
		
		pager = (ViewPager) mFragmentView.findViewById(R.id.hd_pager);
		pager.setOffscreenPageLimit(1);
		// Uses the child FragmentManager, so the page fragments belong to this fragment
		// rather than to the activity.
		adapter = new hdPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(pagerChangeListener);
		
		// Converts 4 dp to pixels for the current screen, e.g. 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
		tabs.setViewPager(pager);
	}
	protected ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(final int position) {
			// Posted to the pager, so the index update and page marking run on a later pass of the
			// main loop, after the pager has finished handling the selection.
			pager.post(new Runnable() {
				
				@Override
				public void run() {
					mCurrentChildFragmentIndex = position;
					try{
						setChildFragmentUiHidden();
					}catch(Exception e){
						e.printStackTrace();
					}catch(Error es){
						es.printStackTrace();
					}
				}
			});
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			DialogUtils.showILog("push", state+"\t");
		}
	};
	public   void initTxTitle(Button btnTx) { 
		btnTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				startActivity(i);
			}
		});
	}
	public void initTitle() {
		spZyse = getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		Button btnTx = (Button) mFragmentView.findViewById(R.id.bt_user_mes);
		titleView = (TextView) mFragmentView.findViewById(R.id.edTitleText);
		titleView.setText("互动");
		btnTx.setVisibility(View.GONE);
		
		Button btnTitleKm = (Button) mFragmentView.findViewById(R.id.btKm);
		btnTitleKm.setVisibility(View.GONE);
		
		final ImageButton btChoose = (ImageButton) mFragmentView.findViewById(R.id.btchoose); 
		btChoose.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TitleMenuBean bean = (TitleMenuBean)parent.getItemAtPosition(position);
					menuSettingListener(bean,getActivity(),spZyse);
					if(menu!=null)
						menu.window.dismiss();
					}
			};
			
			@Override
			public void onClick(View v) {
				// The list is rebuilt on every click, so the hooks in menuSettingList can change
				// the entries each time. The popup is half as wide as the first value from
				// SavePath.getWidthandHeight, e.g. 1080 becomes 540.
				List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				int[] size = SavePath.getWidthandHeight(getActivity());
				int popwidth = size[0];
				popwidth = (int)(popwidth * 0.5);
				menu = new TitltPopMenu(v,getActivity(),datas,chooseClickListener,popwidth);

			}
		});

	}
	/**
	 * Chooses the action by the entry's display name: "发起群聊" opens CreateTaolunzu_new with type
	 * "cjq", "加入群组" opens ShenqingruqunActivity, and any other name does nothing.
	 */
	public  void menuSettingListener(TitleMenuBean bean, Activity context,
			SharedPreferences spZyse ) {
		if (bean.getName().equals("发起群聊")) {
			Intent intent = new Intent();
			intent.setClass(context, CreateTaolunzu_new.class);
			intent.putExtra("type", "cjq");
			context.startActivity(intent);
		}else if(bean.getName().equals("加入群组")){
			Intent intent = new Intent();
			intent.setClass(context, ShenqingruqunActivity.class);
			context.startActivity(intent);
		}
 	}
	/**
	 * Order of the entries: whatever addTopTitleMenu adds, then the two group entries, then
	 * whatever addBottomTitleMenu adds.
	 */
	public  void menuSettingList(List<TitleMenuBean> datas) {
		addTopTitleMenu(datas);
		TitleMenuBean fqql = TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
		datas.add(fqql);
		TitleMenuBean jrqz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_czq, "加入群组");
		datas.add(jrqz);
		addBottomTitleMenu(datas);
	}
	/**
	 * Empty hook that a subclass can override to append entries after the group entries.
	 */
	public void addBottomTitleMenu(List<TitleMenuBean> datas){
		
	}
	public void addTopTitleMenu(List<TitleMenuBean> datas){
		
	}
	/**
	 * The length of this array is the adapter's page count, and getItem indexes the three
	 * fragments built in the adapter, so the titles and the fragments must stay equal in number
	 * and order.
	 */
	public String[] getTtitles(){
		String[] TITLES = { "通知", "会话", "联系人" };
		return TITLES;
	}
	
	public class hdPagerAdapter extends FragmentPagerAdapter {
		String[] TITLES = getTtitles();
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		public hdPagerAdapter(FragmentManager fm) {
			super(fm);
			// Each presenter is built with its fragment and the repositories from Injection, and
			// is not stored in the adapter; the 会话 presenter gets the notice repository as well.
			fragments.clear();
			HuDongTongZhiFragment tongZhiFragment = HuDongTongZhiFragment.newInstance(IMApplication.TONGZHI);
			new HuDongTongZhiPresenter(tongZhiFragment, Injection.provideHuDongTongZhiRepository(getActivity().getApplicationContext()));
			fragments.add(tongZhiFragment);
			HuDongHuihuaFragment_new huDongHuihuaFragment = HuDongHuihuaFragment_new.newInstance(0);
			new HuDongHuiHuaPresenter_new(huDongHuihuaFragment, Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()), Injection.provideHuDongTongZhiRepository(getActivity().getApplicationContext()));
			fragments.add(huDongHuihuaFragment);
			fragments.add(HuDongLianXiRenFragment.newInstance(IMApplication.LIANXIREN));
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * After a recreation the FragmentManager may hand back a restored fragment instead of
		 * calling getItem. Putting it into the list keeps getItem, and so
		 * setChildFragmentUiHidden, working on the fragments actually shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, f);
			return f;
		}

	}
	@Override
	protected void lazyLoad() {
		initView();
		mHasLoadedOnce = true;
	}
	@Override
	public void onStop() {
		// Closes the title popup so it does not stay open over a stopped screen.
		if(menu != null){
			menu.window.dismiss();
		}
		super.onStop();
	}
	/**
	 * Any index other than -1 selects the 会话 page, position 1.
	 */
	public void changeTab(int index){
		if(index !=-1)
			pager.setCurrentItem(1);
	}
	public void changeTzTab(){
		pager.setCurrentItem(0);
	}
}
