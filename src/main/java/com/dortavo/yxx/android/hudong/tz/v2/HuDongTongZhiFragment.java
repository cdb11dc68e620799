/*
 * The notice-type list of the 互动 tab, driven by its presenter. The first load is lazy:
 * presenter.start runs once per created view, only when the view is prepared, the inherited
 * isVisible flag is set and a presenter has been given. A presenter that also handles IM messages
 * is added as a handler in onResume and removed in onDestroy. The view callbacks check for a
 * missing adapter, swipe layout or activity before using them.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;

import eb.android.DialogUtils;

import java.util.List;

/**
 * The notice page of the 互动 tab: one row per notice type with its count; a row opens the notices of
 * that type (HuDongTongZhiChildActivity), pulling down reloads. Received notices reload the list.
 */
public class HuDongTongZhiFragment extends BaseFragment implements HuDongTongZhiContract.View {
	private static final String ARG_POSITION = "position";

	private HuDongTongZhiContract.Presenter mPresenter;
	private View mFragmentView;
	private ListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private HuDongTongZhiGroupAdapter mGroupAdapter;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private boolean mResumed;

	public static HuDongTongZhiFragment newInstance(int position) {
		HuDongTongZhiFragment f = new HuDongTongZhiFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void setPresenter(HuDongTongZhiContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.hd_main_tz, container, false);
		// a new view (the pager re-creates it when the tab's adapter is set again) has no folders yet: load them again
		mHasLoadedOnce = false;
		mListView = (ListView) mFragmentView.findViewById(R.id.lv_main_tz);
		mSwipeLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_main_tz);
		mGroupAdapter = new HuDongTongZhiGroupAdapter(getActivity(), null);
		mListView.setAdapter(mGroupAdapter);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a presenter the pull-down loads nothing.
				if (mPresenter != null) {
					mPresenter.loadTongZhiData();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's unread count is zeroed and the list redrawn before the child activity
				// opens, and the bean goes along as extra "groupbean".
				GroupBean bean = (GroupBean) parent.getItemAtPosition(position);
				if (bean == null) {
					DialogUtils.showShortToast(getActivity(), "找不到该类型的通知");
					return;
				}
				bean.setNoReadNums(0);
				mGroupAdapter.notifyData();
				Intent intent = new Intent(getActivity(), HuDongTongZhiChildActivity.class);
				intent.putExtra("groupbean", bean);
				startActivity(intent);
			}
		});
		// Set before lazyLoad so a view created while already visible loads straight away.
		isPrepared = true;
		lazyLoad();
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// mHasLoadedOnce is set before start, so a second call while start is still running cannot
		// start it again.
		if (!isPrepared || !isVisible || mHasLoadedOnce || mPresenter == null) {
			return;
		}
		mHasLoadedOnce = true;
		mPresenter.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
		if (mPresenter instanceof MsgReceiveHandler) {
			// Added on each resume; the only removal is in onDestroy.
			IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
		}
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause, so isWindowVisible reports false from the pause onward.
		mResumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mPresenter instanceof MsgReceiveHandler) {
			IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
		}
		super.onDestroy();
	}

	@Override
	public void setTongZhiData(List<GroupBean> groups) {
		if (mGroupAdapter == null) {
			return;
		}
		// A null list is shown as empty; a call made before the view exists is dropped.
		mGroupAdapter.setvGroups(groups == null ? new java.util.ArrayList<GroupBean>() : groups);
		mGroupAdapter.notifyData();
	}

	@Override
	public void setRefreshView(boolean refreshing) {
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(refreshing);
		}
	}

	@Override
	public void showExceptionToast(Exception e) {
		if (getActivity() != null) {
			DialogUtils.showShortToast(getActivity(), "通知加载失败：" + e.getMessage());
		}
	}

	@Override
	public boolean isWindowVisible() {
		// True only while resumed and the inherited isVisible flag is set; the contract uses this
		// to spare a notification while the page is on screen.
		return mResumed && isVisible;
	}
}
