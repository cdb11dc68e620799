/*
 * Shows one homework notice opened from a push message: it reads the message and homework id from
 * the launch extras, marks the notice read, then fetches the homework and fills the title, text
 * and picture views. onCreate runs the steps in a fixed order, because initViewData needs the
 * helper and message set by initData and the views found by initView. The picture bytes kept after
 * loading are handed to the full-screen viewer when the image is tapped.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.ts.model.TTs_zy;
import com.dortavo.yxx.im.ts.service.ZyService;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

public class ZuoyeXiangxiActivity extends BaseActivity {

	private Button btnBack, btnOk;
	private TextView tvTitle, tvZyTitle, tvZyNr;
	private ImageView imgZypic;
	private YXXPushMessage pm;
	private String zyid;
	/**
	 * Set only when a non-empty picture has been decoded; it stays null otherwise and is passed to
	 * the viewer as it is.
	 */
	private byte[] picByte;

	private DBHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the top layout
		// is applied to it right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tongzhi_zuoye);

		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		helper = new DBHelper(this);
		
		Bundle bundle;
		// The extras may arrive wrapped in a nested "launchBundle" bundle; otherwise the intent's
		// own extras hold "pm" and "zyid".
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		pm = (YXXPushMessage) bundle.getSerializable("pm");
		zyid = bundle.getString("zyid");
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		// The content text and the picture start hidden, and doResult reveals only the parts the
		// loaded data has.
		btnOk.setVisibility(View.GONE);
		tvZyTitle = (TextView) findViewById(R.id.tv_zy_title);
		tvZyNr = (TextView) findViewById(R.id.tv_zy_nr);
		tvZyNr.setVisibility(View.GONE);
		imgZypic = (ImageView) findViewById(R.id.img_tz_zy);
		imgZypic.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The result is RESULT_OK with an empty intent, so the caller only learns that this screen
		// closed; the top back button routes here too.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@SuppressLint("NewApi")
	private void initViewData() {
		// 更新通知的已读状态
		JjTongzhiActivity.readMsg(this, pm, helper);
		ProgressExecutor<TTs_zy> getZy = new ProgressExecutor<TTs_zy>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public TTs_zy execute() throws Exception {
				// A null or empty id skips both service calls and returns null, which makes
				// doResult fall back to the push message's own text.
				if (zyid != null && !"".equals(zyid)) {
					TTs_zy zy = ClientFactory.createService(ZyService.class)
							.getZy(zyid);
					// A receipt for the logged-in user is saved for the fetched homework before it
					// is returned.
					ClientFactory.createService(ZyService.class).saveReceipt(
							zy.getId(), LoginUser.getUserid());
					return zy;
				}
				return null;
			}

			@Override
			public void doResult(TTs_zy t) {
				tvTitle.setText("作业");
				tvZyTitle.setText(pm.getTitle());
				if (t == null) {
					tvZyNr.setVisibility(View.VISIBLE);
					tvZyNr.setText("内容：" + pm.getNr());
				} else {
					// Visibility and content use different checks: an empty picture array shows
					// the image view with no bitmap set, and an empty content string shows the
					// text view without setting its text here.
					if (t.getPic() != null) {
						imgZypic.setVisibility(View.VISIBLE);
					}
					if (t.getNr() != null) {
						tvZyNr.setVisibility(View.VISIBLE);
					}
					if (t.getPic() != null && t.getPic().length > 0) {
						picByte = t.getPic();
						Bitmap bm = PictureUtils.Bytes2Bimap(t.getPic());
						imgZypic.setImageBitmap(bm);
					}
					if (t.getNr() != null && !t.getNr().isEmpty()) {
						tvZyNr.setText("内容：" + t.getNr());
					}
				}
			}
		};
		getZy.start();
	}

	private void initListener() {
		imgZypic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/** 显示图片 */
				Intent intent = new Intent(ZuoyeXiangxiActivity.this,
						ShowImageActivity.class);
				intent.putExtra("title", pm.getTitle());
				intent.putExtra("bytePic", picByte);
				startActivity(intent);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
