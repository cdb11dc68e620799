/*
 * Builds a bottom popup where the user picks one option in each of three radio groups (cwjb, cwlx
 * and zwzt) and toggles an answer-card checkbox. The constructor inflates ctb_alert_dialog, sets
 * the starting selections and only then attaches the caller's listeners, so those listeners are
 * not invoked while the popup is being built. The cwlx group is filled at run time with a leading
 * "不限" button followed by one button per Ts_Cwlx. From construction on, the activity window is
 * dimmed to half alpha, and dismissal restores it. The checkbox state is kept in the "znpc_sp"
 * preferences under DTKISCHECK, and a release above pop_layout closes the popup.
 */
package com.dortavo.yxx.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "InflateParams" })
public class CtbBottomPopmenu extends PopupWindow {
	private Activity mContext;
	// Root view inflated from ctb_alert_dialog; it becomes the popup content and receives the
	// outside-tap touch listener.
	private View mMenuView;
	/**
	 * 错题程度Checked变化事件
	 */
	private RadioGroup.OnCheckedChangeListener cwjbCheckedChangeListener;
	/** 错题类型列表 */
	private List<Ts_Cwlx> cwlxs;
	/** 错误类型Checked变化事件 */
	private RadioGroup.OnCheckedChangeListener cwlxCheckedChangeListener;
	/** 执为情况Checked变化事件 */
	private RadioGroup.OnCheckedChangeListener zwyfCheckedChangeListener;
	// Attached to btnRight (pop_right) as given; that click does not dismiss the popup by itself.
	private View.OnClickListener okClickListener;
	/** 错误程度类型 */
	private int cwjb;
	/** 错误类型CheckId */
	private String cwlxId;
	/** 错题程度(选项RadioButton) */
	private FlowRadioGroup rgCwjb;
	/** 错误类型(选项RadioButton) */
	private FlowRadioGroup rgCwlx;
	/** 执为情况 */
	private RadioGroup rgZwqk;
	private RadioButton rbBx;
	private RadioButton rbQw;
	private RadioButton rbYb;
	private RadioButton rbYz;
	private RadioButton rbZero;
	private RadioButton rbWzw;
	private RadioButton rbYzw;
	private RadioButton rbDjq;
	/** 执为情况索引值（0-未执为，1-已执为） */
	private int zwzt;
	private Button btnRight;
	/** 定义SharePrefrence */
	private SharedPreferences spZyse;
	/** 答题卡(CheckBox) */
	private CheckBox cbDtk;
	/** 答题卡(Text) */
	private TextView tvDtk;
	/** 答题卡是否被选中的标记 */
	public final static String DTKISCHECK = "dtkIsCheck";

