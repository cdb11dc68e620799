/*
 * Shows one image of the photo list, from a URL or a local file, and loads it lazily. The layout
 * is inflated once and cached. lazyLoad binds the image only when the view exists and the fragment
 * is visible, so whichever of onCreateView and onVisible happens second does the work.
 * mHasLoadedOnce then stops it from running again.
 */
package com.dortavo.yxx.android.view.listphotoshow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.controls.allutils.DisplayUtils;
import com.android.controls.fresco.ImageLoader;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.MatrixImageView;

@SuppressLint("ValidFragment")
public class PictureTabFrament extends BaseFragment {


    private MatrixImageView img;

    private View mFragmentView;
    private String imgPath;
    /**
     * 界面是否已经创建完成
     */
    private boolean isPrepared;
    /**
     * 判断是否已经加载完成
     */
    private boolean mHasLoadedOnce;

    public PictureTabFrament() {
    }

    public PictureTabFrament(String imgPath, String ksh, String kmhh, String xth, int testh) {
        this.imgPath = imgPath;
    }

    @SuppressLint("ValidFragment")
    public static PictureTabFrament newInstance(int position, String imgPath, String ksh, String kmhh, String xth, int testh) {
        PictureTabFrament f = new PictureTabFrament(imgPath, ksh, kmhh, xth, testh);
        Bundle b = new Bundle();
        // The position and image path go into the arguments bundle so they survive re-creation.
        b.putInt("position", position);
        b.putString("imgPath", imgPath);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            lazyLoad();
        }

        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps an image that is already loaded instead of inflating and
        // loading it again. Removing the view from its old parent is needed because Android throws
        // when a view that still has a parent is added to a new one.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.photo_list_show_item, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        // All three must hold: the layout is inflated, the inherited isVisible flag is set, and no
        // earlier load has run.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        initViewData();
        initListener();
        mHasLoadedOnce = true;
    }

    /**
     * 初始化布局view
     */
    private void initView() {
        img = (MatrixImageView) mFragmentView.findViewById(R.id.img_photo_list_show_item);
    }

    /**
     * 初始化数据
     */
    private void initViewData() {
        ViewGroup.LayoutParams lvp = img.getLayoutParams();
        lvp.width = DisplayUtils.getDisplayWidth(getActivity());
        img.setAspectRatio(0.6f);
        // imgPath is null when the fragment was built through the no-argument constructor, for
        // example on re-creation, so it is read back from the arguments bundle.
        if (imgPath == null && getArguments() != null) {
            imgPath = getArguments().getString("imgPath");
        }
        // The prefix test also matches https URLs; any other string is treated as a local file
        // path.
        if (imgPath.startsWith("http")) {
            ImageLoader.loadImage(img, imgPath);
        }else{
            ImageLoader.loadFile(img, imgPath);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {

    }
}
