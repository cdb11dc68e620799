/*
 * Lets a user write a homework item for one of their classes and either publish it or save it as a
 * draft. On start, a background request loads the class list from the service. Rows in the local
 * send_zy table recorded today then decide which classes are drawn as already done and which one
 * is preselected. The chosen class, held in checkBj and checkClassIndex, feeds the title and the
 * Xxt_zy built in addZy. Each submit first writes a send_zy row, then calls the service, and
 * deletes that row again if the call throws; on success the form is cleared and the next class is
 * selected.
 */
package com.dortavo.yxx.android.zuoye;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.permission.PermissionsUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelperSendZy;
import com.dortavo.yxx.android.utils.FileUtils;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtService;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 布置作业
 */
public class BuzhizuoyeActivity extends BaseActivity {
	//任课班级
	private List<TTeachBjSet> mRkbjList;
	/**
	 * Local database holding the send_zy rows; it is read when the classes load and written by
	 * each submit.
	 */
	private DBHelperSendZy helper;
	/**
	 * Holds one RadioButton per entry of mRkbjList, in the same order, so child index i and list
	 * index i refer to the same class.
	 */
	private RadioGroup mLayoutRkbj;
	/**
	 * Scrolled so that the button before the selected one sits at the left edge.
	 */
	private HorizontalScrollView mHsRkbj;
	//发布按钮
	private Button mBtnFabu;
	//保存草稿按钮
	private Button mBtnBaocuncaogao;
	//图片控件
	private SimpleDraweeView mImgPic;
	//图片布局
	private LinearLayout mLayoutPic;
	//内容输入框
	private EditText mEtNr;
	//主题输入框
	private EditText mEtTitle;
	/**
	 * When checked, the submitted item gets xyqr 1, otherwise 0.
	 */
	private CheckBox mCbSfjstz;
	
