/*
 * Shows one student's results in one subject across exams: a combined bar-and-line chart of score
 * against class and school averages, plus a toggled line chart of either school and class
 * percentiles or the percentage above the school average. The exam list comes from the
 * XueYeShuJvHuanCun cache or from a ProgressExecutor fetch. initViewDataSecond turns it into the
 * shared arrays labels, nums, xbfw and bbfw, which the charts, the toggle listener and the delayed
 * handler read. Each chart shows at most the last five entries and refills rememberLabels, so a
 * tapped point maps through showLableMap to an exam name in a toast.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.LineChart01View;
import com.dortavo.yxx.android.view.xlc.MultiAxisChart01View;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.zntk.main.shared.AppUtil;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * <p>科目追踪</p >
 *
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class Zhuizhong_KemuActivity extends BaseActivity {

    // Replaced by a new instance each time either line chart is drawn; chartData is likewise
    // rebuilt on every draw.
    private LineChart01View chartView;
    private LinkedList<LineData> chartData;
    private LinearLayout chartview_ll;

    private MultiAxisChart01View hunheView;
    private LinearLayout hunheview_ll;

    // Error panel, made visible when the list holds a single exam, because no trend can be drawn
    // from one point.
    private LinearLayout llLoadError;
    private ImageView ivLoadError;
    private TextView tvLoadError;

    private ToggleButton tbQhqx;
    // pingyu carries the comment text when two or more rows exist; invisiblePingYu is used instead
    // in the single-row branch.
    private TextView pingyu;
    private TextView invisiblePingYu;

    //某科目的所有考试成绩列表
    private List<DataKmZf> listData;
    //当前科目实体类
    private DataKmZf km;
    //考试号
    private String ksh;

    //绘图所需的变量
    private Float[] nums;//超均率或能力指数中的数据
    private String[] labels;//横轴坐标(考试名称)
    private Double[] xbfw;//校百分位数据
    private Double[] bbfw;//班百分位数据

    // Knowledge-point data for the current subject, filled from the cache or by the background
    // fetch in initZhishidian.
    ListWrap<DataKmZsd> lzhishidian;//知识点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xy_zhuizong_kmzz);
        // initData must run first because initTitle, initViewData and initZhishidian all read km.
        // initView must also precede initViewData, since the data path writes into the views it
        // looks up.
        initData();
        initTitle();
        initView();
        initViewData();
        initListener();
        initZhishidian();

    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
        ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
        // Falls back to a fixed title when no subject was passed in.
        if (km != null) {
            tvTitle.setText(km.getMc());
        } else {
            tvTitle.setText("科目追踪");
        }
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // Both extras are required: getExtras() is dereferenced directly and "km" is cast to
        // DataKmZf, so a missing bundle or a value of the wrong type throws here.
        km = (DataKmZf) getIntent().getExtras().get("km");
        ksh = getIntent().getExtras().getString("ksh");
    }

    private void initView() {
        pingyu = (TextView) findViewById(R.id.tv_pingyu);
        invisiblePingYu = (TextView) findViewById(R.id.tv_visible_pingyu);
        String text = "";
        // text is the empty string, so both comment views start out holding only the two
        // full-width spaces used as a paragraph indent; initViewDataSecond replaces this text
        // later.
        pingyu.setText("　　" + Html.fromHtml(text == null ? "" : text.trim()));
        invisiblePingYu.setText("　　" + Html.fromHtml(text == null ? "" : text.trim()));
        chartview_ll = (LinearLayout) findViewById(R.id.chartview_ll);
        hunheview_ll = (LinearLayout) findViewById(R.id.hunheview_ll);
        tbQhqx = (ToggleButton) findViewById(R.id.tb_xueye_kmzz_toggle);
        // Starts with the percentile icon, which matches the unchecked state in which the toggle
        // listener draws the percentile chart.
        tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));
        //折线图与图形各占一个LinearLayout区域，所以合混图的高度，就是布局的高度
        hunheview_ll.getLayoutParams().height = 900;
        Log.e("push", "zhuizhong hunheview height：" + hunheview_ll.getLayoutParams().height);
        llLoadError = (LinearLayout) findViewById(R.id.ll_loaderror);
        ivLoadError = (ImageView) findViewById(R.id.iv_loaderror);
        tvLoadError = (TextView) findViewById(R.id.tv_loaderror);
    }

    // The cache key joins exam number, subject number, student number and the logged-in user id
    // with commas, so each combination is cached separately; the fetch below stores its result
    // under the same key.
    private void initViewData() {
        //判断数据缓存没有
        listData = XueYeShuJvHuanCun.getKmZfListMap().get(km.getTesth() + "," + km.getKmh() + "," + ksh + "," + LoginUser.getUserid());

        // An empty cached list is treated like a miss and fetched again.
        if (listData == null || listData.size() == 0) {
            ProgressExecutor<List<DataKmZf>> peCuotijiXq = new ProgressExecutor<List<DataKmZf>>(this, R.drawable.progress_bar_loading) {
                @Override
                public List<DataKmZf> execute() throws Exception {
                    // Assigns the field directly because initViewDataSecond reads listData, not
                    // the list handed to doResult.
                    listData = ClientFactory.createService(XscxService.class).queryKmlcmx(ksh, km.getKmh());
                    return listData;
                }

                @Override
                public void doResult(List<DataKmZf> listData) {
                    // A later visit with the same key skips the fetch. A null result is stored
                    // too, but the lookup treats null as a miss, so it is fetched again next time.
                    XueYeShuJvHuanCun.getKmZfListMap().put(km.getTesth() + "," + km.getKmh() + "," + ksh + "," + LoginUser.getUserid(), listData);
                    initViewDataSecond();
                }
            };
            peCuotijiXq.start();
        } else {
            initViewDataSecond();
        }
    }

    // Builds one row map per non-null exam, stores the arrays used by the line charts, draws the
    // combined chart and chooses the comment text; for two or more rows it also schedules the
    // percentile chart. A null or empty list leaves every view untouched.
    private void initViewDataSecond() {
        List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
        List<Double> listXbfw = new ArrayList<Double>();
        List<Double> listBbfw = new ArrayList<Double>();
        List<String> listlab = new ArrayList<String>();
        List<Float> listCjl = new ArrayList<Float>();
        if (listData != null && listData.size() != 0) {
            // With exactly one exam only the error panel is shown; no chart or comment is
            // produced.
            if (listData.size() == 1) {
                //仅有一次考试数据，无法追踪
                llLoadError.setVisibility(View.VISIBLE);
                tvLoadError.setText("仅1次考试数据，吾辈无力追踪");
            } else {
                List<Vxsks> listTest = XueYeShuJvHuanCun.getListTest();
                // Walks listData from its last index down to 0, so rowdata, the labels and every
                // series come out in the reverse of the fetched list's order.
                for (int i = listData.size() - 1; i >= 0; i--) {
                    DataKmZf dataKmZf = listData.get(i);
                    if (dataKmZf != null) {
                        Map<String, Object> row = new HashMap<String, Object>();
                        // 科目成绩
                        String cj = dataKmZf.getCj();
                        // 科目名称
                        String mc = dataKmZf.getMc();
                        // 校平均分
                        String xpjf = dataKmZf.getXpjf();
                        // 考试号
                        int testh = dataKmZf.getTesth();
                        //超均率 保留两位小数
                        float cjf = Float.parseFloat(cj);
                        // Both strings must parse as numbers; a null or non-numeric score or
                        // school average throws NumberFormatException here.
                        float xpjff = Float.parseFloat(xpjf);
                        float cjl = 0f;
                        //除数不能为0
                        if (xpjff != 0) {
                            // Locale.US symbols keep the decimal separator a dot, so
                            // Float.parseFloat can read the formatted text whatever the device
                            // locale.
                            DecimalFormat df = new DecimalFormat("#.0000", new DecimalFormatSymbols(Locale.US));
                            //再次确定下除数不能为零
                            if (xpjff != 0) {
                                // Percentage above the school average: the ratio is rounded to
                                // four decimals, then the percent to two. Example: score 90 and
                                // average 75 give 0.2, formatted ".2000", times 100 gives "20.00",
                                // so cjl is 20.0; a score of 60 gives -20.0. A zero average leaves
                                // cjl at 0.
                                String cjls = df.format((cjf - xpjff) / xpjff);
                                df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                                cjl = Float.parseFloat(df.format(Float.parseFloat(cjls) * 100));
                            }
                        }
                        Log.e("push", "zhuizhong_kemuactivity2 cjf:" + cjf + ", xpjff:" + xpjff);

                        //能力指数
                        //科目名次百分位
                        double cybfw = dataKmZf.getXbfw();
                        //校百分位
                        double xbfw = dataKmZf.getXbfw();
                        //班百分位
                        double bbfw = dataKmZf.getBbfw();
                        // Percentiles arrive as fractions and are scaled to percent by multiplying
                        // by 100 (0.8534 becomes about 85.34) before going through
                        // AppMethod.get2decimal.
                        cybfw = AppMethod.get2decimal(cybfw * 100);
                        xbfw = AppMethod.get2decimal(xbfw * 100);
                        bbfw = AppMethod.get2decimal(bbfw * 100);

                        // The row keeps raw strings for scores and averages, boxed Doubles for the
                        // percentiles and a boxed Float for cjl. The comparison loop below casts
                        // cjl back to Float, so its type must stay Float.
                        row.put("testh", testh);
                        row.put("mc", mc);
                        row.put("cj", cj);
                        row.put("mf", dataKmZf.getMf());
                        row.put("bpjf", dataKmZf.getBpjf());
                        row.put("xpjf", xpjf);
                        row.put("xzgf", dataKmZf.getXzgf());
                        row.put("bbfw", bbfw);
                        row.put("xbfw", xbfw);
                        row.put("cjl", cjl);
                        row.put("cybfw", cybfw + "%");

                        listXbfw.add(xbfw);
                        listBbfw.add(bbfw);
                        // Axis labels are the exam number plus a suffix, not the exam name.
                        // showLableMap links each such label to the exam name from
                        // XueYeShuJvHuanCun.getListTest() for the tap toasts; a label with no
                        // matching test gets no entry.
                        listlab.add(testh + "考试");
                        for (Vxsks test : listTest) {
                            if (test.getTesth() == testh) {
                                showLableMap.put(testh + "考试", test.getTestmc());
                            }
                        }

                        listCjl.add(cjl);

                        rowdata.add(row);
                    }
                }
                // The toggle listener and myhandler read these fields later. The four arrays have
                // equal length and share the same index order.
                nums = listCjl.toArray(new Float[0]);
                labels = listlab.toArray(new String[0]);
                xbfw = listXbfw.toArray(new Double[0]);
                bbfw = listBbfw.toArray(new Double[0]);


                int rowLength = rowdata.size();
                List<String> cjs = new ArrayList<String>();
                List<String> bjfs = new ArrayList<String>();
                List<String> xjfs = new ArrayList<String>();
                // From here to the end of the block, labels, bbfw, xbfw and cjl are locals that
                // shadow the fields of the same names; the field arrays were already set above.
                String[] labels = new String[rowLength];
                //班平均分规则 变量
                String rowCj = "", rowBjf = "", rowXjf = "";
                String bbfw = "", xbfw = "";//班百分位 校百分位
                String cjl = ""; //超均率
                boolean isUpOrDown = true;
                float absUpOrDown = 0f;
                // After this loop the string locals hold the last row's values, and isUpOrDown and
                // absUpOrDown compare only the last row's cjl with the one before it. Example:
                // previous 3.0 and last 5.2 give absUpOrDown 2.2 and isUpOrDown true; equal values
                // give false.
                for (int i = 0; i < rowLength; i++) {
                    Map<String, Object> row = rowdata.get(i);
                    rowCj = "" + row.get("cj");
                    rowBjf = "" + row.get("bpjf");
                    rowXjf = "" + row.get("xpjf");
                    String label = row.get("testh") + "考试";
                    bbfw = "" + row.get("bbfw");
                    xbfw = "" + row.get("xbfw");
                    cjl = "" + row.get("cjl");
                    cjs.add(rowCj);
                    bjfs.add(rowBjf);
                    xjfs.add(rowXjf);
                    labels[i] = label;

                    //超均率 与上一次相比的升降及幅度
                    if (rowLength > 1 && i > 0) {
                        Map<String, Object> rowCheck = rowdata.get(i - 1);
                        float rowCjl = (Float) row.get("cjl");
                        float rowCheckCjl = (Float) rowCheck.get("cjl");
                        absUpOrDown = Math.abs(rowCjl - rowCheckCjl);
                        if (rowCjl > rowCheckCjl) {
                            isUpOrDown = true;
                        } else {
                            isUpOrDown = false;
                        }
                    }
                }
                // Draws the bar-and-line chart before the branch below, so it appears even when
                // the line chart is hidden.
                showGeRenJunFenLuChengJi(labels, cjs, bjfs, xjfs);
                // Set here so that the toggle listener draws only once data exists and more than
                // one row was built.
                rowDataNumber = rowdata.size();
                // This branch is reached only when listData has several entries but just one
                // non-null row, because a list of size one was handled earlier.
                if (rowLength == 1) {//只有一次考试分数
                    chartview_ll.setVisibility(View.GONE);
                    invisiblePingYu.setVisibility(View.VISIBLE);
                    pingyu.setVisibility(View.GONE);
                    // The km overload of gouZaoZongFenZhuiZong supplies the comment; an empty
                    // result hides the divider and the comment view.
                    String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(km);
                    if (pingYuText.length() == 0) {
                        findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                        invisiblePingYu.setVisibility(View.GONE);
                    }
                    invisiblePingYu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
                } else {
                    chartview_ll.setVisibility(View.VISIBLE);
                    // A cjl change larger than 0.1 percentage points between the last two rows
                    // picks the rising or falling comment. A smaller change uses the same
                    // subject-based text as the single-row branch.
                    if (absUpOrDown > 0.1) {
                        String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(isUpOrDown);
                        //评语中有变量 替换
                        pingYuText = pingYuText.replaceAll("\\$\\{bbfw\\}", AppUtil.decimalDouble(bbfw) + "%");
                        pingYuText = pingYuText.replaceAll("\\$\\{xbfw\\}", AppUtil.decimalDouble(xbfw) + "%");
                        // cjl is the string form of a Float such as "20.0", so Double.valueOf
                        // parses it back into a number.
                        pingYuText = pingYuText.replaceAll("\\$\\{cjl\\}", AppUtil.decimalDouble(Double.valueOf(cjl).doubleValue()) + "%");
                        if (pingYuText.length() == 0) {
                            findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                            invisiblePingYu.setVisibility(View.GONE);
                        }
                        pingyu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
                    } else {
                        String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(km);
                        if (pingYuText.length() == 0) {
                            findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                            invisiblePingYu.setVisibility(View.GONE);
                        }
                        pingyu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
                    }
                    //显示校百分位 班百分位折线图
                    Message msg = new Message();
                    msg.what = 1;
                    myhandler.sendMessageDelayed(msg, 100);
                }
            }
        }
    }

    //进入当前科目知识点
    private void initZhishidian() {
        // Uses the student number stored on km, not the ksh extra, both for the cache key and for
        // the request.
        final int testh = km.getTesth();
        final String ksh = km.getKsh();
        final String kmhh = km.getKmh();
        lzhishidian = XueYeShuJvHuanCun.getKmZsdListMap().get(testh + "," + kmhh + "," + ksh + "," + LoginUser.getUserid());
        //判断知识点线索 数据缓存有没有

        if (lzhishidian == null) {
            ProgressExecutor<List<DataKmZsd>> peFenXi = new ProgressExecutor<List<DataKmZsd>>(null, R.drawable.progress_bar_loading) {
                @Override
                public List<DataKmZsd> execute() throws Exception {
                    // The result is cached inside execute itself, so the cache is filled even
                    // though doResult ignores the list it receives.
                    lzhishidian = ClientFactory.createService(XscxService.class).queryKmzsd_M(testh, kmhh, ksh);
                    XueYeShuJvHuanCun.getKmZsdListMap().put(testh + "," + kmhh + "," + ksh + "," + LoginUser.getUserid(), lzhishidian);
                    return lzhishidian.getList();
                }

                @Override
                public void doException(Exception ex) {

                }

                @Override
                public void doResult(List<DataKmZsd> lxiaotiList) {

                }
            };
            peFenXi.start();
        }
    }

    /**
     * 注册监听事件
     */
    private void initListener() {
        tbQhqx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the cjl chart and unchecked shows the percentile chart, each with
                // its matching icon. With one row, or before any data arrives, only the icon
                // changes.
                if (isChecked) {
                    tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_cjl));
                    if (rowDataNumber > 1) {
                        showCJLZhexian(labels, nums);
                    }
                } else {
                    tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));
                    if (rowDataNumber > 1) {
                        showXBFZZhexian(labels, xbfw, bbfw);
                    }
                }
            }
        });


    }

    // Draws school and class percentile lines over at most the last five exams, replacing any
    // earlier line chart in chartview_ll.
    private void showXBFZZhexian(String[] labels, Double[] xbfw, Double[] bbfw) {

        String chatrTitle1 = "校百分位";
        String chatrTitle2 = "班百分位";

        //防止重复添加折线图
        if (chartview_ll.getChildCount() == 3) {
            chartview_ll.removeViewAt(2);
        }
        chartView = new LineChart01View(this);
        LinkedList<Double> dataSeries1 = new LinkedList<Double>();
        LinkedList<Double> dataSeries2 = new LinkedList<Double>();
        LinkedList<String> myLabels = new LinkedList<String>();

        // With more than five labels only the last five are kept, so eight labels use indices 3 to
        // 7. xbfw, bbfw and labels come from the same rows, so their lengths match.
        if (labels.length <= 5) {
            for (Double xb : xbfw) {
                dataSeries1.add(xb);
            }
            for (Double bb : bbfw) {
                dataSeries2.add(bb);
            }
            if (rememberLabels != null) {
                // rememberLabels is rebuilt to match exactly the labels shown, because
                // lineCallBack maps a tapped point's data index into it.
                rememberLabels.clear();
            }
            for (String label : labels) {
                myLabels.add(label);
                rememberLabels.add(label);
            }
        } else {
            //只要最近5次
            for (int i = xbfw.length - 5; i < xbfw.length; i++) {
                dataSeries1.add(xbfw[i]);
            }
            for (int i = bbfw.length - 5; i < bbfw.length; i++) {
                dataSeries2.add(bbfw[i]);
            }
            if (rememberLabels != null) {
                rememberLabels.clear();
            }
            for (int i = labels.length - 5; i < labels.length; i++) {
                myLabels.add(labels[i]);
                rememberLabels.add(labels[i]);
            }
        }

        int textsize = (int) getResources().getDimension(R.dimen.s13);
        chartData = new LinkedList<LineData>();
        LineData lineData1 = new LineData(chatrTitle1, dataSeries1, Color.parseColor("#4e82be"));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.RECT);
        lineData1.setDotRadius(5);
        lineData1.getDotLabelPaint().setColor(Color.parseColor("#4e82be"));
        lineData1.getDotLabelPaint().setTextSize(textsize);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.setItemLabelRotateAngle(0f);
        LineData lineData2 = new LineData(chatrTitle2, dataSeries2, Color.parseColor("#bf514d"));
        lineData2.setLabelVisible(true);
        lineData2.setDotStyle(XEnum.DotStyle.DOT);
        lineData2.setDotRadius(5);
        lineData2.getDotLabelPaint().setColor(Color.parseColor("#bf514d"));
        lineData2.getDotLabelPaint().setTextSize(textsize);
        lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData2.setItemLabelRotateAngle(0f);
        lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
        lineData2.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
        //手机屏幕大小
        int windowwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Shrinks the width by a step that grows with it, so 720 becomes 420 and 1080 becomes 630;
        // widths of 1100 or more are left unchanged.
        if (windowwidth < 500) {
            windowwidth = windowwidth - 150;
        } else if (windowwidth < 600) {
            windowwidth = windowwidth - 200;
        } else if (windowwidth < 700) {
            windowwidth = windowwidth - 250;
        } else if (windowwidth < 800) {
            windowwidth = windowwidth - 300;
        } else if (windowwidth < 900) {
            windowwidth = windowwidth - 350;
        } else if (windowwidth < 1000) {
            windowwidth = windowwidth - 400;
        } else if (windowwidth < 1100) {
            windowwidth = windowwidth - 450;
        }
        //偏移数据点值，纵向偏移量随屏幕宽度变化
        lineData1.getLabelOptions().setOffsetY(lineData1.getLabelOptions().getOffsetY() + 0f);
        // Only the class line's value labels move vertically, by a tenth of the adjusted width
        // using integer division; an adjusted width of 420 moves them by 42.
        lineData2.getLabelOptions().setOffsetY(lineData2.getLabelOptions().getOffsetY() - windowwidth / 10);
        lineData1.getLabelOptions().setOffsetX(lineData1.getLabelOptions().getOffsetX() - 10f);
        lineData2.getLabelOptions().setOffsetX(lineData2.getLabelOptions().getOffsetX() - 10f);
        chartData.add(lineData1);
        chartData.add(lineData2);
        chartView.initView(myLabels, chartData, "", 150, 0, 20, lineCallBack, "%");
        chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartview_ll.addView(chartView);
    }

    // Shared tap handler for all three charts. A non-null key is looked up directly in
    // showLableMap; otherwise the point's data index selects a label from rememberLabels, and
    // indexes past the current list are ignored. Radar and pie taps do nothing.
    private ChartCallBack lineCallBack = new ChartCallBack() {

        @Override
        public void lineCallBack(PointPosition record, String key) {
            if (key != null) {
                DialogUtils.showShortToast(Zhuizhong_KemuActivity.this, showLableMap.get(key));
            } else if (record != null) {
                if (record.getDataID() < rememberLabels.size()) {
                    DialogUtils.showShortToast(Zhuizhong_KemuActivity.this, showLableMap.get(rememberLabels.get(record.getDataID())));
                }
            }
        }

        @Override
        public void barCallBack(BarPosition record, String key) {
            if (key != null) {
                DialogUtils.showShortToast(Zhuizhong_KemuActivity.this, showLableMap.get(key));
            } else if (record != null) {
                if (record.getDataID() < rememberLabels.size()) {
                    DialogUtils.showShortToast(Zhuizhong_KemuActivity.this, showLableMap.get(rememberLabels.get(record.getDataID())));
                }
            }
        }

        @Override
        public void radarCallBack(PointPosition record) {


        }

        @Override
        public void pieCallBack(ArcPosition record) {

        }

    };
    // Maps each axis label, the exam number plus suffix, to the exam name. It is filled in
    // initViewDataSecond and read only by the tap handler.
    Map<String, String> showLableMap = new HashMap<String, String>();
    // Stays 0 until data is built; the toggle draws only when this is above 1.
    private int rowDataNumber = 0;
    //显示折线图的消息
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            showXBFZZhexian(labels, xbfw, bbfw);
        }
    };
    //当前屏幕上显示的数据集合中的标签
    private LinkedList<String> rememberLabels = new LinkedList<String>();

    // Draws the single cjl line over at most the last five exams, passing each value through
    // AndroidUtils.decimalDouble, and replaces any earlier line chart in the same way as the
    // percentile chart.
    private void showCJLZhexian(String[] labels, Float[] nums) {
        String chatrTitle = "超均率";

        //防止重复添加折线图
        if (chartview_ll.getChildCount() == 3) {
            chartview_ll.removeViewAt(2);
        }
        chartView = new LineChart01View(this);
        LinkedList<Double> dataSeries1 = new LinkedList<Double>();
        LinkedList<String> myLabels = new LinkedList<String>();

        if (labels.length <= 5) {
            for (Float xb : nums) {
                dataSeries1.add(AndroidUtils.decimalDouble(xb.floatValue()));
            }
            if (rememberLabels != null) {
                rememberLabels.clear();
            }
            for (String label : labels) {
                myLabels.add(label);
                rememberLabels.add(label);
            }
        } else {
            //只要最近5次
            for (int i = nums.length - 5; i < nums.length; i++) {
                dataSeries1.add(AndroidUtils.decimalDouble(nums[i].floatValue()));
            }
            if (rememberLabels != null) {
                rememberLabels.clear();
            }
            for (int i = labels.length - 5; i < labels.length; i++) {
                myLabels.add(labels[i]);
                rememberLabels.add(labels[i]);
            }
        }

        int textsize = (int) getResources().getDimension(R.dimen.s13);

        chartData = new LinkedList<LineData>();
        LineData lineData1 = new LineData(chatrTitle, dataSeries1, Color.parseColor("#008000"));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.PRISMATIC);
        lineData1.setDotRadius(5);
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(textsize);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.setItemLabelRotateAngle(0f);

        lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);

        chartData.add(lineData1);
        chartView.initView(myLabels, chartData, chatrTitle, 100, -10, 10, lineCallBack, "%");
        chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartview_ll.addView(chartView);
    }


    /**
     * @param labels 横坐标
     * @param cjs    成绩
     * @param bjfs   班均分
     * @param xjfs   校均分
     */
    private void showGeRenJunFenLuChengJi(String[] labels, List<String> cjs, List<String> bjfs, List<String> xjfs) {
        // Shows class and school averages as bars and the personal score as a line, over at most
        // the last five exams. Each call adds another chart to hunheview_ll without removing an
        // earlier one.
        int textsize = (int) getResources().getDimension(R.dimen.s13);
        List<String> chartLabels = new LinkedList<String>();//标签
        List<BarData> chartDataset = new LinkedList<BarData>();//数据集
        LinkedList<LineData> chartDatasetLn = new LinkedList<LineData>();//折线数据

        // min starts high and max starts low so the scans below lower and raise them. The scanned
        // range is kept only for the total-score case.
        Double min = 1000.0;//折线图最小值
        Double max = 0.0;

        List<Double> dataSeries1 = new LinkedList<Double>(); //班平均分
        List<Double> dataSeries2 = new LinkedList<Double>();//校平均分
        LinkedList<Double> cjSeries = new LinkedList<Double>();//成绩

        // Every value string must parse as a Double. rememberLabels is rebuilt here as well, with
        // the same last-five labels that the percentile chart later writes again.
        if (labels.length <= 5) {
            if (rememberLabels != null) {
                rememberLabels.clear();
            }
            for (String label : labels) {
                chartLabels.add(label);
                rememberLabels.add(label);
            }
            for (String bjf : bjfs) {
                dataSeries1.add(Double.valueOf(bjf));
                double inlabel = Double.valueOf(bjf);
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
            for (String xjf : xjfs) {
                dataSeries2.add(Double.valueOf(xjf));
                double inlabel = Double.valueOf(xjf);
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
            for (String cj : cjs) {
                cjSeries.add(Double.valueOf(cj));
                double inlabel = Double.valueOf(cj);
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
        } else {
            //只要最近5次
            if (rememberLabels != null) {
                rememberLabels.clear();
            }
            for (int i = labels.length - 5; i < labels.length; i++) {
                chartLabels.add(labels[i]);
                rememberLabels.add(labels[i]);
            }
            //班均分
            for (int i = bjfs.size() - 5; i < bjfs.size(); i++) {
                dataSeries1.add(Double.valueOf(bjfs.get(i)));
                double inlabel = Double.valueOf(bjfs.get(i));
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
            //校均分
            for (int i = xjfs.size() - 5; i < xjfs.size(); i++) {
                dataSeries2.add(Double.valueOf(xjfs.get(i)));
                double inlabel = Double.valueOf(xjfs.get(i));
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
            //成绩
            for (int i = cjs.size() - 5; i < cjs.size(); i++) {
                cjSeries.add(Double.valueOf(cjs.get(i)));
                double inlabel = Double.valueOf(cjs.get(i));
                if (inlabel < min) {
                    min = inlabel;
                }
                if (inlabel > max) {
                    max = inlabel;
                }
            }
        }
        //柱图数据
        BarData BarDataA = new BarData("班均分", dataSeries1, Color.parseColor("#bf514d"));//班均分
        BarData BarDataB = new BarData("校均分", dataSeries2, Color.parseColor("#9abc58"));//校均分
        chartDataset.add(BarDataA);
        chartDataset.add(BarDataB);
        //折线数据
        LinkedList<Double> BarKey1 = new LinkedList<Double>();
        // Two extra line series, each holding a single 0 value with the bar series' names and
        // colors, are added alongside the score line.
        BarKey1.add(0d);
        LinkedList<Double> BarKey2 = new LinkedList<Double>();
        BarKey2.add(0d);

        LineData lineDataBarKey1 = new LineData("班均分", BarKey1, Color.parseColor("#bf514d"));  //班均分
        LineData lineDataBarKey2 = new LineData("校均分", BarKey2, Color.parseColor("#9abc58"));//校均分
        lineDataBarKey1.getDotLabelPaint().setTextSize(textsize);
        lineDataBarKey2.getDotLabelPaint().setTextSize(textsize);
        lineDataBarKey1.setDotStyle(XEnum.DotStyle.RECT);
        lineDataBarKey2.setDotStyle(XEnum.DotStyle.RECT);
        chartDatasetLn.add(lineDataBarKey1);
        chartDatasetLn.add(lineDataBarKey2);

        //折线
        LineData lineData1 = new LineData("个人得分", cjSeries, Color.parseColor("#4c82bd"));
        lineData1.setDotStyle(XEnum.DotStyle.TRIANGLE);
        lineData1.setDotRadius(5);
        lineData1.getDotPaint().setColor(Color.parseColor("#4c82bd"));
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(textsize);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.setLabelVisible(true);//设置数据标签显示
        lineData1.setItemLabelRotateAngle(0f);
        lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
        chartDatasetLn.add(lineData1);

        hunheView = new MultiAxisChart01View(this);
        hunheView.setBarLabelTextSize(textsize);//附属label文字大小
        // For a single subject the axis runs from 0 to full marks, raised by 20 when below 150, so
        // 100 gives 120 and 150 stays 150. For the total, the scanned range is widened to whole
        // hundreds, so min 437.5 becomes 400 and max 612 becomes 700.
        if (!km.getMc().equals("总分")) {
            min = 0.0;
            // getMf must parse as a Double, or this throws NumberFormatException.
            max = Double.valueOf(km.getMf());
            if (max < 150) {
                max = max + 20;
            }
        } else {
            min = (double) (min.intValue() / 100 * 100);
            max = max.intValue() / 100 * 100 + 100.0;
        }
        // The chosen max is passed before min.
        hunheView.initChart(chartLabels, chartDataset, chartDatasetLn, max, min, 15, lineCallBack);
        hunheView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        hunheview_ll.addView(hunheView);
    }
}
