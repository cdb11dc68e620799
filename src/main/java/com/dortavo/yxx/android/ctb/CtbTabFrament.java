/*
 * Builds the 错题本 home tab: a title bar with a subject switcher and a role-dependent menu, a search
 * box over the student's 错题 list, entry tiles that each query one grouping and open a chooser or a
 * detail screen, and a photo flow for 自拍错题. The view is inflated once in onCreateView and kept in
 * mFragmentView. lazyLoad wires it up a single time by running initView, initData and initListener
 * in that order, because each later step uses views or fields set by the earlier ones. Background
 * work runs through ProgressExecutor objects: execute fetches from XsCtjService or KmService, and
 * doResult or doException updates the UI. The chosen subject is kept under defaultKmh in the
 * znpc_sp preferences, and the photo flow spans startActivityForResult, the fn field and
 * onActivityResult.
 */
package com.dortavo.yxx.android.ctb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.setting.SettingActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.cache.XdcodeCache;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screens are told apart by the int type extra sent to CuotibenXqActivity or
 * CuotibenChildActivity: 0 all, 1 exam, 2 knowledge point, 3 error reason, 4 error level, 5
 * mastery state, 6 self-photo.
 */
public class CtbTabFrament extends BaseFragment{
	 /**
	    * 获取当前Fragment的实例
	    * */
	    public static CtbTabFrament newInstance(int position) {
	        // The position goes into the arguments Bundle under ARG_POSITION, which the framework
	        // keeps when it recreates the fragment from its arguments.
	        CtbTabFrament fragment = new CtbTabFrament();
	        Bundle args = new Bundle();
	        args.putInt(ARG_POSITION, position);
	        fragment.setArguments(args);
	        return fragment;
	    }
	
	/**
	 * Root view, inflated once and reused by later onCreateView calls; a non-null value is what
	 * stops the layout from being inflated and wired again.
	 */
	protected View mFragmentView;
	private static final String ARG_POSITION = "position";
	  
	    /**
	     * 是否已经完成加载
	     */
	    private boolean mHasLoadedOnce;
	     
	 
	  //标记已经初始化完成。
	    private boolean isPrepared;    
	    /**
	     * Calls lazyLoad on visible events until the first load completes. If this fires before
	     * onCreateView, lazyLoad returns early and the call made in onCreateView does the load
	     * instead.
	     */
	    @Override
	    protected void onVisible() {
	        if (!mHasLoadedOnce) {
	            lazyLoad();
	        }
	        super.onVisible();
	    }
	    @Override
	       protected void lazyLoad() {
	           // isPrepared is set only in onCreateView after inflation, so the views exist;
	           // isVisible comes from BaseFragment. mHasLoadedOnce blocks a second wiring, which
	           // would add a second TextWatcher and restart the startup query.
	           if (!isPrepared || !isVisible || mHasLoadedOnce) {
	                   return;
	           }
	           //填充各控件的数据
	           initView();
	          // initData must follow initView because it sets the adapter on lvShowSearch.
	          // initListener comes last because its listeners use searchAdapter and every view
	          // found in initView.
	          initData();
	          initListener();
	           //数据加载完毕,恢复标记，防止重复加载
	           mHasLoadedOnce = true;
	       }
	    
	    /**
	     * Request codes passed to startActivityForResult by the 自拍 dialog and matched again in
	     * onActivityResult.
	     */
	    public static final int REQUEST_CAMERA = 0;
		public static final int REQUEST_XC = 1;
	    
		protected Button btnZp;
		protected LinearLayout layoutZp;
		protected LinearLayout layoutSy;
		protected LinearLayout layoutKs;
		protected LinearLayout layoutZsd;
		protected LinearLayout layoutLx;
		protected LinearLayout layoutJb;
		protected LinearLayout layoutZwzt;
		protected ListView lvShowSearch;
		protected EditText etSearch;
		protected Button btnSearchClear;
	    //标题栏相关
	  	private Button btnTitleKm;//科目切换按钮
		
	  	//检索框
	  	private List<Ts_Ctj> allCtjs;
	  	/**
	  	 * Filled by onTextChanged with the row maps built in search; the list's item click reads
	  	 * each row back by its id key.
	  	 */
	  	private CuotibenSearchAdapter searchAdapter;
	  	
