/*
 * Shows one question from a list of knowledge-point records passed in the intent, and switches
 * between the question's analysis HTML and its answer-sheet view. initData reads the list and the
 * start index, then copies that record's fields into the activity. Every way of moving
 * (previous/next, swipe gestures, the pop-menu, onActivityResult) first updates position and
 * xth/sth/dth, then calls loadTm or loadDtk according to isDtk. Each loader fetches its data in a
 * ProgressExecutor's execute and applies it to the views in doResult. Analysis HTML is cached per
 * sth in stMap for the life of the activity.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.myGestureListener;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识点追综中的试题详情：题目解析与答题卡
 */
public class ZSdZzXqStxxActivity extends BaseActivity {

	/**
	 * Passed with encoding to every loadDataWithBaseURL call, for both the analysis HTML and the
	 * built answer text.
	 */
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	private Button btnMore;
	private Button btnBack;

	private TextView tvTitle;
	private List<DataKmZsd> zsdList;
	private int sum;
	private Bitmap photo;

	private Button btnLast;
	private Button btnDtk;
	private Button btnNext;
	/**
	 * Question number; it is shown in the title and sent as the th request parameter for the
	 * answer sheet.
	 */
	private short xth;
	/**
	 * Key for fetching the analysis and for the stMap cache.
	 */
	private String sth;
	/**
	 * The value "00" makes loadDtk show the answer text instead of an image, so it must be
	 * non-null when loadDtk runs.
	 */
	private String dth;
	private String ksh;
	private int testh;
	private String kmh;
	private SFWebView webTm;
	private ImageView imgDtk;
	/**
	 * True while the answer-sheet view is showing; every navigation path reads it to choose which
	 * loader to run.
	 */
	private boolean isDtk;
	private Map<String, String> stMap;
	private PopMenu menu;
	/**
	 * Index into zsdList; lastTm and nextTm keep it within 0..sum-1.
	 */
	private int position;

