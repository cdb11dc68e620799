/*
 * Shows one subjective question with the student's own answer, which may be typed text, a picture
 * or an .amr voice recording. It loads the question and its explanation as HTML, and lets the
 * student mark the answer right or wrong and file a wrong one under an error level, an error type
 * and a note. onCreate reads the intent extras and then runs initView, initViewData and
 * initListener in that order. ts_ct holds the mistake record being edited, and spinner changes and
 * note edits write into it. saveCt sends a record built from ts_ct to XsCtjService, and noSave
 * decides whether a spinner selection triggers that save. Leaving the screen returns jieguo and
 * position to the caller.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbBeizhuActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.SpAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class ZgtCtglActivity extends Activity {

    /**
     * Result codes carried back in the "jieguo" extra; jieguo always holds one of these three.
     */
    public static final int NO_ANSWER = 0;

    public static final int RIGHT = 1;

    public static final int WRONG = 2;

    private LinearLayout llGuiLei;

    private LinearLayout llLoadError;

    private LinearLayout llXuanXiang;

    private Spinner spnCwjb;

    private ImageView ivCwjb;

    private Spinner spnCwlx;

    private TextView tvBeizhu;

    private TextView tvZhangwozhuangtai;

    private TextView tvAnswer;

    /**
     * Question number from the "sth" extra; it is used both to fetch the question and as the
     * question fields of every saved record.
     */
    private String intentSth;

    private String kmh;

    /**
     * Student id: the selected student for a parent login, or the logged-in student. It stays null
     * for any other kind of user.
     */
    private String ksh;

    private TextView tvDtrs;

    private TextView tvTitle;

    private SimpleDraweeView ivPic;

    private ImageView ivVoice;

    /**
     * Path of the recorded answer file. A name ending in "amr" is treated as voice and anything
     * else as a picture. When fromDatika is set it is a local file path; otherwise it is a path
     * relative to the app's server URL.
     */
    private String wjUrl;

    private SFWebView wvTm;

    private SFWebView wvDajx;

    /**
     * Typed answer text; when it is present it takes precedence over wjUrl.
     */
    private String zdda;

    /**
     * Echoed back unchanged in the result intent; it is -1 when the caller did not pass it.
     */
    private Integer position;

    /**
     * Used as the record's source category only when the screen was opened with both fromHtml and
     * isTask set.
     */
    private short module;

    private String dtcs;

    /**
     * Average accuracy as a fraction string; initView reformats it to two decimals before
     * displaying it as a percentage.
     */
    private String zql;

    private String zjzccs;

    private boolean fromDatika;

    private String pk;

    /**
     * Initial marking from the caller: 0 hides both buttons, 1 preselects right and 2 preselects
     * wrong. Any other value, such as the default -1, leaves the buttons as the layout defines
     * them and jieguo at NO_ANSWER.
     */
    private int state;

    private String selectCwjbId = "";

    private String selectCwlxId = "";

    private Button btnRight;

    private Button btnWrong;

    /**
     * One of NO_ANSWER, RIGHT or WRONG; it is set by state and by the two buttons, and returned on
     * exit.
     */
    private int jieguo;

    /**
     * Receives the what == 1 message posted one second after the question data is applied, and
     * raises noSave so that later spinner selections save.
     */
    private Handler saveHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                noSave = true;
            }
        }
    };

    private TsXxbCpDaBean bean = new TsXxbCpDaBean();
    private String picPath = "";
    /**
     * Error types returned by the server. Spinner position p maps to entry p - 1, because position
     * 0 is the extra "未定义" item.
     */
    private List<Ts_Cwlx> cwlxDatas;
    /**
     * Id of the stored mistake record. It is null until one is found on load or returned by a
     * save, and saveCt sends an id only once this is set.
     */
    private String ts_ct_id;
    /**
     * Parallel to the level spinner's items: positions 0 to 3 carry ids "1" to "4", and position 4
     * carries id "0".
     */
    private List<CtbTabBean> cwjbBeans = new ArrayList<>();
    private Ts_Ctj ts_ct = new Ts_Ctj();
    /**
     * When true, selecting a level or type saves at once. It is raised by the wrong button, by
     * setCuoTiGuiLei, by the delayed handler message and by a failed save. It is cleared by the
     * right button, by state 1 and right after a loaded record fills the spinners.
     */
    private boolean noSave = false;
    private boolean fromHtml = false;
    private boolean isTask = false;

    @Override
    public void onStop() {
        // Requests a garbage collection before the normal stop handling runs.
        System.gc();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_gl_zizhu_item);
        intentSth = this.getIntent().getStringExtra("sth");
        kmh = this.getIntent().getStringExtra("kmh");
        position = this.getIntent().getIntExtra("position", -1);
        state = this.getIntent().getIntExtra("state", -1);//是否先标记(用来初始化)
        wjUrl = this.getIntent().getStringExtra("wjUrl");
        zdda = this.getIntent().getStringExtra("zdda");
        fromHtml = this.getIntent().getBooleanExtra("fromHtml", false);
        isTask = this.getIntent().getBooleanExtra("isTask", false);
        module = this.getIntent().getShortExtra("module", (short) 0);
        pk = this.getIntent().getExtras().getString("pk");
        dtcs = this.getIntent().getExtras().getString("dtcs");
        zql = this.getIntent().getExtras().getString("zql");
        zjzccs = this.getIntent().getExtras().getString("zjzccs");
        fromDatika = this.getIntent().getBooleanExtra("fromDatika", false);
        // Fills the answer bean with fixed defaults: an empty picture path, not multimedia,
        // question type 1 and an empty choice answer.
        bean.setZgtDaPicPath(picPath);
        bean.setSfzmt(false);
        bean.setTx(1);
        bean.setDxtDa("");
        // Must run before the fromHtml check below, because llXuanXiang is assigned inside
        // lazyLoad.
        lazyLoad();
        //如果从Html过来,无选项,无须记录
        if (fromHtml) {
            llXuanXiang.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: initViewData and initListener use view fields that only initView assigns.
     */
    protected void lazyLoad() {
        initView();
        initViewData();
        initListener();
    }

    @SuppressLint("NewApi")
    private void initView() {
        llGuiLei = (LinearLayout) findViewById(R.id.ll_ts_cp_zizhu_guilei);
        llLoadError = (LinearLayout) findViewById(R.id.ll_ts_cp_zizhu_loaderror);
        llXuanXiang = (LinearLayout) findViewById(R.id.ll_ts_cp_zizhu_daan);
        spnCwjb = (Spinner) findViewById(R.id.spn_ts_cp_zizhu_cuowujibie);
        ivCwjb = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_cuowujibie);
        spnCwlx = (Spinner) findViewById(R.id.spn_ts_cp_zizhu_cuowuleixing);
        tvBeizhu = (TextView) findViewById(R.id.tv_ts_cp_zizhu_beizhu);
        tvZhangwozhuangtai = (TextView) findViewById(R.id.tv_ts_cp_zizhu_zhangwozhuangtai);
        tvAnswer = (TextView) findViewById(R.id.tv_ts_cp_zizhu_srda);
        ivPic = (SimpleDraweeView) findViewById(R.id.iv_ts_cp_zizhu_show_pic);
        ivVoice = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_show_voice);
        wvTm = (SFWebView) findViewById(R.id.webview_tm);
        wvDajx = (SFWebView) findViewById(R.id.webview_dajx);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvDtrs = (TextView) findViewById(R.id.tv_ts_cp_zizhu_dtrs);

        // Locale.US keeps the decimal separator a dot on any device, and the pattern gives exactly
        // two decimals. For example, zql "0.756" becomes "0.76" and is shown as 76.00%. A null or
        // unparseable zql makes Double.valueOf throw, and the catch then shows 0.00%.
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));

        try {
            zql = df.format(Double.valueOf(zql));
            tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是" + df.format((Double.valueOf(zql).doubleValue()) * 100) + "%");
        } catch (Exception e) {
            tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是0.00%");
            e.printStackTrace();
        }

        findViewById(R.id.top).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_top_ok).setVisibility(View.GONE);

        btnRight = (Button) findViewById(R.id.btn_ts_cp_zizhu_button_right);
        btnWrong = (Button) findViewById(R.id.btn_ts_cp_zizhu_button_wrong);

        //如果从答题卡传过来的参-自答-作答(有可能是图片，故不用在这判断)
        if (zdda != null && !zdda.isEmpty() && !zdda.equals("null")) {
            ivVoice.setVisibility(View.GONE);
            ivPic.setVisibility(View.GONE);
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnswer.setText(zdda);
        } else if (wjUrl != null && !wjUrl.endsWith("null") && !wjUrl.isEmpty()) {
            tvAnswer.setVisibility(View.GONE);
            if (wjUrl.endsWith("amr")) {
                ivPic.setVisibility(View.GONE);
                ivVoice.setVisibility(View.VISIBLE);
            } else {
                ivPic.setVisibility(View.VISIBLE);
                ivVoice.setVisibility(View.GONE);
                tvAnswer.setVisibility(View.GONE);
                // Answers from the answer sheet are local files. Otherwise the picture is fetched
                // through an SSO URL built from the app base URL, the relative path and the user's
                // token.
                if (!fromDatika) {
                    String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL() + wjUrl, ClientLoginUser.user.getUser().getToken());
                    ImageLoader.loadImage(ivPic, url);
                } else {
                    ImageLoader.loadFile(ivPic, wjUrl);
                }
            }
        } else {
            // Neither a typed answer nor a file: shows "未作答" in red.
            ivPic.setVisibility(View.GONE);
            ivVoice.setVisibility(View.GONE);
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnswer.setText("未作答");
            tvAnswer.setTextColor(Color.parseColor("#eb7778"));
        }

        // 如果是先标记过了,则赋值正确和错误/隐藏正确的按钮
        if (state == 0) {
            btnRight.setEnabled(false);
            llGuiLei.setVisibility(View.VISIBLE);
            jieguo = NO_ANSWER;
            noSave = true;
            btnWrong.setTextColor(getResources().getColor(R.color.wh));
            btnRight.setTextColor(getResources().getColor(R.color.gray_a));
            btnWrong.setBackground(ContextCompat.getDrawable(this, R.drawable.ts_cp_zizhu_button_selected));
            btnRight.setBackground(ContextCompat.getDrawable(this, R.drawable.ts_cp_zizhu_button_normal));
            btnWrong.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else if (state == 2) {
            llGuiLei.setVisibility(View.VISIBLE);
            jieguo = WRONG;
            noSave = true;
            btnWrong.setTextColor(getResources().getColor(R.color.wh));
            btnRight.setTextColor(getResources().getColor(R.color.gray_a));
            btnWrong.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.ts_cp_zizhu_button_selected));
            btnRight.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.ts_cp_zizhu_button_normal));
        } else if (state == 1) {
            llGuiLei.setVisibility(View.GONE);
            jieguo = RIGHT;
            noSave = false;
            btnRight.setTextColor(getResources().getColor(R.color.wh));
            btnWrong.setTextColor(getResources().getColor(R.color.gray_a));
            btnRight.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.ts_cp_zizhu_button_selected));
            btnWrong.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.ts_cp_zizhu_button_normal));
        }
    }

    private void initViewData() {
        tvTitle.setText("试题详情");
        // Users who are neither parent nor student leave ksh null, and that null is passed to
        // every service call below.
        if (LoginUser.isParent()) {
            ksh = AppMethod.getStudent(this).getId();
        } else if (LoginUser.isStudent()) {
            ksh = LoginUser.getStudent().getId();
        }

        /***********************************************************************
         * 1、获取试题题目和解析内容
         * 2、根据试题号获取题目错误类型
         * 3、获取该试题的错题信息，能判断试题是否被做过，用于展示错题类别，错题备注，掌握状态
         */
        ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(this,
                R.drawable.progress_bar_loading) {
            @Override
            public String[] execute() throws Exception {
                String sth = intentSth;
                String[] urls = ClientFactory.createService(Ts_ZxlxService.class)
                        .getStAndJxHtml(sth);

                cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);

                //错题表中有无该题目的ID
                ts_ct = ClientFactory.createService(XsCtjService.class).getLxCj(ksh,
                        TsXxbDaTiBaoGaoActivity.lxjcjh, sth);

                //题目和解析的WebView显示
                urls[0] = AppMethod.replaceHtmlImageURL(urls[0]);
                urls[1] = AppMethod.replaceHtmlImageURL(urls[1]);
                return urls;
            }

            @Override
            public void doException(Exception ex) {
                // Reveals the error strip; tapping it hides the strip and reruns this whole load.
                llLoadError.setVisibility(View.VISIBLE);
                super.doException(ex);
            }

            @Override
            public void doResult(String[] t) {
                int selection = 0;
                String beizhu;
                float zwzt;
                // A null record means the question has no mistake entry yet. A fresh record gets
                // level 4 and mastery 0, the spinners get no adapters, and ts_ct_id stays null.
                if (ts_ct == null) {
                    // 没有的话重新初始化
                    ts_ct = new Ts_Ctj();
                    ts_ct.setKmh(kmh);
                    ts_ct.setKsh(ksh);

                    // 默认错误类别为未定义
                    ts_ct.setCwjb((short) 4);
                    // 默认是未掌握
                    ts_ct.setZwzt((short) 0);
                } else {
                    // 如果有记录,则找到该记录Id
                    ts_ct_id = ts_ct.getId();
                    // 将题目类型初始化在界面上
                    int i = 0;
                    //适配器显示文字初始化类型数组
                    String[] lxItems = new String[cwlxDatas.size() + 1];
                    lxItems[i] = "未定义";
                    i++;
                    for (Ts_Cwlx cwlx : cwlxDatas) {
                        // ts_ct.getCwlx()为xs_Cwl表中的ID
                        if (ts_ct.getCwlx() != null && ts_ct.getCwlx().equals(cwlx.getId())) {
                            ts_ct.setCwlxmc(cwlx.getMc());
                            //找到第几个
                            selection = i;
                        }
                        lxItems[i] = cwlx.getMc();
                        i++;
                    }
                    SpAdapter adapter = new SpAdapter(ZgtCtglActivity.this, lxItems);
                    spnCwlx.setAdapter(adapter);
                    // 掌握状态
                    zwzt = ts_ct.getZwzt();
                    // 备注
                    beizhu = ts_ct.getMemo();
                    // Level labels, in spinner order. setCuoTiGuiLei maps a stored level n (1 to
                    // 4) to position n - 1 and level 0 to position 4. The level listener maps the
                    // position back through cwjbBeans, so a stored 3 shows "严重" and saves as "3".
                    String[] jbItems = new String[5];
                    jbItems[0] = "轻微";
                    jbItems[1] = "一般";
                    jbItems[2] = "严重";
                    jbItems[3] = "0分";

                    jbItems[4] = "未定义";
                    cwjbBeans.add(new CtbTabBean("1", jbItems[0], null, null, null, false));
                    cwjbBeans.add(new CtbTabBean("2", jbItems[1], null, null, null, false));
                    cwjbBeans.add(new CtbTabBean("3", jbItems[2], null, null, null, false));
                    cwjbBeans.add(new CtbTabBean("4", jbItems[3], null, null, null, false));

                    cwjbBeans.add(new CtbTabBean("0", jbItems[4], null, null, null, false));
                    SpAdapter spAdapter = new SpAdapter(ZgtCtglActivity.this, jbItems);
                    spnCwjb.setAdapter(spAdapter);

                    //有错题类型的时候(再定义错题类型)
                    setCuoTiGuiLei(ts_ct.getCwjb(), (short) selection, beizhu, zwzt);
                    noSave = false;

                }
                // Saving on selection is enabled one second after the data is applied, whether or
                // not a record existed.
                saveHandler.sendEmptyMessageDelayed(1, 1000);
                String tm = "";
                // A null question or explanation is shown as an empty body after its label.
                if (t[0] != null) {
                    tm = t[0];
                }
                wvTm.loadDataWithBaseURL("", "题目:" + tm, "text/html", "utf-8", "");
                wvTm.setClickable(true);
                wvTm.setLongClickable(true);
                wvTm.getSettings().setSupportZoom(false);
                wvTm.getSettings().setBuiltInZoomControls(false);
                String jx = "";
                if (t[1] != null) {
                    jx = t[1];
                }
                wvDajx.loadDataWithBaseURL("", "解析:" + jx, "text/html", "utf-8", "");
                wvDajx.setClickable(true);
                wvDajx.setLongClickable(true);
                wvDajx.getSettings().setSupportZoom(false);
                wvDajx.getSettings().setBuiltInZoomControls(false);
            }
        };
        peZxlxtm.start();
    }

    @SuppressLint("NewApi")
    private void initListener() {
        //备注
        findViewById(R.id.ll_ts_cp_zizhu_beizhu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZgtCtglActivity.this, CtbBeizhuActivity.class);
                intent.putExtra("beizhu", tvBeizhu.getText().toString());
                startActivityForResult(intent, 10);
            }
        });

        //错题级别
        spnCwjb.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                // The bounds check also covers the case where no record was found, because
                // cwjbBeans stays empty then. The chosen id is parsed to a short and stored as the
                // record's level.
                if (position >= 0 && position < cwjbBeans.size()) {
                    selectCwjbId = cwjbBeans.get(position).getId();
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    tv.setTextColor(getResources().getColor(R.color.gray_9));
                    tv.setTextSize(18);
                    tv.setGravity(Gravity.RIGHT);
                    ts_ct.setCwjb(Short.valueOf(selectCwjbId));
                    if (noSave) {
                        saveCt();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectCwjbId = "";
            }
        });

        //错题类型
        spnCwlx.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                // Position 0 ("未定义") stores an empty type id. Any other position takes the id of
                // cwlxDatas entry position - 1.
                if (position >= 0 && position < cwlxDatas.size() + 1) {
                    if (position == 0) {
                        selectCwlxId = "";
                    } else {
                        selectCwlxId = cwlxDatas.get(position - 1).getId();
                    }
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    tv.setTextColor(getResources().getColor(R.color.gray_9));
                    tv.setTextSize(18);
                    tv.setGravity(Gravity.RIGHT);
                    ts_ct.setCwlx(selectCwlxId);
                    if (noSave) {
                        saveCt();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectCwlxId = "";
                ts_ct.setCwlx(selectCwlxId);
            }
        });

        //温故图片
        ivPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromDatika) {
                    String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL() + wjUrl, ClientLoginUser.user.getUser().getToken());
                    showPopupWindow(ivPic, url);
                } else {
                    String url = "file://" + wjUrl;
                    showPopupWindow(ivPic, url);
                }
            }
        });

        //语音作答
        ivVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 音频播放
                try {
                    // Any exception from playback is only printed, so the screen stays open.
                    if (!fromDatika) {
                        String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL() + wjUrl, ClientLoginUser.user.getUser().getToken());
                        ChatUntils.playMusic(url, 0);
                    } else {
                        ChatUntils.playMusic(wjUrl, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        llLoadError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llLoadError.setVisibility(View.GONE);
                initViewData();
            }
        });

        ImageView ivBianji = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_button_bianji);
        ivBianji.setVisibility(View.GONE);
        tvBeizhu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZgtCtglActivity.this, CtbBeizhuActivity.class);
                intent.putExtra("beizhu", tvBeizhu.getText().toString());
                startActivityForResult(intent, 10);
            }
        });

        //tv正确的点击事件
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llGuiLei.setVisibility(View.GONE);
                jieguo = RIGHT;
                noSave = false;
                btnRight.setTextColor(getResources().getColor(R.color.wh));
                btnWrong.setTextColor(getResources().getColor(R.color.gray_a));
                btnRight.setBackground(ContextCompat.getDrawable(ZgtCtglActivity.this,
                        R.drawable.ts_cp_zizhu_button_selected));
                btnWrong.setBackground(ContextCompat.getDrawable(ZgtCtglActivity.this,
                        R.drawable.ts_cp_zizhu_button_normal));
            }
        });

        //点击按钮进行错误
        btnWrong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llGuiLei.setVisibility(View.VISIBLE);
                jieguo = WRONG;
                noSave = true;
                btnWrong.setTextColor(getResources().getColor(R.color.wh));
                btnRight.setTextColor(getResources().getColor(R.color.gray_a));
                btnWrong.setBackground(ContextCompat.getDrawable(ZgtCtglActivity.this,
                        R.drawable.ts_cp_zizhu_button_selected));
                btnRight.setBackground(ContextCompat.getDrawable(ZgtCtglActivity.this,
                        R.drawable.ts_cp_zizhu_button_normal));
            }
        });

        // The explicit save button is hidden, so saves happen through selections and note edits.
        findViewById(R.id.btn_ts_cp_zizhu_button_baocun).setVisibility(View.GONE);
        findViewById(R.id.btn_ts_cp_zizhu_button_baocun).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCt();
            }
        });
        // Both branches return result code 1 with jieguo and position, so noSave does not change
        // what the caller receives.
        findViewById(R.id.ib_top_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noSave) {
                    Intent intent = new Intent();
                    intent.putExtra("jieguo", jieguo);
                    intent.putExtra("position", position);
                    setResult(1, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("jieguo", jieguo);
                    intent.putExtra("position", position);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //进入历史改变返回
        if (resultCode == 33 && data != null) {
            ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
            String bz = data.getStringExtra("bz");
            tvBeizhu.setText(bz);
            float f = ts_ct.getZwzt();
            saveCt();
            //修改备注返回
        } else if (requestCode == 10 && data != null) {
            tvBeizhu.setText(data.getStringExtra("beizhu"));
            setCuoTiGuiLei((short) -1, (short) -1, data.getStringExtra("beizhu"), -1);
            saveCt();
        }
    }

    /**
     * A value of -1 for level or type skips that spinner, and a null note leaves the note text
     * unchanged. For example, jibie 0 selects position 4 ("未定义") and jibie 2 selects position 1
     * ("一般"). The call always ends with save-on-select enabled.
     */
    public void setCuoTiGuiLei(short jibie, short leixing, String beizhu, float zwzt) {
        if (leixing != -1) {
            spnCwlx.setSelection(leixing);
        }
        if (jibie != -1) {
            if (jibie == 0) {
                spnCwjb.setSelection(4);
            } else {
                spnCwjb.setSelection(jibie - 1);
            }
        }
        if (beizhu != null) {
            tvBeizhu.setText(beizhu);
        }
        noSave = true;
    }


    /**
     * A new record is built on each call. The subject comes from ts_ct, not from the kmh field,
     * and the note is read from the note view when execute runs. The question number fills both
     * question fields.
     */
    private void saveCt() {
        ProgressExecutor<String> saveCt = new ProgressExecutor<String>(this, false,
                R.drawable.progress_bar_loading) {
            @Override
            public String execute() throws Exception {
                String th = intentSth;
                String bz = tvBeizhu.getText().toString();
                Ts_Ctj ctj = new Ts_Ctj();
                ctj.setKsh(ksh);
                String kmh=ts_ct.getKmh();
                ctj.setKmh(kmh);
                ctj.setSth(th);
                ctj.setSjtm(th);
                // An id is sent only when one is known from the load or from an earlier save.
                if (ts_ct_id != null && !ts_ct.getId().isEmpty()) {
                    ctj.setId(ts_ct_id);
                }
                ctj.setCwjb(ts_ct.getCwjb());
                ctj.setZwzt(ts_ct.getZwzt());
                ctj.setMemo(bz);
                ctj.setCwlx(ts_ct.getCwlx());
                ctj.setLyh(TsXxbDaTiBaoGaoActivity.lxjcjh);

                // The source category is module only when the screen was opened from HTML as a
                // task; every other case uses 1.
                if (fromHtml) {
                    if (isTask) {
                        ctj.setLylb(module);
                    } else {
                        ctj.setLylb((short) 1);
                    }
                } else {
                    ctj.setLylb((short) 1);
                }
                return ClientFactory.createService(XsCtjService.class).saveLxCt(ctj);
            }

            @Override
            public void doException(Exception ex) {
                // After a failed save, noSave is set so that the next selection tries to save
                // again.
                DialogUtils.showShortToast(ZgtCtglActivity.this, "保存失败！");
                noSave = true;
                super.doException(ex);
            }

            @Override
            public void doResult(String id) {
                ts_ct.setId(id);
                ts_ct_id = id;
                DialogUtils.showShortToast(ZgtCtglActivity.this, "保存成功！");
            }
        };
        saveCt.start();
    }

    @Override
    public void onBackPressed() {
        // Same result as the top back button: code 1 with jieguo and position, whatever noSave
        // holds.
        if (noSave) {
            Intent intent = new Intent();
            intent.putExtra("jieguo", jieguo);
            intent.putExtra("position", position);
            setResult(1, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("jieguo", jieguo);
            intent.putExtra("position", position);
            setResult(1, intent);
            finish();
        }
    }

    @SuppressLint({"NewApi", "InflateParams", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void showPopupWindow(View view, String imgUrl) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.pop);

        WebView wv = (WebView) contentView.findViewById(R.id.pop_wv);
        wv.loadDataWithBaseURL(null, "<img src='" + imgUrl + "'/>", "text/html", "UTF-8", null);
        wv.setVisibility(View.VISIBLE);

        WebSettings webSettings = wv.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);

        //加载web的时候，网页的html大小超过了手机的显示的屏幕大小，显示只占手机显示部份，通过双击或手势操作，来调整整个网页的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        try {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        pop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_gray_bg));

        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
