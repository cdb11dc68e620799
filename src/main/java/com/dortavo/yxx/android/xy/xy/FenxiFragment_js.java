/*
 * Shows an analysis entry screen whose layout is inflated once and cached, then bound on the first
 * moment it is both created and visible. Both onCreateView and onVisible call lazyLoad because
 * either may come first, and the isPrepared, isVisible and mHasLoadedOnce guards make the binding
 * run once. One button opens FenxiMainActivity with a type chosen from the login role. The other
 * fetches two lists from RkjscxService and hands them to FenxiActivity, or shows a toast when both
 * lists are empty.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FenxiFragment_js extends BaseFragment {

	/**
	 * Cached across onCreateView calls so the layout is inflated and its listeners attached only
	 * once per fragment instance.
	 */
	private View mFragmentView;
	/**
	 * Set only after views and listeners are bound, so later visibility changes do not bind them
	 * again.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * True once mFragmentView exists; lazyLoad needs it because initView looks up children of that
	 * view.
	 */
	private boolean isPrepared;
	private static final String ARG_POSITION = "position";
	private LinearLayout layoutBzr;
	private Button btnBzrOrNjz;
	private TextView tvBzr;
	private Button btnRkjs;
	public static final int RESULT = 4;

	/**
	 * Stores the position in the arguments bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static FenxiFragment_js newInstance(int position) {
		FenxiFragment_js f = new FenxiFragment_js();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	

	@Override
	protected void onVisible() {
		// If this runs before onCreateView, lazyLoad returns at its isPrepared check and
		// onCreateView makes the call again later.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 第一个参数是布局资源，第二个参数the parent view that the fragment's UI should be
		// attached
		if (mFragmentView == null) {
			// attachToRoot is false because the fragment's container attaches the returned view
			// itself.
			mFragmentView = inflater.inflate(R.layout.bzr_fenxi_main, container,
					false);
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的mFragmentView需要判断是否已经被加载过parent， 否则会抛异常。
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// Any one failing condition skips binding; the other entry point retries it later.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		initListener();

		mHasLoadedOnce = true;
	}

	private void initListener() {
		btnBzrOrNjz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is neither role gets no action, and initView has already hidden
				// layoutBzr for such users.
				if (LoginUser.isBzr()) {
					Intent intent = new Intent();
					intent.putExtra("type", FenxiMainActivity.TYPE_BZR);
					intent.setClass(getActivity(), FenxiMainActivity.class);
					startActivity(intent);
				} else if(LoginUser.isNjz()){
					Intent intent = new Intent();
					intent.putExtra("type", FenxiMainActivity.TYPE_NJZ);
					intent.setClass(getActivity(), FenxiMainActivity.class);
					startActivity(intent);
				}
			}
		});

		btnRkjs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline taps stop here with a toast, before any service call or progress
				// indicator starts.
				if (AndroidUtils.isNetworkConnect(getActivity()) == false) {
					DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
					return;
				}
				new ProgressExecutor<List<Object>>(getActivity(),
						R.drawable.progress_bar_loading) {

					@Override
					public List<Object> execute() throws Exception {
						String userId = LoginUser.getClientUser().getUserid();
						List<Vrkkm> vrkkmList = ClientFactory
								.createService(RkjscxService.class).getRkkmList(
										userId, null, -1);
						// setTestSize is called between the two queries, so FenxiActivity holds
						// this value before it is started in doResult.
						FenxiActivity.setTestSize(5);

						List<Vrkkmbj> vrkkmbjList = ClientFactory
								.createService(RkjscxService.class)
								.getRkkmbjList(userId, null);

						// Index 0 holds the Vrkkm list and index 1 the Vrkkmbj list; doResult
						// casts them back by these same positions.
						List<Object> data = new ArrayList<Object>();
						data.add(vrkkmList);
						data.add(vrkkmbjList);
						return data;
					}

					@SuppressWarnings("unchecked")
					public void doResult(List<Object> data) {

						List<Vrkkm> vrkkmList = (List<Vrkkm>) data.get(0);
						List<Vrkkmbj> vrkkmbjList = (List<Vrkkmbj>) data.get(1);

						// The toast appears only when both lists are null or empty; if either list
						// has rows, FenxiActivity opens even when the other is null.
						if ((vrkkmList == null || vrkkmList.isEmpty())
								&& (vrkkmbjList == null || vrkkmbjList.isEmpty())) {
							DialogUtils.showShortToast(getActivity(),
									"还没有分析数据！");
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), FenxiActivity.class);
							// The cast selects the Serializable overload of putExtra and throws
							// ClassCastException if the returned list type is not Serializable.
							intent.putExtra("vrkkmList",
									(Serializable) vrkkmList);
							intent.putExtra("vrkkmbjList",
									(Serializable) vrkkmbjList);
							startActivity(intent);
						}
					};
				}.start();
			}
		});
	}

	private void initView() {
		//班主任页面相关
		layoutBzr  = (LinearLayout) mFragmentView.findViewById(R.id.layout_bzr_fx_bzr);
		btnBzrOrNjz =  (Button) mFragmentView.findViewById(R.id.btn_bzr_fx_bzr);
		tvBzr =  (TextView) mFragmentView.findViewById(R.id.tv_bzr_fx_bzr);
		// The label and the click target in initListener follow the same role order, with the bzr
		// check first.
		if (LoginUser.isBzr()) {
			tvBzr.setText("班主任");
		} else if(LoginUser.isNjz()){
			tvBzr.setText("年级长");
		}else{//除了班主任和年级长之外的角色不显示下面的相关数据
			layoutBzr.setVisibility(View.GONE);
		}
		//任课教师页面相关
		btnRkjs  = (Button) mFragmentView.findViewById(R.id.btn_bzr_fx_rkjs);
	}

	

}
