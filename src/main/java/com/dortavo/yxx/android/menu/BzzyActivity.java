/*
 * Lets a teacher set an assignment made of text, an optional photo, a class and a subject, and
 * sends it with ZyService.createZy. The teacher's classes come from LoginUser, and the subjects
 * offered are cache entries whose code matches one of those classes. bjPosition and kmPosition
 * index these two lists and are moved by the class and subject buttons. Tapping the image starts
 * ZyCameraActivity, and onActivityResult stores the returned path in picPathName. The send task
 * reads that path, and deletes the file once the service returns 1.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.ts.service.ZyService;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.camera.CameraIntent;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业
 */
public class BzzyActivity extends BaseActivity {
	
	private TextView tvTitle;
	private Button btnBack;
	private Button btnSend;
	private ImageView imgPic;
	private EditText edNr;
	private Button btnKm;
	private Button btnBj;
	private List<TTeachBjSet> bjsets;
	private List<Tkmbase> drKms;
	/**
	 * Index into drKms, kept in the range 0 to size-1 by the subject button.
	 */
	private int kmPosition;
	/**
	 * Index into bjsets, wrapped the same way by the class button.
	 */
	private int bjPosition;
	private Bitmap bitmap;
	/**
	 * Path returned by the camera screen. It is null until a result arrives, and an empty or
	 * missing-file path counts as no photo.
	 */
	private String picPathName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.buzhi_zuoye);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		initView();
		initViewData();
		initListener();
	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnSend = (Button)findViewById(R.id.btn_top_ok);
		imgPic = (ImageView) findViewById(R.id.img_bzzy_pic);
		int width = AppMethod.getWidthandHeight(this)[0];
		// The preview takes a third of the first value from getWidthandHeight, with a height of
		// 1.5 times that. For 1080, it is 360 by 540.
		width = width/3;
		int height = width*3/2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		imgPic.setLayoutParams(params);
		edNr = (EditText) findViewById(R.id.et_bzzy_nr);
		btnKm = (Button) findViewById(R.id.btn_bzzy_km);
		btnBj = (Button) findViewById(R.id.btn_bzzy_bj);
	}
	private void initViewData() {
		drKms = new ArrayList<Tkmbase>();
		tvTitle.setText("布置作业");
		btnSend.setText("发送");
		bjsets = LoginUser.getTeacher().getBj(AppMethod.getXdh(this));
		if(bjsets!=null&&!bjsets.isEmpty()){
			setBjMc();
			}else{
				btnBj.setText("没有担任班级");
			}
			//任教科目
			List<Tkmbase> kms = KmClientCache.cache.sequenceValues();
			// A subject is added once for each class entry whose kmh matches it. Two classes with
			// the same subject put that subject in drKms twice. With bjsets null, drKms stays
			// empty.
			if(bjsets!=null)
			for(Tkmbase tkmbase:kms){
				for(TTeachBjSet tTeachBj:bjsets){
					if(tTeachBj.getKmh().equals(tkmbase.getKmh())){
						drKms.add(tkmbase);
					}
				}
			}
			if(drKms!=null&&!drKms.isEmpty()){
				btnKm.setText(drKms.get(kmPosition).getMc());
			}else{
				btnKm.setText("没有担任科目");
			}
	}
	private void setBjMc(){
		// When bjh is below 10, a "0" is placed between njh and the name. For bjh 5 the text is
		// njh, "0", then the name; for bjh 12 it is njh followed directly by the name.
		if(bjsets.get(bjPosition).getBjh()<10){
			btnBj.setText(bjsets.get(bjPosition).getNjh()+"0"+bjsets.get(bjPosition).getMc());
		}else{
			btnBj.setText(bjsets.get(bjPosition).getNjh()+""+bjsets.get(bjPosition).getMc());
		}
	}
	private void initListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> createZy = new ProgressExecutor<Integer>(BzzyActivity.this,
						R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						int xxh = LoginUser.getTeacher().getXxh();
						// Class and subject are read from the current positions at send time, so
						// the button cycling done before sending decides them.
						short njh = bjsets.get(bjPosition).getNjh();
						short bjh = bjsets.get(bjPosition).getBjh();
						String kmh = drKms.get(kmPosition).getKmh();
						String nr = edNr.getText().toString();
						Bitmap bitmap = null;
						// 没有拍照时不附带图片
						if(picPathName!=null){
							File file = new File(picPathName);
							if(file.exists()){
								bitmap = BitmapFactory.decodeFile(picPathName);
							}
						}
						byte[] pic = AndroidUtils.toJpgByteArray(bitmap, 100);
						String cjr = LoginUser.user.getUserid();
						ZyService service = ClientFactory.createService(ZyService.class);
						return service.createZy(xxh, njh, bjh, kmh, nr, pic, cjr);
					}

					@Override
					public void doResult(Integer t) {
						Log.i("TAG", " t=" + t);
						if (t == 1) {
							DialogUtils.showShortToast(BzzyActivity.this, "布置完毕");
							// The photo file is deleted only after a result of 1, so after a
							// failure it is kept and can be sent again.
							if(picPathName!=null){
								File file = new File(picPathName);
								if(file.exists()){
									file.delete();
								}
							}
						} else {
							DialogUtils.showShortToast(BzzyActivity.this, "布置失败");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(BzzyActivity.this, "布置失败:" + ex.getMessage());
					}

				};
				// Text is not trimmed, so whitespace alone counts as content. A path with no file
				// counts as no photo.
				if("".equals(edNr.getText().toString())&&(picPathName==null||!new File(picPathName).exists())){
					DialogUtils.showShortToast(BzzyActivity.this,"内容和照片不能同时为空");
				}else{
					createZy.start();
				}
				
			}
		});
		
		btnKm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(drKms.isEmpty()){
					return;
				}
				// Wraps around: with three subjects, index 2 becomes 3 and then 0.
				kmPosition++;
				if(kmPosition>=drKms.size()){
					kmPosition = kmPosition - drKms.size();
				}
				btnKm.setText(drKms.get(kmPosition).getJc());
			}
		});
		btnBj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bjsets==null||bjsets.isEmpty()){
					return;
				}
				bjPosition++;
				if(bjPosition>=bjsets.size()){
					bjPosition = bjPosition - bjsets.size();
				}
				setBjMc();
		}
	});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BzzyActivity.this.finish();
			}
		});
		imgPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The timestamp gives each capture its own file name, and the path is stored under
		        // "jzPhotoPath" before the camera screen starts.
		        String path = AndroidUtils.getAppDir("camera") + File.separator + "camera_"
		                + System.currentTimeMillis() + ".jpg";
		        SharedPreferences sp = BzzyActivity.this.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        editor.putString("jzPhotoPath", path);
		        editor.commit();
		        Intent intent = CameraIntent.genFileIntent(
		                500, 500, path);
		        CameraIntent.setHasPreview(intent, false);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setClass(BzzyActivity.this, ZyCameraActivity.class);
		        // Request code 22 is used here. onActivityResult does not check it, and acts on
		        // any result that carries data.
		        BzzyActivity.this.startActivityForResult(intent, 22);
			}
		});
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// The path from the result replaces picPathName even when it is empty, and the send
			// check then treats it as no photo.
			picPathName = data.getExtras().getString("path");
			if(picPathName==null||picPathName.isEmpty()){
				Resources res = getResources(); 
				bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture); 
			}else{
				// 构造File资源
				File file = new File(picPathName);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(picPathName);
				} else {
					Resources res = getResources();
					bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture);
				}
			}
			// If decoding gives no bitmap, the raw notfind_img resource is decoded instead, and
			// its stream is closed with any close error ignored.
			if(bitmap!=null){
				imgPic.setImageBitmap(bitmap);
				}else{
					InputStream inputStream = this.getResources().openRawResource(R.drawable.notfind_img);
					bitmap = BitmapFactory.decodeStream(inputStream);
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					imgPic.setImageBitmap(bitmap);
				}
		}
	}

}
