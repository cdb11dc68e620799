/*
 * Shows the detail screen for a Ts_xxb record received as the "xxb" intent extra: a two-tab pager,
 * a star-rating panel that slides in and out, a collect button, a share popup and a file download.
 * onCreate reads the extra and calls initData, which inflates the layout, binds views and
 * listeners, then starts proData; proData fills the shared test object and only then builds the
 * pager adapter, whose tab titles and fragments depend on test. The rating panel, the collect
 * button and the upload all read and write the same test and chosenRating fields, so test must be
 * set before any of them runs.
 */
package com.dortavo.yxx.android.ts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.ts.TsXxbDetailActivity.Test;
import com.dortavo.yxx.android.ts.TsXxbDetailActivity.TestItem;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.utils.ShareUntils;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.yxx.android.view.PagerSlidingTabStrip;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class TsXxbDetailPayOffActivity extends BaseFragmentActivity implements OnClickListener {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private Ts_xxb ts_xxb;
	private MyPagerAdapter adapter;
	private LinearLayout llPf, llStars;
	private ImageView star1, star2, star3, star4, star5;
	private TranslateAnimation leftToRight;
	private TranslateAnimation rightToLeft;
	private int chosenRating = 0;
	private View parent;
	private PopupWindow pop;
	private SharedPreferences spZyse;
	private final Handler handler = new Handler();

	private int windowWidth = 0;

	private ShareUntils shareutils;

	private ImageView ivCollection;

	private String fileurl;// 文件位置
	private String filepath;// 存放位置

	private TextView tvShowWord;

	private ShareEntity shareEntity = null;

	private Test test;

	/**
	 * Sends drawable invalidations to the action bar background and runs or cancels a drawable's
	 * scheduled callbacks on the activity's handler.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the first element of the array from getWidthandHeight; initData uses it to size
		// the slide distance of the rating panel.
		windowWidth = AppMethod.getWidthandHeight(this)[0];
		ts_xxb = (Ts_xxb) getIntent().getSerializableExtra("xxb");

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setContentViews() {
		parent = View.inflate(this,R.layout.ts_xxb_detail_payoff_activity, null);
		setContentView(parent);
		initView();
		initListener();
	}

	private void initData() {

		// tabs is only assigned inside this block, so the inflate, data load and animation setup
		// run once per activity instance.
		if (tabs == null) {
			setContentViews();
			proData();
			// 左右滑出动画
			leftToRight = new TranslateAnimation(0, windowWidth * 3 / 4, 0, 0);
			leftToRight.setDuration(200);
			rightToLeft = new TranslateAnimation(windowWidth * 3 / 4, 0, 0, 0);
			rightToLeft.setDuration(200);
			leftToRight.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The panel is hidden only after the slide-out ends, so it stays visible while
					// it moves off screen.
					llStars.setVisibility(View.GONE);
				}
			});
			llStars.setVisibility(View.GONE);

			// pager and tabs are assigned here, after proData has started, and doResult reads both
			// of them.
			tabs = (PagerSlidingTabStrip) findViewById(R.id.ts_tabs);
			tabs.setShouldExpand(true);
			pager = (ViewPager) findViewById(R.id.ts_pager);
			pager.setOffscreenPageLimit(1);
		}
	}

	private void proData() {
		ProgressExecutor<List<Test>> xxbDetail = new ProgressExecutor<List<Test>>(null) {

			@Override
			public List<Test> execute() throws Exception {

				// 测试数据
				test = new Test();
				List<TestItem> items = new ArrayList<TestItem>();
				TestItem item = new TestItem();
				item.setId("1");
				item.setVideoUrl("");
				item.setZhishishuli("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				items.add(item);
				TestItem item2 = new TestItem();
				item2.setId("1");
				item2.setVideoUrl("");
				item2.setZhishishuli("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				items.add(item2);
				test.setItems(items);
				test.setId("aaa");
				test.setJiajie("44aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				test.setMoney("44");
				test.setPeopleNum("33");
				test.setPingjia(4.6);
				return null;
			}

			@Override
			public void doException(Exception ex) {

			}

			@Override
			public void doResult(List<Test> lxiaotiList) {
				// The adapter must be built here, after test is set, because its TITLES field
				// calls getTtitles, which reads test.getItems().
				adapter = new MyPagerAdapter(getSupportFragmentManager());

				pager.setAdapter(adapter);
				pager.setCurrentItem(0);

				// Converts 2 dp to pixels for the current display; at a density of 3 this gives a
				// 6-pixel gap between pages.
				final int pageMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
								.getDisplayMetrics());
				pager.setPageMargin(pageMargin);

				tabs.setViewPager(pager);
				// Shows the already-collected icon when the loaded data is marked as collected, so
				// the icon matches what the collect button checks.
				if(test.isCollection()){
					ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
				}
			}
		};
		xxbDetail.start();
	}

	private void initView() {
		llPf = (LinearLayout) findViewById(R.id.ll_tx_xxb_detail_pf);
		llStars = (LinearLayout) findViewById(R.id.ll_ts_xxb_stars);
		star1 = (ImageView) findViewById(R.id.iv_ts_xxb_star_1);
		star2 = (ImageView) findViewById(R.id.iv_ts_xxb_star_2);
		star3 = (ImageView) findViewById(R.id.iv_ts_xxb_star_3);
		star4 = (ImageView) findViewById(R.id.iv_ts_xxb_star_4);
		star5 = (ImageView) findViewById(R.id.iv_ts_xxb_star_5);
		ivCollection = (ImageView) findViewById(R.id.iv_collection);
		tvShowWord = (TextView) findViewById(R.id.tv_ts_xxb_detail_payoff_showword);

		// 底部分享栏
		shareEntity = new ShareEntity();
		shareEntity.setContent_id("test");
		shareEntity.setTitle("test");
		shareEntity
				.setType_img("http://pic44.nipic.com/20140721/11624852_001107119409_2.jpg");
		shareEntity.setUrl("https://www.baidu.com/");
		shareutils = new ShareUntils(this, shareEntity);

		fileurl = "";
		filepath = "";

		pop = ShareUntils.initPopGridview(this, new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (shareutils != null) {
					// Popup positions 0 to 4 each pick a share target; positions 2 and 3 call the
					// same wechatShare method with 0 and 1. Any other position only closes the
					// popup.
					if (position == 0) {
						shareutils.shareToQQ(position);
					} else if (position == 1) {
						shareutils.shareToQzone(position);
					} else if (position == 2) {
						// 微信好友分享
						shareutils.wechatShare(0);
					} else if (position == 3) {
						// 微信朋友圈分享
						shareutils.wechatShare(1);
					} else if (position == 4) {
						Intent i = new Intent(TsXxbDetailPayOffActivity.this,
								WeiboShareActivity.class);
						Bundle b = new Bundle();
						// Passes the share entity as a serializable bundle extra under the key
						// "shareEntity" to the started share activity.
						b.putSerializable("shareEntity", shareEntity);
						i.putExtras(b);
						startActivity(i);
					}
					if (pop.isShowing()) {
						pop.dismiss();
					}
				}
			}
		});
	}

	private void initListener() {
		llPf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works as a toggle: the first tap slides the panel in and changes the label, and
				// the second tap either uploads the rating or slides the panel out.
				if (llStars.getVisibility() == View.GONE) {
					llStars.setVisibility(View.VISIBLE);
					llStars.startAnimation(rightToLeft);
					tvShowWord.setText("确定");
				} else {
					tvShowWord.setText("评分");
					int mypingjia = 0;
					// The stored rating is kept as a string and parsed here; it stays 0 when none
					// is stored.
					if (test.getMypingjia() != null) {
						mypingjia =Integer.valueOf(test.getMypingjia());
					}
					// 评分有变化时上传
					if (chosenRating != 0&&mypingjia!=chosenRating) {
						uploadMyPingJia();
					} else {
						llStars.startAnimation(leftToRight);
					}
				}
			}
		});
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);

		// 阻止点击事件穿透
		llStars.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.ib_top_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.iv_download).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						download();
					}
				});

		ivCollection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collection is requested only when test is not yet marked collected; otherwise a
				// toast is shown instead.
				if(test.isCollection()){
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "已收藏");
				}else{
					collection();
				}
				
			}
		});

		findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	private void download(){
		downloadPdf d = new downloadPdf();
		d.execute();
	}

	private void collection() {
		ProgressExecutor<List<Test>> xxbDetail = new ProgressExecutor<List<Test>>(
				null) {
			int result = 0;
			@Override
			public List<Test> execute() throws Exception {
				String ksh = MyLoginUser.getStudent().getId();
				// The service result is kept in the executor's own result field, and doResult
				// treats only a value of 1 as success.
				result = ClientFactory.createService(XsXxbService.class).scXxb(ksh, ts_xxb.getId());
				return null;
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏失败");
			}

			@Override
			public void doResult(List<Test> lxiaotiList) {
				if(result==1){
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏成功");
					// Marks test as collected, so later taps on the collect button show a toast
					// instead of calling the service again.
					test.setCollection(true);
					ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
				}else{
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏失败");
				}
			}
		};
		xxbDetail.start();
	}

	private void share() {
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void uploadMyPingJia() {
		ProgressExecutor<List<Test>> xxbDetail = new ProgressExecutor<List<Test>>(
				this) {
			int result = 0;
			@Override
			public List<Test> execute() throws Exception {
				String ksh = MyLoginUser.getStudent().getId();
				// Any non-negative return from pjXxb counts as success and is stored as 1; a
				// negative return is stored as 0.
				result =ClientFactory.createService(XsXxbService.class).pjXxb(ksh, ts_xxb.getId(),chosenRating, null) >= 0 ? 1 : 0;
				
				return null;
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "评价失败");
				llStars.startAnimation(leftToRight);
			}

			@Override
			public void doResult(List<Test> lxiaotiList) {
				if(result==1){
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "评价成功");
				}else{
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "评价失败");
				}
				// The chosen rating is stored as the user's rating even when the result was 0, so
				// tapping the same star again will not upload. The exception path skips this, so
				// the stored rating is unchanged there.
				test.setMypingjia(chosenRating+"");
				llStars.startAnimation(leftToRight);
			}
		};
		xxbDetail.start();
	}

	@Override
	public void onClick(View v) {
		// Maps each of the five star views to a rating from 1 to 5; clicks from any other view
		// keep the previous rating and only redraw.
		if (v.getId() == R.id.iv_ts_xxb_star_1) {
			chosenRating = 1;
		} else if (v.getId() == R.id.iv_ts_xxb_star_2) {
			chosenRating = 2;
		} else if (v.getId() == R.id.iv_ts_xxb_star_3) {
			chosenRating = 3;
		} else if (v.getId() == R.id.iv_ts_xxb_star_4) {
			chosenRating = 4;
		} else if (v.getId() == R.id.iv_ts_xxb_star_5) {
			chosenRating = 5;
		}
		star();
	}

	private void star() {
		// Resets all five stars to the empty image first; the switch then fills stars from
		// chosenRating down to 1.
		star1.setImageResource(R.drawable.star2);
		star2.setImageResource(R.drawable.star2);
		star3.setImageResource(R.drawable.star2);
		star4.setImageResource(R.drawable.star2);
		star5.setImageResource(R.drawable.star2);
		switch (chosenRating) {
		// The missing breaks are what fill the stars: chosenRating 3 sets star3, falls through to
		// star2 and star1, then breaks. A rating of 0 matches no case, so every star stays empty.
		case 5:
			star5.setImageResource(R.drawable.star);
		case 4:
			star4.setImageResource(R.drawable.star);
		case 3:
			star3.setImageResource(R.drawable.star);
		case 2:
			star2.setImageResource(R.drawable.star);
		case 1:
			star1.setImageResource(R.drawable.star);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The titles are computed once, when the adapter is built, so later changes to
		 * test.getItems() do not change the tab count.
		 */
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
			Fragment fragment = null;
			// Position 0 is always the introduction fragment. Position 1 uses the detail fragment
			// when test has more than one item, and otherwise the fragment built from ts_xxb. Any
			// other position returns null.
			switch (position) {
			case 0:
				fragment = TsXxbDetailJjFragment.newInstance(0, test);
				break;
			case 1:
				if (test.getItems() != null && test.getItems().size() > 1) {
					fragment = TsXxbDetailXqFragment.newInstance(1, test);
				} else {
					fragment = TsXxbDetailZsslFragment.newInstance(1, ts_xxb);
				}
				break;
			}
			return fragment;
		}

	}

	/**
	 * Builds an introduction fragment for the given position from the current test object.
	 */
	public Fragment skipToTab(int position) {
		return TsXxbDetailJjFragment.newInstance(position, test);
	}

	public String[] getTtitles() {
		String TITLES[] = null;
		// The second title follows the same rule as getItem's position 1, so each tab label
		// matches its fragment.
		if (test.getItems() != null && test.getItems().size() > 1) {
			TITLES = new String[] { "简介", "详情" };
		} else {
			TITLES = new String[] { "简介", "知识梳理" };
		}
		return TITLES;
	}

	public void testonclick(View v) {
		Intent intent = new Intent(this, TsXxbCePingActivity.class);
		startActivity(intent);
	}
	
	class downloadPdf extends AsyncTask<Void,Void,Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			int downloadResult = 0;
			try{
				HttpDownloader download = new HttpDownloader();
				downloadResult = download.downfile(fileurl, filepath, ""); 
			}catch(Exception e){
				e.printStackTrace();
				downloadResult = -1;
			}
			return downloadResult;
		}
		
		@Override
		protected void onPostExecute(Integer t) {
			// A result of 0 shows the success toast and 1 shows the already-downloaded toast; any
			// other value, including -1, shows the failure toast.
			if (t == 0) {
				Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_SHORT)
						.show();
			} else if (t == 1) {
				Toast.makeText(getBaseContext(), "已经下载过", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
