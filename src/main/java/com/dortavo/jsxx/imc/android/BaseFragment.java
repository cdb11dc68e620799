package com.dortavo.jsxx.imc.android;

import android.support.v4.app.Fragment;

/**
 * A page fragment that loads lazily: isVisible follows setUserVisibleHint (the pager's current page),
 * onVisible / onInvisible run on each change and the default onVisible calls lazyLoad.
 */
public abstract class BaseFragment extends Fragment {

	/** Whether the page is the one the user sees. */
	protected boolean isVisible;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment shown outside a pager never gets setUserVisibleHint: it starts visible unless hidden.
		isVisible = getUserVisibleHint() && !isHidden();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void onInvisible() {
	}

	/** Loads the page's data once it is both prepared and visible. */
	protected abstract void lazyLoad();
}
