/*
 * Customises the inherited interaction tab fragment. The title avatar button opens settings,
 * parents see the default child's name in the title, and the top menu gets extra entries after the
 * inherited ones. Menu taps are handled first by the inherited handler and then by MainActivity's.
 */
package com.dortavo.yxx.android.hd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.setting.SettingActivity;
import com.dortavo.yxx.android.utils.SavePath;

import eb.client.LoginUser;

import java.util.List;

public class HdTabFrament extends com.dortavo.yxx.android.hudong.v2.HdTabFrament{

	@Override
	public void initTxTitle(Button btnTx) {
		btnTx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i=new Intent();
				i.setClass(getActivity(), SettingActivity.class);
				startActivity(i);
			}
		});
		// For a parent, the title becomes the default child's name followed by 家长; other roles
		// keep the inherited title.
		if(getActivity() != null && getActivity().getBaseContext() != null
				&& LoginUser.isParent()){
			String defaultChildName = SavePath.getDefaultChildName(getActivity());
			titleView.setText(defaultChildName+"家长");
		}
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
		String[] childName = null;
		if(getActivity() != null && getActivity().getBaseContext() != null){
			childName = SavePath.getChildsName();
		}
		// The switch-child entry appears only when at least two child names are stored and the
		// first one is non-empty.
		if(childName != null && childName.length >= 2 && !childName[0].equals("") && childName != null){
			TitleMenuBean qhhz = TitleMenuBean.setBean(
					R.drawable.icon_titlemenu_qhhz, "切换孩子");
			datas.add(qhhz);
		}
		if(LoginUser.isTeacher() && LoginUser.isXz()){
			TitleMenuBean ftz = TitleMenuBean.setBean(
					R.drawable.icon_titlemenu_ftz, "切换年级");
			datas.add(ftz);
		}
		// QR login is appended for every user, so it is the last entry this method adds.
		TitleMenuBean ewmsl = TitleMenuBean.setBean(
				R.drawable.icon_titlemenu_ewm, "二维码登录");
		datas.add(ewmsl);
	}
	
	@Override
	public void addBottomTitleMenu(List<TitleMenuBean> datas) {
		super.addBottomTitleMenu(datas);
	}

}
