/*
 * Builds a plain ListView in code and loads the recommended packages only once the page is both
 * created and visible. The isPrepared, isVisible and mHasLoadedOnce flags make sure at most one
 * load runs per created view. A failed load clears the flag, so the next time the page becomes
 * visible it tries again.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 旧版提升首页的“推荐学习包”页：列出服务器推荐的学习包（第一页，每页 10 个），点一行按
 * {@link TsUtils#gotoTsDetail} 打开对应的详情。数据在页面第一次可见时加载。
 */
public class TsXxbTjFragment extends ReceiveFragment {

	private static final String ARG_POSITION = "position";
	private static final int PAGE_SIZE = 10;

	private ListView lvXxb;
	private TsListMyAdapter adapter;
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	public static TsXxbTjFragment newInstance(int position) {
		TsXxbTjFragment f = new TsXxbTjFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lvXxb = new ListView(getActivity());
		adapter = new TsListMyAdapter(getActivity());
		lvXxb.setAdapter(adapter);
		lvXxb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against clicks outside the loaded list, for example before the first
				// result arrives.
				if (position >= 0 && position < list.size()) {
					TsUtils.gotoTsDetail(getActivity(), list.get(position), false);
				}
			}
		});
		isPrepared = true;
		// Reset for each new view, so a page whose view was destroyed and rebuilt loads its list
		// again.
		mHasLoadedOnce = false;
		lazyLoad();
		return lvXxb;
	}

	@Override
	protected void lazyLoad() {
		// isVisible is inherited from ReceiveFragment; all three flags must allow the load, so
		// calls before the view exists or while hidden do nothing.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// Set before the request starts, so another visibility change during loading does not
		// start a second request.
		mHasLoadedOnce = true;
		new ProgressExecutor<List<Ts_xxb>>(getActivity(), R.drawable.progress_bar_loading) {
			@SuppressWarnings("unchecked")
			@Override
			public List<Ts_xxb> execute() throws Exception {
				// Students query with their student id, any other user with the login user id.
				String ksh = LoginUser.isStudent() ? LoginUser.getStudent().getId() : LoginUser.getUserid();
				Map<String, Object> map = ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, 1, null,
						null, null, null, 1, PAGE_SIZE);
				// A missing map or a missing "list" entry becomes an empty list, so doResult
				// always hands the adapter a non-null list.
				List<Ts_xxb> xxbList = map == null ? null : (List<Ts_xxb>) map.get("list");
				return xxbList == null ? new ArrayList<Ts_xxb>() : xxbList;
			}

			@Override
			public void doResult(List<Ts_xxb> result) {
				list = result;
				adapter.notifyDate(list);
			}

			@Override
			public void doException(Exception ex) {
				// Cleared so the load is tried again the next time lazyLoad runs.
				mHasLoadedOnce = false;
				super.doException(ex);
			}
		}.start();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Handles no pushed messages.
		return false;
	}
}
