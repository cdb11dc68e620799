/*
 * Lists the Dd_tc records passed in through the fragment arguments, using TcDyFragmentAdapter in
 * mode 1 with the given kmh. mFragmentView, isPrepared and mHasLoadedOnce are static, so every
 * instance of this class shares them until onDetach resets them. lazyLoad binds the views once the
 * layout exists and the fragment is visible. onResume binds them again after that first load.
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
import com.dortavo.yxx.android.db.DBHelperDyTc;
import com.dortavo.yxx.dd.model.Dd_tc;

import java.util.List;

public class TcDy_DkFragment extends BaseFragment implements TcDyContract.DkView {

    private List<Dd_tc> listTc;
    public static View mFragmentView;
    private TextView mTvTipOne;
    private TextView mTvTipTwo;
    private CustomListView mLvTc;
    private TcDyFragmentAdapter mFragmentAdapter;
    private static boolean isPrepared;
    private static boolean mHasLoadedOnce;
    /**
     * Building the presenter here calls setPresenter on this fragment, which does nothing.
     */
    private TcDyPresenter mPresenter = new TcDyPresenter(this, TcDyRepository.getInstance());
    private DBHelperDyTc helperDyTc;
    private String kmh = "";

    /**
     * Stores the selection object under "listdk" and kmh under "kmh"; onCreateView reads them back
     * with the same keys.
     */
    public static TcDy_DkFragment newInstance(PayListViewSelected listDk, String kmh) {
        TcDy_DkFragment fragment = new TcDy_DkFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("listdk", listDk);
        bundle.putString("kmh",kmh);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must come from newInstance, otherwise getArguments() returns null here.
        PayListViewSelected dkPayListviewSelected = (PayListViewSelected) getArguments().getSerializable("listdk");
        kmh = (String)getArguments().getSerializable("kmh");
        listTc = dkPayListviewSelected.getListDdTc();

        // The layout is inflated only while the shared static view is null, so another instance
        // created before onDetach reuses the same view.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.activity_tcdy_tcfragment, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();

        // A View can have only one parent, so the view is removed from its old container before it
        // is returned for reuse.
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void onVisible() {
        // Covers a fragment that becomes visible after onCreateView, when the lazyLoad call there
        // found it not yet visible.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first load, every resume binds the views again and sets a new adapter over the
        // current listTc.
        if (mHasLoadedOnce && isPrepared && isVisible) {
            initView();
            initData();
            initListener();
        }
    }

    @Override
    protected void lazyLoad() {
        // isPrepared guarantees mFragmentView is inflated, so the findViewById calls in initView
        // have a view to search.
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
        // An empty list hides the list view and no adapter is attached.
        if (Utils.isEmpty(listTc)) {
            mLvTc.setVisibility(View.GONE);
        } else {
            mLvTc.setVisibility(View.VISIBLE);
            // This fragment passes mode 1, while the QK fragment passes 0 for the same adapter.
            mFragmentAdapter = new TcDyFragmentAdapter(getActivity(), listTc, 1,kmh);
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
        // Clearing the statics makes the next instance inflate its layout and load again.
        mFragmentView = null;
        mHasLoadedOnce = false;
        isPrepared = false;
    }


}
