/*
 * Lets a teacher post homework: they pick one of their classes and one subject, type text,
 * optionally take a photo, and send it through ZyService.createZy. onCreate sets up the custom
 * title, binds the views, fills the class and subject lists from the logged-in teacher and the
 * subject cache, and then wires the listeners. The class and subject buttons each cycle through
 * their own list by index. Those two indexes, the typed text and the confirmed photo path are read
 * only when sending. A camera shot writes to pendingPicPathName and becomes picPathName only once
 * the camera returns RESULT_OK, and a successful send deletes the photo file.
 */
package com.dortavo.yxx.android.zuoye;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.permission.PermissionsUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.ts.service.ZyService;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 老师发布作业界面
 * 1、选择班级
 * 2、输入内容
 * 3、上传发布图片
 */
public class BzzyActivity2 extends Activity {

	private TextView tvTitle;
	private Button btnSend;// 上传按钮
	private Button btnBack;// 返回按钮
	private SimpleDraweeView imgPic;// 图片
	private EditText edNr;// 内容
	private Button btnKm;// 学科
	private Button btnBj;// 班级
	/**
	 * Index into bjsets; it starts at 0 and each click advances it, wrapping back to 0 after the
	 * last class.
	 */
	private int bjPosition;// 班级的按钮点击的下标
	/**
	 * Index into drKms, chosen independently of bjPosition, so the class and subject that get sent
	 * are whatever each button currently points at.
	 */
	private int kmPosition;// 学科的按钮点击的下标
	private List<TTeachBjSet> bjsets;// 班级信息
	private List<Tkmbase> drKms;// 学科信息
	/**
	 * Set only in onActivityResult; null means the post is text only.
	 */
	private String picPathName; // 照片上传路径
	/**
	 * Path handed to the camera, kept apart from picPathName so that a cancelled capture leaves
	 * the earlier photo in place.
	 */
	private String pendingPicPathName; // 正在拍摄的照片路径
	private Bitmap bitmap;
	static final String[] PERMISSION_CAMERA = new String[] {
			Manifest.permission.CAMERA };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, and setFeatureInt after it,
		// for the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.buzhi_zuoye);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		initView();
		initViewData();
		initListener();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnSend = (Button) findViewById(R.id.btn_top_ok);
		imgPic = (SimpleDraweeView) findViewById(R.id.img_bzzy_pic);
		// 取屏幕的可用宽
		int width = AppMethod.getWidthandHeight(this)[0]/3;
		// 取高
		int height = width * 3 / 2;
		// The preview is a third of the first value from AppMethod.getWidthandHeight wide and 1.5
		// times that tall; a width of 1080 gives 360 by 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		imgPic.setLayoutParams(params);
		edNr = (EditText) findViewById(R.id.et_bzzy_nr);
		btnKm = (Button) findViewById(R.id.btn_bzzy_km);
		btnBj = (Button) findViewById(R.id.btn_bzzy_bj);
	}

	private void initViewData() {
		drKms = new ArrayList<Tkmbase>();
		tvTitle.setText("布置作业");
		btnSend.setText("发送");
		// Classes are looked up for the current school section from XdcodeCache; a null or empty
		// result puts a notice on the class button instead of a class name.
		bjsets = LoginUser.getTeacher().getBj(
				XdcodeCache.cache.getCurrentXd().getXdh());
		if (bjsets != null && !bjsets.isEmpty()) {
			setBjMc();
		} else {
			btnBj.setText("没有担任班级");
		}
		// Keeps the cached subjects, in cache order, whose kmh matches a class entry. A subject is
		// added once per matching entry, so one taught in two classes appears twice. With no
		// classes the loop stops at once and drKms stays empty.
		List<Tkmbase> kms = KmClientCache.cache.sequenceValues();
		for (Tkmbase tkmbase : kms) {
			if (bjsets == null) break;
			for (TTeachBjSet tTeachBj : bjsets) {
				if (tTeachBj.getKmh().equals(tkmbase.getKmh())) {
					drKms.add(tkmbase);
				}
			}
		}
		if (drKms != null && !drKms.isEmpty()) {
			btnKm.setText(drKms.get(kmPosition).getMc());
		} else {
			btnKm.setText("没有担任科目");
		}
	}

	/**
	 * 拼接班级的名称
	 */
	private void setBjMc() {

		// When bjh is below 10 a "0" is inserted after njh. For example, njh 3 with bjh 5 gives
		// "3" + "0" + mc, while bjh 12 gives "3" + mc.
		if (bjsets.size() > bjPosition) {
			if (bjsets.get(bjPosition).getBjh() < 10) {
				btnBj.setText(bjsets.get(bjPosition).getNjh() + "0"
						+ bjsets.get(bjPosition).getMc());
			} else {
				btnBj.setText(bjsets.get(bjPosition).getNjh()
						+ bjsets.get(bjPosition).getMc());
			}
		}
	}

	/**
	 * 事件监听
	 */
	private void initListener() {
		/**
		 * 点击事件监听
		 * 
		 */
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送作业
				ProgressExecutor<Integer> createZy = new ProgressExecutor<Integer>(
						BzzyActivity2.this, 0) {

					@Override
					public Integer execute() throws Exception {
						// Every value is read when the task runs, from the current button indexes,
						// the text box and picPathName.
						int xxh = LoginUser.getTeacher().getXxh();
						short njh = bjsets.get(bjPosition).getNjh();
						short bjh = bjsets.get(bjPosition).getBjh();
						String kmh = drKms.get(kmPosition).getKmh();
						String nr = edNr.getText().toString();
						Bitmap bitmap = null;
						// 只有文字内容时没有照片路径
						if (picPathName != null) {
							File file = new File(picPathName);
							if (file.exists()) {
								bitmap = BitmapFactory.decodeFile(picPathName);
							}
						}
						// JPEG quality 100 is requested; for a text-only post, or if the photo
						// file has gone, the bitmap passed here is null.
						byte[] pic = AndroidUtils.toJpgByteArray(bitmap, 100);

						String cjr = LoginUser.user.getUserid();
						return ClientFactory.createService(ZyService.class)
								.createZy(xxh, njh, bjh, kmh, nr, pic, cjr);
					}

					@Override
					public void doResult(Integer t) {
						Log.i("TAG", " t="+t);
						// Only a return of 1 counts as success, and only then is the local photo
						// file removed.
						if (t == 1) {
							DialogUtils.showShortToast(BzzyActivity2.this, "布置完毕");
							// 删除源照片
							if (picPathName != null) {
								File file = new File(picPathName);
								if (file.exists()) {
									file.delete();
								}
							}
						} else {
							DialogUtils.showShortToast(BzzyActivity2.this, "布置失败");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(BzzyActivity2.this,
								"布置失败:" + ex.getMessage());
					}
				};
				// The send is refused when the text is empty and no photo file exists.
				if ("".equals(edNr.getText().toString())
						&& (picPathName == null || !new File(picPathName).exists())) {
					DialogUtils.showShortToast(BzzyActivity2.this, "内容和照片不能同时为空");
				} else {
					createZy.start();
				}
			}
		});

		/**
		 * 学科按钮监听
		 */
		btnKm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advance and wrap to 0 past the end. With an empty drKms the index just keeps
				// growing, and the size check below leaves the label unchanged.
				kmPosition++;
				if (kmPosition >= drKms.size()) {
					kmPosition = kmPosition - drKms.size();
				}
				if (drKms.size() > kmPosition) {
					btnKm.setText(drKms.get(kmPosition).getJc());
				}
			}
		});

		/**
		 * 班级按钮监听
		 */
		btnBj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same wrap-around as the subject button, then setBjMc relabels the button from
				// the new index.
				bjPosition++;
				if (bjPosition >= bjsets.size()) {
					bjPosition = bjPosition - bjsets.size();
				}
				setBjMc();
			}
		});
		/**
		 * 返回按钮监听
		 */
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		/**
		 * 图片监听
		 */
		imgPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 判断是否缺少相机权限
				boolean isLack = PermissionsUtil.PermissionChecker(BzzyActivity2.this, PERMISSION_CAMERA);
				// The camera starts only when PermissionChecker returns false; otherwise this
				// click does nothing further here.
				if(!isLack){
					//拍照
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					try{
						//获得照片上传路径
						pendingPicPathName = PictureUtils.getImagePath(LoginUser.getUserDir());
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(pendingPicPathName)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
						startActivityForResult(intent, 0);
					}catch(Exception e){
						DialogUtils.showMessageDialog(BzzyActivity2.this, e);
					}
				}
			}
		});
	}

	/**
	 * 拍照返回函数
	 */
	@Override
	@SuppressLint("NewApi") 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, since request 0 from the photo click is the only one
		// started here. Only RESULT_OK promotes the pending path, and a load failure only prints
		// the stack trace while keeping the new path.
		if (resultCode == RESULT_OK) {
			picPathName = pendingPicPathName;
			try {
				// 加载本地图片
				ImageLoader.loadFile(imgPic,picPathName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