	  	//标题栏
	  	private KmPopMenu kmMenu;
	  	/**
	  	 * Shared by the startup query in initData and the subject button. The button fetches the
	  	 * list again only while it is null or empty.
	  	 */
	  	private List<Tkmbase> kmDatas;
	  	private Tkmbase defaulKm;
	  	/**
	  	 * The znpc_sp preferences, which hold defaultKmh; assigned in onCreateView and again in
	  	 * initTitle.
	  	 */
	  	private SharedPreferences spZyse;
	  
	  	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	spZyse = CtbTabFrament.this.getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
	    	// Only the first call inflates the layout and triggers lazyLoad. Later calls hand back
	    	// the same view without wiring it again.
	    	if (mFragmentView == null) {
	    		mFragmentView = inflater.inflate(R.layout.cuotiben_main, container,false);
	    		isPrepared = true;
	            lazyLoad();
			}
			//缓存的rootView需要判断是否已经被加过parent，
			//如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
			ViewGroup parent = (ViewGroup) mFragmentView.getParent();
			if(parent != null){
				parent.removeView(mFragmentView);
			}
	        return mFragmentView;
	    }
	    @Override
	    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	    	super.onActivityCreated(savedInstanceState);
	    }
	    

	
	/**
	 * Every listener here reads allCtjs, searchAdapter or views set by initView and initData, so
	 * this runs only from lazyLoad, after those two.
	 */
	private void initListener() {
		//搜索结果项点击
		lvShowSearch.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps the tapped row back to its Ts_Ctj by comparing the row's id string with
				// each entry in allCtjs; the first match wins. If no entry has that id, ctjs stays
				// empty and only a toast appears.
				Ts_Ctj ctData=null;
				//取ID获取错题对象
				@SuppressWarnings("unchecked")
				String ctj_id= ((Map<String,Object>)parent.getItemAtPosition(position)).get("id").toString();
				for(Ts_Ctj ct:allCtjs){
					if(ctj_id.equals(ct.getId())){
						ctData=ct;
						break;
					}
				}
				// The detail screen receives a one-element list as data, with type 0 as for 所有错题.
				List<Ts_Ctj> ctjs = new ArrayList<Ts_Ctj>();
					if(ctData!=null){
						ctjs.add(ctData);
					}
				if(ctjs.isEmpty()){
					  DialogUtils.showShortToast(getActivity(), "无法查看该题的详情");
				}else{
				   Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
				   intent.putExtra("title", "所有错题");
				   intent.putExtra("type", 0);
				   intent.putExtra("data", (Serializable) ctjs);
				   startActivity(intent);
				}
			}
		});
		
		//搜索框点击时获取所有错题列表
		etSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// initData starts allCtjs as an empty list, so the first tap fetches the full
				// list. It is fetched again only while the list is still empty. doResult is empty,
				// and a failed fetch shows a toast.
				if(allCtjs==null||allCtjs.isEmpty()){
					new ProgressExecutor<Void>(getActivity(),false,R.drawable.progress_bar_loading){

						@Override
						public Void execute() throws Exception {
						    String kmh = AppMethod.getKmh(getActivity());
							String ksh = AppMethod.getKsh(getActivity());
							// Replaces allCtjs with the server list for the current exam and
							// subject. Every other filter argument is passed as null.
							allCtjs=ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, null, null, null, null);
							return null;
						}
						
						@Override
						public void doResult(Void t) {
							
						}

						@Override
						public void doException(Exception ex) {
							DialogUtils.showShortToast(getActivity(), "获取错题列表失败");
							Log.i("TAG", "",ex);
						}
					}.start();
				}
				
			}
		});
		
		//输入框输入搜索内容
		etSearch.addTextChangedListener(new TextWatcher() {
			// Holds the text as it was before each edit; set in beforeTextChanged and read by
			// afterTextChanged.
			CharSequence str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank or whitespace-only text leaves the adapter's rows as they were.
				if (!Utils.isEmpty(s.toString().trim())) {
					String searchStr = s.toString();
					if (searchStr == null) {
						searchStr = "";
					}
					// search builds fresh row maps on each change, and notifyDataSetChanged
					// redraws the list with them.
					searchAdapter.setMlistInfo(search(searchStr));
					searchAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				str = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (str.length() > 0) {
					// 显示item
					btnSearchClear.setVisibility(View.VISIBLE);
					lvShowSearch.setVisibility(View.VISIBLE);
				} else {
					// 隐藏item
					btnSearchClear.setVisibility(View.GONE);
					lvShowSearch.setVisibility(View.GONE);
				}
			}
		});
		
		//搜索框点击清空按钮
		btnSearchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText also fires the TextWatcher. The list and button are then hidden
				// explicitly, and the soft keyboard is closed through the search box's window
				// token.
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				lvShowSearch.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});
		//自拍按钮
		btnZp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog item index matches the switch below: 0 camera, 1 gallery, 2 cancel.
				final String[] mItems = { "拍照", "图库选择", "取消" };
				AlertDialog.Builder choose = new AlertDialog.Builder(getActivity());
				choose.setItems(mItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								switch (id) {
								// 拍照
								case 0:
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									try {
										// The output path is kept in the fn field because the
										// camera result arrives later in onActivityResult, which
										// passes fn to setFromCamera.
										fn = PictureUtils.getImagePath(LoginUser.getUserDir());
										 AppMethod.getCameraPath(getActivity(), fn);
										
										// EXTRA_OUTPUT makes the camera app write the full image
										// to this file instead of returning it in the result
										// Intent.
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(fn)));
										intent.putExtra(
												MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
										startActivityForResult(intent, REQUEST_CAMERA);
									} catch (Exception e) {
										// If building the path fails, the exception is shown in a
										// dialog and no camera is started.
										DialogUtils.showMessageDialog(
												getActivity(),
												e);
									}
									break;
								// 从图库选择
								case 1:
									// The picked image comes back as data.getData(), a content
									// URI, and setFromGallery resolves it to a file path.
									Intent picintent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(picintent,REQUEST_XC);
									break;
								case 2:
									choose.create().dismiss();
									break;
								}
							}
						});
				choose.create().show();
			}
		});
		
		//所有错题(首页)点击
		layoutSy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the search click, no data extra is sent here, so the detail screen opens
				// with type 0 alone.
				Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
				intent.putExtra("title", "所有错题");
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		//考试错题点击
		layoutKs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByTest = new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading){
					// Held on the executor so that doResult can use the rows that execute fetched.
					private List<Map<String, Object>> testList;
					@Override
					public Integer execute() throws Exception {
						String kmh = AppMethod.getKmh(getActivity());
						String ksh = AppMethod.getKsh(getActivity());
						// An empty list yields 2 and null yields 3, and both fall through to the
						// toast in doResult. For example, three exams give 0 and open the chooser,
						// while one exam gives 1 and opens its detail screen directly.
						testList = ClientFactory.createService(XsCtjService.class).queryCtjNumByTest(ksh, kmh, null);
						//根据查询结果数量得出状态
						//0：进入考试选择列表   1：进入单个考试错题列表  2、3：无数据
						return (testList!= null && testList.isEmpty())?2:(
								(testList!=null && testList.size() == 1)?1:(
								(testList!=null && testList.size() > 1)?0:3));
					}
					
					@Override
					public void doResult(Integer t) {
						if(t == 0){
							//进入考试选择列表
							Intent intent = new Intent(getActivity(),CuotibenChildActivity.class);
							intent.putExtra("title", "考试错题");
							intent.putExtra("type", 1);
							intent.putExtra("data", (Serializable) testList);
							startActivity(intent);
						}else if(t == 1){
							Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
							// With a single exam the chooser is skipped. The title is built from
							// its mc value, and the row map and its testh as a string are passed
							// on.
							intent.putExtra("title", testList.get(0).get("mc") + "错题");
							intent.putExtra("map", (Serializable) testList.get(0));
							intent.putExtra("type", 1);
							// Appending "" turns a null testh into the text "null" instead of
							// throwing.
							String testh = testList.get(0).get("testh") + "";
							intent.putExtra("testh", (Serializable) testh);
							startActivity(intent);
						}else{
							DialogUtils.showShortToast(getActivity(), "找不到考试错题");
						}
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到考试错题");
						Log.i("TAG", "",ex);
					}
				};
				queryCtjNumByTest.start();
			}
		});
		//知识点错题点击
		layoutZsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByZsd = new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading){
					private List<Ts_Ctj> ctjList;
					private List<Map<String, Object>> zsdList;
					@Override
					public Integer execute() throws Exception {
						String kmh = AppMethod.getKmh(getActivity());
						String ksh = AppMethod.getKsh(getActivity());
						// Same status scheme as the exam tile: more than one row opens the chooser
						// with type 2, and exactly one row opens its detail screen.
						zsdList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZsd(ksh, kmh, null);
						//根据查询结果数量得出状态
						//0：进入知识点选择列表   1：进入单个知识点错题列表  2、3：无数据
						return (zsdList!= null && zsdList.isEmpty())?2:(
								(zsdList!=null && zsdList.size() == 1)?1:(
								(zsdList!=null && zsdList.size() > 1)?0:3));
					}
					
					@Override
					public void doResult(Integer t) {
						if(t == 0){
							//进入知识点列表
							Intent intent = new Intent(getActivity(),CuotibenChildActivity.class);
							intent.putExtra("title", "知识点错题");
							intent.putExtra("type", 2);
							intent.putExtra("data", (Serializable) zsdList);
							startActivity(intent);
						}else if(t == 1){
							if(zsdList!= null && !zsdList.isEmpty()){
								Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
								intent.putExtra("title", zsdList.get(0).get("mc") + "错题");
								intent.putExtra("map", (Serializable) zsdList.get(0));
								intent.putExtra("type", 2);
								// The single-knowledge-point detail receives the row map plus its
								// zsdh as text.
								String zsdh = zsdList.get(0).get("zsdh") + "";
								intent.putExtra("zsdh", zsdh);
								startActivity(intent);
							}else{
								DialogUtils.showShortToast(getActivity(), "找不到知识点错题");
							}
						}else{
							DialogUtils.showShortToast(getActivity(), "找不到知识点错题");
						}
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到知识点错题");
						Log.i("TAG","",ex);
					}
				};
				queryCtjNumByZsd.start();
			}
			
		});
		//错误原因点击
		layoutLx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByCwlx = new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading){
					private List<Map<String, Object>> cwlxList;
					@Override
					public Integer execute() throws Exception {
						String kmh = AppMethod.getKmh(getActivity());
						String ksh = AppMethod.getKsh(getActivity());

						// Same status scheme: more than one reason opens the chooser with type 3,
						// and one reason goes straight to its detail.
						cwlxList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwlx(ksh, kmh, null);
						//根据查询结果数量得出状态
						//0：进入错误原因选择列表   1：进入单个错误原因错题列表  2、3：无数据
						return (cwlxList!= null && cwlxList.isEmpty())?2:(
								(cwlxList!=null && cwlxList.size() == 1)?1:(
								(cwlxList!=null && cwlxList.size() > 1)?0:3));
					}
					
					@Override
					public void doResult(Integer t) {
						if(t == 0){
							//进入错误原因列表
							Intent intent = new Intent(getActivity(),CuotibenChildActivity.class);
							intent.putExtra("title", "错误原因");
							intent.putExtra("type", 3);
							intent.putExtra("data", (Serializable) cwlxList);
							startActivity(intent);
						}else if(t == 1){
					        Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
							intent.putExtra("title", cwlxList.get(0).get("mc") + "类型错题");
							// For a single reason only its id is passed, not the row map; the
							// title appends 类型错题 to its mc.
							String cwlx_id = cwlxList.get(0).get("id") + "";
							intent.putExtra("cwlx_id", cwlx_id);
							intent.putExtra("type", 3);
							startActivity(intent);
						}else{
							DialogUtils.showShortToast(getActivity(), "找不到该错误原因下的错题");
						}
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到该错误原因");
						Log.i("TAG", "",ex);
					}
				};
				queryCtjNumByCwlx.start();
			}
		});
		//错误级别点击
		layoutJb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByCwlx = new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading){
					private List<Map<String, Object>> cwjbList;
					@Override
					public Integer execute() throws Exception {
						String kmh = AppMethod.getKmh(getActivity());
						String ksh = AppMethod.getKsh(getActivity());
						cwjbList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, kmh, null);
						//根据查询结果数量得出状态
						//0：进入错误级别选择列表   1：进入单个错误级别错题列表  2、3：无数据
						return (cwjbList!= null && cwjbList.isEmpty())?2:(
								(cwjbList!=null && cwjbList.size() == 1)?1:(
								(cwjbList!=null && cwjbList.size() > 1)?0:3));
					}
					
					@Override
					public void doResult(Integer t) {
						if(t == 0){
							//进入错误级别列表
							Intent intent = new Intent(getActivity(),CuotibenChildActivity.class);
							intent.putExtra("title", "错误级别");
							intent.putExtra("type", 4);
							intent.putExtra("data", (Serializable) cwjbList);
							startActivity(intent);
						}else if(t == 1){
					        Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
							// The level code is parsed from the row's text. Codes 1 to 4 get names
							// and anything else gets 未知; for example cwjb 3 opens 严重级别错题. The
							// parsed short itself is passed as cwjb.
							short cwjb = Short.parseShort(cwjbList.get(0).get("cwjb") + "");
							String cwjb_mc = "";
							if(cwjb == 1){
								cwjb_mc = "轻微";
							}else if(cwjb == 2){
								cwjb_mc = "一般";
							}else if(cwjb == 3){
								cwjb_mc = "严重";
							}else if(cwjb == 4){
								cwjb_mc = "0分";
							}else{
								cwjb_mc = "未知";
							}
							intent.putExtra("title", cwjb_mc + "级别错题");
							intent.putExtra("cwjb", cwjb);
							intent.putExtra("type", 4);
							startActivity(intent);
						}else{
							DialogUtils.showShortToast(getActivity(), "找不到错误级别相关数据");
						}
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到错误级别相关数据");
						Log.i("TAG", "",ex);
					}
				};
				queryCtjNumByCwlx.start();
			}
		});
		//掌握状态点击
		layoutZwzt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByZwzt = new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading){
					private List<Map<String, Object>> zwztList;
					@Override
					public Integer execute() throws Exception {
						String kmh = AppMethod.getKmh(getActivity());
						String ksh = AppMethod.getKsh(getActivity());
						zwztList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, kmh, null);
						//根据查询结果数量得出状态
						//0：进入掌握状态选择列表   1：进入单个掌握状态错题列表  2、3：无数据
						return (zwztList!= null && zwztList.isEmpty())?2:(
								(zwztList!=null && zwztList.size() == 1)?1:(
								(zwztList!=null && zwztList.size() > 1)?0:3));
					}
					
					@Override
					public void doResult(Integer t) {
						if(t == 0){
							//进入掌握状态列表
							Intent intent = new Intent(getActivity(),CuotibenChildActivity.class);
							intent.putExtra("title", "掌握状态");
							intent.putExtra("type", 5);
							intent.putExtra("data", (Serializable) zwztList);
							startActivity(intent);
						}else if(t == 1){
							// Mastery codes 0, 1 and 2 get names and any other code gets 未知; for
							// example zwzt 2 gives the title 待加强错题, and the short is passed as
							// zwzt.
							short zwzt = Short.parseShort(zwztList.get(0).get("zwzt") + "");
							String zwzt_mc = "";
							if(zwzt == 0){
								zwzt_mc = "未掌握";
							}else if(zwzt == 1){
								zwzt_mc = "已掌握";
							}else if(zwzt == 2){
								zwzt_mc = "待加强";
							}else{
								zwzt_mc = "未知";
							}
							Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
							intent.putExtra("title", zwzt_mc + "错题");
							intent.putExtra("zwzt", zwzt);
							intent.putExtra("type", 5);
							startActivity(intent);
						}else{
							DialogUtils.showShortToast(getActivity(), "找不到掌握状态相关数据");
						}
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到掌握状态相关数据");
						Log.i("TAG", "",ex);
					}
				};
				queryCtjNumByZwzt.start();
			}
		});
		//自拍错题点击
		layoutZp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<Void> queryCtjListByZp = new ProgressExecutor<Void>(getActivity(),false,R.drawable.progress_bar_loading){
					@Override
					public Void execute() throws Exception {
						// execute fetches nothing; doResult opens the detail screen with only the
						// title and type 6.
						return null;
					}
					
					@Override
					public void doResult(Void t) {
						Intent intent = new Intent(getActivity(),CuotibenXqActivity.class);
						intent.putExtra("title", "自拍错题");
						intent.putExtra("type", 6);
						startActivity(intent);
					}
					
					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(getActivity(), "找不到该科目的自拍错题");
					}
				};
				queryCtjListByZp.start();
			}
		});
	}
	private void initData() {
		// Starting with an empty list is what makes the search box's click listener fetch the full
		// 错题 list on first tap.
		allCtjs=new ArrayList<Ts_Ctj>();
        // The adapter starts with no rows; rows come only from search results.
        searchAdapter = new CuotibenSearchAdapter(getActivity());
        searchAdapter.setMlistInfo(null);
        lvShowSearch.setAdapter(searchAdapter);
        
		//页面加载时检查更新本地题库
		ProgressExecutor<Void> queryCtjList = new ProgressExecutor<Void>(getActivity(),false,R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				String kmh = AppMethod.getKmh(getActivity());
				// checkGenCtjAndRet runs first, for the current exam and subject with a short 0
				// argument. If it throws, the subject fetch below is skipped, kmDatas keeps its
				// earlier value, and doException runs.
				String ksh = AppMethod.getKsh(getActivity());
                
            	//检查错题，若未同步本地错题需补上
            	ClientFactory.createService(XsCtjService.class).checkGenCtjAndRet(ksh, kmh, (short) 0, null);
            	
				// 标题栏
            	kmDatas = new ArrayList<Tkmbase>();
        		// Filled for the title bar and for the subject menu, which then reuses it instead
        		// of calling KmService.
        		kmDatas = AppMethod.getServiceKmList(getActivity(),ksh);
				return null;
			}
			@Override
			public void doResult(Void t) {
				//标题栏
					String defaulKmh = AppMethod.getKmh(getActivity());	
					// The subject whose kmh equals the current one supplies the label from its mc.
					// A null list shows 科目, and a list with no match leaves the label that
					// initTitle set.
					if (kmDatas != null) {
						for (Tkmbase km : kmDatas) {
							if (km.getKmh().equals(defaulKmh)) {
								defaulKm = km;
								break;
							}
						}
						if (defaulKm != null) {
							String mc = defaulKm.getMc();
							btnTitleKm.setText(mc);
						}
					} else {
						btnTitleKm.setText("科目");
					}
            	
				DialogUtils.showShortToast(getActivity(), "错题版本检查，请稍候……");
			}
			
			@Override
			public void doException(Exception ex) {
				//标题栏
				String defaulKmh = AppMethod.getKmh(getActivity());
				
				// Repeats the labeling from doResult, so the title still names the subject when
				// the version check fails; only the toast differs.
				if (kmDatas != null) {
					for (Tkmbase km : kmDatas) {
						if (km.getKmh().equals(defaulKmh)) {
							defaulKm = km;
							break;
						}
					}
					if (defaulKm != null) {
						String mc = defaulKm.getMc();
						btnTitleKm.setText(mc);
					}
				} else {
					btnTitleKm.setText("科目");
				}

				DialogUtils.showShortToast(getActivity(), "错题版本检查异常");
			}
		};
		queryCtjList.start();
	}
	
	  /**
	    * 初始化控件信息
	    */
	   protected void initView() {
	     //标题栏
	    	initTitle();
	    	
	   //按钮
	    	//所有错题
	        layoutSy = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_all);
	        //考试错题
	        layoutKs = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_test);
	        //知识点错题
	        layoutZsd = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_zsd);
	        //错误原因
	        layoutLx = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_lx);
	        //错误级别
	        layoutJb = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_jb);
	        //掌握状态
	        layoutZwzt = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_zwzt);
	        //自拍
	        layoutZp = (LinearLayout) mFragmentView.findViewById(R.id.layout_cuotiben_main_zp);
	        //自拍按钮
	        btnZp = (Button) mFragmentView.findViewById(R.id.btn_cuotiben_main_zp);
	        
	   //搜索框
	    	//下拉列表
	        lvShowSearch = (ListView) mFragmentView.findViewById(R.id.lv_cuotiben_main_search);
	        //输入框
	        etSearch = (EditText) mFragmentView.findViewById(R.id.et_cuotiben_main_search);
	        //清空按钮
	        btnSearchClear = (Button) mFragmentView.findViewById(R.id.btn_cuotiben_main_search_clear);
	    }
	   
	 //搜索框
	    private List<Map<String, Object>> search(String key) {
			// Builds one row map per match with the keys id, name and memo. name depends on lylb:
			// 2 with sth "5" gives 系统作业5, and 1 with a testjc gives testjc-sjtm. Any other lylb
			// leaves name empty, and an empty key returns an empty list.
			List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
			if (!Utils.isEmpty(key)) {
				List<Ts_Ctj> vResult = mate(key);
				if (vResult != null && !vResult.isEmpty()) {
					for (Ts_Ctj ct : vResult) {
						String stMc = "";
						//来源类别1系统考试2系统作业3自拍错题
						if(ct.getLylb() == 1){
							if(ct.getTestjc()!=null){
								stMc = ct.getTestjc()+"-"+ct.getSjtm();
							}else{
								stMc = ct.getSjtm();
							}
						}else if(ct.getLylb() == 2){
							stMc = "系统作业"+ct.getSth();
						}else if(ct.getLylb() == 3){
							stMc = "自拍错题"+ct.getSth();
						}
					Map<String, Object> map = new HashMap<String, Object>();	
					map.put("id", ct.getId());
					map.put("name", stMc);
					map.put("memo", ct.getMemo());
					listInfo.add(map);
					}
				}
			}
			return listInfo;
		}
		
		/**
		 * Each entry is added at most once because the tests form one else-if chain; the order
		 * only decides which test matches first. Null sth, sjtm and memo are treated as empty
		 * strings so indexOf can run on them.
		 */
		public List<Ts_Ctj> mate(String key) {
			List<Ts_Ctj> vResult = new ArrayList<Ts_Ctj>();
			if (key == null || "".equals(key)) {
				return vResult;
			}
			// Only the key is lowercased; the fields are compared as stored.
			key = key.toLowerCase();
			if (allCtjs!=null) {
				for (Ts_Ctj t : allCtjs) {
					String sth=t.getSth();
					sth=sth==null?"":sth;
					String sjtm=t.getSjtm();
					sjtm=sjtm==null?"":sjtm;
					String memo =t.getMemo();
					memo=memo==null?"":memo;
					if (sth.indexOf(key) >= 0) {
						vResult.add(t);
					} else if (sjtm.indexOf(key) >= 0) {
						vResult.add(t);
					} else if("自拍错题".indexOf(key) >= 0 && t.getLylb() == 3){
						vResult.add(t);
					} else if("系统作业".indexOf(key) >= 0 && t.getLylb() == 2){
						vResult.add(t);
					}else if (memo.indexOf(key) >= 0) {
						vResult.add(t);
					} else if (ChineseWord.getFirstPinYin(sjtm).indexOf(key) >= 0) {
						vResult.add(t);
					} else if (ChineseWord.getFirstPinYin(sth).indexOf(key) >= 0) {
						vResult.add(t);
					}
				}
			}
			
			return vResult;
		}
		
		
	 //标题栏代码部分
		protected void initTitle() {
			spZyse = CtbTabFrament.this.getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
			TextView userName = (TextView) mFragmentView.findViewById(R.id.edTitleText);
			if(LoginUser.user!=null){
				userName.setText(LoginUser.user.getUserName());
			}
			btnTitleKm = (Button) mFragmentView.findViewById(R.id.btKm);
			// defaultKmh is written when a subject is picked from the subject menu. An empty value
			// labels the button 科目, and a value missing from KmClientCache leaves the layout's own
			// text.
			String dKm = spZyse.getString("defaultKmh", "");
			List<Tkmbase> listKm = KmClientCache.cache.sequenceValues();
			if (!"".equals(dKm)) {
				for (Tkmbase tkmbase : listKm) {
					if (tkmbase.getKmh().equals(dKm)) {
						btnTitleKm.setText(""+tkmbase.getMc());
						break;
					}
				}
			} else {
				btnTitleKm.setText("科目");
			}
			
			btnTitleKm.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Picking a subject updates the label, commits defaultKmh synchronously,
					// closes the menu, and sends android.intent.action.CART_BROADCAST through
					// LocalBroadcastManager, so receivers registered there learn of the change.
					OnItemClickListener kmItemClick = new OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Tkmbase tkmbase = (Tkmbase) parent
									.getItemAtPosition(position);
							btnTitleKm.setText(tkmbase.getMc());
							spZyse.edit()
									.putString("defaultKmh", tkmbase.getKmh())
									.commit();
							if(kmMenu!=null){
								kmMenu.window.dismiss();
							}
							Intent intent = new Intent("android.intent.action.CART_BROADCAST");
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
					}
					};
					// The menu width is the first element of AppMethod.getWidthandHeight used at
					// full size, while the settings menu uses half of it.
					int popwidth = AppMethod.getWidthandHeight(getActivity())[0];
					// With no cached subjects, KmService.getKms is queried first, and the menu is
					// built only if it returns rows. Otherwise the list loaded by initData is
					// reused at once.
					if(kmDatas==null||kmDatas.isEmpty())
					{
						new ProgressExecutor<Void>(getActivity(), false,
								R.drawable.progress_bar_loading) {
							@Override
							public Void execute() throws Exception {
								String ksh = AppMethod.getKsh(getActivity());
								KmService kmService = ClientFactory
										.createService(KmService.class);
								kmDatas = kmService.getKms(ksh);
								return null;
							}
	
							@Override
							public void doException(Exception ex) {
								btnTitleKm.setText("科目");
								DialogUtils.showShortToast(getActivity(),
										"没有找到对应用户的科目号");
							}
	
							@Override
							public void doResult(Void t) {
								if (kmDatas != null && !kmDatas.isEmpty()) {
									kmMenu = new KmPopMenu(v,
											getActivity(), kmDatas,
											kmItemClick, popwidth);
								}
							}
						}.start();
					}
					else
					{
						kmMenu = new KmPopMenu(v,
								getActivity(), kmDatas,
							kmItemClick, popwidth);
					}
				}
			});
	
			LinearLayout layoutUser = (LinearLayout) mFragmentView.findViewById(R.id.layout_user_name_img);
			layoutUser.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("isShow", false);
					intent.setClass(getActivity(), SettingActivity.class);
					startActivity(intent);
	
				}
			});
	
			ImageButton btChoose = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
			btChoose.setOnClickListener(new OnClickListener() {
	
				// The tapped item is passed with the preferences to
				// MainActivity.menuSettingListener, and then the popup held in menu is closed.
				AdapterView.OnItemClickListener chooseClickListener = new OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
	
						TitleMenuBean bean = (TitleMenuBean) parent
								.getItemAtPosition(position);
						MainActivity.menuSettingListener(bean, getActivity(),spZyse);
						if(menu!=null)
						{
							menu.window.dismiss();
						}
					}
				};
	
				@Override
				public void onClick(View v) {
					// Items are rebuilt on every tap from the login role and child list at that
					// moment. The width is half the screen; for example 1080 becomes 540.
					List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
					menuSettingList(datas);
					int popwidth = AppMethod.getWidthandHeight(getActivity())[0];
					popwidth = (int) (popwidth * 0.5);
					menu = new TitltPopMenu(v, getActivity(), datas,
							chooseClickListener, popwidth);
	
				}
	
				// 添加菜单项数据
				private void menuSettingList(List<TitleMenuBean> datas) {
					// 切换孩子
					String [] childName = AppMethod.getChildsName();
					// 切换孩子 is offered when the first child name is not empty.
					if(!childName[0].equals("") && childName != null){
						TitleMenuBean qhhz = TitleMenuBean.setBean(
								R.drawable.icon_titlemenu_qhhz, "切换孩子");
						datas.add(qhhz);
					}
					// 切换年级
					if (LoginUser.isTeacher() && LoginUser.isXz()){
						TitleMenuBean ftz = TitleMenuBean.setBean(
								R.drawable.icon_titlemenu_ftz, "切换年级");
						datas.add(ftz);
					}
					// 发通知
					if (LoginUser.isTeacher() || LoginUser.isJyjUser()){
						TitleMenuBean ftz = TitleMenuBean.setBean(
								R.drawable.icon_titlemenu_ftz, "发通知");
						datas.add(ftz);						
					}
					// 布置作业(教师可见)
					if (LoginUser.isTeacher()
							&& (LoginUser.getTeacher() != null)
							&& (!LoginUser.getTeacher().getBj(
									XdcodeCache.cache.getCurrentXd().getXdh())
									.isEmpty()) ){
						// 布置作业 needs a teacher object with at least one class for the current Xd
						// from XdcodeCache.
						TitleMenuBean bzzy = TitleMenuBean.setBean(
								R.drawable.icon_titlemenu_bzzy, "布置作业");
						datas.add(bzzy);
					}
					// 安全退出
					TitleMenuBean exit = TitleMenuBean.setBean(
							R.drawable.icon_titlemenu_exit, "安全退出");
					// 安全退出 is added unconditionally and last, so the menu always has at least this
					// item.
					datas.add(exit);
				}
	
			});
		}

		/**
		 * 自拍错题: a camera shot (REQUEST_CAMERA, written to fn) or a gallery pick (REQUEST_XC) is
		 * scaled and saved, then opened in the crop screen. A cancelled pick is ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			try {
				// Both branches need RESULT_OK. The camera branch reads fn rather than data,
				// because EXTRA_OUTPUT sent the image to that file.
				if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
					// 相机拍照处理相片
					setFromCamera(fn);
				} else if (requestCode == REQUEST_XC && resultCode == Activity.RESULT_OK) {
					// 图库处理相片
					setFromGallery(data);
				}
			} catch (Exception ex) {
				DialogUtils.showShortToast(getActivity(), "获取相机相册图片出现异常，请重新尝试！");
			}
		}

		private void setFromCamera(String path) throws Exception {
			// A null or empty fn falls back to AppMethod.getCameraPath with an empty name. Type 0
			// makes save overwrite the file in place.
			skipToShowImg((path == null || path.equals("")) ? AppMethod.getCameraPath(getActivity(), "") : path, 0);
		}

		private void setFromGallery(Intent data) throws Exception {
			if (data != null) {
				// The MediaStore DATA column gives the file path behind the picked URI, and the
				// cursor is closed in finally even if reading fails.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				} finally {
					cursor.close();
				}
				// Type 1 makes save write a scaled copy instead of touching the gallery file.
				skipToShowImg(picturePath, 1);
			}
		}

		// The crop screen gets the file save writes: the camera file overwritten in place, or for a
		// gallery image a copy in the user directory.
		private void skipToShowImg(String path, int type) throws Exception {
			path = save(path, 1500, 1500, type);
			Intent intent = new Intent(getActivity(), CuotibenImageCut.class);
			intent.putExtra("zpct", true);
			intent.putExtra("path", path);
			startActivity(intent);
		}

		// Writes a JPEG decoded near re_width * re_height pixels and returns the path written.
		public String save(String path, int re_width, int re_height, int type) throws IOException {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Two-pass decode. The first pass with inJustDecodeBounds reads only the size into
			// opts. computeSampleSize turns it into a sampling factor for a budget of 1500 × 1500
			// = 2,250,000 pixels, and the second pass decodes the reduced bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = PictureUtils.computeSampleSize(opts, -1, re_width * re_height);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			// For type 1 the output goes to a new path from PictureUtils.getImagePath, and a
			// failure there is rethrown as an IOException.
			if (type == 1) {
				try {
					path = PictureUtils.getImagePath(LoginUser.getUserDir());
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
			// Writes a JPEG at quality 90, and the stream is closed in finally.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(path)));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// The bitmap is recycled only after compress has written it, releasing its pixel
			// memory before the path is returned.
			bitmap.recycle();
			return path;
		}

		/**
		 * Camera output path, set when the camera is launched and read in onActivityResult.
		 */
		private String fn;
		/**
		 * Last settings popup built by the btChoose listener; its item click and onStop close it.
		 */
		private TitltPopMenu menu;
	    
	    @Override
	    public void onStop() {
	    	// Closes the settings popup when the fragment stops, so it does not stay open after
	    	// the tab is no longer shown.
	    	if(menu!=null){
	    		menu.window.dismiss();
	    	}
	    	super.onStop();
	    }
}