	// The three radio listeners and okClickListener are only stored here and are attached in
	// initListener, after the initial selections are made. A null cwlxs becomes an empty list,
	// which leaves just the "不限" button in rgCwlx.
	public CtbBottomPopmenu(Activity context, List<Ts_Cwlx> cwlxs,
			RadioGroup.OnCheckedChangeListener cwjbCheckedChangeListener,
			RadioGroup.OnCheckedChangeListener cwlxCheckedChangeListener,
			RadioGroup.OnCheckedChangeListener zwyfCheckedChangeListener, int cwjb, int zwzt, String cwlxId, View.OnClickListener okClickListener) {
		super(context);
		this.mContext = context;
		if (cwlxs != null) {
			this.cwlxs = cwlxs;
		} else {
			this.cwlxs = new ArrayList<Ts_Cwlx>();
		}
		this.cwjb = cwjb;
		// Compared with each Ts_Cwlx.getId() to preselect a button; "无" or an empty value selects
		// the leading "不限" button instead.
		this.cwlxId = cwlxId;
		this.zwzt = zwzt;
		this.cwjbCheckedChangeListener = cwjbCheckedChangeListener;
		this.cwlxCheckedChangeListener = cwlxCheckedChangeListener;
		this.zwyfCheckedChangeListener = zwyfCheckedChangeListener;
		this.okClickListener = okClickListener;
		// Order matters: initViewData uses the views found by initView and creates spZyse, which
		// the checkbox listener set in initListener writes to.
		initView();
		initViewData();
		initListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout root's LayoutParams are not applied; the popup size comes
		// from setWidth and setHeight in initViewData.
		mMenuView = inflater.inflate(R.layout.ctb_alert_dialog, null);
		/******************* 答题卡CheckBox ***********************************/
		cbDtk = (CheckBox) mMenuView.findViewById(R.id.cb_ctb_alert_dialog_dtk);
		tvDtk = (TextView) mMenuView.findViewById(R.id.tv_ctb_alert_dialog_dtk);
		btnRight = (Button) mMenuView.findViewById(R.id.pop_right);
		cbDtk.setVisibility(View.VISIBLE);
		tvDtk.setText("默认显示答题卡");

		/************************** 错题类型 ******************************/
		rgCwlx = (FlowRadioGroup) mMenuView
				.findViewById(R.id.rg_ctb_alert_dialog_cwlx);

		/********************* 错题程度 ******************/
		rgCwjb = (FlowRadioGroup) mMenuView
				.findViewById(R.id.rg_ctb_alert_dialog_cwjb);
		rbBx = (RadioButton) mMenuView.findViewById(R.id.rb_ctb_alert_dialog_cwjb_bx);
		// Padding is in raw pixels (40 left and right, 20 top and bottom), the same for every
		// option button, including those created in initViewData.
		rbBx.setPadding(40, 20, 40, 20);
		rbQw = (RadioButton) mMenuView.findViewById(R.id.rb_ctb_alert_dialog_cwjb_qw);
		rbQw.setPadding(40, 20, 40, 20);
		rbYb = (RadioButton) mMenuView.findViewById(R.id.rb_ctb_alert_dialog_cwjb_yb);
		rbYb.setPadding(40, 20, 40, 20);
		rbYz = (RadioButton) mMenuView.findViewById(R.id.rb_ctb_alert_dialog_cwjb_yz);
		rbYz.setPadding(40, 20, 40, 20);
		rbZero = (RadioButton) mMenuView.findViewById(R.id.rb_ctb_alert_dialog_cwjb_zero);
		rbZero.setPadding(40, 20, 40, 20);
		/******************************** 执为情况 **************************/
		/** 执为情况(选项RadioButton) */
		rgZwqk = (RadioGroup) mMenuView
				.findViewById(R.id.rg_ctb_alert_dialog_zwyf);
		rbWzw = (RadioButton) mMenuView
				.findViewById(R.id.rb_ctb_alert_dialog_zwyf_wzw);
		rbWzw.setPadding(40, 20, 40, 20);
		rbYzw = (RadioButton) mMenuView
				.findViewById(R.id.rb_ctb_alert_dialog_zwyf_yzw);
		rbYzw.setPadding(40, 20, 40, 20);

		rbDjq = (RadioButton) mMenuView
				.findViewById(R.id.rb_ctb_alert_dialog_zwyf_djq);
		rbDjq.setPadding(40, 20, 40, 20);
	}

