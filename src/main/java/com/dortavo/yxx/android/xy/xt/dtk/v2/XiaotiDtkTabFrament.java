/*
 * Shows one question of the list as a page, either as an image fetched from a server or as HTML
 * answer text, chosen by the host's flag when the page first loads. The view is inflated once and
 * cached. lazyLoad fills in the content and is called from both onCreateView and onVisible; it
 * proceeds only when the view exists, the page is visible and nothing has been loaded yet. The
 * question arrives through the constructor and is also stored in the arguments so it can be
 * restored on recreation.
 */
package com.dortavo.yxx.android.xy.xt.dtk.v2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.MatrixImageView;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

@SuppressLint("ValidFragment")
public class XiaotiDtkTabFrament extends BaseFragment {
    private DataKmSt st;

    /**
     * Copied from st for the request code; each path that sets st must also refill these fields.
     */
    private String ksh;
    private int testh;
    private String xth;

    private String dth;
    private String kmh;

    private boolean isDtk;
    private MatrixImageView imgDtk;
    private SFWebView webTm;
    private View mFragmentView;
    private static final String encoding = "utf-8";
    private static final String mimeType = "text/html";
    /**
     * Set once lazyLoad completes, after which neither onVisible nor later onCreateView calls
     * reload the content.
     */
    private boolean mHasLoadedOnce;
    /**
     * Set when mFragmentView is first inflated; lazyLoad won't run before that, because initView
     * looks up children of that view.
     */
    private boolean isPrepared;


    public XiaotiDtkTabFrament() {
    }

    public XiaotiDtkTabFrament(DataKmSt st) {
        this.st = st;

        // Cast to int, then turned into decimal text for the request URL and the image lookup.
        xth = (int) st.getXth() + "";
        dth = st.getDth();
        kmh = st.getKmh();
        ksh = st.getKsh();
        testh = st.getTesth();
    }


    @SuppressLint("ValidFragment")
    public static XiaotiDtkTabFrament newInstance(int position, DataKmSt st) {
        XiaotiDtkTabFrament tabFrament = new XiaotiDtkTabFrament(st);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // Storing st in the arguments lets onCreateView restore it when the no-argument
        // constructor is used on recreation.
        bundle.putSerializable("st", st);
        tabFrament.setArguments(bundle);
        return tabFrament;
    }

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
        if (st == null) {
            // Recreated by the system: the question comes back from the arguments.
            st = (DataKmSt) getArguments().getSerializable("st");
            xth = (int) st.getXth() + "";
            dth = st.getDth();
            kmh = st.getKmh();
            ksh = st.getKsh();
            testh = st.getTesth();
        }
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.xiaoti_dtk_v2, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A cached view may still be attached to an earlier container, and Android throws if a
        // view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        initViewData();

        mHasLoadedOnce = true;

    }


    private void initView() {
        imgDtk = (MatrixImageView) mFragmentView.findViewById(R.id.img_photo_list_show_item);
        webTm = (SFWebView) mFragmentView.findViewById(R.id.wv_sttm_list_show_item);

        // Assumes the host is XiaotiDtkActivity; the flag is read once here and kept for the life
        // of this page.
        isDtk = ((XiaotiDtkActivity) (getActivity())).getIsDtk();
        if (isDtk) {
            imgDtk.setVisibility(View.VISIBLE);
            webTm.setVisibility(View.GONE);
        } else {
            imgDtk.setVisibility(View.GONE);
            webTm.setVisibility(View.VISIBLE);
        }


    }

    private void initViewData() {
        if (!isDtk) {
            imgDtk.setVisibility(View.GONE);
            webTm.setVisibility(View.VISIBLE);
        } else {
            imgDtk.setVisibility(View.VISIBLE);
            webTm.setVisibility(View.GONE);

            final ProgressExecutor<Void> getDtk = new ProgressExecutor<Void>(
                    getActivity(), R.drawable.progress_bar_loading) {
                private Bitmap photo;

                @Override
                public Void execute() throws Exception {
                    String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
                    cturl = AppMethod.getPjmarkUrl(cturl);
                    //请求地址
                    String url = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1" +
                            "&th=" + xth + "&ksh=" + ksh;
                    url = url + "&pz=1&cjmx=1";
                    photo = PictureUtils.returnDtkBitMap(url, ksh, testh + "", kmh, xth, getActivity());
                    return null;
                }

                @Override
                public void doResult(Void t) {
                    // A dth of "00" skips the image and shows the recorded and standard answers as
                    // text instead; dth must not be null here.
                    if (!dth.equals("00")) {
                        if (photo != null) {
                            imgDtk.setImageBitmap(photo);
                        } else {
                            // With no downloaded image, a bundled placeholder is decoded instead,
                            // and a failure to close its stream is ignored.
                            java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
                            photo = BitmapFactory.decodeStream(is);
                            try {
                                is.close();
                            } catch (java.io.IOException e) {
                            }
                            imgDtk.setImageBitmap(photo);
                        }
                        if (imgDtk != null) {
                        }
                    } else {
                        imgDtk.setVisibility(View.GONE);
                        webTm.setVisibility(View.VISIBLE);
                        String urlTm = "";
                        // The two fields are joined as HTML with a line break, and a missing
                        // answer is shown with a fixed marker meaning none.
                        if (st.getKgda() != null) {
                            urlTm += "作答：" + st.getKgda() + "<br>";
                        } else {
                            urlTm += "作答：无<br>";
                        }
                        if (st.getZdda() != null) {
                            urlTm += "标准答案：" + st.getZdda();
                        } else {
                            urlTm += "标准答案：无";
                        }
                        webTm.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
                        webTm.setClickable(true);
                        webTm.setLongClickable(true);
                    }
                }
            };
            getDtk.start();
        }
    }


}
