/*
 * Shows, for one class, a line chart of class and school score rates across exams, with a list of
 * per-exam statistics under it. Loading is lazy: it starts once the view is inflated and the
 * fragment is visible, and runs only once. lazyLoad reads the subject and user id, measures the
 * screen, binds views, then starts a ProgressExecutor. That task fetches the user's Vrkbj list,
 * picks the first entry whose xdh matches AppMethod.getXdh, and queries that class's DataKmZf
 * records. The fields njh, bjh and xxh are the shared query parameters: picking a class from the
 * button's popup resets them and calls refresh, which reruns only the tracking query.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.LineChart01View;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class ZhuizongFragment_js extends BaseFragment {
    private static final String ARG_POSITION = "position";
    private static final String KEY = "key";
    /**
     * Screen width in pixels; w is one fourteenth of it and serves as the column unit for list
     * rows, e.g. 1080 px gives w = 1080 / 14 = 77 by integer division.
     */
    private int width;
    private int w;
    private String kmh;
    private String jsid;
    /**
     * njh, bjh and xxh are the arguments of queryRkbjZz; initViewData sets them from the chosen
     * Vrkbj and ListClickListenerNjbj overwrites them before refresh.
     */
    private short njh;
    private short bjh;
    private int xxh;
    private List<DataKmZf> dataKmzf; 
    /**
     * Full result of getRkbjList; the popup list and the class lookup both filter it by the
     * current xdh.
     */
    private List<Vrkbj> dataNjbj;
    private JszzAdapter mAdapter;
    private ListView mListView1;
    /**
     * One shared holder reassigned by every getView call; it is only valid for the row being bound
     * at that moment.
     */
    private ViewHolderZzKeMu holder;
    private LinearLayout chartViewLl;
    /**
     * Parallel to labels: index i holds the school rate, class rate and label of the same exam,
     * and all three always have equal length.
     */
    private Double[] xdfl,bdfl;
    private String[] labels;
    private String ChatrTitle;
    private LineChart01View chartView;
    private Button btnNjbj = null;
    private LayoutInflater mInflater1 ;
    private PopMenu menu;
    private View mFragmentView;
    /**
     * isPrepared becomes true once the view is inflated, and mHasLoadedOnce once loading has
     * started, so lazyLoad needs both flags.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    /**
     * Stores the position under ARG_POSITION in the fragment arguments.
     */
    public static ZhuizongFragment_js newInstance(int position) {
        ZhuizongFragment_js f = new ZhuizongFragment_js();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    @Override
    protected void onVisible() {
        // lazyLoad repeats this check together with the inflation and visibility checks, so this
        // is only a fast path.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }
    @Override
    protected void lazyLoad() {
        // isVisible is an inherited field; without the isPrepared check, initView would search a
        // view that does not exist yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Order matters: initData supplies jsid and kmh to the query, and initView binds the
        // button, list and chart container that doResult writes to.
        initData();
        initView();
        initViewData();
        initListener();
        mHasLoadedOnce = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so later onCreateView calls return the same tree with its
        // loaded chart and list instead of loading again.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.js_zhuizong, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // The cached view may still belong to an earlier container; Android throws
        // IllegalStateException when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }
    private void initData() {
        kmh = LoginUser.getKmh();
        // Uses AppMethod.getKmh as a fallback when LoginUser has no subject.
        if (kmh == null) {
            kmh = AppMethod.getKmh();
        }
        jsid = LoginUser.getUserid();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        w = width / 14;
    }
    private void initView() {
        chartViewLl = (LinearLayout) mFragmentView.findViewById(R.id.jszz_chartview_ll);
        btnNjbj = (Button) mFragmentView.findViewById(R.id.bt_jszz_njbj);
        mListView1 = (ListView) mFragmentView.findViewById(android.R.id.list);
    }
    private void initViewData() {
        ProgressExecutor<List<DataKmZf>> initViewDataPe = new ProgressExecutor<List<DataKmZf>>(
                getActivity(), R.drawable.progress_bar_loading) {
            @Override
            public List<DataKmZf> execute() throws Exception {
                // Returning null when the list is empty or has no match makes doResult show a
                // toast instead of building the chart.
                dataNjbj = ClientFactory.createService(RkjscxService.class).getRkbjList(jsid);
                Vrkbj mbj = null;
                if (dataNjbj != null && !dataNjbj.isEmpty()) {
                    for (Vrkbj bj : dataNjbj) {
                        // Keeps the first class of the current xdh; the break makes list order
                        // decide which class loads by default.
                        if (bj.getXdh() == AppMethod.getXdh(getActivity())) {
                            mbj = bj;
                            break;
                        }
                    }
                } else {
                    return null;
                }
                if (mbj != null) {
                    bjh = mbj.getBjh();
                    xxh = mbj.getXxh();
                    njh = mbj.getNjh();
                    // For users who are both teacher and isXz, njh is replaced by the value stored
                    // under the user id plus "defaultNj", defaulting to the class's own njh. If
                    // parsing fails, the catch leaves njh at mbj.getNjh(), because the assignment
                    // happens only after Short.valueOf returns.
                    if (LoginUser.isTeacher() && LoginUser.isXz()) {
                        //使用保存的默认年级，点击列表时会重新选择
                        try {
                            SharedPreferences spZyse = getActivity().getSharedPreferences("znpc_sp", 0);
                            String tmpNjhId = spZyse.getString(LoginUser.getUserid() + "defaultNj", njh + "");
                            njh = Short.valueOf(tmpNjhId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //调取班级追踪接口
                    return ClientFactory.createService(RkjscxService.class).queryRkbjZz(xxh, kmh, njh, bjh);
                } else {
                    return null;
                }
            }
            @SuppressLint("ResourceAsColor") 
            @Override
            public void doResult(List<DataKmZf> data) {
                // The mbj found in execute is local to it, so the same search runs again here to
                // choose the button text and which toast to show.
                Vrkbj mbj = null;
                if (dataNjbj != null && !dataNjbj.isEmpty()) {
                    for (Vrkbj bj : dataNjbj) {
                        if (bj.getXdh() == AppMethod.getXdh(getActivity())) {
                            mbj = bj;
                            break;
                        }
                    }
                } 
                if (mbj != null) {
                    btnNjbj.setText(mbj.getNjbjmc());
                    if (data != null && !data.isEmpty()) {
                        dataKmzf = data;
                        // A single exam is duplicated into two points so the chart has a segment
                        // to draw, e.g. one record with xdfl "85.5" gives xdfl = {85.5, 85.5} and
                        // two equal labels.
                        if (dataKmzf.size() == 1) {
                            labels = new String[2];
                            xdfl = new Double[2];
                            bdfl = new Double[2];
                            for (int i = 1; i >= 0; i--) {
                                Double xdfld = Double.parseDouble(dataKmzf.get(0).getXdfl());
                                Double bdfld = Double.parseDouble(dataKmzf.get(0).getBdfl());
                                xdfl[i] = xdfld;
                                bdfl[i] = bdfld;
                                labels[i] = dataKmzf.get(0).getTesth() + "考试";
                            }
                        } else {
                            labels = new String[dataKmzf.size()];
                            xdfl = new Double[dataKmzf.size()];
                            bdfl = new Double[dataKmzf.size()];
                            // The loop counts down but writes index i from record i, so the arrays
                            // keep the list order of the query result.
                            for (int i = dataKmzf.size() - 1; i >= 0; i--) {
                                Double xdfld = Double.parseDouble(dataKmzf.get(i).getXdfl());
                                Double bdfld = Double.parseDouble(dataKmzf.get(i).getBdfl());
                                xdfl[i] = xdfld;
                                bdfl[i] = bdfld;
                                labels[i] = dataKmzf.get(i).getTesth() + "考试";
                            }
                        }
                        // chartViewShow reads the arrays filled above, so it must run after them;
                        // the adapter uses the raw records.
                        chartViewShow();
                        mAdapter = new JszzAdapter(dataKmzf);
                        mListView1.setAdapter(mAdapter);
                    } else {
                        // Clears any earlier chart so that a class with no data does not keep
                        // showing the previous class's lines.
                        chartViewLl.removeAllViews();
                        DialogUtils.showShortToast(getActivity(),"该班级没有追踪数据");
                    }
                } else {
                    btnNjbj.setText("年级班级");
                    DialogUtils.showShortToast(getActivity(), "当前学段没有班级进行过考试！");
                }
            }
        };
        initViewDataPe.start();
    }
    private void initListener() {
        btnNjbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup items are rebuilt on every click from dataNjbj; with no classes for
                // the current xdh nothing opens.
                List<Map<String, Object>> bjdatas = CreateDataNjbj();
                if (bjdatas != null && !bjdatas.isEmpty()) {
                    menu = new PopMenu(v, getActivity(), bjdatas,
                            new ListClickListenerNjbj(),
                            AppMethod.getWidthandHeight(getActivity())[0]);
                    menu.changPopState(v);
                }
            }
        });
    }
    class ViewHolderZzKeMu {
        TextView item1zzkm;
        TextView item2zzkm;
        TextView item3zzkm;
    }
    /**
     * 图表展示
     */
    private void chartViewShow() {
        showZhexian();
    }
    /**
     * 显示折线图
     */
    private void showZhexian() {
        // The title's colour words match the series colours set below: blue is the school rate and
        // green the class rate.
        ChatrTitle = "绿：班得分率/蓝：校得分率";
        String chartTitle1 = "校得分率";
        String chartTitle2 = "班得分率";
        chartView = new LineChart01View(getActivity());
        LinkedList<Double> dataSeries1 = new LinkedList<Double>();
        LinkedList<Double> dataSeries2 = new LinkedList<Double>();
        LinkedList<String> myLabels = new LinkedList<String>();
        // LineData takes lists, so the three arrays are copied in order into linked lists.
        for (Double xb : xdfl) {
            dataSeries1.add(xb);
        }
        for (Double bb : bdfl) {
            dataSeries2.add(bb);
        }
        for (String label : labels) {
            myLabels.add(label);
        }
        // getDimension returns pixels, truncated here to an int text size for the point labels.
        int textsize = (int) getResources().getDimension(R.dimen.s13);
        LinkedList<LineData> chartData = new LinkedList<LineData>();
        LineData lineData1 = new LineData(chartTitle1, dataSeries1, Color.parseColor("#0000FF"));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.RECT);
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(textsize);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.setItemLabelRotateAngle(0f);
        LineData lineData2 = new LineData(chartTitle2, dataSeries2, Color.parseColor("#008000"));
        lineData2.setLabelVisible(true);
        lineData2.setDotStyle(XEnum.DotStyle.RECT);
        lineData2.getDotLabelPaint().setColor(Color.parseColor("#008000"));
        lineData2.getDotLabelPaint().setTextSize(textsize);
        lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData2.setItemLabelRotateAngle(0f);
        // TEXT box style draws each point's value as plain text, coloured by the paints set above.
        lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
        lineData2.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
        chartData.add(lineData1);
        chartData.add(lineData2);
        chartView.initView(myLabels, chartData, ChatrTitle, 150d, 0.0d,
                20d, lineCallBack, "");
        chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Removing earlier children first means each refresh shows exactly one chart.
        chartViewLl.removeAllViews();
        chartViewLl.addView(chartView);
    }
    /**
     * Every handler is empty, so taps on points or bars of the chart have no effect.
     */
    private ChartCallBack lineCallBack = new ChartCallBack() {
        @Override
        public void lineCallBack(PointPosition record,
                String linecol) {
        }
        @Override
        public void barCallBack(BarPosition record, String col) {
        }
        @Override
        public void radarCallBack(PointPosition record) {
        }
        @Override
        public void pieCallBack(ArcPosition record) {
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 is the one onOptionsItemSelected matches to open UserMsg.
        menu.add(Menu.NONE, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Opens the UserMsg screen and consumes the event; any other id goes to the
            // superclass.
            Intent intent = new Intent(getActivity(), UserMsg.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * 保留两位小数
     */
    public String saveTwoDotted(String str){
        // Parses the text and formats it with pattern "0.00", e.g. "85.456" becomes "85.46" and
        // "7" becomes "7.00"; Double.parseDouble throws NumberFormatException on non-numeric text.
        DecimalFormat df = new DecimalFormat("0.00");
        str = df.format(Double.parseDouble(str));
        return str;
    }
    /**
     * 年级班级listview的数据
     */
    private List<Map<String, Object>> CreateDataNjbj() {
        // Returns an empty list, never null, when dataNjbj is null. Each map holds only the
        // display name under KEY, and the click listener matches that name back to a Vrkbj.
        ArrayList<Map<String, Object>> itemsNjbj = new ArrayList<Map<String, Object>>();
        if (dataNjbj != null) {
            for (Vrkbj bj : dataNjbj) {
                if (bj.getXdh() == AppMethod.getXdh(getActivity())) {
                    Map<String, Object> mapXd = new HashMap<String, Object>();
                    mapXd.put(KEY, bj.getNjbjmc());
                    itemsNjbj.add(mapXd);
                }
            }
        }
        return itemsNjbj;
    }
    /**
     * 刷新追踪数据
     */
    private void refresh() {
        ProgressExecutor<List<DataKmZf>> initViewDataPe = new ProgressExecutor<List<DataKmZf>>(
                getActivity(), R.drawable.progress_bar_loading) {
            @Override
            public List<DataKmZf> execute() throws Exception {
                // Uses the current njh, bjh and xxh as they stand and does not reapply the saved
                // default grade read in initViewData.
                return ClientFactory.createService(RkjscxService.class).queryRkbjZz(xxh, kmh, njh, bjh);
            }
            @Override
            public void doResult(List<DataKmZf> data) {
                if (data != null && !data.isEmpty()) {
                    // Clearing here is repeated inside showZhexian, so the old chart is gone even
                    // if building the new one fails.
                    chartViewLl.removeAllViews();
                    dataKmzf = data;
                    // Same array building as initViewData: one record becomes two identical
                    // points, and otherwise arrays follow list order.
                    if (dataKmzf.size() == 1) {
                        labels = new String[2];
                        xdfl = new Double[2];
                        bdfl = new Double[2];
                        for (int i = 1; i >= 0; i--) {
                            Double xdfld = Double.parseDouble(dataKmzf.get(0).getXdfl());
                            Double bdfld = Double.parseDouble(dataKmzf.get(0).getBdfl());
                            xdfl[i] = xdfld;
                            bdfl[i] = bdfld;
                            labels[i] = dataKmzf.get(0).getTesth() + "考试";
                        }
                    } else {
                        labels = new String[dataKmzf.size()];
                        xdfl = new Double[dataKmzf.size()];
                        bdfl = new Double[dataKmzf.size()];
                        for (int i = dataKmzf.size() - 1; i >= 0; i--) {
                            Double xdfld = Double.parseDouble(dataKmzf.get(i).getXdfl());
                            Double bdfld = Double.parseDouble(dataKmzf.get(i).getBdfl());
                            xdfl[i] = xdfld;
                            bdfl[i] = bdfld;
                            labels[i] = dataKmzf.get(i).getTesth() + "考试";
                        }
                    }
                    chartViewShow();
                    mAdapter = new JszzAdapter(dataKmzf);
                    mListView1.setAdapter(mAdapter);
                } else {
                    chartViewLl.removeAllViews();
                    DialogUtils.showShortToast(getActivity(),"该班级没有追踪数据");
                }
            }
        };
        initViewDataPe.start();
    }
    private class JszzAdapter extends BaseAdapter {
        private List<DataKmZf> datas;
        public JszzAdapter(List<DataKmZf> dataKmzf) {
            // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
            if (dataKmzf != null) {
                datas = dataKmzf;
            } else {
                datas = new ArrayList<DataKmZf>();
            }
            // Sets the fragment's shared inflater field, which getView uses to inflate rows.
            mInflater1 = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return datas.size();
        }
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }
        @Override 
        public long getItemId(int position) {
            return position;
        }
        @Override
        @SuppressLint("InflateParams") 
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and tagged with a holder only when there is no recycled view;
            // a recycled row reuses its tag's holder.
            if (convertView == null) {
                convertView = mInflater1.inflate(R.layout.xsjz_zhuizong_km_item, null);
                holder = new ViewHolderZzKeMu();
                holder.item1zzkm = (TextView) convertView.findViewById(R.id.item1zzkm);
                holder.item2zzkm = (TextView) convertView.findViewById(R.id.item2zzkm);
                holder.item3zzkm = (TextView) convertView.findViewById(R.id.item3zzkm);
                convertView.setTag(holder);
                // Column widths in w units, 4, 4 and 8; with w = 77 that is 308, 308 and 616
                // pixels.
                holder.item1zzkm.setWidth(w * 4);
                holder.item2zzkm.setWidth(w * 4);
                holder.item3zzkm.setWidth(w * 8);
            } else {
                holder = (ViewHolderZzKeMu) convertView.getTag();
            }
            DataKmZf data = datas.get(position);
            if (data != null) {
                holder.item1zzkm.setText(data.getTesth() + ":" + data.getMc());
                // Class average, the second column, formatted to two decimals via saveTwoDotted.
                holder.item2zzkm.setText(saveTwoDotted(data.getBpjf().toString()));  
                holder.item3zzkm.setText("最高分:" + saveTwoDotted(data.getMf().toString()) + "\n校均分:" + saveTwoDotted(data.getXpjf().toString()) + "\n市均分:" + saveTwoDotted(data.getSpjf().toString()) 
                                           + "\n市得分率:" + saveTwoDotted(data.getSdfl().toString()) + "\n班得分率:" + saveTwoDotted(data.getBdfl().toString())
                                           + "\n校得分率:" + saveTwoDotted(data.getXdfl().toString()));
            }
            // Both branches set a background because a recycled row may carry the other stripe
            // colour from its earlier position.
            if(position % 2 != 0){  
                convertView.setBackgroundResource(R.drawable.listview_color_2);
            } else { 
                convertView.setBackgroundResource(R.drawable.listview_color_1); 
            } 
            return convertView;
        }
    }
    /**
     * 年级班级的listview的点击事件
     */
    private class ListClickListenerNjbj implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            // The popup is closed before the query parameters change and the refresh starts.
            if (menu.window != null) {
                menu.window.dismiss();
            }
            // Appending "" turns the stored name into a String, giving "null" when the map has no
            // KEY entry.
            String vrkbjMc = map.get(KEY) + "";
            btnNjbj.setText(vrkbjMc);
            short xdh = AppMethod.getXdh(getActivity());
            // There is no break, so if two classes of the same xdh share a name the last one in
            // dataNjbj sets the parameters; with no match they keep their old values.
            for (Vrkbj bj : dataNjbj) {
                if (bj.getXdh() == xdh) {
                    if (vrkbjMc.equals(bj.getNjbjmc())) {
                        //按选中的年级班级重置查询参数
                        njh = bj.getNjh();
                        bjh = bj.getBjh();
                        xxh = bj.getXxh();
                    }
                }
            }
            // Reloads chart and list with the parameters just chosen; the button text was already
            // updated above.
            refresh();
        }
    }
}