	/**
	 * Null or empty means no picture is attached; it is reset to empty after a successful submit.
	 */
	private String mPicPathName; //照片路径
	/**
	 * Set just before the camera starts and copied to mPicPathName only when the capture returns
	 * RESULT_OK, so a cancelled shot keeps the earlier picture.
	 */
	private String mPendingPicPathName; //正在拍摄的照片路径
	/**当前选中班级*/
	private TTeachBjSet checkBj;
	/**
	 * Index of the checked button; the checked-change listener updates it, and it is advanced
	 * after each successful submit.
	 */
	private int checkClassIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_zuoye_buzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top);
		
		helper=new DBHelperSendZy(this);
		
		// Views must be looked up first, because initViewData and initListener both use the fields
		// filled here.
		initView();
		initViewData();
		initListener();
	}

	
	/** 初始化界面显示*/
	private void initView() {
		((TextView) findViewById(R.id.tv_top_title)).setText("布置作业");//标题
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);
		
		mLayoutRkbj = (RadioGroup) findViewById(R.id.frg_rkbj);
		mHsRkbj = (HorizontalScrollView) findViewById(R.id.hs_rkbj);
		mBtnFabu = (Button) findViewById(R.id.btn_fabu);
		mBtnBaocuncaogao = (Button) findViewById(R.id.btn_baocuncaogao);
		mImgPic = (SimpleDraweeView) findViewById(R.id.img_camera);
		mLayoutPic = (LinearLayout) findViewById(R.id.layout_camera);
		mEtNr = (EditText) findViewById(R.id.et_zynr);
		mEtTitle = (EditText) findViewById(R.id.et_title);
		mCbSfjstz = (CheckBox) findViewById(R.id.cb_sfjstz);
	}
	
	/**初始化界面数据*/
	private void initViewData(){
		// execute runs the service call off the UI thread, and doResult then builds the buttons
		// from the result; bjxx carries the response between the two.
		new ProgressExecutor<Void>(BuzhizuoyeActivity.this, R.drawable.progress_bar_loading) {
			Map<String, Object> bjxx;
			@Override
			public Void execute() throws Exception {
				/**
				 * 向服务器发起请求获取教师信息是否是年级组长及所教班级
				 * 如果是年级组长，则返回年级组的班级
				 **/
				bjxx = ClientFactory.createService(JsXxtService.class).getTeacherInfo(LoginUser.getUserid());
				return null;
			}
			@SuppressLint("NewApi") @Override
			public void doResult(Void t) {
				//获取今天已发布作业的班级
				List<TTeachBjSet> allreadySendBj=new ArrayList<TTeachBjSet>();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
				String day=sdf.format(new Date());
				// Rows recorded today for this app URL and user mark the classes that already
				// received homework; day uses the yyyyMMdd form, so only today's rows match.
				Cursor c=helper.rawQuery("select * from send_zy where appId='"+ParamProviderFactory.getParamProvider().getAppURL()+"' and userId='"+LoginUser.getUserid()+"' and day='"+day+"'", null);
				while(c.moveToNext()){
					TTeachBjSet sentBj=new TTeachBjSet();
					short bjh=c.getShort(c.getColumnIndex("classId"));
					String mc=c.getString(c.getColumnIndex("className"));
					sentBj.setBjh(bjh);
					sentBj.setMc(mc);
					allreadySendBj.add(sentBj);
				}
				c.close();
				List<Map<String, Object>> bj = new ArrayList<Map<String, Object>>();
				mRkbjList = new ArrayList<TTeachBjSet>();
				// A value of 1 under njz selects the njzBj list and any other value the rkjsBj
				// list; if the chosen key is absent, bj stays empty and no buttons are created.
				if (bjxx.get("njz") != null && (int)bjxx.get("njz") == 1){
					if( bjxx.get("njzBj") != null){
						bj = (List<Map<String, Object>>) bjxx.get("njzBj");
					}
				}else{
					if( bjxx.get("rkjsBj") != null){
						bj = (List<Map<String, Object>>) bjxx.get("rkjsBj");
					}
				}
				// Each map must box xdh, njh and bjh as Short and xxh as Integer, or these casts
				// throw.
				for (Map<String, Object> item : bj) {
					TTeachBjSet rkbj = new TTeachBjSet();;
					short xdh = (short) item.get("xdh");
					int xxh = (int) item.get("xxh");
					short njh = (short) item.get("njh");
					short bjh = (short) item.get("bjh");
					String kmh = (String) item.get("kmh");
					String mc = (String) item.get("mc");
					rkbj.setXdh(xdh);
					rkbj.setNjh(njh);
					rkbj.setBjh(bjh);
					rkbj.setKmh(kmh);
					rkbj.setMc(mc);
					mRkbjList.add(rkbj);
				}
				
				int mRkbjListSize = mRkbjList.size();
				// -1 means no unsent class has been found yet; the first class whose name is
				// absent from today's rows becomes the preselection.
				int checkIndex=-1;
				for (int i = 0; i < mRkbjListSize; i++) {
					TTeachBjSet rkbj = mRkbjList.get(i);
					RadioButton radioButton = new RadioButton(
							BuzhizuoyeActivity.this);
					radioButton
							.setButtonDrawable(android.R.color.transparent);
					// setBackground exists from API 16 on; older versions fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						radioButton.setBackground(getResources().getDrawable(
								R.drawable.radiobutton_hollow_bg));

					} else {
					radioButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.radiobutton_hollow_bg));

					}
					radioButton.setText(rkbj.getMc());
					radioButton.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);
					radioButton.setLayoutParams(params);// 设置布局参数，主要用到了margin
					radioButton.setPadding(40, 20, 40, 20);
					mLayoutRkbj.addView(radioButton);
					
					//判断该班级是否布置过作业
					boolean noHas=true;
		         	// Classes are matched to today's rows by name only.
		         	for(TTeachBjSet allready:allreadySendBj){
		         		if(LoginUser.isTeacher()){
		         			if(allready.getMc().equals(rkbj.getMc())){
		         				noHas=false;
			         			break;
		         			}
		         		}else{
		         			if(allready.getMc().equals(rkbj.getMc())){
		         				noHas=false;
			         			break;
		         			}
		         		}
		         		
		         	}
		         	if(noHas){
		         		if(checkIndex==-1){
		         			checkIndex=i;
		         			if(checkIndex>=mRkbjListSize){
		         				checkIndex=mRkbjListSize;
		         			}
		         		}
		         	}else{
		         		// Classes already sent today are drawn in the zhuse color instead of
		         		// black.
		         		radioButton.setTextColor(getResources().getColor(R.color.zhuse));
		         	}
				}
				// If every class was sent today, the first one is preselected anyway and a toast
				// says so; with no classes checkIndex stays -1, but the child-count check below
				// then skips the selection.
				if(checkIndex==-1&&mRkbjListSize>0){
					checkIndex=0;
					DialogUtils.showShortToast(BuzhizuoyeActivity.this, "所有班级已全部发送过作业");
				}
				if(mLayoutRkbj.getChildCount()>0){
					((RadioButton)mLayoutRkbj.getChildAt(checkIndex)).setChecked(true);
					checkBj = mRkbjList.get(checkIndex);
					mEtTitle.setText(sdf.format(new Date())+"-"+checkBj.getMc()+"作业");
					// Example: with checkIndex 3, showIndex is 2, so the scroll stops at the
					// button before the selection and the previous class stays in view; index 0
					// clamps to 0.
					int showIndex=checkIndex-1;
					if(showIndex<0){
						showIndex=0;
					}
					Message msg=new Message();
					msg.what=1;
					Bundle bundle=new Bundle();
					bundle.putInt("showIndex", showIndex);
					msg.setData(bundle);
					// The scroll is delayed 100 ms through scrollHandler so the newly added
					// buttons have been laid out and getX returns their real positions.
					scrollHandler.sendMessageDelayed(msg, 100);
				}
			}
		}.start();
	}

	/**
	 * Uses the same yyyyMMdd pattern as the load step, so the title prefix and the day stored with
	 * each row match the lookup in initViewData.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**为控件编辑监听事件*/
	private void initListener(){
		//选择班级时更新当前班级和作业标题
		mLayoutRkbj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String checkStr = "";
				// The scan records the index of the checked button in checkClassIndex and takes
				// its text for the name match below.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.isChecked()) {
						checkStr= rb.getText().toString();
						checkClassIndex = i;
						break;
					}
				}
				
				// The first class with the checked button's name becomes checkBj. The title is
				// rebuilt as today's date, a dash, the class name and 作业, replacing anything the
				// user typed.
				for (TTeachBjSet rkbj : mRkbjList) {
					if (checkStr.equals(rkbj.getMc())) {
						checkBj = rkbj;
						mEtTitle.setText(sdf.format(new Date())+"-"+checkBj.getMc()+"作业");
						break;
					}
				}
			}
		});
		
		//图片布局
		mLayoutPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser opens only when the check reports no lacking camera permission.
				boolean isLack=PermissionsUtil.PermissionChecker(BuzhizuoyeActivity.this, PERMISSION_CAMERA);
				if(!isLack){
					String[] mItems = {"拍照","图库选择","取消"};
					final AlertDialog.Builder choose = new AlertDialog.Builder(BuzhizuoyeActivity.this);
					choose.setItems(mItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {
							case 0:
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// A fresh path under the user directory is made for each
									// capture and passed as EXTRA_OUTPUT, so the camera writes the
									// image to that file rather than returning it in the intent.
									mPendingPicPathName= PictureUtils.getImagePath(LoginUser.getUserDir());
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPendingPicPathName)));
									intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
									/**
									 * 启动相机
									 */
									startActivityForResult(intent, 0);
								} catch (Exception e) {
									DialogUtils.showMessageDialog(BuzhizuoyeActivity.this, e);
								}
								break;
							case 1://图库选择
								// A gallery pick returns a content URI, which is resolved to a
								// file path under request code 1 in onActivityResult.
								Intent picintent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								/**
								 * 启动照片库
								 */
								startActivityForResult(picintent, 1);
								break;
							case 2:
								choose.create().dismiss();
								break;
							}
						}
					});
					choose.create().show();
				}
			}

		});

		mBtnFabu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 1 publishes and 0, below, saves a draft; the value is stored as zt on the item
				// and chooses the success toast.
				addZy(1);
			}
		});
		
		mBtnBaocuncaogao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addZy(0);
			}
		});
		
	}
	
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the camera and 1 the gallery, matching the codes passed to
        // startActivityForResult.
        switch (requestCode) {
		case 0:
            if (resultCode == Activity.RESULT_OK) {
				mPicPathName = mPendingPicPathName;
				try {
					ImageLoader.loadFile(mImgPic, mPicPathName);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			break;

		case 1:
            if (resultCode == Activity.RESULT_OK) {
			try {
					Uri uri = data.getData();//得到图片路径
					// The DATA column of the picked image's row gives its file path, which is
					// stored in mPicPathName for addZy to read.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getBaseContext().getContentResolver().query(uri,filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						mPicPathName = cursor.getString(columnIndex);
					} finally {
						// The cursor is closed even if reading the row fails; any failure is then
						// logged and shown in a dialog.
						cursor.close();
					}
					ImageLoader.loadFile(mImgPic, mPicPathName);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("TAG", "e="+e);
				DialogUtils.showMessageDialog(BuzhizuoyeActivity.this, e);
			}
			} 
			break;
		}
		
	}
	
	
	/**添加作业到服务器并上传图片*/
	private void addZy(final int zt) {
		// Checks run in order: a class list must exist, the title must be non-empty, and there
		// must be either text content or an existing picture file; the first check that fails
		// shows a toast and stops.
		if (Utils.isEmpty(mRkbjList)) {
			DialogUtils.showShortToast(BuzhizuoyeActivity.this, "暂无班级");
			return;
		}
		if (mEtTitle.getText() == null
				|| mEtTitle.getText().toString().isEmpty()) {
			DialogUtils.showShortToast(BuzhizuoyeActivity.this, "作业标题不能为空");
			return;
		}
		boolean isHasNr=false;
		boolean isFileExist=false;
		if (mEtNr.getText() != null && !mEtNr.getText().toString().isEmpty()) {
			isHasNr=true;
		}
		// The picture counts only when a file really exists at the stored path.
		if(mPicPathName != null&& !mPicPathName.isEmpty()){
			isFileExist=FileUtils.isFileExist(mPicPathName);
		}
		
		if (!isFileExist&&!isHasNr) {
			DialogUtils.showShortToast(BuzhizuoyeActivity.this, "作业内容不能为空");
			return;
		}
		new ProgressExecutor<Void>(BuzhizuoyeActivity.this,R.drawable.progress_bar_loading) {
			private Cursor c;
			@Override
			public Void execute() throws Exception {
				boolean isJstz = mCbSfjstz.isChecked();
				String title = mEtTitle.getText().toString();
				String nr = mEtNr.getText().toString();
				byte[] pic = null;
				// The picture file is decoded and converted to bytes; without a path, pic stays
				// null.
				if (mPicPathName != null && !mPicPathName.isEmpty()) {
					pic = PictureUtils.Bitmap2Bytes(PictureUtils.decodeFile(
							new File(mPicPathName), 300));
				}
				Xxt_zy zy = new Xxt_zy();
				// The class fields come from checkBj and the school number from the logged-in
				// teacher.
				zy.setKmh(checkBj.getKmh());
				zy.setBt(title);
				zy.setNr(nr);
				zy.setXdh(checkBj.getXdh());
				zy.setXxh(LoginUser.getTeacher().getXxh());
				zy.setNjh(checkBj.getNjh());
				zy.setBjh(checkBj.getBjh());
				zy.setZt((short)zt);
				if (isJstz) {
					zy.setXyqr((short) 1);
				} else {
					zy.setXyqr((short) 0);
				}
				
				String day=sdf.format(new Date());
				
				//先把数据写到手机本地 
				ContentValues values=new ContentValues();
				values.put("appId", ParamProviderFactory.getParamProvider().getAppURL()+"");
				// For teachers, the classId value also takes in the teacher's xxh; other users
				// leave it out.
				if(LoginUser.isTeacher()){
					values.put("classId", checkBj.getBjh()+checkBj.getNjh()+checkBj.getXdh()+LoginUser.getTeacher().getXxh());
				}else{
					values.put("classId", checkBj.getBjh()+checkBj.getNjh()+checkBj.getXdh());
				}
				values.put("className", checkBj.getMc());
				values.put("day", day);
				values.put("userId", LoginUser.getUserid());
				// The row is written before the server call so the class counts as sent today;
				// doException deletes it if the call fails.
				helper.insert(values, "send_zy");
				// The cursor is kept in a field so doException can delete the row just inserted if
				// addZy throws. Rows are read only there, never on success.
				c=helper.rawQuery("select * from send_zy where appId='"+ParamProviderFactory.getParamProvider().getAppURL()+"' and userId='"+LoginUser.getUserid()+"' and classId='"+values.getAsString("classId")+"' and day='"+day+"' order by id desc");
				JsXxtZyService service = ClientFactory
						.createService(JsXxtZyService.class);
				// Uploads the item with the picture bytes, or null, and the .jpg extension.
				service.addZy(zy, pic, ".jpg");
				return null;
			}
			@Override
			public void doResult(Void t) {
				// On success the cursor is only closed, and the stored row stays.
				if(c!=null){
					c.close();
				}
				if(zt==1){
					DialogUtils.showShortToast(BuzhizuoyeActivity.this, "发布成功");
				}else{
					DialogUtils.showShortToast(BuzhizuoyeActivity.this, "保存草稿成功");
				}
				// Content and picture are cleared, but the title stays until the next selection
				// rewrites it.
				mEtNr.setText("");
				mPicPathName="";
				mImgPic.setImageResource(R.drawable.icon_camera_big);
				//标记当前班级已布置作业
				((RadioButton)mLayoutRkbj.getChildAt(checkClassIndex)).setTextColor(getResources().getColor(R.color.zhuse));
				
				//成功后自动选择下一个班级
				if(checkClassIndex<mLayoutRkbj.getChildCount()-1){
					checkClassIndex++;
					((RadioButton)mLayoutRkbj.getChildAt(checkClassIndex)).setChecked(true);
					int showIndex=checkClassIndex-1;
					if(showIndex<0){
						showIndex=0;
					}
					// Scrolls the same way as scrollHandler, with the previous button at the left
					// edge.
					mHsRkbj.scrollTo((int)((RadioGroup)mHsRkbj.getChildAt(0)).getChildAt(showIndex).getX(), 0);
				}else{
					DialogUtils.showShortToast(BuzhizuoyeActivity.this, "已经是最后一个班级了");
				}
			}
			@Override
			public void doException(Exception ex) {
				//出错时清除本地记录
				if(c!=null){
					// The query ordered rows by id descending, so the first row is the one just
					// inserted; if execute failed before the query ran, c is null and nothing is
					// deleted.
					if(c.moveToFirst()){
						helper.execSQL("delete from send_zy where id="+c.getInt(c.getColumnIndex("id")));
					}
					c.close();
				}
				DialogUtils
				.showShortToast(BuzhizuoyeActivity.this, ex.getMessage());
			}

		}.start();
	}
	
	/**
	 * Handles only what 1, which carries showIndex in its data bundle. It scrolls to the x
	 * position of that button inside the RadioGroup that is the scroll view's first child.
	 */
	private Handler scrollHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				int showIndex=(Integer) msg.getData().get("showIndex");
				mHsRkbj.scrollTo((int)((RadioGroup)mHsRkbj.getChildAt(0)).getChildAt(showIndex).getX(), 0);
			}
		}
	};
	
	/**
	 * Permissions checked before the picture chooser opens.
	 */
	static final String[] PERMISSION_CAMERA = {
		Manifest.permission.CAMERA
	};
	@Override
	public void onBackPressed() {
		// Returns RESULT_CANCELED with an empty intent to the caller, whether or not anything was
		// submitted; the top-bar back button comes here too.
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	
}
