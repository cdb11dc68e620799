/*
 * Lets a teacher compose and send a notice with a title, body text and an optional camera photo to
 * recipients chosen on another screen. Choosing recipients fetches a tree from TzService and hands
 * it to JsFtzActivity_js. Its result puts a recipient id string in jsids and shows the chosen
 * names as chips. The camera writes to imgPath, and the returned picture is scaled, rotated and
 * shown in imgPz, which sets hasPhoto. Sending checks recipients, title and content, then uploads
 * the text with the photo view's pixels as PNG bytes; the history button opens one page of the
 * user's earlier notices.
 */
package com.dortavo.yxx.android.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.ts.model.TreeModel;
import com.dortavo.yxx.ts.service.TzService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.dao.paging.PagingRowSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发通知
 * 
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat", "ViewHolder" })
public class FatongzhiActivity_js extends BaseActivity {
	private Button btnBack, btnOk, btnDx, btnLs;
	private TextView tvTitle;
	private EditText edBt, edNr;
	private LinearLayout llDxList;
	private HorizontalScrollView hsvDxList;
	// Decides, when an XzdxAdapter is built, whether every row's check box is made visible (true)
	// or gone (false).
	private boolean isMulChoice;
	private List<OrgObject> orgDatas;
	// Checked state keyed by adapter row position; created in initViewData and reset to false for
	// every row when an XzdxAdapter is built.
	public HashMap<Integer, Boolean> ischeck;
	// Check box visibility keyed by row position, rebuilt by each new XzdxAdapter.
	public HashMap<Integer, Integer> visiblecheck;
	private ImageView imgPz;
	private InputMethodManager manager;
	// Recipient ids returned by the picker; sending is refused while this is null or empty.
	private String jsids;
	// Passed unchanged to the recipient picker as the "jsLx" extra.
	private int jsLx;
	// Intent extra key under which the history rows are handed to FatongzhiLsjl.
	public static final String LSTZS = "lstzs";
	private String imgPath;//相机拍照返回的图片缓存路径
	// Set only after a camera result is decoded into imgPz; with it set, the body text may be left
	// empty.
	private boolean hasPhoto;
	//动态添加权限
	static final String[] PERMISSION_CAMERA = new String[] {
			Manifest.permission.CAMERA };  // 相机权限
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set only
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi_js);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		// initViewData must run before any XzdxAdapter is built, because the adapter writes into
		// ischeck.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("发送教师通知");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setText("发送");
		btnDx = (Button) findViewById(R.id.btn_hudong_ftz_zd);
		btnLs = (Button) findViewById(R.id.btn_hudong_ftz_lstz);
		edBt = (EditText) findViewById(R.id.et_hudong_ftz_bt);
		edNr = (EditText) findViewById(R.id.et_hudong_ftz_nr);
		llDxList = (LinearLayout) findViewById(R.id.ll_hudong_ftz_dxlist);
		hsvDxList = (HorizontalScrollView) findViewById(R.id.hsv_hudong_ftz_dxlist);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imgPz = (ImageView) findViewById(R.id.img_hudong_ftz_pz);

		// The photo box is a third of the screen width and 1.5 times that tall; for example, 1080
		// wide gives 360 × 540.
		int width = AppMethod.getWidthandHeight(this)[0];// 获取屏幕宽度
		width = width / 3;
		int height = width * 3 / 2;
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(width,
				height);
		imgPz.setLayoutParams(clp);

	}

	// 点击键盘之外的区域让键盘隐藏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here; on press down, the keyboard is
		// hidden for the focused view's window, if there is one.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void initViewData() {
		ischeck = new HashMap<Integer, Boolean>();
	}

	private void initListener() {
		// 拍照
		imgPz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCamera();
			}
		});
		// 返回
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 发送
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> sendNotice = new ProgressExecutor<Integer>(
						FatongzhiActivity_js.this,
						R.drawable.progress_bar_loading) {
					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}

					@Override
					public Integer execute() throws Exception {
						int xxh = LoginUser.getTeacher().getXxh();
						String bt = edBt.getText().toString();
						String nr = edNr.getText().toString();
						String cjr = LoginUser.getUserid();
						// The bytes come from whatever imgPz currently draws, so the view's image
						// is uploaded whether or not hasPhoto is set; PNG ignores the quality
						// argument.
						imgPz.setDrawingCacheEnabled(true);
						Bitmap bm = imgPz.getDrawingCache();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(CompressFormat.PNG, 100, baos);
						byte[] pic = baos.toByteArray();
						return ClientFactory.createService(TzService.class)
								.sendTz(xxh, jsids, bt, nr, pic, cjr);
					}

					@Override
					public void doResult(Integer result) {
						// A null or non-positive result is reported as failure; only a positive
						// result counts as sent.
						if (result == null) {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送失败！");
						} else if (result > 0) {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送成功");
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送失败！");
						}
					}

				};
				// This bitmap only feeds the content check below, and the cache is switched off
				// again straight after reading it.
				imgPz.setDrawingCacheEnabled(true);
				Bitmap bm = imgPz.getDrawingCache();
				imgPz.setDrawingCacheEnabled(false);
				// Sending needs, in this order, a non-empty recipient id string, a non-empty
				// title, and then either body text or a photo taken into the photo view.
				// The first missing item is the one reported.
				if (jsids != null && !"".equals(jsids)) {
					// The checks compare against "" without trimming, so a title made only of
					// spaces passes.
					if (edBt.getText() != null
							&& !edBt.getText().toString().equals("")) {
						if ((edNr.getText() != null && !edNr.getText()
								.toString().equals("")) || (bm != null && hasPhoto)) {
							
							sendNotice.start();
							
						} else {
							DialogUtils.showShortToast(FatongzhiActivity_js.this, "请填写通知内容或者拍摄照片！");
						}
					} else {
						DialogUtils.showShortToast(FatongzhiActivity_js.this, "请填写通知标题！");
					}
				} else {
					DialogUtils.showShortToast(FatongzhiActivity_js.this, "请选择通知对象！");
				}
			}
		});
		// 通知对象
		btnDx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<List<TreeModel>> getRecvJson = new ProgressExecutor<List<TreeModel>>(
						FatongzhiActivity_js.this,
						R.drawable.progress_bar_loading) {
					@Override
					public List<TreeModel> execute() throws Exception {
						List<TreeModel> recvJson = null;
						// Only teachers get a recipient tree; for anyone else execute returns null
						// and the 'no recipients' toast is shown.
						if (LoginUser.isTeacher()) {
							int xxh = LoginUser.getTeacher().getXxh();
							recvJson = ClientFactory.createService(
									TzService.class).getRecvJson(xxh);
						}
						return recvJson;
					}

					@Override
					public void doResult(List<TreeModel> t) {
						if (t != null && !t.isEmpty()) {
							Intent intent = new Intent();
							intent.setClass(getBaseContext(),
									JsFtzActivity_js.class);
							intent.putExtra("tzdxList", (Serializable) t);
							intent.putExtra("jsLx", jsLx);
							// The selection comes back in onActivityResult under the request code
							// JsFtzActivity_js.JSFTZ.
							startActivityForResult(intent, JsFtzActivity_js.JSFTZ);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "该用户没有可选的通知对象");
						}
					}
				};
				getRecvJson.start();
			}
		});
		// 历史通知
		btnLs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(
						FatongzhiActivity_js.this,
						R.drawable.progress_bar_loading) {

					@Override
					public void doResult(List<Object[]> data) {
						if (data != null && data.size() > 0) {
							Intent intent = new Intent(
									FatongzhiActivity_js.this,
									FatongzhiLsjl.class);
							intent.putExtra(LSTZS, (Serializable) data);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "没有历史通知记录！");
						}
					}

					@Override
					public List<Object[]> execute() throws Exception {
						// Requests the user's notices with arguments 0 and 10 and passes the
						// page's rows on as they are; an empty or null list shows the 'no history'
						// toast instead.
						PagingRowSet rowSet = ClientFactory.createService(
								NoticeInfoService.class).getMyNotice(
								LoginUser.getUserid(), 0, 10);
						List<Object[]> data = rowSet.getData().getvRow();
						return data;
					}
				};
				getMyNotice.start();
			}
		});
	}
	/**
	 * 跳转到照相机
	 */
	private  void gotoCamera () {
		boolean isLack;
		// The camera is opened only when the checker returns false; otherwise this method does
		// nothing further.
		isLack = PermissionsUtil.PermissionChecker(this, PERMISSION_CAMERA);
		 if (!isLack) {
			 Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 定义Uri
				try {
					// 时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			       // The timestamp names the file, so shots taken in different seconds get
			       // different paths; imgPath is kept for onActivityResult to read back.
			       String timeStamp = sdf.format(new Date());
					imgPath = PictureUtils.getImagePath(timeStamp);
					Uri uri = Uri.fromFile(new File(imgPath));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					//设置录制视频质量为0-1表示质量为最低到最高 
					openCameraIntent.putExtra(
							MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
					// Request code 0 identifies the camera result in onActivityResult.
					startActivityForResult(openCameraIntent, 0);
				} catch (Exception e) {
					DialogUtils.showShortToast(this,"异常："+e);
				}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches are tested in order, so a request code matched by an earlier branch never
		// reaches a later one.
		if (requestCode == JsFtzActivity.JSFTZ) {
			if (data != null) {
				// Flattens the returned nested lists into one new list that replaces any earlier
				// orgDatas; for example, [[a,b],[c]] becomes [a,b,c].
				orgDatas = new ArrayList<OrgObject>();
				@SuppressWarnings("unchecked")
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) data
						.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
			}
		} else if (requestCode == JyjFtzActivity.JYJFTZ) {
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				@SuppressWarnings("unchecked")
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) data
						.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
			}
		}else if (requestCode ==  0) {
			//相机返回值
			if(resultCode==RESULT_OK){
				try {
					// The image is downscaled and then rotated by the degree read from the file
					// before display; if this throws, hasPhoto keeps its old value.
					int degree = PictureUtils.readPictureDegree(imgPath);
					final Bitmap mBitmap = 
							PictureUtils.rotaingImageView(degree,PictureUtils.getSmallBitmap(imgPath, 80, 140)
							);	
					imgPz.setImageBitmap(mBitmap);
					hasPhoto = true;
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showShortToast(this, "照片读取失败，请重新拍摄！");
				}
			
			}
			}else if (requestCode == JsFtzActivity_js.JSFTZ) {
			if (data != null) {
				// Old chips are cleared before the new selection is read, so the chips always
				// match the latest pick.
				llDxList.removeAllViews();
				jsids = data.getExtras().getString("jsids");
				TreeModel tzdxbean = (TreeModel) data.getExtras().get("tzdxbean");
				TreeModel tzdxgroupbean = (TreeModel) data.getExtras().get("tzdxgroupbean");
				@SuppressWarnings("unchecked")
				List<TreeModel> tzdxchildbeanList = (List<TreeModel>) data.getExtras().get(
						"tzdxchildbeanList");
				// A null or empty id string hides the chip row; otherwise the labels depend on
				// which levels of the selection came back.
				if (jsids != null && !"".equals(jsids)) {
					hsvDxList.setVisibility(View.VISIBLE);
					// With children, each child gets one chip labelled item, " : ", group and
					// child name run together; for example, item A, group G and child c give "A :
					// Gc".
					if (tzdxchildbeanList != null
							&& !tzdxchildbeanList.isEmpty()) {
						for (TreeModel tongzhiDuixiangChildBean : tzdxchildbeanList) {
							addTzdxView(tzdxbean.getMc() + " : "
									+ tzdxgroupbean.getMc()
									+ tongzhiDuixiangChildBean.getMc());
						}
					} else {
						if (tzdxgroupbean != null) {
							addTzdxView(tzdxbean.getMc() + " : "
									+ tzdxgroupbean.getMc());
						} else {
							if (tzdxbean != null) {
								addTzdxView(tzdxbean.getMc());
							} else {
								llDxList.removeAllViews();
							}
						}
					}
				} else {
					hsvDxList.setVisibility(View.GONE);
				}
			}
		}
	}

	// Builds one wrap-content chip, keeps its text as the tag too, and appends it to the
	// horizontal list.
	private void addTzdxView(String text) {
		TextView tv = new TextView(FatongzhiActivity_js.this);
		tv.setTag(text);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		clp.setMargins(0, 0, 5, 0);
		tv.setLayoutParams(clp);
		tv.setPadding(15, 15, 15, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.bl));
		tv.setText(text);
		tv.setBackgroundResource(R.drawable.textview_taolunzu_mingdan_style);
		llDxList.addView(tv);
	}

	/**
	 * 选择对象Adapter
	 * 
	 */
	class XzdxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private CheckBox cbXz;

		/**
		 * Needs orgDatas filled and ischeck created, since every position from 0 to size-1 is
		 * written to both maps and any earlier check is reset to false.
		 */
		public XzdxAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			visiblecheck = new HashMap<Integer, Integer>();
			if (!isMulChoice) {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, CheckBox.GONE);
					ischeck.put(i, false);
				}
			} else {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, CheckBox.VISIBLE);
					ischeck.put(i, false);
				}
			}
		}

		// 得到item的id
		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return (long) position;
		}

		// 得到item的对象
		@Override
		public Object getItem(int position) {
			return orgDatas.get(position);
		}

		@Override
		public int getCount() {
			return orgDatas.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused; check box state
			// and visibility are read from the maps by position.
			convertView = mInflater.inflate(R.layout.hudong_fatongzhi_item,
					null);
			TextView tvXh = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xh);
			TextView tvXm = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xm);
			cbXz = (CheckBox) convertView.findViewById(R.id.check);

			final OrgObject org = orgDatas.get(position);

			// position + 1 is added before the string is joined, so row 0 shows "1", not "01".
			tvXh.setText(position + 1 + "");
			tvXm.setText(org.getMc());
			cbXz.setVisibility(visiblecheck.get(position));
			cbXz.setChecked(ischeck.get(position));

			return convertView;
		}

	}

}
