/*
 * Shows one info, announcement or urgent-notice item. It reads the type, infoId and pmId from the
 * launching intent, titles the page by type, configures the web view, then fetches the content
 * through NoticeInfoService and loads it as HTML. When the fetch yields null for type 0 or 1, the
 * local msg row for pmId is deleted. Leaving the page then returns RESULT_OK with removePmId so
 * the caller can refresh.
 */
package com.dortavo.yxx.android.hudong.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.utils.SFWebView;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

public class XiaoxiToZhiXun extends SwipeBackActivity {
	public static final String ZXLX = "zxlx";// 资讯类型 集合：0 资讯 ，1 公告 ，2 紧急通知
	public static final String INFOID = "infoId";
	public static final String PMID = "pmId";
	public static final String ZXNR = "zxnr";
	private static final String encoding = "utf-8";
	public SFWebView tzWebView; // 显示资讯内容
	private static final String mimeType = "text/html";// 内容是一段支持HTML脚本的文本
	public String infoId;
	public String pmId;
	private int type; // 资讯类型 集合：0 资讯 ，1 公告 ，2 紧急通知
	public TextView tvTitle;// 页面标题
	public ImageView btnBack;// 返回按钮
	public FrameLayout flTitle;// 标题
	public Button btnOk;// 确定
	private boolean isDelDB; // 判断是否删除数据库中的记录， 如果删除则在返回的时候回调消息页面刷新列表，否则不做操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_webview);
		// Registers this activity with the application object.
		IMApplication.getInstance().addActivity(this);
		// initData must run first because initTitle reads type. initView must run before
		// initViewData because the result handler writes into tzWebView.
		initData();
		// 初始化标题
		initTitle();

		initView();
		initViewData();
		DialogUtils.showILog("push", "xiaoxiToZhiXun");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle bundle;
		if (getIntent().hasExtra("launchBundle"))
			bundle = getIntent().getBundleExtra("launchBundle");
		else
			bundle = getIntent().getExtras();
		// getInt yields 0 when the key is absent, so a missing type is treated as info and titled
		// "资讯".
		type = Integer.valueOf(bundle.getInt(ZXLX));
		infoId = bundle.getString(INFOID);
		pmId = bundle.getString(PMID);
	}

	// ///////////////////初始化标题/////////////////////
	private void initTitle() {
		flTitle = (FrameLayout) findViewById(com.android.controls.R.id.rl_title);
		tvTitle = (TextView) findViewById(com.android.controls.R.id.tv_top_title);
		btnBack = (ImageView) findViewById(com.android.controls.R.id.ib_top_back);
		btnOk = (Button) findViewById(com.android.controls.R.id.btn_top_ok);
		// 设置标题
		if (type == 0) {
			// 资讯
			tvTitle.setText("资讯");
		} else if (type == 1) {
			// 公告
			tvTitle.setText("公告");
		} else if (type == 2) {
			// 紧急通知
			tvTitle.setText("紧急通知");
		}
		// The back arrow goes through onBackPressed so it sets the same result as the system back
		// key.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// A result is set only after the record was deleted; otherwise the activity just finishes.
		if (isDelDB) {
			Intent it = new Intent();
			it.putExtra("removePmId", pmId);
			setResult(RESULT_OK, it);
		}
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tzWebView = (SFWebView) findViewById(R.id.tz_webview);
		WebSettings settings = tzWebView.getSettings();
		// 设置WebView是否运行JavaScript
		settings.setJavaScriptEnabled(true);
		// 使WebView支持双击放大缩小功能
		settings.setSupportZoom(true);
		// 同样是放大缩小功能，如果上面那方法行不通，这个应该行的通
		settings.setBuiltInZoomControls(true);
		// 是否支持wide viewport（例如太大的图片）
		settings.setUseWideViewPort(true);
		// Together with the wide viewport and overview mode, this fits the loaded page to the
		// screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
	}

	public void initViewData() {
		// execute performs the service call for infoId and doResult receives its value, which may
		// be null.
		ProgressExecutor<T_Cms_Info> getInfo = new ProgressExecutor<T_Cms_Info>(this, R.drawable.progress_bar_loading) {

			@Override
			public T_Cms_Info execute() throws Exception {
				return ClientFactory.createService(NoticeInfoService.class).getInfo(infoId);
			}

			@Override
			public void doResult(T_Cms_Info result) {
				if (result != null) {
					// A viewport meta tag is prepended so the content is laid out at device width
					// with in-page scaling disabled.
					String infoNr = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">";
					infoNr += result.getNr(); // 加载文本
					if (result.getNr() == null || "".equals(result.getNr())) {
						if (type == 1) {
							infoNr = "<br/><p>无公告内容！</p>";
						} else if (type == 0) {
							infoNr = "<br/><p>无资讯内容！</p>";
						} else if (type == 2) {
							infoNr = "<br/><p>无内容！</p>";
						}

					} else {// 处理其中ckeShow.do 逻辑
						// Relative links starting with this prefix are rewritten to absolute ones
						// under the app URL, because the page is loaded with an empty base URL.
						// For example, "../../ckeShow.do?id=3" becomes appUrl +
						// "/public/ckeShow.do?id=3".
						String relativeUrlPrefix = "../../ckeShow.do";
						if (infoNr.indexOf(relativeUrlPrefix) != -1) {
							String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
							String newUrl = appUrl + "/public/ckeShow.do";
							infoNr = infoNr.replaceAll(relativeUrlPrefix, newUrl);
						}
					}
					// 图片宽度调整
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"", "$1$2\" style=\"max-width:100%;height:auto\"");
					DialogUtils.showILog("TAG", infoNr);
					// At this point each img tag carries an inline style, so <img src="a.png"> has
					// become <img src="a.png" style="max-width:100%;height:auto">, which keeps
					// images within the screen width.
					tzWebView.loadDataWithBaseURL("", infoNr, mimeType, encoding, ""); // 加载文本和对应的样式
				} else {
					// With no result, only types 0 and 1 remove the local record and mark isDelDB;
					// type 2 just shows a placeholder.
					if (type == 0 || type == 1) {
						// 数据库 中删除该记录
						isDelDB = true;
						TongZhiDBHelper helper = new TongZhiDBHelper(XiaoxiToZhiXun.this);
						// 转义单引号，防止SQL注入
						String sql = "delete  from msg where id='" + String.valueOf(pmId).replace("'", "''") + "'";
						helper.execSQL(sql);
					}

					String infoNr;
					// Any type other than 0 or 1 gets the generic empty-content placeholder.
					if (type == 1) {
						infoNr = "<br/><p>无公告内容！</p>";
					} else if (type == 0) {
						infoNr = "<br/><p>无资讯内容！</p>";
					} else {
						infoNr = "<br/><p>无内容！</p>";
					}

					// 图片宽度调整
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"", "$1$2\" style=\"max-width:100%;height:auto\"");
					tzWebView.loadDataWithBaseURL("", infoNr, mimeType, encoding, ""); // 加载文本和对应的样式
				}
			}
		};
		// Nothing is fetched until start is called.
		getInfo.start();
	}
}
