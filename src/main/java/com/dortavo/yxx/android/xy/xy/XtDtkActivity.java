/*
 * Steps through the list of questions passed in the launching intent, showing each one either as
 * HTML fetched from a service (type 0) or as an answer-sheet image (type 1). onCreate reads the
 * extras, builds the views, loads the current item and wires the controls. Every navigation path
 * (buttons, swipe gestures, the popup list) updates position, xth and sth, then calls loadUrl
 * again. Fetched HTML is cached per sth in stMap, and in image mode an existing file on external
 * storage is decoded directly instead of starting the download task.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.myGestureListener;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for the hard-coded external storage path built in loadUrl.
 */
@SuppressLint("SdCardPath")
public class XtDtkActivity extends BaseActivity {
	private SFWebView webView;
	private Button btnBack;
	private Button btnMore;
	private Button btnNext;
	private Button btnLast;
	private List<DataKmSt> data;
	private int position;
	private String xth;
	private String sth;
	private TextView tvTitle;
	private PopMenu menu;
	private String ksh;
	private int testh;
	private String kmhh;
	private ImageView imgPhoto;
	private Bitmap bitmap;
	private String dth;
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	/**
	 * Maps sth to the finished HTML, so revisiting a question skips the service call; it grows by
	 * one entry per distinct question viewed.
	 */
	private Map<String, String> stMap = new HashMap<String, String>();
	private int type = 0;// 0为题目零件1为答题卡
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		mGestureDetector = new GestureDetector(this, new mGestureListener());
		initData();
		initView();
		loadUrl();
		initListener();
	}

	/**
	 * Only the bitmap held in the field is recycled; the copy shown from a cached file in loadUrl
	 * is never stored there.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null)
			bitmap.recycle();
	};

	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		bundle.get("rowdata");
		data = (List<DataKmSt>) getIntent().getSerializableExtra("data");
		position = 0;
		// position is 0 here, so this needs at least one item; with a null or empty list xth, sth
		// and dth stay null.
		if (data != null && !data.isEmpty() && data.size() > position) {
			// The number from getXth is cast to int before concatenation, so 3.0 becomes "3".
			xth = "" + (int)data.get(position).getXth();
			sth = data.get(position).getSth();
			dth = data.get(position).getDth();
		}
		ksh = bundle.getString("ksh");
		testh = bundle.getInt("testh");
		kmhh = bundle.getString("kmhh");
	}

	private void initView() {
		webView = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnMore.setText("题目列表");
		btnMore.setVisibility(View.GONE);
		LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnNext = (Button) findViewById(R.id.btn_dtk_next);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		// For the first of five items with xth "3" the title reads "题目3(1/5)".
		String titleString = "题目" + xth + "(" + (position + 1) + "/"
				+ data.size() + ")";
		tvTitle.setText(titleString);
		if (type == 0) {
			imgPhoto.setVisibility(View.GONE);
			adapterToTel();
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps screen density to the web view's default zoom: low gives CLOSE, high gives FAR, and
	 * medium or any other density keeps MEDIUM.
	 */
	public void adapterToTel() {
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webView.getSettings().setDefaultZoom(zoomDensity);
	}

	/**
	 * Each call starts a new background task for the current sth; execute runs off the UI thread
	 * and doResult updates the views.
	 */
	public void loadUrl() {
		if (type == 0) {
			ProgressExecutor<String> peXtTm = new ProgressExecutor<String>(
					this, R.drawable.progress_bar_loading) {

				@Override
				public String execute() throws Exception {
					String urlTm = null;
					// Only an sth of at least six characters is fetched; shorter or empty values
					// show a fixed message saying the question is not yet bound.
					if (!Utils.isEmpty(sth) && sth.length() >= 6) {
						if (stMap.containsKey(sth)) {
							urlTm = stMap.get(sth);
						} else {
							Ts_ZxlxService service = ClientFactory
									.createService(Ts_ZxlxService.class);
							urlTm = service.getStAll(sth);
							// Image URLs are rewritten before caching, so stMap holds HTML ready
							// to display.
							urlTm = AppMethod.replaceHtmlImageURL(urlTm);
							stMap.put(sth, urlTm);
						}
					} else {
						urlTm = "<br/><p>试题未处理（绑定），请等推送通知！</p>";
					}
					return urlTm;
				}

				@Override
				public void doResult(String urlTm) {
					// A null or empty result shows the "找不到该题目" text instead of a blank page.
					if (!Utils.isEmpty(urlTm)) {
						webView.loadDataWithBaseURL("", urlTm, mimeType,
								encoding, "");
					} else {
						webView.loadDataWithBaseURL("", "找不到该题目",
								mimeType, encoding, "");
					}

				}
			};
			peXtTm.start();
		} else {
			ProgressExecutor<Void> peXtDtk = new ProgressExecutor<Void>(this,
					R.drawable.progress_bar_loading) {

				@Override
				public Void execute() throws Exception {
					XscxService service = ClientFactory
							.createService(XscxService.class);
					String cturl = service.getPjmarkUrl();
					cturl = AppMethod.getPjmarkUrl(cturl);
					// With testh 12, kmhh "05", xth "3" and ksh "K1" the query is
					// "/res.do?rt=ksdtk&testh=12&kmh=05&type=1&th=3&ksh=K1" before the extra flags
					// are appended.
					String url = cturl + "/res.do?rt=ksdtk&testh="
							+ testh + "&kmh=" + kmhh + "&type="
							+ "1" + "&th=" + xth + "&ksh=" + ksh;
					url += "&pz=1&cjmx=1";
					// The bitmap is assigned in the background step and read in doResult on the UI
					// thread.
					bitmap = PictureUtils.returnDtkBitMap(url, ksh, "" + testh, kmhh,
							sth, XtDtkActivity.this);
					return null;
				}

				@Override
				public void doResult(Void result) {
					Log.i("TAG", "DTH=" + dth);
					if (bitmap != null) {
						imgPhoto.setImageBitmap(bitmap);
					} else {
						// When no bitmap came back, the bundled not-found image is decoded
						// instead; a failure to close the stream is ignored.
						java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
						bitmap = BitmapFactory.decodeStream(is);
						try {
							is.close();
						} catch (java.io.IOException e) {
						}
						imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null)
						;
				}
			};
			// The cache path is keyed by ksh, testh, kmhh and sth, for example
			// ".../dtk/K1_12_05/<sth>.jpg".
			String path = "/mnt/sdcard/temp/eb/dtk/" + ksh + "_" + testh + "_"
					+ kmhh + "/" + sth + ".jpg";
			File cacheFile = new File(path);
			if (cacheFile.exists() == false) {
				Log.i("TAG", "DTH=" + dth);
				peXtDtk.start();
			} else {
				Log.i("TAG", "DTH=" + dth);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode only reads the image bounds; the options are not changed before
				// the second, full decode.
				opts.inJustDecodeBounds = true;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				BitmapFactory.decodeFile(path, opts);
				opts.inJustDecodeBounds = false;
				WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
						BitmapFactory.decodeFile(path, opts));
				if (weak != null && weak.get() != null) {
					// A copy of the decoded image is shown and is not assigned to the bitmap
					// field.
					Bitmap bitmap1 = Bitmap.createBitmap(weak.get());
					imgPhoto.setImageBitmap(bitmap1);
				}
				if (imgPhoto != null)
					;
			}
		}
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnLast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving back re-enables next, which may have been disabled at the last item.
				btnNext.setClickable(true);
				// At the first item a toast is shown and the previous button is disabled until
				// next is pressed again.
				if (position > 0) {
					position--;
					xth = "" + (int)data.get(position).getXth();
					String titleString = "题目" + xth + "(" + (position + 1) + "/"
							+ data.size() + ")";
					tvTitle.setText(titleString);
					sth = data.get(position).getSth();
					loadUrl();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有题了");
					btnLast.setClickable(false);
				}
			}
		});
		// Mirrors the previous button: forward moves are bounded by data.size() - 1 and re-enable
		// previous.
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnLast.setClickable(true);
				if (position < data.size() - 1) {
					position++;
					xth = "" + (int)data.get(position).getXth();
					String titleString = "题目" + xth + "(" + (position + 1) + "/"
							+ data.size() + ")";
					tvTitle.setText(titleString);
					sth = data.get(position).getSth();
					loadUrl();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有题了");
					btnNext.setClickable(false);
				}
			}
		});
		// The popup is rebuilt on every click, using the first value from
		// AppMethod.getWidthandHeight as its width.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu = new PopMenu(btnMore, XtDtkActivity.this, getXtList(),
						new MenuClick(),
						AppMethod.getWidthandHeight(XtDtkActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	/**
	 * Builds one row per item in data order, so a row's index equals the position used by
	 * MenuClick.
	 */
	private List<Map<String, Object>> getXtList() {
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (DataKmSt st : data) {
			String xth = (int) st.getXth() + "";
			String xtMc = "题目" + xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	private GestureDetector mGestureDetector;

	/**
	 * Routes myGestureListener's next and last callbacks to the same logic the buttons use.
	 */
	class mGestureListener extends myGestureListener {

		@Override
		protected void next() {
			nextTm();
		}

		@Override
		protected void last() {
			lastTm();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch, so swipes over the web view or
		// image still navigate while the event still reaches the children.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void lastTm() {
		btnNext.setClickable(true);
		if (position > 0) {
			position--;
			xth = "" + (int)data.get(position).getXth();
			String titleString = "题目" + xth + "(" + (position + 1) + "/"
					+ data.size() + ")";
			tvTitle.setText(titleString);
			sth = data.get(position).getSth();
			loadUrl();
		} else {
			DialogUtils.showShortToast(getBaseContext(), "没有题了");
			btnLast.setClickable(false);
		}
	}

	private void nextTm() {
		btnLast.setClickable(true);
		if (position < data.size() - 1) {
			position++;
			xth = "" + (int)data.get(position).getXth();
			String titleString = "题目" + xth + "(" + (position + 1) + "/"
					+ data.size() + ")";
			tvTitle.setText(titleString);
			sth = data.get(position).getSth();
			loadUrl();
		} else {
			DialogUtils.showShortToast(getBaseContext(), "没有题了");
			btnNext.setClickable(false);
		}
	}

	/**
	 * Jumps straight to the chosen row, taking the title label from that row's "key" entry and the
	 * counter from its index.
	 */
	class MenuClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View convterView,
				int _position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(_position);
			String titleString = map.get("key") + "(" + (_position + 1) + "/"
					+ data.size() + ")";
			tvTitle.setText(titleString);
			position = _position;
			xth = (int)data.get(position).getXth() + "";
			sth = data.get(position).getSth();
			loadUrl();
			// The popup is closed after the load for the new position has been started.
			menu.closeMenu();
		}
	}
}
