/*
 * Provides a screen for composing and sending a notice with a title, content and an optional
 * camera photo to a chosen list of organisations through NoticeInfoService. Recipients come back
 * from one of two picker activities in onActivityResult. They are flattened into orgDatas and
 * displayed by the inner XzdxAdapter. A long press on the list switches it into multi-choice mode,
 * where the position-keyed maps ischeck and visiblecheck drive the checkboxes so that rows can be
 * selected, all selected or deleted. A photo path is held in pendingImgPath until the camera
 * returns RESULT_OK, then moved to imgPath, which later decides whether the photo file or the
 * image view's current drawing is attached.
 */
package com.dortavo.yxx.android.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.znpc.userParam.shared.model.JyjUser;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.dao.paging.PagingRowSet;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 所有信息的发送
 */
@SuppressLint("UseSparseArrays")
public class FatongzhiActivity extends BaseActivity {

	private ListView lvZdhy;
	/**
	 * Recipients for the notice; null until a picker returns, and replaced as a whole on each
	 * return, so earlier picks are dropped.
	 */
	private List<OrgObject> orgDatas;
	private Button btnBack, btnZd, btnLs, btnOk, btnCancel, btnAll, btnDel; // 返回和提交
	private TextView tvTitle; // 标题
	private EditText edNr, edBt;
	private ImageButton ibPz;
	private ImageView imgPz;
	/**
	 * True while the cancel/select-all/delete bar is shown; XzdxAdapter's constructor reads it, so
	 * it must be set before a new adapter is built.
	 */
	private boolean isMulChoice;

	/**
	 * Maps list position to checked state; each new XzdxAdapter resets every current position to
	 * false.
	 */
	public HashMap<Integer, Boolean> ischeck;
	private InputMethodManager manager;

	/**
	 * Maps list position to View.VISIBLE or View.GONE for that row's checkbox; a fresh map is
	 * created by each XzdxAdapter.
	 */
	public HashMap<Integer, Integer> visiblecheck;

	private XzdxAdapter adapter;
	public static final String LSTZS = "lstzs";

	/**
	 * Bar holding the multi-choice buttons, shown only while isMulChoice is true.
	 */
	private RelativeLayout relative;
	
	/** 拍照权限 */
	static final String[] PERMISSION_CAMERA = new String[] { Manifest.permission.CAMERA };

	/** 拍照后保存的图片路径 */
	private String imgPath;

