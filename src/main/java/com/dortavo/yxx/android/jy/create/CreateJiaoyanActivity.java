/*
 * Builds the form for creating a teaching-research session as the view half of a view–presenter
 * pair. onCreate sets a custom title bar, finds the fields, creates the presenter with a
 * repository and asks it to fill the initial values, then wires the click handlers. Clicks on the
 * subject and class fields go to the presenter, which calls back showKemuDialog or
 * showBanjiDialog. The chosen label is mapped back to its model object and kept in mVrkkm or
 * mVrkkmbj. The start-time button opens a date-time picker through the presenter, and the picked
 * value is written into the button's text.
 */
package com.dortavo.yxx.android.jy.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.dialog.DateTimePickDialog;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;

import java.util.List;

public class CreateJiaoyanActivity extends FragmentActivity implements CreateJiaoyanContract.View{

	private CreateJiaoyanContract.Presenter mPresenter;
	private TextView mTvTitle;
	private Button mBtnTitleBack;
	private Button mBtnTitleMenu;
	
	public static final String DATEPICKER_TAG = "datepicker";

	private TextView mTvCreateUser;
	private TextView mTvKemu;
	private TextView mTvBanji;

	private Button mBtnStartTime;
	private Button mBtnEndTime;
	private Button mBtnApplyEndTime;
	private PopMenu kemuMenu;
	private PopMenu banjiMenu;
	private Vrkkm mVrkkm;
	private Vrkkmbj mVrkkmbj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, while setFeatureInt must come after it. Only then does
		// R.layout.top fill the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_createjiaoyan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top);
		initView();
		// Created after initView because initViewData pushes values into the views. Listeners are
		// wired after it so that no click reaches a null presenter.
		mPresenter = new CreateJiaoyanPresenter(this,new CreateJiaoyanRepository());
		mPresenter.initViewData();
		initListener();
	}
	private void initView() {
		mTvCreateUser = (TextView) findViewById(R.id.tv_jiaoyan_createuser);
		mTvKemu = (TextView) findViewById(R.id.tv_jiaoyan_kemu);
		mTvBanji = (TextView) findViewById(R.id.tv_jiaoyan_banji);
		mBtnStartTime = (Button) findViewById(R.id.btn_jiaoyan_starttime);
		mBtnEndTime = (Button) findViewById(R.id.btn_jiaoyan_endtime);
		mBtnApplyEndTime = (Button) findViewById(R.id.btn_jiaoyan_applyendttime);
		
		mBtnTitleBack = (Button) findViewById(R.id.ib_top_back);
		TextView textView = (TextView) findViewById(R.id.tv_top_title);
		textView.setText("新建教研");
		Button hhbtOk = (Button) findViewById(R.id.btn_top_ok);
		// This screen has no confirm button in the title bar.
		hhbtOk.setVisibility(View.GONE);
	}
	public void initListener() {
		mTvKemu.setOnClickListener(new View.OnClickListener() {	
			private ListSelectDialog dialog;
			@Override
			public void onClick(View v) {
				mPresenter.openKemuMenu(v, CreateJiaoyanActivity.this);
			}
		});
		mTvBanji.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				mPresenter.openBanjiMenu(v, CreateJiaoyanActivity.this);
			}
		});
		
		
		
		mBtnStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's current text becomes the picker's starting value, and 0 is passed
				// as the icon id.
				String initDateTime = mBtnStartTime.getText().toString();
				mPresenter.openDateTimeDialog(CreateJiaoyanActivity.this, mBtnStartTime, 0, "设置开始时间", initDateTime);
			}
		});
		mBtnEndTime.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Called on every resume, not only the first.
		mPresenter.start();
		super.onResume();
	}
	@Override
	public void setPresenter(CreateJiaoyanContract.Presenter presenter) {
		mPresenter=presenter;
	}
	@Override
	public void setCreateUserText(String userName) {
		// String concatenation turns a null name into the text "null".
		mTvCreateUser.setText(""+userName);
	}
	@Override
	public void setRkkmText(Vrkkm vrkkm) {
		mVrkkm = vrkkm;
		// The chosen subject is kept in mVrkkm; a null vrkkm (no subjects) leaves the text empty.
		mTvKemu.setText(vrkkm == null ? "" : ""+vrkkm.getJc());
	}
	@Override
	public void setRkbjText(Vrkkmbj vrkkmbj) {
		mVrkkmbj = vrkkmbj;
		// A null class clears the field.
		mTvBanji.setText(vrkkmbj == null ? "" : ""+vrkkmbj.getBjmc());
	}
	@Override
	public void showExceptionToast(String msg) {
		DialogUtils.showShortToast(this, msg);
	}
	
	@Override
	public void setStartTime(String startTime) {
		mBtnStartTime.setText(""+startTime);
	}
	@Override
	public void setEndTime(String endTime) {
		mBtnEndTime.setText(""+endTime);
	}
	@Override
	public void setApplyEndTime(String applyEndTime) {
		mBtnApplyEndTime.setText(""+applyEndTime);
	}
	@Override
	public void showKemuDialog(final List<String> dataList, final List<Vrkkm> kmList) {
		final ListSelectDialog dialog = new ListSelectDialog(CreateJiaoyanActivity.this,R.drawable.icon_warning,"选择任课科目",dataList);
		dialog.show();
		dialog.setListener(new ListSelectDialog.ListenerInterface() {	
			@Override
			public void doListSelect(String selectString) {
				DialogUtils.showShortToast(CreateJiaoyanActivity.this, selectString + "被点击");
				// Depends on dataList and kmList being parallel lists in the same order. For
				// example, choosing "数学" from ["语文","数学"] gives index 1, which maps to
				// kmList.get(1). With duplicate labels, indexOf always returns the first match.
				setRkkmText(kmList.get(dataList.indexOf(selectString)));
				dialog.dismiss();
			}
			@Override
			public void doClose() {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void showBanjiDialog(final List<String> dataList, final List<Vrkkmbj> bjList) {
		// Uses the same label-to-index mapping as the subject dialog, applied to the class list.
		// The icon id is 0.
		final ListSelectDialog dialog = new ListSelectDialog(CreateJiaoyanActivity.this,0,"选择任课班级",dataList);
		dialog.show();
		dialog.setListener(new ListSelectDialog.ListenerInterface() {
			@Override
			public void doListSelect(String selectString) {
				DialogUtils.showShortToast(CreateJiaoyanActivity.this, selectString + "被点击");
				setRkbjText(bjList.get(dataList.indexOf(selectString)));
				dialog.dismiss();
			}
			@Override
			public void doClose() {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void showDateTimeDialog(final Context context,
			final Button btn,int iconId, String title, String initDateTime) {
		final DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(context,iconId,title,initDateTime);
		dateTimePickDialog.show();
		dateTimePickDialog.setListener(new DateTimePickDialog.ListenerInterface() {
			
			@Override
			public void doSetting(String dateTime) {
				// The result goes to whichever button was passed in, so one dialog method can
				// serve any time field.
				btn.setText(""+dateTime);
				dateTimePickDialog.dismiss();
			}
			
			@Override
			public void doClose() {
				dateTimePickDialog.dismiss();
			}
		});
	}
	
}
