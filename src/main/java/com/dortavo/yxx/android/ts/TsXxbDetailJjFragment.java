/*
 * Shows the learner count and star rating of one Test model inside a support Fragment. newInstance
 * stores a position and the model in the arguments. onCreateView inflates the layout once, and
 * lazyLoad then reads the arguments, finds the views and fills them; onResume fills them again
 * each time. The rating is rounded to whole or half stars in the same way as in
 * TsXxbDetailActivity.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.android.DialogUtils;

public class TsXxbDetailJjFragment extends Fragment {

	/**
	 * Argument key for the position; the model is stored under "test".
	 */
	public static final String ARG_POSITION = "position";
	/**
	 * Both are read from the arguments, so each instance keeps its own, also when the system makes
	 * the fragment again.
	 */
	private int pos;
	private TsXxbDetailActivity.Test test;
	private TextView tvZaixueRenshu;
	private TextView tvBaifenbi;
	private TextView tvJianJie;
	private ImageView ivStar1;
	private ImageView ivStar2;
	private ImageView ivStar3;
	private ImageView ivStar4;
	private ImageView ivStar5;
	/**
	 * Cached root view: once it is set, onCreateView returns it instead of inflating again.
	 */
	private View mFragmentView;

	public static TsXxbDetailJjFragment newInstance(int position,TsXxbDetailActivity.Test data) {
		TsXxbDetailJjFragment f = new TsXxbDetailJjFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putSerializable("test", data);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ts_xxb_jj, container,
					false);
			lazyLoad();
		}
		return mFragmentView;
	}

	public void lazyLoad() {
		// lazyLoad is public and may run before onCreateView; in that case it inflates the layout
		// without a parent.
		if (mFragmentView == null) {
			mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_jj,
					null);
		}
		pos = getArguments().getInt(ARG_POSITION);
		test = (TsXxbDetailActivity.Test) getArguments().getSerializable("test");

		// With no model, only a message is shown and the views stay unset, which the null check in
		// onResume relies on.
		if(test==null){
			DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
		}else{
			initView();
			initListener();
			initData();
		}		
	}
	@Override
	public void onResume() {
		// 数据丢失时视图未初始化，不刷新
		if (test != null && tvZaixueRenshu != null) {
			initData();
		}
		super.onResume();
	}

	private void initView() {
		tvZaixueRenshu = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu);
		tvBaifenbi = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_xxb_detail_jj_baifenbi);
		ivStar1 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star1);
		ivStar2 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star2);
		ivStar3 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star3);
		ivStar4 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star4);
		ivStar5 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star5);
		tvJianJie = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_xxb_detail_pay_off_jj);
	}

	private void initListener() {

	}

	private void initData() {

		tvZaixueRenshu.setText(test.getPeopleNum() + "人在学");
		String strPingjia = test.getPingjia() + "";
		if (strPingjia.indexOf(".") == -1) {
			buildStar(test.getPingjia().intValue(), false);
		} else {
			// Same rounding as the activity: 3.5 gives tenths 5, so three full stars and a half;
			// 4.9 gives 9, so five full stars.
			String tenthsText = strPingjia.substring(strPingjia.indexOf(".") + 1,
					strPingjia.indexOf(".") + 2);
			int tenths = Integer.valueOf(tenthsText);
			if (tenths >= 2 && tenths <= 8) {
				buildStar(test.getPingjia().intValue(), true);
			} else if (tenths < 2) {
				buildStar(test.getPingjia().intValue(), false);
			} else {
				buildStar(test.getPingjia().intValue() + 1, false);
			}
		}
	}

	/**
	 * 按整数位和是否半星设置星级图标，并显示评价百分比
	 */
	private void buildStar(int zhengshuwei, boolean isHalf) {
		// Falls through like the activity version: entering at n fills stars n down to 1, and a
		// half image can go only on star n+1.
		switch (zhengshuwei) {
		case 5:
			isHalf = false;
			ivStar5.setImageResource(R.drawable.star);
		case 4:
			ivStar4.setImageResource(R.drawable.star);
			if (isHalf) {
				ivStar5.setImageResource(R.drawable.star3);
			}
			isHalf = false;
		case 3:
			ivStar3.setImageResource(R.drawable.star);
			if (isHalf) {
				ivStar4.setImageResource(R.drawable.star3);
			}
			isHalf = false;
		case 2:
			ivStar2.setImageResource(R.drawable.star);
			if (isHalf) {
				ivStar3.setImageResource(R.drawable.star3);
			}
			isHalf = false;
		case 1:
			ivStar1.setImageResource(R.drawable.star);
			if (isHalf) {
				ivStar2.setImageResource(R.drawable.star3);
			}
			isHalf = false;
		case 0:
			if (isHalf) {
				ivStar1.setImageResource(R.drawable.star3);
			}
			break;
		}
		// Percentage of the five-point maximum, truncated to int: 3.5 gives 70%.
		int baifenbi = (int) (test.getPingjia() * 100 / 5);
		tvBaifenbi.setText(baifenbi + "%");
	}
}
