/*
 * Shows the details of one teaching-research activity passed in through intent extras, with a
 * cover image, a two-tab pager and one state button. onCreate copies every extra into fields and
 * builds the replay and live-stream addresses. initView then binds the views, and initViewData
 * fills them and wires the button. A click picks an action from the mix of mZt, mRole and mQrzt:
 * sign up through baomingAndTongyi, start through zhiboAction, or open the player through
 * zhiboGoto, which first needs the activity's group chat from the cache or the server. A
 * successful sign-up rewrites mQrzt, so a later click can take a different branch.
 */
package com.dortavo.yxx.android.jiaoyan.xiangqing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.controller.SingleImageControllerListener;
import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBofangqiActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.service.IMCYxxQunService;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.Map;

public class JiaoyanXiangqingActivity extends BaseFragmentActivity {

	/**
	 * Sent to the player as its "type" extra: ZHIBOING goes with the live address mZbUrl, and
	 * ZHIBOEND goes with the replay address mUrl.
	 */
	private final static int ZHIBOING = 1;
	private final static int ZHIBOEND = 2;

	private String mId;
	private String mKmh;
	private String mTime;
	private String mTopic;
	private String mZjr;
	private String mNjkm;
	/**
	 * mZt, mRole and mQrzt hold string codes that are only compared by equality in the click
	 * handler; a successful sign-up sets mQrzt to "1".
	 */
	private String mZt;
	private String mRole;
	private String mUrl;
	private String mZbUrl;
	private String mFmUrl;
	private String mQrzt;
	private String mZtmc;
	private String mJj;
	private MyTabPagerAdapter mAdapter;
	private ViewPager mPager;
	private PagerSlidingTabStrips mTabs;
	private SimpleDraweeView mImgJiaoyanPic;
	private TextView mTvCreateName;
	private TextView mTvTime;
	private Button mBtnZt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_jiaoyanxiangqing);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		// The launching intent must carry extras, because getExtras() is dereferenced for each
		// key, and any key it lacks reads as null.
		mTopic = this.getIntent().getExtras().getString("topic");
		mId = this.getIntent().getExtras().getString("id");
		mFmUrl = this.getIntent().getExtras().getString("fmUrl");
		mKmh = this.getIntent().getExtras().getString("kmh");
		mZjr = this.getIntent().getExtras().getString("zjr");
		mNjkm = this.getIntent().getExtras().getString("njkm");
		mTime = this.getIntent().getExtras().getString("time");

		mZt = this.getIntent().getExtras().getString("zt");
		mRole = this.getIntent().getExtras().getString("role");
		mQrzt = this.getIntent().getExtras().getString("qrzt");
		mZtmc = this.getIntent().getExtras().getString("ztmc");

		mUrl = this.getIntent().getExtras().getString("url");
		// The relative path is joined to the app base with a slash, so url "a/b.mp4" becomes
		// getAppUrl() + "/a/b.mp4".
		mUrl = AppMethod.getAppUrl() + "/" + mUrl;
		mJj = this.getIntent().getExtras().getString("jj");
		// The live address ends with the activity id; for example, id "42" ends in "/live/42".
		mZbUrl = "rtmp://live.example:24402/live/" + mId;
		// initView must run first, because initViewData uses the view fields that it assigns.
		initView();
		initViewData();
	}

	private void initView() {
		Button ibBack = (Button) this.findViewById(R.id.ib_top_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView txTitle = (TextView) this.findViewById(R.id.tv_top_title);
		txTitle.setText(mTopic + "");
		Button rightBn = (Button) this.findViewById(R.id.btn_top_ok);
		rightBn.setVisibility(View.GONE);

		mImgJiaoyanPic = (SimpleDraweeView) this.findViewById(R.id.img_jiaoyan_pic);

		mTabs = (PagerSlidingTabStrips) findViewById(R.id.psts_jiaoyan_tabs);
		mTabs.setShouldExpand(true);
		mPager = (ViewPager) findViewById(R.id.vp_jiaoyan_pager);
		// A limit of one keeps the neighbour page alive, which with two tabs keeps both fragments
		// alive.
		mPager.setOffscreenPageLimit(1);
		mTvCreateName = (TextView) this.findViewById(R.id.tv_jiaoyan_createandkemuandbanji);
		mBtnZt = (Button) this.findViewById(R.id.btn_jiaoyan_zt);
		mTvTime = (TextView) this.findViewById(R.id.tv_jiaoyan_time);
	}

	private void initViewData() {
		mAdapter = new MyTabPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// Converts 2 dp to pixels for the current screen; at density 3.0 that is 6 px, and the
		// cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		mPager.setPageMargin(pageMargin);

		// Runs after setAdapter, so the tab strip can read the titles and count from the adapter.
		mTabs.setViewPager(mPager);

		// The two strings are joined with no separator between them.
		mTvCreateName.setText(mZjr + mNjkm);
		mBtnZt.setText(mZtmc);
		mTvTime.setText(mTime);

		// A non-empty cover URL wins. Otherwise the drawable is picked by the mKmh code, where
		// "02", "18" and "19" share one icon and "08" and "09" share another. A null or unlisted
		// code gets the loading placeholder.
		if (mFmUrl != null && !mFmUrl.isEmpty()) {
			// Only one leading slash is removed before resolving, so "/img/a.jpg" becomes
			// "img/a.jpg".
			if (mFmUrl.startsWith("/")) {
				mFmUrl = mFmUrl.substring(1, mFmUrl.length());
			}
			mFmUrl = AppMethod.resdoImageURL(mFmUrl);
			ImageLoader.loadImage(mImgJiaoyanPic, mFmUrl, new SingleImageControllerListener(mImgJiaoyanPic));
		} else if ("01".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_yuwen);
		} else if ("02".equals(mKmh) || "18".equals(mKmh) || "19".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_suxue);
		} else if ("03".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_yingyu);
		} else if ("04".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_zhengzhi);
		} else if ("05".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_wuli);
		} else if ("06".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_huaxue);
		} else if ("07".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_lishi);
		} else if ("08".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_dianwotifen);
		} else if ("09".equals(mKmh)) {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.icon_dianwotifen);
		} else {
			ImageLoader.loadDrawable(mImgJiaoyanPic, R.drawable.ts_xxb_list_item_img_loading);
		}
		// The fields are read when the click happens, not when the listener is set, so the mQrzt
		// update from sign-up affects the next click. Any combination not listed below does
		// nothing.
		mBtnZt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//未开始
				if ("0".equals(mZt) && "1".equals(mRole) && "1".equals(mQrzt)) {
					DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "报名中……");
				}
				else if ("1".equals(mZt) && "1".equals(mRole) && "1".equals(mQrzt)) {
					zhiboAction();
				}
				//我是主持人正在直播 已经报名状态
				else if ("2".equals(mZt) && "1".equals(mRole) && "1".equals(mQrzt)) {
					zhiboIng();
				} else if ("3".equals(mZt) && "1".equals(mRole) && "1".equals(mQrzt)) {
					zhiboEnd(mUrl, ZHIBOEND);
				} else if (("0".equals(mZt) || "1".equals(mZt) || "2".equals(mZt)) && "4".equals(mRole) && "1".equals(mQrzt)) {
					zhiboGoto(mZbUrl, ZHIBOING);
				} else if ("3".equals(mZt) && "4".equals(mRole) && "1".equals(mQrzt)) {
					zhiboEnd(mUrl, ZHIBOEND);
				} else if ("0".equals(mZt) && "4".equals(mRole) && "0".equals(mQrzt)) {
					baomingAndTongyi(1);
				} else if ("3".equals(mZt) && "4".equals(mRole) && "0".equals(mQrzt)) {
					zhiboEnd(mUrl, ZHIBOEND);
				} else if (("1".equals(mZt) || "2".equals(mZt)) && "4".equals(mRole) && "0".equals(mQrzt)) {
					DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "直播进行中，你没有权限进入直播间");
				} else if (("0".equals(mZt) || "1".equals(mZt) || "2".equals(mZt)) && "5".equals(mRole) && "1".equals(mQrzt)) {
					zhiboGoto(mZbUrl, ZHIBOING);
				} else if ("3".equals(mZt) && "5".equals(mRole) && "1".equals(mQrzt)) {
					zhiboEnd(mUrl, ZHIBOEND);
				} else if ("0".equals(mZt) && "-1".equals(mRole) && "0".equals(mQrzt)) {
					baomingAndTongyi(2);
				} else if ("3".equals(mZt) && "-1".equals(mRole) && "0".equals(mQrzt)) {
					zhiboEnd(mUrl, ZHIBOEND);
				}

			}
		});
	}

	/**
	 * 1报名2同意邀请
	 */
	private void baomingAndTongyi(final int type) {
		// execute makes the service call, and its map result or its exception is passed to
		// doResult or doException.
		new ProgressExecutor<Map<String, Object>>(this, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(JyhdService.class).tybmJyhd(mId, type);
			}

			@Override
			public void doException(Exception e) {
				DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, e.getMessage());
			}

			@Override
			public void doResult(Map<String, Object> t) {
				// A code of "0" counts as success: the server message is shown, mQrzt becomes "1"
				// and the button is relabelled. For role "4", the next click then reaches a
				// zhiboGoto branch instead of signing up again. Any other code shows two toasts,
				// and a missing code shows one.
				if (t.get("code") != null) {
					String code = t.get("code").toString();
					if ("0".equals(code)) {
						DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, t.get("msg") + "");
						mQrzt = "1";
						mBtnZt.setText("进入直播");
					} else {
						DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, t.get("msg") + "");
						DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "同意邀请或报名参加教研活动失败");
					}
				} else {
					DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "同意邀请或报名参加教研活动失败");
				}
			}
		}.start();
	}

	private void zhiboGoto(final String url, final int type) {
		// The group id is the activity id with a fixed prefix, so mId "42" gives "jyhd_42".
		final String qunId = "jyhd_" + mId;
		IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(qunId);
		//查询缓存，如果没有，去查询服务器端
		if (im_Qun != null) {
			IMQunAndDiscusCache.cache.refresh();
			Intent intent = new Intent();
			intent.setClass(JiaoyanXiangqingActivity.this, JiaoyanZhiboBofangqiActivity.class);
			intent.putExtra("im_Qun", im_Qun);
			intent.putExtra("position", 0);
			intent.putExtra("isZx", false);
			intent.putExtra("zbUrl", url);
			intent.putExtra("kcId", mId);
			intent.putExtra("type", type);
			intent.putExtra("newMsg", im_Qun.getNewMsgNum());
			intent.putExtra("msg", (IMMsg) null);
			// If the player activity is already in the task, it is brought to the front instead of
			// a second copy being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("huihuatype", 1);
			startActivity(intent);
		} else {
			new ProgressExecutor<IM_Qun>(null, R.drawable.progress_bar_loading) {
				@Override
				public IM_Qun execute() throws Exception {
					return ClientFactory.createService(IMCYxxQunService.class).getQun(qunId);
				}

				@Override
				public void doResult(IM_Qun t) {
					if (t != null) {
						IMQunAndDiscusCache.cache.put(qunId, t);
						IMQunAndDiscusCache.cache.refresh();
						Intent intent = new Intent();
						intent.setClass(JiaoyanXiangqingActivity.this, JiaoyanZhiboBofangqiActivity.class);
						intent.putExtra("im_Qun", t);
						intent.putExtra("position", 0);
						intent.putExtra("isZx", false);
						intent.putExtra("zbUrl", url);
						intent.putExtra("kcId", mId);
						intent.putExtra("type", type);
						intent.putExtra("newMsg", t.getNewMsgNum());
						intent.putExtra("msg", (IMMsg) null);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("huihuatype", 1);
						startActivity(intent);
					} else {
						DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "群组不存在");
					}
				}
			}.start();
		}
	}

	/**
	 * A pass-through to zhiboGoto; every caller passes mUrl with ZHIBOEND.
	 */
	private void zhiboEnd(String url, int type) {
		zhiboGoto(url, type);
	}

	private void zhiboIng() {
		DialogUtils.showLongToast(this, "重新进入推流界面,android端暂时还未实现");
	}

	private void zhiboAction() {
		// Asks the server to set the activity state to 1. A code of "0" shows a notice, another
		// code shows the server message or an empty toast, and no code shows a failure toast. mZt
		// is not changed here, so the next click takes the same branch.
		new ProgressExecutor<Map<String, Object>>(this, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(JyhdService.class).updateJyhdZt(mId, 1);
			}

			@Override
			public void doResult(Map<String, Object> t) {
				if (t.get("code") != null) {
					if ("0".equals(t.get("code").toString())) {
						DialogUtils.showLongToast(JiaoyanXiangqingActivity.this, "进入推流界面,android端暂时还未实现");
					} else {
						String msg = "";
						if (t.get("msg") != null) {
							msg = t.get("msg").toString();
						}
						DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, msg);
					}
				} else {
					DialogUtils.showShortToast(JiaoyanXiangqingActivity.this, "直播失败");
				}
			}
		}.start();
	}

	/**
	 * Serves two fixed pages whose count comes from TITLES. Position 0 is the intro built from
	 * mJj, and position 1 is the list built from mId.
	 */
	private class MyTabPagerAdapter extends FragmentPagerAdapter {
		// 标题列表
		String[] TITLES = new String[] { "简介", "邀请人列表" };

		public MyTabPagerAdapter(FragmentManager fm) {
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
			BaseFragment mFragment = null;
			switch (position) {
			case 0:
				mFragment = JiaoyanJianjieFragment.newInstance(position, mJj);
				break;
			case 1:
				mFragment = JiaoyanBaomingListFragment.newInstance(position, mId);
				break;
			// Any position beyond the listed cases returns null, so a new title needs a matching
			// case.
			default:
				break;
			}
			return mFragment;
		}

	}
}
