/*
 * Shows the "jj" argument as an activity summary in a scrolling text view. The view is built on
 * the first onCreateView and reused afterwards. Blank text or the literal string "null" shows a
 * placeholder, and text containing '<' is parsed as HTML.
 */
package com.dortavo.yxx.android.jiaoyan.xiangqing;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;

/**
 * 教研活动详情的“简介”页：显示活动简介（含 HTML 标记时按 HTML 显示），没有简介时显示“暂无简介”。
 */
public class JiaoyanJianjieFragment extends BaseFragment {

	private String mJj;
	private View mView;

	public JiaoyanJianjieFragment() {
	}

	public static JiaoyanJianjieFragment newInstance(int position, String jj) {
		JiaoyanJianjieFragment f = new JiaoyanJianjieFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("jj", jj);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and kept in mView, so every later call returns the same
		// scroll view.
		if (mView == null) {
			mJj = getArguments() == null ? null : getArguments().getString("jj");
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			ScrollView scroll = new ScrollView(getActivity());
			TextView tv = new TextView(getActivity());
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(Color.DKGRAY);
			tv.setLineSpacing(0, 1.3f);
			// A single '<' anywhere in the text is enough to choose the HTML branch.
			if (mJj == null || mJj.trim().length() == 0 || "null".equals(mJj)) {
				tv.setText("暂无简介");
			} else if (mJj.indexOf('<') >= 0) {
				tv.setText(Html.fromHtml(mJj));
			} else {
				tv.setText(mJj);
			}
			scroll.addView(tv);
			mView = scroll;
		}
		// A reused view may still be attached to an earlier container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	protected void lazyLoad() {
		// 简介随参数给出，不需要再加载
	}
}
