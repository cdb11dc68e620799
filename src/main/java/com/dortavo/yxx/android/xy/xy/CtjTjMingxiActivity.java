/*
 * Shows one record at a time from a list of Ts_Ctj records passed in the intent extra "zsdList",
 * with position as the current index. The previous and next buttons and a popup menu move
 * position. The type field picks the view: 0 shows the question HTML, 1 the answer-sheet bitmap
 * and 2 the analysis HTML. Each move reloads with the current type. loadTm fetches both HTML
 * strings in the background and shows one in the web view; loadDtk downloads a bitmap into the
 * image view, falling back to a bundled placeholder image.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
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
 * Detail screen that pages through the ctjList passed in the launching intent. For the current
 * item it shows the question, the answer-sheet image or the analysis.
 */
public class CtjTjMingxiActivity extends BaseActivity{

	private TextView tvTitle;
	private Button btnBack; 
	private Button btnMore;
	private Button btnLast;
	private Button btnNext;
	
	private PopMenu menu;
	/**
	 * Written by loadDtk's background step and read in its doResult; it is replaced on every
	 * answer-sheet load.
	 */
	private Bitmap bitmap ;
	
	
	private SFWebView webTm;
	
	/**
	 * Stays null if the intent or its extras are missing, since initData assigns it only inside
	 * both null checks.
	 */
	private List<Ts_Ctj> ctjList;
	private ImageView imgDtk;                //答题卡图片
	/**
	 * Index into ctjList shared by navigation, the menu and both loaders; it starts at 0.
	 */
	private int position;
	/**
	 * Defaults to 0, so the first load from initViewData shows the question.
	 */
	private int type;                       //判断显示题目还是答案
	/**
	 * Set from getSth on each move; neither loader reads this field, and loadDtk uses its own
	 * local of the same name.
	 */
	private String xth;
	private Button btnTm ,btnDtk,btnStjx;
	private String mimeType="text/html"; 
	private String encoding="utf-8"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Android requires requestWindowFeature before setContentView, and setFeatureInt for the
	    // custom title only after it.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		         setContentView(R.layout.ctj_tj_mx); 
		        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				 R.layout.top);
		        
		    
		 // initData must run first, because initViewData and both loaders read ctjList and
		 // position.
		 initData();
		 initView();
		 initViewData();
		 initListener();

		
	}
	private void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            Bundle bl = intent.getExtras();
            if(bl!=null){
            // The list arrives under the key "zsdList" and is cast unchecked; viewing always
            // starts at the first entry.
            ctjList =(List<Ts_Ctj>)bl.get("zsdList");
            position =0;
            }
        }
	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		
		btnLast = (Button)findViewById(R.id.btn_ctj_tj_mx_stjx_last);
		btnNext = (Button)findViewById(R.id.btn_ctj_tj_mx_stjx_next);
		
		btnTm= (Button)findViewById(R.id.btn_ctj_tj_mx_stjx_tm);
		
		 btnDtk= (Button)findViewById(R.id.btn_ctj_tj_mx_stjx_dtk);
		
		 btnStjx=(Button)findViewById(R.id.btn_ctj_tj_mx_stjx_stjx);
		 
		 webTm = (SFWebView)findViewById(R.id.wb_ctj_tj_mx_stjx);
		 
		 imgDtk = (ImageView)findViewById(R.id.img_ctj_tj_mx_dtk);
		 imgDtk.setVisibility(View.GONE);
	}
	private void initViewData() {
		btnMore.setText("题目列表");
	    if (ctjList.size()>position&&ctjList.get(position)!=null){//判断题目个数是否大于现在的标号
	    	tvTitle.setText("题目" + ctjList.get(position).getSjtm());//第几道题
	    }
	    // With type still 0 this shows the question for position 0.
	    loadTm();
	}
	private void initListener() {
		btnLast.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Moving back always leaves a later item, so next is re-enabled even if it was
				// disabled at the end.
				btnNext.setEnabled(true);
				// At position 0 nothing moves; the toast shows and the button is disabled until
				// next is pressed.
				if (position > 0) {
					position = position - 1;
					xth = ctjList.get(position).getSth();
					tvTitle.setText("题目"+xth);
					// Types 0 and 2 both call loadTm because it fetches both HTML strings; its
					// doResult picks one by type.
					if(type==0){
						loadTm();
					}else if(type ==1){
						loadDtk();
					}else if (type ==2){
						loadTm();
					}
					
				} else {
					
					DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
					btnLast.setEnabled(false);
				}

			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				btnLast.setEnabled(true);
				// With 3 items, positions advance 0 to 1 to 2; pressing again at 2 shows the
				// last-item toast and disables next.
				if (position < ctjList.size()-1) {
					position = position + 1;
					xth = ctjList.get(position).getSth();
					tvTitle.setText("题目"+ctjList.get(position).getSjtm());
					if(type==0){
						loadTm();
					}else if(type ==1){
						loadDtk();
					}else if (type ==2){
						loadTm();
					}
				} else {
					DialogUtils.showShortToast(getBaseContext(), "已经是最后一题了");
					btnNext.setEnabled(false);
				}

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				 // A menu is built only when there is more than one record to pick from; it is
				 // rebuilt on each press.
				 if (ctjList.size()>1) {
					  // The popup is as wide as the screen (index 0 of getWidthandHeight). Its
					  // rows come from getXtList in ctjList order.
					  menu = new PopMenu(btnMore, CtjTjMingxiActivity.this,getXtList(), new MenuClick(), AppMethod.getWidthandHeight(CtjTjMingxiActivity.this)[0]);
					 menu.changPopState(v);
				}else {
	                DialogUtils.showShortToast(getBaseContext(), "该知识点没有其他题目了！");
				}
			}
		});
		
		btnTm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// type must be set before loading, because doResult reads it when the fetch
				// finishes.
				type =0;
				loadTm();
				
			}
		});
		btnDtk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type =1;
				loadDtk();
			}
		});
		
		btnStjx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type =2;
				loadTm();
				
			}
		});
	
	}
	private class MenuClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int _position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(_position);
			// The title comes from the row's "key" value, that is "题目" plus sth.
			tvTitle.setText(map.get("key") + "");

			// The row index can be used directly as a ctjList index, because getXtList builds
			// exactly one row per entry in the same order.
			position = _position;
            xth = ctjList.get(position).getSth();
			if(type==0){
				loadTm();
			}else if(type ==1){
				loadDtk();
			}else if (type ==2){
				loadTm();
			}
			// The load runs in the background, so the menu closes while content is still loading.
			menu.closeMenu();
		}
	}
