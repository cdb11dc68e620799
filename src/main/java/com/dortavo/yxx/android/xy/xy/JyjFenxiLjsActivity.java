/*
 * Shows the rows that NjzcxService.queryLjs returns for one exam, filtered by a chosen subject, a
 * percentage field (default 70) and an optional pair of score bounds. On creation, upDate loads
 * the exam's subjects and subject codes, builds the code list for the current subject and runs the
 * query; its result fills ljsList and creates the list adapter. Later changes, picking a subject
 * from the pop-up menu or confirming the settings dialog, go through queryLjs, which repeats the
 * query and feeds the existing adapter. kmVkscj, vKmhZfty and the three dialog fields are shared
 * by both paths, and the adapter reads each row's columns from index 4 in the order of vKmhZfty.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "InflateParams"})
public class JyjFenxiLjsActivity extends BaseActivity {

    // Read from the intent extras in initData; passed to every service call made here.
    private int testh;
    private int xxh;
    // Used once, in upDate, to pick the starting kmVkscj by comparing it with each subject's
    // getKmh().
    private String kmh;
    // Current subject, or null for all subjects. Both queries read it to build their code list,
    // and the menu handler and upDate set it.
    private Vkscj kmVkscj;
    private String xxmc;
    // Codes whose scores the adapter draws, one per row item, taken from row columns 4, 5, … in
    // this order.
    private List<String> vKmhZfty;
    private Button btnKm;
    private Button btnMore;
    private AlertDialog dialog;
    private PopMenu menu;
    private ListView mListView;
    private PksAdapter adapter;
    private List<Vkscj> kmList;
    // ljsList holds the rows on screen. fsXzList holds the t[0] rows, whose first row supplies the
    // score-bound defaults.
    private List<Object[]> ljsList,fsXzList;
    private View moreView;
    // Lower bound, upper bound and percentage from the settings dialog, read again on every query.
    private EditText etFsDown, etFsUp, etSxl;

    // The subject-menu click handler reads the picked subject's name from each item map under this
    // key.
    private static final String KEY = "key";

    // The order matters: initView creates the EditTexts and dialog that upDate reads, and
    // initViewData creates the lists before upDate's result fills them.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.njz_fx_pks_main);
        initData();
        initView();
        initViewData();
        initListener();
    }

    // The intent must carry extras, and "kmh" must be present, because upDate calls kmh.equals on
    // it.
    private void initData() {
        this.testh = getIntent().getExtras().getInt("testh");
        this.xxh = getIntent().getExtras().getInt("xxh");
        this.kmh = getIntent().getExtras().getString("kmh");
        this.xxmc = getIntent().getExtras().getString("xxmc");
    }

    private void initView() {
        TextView tvTitle = (TextView) this.findViewById(R.id.title);
        tvTitle.setText(xxmc);
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.btnKm = (Button) findViewById(R.id.xsjz_km);
        LinearLayout layoutNjzbTop = (LinearLayout) this.findViewById(R.id.layout_njz_fx_top);
        layoutNjzbTop.setVisibility(View.GONE);
        mListView = (ListView) this.findViewById(android.R.id.list);
        btnMore = (Button) this.findViewById(R.id.bt_bzr_bjs_more);
        // Inflated once without a parent and used as the dialog body, so its fields keep their
        // values between openings.
        moreView = LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more_fsx, null);
        etFsDown = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_down);
        etFsUp = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_up);
        etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
        // Without this default, the first upDate would parse an empty string and throw; "70"
        // becomes a ratio of 0.7.
        etSxl.setText("70");
        // Built once and reused. Confirming re-runs queryLjs with whatever is in the three fields
        // at that moment.
        dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryLjs();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }).setView(moreView).create();
    }

    private void initViewData() {
        this.ljsList = new ArrayList<Object[]>();
        this.fsXzList = new ArrayList<Object[]>();
        this.kmList = new ArrayList<Vkscj>();
        upDate();
    }

    private void initListener() {
        btnKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wh[0] is used as the width, and the menu gets half of it; for example, 1080
                // gives 540.
                int[] wh = AppMethod.getWidthandHeight(JyjFenxiLjsActivity.this);
                int mWidth = (int) (0.5 * wh[0]);
                menu = new PopMenu(v, JyjFenxiLjsActivity.this, JyjFenxiNjzbActivity.getKmToPopData(kmList), kmitemClickListener, mWidth);
                menu.changPopState(v);
            }

            private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                        long arg3) {
                    // Items are maps; the subject name under KEY is matched against each kmList
                    // entry's getMc().
                    String kmMc = (String) ((Map<String, Object>) parent.getItemAtPosition(position)).get(KEY);
                    // a subject that matches none of the list means "all subjects"
                    for (Vkscj vkscj : kmList) {
                        if (vkscj.getMc().equals(kmMc)) {
                            kmVkscj = vkscj;
                            btnKm.setText(kmVkscj.getMc());
                            break;
                        }
                        kmVkscj = null;
                        btnKm.setText("全部");
                    }
                    // The menu is closed before the query starts, so the progress display is not
                    // covered by it.
                    if (menu != null)
                        menu.window.dismiss();
                    queryLjs();
                }
            };

        });
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();
            }
        });
    }

    // Row adapter for ljsList. Each row shows columns 0, 1 and 3, then one item per code in
    // vKmhZfty.
    private class PksAdapter extends BaseAdapter {
        private List<Object[]> pkskList;
        private LayoutInflater mInflater;

        /**
         * A null list becomes an empty one, so getCount works for the "no data" adapters built in
         * upDate.
         */
        public PksAdapter(Context context, List<Object[]> pksList) {
            if (pksList != null) {
                this.pkskList = pksList;
            } else {
                this.pkskList = new ArrayList<Object[]>();
            }
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps the list reference and redraws. The list must not be null because getCount calls
         * size() on it.
         */
        public void notifyData(List<Object[]> cjckList) {
            this.pkskList = cjckList;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.pkskList.size();
        }

        /**
         * Rows are not looked up by position through the adapter. getItem gives null and getItemId
         * 0 for every position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item, null);
                holder = new ViewHolder();
                holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xh);
                holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xm);
                holder.xbfwmc = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm_r);
                holder.layoutFs = (LinearLayout) convertView.findViewById(R.id.layout_njz_fx_pks_fs);
                holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object[] data = pkskList.get(position);
            holder.xh.setText(data[0] == null ? "" : data[0].toString());
            holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
            holder.xbfwmc.setText("校百分位：");
            DecimalFormat df = new DecimalFormat("0.00");
            String bfw;
            // Column 3 is a fraction. For example, "0.8532" shows as "85.32%", and 0.005 as
            // "0.50%". A null or empty value shows "0" with no percent sign.
            if (data[3] != null && !"".equals(data[3].toString()))
                bfw = df.format(Double.parseDouble(data[3].toString()) * 100) + "%";
            else
                bfw = "0";
            holder.km.setText(bfw);
            // A recycled view still holds the previous row's score items; without this they would
            // pile up.
            holder.layoutFs.removeAllViews();
            // scores per subject start at column 4, in the order of vKmhZfty
            for (int i = 0; i < vKmhZfty.size(); i++) {
                String kmmc;
                // A code with no KmClientCache entry is labelled "总分"; otherwise the label is the
                // cached subject's name. The two branches differ only in that label.
                if ((KmClientCache.cache.get(vKmhZfty.get(i))) == null) {
                    kmmc = "总分";
                    LinearLayout bvItem = (LinearLayout) mInflater
                            .inflate(R.layout.njz_fenxi_item_item, null);
                    TextView tv_njz_fx_km_km = (TextView) bvItem.findViewById(R.id.tv_njz_fx_km_km);
                    TextView tv_njz_fx_km_km_mc = (TextView) bvItem.findViewById(R.id.tv_njz_fx_km_km_mc);
                    // A null value still adds the item but sets no text. A value of "-1" adds the
                    // item hidden, so it takes no space in the row.
                    if (data != null && data[i + 4] != null) {
                        if (!"-1".equals(data[i + 4].toString())) {
                            tv_njz_fx_km_km.setText(kmmc);
                            tv_njz_fx_km_km_mc.setText(data[i + 4].toString());
                        } else {

                            bvItem.setVisibility(View.GONE);
                        }
                    }
                    holder.layoutFs.addView(bvItem);

                } else {
                    kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
                    LinearLayout bvItem = (LinearLayout) mInflater
                            .inflate(R.layout.njz_fenxi_item_item, null);
                    TextView tv_njz_fx_km_km = (TextView) bvItem.findViewById(R.id.tv_njz_fx_km_km);
                    TextView tv_njz_fx_km_km_mc = (TextView) bvItem.findViewById(R.id.tv_njz_fx_km_km_mc);
                    if (data != null && data[i + 4] != null) {
                        if (!"-1".equals(data[i + 4].toString())) {
                            tv_njz_fx_km_km.setText(kmmc);
                            tv_njz_fx_km_km_mc.setText(data[i + 4].toString());
                        } else {

                            bvItem.setVisibility(View.GONE);
                        }
                    }
                    holder.layoutFs.addView(bvItem);

                }

            }

            return convertView;
        }

        /**
         * Caches a row's views so that getView only rebinds them.
         */
        class ViewHolder {
            TextView xh;
            TextView xm;
            TextView xbfwmc;
            private LinearLayout layoutFs;
            TextView km;
        }

    }

    // First load. It fetches the subject list, chooses the subject from kmh, runs the query, and
    // creates the adapter that queryLjs later relies on.
    private void upDate() {
        ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {

            @Override
            public ListWrap<Object[]>[] execute() throws Exception {
                // Replaces kmList, which the subject menu reads each time it opens.
                kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
                List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
                // There is no break, so the last subject whose code equals kmh wins. If none
                // matches, kmVkscj keeps its earlier value (null on a first launch).
                for (Vkscj vkscj : kmList) {
                    if (kmh.equals(vkscj.getKmh())) {
                        kmVkscj = vkscj;
                    }
                }
                vKmhZfty = new ArrayList<String>();
                if (kmVkscj != null) {
                    for (String s : kmData) {
                        // This reads as (s is "zf" and the subject is "00") or s equals the
                        // subject code. With kmData ["zf","01","02"], subject "00" gives ["zf"],
                        // subject "02" gives ["02"], and no subject gives all three.
                        if (s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())) {
                            vKmhZfty.add(s);
                        }
                    }
                } else {
                    for (String s : kmData) {
                        vKmhZfty.add(s);
                    }
                }
                // Prefixing "" turns the Editable into a String. "70" becomes 0.7, and an empty or
                // non-numeric field throws NumberFormatException.
                String sxlText = "" + etSxl.getText();
                double sxbl = Double.parseDouble(sxlText) / 100;
                Double zffsfw[] = null;
                // Bounds are sent only when both fields are filled. A lower bound of "300" with an
                // empty upper bound sends null.
                if ((etFsDown.getText() != null) && (!etFsDown.getText().toString().isEmpty())
                        && (etFsUp.getText() != null) && (!etFsUp.getText().toString().isEmpty())) {
                    double fsDown = Double.parseDouble(etFsDown.getText().toString());
                    double fsUP = Double.parseDouble(etFsUp.getText().toString());
                    zffsfw = new Double[]{fsDown, fsUP};
                }
                // Of the returned array, index 0 carries the score-bound rows and index 1 the rows
                // to show.
                ListWrap<Object[]>[] data = ClientFactory.createService(NjzcxService.class).queryLjs(xxh, testh, vKmhZfty, sxbl, zffsfw);
                return data;
            }

            @Override
            public void doResult(ListWrap<Object[]>[] t) {
                if (kmVkscj == null) {
                    btnKm.setText("全部");
                } else {
                    btnKm.setText(kmVkscj.getMc());
                }
                if (t != null) {
                    ljsList.clear();
                    if (kmVkscj != null) {
                        // For a single subject other than "00", rows whose column 4 is "-1" are
                        // dropped. String.valueOf turns a null into "null", so those rows stay;
                        // for example, 95, -1 and null keep the first and the third.
                        if (!"00".equals(kmVkscj.getKmh())) {
                            List<Object[]> data = t[1].getList();
                            if ((data != null) && (!data.isEmpty())) {
                                for (Object[] objects : data) {
                                    if (!"-1".equals(String.valueOf(objects[4]))) {
                                        ljsList.add(objects);
                                    }
                                }
                            } else {
                                ljsList.clear();
                            }
                        } else {
                            // The returned list object itself is kept, so a later ljsList.clear()
                            // empties that same object.
                            ljsList = t[1].getList();
                        }
                    } else {
                        ljsList = t[1].getList();
                    }
                    if (ljsList == null) {
                        ljsList = new ArrayList<Object[]>();
                    }
                    // The first t[0] row's columns 1 and 2 overwrite the lower and upper fields,
                    // so the next query sends them as bounds.
                    fsXzList = t[0].getList();
                    if (fsXzList != null && fsXzList.size() > 0) {
                        if (fsXzList.get(0) != null && fsXzList.get(0)[1] != null)
                            etFsDown.setText(fsXzList.get(0)[1].toString());
                        if (fsXzList.get(0) != null && fsXzList.get(0)[2] != null)
                            etFsUp.setText(fsXzList.get(0)[2].toString());
                    }
                    // A new adapter is set on every first load; queryLjs only refreshes it.
                    if ((ljsList != null) && (ljsList.size() > 0)) {
                        adapter = new PksAdapter(JyjFenxiLjsActivity.this, ljsList);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter = new PksAdapter(JyjFenxiLjsActivity.this, null);
                        mListView.setAdapter(adapter);
                        DialogUtils.showShortToast(JyjFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
                    }
                } else {
                    // On a null result kmList is emptied too, so the subject menu has nothing to
                    // offer until the next upDate.
                    ljsList.clear();
                    kmList.clear();
                    btnKm.setText("全部");
                    adapter = new PksAdapter(JyjFenxiLjsActivity.this, null);
                    mListView.setAdapter(adapter);
                    DialogUtils.showShortToast(JyjFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
                }
            }
        };
        initData.start();
    }

    // Re-queries after a subject change or dialog confirm. Its result calls adapter.notifyData, so
    // upDate's result must already have created the adapter.
    public void queryLjs() {
        ProgressExecutor<ListWrap<Object[]>[]> queryNjzb = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {
            // The code list is built here and published to vKmhZfty only when the result arrives.
            private List<String> kmhZfty;

            @Override
            public ListWrap<Object[]>[] execute() throws Exception {
                List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
                kmhZfty = new ArrayList<String>();
                if (kmVkscj != null) {
                    for (String s : kmData) {
                        if (s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())) {
                            kmhZfty.add(s);
                        }
                    }
                } else {
                    for (String s : kmData) {
                        kmhZfty.add(s);
                    }
                }
                String sxlText = "" + etSxl.getText();
                double sxbl = Double.parseDouble(sxlText) / 100;
                Double zffsfw[] = null;
                if ((etFsDown.getText() != null) && (!etFsDown.getText().toString().isEmpty())
                        && (etFsUp.getText() != null) && (!etFsUp.getText().toString().isEmpty())) {
                    double fsDown = Double.parseDouble(etFsDown.getText().toString());
                    double fsUP = Double.parseDouble(etFsUp.getText().toString());
                    zffsfw = new Double[]{fsDown, fsUP};
                }
                ListWrap<Object[]>[] data = ClientFactory.createService(NjzcxService.class).queryLjs(xxh, testh, kmhZfty, sxbl, zffsfw);
                return data;
            }

            @Override
            public void doResult(ListWrap<Object[]>[] t) {
                // Set before notifyData so that getView matches the new rows' columns to the codes
                // they were queried with.
                vKmhZfty = kmhZfty;
                // t[1]'s list is checked for null before its size is read.
                if (t != null && t[1].getList() != null && t[1].getList().size() > 0) {
                    ljsList.clear();
                    if (kmVkscj != null) {
                        if (!"00".equals(kmVkscj.getKmh())) {
                            List<Object[]> data = t[1].getList();
                            if ((data != null) && (!data.isEmpty())) {
                                for (Object[] objects : data) {
                                    if (!"-1".equals(String.valueOf(objects[4]))) {
                                        ljsList.add(objects);
                                    }
                                }
                            } else {
                                ljsList.clear();
                            }
                        } else {
                            ljsList = t[1].getList();
                        }
                    } else {
                        ljsList = t[1].getList();
                    }
                    // The same default-filling as in upDate: the first row's columns 1 and 2 go
                    // into the lower and upper fields.
                    fsXzList = t[0].getList();
                    if (fsXzList != null && fsXzList.size() > 0) {
                        if (fsXzList.get(0) != null && fsXzList.get(0)[1] != null)
                            etFsDown.setText(fsXzList.get(0)[1].toString());
                        if (fsXzList.get(0) != null && fsXzList.get(0)[2] != null)
                            etFsUp.setText(fsXzList.get(0)[2].toString());
                    }
                    // The adapter keeps a reference to ljsList, which may now be the returned list
                    // rather than the one it held before.
                    adapter.notifyData(ljsList);
                } else {
                    // This branch also covers a non-null result with no rows. Here the bound
                    // fields and fsXzList keep their previous values.
                    ljsList.clear();
                    adapter.notifyData(ljsList);
                    DialogUtils.showShortToast(JyjFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
                }
            }
        };
        queryNjzb.start();

    }

}
