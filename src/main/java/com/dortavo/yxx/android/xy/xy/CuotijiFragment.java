/*
 * Builds a simple statistics view in code once and reuses it when the fragment's view is
 * recreated. The first time the view exists and the page is visible, lazyLoad fetches the error
 * counts for the current student and subject in the background and writes them into tvStat. The
 * button opens the error notebook activity. A failed fetch lets a later lazyLoad call try again.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.Map;

/**
 * 学业分析中学生/家长的“错题集”页：显示当前学生在默认科目下的错题统计（总数、已掌握、未掌握），
 * 并可打开错题本查看与整理。数据在页面第一次可见时加载。
 */
public class CuotijiFragment extends BaseFragment {

	private static final String ARG_POSITION = "position";

	private View mView;
	private TextView tvStat;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	public CuotijiFragment() {
	}

	public static CuotijiFragment newInstance(int position) {
		CuotijiFragment f = new CuotijiFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only on the first call and kept in mView; later calls return the same
		// instance.
		if (mView == null) {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER_HORIZONTAL);
			root.setPadding(dip(16), dip(24), dip(16), dip(16));
			tvStat = new TextView(getActivity());
			tvStat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvStat.setTextColor(Color.DKGRAY);
			tvStat.setGravity(Gravity.CENTER);
			root.addView(tvStat);
			Button btn = new Button(getActivity());
			btn.setText("打开错题本");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), CtbTabNewActivity.class));
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dip(16);
			root.addView(btn, lp);
			mView = root;
			isPrepared = true;
			// isPrepared must already be true here, otherwise lazyLoad returns at once.
			lazyLoad();
		}
		// A cached view may still be attached to an earlier container; detaching it avoids the
		// exception raised for adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	protected void lazyLoad() {
		// The guard lets lazyLoad be called at any point: it proceeds only when the view exists,
		// the page is visible, and no load has succeeded or is still running.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The flag is set before the request starts, so a second call during loading does not
		// fetch again.
		mHasLoadedOnce = true;
		new ProgressExecutor<Map<String, Object>>(getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				String ksh = AppMethod.getKsh(getActivity());
				String kmh = AppMethod.getKmh(getActivity());
				return ClientFactory.createService(XsCtjService.class).queryCtjStatistics(ksh, kmh);
			}

			@Override
			public void doResult(Map<String, Object> map) {
				// A null result is shown as having no errors.
				if (map == null) {
					tvStat.setText("暂无错题");
					return;
				}
				// Example: total 12, yzw 5 and wzw 7 show 12 in total, 5 mastered and 7 not
				// mastered; a missing key shows 0.
				tvStat.setText("错题总数 " + num(map.get("total")) + " 道\n已掌握 " + num(map.get("yzw")) + " 道，未掌握 "
						+ num(map.get("wzw")) + " 道");
			}

			@Override
			public void doException(Exception ex) {
				// Clearing the flag lets the next visible lazyLoad try again.
				mHasLoadedOnce = false;
				tvStat.setText("错题统计加载失败");
			}
		}.start();
	}

	private static String num(Object o) {
		return o == null ? "0" : String.valueOf(o);
	}
}
