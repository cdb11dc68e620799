/*
 * Screen with a custom title bar, a subject picker button and a two-page pager holding the 错题本明细
 * and 知识块详情 fragments. initData builds everything: it reads the saved default subject from
 * "znpc_sp", loads the user's subject list in the background to resolve defaulKm, and opens the
 * pager on the page given by the application's open type. Choosing a subject in the pop-up menu
 * saves its number under the key ZnpcApplication.getKmh reads, then sends a local broadcast.
 */
package com.dortavo.yxx.android.ctb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class CtbTabActivity_JZ extends BaseFragmentActivity{

	private MyPagerAdapter adapter;

	private PagerSlidingTabStrips tabs;
	private ViewPager pager;
	private SharedPreferences spZyse;
	private Button btnTitleKm;
	private LayoutInflater mInflater;
	private View layout_2;
	private KmPopMenu kmMenu;
	private List<Tkmbase> kmDatas;
	private Tkmbase defaulKm;
	
	private TextView tvLogin = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt for the custom
		// title after it, or Android rejects the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_main_jz);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		initData();
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		// initData assigns spZyse on its first run, so this check keeps onResume from building the
		// screen a second time.
		if (tvLogin != null && LoginUser.user != null && spZyse==null) {
			initData();
		}
	}
	
	private void initData() {
		spZyse = this.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);

		// 返回
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				onBackPressed();
			};
		});

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("错题本");

		// 科目
		btnTitleKm = (Button) findViewById(R.id.btn_top_ok);
		String dKm = spZyse.getString(ZnpcApplication.DEFAULKMH, "");
		List<Tkmbase> listKm = KmClientCache.cache.sequenceValues();
		// The button shows the name of the cached subject whose number matches the saved one; if
		// no cached subject matches, the layout's own text stays.
		if(!"".equals(dKm)){
			for(Tkmbase tkmbase:listKm){
				if(tkmbase.getKmh().equals(dKm)){
					btnTitleKm.setText(""+tkmbase.getMc());
					break;
				}
			}
		}else{
			btnTitleKm.setText("科目");
		}
		
		btnTitleKm.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final AdapterView.OnItemClickListener kmItemClick=new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
						// The choice is committed to preferences before the broadcast goes out, so
						// any receiver registered for that action with LocalBroadcastManager can
						// already read the new value.
						Tkmbase tkmbase=(Tkmbase) parent.getItemAtPosition(position);
						btnTitleKm.setText(tkmbase.getMc());
						spZyse.edit().putString(ZnpcApplication.DEFAULKMH, tkmbase.getKmh()).commit();
						if(kmMenu!=null){
							kmMenu.window.dismiss();
						}
						
						// 发送广播
						Intent intent = new Intent("android.intent.action.CART_BROADCAST");
						LocalBroadcastManager.getInstance(CtbTabActivity_JZ.this).sendBroadcast(intent);
						
					}
				};
				int popwidth=AppMethod.getWidthandHeight(CtbTabActivity_JZ.this)[0];
				// Subjects are fetched only when no list is held yet; the menu is then built in
				// doResult, or at once when kmDatas already has entries, and an empty result shows
				// no menu.
				if(kmDatas==null||kmDatas.isEmpty()){;
					new ProgressExecutor<Void>(CtbTabActivity_JZ.this,false,R.drawable.progress_bar_loading){
						
						public Void execute() throws Exception {
							String ksh=AppMethod.getKsh(CtbTabActivity_JZ.this);
							kmDatas= ClientFactory.createService(KmService.class).getKms(ksh);
							return null;
						};
						
						public void doException(Exception ex) {
							btnTitleKm.setText("科目");
							DialogUtils.showShortToast(CtbTabActivity_JZ.this,"没有找到对应用户的科目号");
						};
						
						public void doResult(Void t) {
							if(kmDatas!=null&&!kmDatas.isEmpty()){
								kmMenu=new KmPopMenu(v, CtbTabActivity_JZ.this,kmDatas, kmItemClick, popwidth);
							}
						};
						
					}.start();
				}else{
					kmMenu=new KmPopMenu(v, CtbTabActivity_JZ.this,kmDatas, kmItemClick, popwidth);
				}
			}
		});

		// 获取默认科目
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		int openType = myApp.getOpenType();
		
		// getServiceKmList catches service errors and returns null, so a failed service call ends
		// in doResult with kmDatas null; doException sees only errors raised elsewhere in execute.
		ProgressExecutor<Void> getDefaulKmh = new ProgressExecutor<Void>(
				this, false, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String ksh = ZnpcApplication.getKsh(CtbTabActivity_JZ.this);
				kmDatas = ZnpcApplication.getServiceKmList(CtbTabActivity_JZ.this, ksh);
				return null;
			}

			@Override
			public void doException(Exception ex) {
				defaulKm = null;
				DialogUtils.showShortToast(CtbTabActivity_JZ.this, "没有找到对应用户的科目号");
			}

			@Override
			public void doResult(Void result) {
				// getKmh may store the first cached subject as the default or show a toast when
				// none exists. Example: saved number "5" with fetched subjects numbered 3, 5 and 7
				// sets defaulKm to the second one; with no match it stays null.
				String defaulKmh = ZnpcApplication.getKmh(CtbTabActivity_JZ.this);
				if (kmDatas != null) {
					for (Tkmbase km : kmDatas) {
						if (km.getKmh().equals(defaulKmh)) {
							defaulKm = km;
							break;
						}
					}
					if (defaulKm != null) {
						defaulKm.getMc();
					}
					return;
				}

			}
			
			};

			getDefaulKmh.start();
			
		// 初始化 Tabs
		tabs = (PagerSlidingTabStrips) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);

		pager = (ViewPager) findViewById(R.id.pager);
		// With only two pages, this keeps both fragments attached while either one is shown.
		pager.setOffscreenPageLimit(2);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		// openType comes from the application, where showTab can store it, so the caller decides
		// which page opens first.
		pager.setCurrentItem(openType);

		// 4 dp converted to pixels for the current screen; at a density of 2.0 this gives 8
		// pixels.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The strip is bound after the adapter and current item are set, so it reads titles and
		// the selected page from a ready pager.
		tabs.setViewPager(pager);
		
		
	}
	
	/**
	 * Titles come from getTtitles, so the page count is its length, 2; getItem maps positions 0
	 * and 1 to the two fragment types and passes the position on to newInstance.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		String[] TITLES = getTtitles();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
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
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = CuotibenMx_jz.newInstance(position);

				break;

			case 1:
				fragment = CuotibenZskxq_jz.newInstance(position);
				
				break;

			
			}

			return fragment;
		}

	}

	

	/**
	 * The order here must match the cases in MyPagerAdapter.getItem, since a title and its
	 * fragment are found by the same position.
	 */
	public String[] getTtitles() {
		
			String[] TITLES = { "错题本明细", "知识块详情" };
			return TITLES;
		
	}
	

}
