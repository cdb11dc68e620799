/*
 * Shows a grid of subjects fetched for the logged-in student, or for the student a parent has
 * selected, and loads it only once, the first time the fragment is both inflated and visible.
 * onCreateView inflates and caches the root view and sets isPrepared, while onVisible reports
 * visibility, and both call lazyLoad, so whichever of the two happens last starts the load.
 * lazyLoad finds the grid, starts GetZzCtjKm to fetch the subject list, attaches the click
 * listener, and then sets mHasLoadedOnce so no later call repeats it.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class ZhuizongFragment_jz extends BaseFragment {

    private GridView gridview;

    public static final int RESULT                     = 4;
    private static final String ARG_POSITION            = "position";
    private View mFragmentView;
    private boolean             isPrepared;
    private boolean             mHasLoadedOnce;
    
    /**
     * fragment的工厂方法，通过传入一个int型的position，获取到对应的Fragment
     *
     * @param position fragment的位置
     * @return
     */
    public static ZhuizongFragment_jz newInstance(int position) {
        // The position goes into the arguments bundle under ARG_POSITION, so it is restored when
        // the framework recreates the fragment.
        ZhuizongFragment_jz f = new ZhuizongFragment_jz();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * 当前页面可见时，再去加载数据。
     */
    @Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so inflation and the first lazyLoad
        // attempt happen once per fragment instance.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.jz_zhuizong_main, container, false);
            isPrepared = true;
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    /**
     * 要实现延迟加载Fragment内容,需要在 onCreateView
     * isPrepared = true;
     */
    @Override
    protected void lazyLoad() {
        // All three conditions must hold: the view is inflated, the visible flag is set, and
        // nothing has been loaded yet. Otherwise the call does nothing, and a later onVisible or
        // onCreateView tries again.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();    //初始化控件
        initViewData();//初始化数据
        initListener();//初始化监听器
        //数据加载完毕,恢复标记,防止重复加载
        mHasLoadedOnce = true;
    }

    private void initListener() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the device is offline the click shows a short toast; the listener does
                // nothing else with the clicked item.
                if (!AndroidUtils.isNetworkConnect(getActivity())) {
                    DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
                }
            }
        });
    }

    private void initView() {
        gridview = (GridView) mFragmentView.findViewById(R.id.gv_pop_km);
    }

    private void initViewData() {
        new GetZzCtjKm(getActivity()).start();
    }

    class GetZzCtjKm extends ProgressExecutor<List<Tkmbase>> {  //错题本科目
        private List<Tkmbase> listKm;

        public GetZzCtjKm(Context context) {
            super(context, R.drawable.progress_bar_loading);
        }

        @Override
        public List<Tkmbase> execute() throws Exception {
            // Students query with their own id and parents with the student AppMethod returns for
            // this activity. For any other login, listKm keeps its previous value, null on the
            // first run, and that value is returned.
            if(LoginUser.isStudent()){
                String userId;
                if (LoginUser.isStudent()){
                    userId = LoginUser.getStudent().getId();
                }else {
                    userId = LoginUser.getUserid();
                }

                listKm = ClientFactory.createService(KmService.class).getKms(userId);
            }else if (LoginUser.isParent()){
                listKm = ClientFactory.createService(KmService.class).getKms(AppMethod.getStudent(getActivity()).getId());
            }

            return listKm;
        }

        @Override
        public void doResult(List<Tkmbase> _listKm) {
            // The adapter is built from the listKm field that execute filled, and it replaces
            // whatever adapter the grid had.
            KmPopAdapters adapter = new KmPopAdapters(getActivity(), listKm);
            gridview.setAdapter(adapter);
        }
    }
}
