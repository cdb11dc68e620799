/*
 * Fragment that, once shown, wires a button that loads the logged-in user's two analysis lists
 * from RkjscxService and opens FenxiActivity with them. onCreateView inflates the layout once,
 * caches it and sets isPrepared. lazyLoad then finds the button and attaches its listener only
 * when the fragment is prepared, visible and not yet loaded.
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

public class ZhuizongFragment extends BaseFragment {
	private static final String ARG_POSITION = "position";
	private View mFragmentView;
	/**
	 * 标志位，标志已经初始化完成
	 */
	private boolean isPrepared;
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean mHasLoadedOnce;
	private Button btnRkjs;
	public static final int RESULT = 4;


	/**
	 * Stores the given position in the arguments under ARG_POSITION.
	 */
	public static ZhuizongFragment newInstance(int position) {
		ZhuizongFragment f = new ZhuizongFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated only on the first call and reused after that, so lazyLoad is tried
		// from here just once.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.bzr_zhuizong_main,
					container, false);
			isPrepared = true;
			lazyLoad();

		}
		// 缓存的mFragmentView需要判断是否已被加入parent，
		// 如果已被加入parent，则需要将其从parent中剔除，
		// 否则会发生mFragmentView已有parent的错误。
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A reused view may still be attached to an earlier container, and returning it while
		// attached would fail.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// If any guard returns early, the button stays without a listener until a later lazyLoad
		// call passes all three checks.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		initListener();
		// Set last, so any later call returns at the guard instead of attaching a second listener.
		mHasLoadedOnce = true;
	}
	private void initListener(){
		btnRkjs.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Without a network connection only a toast is shown and no request starts.
				if (!AndroidUtils.isNetworkConnect(getActivity())) {
					DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
				} else {
					new ProgressExecutor<List<Object>>(getActivity(),
							R.drawable.progress_bar_loading) {
		
						@Override
						public List<Object> execute() throws Exception {
							// Both lists are fetched for the same user id in one execute step and
							// packed into one list, with the Vrkkm list at index 0 and the Vrkkmbj
							// list at index 1.
							String userId = LoginUser.getClientUser().getUserid();
							List<Vrkkm> vrkkmList = ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null,-1);
							FenxiActivity.setTestSize(5);
							List<Vrkkmbj>	vrkkmbjList = ClientFactory.createService(RkjscxService.class).getRkkmbjList(userId, null);
							List<Object> data = new ArrayList<Object>();
							data.add(vrkkmList);
							data.add(vrkkmbjList);
							return data;
						}
					
						@Override
						public void doResult(List<Object> data) {
							List<Vrkkm> vrkkmList = (List<Vrkkm>) data.get(0);
							List<Vrkkmbj> vrkkmbjList = (List<Vrkkmbj>) data.get(1);
							// FenxiActivity opens if either list has items; the toast appears only
							// when both are null or empty.
							if ((vrkkmList == null || vrkkmList.isEmpty()) && (vrkkmbjList == null || vrkkmbjList.isEmpty())) {
								DialogUtils.showShortToast(getActivity(), "还没有分析数据！");
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), FenxiActivity.class);
								// The lists are cast to Serializable for the extras, so the List
								// objects the service returns must implement Serializable.
								intent.putExtra("vrkkmList",(Serializable) vrkkmList);
								intent.putExtra("vrkkmbjList", (Serializable) vrkkmbjList);
								startActivity(intent);
	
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
