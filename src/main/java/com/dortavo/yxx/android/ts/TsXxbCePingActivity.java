/*
 * Runs a timed quiz screen over a list of question maps passed in through the Intent, with one
 * pager page and one numbered radio button per question. The two are kept in step in both
 * directions: a button's id is its question index, and a page change checks the matching button.
 * Each page reports its answer back through setTmDa or setYytDf, keyed by question index. A
 * Handler ticks every second and shows either the elapsed time or a countdown. When the countdown
 * reaches zero, uploadShiJuan scores every question, saves answers and wrong-question records to
 * the services, submits, and opens the report screen.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TsXxbCePingActivity extends FragmentActivity {
	/**
	 * Both buttons are read in initView, and btnJiaoJuan's listener is attached in initListener,
	 * so those methods must run in that order.
	 */
	private Button btnBack,btnJiaoJuan;
	private TextView tvTime,tvTitle;
	private HorizontalScrollView hsvTm;
	private RadioGroup rgTmh;
	private ViewPager vpTm;
	private TscpAdapter mAdapter;
	private List<Map<String,Object>> lxdata;
	private ArrayList<Fragment> mFragments;
	/**
	 * Answers keyed by question index, the same index used for lxdata, the pages and the radio
	 * button ids; questions never answered have no key.
	 */
	private Map<Integer,TsXxbCpDaBean> mapDas;
	public Date startTime;
	public Timestamp endTime;
	private boolean isSetTimeUp=false;
	/**
	 * Fixed on the first upload attempt only, so a retry after a failed upload keeps the original
	 * end moment.
	 */
	private Date endTimeOfTimeUp;
	private String lxjcjId;
	private int tmCount=0;
	/**
	 * True only when the "time" extra holds a colon; ztHour, ztMinutes and ztSecond then hold the
	 * remaining countdown.
	 */
	private boolean  isDaojishi = false;
	private int ztHour,ztMinutes,ztSecond;
	private String ztTime;
	private Ts_xxb ts_xxb_detail;
	public String kmh;
	private String lxjcjh;
	private boolean fromHtml;
	private boolean isTask;
	private short module;
	private String pk;
	private boolean is_contains=false;
	
	private String minStr="00";
	private String secondStr="00";
	private String hoursStr="00";
	
	/**
	 * Each message 1 re-posts itself one second later, so after the first post from initView the
	 * tick repeats until message 1 is removed.
	 */
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   
             long time = new Date().getTime()-startTime.getTime(); 
             Date date = new Date(time); 
             // Hours come from the difference of the clock fields, reduced by one when the current
             // minute and second have not yet passed the start's. For example, start 10:40:30 and
             // now 11:20:00 gives 1, then 20<40 drops it to 0.
             int hours=new Date().getHours()-startTime.getHours();
             if(new Date().getMinutes()<startTime.getMinutes()){
            	 hours=hours-1;
             }else if(new Date().getMinutes()==startTime.getMinutes()){
            	 if(new Date().getSeconds()<=startTime.getSeconds())
            		 hours=hours-1;
             }
             int min = (int)((time/(60*1000))%60);
             int second = (int)((time/1000)%60);
             // Hours are left out below one hour, so 65 seconds shows as "01:05".
             if(hours<1){
            	 hoursStr="";
             }else if(hours<10){
            	 hoursStr="0"+hours+":";
             }else{
            	 hoursStr=hours+":";
             }
             if(second<10){
            	 secondStr="0"+second;
              }else{
            	  secondStr=""+second;
              }
             if (min<10){
         		  minStr="0"+min;
         	 }else{
         		  minStr=""+min;
         	 }
             // In countdown mode this elapsed text is overwritten further down in the same tick,
             // so only the remaining time is seen.
             tvTime.setText(hoursStr+minStr+":"+secondStr);
             Message msg1 = new Message();
             msg1.what = 1;
             myHandler.sendMessageDelayed(msg1,1000);
             if(isDaojishi){
             	// When seconds are at zero, a minute (or an hour, then a minute) is borrowed and
             	// seconds set to 60, so the decrement below lands on 59. For example, 0:01:00
             	// becomes 0:00:59.
             	if(ztSecond == 0){
             		if(ztMinutes > 0){
             			ztMinutes--;
             			ztSecond = 60;
             		}else if(ztMinutes == 0 && ztHour > 0){
             			ztHour--;
             			ztMinutes = 59;
             			ztSecond = 60;
             		}
             	}
             	ztSecond--;
             	// Upload comes first, then the re-post queued above is removed, which stops the
             	// ticking once time is up.
             	if(ztHour <= 0 && ztMinutes <= 0 && ztSecond <= 0){
             		uploadShiJuan(true);
             		myHandler.removeMessages(1);
             	}
     	        
     	        String hStr;
     	        if(ztHour < 10){
     	        	hStr = "0"+ztHour+":";
     	        }else if(ztHour == 0){
     	        	hStr = "";
     	        }else{
     	        	hStr = ztHour+":";
     	        }
     	        
     	        String mStr;
     	        if(ztMinutes < 10){
     	        	mStr = "0"+ztMinutes+":";
     	        }else{
     	        	mStr = ztMinutes+":";
     	        }
     	        
     	        String sStr;
     	        if(ztSecond < 10){
     	        	sStr = "0"+ztSecond;
     	        }else{
     	        	sStr = ""+ztSecond;
     	        }
     	        
     	        tvTime.setText(hStr+mStr+sStr);
             
             }
             super.handleMessage(msg);
        }
   };
	static final String[] PERMISSIONS = new String[] {
		"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_cp_activity);
		// Initialisation runs only when the checker reports no missing permission; otherwise the
		// views are left without data or listeners.
		boolean isLack = PermissionsUtil.PermissionChecker(this,PERMISSIONS);  // 进入某个页面，确保该页面所有权限已经允许
		if(!isLack) {
			initData();
			initView();
			initViewData();
			initListener();
			// A deadline already past hides the submit button.
			if(endTime!=null&&endTime.getTime()<new Date().getTime()){
				btnJiaoJuan.setVisibility(View.GONE);
			}
		}
	}
	private void initData() {
		if(getIntent().hasExtra("xxb")){
			ts_xxb_detail = (Ts_xxb) this.getIntent().getSerializableExtra("xxb");
			// A separate "kmh" extra, if present, overrides the value taken from the xxb object.
			kmh = ts_xxb_detail.getKmh();
		}
		if(getIntent().hasExtra("kmh")){
			kmh =this.getIntent().getStringExtra("kmh");
		}
		if(getIntent().hasExtra("fromHtml")){
			fromHtml = this.getIntent().getBooleanExtra("fromHtml", false);
		}
		if(getIntent().hasExtra("module")){
			module = this.getIntent().getShortExtra("module",(short)0);
		}
		if(getIntent().hasExtra("pk")){
			pk = this.getIntent().getExtras().getString("pk");
		}
		if(getIntent().hasExtra("isTask")){
			isTask = this.getIntent().getBooleanExtra("isTask", false);
		}
		if(getIntent().hasExtra("lxjcjh")){
			lxjcjh = this.getIntent().getStringExtra("lxjcjh");
		}
		if(getIntent().hasExtra("endoftime")){
			endTime =(Timestamp) this.getIntent().getSerializableExtra("endoftime");
		}
		if(getIntent().hasExtra("time")){
			ztTime = getIntent().getStringExtra("time");  
			// Expects an hours:minutes:seconds string, for example "00:30:00" gives 0, 30 and 0.
			if(ztTime!=null&&ztTime.indexOf(":")!=-1){
				isDaojishi = true;
				ztHour = Integer.valueOf(ztTime.split(":")[0]);
			    ztMinutes = Integer.valueOf(ztTime.split(":")[1]);
			    ztSecond = Integer.valueOf(ztTime.split(":")[2]);
			}else{
				isDaojishi = false;
			}
		}else{
			isDaojishi = false;
		}
		lxdata = (List<Map<String,Object>>) getIntent().getExtras().get("lxdata");
		lxjcjId=this.getIntent().getExtras().getString("lxjcjId");
		
		// tmCount stays 0 when no list was passed, so no radio buttons are built.
		if(lxdata!=null)
			tmCount = lxdata.size();
		
		mapDas = new HashMap<Integer, TsXxbCpDaBean>();
	}
	private void initView() {
		btnBack = (Button) this.findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsXxbCePingActivity.this.onBackPressed();
			}
		});
		btnJiaoJuan = (Button) this.findViewById(R.id.btn_top_jiaojuan);
		tvTime = (TextView) this.findViewById(R.id.tv_top_time);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		if(lxdata!=null&&!lxdata.isEmpty()){
			tvTitle.setText("1/"+lxdata.size());
		}else{
			tvTitle.setText("0/0");
			DialogUtils.showShortToast(TsXxbCePingActivity.this, "该学习包没有评测题目");
		}
		
		// The elapsed clock and the submit time both start from this moment, and the first tick
		// comes one second later.
		startTime = new Date();
		Message msg = new Message();
		msg.what = 1; 
		myHandler.sendMessageDelayed(msg,1000); 
		hsvTm = (HorizontalScrollView) this.findViewById(R.id.hsv_ts_cp);
		rgTmh = (RadioGroup) this.findViewById(R.id.rg_ts_cp_tmh);
		vpTm = (ViewPager) this.findViewById(R.id.vp_ts_cp);

		// This shows unpadded values, for example "0:30:0", until the first tick replaces it.
		tvTime.setText(ztHour+":"+ztMinutes+":"+ztSecond);
		
	}
	private void initViewData() {
		int width = AppMethod.getWidthandHeight(this)[0];
		mFragments = new ArrayList<Fragment>();
		// The button strip is one ninth of the screen width tall, and each button is a square of
		// the same size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, width/9);
		params.setMargins(0, 20, 0, 20);
		hsvTm.setLayoutParams(params);
	
		RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(width/9, width/9);
		rbParams.setMargins(40, 0, 0, 0);
		for (int i = 0; i < tmCount; i++) {
			RadioButton radioButton = new RadioButton(this);
			// Using the index as the view id lets onCheckedChanged pass checkedId straight to the
			// pager.
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_select_style));
			radioButton.setPadding(20, 20, 20, 20);
			radioButton.setLayoutParams(rbParams);
			radioButton.setGravity(Gravity.CENTER);
			// Numbers below ten get a leading zero, so the labels read 01 to 09, then 10 and on.
			if(i<9)
				radioButton.setText("0"+(i+1));
			else
				radioButton.setText((i+1)+"");
			XmlResourceParser xrp = getResources().getXml(R.drawable.rb_textcolor_style);
			ColorStateList csl = null;
			try {
				// If the colour state list can't be parsed, the button falls back to black text.
				csl = ColorStateList.createFromXml(getResources(), xrp);
				radioButton.setTextColor(csl);
			} catch (Exception e) {
				radioButton.setTextColor(Color.BLACK);
			}
			rgTmh.addView(radioButton);
		}
		try{
			for(int i=0;i<lxdata.size();i++){
				Map<String,Object> lxMap = lxdata.get(i);
				String txh = lxMap.get("tx")+"";
				// A nonzero sfzmt marks the question with iszmt = true for the page.
				short sfzmt=Short.parseShort(lxMap.get("sfzmt")+"");
				boolean iszmt ;
				if(sfzmt==0){
					iszmt = false;
				}else{
					iszmt = true;
				}
				// Objective types 10, 11 and 13 each get their own page type, types matched by
				// isYyt get YytFragment, and all others get ZgtFragment with its fields set
				// directly.
				if(Tk_St.isKgt(txh)){
					if("10".equals(txh)){
						XztFragment xztFragment = XztFragment.newInstance(i,lxMap,lxjcjId,iszmt);
						mFragments.add(xztFragment);
					}else if("11".equals(txh)){
						XztduoxuanFragment xztduoxuanFragment = XztduoxuanFragment.newInstance(i,lxMap,lxjcjId,iszmt);
						mFragments.add(xztduoxuanFragment);
					}else if("13".equals(txh)){
						PdtFragment pdtFragment = PdtFragment.newInstance(i,lxMap,lxjcjId,iszmt);
						mFragments.add(pdtFragment);
					}
				}else if(Tk_St.isYyt(txh)){
					YytFragment yytFragment = YytFragment.newInstance(i,lxMap);
					mFragments.add(yytFragment);
				}
				else{
					ZgtFragment zgtFragment = ZgtFragment.newInstance(i);
					zgtFragment.lxMap=lxMap;
					if(ts_xxb_detail!=null){
						zgtFragment.kmh=ts_xxb_detail.getKmh();
					}else{
						zgtFragment.kmh=kmh;	
					}
					zgtFragment.lxjcjId=lxjcjId;
					zgtFragment.isZmt = iszmt;
					mFragments.add(zgtFragment);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			DialogUtils.showShortToast(TsXxbCePingActivity.this, e.getMessage());
		}
		if(rgTmh.getChildCount()>0)
			((RadioButton)rgTmh.getChildAt(0)).setChecked(true);
		
		mAdapter = new TscpAdapter(getSupportFragmentManager());
		vpTm.setAdapter(mAdapter);
		
		// Reopening with isFinish jumps to the page index passed as "position".
		boolean isFinish = getIntent().getBooleanExtra("isFinish",false);
		if(isFinish){
			int position = getIntent().getIntExtra("position", 0);
			vpTm.setCurrentItem(position);
		}
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 try{
		     super.onActivityResult(requestCode, resultCode, data);
		     // 11023 is the request code used when the submit button opens TsXxbDaTiKaActivity;
		     // the returned position moves the pager there.
		     if(requestCode ==11023 && data !=null){
		    	 int position = data.getIntExtra("position", 0);
		    	 vpTm.setCurrentItem(position);
		     }
		 }catch(OutOfMemoryError E){
			   Log.e("", "", E);
			   ((ZgtFragment)mFragments.get(vpTm.getCurrentItem())).setOOMPic();
			   System.gc();            
		   }
		  
		 
	}
	private void initListener() {
		btnJiaoJuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registers this activity in the shared context map under its class name before
				// opening the answer card.
				TsUtils.cxxxContexts.put("TsXxbCePingActivity", TsXxbCePingActivity.this);
				Intent intent = new Intent(TsXxbCePingActivity.this,TsXxbDaTiKaActivity.class);
				intent.putExtra("mapDas",(Serializable)mapDas);
				intent.putExtra("list",(Serializable)lxdata);
				intent.putExtra("lxjcjId",lxjcjId);
				intent.putExtra("lxjcjh",lxjcjh);
				intent.putExtra("fromHtml", fromHtml);
				intent.putExtra("isTask",isTask);
				intent.putExtra("module", module);
				intent.putExtra("pk", pk);
				if(ts_xxb_detail!=null){
					intent.putExtra("kmh",ts_xxb_detail.getKmh());
				}else if(kmh!=null){
					intent.putExtra("kmh",kmh);
				}else{
					intent.putExtra("kmh", "");
				}
				// The timer text currently on screen goes along as xhTime.
				intent.putExtra("xhTime", tvTime.getText().toString());
				startActivityForResult(intent,11023);
			}
		});
		rgTmh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				vpTm.setCurrentItem(checkedId);
			}
		});
		vpTm.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Tracks the last selected page so onPageScrolled can reach it.
			private int nowPage=0;
			@Override
			public void onPageSelected(int position) {
				((RadioButton)rgTmh.getChildAt(position)).setChecked(true);
				int rbWidth = ((RadioButton)rgTmh.getChildAt(0)).getWidth();
				// The 40 matches the left margin given to each button, so page 3 with 120-pixel
				// buttons scrolls to 480.
				hsvTm.scrollTo((rbWidth+40)*position, 0);
				
				tvTitle.setText((position+1)+"/"+lxdata.size());
				nowPage=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only a ZgtFragment page is told to finish reading; for other page types the cast
				// fails and the exception is ignored.
				try{
					((ZgtFragment)mFragments.get(nowPage)).finishReding(null, 0, 0, 0, 0);
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Called by the question pages with their index; a later call for the same index replaces the
	 * earlier answer.
	 */
	public void setTmDa(int position,TsXxbCpDaBean da){
		mapDas.put(position, da);
	}
	
	/**
	 * Writes the score and full marks into the question map itself, where uploadShiJuan reads df
	 * for type 56.
	 */
	public void setYytDf(int position,Map<String,Object> da){
		Map<String,Object> tm = lxdata.get(position);
		tm.put("df", da.get("df"));
		tm.put("fs", da.get("fs"));
	}
	/**
	 * Serves the pages from the prebuilt mFragments list rather than creating them on demand.
	 */
	public class TscpAdapter extends FragmentStatePagerAdapter {

		public TscpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			
			// After the page is detached, the bitmap in its picture view is freed, if the view
			// still exists.
			ViewPager vpContainer = (ViewPager) container;
			View view = ((Fragment) object).getView();
			if(view!=null){
				ImageView imageView1 = (ImageView) view.findViewById(R.id.iv_ts_cp_zizhu_show_pic1);
				releaseImageViewResouce(imageView1);
			}
			
		}

	}
	public void releaseImageViewResouce(ImageView imageView) { 
		
		// A null view, a non-bitmap drawable or an already recycled bitmap is passed over.
		if (imageView == null) return; 
		Drawable drawable = imageView.getDrawable(); 
		if (drawable != null && drawable instanceof BitmapDrawable) { 
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable; 
			Bitmap bitmap = bitmapDrawable.getBitmap(); 
			if (bitmap != null && !bitmap.isRecycled()) { 
				bitmap.recycle(); 
			} 
		} 
		System.gc(); 
	}
	@Override
	protected void onDestroy() {
		// Removes the pending tick so the handler stops posting after the activity is gone.
		myHandler.removeMessages(1);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// In countdown mode the user can't leave this way, since both dialog buttons only close
		// the dialog.
		if(isDaojishi){
			final ConfirmDialog confirmDialog = new ConfirmDialog(TsXxbCePingActivity.this, R.drawable.icon_warning, "提示", "答题时间有限制，请交卷后再退出", "确定", "取消");
			confirmDialog.show();
			confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
				
				@Override
				public void doConfirm() {
					confirmDialog.dismiss();
				}
				
				@Override
				public void doCancel() {
					confirmDialog.dismiss();
				}
			});
		}else{
			// When opened from HTML, the caller gets result code 0x6f with lxjcjh.
			if(fromHtml){
				Intent data = new Intent();
				data.putExtra("lxjcjh", lxjcjh);
				setResult(0x6f, data);
			}
			super.onBackPressed();
		}
	}
	private void uploadShiJuan(boolean timeUp) { 
		
		if(timeUp){
			 DialogUtils.showShortToast(TsXxbCePingActivity.this, "做题时间到");
		}
		// execute does the service work, doResult opens the report, and doException reports
		// failure and restarts the timer.
		new ProgressExecutor<Integer>(this, false, R.drawable.progress_bar_loading) {
			private String xhTime;
			
			@Override
			public Integer execute() throws Exception {
				if(!isSetTimeUp){
					endTimeOfTimeUp=new Date();
					isSetTimeUp=true;
				}
				
				Ts_Ctj ctj = new Ts_Ctj();
				List<Ts_Ctj> ctjList = new ArrayList<Ts_Ctj>();
				// The number taken from the xxb object, when one is present, replaces the one from
				// the Intent.
				if(ts_xxb_detail!=null)
					lxjcjh = ts_xxb_detail.getXxbXs().getLxjcjh();
				
				boolean fileErrorFlag = false;
				LxServiceDispatcher lxService = ClientFactory.createService(LxServiceDispatcher.class);
				// 清空答案
				lxService.clearLxjMx(lxjcjh, module, pk);
				if (fileErrorFlag)
					return 1;
					
				for(int i=0; i<lxdata.size(); i++){
					Map<String, Object> st = lxdata.get(i);
					String sth = (String)st.get("sth");
					if(mapDas.containsKey(i)){
						TsXxbCpDaBean value = mapDas.get(i);
						String upperDa = value.getDxtDa() == null ? null : value.getDxtDa().toUpperCase();
						short pgfs = 0;
						st.put("pgfs", pgfs);
						double df = 0;
						// Types 10 and 13 score full marks only on an exact match with kgtda;
						// otherwise they score 0 and a wrong-question record is added.
						if(value.getTx()==10||value.getTx()==13){
							String kgtda = (String) st.get("kgtda");
							if(kgtda.equals(upperDa)){
								df = (Double) st.get("fs");
							}else{
								ctj = new Ts_Ctj();
								ctj.setKmh(kmh);
								ctj.setSth(sth); 
								ctj.setSjtm(sth);
								ctj.setCwjb((short) 4);
								ctj.setZwzt((short) 0);
								ctj.setMemo("");  
								ctj.setCwlx(""); 
								ctj.setLyh(lxjcjh); 
								ctjList.add(ctj);
							}
							// save
							lxService.saveLxjMx(lxjcjh, sth, value.getDxtDa(), df, pgfs, module, pk);
							st.put("df", df);
							
						}else if(value.getTx()==11){
							char [] stringArr;
							String kgtda = (String) st.get("kgtda");
							// Type 11 compares per letter. For example, kgtda "ABC" with answer
							// "AB" finds every letter and gets half of fs (4.0 gives 2.0). "AD"
							// fails on D and gives 0 plus a wrong-question record, and so does an
							// empty answer, because the loop never sets is_contains.
							if(!kgtda.equals(upperDa)){
								stringArr = upperDa.toCharArray();
								is_contains = false;
								for(int y = 0;y<stringArr.length;y++){
									if(kgtda.indexOf(stringArr[y])==-1){
										is_contains=false;
										break;
									}
									is_contains = true;
								}
								
								if(is_contains){
								 	df = (Double) st.get("fs")/2;
								}else{
									ctj = new Ts_Ctj();
									ctj.setKmh(kmh);
									ctj.setSth(sth); 
									ctj.setSjtm(sth);
									ctj.setCwjb((short)4);
									ctj.setZwzt((short)0);
									ctj.setMemo("");  
									ctj.setCwlx(""); 
									ctj.setLyh(lxjcjh); 
									ctjList.add(ctj);
								}
							}else{
								df = (Double) st.get("fs");
							}
							lxService.saveLxjMx(lxjcjh, sth, upperDa,df, (short) 0, module, pk);
							st.put("df", df);
						}
						else if(value.getTx()==56){
							// Type 56 takes its score from the map entry set by setYytDf and saves
							// only when a comment text exists.
							df = (Double) st.get("df");
							String py = value.getYytJx();
							if(py!=null && !py.isEmpty()){
								lxService.saveLxjMx(lxjcjh, sth, "", df, (short)1, (short)0, null, null, py, module, pk);
							}
						}
						
						else if(value.getTx()==1){
							//主观题
							if(value.getZdtDaStr()!=null&&!value.getZdtDaStr().isEmpty()){
								// Subjective answers are saved by priority: text (sent together
								// with the picture path and that file's bytes), then voice, then
								// picture. With none of these, the question is handled as
								// unanswered.
								lxService.saveLxjMx(lxjcjh, sth, value.getZdtDaStr(), df, (short) 3, (short) 1, value.getZgtDaPicPath(), IOUtils.loadFromFile(value.getZgtDaPicPath()),module, pk);
							}else if(value.getZdtDaVoicePath()!=null&&!value.getZdtDaVoicePath().isEmpty()){
								lxService.saveLxjMx(lxjcjh, sth, null,df, (short)3, (short)2, value.getZdtDaVoicePath(), IOUtils.loadFromFile(value.getZdtDaVoicePath()),module, pk);
							}else if(value.getZgtDaPicPath()!=null&&!value.getZgtDaPicPath().isEmpty()){
								lxService.saveLxjMx(lxjcjh, sth, null,df, (short)3, (short)1, value.getZgtDaPicPath(), IOUtils.loadFromFile(value.getZgtDaPicPath()),module, pk);
							}else{
								saveNoAnswer(sth, ctjList, st);
							}
						}
					}else{
						saveNoAnswer(sth, ctjList, st);
					}
				}
				Log.e("push", "客观题错数量："+ctjList.size());
				// Wrong-question records are sent in one batch, and only when there is at least
				// one.
				if(ctjList.size() > 0){
					XsCtjService xsCtjService = ClientFactory.createService(XsCtjService.class);
					xsCtjService.batchSaveLxCt(ctjList); 
				}
				
				Timestamp start = new Timestamp(startTime.getTime());
				Timestamp end = new Timestamp(endTimeOfTimeUp.getTime());
				// Time used is formatted with hours only when nonzero. For example, 3,725,000 ms
				// gives 1, 2 and 5, shown as "1:02:05", and 125,000 ms shows as "02:05".
				if(start!=null&&end!=null&&end.getTime()>=start.getTime()){
					long elapsed=end.getTime()-start.getTime();
					long hour=elapsed/(60*60*1000);
					long min=(elapsed/(60*1000))%60;
					long sec=(elapsed/1000)%60;
					xhTime=(hour>0?hour+":":"")+(min<10?"0":"")+min+":"+(sec<10?"0":"")+sec;
				}else{
					xhTime="00:00";
				}
							
				int hour = Integer.valueOf(ztTime.split(":")[0]);
			    int minutes = Integer.valueOf(ztTime.split(":")[1]);
			    int second = Integer.valueOf(ztTime.split(":")[2]);
			    	 
				// The allowed time in ms, for example "00:30:00" gives 1,800,000.
				final int endTimeHS = hour*60*60*1000+minutes*60*1000+second*1000;
				
				
				// 试卷交卷
				lxService.submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()), new Timestamp(startTime.getTime()+endTimeHS), module, pk);
				
					
				return 0;
			}
			
			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
				// Restarts the per-second tick that was removed when time ran out, so the screen
				// keeps running after a failed upload.
				myHandler.sendEmptyMessage(1);
				DialogUtils.showShortToast(TsXxbCePingActivity.this, "提交出错，请重新提交或联系管理员");
			}
			
			@Override
			public void doResult(Integer t) {
				if(t!=1){
					// This activity is stored under the answer-card key before the report opens.
					TsUtils.cxxxContexts.put("TsXxbDaTiKaActivity", TsXxbCePingActivity.this);
					Intent intent = new Intent(TsXxbCePingActivity.this,TsXxbDaTiBaoGaoActivity.class);
					intent.putExtra("mapDas",(Serializable)mapDas);
					intent.putExtra("list",(Serializable)lxdata);
					intent.putExtra("lxjcjId",lxjcjId);
					intent.putExtra("lxjcjh",lxjcjh);
					intent.putExtra("xhTime",xhTime);
					intent.putExtra("kmh", kmh);
					intent.putExtra("fromHtml", fromHtml);
					intent.putExtra("isTask",isTask);
					intent.putExtra("module", module);
					intent.putExtra("pk", pk);
					//表示是从答题卡点交卷跳转到报告
					intent.putExtra("datika", true);
					startActivity(intent);
					
					// A broadcast announces the upload only when not opened from HTML.
					if (!fromHtml) {
						Intent intent1 = new Intent();
						intent1.setAction("com.txx.tsxxb.uoloadsj");
						sendBroadcast(intent1);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Records the question as wrong and saves an empty answer with score 0.
	 */
	private void saveNoAnswer(String sth, List<Ts_Ctj> ctjList, Map<String, Object> st) throws Exception {
		Ts_Ctj ctj = new Ts_Ctj();
		ctj.setKmh(kmh);
		ctj.setSth(sth); 
		ctj.setSjtm(sth); 
		ctj.setCwjb((short)4); 
		ctj.setZwzt((short)0); 
		ctj.setMemo("");  
		ctj.setCwlx(""); 
		ctj.setLyh(lxjcjh); 
		ctjList.add(ctj); 

		short pgfs = 0;
		Short type = (Short) st.get("tx");
		// pgfs stays 0 for objective types, becomes 1 for the rest, and becomes 2 for the rest
		// when opened from HTML; the same value is written into the question map.
		if (!Tk_St.isKgt(type + "")) {
			pgfs = 1;
			if(fromHtml)
				pgfs = 2;
		}
		st.put("pgfs", pgfs);
		st.put("df", 0.0);
		// save
		LxServiceDispatcher lxService = ClientFactory.createService(LxServiceDispatcher.class);
		lxService.saveLxjMx(lxjcjh, sth, "", 0.0, pgfs, module, pk);
	}
}
