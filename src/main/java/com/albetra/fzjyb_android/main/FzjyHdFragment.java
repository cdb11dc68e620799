package com.albetra.fzjyb_android.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.albetra.fzjyb_android.R;
import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.znfx.xscx.shared.model.Txdcode;

import eb.client.LoginUser;

import java.util.List;

/**
 * The fz flavour's 互动 tab (teaching interaction): the shared interaction tab (notices, chats,
 * contacts) with the fz title menu. The avatar button opens the fz settings; the menu adds
 * 设置邀请码, and for teachers 发通知 / 布置作业, and every choice is handled by
 * MainActivity.menuSettingListener after the shared handler.
 */
public class FzjyHdFragment extends com.dortavo.yxx.android.hudong.v2.HdTabFrament {

	@Override
	public void initTxTitle(Button btnTx) {
		btnTx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(getActivity(), FzSettingActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void menuSettingListener(TitleMenuBean bean, Activity context,
			SharedPreferences spZyse) {
		super.menuSettingListener(bean, context, spZyse);
		MainActivity.menuSettingListener(bean, context, spZyse);
	}

	@Override
	public void addTopTitleMenu(List<TitleMenuBean> datas) {
		super.addTopTitleMenu(datas);
		datas.add(TitleMenuBean.setBean(R.drawable.icon_titlemenu_ewm, IMApplication.SZYQM));
		if (LoginUser.isTeacher() || LoginUser.isJyjUser()) {
			datas.add(TitleMenuBean.setBean(R.drawable.icon_titlemenu_ftz, IMApplication.FTZ));
		}
		// 布置作业只给当前学段下有任教班级的教师
		Txdcode xd = XdcodeCache.cache.getCurrentXd();
		if (LoginUser.isTeacher() && LoginUser.getTeacher() != null && xd != null
				&& !LoginUser.getTeacher().getBj(xd.getXdh()).isEmpty()) {
			datas.add(TitleMenuBean.setBean(R.drawable.icon_titlemenu_bzzy, IMApplication.BZZY));
		}
	}
}
