/*
 * Shows the detail of one message in a web view. onCreate runs initData, initTitle, initView and
 * initViewData in that order, because the title and the request depend on the type, infoId and
 * pmId that initData reads. initViewData fetches a T_Cms_Info by infoId and turns its content, or
 * a per-type placeholder, into HTML for the web view. When no record comes back for type 0 or 1,
 * it deletes the local msg row with the pmId id and sets isDelDB. onBackPressed then reports that
 * pmId to the caller. The nested FindFriend bean and the ReceiveFragment base class are not used
 * by the activity itself.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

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
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.io.Serializable;

import java.util.List;

/**
 * 消息详情
 * 
 * @option zxlx可选0为咨询，1为公告，2为紧急通知，
 *         如果无详情，则显示无内容！反之，显示内容！
 */
public class XiaoxiToZhiXun extends SwipeBackActivity {

	public ImageView btnBack;
	public TextView tvTitle;
	public Button btnOk;
	public SFWebView tzWebView;
	public FrameLayout flTitle;
	/**
	 * Keys read from the launch bundle or the extras; ZXNR is not read anywhere in this class.
	 */
	public static final String ZXLX = "zxlx";//发来的消息类型
	public static final String ZXNR = "zxnr";
	public static final String INFOID = "infoId";
	public static final String PMID = "pmId";
	private int type;
	public String infoId;
	public String pmId;

