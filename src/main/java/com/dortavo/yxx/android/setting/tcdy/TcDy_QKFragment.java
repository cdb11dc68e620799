/*
 * Lists the Dd_tc records passed in through the arguments, using TcDyFragmentAdapter in mode 0 and
 * the same layout as the DK fragment. The inflated view and the isPrepared and mHasLoadedOnce
 * flags are static, so every instance of this class shares them until onDetach clears them. The
 * first bind happens in lazyLoad, once the layout is inflated and the fragment is visible.
 * onResume binds again after that.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.Utils;
import com.android.controls.view.CustomListView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.dd.model.Dd_tc;

import java.util.List;

public class TcDy_QKFragment extends BaseFragment implements TcDyContract.QkView {
    private TextView mTvTipOne;
    private TextView mTvTipTwo;
    private List<Dd_tc> listTc;
    private TcDyFragmentAdapter mFragmentAdapter;
    private CustomListView mLvTc;
    public static View mFragmentView;
    private static boolean isPrepared;
    private static boolean mHasLoadedOnce;
    private TcDyPresenter mPresenter = new TcDyPresenter(this, TcDyRepository.getInstance());
    private String kmh = "";
    /**
     * Stores the selection object under "listqk" and kmh under "kmh"; onCreateView reads them back
     * with the same keys.
     */
    public static TcDy_QKFragment newInstance(PayListViewSelected listQk, String kmh) {
        TcDy_QKFragment fragment = new TcDy_QKFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("listqk", listQk);
        bundle.putString("kmh",kmh);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PayListViewSelected qkPayListviewSelected = (PayListViewSelected) getArguments().getSerializable("listqk");
        kmh = (String)getArguments().getSerializable("kmh");
        // listTc is refreshed from the arguments on every onCreateView, even when the shared view
        // is reused.
        listTc = qkPayListviewSelected.getListDdTc();
        // Inflating only when the static view is null means a second instance reuses the first
        // one's layout until onDetach.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.activity_tcdy_tcfragment, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        // The reused view may still belong to an earlier container, and a View can have only one
        // parent.
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }
    @Override
    protected void onVisible() {
        // Binds on becoming visible if the lazyLoad in onCreateView ran while the fragment was
        // hidden.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }
    @Override
    public void onResume() {
        // Binds again before calling super.onResume(), but only once the first load has happened.
        if (mHasLoadedOnce && isPrepared && isVisible) {
            initView();
            initData();
            initListener();
        }
        super.onResume();
    }
    @Override
    protected void lazyLoad() {
        // Binding runs once per inflated layout, because mHasLoadedOnce stays true until onDetach.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            initView();
            initData();
            initListener();
            mHasLoadedOnce = true;
        }
    }
    private void initView() {
        mTvTipOne = (TextView) mFragmentView.findViewById(R.id.tv_tcdy_tip);
        mTvTipTwo = (TextView) mFragmentView.findViewById(R.id.tv_tcdy_tip_two);
        mLvTc = (CustomListView) mFragmentView.findViewById(R.id.lv_tcdy);
    }
    private void initData() {
        // With no records the list view is hidden instead of getting an empty adapter.
        if(Utils.isEmpty(listTc)){
            mLvTc.setVisibility(View.GONE);
        }else{
            mLvTc.setVisibility(View.VISIBLE);
            // Mode 0 here, whereas the DK fragment passes 1 to the same adapter.
            mFragmentAdapter = new TcDyFragmentAdapter(getActivity(),listTc, 0,kmh);
            mLvTc.setAdapter(mFragmentAdapter);
        }
    }
    private void initListener() {
    }
    @Override
    public void setPresenter(TcDyContract.Presenter presenter) {

    }
    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting the shared state makes the next instance inflate and bind from scratch.
        mFragmentView = null;
        mHasLoadedOnce = false;
        isPrepared = false;
    }
}
