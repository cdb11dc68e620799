/*
 * Shows an item's count of people studying, its star rating and its HTML description inside a
 * fragment hosted by TsXxbDetailPayOffActivityV2. The item comes from newInstance, or from the
 * host activity when the fragment has none. The view is inflated once and cached, lazyLoad binds
 * its widgets, and initData fills them on first load and again on every resume. initData picks a
 * star layout from the rating's first decimal digit and passes it to buildStar, which sets the
 * five star images and the percentage text.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;

@SuppressLint("NewApi")
public class TsXxbDetailJjFragmentV2 extends Fragment implements TsXxbDetailJjFragmentV2Contract.View {

    public static final String             ARG_POSITION  = "position";
    private             TextView           tvZaixueRenshu;                 // 在学人数
    private             TextView           tvBaifenbi;                     // 百分比
    private             ImageView          ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
    private             TextView           tvJianJie;                      // 简介
    /**
     * Per instance, so each fragment keeps the item given to its own newInstance call.
     */
    private Ts_xxb ts_xxb;
    private View mFragmentView;

    /**
     * Only position goes into the arguments bundle; the item is set directly on the new instance.
     */
    public static TsXxbDetailJjFragmentV2 newInstance(int position, Ts_xxb ts_xxb_detail) {
        TsXxbDetailJjFragmentV2 f = new TsXxbDetailJjFragmentV2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        f.ts_xxb = ts_xxb_detail;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and loads only on the first call; later calls return the cached view, so the
        // widgets bound by lazyLoad stay valid.
        if (null == mFragmentView) {
            mFragmentView = inflater.inflate(R.layout.ts_xxb_jj, container, false);
            lazyLoad();
        }
        return mFragmentView;
    }

    @Override
    public void setPresenter(TsXxbDetailJjFragmentV2Contract.Presenter presenter) {

    }

    @Override
    public void onResume() {
        // Refreshes the widgets on every resume; any exception from initData is printed and
        // swallowed, so the resume still completes.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void lazyLoad() {
        // Covers a call made before onCreateView has inflated the view.
        if (null == mFragmentView) {
            mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_jj, null);
        }
        // A fragment restored by the system (e.g. after rotation) has no item; it takes the host's.
        if (ts_xxb == null) {
            // Requires the host to be TsXxbDetailPayOffActivityV2; any other host throws
            // ClassCastException.
            ts_xxb = ((TsXxbDetailPayOffActivityV2) getActivity()).getTsXxb();
        }
        if (ts_xxb == null) {
            // The widgets stay unbound on this path, so later initData calls do nothing because
            // tvZaixueRenshu is still null.
            DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
        } else {
            initView();
            initListener();
            try {
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {

        tvZaixueRenshu = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu);
        tvBaifenbi = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_jj_baifenbi);
        ivStar1 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star1);
        ivStar2 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star2);
        ivStar3 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star3);
        ivStar4 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star4);
        ivStar5 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star5);
        tvJianJie = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_pay_off_jj);
    }

    private void initData() throws Exception {
        // 填充数据
        String strPingjia = "";
        Double avgPj =0.0;
        // A null tvZaixueRenshu means initView has not run, so nothing is filled.
        if (tvZaixueRenshu != null) {


            if (ts_xxb != null) {
                tvZaixueRenshu.setText(ts_xxb.getXxrs() + "人在学");
                strPingjia = ts_xxb.getAvgPj() + "";
                avgPj=ts_xxb.getAvgPj();
            } else {
                // Without an item, strPingjia stays empty and avgPj stays 0.0, so the rating below
                // becomes buildStar(0.0, 0, false): all five stars keep star2 and the text shows
                // 0%.
                ts_xxb = ((TsXxbDetailPayOffActivityV2) getActivity()).getTsXxb();
                tvZaixueRenshu.setText("0人在学");
            }
        }
        if (tvZaixueRenshu != null) {

            if (ts_xxb.getJs() != null) {
                // The leading full-width spaces indent the first line of the description.
                tvJianJie.setText("　　" + Html.fromHtml(ts_xxb.getJs()));
            }
            // 设置评估的星形图
            if (strPingjia.indexOf(".") == -1) {
                buildStar(avgPj,avgPj.intValue(), false);
            } else {
                // Takes the first digit after the point. For 3.5 the digit is "5", so
                // buildStar(3.5, 3, true) sets stars one to three to star and star four to star3.
                // For 3.9 the digit is "9", which sets four stars to star. For 3.1 the digit is
                // "1", which sets three.
                String tenthsText = strPingjia.substring(strPingjia.indexOf(".")
                        + 1, strPingjia.indexOf(".") + 2);

                if (Integer.valueOf(tenthsText) >= 2
                        && Integer.valueOf(tenthsText) <= 8) {
                    buildStar(avgPj,avgPj.intValue(), true);
                } else if (Integer.valueOf(tenthsText) < 2) {
                    buildStar(avgPj,avgPj.intValue(), false);
                } else {
                    buildStar(avgPj,avgPj.intValue() + 1, false);
                }
            }

        }
    }

    /**
     * Resets all five stars to star2, then falls through from case zhengshuwei down to case 1,
     * setting stars one to zhengshuwei to star. beforeRoundUp is honoured only in the first case
     * reached and is cleared there, so at most one star, number zhengshuwei + 1, gets star3. Case
     * 5 clears the flag because there is no sixth star. Values outside 0 to 5 leave every star as
     * star2.
     */
    public void buildStar(double pingfen,int zhengshuwei, boolean beforeRoundUp) throws Exception {
        ivStar5.setImageResource(R.drawable.star2);
        ivStar4.setImageResource(R.drawable.star2);
        ivStar3.setImageResource(R.drawable.star2);
        ivStar2.setImageResource(R.drawable.star2);
        ivStar1.setImageResource(R.drawable.star2);

        switch (zhengshuwei) {
            case 5:
                ivStar5.setImageResource(R.drawable.star);
                beforeRoundUp = false;
            case 4:
                ivStar4.setImageResource(R.drawable.star);
                if (beforeRoundUp)
                    ivStar5.setImageResource(R.drawable.star3);
                beforeRoundUp = false;
            case 3:
                ivStar3.setImageResource(R.drawable.star);
                if (beforeRoundUp)
                    ivStar4.setImageResource(R.drawable.star3);
                beforeRoundUp = false;
            case 2:
                ivStar2.setImageResource(R.drawable.star);
                if (beforeRoundUp)
                    ivStar3.setImageResource(R.drawable.star3);
                beforeRoundUp = false;
            case 1:
                ivStar1.setImageResource(R.drawable.star);
                if (beforeRoundUp)
                    ivStar2.setImageResource(R.drawable.star3);
                beforeRoundUp = false;
            case 0:
                if (beforeRoundUp)
                    ivStar1.setImageResource(R.drawable.star3);
                break;
            default:
                break;
        }
        ;
        // Maps the 0 to 5 score to a percentage, so 3.5 gives 70; the int cast cuts any fraction
        // toward zero.
        int baifenbi = (int)(pingfen * 100/5);
        tvBaifenbi.setText(baifenbi + "%");

    }

    private void initListener() {
    }

}