	/** 正在拍摄的照片路径 */
	private String pendingImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; setFeatureInt afterwards installs
		// the top bar layout. initView runs before initListener because the listeners attach to
		// the views it looks up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		initView();
		initViewData();
		initListener();
	}

	/** 初始化控件 **/
	private void initView() {
		btnBack = (Button) this.findViewById(R.id.ib_top_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		tvTitle.setText("发送紧急通知");
		btnOk = (Button) this.findViewById(R.id.btn_top_ok);
		btnOk.setText("发送");

		btnZd = (Button) this.findViewById(R.id.btn_hudong_ftz_zd);
		btnLs = (Button) this.findViewById(R.id.btn_hudong_ftz_lstz);
		edBt = (EditText) findViewById(R.id.et_hudong_ftz_bt);
		edNr = (EditText) this.findViewById(R.id.et_hudong_ftz_nr);

		lvZdhy = (ListView) findViewById(R.id.lv_ftz_zdhy);
		relative = (RelativeLayout) findViewById(R.id.relative);

		btnCancel = (Button) findViewById(R.id.cancle);
		btnAll = (Button) findViewById(R.id.allselect);
		btnDel = (Button) findViewById(R.id.delete);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		ibPz = (ImageButton) this.findViewById(R.id.ib_hudong_ftz_ps);
		imgPz = (ImageView) this.findViewById(R.id.img_hudong_ftz_pz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity itself, not consumed by a child view, hide the soft
		// keyboard on touch-down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/** 初始化资源 **/
	private void initViewData() {
		// Only ischeck is created here; visiblecheck is built by the adapter.
		this.ischeck = new HashMap<Integer, Boolean>();
	}

	/** 初始化事件 **/
	private void initListener() {

		// Returning true consumes the long press on the photo, so nothing further happens.
		imgPz.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// 通知拍照
		ibPz.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				//判断是否开启拍照权限
				boolean isLack = PermissionsUtil.PermissionChecker(FatongzhiActivity.this, PERMISSION_CAMERA);
				// PermissionChecker's result is treated as "permission lacking", so the camera
				// starts only when it is false.
				if(!isLack){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						//保存路径按照当前时间保存
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String timeStamp = format.format(new Date());
						//调用工具根据相应的日期格式创建文件路径
						pendingImgPath = PictureUtils.getImagePath(timeStamp);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pendingImgPath)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
						// Request code 0 is matched, together with RESULT_OK, in onActivityResult.
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						DialogUtils.showLongToast(FatongzhiActivity.this, "异常："+e);
					}
				}
			}
		});

		// 返回
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 发送
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<String> sendNotice = new ProgressExecutor<String>(
						FatongzhiActivity.this, R.drawable.progress_bar_loading) {			
					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						// Logged under the tag "TAG" after the default exception handling.
						Log.i("TAG", "", ex);
					}

					@Override
					public String execute() throws Exception {
						// Stays null when no recipients are chosen, so doResult then shows the
						// failure toast, as it does when the service returns null.
						String s=null;
						PushMsg msg = new PushMsg();
						msg.setVer(1);
						msg.setTy(3);
						msg.setTarget("activity");

						String bt = edBt.getText().toString();
						String nr = edNr.getText().toString();
						msg.setNr(nr);
						msg.setTitle(bt);

						// Fixed value passed unchanged to pushMessageNotice.
						int groupType = 8;
						if (orgDatas != null && orgDatas.size() > 0) {
							// The photo bytes, or the view's drawing when no photo was taken; with
							// null bytes the message goes out with no attachment and no extension.
							byte[] img = getDefaultIcon(imgPz);
							if (img != null) {
								s = ClientFactory.createService(NoticeInfoService.class).pushMessageNotice(
										msg, orgDatas, groupType, img, ".jpg");
							} else {
								s = ClientFactory.createService(NoticeInfoService.class).pushMessageNotice(
										msg, orgDatas, groupType, null, null);
							}
						}
						return s;
					}

					@Override
					public void doResult(String result) {
						// Any non-null reply counts as success; its content is not inspected.
						if (result == null) {
							DialogUtils.showLongToast(
									FatongzhiActivity.this, "通知发送失败！");
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity.this, "通知发送成功");
						}
					}
				};
				// This bitmap and a taken photo (imgPath) are the photo check used below, letting an
				// empty content field pass when a photo is present.
				imgPz.setDrawingCacheEnabled(true);
				Bitmap bm = imgPz.getDrawingCache();
				imgPz.setDrawingCacheEnabled(false);

				// A title is always required; content may be empty only when a photo was taken.
				if ((edBt.getText() == null)|| (edBt.getText().toString().equals(""))) {
					DialogUtils.showShortToast(
							FatongzhiActivity.this, "请填写通知标题！");

				} else if (((edNr.getText() == null)
						|| (edNr.getText().toString().equals(""))) && (bm == null || imgPath == null)) {
					DialogUtils.showShortToast(
							FatongzhiActivity.this, "请填写通知内容或者拍摄照片！");
				} else {
					// With no recipients chosen, execute skips the service call and the failure
					// toast appears.
					sendNotice.start();
				}

			}
		});

		// 取消多选
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relative.setVisibility(View.GONE);
				// isMulChoice must be false before the new adapter is built so its constructor
				// hides every checkbox and clears every check.
				isMulChoice = false;
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		});

		// 全选
		btnAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks each current position checked. Only teacher and education-bureau users get
				// a refresh; for other users, the flags change without a redraw.
				for (int i = 0; i < orgDatas.size(); i++) {
					ischeck.put(i, true);
				}
				if (LoginUser.isTeacher()) {
					adapter.notifyDataSetChanged();
				} else if (LoginUser.isJyjUser()) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// 选择
		btnZd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是老师
				if (LoginUser.isTeacher()) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(),JsFtzActivity.class);
					startActivityForResult(intent, JsFtzActivity.JSFTZ);
				} 
				// 如果是教育局人员
				else if (LoginUser.isJyjUser()) {
					ProgressExecutor<List<OrgObject>> listOrg = new ProgressExecutor<List<OrgObject>>(
							FatongzhiActivity.this,
							R.drawable.progress_bar_loading) {
						@Override
						public List<OrgObject> execute() throws Exception {
							// The query object carries the user's sxh, and type 1 when isDs is
							// true or 2 otherwise.
							JyjUser jyjUser = LoginUser.getJyjUser();
							int sxh = jyjUser.getSxh();
							OrgObject org = new OrgObject();
							org.setSxh((short) sxh);
							if (jyjUser.isDs()) {
								org.setType(1);
							} else {
								org.setType(2);
							}
							return ClientFactory.createService(NoticeInfoService.class).listOrg(org);
						}

						@Override
						public void doResult(List<OrgObject> orgs) {
							if (orgs != null)
							for (OrgObject orgObject : orgs) {
								// Every returned organisation is stamped with the current xdh from
								// XdcodeCache before being handed to the picker.
								orgObject.setXdh(XdcodeCache.cache.getCurrentXd().getXdh());
							}
							if (orgs != null && orgs.size() > 0) {
								Intent intent = new Intent();
								intent.setClass(getBaseContext(), JyjFtzActivity.class);
								// The list goes to JyjFtzActivity as a Serializable extra, with
								// isDs as 1 or 0 and the user's sxmc.
								intent.putExtra("orgs", (Serializable) orgs);
								JyjUser jyjUser = LoginUser.getJyjUser();
								if (jyjUser.isDs()) {
									intent.putExtra("isDs", 1);
									intent.putExtra("sxmc", jyjUser.getSxmc());
								} else {
									intent.putExtra("isDs", 0);
									intent.putExtra("sxmc", jyjUser.getSxmc());
								}
								startActivityForResult(intent, JyjFtzActivity.JYJFTZ);
							} else {
								// Reached when the service returns null or an empty list.
								DialogUtils.showShortToast(FatongzhiActivity.this, "没有找到改用户对应的通知对象资料！");
							}
						}
					};
					listOrg.start();
				}
			}
		});

		// 历史通知
		btnLs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(
						FatongzhiActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public void doResult(List<Object[]> data) {
						if (data != null && data.size() > 0) {
							Intent intent = new Intent(FatongzhiActivity.this, FatongzhiLsjl.class);
							intent.putExtra(LSTZS, (Serializable) data);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity.this, "没有历史通知记录！");
						}
					}

					@Override
					public List<Object[]> execute() throws Exception {
						// Passes the user id with paging arguments 0 and 10, and returns the raw
						// row vector to doResult.
						PagingRowSet rowSet = ClientFactory.createService(NoticeInfoService.class).getMyNotice(LoginUser.getUserid(), 0,10);
						return rowSet.getData().getvRow();
					}
				};
				getMyNotice.start();
			}
		});

		// 删除发送对象
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<Integer> delPositionList = new ArrayList<Integer>();
				// Positions are collected from the end, so they are in descending order; removing
				// in that order keeps the lower indices valid. Example: with five rows and 1 and 3
				// checked, the list is [3, 1]; removing 3 then 1 leaves the rows first at 0, 2 and
				// 4.
				for (int i = orgDatas.size() - 1; i >= 0; i--) {
					if (ischeck.get(i)) {
						delPositionList.add(i);
					}
				}
				for (Integer i : delPositionList) {
					// intValue() makes this the remove-by-index overload, not remove-by-object.
					orgDatas.remove(i.intValue());
				}

				// Rebuilding the adapter re-keys both maps to the shortened list and hides the
				// checkboxes.
				relative.setVisibility(View.GONE);
				isMulChoice = false;
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		});

		lvZdhy.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first long press enters multi-choice and returns true to consume the press;
				// later long presses return false and are not consumed.
				boolean onClickable = true;
				if (!isMulChoice) {
					relative.setVisibility(View.VISIBLE);
					isMulChoice = true;
					if (LoginUser.isTeacher()) {
						adapter = new XzdxAdapter(FatongzhiActivity.this);
						lvZdhy.setAdapter(adapter);
					} else if (LoginUser.isJyjUser()) {
						adapter = new XzdxAdapter(FatongzhiActivity.this);
						lvZdhy.setAdapter(adapter);
					}
				} else {
					onClickable = false;
				}
				return onClickable;
			}
		});

		lvZdhy.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the flag in either mode, but the checkbox is shown only in multi-choice.
				ischeck.put(position, !ischeck.get(position));
				if (LoginUser.isJyjUser()) {
					adapter.notifyDataSetChanged();
				} else if (LoginUser.isTeacher()) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return "orgs" as a list of lists, flattened in order into a new orgDatas. A
		// null Intent, as when the picker is left without a result, keeps the current list.
		if (requestCode == JsFtzActivity.JSFTZ) {
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) data.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(this);
				lvZdhy.setAdapter(adapter);
			}
		} else if (requestCode == JyjFtzActivity.JYJFTZ) {
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) data.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(this);
				lvZdhy.setAdapter(adapter);
			}
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			// Only a successful capture promotes the pending path; the preview is decoded with 80
			// and 140 as size arguments and rotated by the degree read from the file.
			imgPath = pendingImgPath;
			try {
				//处理大图片，根据路径获取相应的角度
				int degree = PictureUtils.readPictureDegree(imgPath);
				Bitmap mBitmap = PictureUtils.rotaingImageView(degree,PictureUtils.getSmallBitmap(imgPath,80,140));
				imgPz.setImageBitmap(mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取拍摄的照片，没有照片时取控件当前显示的图片，压缩为JPG字节数组
	 */
	private byte[] getDefaultIcon(ImageView imageView) {
		// With imgPath set, the photo is decoded again with 240 and 400 as size arguments, rotated
		// and encoded as JPEG at quality 100. Otherwise a copy of the view's drawing cache is
		// encoded. The result is null when decoding or encoding fails.
		byte[] compressData = null;
		if (imgPath != null) {
			//处理大图片，根据路径获取相应的角度
			int degree = PictureUtils.readPictureDegree(imgPath);
			Bitmap mBitmap = PictureUtils.rotaingImageView(degree,PictureUtils.getSmallBitmap(imgPath,240,400));
			if (mBitmap != null )
				try {
					compressData = AndroidUtils.toJpgByteArray(mBitmap, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else {
			// getDrawingCache returns a bitmap only while caching is enabled. createBitmap copies
			// it before caching is disabled, because disabling destroys the cache bitmap.
			imageView.setDrawingCacheEnabled(true); // 非常关键的两个语句.
			if (imageView != null && imageView.getDrawingCache() != null) {
				Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
				imageView.setDrawingCacheEnabled(false); // 非常关键的两个语句.
				if (bmp != null)
					compressData = getByteByBitmap(bmp);
			}
		}
		return compressData;
	}

	/**
	 * 把Bitmap对象转换为一个byte[]数组
	 * 
	 * @param bmp
	 *            要转换的Bitmap对象
	 * @return 转换成功时返回转换后的byte[]数组，否则，返回null
	 */
	private byte[] getByteByBitmap(Bitmap bmp) {
		// Encodes as JPEG at quality 100; an exception is printed and null is returned.
		byte[] compressData = null;
		try {
			compressData = AndroidUtils.toJpgByteArray(bmp, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compressData;
	}

	/**
	 * 选择对象适配器
	 */
	class XzdxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private CheckBox cbXz;

		/**
		 * Shows orgDatas with a position number and name for each row. Each construction resets
		 * ischeck to false and sets visiblecheck for every current position from isMulChoice, so
		 * orgDatas must be non-null here.
		 */
		public XzdxAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			visiblecheck = new HashMap<Integer, Integer>();
			if (isMulChoice) {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.VISIBLE);
					ischeck.put(i, false);
				}
			} else {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.GONE);
					ischeck.put(i, false);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return orgDatas.get(position);
		}

		@Override
		public int getCount() {
			return orgDatas.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView; cbXz ends up holding only the
			// most recently built row's checkbox.
			View view = mInflater.inflate(R.layout.hudong_fatongzhi_item, null);
			TextView tvXh = (TextView) view.findViewById(R.id.tv_hudong_ftz_item_xh);
			TextView tvXm = (TextView) view.findViewById(R.id.tv_hudong_ftz_item_xm);
			cbXz = (CheckBox) view.findViewById(R.id.check);

			OrgObject org = orgDatas.get(position);
			// Numbers are one-based: position 0 shows "1".
			tvXh.setText(position + 1 + "");
			tvXm.setText(org.getMc());

			// Visibility and checked state come from the position-keyed maps filled by the
			// constructor and the click handlers.
			cbXz.setVisibility(visiblecheck.get(position));
			cbXz.setChecked(ischeck.get(position));
			return view;
		}
	}
}