	/**
	 * Set only when the lookup returns null for type 0 or 1, meaning the local row is already
	 * deleted; onBackPressed reads it to decide the result.
	 */
	private boolean isDelDB;
	
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_webview);
		IMApplication.getInstance().addActivity(this);
		initData();
		initTitle();
		initView();
		initViewData();
		DialogUtils.showILog("push", "xiaoxiToZhiXun");
	}

	private void initData() {
		
		Bundle bundle = null;
		if (getIntent().hasExtra("launchBundle"))
			bundle = getIntent()
					.getBundleExtra("launchBundle");
		else
			bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so a message without a type is handled as type
		// 0.
		type = bundle.getInt(ZXLX);
		infoId = bundle.getString(INFOID);
		pmId = bundle.getString(PMID);
	}

	private void initTitle() {
		flTitle = (FrameLayout) findViewById(com.android.controls.R.id.rl_title);
		tvTitle = (TextView) findViewById(com.android.controls.R.id.tv_top_title);
		btnBack = (ImageView) findViewById(com.android.controls.R.id.ib_top_back);
		btnOk = (Button) findViewById(com.android.controls.R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		// Any type other than 0, 1 or 2 leaves the title view as the layout defines it.
		if (type == 0) {
			tvTitle.setText("资讯");
		} else if (type == 1) {
			tvTitle.setText("公告");
		} else if (type == 2) {
			tvTitle.setText("紧急通知");
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Serializable bean made of getters and setters only; TYPE_JS, TYPE_XS and TYPE_JZ give the
	 * values 0, 1 and 2 for type, though setType accepts any short.
	 */
	public static class FindFriend implements Serializable {
		public static final short TYPE_JS = 0;
		public static final short TYPE_XS = 1;
		public static final short TYPE_JZ = 2;

		private static final long serialVersionUID = 1L;
		private String Xx;
		public String getXx() {
			return Xx;
		}

		public void setXx(String xx) {
			Xx = xx;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getXm() {
			return xm;
		}

		public void setXm(String xm) {
			this.xm = xm;
		}

		public short getType() {
			return type;
		}

		public void setType(short type) {
			this.type = type;
		}

		private String id;
		private String xm;
		//教师班级
		private List<TTeachBjSet> jsBj;
		//学生班级
		private List<Tksbj> xsBj;
		public List<TTeachBjSet> getJsBj() {
			return jsBj;
		}

		public void setJsBj(List<TTeachBjSet> jsBj) {
			this.jsBj = jsBj;
		}

		public List<Tksbj> getXsBj() {
			return xsBj;
		}

		public void setXsBj(List<Tksbj> xsBj) {
			this.xsBj = xsBj;
		}

		private short type;
		List<Friend_xs> jzXs;
		public List<Friend_xs> getJzXs() {
			return jzXs;
		}

		public void setJzXs(List<Friend_xs> jzXs) {
			this.jzXs = jzXs;
		}

		
	}
	@Override
	public void onBackPressed() {
		// With a deleted record the caller gets RESULT_OK and the removed pmId under "removePmId";
		// otherwise no result is set and the platform default RESULT_CANCELED applies.
		if(isDelDB){
			Intent it = new Intent();
			it.putExtra("removePmId", pmId);
			setResult(RESULT_OK, it);
		}
		finish();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tzWebView = (SFWebView) findViewById(R.id.tz_webview);
		final WebSettings settings = tzWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		settings.setSupportZoom(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		// A wide viewport together with overview mode lays the page out at its viewport width and
		// zooms it out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
	}
	public void initViewData() {
		ProgressExecutor<T_Cms_Info> getInfo = new ProgressExecutor<T_Cms_Info>(
				XiaoxiToZhiXun.this, R.drawable.progress_bar_loading) {

			@Override
			public T_Cms_Info execute() throws Exception {
				// Asks the notice service for the record with this infoId; doResult then receives
				// what this returns, null included.
				return ClientFactory.createService(NoticeInfoService.class)
						.getInfo(infoId);
			}

			@Override
			public void doResult(T_Cms_Info result) {
				if (result != null) {
					// The viewport tag fixes the page at device width and turns off user scaling.
					// When getNr() is null this concatenation yields the tag followed by "null",
					// but the empty check below replaces that value.
					String infoNr = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">";
					infoNr += result.getNr();
					// Null or empty content becomes a placeholder chosen by type; for any other
					// type the prefixed value is kept.
					if(result.getNr() == null || "".equals(result.getNr())){
						if (type == 1) {
							infoNr = "<br/><p>无公告内容！</p>";
						} else if (type == 0) {
							infoNr = "<br/><p>无资讯内容！</p>";
						}else if (type == 2) {
							infoNr = "<br/><p>无内容！</p>";
						}
						
					}else{
						// Relative ckeShow.do references are made absolute under the app URL,
						// because the content is loaded with an empty base URL. For example,
						// "../../ckeShow.do?id=5" becomes "<appURL>/public/ckeShow.do?id=5".
						String rel_url = "../../ckeShow.do";
						if(infoNr.indexOf(rel_url)!=-1){
							String imgUrl = ParamProviderFactory.getParamProvider().getAppURL()+"/public/ckeShow.do";
							infoNr = infoNr.replaceAll(rel_url, imgUrl);
						}
					}
					// The first group captures everything up to src=" and the second the non-space
					// URL. The style is appended after the closing quote, so <img src="a.png">
					// becomes <img src="a.png" style="max-width:100%;height:auto">, shrinking wide
					// images to the screen width.
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"",
							"$1$2\" style=\"max-width:100%;height:auto\"");
					DialogUtils.showILog("TAG", infoNr);

					tzWebView.loadDataWithBaseURL("",infoNr,
									mimeType, encoding, "");
				} else {
					
					//若是没有查到对应的infoId岁删除对应的表中记录
					if(type ==0 || type==1){
						isDelDB = true;
						TongZhiDBHelper helper = new TongZhiDBHelper(XiaoxiToZhiXun.this);
						// escape single quotes so the id stays a literal
						String safeId = pmId == null ? "null" : pmId.replace("'", "''");
						String sql = "delete  from msg where id='"+safeId+"'";
						helper.execSQL(sql);
					}
					//有可能时咨询，有可能公告
					String infoNr;
					if (type == 1) {
						infoNr = "<br/><p>无公告内容！</p>";
					} else if (type == 0) {
						infoNr = "<br/><p>无资讯内容！</p>";
					}else{
						infoNr = "<br/><p>无内容！</p>";
					}
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"",
							"$1$2\" style=\"max-width:100%;height:auto\"");
					tzWebView.loadDataWithBaseURL("",infoNr,
							mimeType, encoding, "");
				}
			}

		};
		getInfo.start();
	}
	
	/**
	 * Tracks visibility with two flags. mFragmentVisible follows onResume/onPause and
	 * onVisible/onInvisible, while mSelectFlag is set from outside through setPagerViewSelected.
	 */
	public abstract static class ReceiveFragment extends BaseFragment {

		protected boolean mSelectFlag = false;
		protected boolean mFragmentVisible = false;

		public void onResume() {
			super.onResume();
			mFragmentVisible = true;
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		public void onPause() {
			super.onPause();
			mFragmentVisible = false;
		}

		protected void onVisible() {
			mFragmentVisible = true;
		}

		protected void onInvisible() {
			mFragmentVisible = false;
		}

		public void setPagerViewSelected(boolean flag) {
			mSelectFlag = flag;
		}

		/**
		 * True only when both flags hold; a resumed fragment whose page is not selected returns
		 * false.
		 */
		public boolean isFragmentVisble() {
			return (mSelectFlag && mFragmentVisible);
		}
		public void onDestroy() {
			super.onDestroy();
		}
	}
}
