/*
 * Shows one item from a list of error-book questions passed in through the intent, and lets the
 * user switch between the question, the answer-sheet image and the analysis, jump to another item
 * from a popup menu, and toggle the item's mastered mark on the server. onCreate reads the extras,
 * binds the views, fills the title and first content, then wires the buttons. The fields position,
 * kmSt, xth and type are shared by every loader and listener: position and kmSt pick the item, and
 * type picks the view. Each load is a ProgressExecutor whose execute fetches data and whose
 * doResult applies it to the views.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题集知识点练习
 * 
 */
public class CtjPxMingxiActivity extends BaseActivity {
	private Button btnBack;
	private TextView tvTitle;
	private Button btnMore;
	private PopMenu menu;
	private List<Ts_Ctj> ctjList;
	private SFWebView webTm;
	private ImageView imgDtk;
	private Button btnTm;
	private Button btnDtk;
	private Button btnStjx;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	/**
	 * Also decides what doResult shows and which loader MenuClick reruns after another item is
	 * picked.
	 */
	private int type;// 0 题目，1答题卡，2试题解析
	private Bitmap bitmap;
	/**
	 * Holds the same object as ctjList.get(position), so toggling zwzt on it also changes that
	 * list entry.
	 */
	private Ts_Ctj kmSt;// 当前试题
	private int position;
	private Button btnBjzw;
	/**
	 * Item number sent with the answer-sheet request; taken from getSth at start and again on each
	 * menu pick.
	 */
	private String xth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ctj_px_mx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		// initData must come first because the later steps read ctjList, position and kmSt;
		// initView must come before initViewData, which writes into the views.
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				// Callers must supply the "zsdList" list and a valid "position" index; the methods
				// below use ctjList and kmSt without null checks.
				ctjList = (List<Ts_Ctj>) bl.get("zsdList");
				position = bl.getInt("position");// 点击的位置
				kmSt = ctjList.get(position);
				xth = kmSt.getSth();// 某个试题试题号
			}
		}

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnTm = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_tm);
		btnDtk = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_dtk);
		btnStjx = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_stjx);
		webTm = (SFWebView) findViewById(R.id.wb_ctj_px_mx_stjx);
		imgDtk = (ImageView) findViewById(R.id.img_ctj_px_mx_dtk);
		imgDtk.setVisibility(View.GONE);
		btnBjzw = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_bjzw);
	}

	private void initViewData() {
		btnMore.setText("题目列表");
		// The title uses getSjtm and falls back to getSth when that is null, e.g. sjtm null and
		// sth "5" gives "题目：5".
		if (ctjList.size() > position && ctjList.get(position) != null) {
			tvTitle.setText("题目："+ctjList.get(position).getSjtm());
			if(ctjList.get(position).getSjtm()==null){
				tvTitle.setText("题目："+ctjList.get(position).getSth());
			}
		}
		loadTm();
		// Sets the mark button's look from kmSt's zwzt.
		isParentStudent();
	}

	private void initListener() {
		btnBjzw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ZsdBjzw(CtjPxMingxiActivity.this).start();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens only when there are at least two items; with one item a toast is
				// shown instead.
				if (ctjList.size() > 1) {
					menu = new PopMenu(btnMore, CtjPxMingxiActivity.this,
							getXtList(), new MenuClick(),
							AppMethod.getWidthandHeight(CtjPxMingxiActivity.this)[0]);
					menu.changPopState(v);
				} else {
					DialogUtils.showShortToast(getBaseContext(),
							"没有其他知识点了");
				}
			}
		});
		btnTm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 0;
				loadTm();
			}
		});
		btnDtk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				loadDtk();
			}
		});
		btnStjx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analysis reuses loadTm, which fetches both the question and the analysis
				// HTML; doResult shows one of them based on type.
				type = 2;
				loadTm();
			}
		});
	}

	private void loadTm() {
		webTm.setVisibility(View.VISIBLE);
		imgDtk.setVisibility(View.GONE);
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {
			private String jxUrl;
			private String tmUrl;

			@Override
			public Void execute() throws Exception {
				Ts_Ctj ctj = ctjList.get(position);
				String tk_sth = ctj.getTk_sth();
				Ts_ZxlxService ts_ZxlxService = ClientFactory
						.createService(Ts_ZxlxService.class);
				// When tk_sth is null or the literal text "null", placeholder text is used and the
				// service is not called.
				if (null == tk_sth || "null".equals(tk_sth)) {
					tmUrl = "题目:无";
					jxUrl = "试题解析:无";
				} else {
					// Index 0 holds the question HTML and index 1 the analysis; both image paths
					// are rewritten by PictureUtils before prefixing.
					String[] urlDatas = ts_ZxlxService.getStAndJxHtml(tk_sth);
					String url0 = urlDatas[0];
					String url1 = urlDatas[1];
					// ---处理题目的图片路径改回去
					url0 = PictureUtils.convertHtmlImage(url0);
					url1 = PictureUtils.convertHtmlImage(url1);
					tmUrl = "题目:" + url0;
					jxUrl = "试题解析:" + url1;
				}

				return null;
			}

			@Override
			public void doResult(Void result) {
				// type is read when the result arrives, so the latest button press decides what is
				// shown; for type 1 nothing is loaded here.
				if (type == 0) {
					webTm.loadDataWithBaseURL("", tmUrl, mimeType,
							encoding, "");
				} else if (type == 2) {
					webTm.loadDataWithBaseURL("", jxUrl, mimeType,
							encoding, "");
				}
			}
		};
		peCuotijiUrl.start();
	}

	private void loadDtk() {
		webTm.setVisibility(View.GONE);
		imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				Ts_Ctj ctj = ctjList.get(position);
				String testh = ctj.getLyh();
				String kmh = ctj.getKmh();
				// A parent uses the first student in their list; if the user is neither parent nor
				// student, ksh stays null in the request.
				String ksh = null;
				if (LoginUser.isParent()) {// 家长
					ksh = LoginUser.getParent().getStudents().get(0).getId();
				} else if (LoginUser.isStudent()) {// 学生
					ksh = LoginUser.getStudent().getId();
				}

				String dtk = ctj.getDtk();
				// A non-empty dtk other than "无" gives the image URL directly; otherwise one is
				// built from the server's pjmark base, e.g. testh 12, kmh "03", xth "7", ksh "s1"
				// gives ".../res.do?rt=ksdtk&testh=12&kmh=03&type=1&th=7&ksh=s1".
				if (dtk != null && !dtk.equals("") && !dtk.equals("无")) {
					String dtkUrl = AppMethod.resdoImageURL(dtk);
					bitmap = PictureUtils.returnDtkBitMap(dtkUrl, ksh,
							"" + testh, kmh, "" + xth, CtjPxMingxiActivity.this);
				} else {
					XscxService xscxService = ClientFactory
							.createService(XscxService.class);
					String cturl = xscxService.getPjmarkUrl();
					cturl = AppMethod.getPjmarkUrl(cturl);
					String dtkUrl = cturl + "/res.do?rt=ksdtk&testh=" + testh
							+ "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh="
							+ ksh;
					bitmap = PictureUtils.returnDtkBitMap(dtkUrl, ksh,
							"" + testh, kmh, "" + xth, CtjPxMingxiActivity.this);
				}

				return null;
			}

			@Override
			public void doResult(Void t) {
				// 添加到imgView
				if (bitmap != null) {
					imgDtk.setImageBitmap(bitmap);
				} else {
					java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
					bitmap = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (java.io.IOException e) {
					}
					imgDtk.setImageBitmap(bitmap);
				}
				if(imgDtk!=null){
				// A new PhotoViewAttacher wraps the image view on every answer-sheet load.
				new PhotoViewAttacher(imgDtk);
				}
			}
		};
		peCuotijiUrl.start();
	}

	/**
	 * Builds one map per item under "key", labelled "题目" plus sjtm or, if that is null, sth; the
	 * order matches ctjList, so a menu index is also a list index.
	 */
	private List<Map<String, Object>> getXtList() {
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (Ts_Ctj st : ctjList) {
			Map<String, Object> xt;
			String xtMc;
			String xth = st.getSjtm();
			if(st.getSjtm()==null){
				xth=st.getSth();
				}
			xtMc = "题目" + xth;
			xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	private class MenuClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int _position, long arg3) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(_position);
			tvTitle.setText(map.get("key") + "");
			// The menu index is used directly as the ctjList index, which relies on getXtList
			// keeping list order.
			position = _position;
			// xth always comes from getSth here, even when the title shows getSjtm.
			xth = ctjList.get(position).getSth();
			kmSt = ctjList.get(position);
			// Refreshes the mark button for the new item before the active view is reloaded.
			isParentStudent();
			if (type == 0) {
				loadTm();
			} else if (type == 1) {
				loadDtk();
			} else if (type == 2) {
				loadTm();
			}
			menu.closeMenu();
		}
	}

	/**
	 * A parent sees a disabled button that still shows the current state, while a student's button
	 * stays clickable; zwzt 0 shows dtk_bjzw and any other value shows dtk_qxbj. For other users
	 * the button is left unchanged.
	 */
	public void isParentStudent() {
		if (LoginUser.isParent()) {
			btnBjzw.setEnabled(false);
			if (kmSt.getZwzt() == 0) {
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtk_bjzw));
			} else {
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtk_qxbj));
			}
		} else if (LoginUser.isStudent()) {
			if (kmSt.getZwzt() == 0) {
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtk_bjzw));
			} else {
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dtk_qxbj));
			}
		}
	}

	private class ZsdBjzw extends ProgressExecutor<Integer> {

		public ZsdBjzw(Context context) {
			super(context, R.drawable.progress_bar_loading);
		}

		@Override
		public Integer execute() throws Exception {
			List<Ts_Ctj> lsCtj1 = new ArrayList<Ts_Ctj>();
			// zwzt is flipped before the request so the new value is what gets sent; if the call
			// throws, it is flipped back and the exception is rethrown.
			if (kmSt.getZwzt() == 1) {
				kmSt.setZwzt((short) 0);
			} else {
				kmSt.setZwzt((short) 1);
			}
			lsCtj1.add(kmSt);
			try {
				return ClientFactory.createService(XsCtjService.class)
						.doBjCtzwzt(lsCtj1);
			} catch (Exception e) {
				kmSt.setZwzt((short) (kmSt.getZwzt() == 1 ? 0 : 1));
				throw e;
			}
		}

		@Override
		public void doResult(Integer t) {
			// A null or 0 result means the server did not apply the change, so the earlier flip is
			// undone; any other value keeps the new state and updates the button to match it.
			if (t != null) {
				if (t == 0) {
					kmSt.setZwzt((short) (kmSt.getZwzt() == 1 ? 0 : 1));
					DialogUtils.showShortToast(CtjPxMingxiActivity.this, "操作失败！");
				} else {
					if (kmSt.getZwzt() == 0) {
						btnBjzw.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.dtk_bjzw));
						kmSt.setZwzt((short) 0);
						DialogUtils.showShortToast(CtjPxMingxiActivity.this, "取消标记！");
					} else if (kmSt.getZwzt() == 1) {
						btnBjzw.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.dtk_qxbj));
						kmSt.setZwzt((short) 1);
						DialogUtils.showShortToast(CtjPxMingxiActivity.this, "标记掌握！");
					}
				}
			} else {
				kmSt.setZwzt((short) (kmSt.getZwzt() == 1 ? 0 : 1));
				DialogUtils.showShortToast(CtjPxMingxiActivity.this, "无法标记！");
			}

		}
	}
}
