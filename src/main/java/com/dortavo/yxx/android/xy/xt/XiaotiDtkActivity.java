/*
 * Shows one question from a list of question records passed in by the launching intent. It
 * switches between question-analysis HTML in a WebView and an answer-sheet image in an ImageView.
 * The index position, together with xth, sth and dth, identifies the shown question. Every
 * navigation path updates these fields, rewrites the title and reloads whichever view isDtk
 * selects: prev/next buttons, swipes, the popup question list, and a request-code-1 activity
 * result. loadTm caches fetched analysis HTML per sth in stMap, and loadDtk keeps the image in
 * photo, which loadTm and onDestroy recycle.
 */
package com.dortavo.yxx.android.xy.xt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.myGestureListener;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaotiDtkActivity extends BaseActivity {
    /**
     * Zero-based index into xiaotiData of the shown question; the title shows it as position + 1.
     */
    private int position;
    private short xth;
    private String sth;
    private String ksh;
    private int testh;
    private String kmh;
    /**
     * Question records from the intent; initViewData, getXtList and navigation read it without a
     * null check, so the extra must be present.
     */
    private List<DataKmSt> xiaotiData;
    private TextView tvTitle;
    private PopMenu menu;
    private Button btnBack, btnLast, btnMore, btnNext, btnDtk;
    private SFWebView webTm;
    /**
     * Analysis HTML keyed by sth, so revisiting a question skips the service call; it lives only
     * as long as this activity.
     */
    private Map<String, String> stMap;
    private String dth;
    /**
     * True while the answer-sheet view is shown; every reload path branches on it.
     */
    private boolean isDtk;
    private ImageView imgDtk;
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    /**
     * Answer-sheet bitmap currently shown; recycled when switching back to the analysis view and
     * in onDestroy.
     */
    private Bitmap photo;
    private int sum;// 题目总条数
    /**
     * Stem HTML for the record's mtsth, written by loadTm's execute step and read in its doResult;
     * null when the record has no mtsth.
     */
    private String mtStUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView, and its layout is set
        // afterwards through setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.xsjz_xiaoti_dtk);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.top);
        // Fed from dispatchTouchEvent; mGestureListener maps its next/last callbacks to nextTm and
        // lastTm.
        mGestureDetector = new GestureDetector(this, new mGestureListener());
        // Order matters: extras are read before initViewData builds the title from xiaotiData, and
        // views are found before they are filled or given listeners.
        initData();
        initView();
        initViewData();
        initListener();
    }

    protected void onDestroy() {
        super.onDestroy();
        // photo is null if the answer sheet was never loaded or loadTm already released it.
        if (photo != null) {
            photo.recycle();
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        xth = bundle.getShort("xth");
        sth = bundle.getString("sth");
        dth = bundle.getString("dth");
        position = bundle.getInt("position");
        // The list is read with getSerializableExtra and an unchecked cast; sum stays 0 when it is
        // absent.
        xiaotiData = (List<DataKmSt>) getIntent().getSerializableExtra("list");
        if (xiaotiData != null) {
            sum = xiaotiData.size();
        }
        ksh = bundle.getString("ksh");
        testh = bundle.getInt("testh");
        kmh = bundle.getString("kmhh");
        // Chooses the first view shown: answer sheet when true, analysis otherwise.
        isDtk = bundle.getBoolean("isDtk");
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnBack = (Button) findViewById(R.id.ib_top_back);
        btnMore = (Button) findViewById(R.id.btn_top_ok);
        btnMore.setText("题目列表");
        // The question-list and prev/next buttons start hidden, though their listeners are still
        // attached in initListener.
        btnMore.setVisibility(View.GONE);
        btnLast = (Button) findViewById(R.id.btn_dtk_last);
        btnLast.setVisibility(View.GONE);
        btnDtk = (Button) findViewById(R.id.btn_dtk_dtk);
        btnNext = (Button) findViewById(R.id.btn_dtk_next);
        btnNext.setVisibility(View.GONE);
        webTm = (SFWebView) findViewById(R.id.fx_tm_webview);
        imgDtk = (ImageView) findViewById(R.id.fx_xt_img);
    }

    private void initViewData() {
        stMap = new HashMap<String, String>();
        // E.g. xth 7 at index 2 of a 10-item list gives "题目7(3/10)".
        String titleString = "题目" + xth + "(" + (position + 1) + "/"
                + xiaotiData.size() + ")";
        tvTitle.setText(titleString);
        if (isDtk) {
            loadDtk();
        } else {
            loadTm();
        }
    }

    private void initListener() {
        btnMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new PopMenu is built on each click from the current list, sized by index 0 of
                // AppMethod.getWidthandHeight, with MenuClick handling the pick.
                menu = new PopMenu(btnMore, XiaotiDtkActivity.this,
                        getXtList(), new MenuClick(), AppMethod
                        .getWidthandHeight(XiaotiDtkActivity.this)[0]);
                menu.changPopState(v);
            }
        });
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                XiaotiDtkActivity.this.onBackPressed();

            }
        });
        btnDtk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the mode, then loads the matching view; loadTm and loadDtk also set isDtk
                // themselves.
                isDtk = !isDtk;
                if (isDtk) {
                    loadDtk();
                } else {
                    loadTm();
                }
            }
        });
        btnLast.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                lastTm();
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextTm();
            }
        });
    }

    /**
     * Shows the analysis WebView, releases any answer-sheet bitmap, then fetches and renders the
     * question HTML through a ProgressExecutor.
     */
    private void loadTm() {
        btnDtk.setText("答题卡");
        isDtk = false;
        imgDtk.setVisibility(View.GONE);
        webTm.setVisibility(View.VISIBLE);
        if (photo != null) {
            // The ImageView drops its reference before recycle, so it never draws a recycled
            // bitmap.
            imgDtk.setImageBitmap(null);
            photo.recycle();
            photo = null;
        }
        ProgressExecutor<String> getTm = new ProgressExecutor<String>(
                XiaotiDtkActivity.this, R.drawable.progress_bar_loading) {

            @Override
            public String execute() throws Exception {

                String urlTm;
                // Only an sth of six or more characters is looked up; an empty or shorter one
                // shows the fixed empty-analysis message instead.
                if (!Utils.isEmpty(sth) && sth.length() >= 6) {
                    if (stMap.containsKey(sth)) {
                        urlTm = stMap.get(sth);
                    } else {
                        urlTm = ClientFactory.createService(
                                Ts_ZxlxService.class).getStAll(sth);
                        // Image URLs are rewritten by AppMethod before caching, so stMap holds the
                        // rewritten HTML.
                        urlTm = AppMethod.replaceHtmlImageURL(urlTm);
                        stMap.put(sth, urlTm);
                    }
                } else {
                    urlTm = "试题解析为空！";
                }
                // Reset first so a stem from a previously shown question is never prepended to
                // this one.
                mtStUrl = null;
                DataKmSt st = xiaotiData.get(position);
                // The stem is fetched only for a non-null, non-empty mtsth, and it is not cached.
                if (st.getMtsth() != null) {
                    if (!st.getMtsth().isEmpty()) {
                        mtStUrl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(
                                st.getMtsth());
                        mtStUrl = AppMethod.replaceHtmlImageURL(mtStUrl);
                    }
                }
                return urlTm;
            }

            @Override
            public void doResult(String urlTm) {
                if (!Utils.isEmpty(urlTm)) {
                    String s = null;
                    // A non-empty stem goes above the analysis, joined by <br>; otherwise only the
                    // analysis is shown. An empty result leaves the WebView unchanged.
                    if (mtStUrl != null) {
                        if (!mtStUrl.isEmpty()) {
                            s = mtStUrl + "<br>" + urlTm;
                        } else {
                            s = urlTm;
                        }
                    } else {
                        s = urlTm;
                    }

                    webTm.loadDataWithBaseURL("", s, mimeType,
                            encoding, "");
                    webTm.setClickable(true);
                    webTm.setLongClickable(true);
                }
            }
        };
        getTm.start();
    }

    /**
     * Shows the answer-sheet ImageView and, in a ProgressExecutor, builds the sheet request from
     * testh, kmh, xth and ksh and fetches the bitmap.
     */
    private void loadDtk() {
        isDtk = true;
        btnDtk.setText("试题分析");
        webTm.setVisibility(View.GONE);
        imgDtk.setVisibility(View.VISIBLE);
        ProgressExecutor<Void> getDtk = new ProgressExecutor<Void>(
                XiaotiDtkActivity.this, R.drawable.progress_bar_loading) {

            @Override
            public Void execute() throws Exception {
                String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
                // The base URL from the service is passed through AppMethod.getPjmarkUrl before
                // use.
                cturl = AppMethod.getPjmarkUrl(cturl);

                // type is fixed to 1; e.g. base B, testh 12, kmh "03", xth 5 and ksh "K1" give
                // B/res.do?rt=ksdtk&testh=12&kmh=03&type=1&th=5&ksh=K1, then &pz=1&cjmx=1 is
                // appended.
                String url = cturl + "/res.do?rt=ksdtk&testh=" + testh
                        + "&kmh=" + kmh + "&type=" + 1 + "&th=" + xth + "&ksh="
                        + ksh;

                url = url + "&pz=1&cjmx=1";

                photo = PictureUtils.returnDtkBitMap(url, ksh, testh + "", kmh,
                        xth + "", XiaotiDtkActivity.this);

                return null;
            }

            @Override
            public void doResult(Void t) {
                // For dth "00" no image is used: the ImageView is hidden and the WebView lists the
                // record's kgda and zdda, each falling back to a none label when null.
                if (!dth.equals("00")) {
                    if (photo != null) {
                        imgDtk.setImageBitmap(photo);
                    } else {
                        // When no sheet came back, the notfind_img resource is decoded into photo,
                        // so it is recycled later like a fetched bitmap.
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
                    String urlTm;
                    if (xiaotiData.get(position).getKgda() != null) {
                        urlTm = "作答：" + xiaotiData.get(position).getKgda()
                                + "<br>";
                    } else {
                        urlTm = "作答：无<br>";
                    }
                    if (xiaotiData.get(position).getZdda() != null) {
                        urlTm += "标准答案：" + xiaotiData.get(position).getZdda();
                    } else {
                        urlTm += "标准答案：无";
                    }
                    webTm.loadDataWithBaseURL("", urlTm, mimeType,
                            encoding, "");
                    webTm.setClickable(true);
                    webTm.setLongClickable(true);
                }
            }
        };
        getDtk.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with data is handled; the returned extras replace the current
        // question, whose view is then reloaded.
        if (requestCode == 1 && data != null) {
            xth = data.getShortExtra("xth", (short) 0);
            sth = data.getStringExtra("sth");
            dth = data.getStringExtra("dth");
            position = data.getIntExtra("position", 0);
            String titleString = "题目" + xth + "(" + (position + 1) + "/"
                    + xiaotiData.size() + ")";
            tvTitle.setText(titleString);
            if (isDtk) {
                loadDtk();
            } else {
                loadTm();
            }
        }
    }

    /**
     * One row per record, with its label under "key"; row index equals list index, which MenuClick
     * relies on.
     */
    private List<Map<String, Object>> getXtList() {
        List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
        for (DataKmSt st : xiaotiData) {
            String xth = st.getXth() + "";
            String xtMc = "题目" + xth;
            Map<String, Object> xt = new HashMap<String, Object>();
            xt.put("key", xtMc);
            xtList.add(xt);
        }
        return xtList;

    }

    /**
     * On a pick, the row index becomes position, the record's xth, sth and dth are copied in, the
     * current view reloads and the menu closes.
     */
    class MenuClick implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View convterView,
                                int _position, long id) {
            Map<String, Object> map = (Map<String, Object>) parent
                    .getItemAtPosition(_position);
            String titleString = map.get("key") + "(" + (_position + 1) + "/"
                    + xiaotiData.size() + ")";
            tvTitle.setText(titleString);
            position = _position;
            xth = xiaotiData.get(position).getXth();
            sth = xiaotiData.get(position).getSth();
            dth = xiaotiData.get(position).getDth();
            if (isDtk) {
                loadDtk();
            } else {
                loadTm();
            }
            menu.closeMenu();
        }
    }

    private GestureDetector mGestureDetector;// 创建手势監聽器

    class mGestureListener extends myGestureListener {

        protected void next() {
            nextTm();
        }

        protected void last() {
            lastTm();
        }

    }

    /**
     * Each touch goes to the gesture detector first and is then dispatched normally, so swipes
     * register even over children that consume touches.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * At index 0 it shows a first-question toast and disables the previous button instead of
     * moving; re-enabling the next button first undoes a disable made at the list end.
     */
    private void lastTm() {
        btnNext.setEnabled(true);
        if (position > 0) {
            position--;
            xth = xiaotiData.get(position).getXth();
            sth = xiaotiData.get(position).getSth();
            dth = xiaotiData.get(position).getDth();
            String titleString = "题目" + xth + "(" + (position + 1) + "/"
                    + xiaotiData.size() + ")";
            tvTitle.setText(titleString);
            if (isDtk) {
                loadDtk();
            } else {
                loadTm();
            }

        } else {

            DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
            btnLast.setEnabled(false);
        }
    }

    private void nextTm() {
        btnLast.setEnabled(true);
        // sum is the list size from initData, so the last valid index is sum - 1; there it shows a
        // last-question toast and disables the next button.
        if (position < sum - 1) {
            position++;
            xth = xiaotiData.get(position).getXth();
            sth = xiaotiData.get(position).getSth();
            dth = xiaotiData.get(position).getDth();
            String titleString = "题目" + xth + "(" + (position + 1) + "/"
                    + xiaotiData.size() + ")";
            tvTitle.setText(titleString);
            if (isDtk) {
                loadDtk();
            } else {
                loadTm();
            }

        } else {

            DialogUtils.showShortToast(getBaseContext(), "已经是最后一题了");
            btnNext.setEnabled(false);
        }
    }

}
