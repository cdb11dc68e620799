package com.dortavo.payandshare.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortavo.payandshare.share.weibo.WeiboShareActivity;

/**
 * Click handler of the share grid built by ShareUntils. The five built-in cells are, in order,
 * QQ 好友, QQ 空间, 微信好友, 微信朋友圈 and 新浪微博; the Weibo share runs in its own screen, which
 * gets the entity as the "shareEntity" extra. Cells a subclass appends after these are left to
 * that subclass's own listener. The popup closes after any built-in choice.
 */
public class ShareItemOnClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final PopupWindow popupWindow;
	private final ShareEntity shareEntity;
	private final ShareUntils shareUntils;

	public ShareItemOnClickListener(Activity activity, PopupWindow popupWindow, ShareEntity shareEntity,
			ShareUntils shareUntils) {
		this.activity = activity;
		this.popupWindow = popupWindow;
		this.shareEntity = shareEntity;
		this.shareUntils = shareUntils;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			shareUntils.shareToQQ(0);
			break;
		case 1:
			shareUntils.shareToQzone(1);
			break;
		case 2:
			shareUntils.wechatShare(0);
			break;
		case 3:
			shareUntils.wechatShare(1);
			break;
		case 4:
			Intent intent = new Intent(activity, WeiboShareActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("shareEntity", shareEntity);
			intent.putExtras(b);
			activity.startActivity(intent);
			break;
		default:
			return;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
