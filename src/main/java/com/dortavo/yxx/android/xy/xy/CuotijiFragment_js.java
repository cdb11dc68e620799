/*
 * Inflates its layout once, keeps it, and wires its button only once the view exists and the
 * fragment is visible, then never again. Pressing the button checks the network first. It then
 * fetches two lists for the logged-in user from RkjscxService in the background. If the first list
 * has entries, it starts JsCuotijiActivity with both lists as extras; otherwise it shows a toast.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class CuotijiFragment_js extends BaseFragment {
	public static final int RESULT = 4;
	private static final String ARG_POSITION = "position";
	private Button btnRkjs;
	private View mFragmentView;
	/**
	 * 是否曾经加载过的标识
	 */
	private boolean mHasLoadedOnce;

	/**
	 * 是否与View建立起映射关系的标识
	 */
	private boolean isPrepared;

	/** 获取当前Fragment的实例 */
	public static CuotijiFragment_js newInstance(int position) {
		CuotijiFragment_js f = new CuotijiFragment_js();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Fragment是否对用户可见
	 */
	@Override
	protected void onVisible() {
		// lazyLoad repeats this check together with isPrepared and isVisible, so becoming visible
		// before the view exists does nothing.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	/**
	 * 初始化Fragment的布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call and reused afterwards; isPrepared is set
		// before lazyLoad so the view can be wired right away if already visible.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.bzr_zhuizong_main,
					container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A cached view may still belong to an earlier container, and Android does not let a view
		// with a parent be added again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	/**
	 * Fragment初始化的逻辑
	 */
	@Override
	protected void lazyLoad() {
		// Setting mHasLoadedOnce keeps initView and initListener to a single run per fragment
		// instance.
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			initView();
			initListener();
			mHasLoadedOnce = true;
		}

	}

	private void initListener() {
		btnRkjs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AndroidUtils
						.isNetworkConnect(CuotijiFragment_js.this.getActivity())) {
					DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
				} else {

					new ProgressExecutor<List<Object>>(
							CuotijiFragment_js.this.getActivity(),
							R.drawable.progress_bar_loading) {

						@Override
						public List<Object> execute() throws Exception {
							final String userId = LoginUser.getClientUser()
									.getUserid();

							List<Vrkkm> vrkkmList = ClientFactory
									.createService(RkjscxService.class)
									.getRkkmList(userId, null, -1);
							// This static setter on FenxiActivity runs between the two service
							// calls.
							FenxiActivity.setTestSize(5);
							List<Vrkkmbj> vrkkmbjList = ClientFactory
									.createService(RkjscxService.class)
									.getRkkmbjList(userId, null);
							// ProgressExecutor returns one value, so both lists are packed at
							// indices 0 and 1 and unpacked by those indices in doResult.
							List<Object> data = new ArrayList<Object>();
							data.add(vrkkmList);
							data.add(vrkkmbjList);

							return data;
						}

						@Override
						public void doResult(List<Object> data) {
							List<Vrkkm> vrkkmList = (List<Vrkkm>) data.get(0);
							List<Vrkkmbj> vrkkmbjList = (List<Vrkkmbj>) data
									.get(1);
							// Only the first list decides whether to open the screen; the second
							// is passed along even if empty or null.
							if (vrkkmList != null && !vrkkmList.isEmpty()) {
								Intent intent = new Intent();
								intent.setClass(
										CuotijiFragment_js.this.getActivity(),
										JsCuotijiActivity.class);
								// The casts require both lists to be Serializable at run time;
								// otherwise they throw ClassCastException.
								intent.putExtra("vrkkmList",
										(Serializable) vrkkmList);
								intent.putExtra("vrkkmbjList",
										(Serializable) vrkkmbjList);
								startActivity(intent);

							} else {
								DialogUtils.showShortToast(CuotijiFragment_js.this
										.getActivity(), "没有找到错题集数据！ ");
							}
							
						}
					}.start();
				}
			}
		});
	}

	private void initView() {
		btnRkjs = (Button) mFragmentView.findViewById(R.id.btn_bzr_fx_rkjs);
	}

}
