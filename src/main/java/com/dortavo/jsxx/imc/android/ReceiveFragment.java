/*
 * Abstract fragment that registers itself with IMManager as a ReceiveListener on each resume and
 * unregisters on destroy, and exposes flags telling whether it is stopped or destroyed.
 */
package com.dortavo.jsxx.imc.android;

public abstract class ReceiveFragment extends BaseFragment implements
		ReceiveListener {

	private boolean isStop;
	private boolean isDestroy;

	@Override
	public void onResume() {
		// Both flags are reset here, so a fragment that comes back after onStop reports neither
		// state.
		isStop = false;
		isDestroy = false;
		IMManager.registerListener(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		IMManager.unregisterListener(getActivity(),this);
		super.onDestroy();
	}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public boolean isDestroy() {
		return isDestroy;
	}
	
}