	private GestureDetector gestureDetector; // 手势处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, and its layout is set only
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);

		// Built before any touch can arrive, because dispatchTouchEvent passes every event to it.
		gestureDetector = new GestureDetector(this, new MGestureListener());
		initData();
		initView();
		initViewData();
		initListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last bitmap held by photo, whether it was downloaded or decoded from the
		// fallback resource.
		if (photo != null) {
			photo.recycle();
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {

		// If the extra is absent, zsdList is null and the size() call below throws a
		// NullPointerException.
		zsdList = (List<DataKmZsd>) getIntent()
				.getSerializableExtra("zsdList");
		// Must be a valid index into zsdList, or the get call below throws an
		// IndexOutOfBoundsException.
		position = getIntent().getExtras().getInt("position");
		sum = zsdList.size();

		DataKmZsd zsd = zsdList.get(position);

		xth = zsd.getXth();
		sth = zsd.getSth();
		dth = zsd.getDth();

		ksh = zsd.getKsh();
		testh = zsd.getTesth();
		kmh = zsd.getKmh();
		// The screen always opens on the analysis view.
		isDtk = false;

	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnMore.setText("题目列表");
		// The hidden buttons never receive clicks, so moving between questions happens through
		// swipe gestures.
		btnMore.setVisibility(View.GONE);

		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnLast.setVisibility(View.GONE);

		btnDtk = (Button) findViewById(R.id.btn_dtk_dtk);
		btnNext = (Button) findViewById(R.id.btn_dtk_next);
		btnNext.setVisibility(View.GONE);

		webTm = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgDtk = (ImageView) findViewById(R.id.fx_xt_img);
	}

	private void initViewData() {
		// Created once in onCreate, so cached analyses last until the activity ends.
		stMap = new HashMap<String, String>();
		tvTitle.setText("题目" + xth);
		if (isDtk) {
			loadDtk();
		} else {
			loadTm();
		}
	}

	private void initListener() {

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取屏幕显示尺寸
				menu = new PopMenu(btnMore, ZSdZzXqStxxActivity.this,
						getXtList(), new MenuClick(),
						AppMethod.getWidthandHeight(ZSdZzXqStxxActivity.this)[0]);
				menu.changPopState(v);

			}

		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnDtk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the view. The loaders set isDtk again themselves, so calls from other
				// paths stay consistent.
				isDtk = isDtk ? false : true;
				if (isDtk) {
					loadDtk();
				} else {
					loadTm();
				}
			}
		});

		btnLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastTm();
			}

		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				nextTm();
			}

		});

	}

	// 在需要处理手势事件的页面必须重写分发事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every event first; returning super's result lets child views still
		// handle the touch.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	private void loadTm() {
		btnDtk.setText("答题卡");
		isDtk = false;
		imgDtk.setVisibility(View.GONE);
		webTm.setVisibility(View.VISIBLE);
		ProgressExecutor<String> getTm = new ProgressExecutor<String>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				String urlTm;
				// If sth is empty or shorter than six characters, this message is returned and
				// then shown as the page content.
				if (Utils.isEmpty(sth) || sth.length() < 6) {
					urlTm = "试题解析为空！";
				} else {
					// On a cache hit the service is skipped. Stored values have already passed
					// through replaceHtmlImageURL.
					if (stMap.containsKey(sth)) {
						urlTm = stMap.get(sth);
					} else {
						urlTm = ClientFactory.createService(Ts_ZxlxService.class)
								.getStAll(sth);
						urlTm = AppMethod.replaceHtmlImageURL(urlTm);
						stMap.put(sth, urlTm);
					}
				}
				return urlTm;
			}

			@Override
			public void doResult(String urlTm) {
				// An empty result leaves the web view showing whatever it had before.
				if (!Utils.isEmpty(urlTm)) {
					webTm.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
			}

		};
		getTm.start();
	}

	private void loadDtk() {
		// Sets the flag here too, because navigation calls this method directly.
		isDtk = true;
		btnDtk.setText("试题分析");
		webTm.setVisibility(View.GONE);
		imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> getDtk = new ProgressExecutor<Void>(this,
				R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String cturl = ClientFactory.createService(XscxService.class)
						.getPjmarkUrl();
				cturl = AppMethod.getPjmarkUrl(cturl);
				// With testh=5, kmh "01", xth=3 and ksh "K1", this gives the base URL plus
				// "/res.do?rt=ksdtk&testh=5&kmh=01&type=1&th=3&ksh=K1", and the next line adds
				// "&pz=1&cjmx=1".
				String url = cturl + "/res.do?rt=ksdtk&testh=" + testh
						+ "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh;

				url += "&pz=1&cjmx=1";
				// The result is stored in the field so that doResult and onDestroy can reach it.
				photo = PictureUtils.returnDtkBitMap(url, ksh, testh + "", kmh,
						xth + "", ZSdZzXqStxxActivity.this);

				return null;
			}

			@Override
			public void doResult(Void result) {
				// Any dth other than "00" shows the bitmap; "00" replaces the image with the
				// answer text in the web view.
				if (!dth.equals("00")) {

					if (photo != null) {
						imgDtk.setImageBitmap(photo);
					} else {
						// If the download gave no bitmap, the notfind_img resource is decoded
						// instead and the stream is closed.
						java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
						photo = BitmapFactory.decodeStream(is);
						try {
							is.close();
						} catch (java.io.IOException e) {
						}
						imgDtk.setImageBitmap(photo);
					}

					if (imgDtk != null) {
					}

				} else {
					// 作答

					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);

					String urlTm = "";
					// For kgda "A" and bzda "B" this builds "作答：A<br>标准答案：B". A null kgda shows
					// "无".
					if (zsdList.get(position).getKgda() != null) {

						urlTm += "作答：" + zsdList.get(position).getKgda()
								+ "<br>";
					} else {

						urlTm += "作答：无<br>";
					}
					urlTm += "标准答案："
							+ zsdList.get(position).getBzda();
					webTm.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
			}
		};
		getDtk.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 with data is handled. Missing extras give 0 for xth and position and
		// null for sth and dth.
		if (requestCode == 1 && data != null) {
			xth = data.getShortExtra("xth", (short) 0);
			sth = data.getStringExtra("sth");
			dth = data.getStringExtra("dth");
			position = data.getIntExtra("position", 0);
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		}
	}

	/**
	 * Builds one entry per record, in list order, each with "key" set to "题目" plus xth, so a menu
	 * item's index equals its index in zsdList.
	 */
	private List<Map<String, Object>> getXtList() {
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (DataKmZsd zsd : zsdList) {
			String xth = zsd.getXth() + "";
			String xtMc = "题目" + xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	private void lastTm() {
		// Moving back always makes forward possible again, so the other button is re-enabled
		// first.
		btnNext.setEnabled(true);
		// At index 0 nothing is reloaded; a toast is shown and the button is disabled.
		if (position > 0) {
			position--;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		} else {
			DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
			btnLast.setEnabled(false);
		}
	}

	private void nextTm() {
		btnLast.setEnabled(true);

		// With sum=3, position 2 is the last index, so the toast is shown and next is disabled.
		if (position < (sum - 1)) {
			position++;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		} else {

			DialogUtils.showShortToast(getBaseContext(), "已经是最后一题了");
			btnNext.setEnabled(false);
		}
	}

	// 手势
	class MGestureListener extends myGestureListener {

		/**
		 * Maps the base listener's swipe callbacks onto the same methods the buttons use.
		 */
		@Override
		protected void next() {

			nextTm();
		}

		@Override
		protected void last() {

			lastTm();
		}
	}

	/**
	 * Uses the tapped item's index directly as position, which relies on getXtList keeping the
	 * order of zsdList.
	 */
	class MenuClick implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int itemPosition, long id) {

			// 获取所点击列表的数据
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(itemPosition);
			// The title comes from the menu entry's key, which getXtList built in the same "题目"
			// form.
			tvTitle.setText(map.get("key") + "");

			position = itemPosition;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();

			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
			// The menu closes after the load has started.
			menu.closeMenu();

		}

	}
}
