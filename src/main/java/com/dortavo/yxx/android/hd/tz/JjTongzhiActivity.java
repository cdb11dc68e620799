/*
 * Shows one pushed urgent notice. initData takes the serialized push message from the nested
 * "launchBundle" extra or from the plain extras, and initVewData marks it read in the local msg
 * table through readMsg. It then fetches the full notice by its "tzid" parameter through
 * TzService, inside a ProgressExecutor whose execute fetches and whose doResult fills the title,
 * content and picture. When no record comes back, the push message's own title and body are shown
 * with a placeholder image. The fetched record stays in tz so a tap on the image can open it in
 * ShowImageActivity.
 */
package com.dortavo.yxx.android.hd.tz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.ts.model.TTs_tz;
import com.dortavo.yxx.ts.service.TzService;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

public class JjTongzhiActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOk;
	
	private TextView tvBt;
	private TextView tvNr;
	private ImageView imgPic;
	private YXXPushMessage pm;
	private byte[] picByte;
	private TTs_tz tz;
	private String btStr;
	private DBHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tongzhi_jinji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		// The order matters: initData sets pm and helper, and initView binds the widgets, before
		// initVewData reads or fills any of them.
		initData();
		initView();
		initVewData();
		initListener();
	}
	
	private void initData() {
		Bundle bundle = null;
		// "launchBundle" is the key PushActionActivity uses for its argument bundle; otherwise the
		// message is looked up as the direct extra "pm".
		if(getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		pm = (YXXPushMessage) bundle.getSerializable("pm");
		helper = new DBHelper(this);
		
	}
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		btnBack = (Button)findViewById(R.id.ib_top_back);
		btnOk = (Button)findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		tvBt = (TextView)findViewById(R.id.tv_tongzhi_jinji_title);
		tvNr = (TextView)findViewById(R.id.tv_tongzhi_jinji_nr);
		imgPic = (ImageView)findViewById(R.id.iv_tongzhi_jinji_img);
	}

	private void initVewData() {
		 readMsg(this, pm,helper); 
		tvTitle.setText("紧急通知");
		ProgressExecutor<TTs_tz> getTz = new ProgressExecutor<TTs_tz>(this, R.drawable.progress_bar_loading) {

			@Override
			public TTs_tz execute() throws Exception {
				Log.i("TAG", "pm.getParamtzid="+pm.getParam("tzid"));
				// The result is also kept in the tz field, because the image click listener checks
				// tz for a picture rather than the value passed to doResult.
				tz = ClientFactory.createService(TzService.class).getTz(pm.getParam("tzid"));
				Log.i("TAG", "tz="+tz);
				return tz;
			}

			@Override
			public void doResult(TTs_tz t) {
				// A null record falls back to the push message's title and body and a placeholder
				// image, so the screen is never left empty.
				if(t != null) {
					picByte = t.getPic();
					btStr = t.getBt();
					tvBt.setText("标题："+btStr);
					tvNr.setText("内容："+t.getNr());
					Bitmap bm = PictureUtils.Bytes2Bimap(picByte);
					imgPic.setImageBitmap(bm);
				} else {
					tvBt.setText("标题："+pm.getTitle());
					tvNr.setText("内容："+pm.getNr());
					InputStream is = getResources().openRawResource(R.drawable.notfind_img);
					Bitmap bm = BitmapFactory.decodeStream(is);
					// The raw-resource stream is closed once decoded; a failure to close is
					// ignored since the bitmap is already built.
					try {
						is.close();
					} catch (IOException e) {
					}
					imgPic.setImageBitmap(bm);
				}
			}
			
		};
		getTz.start();
	}
	
	
	/**
	 * Public and static so other screens can mark a message read with their own context and
	 * helper. It inserts the message with read status if no row has its id, otherwise it updates
	 * the stored status and the in-memory message. Either way it then cancels the pending alarm.
	 */
	public static void readMsg(Context context,YXXPushMessage pmMsg,DBHelper dbHelper){	
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		String userId = LoginUser.getUserid();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("ELITOR_CLOCK");
		intent.putExtra("msg", "你有新的作业或紧急通知！");
		// Alarm cancellation matches PendingIntents by action and request code (0 here), not by
		// extras, so this cancels any alarm registered with an "ELITOR_CLOCK" broadcast and
		// request code 0.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		//数据库查询是否存在这个消息，如存在改为已读，否则存储
		// 转义单引号，防止拼接进SQL时被注入
		String msgId = String.valueOf(pmMsg.getId()).replace("'", "''");
		String sql = "select * from msg where id='" + msgId+"'";
		Cursor c = dbHelper.rawQuery(sql, null);
		// The row count for this id decides the branch: 0 means first sight of the message
		// (insert), anything else means update.
		int count = c.getCount();
		c.close();
		if (count == 0) {
			ContentValues values = new ContentValues();
			if (pmMsg != null) {
				values.put("id", pmMsg.getId());
				// A message without a push time is stored with 0 in pushtime.
				if(pmMsg.getPushTime()!=null){
					values.put("pushtime", pmMsg.getPushTime().getTime());
				}else{
					values.put("pushtime", 0);
				}
				values.put("msgcenter", pmMsg.getBody());
				values.put("userId", userId);
				values.put("appid", appid);
				values.put("status", PushMsg.STATUS_READ); 
				dbHelper.insert(values, "msg");
			}
		} else {
			sql ="update msg set status='7' where id='" + msgId+"'";
			dbHelper.execSQL(sql);
			pmMsg.setStatus(PushMsg.STATUS_READ); 
		}
		// Runs after both branches, so opening a notice always clears the reminder alarm.
		am.cancel(pi);

	}
	
	
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imgPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A picture can only be enlarged when the service returned a record with image
				// bytes; in the fallback case tz is null and a toast is shown.
				if(tz!=null&&tz.getPic()!=null){
					Intent intent = new Intent(JjTongzhiActivity.this, ShowImageActivity.class);
					intent.putExtra("title", btStr);
					intent.putExtra("bytePic", tz.getPic());
					startActivity(intent);
				}else{
					DialogUtils.showShortToast(JjTongzhiActivity.this, "图片不存在");
				} 
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK with an empty intent, both from the back button and
		// from the system back key.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

}
