/*
 * Shows one IM system notice taken from the intent extra "pm": its title, time and text. A notice
 * whose SysMsg type is one of the four request kinds gets an agree button until its opertatus is
 * 1. Agreeing calls the provider's operratSysAction; on success the status is set to 1 on the
 * local notice only, and showState redraws the button and label.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DataSourceCallBack;

import eb.android.DialogUtils;

import java.text.SimpleDateFormat;

/**
 * An IM system notice (a friend request, a group invitation or join request, a group change...): its
 * text and time; a request not yet answered can be agreed to (the provider's operratSysAction). The
 * notice comes as extra "pm" (in the bundle "launchBundle" or directly).
 */
public class HuDongSysMsgActivity extends Activity {

	/** Kinds that ask the user to agree. */
	private static final String[] REQUESTS = { "qun_member_invite", "qun_member_join_find", "friend_find",
			"friend_introduce" };

	private PushMsg mPm;
	private Button mAgree;
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_sys_msg);
		// The bundle under "launchBundle" wins; the intent's own extras are used only when it is
		// absent.
		Bundle b = getIntent().getBundleExtra("launchBundle");
		if (b == null) {
			b = getIntent().getExtras();
		}
		mPm = b == null ? null : (PushMsg) b.getSerializable("pm");
		TextView title = (TextView) findViewById(R.id.tv_sys_msg_title);
		TextView time = (TextView) findViewById(R.id.tv_sys_msg_time);
		TextView content = (TextView) findViewById(R.id.tv_sys_msg_content);
		mAgree = (Button) findViewById(R.id.btn_sys_msg_agree);
		mState = (TextView) findViewById(R.id.tv_sys_msg_state);
		// Without a notice, placeholder texts are shown, the button is hidden and no click
		// listener is set.
		if (mPm == null) {
			title.setText("系统消息");
			content.setText("找不到该消息");
			mAgree.setVisibility(View.GONE);
			return;
		}
		// A null or empty title falls back to "系统消息".
		title.setText(mPm.getTitle() != null && mPm.getTitle().length() > 0 ? mPm.getTitle() : "系统消息");
		time.setText(mPm.getPushTime() == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm").format(mPm.getPushTime()));
		content.setText(mPm.getNr() == null ? "" : mPm.getNr());
		showState();
		mAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agree();
			}
		});
	}

	/**
	 * True only when SysMsg recognises the notice and its type matches one entry of REQUESTS
	 * exactly, case included.
	 */
	private boolean isRequest() {
		if (!SysMsg.isMe(mPm)) {
			return false;
		}
		String ty = SysMsg.init(mPm).getType();
		for (String r : REQUESTS) {
			if (r.equals(ty)) {
				return true;
			}
		}
		return false;
	}

	private void showState() {
		if (!isRequest()) {
			mAgree.setVisibility(View.GONE);
			mState.setVisibility(View.GONE);
		} else if (mPm.getOpertatus() == 1) {
			mAgree.setVisibility(View.GONE);
			mState.setVisibility(View.VISIBLE);
			mState.setText("已同意");
		} else {
			mAgree.setVisibility(View.VISIBLE);
			mState.setVisibility(View.GONE);
		}
	}

	private void agree() {
		// Disabled while the call is pending so a second tap cannot send it twice; both callbacks
		// enable it again.
		mAgree.setEnabled(false);
		IMManager.imAppProvider.operratSysAction(this, mPm, new DataSourceCallBack<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				mPm.setOpertatus((short) 1);
				mAgree.setEnabled(true);
				showState();
				DialogUtils.showShortToast(HuDongSysMsgActivity.this, "已同意");
			}

			@Override
			public void onFail(Exception e) {
				mAgree.setEnabled(true);
				DialogUtils.showShortToast(HuDongSysMsgActivity.this, "操作失败：" + e.getMessage());
			}
		});
	}
}
