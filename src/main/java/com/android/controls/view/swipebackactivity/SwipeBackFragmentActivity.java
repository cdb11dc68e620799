/*
 * The support-library twin of SwipeBackActivity. It builds a SwipeBackLayout in onCreate and wraps
 * the window content in it during onPostCreate. It also makes ib_top_back call onBackPressed after
 * each setContentView. The layout stays private with no getter, so subclasses cannot switch the
 * gesture off.
 */
package com.android.controls.view.swipebackactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 可从左边缘右滑返回的 FragmentActivity（support 库，见 {@link SwipeBackLayout}）。
 * 布局中有标题栏返回按钮 {@code ib_top_back} 时，点击它等同按返回键（子类可另设监听）。
 */
public class SwipeBackFragmentActivity extends FragmentActivity {

	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any subclass code that follows super.onCreate; onPostCreate depends on this
		// field being set.
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTopBack();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTopBack();
	}

	private void initTopBack() {
		View back = findViewById(com.android.controls.R.id.ib_top_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After onCreate, the content set there is wrapped for dragging.
		swipeBackLayout.attachToActivity(this);
	}
}
