/*
 * A fragment that inflates its layout once and caches it. It fills the layout only on the first
 * time it is both prepared and visible. That first fill sets a title text and a long body text,
 * then appends three numbered sub-item views: two built from one item layout and one from another.
 * onCreateView returns the same cached view on every call and first detaches it from any earlier
 * parent. lazyLoad, guarded by three flags, makes sure the content is built at most once.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;

/**
 * The lint check is suppressed because a constructor takes a position argument besides the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ZmtFrament extends BaseFragment{

	/**
	 * Set by the one-argument constructor. newInstance also stores the same value in the arguments
	 * bundle under "position".
	 */
	private int position;
	/**
	 * Cached root view, inflated on the first onCreateView and returned on every later call, so
	 * the sub-items added in initViewData stay in place when the view is recreated.
	 */
	private View mFragmentView;
	/**
	 * Set true at the end of lazyLoad. Once set, lazyLoad returns at once and onVisible skips
	 * calling it.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * True only once mFragmentView exists; lazyLoad needs it because initView looks up children
	 * inside that view.
	 */
	private boolean isPrepared;
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	public ZmtFrament(){
	}

	public ZmtFrament(int position){
		this.position = position;
	}

	/**
	 * The bundle copy of position is what the framework keeps when it recreates the fragment
	 * through the no-argument constructor.
	 */
	public static ZmtFrament newInstance(int position) {
		ZmtFrament fragment = new ZmtFrament(position);
		// 把数据保存到bundle中去然后传递给fragment
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onVisible() {
		// lazyLoad checks mHasLoadedOnce itself as well, so this outer check only saves the call.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework attaches the returned view itself. lazyLoad
		// is tried here in case the fragment became visible before the view existed.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ts_cp_zmt_item , container, false);
			isPrepared = true;
			lazyLoad();
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A view can have only one parent, so returning it while still attached would make the
		// container's addView throw IllegalStateException.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	
	@Override
	protected void lazyLoad() {
		// All three must hold: the view is inflated, isVisible is set, and nothing has loaded yet.
		// For example, if the fragment is created while hidden, it returns here, and the later
		// onVisible does the work.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// 初始化控件
		initView();
		// 初始化数据
		initViewData();
		// 初始化事件
		initListener();
		// Set only after the build, so a repeated call cannot append the three sub-items to
		// layoutZt a second time.
		mHasLoadedOnce = true;
	}
	private TextView tvZsdMc;
	private TextView tvTm;
	private LinearLayout layoutZt;
	/**
	 * Must run after inflation, since each lookup searches mFragmentView.
	 */
	private void initView() {
		tvZsdMc = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_zmt_zsdmc);
		tvTm = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_zmt_tm);
		layoutZt = (LinearLayout) mFragmentView.findViewById(R.id.layout_ts_cp_zmt_zt);
	}

	private void initViewData() {
		tvZsdMc.setText("子母题知识点名称");
		tvTm.setText("\u5b50\u6bcd\u9898\u6bcd\u9898\u9898\u76ee,\u5185\u5bb9\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5206\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a\u5f88\u591a");
		// The index becomes the number in front of each item's question text, in the same order
		// the items are appended, so indexes 1, 2 and 3 appear as "1.", "2." and "3.".
		View ztLayout1 = getSelectZt(1);
		View ztLayout2 = getSelectZt(2);
		View ztLayout3 = getPicZt(3);
		layoutZt.addView(ztLayout1);
		layoutZt.addView(ztLayout2);
		layoutZt.addView(ztLayout3);
	}
	
	private void initListener(){
		
	}
	
	private View getPicZt(int index) {
		// Inflated with a null root, so the layout_* attributes on the item's root are dropped,
		// and layoutZt.addView gives it default layout params.
		View ztLayout3 = LayoutInflater.from(getActivity()).inflate(R.layout.ts_cp_zmt_zizhu_item, null);
		TextView tvZttm = (TextView) ztLayout3.findViewById(R.id.tv_ts_cp_zizhu_name);
		tvZttm.setText(index+"."+"下列给出的对象中，能表示集合的是（）");
		return ztLayout3;
	}

	/**
	 * Works like getPicZt but with the select-item layout and text view; index 2, for example,
	 * yields text starting with "2.".
	 */
	private View getSelectZt(int index) {
		View ztLayout = LayoutInflater.from(getActivity()).inflate(R.layout.ts_cp_zmt_select_item, null);
		TextView tvZttm = (TextView) ztLayout.findViewById(R.id.tv_ts_cp_zmt_select_tm);
		tvZttm.setText(index+"."+"以下选项正确的是（）A:线性方程 B:线性方程 C:线性方程 D:线性方程");
		return ztLayout;
	}
}