/**
 * Makes the web view visible and hides the image, then fetches the question and analysis HTML for
 * the current position.
 */
private void  loadTm(){
	webTm.setVisibility(View.VISIBLE);
	imgDtk.setVisibility(View.GONE);
		 ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this,
				 R.drawable.progress_bar_loading) {
			 private String tmUrl;
	        private String jxUrl;

			@Override
			public Void execute() throws Exception {
				// position is read when the background step runs, not when loadTm was called.
				Ts_Ctj ct =ctjList.get(position);
				String sth = ct.getTk_sth();
				Ts_ZxlxService ts_ZxlxService = ClientFactory.createService(Ts_ZxlxService.class);
				// A null tk_sth or the literal text "null" skips the service call, leaving tmUrl
				// and jxUrl null.
				if(sth!=null&&!"null".equals(sth)){
					Log.i("TAG", "sth="+sth);
					// Index 0 holds the question HTML and index 1 the analysis HTML.
					String[] urlDatas = ts_ZxlxService.getStAndJxHtml(sth);
					Log.i("TAG", "urlDatas="+urlDatas);
					String url0 = urlDatas[0];//stHtml
					String url1 = urlDatas[1];//jxHtml
					// 进行URL替换
					url0 = PictureUtils.convertHtmlImage(url0);
					url1 = PictureUtils.convertHtmlImage(url1);
					// Each HTML string goes through PictureUtils.convertHtmlImage and then gets a
					// visible label prefix.
					tmUrl = "题目:"+url0;
					jxUrl =  "试题解析:"+url1;
				}
				return null;
			}

			@Override
			public void doResult(Void result) {
				// type is checked at result time; if it became 1 during the fetch, no HTML is
				// loaded.
				if(type==0){
					webTm.loadDataWithBaseURL("", tmUrl, mimeType  , encoding, "");
				}else if (type ==2){
					webTm.loadDataWithBaseURL("", jxUrl, mimeType  , encoding, "");
				}
				
			}
		};
		 peCuotijiUrl.start();
	}
	
/**
 * Makes the image view visible and hides the web view, then downloads the answer-sheet bitmap for
 * the current record.
 */
private void loadDtk(){
	webTm.setVisibility(View.GONE);
	imgDtk.setVisibility(View.VISIBLE);
	ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this,
			R.drawable.progress_bar_loading) {
		@Override
		public Void execute() throws Exception {
			Ts_Ctj ct = ctjList.get(position);
			String testh = ct.getLyh();
			String kmh =ct.getKmh();
			String xth = ct.getSth();
			String ksh = null;
			// A parent account uses its first student's id and a student account uses its own;
			// otherwise ksh stays null and is concatenated as "null".
			if (LoginUser.isParent()) {
				ksh = LoginUser.getParent().getStudents().get(0)
						.getId();
			} else if (LoginUser.isStudent()) {
				ksh = LoginUser.getStudent().getId();
			}
			XscxService xscxService = ClientFactory
					.createService(XscxService.class);
			String cturl = xscxService.getPjmarkUrl();
			// The server base from XscxService passes through AppMethod.getPjmarkUrl before the
			// query is appended, giving base +
			// "/res.do?rt=ksdtk&testh=T&kmh=K&type=1&th=S&ksh=ID".
			cturl = AppMethod.getPjmarkUrl(cturl);
			String dtkUrl=cturl+
			             "/res.do?rt=ksdtk&testh="+testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
		
			bitmap = PictureUtils.returnDtkBitMap(dtkUrl,ksh,testh+"",kmh,xth+"",CtjTjMingxiActivity.this);
			return null;
		}

		@Override
		public void doResult(Void t) {
			// When no bitmap came back, the bundled notfind_img resource is decoded instead; a
			// failure to close its stream is ignored.
			if(bitmap!=null){
				imgDtk.setImageBitmap(bitmap);

			}else {
				java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
				bitmap = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (java.io.IOException e) {
				}
				imgDtk.setImageBitmap(bitmap);

			}

		}
	};
	peCuotijiUrl.start();
	}
/**
 * Builds one menu row per ctjList entry, each with a single "key" holding "题目" + sth, in list
 * order.
 */
private List<Map<String, Object>> getXtList(){
	List<Map<String, Object>>xtList =new ArrayList<Map<String,Object>>();
	for(Ts_Ctj ctj : ctjList){
		 String xth=ctj.getSth();
		 String xtMc="题目"+xth;
	     Map<String , Object>xt =new HashMap<String,Object>();
	     xt.put("key", xtMc);
	     xtList.add(xt);
		}
	return xtList;
}
}