	private void initViewData() {
		// The first child, index 0, is the "不限" button; the reset for "无" or an empty cwlxId
		// relies on it staying first.
		RadioButton rbCwlx = new RadioButton(mContext);
		// A transparent button drawable hides the radio circle, so only the radiobutton_hollow_bg
		// background shows the selection.
		rbCwlx.setButtonDrawable(android.R.color.transparent);
		// setBackground exists from API 16 on; older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rbCwlx.setBackground(mContext.getResources().getDrawable(
					R.drawable.radiobutton_hollow_bg));
		} else {
			rbCwlx.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.radiobutton_hollow_bg));
		}
		rbCwlx.setText("不限");
		rbCwlx.setPadding(40, 20, 40, 20);
		rbCwlx.setTextColor(Color.BLACK);
		rgCwlx.addView(rbCwlx);
		for (Ts_Cwlx lx : cwlxs) {
			RadioButton rb = new RadioButton(mContext);
			rb.setButtonDrawable(android.R.color.transparent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rb.setBackground(mContext.getResources().getDrawable(
						R.drawable.radiobutton_hollow_bg));
			} else {
				rb.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.radiobutton_hollow_bg));
			}
			rb.setPadding(40, 20, 40, 20);
			rb.setText(lx.getMc());
			rb.setTextColor(Color.BLACK);
			rgCwlx.addView(rb);
			// If several items share the id, each check moves the selection, so the last match
			// wins. A null or unmatched cwlxId leaves the group unchecked unless the test after
			// the loop applies.
			if (cwlxId != null && !"".equals(cwlxId) && cwlxId.equals(lx.getId())) {
				rgCwlx.check(rb.getId());
			}
		}

		// Example: cwlxId "无" matches no item, so child 0 ("不限") is checked. A null cwlxId passes
		// neither test and leaves nothing checked.
		if ("无".equals(cwlxId) || "".equals(cwlxId)) {
			if (rgCwlx.getChildCount() > 0) {//避免下标溢出
				((RadioButton) rgCwlx.getChildAt(0)).setChecked(true);
			}
		}
		
		// Both run before initListener, so these initial selections do not reach the caller's
		// listeners.
		initCwjbCheck();
		initZwztCheck();
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popwin_anim_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// This listener pairs with the dimming below: alpha is lowered to 0.5 at construction, not
		// at show time, and is set back to 1 here.
		this.setOnDismissListener(new OnDismissListener() {
		
		// 关闭时恢复窗口背景透明度
			public void onDismiss() {
				WindowManager.LayoutParams params = mContext.getWindow()
						.getAttributes();
				params.alpha = 1f;
				mContext.getWindow().setAttributes(params);
			}
		});
		// This dims the activity window immediately in the constructor, even if the popup is never
		// shown.
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
		
		// The file is read here because the CheckBox needs its stored state.
		spZyse = mContext.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);//在该函数中初始化
		// A missing key defaults to true, so the checkbox starts checked on first use. The
		// listener is attached later, so this setChecked does not rewrite the stored value.
		boolean dtkIsCheck = spZyse.getBoolean(DTKISCHECK, true);
		cbDtk.setChecked(dtkIsCheck);
	}

	/**
	 * 初始化执为情况
	 */
	public void initZwztCheck() {
		// Maps zwzt 0 to rbWzw, 1 to rbYzw and 2 to rbDjq; any other value, such as -1 or 5, falls
		// back to rbWzw. zwzt is set only in the constructor, so a later call restores the initial
		// choice.
		switch (zwzt) {
		case 0:
			rbWzw.setChecked(true);
			break;
		case 1:
			rbYzw.setChecked(true);
			break;
		case 2:
			rbDjq.setChecked(true);
			break;

		default:
			rbWzw.setChecked(true);
			break;
		}
	}

	/**
	 * 初始化错题程度
	 */
	public void initCwjbCheck() {
		// Maps cwjb 0 to rbBx, 1 to rbQw, 2 to rbYb, 3 to rbYz and 4 to rbZero; any other value,
		// such as 9, selects rbBx. cwjb is set only in the constructor, so a later call returns to
		// the initial choice.
		switch (cwjb) {
		case 0:
			rbBx.setChecked(true);
			break;
		case 1:
			rbQw.setChecked(true);
			break;
		case 2:
			rbYb.setChecked(true);
			break;
		case 3:
			rbYz.setChecked(true);
			break;
		case 4:
			rbZero.setChecked(true);
			break;
		default:
			rbBx.setChecked(true);
			break;
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		// A null listener passed to the constructor leaves that control without a handler.
		btnRight.setOnClickListener(okClickListener);
		rgCwjb
				.setOnCheckedChangeListener(cwjbCheckedChangeListener);
		rgCwlx.setOnCheckedChangeListener(cwlxCheckedChangeListener);
		rgZwqk.setOnCheckedChangeListener(zwyfCheckedChangeListener);
		cbDtk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit() writes synchronously on each toggle, so the stored value matches the
				// checkbox as soon as this callback returns.
				spZyse.edit().putBoolean(DTKISCHECK, isChecked).commit();
			}
		});
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of pop_layout within mMenuView marks where the visible panel
				// starts; the area above it is the transparent part of the full-width content.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Example: with pop_layout's top at 300 px, a release at y=120 dismisses the popup
				// and a release at y=450 does not; down and move events never dismiss it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						closePopupWindow();
					}
				}
				// Returning true consumes every touch that reaches mMenuView itself, so none is
				// passed on.
				return true;
			}
		});

	}

	// dismiss() runs the OnDismissListener, so closing this way also restores the window alpha to
	// 1.
	public void closePopupWindow() {
		this.dismiss();
	}
}
