/*
 * An Android screen where the logged-in student, or a parent acting for the selected student,
 * lists, adds and deletes custom entries of one of two kinds: mistake sources (ZDYLY) or mistake
 * types (ZDYLX), chosen by the "type" intent extra. onCreate reads identity and the subject cache,
 * binds views, loads the list, then attaches listeners. Every remote call runs in a
 * ProgressExecutor's execute, and its result is applied in doResult. The activity fields ctlys and
 * cwlxs are shared state: the load, add and delete handlers replace or shrink them, and
 * DataAdapter reads whichever one matches type.
 */
package com.dortavo.yxx.android.ctb;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class CtjLyandLxActivity extends BaseTopActivity {

    /**
     * The two values of the "type" extra; every branch in this class compares type against these
     * to pick titles, service calls and the backing list.
     */
    public static final int ZDYLY = 0;
    public static final int ZDYLX = 1;

    /**
     * Created only in the load's doResult; the add and delete handlers call notifyDataSetChanged
     * on it afterwards.
     */
    private DataAdapter adapter;
    /**
     * Subject list from the cache; radio-button labels are matched against each entry's getMc to
     * find the subject number kmh.
     */
    private List<Tkmbase> kms;
    /**
     * Filled only when type is ZDYLY, while cwlxs is filled only when type is ZDYLX.
     */
    private List<Ts_Ctly> ctlys;
    private List<Ts_Cwlx> cwlxs;

    private TextView tvMc, tvWdMc;
    private ListView listLylx;

    private EditText edLymc;
    private Button btnAdd;

    private RadioGroup rgKM;
    private RadioButton rbYw, rbSx, rbYy, rbQt;

    private String ksh; // 考生号
    private String kmh; // 科目号
    private int type; // 0:错题来源；1:错题类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuotiji_laiyuan_leixin);
        // The order matters: initView reads type and kms set by initData, initViewData needs ksh
        // and the default kmh, and initListener needs the views found in initView.
        initData();
        initView();
        initViewData();
        initListener();
    }

    private void initData() {
        kms = KmClientCache.cache.sequenceValues();
        // Bundle.getInt returns 0 when the key is absent, so a missing "type" value behaves like
        // ZDYLY.
        type = getIntent().getExtras().getInt("type");
        // A parent account uses the student chosen in the app, a student account uses itself; for
        // any other role ksh stays null.
        if (LoginUser.isParent()) {
            ksh = AppMethod.getStudent(this).getId();
        } else if (LoginUser.isStudent()) {
            ksh = LoginUser.getStudent().getId();
        }
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        if (type == ZDYLY) {
            tvTitle.setText("错题来源");
        } else if (type == ZDYLX) {
            tvTitle.setText("错题类型");
        }

        Button btnBack = (Button) findViewById(R.id.ib_top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This result code is what the caller receives when this screen is closed with the
                // back button.
                setResult(CuotibenZpbjActivity.REQUESTCODE_CTLY);
                finish();
            }
        });

        Button btnMore = (Button) findViewById(R.id.btn_top_ok);
        // The shared top bar's confirm button has no use on this screen.
        btnMore.setVisibility(View.GONE);

        tvMc = (TextView) findViewById(R.id.tv_ctj_lylx_mc);
        tvWdMc = (TextView) findViewById(R.id.tv_ctj_lylx_wdmc);

        rgKM = (RadioGroup) findViewById(R.id.rg_ctj_lylx_km);

        rbYw = (RadioButton) findViewById(R.id.rb_ctj_lylx_km_yw);
        // Checked before initListener attaches the change listener, so no callback fires here and
        // kmh is set by the loop below instead.
        rbYw.setChecked(true);
        // The first subject whose name equals the label text gives kmh; if none matches, kmh stays
        // null.
        for (Tkmbase tkm : kms) {
            if (rbYw.getText().toString().equals(tkm.getMc())) {
                kmh = tkm.getKmh();
                break;
            }
        }

        rbSx = (RadioButton) findViewById(R.id.rb_ctj_lylx_km_sx);
        rbYy = (RadioButton) findViewById(R.id.rb_ctj_lylx_km_yy);
        rbQt = (RadioButton) findViewById(R.id.rb_ctj_lylx_km_qt);

        if (type == ZDYLY) {
            tvMc.setText("来源名称");
            tvWdMc.setText("我的错题来源");
            // Sources are queried by student only, so the subject picker is hidden; types are per
            // subject and keep it.
            this.rgKM.setVisibility(View.GONE);
        } else if (type == ZDYLX) {
            tvMc.setText("类型名称");
            tvWdMc.setText("我的错题类型");
        }

        edLymc = (EditText) findViewById(R.id.ed_ctj_ctj_lylx_mc);
        btnAdd = (Button) findViewById(R.id.btn_ctj_lylx_add);
        listLylx = (ListView) findViewById(R.id.lv_ctj_lylx);
    }

    private void initViewData() {
        // Loads the list for the current type; the adapter is built only in doResult, after the
        // list field has been assigned, so getCount reads loaded data.
        ProgressExecutor<Void> getData = new ProgressExecutor<Void>(this,
                R.drawable.progress_bar_loading) {

            @Override
            public Void execute() throws Exception {
                if (CtjLyandLxActivity.this.type == ZDYLY) {// 错题来源
                    ctlys = ClientFactory.createService(XsCtjService.class)
                            .queryCtly(CtjLyandLxActivity.this.ksh);
                } else if (CtjLyandLxActivity.this.type == ZDYLX) {// 错题类型
                    cwlxs = ClientFactory.createService(XsCtjService.class)
                            .queryCwlx(CtjLyandLxActivity.this.kmh,
                                    CtjLyandLxActivity.this.ksh);
                }
                return null;
            }

            @Override
            public void doResult(Void t) {
                adapter = new DataAdapter(CtjLyandLxActivity.this);
                listLylx.setAdapter(adapter);
            }
        };
        getData.start();
    }

    private void initListener() {
        // Only kmh changes here; the shown list is not re-queried, and the new subject takes
        // effect on the next add, whose re-query replaces cwlxs.
        rgKM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbYw.getId()) {
                    getKmh(rbYw);
                } else if (checkedId == rbSx.getId()) {
                    getKmh(rbSx);
                } else if (checkedId == rbYy.getId()) {
                    getKmh(rbYy);
                } else if (checkedId == rbQt.getId()) {
                    getKmh(rbQt);
                }
            }

            // Unlike the loop in initView this does not break, so if several subjects share the
            // label, the last match wins.
            private void getKmh(RadioButton radioButton) {
                for (Tkmbase km : kms) {
                    if (radioButton.getText().toString().equals(km.getMc())) {
                        kmh = km.getKmh();
                    }
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built before the input check but started only when the name is not blank.
                ProgressExecutor<Void> saveLyorLx = new ProgressExecutor<Void>(
                        CtjLyandLxActivity.this,
                        R.drawable.progress_bar_loading) {

                    // execute returns Void, so the refreshed list is carried to doResult in these
                    // fields.
                    private List<Ts_Ctly> newCtlys;
                    private List<Ts_Cwlx> newCwlxs;

                    @Override
                    public Void execute() throws Exception {
                        // Any type other than ZDYLY falls into the type branch below.
                        if (CtjLyandLxActivity.this.type == ZDYLY) {
                            // 添加错题来源
                            ClientFactory
                                    .createService(XsCtjService.class)
                                    .doAddCtly(CtjLyandLxActivity.this.ksh,
                                            edLymc.getText().toString());
                            // The full list is fetched again after the add instead of appending
                            // locally, so ids and order come from the service.
                            newCtlys = ClientFactory
                                    .createService(XsCtjService.class)
                                    .queryCtly(CtjLyandLxActivity.this.ksh);
                        } else {
                            // 添加错题类型
                            ClientFactory
                                    .createService(XsCtjService.class)
                                    .doAddCwlx(CtjLyandLxActivity.this.kmh,
                                            CtjLyandLxActivity.this.ksh,
                                            edLymc.getText().toString());
                            newCwlxs = ClientFactory
                                    .createService(XsCtjService.class)
                                    .queryCwlx(CtjLyandLxActivity.this.kmh,
                                            CtjLyandLxActivity.this.ksh);
                        }
                        return null;
                    }

                    @Override
                    public void doResult(Void t) {
                        // Clears the input, swaps in the refreshed list for the current type and
                        // redraws.
                        edLymc.setText("");
                        if (CtjLyandLxActivity.this.type == ZDYLY) {
                            ctlys = newCtlys;
                        } else {
                            cwlxs = newCwlxs;
                        }
                        adapter.notifyDataSetChanged();
                    }
                };
                // Trimming rejects whitespace-only input such as "  " with a toast, and no service
                // call is made.
                if (edLymc.getText() == null
                        || "".equals(edLymc.getText().toString().trim())) {
                    DialogUtils.showShortToast(CtjLyandLxActivity.this,
                            "请输入名称!");
                } else {
                    saveLyorLx.start();
                }

            }
        });

        // A long press only opens a confirmation; deletion starts when okAction runs. Returning
        // true consumes the long press.
        listLylx.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> v,
                    final View view, final int position, long id) {

                String msg = "";
                if (CtjLyandLxActivity.this.type == ZDYLY) {
                    msg = "错题来源";
                } else if (CtjLyandLxActivity.this.type == ZDYLX) {
                    msg = "错题类型";
                }

                DialogAction okAction = new DialogAction() {

                    @Override
                    public boolean action() {
                        ProgressExecutor<String> delectLylx = new ProgressExecutor<String>(
                                CtjLyandLxActivity.this,
                                R.drawable.progress_bar_loading) {

                            private Ts_Ctly deletedCtly;
                            private Ts_Cwlx deletedCwlx;

                            @Override
                            public String execute() throws Exception {
                                // The returned string becomes the toast text in doResult.
                                String s = "";
                                if (CtjLyandLxActivity.this.type == ZDYLY) {
                                    // The item comes from the adapter's getItem at the position
                                    // captured when the long press happened.
                                    Ts_Ctly ctly = (Ts_Ctly) v
                                            .getItemAtPosition(position);
                                    int delectType = ClientFactory
                                            .createService(XsCtjService.class)
                                            .deleteCtly(ctly.getId());
                                    // Only a result of 1 counts as success; any other value gives
                                    // the failure message and leaves deletedCtly null, so the list
                                    // is not touched.
                                    if (delectType == 1) {
                                        s = "错题来源删除成功！";
                                        deletedCtly = ctly;
                                    } else {
                                        s = "错题来源删除失败！";
                                    }
                                } else if (CtjLyandLxActivity.this.type == ZDYLX) {
                                    Ts_Cwlx cwlx = (Ts_Cwlx) v
                                            .getItemAtPosition(position);
                                    int delectType = ClientFactory
                                            .createService(XsCtjService.class)
                                            .deleteCwlx(cwlx.getId());
                                    if (delectType == 1) {
                                        s = "错题类型删除成功！";
                                        deletedCwlx = cwlx;
                                    } else {
                                        s = "错题类型删除失败！";
                                    }
                                } else {
                                    s = "删除失败！";
                                }
                                return s;
                            }

                            @Override
                            public void doResult(String t) {
                                DialogUtils.showLongToast(
                                        CtjLyandLxActivity.this, t);
                                // The local entry is found by id, not by position, and removed;
                                // the break right after remove ends iteration before the iterator
                                // advances, which avoids ConcurrentModificationException.
                                if (CtjLyandLxActivity.this.type == ZDYLY) {
                                    if (deletedCtly != null && ctlys != null
                                            && !ctlys.isEmpty()) {
                                        for (Ts_Ctly c : ctlys) {
                                            if (c.getId().equals(
                                                    deletedCtly.getId())) {
                                                ctlys.remove(c);
                                                break;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else if (CtjLyandLxActivity.this.type == ZDYLX) {
                                    // Same removal by id for types; when the delete failed,
                                    // deletedCwlx is null and the list stays as it was.
                                    if (deletedCwlx != null) {
                                        for (Ts_Cwlx c : cwlxs) {
                                            if (c.getId().equals(deletedCwlx.getId())) {
                                                cwlxs.remove(c);
                                                break;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void doException(Exception ex) {
                                // A thrown exception shows a generic failure toast and logs only
                                // its message.
                                DialogUtils.showLongToast(
                                        CtjLyandLxActivity.this,
                                        "删除失败！");
                                Log.i("TAG", "删除失败=" + ex.getMessage());
                            }
                        };
                        delectLylx.start();
                        return true;
                    }
                };
                // msg adds the entry kind to the prompt; for a type outside the two constants it
                // stays empty.
                DialogUtils.showConfirmDialog(CtjLyandLxActivity.this, "提示",
                        "您是否要删除该" + msg, okAction);
                return true;
            }
        });
    }

    /**
     * Serves whichever list matches type, reading the activity fields on each call so replaced
     * lists show after notifyDataSetChanged.
     */
    private class DataAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DataAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Any type other than ZDYLY reads cwlxs.
            return CtjLyandLxActivity.this.type == ZDYLY ? ctlys.size() : cwlxs
                    .size();
        }

        @Override
        public Object getItem(int position) {
            return CtjLyandLxActivity.this.type == ZDYLY ? ctlys.get(position)
                    : cwlxs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the delete handler uses getItemAtPosition rather
            // than this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled, and the ViewHolder in the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cuotiji_lylx_item, null);
                holder = new ViewHolder();
                holder.tvMc = (TextView) convertView
                        .findViewById(R.id.tv_xsjz_cuotiji_lylx_item_ks);
                holder.tvSj = (TextView) convertView
                        .findViewById(R.id.tv_xsjz_cuotiji_lylx_item_xth);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Alternating stripes: position 0 gets listview_color_2, position 1 gets
            // listview_color_1, and so on.
            if (position % 2 != 0) {
                convertView
                        .setBackgroundResource(R.drawable.listview_color_1);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.listview_color_2);
            }
            if (CtjLyandLxActivity.this.type == ZDYLY) {
                Ts_Ctly ctly = ctlys.get(position);

                holder.tvMc.setText(ctly.getMc());
                // The second text view shows the creation time through its toString.
                holder.tvSj.setText(ctly.getCjsj().toString());
            } else {
                Ts_Cwlx cwlx = cwlxs.get(position);

                holder.tvMc.setText(cwlx.getMc());
                // For types a missing creation time is shown as "0" instead.
                if (cwlx.getCjsj() != null) {
                    holder.tvSj.setText(cwlx.getCjsj().toString());
                } else {
                    holder.tvSj.setText("0");
                }
            }
            return convertView;
        }

        /**
         * Holds the name and time views of one recycled row.
         */
        class ViewHolder {
            TextView tvMc, tvSj;
        }
    }
}
